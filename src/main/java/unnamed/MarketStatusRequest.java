/*
 * Sends one request for the market status of several product codes. The answer or the failure goes
 * to a callback that setCallback must supply before request, since both handlers call it.
 */
package unnamed;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.ListResponse;

/**
 * Asks the market status (0 closed, 3 open, 4 rest) of several products at once.
 */
public class MarketStatusRequest {

    /**
     * onFailure carries no error details, because the error is logged before it is called.
     */
    public interface MarketStatusCallback {
        void onResponse(ListResponse<MarketStatusItem> response);

        void onFailure();
    }

    /**
     * One product's market status.
     */
    public static class MarketStatusItem {
        /**
         * Filled by Gson from the fields of the same name in the answer.
         */
        private String productCode;
        private Integer marketStatus;

        public String getProductCode() {
            return productCode;
        }

        public Integer getMarketStatus() {
            return marketStatus;
        }
    }

    private MarketStatusCallback callback;

    public MarketStatusRequest setCallback(MarketStatusCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Sends the codes joined by commas.
     */
    public void request(String[] codes) {
        // The URL is built from the relative path, and the codes go as one comma-joined form
        // field. For example, {"AU","CL"} becomes "AU,CL".
        new RequestBuilder<ListResponse<MarketStatusItem>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/product/queryMarketStatus"))
                .param("productCode", TextUtils.join(",", codes))
                .type(new TypeToken<ListResponse<MarketStatusItem>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<MarketStatusItem>>() {
                    @Override
                    public void onResponse(ListResponse<MarketStatusItem> response) {
                        callback.onResponse(response);
                    }
                })
                .errorHandler(new LoadingErrorHandler(false) {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        callback.onFailure();
                    }
                })
                .build()
                .send("MarketStatusRequest");
    }
}
