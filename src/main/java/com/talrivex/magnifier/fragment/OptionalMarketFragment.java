/*
 * Lists the products of one product type, whose id comes from the "kinds_id" argument, for display
 * inside OptionalMarketActivity. Once the view exists it requests the product list and starts a
 * five-second timer. Each tick re-quotes the visible rows whose market status is 3. Tapping a row
 * reloads that product through ProductRequest, then either opens MainActivity with it or shows a
 * coming-soon dialog.
 */
package com.talrivex.magnifier.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.optional.OptionalMarketActivity;
import com.talrivex.magnifier.fragment.quotation.QuotationMainFragment;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.CacheManager;
import unnamed.ClickGuard;
import unnamed.HttpCallbacks;
import unnamed.ListUtils;
import unnamed.LoadingErrorHandler;
import unnamed.Logger;
import unnamed.OptionalProductAdapter;
import unnamed.ProductRequest;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 *  自选行情
 */
public class OptionalMarketFragment extends BaseMainFragment {

    /** 刷新间隔，单位：毫秒 */
    private static final int REFRESH_INTERVAL_MS = 5000;
    /**
     * Created in initViews with the host activity; showProducts then gives it each successful
     * product list.
     */
    private OptionalProductAdapter marketAdapter;// 列表适配器
    private ListView listView;// 产品列表
    /** 产品的持仓数量 */
    private List<PositionOrderCount> positionCounts;
    /**
     * Cast in onCreate, so hosting this fragment in any other activity fails there with a
     * ClassCastException.
     */
    private OptionalMarketActivity activity;
    private List<Product> products;
    private QuotationMainFragment quotationFragment;
    /**
     * Sent as productTypeId on every product request; it stays 0 until onCreate reads the
     * argument.
     */
    private int kindsId = 0;// 种类
    /**
     * Holds the size of the latest product list, or the group count of the cached list in
     * loadCachedProducts.
     */
    private int productCount;// 产品数目


    public OptionalMarketFragment() {
        super();
    }

