/*
 * Robolectric tests of the settings, about, help, feedback and reply-record screens, and of the
 * staff area switch, run against servers started in setUp. Helpers wait for the latest alert
 * dialog or toast, then reset Robolectric's record of it, so the next wait sees only a new one.
 * They also press dialog buttons and drain the main looper, and read the "url" extra from
 * WebActivity intents. Some tests change SettingsApi's static newest version or a user's feedback
 * list in the server state, to steer what the screens receive next. A logged-in state comes from
 * TestSupport.logIn or UserSession.login.
 */
package com.talrivex.magnifier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.setting.AboutActivity;
import com.talrivex.magnifier.activity.setting.FeedbackActivity;
import com.talrivex.magnifier.activity.setting.HelpActivity;
import com.talrivex.magnifier.activity.setting.ReplyRecordActivity;
import com.talrivex.magnifier.activity.setting.SettingsActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.local.Environment;
import com.talrivex.magnifier.view.AboutItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.zip.ZipFile;

import standin.AccountApi;
import standin.ApiServer;
import standin.SettingsApi;
import unnamed.ApiUrls;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept so tests can reach server state, such as the users by phone number, when they check or
     * change stored feedback.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServers();
    }

    private static <T extends android.app.Activity> T open(Class<T> type) {
        // setup() takes the activity through create, start, post-create and resume, and makes it
        // visible.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Waits until a dialog shows and hands it over. */
    private static AlertDialog awaitDialog() throws Exception {
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clearing the record makes a later awaitDialog wait for a new dialog. It also lets a test
        // assert that no dialog appeared, as the version check does with assertNull.
        ShadowAlertDialog.reset();
        return dialog;
    }

    /** Taps a button of the dialog; its listener runs on the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Running the queued main-looper work lets callers assert on the result right after the
        // press.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String awaitToast() throws Exception {
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Reset for the same reason as in awaitDialog: each call waits for a toast shown after the
        // previous one.
        ShadowToast.reset();
        return text;
    }

    private static String urlOf(Intent intent) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void settingsShowsTheVersionRowAndLogsOutAfterTheConfirm() throws Exception {
        SettingsActivity guest = open(SettingsActivity.class);
        // A guest sees the version row but no logout button.
        assertEquals(View.VISIBLE, guest.findViewById(R.id.version_detection).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.btn_logout).getVisibility());

        TestSupport.logIn("13800000001");
        SettingsActivity settings = open(SettingsActivity.class);
        // The area status row stays hidden for a user without the staff flag; the staff test shows
        // it.
        assertEquals(View.GONE, settings.findViewById(R.id.current_status).getVisibility());
        settings.findViewById(R.id.btn_logout).performClick();
        // The negative button leaves the session logged in; only the positive button below logs
        // out.
        press(awaitDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(UserSession.getInstance().isLoggedIn());

        settings.findViewById(R.id.btn_logout).performClick();
        press(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(UserSession.getInstance().isLoggedIn());
        // Logging out finishes the settings screen and starts the login screen.
        assertTrue(settings.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionCheckOffersTheNewerVersionThenSaysThisIsTheNewest() throws Exception {
        // One external storage, as on a device; Robolectric keeps its public folders apart.
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.version_detection).performClick();
        AlertDialog offer = awaitDialog();
        // The offer names the newer version the server reports.
        assertTrue(shadowOf(offer).getMessage().toString().contains("V1.1"));
        press(offer, DialogInterface.BUTTON_POSITIVE);
        // ApkDownloader fetches the stand-in's package into the public downloads folder.
        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "Download/com.talrivex.magnifier_1.1.apk");
        // releaseOf stays null until the package is a complete zip with its entry, which makes it
        // the signal that the download has finished.
        TestSupport.waitUntil(() -> releaseOf(apk) != null);
        assertTrue(releaseOf(apk).startsWith("1.1"));
        long served = apk.length();

        // The same update again (the installer was cancelled, say) leaves one package.
        apk.setLastModified(0);
        settings.findViewById(R.id.version_detection).performClick();
        press(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil(() -> apk.lastModified() != 0 && releaseOf(apk) != null);
        // An equal length shows that the second download replaced the package rather than adding
        // to it.
        assertEquals(served, apk.length());

        // With the newest version at 1, the server offers nothing newer than the installed V1.0,
        // so a toast shows instead of a dialog.
        SettingsApi.newestVersion.versionCode = 1;
        SettingsApi.newestVersion.versionName = "1.0";
        ShadowToast.reset();
        settings.findViewById(R.id.version_detection).performClick();
        assertEquals("已是最新版本", awaitToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The text in the downloaded package, or null while it is not complete. */
    private static String releaseOf(File apk) {
        // Any failure, such as a missing file, a partial zip or a missing entry, ends in the catch
        // and returns null. The Scanner's start-of-input delimiter reads the whole entry as one
        // token, and an empty entry throws and also gives null.
        try (ZipFile zip = new ZipFile(apk); InputStream in = zip.getInputStream(zip.getEntry("release.txt"))) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void aboutShowsTheVersionAndItsRowsActAsTheCodeSays() throws Exception {
        AboutActivity about = open(AboutActivity.class);
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        AboutItem version = (AboutItem) about.findViewById(R.id.about_item_version);
        // The version row's text is set after an asynchronous check against the server.
        TestSupport.waitUntil(() -> "有新版本".equals(version.getContentText()));

        about.findViewById(R.id.know_about_us).performClick();
        // Each of these rows opens WebActivity with its own URL.
        assertEquals(ApiUrls.buildUrl("/m/about"), urlOf(shadowOf(about).getNextStartedActivity()));
        about.findViewById(R.id.about_item_official_website).performClick();
        assertEquals(ApiUrls.getBaseUrl(), urlOf(shadowOf(about).getNextStartedActivity()));
        about.findViewById(R.id.about_item_qq).performClick();
        assertEquals(ApiUrls.buildUrl("/m/service"), urlOf(shadowOf(about).getNextStartedActivity()));
        about.findViewById(R.id.about_item_phone).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        about.findViewById(R.id.about_item_wechat).performClick();
        // Under Robolectric the apps these rows look for are not installed, so each row shows its
        // fallback toast.
        assertEquals("请先安装微信", awaitToast());
        about.findViewById(R.id.about_item_score).performClick();
        assertEquals("未找到应用市场", awaitToast());

        // Another about screen opened with the newest version at 1 reports that this version is
        // the newest.
        SettingsApi.newestVersion.versionCode = 1;
        AboutItem newest = (AboutItem) open(AboutActivity.class).findViewById(R.id.about_item_version);
        TestSupport.waitUntil(() -> "已是最新版本".equals(newest.getContentText()));
    }

    @Test
    public void helpLoadsTheHelpPage() throws Exception {
        HelpActivity help = open(HelpActivity.class);
        // Reads the URL the help WebView was asked to load.
        String url = shadowOf((WebView) help.findViewById(R.id.help_webView)).getLastLoadedUrl();
        assertEquals(ApiUrls.buildUrl("/m/center"), url);
        // Fetches the same URL directly from the server, to check that the page exists and is the
        // help page.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("帮助中心"));
        }
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.layout_help).performClick();
        assertEquals(url, urlOf(shadowOf(settings).getNextStartedActivity()));
    }

    private static ActivityController<FeedbackActivity> openFeedback() {
        SettingsActivity settings = open(SettingsActivity.class);
        // Starts the feedback screen from settings. The intent is captured and used to build the
        // activity, so it receives the same extras.
        FeedbackActivity.openFeedback(settings);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Returns the controller rather than the activity, so a test can pause and resume the
        // screen.
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
    }

    /** Sends a feedback through the feedback screen, as the user does. */
    private static FeedbackActivity sendFeedback(String text) throws Exception {
        FeedbackActivity feedback = openFeedback().get();
        ((EditText) feedback.findViewById(R.id.ed_feedback)).setText(text);
        feedback.findViewById(R.id.btn_submit_comments).performClick();
        AlertDialog thanks = awaitDialog();
        // A successful send shows a dialog with the app's success string, and its positive button
        // closes the screen.
        assertEquals(feedback.getString(R.string.feedback_succes), shadowOf(thanks).getMessage().toString());
        press(thanks, DialogInterface.BUTTON_POSITIVE);
        return feedback;
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsOne() throws Exception {
        TestSupport.logIn("13800000002");
        FeedbackActivity feedback = openFeedback().get();
        View submit = feedback.findViewById(R.id.btn_submit_comments);
        EditText input = (EditText) feedback.findViewById(R.id.ed_feedback);
        assertFalse(submit.isEnabled());
        input.setText("   ");
        // Text of spaces only does not enable the submit button.
        assertFalse(submit.isEnabled());
        input.setText("很好用😀");
        // The emoji is removed from the input, and the remaining text enables submit.
        assertEquals("很好用", input.getText().toString());
        assertTrue(submit.isEnabled());
        input.setText(new String(new char[470]).replace('\0', '字'));
        // With 470 characters the count view reads 30.
        assertEquals("30", ((TextView) feedback.findViewById(R.id.tv_word_count)).getText().toString());

        FeedbackActivity sent = sendFeedback("行情刷新太慢");
        assertTrue(sent.isFinishing());
        // The server stored the sent text as the user's first feedback.
        assertEquals("行情刷新太慢", SettingsApi.feedbackOf(server.state.usersByTele.get("13800000002")).get(0).content);
    }

    @Test
    public void replyRecordShowsQuestionAndAnswer() throws Exception {
        TestSupport.logIn("13800000002");
        sendFeedback("行情刷新太慢");
        // The server adds a reply to that user's feedback, so the next feedback screen shows the
        // record row and the unread marker.
        SettingsApi.answer(server, "13800000002", "已优化，请更新到最新版本");

        ActivityController<FeedbackActivity> controller = openFeedback();
        FeedbackActivity feedback = controller.get();
        View unread = feedback.findViewById(R.id.iv_found_feedback_round);
        TestSupport.waitUntil(() -> feedback.findViewById(R.id.reply_record_layout).getVisibility() == View.VISIBLE
                && unread.getVisibility() == View.VISIBLE);
        feedback.findViewById(R.id.reply_record_layout).performClick();
        Intent next = shadowOf(feedback).getNextStartedActivity();
        ReplyRecordActivity records = Robolectric.buildActivity(ReplyRecordActivity.class, next).setup().get();
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.pulllist_reply_record)).getRefreshableView();
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
        // Builds the first row straight from the adapter, to read its texts without laying out the
        // list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小李", text(row, R.id.tv_user_nickname));
        assertEquals("问:行情刷新太慢", text(row, R.id.tv_user_feedbook));
        assertEquals("答:已优化，请更新到最新版本", text(row, R.id.tv_customer_reply));

        // Opening the record told the server the reply is read: back on the feedback screen the marker goes.
        controller.pause().resume();
        TestSupport.waitUntil(() -> unread.getVisibility() == View.INVISIBLE);

        // A pull-down lets the list go of its old row at once, and finds no records.
        SettingsApi.feedbackOf(server.state.usersByTele.get("13800000002")).clear();
        PullToRefreshListView pull = (PullToRefreshListView) records.findViewById(R.id.pulllist_reply_record);
        // A synthetic drag: down at y 100, moves to 300 and 500, and up at 700, 50 ms apart,
        // pulling the list 600 pixels downward.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 100 + i * 200, 0));
        }
        // The list is empty right after the gesture, before the refresh answer arrives.
        assertEquals(0, list.getCount());
        // Once the pull view's first child is hidden, the list is still empty, because the server
        // has no records.
        TestSupport.waitUntil(() -> pull.getChildAt(0).getVisibility() == View.GONE);
        assertEquals(0, list.getCount());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void staffSwitchTheAreaAfterThePasswordCheck() throws Exception {
        // Builds the server's login answer as JSON and sets the user's staff flag before logging
        // in with it.
        JsonObject model = new Gson().toJsonTree(AccountApi.loginFor(server.state, "13800000001")).getAsJsonObject();
        model.getAsJsonObject("userInfo").addProperty("staff", true);
        UserSession.getInstance().login(new Gson().fromJson(model, LoginModel.class), "123456");
        SettingsActivity settings = open(SettingsActivity.class);
        assertEquals("一区", ((TextView) settings.findViewById(R.id.tv_status_area)).getText().toString());
        settings.findViewById(R.id.layout_about_us).performLongClick();
        // A long click on the about row shows a toast that contains " / ".
        assertTrue(awaitToast().contains(" / "));

        View areas = settings.findViewById(R.id.area_choice);
        settings.findViewById(R.id.current_status).performClick();
        typePassword(awaitDialog(), "1234");
        // A wrong password leaves the area choice hidden; the next attempt with the expected
        // password shows it.
        assertEquals(View.GONE, areas.getVisibility());
        settings.findViewById(R.id.current_status).performClick();
        typePassword(awaitDialog(), "1771");
        assertEquals(View.VISIBLE, areas.getVisibility());

        ((LinearLayout) areas).getChildAt(1).performClick();
        // The second area child sets the environment type to 2.
        assertEquals(Integer.valueOf(2), Environment.getEnvironment().getType());
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Switching areas starts exactly one activity, the login screen, and logs the user out.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    private static void typePassword(AlertDialog dialog, String password) {
        // Types into the first EditText found in the dialog's view tree. If there is none,
        // findEditText returns null and this line throws.
        findEditText(dialog.getWindow().getDecorView()).setText(password);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static EditText findEditText(View view) {
        // Depth-first and pre-order, returning the first EditText found, or null.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
