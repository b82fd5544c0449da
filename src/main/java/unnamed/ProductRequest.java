/*
 * Posts the product code, fund type and session token to the product lobby, then searches the
 * answer for the product with that code. The callback must be set with setCallback before load,
 * which calls onStart at once and later exactly one of onSuccess or onFailure. Failures carry text
 * for display: the server's message, "not on sale" or a network error.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;

import java.util.List;

/**
 * Loads one product by its code from the product lobby of a fund type.
 */
public class ProductRequest {

    public interface ProductCallback {
        void onStart();

        void onSuccess(Product product);

        void onFailure(String error);
    }

    /**
     * Set before load runs; load calls it without checking for null.
     */
    private ProductCallback callback;

    public ProductRequest setCallback(ProductCallback callback) {
        this.callback = callback;
        return this;
    }

    public void load(String productCode, int fundType, String tag) {
        // Runs before the request is sent, on the calling thread.
        callback.onStart();
        new RequestBuilder<ListResponse<List<Product>>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/product/queryProductLobby"))
                .param("fundType", fundType)
                .param("token", UserSession.getInstance().getToken())
                .param("productCode", productCode)
                .type(new TypeToken<ListResponse<List<Product>>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<List<Product>>>() {
                    @Override
                    public void onResponse(ListResponse<List<Product>> response) {
                        // A refused request reports the server's own message and skips the search.
                        if (!response.isSuccess()) {
                            callback.onFailure(response.getMsg());
                            return;
                        }
                        // The lobby answers groups of products; the first with the code is the one.
                        if (response.getData() != null) {
                            for (List<Product> group : response.getData()) {
                                for (Product product : group) {
                                    // Groups are searched in order, so with groups [[A, B], [C]]
                                    // and code C the first element of the second group is
                                    // returned.
                                    if (productCode.equals(product.getProductCode())) {
                                        callback.onSuccess(product);
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached when the data is null, all groups are empty, or no product has
                        // the code.
                        callback.onFailure(App.getContext().getString(R.string.product_not_sale));
                    }
                })
                .errorHandler(new LoadingErrorHandler(false) {
                    @Override
                    public void onError(VolleyError error) {
                        // The base handler sees the error first, then the caller gets the generic
                        // network-error text instead of the Volley error.
                        super.onError(error);
                        callback.onFailure(App.getContext().getString(R.string.network_error));
                    }
                })
                .build()
                .send(tag);
    }
}
