package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's version and the values of its manifest meta-data.
 */
public class AppInfoUtils {

    /**
     * Manifest meta-data naming the distribution channel (store) of this build.
     */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The application meta-data value under {@code key} as text, or null when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The channel from the manifest, e.g. "lt7_xiaomi"; "" when the manifest names none.
     */
    public static String getChannel(Context context) {
        String channel = getMetaData(context, CHANNEL_KEY);
        return channel == null ? "" : channel;
    }

    /**
     * A readable line for a channel: its store is the part after the last '_', so "lt7_xiaomi"
     * gives "渠道 lt7_xiaomi, 应用市场 xiaomi".
     */
    public static String describeChannel(String channel) {
        return "渠道 " + channel + ", 应用市场 " + channel.substring(channel.lastIndexOf('_') + 1);
    }
}
