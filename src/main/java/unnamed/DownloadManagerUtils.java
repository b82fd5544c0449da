package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the system's download manager can be used.
 */
public class DownloadManagerUtils {

    private static final String DOWNLOADS_PACKAGE = "com.android.providers.downloads";

    /**
     * True when the system downloads app is present and not disabled by the user.
     */
    public static boolean isAvailable(Context context) {
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOADS_PACKAGE);
            return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
