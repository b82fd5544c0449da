package unnamed;

import com.android.volley.VolleyError;

/**
 * A {@link RequestListener} whose errors arrive as onRequestFailure, as in BaseRequestActivity.
 */
public abstract class RequestCallback implements RequestListener<Object> {

    @Override
    public void onError(VolleyError error) {
        onRequestFailure(error);
    }

    public abstract void onRequestFailure(VolleyError error);
}
