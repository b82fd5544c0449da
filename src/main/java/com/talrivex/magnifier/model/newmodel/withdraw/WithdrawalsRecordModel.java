package com.talrivex.magnifier.model.newmodel.withdraw;

/**
 * A row of the withdrawal history: status (0 = pending, the only one that can be cancelled), its
 * name, the amount in dollars and the time applied (ms).
 */
public class WithdrawalsRecordModel {

    private String id;
    private int status;
    private String statusName;
    private double amount;
    private Long withdrawDate;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public double getAmount() {
        return amount;
    }

    public Long getWithdrawDate() {
        return withdrawDate;
    }
}
