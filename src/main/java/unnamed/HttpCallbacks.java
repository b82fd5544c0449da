package unnamed;

import com.android.volley.VolleyError;

/**
 * The callbacks of a request: the parsed answer, or the error that stopped it.
 */
public interface HttpCallbacks {

    interface ResponseCallback<T> {
        void onResponse(T response);
    }

    interface ErrorCallback {
        void onError(VolleyError error);
    }
}
