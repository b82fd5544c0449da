/*
 * Builds one request carrying the session token, hands it to the listener, then sends it tagged
 * with this class's simple name. A parsed answer updates UserSession only when it succeeds and
 * carries data, and then reaches the listener, so the session is current when the listener runs.
 * Request errors go straight to the listener.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;

/**
 * Loads the bank card bound to the account and keeps it in the session; the listener follows the
 * request.
 */
public class CheckBankCardLoader {

    public void load(final RequestListener<Response<CheckBankCard>> listener) {
        GsonRequest<Response<CheckBankCard>> request = new RequestBuilder<Response<CheckBankCard>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/fund/checkBankCard"))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<Response<CheckBankCard>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<CheckBankCard>>() {
                    @Override
                    public void onResponse(Response<CheckBankCard> response) {
                        // A refused or empty answer leaves the session's earlier card as it was.
                        if (response.isSuccess() && response.hasData()) {
                            UserSession.getInstance().setCheckBankCard(response.getData());
                        }
                        listener.onResponse(response);
                    }
                })
                .errorHandler(listener)
                .build();
        // The listener gets the request before it is sent, so it holds it before any answer
        // arrives.
        listener.onRequestStart(request);
        request.send(getClass().getSimpleName());
    }
}
