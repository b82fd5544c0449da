package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.talrivex.magnifier.App;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Facts about the device sent with the market-data login. IMEI needs READ_PHONE_STATE and the
 * access mode ACCESS_NETWORK_STATE.
 */
public class DeviceInfoUtils {

    /**
     * The first IPv4 address of this device that is not a loopback one, or "" when offline.
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            return "";
        }
        return "";
    }

    public static String getImei() {
        return telephony().getDeviceId();
    }

    /**
     * The mobile network's operator name, e.g. "中国移动"; "" without a SIM.
     */
    public static String getCarrierOperator() {
        return telephony().getNetworkOperatorName();
    }

    /**
     * "WIFI", "MOBILE", another network type name, or "" when offline.
     */
    public static String getAccessMode(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network == null || !network.isConnected() ? "" : network.getTypeName();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
