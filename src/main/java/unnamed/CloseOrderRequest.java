package unnamed;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.Response;

/**
 * Closes positions at the market price (平仓): one order with {@link #submit()}, or every open
 * position of the fund type with {@link #submitAll()} (一键平仓). The server settles the profit and
 * gives the margin back to the balance.
 */
public class CloseOrderRequest {

    public interface CloseOrderCallback {
        /**
         * The server's answer, whether or not it succeeded.
         */
        void onResponse(Response response);

        /**
         * The request got no answer; the error was already shown.
         */
        void onFailure();
    }

    private CloseOrderCallback callback;
    private String orderId;
    private int fundType;
    private double price;
    private String timestamp;
    private String quotationTime;

    public void setCallback(CloseOrderCallback callback) {
        this.callback = callback;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setFundType(int fundType) {
        this.fundType = fundType;
    }

    /**
     * The sale price the user saw (bid for a long position, ask for a short one).
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setQuotationTime(String quotationTime) {
        this.quotationTime = quotationTime;
    }

    public void submit() {
        send(new RequestBuilder<Response<Object>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/order/closePositionOrder"))
                .param("orderId", orderId)
                .param("price", price)
                .param("quotationTime", quotationTime));
    }

    public void submitAll() {
        send(new RequestBuilder<Response<Object>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/order/closeAllPositionOrder")));
    }

    private void send(RequestBuilder<Response<Object>> builder) {
        builder.param("token", UserSession.getInstance().getToken())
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
                        super.onError(error);
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                })
                .build()
                .send("CloseOrderRequest");
    }
}
