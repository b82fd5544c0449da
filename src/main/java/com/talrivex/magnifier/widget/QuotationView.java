/*
 * Builds eight label and value rows in code, one for each entry of LABELS, and fills them from a
 * futures quote. Every value shows a placeholder until setQuota runs. Prices are formatted by
 * NumberFormatUtils with the stored product.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

import unnamed.NumberFormatUtils;
import unnamed.ResUtils;

/**
 * The order book pane (盘口): best ask and bid with their volumes, then the day's prices, one row
 * each, filled from the latest quote.
 */
public class QuotationView extends LinearLayout {

    /**
     * Order matters: setQuota writes into values by index, so 0 is the best ask, 1 the best bid,
     * then latest, change, previous close, open, high and low.
     */
    private static final String[] LABELS = {"卖一", "买一", "最新", "涨跌", "昨收", "今开", "最高", "最低"};

    /**
     * One value view per label, at the same index as in LABELS.
     */
    private final TextView[] values = new TextView[LABELS.length];
    private Product product;

    public QuotationView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        for (int i = 0; i < LABELS.length; i++) {
            LinearLayout row = new LinearLayout(context);
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            label.setTextColor(ResUtils.getColor(context, R.color.gray_main));
            label.setTextSize(11);
            // Weights 1 here and 2 for the value give the label a third of the row and the value
            // two thirds.
            row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            values[i] = new TextView(context);
            values[i].setText("- -");
            values[i].setGravity(Gravity.RIGHT);
            values[i].setTextColor(ResUtils.getColor(context, R.color.pure_white));
            values[i].setTextSize(11);
            row.addView(values[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The product whose decimal places the prices take; set before the first quote.
     */
    public void setProduct(Product product) {
        this.product = product;
    }

    public void setQuota(FuturesQuotaData quota) {
        // The ask and bid rows show the price and volume separated by a slash; the volumes are
        // appended as they are, unformatted.
        values[0].setText(price(quota.getAskPrice1()) + "  /  " + quota.getAskVolume1());
        values[1].setText(price(quota.getBidPrice1()) + "  /  " + quota.getBidVolume1());
        values[2].setText(price(quota.getLastPrice()));
        // The change percent is divided by 100 before formatting, so a quote value of 1.5 is
        // passed as 0.015.
        values[3].setText(NumberFormatUtils.formatPrice(quota.getPriceChange(), product) + "  ("
                + NumberFormatUtils.formatPercentage(quota.getPriceChangePercent() / 100) + ")");
        values[4].setText(price(quota.getPreClosePrice()));
        values[5].setText(price(quota.getOpenPrice()));
        values[6].setText(price(quota.getHighestPrice()));
        values[7].setText(price(quota.getLowestPrice()));
    }

    /**
     * Shared by every row except the change row, which calls formatPrice directly because it adds
     * a percentage.
     */
    private String price(double value) {
        return NumberFormatUtils.formatPrice(value, product);
    }
}
