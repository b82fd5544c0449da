package com.talrivex.magnifier.model.socket;

import com.lt.tmsclient.tcp.client.bean.QuotaServer;

import java.util.ArrayList;
import java.util.List;

/**
 * A market-data server address, one item of /config/getTheAddressNew.
 */
public class QuotaAddress {

    private String ip;
    private int port;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    /**
     * The addresses as servers for the market-data client.
     */
    public static List<QuotaServer> toQuotaList(List<QuotaAddress> addresses) {
        List<QuotaServer> servers = new ArrayList<>();
        for (QuotaAddress address : addresses) {
            servers.add(new QuotaServer(address.ip, address.port));
        }
        return servers;
    }
}
