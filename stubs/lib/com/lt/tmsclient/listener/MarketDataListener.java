// Stand-in for the tmsclient market-data client library (not served by any registry): connection callbacks.
package com.lt.tmsclient.listener;

/**
 * Callbacks of the market-data client. All are called on the client's reader thread.
 */
public interface MarketDataListener {

    /**
     * A pushed quote line, as received.
     */
    void onMarketData(String marketData);

    /**
     * Connected to the server at address ("ip:port"), first time or after a loss.
     */
    void onActive(String address);

    /**
     * The connection to address was lost or closed.
     */
    void onInactive(String address);

    /**
     * A connect or read failure, as a message.
     */
    void onError(String message);

    /**
     * A pushed command line, as received.
     */
    void onCmd(String cmd);
}
