/*
 * Drives the login, register and password-reset screens against the servers from
 * TestSupport.startServers. Registration is run by hand. The login screen starts RegisterActivity
 * for a result, the helper builds that activity from the captured intent and submits it, then
 * feeds the result code and intent back through receiveResult, so the login screen reacts as it
 * would after a real return. logIn types the fields, clears old toasts, clicks and waits for
 * either a finish or a toast, so callers judge success by isFinishing and the latest toast. Saved
 * logins are checked through TestSupport.forgetSession, UserSession and LocalPreferences.
 */
package com.talrivex.magnifier;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.fragment.account.LoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import unnamed.LocalPreferences;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServers();
    }

    /**
     * EditText.setText notifies text watchers, so the form's checks run as they would on typing.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void logIn(LoginActivity login, String phone, String password) throws Exception {
        type(login, R.id.et_phone_number, phone);
        type(login, R.id.et_password, password);
        // Clears earlier toasts, so a toast from a previous step cannot end the wait below or be
        // read as this attempt's answer.
        ShadowToast.reset();
        login.findViewById(R.id.login).performClick();
        // A success finishes the screen and a failure shows a toast; either one ends the wait.
        TestSupport.waitUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    /** Runs the register screen that the login screen opened, and hands its result back. */
    private static void register(LoginActivity login, String phone, String password) throws Exception {
        // Robolectric returns null when nothing was started for a result, so this must follow the
        // click that opens the register screen.
        ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), next.intent.getComponent().getClassName());
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, next.intent).setup();
        RegisterActivity register = controller.get();
        type(register, R.id.et_phone_number, phone);
        type(register, R.id.et_password, password);
        register.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitUntil(register::isFinishing);
        ShadowActivity shadow = shadowOf(register);
        // The register screen must end with result code 1721, compared exactly, before that code
        // is passed back.
        assertEquals(1721, shadow.getResultCode());
        // receiveResult matches the intent to its request and calls the login screen's
        // onActivityResult with the register screen's own code and data.
        shadowOf(login).receiveResult(next.intent, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void registerThenLogInAndStayLoggedInAfterRestart() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.change_account_new).performClick();
        register(login, "13900000009", "secret9");
        // The registered phone is carried back into the login form by the result.
        assertEquals("13900000009", ((EditText) login.findViewById(R.id.et_phone_number)).getText().toString());

        logIn(login, "13900000009", "secret9");
        assertTrue(login.isFinishing());
        assertTrue(UserSession.getInstance().isLoggedIn());

        // A restart forgets the session object; the saved login brings it back.
        TestSupport.forgetSession();
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals(server.state.usersByTele.get("13900000009").userId, UserSession.getInstance().getUserId());
    }

    @Test
    public void resetPasswordReplacesTheOldOne() throws Exception {
        LoginActivity login = openLogin();
        // The phone is typed before the forgot-password link is tapped; the reset screen is then
        // driven by the same register helper.
        type(login, R.id.et_phone_number, "13800000002");
        login.findViewById(R.id.forget_password_new).performClick();
        register(login, "13800000002", "newpass8");

        // The old password now fails: the screen stays open and shows the error toast.
        logIn(login, "13800000002", "123456");
        assertFalse(login.isFinishing());
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

        logIn(login, "13800000002", "newpass8");
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginFormRules() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.et_password, "123456");
        // The password is typed first, so the phone is the only condition left. Ten digits keep
        // the button disabled; eleven digits starting 12 raise a toast and keep it disabled;
        // 13800000001 enables it.
        type(login, R.id.et_phone_number, "1380000000");
        assertFalse(login.findViewById(R.id.login).isEnabled());
        type(login, R.id.et_phone_number, "12800000001");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(login.findViewById(R.id.login).isEnabled());
        type(login, R.id.et_phone_number, "13800000001");
        assertTrue(login.findViewById(R.id.login).isEnabled());
    }

    @Test
    public void savedLoginAsksOnlyForThePassword() throws Exception {
        // A full login followed by clear() drops the session but keeps the saved login, so the
        // next login screen shows the masked account and needs only the password.
        logIn(openLogin(), "13800000001", "123456");
        UserSession.getInstance().clear();

        LoginActivity login = openLogin();
        assertEquals("138****0001", ((android.widget.TextView) login.findViewById(R.id.account)).getText().toString());
        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.login).performClick();
        TestSupport.waitUntil(login::isFinishing);
        assertNotNull(UserSession.getInstance().getToken());
    }

    @Test
    public void savedLoginWithAnEmptyNameTakesThePhoneTyped() throws Exception {
        // An empty saved phone goes with the saved-login fragment. commitNow applies the replace
        // at once, so its views exist before logIn types into et_phone_number, which this fragment
        // must still offer.
        LocalPreferences.getInstance().putTele("");
        LoginActivity login = openLogin();
        login.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, LoginFragment.newInstanceWithSavedLogin()).commitNow();
        logIn(login, "13800000001", "123456");
        assertTrue(login.isFinishing());
    }
}
