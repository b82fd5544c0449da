/*
 * Robolectric tests of the account tab on the home screen, the score detail page it leads to, and
 * the message centre. Every test runs after setUp has started the servers, and most first log a
 * seed user in. Each test builds a screen, clicks through it, and waits with TestSupport.waitUntil
 * for server answers before reading rows from adapters. Started activities are checked through the
 * shadow's queue of started intents.
 */
package com.talrivex.magnifier;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.MsgCenterActivity;
import com.talrivex.magnifier.activity.account.AccOpenActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.trade.ScoreDetailActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.fragment.AccountFragmentNew;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.CloseOrderRequest;
import unnamed.OrderPayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test; every test below waits on answers from these servers.
        TestSupport.startServers();
    }

    /** The home screen turned to the account tab by a tap on the tab bar. */
    private static MainActivity openAccountTab() {
        // setup takes the activity through create, start and resume, so its views exist. Child 3
        // of the tab bar is then clicked, as a user would tap the account tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
        return main;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Removes and returns the next intent the activity started, or null if none was started. Each
     * call consumes one intent, so the tests check intents in the order they were started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The account rows once the home page has answered. */
    private static ListView accountRows(MainActivity main, int rows) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The rows come from a server answer that arrives after the tab is shown, so the test
        // waits for the exact count.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void loggedOutTheTabOffersLogin() throws Exception {
        MainActivity main = openAccountTab();
        TextView nickname = (TextView) main.findViewById(R.id.tv_nickname);
        // When logged out, the nickname field is empty, shows the login hint instead, and the
        // account area is hidden.
        assertEquals("", nickname.getText().toString());
        assertEquals("登录 / 注册", nickname.getHint().toString());
        assertEquals(View.GONE, main.findViewById(R.id.fl_account).getVisibility());

        // The nickname field doubles as the entry to the login page.
        nickname.performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void loggedInTheTabShowsTheAccountsNoticesAndAds() throws Exception {
        // The first seed user has both a cash account and a score account.
        TestSupport.logIn("13800000001");
        MainActivity main = openAccountTab();
        assertEquals("老王", text(main, R.id.tv_nickname));
        ListView rows = accountRows(main, 2);
        // getView with no view to reuse builds a fresh row for each position.
        View cash = rows.getAdapter().getView(0, null, rows);
        assertEquals("现金账户", text(cash, R.id.account_name));
        // The cash amount carries a dollar sign and two decimals; the score amount shows only two
        // decimals.
        assertEquals("$5000.00", text(cash, R.id.amount));
        View score = rows.getAdapter().getView(1, null, rows);
        assertEquals("积分账户", text(score, R.id.account_name));
        assertEquals("20000.00", text(score, R.id.amount));

        // The notices that have not ended, newest first; the banners; the pop-up ad, once.
        ViewGroup notices = (ViewGroup) main.findViewById(R.id.platform_notice_parent);
        // The first notice is the newest, and only two notices are expected once the answer has
        // arrived.
        TestSupport.waitUntil(() -> notices.getChildCount() == 2);
        assertEquals("出金到账时间说明", text(notices.getChildAt(0), R.id.sys_notice_title));
        assertEquals("2024-03-15 14:30", text(notices.getChildAt(0), R.id.sys_notice_time));
        TestSupport.waitUntil(() -> main.findViewById(R.id.layout_ads).getVisibility() == View.VISIBLE);
        // The pop-up ad is shown as a dialog, so the test waits for one before checking the ad
        // image.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_ad).getVisibility());

        // performItemClick takes a view, a position and an id; no view is needed, so position and
        // id alone choose the row.
        rows.performItemClick(null, 0, 0);
        Intent page = next(main);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/m/account/cash"));
        rows.performItemClick(null, 1, 1);
        assertEquals(ScoreDetailActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void withoutACashAccountTheTabOffersAccountOpening() throws Exception {
        // The second seed user has no cash account, so the score row comes first and the second
        // row offers account opening.
        TestSupport.logIn("13800000002");
        MainActivity main = openAccountTab();
        ListView rows = accountRows(main, 2);
        assertEquals("积分账户", text(rows.getAdapter().getView(0, null, rows), R.id.account_name));
        View open = rows.getAdapter().getView(1, null, rows);
        assertEquals("立即开户", text(open, R.id.open));
        // The row reused for the score account shows its tip again.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, open, rows).findViewById(R.id.type_msg).getVisibility());

        // Clicking the opening row starts the account-opening page rather than a detail page.
        rows.performItemClick(null, 1, 1);
        assertEquals(AccOpenActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void scoreDetailsListTheOrdersFifteenAPage() throws Exception {
        TestSupport.logIn("13800000001");
        // The callbacks raise the count and the wait lambda reads it. A lambda can capture only an
        // effectively final variable, so a plain int could not be raised this way.
        AtomicInteger placed = new AtomicInteger();
        // Seventeen orders are two more than one page of fifteen, so the detail list needs a
        // second page.
        for (int i = 0; i < 17; i++) {
            FuturesPayOrderData order = new FuturesPayOrderData();
            order.setProductCode("CL");
            order.setFundType(1);
            order.setTradeType(1);
            order.setCount(1);
            order.setStopLoss(100);
            order.setStopProfit(300);
            OrderPayment.pay(order, "test", new OrderPayment.PayCallback() {
                public void onPayStart(com.android.volley.Request<Response<Object>> request) {
                }

                public void onPaySuccess(Response<Object> response) {
                    placed.incrementAndGet();
                }

                public void onPayFailure(com.android.volley.VolleyError error) {
                    // A failed payment is not counted and is thrown as an AssertionError carrying
                    // the Volley error.
                    throw new AssertionError(error);
                }
            });
        }
        TestSupport.waitUntil(() -> placed.get() == 17);

        // From the score row of the account tab, which also loads the balances.
        MainActivity main = openAccountTab();
        ListView rows = accountRows(main, 2);
        // Waits until the balances the tab loads have reached UserSession before the score row is
        // clicked.
        TestSupport.waitUntil(() -> unnamed.UserSession.getInstance().getUserFinances() != null);
        rows.performItemClick(null, 1, 1);
        // The detail page is built from the intent the click started.
        ScoreDetailActivity detail = Robolectric.buildActivity(ScoreDetailActivity.class, next(main)).setup().get();
        // Each order shows −8.00, so 17 orders come to 136, and 20000 − 136 leaves the 19864.00
        // shown.
        assertEquals("19864.00", text(detail, R.id.textview_score));
        assertEquals("1870", text(detail, R.id.textview_freeze_score));

        PullToRefreshListView pull = (PullToRefreshListView) detail.findViewById(R.id.listview_score);
        ListView list = pull.getRefreshableView();
        // Only the first page of 15 rows arrives before any pull.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 15);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("开仓 美原油 1手", text(first, R.id.tv_action));
        assertEquals("-8.00", text(first, R.id.tv_in_or_out));
        assertTrue(text(first, R.id.tv_date_and_time).startsWith("今天\n"));

        // Pull up at the end of the list: the second page follows.
        list.setSelection(14);
        // Scrolling to row 14 puts the last loaded row on screen, so the drag that follows counts
        // as a pull at the end of the list.
        TestSupport.waitUntil(() -> list.getLastVisiblePosition() == 14);
        // A negative distance moves the finger up 400 px, which pulls the list up to load more.
        drag(pull, -400);
        // The second page adds the remaining 2 rows: 15 + 2 = 17.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 17);
    }

    /** A finger drawn up (negative) or down over the view, and lifted. */
    private static void drag(View view, float dy) {
        // Every event shares the same down time. The moves come 50 ms apart, first halfway and
        // then the full distance, so the view sees a gesture rather than one jump.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void messageCentreListsSystemMessagesAndTradeReminders() throws Exception {
        TestSupport.logIn("13800000001");
        // One order is opened and then every open order is closed, so the trade reminders should
        // hold exactly one closing.
        PositionsTest.order("HSI", 1);
        AtomicInteger closed = new AtomicInteger();
        CloseOrderRequest close = new CloseOrderRequest();
        close.setCallback(new CloseOrderRequest.CloseOrderCallback() {
            public void onResponse(Response response) {
                closed.incrementAndGet();
            }

            public void onFailure() {
            }
        });
        close.submitAll();
        TestSupport.waitUntil(() -> closed.get() == 1);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AccountFragmentNew()).commitNow();
        host.findViewById(R.id.rl_msg_ceter).performClick();
        Intent intent = next(host);
        // Fails here with a clear message if the click started nothing.
        assertNotNull(intent);
        MsgCenterActivity centre = Robolectric.buildActivity(MsgCenterActivity.class, intent).setup().get();
        ListView list = (ListView) centre.findViewById(R.id.listView);
        // The adapter may not be set until the answer arrives, hence the null check before the
        // count.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("清明节休市安排", text(list.getAdapter().getView(0, null, list), R.id.sys_msg_item_title));

        // The trade tab fills the same list view, which then holds one reminder.
        centre.findViewById(R.id.tab_trade_msg).performClick();
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.tvMessage).startsWith("恒指 1手已平仓，盈亏"));
    }
}
