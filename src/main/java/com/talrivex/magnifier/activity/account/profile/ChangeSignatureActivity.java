package com.talrivex.magnifier.activity.account.profile;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.widget.TitleBar;

import unnamed.ApiUrls;
import unnamed.ByteLengthInputFilter;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * Changes the signature, which may be left empty: the server keeps it, the session takes it, and the screen closes.
 */
public class ChangeSignatureActivity extends BaseActivity {

    /**
     * At most 60, where a Chinese character counts 2.
     */
    private static final int MAX_LENGTH = 60;

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_text);
        ((TitleBar) findViewById(R.id.titleBar)).setTitle(R.string.change_signature);
        input = (EditText) findViewById(R.id.et_content);
        input.setFilters(new InputFilter[]{new ByteLengthInputFilter(MAX_LENGTH)});
        input.setText(UserSession.getInstance().getSignature());
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        final String signature = input.getText().toString().trim();
        showProgressDialog();
        new RequestBuilder<Response<Object>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/updateSignature"))
                .param("signature", signature)
                .type(new TypeToken<Response<Object>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        dismissProgressDialog();
                        if (response.isSuccess()) {
                            UserSession.getInstance().setSignature(signature);
                            UserSession.getInstance().save();
                            finish();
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
