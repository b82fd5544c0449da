package com.talrivex.magnifier.model.newmodel;

/**
 * How many open positions the user holds in one product.
 */
public class PositionOrderCount {

    private String productCode;
    private int count;

    public String getProductCode() {
        return productCode;
    }

    public int getCount() {
        return count;
    }

    public boolean hasOrders() {
        return count > 0;
    }
}
