package com.talrivex.magnifier.model.newmodel;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.talrivex.magnifier.model.newmodel.account.Coupon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A market order as sent to the server. Saved alone, it is the quick-order setting of a product:
 * lots, stop totals for all lots, overnight and trailing-stop choices, and the fees shown when it
 * was set. The price, time, direction and external id are filled in when it is sent.
 */
public class FuturesPayOrderData {

    private int count;
    private float stopProfit;
    private float stopLoss;
    private int deferStatus;
    private int trailStopLoss;
    private double rate;
    private double surcharge;
    private String sign;
    private String unit;
    private double counter_fee;
    private double gylx;
    private double gyzj;
    private String productCode;
    private int productTypeId;
    private boolean useCoupon;
    private Double userBuyPrice;
    private String orderTime;
    private int fundType;
    private String externalId;
    private int tradeType;
    private String couponIds;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getStopProfit() {
        return stopProfit;
    }

    public void setStopProfit(float stopProfit) {
        this.stopProfit = stopProfit;
    }

    public float getStopLoss() {
        return stopLoss;
    }

    public void setStopLoss(float stopLoss) {
        this.stopLoss = stopLoss;
    }

    public int getDeferStatus() {
        return deferStatus;
    }

    public void setDeferStatus(int deferStatus) {
        this.deferStatus = deferStatus;
    }

    public int getTrailStopLoss() {
        return trailStopLoss;
    }

    public void setTrailStopLoss(int trailStopLoss) {
        this.trailStopLoss = trailStopLoss;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setSurcharge(double surcharge) {
        this.surcharge = surcharge;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCounter_fee(double counterFee) {
        this.counter_fee = counterFee;
    }

    /** The overnight fee per lot. */
    public void setGylx(double gylx) {
        this.gylx = gylx;
    }

    /** The overnight margin per lot. */
    public void setGyzj(double gyzj) {
        this.gyzj = gyzj;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductTypeId(int productTypeId) {
        this.productTypeId = productTypeId;
    }

    public boolean isUseCoupon() {
        return useCoupon;
    }

    public void setUserBuyPrice(Double userBuyPrice) {
        this.userBuyPrice = userBuyPrice;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setFundType(int fundType) {
        this.fundType = fundType;
    }

    /** The client's id of this order; the server places an order once per id. */
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    /** 1 long, 2 short. */
    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    /** The coupons to spend, sent as their ids joined by commas; null sends none. */
    public void setCouponIds(List<Coupon> coupons) {
        if (coupons == null || coupons.isEmpty()) {
            couponIds = null;
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (Coupon coupon : coupons) {
            ids.append(ids.length() > 0 ? "," : "").append(coupon.getId());
        }
        couponIds = ids.toString();
    }

    /**
     * The fields that are set, as request parameters under their own names.
     */
    public Map<String, Object> toParams() {
        Map<String, Object> params = new HashMap<>();
        for (Map.Entry<String, JsonElement> field : new Gson().toJsonTree(this).getAsJsonObject().entrySet()) {
            params.put(field.getKey(), field.getValue());
        }
        return params;
    }
}
