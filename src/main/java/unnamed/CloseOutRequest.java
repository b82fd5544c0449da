/*
 * The setters fill the fields, and start() reads them when it builds the request, so every setter
 * call must come before start(). Each parsed answer goes to onResponse, whatever its outcome. A
 * failed request runs LoadingErrorHandler's own handling first and then onRequestError. With no
 * callback set, both outcomes are dropped.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.Response;

/**
 * Closes all of the user's open positions in one product and fund type (一键平仓).
 */
public class CloseOutRequest {

    public interface Callback {
        /**
         * The server's answer, whether or not it succeeded.
         */
        void onResponse(Response response);

        /**
         * The request did not get an answer.
         */
        void onRequestError();
    }

    /**
     * Optional; both outcomes check it for null.
     */
    private Callback callback;
    private String productCode;
    private int fundType;
    private String timestamp;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setFundType(int fundType) {
        this.fundType = fundType;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Each call builds and sends a new request with the current field values, so calling it twice
     * closes out twice.
     */
    public void start() {
        new RequestBuilder<Response<Object>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/order/closeOutByProduct"))
                .param("token", UserSession.getInstance().getToken())
                .param("productCode", productCode)
                .param("fundType", fundType)
                .param("timestamp", timestamp)
                .type(new TypeToken<Response<Object>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler() {
                    @Override
                    public void onError(VolleyError error) {
                        // The base handler's error handling runs before the callback hears of the
                        // failure.
                        super.onError(error);
                        if (callback != null) {
                            callback.onRequestError();
                        }
                    }
                })
                .build().send("CloseOutRequest");
    }
}
