package unnamed;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.ConditionPayResponse;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.Map;

/**
 * Sends orders: a market order, placed at once, and a conditional order, which the server keeps
 * as an entrust order until the price meets its condition. Refusals reach onPayFailure as a
 * ResponseError with the server's code.
 */
public class OrderPayment {

    /** The path of a market order; quick orders use it too. */
    public static final String ORDER_PATH = "/lt-interface/api/order/createOrder";
    public static final String ENTRUST_PATH = "/lt-interface/api/order/createEntrustOrder";
    /** The refusal code of an order the balance cannot pay for. */
    public static final int CODE_BALANCE_NOT_ENOUGH = 44007;

    /** Trigger when the price falls to or below the trigger price. */
    public static final int TRIGGER_AT_OR_BELOW = 1;
    /** Trigger when the price rises to or above the trigger price. */
    public static final int TRIGGER_AT_OR_ABOVE = 2;

    public interface PayCallback {
        void onPayStart(Request<Response<Object>> request);

        void onPaySuccess(Response<Object> response);

        void onPayFailure(VolleyError error);
    }

    public interface ConditionPayCallback {
        void onPayStart(Request<Response<ConditionPayResponse>> request);

        void onPaySuccess(Response<ConditionPayResponse> response);

        void onPayFailure(VolleyError error);
    }

    public static boolean isBalanceNotEnough(Integer code) {
        return code != null && code == CODE_BALANCE_NOT_ENOUGH;
    }

    public static void pay(FuturesPayOrderData order, String tag, final PayCallback callback) {
        BaseRequest<Response<Object>> request = new BaseRequest<>(ORDER_PATH, order.toParams(),
                new TypeToken<Response<Object>>() {
                }.getType(), new HttpCallbacks.ResponseCallback<Response<Object>>() {
            @Override
            public void onResponse(Response<Object> response) {
                callback.onPaySuccess(response);
            }
        }, new HttpCallbacks.ErrorCallback() {
            @Override
            public void onError(VolleyError error) {
                callback.onPayFailure(error);
            }
        });
        callback.onPayStart(request);
        request.send(tag);
    }

    /**
     * Sends the order with its trigger: triggerType is {@link #TRIGGER_AT_OR_BELOW} or
     * {@link #TRIGGER_AT_OR_ABOVE}, compared with the ask price for a long order and the bid price
     * for a short one.
     */
    public static void conditionPay(FuturesPayOrderData order, double triggerPrice, int triggerType, String tag,
                                    final ConditionPayCallback callback) {
        Map<String, Object> params = order.toParams();
        params.put("triggerPrice", triggerPrice);
        params.put("triggerType", triggerType);
        BaseRequest<Response<ConditionPayResponse>> request = new BaseRequest<>(ENTRUST_PATH, params,
                new TypeToken<Response<ConditionPayResponse>>() {
                }.getType(), new HttpCallbacks.ResponseCallback<Response<ConditionPayResponse>>() {
            @Override
            public void onResponse(Response<ConditionPayResponse> response) {
                callback.onPaySuccess(response);
            }
        }, new HttpCallbacks.ErrorCallback() {
            @Override
            public void onError(VolleyError error) {
                callback.onPayFailure(error);
            }
        });
        callback.onPayStart(request);
        request.send(tag);
    }
}
