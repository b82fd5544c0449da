/*
 * Robolectric tests drive the profile screen and the editors it opens against a local API server,
 * then check both what the screen shows and what the server stored. setUp starts the servers, logs
 * one known user in and keeps that user's server record, so assertions can read saved fields
 * directly. The helpers chain together: openProfile builds the screen, tap clicks a row and builds
 * the screen it started, save types, saves and brings the profile back to the front, and decode
 * reads a QR image. Several tests reopen the profile after TestSupport.forgetSession to check that
 * a change outlives the open screen.
 */
package com.talrivex.magnifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.profile.ChangeNicknameActivity;
import com.talrivex.magnifier.activity.account.profile.ChangePwdActivity;
import com.talrivex.magnifier.activity.account.profile.ChangeSignatureActivity;
import com.talrivex.magnifier.activity.account.profile.ProfileActivity;
import com.talrivex.magnifier.activity.account.profile.PromotionCodeActivity;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.local.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.EnumMap;
import java.util.Map;

import standin.ApiServer;
import standin.State;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The server's own record of the logged-in user, read after a save to prove the change reached
     * the server and not only the screen.
     */
    private State.User user;
    /**
     * Kept so save can pause and resume the same profile instance after an editor finishes.
     */
    private ActivityController<ProfileActivity> controller;
    private ProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        // The returned server's state holds users keyed by phone number. logIn has to run before
        // any activity is built, so each screen starts with a session.
        ApiServer server = TestSupport.startServers();
        TestSupport.logIn("13800000002");
        user = server.state.usersByTele.get("13800000002");
    }

    private void openProfile() {
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // its views exist and its start-up code has run before any assertion.
        controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        profile = controller.get();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a row of the profile and opens the screen it starts. */
    private <T extends Activity> T tap(int row, Class<T> screen) {
        profile.findViewById(row).performClick();
        // getNextStartedActivity removes the oldest intent the profile started, so each call
        // consumes one. Building the editor from that same intent passes it whatever extras the
        // profile put in.
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Types the text in the edit screen and saves it, the way back to the profile included. */
    private void save(Activity editor, String text) throws Exception {
        ((EditText) editor.findViewById(R.id.et_content)).setText(text);
        // Clicking save only starts the request. The editor finishes once it succeeds, so the wait
        // below is what makes the server-side assertions reliable.
        editor.findViewById(R.id.btn_save).performClick();
        TestSupport.waitUntil(editor::isFinishing);
        // Pausing and resuming replays the user coming back from the editor, which is the path
        // that must show the new value.
        controller.pause().resume();
    }

    private static String decode(ImageView view) throws Exception {
        // The cast fails with ClassCastException if the view holds anything other than a bitmap
        // drawable, and that fails the test.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies every ARGB pixel row by row, with the stride equal to the width, into the array
        // that ZXing's luminance source expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // PURE_BARCODE tells the reader that the image holds only the code, with no surrounding
        // scene. If no code is found, decode throws and the test fails.
        hints.put(DecodeHintType.PURE_BARCODE, true);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
    }

    @Test
    public void nicknameShowsOnReturnAndAfterRestart() throws Exception {
        openProfile();
        assertEquals("小李", text(profile, R.id.tv_nickname));
        ChangeNicknameActivity editor = tap(R.id.nickname, ChangeNicknameActivity.class);
        // The editor opens pre-filled with the current nickname, which the profile passed through
        // the intent.
        assertEquals("小李", text(editor, R.id.et_content));

        ((EditText) editor.findViewById(R.id.et_content)).setText("  ");
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        save(editor, "大李");
        // Checks the server record first, then the returning profile, then a freshly opened
        // profile.
        assertEquals("大李", user.nickName);
        assertEquals("大李", text(profile, R.id.tv_nickname));
        TestSupport.forgetSession();
        openProfile();
        assertEquals("大李", text(profile, R.id.tv_nickname));
    }

    @Test
    public void signatureShowsOnReturnAndAfterRestart() throws Exception {
        openProfile();
        assertEquals("稳健交易", text(profile, R.id.tv_signature));
        save(tap(R.id.signature, ChangeSignatureActivity.class), "长线持有");
        assertEquals("长线持有", user.signature);
        assertEquals("长线持有", text(profile, R.id.tv_signature));
        TestSupport.forgetSession();
        openProfile();
        assertEquals("长线持有", text(profile, R.id.tv_signature));
    }

    @Test
    public void changedPasswordLogsInAfterRestart() throws Exception {
        // The session is reset before the screen opens, so the old password the screen checks
        // against comes from wherever the session reloads it.
        TestSupport.forgetSession();
        openProfile();
        ChangePwdActivity editor = tap(R.id.modify_password, ChangePwdActivity.class);
        ((EditText) editor.findViewById(R.id.et_old_password)).setText("111111");
        ((EditText) editor.findViewById(R.id.et_new_password)).setText("654321");
        editor.findViewById(R.id.btn_save).performClick();
        // The wrong old password is refused asynchronously, so the test polls for the error toast
        // instead of asserting at once.
        TestSupport.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) editor.findViewById(R.id.et_old_password)).setText("123456");
        editor.findViewById(R.id.btn_save).performClick();
        TestSupport.waitUntil(editor::isFinishing);
        TestSupport.forgetSession();
        // After a successful change and another reset, the stored session password is the new one.
        assertEquals("654321", UserSession.getInstance().getPassword());

        // Clearing the session forces a real login. LoginActivity finishes only when that login
        // succeeds with the new password.
        UserSession.getInstance().clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_password)).setText("654321");
        login.findViewById(R.id.login).performClick();
        TestSupport.waitUntil(login::isFinishing);
        assertTrue(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void pickedAvatarIsUploaded() throws Exception {
        openProfile();
        profile.findViewById(R.id.head_portrait).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The head portrait opens a popup window rather than an activity, so the pick row is found
        // in the popup's content view.
        popup.getContentView().findViewById(R.id.pick_photo).performClick();

        // The gallery hands back a picture, then the system crop hands back its 300 x 300 square.
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Returning a gallery URI makes the profile start a crop request for that same URI, which
        // is the next started-for-result intent.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Uri.parse("content://media/1"), crop.intent.getData());
        // A crop app that hands back no picture leaves the avatar as it was.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertNull(ShadowToast.getLatestToast());
        Bitmap square = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        square.eraseColor(0xFF3366CC);
        // Only a result that carries a bitmap in "data" triggers the upload.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", square));

        TestSupport.waitUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(user.headPic.contains("/file/avatar"));
        assertEquals(user.headPic, UserSession.getInstance().getAvatarUrl());
        // Fetching the stored avatar URL from the server reports a JPEG, so the bitmap was
        // uploaded in that format.
        assertEquals("image/jpeg", new URL(user.headPic).openConnection().getContentType());
    }

    @Test
    public void promotionQrDecodesToTheUsersAddress() throws Exception {
        openProfile();
        profile.findViewById(R.id.promotion_code).performClick();
        // The dialog's custom frame holds one layout, and the QR ImageView is that layout's first
        // child.
        ViewGroup content = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        // The QR encodes the local server's promotion path followed by the user's id.
        assertEquals("http://127.0.0.1:18360/m/promotion/" + user.userId, decode((ImageView) content.getChildAt(0)));
    }

    @Test
    public void promotionPageRetriesAfterAFailure() throws Exception {
        // With no session the page cannot load, so it shows its failure hint and a toast asking
        // the user to log in.
        UserSession.getInstance().clear();
        PromotionCodeActivity page = Robolectric.buildActivity(PromotionCodeActivity.class).setup().get();
        TestSupport.waitUntil(() -> text(page, R.id.qr_code_hint).equals("加载失败，点击刷新"));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        TestSupport.logIn("13800000002");
        // Logging in and then tapping the QR image retries the load on the same page, without
        // recreating the activity.
        page.findViewById(R.id.iv_qrcode).performClick();
        TestSupport.waitUntil(() -> text(page, R.id.qr_code_hint).equals("扫一扫 马上推广赚钱"));
        assertEquals("http://127.0.0.1:18360/m/promotion/" + user.userId, decode((ImageView) page.findViewById(R.id.iv_qrcode)));
    }

    @Test
    public void logOutOpensLogin() throws Exception {
        openProfile();
        // The status row is hidden for this non-staff user.
        assertEquals(View.GONE, profile.findViewById(R.id.current_status).getVisibility());
        profile.findViewById(R.id.btn_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirm button's effects are posted to the main looper, and idling runs them before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isFinishing());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // Opened while logged out, the profile shows no user.
        openProfile();
        // With no user logged in, the reopened profile shows an empty nickname instead of failing.
        assertEquals("", text(profile, R.id.tv_nickname));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void staffSwitchAreaBehindThePassword() throws Exception {
        // Builds a login response from server state for another account, marks that account as
        // staff, and round-trips it through Gson to get the LoginModel type the session accepts.
        Map<String, Object> model = standin.AccountApi.loginFor(ApiServer.start().state, "13800000001");
        ((Map<String, Object>) model.get("userInfo")).put("staff", true);
        UserSession.getInstance().login(new Gson().fromJson(new Gson().toJson(model), LoginModel.class), "123456");
        openProfile();
        // The status row shows the name of the current environment area.
        assertEquals("一区", text(profile, R.id.tv_status_area));

        // The first password is wrong and leaves the area choices hidden. The second is accepted
        // and shows them.
        for (String password : new String[]{"1234", "1771"}) {
            profile.findViewById(R.id.current_status).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(password);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("1771".equals(password), profile.findViewById(R.id.area_choice).isShown());
        }
        ((ViewGroup) profile.findViewById(R.id.area_choice)).getChildAt(2).performClick();
        // Picking the third area sets environment type 3, logs the user out and starts exactly one
        // login screen; the null check proves no second start.
        assertEquals(3, Environment.getEnvironment().getType().intValue());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(profile).getNextStartedActivity());
    }
}
