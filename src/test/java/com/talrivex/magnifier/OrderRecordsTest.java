/*
 * Checks the order records for a logged-in user with two settled orders: the list under its day
 * headers, a record's details, and "my orders" with its settled and entrust pages. setUp places a
 * CL order and a GC order through PositionsTest.order and closes both with
 * CloseOrderRequest.submitAll, waiting on its callback. Expected values such as profit are read by
 * reflection from TradeApi's static instance and its settlement list, so they come from the same
 * data the screens show, and one test edits a record's balanceDate there before opening the
 * screen. Helpers follow the next started activity and wait for a list to reach an exact child
 * count.
 */
package com.talrivex.magnifier;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.order.OrderDetailActivity;
import com.talrivex.magnifier.activity.order.OrderListActivity;
import com.talrivex.magnifier.activity.order.OrderRecordActivity;
import com.talrivex.magnifier.model.newmodel.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import standin.ApiServer;
import unnamed.CloseOrderRequest;
import unnamed.ResUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order records: the settled orders under their day, a record's details, and "my orders"
 * with its settled and entrust pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class OrderRecordsTest {

    /**
     * Today in yyyy-MM-dd, the form used by the day headers.
     */
    private String today;

    /** Long crude and short gold, both closed (一键平仓) as the positions tab closes them. */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        TestSupport.logIn("13800000001");
        PositionsTest.order("CL", 1);
        PositionsTest.order("GC", 2);
        // Holds either the Response or the string "failed"; after a failure, the cast to Response
        // below throws and setUp fails.
        final Object[] answer = new Object[1];
        CloseOrderRequest close = new CloseOrderRequest();
        close.setCallback(new CloseOrderRequest.CloseOrderCallback() {
            public void onResponse(Response response) {
                answer[0] = response;
            }

            public void onFailure() {
                answer[0] = "failed";
            }
        });
        close.submitAll();
        TestSupport.waitUntil(() -> answer[0] != null);
        assertTrue(((Response<?>) answer[0]).isSuccess());
        // Taken after closing, so it names the day the records were settled, as long as midnight
        // does not fall in between.
        today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        // Builds the next screen from the very intent that was started, so its extras reach it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static ListView list(View root, int rows) throws Exception {
        ListView list = (ListView) root.findViewById(R.id.lv_orders);
        // Waits for an exact count; a list with more or fewer children keeps the wait going.
        TestSupport.waitUntil(() -> list.getChildCount() == rows);
        return list;
    }

    /** The settlement records the stand-in keeps, oldest first. */
    @SuppressWarnings("unchecked")
    private static List<Object> settlements() throws Exception {
        // Returns the live settlement list held by TradeApi's static instance, not a copy, so
        // changing an entry changes what the screens later load.
        Field instance = Class.forName("standin.TradeApi").getDeclaredField("instance");
        instance.setAccessible(true);
        Object trade = instance.get(null);
        Field settlements = trade.getClass().getDeclaredField("settlements");
        settlements.setAccessible(true);
        return (List<Object>) settlements.get(trade);
    }

    private static Object field(Object settlement, String name) throws Exception {
        Field field = settlement.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(settlement);
    }

    /** The order link of the positions tab opens the records. */
    private static OrderRecordActivity openRecords() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        main.findViewById(R.id.tv_order).performClick();
        return follow(main, OrderRecordActivity.class);
    }

    @Test
    public void settledOrdersShowUnderTheirDay() throws Exception {
        OrderRecordActivity records = openRecords();
        ListView list = list(records.getWindow().getDecorView(), 2);
        // Newest first: gold was closed after crude.
        View gold = list.getChildAt(0);
        View crude = list.getChildAt(1);
        assertEquals("美黄金 1手", text(gold, R.id.futures_name));
        assertEquals("空", text(gold, R.id.tv_trade_type));
        assertEquals("手动平仓", text(gold, R.id.Sale_operation));
        double profit = ((Number) field(settlements().get(1), "lossProfit")).doubleValue();
        // The expected text is built from lossProfit: 12.5 gives "+12.50 美元" and -3 gives "-3.00
        // 美元", in the default locale's number format.
        assertEquals((profit >= 0 ? "+" : "") + String.format("%.2f", profit) + " 美元", text(gold, R.id.tv_profit));
        assertEquals("美原油 1手", text(crude, R.id.futures_name));
        assertEquals("多", text(crude, R.id.tv_trade_type));
        // One day header over both.
        assertEquals(today, text(gold, R.id.tv_pinned_time));
        assertEquals(View.VISIBLE, gold.findViewById(R.id.tv_pinned_time).getVisibility());
        assertEquals(View.GONE, crude.findViewById(R.id.tv_pinned_time).getVisibility());
    }

    @Test
    public void anOlderDayGetsItsOwnHeader() throws Exception {
        // Moves the older crude settlement to an earlier day. Crude then gets its own visible
        // header with the date part, and tv_date_and_time shows the date and the time on two
        // lines.
        Field date = settlements().get(0).getClass().getDeclaredField("balanceDate");
        date.setAccessible(true);
        date.set(settlements().get(0), "2024-03-05 21:30:00");
        ListView list = list(openRecords().getWindow().getDecorView(), 2);
        assertEquals(today, text(list.getChildAt(0), R.id.tv_pinned_time));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tv_pinned_time).getVisibility());
        assertEquals("2024-03-05", text(list.getChildAt(1), R.id.tv_pinned_time));
        assertEquals("2024-03-05\n21:30:00", text(list.getChildAt(1), R.id.tv_date_and_time));
    }

    @Test
    public void aRecordShowsItsDetailsAndBackReturnsToTheList() throws Exception {
        OrderRecordActivity records = openRecords();
        ListView list = list(records.getWindow().getDecorView(), 2);
        // The tip of row 1 (crude) opens the details as a fragment; executePendingTransactions
        // applies it, so its views can be found. Crude was ordered first, so its id is "1".
        list.getChildAt(1).findViewById(R.id.tip).performClick();
        records.getSupportFragmentManager().executePendingTransactions();
        View detail = records.findViewById(R.id.tv_order_id).getRootView();
        assertEquals("1", text(detail, R.id.tv_order_id));
        assertEquals("CL", text(detail, R.id.tv_trade_variety));
        assertEquals("买涨", text(detail, R.id.tv_buy_position_txt));
        assertEquals("1010.00 美元", text(detail, R.id.tv_trade_margin));
        assertEquals("手动平仓", text(detail, R.id.tv_sale_type));
        assertFalse(list.isShown());

        // The first Back pops the details fragment and shows the list again; only the second
        // finishes the screen.
        records.onBackPressed();
        records.getSupportFragmentManager().executePendingTransactions();
        assertTrue(list.isShown());
        assertFalse(records.isFinishing());
        records.onBackPressed();
        assertTrue(records.isFinishing());
    }

    @Test
    public void myOrdersHasSettledAndEntrustPagesASwipeApart() throws Exception {
        // A plain Activity is enough as host; startWithFundType starts OrderListActivity from it,
        // and follow builds that screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OrderListActivity.startWithFundType(host, 0);
        OrderListActivity orders = follow(host, OrderListActivity.class);
        ViewPager pager = (ViewPager) orders.findViewById(R.id.viewPager);
        TextView settle = (TextView) orders.findViewById(R.id.tab_settle);
        TextView entrust = (TextView) orders.findViewById(R.id.tab_entrust);
        ListView settled = list(pager.getChildAt(0), 2);
        // The selected tab's text is pure_black and the other's is txt_gary2.
        assertEquals(ResUtils.getColor(orders, R.color.pure_black), settle.getCurrentTextColor());
        // Here a record's details open as their own screen.
        settled.getChildAt(0).findViewById(R.id.tip).performClick();
        // Here row 0 is gold with order id "2", and its details open as OrderDetailActivity rather
        // than as a fragment.
        assertEquals("2", text(follow(orders, OrderDetailActivity.class).getWindow().getDecorView(), R.id.tv_order_id));

        // A real drag rather than setCurrentItem, so the tab colours are checked after a
        // touch-driven page change; the pager settles with a scroll, hence the wait.
        swipeLeft(pager);
        TestSupport.waitUntil(() -> pager.getCurrentItem() == 1);
        assertEquals(ResUtils.getColor(orders, R.color.pure_black), entrust.getCurrentTextColor());
        assertEquals(ResUtils.getColor(orders, R.color.txt_gary2), settle.getCurrentTextColor());
        // Tapping the settled tab turns the pager back to page 0.
        settle.performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    /** A finger drawn from the right edge most of the way to the left. */
    private static void swipeLeft(View view) {
        // Every event shares the down time. Ten moves of 8 % of the width, 20 ms apart, carry the
        // finger from 0.9 to 0.1 of the width, and the UP at 220 ms lands there too.
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float from = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, from - i * view.getWidth() * 0.08f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, from - view.getWidth() * 0.8f, y, 0));
    }

    @Test
    public void aTurnedRecordsScreenShowsOneList() throws Exception {
        // Recreating the screen must leave exactly one child in fragment_container, so the list
        // fragment is not present twice after a restore; both lists are awaited at two rows.
        ActivityController<OrderRecordActivity> records = Robolectric.buildActivity(OrderRecordActivity.class).setup();
        list(records.get().getWindow().getDecorView(), 2);
        records.recreate();
        list(records.get().getWindow().getDecorView(), 2);
        assertEquals(1, ((ViewGroup) records.get().findViewById(R.id.fragment_container)).getChildCount());
    }
}
