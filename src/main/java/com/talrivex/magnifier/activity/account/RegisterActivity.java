/*
 * One screen serves two modes chosen by the RESET extra: the title bar and title text follow the
 * mode, and submit posts to the register or resetPassword endpoint with the same parameters. Both
 * starters use request code 1720. Validation runs before any request, and a success returns the
 * trimmed number to the caller.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.widget.RegisterTitleBar;

import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.PhoneUtils;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;

/**
 * Registers a phone number with a password, or sets a new password for one (reset mode). On
 * success the number goes back to the caller with result 1721 and "PHONE_NUMBER".
 */
public class RegisterActivity extends BaseActivity {

    /**
     * LoginActivity tests this result code, not the request code, to recognise a number coming
     * back.
     */
    public static final int RESULT_PHONE = 1721;
    public static final String EXTRA_PHONE = "PHONE_NUMBER";
    private static final String EXTRA_RESET = "RESET";
    /**
     * Both starters use this code.
     */
    private static final int REQUEST_CODE = 1720;

    private EditText phoneInput;
    private EditText passwordInput;
    private boolean reset;

    /**
     * A null phone leaves the number field empty.
     */
    public static void start(Activity activity, String phone) {
        activity.startActivityForResult(new Intent(activity, RegisterActivity.class).putExtra(EXTRA_PHONE, phone), REQUEST_CODE);
    }

    /**
     * Reset mode: the forgotten password of this number.
     */
    public static void startResetPassword(Activity activity, String phone) {
        activity.startActivityForResult(new Intent(activity, RegisterActivity.class)
                .putExtra(EXTRA_PHONE, phone).putExtra(EXTRA_RESET, true), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Without the extra the screen is in register mode.
        reset = getIntent().getBooleanExtra(EXTRA_RESET, false);
        ((RegisterTitleBar) findViewById(R.id.reg_title_bar)).setRegister(!reset);
        ((TextView) findViewById(R.id.register_title)).setText(reset ? R.string.reset_password : R.string.register_account);
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        phoneInput.setText(getIntent().getStringExtra(EXTRA_PHONE));
        passwordInput = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // The number is trimmed before the check and before it is sent; the password is not
        // trimmed, so spaces count toward its length.
        final String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (!PhoneUtils.isValidPhone(phone)) {
            ToastUtils.show(R.string.phone_invalid);
            return;
        }
        // Example: "12345" has length 5 and is rejected; "123456" passes.
        if (password.length() < 6) {
            ToastUtils.show(R.string.password_too_short);
            return;
        }
        showProgressDialog();
        new RequestBuilder<Response<Object>>()
                .url(ApiUrls.buildUrl(reset ? "/lt-interface/api/user/resetPassword" : "/lt-interface/api/user/register"))
                .param("tele", phone)
                .param("password", password)
                .type(new TypeToken<Response<Object>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        dismissProgressDialog();
                        if (response.isSuccess()) {
                            ToastUtils.show(reset ? R.string.reset_password_done : R.string.register_done);
                            // The caller receives the trimmed number that was sent, not the raw
                            // field text.
                            setResult(RESULT_PHONE, new Intent().putExtra(EXTRA_PHONE, phone));
                            finish();
                        } else {
                            ToastUtils.show(response.getMsg());
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler() {
                    @Override
                    public void onError(VolleyError error) {
                        // The base handler runs first, then the progress dialog is dismissed.
                        super.onError(error);
                        dismissProgressDialog();
                    }
                })
                .build()
                .send(getRequestTag());
    }
}
