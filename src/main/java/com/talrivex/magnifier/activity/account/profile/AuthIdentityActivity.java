/*
 * Collects a real name and an ID number, and enables confirm only when the name is non-blank and
 * ResourceStrings.isValidIdCard accepts the ID. Both go to the identity endpoint along with the
 * session token. On success the session's use status becomes 2 and the screen closes; a reply that
 * is not a success toasts the server's message, and network errors go to the loading handler. The
 * button also guards against repeat submits: submit disables it, and every response and error path
 * enables it again.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;
import unnamed.ResourceStrings;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * Identity verification before a withdrawal: the real name and ID number, checked by the server.
 * Opened with the current status (0 not verified, 3 failed), whose text shows at the top.
 */
public class AuthIdentityActivity extends BaseActivity {

    /**
     * start and onCreate share this key for the status passed in.
     */
    private static final String EXTRA_USE_STATUS = "useStatus";

    private EditText nameInput;
    private EditText idCardInput;
    private Button confirmButton;

    public static void start(Activity activity, int useStatus) {
        activity.startActivity(new Intent(activity, AuthIdentityActivity.class).putExtra(EXTRA_USE_STATUS, useStatus));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_identity);
        // This defaults to 0 when the extra is missing, and only 3 picks the failure tip. For
        // example, 3 shows identity_auth_fail, while 0, or any other value, shows
        // identity_auth_not_yet.
        int useStatus = getIntent().getIntExtra(EXTRA_USE_STATUS, 0);
        ((TextView) findViewById(R.id.tips_show)).setText(useStatus == 3 ? R.string.identity_auth_fail : R.string.identity_auth_not_yet);
        nameInput = (EditText) findViewById(R.id.real_nme);
        idCardInput = (EditText) findViewById(R.id.id_card);
        confirmButton = (Button) findViewById(R.id.confirm);
        // One watcher serves both fields and checks both texts on every edit. It fires only after
        // a change, so before any typing the button keeps whatever state the layout gives it.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is trimmed before the check, so a name of only spaces keeps confirm
                // disabled; the ID number is checked exactly as typed.
                confirmButton.setEnabled(nameInput.getText().toString().trim().length() > 0
                        && ResourceStrings.isValidIdCard(idCardInput.getText().toString()));
            }
        };
        nameInput.addTextChangedListener(watcher);
        idCardInput.addTextChangedListener(watcher);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Disabling first stops a second tap from sending a duplicate request while this one is in
        // flight.
        confirmButton.setEnabled(false);
        // The name is sent trimmed, matching the watcher's check, and the ID number is sent
        // untrimmed, matching isValidIdCard's input.
        new RequestBuilder<Response<Object>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/authIdentity"))
                .param("token", UserSession.getInstance().getToken())
                .param("realName", nameInput.getText().toString().trim())
                .param("idCardNum", idCardInput.getText().toString())
                .type(new TypeToken<Response<Object>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        // Re-enabled before branching, so a rejected attempt can be retried; on
                        // success, finish follows anyway.
                        confirmButton.setEnabled(true);
                        if (response.isSuccess()) {
                            // The server's reply data is not used; the session is set to 2
                            // directly, the only status value this class writes.
                            UserSession.getInstance().setUseStatus(2);
                            finish();
                        } else {
                            ToastUtils.show(response.getMsg());
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler() {
                    @Override
                    public void onError(VolleyError error) {
                        // super keeps the shared loading-error behaviour, and the override only
                        // adds the re-enable.
                        super.onError(error);
                        confirmButton.setEnabled(true);
                    }
                })
                .build()
                .send(getRequestTag());
    }
}
