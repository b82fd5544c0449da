// Stand-in for the tmsclient market-data client library (not served by any registry): subscribe item.
package com.lt.tmsclient.mdata.bean;

/**
 * Asks for the quotes of one product code.
 */
public class MktSubscribeRequest {

    private final String code;

    public MktSubscribeRequest(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
