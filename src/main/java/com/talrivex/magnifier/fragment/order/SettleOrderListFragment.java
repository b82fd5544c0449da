/*
 * Loads the settled orders of one fund type from findSettlementOrders, PAGE_SIZE at a time, into a
 * list shared with the adapter. The first page is requested when the view is built. Each later
 * page is requested by the scroll listener once the last row is visible, gated by the loading and
 * hasMore flags. A successful response appends rows (page 1 clears them first) and advances
 * nextPage, while a failed response or a network error stops further paging. A tap either asks
 * OrderRecordActivity to cover the list with the details or starts OrderDetailActivity.
 */
package com.talrivex.magnifier.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.order.OrderDetailActivity;
import com.talrivex.magnifier.activity.order.OrderRecordActivity;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.order.SettlementOrder;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;
import unnamed.SettlementOrderAdapter;
import unnamed.UserSession;

/**
 * The settled orders of a fund type, newest first, a page at a time as the list scrolls to its end.
 * A tap opens the order's details.
 */
public class SettleOrderListFragment extends BaseFragment {

    private static final String FUND_TYPE = "fundType";
    /**
     * Also the test for more pages: a page shorter than this is treated as the last one.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The adapter is given this same list instance, so changing it and calling
     * notifyDataSetChanged is enough to redraw.
     */
    private final List<SettlementOrder> orders = new ArrayList<>();
    private SettlementOrderAdapter adapter;
    private int fundType;
    /**
     * The page the scroll listener asks for next; it is only advanced by a successful response.
     */
    private int nextPage = 1;
    private boolean hasMore = true;
    /**
     * True while a request is in flight, so repeated scroll callbacks send no duplicate request
     * for the same page.
     */
    private boolean loading;

    public static SettleOrderListFragment newInstance(int fundType) {
        SettleOrderListFragment fragment = new SettleOrderListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(FUND_TYPE, fundType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onArgumentsReceived(Bundle arguments) {
        fundType = arguments.getInt(FUND_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_orders);
        // Shown by the ListView while the adapter is empty, including before the first page
        // arrives.
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        adapter = new SettlementOrderAdapter(getActivity(), orders);
        adapter.setOnActionListener(new SettlementOrderAdapter.OrderActionListener() {
            @Override
            public void onAction(SettlementOrder order) {
                showDetail(order);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 20 rows with rows 12 to 19 visible gives 12 + 8 >= 20, so nextPage is
                // requested. The totalItemCount check keeps an empty list from firing a second
                // request alongside the initial load(1).
                if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    load(nextPage);
                }
            }
        });
        // The first page is requested on every view creation, and its response replaces any rows
        // already held.
        load(1);
        return view;
    }

    /**
     * Inside the order records the details cover the list; elsewhere they open as their own screen.
     */
    private void showDetail(SettlementOrder order) {
        // The activity decides how details appear, and the fund type goes along with the order.
        if (getActivity() instanceof OrderRecordActivity) {
            ((OrderRecordActivity) getActivity()).showOrderDetail(this, order, fundType);
        } else {
            OrderDetailActivity.start(getActivity(), order);
        }
    }

    /**
     * Page 1 starts the list again.
     */
    private void load(final int page) {
        // Set before sending so the scroll listener is blocked until the response or error clears
        // it.
        loading = true;
        new RequestBuilder<ListResponse<SettlementOrder>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/order/findSettlementOrders"))
                .param("token", UserSession.getInstance().getToken())
                .param("fundType", fundType)
                .param("page", page)
                .param("pageSize", PAGE_SIZE)
                .type(new TypeToken<ListResponse<SettlementOrder>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<SettlementOrder>>() {
                    @Override
                    public void onResponse(ListResponse<SettlementOrder> response) {
                        loading = false;
                        // An unsuccessful reply leaves the current rows in place but ends paging.
                        if (!response.isSuccess()) {
                            hasMore = false;
                            return;
                        }
                        // Clearing only when the data arrives keeps the old rows on screen during
                        // a reload.
                        if (page == 1) {
                            orders.clear();
                        }
                        if (response.hasData()) {
                            orders.addAll(response.getData());
                        }
                        // Example: 20 rows back means another page may exist; 13 rows or no data
                        // means this was the last page.
                        hasMore = response.hasData() && response.getData().size() == PAGE_SIZE;
                        nextPage = page + 1;
                        adapter.notifyDataSetChanged();
                    }
                })
                .errorHandler(new LoadingErrorHandler() {
                    @Override
                    public void onError(VolleyError error) {
                        // The base handler's own error handling runs first; then the flags are
                        // reset so a later reload can run, while scrolling will not retry.
                        super.onError(error);
                        loading = false;
                        hasMore = false;
                    }
                })
                .build()
                .send(getFragmentName());
    }
}
