/*
 * Drives the positions tab of MainActivity and its follow-on screens through Robolectric, against
 * the ApiServer and QuoteServer that setUp starts with a user logged in. Most tests place orders
 * straight through OrderPayment (order, form), open the tab with openTab and poll with
 * TestSupport.waitUntil until the list and header catch up with the server. Prices pushed with
 * QuoteServer.setPrice move live profit and trigger stops. settledProfit reads what the server
 * booked on closing, so expected balances can include it. The last three tests check
 * PositionOrder's profit and trailing-stop rules on objects built by Gson, with no UI.
 */
package com.talrivex.magnifier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.discover.TradingToRemindActivity;
import com.talrivex.magnifier.activity.order.EntrustingOrderActivity;
import com.talrivex.magnifier.activity.position.PositionEditActivity;
import com.talrivex.magnifier.model.newmodel.ConditionPayResponse;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import standin.ApiServer;
import standin.QuoteServer;
import standin.State;
import unnamed.OrderPayment;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The positions tab (MainActivity tab 1): live profit, closing one or all, the stop editor, a
 * position's details and the pending entrust orders; then the profit rule of PositionOrder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class PositionsTest {

    /**
     * Kept so tests can change the server's state directly, as the market-status test does, or
     * lock it, as the stay-night test does.
     */
    private ApiServer server;
    /**
     * The server's own record of the logged-in user; tests read its cashAmt to check balances
     * without going through the UI.
     */
    private State.User user;
    /**
     * Set by openTab or the logged-out test; follow and the pause/resume reload start from the
     * activity it holds.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServers();
        TestSupport.logIn("13800000001");
        // Looked up only after logIn, so this is the record the server updates as orders are
        // placed and closed.
        user = server.state.usersByTele.get("13800000001");
    }

    /** A one-lot market order with the widest stops ($1000 a lot), placed as the order screen does. */
    static void order(String code, int tradeType) throws Exception {
        // A one-slot array lets the anonymous callback hand its result back to the polling thread.
        // Success stores the Response and failure stores the VolleyError, so the wait also ends on
        // a failure. The cast in the assertion then throws ClassCastException instead of hanging.
        final Object[] answer = new Object[1];
        OrderPayment.pay(form(code, tradeType), "test", new OrderPayment.PayCallback() {
            public void onPayStart(Request<Response<Object>> request) {
            }

            public void onPaySuccess(Response<Object> response) {
                answer[0] = response;
            }

            public void onPayFailure(VolleyError error) {
                answer[0] = error;
            }
        });
        TestSupport.waitUntil(() -> answer[0] != null);
        assertTrue(((Response<?>) answer[0]).isSuccess());
    }

    /**
     * Builds one lot with both stops at $1000. The external id joins code, trade type and
     * System.nanoTime(), so two orders of the same product and direction still get different ids.
     */
    static FuturesPayOrderData form(String code, int tradeType) {
        FuturesPayOrderData form = new FuturesPayOrderData();
        form.setCount(1);
        form.setStopProfit(1000);
        form.setStopLoss(1000);
        form.setTradeType(tradeType);
        form.setProductCode(code);
        form.setExternalId(code + tradeType + System.nanoTime());
        return form;
    }

    /** The positions tab as the tab bar opens it, once it lists this many positions. */
    private ListView openTab(int positions) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup bar = (ViewGroup) controller.get().findViewById(R.id.main_tab_bar);
        // Child 1 of the tab bar is the positions tab; clicking it goes through the same path a
        // user's tap does.
        bar.getChildAt(1).performClick();
        ListView list = (ListView) controller.get().findViewById(R.id.listView_position);
        // Needs both the adapter count without headers and the laid-out child count, which is
        // positions + 1 because of the header row. row() searches only laid-out children, so the
        // rows must be drawn and not just counted. openTab(0) waits for the header alone.
        TestSupport.waitUntil(() -> rows(list) == positions && list.getChildCount() == positions + 1);
        return list;
    }

    private static int rows(ListView list) {
        // Header views count as adapter items, so they are taken off; for example, 3 items with 1
        // header give 2 positions.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** The row that shows the position in this product. */
    private static View row(ListView list, String name) {
        // Only the views currently laid out are searched, not the adapter. The header has no
        // R.id.name view, so the null check skips it.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.name);
            if (nameView != null && nameView.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + name);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The amount a text such as "+12.50美元" or "可用资金  2964.00美元" shows. */
    private static double amount(String text) {
        // Removes everything except digits, minus signs and dots. "+12.50美元" becomes 12.50 and
        // "可用资金  2964.00美元" becomes 2964.00. A text holding two numbers would run them together.
        return Double.parseDouble(text.replaceAll("[^-0-9.]", ""));
    }

    private static String header(ListView list, int id) {
        // The header views sit outside the list's rows, so they are found from the list's root
        // view.
        return text(list.getRootView(), id);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        // Waits for the started intent and checks that it targets the expected class. It then sets
        // up that activity with the same intent, so the extras the tab put in reach it.
        TestSupport.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The profits the server settled, newest last. */
    @SuppressWarnings("unchecked")
    static double settledProfit(int newest) throws Exception {
        // Reaches TradeApi's static field instance and its settlements list by reflection, then
        // sums lossProfit over the last `newest` entries. For example, newest = 2 adds the two
        // most recent settlements. subList throws if the list holds fewer entries than asked for.
        Field instance = Class.forName("standin.TradeApi").getDeclaredField("instance");
        instance.setAccessible(true);
        Object trade = instance.get(null);
        Field settlements = trade.getClass().getDeclaredField("settlements");
        settlements.setAccessible(true);
        double sum = 0;
        List<Object> list = (List<Object>) settlements.get(trade);
        for (Object settlement : list.subList(list.size() - newest, list.size())) {
            Field profit = settlement.getClass().getDeclaredField("lossProfit");
            profit.setAccessible(true);
            sum += profit.getDouble(settlement);
        }
        return sum;
    }

    @Test
    public void listsPositionsWithProfitThatFollowsPushedPrices() throws Exception {
        // Trade type 1 is long (shown as 买涨) and 2 is short (买跌), as the assertions below check.
        order("CL", 1);
        order("GC", 2);
        ListView list = openTab(2);
        // Margin $1010 and fee $8 of each order are gone from the $5000.
        assertEquals("可用资金  2964.00美元", header(list, R.id.tv_balance));
        View crude = row(list, "美原油");
        assertEquals("买涨", text(crude, R.id.trade_type));
        // Both stops come from form(): $1000 on one lot.
        assertEquals("1000.0美元止盈 1000.0美元止损 ", text(crude, R.id.stop_loss_profit));
        assertEquals("买跌", text(row(list, "美黄金"), R.id.trade_type));

        // Long crude 50 cents (50 ticks of $10) up, short gold $3 (30 ticks of $10) down; the
        // pushed prices walk a few ticks on from there.
        double crudeBuy = Double.parseDouble(text(crude, R.id.points).split("→")[0]);
        double goldBuy = Double.parseDouble(text(row(list, "美黄金"), R.id.points).split("→")[0]);
        QuoteServer.setPrice("CL", crudeBuy + 0.5);
        QuoteServer.setPrice("GC", goldBuy - 3);
        // The tolerance of 60 absorbs the few ticks the pushed prices drift past the set price.
        TestSupport.waitUntil(() -> Math.abs(amount(text(row(list, "美原油"), R.id.earnings)) - 500) < 60
                && Math.abs(amount(text(row(list, "美黄金"), R.id.earnings)) - 300) < 60);
        double total = amount(text(row(list, "美原油"), R.id.earnings)) + amount(text(row(list, "美黄金"), R.id.earnings));
        // The header's total profit must equal the sum of the two rows as shown, not the target
        // amounts.
        assertEquals(total, amount(header(list, R.id.tv_total_profit)), 0.001);
    }

    /** Long crude and short gold on the tab, then the crude position closed with its row's button. */
    private ListView closeCrudeOfTwo() throws Exception {
        order("CL", 1);
        order("GC", 2);
        ListView list = openTab(2);
        // Only the crude row's close button is used, so the gold position must stay.
        row(list, "美原油").findViewById(R.id.close_out).performClick();
        TestSupport.waitUntil(() -> rows(list) == 1);
        return list;
    }

    @Test
    public void closingOnePositionGivesMarginAndProfitBack() throws Exception {
        ListView list = closeCrudeOfTwo();
        // Polls until the balance passes 3000, which means the 1010 margin has come back: 2964 +
        // 1010 = 3974 plus or minus the settled profit.
        TestSupport.waitUntil(() -> header(list, R.id.tv_balance).startsWith("可用资金  3"));
        assertEquals("平仓成功", ShadowToast.getTextOfLatestToast());
        // Child 0 is the header, so child 1 is the one remaining position.
        assertEquals("美黄金", text(list.getChildAt(1), R.id.name));
        assertEquals(2964 + 1010 + settledProfit(1), user.cashAmt, 0.001);
        assertEquals(user.cashAmt, amount(header(list, R.id.tv_balance)), 0.001);
    }

    @Test
    public void closeAllEmptiesTheList() throws Exception {
        order("CL", 1);
        order("HSI", 2);
        ListView list = openTab(2);
        list.getRootView().findViewById(R.id.btn_close_all).performClick();
        View empty = controller.get().findViewById(R.id.layout_no_position);
        TestSupport.waitUntil(() -> rows(list) == 0 && empty.getVisibility() == View.VISIBLE);
        assertEquals("平仓成功", ShadowToast.getTextOfLatestToast());
        // The margins come back in full, so only two fees of $8 and the settled profit of both
        // positions change the starting $5000.
        assertEquals(5000 - 16 + settledProfit(2), user.cashAmt, 0.001);
    }

    /** The user's trade reminders, once the page lists this many. */
    private static ListView reminders(int rows) throws Exception {
        TradingToRemindActivity page = Robolectric.buildActivity(TradingToRemindActivity.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.listView);
        // Polls until the adapter exists and holds exactly this many rows; reminders(0) therefore
        // also passes on an empty list.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void closedPositionsShowInTheUsersTradeRemindersNewestFirst() throws Exception {
        ListView list = closeCrudeOfTwo();
        // Read before close-all, because afterwards settledProfit(1) returns the gold settlement.
        double crudeProfit = settledProfit(1);
        list.getRootView().findViewById(R.id.btn_close_all).performClick();
        TestSupport.waitUntil(() -> rows(list) == 0);

        ListView reminders = reminders(2);
        // Views come straight from the adapter, so the check does not depend on layout; position 0
        // is the newest close.
        View newest = reminders.getAdapter().getView(0, null, reminders);
        // %+.2f always shows a sign, so 30 prints as +30.00 and -12.5 as -12.50; Locale.US keeps
        // the dot as decimal separator.
        assertEquals(String.format(Locale.US, "美黄金 1手已平仓，盈亏%+.2f", settledProfit(1)), text(newest, R.id.tvMessage));
        assertTrue(text(newest, R.id.tvTime).startsWith("今天  "));
        assertEquals(String.format(Locale.US, "美原油 1手已平仓，盈亏%+.2f", crudeProfit),
                text(reminders.getAdapter().getView(1, null, reminders), R.id.tvMessage));

        TestSupport.logIn("13800000002");
        // After another user logs in, the page lists none of the first user's closes.
        reminders(0);
    }

    @Test
    public void aStopThatThePriceReachesClosesThePosition() throws Exception {
        order("CL", 1);
        ListView list = openTab(1);
        double buy = Double.parseDouble(text(row(list, "美原油"), R.id.points).split("→")[0]);
        // $1000 of loss is 100 ticks down; the loss is held to the margin.
        QuoteServer.setPrice("CL", buy - 1.2);
        TestSupport.waitUntil(() -> rows(list) == 0);
        // The settlement is capped at the 1010 margin, so the balance ends at 5000 - 8 - 1010 =
        // 3982.
        assertEquals(-1010, settledProfit(1), 0.001);
        assertEquals(5000 - 8 - 1010, user.cashAmt, 0.001);
    }

    @Test
    public void aClosedMarketHidesTheCloseButtons() throws Exception {
        order("CL", 1);
        ListView list = openTab(1);
        assertTrue(list.getRootView().findViewById(R.id.btn_close_all).isEnabled());
        // Marks the first product in the server's state as closed; the tab sees this only on its
        // next status poll.
        server.state.products.get(0).addProperty("marketStatus", 0);
        // The tab asks the market status every 15 s.
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        // Once the poll runs, the row's close label reads 已闭市, the row's button is hidden and
        // close-all is disabled.
        TestSupport.waitUntil(() -> text(row(list, "美原油"), R.id.tv_close_out).equals("已闭市"));
        assertEquals(View.GONE, row(list, "美原油").findViewById(R.id.close_out).getVisibility());
        assertFalse(list.getRootView().findViewById(R.id.btn_close_all).isEnabled());
    }

    @Test
    public void changingTheStopLossShowsTheNewValue() throws Exception {
        order("CL", 1);
        ListView list = openTab(1);
        row(list, "美原油").findViewById(R.id.edit).performClick();
        PositionEditActivity editor = follow(controller.get(), PositionEditActivity.class);
        TextView confirm = (TextView) editor.findViewById(R.id.tv_confirm);
        View stopLoss = editor.findViewById(R.id.oi_input_stop_lost);
        // Waits for the editor to load the order's $1000 stop loss; until something changes,
        // confirm stays disabled.
        TestSupport.waitUntil(() -> text(stopLoss, R.id.order_item_value).equals("-$1000.00"));
        assertFalse(confirm.isEnabled());

        stopLoss.performClick();
        option(stopLoss, "-$500.00").performClick();
        // The pending value is shown in the stop_loss_new view, and confirm turns on.
        assertEquals("修改后止损 - 500.00", text(editor.findViewById(R.id.stop_loss_new), R.id.stop_loss_new));
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        TestSupport.waitUntil(editor::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Back on the tab, which reloads as it shows again.
        controller.pause().resume();
        // The list reloads on resume, so the row shows the new 500 stop loss next to the unchanged
        // 1000 stop profit.
        TestSupport.waitUntil(() -> text(row(list, "美原油"), R.id.stop_loss_profit).equals("1000.0美元止盈 500.0美元止损 "));
    }

    /** The stop editor of the crude position, once it shows the order's stop loss. */
    private PositionEditActivity editCrude() throws Exception {
        order("CL", 1);
        ListView list = openTab(1);
        row(list, "美原油").findViewById(R.id.edit).performClick();
        PositionEditActivity editor = follow(controller.get(), PositionEditActivity.class);
        TestSupport.waitUntil(() -> text(editor.findViewById(R.id.oi_input_stop_lost), R.id.order_item_value).equals("-$1000.00"));
        return editor;
    }

    @Test
    public void confirmStaysOnWhileAnyChangeIsPending() throws Exception {
        PositionEditActivity editor = editCrude();
        TextView confirm = (TextView) editor.findViewById(R.id.tv_confirm);
        View stopLoss = editor.findViewById(R.id.oi_input_stop_lost);
        View trail = editor.findViewById(R.id.chbox_trail_stop);
        // A ticked trailing stop, then the stop-loss options opened.
        trail.performClick();
        stopLoss.performClick();
        // Ticking the trailing stop counts as a change, even with the stop-loss options only
        // opened.
        assertTrue(confirm.isEnabled());
        // A new stop loss, then the trailing stop ticked off again.
        option(stopLoss, "-$500.00").performClick();
        trail.performClick();
        // The trailing stop is back as it started, but the new stop loss is still pending, so
        // confirm must stay on.
        assertTrue(confirm.isEnabled());
    }

    @Test
    public void stayNightTicksBeforeTheFeeTableArrives() throws Exception {
        order("CL", 1);
        ListView list = openTab(1);
        row(list, "美原油").findViewById(R.id.edit).performClick();
        TestSupport.waitUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        CheckBox stayNight;
        // The server answers nothing, the fee table included, until the box is ticked.
        synchronized (server.state) {
            // The editor is built inside the synchronized block, so its requests cannot be
            // answered before the box is ticked.
            PositionEditActivity editor = follow(controller.get(), PositionEditActivity.class);
            stayNight = (CheckBox) editor.findViewById(R.id.iv_stay_night);
            stayNight.performClick();
        }
        // The tick must hold even though the fee table had not arrived when it was made.
        assertTrue(stayNight.isChecked());
    }

    /**
     * The options grid is a group of lines, each holding TextView choices; the first exact text
     * match wins, and a missing option fails the test.
     */
    private static View option(View item, String text) {
        ViewGroup options = (ViewGroup) item.findViewById(R.id.order_item_options);
        for (int i = 0; i < options.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) options.getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) {
                if (((TextView) line.getChildAt(j)).getText().toString().equals(text)) {
                    return line.getChildAt(j);
                }
            }
        }
        throw new AssertionError("no option " + text);
    }

    @Test
    public void particularsOpenTheDetailsPage() throws Exception {
        order("GC", 2);
        ListView list = openTab(1);
        row(list, "美黄金").findViewById(R.id.particulars).performClick();
        PositionEditActivity editor = follow(controller.get(), PositionEditActivity.class);
        // The particulars button opens the same editor, but on page 1 with radio_1 checked, rather
        // than on the stop editor page.
        assertEquals(1, ((ViewPager) editor.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(((RadioButton) editor.findViewById(R.id.radio_1)).isChecked());
        assertEquals("GC", text(editor.getWindow().getDecorView(), R.id.tv_trade_variety));
        assertEquals("买跌", text(editor.getWindow().getDecorView(), R.id.tv_trade_type));
        // The margin is 10 plus the $1000 stop loss of the one lot.
        assertEquals("1010.00美元", text(editor.getWindow().getDecorView(), R.id.tv_trade_margin));
        assertEquals("市价买入", text(editor.getWindow().getDecorView(), R.id.tv_buy_type));
    }

    @Test
    public void pendingEntrustOrdersAreCountedAndListed() throws Exception {
        FuturesPayOrderData form = form("CL", 1);
        final Object[] answer = new Object[1];
        // Fills only when the ask falls to $10.
        OrderPayment.conditionPay(form, 10, OrderPayment.TRIGGER_AT_OR_BELOW, "test", new OrderPayment.ConditionPayCallback() {
            public void onPayStart(Request<Response<ConditionPayResponse>> request) {
            }

            public void onPaySuccess(Response<ConditionPayResponse> response) {
                answer[0] = response;
            }

            public void onPayFailure(VolleyError error) {
                answer[0] = error;
            }
        });
        // Either outcome ends the wait; the assertions below show whether the entrust order was
        // accepted.
        TestSupport.waitUntil(() -> answer[0] != null);
        // No positions yet, so the tab is ready once only its header is laid out.
        ListView list = openTab(0);
        View entrust = list.getRootView().findViewById(R.id.lay_entrust_count);
        // The pending condition order is counted in the header, not in the positions list.
        TestSupport.waitUntil(() -> text(entrust, R.id.tv_entrust_count).equals("1 单尚未执行的委托单"));
        entrust.performClick();
        EntrustingOrderActivity entrusts = follow(controller.get(), EntrustingOrderActivity.class);
        ListView orders = (ListView) entrusts.findViewById(R.id.lv_orders);
        TestSupport.waitUntil(() -> orders.getChildCount() == 1);
        assertEquals("美原油  买涨  1手", text(orders.getChildAt(0), android.R.id.text1));
        // The second line starts with the $10 trigger price.
        assertTrue(text(orders.getChildAt(0), android.R.id.text2).startsWith("10.0  "));
    }

    @Test
    public void loggedOutTheTabOffersLoginAndRegister() throws Exception {
        // With the session cleared, the tab shows the no-login layout and hides the content.
        UserSession.getInstance().clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_content).getVisibility());
        main.findViewById(R.id.btn_login).performClick();
        // getNextStartedActivity consumes the intent it returns, so the register check that
        // follows sees only the second one.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static PositionOrder position(String json) {
        // Builds a PositionOrder straight from the JSON fields, so the profit rules can be checked
        // without a server or quote.
        return new Gson().fromJson(json, PositionOrder.class);
    }

    @Test
    public void profitOfALongPositionSellsAtTheBid() {
        // 11 ticks of $10 a lot at rate 0.1234: 13.574 rounds to 13.57 a lot, times 3 lots.
        PositionOrder order = position("{tradeType:1,sysBuyAvgPrice:52.30,bidPrice:52.41,askPrice:52.43,"
                + "jumpValue:0.01,jumpPrice:10,rate:0.1234,holdCount:3}");
        assertEquals(40.71, order.getProfit(), 1e-9);
        // getProfitOrigin applies no rate: 110 dollars a lot times 3 lots is 330.
        assertEquals(330, order.getProfitOrigin(), 1e-9);
        // A long position closes by selling, so its sale price is the bid, 52.41, not the ask.
        assertEquals(52.41, order.getSalePrice(), 1e-9);
        // No quote yet: no profit.
        assertEquals(0, position("{tradeType:1,sysBuyAvgPrice:52.30,askPrice:52.43,jumpValue:0.01,jumpPrice:10,holdCount:1}").getProfit(), 0);
    }

    @Test
    public void aShortTrailingStopStartsAtTheFirstAsk() {
        PositionOrder order = position("{tradeType:2,productCode:CL,trailStopLoss:1,sysBuyAvgPrice:52.30,holdCount:1}");
        PositionOrder.updateMovePrice(java.util.Collections.singletonList(order),
                new Gson().fromJson("{productName:CL,askPrice1:52.28,bidPrice1:52.26}", FuturesQuotaData.class));
        // updateMovePrice sets a short's move-stop price from the quote's askPrice1, 52.28, when
        // the quote's productName matches the order's product.
        assertEquals(52.28, order.getMoveStopPriceVal(), 1e-9);
    }

    @Test
    public void profitOfAShortPositionBuysBackAtTheAsk() {
        // 3 ticks of $10 a lot down from the sale, at rate 6.5, on 2 lots.
        PositionOrder order = position("{tradeType:2,sysBuyAvgPrice:1280.5,bidPrice:1279.9,askPrice:1280.2,"
                + "jumpValue:0.1,jumpPrice:10,rate:6.5,holdCount:2}");
        // 1280.5 - 1280.2 = 0.3, which is 3 ticks of 0.1 at $10 each: 30 a lot. Two lots give 60,
        // and at rate 6.5 that is 390.
        assertEquals(390, order.getProfit(), 1e-9);
        assertEquals(60, order.getProfitOrigin(), 1e-9);
        order.setAskPrice(1280.8);
        // An ask of 1280.8 is 3 ticks above the sale price, so the same sums turn negative: -390.
        assertEquals(-390, order.getProfit(), 1e-9);
    }
}
