// Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message.
 */
public class UMessage {

    /** {@link #display_type} of a message shown as a notification. */
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
    /** {@link #display_type} of a message handed to the app only. */
    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    /** {@link #after_open} of a notification whose click only launches the app. */
    public static final String NOTIFICATION_GO_APP = "go_app";

    public String display_type = DISPLAY_TYPE_NOTIFICATION;
    public String title;
    public String text;
    /** What a click on the notification does; any value but "go_app" opens an activity. */
    public String after_open;
    public Map<String, String> extra = new HashMap<String, String>();
}
