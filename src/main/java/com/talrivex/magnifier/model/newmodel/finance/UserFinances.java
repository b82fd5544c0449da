package com.talrivex.magnifier.model.newmodel.finance;

/**
 * The user's balances: cash in dollars, points (score), and the points frozen in open positions.
 */
public class UserFinances {

    private double cashAmt;
    private double scoreAmt;
    private double holdScoreFund;

    public double getCashAmt() {
        return cashAmt;
    }

    public double getScoreAmt() {
        return scoreAmt;
    }

    public double getHoldScoreFund() {
        return holdScoreFund;
    }
}
