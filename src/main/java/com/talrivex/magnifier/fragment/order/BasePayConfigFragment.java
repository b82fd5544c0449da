/*
 * Drives an order form with three input items (lot count, stop profit and stop loss) and the
 * margin, fee and reference-price texts derived from them. Subclasses supply the layout through
 * createView and setupContent, and onViewCreated then binds the shared views and listeners. A fee
 * range config given through setFeeRangeConfig fills the option lists and restores either saved or
 * default input. refreshDisplay then recomputes the reference prices, margins and overnight fee
 * from the current values. Editing the lot count rescales both stop option lists and resets both
 * stops to the config defaults times the count, while deferState and pricingMode gate what is
 * shown and computed.
 */
package com.talrivex.magnifier.fragment.order;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.order.OrderConfigIntroActivity;
import com.talrivex.magnifier.activity.order.OrderConfigureActivity;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.FeeRangConfig;
import com.talrivex.magnifier.model.newmodel.OrderDataCache;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.view.OrderItem;

import unnamed.CurrencyUtils;
import unnamed.DensityUtils;
import unnamed.LocalPreferences;
import unnamed.Logger;
import unnamed.NumberFormatUtils;
import unnamed.ResourceStrings;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewUtils;

public abstract class BasePayConfigFragment extends BaseFragment implements View.OnClickListener, OrderItem.OnOrderItemChangedListener {
    /**
     * A value of 1 puts the stop-profit reference price above basePrice and the stop-loss one
     * below it; any other value reverses both.
     */
    protected int priceDirection;
    protected String productCode;
    protected Product product;
    /**
     * Reference prices are offsets from this price; setBasePrice updates it and recomputes them.
     */
    protected double basePrice;
    protected int fundType;
    protected OrderItem buyAmountItem;
    protected OrderItem stopProfitItem;
    protected OrderItem stopLossItem;
    /**
     * Fixed order that selectOrderItem indexes into: 0 is the lot count, 1 the stop loss and 2 the
     * stop profit, matching the indices onClick passes.
     */
    protected OrderItem[] orderItems;
    protected FeeRangConfig feeRangeConfig;
    protected ImageView stayNightIcon;
    protected TextView stayNightFeeText;
    protected TextView earnestFundsText;
    protected TextView earnestFundsRateText;
    protected TextView preferentialTagText;
    protected TextView serviceChargeText;
    protected TextView serviceChargeRateText;
    protected TextView shouldServiceChargeText;
    protected TextView earnestFundsNightText;
    protected TextView earnestFundsNightRateText;
    protected ScrollView mainScrollView;
    protected RelativeLayout rightFoundLayout;
    protected RelativeLayout exchangeRateRmbBlock;
    protected TextView exchangeRateRmbText;
    protected TextView exchangeRateRmbTipText;
    protected LinearLayout contentLayout;
    protected RelativeLayout nightEarnestMoneyLayout;
    /**
     * 0 means not deferred and 1 means deferred; the stay-night icon toggles it, and only while
     * the config supports deferral.
     */
    protected int deferState = 0;

    protected final int modeNormal = 0;
    protected final int modeDefer = 1;

    /**
     * In modeDefer, updateReferencePrices returns without touching the tip texts, and initViews
     * skips resetting the items.
     */
    protected int pricingMode = modeNormal;
    /**
     * When true, restoreOrderState keeps whatever is already typed instead of loading the cache or
     * the defaults.
     */
    private boolean useCurrentInput = false;

