package unnamed;

import com.talrivex.magnifier.App;

/**
 * The app's saved settings, in one preferences file.
 */
public class LocalPreferences {

    private static final String FILE_NAME = "local_preferences";
    private static final String KEY_USER_JSON = "user_json";
    private static final String KEY_TELE = "tele";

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
        store().putString2(KEY_USER_JSON, userJson);
    }

    public void putTele(String tele) {
        store().putString2(KEY_TELE, tele);
    }

    /**
     * The phone number of the last login; it outlives a logout. Null when there was none.
     */
    public String getLastLoginName() {
        return store().getString(KEY_TELE);
    }

    /**
     * The server area (Environment type) last chosen; 1 when none was.
     */
    public int getEnvironmentType() {
        String type = store().getString(KEY_ENVIRONMENT);
        return type == null ? 1 : Integer.parseInt(type);
    }

    public void putEnvironmentType(int type) {
        store().putString2(KEY_ENVIRONMENT, String.valueOf(type));
    }

    private static final String KEY_ENVIRONMENT = "environment";
}
