/*
 * Stand-in for the market-data server that the app's TCP client (the com.lt.tmsclient stand-in)
 * connects to, which can't be had here. It listens on 127.0.0.1; one JSON object per line each way.
 * Client to server: {"cmd":"subscribe","codes":[..]}, {"cmd":"unsubscribe","codes":[..]},
 * {"cmd":"login"|"logout","token":..,"record..":..} (login and logout are only read).
 * Server to client: every 500 ms, for each subscribed code, {"type":"quote", FuturesQuotaData
 * fields}; and {"type":"cmd","cmd":name} from pushCommand.
 * Prices start at the seed's lastPrice and move by -1, 0 or +1 tick at each push; they are kept
 * per product for the whole JVM, so all clients, a stop/start and the API stand-in see the same.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pushes quotes to the connected clients and takes their subscriptions.
 */
public class QuoteServer {

    private static final String SEED = "stubs/server/data/seed.json";
    private static final long PUSH_MS = 500;

    private static final Map<String, Quote> QUOTES = loadSeed();
    private static final Random RANDOM = new Random();

    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;
    private Thread ticker;
    private Thread acceptor;
    private int port;

    /**
     * The live quote of code, or null for an unknown code.
     */
    public static Quote current(String code) {
        return QUOTES.get(code);
    }

    /**
     * Moves code's last price to price (rounded to its ticks); the walk goes on from there.
     */
    public static void setPrice(String code, double price) {
        QUOTES.get(code).set(price);
    }

    /**
     * Every price back to its seed price, as at the start.
     */
    public static void resetPrices() {
        for (Quote quote : QUOTES.values()) {
            quote.reset();
        }
    }

    /**
     * Listens on 127.0.0.1:port (0 = any free port) and starts pushing.
     */
    public synchronized void start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress("127.0.0.1", port));
        this.port = serverSocket.getLocalPort();
        final ServerSocket listening = serverSocket;
        acceptor = daemon(new Runnable() {
            @Override
            public void run() {
                accept(listening);
            }
        }, "quote-accept");
        ticker = daemon(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, "quote-ticker");
    }

    /**
     * The port bound by the last start.
     */
    public int getPort() {
        return port;
    }

    /**
     * Stops listening and drops every connection; start(getPort()) brings it back.
     */
    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        ticker.interrupt();
        closeQuietly(serverSocket);
        serverSocket = null;
        // The port is free only once the thread blocked in accept has left it.
        try {
            acceptor.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Client client : clients) {
            client.close();
        }
        clients.clear();
    }

    /**
     * Sends {"type":"cmd","cmd":cmd} to every connected client ("refresh" makes the app reload
     * its positions).
     */
    public void pushCommand(String cmd) {
        JsonObject line = new JsonObject();
        line.addProperty("type", "cmd");
        line.addProperty("cmd", cmd);
        for (Client client : clients) {
            client.send(line.toString());
        }
    }

    private void accept(ServerSocket listening) {
        while (!listening.isClosed()) {
            try {
                final Client client = new Client(listening.accept());
                clients.add(client);
                daemon(new Runnable() {
                    @Override
                    public void run() {
                        client.read();
                        clients.remove(client);
                    }
                }, "quote-client");
            } catch (IOException e) {
                // Closed by stop().
            }
        }
    }

    private void tick() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(PUSH_MS);
            } catch (InterruptedException e) {
                return;
            }
            Map<String, String> lines = new LinkedHashMap<>();
            for (Quote quote : QUOTES.values()) {
                quote.step();
                lines.put(quote.code, quote.toJson());
            }
            for (Client client : clients) {
                for (String code : client.codes) {
                    String line = lines.get(code);
                    if (line != null) {
                        client.send(line);
                    }
                }
            }
        }
    }

    private static Thread daemon(Runnable body, String name) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }

    private static Map<String, Quote> loadSeed() {
        Map<String, Quote> quotes = new LinkedHashMap<>();
        try (Reader reader = Files.newBufferedReader(Paths.get(SEED), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement element : seed.getAsJsonArray("products")) {
                JsonObject product = element.getAsJsonObject();
                String code = product.get("productCode").getAsString();
                quotes.put(code, new Quote(code, product.get("lastPrice").getAsDouble(),
                        product.get("decimalPlaces").getAsInt()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return quotes;
    }

    /**
     * The session of one product: pre-close and open are the seed price; ask and bid are one tick
     * around the last price.
     */
    public static class Quote {

        private final String code;
        private final int decimals;
        private final double tick;
        private final double preClose;
        private double last;
        private double high;
        private double low;

        Quote(String code, double price, int decimals) {
            this.code = code;
            this.decimals = decimals;
            this.tick = BigDecimal.ONE.movePointLeft(decimals).doubleValue();
            this.preClose = round(price);
            this.last = preClose;
            this.high = preClose;
            this.low = preClose;
        }

        public String getCode() {
            return code;
        }

        public synchronized double getLastPrice() {
            return last;
        }

        public synchronized double getAskPrice1() {
            return round(last + tick);
        }

        public synchronized double getBidPrice1() {
            return round(last - tick);
        }

        synchronized void reset() {
            last = preClose;
            high = preClose;
            low = preClose;
        }

        synchronized void set(double price) {
            last = Math.max(round(price), tick * 2);
            high = Math.max(high, last);
            low = Math.min(low, last);
        }

        synchronized void step() {
            set(last + (RANDOM.nextInt(3) - 1) * tick);
        }

        synchronized String toJson() {
            Date now = new Date();
            JsonObject line = new JsonObject();
            line.addProperty("type", "quote");
            line.addProperty("productName", code);
            line.addProperty("lastPrice", last);
            line.addProperty("askPrice1", getAskPrice1());
            line.addProperty("askVolume1", 1 + RANDOM.nextInt(50));
            line.addProperty("bidPrice1", getBidPrice1());
            line.addProperty("bidVolume1", 1 + RANDOM.nextInt(50));
            line.addProperty("preClosePrice", preClose);
            line.addProperty("openPrice", preClose);
            line.addProperty("highestPrice", high);
            line.addProperty("lowestPrice", low);
            line.addProperty("priceChange", round(last - preClose));
            line.addProperty("priceChangePercent", new BigDecimal((last - preClose) * 100 / preClose)
                    .setScale(2, RoundingMode.HALF_UP).doubleValue());
            line.addProperty("timeStamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
            line.addProperty("timeStampValue", now.getTime());
            return line.toString();
        }

        private double round(double price) {
            return new BigDecimal(price).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
        }
    }

    /**
     * One connection and the codes it subscribed.
     */
    private static class Client {

        private final Socket socket;
        private final Writer writer;
        private final Set<String> codes = ConcurrentHashMap.newKeySet();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void read() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    JsonObject command = JsonParser.parseString(line).getAsJsonObject();
                    String cmd = command.get("cmd").getAsString();
                    if ("subscribe".equals(cmd) || "unsubscribe".equals(cmd)) {
                        for (JsonElement code : command.getAsJsonArray("codes")) {
                            if ("subscribe".equals(cmd)) {
                                codes.add(code.getAsString());
                            } else {
                                codes.remove(code.getAsString());
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // Connection dropped.
            }
            close();
        }

        synchronized void send(String line) {
            try {
                writer.write(line + "\n");
                writer.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            closeQuietly(socket);
        }
    }
}
