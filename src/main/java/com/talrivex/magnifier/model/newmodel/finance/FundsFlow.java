package com.talrivex.magnifier.model.newmodel.finance;

/**
 * A movement of cash: when ("yyyy-MM-dd HH:mm:ss"), what, its direction (1 in, -1 out) and amount.
 */
public class FundsFlow {

    private String createDate;
    private String intro;
    private int type;
    private double curflowAmt;

    public String getCreateDate() {
        return createDate;
    }

    public String getIntro() {
        return intro;
    }

    public int getType() {
        return type;
    }

    public double getCurflowAmt() {
        return curflowAmt;
    }
}
