/*
 * Stand-in for the app's trading API server, which can't be had here. It listens on 127.0.0.1
 * at the port that the app's setting api_host names, keeps its state in memory (seeded from
 * stubs/server/data/seed.json) and computes every answer from that state and the request.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {

    /** The port of the app's api_host setting. */
    public static final int PORT = 18360;
    /** The quote server's port: the one the app also falls back to (setting quote_fallback_host). */
    static final int QUOTE_PORT = 20000;
    static final int OK = 200;
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One call of the API: its parameters and the user its token names (null when none). */
    public static class Call {
        public final JsonObject data;
        public final String token;
        public final State.User user;
        public final String path;
        /** The host and port the request was sent to. */
        public final String host;
        private final byte[] body;
        private final String contentType;

        Call(String path, String host, JsonObject data, String token, State.User user, byte[] body, String contentType) {
            this.path = path;
            this.host = host;
            this.data = data;
            this.token = token;
            this.user = user;
            this.body = body;
            this.contentType = contentType;
        }

        /**
         * The parts of a multipart form by name: text parts go into data (and the token is
         * read from them), file parts are returned.
         */
        public Map<String, byte[]> files() {
            Map<String, byte[]> files = new LinkedHashMap<>();
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                    continue;
                }
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, headerEnd).contains("filename=")) {
                    files.put(name, content);
                } else {
                    data.addProperty(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            return files;
        }



        public String str(String key) {
            return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : null;
        }

        public double num(String key, double fallback) {
            String value = str(key);
            return value == null || value.isEmpty() ? fallback : Double.parseDouble(value);
        }

        /** The caller's user; a call without a valid token is refused. */
        public State.User user() {
            if (user == null) {
                throw new Failure(40100, "请先登录");
            }
            return user;
        }
    }

    /** A refusal, answered as {code, msg}. */
    public static class Failure extends RuntimeException {
        final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A success whose message is not the usual one: answered as {code 200, msg, data null}. */
    public static class Ok extends RuntimeException {
        public Ok(String msg) {
            super(msg);
        }
    }

    public interface Handler {
        Object handle(Call call);
    }

    private static ApiServer running;
    private QuoteServer quoteServer;

    public final State state = new State();
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer http;
    /** While true no call is answered (the connection just closes), as when the server is down. */
    public volatile boolean down;

    /** Starts the server once per process; later calls return it. */
    public static synchronized ApiServer start() throws IOException {
        if (running == null) {
            ApiServer server = new ApiServer();
            AccountApi.register(server);
            AccOpenApi.register(server);
            TradeApi.register(server, MarketApi.register(server));
            server.quoteServer = new QuoteServer();
            server.quoteServer.start(QUOTE_PORT);
            ProfileApi.register(server);
            SettingsApi.register(server);
            WithdrawApi.register(server);
            PromoteApi.register(server);
            DiscoverApi.register(server);
            WatchlistApi.register(server);
            AccountHomeApi.register(server);
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.http.createContext("/", server::serve);
            server.http.setExecutor(Executors.newFixedThreadPool(4));
            server.http.start();
            running = server;
        }
        return running;
    }

    /** The market-data server whose address /config/getTheAddressNew gives. */
    public QuoteServer quoteServer() {
        return quoteServer;
    }

    /** Registers the answer to a call: "cmd/func" for calls in the Msg envelope, else a path. */
    public void on(String name, Handler handler) {
        handlers.put(name, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        Object answer;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = contentType != null && contentType.startsWith("multipart/")
                    ? new LinkedHashMap<String, String>() : parseForm(new String(body, StandardCharsets.UTF_8));
            if (exchange.getRequestURI().getRawQuery() != null) {
                form.putAll(parseForm(exchange.getRequestURI().getRawQuery()));
            }
            String name;
            JsonObject data;
            String token;
            if (path.equals("/lt-interface/api")) {
                JsonObject msg = JsonParser.parseString(form.get("msg")).getAsJsonObject();
                String dataText = msg.get("data").getAsString();
                if (!md5(dataText + "LT7").equals(msg.get("md5").getAsString())) {
                    throw new Failure(40000, "校验失败");
                }
                name = msg.get("cmd").getAsString() + "/" + msg.get("func").getAsString();
                data = JsonParser.parseString(dataText).getAsJsonObject();
                token = msg.has("token") && !msg.get("token").isJsonNull() ? msg.get("token").getAsString() : null;
            } else {
                name = path;
                data = GSON.toJsonTree(form).getAsJsonObject();
                token = form.get("token");
            }
            Handler handler = handlers.get(name);
            if (handler == null && name.startsWith("/m/")) {
                handler = handlers.get(name.startsWith("/m/ad/") ? "/m/ad/" : "/m/");
            }
            if (handler == null) {
                send(exchange, 404, "text/plain", ("no such call: " + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (state) {
                answer = handler.handle(new Call(path, exchange.getRequestHeaders().getFirst("Host"), data, token, state.userByToken(token), body, contentType));
            }
            if (answer instanceof Page) {
                Page page = (Page) answer;
                send(exchange, 200, page.contentType, page.bytes);
                return;
            }
            answer = envelope(OK, "成功", answer);
        } catch (Ok ok) {
            answer = envelope(OK, ok.getMessage(), null);
        } catch (Failure f) {
            answer = envelope(f.code, f.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = envelope(50000, "服务器错误", null);
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** An answer that is not JSON: a web page or a file. */
    public static class Page {
        final String contentType;
        final byte[] bytes;

        public Page(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("data", data);
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static String md5(String text) {
        return hex("MD5", text);
    }

    static String hex(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
