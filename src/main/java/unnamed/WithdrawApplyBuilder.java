/*
 * Collects a URL, a Volley method (POST unless changed), a Gson result type, two callbacks and
 * body parameters through chained setters, then turns them into one GsonRequest. Parameters from
 * several params calls merge into one map, and a later call replaces earlier values for the same
 * keys.
 */
package unnamed;

import com.android.volley.Request;
import com.talrivex.magnifier.model.request.Msg;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the withdrawal request with the given Volley method; like RequestBuilder, a call under
 * /lt-interface/api travels in the Msg envelope. The caller sends it (addRequest).
 */
public class WithdrawApplyBuilder {

    private final String url;
    private int method = Request.Method.POST;
    private Type type;
    private HttpCallbacks.ResponseCallback<Object> listener;
    private HttpCallbacks.ErrorCallback errorListener;
    private final Map<String, Object> params = new HashMap<>();

    private WithdrawApplyBuilder(String url) {
        this.url = url;
    }

    public static WithdrawApplyBuilder create(String url) {
        return new WithdrawApplyBuilder(url);
    }

    public WithdrawApplyBuilder method(int method) {
        this.method = method;
        return this;
    }

    public WithdrawApplyBuilder type(Type type) {
        this.type = type;
        return this;
    }

    public WithdrawApplyBuilder listener(HttpCallbacks.ResponseCallback<Object> listener) {
        this.listener = listener;
        return this;
    }

    public WithdrawApplyBuilder errorListener(HttpCallbacks.ErrorCallback errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public WithdrawApplyBuilder params(Map<String, Object> params) {
        this.params.putAll(params);
        return this;
    }

    public Request<Object> build() {
        String address = url;
        // Outside the Msg path the body is the builder's own map, so params added after build
        // still change a request already built.
        Map<String, Object> body = params;
        // A URL that starts with the Msg base plus a slash is rewritten. The request goes to the
        // base itself, and Msg.handleReqMsg gets the full URL and a copy of the parameters to
        // build the body. Any other URL is sent as given.
        if (url.startsWith(Msg.handleUrl() + "/")) {
            address = Msg.handleUrl();
            body = Msg.handleReqMsg(url, new HashMap<>(params));
        }
        return new GsonRequest<>(method, address, body, type, listener, errorListener);
    }
}
