package unnamed;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.volley.JsonParseError;

/**
 * The usual answer to a failed request: a toast that says what went wrong, unless built with
 * false. Subclasses add their own steps and call super.
 */
public class LoadingErrorHandler implements HttpCallbacks.ErrorCallback {

    private final boolean showMessage;

    public LoadingErrorHandler() {
        this(true);
    }

    public LoadingErrorHandler(boolean showMessage) {
        this.showMessage = showMessage;
    }

    @Override
    public void onError(VolleyError error) {
        Logger.e("LoadingErrorHandler", error);
        if (!showMessage) {
            return;
        }
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            ToastUtils.show(R.string.network_error);
        } else if (error instanceof JsonParseError) {
            ToastUtils.show(R.string.data_error);
        } else if (error instanceof ServerError) {
            ToastUtils.show(R.string.server_error);
        } else {
            ToastUtils.show(error.getMessage());
        }
    }
}
