// Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

/**
 * Handles a click on a push notification.
 */
public class UmengNotificationClickHandler {

    /** Launches the app when the message's after_open is "go_app", else opens an activity. */
    public void handleMessage(Context context, UMessage msg) {
        if (UMessage.NOTIFICATION_GO_APP.equals(msg.after_open)) {
            launchApp(context, msg);
        } else {
            openActivity(context, msg);
        }
    }

    /** Opens the activity the message asks for; by default the app's launch activity. */
    public void openActivity(Context context, UMessage msg) {
        launchApp(context, msg);
    }

    /** Starts the app's launch activity. */
    public void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
