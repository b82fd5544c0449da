package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.Map;

/**
 * A quick order: the saved setting sent as a market order. Every answer, refusals included, reaches
 * onResult; only a failed transport reaches onRequestFailure.
 */
public class FuturesOrderRequest {

    public interface Callback {
        void onRequestStart(Request<Response<Object>> request);

        void onResult(Response<Object> response);

        void onRequestFailure(VolleyError error);
    }

    private final String token;
    private final FuturesPayOrderData data;

    public FuturesOrderRequest(String token, FuturesPayOrderData data) {
        this.token = token;
        this.data = data;
    }

    public static boolean isInsufficientFunds(Integer code) {
        return OrderPayment.isBalanceNotEnough(code);
    }

    /**
     * Sends the order, trying again up to {@code retries} times when no answer comes; the server
     * places one order per external id, so a retry cannot place a second one.
     */
    public void submit(final Callback callback, int retries) {
        Map<String, Object> params = data.toParams();
        params.put("token", token);
        GsonRequest<Response<Object>> request = new RequestBuilder<Response<Object>>()
                .url(ApiUrls.buildUrl(OrderPayment.ORDER_PATH))
                .params(params)
                .type(new TypeToken<Response<Object>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        callback.onResult(response);
                    }
                })
                .errorHandler(new HttpCallbacks.ErrorCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        callback.onRequestFailure(error);
                    }
                })
                .build();
        request.setRetryPolicy(new DefaultRetryPolicy(10000, retries, 1f));
        callback.onRequestStart(request);
        request.send(null);
    }
}
