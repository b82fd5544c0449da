/*
 * Runs the screen where the user withdraws US-dollar cash to a bank card. onCreate reads the
 * cached finances from UserSession and builds the views. It then sends three separate requests:
 * one for the bound card, one for the CNY rate and one for the withdraw limits. The rate and the
 * limits are stored in UserSession, where the amount watcher and the CNY preview read them. Typing
 * an amount checks it against the cash and the limits, and confirm is enabled only for amounts
 * from the minimum up to the smaller of cash and maximum. Confirm runs checkApply, which checks
 * trade and identity status before submitWithdraw posts the amount with externalId. The reply
 * comes back through onResponse to onWithdrawResult, which rotates externalId and, on success,
 * opens the result screen and finishes with RESULT_OK.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.profile.AuthIdentityActivity;
import com.talrivex.magnifier.base.BaseRequestActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.fund.WithDrawCheckResult;
import com.talrivex.magnifier.model.newmodel.Bankcard;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.model.newmodel.finance.WithDrawResult;
import com.talrivex.magnifier.model.newmodel.withdraw.WithdrawLimited;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.view.CircleImageView;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.UserSession;
import unnamed.CheckBankCardLoader;
import unnamed.RequestBuilder;
import unnamed.LoadingErrorHandler;
import unnamed.UserFinancesLoader;
import unnamed.WithdrawApplyBuilder;
import unnamed.NumberFormatUtils;
import unnamed.Logger;
import unnamed.ResourceStrings;
import unnamed.ToastUtils;
import unnamed.ClickGuard;
import unnamed.InputUtils;
import unnamed.DecimalInputFilter;
import unnamed.HttpCallbacks;
import unnamed.RequestListener;

public class WithdrawActivity extends BaseRequestActivity {

    /**
     * The caller gets this code back in onActivityResult, with RESULT_OK set by finishWithSuccess
     * after a successful withdrawal.
     */
    public static final int REQUEST_CODE = 1317;

    @Override
    public void onResponse(Object response) {
        // submitWithdraw makes this activity the request listener, so the withdrawApply reply
        // arrives here as Object and is cast before it is handled.
        this.onWithdrawResult((Response) response);
    }

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, WithdrawActivity.class), REQUEST_CODE);
    }

    private EditText amountInput;
    private TextView allowAmountView;
    private TextView cnyAmountView;
    private TextView bankCardNumberView;
    private TextView bankNameView;
    private Button confirmButton;
    private TextView allWithdrawButton;
    private ImageView bankLogo;
    /**
     * The cash balance whose getCashAmt caps the amount; it can be null until loadUserFinances
     * succeeds, and the amount watcher does nothing while it is.
     */
    private UserFinances userFinances;
    private CircleImageView bankBackground;
    /**
     * Sent with every withdrawApply call and replaced after each reply or error, so each finished
     * attempt uses a new id. Two submits sent before a reply would share one.
     */
    private String externalId = ClickGuard.generateId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only delegates to the base class; this screen reads no extras.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_take_cash);
        // The three loads run independently and may finish in any order; each callback only
        // updates its own view or session value.
        loadWithdrawBankInfo();
        loadExchangeRate();
        loadWithdrawLimit();
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();
        // A cached snapshot that may be null; initViews then requests it from the server.
        userFinances = UserSession.getInstance().getUserFinances();
    }

    @Override
    public void initViews(View baseView) {
        super.initViews(baseView);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnButtonsClickListener(new TitleBar.OnButtonsClickListener() {
            @Override
            public void onButtonClick(View v) {
                startActivity(new Intent(WithdrawActivity.this, WithdrawRecordActivity.class));
            }
        });
        bankBackground = (CircleImageView) findViewById(R.id.civ_bank_bg);
        // Fills the circle behind the bank logo with white.
        bankBackground.setImageResource(R.color.pure_white);
        bankLogo = (ImageView) findViewById(R.id.bank_logo);
        bankNameView = (TextView) findViewById(R.id.bank_name);
        cnyAmountView = (TextView) findViewById(R.id.withdraw2cny);
        bankCardNumberView = (TextView) findViewById(R.id.bank_card_number);

        // Shows a card already held in the session; loadWithdrawBankInfo later redraws the logo
        // and name from its own reply.
        if (UserSession.getInstance().getCheckBankCard() != null)
            showBankCard();

        allowAmountView = (TextView) findViewById(R.id.tv_allow_withdraw_amount);
        if (userFinances != null) {
            showAllowAmount(userFinances);
        } else {
            // onStart also calls loadUserFinances, so on the first start two finance requests can
            // be in flight.
            loadUserFinances();
        }
        final View clearView = findViewById(R.id.clear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear listener is set before amountInput is assigned, hence the null check.
                if (amountInput != null) {
                    amountInput.setText("");
                }
            }
        });
        amountInput = (EditText) findViewById(R.id.withdraw_amount);
        if (UserSession.getInstance().getWithdrawLimited() != null) {
            // Uses cached limits for the hint until loadWithdrawLimit replaces it with the
            // server's minimum.
            amountInput.setHint("最低出金" + UserSession.getInstance().getWithdrawLimited().getMinWithdrawAmount() + "美元");
        } else {
            amountInput.setHint("最低出金10.00美元");
        }
        amountInput.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                InputUtils.updateClearButton(amountInput, clearView);
                // Until the cash and the limits have come, no amount can be checked, and the
                // confirm button stays disabled.
                if (userFinances == null || UserSession.getInstance().getWithdrawLimited() == null) {
                    return;
                }
                // Text that does not parse, such as an empty field, reads as 0 here without a
                // toast.
                double amount = readAmount(false);
                // Cash is checked before the per-withdrawal maximum, so an amount above both shows
                // the cash message.
                if (amount > userFinances.getCashAmt()) {
                    cnyAmountView.setText("输入金额超过可出金金额");
                    cnyAmountView.setTextColor(getResources().getColor(R.color.brand_primary));
                    amountInput.setTextColor(getResources().getColor(R.color.brand_primary));
                    allWithdrawButton.setVisibility(View.GONE);
                } else if (amount > UserSession.getInstance().getWithdrawLimited().getMaxWithdrawAmount()) {
                    cnyAmountView.setText("单笔出金最高金额不得超过" + UserSession.getInstance().getWithdrawLimited().getMaxWithdrawAmount() + "美元");
                    cnyAmountView.setTextColor(getResources().getColor(R.color.brand_primary));
                    amountInput.setTextColor(getResources().getColor(R.color.brand_primary));
                    allWithdrawButton.setVisibility(View.GONE);
                } else {
                    // A valid amount resets the views from the red warning colour to gray and
                    // previews the CNY value.
                    showAllowAmount(userFinances);
                    showCnyAmount(amount);
                    allowAmountView.setTextColor(getResources().getColor(R.color.gray6));
                    amountInput.setTextColor(getResources().getColor(R.color.gray6));
                    allWithdrawButton.setVisibility(View.GONE);
                }
                if (confirmButton != null) {
                    // The amount must lie between the minimum and the smaller of cash and maximum.
                    // With min 10, max 5000 and cash 120.5, the bound is 120.5: 50 enables the
                    // button, while 8 and 121 disable it.
                    confirmButton.setEnabled(
                            amount >= UserSession.getInstance().getWithdrawLimited().getMinWithdrawAmount()
                                    && amount <= ((userFinances.getCashAmt() < UserSession.getInstance().getWithdrawLimited().getMaxWithdrawAmount()) ? userFinances.getCashAmt() : UserSession.getInstance().getWithdrawLimited().getMaxWithdrawAmount())
                    );
                }
            }
        });
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Keeps the clear button in step with focus as well as with text changes.
                InputUtils.updateClearButton(amountInput, clearView);
            }
        });
        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ClickGuard.isFastClick filters out repeated taps before a check request is sent.
                if (!ClickGuard.isFastClick()) {
                    checkApply();
                }
            }
        });
        allWithdrawButton = (TextView) findViewById(R.id.all_withdraw);
        allWithdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text runs the watcher, which checks the full cash amount like a
                // typed value.
                amountInput.setText("");
                if (userFinances != null) {
                    amountInput.setText(userFinances.getCashAmt() + "");
                    // Puts the cursor at the end of the text; for cash 120.5 the text is "120.5"
                    // and the selection is 5.
                    amountInput.setSelection((userFinances.getCashAmt() + "").length());
                }
            }
        });

    }

    /**
     * Parses the field as a double and returns 0 when parsing throws. The toast is shown only when
     * showError is true, which the submit path uses and the live watcher does not.
     */
    private double readAmount(boolean showError) {
        double amount = 0;
        try {
            amount = Double.parseDouble(amountInput.getText().toString());
        } catch (NumberFormatException e) {
            if (showError)
                ToastUtils.show("数值异常");
        }
        return amount;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, for example on return from the record
        // list, so the balance is reloaded.
        loadUserFinances();
        Logger.debug("--------------->onStart");
        UserFinances newFinances = UserSession.getInstance().getUserFinances();
        // Redraws at once from the session copy only when both values exist and the cash differs;
        // the reload started above redraws again when its reply arrives.
        if (userFinances != null && newFinances != null && userFinances.getCashAmt() != newFinances.getCashAmt()) {
            userFinances = newFinances;
            showAllowAmount(userFinances);
        }
    }


    private void loadUserFinances() {
        new UserFinancesLoader().load(new RequestListener<Response<UserFinances>>() {
            @Override
            public void onRequestStart(Request request) {
                showProgressDialog();
            }

            @Override
            public void onResponse(Response<UserFinances> response) {
                onFinancesLoaded(response);
            }

            @Override
            public void onError(VolleyError error) {
                dismissProgressDialog();
            }

            private void onFinancesLoaded(Response<UserFinances> response) {
                dismissProgressDialog();
                // A failed reply keeps the previous userFinances and its text.
                if (response.isSuccess()) {
                    userFinances = response.getData();
                    showAllowAmount(userFinances);
                }
            }
        });
    }

    /**
     * The parameter shadows the field. The gray colour is set again here because the watcher may
     * have turned the view red.
     */
    private void showAllowAmount(UserFinances userFinances) {
        String allowAmountStr = NumberFormatUtils.format(userFinances.getCashAmt());
        String allowAmountDescription = getString(R.string.withdraw_allow_amount, allowAmountStr);
        allowAmountView.setTextColor(getResources().getColor(R.color.gray6));
        allowAmountView.setText(allowAmountDescription);

    }

    private void showCnyAmount(double amount) {
        // Negative amounts leave the CNY text unchanged.
        if (amount < 0)
            return;
        // The session rate is CNY per dollar (see loadExchangeRate); 100 dollars at a rate of 8
        // gives 800 before formatting.
        String cnyAmountstr = NumberFormatUtils.format(amount * UserSession.getInstance().getExchangeRate());
        String cnyAmountDescription = getString(R.string.withdraw_to_cny, cnyAmountstr);
        cnyAmountView.setTextColor(getResources().getColor(R.color.gray6));
        cnyAmountView.setText(cnyAmountDescription);
    }

    private void refreshAmount(double exchangeRateCNYUSD) {
        if (userFinances != null) {
            String allowAmountStr = NumberFormatUtils.format(userFinances.getCashAmt());
            String cnyAmountstr = NumberFormatUtils.format(userFinances.getCashAmt() * exchangeRateCNYUSD);
        }
    }

    private void checkBankCard() {
        // Shows progress during the load, and on any reply, success or not, redraws the card from
        // UserSession.
        new CheckBankCardLoader().load(new RequestListener<Response<CheckBankCard>>() {
            @Override
            public void onRequestStart(Request request) {
                showProgressDialog();
            }

            @Override
            public void onResponse(Response<CheckBankCard> response) {
                onCheckBankCard(response);
            }

            @Override
            public void onError(VolleyError error) {
                dismissProgressDialog();
            }

            private void onCheckBankCard(Response<CheckBankCard> response) {
                dismissProgressDialog();
                showBankCard();
            }
        });
    }

    /**
     * Reads the card from UserSession; the logo is looked up through ClickGuard.getBankLogo only
     * when a bank name is present.
     */
    private void showBankCard() {
        CheckBankCard checkBankCard = UserSession.getInstance().getCheckBankCard();
        if (!TextUtils.isEmpty(checkBankCard.getBankName())) {
            bankLogo.setImageResource(ClickGuard.getBankLogo(checkBankCard.getBankName()));
        }
        bankNameView.setText(checkBankCard.getBankName());
        bankCardNumberView.setText(ResourceStrings.formatBankCardNumber(checkBankCard.getBankNum()));
    }

    private void showBankcard(Bankcard bankcard) {
        // Glide loads the logo from the card's picture URL into the same ImageView that
        // showBankCard uses.
        Glide.with(this).load(bankcard.getBankcardPic()).into(bankLogo);
        String bankNameText = bankcard.getBankName() + " (尾号" + ResourceStrings.getCardTail(bankcard.getBankCardNum()) + ")";
        SpannableStringBuilder style = new SpannableStringBuilder(bankNameText);
        // Colours the last 8 characters; with a four-character tail, that is the bracketed suffix:
        // 3 characters before the tail, 4 for the tail and 1 closing bracket.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_input_hint)),
                bankNameText.length() - 8, bankNameText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        bankNameView.setText(style);


    }

    //获取用户绑定银行卡
    private void loadWithdrawBankInfo() {
        // Only a successful reply with data redraws the card; errors go to the default
        // LoadingErrorHandler.
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/fund/getWithdrawBankInfo"))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<Response<Bankcard>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<Bankcard>>() {
                    @Override
                    public void onResponse(Response<Bankcard> response) {
                        if (response.getData() != null && response.isSuccess()) {
                            showBankcard(response.getData());
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler() {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                    }
                }).build()
                .send(getRequestTag());
    }

    //获取用户出金额度
    private void loadWithdrawLimit() {
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/user/getUserFundInOutLimitInfo"))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<Response<WithdrawLimited>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<WithdrawLimited>>() {
                    @Override
                    public void onResponse(Response<WithdrawLimited> response) {
                        if (response.getData() != null && response.isSuccess()) {
                            // The limits are stored in the session before the hint changes; the
                            // amount watcher reads them from there and skips all checks until this
                            // reply has arrived.
                            UserSession.getInstance().setWithdrawLimited(response.getData());
                            amountInput.setHint("最低出金" + response.getData().getMinWithdrawAmount() + "美元");
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler() {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                    }
                }).build()
                .send(getRequestTag());
    }


    //获取用户美元转换成RMB汇率
    private void loadExchangeRate() {
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/getRateByCurrency"))
                .param("token", UserSession.getInstance().getToken())
                .param("currency", "CNY")
                .type(new TypeToken<Response<Double>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<Double>>() {
                    @Override
                    public void onResponse(Response<Double> response) {
                        if (response.isSuccess() && response.hasData()) {
                            // The server value is inverted before storing, so a reply of 0.125
                            // stores 8, the rate that showCnyAmount multiplies dollars by.
                            UserSession.getInstance().setExchangeRate(1d / response.getData().doubleValue());
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler() {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                    }
                }).build()
                .send(getRequestTag());
    }

    private void checkApply() {
        // This progress dialog stays up through submitWithdraw and is closed by onWithdrawResult
        // or onError, or here on a failed or blocked check.
        showProgressDialog();
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/fund/checkWithdrawApply"))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<Response<WithDrawCheckResult>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<WithDrawCheckResult>>() {
                    @Override
                    public void onResponse(Response<WithDrawCheckResult> response) {
                        if (response != null && response.isSuccess()) {
                            int useStatus = response.getData().useStatus;
                            int isTrade = response.getData().isTrade;
                            // The identity status is saved in the session before it decides the
                            // branch.
                            UserSession.getInstance().setUseStatus(useStatus);
                            // A positive isTrade submits whatever the identity status; otherwise
                            // status 2 is required. For example, isTrade 0 with status 1 shows the
                            // pending dialog.
                            if (isTrade > 0) {
                                submitWithdraw(readAmount(true));
                            } else {
                                if (isAuthorized(useStatus)) {
                                    submitWithdraw(readAmount(true));
                                } else {
                                    dismissProgressDialog();
                                    showAuthStatusDialog(useStatus);
                                }

                            }
                        } else {
                            dismissProgressDialog();
                            // A failed check shows the server message, and nothing is submitted.
                            ToastUtils.show(response.getMsg());
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler() {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        dismissProgressDialog();
                    }
                })
                .build()
                .send(getRequestTag());
    }

    /**
     * Status 2 is the only value that allows a withdrawal when isTrade is not positive.
     */
    private boolean isAuthorized(int useStatus) {
        return useStatus == 2;
    }

    private void showAuthStatusDialog(final int useStatus) {
        String message;
        // 0 gives "not yet", 1 gives "pending" and 3 gives "failed"; any other value also gives
        // the pending text.
        switch (useStatus) {
            case 0:
                message = getString(R.string.identity_auth_not_yet);
                break;
            case 1:
                message = getString(R.string.identity_auth_pending);
                break;
            case 3:
                message = getString(R.string.identity_auth_fail);
                break;
            default:
                message = getString(R.string.identity_auth_pending);
                break;
        }
        // Only statuses 0 and 3 lead on to AuthIdentityActivity, with the status passed along;
        // other statuses get a dialog that just closes.
        if (useStatus == 0 || useStatus == 3) {
            new AlertDialog.Builder(WithdrawActivity.this).show(
                    message,
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AuthIdentityActivity.start(WithdrawActivity.this, useStatus);
                        }
                    });
        } else {
            new AlertDialog.Builder(WithdrawActivity.this).show(
                    message,
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
        }

    }

    /**
     * The amount comes from readAmount(true) at submit time. Both the reply and the error come
     * back to this activity, so they pass through onResponse or onError.
     */
    private void submitWithdraw(double amount) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("outAmount", amount);
        params.put("externalId", externalId);
        addRequest(WithdrawApplyBuilder.create(ApiUrls.buildUrl("/lt-interface/api/fund/withdrawApply"))
                .method(Request.Method.POST)
                .type(new TypeToken<Response<WithDrawResult>>() {
                }.getType())
                .listener(this)
                .errorListener(this)
                .params(params)
                .build());
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
    }

    public void onWithdrawResult(Response<WithDrawResult> response) {
        // The base class handles the reply first, then progress is closed and externalId is
        // rotated before any branch, so every reply gets a fresh id.
        super.onResponse(response);
        dismissProgressDialog();
        refreshExternalId();
        if (response != null) {
            if (response.isSuccess()) {
                showResult(response.getData());
            } else {
                showAlertDialog(response.getMsg());
            }
        } else {
            // A null reply is turned into an EmptyDataError and sent down the normal error path.
            onError(new EmptyDataError(response));
        }
    }

    @Override
    public void onError(VolleyError error) {
        super.onError(error);
        // Rotating the id on error means a retry after a failure sends a new externalId.
        refreshExternalId();
        dismissProgressDialog();
        // A new LoadingErrorHandler, built with true, shows the error after the base class has
        // handled it.
        new LoadingErrorHandler(true).onError(error);

    }

    private void goToMain() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("position", 0);
        // CLEAR_TOP brings an existing MainActivity to the front and removes the screens above it,
        // with position 0 passed as an extra.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
    }


    private void showResult(WithDrawResult result) {
        // A successful reply without data leaves the user on this screen.
        if (result != null) {
            WithdrawResultActivity.start(this, result);
            finishWithSuccess();
        }
    }

    public void dialCustomerServiceTel(View v) {
        // ACTION_DIAL opens the dialer with the service number filled in and does not place the
        // call.
        Uri telUri = Uri.parse("tel:" + getString(R.string.customer_service_number));
        startActivity(new Intent(Intent.ACTION_DIAL, telUri));
    }

    private void finishWithSuccess() {
        // Lets the activity that used start() know that a withdrawal went through.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Called after every withdrawApply reply and every error.
     */
    private void refreshExternalId() {
        externalId = ClickGuard.generateId();
    }


}
