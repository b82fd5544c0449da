/*
 * Adapts Volley's StringRequest to the app's callback interfaces, forwarding the text on success
 * and the VolleyError on failure. Both callbacks are called without null checks, so both must be
 * given.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * A GET request whose answer is handed over as text.
 */
public class TextRequest extends StringRequest {

    public TextRequest(String url, final HttpCallbacks.ResponseCallback<String> callback,
                       final HttpCallbacks.ErrorCallback errorCallback) {
        super(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorCallback.onError(error);
            }
        });
    }
}
