package com.talrivex.magnifier.model.socket;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

/**
 * Reads the lines pushed by the market-data server: one JSON object each, whose "type" is
 * "quote" (the FuturesQuotaData fields) or "cmd" (with a "cmd" name).
 */
public class SocketConfig {

    /** The command telling the app to reload positions and orders. */
    public static final String CMD_REFRESH = "refresh";

    private static final Gson GSON = new Gson();

    /**
     * The quote in message, or null when it is not a quote line.
     */
    public static FuturesQuotaData getQuotaData(String message) {
        JsonObject line = parse(message);
        if (line == null || !"quote".equals(field(line, "type"))) {
            return null;
        }
        return GSON.fromJson(line, FuturesQuotaData.class);
    }

    /**
     * Whether message is the refresh command.
     */
    public static boolean isRefresh(String message) {
        JsonObject line = parse(message);
        return line != null && "cmd".equals(field(line, "type")) && CMD_REFRESH.equals(field(line, "cmd"));
    }

    private static JsonObject parse(String message) {
        try {
            JsonElement element = JsonParser.parseString(message);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String field(JsonObject line, String name) {
        JsonElement value = line.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}
