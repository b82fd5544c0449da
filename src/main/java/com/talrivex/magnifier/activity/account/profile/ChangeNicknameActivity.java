/*
 * Edits one text profile field through a template. onCreate builds the form from titleId,
 * maxLength and current. save trims the text, asks accept, posts it to path under paramName, and
 * on success calls keep, saves the session and finishes. These protected hooks are the override
 * points: here they target the nickname, and ChangeSignatureActivity swaps them to edit another
 * field on the same layout. A progress dialog covers the request and is dismissed both on a reply
 * and on a network error.
 */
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
import unnamed.StringValidator;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * Changes the nickname: the server keeps it, the session takes it, and the screen closes.
 * ChangeSignatureActivity changes the signature on the same form.
 */
public class ChangeNicknameActivity extends BaseActivity {

    /**
     * Filled at creation with the current value and read only by save.
     */
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_text);
        ((TitleBar) findViewById(R.id.titleBar)).setTitle(titleId());
        input = (EditText) findViewById(R.id.et_content);
        // The cap comes from maxLength, so a subclass changes it just by overriding that hook.
        // With 16, the input takes 16 Latin letters or 8 Chinese characters.
        input.setFilters(new InputFilter[]{new ByteLengthInputFilter(maxLength())});
        // Pre-filled from the session, so saving without any edits sends the current value again.
        input.setText(current());
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    protected int titleId() {
        return R.string.change_nickname;
    }

    /**
     * At most 16, where a Chinese character counts 2.
     */
    protected int maxLength() {
        return 16;
    }

    protected String current() {
        return UserSession.getInstance().getNickName();
    }

    /**
     * An empty nickname is refused.
     */
    protected boolean accept(String text) {
        // save passes the trimmed text, so input made only of spaces arrives here as an empty
        // string.
        if (!new StringValidator().validate(text)) {
            ToastUtils.show(R.string.nickname_empty);
            return false;
        }
        return true;
    }

    protected String path() {
        return "/lt-interface/api/user/updateNickName";
    }

    protected String paramName() {
        return "nickName";
    }

    protected void keep(String text) {
        UserSession.getInstance().setNickName(text);
    }

    private void save() {
        // Trimmed once here, and that same string is checked, sent and kept, so the server and the
        // session hold the same value.
        final String text = input.getText().toString().trim();
        if (!accept(text)) {
            return;
        }
        // Shown only after accept passes; both the response callback and the error handler dismiss
        // it.
        showProgressDialog();
        new RequestBuilder<Response<Object>>()
                .url(ApiUrls.buildUrl(path()))
                .param(paramName(), text)
                .type(new TypeToken<Response<Object>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        dismissProgressDialog();
                        if (response.isSuccess()) {
                            // keep writes the new value into the session before save is called, so
                            // the save that follows includes it.
                            keep(text);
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
                        // super keeps the shared error handling; without this dismiss, the dialog
                        // would stay up after a network failure.
                        super.onError(error);
                        dismissProgressDialog();
                    }
                })
                .build()
                .send(getRequestTag());
    }
}
