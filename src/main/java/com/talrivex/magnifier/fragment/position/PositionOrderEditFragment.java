/*
 * Lets the user edit an open position: change its stop-loss and take-profit totals, toggle
 * stay-night deferral and trailing stop, then submit the change. onCreate reads the order, product
 * and fund type from the arguments, and initViews binds the views, fills the order summary and
 * requests the fee range config. When that config arrives, it fills the two OrderItem pickers with
 * option lists scaled by hold count and seeds them with the order's current stops. Each picker
 * edit reruns syncItemTexts, which refreshes the before/after stop lines, the margin, fee and
 * deferral fee lines, and the confirm button state. Several methods read feeConfig directly, so
 * they must run only after the config response has arrived.
 */
package com.talrivex.magnifier.fragment.position;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.order.OrderConfigIntroActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.FeeRangConfig;
import com.talrivex.magnifier.model.newmodel.OrderEditData;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.position.EditOrderResponse;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;
import com.talrivex.magnifier.view.OrderItem;

import java.text.DecimalFormat;

import unnamed.LocalPreferences;
import unnamed.ApiUrls;
import unnamed.UserSession;
import unnamed.RequestBuilder;
import unnamed.LoadingErrorHandler;
import unnamed.EditOrderRequest;
import unnamed.OrderPayment;
import unnamed.PositionListNotifier;
import unnamed.ArithmeticUtils;
import unnamed.NumberFormatUtils;
import unnamed.Logger;
import unnamed.ResourceStrings;
import unnamed.ToastUtils;
import unnamed.ClickGuard;
import unnamed.HttpCallbacks;

/**
 * Handles taps on the two stop pickers and the two rule labels through onClick, and receives
 * picker value changes through onItemValueChanged.
 */
public class PositionOrderEditFragment extends BaseFragment implements View.OnClickListener, OrderItem.OnOrderItemChangedListener {
    private Activity activity;
    private TextView nameText;
    private TextView tradeTypeText;
    private TextView tradeAccountText;
    private TextView endTimeText;
    private TextView stayNightFeeText;
    private TextView confirmText;

    /**
     * The order being edited; its stop values and its defer and trail flags are the baseline that
     * every confirm-enabled check compares against.
     */
    private PositionOrder positionOrder;
    private CheckBox stayNightCheckBox;
    private CheckBox trailStopCheckBox;

    private TextView stopLossText;
    private TextView stopProfitText;
    private TextView newStopLossText;
    private TextView newStopProfitText;

    private LinearLayout changeLayout;
    private LinearLayout footerLayout;

    private RelativeLayout rightFoundLayout;
    private RelativeLayout nightEarnestLayout;

    private OrderItem stopLossItem;
    private OrderItem stopProfitItem;

    /**
     * Index 0 is the stop-loss picker and index 1 the take-profit picker; selectItem and onClick
     * rely on this order.
     */
    private OrderItem[] orderItems;
    /**
     * Read from the arguments and passed unchanged into OrderEditData on confirm; getInt yields 0
     * when the key is absent, matching this default.
     */
    private int fundType = 0;
    /**
     * Stays null until requestFeeConfig gets a successful response with data; while null, both
     * range checks return false, so confirming shows the loss error.
     */
    private FeeRangConfig feeConfig;
    private Product product;

    private TextView earnestFundsText;
    private TextView earnestFundsRateText;
    private TextView preferentialTagText;
    private TextView serviceChargeText;
    private TextView serviceChargeRateText;
    private TextView shouldServiceChargeText;
    private TextView exchangeRateRmbText;
    private TextView exchangeRateTipText;
    private TextView earnestFundsNightText;
    private TextView earnestFundsNightRateText;
    private RelativeLayout exchangeRateBlock;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The caller must store the order and product under their simple class names; getArguments
        // must be non-null here.
        positionOrder = (PositionOrder) getArguments().getSerializable(PositionOrder.class.getSimpleName());
        product = (Product) getArguments().getSerializable(Product.class.getSimpleName());
        fundType = getArguments().getInt("fundType");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_position_order_edit, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        nameText = (TextView) view.findViewById(R.id.name);
        tradeTypeText = (TextView) view.findViewById(R.id.trade_type);
        stopLossText = (TextView) view.findViewById(R.id.stop_loss);
        stopProfitText = (TextView) view.findViewById(R.id.stop_profit);
        newStopLossText = (TextView) view.findViewById(R.id.stop_loss_new);
        newStopProfitText = (TextView) view.findViewById(R.id.stop_profit_new);

