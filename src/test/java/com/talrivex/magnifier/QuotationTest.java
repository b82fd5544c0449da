/*
 * Robolectric tests that drive the quote page against the local API and quote servers started in
 * setUp. Each test opens a product's quote page by clicking that product's row in the hall or
 * practice list, then reads the page's views. Helpers search the view tree by type or by exact
 * text, read the header price and pick K-line periods in the popup grid. The tests check price
 * updates across a tab switch, trend and candle contents, that closed pages stop taking quotes,
 * the closed-market order dialog, chart parsing and URLs, and resubscription after the quote
 * server restarts. State shared between steps lives in the MarketDataManager singleton and
 * QuoteServer's static prices.
 */
package com.talrivex.magnifier;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.LineData;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.order.OrderConfigureActivity;
import com.talrivex.magnifier.activity.simulation.NewSimulationPracticeActivity;
import com.talrivex.magnifier.chart.KLineView;
import com.talrivex.magnifier.chart.TrendView;
import com.talrivex.magnifier.fragment.QuotationHomeFragment;
import com.talrivex.magnifier.model.chart.KLineModel;
import com.talrivex.magnifier.model.chart.TrendViewModel;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ApiServer;
import standin.QuoteServer;
import unnamed.ChartUtils;
import unnamed.MarketDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuotationTest {

    /**
     * Handle from startServers; tests use its quoteServer() to push commands and to stop and
     * restart the quote server.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServers();
        // As App.onCreate does, now that the stand-ins are up: the quote server's address, then the TCP client.
        MarketDataManager.getInstance().loadAddresses();
        // A one-element array lets the anonymous callback set a flag that the lambda below can
        // read, since both may only capture effectively final locals.
        final boolean[] connected = {false};
        // Subscribes with no product code, so this callback only serves to notice that commands
        // arrive over the TCP connection.
        MarketDataManager.getInstance().subscribe(new MarketDataManager.QuotaCallback() {
            @Override
            public void onReconnect() {
            }

            @Override
            public void onMarketData(String marketData) {
            }

            @Override
            public void onCommand(String command) {
                connected[0] = true;
            }
        });
        // Pushes "ping" on every check, so whenever the client is connected a command reaches
        // onCommand. setUp returns only after one has arrived, so each test starts with a live
        // connection.
        TestSupport.waitUntil(() -> {
            server.quoteServer().pushCommand("ping");
            return connected[0];
        });
    }

    /** Opens the hall and taps the product's row, as a user does; answers the quote page's view. */
    private View openQuote(MainActivity activity, String code) throws Exception {
        // Uses the hall list and fragment 0 of MainActivity, which holds the quote page as a child
        // fragment.
        return openQuote((ListView) activity.findViewById(R.id.list_view_hall), (QuotationHomeFragment) activity.getFragment(0), code);
    }

    private static View openQuote(ListView list, QuotationHomeFragment home, String code) throws Exception {
        // Waits for more than one row. Rows need not all be products, which is why the loop below
        // checks each item's type.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ProductListItem && ((ProductListItem) item).getProduct().getProductCode().equals(code)) {
                // The loop does not stop at a match, so every row whose product code equals the
                // given code is clicked. The position is passed as the id as well.
                list.performItemClick(null, i, i);
            }
        }
        // Runs the child fragment transaction that the click committed, so the tagged fragment
        // exists for the lookup below. If no row matched, no fragment is found and getView throws
        // NullPointerException.
        home.getChildFragmentManager().executePendingTransactions();
        return home.getChildFragmentManager().findFragmentByTag("QuotationMainFragment").getView();
    }

    private static double price(View page) {
        String text = ((TextView) page.findViewById(R.id.tv_price_1)).getText().toString();
        // Only digits and dots count as a price, so placeholder text gives -1 and "price(...) > 0"
        // waits for a real quote. For example, "60.25" gives 60.25, while "--" or an empty text
        // gives -1.
        return text.matches("[0-9.]+") ? Double.parseDouble(text) : -1;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and pre-order, checking the root itself first. It returns the first view of
        // the type found, or null.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView withText(View view, String text) {
        // Matches the whole text exactly, not a part of it.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the K-line tab and picks a period in its popup. */
    private static void pickPeriod(View page, String tabText, int period) {
        // The tab is found by the label it shows now, which is the period picked last; the
        // day-period test passes "1分钟" after picking position 0. An unknown label makes withText
        // return null and this line throw.
        withText(page, tabText).performClick();
        // Takes the latest popup window known to the application and treats the first child of its
        // content view as the period grid.
        GridView grid = (GridView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        // The period is a grid position: the tests use 0 for one minute and 5 for day.
        grid.performItemClick(null, period, period);
    }

    @Test
    public void liveQuoteReachesTheHeaderAgainAfterAnotherTab() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openQuote(activity, "CL");
        assertEquals("美原油 CL", ((TextView) page.findViewById(R.id.title_bar_mid)).getText().toString());

        // Each wait allows 0.5 around the set price, so a quote near 60 counts.
        QuoteServer.setPrice("CL", 60);
        TestSupport.waitUntil(() -> Math.abs(price(page) - 60) < 0.5);

        // Away to the positions tab and back: the page takes the quotes again.
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.main_tab_bar);
        // Tab 1 and then tab 0. A price of 70, different from 60, shows that quotes arrive again
        // after the return.
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        QuoteServer.setPrice("CL", 70);
        TestSupport.waitUntil(() -> Math.abs(price(page) - 70) < 0.5);

        // Logged out, the header offers login and register.
        assertTrue(page.findViewById(R.id.btn_register).isShown());
        page.findViewById(R.id.btn_login).performClick();
        // getNextStartedActivity also removes the intent from the shadow's queue, so a later call
        // sees only newer starts.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trendChartShowsTodayAndFollowsTheQuote() throws Exception {
        View page = openQuote(Robolectric.buildActivity(MainActivity.class).setup().get(), "CL");
        TrendView trend = find(page, TrendView.class);
        // The trend data arrives asynchronously; this waits for at least one point before reading
        // labels.
        TestSupport.waitUntil(() -> trend.getLineData() != null && trend.getLineData().getYValCount() > 0);

        // Page 0: one point a minute since midnight.
        LineData data = trend.getLineData();
        Calendar now = Calendar.getInstance();
        // Minutes since midnight. For example, at 09:30 this is 570, and a chart with one point a
        // minute from 00:00 has 571 points. The assertion allows 2 minutes either way in case the
        // clock turns a minute while the test runs.
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        assertEquals("00:00", data.getXVals().get(0));
        assertTrue(data.getYValCount() + " points at minute " + minutes, Math.abs(data.getYValCount() - 1 - minutes) <= 2);

        QuoteServer.setPrice("CL", 60);
        TestSupport.waitUntil(() -> {
            LineData d = trend.getLineData();
            // Reads the value of the last point, which should follow the quote just set.
            return Math.abs(d.getDataSetByIndex(0).getEntryForIndex(d.getYValCount() - 1).getVal() - 60) < 0.5;
        });

        // The next minute's first quote is a new point after the last minute's, which keeps its label.
        data = trend.getLineData();
        // n is the last label index. The label at n-1 is kept so the check can show it is not
        // rewritten when a point is added.
        int n = data.getXValCount() - 1;
        String last = data.getXVals().get(n - 1);
        // Reads the hour and minute from the label of the last point. For example, "09:30" gives a
        // time of 09:31 on the next line, and a minute of 59 rolls into the next hour because
        // Calendar is lenient.
        String[] hhmm = data.getXVals().get(data.getYValCount() - 1).split(":");
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm[0]));
        next.set(Calendar.MINUTE, Integer.parseInt(hhmm[1]) + 1);
        trend.setFloatingPrice(61, next.getTimeInMillis());
        assertEquals(last, trend.getLineData().getXVals().get(n - 1));
        // The new point sits at list position n with x index n, right after the previous minute's
        // point.
        assertEquals(n, trend.getLineData().getDataSetByIndex(0).getEntryForIndex(n).getXIndex());
    }

    /** Taps the page's back button, later than the double-tap guard after the tap that opened it. */
    private static void close(View page, QuotationHomeFragment home) {
        // Advances the main looper's clock by one second and runs the tasks that fall due.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page.findViewById(R.id.title_bar_back).performClick();
        // Runs the fragment transaction of the back tap, so the page is removed before the caller
        // goes on.
        home.getChildFragmentManager().executePendingTransactions();
    }

    /** Another screen takes gold's quotes: once they come, the server has had the closed page's last word. */
    private static void assertNoMoreCrudeOil() throws Exception {
        final List<String> codes = new ArrayList<>();
        MarketDataManager.getInstance().subscribe(new MarketDataManager.QuotaCallback() {
            @Override
            public void onReconnect() {
                // After a reconnect the subscription is sent again, so the gold quotes keep
                // coming.
                MarketDataManager.getInstance().subscribe(this, "GC");
            }

            @Override
            public void onMarketData(String marketData) {
                // Parses each pushed quote and records its product name, which the checks compare
                // against product codes.
                codes.add(com.talrivex.magnifier.model.socket.SocketConfig.getQuotaData(marketData).getProductName());
            }

            @Override
            public void onCommand(String command) {
            }
        }, "GC");
        // The first gold quote shows the subscription is active. The list is then cleared, and the
        // three or more quotes that follow must not include crude oil.
        TestSupport.waitUntil(() -> codes.contains("GC"));
        codes.clear();
        TestSupport.waitUntil(() -> codes.size() >= 3);
        assertTrue(codes.toString(), !codes.contains("CL"));
    }

    @Test
    public void closedQuotePagesTakeNoMoreQuotes() throws Exception {
        // A hall product's page.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        QuotationHomeFragment home = (QuotationHomeFragment) activity.getFragment(0);
        View page = openQuote(activity, "CL");
        TestSupport.waitUntil(() -> price(page) > 0);
        close(page, home);
        assertNoMoreCrudeOil();

        // A points product's page, from the practice list.
        TestSupport.logIn("13800000001");
        NewSimulationPracticeActivity practice = Robolectric.buildActivity(NewSimulationPracticeActivity.class).setup().get();
        // The practice screen has its own quotation fragment, which holds the quote page.
        View points = openQuote((ListView) practice.findViewById(R.id.list_view_simulation), practice.getQuotationFragment(), "CL");
        TestSupport.waitUntil(() -> price(points) > 0);
        close(points, practice.getQuotationFragment());
        assertNoMoreCrudeOil();
    }

    @Test
    public void kLinePeriodSwitchChangesTheCandles() throws Exception {
        View page = openQuote(Robolectric.buildActivity(MainActivity.class).setup().get(), "CL");

        // Picked before the trend's first page has come. 1 minute: three pages of 100 closed bars merged, and the forming bar.
        pickPeriod(page, "K线图", 0);
        TestSupport.waitUntil(() -> find(page, KLineView.class) != null && find(page, KLineView.class).getCandleData() != null
                && find(page, KLineView.class).getCandleData().getYValCount() >= 300);
        CandleData minutes = find(page, KLineView.class).getCandleData();
        // Minute-based periods are labelled by hour and minute.
        assertTrue(minutes.getXVals().get(0).matches("\\d\\d:\\d\\d"));

        // Day: page 0 only, labelled by date.
        pickPeriod(page, "1分钟", 5);
        TestSupport.waitUntil(() -> {
            CandleData days = find(page, KLineView.class).getCandleData();
            return days != null && days.getXVals().get(0).matches("\\d\\d-\\d\\d");
        });
        // At most page 0's 100 bars plus one.
        assertTrue(find(page, KLineView.class).getCandleData().getYValCount() <= 101);
        // The tab now shows the label of the day period.
        assertTrue(withText(page, "日K").isShown());
    }

    @Test
    public void orderOnAClosedMarketShowsTheNextTradingTime() throws Exception {
        TestSupport.logIn("13800000001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The order is placed on NK, a product whose market the test expects to be closed.
        View page = openQuote(activity, "NK");
        // Later than the double-tap guard after the tap on the hall's row.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page.findViewById(R.id.buy_long_position).performClick();
        // The start may come after asynchronous work, so peekNextStartedActivity is checked
        // without taking the intent from the queue.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderConfigureActivity.class.getName(), order.getComponent().getClassName());
        // Builds the order screen from the intent the quote page started, so it receives the same
        // extras.
        Robolectric.buildActivity(OrderConfigureActivity.class, order).setup();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        // The expected next trading time is tomorrow at 08:00:00, formatted as year-month-day in
        // the device's time zone.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue(withText(dialog.getWindow().getDecorView(), "下一交易时间") != null);
        assertTrue(withText(dialog.getWindow().getDecorView(),
                new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 08:00:00") != null);
    }

    @Test
    public void chartPagesParse() {
        // An empty or "null" body: no points.
        assertTrue(ChartUtils.parseKLines("").isEmpty());
        assertTrue(ChartUtils.parseKLines("null").isEmpty());
        assertTrue(ChartUtils.parseTrends(null).isEmpty());

        // Pages joined as the quote page joins them, oldest page first; a trailing comma adds nothing.
        String older = "[{\"closePrice\":1.5,\"timeStamp\":\"2026-01-02 09:00:00\"},{\"closePrice\":1.6,\"timeStamp\":\"2026-01-02 09:01:00\"}]";
        String newer = "[{\"closePrice\":1.7,\"timeStamp\":\"2026-01-02 09:02:00\"}]";
        // Two pages plus a trailing comma give three candles, in order across the pages.
        List<KLineModel> candles = ChartUtils.parseKLines(older + "," + newer + ",");
        assertEquals(3, candles.size());
        assertEquals(1.7f, candles.get(2).closePrice, 0.001);
        // The x index counts across the joined pages, so the third candle has index 2.
        assertEquals(2, candles.get(2).getXIndex());

        // The candles get one label each and a spare one for the forming bar.
        ArrayList<String> labels = new ArrayList<>();
        ChartUtils.fillCandleData(labels, new ArrayList<>(), candles, false);
        // Each label is the candle's time as hour and minute, and the empty string at the end is
        // the spare label.
        assertEquals("[09:00, 09:01, 09:02, ]", labels.toString());

        List<TrendViewModel> points = ChartUtils.parseTrends("[{\"lastPrice\":2.5,\"timeStamp\":\"2026-01-02 09:00:00\"}],[]");
        // The empty second page "[]" adds no points.
        assertEquals(1, points.size());
        assertEquals(2.5f, points.get(0).getVal(), 0.001);
        // Period position 5, the day, becomes type=1440, the number of minutes in a day.
        assertTrue(ChartUtils.buildChartUrl(2, "CL", 2, 5).endsWith("/futuresquota/chartData?productCode=CL&chart=2&type=1440&page=2"));
    }

    @Test
    public void tcpClientSubscribesAndSubscribesAgainAfterReconnecting() throws Exception {
        final List<String> codes = new ArrayList<>();
        // Holds the code to subscribe to after a reconnect, so the test can change it after
        // switching products.
        final String[] wanted = {"GC"};
        final AtomicInteger reconnects = new AtomicInteger();
        MarketDataManager.QuotaCallback callback = new MarketDataManager.QuotaCallback() {
            @Override
            public void onReconnect() {
                reconnects.incrementAndGet();
                MarketDataManager.getInstance().subscribe(this, wanted[0]);
            }

            @Override
            public void onMarketData(String marketData) {
                codes.add(com.talrivex.magnifier.model.socket.SocketConfig.getQuotaData(marketData).getProductName());
            }

            @Override
            public void onCommand(String command) {
                // Commands go into the same list as product names, which the "refresh" check below
                // relies on.
                codes.add(command);
            }
        };
        MarketDataManager.getInstance().subscribe(callback, "GC");
        TestSupport.waitUntil(() -> codes.contains("GC"));

        // Another code instead: only its quotes come.
        wanted[0] = "SI";
        // Unsubscribes before subscribing to the new code, so quotes for the old code stop.
        MarketDataManager.getInstance().unsubscribe("GC");
        MarketDataManager.getInstance().subscribe(callback, "SI");
        TestSupport.waitUntil(() -> codes.contains("SI"));
        codes.clear();
        // After the first silver quote the list is cleared, and the next three or more entries
        // must not include gold.
        TestSupport.waitUntil(() -> codes.size() >= 3);
        assertTrue(codes.toString(), !codes.contains("GC"));

        // The server goes away and comes back: the client connects again and the subscriber is told.
        int port = server.quoteServer().getPort();
        int before = reconnects.get();
        server.quoteServer().stop();
        server.quoteServer().start(port);
        TestSupport.waitUntil(() -> reconnects.get() > before);
        codes.clear();
        // Silver quotes come again because onReconnect subscribes anew with the code in wanted.
        TestSupport.waitUntil(() -> codes.contains("SI"));
        server.quoteServer().pushCommand("refresh");
        TestSupport.waitUntil(() -> codes.toString().contains("refresh"));
    }
}
