/*
 * Thin wrappers over android.util.Log. Calls without a tag use "magnifier", and message objects
 * are logged through String.valueOf.
 */
package unnamed;

import android.util.Log;

/**
 * Logcat wrappers under one tag, or the tag given.
 */
public class Logger {

    private static final String TAG = "magnifier";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String tag, Object message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void info(String tag, Object message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String tag, Object message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * String.valueOf turns a null message into "null", and the throwable is passed on so that its
     * stack trace is logged too.
     */
    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