        changeLayout = (LinearLayout) view.findViewById(R.id.lr_change);
        footerLayout = (LinearLayout) view.findViewById(R.id.footer);
        endTimeText = (TextView) view.findViewById(R.id.tv_end_time);
        tradeAccountText = (TextView) view.findViewById(R.id.tv_trade_account);
        stopProfitItem = (OrderItem) view.findViewById(R.id.oi_input_stop_profit);
        stopLossItem = (OrderItem) view.findViewById(R.id.oi_input_stop_lost);
        stayNightCheckBox = (CheckBox) view.findViewById(R.id.iv_stay_night);
        confirmText = (TextView) view.findViewById(R.id.tv_confirm);
        stayNightFeeText = (TextView) view.findViewById(R.id.tv_stay_the_night_fee);
        stopProfitItem.setOnClickListener(this);
        stopProfitItem.setOnOrderItemChangedListener(this);
        stopLossItem.setOnClickListener(this);
        stopLossItem.setOnOrderItemChangedListener(this);

        rightFoundLayout = (RelativeLayout) view.findViewById(R.id.ry_right_found);
        nightEarnestLayout = (RelativeLayout) view.findViewById(R.id.rl_order_pay_night_earnest_money);

        stopProfitItem.setBuyColor(getResources().getColor(R.color.red_main));
        stopLossItem.setBuyColor(getResources().getColor(R.color.green_main));
        // Array order must match the indexes used by onClick and selectItem.
        orderItems = new OrderItem[]{stopLossItem, stopProfitItem,};

        earnestFundsText = (TextView) view.findViewById(R.id.earnest_funds_tv);
        earnestFundsRateText = (TextView) view.findViewById(R.id.earnest_funds_tv_rate);
        preferentialTagText = (TextView) view.findViewById(R.id.preferential_tag_tv);
        serviceChargeText = (TextView) view.findViewById(R.id.service_charge_tv);
        serviceChargeRateText = (TextView) view.findViewById(R.id.service_charge_tv_rate);
        shouldServiceChargeText = (TextView) view.findViewById(R.id.should_service_charge_tv);
        // setFlags replaces every existing paint flag, so anti-aliasing has to be switched back on
        // right after the strike-through is set.
        shouldServiceChargeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        shouldServiceChargeText.getPaint().setAntiAlias(true);
        exchangeRateBlock = (RelativeLayout) view.findViewById(R.id.exchange_rate_rmb_block);
        exchangeRateRmbText = (TextView) view.findViewById(R.id.exchange_rate_rmb);
        exchangeRateTipText = (TextView) view.findViewById(R.id.tv_exchange_rate_rmb_tip);

        earnestFundsNightText = (TextView) view.findViewById(R.id.earnest_funds_night_tv);
        earnestFundsNightRateText = (TextView) view.findViewById(R.id.earnest_funds_night_tv_rate);

