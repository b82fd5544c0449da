/*
 * Builds a POST to the address from Msg.handleUrl, carrying the envelope that Msg.handleReqMsg
 * makes from the full address of the path and a copy of the parameters. The answer is read with
 * Gson into the given type. A decoded Response that is not a success becomes a ResponseError. A
 * missing result or a Gson failure becomes a JsonParseError that carries the raw text. The path
 * and the caller's own map are kept only for the log line.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.request.Msg;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.volley.JsonParseError;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A call under /lt-interface/api in the Msg envelope whose refusals (a code other than 200) reach
 * the error callback as a {@link ResponseError}, and whose unreadable answers as a
 * {@link JsonParseError} that keeps the body.
 */
public class BaseRequest<T> extends GsonRequest<T> {

    private static final Gson GSON = new Gson();

    private final String path;
    private final Map<String, Object> params;
    private final Type type;

    public BaseRequest(String path, Map<String, Object> params, Type type,
                       HttpCallbacks.ResponseCallback<T> callback, HttpCallbacks.ErrorCallback errorCallback) {
        // The envelope gets its own copy of params, so later changes to the caller's map show in
        // getRequestDescription but not in the body that is sent.
        super(Request.Method.POST, Msg.handleUrl(), Msg.handleReqMsg(ApiUrls.buildUrl(path), new HashMap<>(params)),
                type, callback, errorCallback);
        this.path = path;
        this.params = params;
        this.type = type;
    }

    /**
     * The path and parameters, for the log.
     */
    public String getRequestDescription() {
        return path + " " + params;
    }

    @Override
    protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
        String json = null;
        try {
            json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = GSON.fromJson(json, type);
            // This runs before the null test. Only types that decode into a Response can be
            // refused here; results of other types go straight to success.
            if (result instanceof Response && !((Response<?>) result).isSuccess()) {
                return com.android.volley.Response.error(new ResponseError((Response<?>) result));
            }
            if (result != null) {
                return com.android.volley.Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            }
            return com.android.volley.Response.error(new JsonParseError(new JsonParseException("empty answer"), json));
        } catch (JsonParseException | UnsupportedEncodingException e) {
            return com.android.volley.Response.error(new JsonParseError(e, json));
        }
    }
}
