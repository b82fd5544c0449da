/*
 * Builds the request for a product's fee and order settings. The constructor fixes the product id,
 * fund type and product code, and createRequest puts them into the form and wraps them with the
 * answer type and callbacks in a BaseRequest.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.FeeRangConfig;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for a product's order table (margin, fees, lot and stop options); the answer is a
 * Response&lt;FeeRangConfig&gt;.
 */
public class FeeConfigRequest {

    private final String productId;
    private final int fundType;
    private final String productCode;

    public FeeConfigRequest(String productId, int fundType, String productCode) {
        this.productId = productId;
        this.fundType = fundType;
        this.productCode = productCode;
    }

    /**
     * Each call builds a fresh form map, so the same instance can build several requests. The fund
     * type goes in as an int.
     */
    public BaseRequest<Object> createRequest(HttpCallbacks.ResponseCallback<Object> listener,
                                             HttpCallbacks.ErrorCallback errorListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("productId", productId);
        params.put("fundType", fundType);
        params.put("productCode", productCode);
        // The anonymous TypeToken subclass keeps the full generic type Response<FeeRangConfig>,
        // which erasure would otherwise lose, so the answer can be read into it.
        return new BaseRequest<>("/lt-interface/api/user/getFeeRangeConfig", params,
                new TypeToken<Response<FeeRangConfig>>() {
                }.getType(), listener, errorListener);
    }
}
