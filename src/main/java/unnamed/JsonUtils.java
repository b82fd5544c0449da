/*
 * Converts a string-keyed map to a Gson JsonObject through Gson's tree model.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

public class JsonUtils {

    public static JsonObject toJsonObject(Map<String, Object> map) {
        return new Gson().toJsonTree(map).getAsJsonObject();
    }
}
