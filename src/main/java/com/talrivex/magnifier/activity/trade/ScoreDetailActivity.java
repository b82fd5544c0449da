/*
 * Shows the user's score balance and frozen score from the session's finances, then a paged list
 * of fund flow records fetched from the followList endpoint with fundType 1, fifteen rows per
 * page. onCreate runs initViews, then initData, then requests page 1. That order matters because
 * initData hands the adapter to the list view that initViews looks up. The activity and its
 * adapter read one followList: responses append to it, and a pull-down replaces it. pageNumber
 * holds the last page requested and is stepped back when a later page fails. Each row shows a
 * record's creation date and time, its remark and a signed, coloured amount.
 */
package com.talrivex.magnifier.activity.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.fund.FundFollow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.BaseListAdapter;
import unnamed.DateUtils;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.NumberFormatUtils;
import unnamed.RequestBuilder;
import unnamed.UserSession;

public class ScoreDetailActivity extends BaseActivity {

    private PullToRefreshListView pullToRefreshListView;
    private TextView scoreTextView;
    private TextView freezeScoreTextView;
    /**
     * Page numbers start at 1 and are sent as the page parameter. The number is raised before a
     * pull-up with rows loaded and lowered after a failed later page.
     */
    private int pageNumber = 1;
    /**
     * The adapter holds this same list object, so adding to it and notifying is enough to show new
     * rows.
     */
    List<FundFollow> followList;
    private FundFollowAdapter adapter;

