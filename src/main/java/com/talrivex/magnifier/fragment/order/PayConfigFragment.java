package com.talrivex.magnifier.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.FeeRangConfig;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.OrderDataCache;
import com.talrivex.magnifier.model.newmodel.Product;

import unnamed.LocalPreferences;
import unnamed.NumberFormatUtils;
import unnamed.OrderPayment;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * The market-price order form: lots, stop-loss and stop-profit totals, overnight and trailing
 * stop. A placed order's input is kept per product and fund type for the next order. The
 * quick-order settings screen uses the same form.
 */
public class PayConfigFragment extends BasePayConfigFragment {

    private static final String KEY_FUND_TYPE = "fundType";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_PRODUCT = "product";

    private CheckBox trailStopCheckBox;
    private FuturesPayOrderData payOrderData;
    private boolean autoOrderEntry;
    private boolean autoOrderChecked;

    public static PayConfigFragment newInstance(int fundType, int orientation, Product product) {
        PayConfigFragment fragment = new PayConfigFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_FUND_TYPE, fundType);
        args.putInt(KEY_ORIENTATION, orientation);
        args.putSerializable(KEY_PRODUCT, product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onArgumentsReceived(Bundle arguments) {
        // The saved input is looked up by fund type, and the reference prices follow the direction.
        setFundType(arguments.getInt(KEY_FUND_TYPE));
        setPriceDirection(arguments.getInt(KEY_ORIENTATION));
        setProduct((Product) arguments.getSerializable(KEY_PRODUCT));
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
        super.onViewCreated(view, savedInstanceState);
        // The order table may have arrived before the form was built.
        if (feeRangeConfig != null) {
            setFeeRangeConfig(feeRangeConfig);
        }
    }

    /**
     * Whether this form offers to turn quick orders on; the quick-order settings screen turns it off.
     */
    public void setAutoOrderEntry(boolean autoOrderEntry) {
        this.autoOrderEntry = autoOrderEntry;
    }

    public void setAutoOrderChecked(boolean autoOrderChecked) {
        this.autoOrderChecked = autoOrderChecked;
    }

    /**
     * A saved quick-order setting; the form starts from it instead of the last order.
     */
    public void setPayOrderData(FuturesPayOrderData payOrderData) {
        this.payOrderData = payOrderData;
    }

    public boolean isTrailStopLoss() {
        return trailStopCheckBox != null && trailStopCheckBox.isChecked();
    }

    /**
     * True when the stop-loss total, spread over the lots, lies within the table's loss options.
     */
    public boolean isStopLossValid(float stopLoss, int count) {
        return feeRangeConfig != null && inRange(stopLoss, count, feeRangeConfig.getLosses());
    }

    public boolean isStopProfitValid(float stopProfit, int count) {
        return feeRangeConfig != null && inRange(stopProfit, count, feeRangeConfig.getProfits());
    }

    /**
     * Sends the form as a market order at the given price (the ask for long, the bid for short;
     * below 0 when there is no quote yet). Input outside the table is refused with a toast.
     */
    public void pay(String stamp, int orientation, int fundType, String productCode, double price, String quoteTime,
                    int productTypeId, OrderPayment.PayCallback callback) {
        int error = inputError(feeRangeConfig, getBuyAmount(), getStopLoss(), getStopProfit());
        if (error != 0) {
            ToastUtils.show(error);
            return;
        }
        FuturesPayOrderData order = buildOrder(this, isTrailStopLoss(), fundType, orientation, productCode,
                productTypeId, price, quoteTime, stamp);
        OrderPayment.pay(order, getFragmentName(), callback);
    }

    /**
     * Keeps the input of the placed order for the product's next order.
     */
    public void onPaySuccess(String productCode, int fundType) {
        LocalPreferences.getInstance().saveOrderCache(fundType, UserSession.getInstance().getAccountId(), productCode,
                new OrderDataCache(getBuyAmount(), getStopProfit(), getStopLoss()));
    }

    @Override
    protected void restoreOrderState() {
        if (payOrderData == null || feeRangeConfig == null || buyAmountItem == null) {
            super.restoreOrderState();
            return;
        }
        // The lot count goes first: changing it resets both stops to their defaults.
        buyAmountItem.setValue(String.valueOf(payOrderData.getCount()));
        stopProfitItem.setValue(feeRangeConfig.getSign() + NumberFormatUtils.format(payOrderData.getStopProfit()));
        stopLossItem.setValue("-" + feeRangeConfig.getSign() + NumberFormatUtils.format(payOrderData.getStopLoss()));
        deferState = payOrderData.getDeferStatus() == 1 && feeRangeConfig.isSupportDefer() ? 1 : 0;
        stayNightIcon.setImageResource(deferState == 1 ? R.drawable.ic_stay_night_on : R.drawable.ic_stay_night_off);
        stayNightFeeText.setVisibility(deferState == 1 ? View.VISIBLE : View.INVISIBLE);
        trailStopCheckBox.setChecked(payOrderData.getTrailStopLoss() == 1);
        updateFundsVisibility();
        refreshDisplay();
    }

    /**
     * 0 when the lots and stop totals may be sent, else the message that says why not.
     */
    static int inputError(FeeRangConfig config, int count, float stopLoss, float stopProfit) {
        if (config == null || count <= 0) {
            return R.string.please_input_buy_acount;
        }
        if (!inRange(stopLoss, count, config.getLosses())) {
            return R.string.loss_error;
        }
        if (!inRange(stopProfit, count, config.getProfits())) {
            return R.string.profit_error;
        }
        return 0;
    }

    /**
     * The total spread over the lots lies between the first and the last (ascending) option.
     */
    private static boolean inRange(float total, int count, float[] options) {
        float perLot = total / count;
        return count > 0 && options != null && options.length > 0
                && perLot >= options[0] && perLot <= options[options.length - 1];
    }

    static FuturesPayOrderData buildOrder(BasePayConfigFragment form, boolean trailStop, int fundType, int tradeType,
                                          String productCode, int productTypeId, double price, String time,
                                          String externalId) {
        FuturesPayOrderData order = new FuturesPayOrderData();
        order.setCount(form.getBuyAmount());
        order.setStopProfit(form.getStopProfit());
        order.setStopLoss(form.getStopLoss());
        order.setDeferStatus(form.getDeferState());
        order.setTrailStopLoss(trailStop ? 1 : 0);
        order.setFundType(fundType);
        order.setTradeType(tradeType);
        order.setProductCode(productCode);
        order.setProductTypeId(productTypeId);
        order.setUserBuyPrice(price < 0 ? null : price);
        order.setOrderTime(time);
        order.setExternalId(externalId);
        return order;
    }
}
