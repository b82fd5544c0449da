package com.talrivex.magnifier.model.newmodel.order;

import java.io.Serializable;
import java.math.BigDecimal;

import unnamed.DateUtils;

/**
 * A settled (closed) order, or an entrust order that failed. Dates come as "yyyy-MM-dd HH:mm:ss".
 */
public class SettlementOrder implements Serializable {

    /** status of an entrust order that could not be placed. */
    public static final int STATUS_ENTRUST_FAIL = 2;

    private String orderId;
    private String productCode;
    private String productName;
    /** 1 long (买涨), 2 short (买跌). */
    private int tradeType;
    /** 0 money, 1 points. */
    private int fundType;
    private int status;
    /** How it was closed: 1 by the user, 2 stop-profit, 3 stop-loss, 4 by the system at the deadline. */
    private int saleType;
    private int count;
    private float lossProfit;
    private float holdFund;
    private double actualCounterFee;
    private double rate = 1.0;
    private double sysBuyAvgPrice;
    private double sysSaleAvgPrice;
    private String sysCommitBuyDate;
    private String sysCommitSaleDate;
    /** When the order was settled. */
    private String balanceDate;

    public String getOrderId() {
        return orderId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public int getTradeType() {
        return tradeType;
    }

    public int getCount() {
        return count;
    }

    /**
     * Profit (negative for a loss) in the account's currency.
     */
    public float getLossProfit() {
        return lossProfit;
    }

    /**
     * The margin the order held.
     */
    public float getHoldFund() {
        return holdFund;
    }

    public double getActualCounterFee() {
        return actualCounterFee;
    }

    public double getRate() {
        return rate;
    }

    public boolean isFundTypeMoney() {
        return fundType == 0;
    }

    public boolean isEntrustFail() {
        return status == STATUS_ENTRUST_FAIL;
    }

    /**
     * How the order was closed, or null when the server did not say.
     */
    public String getSaleOperationString() {
        switch (saleType) {
            case 1:
                return "手动平仓";
            case 2:
                return "止盈平仓";
            case 3:
                return "止损平仓";
            case 4:
                return "到期平仓";
            default:
                return null;
        }
    }

    public String getBalanceDateShow() {
        return show(balanceDate, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * The day of settlement, which groups the records.
     */
    public String getSaleDateDay() {
        return show(balanceDate, "yyyy-MM-dd");
    }

    public String getSysBuyAvgPriceShow() {
        return BigDecimal.valueOf(sysBuyAvgPrice).stripTrailingZeros().toPlainString();
    }

    public String getSysSaleAvgPriceShow() {
        return BigDecimal.valueOf(sysSaleAvgPrice).stripTrailingZeros().toPlainString();
    }

    public String getSysCommitBuyDateShow() {
        return show(sysCommitBuyDate, "yyyy-MM-dd HH:mm:ss");
    }

    public String getSysCommitSaleDateShow() {
        return show(sysCommitSaleDate, "yyyy-MM-dd HH:mm:ss");
    }

    private static String show(String date, String pattern) {
        return date == null ? "" : DateUtils.formatDate(date, pattern);
    }
}
