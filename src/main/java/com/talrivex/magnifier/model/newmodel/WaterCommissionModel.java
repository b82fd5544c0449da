package com.talrivex.magnifier.model.newmodel;

/**
 * One entry of the commission flow: the amount (negative when it went out), its time
 * ("yyyy-MM-dd HH:mm:ss") and its status text.
 */
public class WaterCommissionModel {

    private Double inOutCommissions;
    private String createDate;
    private String status;

    public Double getInOutCommissions() {
        return inOutCommissions;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getStatus() {
        return status;
    }
}
