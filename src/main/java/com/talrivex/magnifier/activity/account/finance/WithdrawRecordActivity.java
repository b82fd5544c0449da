/*
 * Shows the user's withdrawal records in a list and opens a detail screen for a record, either
 * from a row tap or from the adapter's action-icon callback. The adapter field is the shared
 * state: onCreate creates it empty, loadRecords replaces its records, and openDetail reads items
 * from it by position. Loading sits in onResume, not onCreate, so the list is fetched on first
 * show and fetched again whenever the user comes back from the detail screen.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.withdraw.WithdrawalsRecordModel;

import java.util.ArrayList;

import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;
import unnamed.UserSession;
import unnamed.WithdrawalsRecordAdapter;

/**
 * The user's withdrawals, newest first. A row, or the action icon of a pending one, opens its
 * detail, where a pending withdrawal can be cancelled; the list reloads on return.
 */
public class WithdrawRecordActivity extends BaseActivity {

    /**
     * This is created in onCreate, which runs before the first onResume, so loadRecords always has
     * an adapter to fill.
     */
    private WithdrawalsRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record);
        // The adapter starts with no records; rows appear only after the first successful load.
        adapter = new WithdrawalsRecordAdapter(this, null);
        adapter.setOnWithdrawListener(new WithdrawalsRecordAdapter.OnWithdrawListener() {
            @Override
            public void onWithdrawClick(String withdrawId, int position, ImageView v) {
                openDetail(position);
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetail(position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadRecords();
    }

    /**
     * The position indexes the adapter's current records, so it has to come from the list as it is
     * shown now.
     */
    private void openDetail(int position) {
        WithdrawalsRecordModel record = (WithdrawalsRecordModel) adapter.getItem(position);
        startActivity(new Intent(this, WithdrawDetailActivity.class)
                .putExtra("id", record.getId())
                .putExtra("WithdrawStatus", record.getStatus())
                .putExtra("WithdrawStatusName", record.getStatusName()));
    }

    private void loadRecords() {
        // The session token is the only parameter, so the history fetched is the one tied to that
        // token.
        new RequestBuilder<ListResponse<WithdrawalsRecordModel>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/fund/getWithdrawHistory"))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<WithdrawalsRecordModel>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<WithdrawalsRecordModel>>() {
                    @Override
                    public void onResponse(ListResponse<WithdrawalsRecordModel> response) {
                        // A failed reply or one without data keeps the records already shown, so a
                        // reload that fails leaves the previous list in place.
                        if (response.isSuccess() && response.getData() != null) {
                            // The reply's list is copied into a new ArrayList before it reaches
                            // the adapter.
                            adapter.setRecords(new ArrayList<>(response.getData()));
                            // This tells the ListView its data changed, so the rows redraw with
                            // the new records.
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler())
                .build()
                .send(getRequestTag());
    }
}
