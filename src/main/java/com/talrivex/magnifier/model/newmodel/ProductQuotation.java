package com.talrivex.magnifier.model.newmodel;

/**
 * A product's latest cached quote. The percentage is in percent units (2.5 means 2.5%).
 */
public class ProductQuotation {

    private String code;
    private Float lastPrice;
    private Float percentage;

    public String getCode() {
        return code;
    }

    public Float getLastPrice() {
        return lastPrice;
    }

    public Float getPercentage() {
        return percentage;
    }
}
