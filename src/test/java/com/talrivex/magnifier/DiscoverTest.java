/*
 * Robolectric tests of the discover tab and the pages it opens: the news list, and the system
 * messages with one message's detail. The tests click rows and buttons, read back the intents
 * started and the alert dialogs shown, and wait with TestSupport.waitUntil for server answers to
 * fill lists. The servers are started before each test.
 */
package com.talrivex.magnifier;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.discover.SysMsgInfoActivity;
import com.talrivex.magnifier.activity.discover.SystemMessageActivity;
import com.talrivex.magnifier.activity.news.InformationActivity;
import com.talrivex.magnifier.activity.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
    }

    /** The home screen turned to the discover tab by a tap on the tab bar. */
    private static MainActivity openDiscoverTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
        // Child 2 of the tab bar is the discover tab; the assertion confirms the click actually
        // switched to it.
        assertEquals(2, main.getCurrentTab());
        return main;
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String shownMessage() {
        // Reads the message of the most recent alert dialog through its shadow.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static ListView loaded(Activity activity, int rows) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The null check covers the time before the adapter is set; the count must then match
        // exactly.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static String rowText(ListAdapter adapter, int position, int id) {
        // Builds the row with no view to reuse and no parent, which is enough to read its text.
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void discoverTabShowsItsRows() throws Exception {
        TestSupport.logIn("13800000001");
        MainActivity main = openDiscoverTab();
        // For a logged-in user three rows are shown, and the trade-reminder and message-centre
        // rows stay hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.promotion_share_found_item).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.task_center_found_item).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.novice_school_found_item).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.trading_to_remind_found_item).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.msg_center_found_item).getVisibility());

        // The two promotion rows and the title bar's right button each start a page whose URL ends
        // with its own path. next consumes the intents one at a time, in order.
        main.findViewById(R.id.promotion_share_found_item).performClick();
        assertTrue(next(main).getStringExtra("url").endsWith("/m/promote"));
        main.findViewById(R.id.task_center_found_item).performClick();
        assertTrue(next(main).getStringExtra("url").endsWith("/m/taskCenter"));
        main.findViewById(R.id.title_bar_right).performClick();
        assertTrue(next(main).getStringExtra("url").endsWith("/m/service"));
    }

    @Test
    public void promotionRowsAskToLogInAndToOpenTheAccountFirst() throws Exception {
        // While logged out, the row shows a login prompt and starts nothing.
        MainActivity main = openDiscoverTab();
        main.findViewById(R.id.promotion_share_found_item).performClick();
        assertEquals("您还未登录，请先登录", shownMessage());
        assertNull(next(main));

        // The activity is reused after login, so the check reads the login state at click time.
        // The second seed user has no real-money account, so the prompt turns to account
        // activation.
        TestSupport.logIn("13800000002");
        main.findViewById(R.id.task_center_found_item).performClick();
        assertEquals("请先激活实盘账户", shownMessage());
        assertNull(next(main));
    }

    @Test
    public void noviceSchoolListsTheNews() throws Exception {
        // No login is needed for the news list.
        MainActivity main = openDiscoverTab();
        main.findViewById(R.id.novice_school_found_item).performClick();
        InformationActivity news = Robolectric.buildActivity(InformationActivity.class, next(main)).setup().get();
        ListView list = loaded(news, 3);
        assertEquals("保证金与杠杆", rowText(list.getAdapter(), 0, R.id.sys_msg_item_title));
        assertEquals("2024-02-15 10:00", rowText(list.getAdapter(), 0, R.id.sys_msg_item_date));

        list.performItemClick(null, 0, 0);
        Intent page = next(news);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The web page receives the item's id in its URL and the item's title as an extra.
        assertTrue(page.getStringExtra("url").endsWith("/m/news?id=3"));
        assertEquals("保证金与杠杆", page.getStringExtra("title"));
    }

    @Test
    public void systemMessagesAndAMessagesDetail() throws Exception {
        // Opened directly rather than through the tab, with no login.
        SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        ListView list = loaded(messages, 3);
        assertEquals("清明节休市安排", rowText(list.getAdapter(), 0, R.id.sys_msg_item_title));

        list.performItemClick(null, 0, 0);
        Intent detail = next(messages);
        assertEquals(SysMsgInfoActivity.class.getName(), detail.getComponent().getClassName());
        SysMsgInfoActivity info = Robolectric.buildActivity(SysMsgInfoActivity.class, detail).setup().get();
        TextView content = (TextView) info.findViewById(R.id.sys_msg_content);
        // The content comes from a later answer, so the test waits for any text before checking
        // how it begins.
        TestSupport.waitUntil(() -> content.getText().length() > 0);
        assertTrue(content.getText().toString().startsWith("4月4日至4月6日"));
        assertEquals("清明节休市安排", ((TextView) info.findViewById(R.id.sys_msg_title)).getText().toString());
    }
}
