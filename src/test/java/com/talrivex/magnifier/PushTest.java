/*
 * Robolectric tests of how the app handles push messages passed to PushAgent through deliver and
 * click. Started activities are read from the Application's shadow, and shown notifications are
 * counted through the NotificationManager shadow. message builds a push with a fixed title and
 * text and three extras, and each test varies these to choose the app's path. Whether an activity
 * is in front decides between showing a popup and posting a notification.
 */
package com.talrivex.magnifier;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.PushPopupActivity;
import com.talrivex.magnifier.activity.discover.SysMsgInfoActivity;
import com.talrivex.magnifier.activity.discover.TradingToRemindActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        app = RuntimeEnvironment.getApplication();
    }

    private static UMessage message(String level, String type, String id) {
        // The level, message_type and messageId extras are what the app reads to pick its
        // reaction; a null value is still stored as a key.
        UMessage msg = new UMessage();
        msg.title = "清明节休市安排";
        msg.text = "4月4日至4月6日国内期货品种休市";
        msg.extra.put("level", level);
        msg.extra.put("message_type", type);
        msg.extra.put("messageId", id);
        return msg;
    }

    private Intent next() {
        // Push handling starts activities from the application context, so they are read from the
        // Application's shadow and not from an activity's.
        return shadowOf(app).getNextStartedActivity();
    }

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void aMessageInFrontShowsThePopupAndInTheBackgroundANotification() throws Exception {
        PushAgent.getInstance(app).deliver(message("1", "1", "2"));
        // With no activity in front, delivery starts nothing and posts one notification.
        assertNull(next());
        assertEquals(1, notifications());

        Robolectric.buildActivity(MainActivity.class).setup();
        PushAgent.getInstance(app).deliver(message("1", "1", "2"));
        // Once MainActivity is in front, the same message adds no notification and opens the popup
        // instead.
        assertEquals(1, notifications());
        Intent shown = next();
        assertEquals(PushPopupActivity.class.getName(), shown.getComponent().getClassName());
        PushPopupActivity popup = Robolectric.buildActivity(PushPopupActivity.class, shown).setup().get();
        assertEquals("清明节休市安排", ((TextView) popup.findViewById(R.id.push_popup_title)).getText().toString());
        assertEquals("4月4日至4月6日国内期货品种休市", ((TextView) popup.findViewById(R.id.push_popup_message)).getText().toString());

        popup.findViewById(R.id.push_popup_view).performClick();
        Intent detail = shadowOf(popup).getNextStartedActivity();
        assertEquals(SysMsgInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the push's messageId as its "id" extra, and the popup closes
        // itself after opening it.
        assertEquals("2", detail.getStringExtra("id"));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void aNotificationClickOpensThePageOfItsMessageType() throws Exception {
        PushAgent.getInstance(app).click(message("0", "1", "2"));
        // A click on a message of type 1 opens the system message page, which loads its title
        // asynchronously from the server.
        SysMsgInfoActivity info = Robolectric.buildActivity(SysMsgInfoActivity.class, next()).setup().get();
        TextView title = (TextView) info.findViewById(R.id.sys_msg_title);
        TestSupport.waitUntil(() -> "清明节休市安排".equals(title.getText().toString()));

        // A click on a message of type 2 opens the trading reminder page, and no message id is
        // needed.
        PushAgent.getInstance(app).click(message("0", "2", null));
        assertEquals(TradingToRemindActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aPlainPushWithoutExtrasIsNotifiedAndItsClickOpensNothing() throws Exception {
        UMessage plain = message(null, null, null);
        // With every extra removed, the push is still posted as a notification, but clicking it
        // has no page to open.
        plain.extra.clear();
        PushAgent.getInstance(app).deliver(plain);
        assertEquals(1, notifications());
        PushAgent.getInstance(app).click(plain);
        assertNull(next());
    }
}
