/*
 * Settings screen for quick ("fast") ordering on one product, opened for a result with the product
 * and a trade end time. onCreate parses the intent, builds the views, locates the
 * PayConfigFragment and, when a product is present, requests its fee configuration. That response
 * arrives through onResponse and is handed to the fragment together with any previously saved
 * order data. The confirm button checks the agreement box, lot count, stop loss and stop profit in
 * that order, then saves a FuturesPayOrderData through LocalPreferences. The footer hides while
 * the soft keyboard is open.
 */
package com.talrivex.magnifier.activity.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseRequestActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.fragment.order.PayConfigFragment;
import com.talrivex.magnifier.model.newmodel.FeeRangConfig;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;

import unnamed.ApiUrls;
import unnamed.BaseRequest;
import unnamed.FeeConfigRequest;
import unnamed.LoadingErrorHandler;
import unnamed.LocalPreferences;
import unnamed.Logger;
import unnamed.SoftKeyboardListener;
import unnamed.UserSession;

/**
 * @desc 快速报单设置
 */
public class QuickBuySettingActivity extends BaseRequestActivity implements

        View.OnClickListener, SoftKeyboardListener {

    /**
     * Request code passed to startActivityForResult so the launching activity can recognise this
     * screen's result.
     */
    private static final int REQUEST_CODE_QUICK_BUY = 0x481;

    private static final String TRADE_END_TIME_KEY = "CURRENT_TRADE_END_TIME";

    private Product product;

    private String tradeEndTime;
    private PayConfigFragment payConfigFragment;
    private CheckBox agreeProtocolCheckBox;
    private String accountId;
    private DialogHelper dialogHelper;
    private View footer;

    @Override
    public void onResponse(Object objects) {
        // Network callback registered through createRequest(this, this); the response is cast
        // unchecked to the fee-config type expected from FeeConfigRequest.
        onRequestSuccess((Response<FeeRangConfig>) objects);

    }

    /**
     * 打开页面
     *
     * @param activity
     * @param product
     * @param tradeEndTime
     */

    public static void start(Activity activity, Product product, String tradeEndTime) {
        activity.startActivityForResult(new Intent(activity, QuickBuySettingActivity.class)
                        .putExtra("product", product)
                        .putExtra(TRADE_END_TIME_KEY, tradeEndTime), REQUEST_CODE_QUICK_BUY
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views so onClick can show dialogs as soon as the button is live.
        dialogHelper = new DialogHelper(this);
        // Must run before initViews, because applyFundType and buildProtocolTitle read product and
        // the trade end time label reads tradeEndTime.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_quick_buy_setting);
        // Without a product no fee request is sent, so the fragment never receives a fee config or
        // saved order data.
        if (product != null)
            requestQuickBuySetting(product.getId() + "");
        // These calls need payConfigFragment, which initViews looks up just above.
        payConfigFragment.setAutoOrderEntry(false);
        payConfigFragment.setProduct(product);
        registerSoftKeyboardListener(this);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        product = (Product) intent.getSerializableExtra("product");
        tradeEndTime = intent.getStringExtra(TRADE_END_TIME_KEY);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View layout) {
        super.initViews(layout);
        TextView tvTradeEndTime = (TextView) findViewById(R.id.tv_trade_end_time);
        // An empty or null end time keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(tradeEndTime)) tvTradeEndTime.setText(tradeEndTime);
        accountId = UserSession.getInstance().getAccountId();
        // The fragment is declared in the layout, so it is found by view id rather than added
        // here.
        payConfigFragment = (PayConfigFragment) getSupportFragmentManager().findFragmentById(R.id.fg_pay_config);
        // Runs after the fragment lookup on the previous line, since it writes to that fragment.
        applyFundType();
        agreeProtocolCheckBox = (CheckBox) findViewById(R.id.agree_protocol_cb);
        findViewById(R.id.ll_confirm_button).setOnClickListener(this);
        TextView tvProtocolName = (TextView) findViewById(R.id.textview_protocol);
        // Returns null without a product, and the check below then leaves the layout's default
        // protocol text.
        String protocolName = buildProtocolTitle();
        if (!TextUtils.isEmpty(protocolName)) {
            tvProtocolName.setText(protocolName);
        }
        footer = findViewById(R.id.footer);
    }

    private void applyFundType() {
        if (product != null) payConfigFragment.setFundType(product.getFundType());
    }

    /**
     * When on is true the label reads "关闭" and the agreement row becomes INVISIBLE, which keeps
     * its space in the layout; when false the label reads "请开启" and the row is shown.
     */
    private void updateQuickBuyState(boolean on) {
        final TextView tvQuickBuyState = (TextView) findViewById(R.id.tv_quick_buy_state);
        tvQuickBuyState.setText(on ? "关闭" : "请开启");

        findViewById(R.id.ll_agreement).setVisibility(on ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 使用PayOrder构建
     */
    private FuturesPayOrderData buildPayOrderData() {
        // Copies the user's choices (lot count, stop profit/loss, defer state, trailing stop as 1
        // or 0) from the fragment, and fee fields from the fee config the fragment received in
        // applyFeeConfig. It also stamps the product code and type id, so the saved record
        // identifies its product.
        FuturesPayOrderData data = new FuturesPayOrderData();
        data.setCount(payConfigFragment.getBuyAmount());
        data.setStopProfit(payConfigFragment.getStopProfit());
        data.setStopLoss(payConfigFragment.getStopLoss());
        Logger.e("setQuickBuyData+makePayDataget===CurrentTradeCount" + payConfigFragment.getBuyAmount());
        Logger.e("setQuickBuyData+makePayData" + payConfigFragment.getDeferState());
        data.setDeferStatus(payConfigFragment.getDeferState());
        FeeRangConfig feeRangConfig = payConfigFragment.getFeeRangeConfig();
        data.setRate(feeRangConfig.getRate());
        data.setSurcharge(feeRangConfig.getSurcharge());
        data.setSign(feeRangConfig.getSign());
        data.setUnit(feeRangConfig.getUnit());
        data.setCounter_fee(feeRangConfig.getCounterfee());
        data.setGylx(feeRangConfig.getDeferFee());
        data.setGyzj(feeRangConfig.getDeferFund());
        data.setTrailStopLoss(payConfigFragment.isTrailStopLoss() ? 1 : 0);
        data.setProductCode(product.getProductCode());
        data.setProductTypeId(product.getProductTypeId());
        return data;
    }

    /**
     * 关闭快速报单
     */
    private void cancelQuickBuy() {
        // Clears the auto-order toggle and removes the stored order data for this fund type,
        // account and product code, so applyFeeConfig will find nothing to restore afterwards.
        if (payConfigFragment != null) {
            payConfigFragment.setAutoOrderChecked(false);
            payConfigFragment.setAutoOrderEntry(false);
            LocalPreferences.getInstance().removePayOrderData(product.getFundType(), accountId, product.getProductCode());
        }
    }

    /**
     * @return 合作协议名称 如：“《白银合作协议》”
     */
    private String buildProtocolTitle() {
        return product != null ? "《" + product.getProductName() + "合作协议》" : null;
    }

    /**
     * 费率信息请求
     */
    private void requestQuickBuySetting(String productId) {
        // The product id arrives as a string built from product.getId(); fund type and product
        // code come from the same product.
        FeeConfigRequest request = new FeeConfigRequest(productId,
                product.getFundType(), product.getProductCode());
        addRequest(request.createRequest(this, this));
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        Logger.e("onRequestStart", ((BaseRequest) request).getRequestDescription());
    }

    public void onRequestSuccess(Response<FeeRangConfig> response) {
        // Calls the superclass onResponse rather than this class's, which would route straight
        // back into this method.
        super.onResponse(response);
        Logger.debug("onRequestSuccess", response);
        // A failed or empty response changes nothing, and the fragment keeps its current state.
        if (response != null && response.isSuccess()) {
            FeeRangConfig feeRangConfig = response.getData();
            if (feeRangConfig != null) {
                // The server payload does not carry its product, so the current product is
                // attached before the fragment uses it.
                feeRangConfig.setBelongProduct(product);// 手动配置相关属性
                applyFeeConfig(feeRangConfig);
            }
        }
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        Logger.e("onRequestFailure", error.getMessage());
        // Errors are only logged and passed to LoadingErrorHandler; no fee config reaches the
        // fragment.
        new LoadingErrorHandler().onError(error);
    }

    /**
     * 设置接口请求到的费率信息
     */
    private void applyFeeConfig(FeeRangConfig config) {
        if (payConfigFragment != null) {
            // Previously saved selections for this fund type, account and product code are pushed
            // into the fragment first; the fresh fee config is set after them.
            FuturesPayOrderData payData = LocalPreferences.getInstance().getQuickBuySetting(product.getFundType(), accountId,
                    product.getProductCode());
            if (payData != null) {
                payConfigFragment.setPayOrderData(payData);
            }
            payConfigFragment.setFeeRangeConfig(config);
        }
    }


    /**
     * 查看合作协议
     */
    public void viewProtocol(View view) {
        // Does nothing without a product.
        if (product != null)
            openWeb(getString(R.string.help_protocol), "/m/transaction");
    }

    /**
     * 基础协议
     */
    private void openWeb(String title, String url) {
        // The link is the API base URL with the given path appended; the title argument is not
        // passed on.
        WebActivity.openNewWebNoTitle(this, ApiUrls.getBaseUrl() + url);
    }

    /**
     * Builds the screen's confirmation dialogs. Each is non-cancelable and cannot be dismissed by
     * touching outside, so the confirm button is the only way out.
     */
    public class DialogHelper {
        private QuickBuySettingActivity activity;

        public DialogHelper(QuickBuySettingActivity activity) {
            this.activity = activity;
        }

        private void showCountDialog() {

            new AlertDialog.Builder(activity)
                    .setMessage("请选择交易手数")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }

                    }).create().show();
        }

        private void showAgreementDialog() {
            new AlertDialog.Builder(activity)
                    .setMessage("您尚未勾选《合作协议》\n勾选后方能开启")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming this dialog ticks the agreement box for the user, so the
                            // next tap on the confirm button passes the first check.
                            QuickBuySettingActivity.this.agreeProtocolCheckBox.setChecked(true);
                        }

                    }).create().show();

        }

        private void showFirstTimeDialog() {
            new AlertDialog.Builder(activity)
                    .setMessage("首次下单需要选择止损、止盈额度\n下次将会记住您的选择")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }

                    }).create().show();
        }

        private void showSuccessDialog() {
            new AlertDialog.Builder(activity)
                    .setMessage("您已成功设置快速下单")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming success finishes the activity and returns to the
                            // launcher.
                            QuickBuySettingActivity.this.finish();
                        }

                    }).create().show();
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in a fixed order: agreement box, then a lot count of at least zero, then the
        // stop loss, then the stop profit, both judged against that count. Only a save that
        // returns true shows the success dialog; a false return shows nothing.
        if (agreeProtocolCheckBox.isChecked()) {
            int count = payConfigFragment.getBuyAmount();
            if (count < 0) {
                dialogHelper.showCountDialog();
            } else {
                final float stopLoss = payConfigFragment.getStopLoss();
                // The stop loss is validated against the lot count, so changing the count can turn
                // a valid stop loss invalid.
                boolean lossValid = payConfigFragment.isStopLossValid(stopLoss, count);
                if (!lossValid) {
                    showAlertDialog(R.string.loss_error);
                } else {
                    final float stopProfit = payConfigFragment.getStopProfit();
                    boolean profitValid = payConfigFragment.isStopProfitValid(stopProfit, count);
                    if (!profitValid) {
                        showAlertDialog(R.string.profit_error);
                    } else if (LocalPreferences.getInstance().savePayOrderData(product.getFundType(), accountId, buildPayOrderData())) {
                        dialogHelper.showSuccessDialog();
                    }
                }
            }
        } else {
            if (!agreeProtocolCheckBox.isChecked()) {
                dialogHelper.showAgreementDialog();
            } else {
                dialogHelper.showFirstTimeDialog();
            }
        }
    }

    @Override
    public void onSoftKeyboardOpened() {
        // 关闭底部按钮
        this.footer.setVisibility(View.GONE);
    }

    @Override
    public void onSoftKeyboardClosed() {
        if (payConfigFragment != null) {
            // Each time the keyboard closes, the fragment refreshes its order items.
            payConfigFragment.refreshOrderItems();
        }
        // 恢复底部按钮
        this.footer.postDelayed(new Runnable() {
            @Override
            public void run() {
                footer.setVisibility(View.VISIBLE);
            }
        }, 150);
    }
}
