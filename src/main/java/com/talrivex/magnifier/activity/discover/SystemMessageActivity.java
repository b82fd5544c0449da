/*
 * Lists system messages from the server in a MessageAdapter on the shared discover-list layout,
 * and opens a tapped message in SysMsgInfoActivity by its id. The adapter is attached empty before
 * the request and filled once a successful reply arrives. A reply that is not a success toasts the
 * server's message and leaves the list empty. InformationActivity follows the same layout, adapter
 * and fetch pattern, and differs in its endpoint and in what a tap opens.
 */
package com.talrivex.magnifier.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.gson.MessageInfoModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.ArrayList;

import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.MessageAdapter;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;

/**
 * 消息中心: the system messages, newest first; a message opens in {@link SysMsgInfoActivity}.
 */
public class SystemMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_list);
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(R.string.found_msg_center);
        // final so that the response callback fills the same adapter the ListView already shows.
        final MessageAdapter adapter = new MessageAdapter(this);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row holds a MessageInfoModel, since the adapter is filled only from this
                // reply type.
                MessageInfoModel message = (MessageInfoModel) parent.getItemAtPosition(position);
                // Only the id travels; SysMsgInfoActivity fetches the title, date and content
                // itself under the "id" key.
                startActivity(new Intent(SystemMessageActivity.this, SysMsgInfoActivity.class).putExtra("id", message.getId()));
            }
        });
        new RequestBuilder<ListResponse<MessageInfoModel>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/message/getSysMessageList"))
                .type(new TypeToken<ListResponse<MessageInfoModel>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<MessageInfoModel>>() {
                    @Override
                    public void onResponse(ListResponse<MessageInfoModel> response) {
                        if (response.isSuccess()) {
                            // The reply's list is copied into a new ArrayList before it reaches
                            // the adapter.
                            adapter.setMessages(new ArrayList<>(response.getData()));
                            // Without this notify, the ListView would keep showing the empty
                            // adapter's rows.
                            adapter.notifyDataSetChanged();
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
