// Stand-in for the tmsclient market-data client library (not served by any registry): a server address.
package com.lt.tmsclient.tcp.client.bean;

/**
 * One market-data server the client may connect to.
 */
public class QuotaServer {

    private final String ip;
    private final int port;

    public QuotaServer(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QuotaServer)) return false;
        QuotaServer other = (QuotaServer) o;
        return port == other.port && ip.equals(other.ip);
    }

    @Override
    public int hashCode() {
        return ip.hashCode() * 31 + port;
    }

    /**
     * "ip:port", the address handed to the listener.
     */
    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
