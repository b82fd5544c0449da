package unnamed;

import com.talrivex.magnifier.App;
import com.talrivex.magnifier.R;

/**
 * Addresses of the trading API. The host is the setting api_host (res/values/config.xml).
 */
public class ApiUrls {

    public static final String SCHEME = "http://";

    public static String getBaseUrl() {
        return SCHEME + App.getContext().getString(R.string.api_host);
    }

    /**
     * A path on the API host; an address that is already absolute is kept as it is.
     */
    public static String buildUrl(String path) {
        if (path.startsWith("http")) {
            return path;
        }
        return getBaseUrl() + path;
    }
}
