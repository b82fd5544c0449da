/*
 * Exercises the home tab's product hall against the servers that TestSupport.startServers
 * provides: the product rows, the price refresh, the ad banner, the status labels, the cached list
 * while the server is down, the position badges, and a quote reply without its percentage. Helpers
 * reach the hall's ListView through tab 0's QuotationHomeFragment. They count as product rows only
 * the children that hold a product_name view, since the same list also holds the banner and the
 * practice block. Replies arrive asynchronously, so each check waits on a condition through
 * TestSupport.waitUntil and advances the main looper wherever timed work is posted.
 */
package com.talrivex.magnifier;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.simulation.NewSimulationPracticeActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.fragment.QuotationHomeFragment;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.ApiServer;
import standin.QuoteServer;
import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.RequestBuilder;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: the product hall with its banner, live prices, status labels and position badges. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HallTest {

    /**
     * The handle from startServers; tests flip its down flag and swap its handlers.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServers();
    }

    @After
    public void tearDown() {
        // Puts the server back to answering, so a test that stopped midway with down set does not
        // carry that state on.
        server.down = false;
    }

    private static MainActivity openHall() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ListView list(MainActivity activity) {
        // Tab 0 is the hall; Fragment.getView is null until the fragment has created its views, so
        // this is only called after openHall's setup.
        QuotationHomeFragment home = (QuotationHomeFragment) activity.getFragment(0);
        return (ListView) home.getHallFragment().getView().findViewById(R.id.list_view_hall);
    }

    /** The product rows on screen. */
    private static List<View> rows(MainActivity activity) {
        List<View> rows = new ArrayList<>();
        ListView list = list(activity);
        // getChildCount covers only the children the ListView has attached, so rows outside the
        // laid-out area are not returned; the tall screen qualifier lets more of them fit.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.product_name) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static View row(MainActivity activity, String name) {
        for (View row : rows(activity)) {
            // Names are compared exactly; a null result is what callers treat as "not loaded yet".
            if (text(row, R.id.product_name).equals(name)) {
                return row;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabZeroListsTheServedProductsWithPricesAndBanner() throws Exception {
        MainActivity activity = openHall();
        // Waits for at least four product rows and for a first ask price other than "--", the text
        // a row shows before its quote arrives.
        TestSupport.waitUntil(() -> rows(activity).size() >= 4 && !text(rows(activity).get(0), R.id.ask_price).equals("--"));
        View oil = row(activity, "美原油");
        assertEquals("能源之王 波动大机会多", text(oil, R.id.advertisement));
        // The ask column holds a price with two decimals; the bid column holds the day's change as
        // a percent, with an optional minus sign, for example "-1.25%".
        assertTrue(text(oil, R.id.ask_price).matches("\\d+\\.\\d\\d"));
        assertTrue(text(oil, R.id.bid_price).matches("-?\\d+\\.\\d+%"));
        assertNotEquals(null, row(activity, "恒指"));
        // Every 5 s the rows on screen are quoted again: a move of the market reaches them.
        QuoteServer.setPrice("CL", 60);
        // Moves CL to 60, then runs the 5 s timer on the main looper; the new price is accepted
        // within 1 of 60, so a quote landing at 60.4 passes.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        TestSupport.waitUntil(() -> Math.abs(Double.parseDouble(text(row(activity, "美原油"), R.id.ask_price)) - 60) < 1);
        // The banner turns the served ads, one dot each; a tap opens the ad's page.
        TestSupport.waitUntil(() -> ((ViewGroup) list(activity).findViewById(R.id.pager_indicator)).getChildCount() == 2);
        ViewPager pages = ((ConvenientBanner<?>) list(activity).findViewById(R.id.pager_ads)).getViewPager();
        // Runs the banner's posted work so its pages exist before child 0 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        pages.getChildAt(0).performClick();
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue(ad.getStringExtra("url").matches("http://127\\.0\\.0\\.1:\\d+/m/ad/[12]"));

        // The simulated-practice block opens its screen.
        list(activity).findViewById(R.id.rl_simulated_practice).performClick();
        assertEquals(NewSimulationPracticeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingAProductOpensItsQuotePage() throws Exception {
        MainActivity activity = openHall();
        TestSupport.waitUntil(() -> row(activity, "恒指") != null);
        ListView list = list(activity);
        View row = row(activity, "恒指");
        // performItemClick takes an adapter position, which counts the header views; the first
        // visible position plus the child's index turns the on-screen row into that position.
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
        list.performItemClick(row, position, position);
        QuotationHomeFragment home = (QuotationHomeFragment) activity.getFragment(0);
        // The quote page is a child fragment tagged QuotationMainFragment, and it receives the
        // product serialized under "product"; the hall is hidden, not removed.
        TestSupport.waitUntil(() -> home.getChildFragmentManager().findFragmentByTag("QuotationMainFragment") != null);
        Product shown = (Product) home.getChildFragmentManager().findFragmentByTag("QuotationMainFragment")
                .getArguments().getSerializable("product");
        assertEquals("HSI", shown.getProductCode());
        assertTrue(home.getHallFragment().isHidden());
    }

    @Test
    public void statusLabelFollowsTheMarket() throws Exception {
        MainActivity activity = openHall();
        TestSupport.waitUntil(() -> row(activity, "日经指数") != null);
        // Each row's status label follows the market state the server gives for that product.
        assertEquals("交易中", text(row(activity, "美原油"), R.id.market_status));
        assertEquals("休息中", text(row(activity, "德指"), R.id.market_status));
        assertEquals("已休市", text(row(activity, "日经指数"), R.id.market_status));
    }

    @Test
    public void cachedListShowsWhenTheServerIsDown() throws Exception {
        MainActivity first = openHall();
        TestSupport.waitUntil(() -> row(first, "日经指数") != null);

        // With the server down, a fresh hall shows the CL row without any wait, so the list saved
        // by the first open is shown at once. The sleep and the idle let the failing request
        // finish, and the cached rows must still be there afterwards.
        server.down = true;
        MainActivity again = openHall();
        assertNotEquals(null, row(again, "美原油"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(null, row(again, "日经指数"));
    }

    @Test
    public void heldProductShowsItsPositionCount() throws Exception {
        // Logs in and buys CL twice with count 1 each, so the badge reads 持仓2组. A product that is
        // not held keeps its badge INVISIBLE, not GONE.
        TestSupport.logIn("13800000001");
        buy("CL");
        buy("CL");
        MainActivity activity = openHall();
        TestSupport.waitUntil(() -> row(activity, "美原油") != null
                && row(activity, "美原油").findViewById(R.id.score_holding_num).getVisibility() == View.VISIBLE);
        assertEquals("持仓2组", text(row(activity, "美原油"), R.id.score_holding_num));
        assertEquals(View.INVISIBLE, row(activity, "恒指").findViewById(R.id.score_holding_num).getVisibility());
    }

    @Test
    public void aQuotationWithoutPercentageShowsItsPriceAndDashes() throws Exception {
        // The original handler is kept and put back in finally, so a failed assertion cannot leave
        // the server serving quotes without percentages.
        ApiServer.Handler quotes = dropPercentages(server);
        try {
            MainActivity activity = openHall();
            TestSupport.waitUntil(() -> row(activity, "美原油") != null && !text(row(activity, "美原油"), R.id.ask_price).equals("--"));
            assertTrue(text(row(activity, "美原油"), R.id.ask_price).matches("\\d+\\.\\d\\d"));
            // Without a percentage the price still shows, and the bid column falls back to "--".
            assertEquals("--", text(row(activity, "美原油"), R.id.bid_price));
        } finally {
            server.on(QUOTES, quotes);
        }
    }

    /**
     * The path key under which the quote handler is registered on ApiServer.
     */
    static final String QUOTES = "product/fundProductQuotaVo";

    /** Makes the stand-in quote without the day's percentage; returns its own answer, to be put back. */
    @SuppressWarnings("unchecked")
    static ApiServer.Handler dropPercentages(ApiServer server) throws Exception {
        // Reads ApiServer's private handlers map by reflection to get the current quote handler.
        // The wrapper then calls that handler, strips "percentage" from each quote map in its
        // reply and returns the changed list.
        Field handlers = ApiServer.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ApiServer.Handler quotes = ((Map<String, ApiServer.Handler>) handlers.get(server)).get(QUOTES);
        server.on(QUOTES, call -> {
            List<Map<String, Object>> list = (List<Map<String, Object>>) quotes.handle(call);
            list.forEach(quote -> quote.remove("percentage"));
            return list;
        });
        return quotes;
    }

    /** A cash market order, sent as the order screen sends it. */
    private static void buy(String code) throws Exception {
        // A one-element array lets the callback lambda hand the reply back to this thread.
        final Response<?>[] answer = new Response<?>[1];
        new RequestBuilder<Response<Object>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/order/createOrder"))
                .param("token", UserSession.getInstance().getToken())
                .param("productCode", code).param("fundType", 0).param("tradeType", 1)
                .param("count", 1).param("stopLoss", 200).param("stopProfit", 300)
                .type(new TypeToken<Response<Object>>() {
                }.getType())
                .callback((HttpCallbacks.ResponseCallback<Response<Object>>) response -> answer[0] = response)
                .build().send(null);
        // Waits until the callback fires; the assertion message is the server's msg, so a refused
        // order says why.
        TestSupport.waitUntil(() -> answer[0] != null);
        assertTrue(answer[0].getMsg(), answer[0].isSuccess());
    }
}
