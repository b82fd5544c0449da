// Stand-in for the tmsclient market-data client library (not served by any registry): the commands
// sent to the market-data server, one JSON object per line with a "cmd" field.
package com.lt.tmsclient.cmd.factory;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lt.tmsclient.mdata.bean.LoginRequest;
import com.lt.tmsclient.mdata.bean.MktSubscribeRequest;
import com.lt.tmsclient.mdata.bean.MktUnSubscribeRequest;
import com.lt.tmsclient.tcp.client.NettyTcpClientStartup;

import java.util.ArrayList;

/**
 * Builds the commands that the current client (the last one started) writes to its server.
 */
public class TmsCmdFactory {

    private static final Gson GSON = new Gson();

    /**
     * A command ready to send.
     */
    public interface TmsCmd {
        /**
         * Sends the line, or keeps it for the next connect; throws when no client is running.
         */
        void execute();
    }

    /**
     * {"cmd":"subscribe","codes":[...]}
     */
    public static TmsCmd newSubMarketDataCmd(ArrayList<MktSubscribeRequest> requests) {
        JsonArray codes = new JsonArray();
        for (MktSubscribeRequest request : requests) {
            codes.add(request.getCode());
        }
        return codesCmd("subscribe", codes);
    }

    /**
     * {"cmd":"unsubscribe","codes":[...]}
     */
    public static TmsCmd cancelSubMarketDataCmd(ArrayList<MktUnSubscribeRequest> requests) {
        JsonArray codes = new JsonArray();
        for (MktUnSubscribeRequest request : requests) {
            codes.add(request.getCode());
        }
        return codesCmd("unsubscribe", codes);
    }

    /**
     * Login meant for the server at address; the client has one connection, so it goes on that.
     */
    public static TmsCmd newLoginCmd(String address, LoginRequest request) {
        return newLoginCmd(request);
    }

    /**
     * {"cmd":"login","token":...} plus the request's fields.
     */
    public static TmsCmd newLoginCmd(LoginRequest request) {
        return recordCmd("login", request);
    }

    /**
     * {"cmd":"logout","token":...} plus the request's fields.
     */
    public static TmsCmd loginOutCmd(LoginRequest request) {
        return recordCmd("logout", request);
    }

    /**
     * Stops the current client: its connection closes and it no longer reconnects.
     */
    public static void shutdown() {
        NettyTcpClientStartup client = NettyTcpClientStartup.current();
        if (client != null) {
            client.stop();
        }
    }

    private static TmsCmd codesCmd(String cmd, JsonArray codes) {
        JsonObject line = new JsonObject();
        line.addProperty("cmd", cmd);
        line.add("codes", codes);
        return send(line);
    }

    private static TmsCmd recordCmd(final String cmd, final LoginRequest request) {
        return new TmsCmd() {
            @Override
            public void execute() {
                NettyTcpClientStartup client = client();
                JsonObject line = GSON.toJsonTree(request).getAsJsonObject();
                line.addProperty("cmd", cmd);
                line.addProperty("token", client.getToken());
                client.send(line.toString());
            }
        };
    }

    private static TmsCmd send(final JsonObject line) {
        return new TmsCmd() {
            @Override
            public void execute() {
                client().send(line.toString());
            }
        };
    }

    private static NettyTcpClientStartup client() {
        NettyTcpClientStartup client = NettyTcpClientStartup.current();
        if (client == null) {
            throw new IllegalStateException("market-data client not started");
        }
        return client;
    }
}
