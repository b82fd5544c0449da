/*
 * Shows a simulated trading screen. For a logged-in user it loads the score balance, the
 * cumulative profit and a holiday flag, and only when that flag is true does it fetch the first
 * lobby 3 product, its quotation and whether the user holds orders in it. Guests instead see the
 * float_login fragment and cached finances. The fields holidayModel and product are written by
 * network callbacks, and later steps read them, so quotation and position requests start only
 * after loadProduct has set product. A handler scheduled every five seconds reloads the quotation
 * while the screen is resumed.
 */
package com.talrivex.magnifier.activity.simulation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.HolidayModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.view.CircleImageView;

import java.util.Date;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.DateUtils;
import unnamed.DensityUtils;
import unnamed.HttpCallbacks;
import unnamed.ListUtils;
import unnamed.LoadingErrorHandler;
import unnamed.LocalPreferences;
import unnamed.NumberFormatUtils;
import unnamed.RequestBuilder;
import unnamed.ResourceStrings;
import unnamed.RoundedCornerTransform;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class HolidayGameActivity extends BaseActivity {

    /**
     * Period in milliseconds, passed in onCreate to startScheduleJob as both the first delay and
     * the repeat interval, so 5 * 1000 gives one refresh tick every five seconds.
     */
    private static final int REFRESH_INTERVAL = 5 * 1000;

    private RelativeLayout contentLayout;
    private TextView nicknameView;
    private TextView signatureView;
    private TextView totalScoreView;
    private TextView frozenScoreView;
    private TextView productNameView;
    private TextView lastPriceView;
    private TextView quotationChangeView;
    private ImageView holdingScoreIcon;
    private TextView currentProfitView;
    private CircleImageView headPortraitView;

    private Dialog holidayDialog;
    private Dialog ruleDialog;
    /**
     * Holiday flag from the last successful checkHoliday response; while it is null,
     * updateHolidayState does nothing.
     */
    private HolidayModel holidayModel;
    /**
     * First product returned by loadProduct, null until that request succeeds; loadQuotation,
     * showQuotation and updateHoldingIcon all dereference it, so they must run only after it is
     * set.
     */
    private Product product;
    /**
     * Set true in onPostResume and false in onPause; refreshHandler checks it so polling sends no
     * request while the screen is in the background.
     */
    private boolean isResumed;
    /**
     * Written by updateHoldingIcon from the order count of the current product.
     */
    private boolean hasHolding;

    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, HolidayGameActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Shared listener for the rule dialog buttons and for the views registered in initViews; only
     * the two dialog button ids have an action, which closes the rule dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.close_dialog_button || view.getId() == R.id.confirm_dialog_button) {
                ruleDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday_game);
        initViews();
        // Polling starts before any product is known; the handler's product null check turns those
        // early ticks into no-ops.
        startScheduleJob(refreshHandler, REFRESH_INTERVAL, REFRESH_INTERVAL);
        showRuleDialogIfNeeded();
    }

    // 每个用户每天首次进入时显示规则对话框
    private void showRuleDialogIfNeeded() {
        if (UserSession.getInstance().isLoggedIn()) {
            String userId = UserSession.getInstance().getUserId();
            // A per-user timestamp compared by calendar day with now; for example, a dialog last
            // shown at 23:50 appears again after midnight, but not on a second visit the same day.
            long lastShownTimestamp = LocalPreferences.getInstance().getRuleDialogShownTime(userId);
            long currentTimestamp = new Date().getTime();
            if (!DateUtils.isSameDay(lastShownTimestamp, currentTimestamp)) {
                // Built once and then reused; both of its buttons route to clickListener, which
                // dismisses it.
                if (ruleDialog == null) {
                    ruleDialog = new Dialog(this, R.style.HolidayGameRuleDialog);
                    ruleDialog.setContentView(R.layout.dialog_rule);
                    ruleDialog.findViewById(R.id.close_dialog_button).setOnClickListener(clickListener);
                    ruleDialog.findViewById(R.id.confirm_dialog_button).setOnClickListener(clickListener);
                }
                if (!ruleDialog.isShowing() && !isFinishing()) {
                    ruleDialog.show();
                }

                // The time is stored even when the dialog was not shown because the activity is
                // finishing, so that day is then skipped.
                LocalPreferences.getInstance().setRuleDialogShownTime(userId, currentTimestamp);
            }
        }
    }


    private void initViews() {
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        signatureView = (TextView) findViewById(R.id.tv_signature);
        totalScoreView = (TextView) findViewById(R.id.tv_total_score);
        frozenScoreView = (TextView) findViewById(R.id.tv_frozen);
        productNameView = (TextView) findViewById(R.id.tv_product_name);
        lastPriceView = (TextView) findViewById(R.id.tv_last_price);
        quotationChangeView = (TextView) findViewById(R.id.tv_quotation_change);
        holdingScoreIcon = (ImageView) findViewById(R.id.iv_holding_score);
        currentProfitView = (TextView) findViewById(R.id.tv_current_profit);
        headPortraitView = (CircleImageView) findViewById(R.id.iv_head_portrait);

        styleHeadPortrait(headPortraitView);

        findViewById(R.id.layout_product).setOnClickListener(clickListener);
        findViewById(R.id.tv_check_rank).setOnClickListener(clickListener);
        findViewById(R.id.container).setOnClickListener(clickListener);
    }

    public void styleHeadPortrait(CircleImageView portrait) {
        portrait.setBorderColor(getResources().getColor(R.color.purple));
        portrait.setBorderWidth(8);
    }

    /**
     * Runs on every return to the foreground, so the data requests fire again each time the screen
     * resumes, not only on creation.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        isResumed = true;
        if (UserSession.getInstance().isLoggedIn()) {
            // 显示个人信息
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.float_login);
            // Logged-in users get the float_login fragment hidden and guests get it shown; both
            // branches look it up by id in the current layout.
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
            loadUserAmount();
            // The three requests are independent and may finish in any order; checkHoliday is the
            // one that leads on to the product, quotation and position requests.
            checkHoliday();
            loadUserScore();
        } else {
            // 显示入口
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.float_login);
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
            // Guests trigger no finance request; refreshFinances shows the finances cached in
            // UserSession, or zeros.
            refreshFinances();
        }
        refreshUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // Both dialogs are closed on leaving the foreground; ruleDialog is offered only from
        // onCreate, so a dismissed rule dialog does not come back on resume.
        if (holidayDialog != null) {
            holidayDialog.dismiss();
        }
        if (ruleDialog != null) {
            ruleDialog.dismiss();
        }
    }

    private void refreshUserInfo() {
        if (UserSession.getInstance().isLoggedIn()) {
            signatureView.setText(UserSession.getInstance().getSignature());
            nicknameView.setText(UserSession.getInstance().getNickName());
            // An empty avatar URL skips loading and leaves the current image; Glide.clear cancels
            // any earlier load into the same view before the new one starts.
            if (!TextUtils.isEmpty(UserSession.getInstance().getAvatarUrl())) {
                Glide.clear(headPortraitView);
                Glide.with(this).load(UserSession.getInstance().getAvatarUrl()).into(headPortraitView);
            }
        } else {
            nicknameView.setText(R.string.not_login);
            signatureView.setText(R.string.edit_signature);
            // Guests see zero profit because loadUserScore only runs for logged-in users.
            currentProfitView.setText("0");
        }
    }

    private void refreshFinances() {
        UserFinances userFinances = UserSession.getInstance().getUserFinances();
        // With no cached finances, for example before loadUserAmount returns, the total and the
        // frozen line both show 0.
        if (userFinances != null) {
            totalScoreView.setText(NumberFormatUtils.format(userFinances.getScoreAmt()));
            String text = ResourceStrings.getString(this, R.string.frozen_score, NumberFormatUtils.format(userFinances.getHoldScoreFund()));
            frozenScoreView.setText(text);
        } else {
            totalScoreView.setText("0");
            String text = ResourceStrings.getString(this, R.string.frozen_score, "0");
            frozenScoreView.setText(text);
        }
    }

    private void bindProduct(Product product) {
    }

    /**
     * 获取累计盈亏
     */
    private void loadUserScore() {
        // Only a successful response updates the profit view; on failure the previous text stays.
        new RequestBuilder()
                .url(ApiUrls.buildUrl(ApiUrls.DeprecatedApiPaths.ORDER_MONI_TOTAL_PROFIT_PATH))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<Response<String>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<String>>() {
                    @Override
                    public void onResponse(Response<String> response) {
                        if ((response != null) && response.isSuccess()) {
                            // The profit comes back as a string and NumberFormatUtils.format turns
                            // it into the displayed text.
                            String profitString = NumberFormatUtils.format(response.getData());
                            currentProfitView.setText(profitString);
                        }
                    }
                }).errorHandler(new LoadingErrorHandler(false)).build().send(getRequestTag());
    }

    /**
     * 检查是否休市
     */
    private void checkHoliday() {
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/market/market/isHoliday"))
                .type(new TypeToken<Response<HolidayModel>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<HolidayModel>>() {
                    @Override
                    public void onResponse(Response<HolidayModel> holidayModelResponse) {
                        if ((holidayModelResponse != null) && holidayModelResponse.isSuccess()) {
                            // A failed response keeps the previous holidayModel, so the screen
                            // keeps its earlier state.
                            holidayModel = holidayModelResponse.getData();
                            updateHolidayState();
                        }
                    }
                }).errorHandler(new LoadingErrorHandler()).build().send(getRequestTag());
    }

    private void updateHolidayState() {
        if (holidayModel != null) {
            // A product and quotation are fetched only when the flag is true; otherwise dashes
            // take the place of the price and the change.
            if (holidayModel.isHoliday()) {
                loadProduct();
            } else {
                productNameView.setText(getString(R.string.not_started));
                lastPriceView.setText("--");
                quotationChangeView.setText("-- --%");
            }
        }
    }

    /**
     * Built once and reused; back and outside taps cannot cancel it, so the confirm button is its
     * only way to close.
     */
    private void showHolidayDialog() {
        if (holidayDialog == null) {
            View holidayView = LayoutInflater.from(this).inflate(R.layout.dialog_holiday, null, false);
            Button confirmButton = (Button) holidayView.findViewById(R.id.btn_positive);
            holidayDialog = new Dialog(this, R.style.AppTheme_Dialog);
            holidayDialog.setContentView(holidayView);
            holidayDialog.setCancelable(false);
            holidayDialog.setCanceledOnTouchOutside(false);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holidayDialog.dismiss();
                }
            });
        }
        if (!holidayDialog.isShowing() && !isFinishing()) {
            holidayDialog.show();
        }
    }

    /**
     * get all position Orders
     */
    private void loadPositionOrders() {
        // Needs product to be set, because the returned counts are matched against
        // product.getShortCode(); it runs from loadProduct's success path.
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/order/posiOrderCount"))
                .param("token", UserSession.getInstance().getToken())
                .param("version", 20150915)
                .type(new TypeToken<ListResponse<PositionOrderCount>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<PositionOrderCount>>() {
                    @Override
                    public void onResponse(ListResponse<PositionOrderCount> response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                updateHoldingIcon(response);
                            } else {
                                ToastUtils.show(response.getMsg());
                            }
                        }
                    }
                }).errorHandler(new LoadingErrorHandler()).build().send(getRequestTag());
    }

    /**
     * 更新持仓图标
     */
    private void updateHoldingIcon(ListResponse<PositionOrderCount> response) {
        List<PositionOrderCount> counts = response.getData();
        if (ListUtils.isNotEmpty(counts)) {
            for (PositionOrderCount count : counts) {
                // Only the entry whose code equals the current product's short code changes the
                // icon, and the visibility checks make the Glide load run only when the icon goes
                // from gone to visible, not on every response.
                if (count.getProductCode().equals(product.getShortCode())) {
                    if (count.hasOrders()) {
                        hasHolding = true;
                        if (holdingScoreIcon.getVisibility() == View.GONE) {
                            holdingScoreIcon.setVisibility(View.VISIBLE);
                            // The corner radius is 5dp converted to pixels.
                            Glide.with(this).load(R.drawable.holding_score).transform(new RoundedCornerTransform(this, (int) DensityUtils.dpToPx(5), 0)).into(holdingScoreIcon);
                        }
                    } else {
                        if (holdingScoreIcon.getVisibility() == View.VISIBLE) {
                            holdingScoreIcon.setVisibility(View.GONE);
                        }
                        hasHolding = false;
                    }
                }
            }
        }
    }

    /**
     * Called once after the product loads and then again on each refreshHandler tick.
     */
    private void loadQuotation() {
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/futuresquota/futuresCacheData"))
                .param("futuresType", product.getShortCode())
                .type(new TypeToken<Response<ProductQuotation>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<ProductQuotation>>() {
                    @Override
                    public void onResponse(Response<ProductQuotation> quotation) {
                        if (quotation.isSuccess()) {
                            ProductQuotation target = quotation.getData();
                            if (target != null) {
                                showQuotation(target);
                            }
                        }
                    }
                }).errorHandler(new LoadingErrorHandler(false)).build().send(getRequestTag());
    }

    private void showQuotation(ProductQuotation quotation) {
        lastPriceView.setText(NumberFormatUtils.formatPrice(quotation.getLastPrice(), product));
        // A null percentage becomes 0.0, so the change shows 0; for example, a percentage of 1.25
        // gives the text "1.25%", and the next line strips the "%" back to 1.25.
        String rateOfGain = String.valueOf(quotation.getPercentage() != null ? quotation.getPercentage().floatValue() : 0.0f) + "%";
        Double rateDouble = Double.valueOf(rateOfGain.substring(0, rateOfGain.length() - 1));
        /** 涨跌率 **/
        Double gainRate = rateDouble / 100;
        /** 涨跌 **/
        Double risesFalls = (gainRate * quotation.getLastPrice()) / (1 + gainRate);

        String gainStr = NumberFormatUtils.formatPrice(risesFalls, product) + " " + rateOfGain;
        quotationChangeView.setText(gainStr);
        Resources resources = getResources();
        // Market status 0 greys both texts whatever the direction; otherwise a zero or positive
        // change is pink and a negative one is lime.
        if (product.getMarketStatus() == 0) {
            int color = resources.getColor(R.color.text_gray);
            lastPriceView.setTextColor(color);
            quotationChangeView.setTextColor(color);
        } else if (risesFalls >= 0) {
            int color = resources.getColor(R.color.gold_long_pink);
            lastPriceView.setTextColor(color);
            quotationChangeView.setTextColor(color);
        } else {
            int color = resources.getColor(R.color.gold_short_lime);
            lastPriceView.setTextColor(color);
            quotationChangeView.setTextColor(color);
        }
    }

    /**
     * Both the success callback and the error handler dismiss the progress dialog; an unsuccessful
     * or empty list leaves product null, so polling stays idle.
     */
    private void loadProduct() {
        showProgressDialog();
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/market/futureCommodity/selectByType_new"))
                .param("lobby", 3)
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<Product>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<Product>>() {
                    @Override
                    public void onResponse(ListResponse<Product> productListResponse) {
                        dismissProgressDialog();
                        if (productListResponse != null) {
                            if (productListResponse.isSuccess() && productListResponse.hasData()) {
                                // Only the first product in the list is used; its name is shown,
                                // then its quotation and position requests go out.
                                product = productListResponse.getData().get(0);
                                productNameView.setText(product.getProductName());
                                loadQuotation();
                                loadPositionOrders();
                            }
                        }
                    }
                }).errorHandler(new LoadingErrorHandler(false) {
            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                dismissProgressDialog();
            }
        }).build().send(getRequestTag());
    }

    /**
     * 获取用量
     */
    private void loadUserAmount() {
        // On failure the server message is shown as a toast.
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/getUserAmt"))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<Response<UserFinances>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<UserFinances>>() {
                    @Override
                    public void onResponse(Response<UserFinances> userFinancesResponse) {
                        if (userFinancesResponse != null) {
                            if (userFinancesResponse.isSuccess()) {
                                UserFinances datas = userFinancesResponse.getData();
                                // The result is stored in UserSession before the redraw because
                                // refreshFinances reads the finances from there rather than from
                                // this response.
                                UserSession.getInstance().setUserFinances(datas);
                                refreshFinances();
                            } else {
                                ToastUtils.show(userFinancesResponse.getMsg());
                            }
                        }
                    }
                }).errorHandler(new LoadingErrorHandler()).build().send(getRequestTag());
    }

    /**
     * Receives the periodic ticks scheduled in onCreate and requests the quotation only while
     * resumed and once a product is loaded.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isResumed && product != null) {
                loadQuotation();
            }
        }
    };
}
