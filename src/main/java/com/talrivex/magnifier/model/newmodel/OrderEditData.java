package com.talrivex.magnifier.model.newmodel;

import java.util.HashMap;
import java.util.Map;

/**
 * A change to an open position: new per-lot stops, overnight (递延) and trailing stop.
 */
public class OrderEditData {

    private String orderId;
    private int fundType;
    private float newStopProfit;
    private float newStopLoss;
    private int deferStatus;
    private int trailStopLossStatus;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setFundType(int fundType) {
        this.fundType = fundType;
    }

    /**
     * Stop-profit per lot.
     */
    public void setNewStopProfit(float newStopProfit) {
        this.newStopProfit = newStopProfit;
    }

    /**
     * Stop-loss per lot.
     */
    public void setNewStopLoss(float newStopLoss) {
        this.newStopLoss = newStopLoss;
    }

    /**
     * 1 to hold the position overnight, 0 not to.
     */
    public void setDeferStatus(int deferStatus) {
        this.deferStatus = deferStatus;
    }

    /**
     * 1 for a trailing stop, 0 for a fixed one.
     */
    public void setTrailStopLossStatus(int trailStopLossStatus) {
        this.trailStopLossStatus = trailStopLossStatus;
    }

    /**
     * The request parameters.
     */
    public Map<String, Object> toParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("fundType", fundType);
        params.put("stopProfit", newStopProfit);
        params.put("stopLoss", newStopLoss);
        params.put("deferStatus", deferStatus);
        params.put("trailStopLoss", trailStopLossStatus);
        return params;
    }
}
