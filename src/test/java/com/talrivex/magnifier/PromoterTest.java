/*
 * Robolectric tests for the promoter dashboard and the screens it opens, all run against a local
 * API server. setUp logs in an account that is a promoter and keeps its server record, which tests
 * read to confirm a withdrawal moved money, and which one test changes to mimic the server
 * changing underneath the screen. openDashboard waits until the dashboard's data has loaded, open
 * follows a click to the screen it started, and loaded waits until a list holds a given number of
 * rows. commissionAmountRules builds the withdrawal screen directly from an intent, so its checks
 * run on the input rules alone.
 */
package com.talrivex.magnifier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.magnifier.activity.promoter.PromoterActivity;
import com.talrivex.magnifier.activity.promoter.RegisteredUsersPromotionActivity;
import com.talrivex.magnifier.activity.promoter.WaterCommissionActivity;
import com.talrivex.magnifier.activity.promoter.WithdrawalCommissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromoterTest {

    /**
     * The server's record of the logged-in promoter. Commission and cash fields are read after a
     * withdrawal and written once to force a refusal.
     */
    private State.User user;

    @Before
    public void setUp() throws Exception {
        ApiServer server = TestSupport.startServers();
        TestSupport.logIn("13800000001");
        user = server.state.usersByTele.get("13800000001");
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ActivityController<PromoterActivity> openDashboard() throws Exception {
        ActivityController<PromoterActivity> controller = Robolectric.buildActivity(PromoterActivity.class).setup();
        // The transfer button stays disabled for someone who is not a promoter, so its becoming
        // enabled marks a successful dashboard load.
        TestSupport.waitUntil(() -> controller.get().findViewById(R.id.btn_transfers).isEnabled());
        return controller;
    }

    /** Opens the screen the dashboard row or button starts. */
    private static <T extends android.app.Activity> T open(PromoterActivity dashboard, int id, Class<T> screen) {
        dashboard.findViewById(id).performClick();
        // Takes the intent the click started and checks its target before building that screen
        // from it, so the extras the dashboard passed reach the new screen.
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static ListAdapter loaded(android.app.Activity activity, int rows) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Rows arrive asynchronously, so this polls the adapter's count until it equals the
        // expected number.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == rows);
        return list.getAdapter();
    }

    private static String rowText(ListAdapter adapter, int position, int id) {
        // A null convertView and parent make the adapter inflate and bind a fresh row for each
        // call.
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsCommissionUsersAndLevel() throws Exception {
        PromoterActivity dashboard = openDashboard().get();
        // The available commission shows with two decimals; the accumulated figure adds the
        // currency sign.
        assertEquals("320.50", text(dashboard, R.id.tv_commission));
        assertEquals("￥320.50", text(dashboard, R.id.tv_accumulated_commission));
        assertEquals("统计更新时间 03-09 15时40分", text(dashboard, R.id.tv_update_time));
        assertEquals("3", text(dashboard, R.id.tv_registered_users));
        assertEquals("2", text(dashboard, R.id.tv_cumulative_transaction_users_sum));
        assertEquals("58", text(dashboard, R.id.tv_number_of_lots_traded_sum));
        ImageView level = (ImageView) dashboard.findViewById(R.id.iv_promote_level);
        // The promoter level is checked by the drawable resource the image was created from.
        assertEquals(R.drawable.promoter_lv2, shadowOf(level.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void someoneWhoIsNoPromoterIsToldSo() throws Exception {
        TestSupport.logIn("13800000002");
        // Built directly, because the non-promoter dashboard never enables the button that
        // openDashboard waits for.
        PromoterActivity dashboard = Robolectric.buildActivity(PromoterActivity.class).setup().get();
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("您还不是推广员", ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.findViewById(R.id.btn_transfers).isEnabled());
    }

    @Test
    public void withdrawCommissionToCash() throws Exception {
        ActivityController<PromoterActivity> controller = openDashboard();
        WithdrawalCommissionActivity withdraw = open(controller.get(), R.id.btn_transfers, WithdrawalCommissionActivity.class);
        // The withdrawal screen shows the commission the dashboard handed it.
        assertEquals("可提现佣金 ￥320.50", text(withdraw, R.id.tv_withdrawal_commission));
        EditText amount = (EditText) withdraw.findViewById(R.id.tv_withdrawal_amount);
        amount.setText("99");
        // 99 is below the 100 minimum, so confirm stays disabled; 150 lies inside the range and
        // enables it.
        assertFalse(withdraw.findViewById(R.id.btn_confirm).isEnabled());
        amount.setText("150");
        assertTrue(withdraw.findViewById(R.id.btn_confirm).isEnabled());
        assertEquals("150", text(withdraw, R.id.tv_credited_amount));
        assertEquals("0.00 30.00", text(withdraw, R.id.tv_withholding_tax));

        withdraw.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The server took the 150 off the commission: 320.50 - 150 = 170.50.
        assertEquals(170.5, user.commission, 0.001);
        assertEquals(5150, user.cashAmt, 0.001);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the success dialog's positive button is pressed.
        TestSupport.waitUntil(withdraw::isFinishing);

        // Back on the dashboard, the commission has dropped.
        controller.pause().resume();
        TestSupport.waitUntil(() -> text(controller.get(), R.id.tv_commission).equals("170.50"));
    }

    @Test
    public void aRefusedTransferIsShownInADialog() throws Exception {
        WithdrawalCommissionActivity withdraw = open(openDashboard().get(), R.id.btn_transfers, WithdrawalCommissionActivity.class);
        // Meanwhile the commission fell below what the screen was handed.
        user.commission = 120;
        ((EditText) withdraw.findViewById(R.id.tv_withdrawal_amount)).setText("150");
        withdraw.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("转入金额须在100元与可提现佣金120.00元之间", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused transfer leaves the server's commission untouched and keeps the screen open.
        assertEquals(120, user.commission, 0.001);
        assertFalse(withdraw.isFinishing());
    }

    @Test
    public void commissionAmountRules() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WithdrawalCommissionActivity.class)
                .putExtra("withdrawalCommission", 320.5);
        WithdrawalCommissionActivity withdraw = Robolectric.buildActivity(WithdrawalCommissionActivity.class, intent).setup().get();
        EditText amount = (EditText) withdraw.findViewById(R.id.tv_withdrawal_amount);
        // Both bounds are inclusive: 100 and the full 320.5 are allowed.
        for (String allowed : new String[]{"100", "320.5", "100.01"}) {
            amount.setText(allowed);
            assertTrue(allowed, withdraw.findViewById(R.id.btn_confirm).isEnabled());
        }
        // Toasts from earlier inputs are cleared so that the null check below applies only to
        // 99.99.
        ShadowToast.reset();
        // An amount under the minimum only disables confirm, while an amount over the commission
        // also shows a toast.
        amount.setText("99.99");
        assertFalse(withdraw.findViewById(R.id.btn_confirm).isEnabled());
        assertNull(ShadowToast.getLatestToast());
        amount.setText("320.51");
        assertFalse(withdraw.findViewById(R.id.btn_confirm).isEnabled());
        assertEquals("可提现金额不能大于可提现佣金金额！", ShadowToast.getTextOfLatestToast());

        // Two decimals at most; a point typed first reads as "0.".
        amount.setText("150.12");
        // A third decimal digit is refused by the field itself, so the text stays unchanged.
        amount.getText().append("3");
        assertEquals("150.12", amount.getText().toString());
        amount.setText("");
        // A point typed into an empty field becomes "0.", which is still not a valid amount.
        amount.getText().append(".");
        assertEquals("0.", amount.getText().toString());
        assertFalse(withdraw.findViewById(R.id.btn_confirm).isEnabled());
    }

    @Test
    public void commissionFlowRows() throws Exception {
        WaterCommissionActivity flow = open(openDashboard().get(), R.id.layout_withdrawal_commission, WaterCommissionActivity.class);
        ListAdapter rows = loaded(flow, 3);
        // Amounts show two decimals with a currency suffix, and times show as month-day
        // hour:minute.
        assertEquals("140.50美元", rowText(rows, 0, R.id.tv_commission_money));
        assertEquals("03-09 15:40", rowText(rows, 0, R.id.tv_commission_time));
        assertEquals("已入账", rowText(rows, 0, R.id.tv_commission_status));
        assertEquals("100.00美元", rowText(rows, 2, R.id.tv_commission_money));
    }

    @Test
    public void registeredUsersRows() throws Exception {
        RegisteredUsersPromotionActivity users = open(openDashboard().get(), R.id.relayout_registered_user,
                RegisteredUsersPromotionActivity.class);
        ListAdapter rows = loaded(users, 3);
        assertEquals("老周", rowText(rows, 0, R.id.tv_nickname));
        assertEquals("阿强", rowText(rows, 2, R.id.tv_nickname));
        // The registration time shows the date, then the time on a second line.
        assertEquals("2024-03-01\n09:20", rowText(rows, 2, R.id.tv_registered_time));
        assertEquals("18", rowText(rows, 2, R.id.tv_consumer_hands));
        assertEquals("5", rowText(rows, 2, R.id.tv_sub_consumer_hands));
    }
}
