/*
 * Part of the stand-in API server (see ApiServer): the watchlist. The product kinds and the
 * products of a kind are those of the seed's products; each user follows a list of products
 * (stubs/server/data/watchlist.json names it for some users, the "default" list is every other
 * user's start), adds to it and removes from it, and once logged in sees it as his hall.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class WatchlistApi {

    private static JsonObject data;
    /** The codes each user follows, by userId, in the order he added them. */
    private static final Map<String, List<String>> follows = new HashMap<>();

    static void register(ApiServer server) {
        final State state = server.state;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/watchlist.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        state.onReset(follows::clear);

        server.on("product/getProductKinds", call -> {
            Map<Integer, Map<String, Object>> kinds = new LinkedHashMap<>();
            for (JsonObject product : state.products) {
                int id = product.get("productTypeId").getAsInt();
                if (!kinds.containsKey(id)) {
                    Map<String, Object> kind = new LinkedHashMap<>();
                    kind.put("id", id);
                    kind.put("name", product.get("categoryName").getAsString());
                    kinds.put(id, kind);
                }
            }
            return new ArrayList<>(kinds.values());
        });

        server.on("product/getProductList", call -> {
            List<JsonObject> products = new ArrayList<>();
            for (JsonObject product : state.products) {
                if (product.get("productTypeId").getAsInt() == (int) call.num("productTypeId", 0)) {
                    products.add(product);
                }
            }
            return products;
        });

        server.on("user/addAttention", call -> {
            List<String> codes = followed(call.user());
            String code = product(state, call.str("productCode")).get("productCode").getAsString();
            if (codes.contains(code)) {
                throw new ApiServer.Failure(42101, "该产品已在自选中");
            }
            codes.add(code);
            return null;
        });

        server.on("user/deleteAttention", call -> {
            if (!followed(call.user()).remove(call.str("productCode"))) {
                throw new ApiServer.Failure(42102, "该产品不在自选中");
            }
            return null;
        });

        server.on("user/getAttentionProductList", call -> {
            List<JsonObject> products = new ArrayList<>();
            for (String code : followed(call.user())) {
                products.add(product(state, code));
            }
            return products;
        });
    }

    private static List<String> followed(State.User user) {
        if (!follows.containsKey(user.userId)) {
            JsonObject named = data.getAsJsonObject("follows");
            List<String> codes = new ArrayList<>();
            for (JsonElement code : named.has(user.userId) ? named.getAsJsonArray(user.userId) : data.getAsJsonArray("default")) {
                codes.add(code.getAsString());
            }
            follows.put(user.userId, codes);
        }
        return follows.get(user.userId);
    }

    private static JsonObject product(State state, String code) {
        for (JsonObject product : state.products) {
            if (product.get("productCode").getAsString().equals(code)) {
                return product;
            }
        }
        throw new ApiServer.Failure(42000, "品种不存在");
    }

    /**
     * The hall (the cash lobby asked without a product code) of a logged-in user holds only the
     * products he follows, in the lobby's groups and order; any other lobby is left whole.
     */
    static List<List<JsonObject>> hall(ApiServer.Call call, List<List<JsonObject>> lobby) {
        String code = call.str("productCode");
        if (call.user == null || call.num("fundType", 0) != 0 || (code != null && !code.isEmpty())) {
            return lobby;
        }
        List<String> codes = followed(call.user);
        List<List<JsonObject>> hall = new ArrayList<>();
        for (List<JsonObject> group : lobby) {
            List<JsonObject> kept = new ArrayList<>();
            for (JsonObject product : group) {
                if (codes.contains(product.get("productCode").getAsString())) {
                    kept.add(product);
                }
            }
            if (!kept.isEmpty()) {
                hall.add(kept);
            }
        }
        return hall;
    }
}
