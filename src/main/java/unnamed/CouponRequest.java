/*
 * Sends the product id to the usable-coupons endpoint, with no token, and parses the answer as a
 * list of coupons. One RequestCallback takes the start, the answer and any error.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.Coupon;

import java.util.List;

/**
 * Asks for the user's coupons that an order of the product can spend; the answer is a
 * Response&lt;List&lt;Coupon&gt;&gt;.
 */
public class CouponRequest {

    /**
     * Fixed per instance: one CouponRequest serves one product but can load more than once.
     */
    private final int productId;

    public CouponRequest(int productId) {
        this.productId = productId;
    }

    public void load(RequestCallback callback) {
        GsonRequest<Object> request = new RequestBuilder<Object>()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/getUsableCoupons"))
                .param("productId", productId)
                .type(new TypeToken<Response<List<Coupon>>>() {
                }.getType())
                .callback(callback)
                .errorHandler(callback)
                .build();
        // The callback gets the request before it is sent.
        callback.onRequestStart(request);
        request.send(null);
    }
}
