package unnamed;

import com.google.gson.Gson;
import com.talrivex.magnifier.App;

import java.lang.reflect.Type;

/**
 * Keeps the last answers the app fetched, as JSON in one preferences file, so that a screen can
 * show them before (or without) the network.
 */
public class CacheManager {

    private static final String FILE_NAME = "cache";

    private static CacheManager instance;

    private final Gson gson = new Gson();

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private PrefsStore store() {
        return PrefsStore.PrefsStoreFactory.create(App.getContext(), FILE_NAME);
    }

    /**
     * Stores the value under the key, replacing what was there.
     */
    public void put(String key, Object value) {
        store().putString(key, gson.toJson(value));
    }

    /**
     * The value stored under the key, read as the given type; null when nothing is stored.
     */
    public Object get(String key, Type type) {
        String json = store().getString(key);
        return json == null ? null : gson.fromJson(json, type);
    }
}
