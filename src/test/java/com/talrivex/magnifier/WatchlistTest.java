/*
 * Exercises following and unfollowing products through the market screen, the edit screen and a
 * quote page opened from a product row, all reached after MainActivity's hall has loaded for the
 * logged-in user. setUp resets the servers, logs user 13800000002 in and waits until the hall list
 * holds five entries, so later screens find the followed products in the hall's cache. kindPage
 * taps a kind tab and fetches that ViewPager page by its fragment tag. editList opens a fresh edit
 * screen and waits for a row count, and name renders a row through the adapter so rows off screen
 * can be read too.
 */
package com.talrivex.magnifier;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.optional.OptionalEditActivity;
import com.talrivex.magnifier.activity.optional.OptionalMarketActivity;
import com.talrivex.magnifier.fragment.QuotationHomeFragment;
import com.talrivex.magnifier.fragment.quotation.QuotationMainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;
import standin.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watchlist of user 13800000002, who follows 美原油, 恒指 and 美黄金 (stubs/server/data/watchlist.json),
 * reached over the home screen as the app runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {

    /**
     * Kept so the quote-page test can deliver a new intent to this same main activity instead of
     * building another.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        TestSupport.logIn("13800000002");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The hall has listed (and cached) the three followed products, under its header and top row.
        TestSupport.waitUntil(() -> ((ListView) main.get().findViewById(R.id.list_view_hall)).getCount() == 5);
    }

    /** The market screen turned to a kind's tab by a tap, with that page's rows loaded. */
    private static ListView kindPage(OptionalMarketActivity market, int tab, int rows) throws Exception {
        // The tab strip fills once the kinds arrive; the tests use tabs 0, 1 and 2, naming them
        // energy, indices and metals.
        ViewGroup tabs = (ViewGroup) market.findViewById(R.id.mRadioGroup_content);
        TestSupport.waitUntil(() -> tabs.getChildCount() == 3);
        tabs.getChildAt(tab).performClick();
        // The tag follows the form FragmentPagerAdapter gives its pages, "android:switcher:" plus
        // the pager id and the position, so the page is found without reaching into the adapter.
        Fragment page = market.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + tab);
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        // Waits on getChildCount, the rows actually laid out, not getCount, so that getChildAt can
        // reach each row.
        TestSupport.waitUntil(() -> list.getChildCount() == rows);
        return list;
    }

    /**
     * The row is a position among laid-out children, which matches the adapter position only while
     * every row fits on screen.
     */
    private static CheckBox box(ListView list, int row) {
        return (CheckBox) list.getChildAt(row).findViewById(R.id.attention_status);
    }

    private static ListView editList(int rows) throws Exception {
        OptionalEditActivity edit = Robolectric.buildActivity(OptionalEditActivity.class).setup().get();
        ListView list = (ListView) edit.findViewById(R.id.optional_list);
        TestSupport.waitUntil(() -> list.getCount() == rows);
        return list;
    }

    private static String name(ListView list, int row) {
        // Renders the row through the adapter with no convertView, so rows that aren't laid out
        // can be read too.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_product_name)).getText().toString();
    }

    @Test
    public void addsProductsOfTwoKinds() throws Exception {
        OptionalMarketActivity market = Robolectric.buildActivity(OptionalMarketActivity.class).setup().get();
        // The indices tab lists three products: row 0 is already followed and row 1 is not.
        ListView indices = kindPage(market, 1, 3);
        assertEquals("恒指", ((TextView) indices.getChildAt(0).findViewById(R.id.product_name)).getText().toString());
        // Followed products, known from the hall's cache, are checked and locked.
        assertTrue(box(indices, 0).isChecked());
        assertFalse(box(indices, 0).isClickable());
        assertFalse(box(indices, 1).isChecked());

        // Clicking the box itself adds the product; the toast, and then the box turning checked
        // and unclickable, follow the server's answer.
        box(indices, 1).performClick();
        TestSupport.waitUntil(() -> "添加自选成功".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitUntil(() -> box(indices, 1).isChecked() && !box(indices, 1).isClickable());

        // Cleared so the next wait can't pass on the toast from the first add.
        ShadowToast.reset();
        ListView metals = kindPage(market, 2, 2);
        // Here the row's button layout is tapped instead of the checkbox, the other way to add a
        // product.
        metals.getChildAt(1).findViewById(R.id.layout_button).performClick();
        TestSupport.waitUntil(() -> "添加自选成功".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitUntil(() -> box(metals, 1).isChecked());

        // Three seed products plus two additions give five rows, with the new ones appended at
        // positions 3 and 4.
        ListView followed = editList(5);
        assertEquals("德指", name(followed, 3));
        assertEquals("美白银", name(followed, 4));
    }

    @Test
    public void visibleRowsFollowTheLivePrice() throws Exception {
        OptionalMarketActivity market = Robolectric.buildActivity(OptionalMarketActivity.class).setup().get();
        ListView metals = kindPage(market, 2, 2);
        TextView silver = (TextView) metals.getChildAt(1).findViewById(R.id.ask_price);
        // The silver ask first shows the seed price, 14 or 15 with three decimals.
        TestSupport.waitUntil(() -> silver.getText().toString().matches("1[45]\\.\\d{3}"));
        // The last visible row is asked again too, every five seconds.
        QuoteServer.setPrice("SI", 20);
        // Accepting 19 or 20 keeps the check independent of how the shown ask relates to the price
        // that was set.
        TestSupport.waitUntil(() -> silver.getText().toString().matches("(19|20)\\.\\d{3}"));
    }

    @Test
    public void aQuotationWithoutPercentageShowsItsPriceAndDashes() throws Exception {
        ApiServer server = ApiServer.start();
        // The quote handler is swapped for one whose answers lack the percentage, and the handler
        // it replaced is put back in finally, so later tests get full quotes.
        ApiServer.Handler quotes = HallTest.dropPercentages(server);
        try {
            OptionalMarketActivity market = Robolectric.buildActivity(OptionalMarketActivity.class).setup().get();
            ListView metals = kindPage(market, 2, 2);
            TextView silver = (TextView) metals.getChildAt(1).findViewById(R.id.ask_price);
            TestSupport.waitUntil(() -> silver.getText().toString().matches("1[45]\\.\\d{3}"));
            // The ask still renders normally while the bid column shows dashes.
            assertEquals("--", ((TextView) metals.getChildAt(1).findViewById(R.id.bid_price)).getText().toString());
        } finally {
            server.on(HallTest.QUOTES, quotes);
        }
    }

    @Test
    public void editScreenListsTheFollowedProducts() throws Exception {
        // The edit screen lists the three seed products in following order; for row 2 the info
        // line is checked instead of the name.
        ListView list = editList(3);
        assertEquals("美原油", name(list, 0));
        assertEquals("恒指", name(list, 1));
        assertEquals("避险首选", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_product_info)).getText().toString());
    }

    @Test
    public void removedProductIsGoneAfterReopening() throws Exception {
        ListView list = editList(3);
        // The row leaves the adapter at once, before the server's confirmation toast, so the count
        // is checked before waiting for that toast.
        list.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        assertEquals(2, list.getCount());
        TestSupport.waitUntil(() -> "删除自选成功".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh edit screen reloads the list, showing that the removal was stored: the middle
        // product is gone and the third moved up.
        ListView reopened = editList(2);
        assertEquals("美原油", name(reopened, 0));
        assertEquals("美黄金", name(reopened, 1));
    }

    @Test
    public void tappingAProductOpensItsQuotePage() throws Exception {
        OptionalMarketActivity market = Robolectric.buildActivity(OptionalMarketActivity.class).setup().get();
        // The energy tab lists a single product.
        ListView energy = kindPage(market, 0, 1);
        energy.performItemClick(energy.getChildAt(0), 0, 0);
        // Tapping a product starts MainActivity rather than the quote page directly.
        TestSupport.waitUntil(() -> shadowOf(market).peekNextStartedActivity() != null);
        Intent next = shadowOf(market).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Delivering the intent to the existing main activity through newIntent lets it route to
        // the quote page, as a running app would.
        main.newIntent(next);
        QuotationHomeFragment home = (QuotationHomeFragment) main.get().getFragment(0);
        // The quote page is added to the quotation home's child manager under its simple class
        // name, so it appears once that transaction has run.
        TestSupport.waitUntil(() -> home.getChildFragmentManager().findFragmentByTag(QuotationMainFragment.class.getSimpleName()) != null);
        View page = home.getChildFragmentManager().findFragmentByTag(QuotationMainFragment.class.getSimpleName()).getView();
        assertEquals("美原油 CL", ((TextView) page.findViewById(R.id.title_bar_mid)).getText().toString());
        // Opening the quote hides the hall fragment rather than removing it, and the main screen
        // stays on tab 0.
        assertTrue(home.getHallFragment().isHidden());
        assertEquals(0, main.get().getCurrentTab());
    }
}
