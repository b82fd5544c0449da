/*
 * Holds one latest price, which can be null. It is either given directly or converted from a
 * futures quote's last price through NumberFormatUtils.toFloat.
 */
package com.talrivex.magnifier.model.chart;

import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

import unnamed.NumberFormatUtils;

public class LightningViewModel {

    // 最新价
    private Float lastPrice;

    public LightningViewModel(Float lastPrice) {
        this.lastPrice = lastPrice;
    }

    public LightningViewModel(FuturesQuotaData futuresQuotaData) {
        this.lastPrice= NumberFormatUtils.toFloat(futuresQuotaData.getLastPrice());
    }

    public Float getLastPrice() {
        return lastPrice;
    }
}
