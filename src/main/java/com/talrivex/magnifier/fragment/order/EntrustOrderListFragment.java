/*
 * Lists the user's pending entrust orders. onCreateView binds a two-line ArrayAdapter to the
 * orders list and an empty view, and every onResume asks the server for the orders with the
 * session token. A successful answer replaces the list's contents in place and then notifies the
 * adapter. The adapter and the response callback share this one list.
 */
package com.talrivex.magnifier.fragment.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.order.EntrustingOrder;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;
import unnamed.UserSession;

/**
 * The user's entrust (conditional) orders that are not executed yet, reloaded each time it shows.
 */
public class EntrustOrderListFragment extends BaseFragment {

    /**
     * The backing list handed to the ArrayAdapter. It is changed only in place, so the adapter
     * keeps seeing the same object.
     */
    private final List<EntrustingOrder> orders = new ArrayList<>();
    private ArrayAdapter<EntrustingOrder> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_orders);
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        // Uses the platform two-line row. The superclass first fills text1 from the item's
        // toString, then getView overwrites both lines.
        adapter = new ArrayAdapter<EntrustingOrder>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, orders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Rows are rebuilt from the order each time, so a recycled row never keeps another
                // order's text.
                EntrustingOrder order = getItem(position);
                // A null direction counts as long, as does 1; any other value shows the short
                // label.
                boolean isLong = order.tradeDirection == null || order.tradeDirection == 1;
                ((TextView) row.findViewById(android.R.id.text1)).setText(order.productName + "  "
                        + getString(isLong ? R.string.buy_long_position : R.string.buy_short_position)
                        + "  " + order.buyEntrustCount + getString(R.string.hands));
                ((TextView) row.findViewById(android.R.id.text2)).setText(order.entrustBuyPrice + "  " + order.getCreateDateTime());
                return row;
            }
        };
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this page refreshes the list; the request is
        // tagged with the fragment's name.
        new RequestBuilder<ListResponse<EntrustingOrder>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/order/findEntrustTheOrders"))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<EntrustingOrder>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<EntrustingOrder>>() {
                    @Override
                    public void onResponse(ListResponse<EntrustingOrder> response) {
                        // On a refused answer the rows already shown stay unchanged.
                        if (response.isSuccess()) {
                            // Cleared even when the answer has no data, so an empty answer empties
                            // the list and brings up the empty view.
                            orders.clear();
                            if (response.hasData()) {
                                orders.addAll(response.getData());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler())
                .build()
                .send(getFragmentName());
    }
}
