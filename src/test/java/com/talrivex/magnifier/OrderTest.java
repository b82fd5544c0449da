package com.talrivex.magnifier;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.order.OrderConfigureActivity;
import com.talrivex.magnifier.activity.order.QuickBuySettingActivity;
import com.talrivex.magnifier.fragment.order.BasePayConfigFragment;
import com.talrivex.magnifier.fragment.order.PayConfigFragment;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.OrderDataCache;
import com.talrivex.magnifier.widget.NumberEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.ApiServer;
import standin.QuoteServer;
import standin.State;
import unnamed.LocalPreferences;
import unnamed.MarketDataManager;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Placing orders from a product's quote page: market, conditional and quick orders, the quick-order
 * setup, and the lot and stop rules of the order form. 美原油 (CL) trades; its table has stops of
 * 100, 200, 300, 500, 800 and 1000 dollars a lot, margin 10 and fee 8 a lot.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private State.User user;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private Fragment quote;

    @Before
    public void setUp() throws Exception {
        ApiServer server = TestSupport.startServers();
        TestSupport.logIn("13800000001");
        user = server.state.usersByTele.get("13800000001");
        // As the app does when it starts, now that the servers run: the quote client connects.
        MarketDataManager.getInstance().loadAddresses();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // The hall, then the product's quote page, once a quote has reached it.
        ListView hall = (ListView) main.findViewById(R.id.list_view_hall);
        TestSupport.waitUntil(() -> find(hall, "美原油") != null);
        View row = find(hall, "美原油");
        while (row.getParent() != hall) {
            row = (View) row.getParent();
        }
        hall.performItemClick(row, hall.getPositionForView(row), 0);
        Fragment home = main.getFragment(0);
        TestSupport.waitUntil(() -> home.getChildFragmentManager().findFragmentByTag("QuotationMainFragment") != null);
        quote = home.getChildFragmentManager().findFragmentByTag("QuotationMainFragment");
        TestSupport.waitUntil(() -> !text(quote.getView(), R.id.buy_long_price).contains("-"));
    }

    /** The view showing this text, or null. */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A tap a moment after the last one, as a person taps. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens an order row of the form and picks one of its options. */
    private static void choose(BasePayConfigFragment form, int item, String option) {
        View row = form.getView().findViewById(item);
        tap(row);
        tap(find(row, option));
    }

    private static String value(BasePayConfigFragment form, int item) {
        return text(form.getView().findViewById(item), R.id.order_item_value);
    }

    /** The reference price a stop row shows ("参考价格52.07"). */
    private static double tipPrice(BasePayConfigFragment form, int item) {
        return Double.parseDouble(text(form.getView().findViewById(item), R.id.order_item_tip).substring(4));
    }

    /** The message of the alert dialog shown last, once one with a message is up. */
    private static String alertMessage() throws Exception {
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps a buy button of the quote page and builds the order screen it starts. */
    private ActivityController<OrderConfigureActivity> orderScreen(int button) throws Exception {
        tap(quote.getView().findViewById(button));
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(OrderConfigureActivity.class, intent);
    }

    /** Taps a buy button of the quote page and opens the order screen it starts, with its table. */
    private OrderConfigureActivity openOrder(int button) throws Exception {
        OrderConfigureActivity order = orderScreen(button).setup().get();
        TestSupport.waitUntil(() -> form(order, 0).getFeeRangeConfig() != null);
        return order;
    }

    /** The form shows the table's default stops, and the buy button places the order. */
    private static void placeDefaultOrder(OrderConfigureActivity order) throws Exception {
        assertEquals("-$200.00", value(form(order, 0), R.id.oi_input_stop_lost));
        tap(order.findViewById(R.id.lr_confirm_bt));
        TestSupport.waitUntil(order::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    private static BasePayConfigFragment form(OrderConfigureActivity order, int page) {
        return (BasePayConfigFragment) order.getSupportFragmentManager().getFragments().get(page);
    }

    /** The positions tab, once it lists a row showing this text. */
    private View positionsShowing(String text) throws Exception {
        main.switchTab(1);
        View positions = main.findViewById(R.id.listView_position);
        TestSupport.waitUntil(() -> find(positions, text) != null);
        return positions;
    }

    @Test
    public void marketOrderOpensAPositionAndTakesMarginAndFee() throws Exception {
        OrderConfigureActivity order = openOrder(R.id.buy_long_position);
        BasePayConfigFragment form = form(order, 0);
        choose(form, R.id.oi_buy_amount, "2手");
        choose(form, R.id.oi_input_stop_lost, "-$600.00");
        choose(form, R.id.oi_input_stop_profit, "$1000.00");
        // Long: the stop-loss price lies below the ask and the stop-profit price above it.
        double ask = Double.parseDouble(text(order.getWindow().getDecorView(), R.id.tv_price_market));
        assertTrue(tipPrice(form, R.id.oi_input_stop_lost) < ask && ask < tipPrice(form, R.id.oi_input_stop_profit));

        tap(order.findViewById(R.id.lr_confirm_bt));
        TestSupport.waitUntil(order::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // Margin (10 + 600 / 2) x 2 and fee 8 x 2.
        assertEquals(5000 - 620 - 16, user.cashAmt, 0.001);
        // The positions tab comes up and lists the new position.
        mainController.newIntent(shadowOf(order).getNextStartedActivity());
        assertEquals(1, main.getCurrentTab());
        View positions = positionsShowing("美原油");
        assertNotNull(find(positions, "2手"));
        assertNotNull(find(positions, "买涨"));
    }

    @Test
    public void orderBeyondTheBalanceOffersARecharge() throws Exception {
        OrderConfigureActivity order = openOrder(R.id.buy_long_position);
        BasePayConfigFragment form = form(order, 0);
        choose(form, R.id.oi_buy_amount, "10手");
        choose(form, R.id.oi_input_stop_lost, "-$10000.00");

        tap(order.findViewById(R.id.lr_confirm_bt));
        assertEquals("您的余额不足，请先充值", alertMessage());
        assertEquals("充值", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(order.isFinishing());
        assertEquals(5000, user.cashAmt, 0.001);
    }

    @Test
    public void quickOrderSetupSavesTheForm() throws Exception {
        tap(quote.getView().findViewById(R.id.btn_lightning));
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        QuickBuySettingActivity setting = Robolectric.buildActivity(QuickBuySettingActivity.class, intent).setup().get();
        PayConfigFragment form = (PayConfigFragment) setting.getSupportFragmentManager().findFragmentById(R.id.fg_pay_config);
        TestSupport.waitUntil(() -> form.getFeeRangeConfig() != null);
        choose(form, R.id.oi_buy_amount, "3手");
        choose(form, R.id.oi_input_stop_lost, "-$900.00");
        tap(setting.findViewById(R.id.agree_protocol_cb));
        tap(setting.findViewById(R.id.ll_confirm_button));

        assertEquals("您已成功设置快速下单", alertMessage());
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(setting.isFinishing());
        FuturesPayOrderData saved = LocalPreferences.getInstance().getQuickBuySetting(0, UserSession.getInstance().getAccountId(), "CL");
        assertEquals(3, saved.getCount());
        assertEquals(900, saved.getStopLoss(), 0.001);
        // The lots reset the stop-profit to the table's default for 3 lots.
        assertEquals(900, saved.getStopProfit(), 0.001);
    }

    @Test
    public void quickShortSendsTheSavedOrderWithoutTheOrderScreen() throws Exception {
        FuturesPayOrderData setting = new FuturesPayOrderData();
        setting.setCount(3);
        setting.setStopLoss(600);
        setting.setStopProfit(900);
        setting.setProductCode("CL");
        LocalPreferences.getInstance().savePayOrderData(0, UserSession.getInstance().getAccountId(), setting);

        tap(quote.getView().findViewById(R.id.buy_short_position_quick));
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(5000 - 630 - 24, user.cashAmt, 0.001);
        View positions = positionsShowing("买跌");
        assertNotNull(find(positions, "3手"));
    }

    @Test
    public void conditionalOrderFillsOnceThePriceCrossesItsTrigger() throws Exception {
        OrderConfigureActivity order = openOrder(R.id.buy_long_position);
        // A swipe to the left turns the order pager to the conditional page.
        ViewPager pager = (ViewPager) order.findViewById(R.id.viewPager);
        long time = android.os.SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, pager.getWidth() * (0.9f - i * 0.1f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 90, MotionEvent.ACTION_UP, pager.getWidth() * 0.1f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("确认委托", text(order.getWindow().getDecorView(), R.id.tv_price_market));

        // The condition dialog starts at the ask; five ticks down is the trigger "long at or below".
        tap(order.findViewById(R.id.lr_confirm_bt));
        Dialog condition = ShadowDialog.getLatestDialog();
        NumberEditText less = (NumberEditText) condition.findViewById(R.id.net_less);
        double ask = Double.parseDouble(less.getText());
        for (int i = 0; i < 5; i++) {
            tap(less.findViewById(R.id.number_minus));
        }
        assertEquals(ask - 0.05, Double.parseDouble(less.getText()), 1e-9);
        tap(condition.findViewById(R.id.btn_positive));
        TestSupport.waitUntil(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "委托成功，点击查看委托单") != null);
        // The progress spinner shown while the order was sent is gone.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.spinner) != null));
        assertEquals(5000, user.cashAmt, 0.001);

        // 1 lot with the default stops: margin 10 + 200 and fee 8 once it fills.
        QuoteServer.setPrice("CL", 50);
        TestSupport.waitUntil(() -> user.cashAmt == 5000 - 218);
        positionsShowing("美原油");
    }

    @Test
    public void lotsRescaleTheStopsAndOnlyACachedOrderWithinTheTableReturns() throws Exception {
        String account = UserSession.getInstance().getAccountId();
        LocalPreferences.getInstance().saveOrderCache(0, account, "CL", new OrderDataCache(3, 900, 600));
        OrderConfigureActivity order = openOrder(R.id.buy_short_position);
        BasePayConfigFragment form = form(order, 0);
        assertEquals("3", value(form, R.id.oi_buy_amount));
        assertEquals("-$600.00", value(form, R.id.oi_input_stop_lost));
        assertEquals("$900.00", value(form, R.id.oi_input_stop_profit));
        // Short: the stop-loss price lies above the bid, the stop-profit price below it, (600 + 900)
        // dollars over 3 lots at 10 dollars a tick of 0.01 apart.
        assertEquals(0.5, tipPrice(form, R.id.oi_input_stop_lost) - tipPrice(form, R.id.oi_input_stop_profit), 0.0001);

        // New lots scale the options and reset the stops to the defaults (200 and 300 a lot).
        choose(form, R.id.oi_buy_amount, "5手");
        assertEquals("-$1000.00", value(form, R.id.oi_input_stop_lost));
        assertEquals("$1500.00", value(form, R.id.oi_input_stop_profit));
        assertNotNull(find(form.getView().findViewById(R.id.oi_input_stop_lost), "-$5000.00"));
        // Stops are picked after the lots.
        form.resetInputs();
        tap(form.getView().findViewById(R.id.oi_input_stop_lost));
        assertEquals("请先选择买入手数", ShadowToast.getTextOfLatestToast());
        order.finish();

        // Lots and a stop-profit outside the table give way to the defaults.
        LocalPreferences.getInstance().saveOrderCache(0, account, "CL", new OrderDataCache(20, 100000, 4000));
        order = openOrder(R.id.buy_short_position);
        form = form(order, 0);
        assertEquals("1", value(form, R.id.oi_buy_amount));
        assertEquals("-$200.00", value(form, R.id.oi_input_stop_lost));
        assertEquals("$300.00", value(form, R.id.oi_input_stop_profit));
    }

    @Test
    public void theFormTakesATableThatArrivesBeforeItsPageIsBuilt() throws Exception {
        ActivityController<OrderConfigureActivity> screen = orderScreen(R.id.buy_long_position).create();
        ViewPager pager = (ViewPager) screen.get().findViewById(R.id.viewPager);
        TestSupport.waitUntil(() -> ((BasePayConfigFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).getFeeRangeConfig() != null);
        placeDefaultOrder(screen.start().resume().visible().get());
    }

    @Test
    public void aTurnedOrderScreenStillPlacesTheOrder() throws Exception {
        ActivityController<OrderConfigureActivity> screen = orderScreen(R.id.buy_long_position).setup();
        screen.recreate();
        TestSupport.waitUntil(() -> form(screen.get(), 0).getFeeRangeConfig() != null);
        placeDefaultOrder(screen.get());
    }
}
