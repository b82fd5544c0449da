/*
 * Walks the withdrawal flow: the amount screen with its bank card, available cash, limits and
 * exchange rate; the result screen; the record list; the detail screen with cancelling; and the
 * identity check that blocks a withdrawal. Each test resets the servers, logs seed user
 * 13800000001 in and keeps that user's server-side record in user. Assertions can then read
 * cashAmt directly, and tests can change the record before opening a screen. Screens are reached
 * as the app starts them: follow reads the next started intent, checks its target class and builds
 * that screen from it. openWithdraw waits for fresh limits and rate, confirm chains on to the
 * result screen, and openRecords and openDetail go on to the list and a row's detail.
 */
package com.talrivex.magnifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.magnifier.activity.account.finance.WithdrawActivity;
import com.talrivex.magnifier.activity.account.finance.WithdrawDetailActivity;
import com.talrivex.magnifier.activity.account.finance.WithdrawRecordActivity;
import com.talrivex.magnifier.activity.account.finance.WithdrawResultActivity;
import com.talrivex.magnifier.activity.account.profile.AuthIdentityActivity;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.view.WithdrawalsDetailItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import standin.ApiServer;
import standin.State;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    /**
     * Read after actions to see the server's balance, and written before a screen opens to set the
     * cash or identity the server will report.
     */
    private State.User user;

    @Before
    public void setUp() throws Exception {
        ApiServer server = TestSupport.startServers();
        TestSupport.logIn("13800000001");
        user = server.state.usersByTele.get("13800000001");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String item(Activity activity, int id) {
        WithdrawalsDetailItem item = (WithdrawalsDetailItem) activity.findViewById(id);
        // The value is read from the item's second child.
        return ((TextView) item.getChildAt(1)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity also removes the intent from Robolectric's queue, so each follow
        // consumes exactly one started screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the started intent itself passes its extras on just as the app sent them.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Opens the withdraw screen as its opener does and waits for the card, cash, limits and rate. */
    private static WithdrawActivity openWithdraw() throws Exception {
        // The screen loads the limits and the rate again; wait for its own answers. A late answer
        // to an earlier screen can leave an older cash in the session: wait for the cash of now.
        UserSession.getInstance().setWithdrawLimited(null);
        // A rate of 0 marks the rate as unknown; the wait below requires a rate above 0.
        UserSession.getInstance().setExchangeRate(0);
        // The expected text is formatted from the server's current cash, so 4900 gives "可出金金额
        // 4900.00 美元"; Locale.US keeps a dot as the decimal separator.
        String cash = String.format(Locale.US, "可出金金额 %.2f 美元", ApiServer.start().state.usersByTele.get("13800000001").cashAmt);
        // A bare activity serves as opener because WithdrawActivity.start needs something to start
        // from, and its started intent is then read.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WithdrawActivity.start(host);
        WithdrawActivity withdraw = follow(host, WithdrawActivity.class);
        // All four conditions must hold: the card name is shown, the cash text matches the
        // server's current cash, and the session holds the limits and a positive rate again.
        TestSupport.waitUntil(() -> text(withdraw, R.id.bank_name).length() > 0
                && text(withdraw, R.id.tv_allow_withdraw_amount).equals(cash)
                && UserSession.getInstance().getWithdrawLimited() != null
                && UserSession.getInstance().getExchangeRate() > 0);
        return withdraw;
    }

    /** A tap a moment after the last one, as a person taps. */
    private static void tap(View view) {
        // Advancing the looper clock one second before the click keeps it from being taken as a
        // repeat of the previous tap.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        view.performClick();
    }

    private static void type(WithdrawActivity withdraw, String amount) {
        ((EditText) withdraw.findViewById(R.id.withdraw_amount)).setText(amount);
    }

    /** Withdraws the amount through the screen and returns the result screen. */
    private static WithdrawResultActivity withdraw(String amount) throws Exception {
        WithdrawActivity withdraw = openWithdraw();
        type(withdraw, amount);
        return confirm(withdraw);
    }

    private static WithdrawResultActivity confirm(WithdrawActivity withdraw) throws Exception {
        // On success the screen finishes with RESULT_OK and starts the result screen, which follow
        // then picks up.
        tap(withdraw.findViewById(R.id.confirm));
        TestSupport.waitUntil(withdraw::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
        return follow(withdraw, WithdrawResultActivity.class);
    }

    private static WithdrawRecordActivity openRecords() throws Exception {
        WithdrawActivity withdraw = openWithdraw();
        // The title bar's right button opens the record list.
        withdraw.findViewById(R.id.title_bar_right).performClick();
        WithdrawRecordActivity records = follow(withdraw, WithdrawRecordActivity.class);
        ListView list = (ListView) records.findViewById(R.id.listView);
        // Waits for laid-out rows, because openDetail reaches rows through getChildAt.
        TestSupport.waitUntil(() -> list.getChildCount() > 0);
        return records;
    }

    private static WithdrawDetailActivity openDetail(WithdrawRecordActivity records, int row) throws Exception {
        ListView list = (ListView) records.findViewById(R.id.listView);
        // Row 0 is the newest withdrawal, as the list test shows.
        list.performItemClick(list.getChildAt(row), row, row);
        WithdrawDetailActivity detail = follow(records, WithdrawDetailActivity.class);
        // An empty amount means the detail hasn't loaded yet.
        TestSupport.waitUntil(() -> text(detail, R.id.tv_withdrawals_money).length() > 0);
        return detail;
    }

    @Test
    public void withdraw() throws Exception {
        WithdrawActivity screen = openWithdraw();
        assertEquals("工商银行 (尾号0123)", text(screen, R.id.bank_name));
        assertEquals("可出金金额 5000.00 美元", text(screen, R.id.tv_allow_withdraw_amount));
        // The seed user holds 5000 dollars, so 6000 exceeds the cash: the warning replaces the
        // conversion text and confirm stays disabled.
        type(screen, "6000");
        assertEquals("输入金额超过可出金金额", text(screen, R.id.withdraw2cny));
        assertFalse(screen.findViewById(R.id.confirm).isEnabled());
        // At 0.1445 dollars per yuan, 100 / 0.1445 = 692.04 yuan after rounding to two places.
        type(screen, "100");
        // The stand-in's rate is 0.1445 dollars per yuan.
        assertEquals("约合人民币 692.04 元", text(screen, R.id.withdraw2cny));

        WithdrawResultActivity result = confirm(screen);
        // The new withdrawal awaits review, and the server has already taken it from the cash:
        // 5000 − 100 = 4900.
        assertEquals("待审核", text(result, R.id.tv_result_status));
        assertEquals("$100.00", text(result, R.id.tv_withdrawals_money));
        assertEquals(4900.0, user.cashAmt, 0.001);
    }

    @Test
    public void list() throws Exception {
        // Each withdraw call opens a fresh screen, and openWithdraw waits for the cash left after
        // the previous withdrawal.
        withdraw("100");
        withdraw("20.5");
        WithdrawRecordActivity records = openRecords();
        ListView list = (ListView) records.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        // Newest first: the 20.50 withdrawal is row 0, and a pending row shows its cancel icon.
        View newest = list.getChildAt(0);
        assertEquals("$20.50", ((TextView) newest.findViewById(R.id.tv_withdrawals_money)).getText().toString());
        assertEquals("待审核", ((TextView) newest.findViewById(R.id.tv_result_status)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_withdrawals_withdrawal).getVisibility());

        // Row 1 is the older, 100-dollar withdrawal; its detail intent carries id "1" and status 0
        // with that status's name.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(records).getNextStartedActivity();
        assertEquals(WithdrawDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));
        assertEquals(0, detail.getIntExtra("WithdrawStatus", -1));
        assertEquals("待审核", detail.getStringExtra("WithdrawStatusName"));
    }

    @Test
    public void detail() throws Exception {
        withdraw("200");
        WithdrawDetailActivity detail = openDetail(openRecords(), 0);
        assertEquals("$200.00", text(detail, R.id.tv_withdrawals_money));
        assertEquals("待审核", text(detail, R.id.tv_withdrawals_result_status));
        assertEquals("工商银行 (尾号0123)", item(detail, R.id.detail_bank_info));
        // A 200-dollar withdrawal shows a fee of 1.00 dollars, and its cancel icon is visible
        // while pending.
        assertEquals("1.00美元", item(detail, R.id.detail_fact_tax));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_withdraw).getVisibility());
    }

    @Test
    public void cancel() throws Exception {
        withdraw("300");
        WithdrawRecordActivity records = openRecords();
        WithdrawDetailActivity detail = openDetail(records, 0);
        // Cancelling returns the 300 dollars; the wait needs both the new status text and the
        // session's cash back at 5000.
        detail.findViewById(R.id.iv_withdraw).performClick();
        TestSupport.waitUntil(() -> "已撤回".equals(text(detail, R.id.tv_withdrawals_result_status))
                && UserSession.getInstance().getUserFinances().getCashAmt() == 5000.0);
        assertEquals(5000.0, user.cashAmt, 0.001);
        assertEquals(View.GONE, detail.findViewById(R.id.iv_withdraw).getVisibility());

        // Cancelled once, it can't be cancelled again (a detail opened from a stale list).
        WithdrawDetailActivity stale = openDetail(records, 0);
        // Cleared so the wait below sees only the toast from this tap.
        ShadowToast.reset();
        // The stale detail still shows the cancel icon, but the server refuses and the cash stays
        // at 5000.
        stale.findViewById(R.id.iv_withdraw).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("已审核，不能撤销", ShadowToast.getTextOfLatestToast());
        assertEquals(5000.0, user.cashAmt, 0.001);
    }

    @Test
    public void amountRules() throws Exception {
        WithdrawActivity screen = openWithdraw();
        View confirm = screen.findViewById(R.id.confirm);
        // 9.99 is below the minimum while 10 and 3000 are accepted, so both bounds are inclusive.
        type(screen, "9.99");
        assertFalse(confirm.isEnabled());
        type(screen, "10");
        assertTrue(confirm.isEnabled());
        type(screen, "3000");
        assertTrue(confirm.isEnabled());
        // One cent over 3000 shows the maximum message and disables confirm.
        type(screen, "3000.01");
        assertEquals("单笔出金最高金额不得超过3000.0美元", text(screen, R.id.withdraw2cny));
        assertFalse(confirm.isEnabled());
        // At most two decimals can be typed.
        type(screen, "10.99");
        ((EditText) screen.findViewById(R.id.withdraw_amount)).getText().append("9");
        // The field rejects a third decimal, so appending leaves 10.99.
        assertEquals("10.99", text(screen, R.id.withdraw_amount));

        // With less cash than the maximum, the cash is the bound.
        user.cashAmt = 50;
        // Clearing the session's finances makes the next screen fetch the lowered cash instead of
        // showing the cached 5000.
        UserSession.getInstance().setUserFinances(null);
        WithdrawActivity poorer = openWithdraw();
        // With 50 dollars of cash, 50.01 is refused and 50 is accepted, so the cash bound is
        // inclusive too.
        type(poorer, "50.01");
        assertEquals("输入金额超过可出金金额", text(poorer, R.id.withdraw2cny));
        assertFalse(poorer.findViewById(R.id.confirm).isEnabled());
        type(poorer, "50");
        assertTrue(poorer.findViewById(R.id.confirm).isEnabled());
    }

    @Test
    public void anAmountTypedWhileTheCashOrLimitsAreUnknownWaits() throws Exception {
        // Loads cash and limits into the session once, so each can be kept and put back
        // separately.
        openWithdraw();
        UserFinances cash = UserSession.getInstance().getUserFinances();
        ApiServer server = ApiServer.start();
        // While the server is down, a screen can only use what the session already holds.
        server.down = true;
        try {
            // Visits while the server can't be reached: the limits known from before, not the cash,
            UserSession.getInstance().setUserFinances(null);
            // Built directly, without an opener, since no started intent needs to be checked here.
            WithdrawActivity noCash = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
            type(noCash, "100");
            // With the cash unknown, a valid amount still leaves confirm disabled.
            assertFalse(noCash.findViewById(R.id.confirm).isEnabled());
            // and the cash known from before, not the limits.
            UserSession.getInstance().setUserFinances(cash);
            UserSession.getInstance().setWithdrawLimited(null);
            WithdrawActivity noLimits = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
            type(noLimits, "100");
            // The same holds when the limits are unknown.
            assertFalse(noLimits.findViewById(R.id.confirm).isEnabled());
        } finally {
            // Done in finally, so later tests reach the server again even if an assertion fails.
            server.down = false;
        }
    }

    @Test
    public void identityCheckComesFirst() throws Exception {
        // With no id card number on the server, confirm leads to the identity dialog instead of a
        // withdrawal.
        user.idCardNum = null;
        WithdrawActivity screen = openWithdraw();
        type(screen, "100");
        tap(screen.findViewById(R.id.confirm));
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.identity_auth_not_yet), shadowOf(dialog).getMessage().toString());
        // The positive button leads to the identity screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the posted start, so follow finds the identity screen's intent; no money has
        // moved yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000.0, user.cashAmt, 0.001);

        AuthIdentityActivity auth = follow(screen, AuthIdentityActivity.class);
        ((EditText) auth.findViewById(R.id.real_nme)).setText("王大明");
        ((EditText) auth.findViewById(R.id.id_card)).setText("11010519491231002X");
        // Submitting the identity finishes that screen, while the withdraw screen stays open with
        // its amount.
        auth.findViewById(R.id.confirm).performClick();
        TestSupport.waitUntil(auth::isFinishing);

        // Confirming again now withdraws: 5000 − 100 = 4900.
        tap(screen.findViewById(R.id.confirm));
        TestSupport.waitUntil(screen::isFinishing);
        assertEquals(4900.0, user.cashAmt, 0.001);
    }
}
