package com.talrivex.magnifier.model.newmodel.futures;

import java.io.Serializable;

/**
 * One pushed quote of a product, parsed from the market-data line by SocketConfig.
 */
public class FuturesQuotaData implements Serializable {

    // 品种代码 (the product code, despite the name)
    private String productName;
    // 最新价
    private double lastPrice;
    // 卖一价、卖一量
    private double askPrice1;
    private int askVolume1;
    // 买一价、买一量
    private double bidPrice1;
    private int bidVolume1;
    // 昨收、今开、最高、最低
    private double preClosePrice;
    private double openPrice;
    private double highestPrice;
    private double lowestPrice;
    // 涨跌额，涨跌幅 (in percent: 1.25 means 1.25%)
    private double priceChange;
    private double priceChangePercent;
    // 行情时间 "yyyy-MM-dd HH:mm:ss" and the same time in ms
    private String timeStamp;
    private long timeStampValue;

    public String getProductName() {
        return productName;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public double getAskPrice1() {
        return askPrice1;
    }

    public int getAskVolume1() {
        return askVolume1;
    }

    public double getBidPrice1() {
        return bidPrice1;
    }

    public int getBidVolume1() {
        return bidVolume1;
    }

    public double getPreClosePrice() {
        return preClosePrice;
    }

    public double getOpenPrice() {
        return openPrice;
    }

    public double getHighestPrice() {
        return highestPrice;
    }

    public double getLowestPrice() {
        return lowestPrice;
    }

    public double getPriceChange() {
        return priceChange;
    }

    public double getPriceChangePercent() {
        return priceChangePercent;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public long getTimeStampValue() {
        return timeStampValue;
    }
}
