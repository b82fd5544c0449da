// Stand-in for the tmsclient market-data client library (not served by any registry): unsubscribe item.
package com.lt.tmsclient.mdata.bean;

/**
 * Stops the quotes of one product code.
 */
public class MktUnSubscribeRequest {

    private final String code;

    public MktUnSubscribeRequest(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
