/*
 * savedLogin records which form is on screen, and show() keeps the fragment it replaces in so
 * results can be forwarded to it. login checks the number, sends tele and password, and on success
 * stores the session and finishes with RESULT_OK. changeAccount and onActivityResult move between
 * the saved-account form, the phone form and registering.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.account.LoginFragment;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Response;

import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.LocalPreferences;
import unnamed.PhoneUtils;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * Login. It opens on the saved account when there is one (only its password is asked), else on
 * the phone number form.
 */
public class LoginActivity extends BaseActivity {

    private LoginFragment loginFragment;
    private boolean savedLogin;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // A null or empty last login name counts as no saved account.
        savedLogin = !TextUtils.isEmpty(LocalPreferences.getInstance().getLastLoginName());
        show(savedLogin ? LoginFragment.newInstanceWithSavedLogin() : LoginFragment.newInstance(null));
    }

    private void show(LoginFragment fragment) {
        // Kept so onActivityResult can pass on results that this activity does not handle itself.
        loginFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    public void login(String account, final String password) {
        // An invalid number shows a toast and sends nothing, so no progress dialog is left open.
        if (!PhoneUtils.isValidPhone(account)) {
            ToastUtils.show(R.string.phone_invalid);
            return;
        }
        // The dialog is dismissed on both paths: in onResponse and in the error handler.
        showProgressDialog();
        new RequestBuilder<Response<LoginModel>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/login"))
                .param("tele", account)
                .param("password", password)
                .type(new TypeToken<Response<LoginModel>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<LoginModel>>() {
                    @Override
                    public void onResponse(Response<LoginModel> response) {
                        dismissProgressDialog();
                        if (response.isSuccess()) {
                            // The plain password is handed to the session together with the
                            // server's login model.
                            UserSession.getInstance().login(response.getData(), password);
                            // RESULT_OK tells a caller that started this screen for a result that
                            // the login succeeded.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.show(response.getMsg());
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler() {
                    @Override
                    public void onError(VolleyError error) {
                        // The base handler runs first, then the dialog is dismissed.
                        super.onError(error);
                        dismissProgressDialog();
                    }
                })
                .build()
                .send(getRequestTag());
    }

    /**
     * From the saved account to the phone number form; from the form to registering.
     */
    public void changeAccount() {
        if (savedLogin) {
            savedLogin = false;
            show(LoginFragment.newInstance(null));
        } else {
            // Registering starts with an empty number, and its result comes back through
            // onActivityResult.
            RegisterActivity.start(this, null);
        }
    }

    /**
     * Register and reset hand the phone number back here; the form takes it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the saved-account form is replaced. Example: RESULT_PHONE while the phone form is
        // shown goes to the else branch, and the fragment takes the number.
        if (resultCode == RegisterActivity.RESULT_PHONE && savedLogin) {
            savedLogin = false;
            // RegisterActivity always sets a result intent with the number alongside RESULT_PHONE,
            // so data is present here.
            show(LoginFragment.newInstance(data.getStringExtra(RegisterActivity.EXTRA_PHONE)));
        } else {
            loginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
