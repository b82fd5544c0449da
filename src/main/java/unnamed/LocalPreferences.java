package unnamed;

import com.google.gson.Gson;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.OrderDataCache;

/**
 * The app's saved settings, in one preferences file.
 */
public class LocalPreferences {

    private static final String FILE_NAME = "local_preferences";
    private static final String KEY_USER_JSON = "user_json";
    private static final String KEY_TELE = "tele";
    private static final String KEY_PASSWORD = "password";

    private static LocalPreferences instance;

    public static synchronized LocalPreferences getInstance() {
        if (instance == null) {
            instance = new LocalPreferences();
        }
        return instance;
    }

    private PrefsStore store() {
        return PrefsStore.PrefsStoreFactory.create(App.getContext(), FILE_NAME);
    }

    public String getUserJson() {
        return store().getString(KEY_USER_JSON);
    }

    public void putUserJson(String userJson) {
        store().putString(KEY_USER_JSON, userJson);
    }

    public void putTele(String tele) {
        store().putString(KEY_TELE, tele);
    }

    public String getPassword() {
        return store().getString(KEY_PASSWORD);
    }

    public void putPassword(String password) {
        store().putString(KEY_PASSWORD, password);
    }

    /**
     * The phone number of the last login; it outlives a logout. Null when there was none.
     */
    public String getLastLoginName() {
        return store().getString(KEY_TELE);
    }

    private static final Gson GSON = new Gson();
    private static final String KEY_DEFER_INTRO_SHOWN = "defer_intro_shown";
    private static final String KEY_TRAIL_STOP_INTRO_SHOWN = "trail_stop_intro_shown";

    private static String productKey(String name, int fundType, String accountId, String productCode) {
        return name + "_" + fundType + "_" + accountId + "_" + productCode;
    }

    /**
     * The quick-order setting of a product for an account and fund type, or null when quick
     * orders are off for it.
     */
    public FuturesPayOrderData getQuickBuySetting(int fundType, String accountId, String productCode) {
        String json = store().getString(productKey("quick_buy", fundType, accountId, productCode));
        return json == null ? null : GSON.fromJson(json, FuturesPayOrderData.class);
    }

    public boolean isQuickBuyEnabled(int fundType, String accountId, String productCode) {
        return getQuickBuySetting(fundType, accountId, productCode) != null;
    }

    /**
     * Saves the quick-order setting under the product of the data; true once it reads back.
     */
    public boolean savePayOrderData(int fundType, String accountId, FuturesPayOrderData data) {
        store().putString(productKey("quick_buy", fundType, accountId, data.getProductCode()), GSON.toJson(data));
        return isQuickBuyEnabled(fundType, accountId, data.getProductCode());
    }

    /**
     * Turns quick orders off for the product.
     */
    public void removePayOrderData(int fundType, String accountId, String productCode) {
        store().putString(productKey("quick_buy", fundType, accountId, productCode), null);
    }

    /**
     * The last order input for the product, or null when none was placed.
     */
    public OrderDataCache loadOrderCache(int fundType, String accountId, String productCode) {
        String json = store().getString(productKey("order_cache", fundType, accountId, productCode));
        return json == null ? null : GSON.fromJson(json, OrderDataCache.class);
    }

    public void saveOrderCache(int fundType, String accountId, String productCode, OrderDataCache cache) {
        store().putString(productKey("order_cache", fundType, accountId, productCode), GSON.toJson(cache));
    }

    /**
     * True until the overnight (defer) rules have been opened once.
     */
    public boolean shouldShowDeferIntro() {
        return !store().getBoolean(KEY_DEFER_INTRO_SHOWN);
    }

    public void setDeferIntroShown() {
        store().putBoolean(KEY_DEFER_INTRO_SHOWN, true);
    }

    /**
     * True until the trailing-stop rules have been opened once.
     */
    public boolean shouldShowTrailStopIntro() {
        return !store().getBoolean(KEY_TRAIL_STOP_INTRO_SHOWN);
    }

    public void setTrailStopIntroShown() {
        store().putBoolean(KEY_TRAIL_STOP_INTRO_SHOWN, true);
    }

    /**
     * Records that the trading rules of the product were opened.
     */
    public void markTradeRuleRead(String productCode, int fundType) {
        store().putBoolean("trade_rule_read_" + fundType + "_" + productCode, true);
    }

    /**
     * When the holiday-game rules were last shown to the user, in milliseconds; 0 when never.
     */
    public long getRuleDialogShownTime(String userId) {
        String time = store().getString("rule_dialog_time_" + userId);
        return time == null ? 0 : Long.parseLong(time);
    }

    public void setRuleDialogShownTime(String userId, long time) {
        store().putString("rule_dialog_time_" + userId, String.valueOf(time));
    }

    /**
     * The server area (Environment type) last chosen; 1 when none was.
     */
    public int getEnvironmentType() {
        String type = store().getString(KEY_ENVIRONMENT);
        return type == null ? 1 : Integer.parseInt(type);
    }

    public void putEnvironmentType(int type) {
        store().putString(KEY_ENVIRONMENT, String.valueOf(type));
    }

    private static final String KEY_ENVIRONMENT = "environment";

    private static final String KEY_GUIDE_SHOWN = "guide_shown";

    /**
     * True until the first-run guide has been gone through once.
     */
    public boolean shouldShowGuide() {
        return !store().getBoolean(KEY_GUIDE_SHOWN);
    }

    public void setGuideShown() {
        store().putBoolean(KEY_GUIDE_SHOWN, true);
    }

    private static final String KEY_ADVERTISEMENT_IDS = "advertisement_ids";

    /**
     * True the first time a set of pop-up advertisements (their ids) is asked about; it is then
     * remembered, so the same set is not popped up again.
     */
    public boolean shouldShowAdvertisements(String ids) {
        if (ids.equals(store().getString(KEY_ADVERTISEMENT_IDS))) {
            return false;
        }
        store().putString(KEY_ADVERTISEMENT_IDS, ids);
        return true;
    }
}
