package com.talrivex.magnifier;

import android.os.Looper;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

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

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
