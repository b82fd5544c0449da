// Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves.
package com.umeng.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.umeng.message.entity.UMessage;

/**
 * Handles messages as they arrive. By default a notification message is shown in the status bar
 * and a custom message is ignored.
 */
public class UmengMessageHandler {

    private static final String CHANNEL_ID = "push";
    private static int nextNotificationId;

    /** Shows the message's title and text as a notification. */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setAutoCancel(true);
        manager.notify(nextNotificationId++, builder.build());
    }

    /** Custom messages are for the app; nothing is done by default. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
