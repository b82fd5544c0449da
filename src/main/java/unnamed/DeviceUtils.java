/*
 * Reads the Android ID from secure settings and the model name from Build, through the application
 * context.
 */
package unnamed;

import android.os.Build;
import android.provider.Settings;

import com.talrivex.magnifier.App;

public class DeviceUtils {

    public static String getDeviceId() {
        return Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
