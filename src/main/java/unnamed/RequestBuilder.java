/*
 * The fluent setters collect the address, parameters, response type and callbacks. build then
 * picks the real address and body and returns a POST GsonRequest, which the caller sends with its
 * tag, as ProductRequest does.
 */
package unnamed;

import com.android.volley.Request;
import com.talrivex.magnifier.model.request.Msg;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds a request to the API. Calls under /lt-interface/api go in the Msg envelope to its one
 * address; other paths send their parameters as a plain form.
 */
public class RequestBuilder<T> {

    private String url;
    /**
     * A key set again overwrites its earlier value, and params merges a map in with its entries
     * winning.
     */
    private final Map<String, Object> params = new HashMap<>();
    private Type type;
    private HttpCallbacks.ResponseCallback<T> callback;
    private HttpCallbacks.ErrorCallback errorHandler;

    public RequestBuilder<T> url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder<T> param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder<T> params(Map<String, Object> params) {
        this.params.putAll(params);
        return this;
    }

    public RequestBuilder<T> type(Type type) {
        this.type = type;
        return this;
    }

    public RequestBuilder<T> callback(HttpCallbacks.ResponseCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public RequestBuilder<T> errorHandler(HttpCallbacks.ErrorCallback errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    public GsonRequest<T> build() {
        String address = url;
        Map<String, Object> body = params;
        // With Msg.handleUrl() as X, the url "X/api/order" is sent to X with handleReqMsg wrapping
        // the full url and parameters; a url equal to X or outside it goes out as a plain form.
        // The "/" keeps a path like "Xother" out of the envelope.
        if (url.startsWith(Msg.handleUrl() + "/")) {
            address = Msg.handleUrl();
            // Passing a copy leaves the builder's own map untouched by handleReqMsg.
            body = Msg.handleReqMsg(url, new HashMap<>(params));
        }
        return new GsonRequest<>(Request.Method.POST, address, body, type, callback, errorHandler);
    }
}
