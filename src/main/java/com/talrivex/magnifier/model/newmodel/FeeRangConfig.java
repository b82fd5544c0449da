package com.talrivex.magnifier.model.newmodel;

/**
 * A product's order table as getFeeRangeConfig sends it: margin, fees and the overnight (defer)
 * amounts per lot in the product's currency, the exchange rate to the account currency, the lot
 * options and the per-lot stop-profit and stop-loss options (ascending, at least six each).
 */
public class FeeRangConfig {

    /** deferState: the product can be held overnight now. */
    public static final int DEFER_OK = 0;
    /** deferState: the product cannot be held overnight. */
    public static final int DEFER_NOT_SUPPORTED = 1;
    /** deferState: past today's deadline for holding overnight. */
    public static final int DEFER_TIME_UP = 2;

    private double rate;
    private double surcharge;
    private double counterfee;
    private double deferFee;
    private double deferFund;
    private String sign;
    private String unit;
    private float[] profits;
    private float[] losses;
    private int[] multiples;
    private int defaultCount;
    private float defaultStopProfit;
    private float defaultStopLoss;
    private float jumpPrice;
    private double jumpValue;
    private int deferState;
    private transient Product belongProduct;

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    /** Margin per lot. */
    public double getSurcharge() {
        return surcharge;
    }

    /** Fee per lot. */
    public double getCounterfee() {
        return counterfee;
    }

    /** Overnight fee per lot. */
    public double getDeferFee() {
        return deferFee;
    }

    /** Overnight margin per lot. */
    public double getDeferFund() {
        return deferFund;
    }

    /** The currency sign of the product, e.g. "$". */
    public String getSign() {
        return sign;
    }

    /** The currency name of the product. */
    public String getUnit() {
        return unit;
    }

    public float[] getProfits() {
        return profits;
    }

    public float[] getLosses() {
        return losses;
    }

    public int[] getMultiples() {
        return multiples;
    }

    public int getDefaultCount() {
        return defaultCount;
    }

    public float getDefaultStopProfit() {
        return defaultStopProfit;
    }

    public float getDefaultStopLoss() {
        return defaultStopLoss;
    }

    /** Money one price tick is worth for one lot. */
    public float getJumpPrice() {
        return jumpPrice;
    }

    /** The size of one price tick. */
    public double getJumpValue() {
        return jumpValue;
    }

    public boolean isSupportDefer() {
        return deferState == DEFER_OK;
    }

    public boolean isDeferNotSup() {
        return deferState == DEFER_NOT_SUPPORTED;
    }

    public boolean isDeferTimeUp() {
        return deferState == DEFER_TIME_UP;
    }

    /** True when the product's currency is the account's, so nothing is converted. */
    public boolean isOriginRate() {
        return rate == 1;
    }

    public void setBelongProduct(Product belongProduct) {
        this.belongProduct = belongProduct;
    }
}
