/*
 * Shows the promoter's sub-users in a list. onCreate binds an empty adapter, then asks the server
 * for the sub-users with the session token and fills the adapter when the answer arrives. The
 * request carries the screen's request tag, and transport errors go to a LoadingErrorHandler. A
 * refused answer only shows the server's message.
 */
package com.talrivex.magnifier.activity.promoter;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PromoteSubUsersModel;

import java.util.ArrayList;

import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;
import unnamed.SubUsersAdapter;
import unnamed.UserSession;

/**
 * 注册用户: the users the promoter brought in, with the lots they and their own users traded.
 */
public class RegisteredUsersPromotionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_users);
        // Created before any data exists, so the list stays empty until the response fills it.
        final SubUsersAdapter adapter = new SubUsersAdapter(this, null);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        // Sent once per creation of the screen; nothing reloads it on resume.
        new RequestBuilder<ListResponse<PromoteSubUsersModel>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/promote/getSubUsers"))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<PromoteSubUsersModel>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<PromoteSubUsersModel>>() {
                    @Override
                    public void onResponse(ListResponse<PromoteSubUsersModel> response) {
                        if (response.isSuccess()) {
                            // The response data is copied into a new list, so the adapter holds
                            // its own list rather than the response's.
                            adapter.setSubUsers(new ArrayList<>(response.getData()));
                            adapter.notifyDataSetChanged();
                        } else {
                            // On a refused answer the rows already shown stay as they were and
                            // only the message appears.
                            ToastUtils.show(response.getMsg());
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler())
                .build()
                .send(getRequestTag());
    }
}
