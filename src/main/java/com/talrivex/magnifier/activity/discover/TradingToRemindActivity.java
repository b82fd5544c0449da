/*
 * Fetches the current user's trade messages, identified by the session token, and shows them
 * through a TradeMessageAdapter built from the reply. Unlike the system message and news lists,
 * the ListView has no adapter until a successful reply creates one, and rows have no tap action. A
 * reply that is not a success toasts the server's message.
 */
package com.talrivex.magnifier.activity.discover;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.TradeMessage;
import com.talrivex.magnifier.widget.TitleBar;

import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;
import unnamed.TradeMessageAdapter;
import unnamed.UserSession;

/**
 * 交易提醒: the user's own trade reminders, newest first.
 */
public class TradingToRemindActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_list);
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(R.string.found_trading_remind);
        // final so the callback can set the adapter on it when the data arrives.
        final ListView listView = (ListView) findViewById(R.id.listView);
        // The token ties the list to the logged-in user; the system message and news requests in
        // this document send no token.
        new RequestBuilder<ListResponse<TradeMessage>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/message/getTradeMessageList"))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<TradeMessage>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<TradeMessage>>() {
                    @Override
                    public void onResponse(ListResponse<TradeMessage> response) {
                        if (response.isSuccess()) {
                            // The reply's list goes to the adapter directly, without the ArrayList
                            // copy that the message lists make.
                            listView.setAdapter(new TradeMessageAdapter(TradingToRemindActivity.this, response.getData()));
                        } else {
                            ToastUtils.show(response.getMsg());
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler())
                .build()
                .send(getRequestTag());
    }
}
