/*
 * Shows the logged-in user's reply records as a list that can be pulled from both ends. Pull-down
 * reloads page 1 and pull-up asks for the next page. Each successful response is appended to the
 * shared records list, which is handed to the adapter. The page field is shared by the refresh
 * listener and the error handler, which steps it back when a request fails. On opening, the screen
 * also sends a separate token request whose response is ignored. Neither request is sent while
 * logged out.
 */
package com.talrivex.magnifier.activity.setting;

import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.ReplyRecord;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.ArrayList;

import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.ReplyRecordAdapter;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class ReplyRecordActivity extends BaseActivity {

    //上拉下拉
    private PullToRefreshListView refreshList;
    //list view
    private ListView listView;
    //reply record list
    private ArrayList<ReplyRecord.ReplyRecordEntity> records;
    //adapter
    private ReplyRecordAdapter adapter;

    /**
     * Page numbers start at 1. Pull-down resets to 1 and pull-up adds 1 before the request while
     * rows are shown, so two pull-ups after the first load ask for page 3.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built first because setupRefreshListener and the response callbacks use
        // refreshList and adapter, but records is only created after initViews, so the adapter
        // receives the list through setRecords.
        initViews();
        records = new ArrayList<>();
        setupRefreshListener();
        // The first load asks for page 1 with 20 rows, the same page size every pull uses.
        loadPage(page, 20);
        sendTokenRequest();
    }

    //通知服务端,不处理返回结果
    private void sendTokenRequest() {
        // When logged out nothing is sent, so there is nothing to handle or clean up.
        if (UserSession.getInstance().isLoggedIn()) {
            new RequestBuilder().url(ApiUrls.buildUrl(ApiUrls.DeprecatedApiPaths.USER_FEEDBACK_UPDATE_READ_PATH))
                    .param("token", UserSession.getInstance().getToken())
                    .type(new TypeToken<Object>() {
                    }.getType())
                    .callback(new HttpCallbacks.ResponseCallback<Object>() {
                        @Override
                        public void onResponse(Object data) {

                        }
                    })
                    .errorHandler(new LoadingErrorHandler())
                    .build()
                    .send(getRequestTag());
        }
    }

    //get reply list
    private void loadPage(int page, int rows) {
        // When logged out no request is made, so neither callback runs and finishRefresh is not
        // called from here.
        if (UserSession.getInstance().isLoggedIn()) {
            new RequestBuilder().url(ApiUrls.buildUrl(ApiUrls.DeprecatedApiPaths.USER_READ_FEEDBACK_PATH))
                    .param("token", UserSession.getInstance().getToken())
                    .param("page", page)
                    .param("rows", rows)
                    .type(new TypeToken<Response<ReplyRecord>>() {
                    }.getType())
                    .callback(new HttpCallbacks.ResponseCallback<Response<ReplyRecord>>() {
                        @Override
                        public void onResponse(Response<ReplyRecord> data) {
                            // Ending the refresh animation before checking the result stops the
                            // spinner for both a successful and an unsuccessful server reply.
                            finishRefresh();
                            if (data.isSuccess()) {
                                ReplyRecord replyRecord = data.getData();
                                // A null or empty page adds nothing and leaves page at its
                                // advanced value, so the next pull-up asks for the page after it.
                                if (replyRecord.getOnlist() != null && !replyRecord.getOnlist().isEmpty()) {
                                    records.addAll(replyRecord.getOnlist());
                                    // Passing the list again keeps the adapter pointing at this
                                    // activity's records, because the adapter was built while the
                                    // field was still null.
                                    adapter.setRecords(records);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // A reply with success false only shows the server message; unlike
                                // a network error, it does not step page back.
                                ToastUtils.show(data.getMsg());
                            }
                        }
                    })
                    .errorHandler(new LoadingErrorHandler() {
                        @Override
                        public void onError(VolleyError error) {
                            // The base handler runs first and then the page correction is applied.
                            super.onError(error);
                            // A failed page is asked for again by the next pull-up.
                            if (ReplyRecordActivity.this.page > 1) {
                                ReplyRecordActivity.this.page--;
                            }
                            finishRefresh();
                        }
                    })
                    .build()
                    .send(getRequestTag());
        }
    }

    private void setupRefreshListener() {
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                // Cleared before the request so the reloaded first page replaces the old rows
                // instead of adding to them, and the list is told so at once.
                if (!records.isEmpty()) {
                    records.clear();
                    adapter.notifyDataSetChanged();
                }
                loadPage(page, 20);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no rows loaded (a failed first page), page 1 is asked again.
                if (!records.isEmpty()) {
                    page += 1;
                }
                loadPage(page, 20);
            }
        });
    }

    private void initViews() {
        setContentView(R.layout.activity_reply_record);
        refreshList = (PullToRefreshListView) findViewById(R.id.pulllist_reply_record);
        // BOTH enables pull-down and pull-up, which map to the two callbacks of
        // OnRefreshListener2.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        listView = refreshList.getRefreshableView();
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        adapter = new ReplyRecordAdapter(this, records);
        listView.setAdapter(adapter);
    }

    /**
     * The null check lets callbacks call this even if the views were never set up.
     */
    private void finishRefresh() {
        if (refreshList != null) {
            refreshList.onRefreshComplete();
        }
    }
}