    /**
     * Ticks are dropped unless the fragment is resumed and visible to the user; unlike the hall
     * list, this check does not look at whether the fragment is hidden.
     */
    private Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!getUserVisibleHint() || !isResumed()) {
                return;
            }
            refreshVisibleItems();
        }
    };

    /**
     * 刷新当前可见行情列表部分产品的报价
     */
    private void refreshVisibleItems() {
        // Both are set in initViews, which runs from onViewCreated before the timer is started.
        if (listView == null || marketAdapter == null) {
            return;
        }
        // No header rows are added to this list, so visible list positions are used directly as
        // adapter positions.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        for (; start <= end; ++start) {
            Product simpleProduct = marketAdapter.getProduct(start);
            // Rows with no product are skipped. Only products whose market status is 3 are
            // re-quoted, one call per row with its own position.
            if (simpleProduct == null) {
                continue;
            }
            if (simpleProduct.getMarketStatus().intValue() == 3) {
                marketAdapter.loadQuotation(simpleProduct, listView, start);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (OptionalMarketActivity) getActivity();
        // The creator must supply arguments; a missing "kinds_id" key reads as 0.
        kindsId = getArguments().getInt("kinds_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_optional_market, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list and adapter must exist before loadProducts, because its callback hands results
        // to the adapter. The timer is started here whether or not the fragment is on screen; the
        // handler's own checks filter the ticks.
        initViews(view);
        loadProducts();
        // 定时刷新可见产品的报价
        startTimer(refreshHandler, REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void loadCachedProducts() {
        @SuppressWarnings("unchecked")
        List<List<Product>> cache = (List<List<Product>>) CacheManager.getInstance().get(
                "product_cache_cash",
                new TypeToken<List<List<Product>>>() {
                }.getType()
        );
        if (cache != null) {
            productCount = cache.size();
            ProductListItem.formattingList(cache);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        listView = (ListView) view.findViewById(android.R.id.list);
        // The adapter starts with only the host activity, and rows appear once loadProducts
        // answers.
        marketAdapter = new OptionalProductAdapter(activity);
        products = new ArrayList<>();
        listView.setAdapter(marketAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                Product product = (Product) parent.getItemAtPosition(position);
                if (product != null) {
                    // The product is reloaded by code and fund type, and the callback decides with
                    // the reloaded copy. The progress indicator covers the request, a product that
                    // canGoQuotation opens, any other product shows the coming-soon dialog, and a
                    // failure shows its message as a toast.
                    new ProductRequest().setCallback(
                            new ProductRequest.ProductCallback() {
                                @Override
                                public void onStart() {
                                    showProgress();
                                }

                                @Override
                                public void onSuccess(Product product) {
                                    hideProgress();
                                    if (product.canGoQuotation()) {
                                        openQuotation(product);
                                    } else {
                                        showPositiveDialog(R.string.hall_coming_soon);
                                    }
                                }

                                @Override
                                public void onFailure(String errorMsg) {
                                    hideProgress();
                                    ToastUtils.show(errorMsg);
                                }
                            }
                    ).load(product.getProductCode(), product.getFundType(), getFragmentName());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadPositionCounts() {
        // Guests send no request and, when products is non-empty, have positionCounts cleared; for
        // a logged-in user, a successful non-null response replaces positionCounts.
        if (!UserSession.getInstance().isLoggedIn()) {
            // 游客不请求持仓
            if (ListUtils.isNotEmpty(products)) {
                positionCounts = null;
            }
            return;
        }
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/order/findPosiOrderCount"))
                .param("token", UserSession.getInstance().getToken())
                .param("fundType", 0)
                .type(
                        new TypeToken<ListResponse<PositionOrderCount>>() {
                        }.getType()
                )
                .callback(
                        new HttpCallbacks.ResponseCallback<ListResponse<PositionOrderCount>>() {
                            @Override
                            public void onResponse(ListResponse<PositionOrderCount> response) {
                                if (response != null && response.isSuccess()) {
                                    positionCounts = response.getData();
                                    if (ListUtils.isNotEmpty(products)) {
                                    }
                                }
                            }
                        }
                )
                .errorHandler(new LoadingErrorHandler())
                .build()
                .send(getFragmentName());
    }

    /**
     * 请求显示基础产品
     */
    public void loadProducts() {
        // Fetches the products of type kindsId. Only a successful response that has data replaces
        // the list, so an empty answer keeps the current rows. productCount takes the new list's
        // size before showProducts passes the list to the adapter.
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/product/getProductList"))
                .param("token", UserSession.getInstance().getToken())
                .param("productTypeId", kindsId)
                .type(
                        new TypeToken<ListResponse<Product>>() {
                        }.getType()
                )
                .callback(
                        new HttpCallbacks.ResponseCallback<ListResponse<Product>>() {
                            @Override
                            public void onResponse(ListResponse<Product> response) {
                                if (response.isSuccess() && response.hasData()) {
                                    if (ListUtils.isNotEmpty(products)) {
                                        products.clear();
                                    }
                                    List<Product> productItems = response.getData();
                                    Logger.e("bulg-------->"+productItems);
                                    productCount = productItems.size();
                                    showProducts(productItems);
                                }
                            }
                        }
                )
                .errorHandler(
                        new LoadingErrorHandler(false) {

                            @Override
                            public void onError(VolleyError e) {
                                super.onError(e);
                            }
                        }
                )
                .build()
                .send(getFragmentName());
    }


    /**
     * Puts the new list on the existing adapter, or builds and attaches a new adapter when there
     * is none; a list that ListUtils reports empty changes nothing.
     */
    private void showProducts(List<Product> products) {
        if (!ListUtils.isNotEmpty(products)) {
            return;
        }
        if (marketAdapter != null) {
            marketAdapter.setProducts(products);
        } else {
            marketAdapter = new OptionalProductAdapter(products, getActivity());
            listView.setAdapter(marketAdapter);
        }
    }

    /**
     * 打开产品详情
     */
    private void openQuotation(Product product) {
        // Ignored once the fragment is detached, because the launch below needs the attached
        // activity.
        if (!isAdded()) {
            return;
        }
        openProductDetail(product);
    }

    /**
     * 打开产品详情
     */
    private void openProductDetail(Product product) {
        // Passes the value 0 and the product to MainActivity.launch along with the current
        // activity.
        MainActivity.launch(getActivity(), 0, product);
    }
}
