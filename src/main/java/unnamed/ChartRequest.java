/*
 * Sends a GET and decodes the raw body with the charset from the headers, falling back to UTF-8,
 * then passes the text to the callback. Failures go to the optional error handler. A missing body
 * is delivered as a null string rather than an error, while an unsupported charset becomes a
 * VolleyError.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Fetches one page of chart data (see {@link ChartUtils#buildChartUrl}) and hands on its body as
 * text, which is null when the answer has no body.
 */
public class ChartRequest extends Request<String> {

    private final HttpCallbacks.ResponseCallback<String> callback;

    public ChartRequest(String url, HttpCallbacks.ResponseCallback<String> callback, final LoadingErrorHandler errorHandler) {
        super(Method.GET, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorHandler != null) {
                    errorHandler.onError(error);
                }
            }
        });
        this.callback = callback;
        // The request is never cached and gets one try only: a 10 second timeout, zero retries and
        // a backoff multiplier of 1, so a slow server fails after about 10 s.
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body = null;
        if (response.data != null) {
            try {
                body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new VolleyError(e));
            }
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Both the callback and the error handler may be null.
        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
