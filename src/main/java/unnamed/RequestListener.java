package unnamed;

import com.android.volley.Request;

/**
 * Follows one request from its start to its answer or its error.
 */
public interface RequestListener<T> extends HttpCallbacks.ResponseCallback<T>, HttpCallbacks.ErrorCallback {

    void onRequestStart(Request request);
}
