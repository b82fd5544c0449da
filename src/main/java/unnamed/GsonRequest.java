/*
 * Volley request that sends a map as form fields and reads the JSON answer with Gson into the type
 * given. Parsing runs in parseNetworkResponse. A parsed result goes to the response callback
 * through deliverResponse, and a failure goes to the error callback. send hands the request and a
 * tag to PageTracker.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talrivex.magnifier.volley.JsonParseError;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A form request whose JSON answer Gson reads into the given type. It is sent once, with no
 * retry, so that an order is never placed twice.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * One Gson instance serves every request of every type.
     */
    private static final Gson GSON = new Gson();

    private final Map<String, Object> params;
    private final Type type;
    private final HttpCallbacks.ResponseCallback<T> callback;

    public GsonRequest(int method, String url, Map<String, Object> params, Type type,
                       HttpCallbacks.ResponseCallback<T> callback, final HttpCallbacks.ErrorCallback errorCallback) {
        // The error callback may be null, and then errors are dropped without a call.
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorCallback != null) {
                    errorCallback.onError(error);
                }
            }
        });
        this.params = params;
        this.type = type;
        this.callback = callback;
        // Answers are not kept in Volley's cache, so each send reaches the server.
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley's form needs string values, so each value becomes its String.valueOf text
        // (fundType 2 becomes "2"). Null values are left out, so the field is absent rather than
        // the text "null".
        Map<String, String> form = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return form;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and UTF-8 is used when the header
            // names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = GSON.fromJson(json, type);
            // For an empty body Gson returns null. This is turned into a JsonParseError so that it
            // reaches the error callback rather than being delivered as a null answer.
            if (result == null) {
                return Response.error(new JsonParseError(new JsonParseException("empty answer")));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException | UnsupportedEncodingException e) {
            // Malformed JSON and an unknown charset both end as JsonParseError, which
            // LoadingErrorHandler shows as a data error.
            return Response.error(new JsonParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    public void send(String tag) {
        PageTracker.add(this, tag);
    }
}
