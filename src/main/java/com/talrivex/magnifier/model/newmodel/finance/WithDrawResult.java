package com.talrivex.magnifier.model.newmodel.finance;

import java.io.Serializable;

/**
 * An accepted withdrawal, handed to the result screen: its amount in dollars, status name and the
 * time applied (ms).
 */
public class WithDrawResult implements Serializable {

    private double amount;
    private String statusName;
    private long withdrawDate;

    public double getAmount() {
        return amount;
    }

    public String getStatusName() {
        return statusName;
    }

    public long getWithdrawDate() {
        return withdrawDate;
    }
}
