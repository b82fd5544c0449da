package com.talrivex.magnifier;

import android.os.Looper;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in servers with their seed state and forgets what the app kept in static
 * singletons from an earlier test.
 */
public final class TestSupport {

    public static ApiServer startServers() throws Exception {
        ApiServer server = ApiServer.start();
        server.state.reset();
        forgetSession();
        // Taps in a test come well apart from those of an earlier test.
        Field lastClick = Class.forName("unnamed.ClickGuard").getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        RequestQueue queue = (RequestQueue) forget("unnamed.PageTracker", "queue");
        if (queue != null) {
            queue.stop();
        }
        return server;
    }

    /** As after a restart of the app: the session is read again from what was saved. */
    public static void forgetSession() throws Exception {
        forget("unnamed.UserSession", "instance");
    }

    private static Object forget(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    /** Logs the seed user with this phone number in, as the login screen does. */
    public static void logIn(String tele) throws Exception {
        com.google.gson.JsonObject model = new com.google.gson.Gson().toJsonTree(
                standin.AccountApi.loginFor(ApiServer.start().state, tele)).getAsJsonObject();
        unnamed.UserSession.getInstance().login(new com.google.gson.Gson().fromJson(model,
                com.talrivex.magnifier.model.gson.LoginModel.class), "123456");
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
