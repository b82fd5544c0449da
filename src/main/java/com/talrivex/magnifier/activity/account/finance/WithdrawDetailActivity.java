/*
 * Shows one withdrawal record and lets the user cancel it while its status is 0. onCreate inflates
 * the layout, binds the status view and the cancel button, reads the record id, status and status
 * name from the intent, and then requests the record detail. The reply fills the detail rows, and
 * the status passed in decides whether the cancel button is shown. A tap disables the button and
 * posts withdrawCancel; on success it starts a finances reload, hides the button, zeroes the tax
 * row and shows the withdrawn status.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.withdraw.WithdrawalsDetailModel;
import com.talrivex.magnifier.view.WithdrawalsDetailItem;

import unnamed.ApiUrls;
import unnamed.UserSession;
import unnamed.RequestBuilder;
import unnamed.LoadingErrorHandler;
import unnamed.UserFinancesLoader;
import unnamed.DateUtils;
import unnamed.NumberFormatUtils;
import unnamed.ResourceStrings;
import unnamed.ToastUtils;
import unnamed.HttpCallbacks;

public class WithdrawDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays null unless the intent has an "id" extra; loadDetail and cancelWithdraw do nothing
     * while it is empty.
     */
    private String ioId = null;
    /**
     * Read from the intent and never updated from the server reply; 0, also the default, is the
     * only value that shows the cancel button.
     */
    private int withdrawStatus = 0;
    private String statusName;
    private ImageView cancelButton;
    private TextView statusView;
    /**
     * Kept as a field because a successful cancel rewrites the tax row; it is assigned in
     * showDetail.
     */
    private WithdrawalsDetailItem taxItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_detail);

        // Views are bound and the intent read before loadDetail, since the request needs ioId and
        // the reply writes to statusView.
        initViews();
        readIntent();
        loadDetail();
    }

    private void initViews() {
        statusView = (TextView) findViewById(R.id.tv_withdrawals_result_status);
        cancelButton = (ImageView) findViewById(R.id.iv_withdraw);
        cancelButton.setOnClickListener(this);
    }

    private void loadDetail() {
        if (!TextUtils.isEmpty(ioId)) {
            showProgressDialog();
            new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/fund/getWithdrawHistoryDetail"))
                    .param("token", UserSession.getInstance().getToken())
                    .param("ioId", ioId)
                    .type(new TypeToken<Response<WithdrawalsDetailModel>>() {
                    }.getType())
                    .callback(new HttpCallbacks.ResponseCallback<Response<WithdrawalsDetailModel>>() {
                        @Override
                        public void onResponse(Response<WithdrawalsDetailModel> response) {
                            dismissProgressDialog();
                            // A reply that is successful but has no data shows its message like a
                            // failure.
                            if (response.isSuccess() && response.getData() != null) {
                                showDetail(response.getData());
                            } else {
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
    }

    private void readIntent() {
        if (getIntent().hasExtra("id")) {
            ioId = this.getIntent().getStringExtra("id");
            // The status extras are read only when "id" is present; otherwise the status stays 0
            // and the name null.
            withdrawStatus = this.getIntent().getIntExtra("WithdrawStatus", 0);
            statusName = this.getIntent().getStringExtra("WithdrawStatusName");
        }
    }

    private void showDetail(WithdrawalsDetailModel detail) {
        WithdrawalsDetailItem paymentIdView = (WithdrawalsDetailItem) findViewById(R.id.detail_pay_id);
        WithdrawalsDetailItem bankInfoView = (WithdrawalsDetailItem) findViewById(R.id.detail_bank_info);
        WithdrawalsDetailItem createDateView = (WithdrawalsDetailItem) findViewById(R.id.detail_create_date);
        WithdrawalsDetailItem doneDateView = (WithdrawalsDetailItem) findViewById(R.id.detail_done_date);
        WithdrawalsDetailItem factInView = (WithdrawalsDetailItem) findViewById(R.id.detail_fact_in_amt);
        taxItem = (WithdrawalsDetailItem) findViewById(R.id.detail_fact_tax);
        WithdrawalsDetailItem remarkView = (WithdrawalsDetailItem) findViewById(R.id.detail_remark);
        TextView amountView = (TextView) findViewById(R.id.tv_withdrawals_money);
        amountView.setText("$" + NumberFormatUtils.format(detail.getAmount()));
        paymentIdView.setContentText(detail.getPayId() + "");
        bankInfoView.setContentText(detail.getBankInfo());
        // Both dates are parsed from strings as long values. If the first parse throws, the done
        // date is also left unset, because both lines share one try block.
        try {
            createDateView.setContentText(DateUtils.format(Long.parseLong(detail.getWithdrawDate()), "yyyy-MM-dd HH:mm"));
            doneDateView.setContentText(DateUtils.format(Long.parseLong(detail.getDoneDate()), "yyyy-MM-dd HH:mm"));
        } catch (NumberFormatException e) {
        }
        // The amount row uses the same formatTax formatting as the tax row below it.
        factInView.setContentText(ResourceStrings.formatTax(detail.getAmount()));
        taxItem.setContentText(ResourceStrings.formatTax(detail.getFactTax()));
        remarkView.setContentText(detail.getRemark());
        statusView.setText(statusName);
        // Visibility follows the status passed in the intent, not any field of the detail reply.
        if (withdrawStatus == 0) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_withdraw:
                // Disabled so a second tap cannot send another cancel; both the reply and the
                // error enable it again.
                cancelButton.setEnabled(false);
                cancelWithdraw();
                break;
            default:
                break;
        }
    }

    private void cancelWithdraw() {
        if (!TextUtils.isEmpty(ioId)) {
            showProgressDialog();
            new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/fund/withdrawCancel"))
                    .param("token", UserSession.getInstance().getToken())
                    .param("ioId", ioId)
                    .type(new TypeToken<Response<Object>>() {
                    }.getType())
                    .callback(new HttpCallbacks.ResponseCallback<Response<Object>>() {
                        @Override
                        public void onResponse(Response<Object> response) {
                            dismissProgressDialog();
                            cancelButton.setEnabled(true);
                            if (response.isSuccess()) {
                                // Starts a finances reload with a null listener, so this screen
                                // does not wait for or use the result.
                                new UserFinancesLoader().load(null);
                                cancelButton.setVisibility(View.GONE);
                                taxItem.setContentText(ResourceStrings.formatTax(0.0));
                                statusView.setText("已撤回");
                            } else {
                                // Every failed reply shows this same fixed toast, whatever the
                                // server message was.
                                ToastUtils.show("已审核，不能撤销");
                            }
                        }
                    })
                    .errorHandler(new LoadingErrorHandler() {
                        @Override
                        public void onError(VolleyError error) {
                            super.onError(error);
                            dismissProgressDialog();
                            cancelButton.setEnabled(true);
                        }
                    })
                    .build()
                    .send(getRequestTag());
        }
    }

}
