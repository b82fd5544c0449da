/*
 * The constructor fixes the token and the edit data. execute() builds the request from
 * data.toParams() plus the token, passes it to onRequestStart and then sends it tagged
 * "EditOrderRequest". Every parsed answer, whether accepted or refused, goes to onResult, and
 * Volley errors go to onFailure.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.OrderEditData;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.position.EditOrderResponse;

/**
 * Changes an open position's stops, overnight holding and trailing stop. Refusals come back as
 * answers (onResult) with the server's code; only a failed request reaches onFailure.
 */
public class EditOrderRequest {

    public interface Callback {
        void onRequestStart(Request<Response<EditOrderResponse>> request);

        void onResult(Response<EditOrderResponse> response);

        void onFailure(VolleyError error);
    }

    /**
     * Passed in rather than read from UserSession, so the caller chooses the token.
     */
    private final String token;
    private final OrderEditData data;

    public EditOrderRequest(String token, OrderEditData data) {
        this.token = token;
        this.data = data;
    }

    /**
     * callback must not be null, because all three of its methods are called without a check.
     */
    public void execute(final Callback callback) {
        GsonRequest<Response<EditOrderResponse>> request = new RequestBuilder<Response<EditOrderResponse>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/order/editPositionOrder"))
                .params(data.toParams())
                .param("token", token)
                .type(new TypeToken<Response<EditOrderResponse>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<EditOrderResponse>>() {
                    @Override
                    public void onResponse(Response<EditOrderResponse> response) {
                        callback.onResult(response);
                    }
                })
                .errorHandler(new HttpCallbacks.ErrorCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        callback.onFailure(error);
                    }
                })
                .build();
        // onRequestStart runs before send, so the caller holds the request before any answer.
        callback.onRequestStart(request);
        request.send("EditOrderRequest");
    }
}
