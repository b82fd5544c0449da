/*
 * Part of the stand-in API server (see ApiServer): the state it answers from, seeded from
 * stubs/server/data/seed.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class State {

    static final String SEED = "stubs/server/data/seed.json";

    public static class User {
        public String userId;
        public String tele;
        public String nickName;
        public String signature = "";
        public String headPic;
        public double cashAmt;
        public double scoreAmt;
        public boolean accountOpened;
        /** The next account-opening step the user must do (1 to 4); 5 once the account is open. */
        public int openStep = 1;
        public String realName;
        public String idCardNum;
        public String bankCode;
        public String bankNum;
        /** A promoter earns commission on the users he brought in; this much of it may be drawn. */
        public boolean promoter;
        public double commission;
        transient String salt;
        transient String passwordHash;
        transient String token;

        void setPassword(String password) {
            salt = UUID.randomUUID().toString().substring(0, 8);
            passwordHash = ApiServer.hex("SHA-256", salt + password);
        }

        boolean checkPassword(String password) {
            return password != null && passwordHash.equals(ApiServer.hex("SHA-256", salt + password));
        }
    }

    public final Map<String, User> usersByTele = new LinkedHashMap<>();
    public final List<JsonObject> products = new ArrayList<>();
    /** The data file as read: banks, agreements, pages and the rest. */
    public JsonObject seed;
    private int nextUserId;
    private final List<Runnable> resets = new ArrayList<>();

    public State() {
        reset();
    }

    /** An area of the server that keeps its own state clears it here on every reset. */
    public void onReset(Runnable reset) {
        resets.add(reset);
    }

    /** Back to the seed: the users and products of the data file, nothing else. */
    public synchronized void reset() {
        for (Runnable reset : resets) {
            reset.run();
        }
        usersByTele.clear();
        products.clear();
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        nextUserId = 10001;
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject o = element.getAsJsonObject();
            User user = ApiServer.GSON.fromJson(o, User.class);
            user.setPassword(o.get("password").getAsString());
            user.openStep = user.accountOpened ? 5 : 1;
            usersByTele.put(user.tele, user);
            nextUserId = Math.max(nextUserId, Integer.parseInt(user.userId) + 1);
        }
        JsonArray seedProducts = seed.getAsJsonArray("products");
        for (JsonElement element : seedProducts) {
            products.add(element.getAsJsonObject());
        }
    }

    public User addUser(String tele, String password) {
        User user = new User();
        user.userId = String.valueOf(nextUserId++);
        user.tele = tele;
        user.nickName = tele.substring(0, 3) + "****" + tele.substring(7);
        user.setPassword(password);
        usersByTele.put(tele, user);
        return user;
    }

    public User userByToken(String token) {
        if (token == null) {
            return null;
        }
        for (User user : usersByTele.values()) {
            if (token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    public User userById(String userId) {
        for (User user : usersByTele.values()) {
            if (user.userId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    public String newToken(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        return user.token;
    }
}
