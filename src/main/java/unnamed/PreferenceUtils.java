package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Numbers kept in the app's default preferences.
 */
public class PreferenceUtils {

    /**
     * The saved value, or 0 when none was saved.
     */
    public static long getLong(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }
}
