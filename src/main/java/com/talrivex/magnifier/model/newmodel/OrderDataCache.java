package com.talrivex.magnifier.model.newmodel;

/**
 * The last order input for one product: the lot count and the stop totals for all lots. The order
 * form starts from it next time.
 */
public class OrderDataCache {

    private int count;
    private float stopProfit;
    private float stopLoss;

    public OrderDataCache(int count, float stopProfit, float stopLoss) {
        this.count = count;
        this.stopProfit = stopProfit;
        this.stopLoss = stopLoss;
    }

    public int getCount() {
        return count;
    }

    public float getStopProfit() {
        return stopProfit;
    }

    public float getStopLoss() {
        return stopLoss;
    }
}
