/*
 * Sends one request for the user's balances, carrying the session token. When the answer succeeded
 * and carries data, the balances are stored in UserSession before the answer is passed on. The
 * optional listener receives the built request before it is sent, and then either the answer or
 * the error.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;

/**
 * Loads the user's balances and keeps them in the session; the listener, when given, follows the
 * request.
 */
public class UserFinancesLoader {

    public void load(final RequestListener<Response<UserFinances>> listener) {
        GsonRequest<Response<UserFinances>> request = new RequestBuilder<Response<UserFinances>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/getUserAmt"))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<Response<UserFinances>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<UserFinances>>() {
                    @Override
                    public void onResponse(Response<UserFinances> response) {
                        // Both checks must hold. A successful answer without data, or any failed
                        // answer, leaves the balances from an earlier load in place, yet the
                        // listener still receives it.
                        if (response.isSuccess() && response.hasData()) {
                            UserSession.getInstance().setUserFinances(response.getData());
                        }
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }
                })
                .errorHandler(new HttpCallbacks.ErrorCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }
                })
                .build();
        // The listener gets the request object before send, so before any callback for it can run.
        if (listener != null) {
            listener.onRequestStart(request);
        }
        // A null listener does not stop the request; the balances are still stored when the answer
        // comes.
        request.send(getClass().getSimpleName());
    }
}
