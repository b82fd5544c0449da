package com.talrivex.magnifier.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.ClickGuard;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.ProductHoldingAdapter;
import unnamed.RequestBuilder;
import unnamed.UserSession;

/**
 * 模拟练习产品列表: the points counterpart of {@link HallFragment}, held by
 * QuotationHomeFragment.newInstance(1). It lists the points products with the user's position
 * counts, re-quotes the visible rows every 5 s while the list is on screen, and opens a tapped
 * product's quotation page.
 */
public class SimulationPracticeFragment extends BaseFragment {

    /** 刷新间隔，单位：毫秒 */
    private static final int REFRESH_INTERVAL_MS = 5000;

    /** 积分 */
    private static final int FUND_TYPE_SCORE = 1;

    private ListView listView;
    private ProductHoldingAdapter productAdapter;
    private final List<ProductListItem> productItems = new ArrayList<>();

    /**
     * Ticks re-quote only while the list is resumed and shown, so nothing is asked for under the
     * quotation page or the positions tab.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isResumed() && getView() != null && getView().isShown()) {
                refreshVisibleItems();
            }
        }
    };

    public static SimulationPracticeFragment newInstance() {
        return new SimulationPracticeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_simulation_practice, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_view_simulation);
        // ProductHoldingAdapter finds a row's view one list position after its own, as under the
        // hall's header, so this list gets an empty header too.
        listView.addHeaderView(new View(getContext()));
        productAdapter = new ProductHoldingAdapter(getContext());
        listView.setAdapter(productAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // The header and the adapter's placeholder row have no item.
                ProductListItem item = (ProductListItem) parent.getItemAtPosition(position);
                if (item != null && getParentFragment() instanceof QuotationHomeFragment) {
                    ((QuotationHomeFragment) getParentFragment()).showQuotation(SimulationPracticeFragment.this, item.getProduct());
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadProducts();
        loadPositionCounts();
        startTimer(refreshHandler, REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS);
    }

    @Override
    public void onPause() {
        stopTimer();
        super.onPause();
    }

    /**
     * Shown again (back from the quotation page, or its tab chosen): the list and counts reload.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            loadProducts();
            loadPositionCounts();
        }
    }

    /**
     * Re-quotes the products on screen. Element 0 is the adapter's placeholder row, which
     * loadQuotations skips.
     */
    private void refreshVisibleItems() {
        if (productAdapter.getCount() <= 0) {
            return;
        }
        int headers = listView.getHeaderViewsCount();
        int start = Math.max(listView.getFirstVisiblePosition() - headers, 1);
        int end = listView.getLastVisiblePosition() - headers;
        List<ProductListItem> visibleProducts = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        visibleProducts.add(productAdapter.getProductItem(0));
        positions.add(0);
        for (; start <= end; ++start) {
            visibleProducts.add(productAdapter.getProductItem(start));
            positions.add(start);
        }
        productAdapter.loadQuotations(visibleProducts, listView, positions);
    }

    /**
     * 请求积分产品
     */
    private void loadProducts() {
        new RequestBuilder<ListResponse<List<Product>>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/product/queryProductLobby"))
                .param("fundType", FUND_TYPE_SCORE)
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<List<Product>>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<List<Product>>>() {
                    @Override
                    public void onResponse(ListResponse<List<Product>> response) {
                        if (response.isSuccess() && response.hasData()) {
                            List<Product> products = new ArrayList<>();
                            for (List<Product> group : response.getData()) {
                                products.addAll(group);
                            }
                            ProductListItem.updateProductList(productItems, products, null, null);
                            productAdapter.setItems(productItems, response.getData().size());
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler(false))
                .build()
                .send(getFragmentName());
    }

    /**
     * 获取积分持仓数量; a guest, whom the server refuses, holds nothing.
     */
    private void loadPositionCounts() {
        new RequestBuilder<ListResponse<PositionOrderCount>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/order/findPosiOrderCount"))
                .param("token", UserSession.getInstance().getToken())
                .param("fundType", FUND_TYPE_SCORE)
                .type(new TypeToken<ListResponse<PositionOrderCount>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<PositionOrderCount>>() {
                    @Override
                    public void onResponse(ListResponse<PositionOrderCount> response) {
                        productAdapter.setPositionOrders(response.isSuccess() ? response.getData() : null);
                    }
                })
                .errorHandler(new LoadingErrorHandler(false))
                .build()
                .send(getFragmentName());
    }
}
