/*
 * Part of the stand-in API server (see ApiServer): the account tab. The user's home page lists
 * his accounts with their balances, the platform notices are those of
 * stubs/server/data/account.json that have not ended, and the fund flow (the score flow for
 * fundType 1) is computed from the orders he placed with TradeApi: the fee (and a cash order's
 * margin) paid at the opening, the profit (and the margin back) at the closing.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountHomeApi {

    private static JsonObject data;

    static void register(ApiServer server) {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/account.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        server.on("user/getUserHomePage", call -> {
            State.User user = call.user();
            List<Map<String, Object>> accounts = new ArrayList<>();
            if (user.accountOpened) {
                accounts.add(account("cash", "现金账户", user.cashAmt, "/m/account/cash"));
            }
            accounts.add(account("score", "积分账户", user.scoreAmt, null));
            return accounts;
        });

        server.on("sys/getSysNotice", call -> {
            long now = System.currentTimeMillis();
            List<Map<String, Object>> notices = new ArrayList<>();
            for (JsonElement element : data.getAsJsonArray("notices")) {
                JsonObject notice = element.getAsJsonObject();
                if (notice.get("endDate").isJsonNull() || PromoteApi.millis(notice.get("endDate").getAsString()) > now) {
                    Map<String, Object> model = new LinkedHashMap<>();
                    model.put("id", notice.get("id").getAsString());
                    model.put("title", notice.get("title").getAsString());
                    model.put("content", notice.get("content").getAsString());
                    model.put("createDate", PromoteApi.millis(notice.get("createDate").getAsString()));
                    model.put("modifyDate", PromoteApi.millis(notice.get("modifyDate").getAsString()));
                    model.put("invalidType", notice.get("endDate").isJsonNull() ? 0 : 1);
                    notices.add(model);
                }
            }
            notices.sort((a, b) -> Long.compare((Long) b.get("modifyDate"), (Long) a.get("modifyDate")));
            return notices;
        });

        server.on("fund/followList", call -> {
            List<Map<String, Object>> flow = flow(call.user().userId, (int) call.num("fundType", 0));
            int rows = (int) call.num("rows", 15);
            int from = ((int) call.num("page", 1) - 1) * rows;
            return flow.subList(Math.min(from, flow.size()), Math.min(from + rows, flow.size()));
        });
    }

    private static Map<String, Object> account(String code, String title, double amount, String url) {
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("serviceCode", code);
        account.put("serviceTitle", title);
        account.put("servicePicUrl", null);
        account.put("amt", amount);
        account.put("url", url);
        return account;
    }

    /** The user's movements of the fund type, newest first; at one time, the later one first. */
    private static List<Map<String, Object>> flow(String userId, int fundType) {
        TradeApi trade = TradeApi.instance;
        List<Map<String, Object>> flow = new ArrayList<>();
        for (TradeApi.Position position : trade.positions) {
            if (position.userId.equals(userId) && position.fundType == fundType) {
                flow.add(entry(position.orderId, 0, position.sysCommitBuyDate, "开仓 " + position.productName + " " + position.count + "手",
                        -(position.actualCounterFee + (fundType == 1 ? 0 : position.holdFund))));
            }
        }
        for (TradeApi.Settlement settlement : trade.settlements) {
            if (settlement.userId.equals(userId) && settlement.fundType == fundType) {
                flow.add(entry(settlement.orderId, 0, settlement.sysCommitBuyDate, "开仓 " + settlement.productName + " " + settlement.count + "手",
                        -(settlement.actualCounterFee + (fundType == 1 ? 0 : settlement.holdFund))));
                flow.add(entry(settlement.orderId, 1, settlement.sysCommitSaleDate, "平仓 " + settlement.productName + " " + settlement.count + "手",
                        settlement.lossProfit + (fundType == 1 ? 0 : settlement.holdFund)));
            }
        }
        flow.sort((a, b) -> {
            int byTime = Long.compare((Long) b.get("createDate"), (Long) a.get("createDate"));
            return byTime != 0 ? byTime : Long.compare((Long) b.get("order"), (Long) a.get("order"));
        });
        for (Map<String, Object> entry : flow) {
            entry.remove("order");
        }
        return flow;
    }

    private static Map<String, Object> entry(String orderId, int step, String time, String remark, double amount) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("order", Long.parseLong(orderId) * 2 + step);
        entry.put("createDate", PromoteApi.millis(time));
        entry.put("remark", remark);
        entry.put("amount", MarketApi.round(amount, 2));
        return entry;
    }
}
