/*
 * Part of the stand-in API server (see ApiServer): promotion. A promoter earns a share of the fees
 * of the settled orders of the users he brought in (both read from stubs/server/data/promote.json);
 * his drawable commission (the user's "commission" in seed.json) may be moved to his cash balance.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class PromoteApi {

    /** The promoter's share of the fee of an order of a user he brought in. */
    static final double COMMISSION_RATE = 0.5;
    static final double MIN_TRANSFER = 100;
    /** The lots his users traded that lift a promoter to levels 2, 3, 4 and 5. */
    static final int[] LEVEL_LOTS = {50, 200, 500, 1000};
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private static JsonObject data;
    /** The commission moved to cash, as entries of the commission flow. */
    private static final List<Map<String, Object>> transfers = new ArrayList<>();

    static void register(ApiServer server) {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/promote.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.state.onReset(transfers::clear);

        server.on("/promote/promoteDetail", call -> {
            State.User user = promoter(call);
            int trading = 0;
            int lots = 0;
            double total = 0;
            String last = null;
            List<JsonObject> users = referrals(user.userId);
            for (JsonObject sub : users) {
                List<JsonObject> orders = settlements(sub.get("userId").getAsString());
                trading += orders.isEmpty() ? 0 : 1;
                for (JsonObject order : orders) {
                    lots += order.get("hands").getAsInt();
                    total += commission(order);
                    String time = order.get("settleTime").getAsString();
                    last = last == null || time.compareTo(last) > 0 ? time : last;
                }
            }
            int level = 1;
            for (int needed : LEVEL_LOTS) {
                level += lots >= needed ? 1 : 0;
            }
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("promoteLevel", level);
            detail.put("commissionsCurDraw", round(user.commission));
            detail.put("commissionTotal", round(total));
            detail.put("canDraw", user.accountOpened ? 0 : 1);
            detail.put("lastModifyTime", last);
            detail.put("registCount", users.size());
            detail.put("consumerCount", trading);
            detail.put("consumerHandSum", lots);
            return detail;
        });

        server.on("/financy/commissionTransfer", call -> {
            State.User user = promoter(call);
            double amount = call.num("commissions", 0);
            if (amount < MIN_TRANSFER || amount > user.commission) {
                throw new ApiServer.Failure(43512, String.format(Locale.US, "转入金额须在100元与可提现佣金%.2f元之间", user.commission));
            }
            user.commission = round(user.commission - amount);
            user.cashAmt = round(user.cashAmt + amount);
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("userId", user.userId);
            entry.put("inOutCommissions", -amount);
            entry.put("createDate", new SimpleDateFormat(TIME, Locale.CHINA).format(new Date()));
            entry.put("status", "已转入余额");
            transfers.add(entry);
            return null;
        });

        server.on("promote/getCommissionFlow", call -> {
            State.User user = promoter(call);
            List<Map<String, Object>> flow = new ArrayList<>();
            for (JsonObject sub : referrals(user.userId)) {
                for (JsonObject order : settlements(sub.get("userId").getAsString())) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("inOutCommissions", commission(order));
                    entry.put("createDate", order.get("settleTime").getAsString());
                    entry.put("status", "已入账");
                    flow.add(entry);
                }
            }
            for (Map<String, Object> entry : transfers) {
                if (user.userId.equals(entry.get("userId"))) {
                    flow.add(entry);
                }
            }
            flow.sort(Comparator.comparing((Map<String, Object> entry) -> (String) entry.get("createDate")).reversed());
            return flow;
        });

        server.on("promote/getSubUsers", call -> {
            List<Map<String, Object>> users = new ArrayList<>();
            for (JsonObject sub : referrals(promoter(call).userId)) {
                String id = sub.get("userId").getAsString();
                int subLots = 0;
                for (JsonObject second : referrals(id)) {
                    subLots += lots(second.get("userId").getAsString());
                }
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("nickName", sub.get("nickName").getAsString());
                user.put("createDate", millis(sub.get("createDate").getAsString()));
                user.put("consumerHands", lots(id));
                user.put("subConsumerHands", subLots);
                users.add(user);
            }
            users.sort(Comparator.comparing((Map<String, Object> user) -> (Long) user.get("createDate")).reversed());
            return users;
        });
    }

    private static State.User promoter(ApiServer.Call call) {
        State.User user = call.user();
        if (!user.promoter) {
            throw new ApiServer.Failure(43510, "您还不是推广员");
        }
        return user;
    }

    /** The users this user brought in. */
    private static List<JsonObject> referrals(String userId) {
        return select("referrals", "referrer", userId);
    }

    /** The user's settled orders. */
    private static List<JsonObject> settlements(String userId) {
        return select("settlements", "userId", userId);
    }

    private static List<JsonObject> select(String list, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                found.add(element.getAsJsonObject());
            }
        }
        return found;
    }

    private static int lots(String userId) {
        int lots = 0;
        for (JsonObject order : settlements(userId)) {
            lots += order.get("hands").getAsInt();
        }
        return lots;
    }

    private static double commission(JsonObject order) {
        return round(order.get("fee").getAsDouble() * COMMISSION_RATE);
    }

    static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    static long millis(String time) {
        try {
            return new SimpleDateFormat(TIME, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
