package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The device's Wi-Fi address, shown to staff for diagnostics.
 */
public class DeviceInfo {

    /**
     * The Wi-Fi MAC address, or "" when the device gives none.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /**
     * The address as one Base64 word, e.g. "02:00:00:00:00:00" gives "MDI6MDA6MDA6MDA6MDA6MDA=".
     */
    public static String encodeMacAddress(String mac) {
        return Base64.encodeToString(mac.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
