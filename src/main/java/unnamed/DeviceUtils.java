package unnamed;

import android.provider.Settings;

import com.talrivex.magnifier.App;

public class DeviceUtils {

    public static String getDeviceId() {
        return Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
