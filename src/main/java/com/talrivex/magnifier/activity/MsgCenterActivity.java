/*
 * Two tabs share one ListView. A tap on a tab marks it selected, clears the list and requests that
 * tab's list. Each reply fills the list only while its own tab is still selected, so a late reply
 * for a tab the user has left is dropped. Only system-message rows react to taps.
 */
package com.talrivex.magnifier.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.discover.SysMsgInfoActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.gson.MessageInfoModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.TradeMessage;

import java.util.ArrayList;

import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.MessageAdapter;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;
import unnamed.TradeMessageAdapter;
import unnamed.UserSession;

/**
 * 消息中心: two lists under two tabs, the system messages (a message opens in
 * {@link SysMsgInfoActivity}) and the user's trade reminders, each newest first.
 */
public class MsgCenterActivity extends BaseActivity implements View.OnClickListener {

    private View sysTab;
    private View tradeTab;
    /**
     * The one list both tabs fill in turn; its adapter decides which kind of rows are on screen.
     */
    private ListView listView;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MsgCenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);
        sysTab = findViewById(R.id.tab_sys_msg);
        tradeTab = findViewById(R.id.tab_trade_msg);
        listView = (ListView) findViewById(R.id.listView);
        sysTab.setOnClickListener(this);
        tradeTab.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // Trade rows are not MessageInfoModel, so tapping them does nothing.
                if (item instanceof MessageInfoModel) {
                    startActivity(new Intent(MsgCenterActivity.this, SysMsgInfoActivity.class)
                            .putExtra("id", ((MessageInfoModel) item).getId()));
                }
            }
        });
        // Going through onClick selects the system tab and starts its load, the same path a tap
        // takes.
        onClick(sysTab);
    }

    @Override
    public void onClick(View v) {
        sysTab.setSelected(v == sysTab);
        tradeTab.setSelected(v == tradeTab);
        // Clearing the adapter keeps the previous tab's rows from showing while the new list
        // loads.
        listView.setAdapter(null);
        if (v == sysTab) {
            loadSysMessages();
        } else {
            // Only the two tabs are registered with this listener, so any other view here is the
            // trade tab.
            loadTradeMessages();
        }
    }

    private void loadSysMessages() {
        new RequestBuilder<ListResponse<MessageInfoModel>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/message/getSysMessageList"))
                .type(new TypeToken<ListResponse<MessageInfoModel>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<MessageInfoModel>>() {
                    @Override
                    public void onResponse(ListResponse<MessageInfoModel> response) {
                        if (!response.isSuccess()) {
                            // A failed reply shows the server's message and leaves the list empty.
                            ToastUtils.show(response.getMsg());
                        } else if (sysTab.isSelected()) {
                            MessageAdapter adapter = new MessageAdapter(MsgCenterActivity.this);
                            // The adapter gets its own copy of the reply's list.
                            adapter.setMessages(new ArrayList<>(response.getData()));
                            listView.setAdapter(adapter);
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler())
                .build()
                .send(getRequestTag());
    }

    private void loadTradeMessages() {
        // Unlike the system list, this request sends the session token, since reminders belong to
        // the user.
        new RequestBuilder<ListResponse<TradeMessage>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/message/getTradeMessageList"))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<TradeMessage>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<TradeMessage>>() {
                    @Override
                    public void onResponse(ListResponse<TradeMessage> response) {
                        if (!response.isSuccess()) {
                            ToastUtils.show(response.getMsg());
                        } else if (tradeTab.isSelected()) {
                            listView.setAdapter(new TradeMessageAdapter(MsgCenterActivity.this, response.getData()));
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler())
                .build()
                .send(getRequestTag());
    }
}