    /**
     * The intent carries no extras; the screen reads the token and finances from UserSession.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ScoreDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detail);
        initViews();
        initData();
        // The first request uses pageNumber 1 and fills the empty list that initData has just
        // given the adapter.
        requestFollowList();
    }

    private void initViews() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_score);
        scoreTextView = (TextView) findViewById(R.id.textview_score);
        freezeScoreTextView = (TextView) findViewById(R.id.textview_freeze_score);

        pullToRefreshListView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // BOTH turns on the pull-down gesture, which reloads from page 1, and the pull-up gesture,
        // which loads the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setHorizontalScrollBarEnabled(false);
        pullToRefreshListView.setVerticalScrollBarEnabled(false);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down swaps in a fresh list and hands it to the adapter at once, so the rows
                // of the previous list go even when the response fails or brings none.
                followList = new ArrayList<>();
                adapter.setData(followList);
                adapter.notifyDataSetChanged();
                pageNumber = 1;
                requestFollowList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances to the next page before requesting it, so the response rows are
                // appended after those already loaded. With none loaded, page 1 is asked again.
                if (!followList.isEmpty()) {
                    pageNumber++;
                }
                requestFollowList();
            }
        });

        // The two score views are set only here, once. Refreshing the list never updates them, and
        // without finances they keep their layout text.
        if (UserSession.getInstance().getUserFinances() != null) {
            scoreTextView.setText(NumberFormatUtils.format(UserSession.getInstance().getUserFinances().getScoreAmt()));
            freezeScoreTextView.setText(NumberFormatUtils.formatPrice(UserSession.getInstance().getUserFinances().getHoldScoreFund(), 0));
        }

    }

    @Override
    public void initData() {
        // This must run after initViews, since pullToRefreshListView is null until then.
        followList = new ArrayList<>();
        adapter = new FundFollowAdapter(this, followList);
        pullToRefreshListView.setAdapter(adapter);
    }


    /**
     * Each call sends the current token and pageNumber with a fixed page size of 15. The response
     * is parsed as a ListResponse of FundFollow through the TypeToken.
     */
    private void requestFollowList() {
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/fund/followList"))
                .param("token", UserSession.getInstance().getToken())
                .param("page", String.valueOf(pageNumber))
                .param("rows", String.valueOf(15))
                .param("fundType", String.valueOf(1))
                .type(new TypeToken<ListResponse<FundFollow>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<FundFollow>>() {
                    @Override
                    public void onResponse(ListResponse<FundFollow> response) {
                        // Rows are added only on success with data; otherwise the list is left as
                        // it was, but the refresh indicator is still stopped below.
                        if (response.isSuccess() && response.hasData()) {
                            followList.addAll(response.getData());
                            adapter.setData(followList);
                            adapter.notifyDataSetChanged();
                        }
                        // onRefreshComplete runs on every response and error path, so a pull
                        // gesture always ends.
                        pullToRefreshListView.onRefreshComplete();
                    }
                })
                .errorHandler(new LoadingErrorHandler() {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        // A failed page is asked for again by the next pull-up.
                        if (pageNumber > 1) {
                            // Example: if page 3 fails, pageNumber drops to 2, and the next
                            // pull-up, with rows loaded, raises it to 3 again. Page 1 is never
                            // lowered to 0.
                            pageNumber--;
                        }
                        pullToRefreshListView.onRefreshComplete();
                    }
                })
                .build()
                .send(this.getClass().getSimpleName());
    }

    class FundFollowAdapter extends BaseListAdapter<FundFollow> {

        /**
         * One formatter of each kind is kept per adapter and reused for every row.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        public FundFollowAdapter(Context context, List<FundFollow> items) {
            super(context, items);
        }

        /**
         * Only the list reference changes here; each caller then calls notifyDataSetChanged
         * itself.
         */
        public void setData(List<FundFollow> followList) {
            this.items = followList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row's views are looked up once when it is inflated and cached in its tag, so
            // recycled rows reuse the holder.
            if (convertView == null) {
                convertView = inflate(R.layout.adapter_financy_flow, parent);
                holder = new ViewHolder();
                holder.dateAndTimeView = (TextView) convertView.findViewById(R.id.tv_date_and_time);
                holder.actionView = (TextView) convertView.findViewById(R.id.tv_action);
                holder.inOrOutView = (TextView) convertView.findViewById(R.id.tv_in_or_out);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FundFollow fundFollow = items.get(position);
            // For a null entry nothing is bound, so a recycled row keeps the previous record's
            // text.
            if (fundFollow != null) {
                bindCreateTime(holder.dateAndTimeView, fundFollow);
                holder.actionView.setText(fundFollow.getRemark());
                bindAmount(holder.inOrOutView, fundFollow);
            }
            return convertView;
        }

        /**
         * The shown text is the date as yyyy-MM-dd, then a line break, then the time as HH:mm:ss.
         */
        public void bindCreateTime(TextView textView, FundFollow fundFollow) {
            if (fundFollow.isCreateDateNull()) {
                textView.setText("--");
            } else {
                String date = formatDate(dateFormat.format(fundFollow.getCreateDate()));
                String time = timeFormat.format(fundFollow.getCreateDate());
                textView.setText(date + "\n" + time);
            }
        }

        /**
         * The yyyy-MM-dd string is parsed back into a Date, which is wrapped in a Calendar and
         * passed with the same format to DateUtils.format. If parsing throws, the input string is
         * returned unchanged.
         */
        public String formatDate(String strDate) {

            try {
                Date date = dateFormat.parse(strDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                strDate = DateUtils.format(calendar, dateFormat);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return strDate;
        }

        private void bindAmount(TextView textView, FundFollow fundFollow) {
            if (fundFollow.isAmountNull()) {
                textView.setText("--");
            } else {
                // Zero counts as incoming: an amount of 0 shows with a plus sign in red. A
                // negative amount already carries its minus sign from toString and shows in green.
                if (fundFollow.getAmount() >= 0.0F) {
                    textView.setText("+" + NumberFormatUtils.format(fundFollow.getAmount().toString()));
                    textView.setTextColor(context.getResources().getColor(R.color.red_bright));
                } else {
                    textView.setText(NumberFormatUtils.format(fundFollow.getAmount().toString()));
                    textView.setTextColor(context.getResources().getColor(R.color.green_bright));
                }
            }
        }

        /**
         * The holder caches the three text views of one inflated row: date and time, remark, and
         * amount.
         */
        class ViewHolder {
            TextView dateAndTimeView;
            TextView actionView;
            TextView inOrOutView;
        }
    }
}
