/*
 * A conditional-order form that reuses the market form's lot and stop checks and adds a trigger
 * price. The arguments give the fund type, direction and product code. The live ask and bid are
 * pushed in through setAskPrice and setBidPrice, and they also reach the condition dialog once
 * conditionPay has created it. conditionPay validates the input, seeds the dialog with tick ranges
 * from the order table, and sends the order through OrderPayment.conditionPay on confirm, building
 * it with PayConfigFragment.buildOrder. The order table must be set before conditionPay, because
 * inputError refuses a null table.
 */
package com.talrivex.magnifier.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.order.OrderConfigureActivity;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

import unnamed.OrderPayment;
import unnamed.PayConfigDialog;
import unnamed.ToastUtils;

/**
 * The conditional-order form: the same lots and stops as a market order, plus a trigger price
 * chosen in {@link PayConfigDialog}. The server keeps the order until the price meets the trigger.
 */
public class PayConfigLimitFragment extends BasePayConfigFragment {

    /**
     * Argument keys; they must match those read in onArgumentsReceived.
     */
    private static final String KEY_FUND_TYPE = "fundType";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_PRODUCT_CODE = "productCode";

    private CheckBox trailStopCheckBox;
    /**
     * -1 means no quote has been seen yet; conditionPay overwrites both prices from the quote it
     * is given.
     */
    private double askPrice = -1;
    private double bidPrice = -1;
    /**
     * Null until the first conditionPay, so the price setters only store prices before then; each
     * later call replaces it with a new dialog.
     */
    private PayConfigDialog dialog;

    public static PayConfigLimitFragment newInstance(int fundType, int orientation, String productCode) {
        PayConfigLimitFragment fragment = new PayConfigLimitFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_FUND_TYPE, fundType);
        args.putInt(KEY_ORIENTATION, orientation);
        args.putString(KEY_PRODUCT_CODE, productCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onArgumentsReceived(Bundle arguments) {
        // Written straight into the inherited field that conditionPay later passes to buildOrder.
        fundType = arguments.getInt(KEY_FUND_TYPE);
        setPriceDirection(arguments.getInt(KEY_ORIENTATION));
        setProductCode(arguments.getString(KEY_PRODUCT_CODE));
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pay_config, container, false);
    }

    @Override
    public void setupContent(View view, Bundle savedInstanceState) {
        trailStopCheckBox = (CheckBox) view.findViewById(R.id.chbox_trail_stop);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A table set before the view existed is applied again now that the form's widgets exist.
        super.onViewCreated(view, savedInstanceState);
        // The order table may have arrived before the form was built.
        if (feeRangeConfig != null) {
            setFeeRangeConfig(feeRangeConfig);
        }
    }

    /**
     * The live ask price; an open condition dialog shows it.
     */
    public void setAskPrice(double askPrice) {
        this.askPrice = askPrice;
        if (dialog != null) {
            dialog.showLongPrice(askPrice);
        }
    }

    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
        if (dialog != null) {
            dialog.showShortPrice(bidPrice);
        }
    }

    /**
     * Checks the form, then asks for the trigger in the condition dialog, which starts at the
     * current price of this page's direction; confirming it sends the order.
     */
    public void conditionPay(final String stamp, final FuturesQuotaData quota,
                             final OrderPayment.ConditionPayCallback callback) {
        // Passing this check proves the table is non-null and the lot count is positive, which the
        // tick arithmetic below relies on.
        int error = PayConfigFragment.inputError(feeRangeConfig, getBuyAmount(), getStopLoss(), getStopProfit());
        if (error != 0) {
            ToastUtils.show(error);
            return;
        }
        // With no quote there is no starting price for the dialog, so the user is told the quote
        // is still loading.
        if (quota == null) {
            ToastUtils.show("行情获取中...");
            return;
        }
        askPrice = quota.getAskPrice1();
        bidPrice = quota.getBidPrice1();
        boolean isShort = priceDirection == OrderConfigureActivity.DIRECTION_SHORT;
        float jumpPrice = feeRangeConfig.getJumpPrice();
        float[] profits = feeRangeConfig.getProfits();
        float[] losses = feeRangeConfig.getLosses();
        dialog = new PayConfigDialog(getActivity());
        // Per-lot stop amounts become tick counts by dividing by the money per tick and
        // truncating. Example: profits {60,…,600} with jumpPrice 10 give a maximum of 60 and a
        // minimum of 6; these rely on the options being ascending. The starting price is the bid
        // for short and the ask for long.
        dialog.setConfig(feeRangeConfig.getJumpValue(), (int) (profits[profits.length - 1] / jumpPrice),
                (int) (profits[0] / jumpPrice), (int) (losses[losses.length - 1] / jumpPrice),
                (int) (losses[0] / jumpPrice), isShort ? bidPrice : askPrice, product.getDecimalPlaces());
        dialog.showLongPrice(askPrice);
        dialog.showShortPrice(bidPrice);
        // Clicking the dialog's short button opens it on the short side so it matches this page's
        // direction.
        if (isShort) {
            dialog.findViewById(R.id.buy_short_position).performClick();
        }
        dialog.setOnConfirmListener(new PayConfigDialog.OnConfirmListener() {
            @Override
            public void onClick(String con, double price) {
                // The label tells the side ("看多" long, "看空" short) and the comparison.
                int tradeType = con.startsWith("看多") ? OrderConfigureActivity.DIRECTION_LONG
                        : OrderConfigureActivity.DIRECTION_SHORT;
                // A label containing "≤" triggers when the price falls to or below the chosen
                // price; any other label triggers at or above it.
                int triggerType = con.contains("≤") ? OrderPayment.TRIGGER_AT_OR_BELOW : OrderPayment.TRIGGER_AT_OR_ABOVE;
                // The chosen trigger price becomes the order's buy price, the quote's timestamp
                // becomes the order time, and the caller's stamp becomes the external id.
                FuturesPayOrderData order = PayConfigFragment.buildOrder(PayConfigLimitFragment.this,
                        trailStopCheckBox.isChecked(), fundType, tradeType, productCode, product.getProductTypeId(),
                        price, quota.getTimeStamp(), stamp);
                OrderPayment.conditionPay(order, price, triggerType, getFragmentName(), callback);
            }
        });
        // Nothing is sent until the user confirms; dismissing the dialog leaves no order.
        dialog.show();
    }
}
