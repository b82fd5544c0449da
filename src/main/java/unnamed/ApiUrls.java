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

    /**
     * Older calls outside the Msg envelope, sent as plain forms.
     */
    public static class DeprecatedApiPaths {
        public static final String PROMOTION_DETAIL_PATH = "/promote/promoteDetail";
        public static final String FINANCY_COMMISSION_TRANSFER_PATH = "/financy/commissionTransfer";
        public static final String ORDER_MONI_TOTAL_PROFIT_PATH = "/order/moniTotalProfit";
        public static final String USER_FEEDBACK_IS_READ_PATH = "/user/feedback/isRead";
        public static final String USER_FEEDBACK_UPDATE_READ_PATH = "/user/feedback/updateRead";
        public static final String USER_READ_FEEDBACK_PATH = "/user/feedback/list";
        public static final String USER_SAVE_FEEDBACK_PATH = "/user/feedback/save";
    }
}
