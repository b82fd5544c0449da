/*
 * Lists the promoter's commission flow. It reuses the generic discovery list layout, puts its own
 * text in the title bar, and loads the entries from the server once in onCreate with the session
 * token. A successful answer fills the adapter, and a refused one only shows the server's message.
 */
package com.talrivex.magnifier.activity.promoter;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.WaterCommissionModel;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.ArrayList;

import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.WaterCommissionAdapter;

/**
 * 佣金流水: the commission the promoter earned and what he moved out of it, newest first.
 */
public class WaterCommissionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A shared list layout, so the title is set just below instead of coming from the layout.
        setContentView(R.layout.activity_discover_list);
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(R.string.promoter_commission_flow);
        // Bound before the request goes out, so the response callback can fill it directly.
        final WaterCommissionAdapter adapter = new WaterCommissionAdapter(this, null);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        // Tagged with this screen's request tag, which is its simple class name.
        new RequestBuilder<ListResponse<WaterCommissionModel>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/promote/getCommissionFlow"))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<WaterCommissionModel>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<WaterCommissionModel>>() {
                    @Override
                    public void onResponse(ListResponse<WaterCommissionModel> response) {
                        if (response.isSuccess()) {
                            // A fresh copy of the data, so the adapter holds no reference to the
                            // response's list.
                            adapter.setModels(new ArrayList<>(response.getData()));
                            adapter.notifyDataSetChanged();
                        } else {
                            // Earlier rows stay on failure; the user sees only the server message.
                            ToastUtils.show(response.getMsg());
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler())
                .build()
                .send(getRequestTag());
    }
}