    public abstract View createView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState);

    public abstract void setupContent(View view, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the subclass layout is inflated here; the shared views are looked up afterwards in
        // initViews.
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
    }

    /**
     * Emptiness is tested on the raw item value, before ResourceStrings.normalize is applied.
     */
    protected boolean isBuyAmountEmpty() {
        return TextUtils.isEmpty(buyAmountItem.getValue());
    }

    protected boolean isStopProfitEmpty() {
        return TextUtils.isEmpty(stopProfitItem.getValue());
    }

    protected boolean isStopLossEmpty() {
        return TextUtils.isEmpty(stopLossItem.getValue());
    }

    public ScrollView getMainScrollView() {
        return mainScrollView;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * Also overwrites productCode, which keys the saved order cache; the defer intro reads
     * product's id and plate, so this must be called before the stay-night icon is tapped.
     */
    public void setProduct(Product product) {
        this.product = product;
        this.productCode = product.getProductCode();
    }


    /**
     * The fund type keys the saved order input.
     */
    public void setFundType(int fundType) {
        this.fundType = fundType;
    }

    public void setPriceDirection(int priceDirection) {
        this.priceDirection = priceDirection;
    }

    public FeeRangConfig getFeeRangeConfig() {
        return feeRangeConfig;
    }

    public void initViews(final View view, Bundle savedInstanceState) {
        // The subclass content is set up before the lookups, and every id below must exist in the
        // view because the results are used without null checks.
        setupContent(view, savedInstanceState);
        buyAmountItem = (OrderItem) view.findViewById(R.id.oi_buy_amount);
        stopProfitItem = (OrderItem) view.findViewById(R.id.oi_input_stop_profit);
        stopLossItem = (OrderItem) view.findViewById(R.id.oi_input_stop_lost);
        contentLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        stayNightIcon = (ImageView) view.findViewById(R.id.iv_stay_night);
        mainScrollView = (ScrollView) view.findViewById(R.id.scrollView_main_pay);//主体滑动
        stayNightFeeText = (TextView) view.findViewById(R.id.tv_stay_the_night_fee);

        earnestFundsText = (TextView) view.findViewById(R.id.earnest_funds_tv);
        earnestFundsRateText = (TextView) view.findViewById(R.id.earnest_funds_tv_rate);
        preferentialTagText = (TextView) view.findViewById(R.id.preferential_tag_tv);
        serviceChargeText = (TextView) view.findViewById(R.id.service_charge_tv);
        serviceChargeRateText = (TextView) view.findViewById(R.id.service_charge_tv_rate);
        shouldServiceChargeText = (TextView) view.findViewById(R.id.should_service_charge_tv);
        // setFlags replaces all of the paint's flags, so anti-aliasing has to be switched back on
        // after the strike-through is set.
        shouldServiceChargeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        shouldServiceChargeText.getPaint().setAntiAlias(true);//抗锯齿
        exchangeRateRmbBlock = (RelativeLayout) view.findViewById(R.id.exchange_rate_rmb_block);
        nightEarnestMoneyLayout = (RelativeLayout) view.findViewById(R.id.rl_order_pay_night_earnest_money);
        rightFoundLayout = (RelativeLayout) view.findViewById(R.id.ry_right_found);
        exchangeRateRmbText = (TextView) view.findViewById(R.id.exchange_rate_rmb);
        exchangeRateRmbTipText = (TextView) view.findViewById(R.id.tv_exchange_rate_rmb_tip);

        earnestFundsNightText = (TextView) view.findViewById(R.id.earnest_funds_night_tv);
        earnestFundsNightRateText = (TextView) view.findViewById(R.id.earnest_funds_night_tv_rate);


        buyAmountItem.setOnClickListener(this);
        stopProfitItem.setOnClickListener(this);
        stopLossItem.setOnClickListener(this);
        stayNightIcon.setOnClickListener(this);
        rightFoundLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        view.findViewById(R.id.tv_name_trail_stop).setOnClickListener(this);
        view.findViewById(R.id.tv_defer_name).setOnClickListener(this);

        buyAmountItem.setOnOrderItemChangedListener(this);
        stopProfitItem.setOnOrderItemChangedListener(this);
        stopLossItem.setOnOrderItemChangedListener(this);

        orderItems = new OrderItem[]{buyAmountItem, stopLossItem, stopProfitItem};

        buyAmountItem.setBuyColor(ContextCompat.getColorStateList(getContext(), R.color
                .sel_txt_white_gray));
        stopProfitItem.setBuyColor(ContextCompat.getColorStateList(getContext(), R.color
                .sel_txt_white_red));
        stopLossItem.setBuyColor(ContextCompat.getColorStateList(getContext(), R.color
                .sel_txt_white_green));

        buyAmountItem.setValueBackground(R.drawable.sel_bg_white_border_gray);
        stopProfitItem.setValueBackground(R.drawable.sel_bg_white_border_red);
        stopLossItem.setValueBackground(R.drawable.sel_bg_white_border_green);

        // Only normal mode clears the items; modeDefer leaves their current state as it is.
        if (pricingMode == modeNormal) {
            buyAmountItem.resetState();
            stopProfitItem.resetState();
            stopLossItem.resetState();
        }

        // Applies the login and defer state to the overnight margin and fund layouts as soon as
        // they are bound.
        updateFundsVisibility();

        buyAmountItem.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both option arrays are required because both stop lists are rebuilt from them.
                if (feeRangeConfig != null&&feeRangeConfig.getProfits()!=null&&feeRangeConfig.getLosses()!=null) {
                    // Example: typing 3 gives a count of 3, so every option is tripled and a
                    // default stop profit of 100 per lot becomes the sign plus 300.
                    int count  = getJumpCount();
                    //修改跳动幅度
                    updateJumpPrice();
                    //修改预警刻度值
                    stopProfitItem.setOptions(buildProfitOptions(count),0);
                    stopProfitItem.syncInputText();
                    // Each lot-count edit overwrites both stop values with the scaled defaults,
                    // replacing whatever had been chosen.
                    stopProfitItem.setValue(feeRangeConfig.getSign() + NumberFormatUtils.format(
                            feeRangeConfig.getDefaultStopProfit() *count));


                    //止损
                    stopLossItem.setOptions(buildLossOptions(count),0);
                    stopLossItem.syncInputText();
                    stopLossItem.setValue("-" + feeRangeConfig.getSign() + NumberFormatUtils.format(
                            feeRangeConfig.getDefaultStopLoss() *count));

                }
            }

        });


    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.oi_buy_amount) {
            // The lot count can always be opened, but the stops need a lot count first because
            // their options and defaults scale with it.
            selectOrderItem(0);
        } else if (i == R.id.oi_input_stop_lost) {
            if (isBuyAmountEmpty()) {

                ToastUtils.show(R.string.please_input_buy_acount);
            } else {
                //选中止损
                selectOrderItem(1);
            }

        } else if (i == R.id.oi_input_stop_profit) {
            if (isBuyAmountEmpty()) {
                ToastUtils.show(R.string.please_input_buy_acount);
            } else {
                //选中止盈
                selectOrderItem(2);
            }
        } else if (i == R.id.ry_right_found) {
            //清除选中状态
            if (orderItems != null) {
                // A tap outside the items closes any open one but leaves input focus as it is.
                for (OrderItem e : orderItems) {
                    if (e.isItemSelected()) {
                        e.deselect();
                    }
                }
            }
        } else if (i == R.id.linearLayout) {
            //清除选中状态
            if (orderItems != null) {
                for (OrderItem e : orderItems) {
                    if (e.isItemSelected()) {
                        e.deselect();
                    }
                }
            }
        } else if (i == R.id.iv_stay_night) {
            if(feeRangeConfig != null) {
                // The icon, fee text and overnight margin row are switched together, so they stay
                // in step with deferState.
                if (deferState == 0 && feeRangeConfig.isSupportDefer()) {//修改图标
                    deferState = 1;
                    stayNightIcon.setImageResource(R.drawable.ic_stay_night_on);
                    stayNightFeeText.setVisibility(View.VISIBLE);
                    nightEarnestMoneyLayout.setVisibility(View.VISIBLE);
                } else if (deferState == 1 && feeRangeConfig.isSupportDefer()) {
                    deferState = 0;
                    stayNightIcon.setImageResource(R.drawable.ic_stay_night_off);
                    stayNightFeeText.setVisibility(View.INVISIBLE);
                    nightEarnestMoneyLayout.setVisibility(View.GONE);
                } else if (!feeRangeConfig.isSupportDefer()) {
                    if (feeRangeConfig.isDeferNotSup()) {//判断原因
                        ToastUtils.show(R.string.defer_not_support);
                    } else if (feeRangeConfig.isDeferTimeUp()) {
                        ToastUtils.show(R.string.defer_tip_time_up);
                    }
                }

                // Runs after a toggle in either direction; once the intro is launched the
                // preference is marked, so it only shows again if shouldShowDeferIntro reports
                // true.
                if (feeRangeConfig.isSupportDefer()) {
                    if(LocalPreferences.getInstance().shouldShowDeferIntro()) {
                        OrderConfigIntroActivity.launchRule(getActivity(), product.getId(),
                                product.getPlate());
                        LocalPreferences.getInstance().setDeferIntroShown();
                    }
                }
            }
        } else if (i == R.id.tv_name_trail_stop) {
            //跳转介绍界面

            OrderConfigIntroActivity.launchTrailStopRule(getActivity());
        } else if (i == R.id.tv_defer_name) {
            // The defer intro is only reachable when the host is an OrderConfigureActivity; any
            // other host ignores the tap.
            if (getActivity() instanceof OrderConfigureActivity) {
                ((OrderConfigureActivity) getActivity()).openOrderIntro();
            }
        }

    }

    protected void selectOrderItem(int index) {
        // An open item is closed and the tap opens nothing, so switching takes two taps. Example:
        // with the stop loss open, tapping the lot count only closes the stop loss.
        boolean canOpen = true;
        // 若已有选中的item则全部收起
        for (OrderItem e : orderItems) {
            if (e.isItemSelected()) {
                e.deselect();
                e.clearInputFocus();
                canOpen = false;

            }
        }
        if (canOpen) {
            orderItems[index].select();

            orderItems[index].requestInputFocus();//获取焦点
            // The stop-profit item is shifted up 60dp; resetItemsState and onItemValueChanged set
            // the top margin back to zero.
            if (index == 2) {
                ViewUtils.setMargins(contentLayout, 0, -(int) DensityUtils.dpToPx(60), 0, 0);
            }

        }
    }

    /**
     * Order: reference prices, then margin and fee amounts, then the overnight fee; each step
     * checks its own missing inputs.
     */
    public void refreshDisplay() {
        updateReferencePrices();
        updatePriceTexts();
        updateNightFeeText();
    }


    public int getDeferState() {
        return deferState;
    }

    /**
     * 恢复初始状态
     */
    public void resetItemsState() {
        if (orderItems != null) {

            // Only input focus is cleared here, and the items stay selected; the margin reset
            // undoes the stop-profit shift.
            for (OrderItem e : orderItems) {
                if (e.isItemSelected()) {
                    e.clearInputFocus();
                }
            }
            ViewUtils.setMargins(contentLayout, 0, 0, 0, 0);
        }
    }

    public void commitFocusedItem() {
        for (OrderItem e : orderItems) {
            // Requests input focus again only for an item that both has focus and is selected.
            if (e.hasFocus() && e.isItemSelected()) {
                e.requestInputFocus();
            }
        }
    }

    public void updateNightFeeText() {
        if (getActivity() != null) {
            // An empty buy amount (-1 lots) leaves the fee as it was.
            if (feeRangeConfig != null && getBuyAmount() > 0) {
                Logger.debug("setDatasetNightFee" + feeRangeConfig.getDeferFee());
                // The per-lot fee is rounded before it is scaled by lots. Example: a defer fee of
                // 10 at rate 6.5 gives 65 per lot, shown as 195 for 3 lots.
                double round = NumberFormatUtils.round(feeRangeConfig.getDeferFee() * feeRangeConfig.getRate());
                stayNightFeeText.setText("递延费$" +
                        NumberFormatUtils.format(round * getBuyAmount()));

            }
        }
    }

    protected void updatePriceTexts() {
        int buyAmount;
        double stopLossPerLot;
        // An empty buy amount (-1 lots) leaves the amounts as they were.
        if (feeRangeConfig != null && getBuyAmount() > 0) {

            // The stop-loss total is spread over the lots, so a stop loss of 600 on 3 lots is 200
            // per lot.
            buyAmount = getBuyAmount();
            // 止损金额折算到每手价格
            stopLossPerLot = Double.parseDouble(ResourceStrings.normalize(stopLossItem.getValue()))
                    / buyAmount;
            // Origin-rate configs show only the dollar amounts. Base margin is round(per-lot stop
            // loss + surcharge) times lots: 200 plus a surcharge of 50 gives 250, shown as 750 for
            // 3 lots.
            if (feeRangeConfig.isOriginRate()) {
                exchangeRateRmbBlock.setVisibility(View.GONE);
                earnestFundsRateText.setVisibility(View.GONE);
                earnestFundsNightRateText.setVisibility(View.GONE);
                serviceChargeRateText.setVisibility(View.GONE);
                // 基础保证金
                earnestFundsText.setText("  $" + NumberFormatUtils.format(NumberFormatUtils.round(stopLossPerLot + feeRangeConfig.getSurcharge() )* buyAmount));
                // 隔夜保证金
                earnestFundsNightText.setText("  $" + NumberFormatUtils.format(NumberFormatUtils.round(feeRangeConfig.getDeferFund()) * buyAmount));
                // 手续费
                if (feeRangeConfig.getCounterfee() > 0) {
                    // Left unchanged when the counterfee is zero or less, so the text keeps its
                    // earlier value.
                    serviceChargeText.setText("  $" + NumberFormatUtils.format(NumberFormatUtils.round(feeRangeConfig.getCounterfee() *
                            feeRangeConfig.getRate()) * buyAmount));
                }
                exchangeRateRmbTipText.setText(ResourceStrings.getString(getActivity(),
                        R.string.exchange_rate_rmb,
                        feeRangeConfig.getUnit()));

                exchangeRateRmbText.setText(ResourceStrings.getString(getActivity(),
                        R.string.foreign_currency_to_rmb,
                        feeRangeConfig.getUnit(), String.valueOf(feeRangeConfig.getRate())));
            } else {
                // Here the surcharge plus the per-lot stop loss goes through CurrencyUtils.convert
                // with the rate, is rounded per lot and is multiplied by the lots.
                exchangeRateRmbBlock.setVisibility(View.VISIBLE);
                earnestFundsRateText.setVisibility(View.VISIBLE);
                earnestFundsNightRateText.setVisibility(View.VISIBLE);
                serviceChargeRateText.setVisibility(View.VISIBLE);
                // 基础保证金
                earnestFundsText.setText("  $" + NumberFormatUtils.format(buyAmount * NumberFormatUtils.round(CurrencyUtils.convert(Double.valueOf(feeRangeConfig.getSurcharge() +
                        stopLossPerLot), Double.valueOf(feeRangeConfig.getRate())))));
                // Amounts in parentheses are neither converted nor rounded; they show the config
                // sign and the per-lot sum times the lots.
                earnestFundsRateText.setText(" ( " + feeRangeConfig.getSign() + NumberFormatUtils.format(
                        (stopLossPerLot + feeRangeConfig.getSurcharge())
                                * buyAmount) + " )");
                // 隔夜保证金
                earnestFundsNightText.setText
                        ("  $"+NumberFormatUtils.format(NumberFormatUtils.round(feeRangeConfig.getDeferFund() *feeRangeConfig.getRate()) * buyAmount));
                // The overnight margin follows the same pattern: the converted amount is rounded
                // per lot, and the unconverted amount in parentheses is the defer fund times the
                // lots.
                earnestFundsNightRateText.setText(" ( " + feeRangeConfig.getSign() + NumberFormatUtils.format(feeRangeConfig.getDeferFund()*buyAmount) + " )");

                // 手续费
                if (feeRangeConfig.getCounterfee() > 0) {
                    serviceChargeText.setText("  $" + NumberFormatUtils.format(NumberFormatUtils.round(feeRangeConfig.getCounterfee() *
                            feeRangeConfig.getRate()) * buyAmount));
                    serviceChargeRateText.setText(" ( " + feeRangeConfig.getSign() + NumberFormatUtils.format(feeRangeConfig.getCounterfee() * buyAmount) + " )");
                }
                exchangeRateRmbTipText.setText(ResourceStrings.getString(getActivity(),
                        R.string.exchange_rate_rmb,
                        feeRangeConfig.getUnit()));

                exchangeRateRmbText.setText(ResourceStrings.getString(getActivity(),
                        R.string.foreign_currency_to_rmb,
                        feeRangeConfig.getUnit(), String.valueOf(feeRangeConfig.getRate())));
            }
        }


    }

    public void updateFundsVisibility() {
        // Logged-out users see neither the overnight margin nor the fund layout, whatever
        // deferState holds.
        if (!UserSession.getInstance().isLoggedIn()) {
            // 未登录不显示
            nightEarnestMoneyLayout.setVisibility(View.GONE);
            rightFoundLayout.setVisibility(View.GONE);
        } else {
            // The overnight margin row mirrors deferState, matching what the stay-night toggle
            // sets.
            if (deferState == 1) {
                // 递延
                nightEarnestMoneyLayout.setVisibility(View.VISIBLE);
            } else {
                // 不递延
                nightEarnestMoneyLayout.setVisibility(View.GONE);
            }

            rightFoundLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unit labels and option lists are only set when a config is given and the form's items exist;
     * before the view is created only the config is kept, and onViewCreated sets it again.
     * restoreOrderState always runs afterwards, and it returns early if the config or any item is
     * missing.
     */
    public void setFeeRangeConfig(FeeRangConfig feeRangeConfig) {
        this.feeRangeConfig = feeRangeConfig;
        if (this.feeRangeConfig != null) {
            if (buyAmountItem != null) {
                buyAmountItem.setUnit("手",1);

            }
            if (stopProfitItem != null) {
                stopProfitItem.setUnit(feeRangeConfig.getSign(),0);

            }
            if (stopLossItem != null) {
                stopLossItem.setUnit("-" + feeRangeConfig.getSign(),0);

            }

            updateBuyAmountOptions();
            updateStopProfitOptions();
            updateStopLossOptions();

        }
        restoreOrderState();
    }

    public void setPricingMode(int pricingMode) {
        this.pricingMode = pricingMode;
    }


    /**
     * Ignored while the fragment has no view. Otherwise it also switches to modeDefer, which stops
     * reference-price updates.
     */
    public void setUseCurrentInput(boolean useCurrentInput) {
        if (getView() != null) {
            this.useCurrentInput = useCurrentInput;
            pricingMode = modeDefer;
        }
    }

    protected void updateBuyAmountOptions() {
        // Reads exactly the first six multiples, so the config must hold at least six; the loss
        // and profit lists below need six entries as well.
        if (buyAmountItem != null && feeRangeConfig.getMultiples() != null) {
            String[] items = new String[6];
            for (int i = 0; i < 6; i++) {
                int buy = feeRangeConfig.getMultiples()[i];
                items[i] = NumberFormatUtils.formatPrice(buy, 0) + "手";

            }
            buyAmountItem.setOptions(items,0);
        }
    }

    protected void updateStopLossOptions() {
        if (stopLossItem != null && feeRangeConfig.getLosses() != null) {
            // The tap step starts as the plain jump price; updateJumpSteps later scales it by the
            // lot count.
            stopLossItem.setJumpPrice(feeRangeConfig.getJumpPrice());
            String[] items = new String[6];
            for (int i = 0; i < 6; i++) {
                float loss = feeRangeConfig.getLosses()[i];
                items[i] = "-" + feeRangeConfig.getSign() + NumberFormatUtils.format(loss);
            }
            stopLossItem.setOptions(items,0);
        }
    }

    protected void updateStopProfitOptions() {
        if (stopProfitItem != null && feeRangeConfig.getProfits() != null) {
            stopProfitItem.setJumpPrice(feeRangeConfig.getJumpPrice());
            String[] items = new String[6];
            for (int i = 0; i < 6; i++) {
                float profits = feeRangeConfig.getProfits()[i];
                items[i] = feeRangeConfig.getSign() + NumberFormatUtils.format(profits);
            }
            stopProfitItem.setOptions(items,0);
        }
    }

    protected void restoreOrderState() {
        if (feeRangeConfig == null || buyAmountItem == null || stopLossItem == null ||
                stopProfitItem == null) {
            return;
        }
        // Typed input is kept and only the step tip is recomputed from the current lot count.
        if (useCurrentInput) {
            updateJumpPrice();
        } else {
            // 恢复默认值
            // Saved order input is looked up by fund type, account and product code together. A
            // cache from another account or product is never used here.
            OrderDataCache cache = LocalPreferences.getInstance().loadOrderCache(fundType,
                    UserSession.getInstance().getAccountId(), productCode);
            if (feeRangeConfig != null) {
                if (cache != null) {
                    // 请求回来且有缓存
                    buyAmountItem.setValue(cache.getCount()+"");
                    stopProfitItem.setValue(feeRangeConfig.getSign() + NumberFormatUtils
                            .format(cache.getStopProfit()+""));
                    stopLossItem.setValue("-" + feeRangeConfig.getSign() +
                                            NumberFormatUtils.format(cache.getStopLoss()+""));
                          // Each restored value is checked against the first and last entries of
                          // its config range and replaced by a default when it falls outside. The
                          // checks are independent, so one value can fall back while the others
                          // keep their cached values.
                          if (cache.getCount() < feeRangeConfig.getMultiples()[0] ||
                                    cache.getCount()
                                    > feeRangeConfig.getMultiples()[feeRangeConfig.getMultiples().length - 1]) {
                                buyAmountItem.setValue(feeRangeConfig.getDefaultCount()+"");
                            }

                            // Stops are cached as totals and checked per lot. Example: a cached
                            // stop profit of 300 on 2 lots is 150 per lot, kept if the profits run
                            // from 50 to 500.
                            float stopProfit = cache.getStopProfit() / cache.getCount();
                            if (stopProfit < feeRangeConfig.getProfits()[0] ||
                                    stopProfit
                                            > feeRangeConfig.getProfits()[feeRangeConfig.getProfits().length
                                    - 1]) {
                                // The fallback is defaultCount times the per-lot default, not the
                                // cached count times the default.
                                stopProfitItem.setValue
                                        (feeRangeConfig.getSign() +
                                                NumberFormatUtils.format((
                                                        feeRangeConfig.getDefaultCount()
                                                                *
                                                                feeRangeConfig.getDefaultStopProfit())+""));
                            }

                            float stopLoss = cache.getStopLoss() / cache.getCount();
                            if (stopLoss < feeRangeConfig.getLosses()[0] ||
                                    stopLoss
                                            > feeRangeConfig.getLosses()[feeRangeConfig.getLosses().length
                                    - 1]) {
                                stopLossItem.setValue("-" +
                                        feeRangeConfig.getSign() +
                                        NumberFormatUtils.format((
                                                feeRangeConfig
                                                        .getDefaultCount() *
                                                        feeRangeConfig.getDefaultStopLoss())+""));
                            }

                    //如果购买合约数,止盈止损不在选中范围，就初始化设置
                } else {
                    // Without a cache, all three fields start from the config defaults, with both
                    // stops scaled by the default count.
                    buyAmountItem.setValue(feeRangeConfig.getDefaultCount()+"");
                    stopProfitItem.setValue(feeRangeConfig.getSign() + NumberFormatUtils
                            .format((feeRangeConfig
                                    .getDefaultCount()
                                    * feeRangeConfig.getDefaultStopProfit())+""));
                    stopLossItem.setValue("-"  + feeRangeConfig.getSign() +
                            NumberFormatUtils.format(( feeRangeConfig
                                    .getDefaultCount() *
                                    feeRangeConfig.getDefaultStopLoss())+""));

                }
                // Runs after the lot count is set, because the step tip is derived from that
                // count.
                updateJumpPrice();
            }
        }
        // Runs in both branches, so the reference prices and fee texts match the restored or kept
        // values.
        refreshDisplay();
    }

    private void updateJumpPrice() {
        // The tip shows one step for the whole order: a jump price of 10 on 3 lots gives a step of
        // 30.
        buyAmountItem.setTipText("每次跳动=" + feeRangeConfig.getSign() + feeRangeConfig.getJumpPrice()*getJumpCount());//每次跳动
    }

    protected void updateReferencePrices() {
        // Nothing is updated without a config, in modeDefer, or when either stop is empty after
        // normalizing.
        if (feeRangeConfig == null || pricingMode == modeDefer || stopProfitItem == null ||
                stopLossItem == null) {
            return;
        }


        String sprofitValue = ResourceStrings.normalize(stopProfitItem.getValue());
        if (sprofitValue.equals("")) {
            return;
        }
        String slossValue = ResourceStrings.normalize(stopLossItem.getValue());
        if (slossValue.equals("")) {
            return;
        }
        // Two decimal places are used unless the host OrderConfigureActivity supplies its own
        // count.
        int decimalPlaces = 2;
        if (getActivity() instanceof OrderConfigureActivity) {
            decimalPlaces = ((OrderConfigureActivity) getActivity()).getDecimalPlaces();
        }
        if (!isStopProfitEmpty()) {
            if (priceDirection == 1) {
                // The stop amount becomes ticks per lot times the jump value. Example: base 100,
                // stop profit 300 on 3 lots, jump price 10 and jump value 0.5 give 300/3/10 = 10
                // ticks, 5 in price, so 105.
                double value = basePrice + Float.parseFloat(sprofitValue)  / getJumpCount() / feeRangeConfig.getJumpPrice() * feeRangeConfig.getJumpValue();
                stopProfitItem.setTipText("参考价格" + NumberFormatUtils.formatPrice(value,
                        decimalPlaces));

            } else {
                // The other direction subtracts instead, so the same example gives 95.
                double value = basePrice - Float.parseFloat(sprofitValue)  / getJumpCount() / feeRangeConfig.getJumpPrice() * feeRangeConfig.getJumpValue();
                stopProfitItem.setTipText("参考价格" + NumberFormatUtils.formatPrice(value,
                        decimalPlaces));

            }
        }

        if (!isStopLossEmpty()) {
            if (priceDirection == 1) {
                // The stop loss mirrors the stop profit: for direction 1 it lies below basePrice,
                // so the example amount gives 95.
                double value = basePrice - Float.parseFloat(slossValue)  / getJumpCount() / feeRangeConfig.getJumpPrice() * feeRangeConfig.getJumpValue();

                stopLossItem.setTipText("参考价格" + NumberFormatUtils.formatPrice(value,
                        decimalPlaces));

            } else {
                // For the other direction the stop loss lies above basePrice, so the example gives
                // 105.
                double value = basePrice + Float.parseFloat(slossValue)  / getJumpCount() / feeRangeConfig.getJumpPrice() * feeRangeConfig.getJumpValue();

                stopLossItem.setTipText("参考价格" + NumberFormatUtils.formatPrice(value,
                        decimalPlaces));

            }
        }
    }

    /**
     * Reference tips are recalculated right away, subject to the same checks as refreshDisplay.
     */
    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
        updateReferencePrices();
    }


    public void resetInputs() {
        // Only the three values are cleared; option lists, units and deferState are kept.
        buyAmountItem.clearValue();
        stopLossItem.clearValue();
        stopProfitItem.clearValue();
    }

    @Override
    public void onItemFocused() {
    }

    @Override
    public void onItemValueChanged() {
        // Waits until both stops have a value; the display is refreshed only once both parse.
        if (ResourceStrings.normalize(stopLossItem.getValue()).equals("") ||
                ResourceStrings.normalize(stopProfitItem.getValue()).equals("")) {
            return;
        }
        ViewUtils.setMargins(contentLayout, 0, 0, 0, 0);
        refreshDisplay();
    }

    public int getBuyAmount() {
        Logger.debug("oiBuyAmount.getValue()"  + buyAmountItem.getValue());
        // Returns -1 for an empty field, and callers use the amount only when it is above 0;
        // otherwise the normalized text must be a whole number for Integer.parseInt.
        return isBuyAmountEmpty() ? -1 :
                Integer.parseInt(ResourceStrings.normalize(buyAmountItem.getValue()));
    }

    public float getStopProfit() {
        // Returns -1 for an empty field, otherwise the normalized text parsed as a float;
        // getStopLoss follows the same rule.
        return isStopProfitEmpty() ? -1 :
                Float.parseFloat(ResourceStrings.normalize(stopProfitItem.getValue()));
    }

    public float getStopLoss() {
        return isStopLossEmpty() ? -1 :
                Float.parseFloat(ResourceStrings.normalize(stopLossItem.getValue()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login state is read again on each resume, so the fund layouts follow the current
        // session.
        updateFundsVisibility();
    }

    protected void clearItemSelection() {
        // Only input focus is cleared and the selection stays, matching resetItemsState without
        // the margin reset.
        for (OrderItem e : orderItems) {
            if (e.isItemSelected()) {
                e.clearInputFocus();
            }
        }
    }

    public void refreshOrderItems() {
        // Focus is dropped before the steps are recomputed, so the values rewritten below come
        // from the items themselves.
        clearItemSelection();
        updateJumpSteps();
    }

    private void updateJumpSteps() {
        // The lot count scales the tap step of both stops, so each tap moves them by count times
        // the jump price.
        int multi = getJumpCount();

        float loss = getStopLoss();
        stopLossItem.setJumpPrice(multi * feeRangeConfig.getJumpPrice());
        // A value that is not a whole multiple of the lot count is written back and synced.
        // Example: a stop loss of 250 on 3 lots leaves a remainder of 1.
        if (loss % multi != 0) {
            stopLossItem.setValue("-" + feeRangeConfig.getSign() + NumberFormatUtils
                    .format(loss));
            stopLossItem.syncInputText();

        }

        float profit = getStopProfit();
        stopProfitItem.setJumpPrice(multi * feeRangeConfig.getJumpPrice());
        if (profit % multi != 0) {
            stopProfitItem.setValue(feeRangeConfig.getSign() + NumberFormatUtils
                    .format(profit));
            stopProfitItem.syncInputText();

        }
    }

    private int getJumpCount() {
        // Falls back to 1 when the text is not a number; a decimal such as 2.7 is truncated to 2.
        int multi = 1;
        try {
            multi = (int) Float.parseFloat(ResourceStrings.normalize(buyAmountItem.getValue()));
        } catch (NumberFormatException e) {
            Logger.e(e);
        }
        return multi;
    }

    private String[] buildProfitOptions(int jumpCount) {
        // The first six profits are each multiplied by the lot count; buildLossOptions does the
        // same for losses with a leading minus.
        String[] items = new String[6];
        for (int i = 0; i < 6; i++) {
            float profit = feeRangeConfig.getProfits()[i]*jumpCount;
            items[i] = feeRangeConfig.getSign() + NumberFormatUtils.format(profit);
        }
        return items;
    }

    private String[] buildLossOptions(int jumpCount) {
        String[] items = new String[6];
        for (int i = 0; i < 6; i++) {
            float loss = feeRangeConfig.getLosses()[i]*jumpCount;
            items[i] = "-" + feeRangeConfig.getSign() + NumberFormatUtils.format(loss);
        }
        return items;
    }

}
