package com.talrivex.magnifier.model.newmodel.withdraw;

/**
 * The smallest and largest amount of one withdrawal, in dollars.
 */
public class WithdrawLimited {

    private double minWithdrawAmount;
    private double maxWithdrawAmount;

    public double getMinWithdrawAmount() {
        return minWithdrawAmount;
    }

    public double getMaxWithdrawAmount() {
        return maxWithdrawAmount;
    }
}
