// Stand-in for the tmsclient market-data client library (not served by any registry): the TCP client,
// here on a plain java.net.Socket with one JSON object per line each way.
package com.lt.tmsclient.tcp.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lt.tmsclient.listener.MarketDataListener;
import com.lt.tmsclient.tcp.client.bean.QuotaServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Keeps one connection to one of the given servers, trying them in turn and again every second
 * after a loss, until stopped. Lines pushed by the server go to the listener: those whose "type"
 * is "cmd" to onCmd, the others to onMarketData. The last started client is the one that
 * TmsCmdFactory's commands write to.
 */
public class NettyTcpClientStartup {

    private static final int RETRY_MS = 1000;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private static NettyTcpClientStartup current;

    private final MarketDataListener listener;
    /** Lines written while not connected, sent on the next connect. */
    private final List<String> pending = new ArrayList<>();
    private String token;
    private volatile boolean running;
    private Thread thread;
    private Socket socket;
    private Writer writer;

    public NettyTcpClientStartup(MarketDataListener listener) {
        this.listener = listener;
    }

    /**
     * The user's token, sent with each login.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * The client commands go to, or null before any start and after shutdown.
     */
    public static synchronized NettyTcpClientStartup current() {
        return current;
    }

    /**
     * Starts connecting in the background; a client started before is stopped.
     */
    public void start(Set<QuotaServer> servers) {
        final List<QuotaServer> list = new ArrayList<>(servers);
        synchronized (NettyTcpClientStartup.class) {
            if (current != null) {
                current.stop();
            }
            current = this;
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                connectLoop(list);
            }
        }, "tms-client");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Closes the connection and stops reconnecting.
     */
    public void stop() {
        running = false;
        synchronized (NettyTcpClientStartup.class) {
            if (current == this) {
                current = null;
            }
        }
        if (thread != null) {
            thread.interrupt();
        }
        synchronized (this) {
            close(socket);
        }
    }

    /**
     * Writes one line to the server now, or on the next connect when there is no connection.
     */
    public synchronized void send(String line) {
        if (writer != null) {
            try {
                writer.write(line + "\n");
                writer.flush();
                return;
            } catch (IOException e) {
                listener.onError(e.toString());
            }
        }
        pending.add(line);
    }

    private void connectLoop(List<QuotaServer> servers) {
        while (running) {
            for (QuotaServer server : servers) {
                if (!running) {
                    return;
                }
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(server.getIp(), server.getPort()), CONNECT_TIMEOUT_MS);
                } catch (IOException e) {
                    close(s);
                    listener.onError(server + " " + e);
                    continue;
                }
                readLoop(s, server.toString());
            }
            try {
                Thread.sleep(RETRY_MS);
            } catch (InterruptedException e) {
                // stop() interrupts; the loop condition ends it.
            }
        }
    }

    private void readLoop(Socket s, String address) {
        try {
            synchronized (this) {
                if (!running) {
                    close(s);
                    return;
                }
                socket = s;
                writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                for (String line : pending) {
                    writer.write(line + "\n");
                }
                writer.flush();
                pending.clear();
            }
            listener.onActive(address);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                dispatch(line);
            }
        } catch (IOException e) {
            if (running) {
                listener.onError(address + " " + e);
            }
        }
        synchronized (this) {
            socket = null;
            writer = null;
        }
        close(s);
        listener.onInactive(address);
    }

    private void dispatch(String line) {
        JsonElement type;
        try {
            type = JsonParser.parseString(line).getAsJsonObject().get("type");
        } catch (RuntimeException e) {
            listener.onError("bad line: " + line);
            return;
        }
        if (type != null && "cmd".equals(type.getAsString())) {
            listener.onCmd(line);
        } else {
            listener.onMarketData(line);
        }
    }

    private static void close(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // Already closed.
            }
        }
    }
}
