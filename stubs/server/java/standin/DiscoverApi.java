/*
 * Part of the stand-in API server (see ApiServer): the discover tab's system messages and news
 * (read from stubs/server/data/discover.json, with each article as a web page), and the user's
 * trade reminders, one for each of his closed positions, newest first (TradeApi's settlements).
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
import java.util.Locale;
import java.util.Map;

class DiscoverApi {

    private static JsonObject data;

    static void register(ApiServer server) {
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/discover.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        server.on("message/getSysMessageList", call -> newestFirst("messages"));

        server.on("message/getSysMessageInfo", call -> model(find("messages", call.str("id"))));

        server.on("news/getNewsList", call -> newestFirst("news"));

        server.on("/m/news", call -> {
            JsonObject article = find("news", call.str("id"));
            String html = "<html><head><meta charset=\"utf-8\"><title>" + article.get("title").getAsString() + "</title></head>"
                    + "<body><h1>" + article.get("title").getAsString() + "</h1><p>" + article.get("content").getAsString() + "</p></body></html>";
            return new ApiServer.Page("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });

        server.on("message/getTradeMessageList", call -> {
            List<Map<String, Object>> reminders = new ArrayList<>();
            for (TradeApi.Settlement order : TradeApi.instance.settlements) {
                if (order.userId.equals(call.user().userId) && order.status == 1) {
                    Map<String, Object> reminder = new LinkedHashMap<>();
                    reminder.put("createDate", order.sysCommitSaleDate);
                    reminder.put("content", String.format(Locale.US, "%s %d手已平仓，盈亏%+.2f", order.productName,
                            order.count, order.lossProfit));
                    reminders.add(0, reminder);
                }
            }
            return reminders;
        });
    }

    private static JsonObject find(String list, String id) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new ApiServer.Failure(40400, "内容不存在");
    }

    private static List<Map<String, Object>> newestFirst(String list) {
        List<Map<String, Object>> models = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(list)) {
            models.add(model(element.getAsJsonObject()));
        }
        models.sort((a, b) -> Long.compare((Long) b.get("updateDate"), (Long) a.get("updateDate")));
        return models;
    }

    private static Map<String, Object> model(JsonObject item) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("id", item.get("id").getAsString());
        model.put("title", item.get("title").getAsString());
        model.put("content", item.get("content").getAsString());
        model.put("updateDate", PromoteApi.millis(item.get("updateDate").getAsString()));
        return model;
    }
}
