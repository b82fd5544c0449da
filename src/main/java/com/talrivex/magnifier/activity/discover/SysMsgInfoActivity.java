/*
 * Fetches a single system message by the id in its Intent and fills the title, date and content
 * views from the reply. A reply that is not a success toasts the server's message and leaves the
 * views as the layout sets them. Network errors go to the shared loading handler.
 */
package com.talrivex.magnifier.activity.discover;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.gson.MessageInfoModel;
import com.talrivex.magnifier.model.newmodel.Response;

import unnamed.ApiUrls;
import unnamed.DateUtils;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;

/**
 * One system message, named by the String extra "id".
 */
public class SysMsgInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_msg_info);
        // Sent once per creation; nothing here fetches again on resume.
        new RequestBuilder<Response<MessageInfoModel>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/message/getSysMessageInfo"))
                .param("id", getIntent().getStringExtra("id"))
                .type(new TypeToken<Response<MessageInfoModel>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<MessageInfoModel>>() {
                    @Override
                    public void onResponse(Response<MessageInfoModel> response) {
                        if (response.isSuccess()) {
                            // The views are looked up when the reply arrives rather than kept in
                            // fields. The date shown is the message's update date, formatted to
                            // the minute.
                            MessageInfoModel message = response.getData();
                            ((TextView) findViewById(R.id.sys_msg_title)).setText(message.getTitle());
                            ((TextView) findViewById(R.id.sys_msg_date)).setText(DateUtils.format(message.getUpdateDate(), "yyyy-MM-dd HH:mm"));
                            ((TextView) findViewById(R.id.sys_msg_content)).setText(message.getContent());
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
