/*
 * Takes the old and new passwords from two fields and refuses, on the device, a new one under 6
 * characters. Otherwise it posts both to the update endpoint. On success it stores the new
 * password in the session, toasts a confirmation and finishes. A reply that is not a success
 * toasts the server's message and leaves the form open so the user can retry.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;

import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * Changes the password: the old one and a new one of at least 6 characters go to the server,
 * which checks the old one; the session then holds the new one.
 */
public class ChangePwdActivity extends BaseActivity {

    /**
     * Neither field is trimmed, so spaces count in the length check and are sent as typed.
     */
    private EditText oldInput;
    private EditText newInput;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ChangePwdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        oldInput = (EditText) findViewById(R.id.et_old_password);
        newInput = (EditText) findViewById(R.id.et_new_password);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        final String password = newInput.getText().toString();
        // This counts the characters of the untrimmed new password: "12345" (5) is refused and
        // "123456" (6) passes. The old password gets no check here; only the server judges it.
        if (password.length() < 6) {
            ToastUtils.show(R.string.password_too_short);
            return;
        }
        // Shown only once the local check passes, and dismissed in both the response and the error
        // paths.
        showProgressDialog();
        new RequestBuilder<Response<Object>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/updatePassword"))
                .param("oldPassword", oldInput.getText().toString())
                .param("newPassword", password)
                .type(new TypeToken<Response<Object>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        dismissProgressDialog();
                        if (response.isSuccess()) {
                            // Stores the value captured before sending, not the field's current
                            // text, so edits made while waiting do not reach the session.
                            UserSession.getInstance().setPassword(password);
                            ToastUtils.show(R.string.password_changed);
                            finish();
                        } else {
                            ToastUtils.show(response.getMsg());
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler() {
                    @Override
                    public void onError(VolleyError error) {
                        // super keeps the shared loading-error behaviour, and the override adds
                        // only the dismiss.
                        super.onError(error);
                        dismissProgressDialog();
                    }
                })
                .build()
                .send(getRequestTag());
    }
}
