/*
 * Lets a promoter withdraw part of their commission: the available amount comes from the launching
 * intent, and the typed amount is checked as the user types. The text watcher enables the confirm
 * button only for amounts from 100 up to the available commission, and shows a tax preview at 20%
 * of the amount. On confirm, the amount is checked again and sent to the commission-transfer
 * endpoint. The confirm button is disabled while the request runs and re-enabled in both the
 * response and error callbacks. A successful response shows a dialog that closes the screen.
 */
package com.talrivex.magnifier.activity.promoter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;

import unnamed.ApiUrls;
import unnamed.DecimalDigitsInputFilter;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.NumberFormatUtils;
import unnamed.RequestBuilder;
import unnamed.ResourceStrings;
import unnamed.ToastUtils;
import unnamed.UserSession;

/***
 * 提现佣金
 *
 */
public class WithdrawalCommissionActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key holding the available commission as a double, read by showCommission.
	 */
	public static final String EXTRA_WITHDRAWAL_COMMISSION = "withdrawalCommission";
	/**
	 * Server failure code whose message is shown in a dialog instead of a toast; compared with
	 * equals, so it works for a boxed Integer code.
	 */
	private static final Integer RESPONSE_CODE_ALERT = 43512;
	private TextView commissionView; //可提现佣金
	private EditText amountInput; //提现金额
	private TextView creditedAmountView; //实到账
	private TextView withholdingTaxView; //代扣税
	private Button confirmButton; //确定

	/**
	 * Sent as the "version" parameter of the withdrawal request.
	 */
	private static final String VERSION = "0.0.1";

	/**
	 * Set once from the intent; both the text watcher and onClick compare against it.
	 */
	private Double commission;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawal_commission);
		initViews();
		showCommission();
		initListeners();
	}

	private void showCommission() {
		// Defaults to 0.0 when the extra is missing; then the label is left as the layout defines
		// it, and no amount can pass the checks below.
		commission = getIntent().getDoubleExtra(EXTRA_WITHDRAWAL_COMMISSION, 0.0);
		if(commission > 0){
			commissionView.setText("可提现佣金 "+"￥"+NumberFormatUtils.format(commission));
		}
	}

	private void initListeners() {
		confirmButton.setOnClickListener(this);
		// Limits input to two decimal places, so the amount sent matches what the user sees.
		amountInput.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2) });
		amountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field disables submit and blanks both preview fields.
				if (s.toString().trim().length() == 0) {
					confirmButton.setEnabled(false);
					creditedAmountView.setText("");
					withholdingTaxView.setText("");
				} else {
					Double amount = Double.parseDouble(s.toString().trim());
					// With commission 500: typing 50 disables the button silently, 600 disables it
					// with a toast, and 200 enables it.
					if(commission >= amount && amount >= 100){
						confirmButton.setEnabled(true);
					}else {
						if(amount < 100){
							confirmButton.setEnabled(false);
							// Moves the cursor back to the end of the text.
							amountInput.setSelection(amountInput.getText().toString().length());
						}else{
							ToastUtils.show("可提现金额不能大于可提现佣金金额！");
							confirmButton.setEnabled(false);
						}

					}

					// The credited-amount field shows the typed text unchanged, with no deduction
					// applied.
					creditedAmountView.setText(s.toString().trim());
					// For amount 150 the string is "0.00", a space, then the formatted 30.0; this
					// combined string is passed to ResourceStrings.toStyled for the tax field.
					String str = "0.00" + " " + NumberFormatUtils.format(amount * 0.2);
					withholdingTaxView.setText(ResourceStrings.toStyled(str));
				}
			}
		});
	}

	private void initViews() {
		commissionView = (TextView) findViewById(R.id.tv_withdrawal_commission);
		amountInput = (EditText) findViewById(R.id.tv_withdrawal_amount);
		creditedAmountView = (TextView) findViewById(R.id.tv_credited_amount);
		withholdingTaxView = (TextView) findViewById(R.id.tv_withholding_tax);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Re-checks the amount at click time because the commission ceiling is the hard limit
			// for the request.
			if( commission >= Double.parseDouble(amountInput.getText().toString().trim())){
				// Disabled to block repeat taps while the request is in flight; the callbacks
				// re-enable it.
				confirmButton.setEnabled(false);
				submitWithdrawal();
			}else{
				ToastUtils.show("可提现金额不能大于可提现佣金金额！");
				// Resets the field to the full commission, which runs the text watcher again and
				// re-evaluates the button.
				amountInput.setText(String.valueOf(commission));
				confirmButton.setEnabled(false);
			}
			break;
		}
	}

	private void submitWithdrawal() {
		showProgressDialog();
		// The amount is sent as the trimmed input text, not as the parsed double.
		new RequestBuilder().url(ApiUrls.buildUrl(ApiUrls.DeprecatedApiPaths.FINANCY_COMMISSION_TRANSFER_PATH)).param("token", UserSession.getInstance().getToken())
				.param("version", VERSION)
				.param("commissions", amountInput.getText().toString().trim())
				.type(new TypeToken<Response<Object>>(){}.getType())
				.callback(new HttpCallbacks.ResponseCallback<Response<Object>>() {
					@Override
					public void onResponse(Response<Object> response) {
						dismissProgressDialog();
						// Runs on both success and failure, so the user can retry after an error
						// message.
						confirmButton.setEnabled(true);
						if (response.isSuccess()) {
							View view = LayoutInflater.from(WithdrawalCommissionActivity.this).inflate(R.layout.dialog_commission, null, false);
							showAlertDialog(view, R.string.positive, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Closing the dialog ends the activity, since the withdrawal
									// went through.
									finish();
								}
							});
						} else {
							if(response.getCode().equals(RESPONSE_CODE_ALERT)){
								showAlertDialog(response.getMsg(), R.string.positive, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
							}else
							ToastUtils.show(response.getMsg());
						}
					}
				}).errorHandler(new LoadingErrorHandler() {
					@Override
					public void onError(VolleyError volleyError) {
						// After the base handler runs, the button is restored and the progress
						// dialog dismissed, matching the success path.
						super.onError(volleyError);
						confirmButton.setEnabled(true);
						dismissProgressDialog();
					}
				}).build().send(getRequestTag());
	}
}