        trailStopCheckBox = (CheckBox) view.findViewById(R.id.chbox_trail_stop);
        trailStopCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trail-stop intro is shown at most until it is marked shown; later taps only
                // toggle the box.
                if(LocalPreferences.getInstance().shouldShowTrailStopIntro()){
                    OrderConfigIntroActivity.launchTrailStopRule(getActivity());
                    LocalPreferences.getInstance().setTrailStopIntroShown();
                }
            }
        });

        // This initial state is set before the checked-change listener is registered below, so it
        // does not run that listener or touch the confirm button.
        if (positionOrder.isDeferOrder()) {
            stayNightCheckBox.setChecked(true);
            stayNightFeeText.setVisibility(View.VISIBLE);
            nightEarnestLayout.setVisibility(View.VISIBLE);
        } else {
            stayNightCheckBox.setChecked(false);
            stayNightFeeText.setVisibility(View.INVISIBLE);
            nightEarnestLayout.setVisibility(View.GONE);
        }

        for (OrderItem item : orderItems) item.setOnClickListener(this);
        stayNightCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deferral intro opens only once the config is loaded and says deferral is
                // supported, and only until it has been marked shown.
                if(feeConfig != null && feeConfig.isSupportDefer() && LocalPreferences.getInstance().shouldShowDeferIntro()) {
                    OrderConfigIntroActivity.launchRule(getActivity(),product.getId(), product.getPlate());
                    LocalPreferences.getInstance().setDeferIntroShown();
                }
            }
        });
        // Runs on user toggles and also on any programmatic setChecked made after registration.
        stayNightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking stay-night is refused only when the loaded config says deferral is
                // unsupported and the order was not already deferred. An already deferred order can
                // still be toggled either way. The setChecked(false) call re-enters this listener
                // with false, which takes the else branch and resets the layouts and the confirm
                // state.
                if (feeConfig != null && !feeConfig.isSupportDefer() && isChecked && !positionOrder.isDeferOrder()) {
                    stayNightCheckBox.setChecked(false);
                    // The not-supported message takes priority over the time-up message; if
                    // neither flag is set, the box is unchecked with no message.
                    if (feeConfig.isDeferNotSup()) {
                        ToastUtils.show(R.string.defer_not_support);
                    } else if (feeConfig.isDeferTimeUp()) {
                        ToastUtils.show(R.string.defer_tip_time_up);
                    }
                } else {
                    nightEarnestLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    stayNightFeeText.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                    // Confirm is enabled if either checkbox differs from the order's original
                    // deferral or trailing-stop state, or a stop value differs from the order's.
                    if (isChecked != positionOrder.isDeferOrder()) {
                        confirmText.setEnabled(true);
                    } else if (trailStopCheckBox.isChecked() != positionOrder.isTrailStopOrder()) {
                        confirmText.setEnabled(true);
                    } else {
                        confirmText.setEnabled(isStopChanged());
                    }
                }
            }
        });

        // Mirrors the stay-night logic with the two checkboxes swapped: either box differing from
        // the order enables confirm, otherwise the stop values decide.
        trailStopCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked != positionOrder.isTrailStopOrder()) {
                    confirmText.setEnabled(true);
                } else if (stayNightCheckBox.isChecked() != positionOrder.isDeferOrder()) {
                    confirmText.setEnabled(true);
                } else {
                    // isStopChanged is false while either picker is still empty, which is the case
                    // before the config has seeded them.
                    confirmText.setEnabled(isStopChanged());
                }
            }
        });
        // Both labels fall through to onClick, which opens the matching rule screen without the
        // once-only check used by the checkboxes.
        view.findViewById(R.id.tv_defer_name).setOnClickListener(this);
        view.findViewById(R.id.tv_name_trail_stop).setOnClickListener(this);
        // bindOrder sets the trail-stop box after its listener is registered, so that listener may
        // fire here; it finds no change because the pickers are still empty.
        bindOrder(positionOrder);
        // Asynchronous; the pickers are filled later, from the response callback, through
        // refreshFeeDisplay.
        requestFeeConfig();
        // Confirm starts disabled whatever the listeners fired by bindOrder set, and only a later
        // edit can enable it.
        confirmText.setEnabled(false);
        confirmText.setOnClickListener(confirmClickListener);
        // Visibility comes from the session flag; onResume repeats this so a change made on
        // another screen is picked up.
        updateRightFoundVisibility();
        stopProfitItem.setOnOrderItemChangedListener(this);
        stopLossItem.setOnOrderItemChangedListener(this);
        orderItems = new OrderItem[]{stopLossItem, stopProfitItem,};
        stopProfitItem.setBuyColor(ContextCompat.getColorStateList(getContext(), R.color.sel_txt_white_red));
        stopLossItem.setBuyColor(ContextCompat.getColorStateList(getContext(), R.color.sel_txt_white_green));
        stopProfitItem.setValueBackground(R.drawable.sel_bg_white_border_red);
        stopLossItem.setValueBackground(R.drawable.sel_bg_white_border_green);
    }

    private void showErrorDialog(String msg) {
        // A null or empty message shows nothing, so a failed response that carries no message
        // gives the user no dialog.
        if (!TextUtils.isEmpty(msg)) {
            new SimpleAlertDialog.Builder(activity)
                    .setMessage(msg)
                    .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Shown when the server reports a short balance and the product is not a money-fund product.
     */
    public void showInsufficientPointsDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage("您当前积分余额不足，无法买入")
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void showSubmitFailedDialog() {
        showErrorDialog("申报失败");
    }

    /**
     * The positive button dismisses the dialog and opens the money-in web page; the negative
     * button only dismisses it.
     */
    private void showRechargeDialog() {
        new SimpleAlertDialog.Builder(activity)
                .setMessage(R.string.balance_is_not_enough)
                .setPositiveButton(R.string.recharge, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        WebActivity.openMoneyIn(activity);
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Tells the position list its data changed; the confirm callback then finishes the host
     * activity.
     */
    private void onEditSuccess() {
        ToastUtils.show("修改成功");
        PositionListNotifier.notifyChanged();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Fills the static order summary: name (or "--" when null), trade-type label and colours, hold
     * count, holding end time, and the trail-stop box.
     */
    private void bindOrder(PositionOrder order) {
        Drawable redBackground = getActivity().getResources().getDrawable(R.drawable.shape_gold_circle_red);
        Drawable greenBackground = getActivity().getResources().getDrawable(R.drawable.shape_gold_circle_green);

        nameText.setText(order.getProductName() != null ? order.getProductName() : "--");

        // A trade type that is neither long nor short leaves the label as the layout defines it.
        if (order.getTradeType() == PositionOrder.TRADE_LONG) {
            tradeTypeText.setText("买涨");
            tradeTypeText.setTextColor(getResources().getColor(R.color.quotation_red));
            tradeTypeText.setBackgroundDrawable(redBackground);
        } else if (order.getTradeType() == PositionOrder.TRADE_SHORT) {
            tradeTypeText.setText("买跌");
            tradeTypeText.setTextColor(getResources().getColor(R.color.quotation_green));
            tradeTypeText.setBackgroundDrawable(greenBackground);
        }
        tradeAccountText.setText(order.getHoldCount() + "手");
        endTimeText.setText("本时段持仓时间至" + order.getClearanceTimeShow());
        // Runs after the trail-stop listener is registered, so a trail-stop order triggers that
        // listener once during setup.
        trailStopCheckBox.setChecked(order.isTrailStopOrder());
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeated taps that ClickGuard treats as too fast are dropped, which keeps a double
            // tap from sending two edit requests.
            if (ClickGuard.isFastClick()) {
                return;
            }
            if (positionOrder == null) {
                return;
            }
            // The pickers hold totals for the whole position, and dividing by hold count gives the
            // per-lot values that the range checks and the request use; for example 300 over 3
            // lots gives 100.
            float newStopLevel = getStopLossValue() / positionOrder.getHoldCount();
            float newStopGain = getStopProfitValue() / positionOrder.getHoldCount();
            // Loss is checked first, so when both values are out of range only the loss error is
            // shown.
            if (!isLossInRange(newStopLevel)) {
                showPositiveDialog(R.string.loss_error);
            } else if (!isProfitInRange(newStopGain)) {
                showPositiveDialog(R.string.profit_error);
            } else {
                OrderEditData orderEditData = new OrderEditData();
                orderEditData.setOrderId(positionOrder.getOrderId());
                orderEditData.setFundType(fundType);
                orderEditData.setNewStopProfit(newStopGain);
                orderEditData.setNewStopLoss(newStopLevel);
                // Checkbox states are sent as 1 for checked and 0 for unchecked.
                orderEditData.setDeferStatus(stayNightCheckBox.isChecked() ? 1 : 0);
                orderEditData.setTrailStopLossStatus(trailStopCheckBox.isChecked() ? 1 : 0);
                String token = UserSession.getInstance().getToken();
                new EditOrderRequest(token, orderEditData).execute(new EditOrderRequest.Callback() {
                    @Override
                    public void onRequestStart(Request<Response<EditOrderResponse>> request) {
                    }

                    @Override
                    public void onResult(Response<EditOrderResponse> response) {
                        // On success it shows the toast, notifies the list and closes the
                        // activity; the fragment does nothing further.
                        if (response.isSuccess()) {
                            onEditSuccess();
                            activity.finish();
                        } else {
                            // A balance-short code leads to the recharge dialog for money-fund
                            // products and to the points dialog otherwise; any other error shows
                            // the server message.
                            if (OrderPayment.isBalanceNotEnough(response.getCode())) {
                                if (product.isMoneyFund()) {
                                    showRechargeDialog();
                                } else {
                                    showInsufficientPointsDialog();
                                }
                            } else {
                                showErrorDialog(response.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // A network failure hides the progress and shows the generic submit-failed
                        // dialog instead of a server message.
                        hideProgress();
                        showSubmitFailedDialog();
                    }
                });
            }
        }
    };

    private void requestFeeConfig() {
        // Asks for the fee range config for this product with the session token and an empty
        // investorId; Gson parses the body into Response<FeeRangConfig> through the TypeToken.
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/getFeeRangeConfig"))
                .param("token", UserSession.getInstance().getToken())
                .param("productCode", product.getProductCode())
                .param("productId", product.getId())
                .param("investorId", "")
                .type(new TypeToken<Response<FeeRangConfig>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<FeeRangConfig>>() {
                    @Override
                    public void onResponse(final Response<FeeRangConfig> response) {
                        // Only a successful response with data replaces feeConfig and refreshes
                        // the display; otherwise feeConfig keeps its previous value.
                        if (response != null && response.isSuccess() && response.hasData()) {
                            feeConfig = response.getData();
                            feeConfig.setBelongProduct(product);
                            // The order's rate overrides the rate stored on the config, and every
                            // currency conversion below multiplies by it.
                            feeConfig.setRate(positionOrder.getRate());
                            refreshFeeDisplay();
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler(false))
                .build()
                .send(null);
    }

    /**
     * Sets the picker units, rebuilds both option lists, then seeds the pickers with the order's
     * current stops and recomputes the fee lines.
     */
    public void refreshFeeDisplay() {
        if (feeConfig != null) {
            if (stopProfitItem != null) {
                stopProfitItem.setUnit(feeConfig.getSign(), 0);
            }
            if (stopLossItem != null) {
                // The loss unit carries a leading minus so the loss picker reads as a negative
                // amount.
                stopLossItem.setUnit("-" + feeConfig.getSign(), 0);
            }
            updateProfitItems();
            updateLossItems();
            updateStopRateInputs();
        }
    }

    public void updateDeferFeeText() {
        // The config callback can arrive after the fragment has detached, so drawing is skipped
        // when there is no activity.
        if (getActivity() != null) {
            Logger.e("setDatasetNightFee" + feeConfig.getDeferFee());
            // The per-lot defer fee is converted by rate and rounded before it is multiplied by
            // hold count; for example fee 2, rate 6.5 and 3 lots give 13 per lot and 39 in total.
            stayNightFeeText.setText("递延费$" + NumberFormatUtils.format(NumberFormatUtils.round(feeConfig.getDeferFee() * feeConfig.getRate()).floatValue() * positionOrder.getHoldCount()));
        }
    }

    public void updateProfitItems() {
        if (getActivity() != null) {
            // Six options are built, so the config's profit array must hold at least six entries.
            String[] profitsData = new String[6];
            stopProfitItem.setJumpPrice(feeConfig.getJumpPrice());

            for (int i = 0; i < profitsData.length; i++) {
                // Each option is the per-lot config value times hold count; for example 50 with 2
                // lots becomes the sign followed by 100 as formatted.
                float profit = positionOrder.getHoldCount() * feeConfig.getProfits()[i];
                profitsData[i] = feeConfig.getSign() + NumberFormatUtils.format(profit);
            }
            stopProfitItem.setOptions(profitsData, 0);
        }
    }

    public void updateLossItems() {
        if (getActivity() != null) {
            stopLossItem.setJumpPrice(feeConfig.getJumpPrice());
            String[] lossesData = new String[6];

            for (int i = 0; i < lossesData.length; i++) {
                float loss = positionOrder.getHoldCount() * feeConfig.getLosses()[i];
                // Same as the profit list, but each entry starts with a minus sign before the
                // currency sign.
                lossesData[i] = "-" + feeConfig.getSign() + NumberFormatUtils.format(loss);
            }
            stopLossItem.setOptions(lossesData, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateRightFoundVisibility();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // A tap on the stop-loss picker selects index 0 and a tap on the take-profit picker
        // selects index 1; the two labels open their rule screens.
        switch (v.getId()) {
            case R.id.oi_input_stop_lost:
                selectItem(0);
                break;
            case R.id.oi_input_stop_profit:
                selectItem(1);
                break;
            case R.id.tv_name_trail_stop:
                OrderConfigIntroActivity.launchTrailStopRule(getActivity());
                break;
            case R.id.tv_defer_name:
                OrderConfigIntroActivity.launchRule(getActivity(),product.getId(), product.getPlate());
                break;
            default:
                break;
        }
    }

    /**
     * If any picker is already expanded, a tap on another picker only collapses everything and
     * clears focus, and a second tap is needed to open it. For example, with stop-loss open,
     * tapping take-profit closes both; tapping the open picker itself collapses it.
     */
    private void selectItem(int i) {
        boolean canExpand = true;
        for (int j = 0; j < orderItems.length; j++) {
            if (orderItems[j].isExpanded()) {
                orderItems[j].clearInputFocus();
                canExpand = false;
            }
        }
        for (int j = 0; j < orderItems.length; j++) {
            if (j == i) {
                if (orderItems[j].isExpanded()) {
                    orderItems[j].collapse();
                } else {
                    if (canExpand) {
                        orderItems[j].expand();
                        orderItems[j].requestInputFocus();
                    }
                }
            } else {
                orderItems[j].collapse();
            }
        }
        // Run after every selection so the summary texts match the picker values even when nothing
        // was typed.
        syncItemTexts();
    }

    @Override
    public void onItemFocused() {

    }


    @Override
    public void onItemValueChanged() {
        // Each picker edit reruns the full text and fee refresh.
        syncItemTexts();
    }

    private DecimalFormat decimalFormat;

    public void syncItemTexts() {
        // The normalized strings are the ones parseFloat reads in the getters, and an empty result
        // means the picker has no usable value yet.
        String stopProfitNumber = ResourceStrings.normalize(stopProfitItem.getValue());  //止盈
        String stopLossNumber = ResourceStrings.normalize(stopLossItem.getValue());  //止损
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("0.00");
        }
        if (!stopProfitNumber.equals("")) {
            stopProfitItem.syncInputText();
        }
        if (!stopLossNumber.equals("")) {
            stopLossItem.syncInputText();
            if (!isStopLossEmpty()) {

            }
        }
        // The before/after lines, fees and defer fee are redrawn only when both pickers hold a
        // value, because each of them parses both.
        if ((!stopLossNumber.equals("") && !stopProfitNumber.equals(""))) {
            updateStopRateDisplay();
            updateFeeDisplay();
            updateDeferFeeText();
        }
    }


    public boolean isStopProfitEmpty() {
        return TextUtils.isEmpty(stopProfitItem.getValue());
    }

    public boolean isStopLossEmpty() {
        return TextUtils.isEmpty(stopLossItem.getValue());
    }

    public float getStopProfitValue() {
        // Returns -1 for an empty picker; otherwise the parsed total for the whole position.
        return isStopProfitEmpty() ? -1 : Float.parseFloat(ResourceStrings.normalize(stopProfitItem.getValue()));
    }

    public float getStopLossValue() {
        return isStopLossEmpty() ? -1 : Float.parseFloat(ResourceStrings.normalize(stopLossItem.getValue()));
    }

    private void updateFeeDisplay() {
        if (feeConfig != null) {
            int holdCount = positionOrder.getHoldCount();
            // Per-lot stop loss, used with per-lot surcharge and fees; for example a total of 300
            // over 3 lots gives 100.
            double changeStopLoss = Float.parseFloat(ResourceStrings.normalize(stopLossItem.getValue())) / holdCount;
            // The origin-rate branch hides the rate breakdown and converts totals once; the other
            // branch shows the unconverted amount in brackets and rounds each per-lot converted
            // value before scaling by hold count.
            if (feeConfig.isOriginRate()) {
                exchangeRateBlock.setVisibility(View.GONE);
                earnestFundsRateText.setVisibility(View.GONE);
                earnestFundsNightRateText.setVisibility(View.GONE);
                serviceChargeRateText.setVisibility(View.GONE);
                // Margin is (stop loss total plus surcharge times hold count) times rate; for
                // example 300 plus 10 times 3 at rate 1 gives 330.
                earnestFundsText.setText("  $" + NumberFormatUtils.format(((changeStopLoss * holdCount) + (feeConfig.getSurcharge() * holdCount)) * feeConfig.getRate()));
                // In this branch the night margin is shown as deferFund times hold count without
                // applying the rate.
                earnestFundsNightText.setText("  $" + NumberFormatUtils.format(feeConfig.getDeferFund() * holdCount));
                // A counter fee of zero or less leaves the service charge text as it was.
                if (feeConfig.getCounterfee() > 0) {
                    serviceChargeText.setText("  $" + NumberFormatUtils.format(feeConfig.getCounterfee() * holdCount * feeConfig.getRate()));
                }
                exchangeRateTipText.setText(ResourceStrings.getString(getActivity(), R.string.exchange_rate_rmb, feeConfig.getUnit()));
                exchangeRateRmbText.setText(ResourceStrings.getString(getActivity(), R.string.foreign_currency_to_rmb, feeConfig.getUnit(), NumberFormatUtils.format(feeConfig.getRate())));
            } else {
                exchangeRateBlock.setVisibility(View.VISIBLE);
                earnestFundsRateText.setVisibility(View.VISIBLE);
                earnestFundsNightRateText.setVisibility(View.VISIBLE);
                serviceChargeRateText.setVisibility(View.VISIBLE);
                // Per-lot surcharge plus stop loss is multiplied by rate, rounded, then scaled by
                // hold count; with surcharge 10, per-lot loss 100, rate 7 and 3 lots this gives
                // 770 per lot and 2310 in total, while the bracket shows the sign with 330.
                earnestFundsText.setText("  $" + NumberFormatUtils.format(holdCount * NumberFormatUtils.round((ArithmeticUtils.multiply(feeConfig.getSurcharge() + changeStopLoss, feeConfig.getRate()))).doubleValue()));
                earnestFundsRateText.setText(" ( " + feeConfig.getSign() + NumberFormatUtils.format((changeStopLoss + feeConfig.getSurcharge()) * holdCount) + " )");

                earnestFundsNightText.setText("  $" + NumberFormatUtils.format(NumberFormatUtils.round(feeConfig.getDeferFund() * feeConfig.getRate()).floatValue() * holdCount));
                earnestFundsNightRateText.setText(" ( " + feeConfig.getSign() + NumberFormatUtils.format(feeConfig.getDeferFund() * holdCount) + " )");

                if (feeConfig.getCounterfee() > 0) {
                    serviceChargeText.setText("  $" + NumberFormatUtils.format(NumberFormatUtils.round(feeConfig.getCounterfee() * feeConfig.getRate()).floatValue() * holdCount));
                    serviceChargeRateText.setText(" ( " + feeConfig.getSign() + NumberFormatUtils.format(feeConfig.getCounterfee() * holdCount) + " )");
                }
                exchangeRateTipText.setText(ResourceStrings.getString(getActivity(), R.string.exchange_rate_rmb, feeConfig.getUnit()));
                // This branch shows the rate through String.valueOf, while the origin-rate branch
                // passes it through NumberFormatUtils.format.
                exchangeRateRmbText.setText(ResourceStrings.getString(getActivity(), R.string.foreign_currency_to_rmb, feeConfig.getUnit(), String.valueOf(feeConfig.getRate())));
            }
        }

    }


    /**
     * Makes the change block visible and, for each stop, shows only the original value in the
     * muted colour when unchanged, or the old value plus the new value when changed, then sets
     * confirm.
     */
    public void updateStopRateDisplay() {
        changeLayout.setVisibility(View.VISIBLE);
        // Exact float equality; updateStopRateInputs seeds the picker from this same order value,
        // so a picker left untouched compares equal.
        boolean stopLossUnchanged = positionOrder.getStopLossRate() == getStopLossValue() ? true : false;
        if (stopLossUnchanged) {
            stopLossText.setVisibility(View.INVISIBLE);
            newStopLossText.setText("止损 - " + NumberFormatUtils.format(positionOrder.getStopLossRate()));
            newStopLossText.setTextColor(getResources().getColor(R.color.txt_gary4));
        } else {
            stopLossText.setVisibility(View.VISIBLE);
            newStopLossText.setTextColor(getResources().getColor(R.color.gray7));
            stopLossText.setText("止损 - " + NumberFormatUtils.format(positionOrder.getStopLossRate()));
            newStopLossText.setText("修改后止损 - " + NumberFormatUtils.format(getStopLossValue()));
        }
        boolean stopProfitUnchanged = positionOrder.getStopProfitRate() == getStopProfitValue() ? true : false;
        if (stopProfitUnchanged) {
            stopProfitText.setVisibility(View.INVISIBLE);
            newStopProfitText.setText("止盈 +" + NumberFormatUtils.format(positionOrder.getStopProfitRate()));
            newStopProfitText.setTextColor(getResources().getColor(R.color.txt_gary4));
        } else {
            stopProfitText.setVisibility(View.VISIBLE);
            newStopProfitText.setTextColor(getResources().getColor(R.color.gray7));
            stopProfitText.setText("止盈 +" + NumberFormatUtils.format(positionOrder.getStopProfitRate()));
            newStopProfitText.setText("修改后止盈 +" + NumberFormatUtils.format(getStopProfitValue()));
        }

        // Confirm is enabled when either stop value or either checkbox differs from the order.
        if (stopLossUnchanged && stopProfitUnchanged && stayNightCheckBox.isChecked() == positionOrder.isDeferOrder()
                && trailStopCheckBox.isChecked() == positionOrder.isTrailStopOrder()) {
            confirmText.setEnabled(false);
        } else {
            confirmText.setEnabled(true);
        }
    }

    /**
     * Whether both stop items hold a value and either differs from the order's stop total.
     */
    private boolean isStopChanged() {
        // Both pickers must hold a value; then the result is true when either total differs
        // exactly from the order's value.
        return !isStopLossEmpty() && !isStopProfitEmpty() && (positionOrder.getStopLossRate() != getStopLossValue()
                || positionOrder.getStopProfitRate() != getStopProfitValue());
    }

    /**
     * Resets both pickers and the before/after lines to the order's current stops, then recomputes
     * the fee lines; it does not change the confirm button.
     */
    public void updateStopRateInputs() {
        if (feeConfig != null) {
            stopProfitItem.setValue(feeConfig.getSign() + NumberFormatUtils.format(positionOrder.getStopProfitRate()));
            stopLossItem.setValue("-" + feeConfig.getSign() + NumberFormatUtils.format(positionOrder.getStopLossRate()));
            newStopLossText.setText("止损 - " + NumberFormatUtils.format(positionOrder.getStopLossRate()));
            newStopLossText.setTextColor(getResources().getColor(R.color.txt_gary4));
            newStopProfitText.setText("止盈 +" + NumberFormatUtils.format(positionOrder.getStopProfitRate()));
            newStopProfitText.setTextColor(getResources().getColor(R.color.txt_gary4));
            stopLossText.setVisibility(View.INVISIBLE);
            stopProfitText.setVisibility(View.INVISIBLE);
            updateFeeDisplay();
            updateDeferFeeText();
        }
    }

    public void updateRightFoundVisibility() {
        // Driven only by the session flag, so calling this again after the flag changes updates
        // the block.
        if (!UserSession.getInstance().isRightFundEnabled()) {
            rightFoundLayout.setVisibility(View.GONE);
        } else {
            rightFoundLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collapses each expanded picker and drops its input focus.
     */
    public void resetItems() {
        for (int i = 0; i < orderItems.length; i++) {
            if (orderItems[i].isExpanded()) {
                orderItems[i].collapse();
                orderItems[i].clearInputFocus();
            }
        }
    }

    /**
     * Reopens any picker that still has focus but was collapsed, for example after the panel was
     * hidden and shown again.
     */
    public void restoreItemState() {
        for (int i = 0; i < orderItems.length; i++) {
            if (orderItems[i].hasFocus() && !orderItems[i].isExpanded()) {
                orderItems[i].expand();
            }
        }
    }

    public void setFooterVisibility(int visibility) {
        footerLayout.setVisibility(visibility);
    }

    /**
     * Inclusive check against the first and last config entries, so it assumes the losses array is
     * ascending; for example with bounds 50 and 300, a value of 100 passes. Returns false while
     * the config is missing.
     */
    public boolean isLossInRange(float loss) {
        boolean in = false;
        if (feeConfig != null) {
            float[] losses = feeConfig.getLosses();
            if (loss >= losses[0]
                    && loss <= losses[losses.length - 1]) {
                in = true;
            }
        }
        return in;
    }

    /**
     * Same inclusive bound check as the loss check, using the first and last profit entries.
     */
    public boolean isProfitInRange(float profit) {
        boolean in = false;
        if (feeConfig != null) {
            float[] profits = feeConfig.getProfits();
            if (profit >= profits[0]
                    && profit <= profits[profits.length - 1]) {
                in = true;
            }
        }
        return in;
    }

    public int getHoldCount() {
        return positionOrder.getHoldCount();
    }

    /**
     * Collapses expanded pickers but, unlike resetItems, keeps their input focus.
     */
    protected void deselectItems() {
        for (OrderItem item : orderItems) {
            if (item.isExpanded()) {
                item.collapse();
            }
        }
    }

    /**
     * Hides the footer at once, while showEditPanel shows it only after a delay.
     */
    public void hideFooter() {
        setFooterVisibility(View.GONE);
    }

    /**
     * Collapses the pickers, aligns their step and values to the hold count, and refreshes the
     * before/after lines; the footer reappears 150 ms later through a post on its view.
     */
    public void showEditPanel() {
        deselectItems();
        // Reads feeConfig directly, so the panel must only be shown after the config has loaded.
        applyJumpPrices();
        updateStopRateDisplay();
        footerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                footerLayout.setVisibility(View.VISIBLE);
            }
        }, 150);
    }

    private void applyJumpPrices() {
        int holdCount = getHoldCount();
        float stopLoss = getStopLossValue();
        // The step is the per-lot jump price times hold count because the picker holds position
        // totals; for example a jump of 5 with 3 lots steps by 15.
        stopLossItem.setJumpPrice(holdCount * feeConfig.getJumpPrice());
        // A total that is not a whole multiple of hold count is written back in display form and
        // synced to the input; for example 301 with 3 lots leaves 1 and is rewritten, while 300 is
        // left as is.
        if (stopLoss % holdCount != 0) {
            stopLossItem.setValue("-" + feeConfig.getSign() + NumberFormatUtils.format(stopLoss));
            stopLossItem.syncInputText();
        }

        float stopProfit = getStopProfitValue();
        stopProfitItem.setJumpPrice(holdCount * feeConfig.getJumpPrice());
        // Applies the same hold-count check to the take-profit total, without the leading minus.
        if (stopProfit % holdCount != 0) {
            stopProfitItem.setValue(feeConfig.getSign() + NumberFormatUtils.format(stopProfit));
            stopProfitItem.syncInputText();
        }
    }
}
