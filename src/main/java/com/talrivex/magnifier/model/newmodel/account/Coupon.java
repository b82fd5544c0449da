package com.talrivex.magnifier.model.newmodel.account;

/**
 * A coupon the user can spend on an order's fee.
 */
public class Coupon {

    private String id;

    public String getId() {
        return id;
    }
}
