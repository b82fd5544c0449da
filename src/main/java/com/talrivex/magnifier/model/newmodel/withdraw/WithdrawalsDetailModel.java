package com.talrivex.magnifier.model.newmodel.withdraw;

/**
 * One withdrawal in full. The dates are milliseconds as text; doneDate is empty until the
 * withdrawal ends.
 */
public class WithdrawalsDetailModel {

    private double amount;
    private String payId;
    private String bankInfo;
    private String withdrawDate;
    private String doneDate;
    private double factTax;
    private String remark;

    public double getAmount() {
        return amount;
    }

    public String getPayId() {
        return payId;
    }

    public String getBankInfo() {
        return bankInfo;
    }

    public String getWithdrawDate() {
        return withdrawDate;
    }

    public String getDoneDate() {
        return doneDate;
    }

    public double getFactTax() {
        return factTax;
    }

    public String getRemark() {
        return remark;
    }
}
