/*
 * Every public method leads to the private show with a duration: short by default, long through
 * showLong. A resource id is read as text from the application context first.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.Toast;

import com.talrivex.magnifier.App;

/**
 * Toasts on the application context. Null or empty messages show nothing.
 */
public class ToastUtils {

    public static void show(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        show(App.getContext().getString(resId));
    }

    public static void showLong(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(String message, int duration) {
        // The check covers messages from every entry point, including texts read from resources.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(App.getContext(), message, duration).show();
        }
    }
}
