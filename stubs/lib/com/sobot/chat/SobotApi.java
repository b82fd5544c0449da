// Stand-in for the Sobot customer-service SDK (com.sobot.chat), which no registry serves.
package com.sobot.chat;

import android.content.Context;
import android.widget.Toast;

import com.sobot.chat.api.model.Information;

/**
 * Entry to the customer-service chat. No chat service is reached here: opening the chat only
 * tells the user it is not available, so no unread messages are ever reported.
 */
public class SobotApi {

    private SobotApi() {
    }

    /** Tells the user that customer service is not available. */
    public static void startSobotChat(Context context, Information information) {
        Toast.makeText(context, "在线客服暂不可用", Toast.LENGTH_SHORT).show();
    }

    /** Sets how many minutes of history the chat hides; there is no history here to hide. */
    public static void hideHistoryMsg(Context context, long minutes) {
    }
}
