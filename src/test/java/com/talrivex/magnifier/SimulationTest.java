/*
 * Drives the points-trading practice screen and the holiday game screen under Robolectric,
 * asserting on what the user would see. Each test first resets server state and app singletons
 * through TestSupport.startServers, logs a seed user in by phone number where needed, builds the
 * activity, and polls the main looper with TestSupport.waitUntil until asynchronous answers
 * arrive. The texts helper flattens the visible TextViews under a view into one space-joined
 * string. Most assertions are therefore substring or exact matches on that string, including its
 * trailing space.
 */
package com.talrivex.magnifier;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.magnifier.activity.order.OrderConfigureActivity;
import com.talrivex.magnifier.activity.simulation.HolidayGameActivity;
import com.talrivex.magnifier.activity.simulation.NewSimulationPracticeActivity;
import com.talrivex.magnifier.fragment.quotation.QuotationMainFragment;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import standin.MarketApi;
import unnamed.LocalPreferences;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Simulated practice with points, and the holiday game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SimulationTest {

    /**
     * Runs before every test, so server state and the remembered session start afresh whatever
     * test ran before.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the screen is laid
     * out and has sent its first requests before a test starts polling.
     */
    private static NewSimulationPracticeActivity openPractice() {
        return Robolectric.buildActivity(NewSimulationPracticeActivity.class).setup().get();
    }

    /** The texts shown under a view, joined by spaces. */
    private static String texts(View view) {
        // isShown also checks every ancestor, so a hidden subtree is skipped as a whole; tab pages
        // that are off screen add no text.
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            // A TextView's children are never visited, and each text ends with a space, so joined
            // texts read like "A B " and exact matches must include the trailing space.
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        // Views that are neither text nor groups, such as images, add nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private static ListView quotes(Activity activity) {
        return (ListView) activity.findViewById(R.id.list_view_simulation);
    }

    @Test
    public void guestSeesTheLoginPrompt() throws Exception {
        NewSimulationPracticeActivity activity = openPractice();
        // With no login the floating login panel is visible, and the button only starts the login
        // screen; the test checks the started intent's class and never builds that screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.float_login).getVisibility());
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("com.talrivex.magnifier.activity.account.LoginActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quotesTabListsPointsProducts() throws Exception {
        TestSupport.logIn("13800000001");
        NewSimulationPracticeActivity activity = openPractice();
        // After login the panel is GONE, not merely INVISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.float_login).getVisibility());
        TestSupport.waitUntil(() -> texts(quotes(activity)).contains("美白银"));
        // The row's name and status TextViews are adjacent in traversal order, so they appear
        // joined by one space in the flattened text.
        assertTrue(texts(quotes(activity)).contains("美原油 交易中"));
        // Points products: the quote and order pages then trade them with points.
        assertEquals(1, ((ProductListItem) quotes(activity).getItemAtPosition(2)).getProduct().getFundType());
    }

    @Test
    public void buyingWithPointsSwitchesToThePositionsTab() throws Exception {
        TestSupport.logIn("13800000001");
        NewSimulationPracticeActivity activity = openPractice();
        TestSupport.waitUntil(() -> texts(quotes(activity)).contains("美原油"));
        ListView list = quotes(activity);
        // performItemClick needs the row view, its position and its id; the position is 2 here.
        list.performItemClick(list.getChildAt(2), 2, 2);
        // The tap puts the quote page into the quotation fragment's child manager asynchronously,
        // so the wait needs both the fragment registered and the buy button laid out and shown.
        TestSupport.waitUntil(() -> activity.getQuotationFragment().getChildFragmentManager()
                .findFragmentByTag(QuotationMainFragment.class.getSimpleName()) != null
                && activity.findViewById(R.id.buy_long_position) != null
                && activity.findViewById(R.id.buy_long_position).isShown());
        // Advancing the looper clock one second keeps the buy tap from being taken as a repeat of
        // the row tap.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.buy_long_position).performClick();
        // The order screen is started for a result, so it is looked for with the ForResult
        // variants rather than getNextStartedActivity.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult order = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1652, order.requestCode);

        // Robolectric doesn't launch the started screen itself, so it is built from the captured
        // intent; its confirm button is enabled only after its data has loaded.
        OrderConfigureActivity configure = Robolectric.buildActivity(OrderConfigureActivity.class, order.intent).setup().get();
        TestSupport.waitUntil(() -> configure.findViewById(R.id.lr_confirm_bt).isEnabled());
        configure.findViewById(R.id.lr_confirm_bt).performClick();
        TestSupport.waitUntil(configure::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());

        // Results aren't passed between built activities, so the OK result is handed back by hand,
        // which makes the practice screen switch to its positions tab.
        shadowOf(activity).receiveResult(order.intent, Activity.RESULT_OK, null);
        View positions = activity.findViewById(R.id.listView_position);
        // The list must be shown and hold the bought product; the hidden quotes list then confirms
        // a tab switch rather than two panes side by side.
        TestSupport.waitUntil(() -> positions.isShown() && texts(positions).contains("美原油"));
        assertTrue(texts(positions).contains("积分"));
        assertTrue(!quotes(activity).isShown());
    }

    @Test
    public void holidayGameShowsPointsAndTheHolidayProduct() throws Exception {
        TestSupport.logIn("13800000001");
        // Without the holiday flag, the seed user's total score and the not-started label are
        // shown; both are exact matches, trailing space included.
        HolidayGameActivity activity = Robolectric.buildActivity(HolidayGameActivity.class).setup().get();
        TestSupport.waitUntil(() -> texts(activity.findViewById(R.id.tv_total_score)).equals("20000.00 ")
                && texts(activity.findViewById(R.id.tv_product_name)).equals("暂未开始 "));

        MarketApi.setHoliday(true);
        // A fresh activity is built so the flag is in effect when this screen loads its data.
        HolidayGameActivity holiday = Robolectric.buildActivity(HolidayGameActivity.class).setup().get();
        // "-- " is shown until a price arrives, so the wait requires a real price before the
        // formats are checked; for example, "71.25 " matches the two-decimal pattern.
        TestSupport.waitUntil(() -> texts(holiday.findViewById(R.id.tv_product_name)).equals("美原油 ")
                && !texts(holiday.findViewById(R.id.tv_last_price)).equals("-- "));
        assertTrue(texts(holiday.findViewById(R.id.tv_last_price)).matches("\\d+\\.\\d\\d "));
        // The change, then its rate in percent as the quote gives it.
        assertTrue(texts(holiday.findViewById(R.id.tv_quotation_change)).matches("-?\\d+\\.\\d\\d -?\\d+\\.\\d+% "));
    }

    @Test
    public void theDaysFirstVisitShowsTheRulesThatEitherButtonCloses() throws Exception {
        TestSupport.logIn("13800000002");
        // Two rounds, one per button, so that each of the close and confirm buttons is shown to
        // dismiss the dialog.
        for (int button : new int[]{R.id.close_dialog_button, R.id.confirm_dialog_button}) {
            // Setting the shown time to 0 before each round makes the screen treat this visit as
            // the first of the day again.
            LocalPreferences.getInstance().setRuleDialogShownTime(UserSession.getInstance().getUserId(), 0);
            Robolectric.buildActivity(HolidayGameActivity.class).setup();
            // getLatestDialog gives the most recently shown dialog, so the second round checks its
            // own dialog, not the one closed in the first round.
            Dialog rules = ShadowDialog.getLatestDialog();
            assertTrue(rules.isShowing());
            rules.findViewById(button).performClick();
            assertFalse(rules.isShowing());
        }
    }
}
