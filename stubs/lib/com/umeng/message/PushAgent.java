// Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

/**
 * Push entry. No push server is reached: registering answers with a device token made here, and
 * messages reach the app only through {@link #deliver(UMessage)} and {@link #click(UMessage)}.
 */
public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private final String deviceToken = UUID.randomUUID().toString().replace("-", "");
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent per application: a new application (a new process) gets a new agent. */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    /** Package whose resources notifications would use; notifications here use the app icon. */
    public void setResourcePackageName(String packageName) {
    }

    /** Answers at once with this device's token. */
    public void register(IUmengRegisterCallback callback) {
        callback.onSuccess(deviceToken);
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /** Counts an app start for push statistics; nothing is recorded here. */
    public void onAppStart() {
    }

    /** Hands an arriving message to the message handler, by its display type. */
    public void deliver(UMessage msg) {
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
            messageHandler.dealWithCustomMessage(context, msg);
        } else {
            messageHandler.dealWithNotificationMessage(context, msg);
        }
    }

    /** Hands a click on the message's notification to the click handler. */
    public void click(UMessage msg) {
        clickHandler.handleMessage(context, msg);
    }
}
