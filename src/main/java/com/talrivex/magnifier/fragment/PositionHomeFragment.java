/*
 * Shows the signed-in user's open positions in a list under a summary header, either for the root
 * page (fundType 0) or for a page hosted in NewSimulationPracticeActivity. refreshData loads the
 * account amounts, the position list and the pending entrust count over HTTP, then subscribes to
 * live quotes through MarketDataManager. quotaListener writes the pushed prices into
 * positionOrders and redraws, but only while listIdle is true. One Handler drives two timers: a
 * market-status refresh every 15 seconds between onResume and onPause, and a short poll of the
 * user amount after a close. Closing one position or all of them goes through CloseOrderRequest,
 * and the edit, details and quotation taps load the product first.
 */
package com.talrivex.magnifier.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.order.EntrustingOrderActivity;
import com.talrivex.magnifier.activity.order.OrderRecordActivity;
import com.talrivex.magnifier.activity.position.PositionEditActivity;
import com.talrivex.magnifier.activity.simulation.NewSimulationPracticeActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;
import com.talrivex.magnifier.model.socket.SocketConfig;
import com.talrivex.magnifier.view.PositionHeaderView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.ApiUrls;
import unnamed.CloseOrderRequest;
import unnamed.DateUtils;
import unnamed.DensityUtils;
import unnamed.HttpCallbacks;
import unnamed.ListUtils;
import unnamed.LoadingErrorHandler;
import unnamed.Logger;
import unnamed.MarketDataManager;
import unnamed.MarketStatusRequest;
import unnamed.PositionOrderAdapter;
import unnamed.ProductRequest;
import unnamed.RequestBuilder;
import unnamed.ResourceStrings;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * 持仓数据模块
 */
public class PositionHomeFragment extends BaseMainFragment implements View.OnClickListener, PositionOrderAdapter.PositionActionListener {
    /**
     * Bundle key under which newInstance stores fundType and onArgumentsReceived reads it back.
     */
    private static String FUND_TYPE_KEY = "FUND_TYPE";
    /**
     * Period of the market-status refresh: each MSG_MARKET_REFRESH message handled schedules the
     * next one this many milliseconds later.
     */
    private static final int REFRESH_INTERVAL_MS = 15000;
    /**
     * What-codes for the Handler below: MSG_START_POLL begins a chain of MSG_POLL messages, and
     * MSG_MARKET_REFRESH runs the periodic market-status refresh.
     */
    private static final int MSG_START_POLL = 10001;
    private static final int MSG_POLL = 10002;
    private static final int MSG_MARKET_REFRESH = 10003;

    /**
     * initAdapter gives the adapter the same list object as positionOrders. Later loads may
     * replace positionOrders, and refreshList hands the new list to the adapter.
     */
    private PositionOrderAdapter positionAdapter;
    /**
     * Null until initAdapter runs. loadPositionOrders then either swaps in the server's list or
     * clears the current one in place.
     */
    private List<PositionOrder> positionOrders;
    private PositionHeaderView headerView;
    //listView标记是否滑动等
    private boolean listIdle = true;
    private ListView positionListView;
    private View entrustCountView;
    /**
     * 0 marks the root page (see isRootPage). The value is sent as the fundType parameter of the
     * position, product and close requests.
     */
    private int fundType = 0;

    /**
     * The fundType goes into the arguments; the field itself is set only when onArgumentsReceived
     * runs.
     */
    public static PositionHomeFragment newInstance(int fundType) {
        PositionHomeFragment instance = new PositionHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FUND_TYPE_KEY, fundType);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onTabChanged(int index) {
        // Index 1 is treated as this fragment's tab. Switching to it marks the list idle and
        // schedules a reload; switching away drops the quote subscription when isCurrentTab(1)
        // holds. currentTab is written last, after these checks.
        listIdle = (index == 1);

        if (listIdle) {
            // The reload runs 100 ms after stream emits. Errors and completion are ignored.
            stream.delay(100, TimeUnit.MILLISECONDS).subscribe(new Observer() {
                @Override
                public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                }

                @Override
                public void onNext(@io.reactivex.annotations.NonNull Object o) {
                    refreshData();
                }

                @Override
                public void onError(@io.reactivex.annotations.NonNull Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });

        } else {
            if (isCurrentTab(1)) {
                unsubscribeQuotes();
            }

        }
        currentTab = index;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts on index 1, the same index that onTabChanged treats as this fragment being shown.
        openTab(1);
        currentTab = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_position, container, false);
        // initViews runs before initAdapter, so the header view is added before setAdapter. On
        // Android releases before 4.4, calling ListView.addHeaderView after setAdapter throws.
        initViews(root);
        initAdapter();
        return root;
    }

    @Override
    public void onArgumentsReceived(Bundle arguments) {
        super.onArgumentsReceived(arguments);
        // initViews passes fundType to the header. The header therefore matches the fund type only
        // if this has run before onCreateView.
        fundType = arguments.getInt(FUND_TYPE_KEY);
    }

    private void initAdapter() {
        positionListView.setAdapter(positionAdapter = new PositionOrderAdapter(getActivity(), positionOrders = new ArrayList<PositionOrder>()));
        positionAdapter.setActionListener(this);
    }

    private void initViews(View root) {
        positionListView = (ListView) root.findViewById(R.id.listView_position);
        positionListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        TextView backTextView = (TextView) root.findViewById(R.id.tv_back);
        TextView orderTextView = (TextView) root.findViewById(R.id.tv_order);
        // The back button appears only on non-root pages; onClick routes it to the activity's
        // onBackPressed.
        if (!isRootPage()) {
            backTextView.setVisibility(View.VISIBLE);
        } else {
            backTextView.setVisibility(View.GONE);
        }
        Button loginButton = (Button) root.findViewById(R.id.btn_login);
        Button registerButton = (Button) root.findViewById(R.id.btn_register);
        LinearLayout layout = (LinearLayout) root.findViewById(R.id.layout_no_position);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        //修改ListView无数据时的背景边距
        int horizontalPadding = (int) DensityUtils.dpToPx(15);
        int verticalPadding = (int) DensityUtils.dpToPx(10);
        layout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        //显示用户委托订单信息
        entrustCountView = inflater.inflate(R.layout.layout_entrust_count, layout, false);
        // entrustCountView sits inside the no-position layout, so the pending entrust count stays
        // visible even when there are no positions.
        layout.addView(entrustCountView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        entrustCountView.setOnClickListener(this);
        //加入“休市”状态布局
        layout.addView(inflater.inflate(R.layout.layout_gold_nobuy, layout, false), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        backTextView.setOnClickListener(this);
        orderTextView.setOnClickListener(this);

        // The header is built in code and becomes the list's first row. Its callbacks close all
        // positions, open the entrust list or switch how profit is shown.
        headerView = new PositionHeaderView(getContext());
        headerView.setFundType(fundType);
        headerView.applyFundType(fundType);
        headerView.setOnViewClickListener(new PositionHeaderView.HeaderClickListener() {
            @Override
            public void onCloseAllClick(View view) {
                closeAllPositions();
            }

            @Override
            public void onEntrustClick(View view) {
                openEntrustingOrders();
            }

            @Override
            public void onToggleClick(View view) {
                headerView.toggleProfitDisplay();
            }
        });

        positionListView.addHeaderView(headerView);

        positionListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // listIdle becomes true only when the finger lifts (ACTION_UP). Returning false
                // lets the ListView still handle the touch and scroll itself.
                listIdle = (event.getAction() == MotionEvent.ACTION_UP);
                return false;
            }
        });

        positionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The scroll listener also writes listIdle, true only in SCROLL_STATE_IDLE.
                // Whichever listener fires last decides whether quotes and market status get
                // applied.
                listIdle = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public boolean isRootPage() {
        // This check decides the back button, whether the entrust count is requested, the tab
        // conditions in refreshData, and where openProductQuotation goes.
        return fundType == 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_entrust_count:
                openEntrustingOrders();
                break;
            case R.id.btn_login:
                gotoLogin();
                break;
            case R.id.btn_register:
                RegisterActivity.start(getActivity(), null);
                break;
            case R.id.tv_back:
                getActivity().onBackPressed();
                break;
            case R.id.tv_order:
                // Order records need a session; without one, the login screen opens instead.
                if (isUserLoggedIn()) {
                    OrderRecordActivity.start(getContext(), fundType);
                } else {
                    gotoLogin();
                }
                break;
            default:
                break;
        }
    }

    private void openEntrustingOrders() {
        EntrustingOrderActivity.start(getActivity());
    }

    /**
     * Sends one close request for this fundType via submitAll. On success it reloads the list,
     * refreshes the amount and starts the poll chain. On failure only the progress indicator is
     * hidden.
     */
    private void closeAllPositions() {
        showProgress();
        CloseOrderRequest request = new CloseOrderRequest();
        request.setCallback(new CloseOrderRequest.CloseOrderCallback() {
            @Override
            public void onResponse(com.talrivex.magnifier.model.newmodel.Response response) {
                hideProgress();
                if (response.isSuccess()) {
                    loadPositionOrders();
                    ToastUtils.show(response.getMsg());
                    fetchUserAmount();
                    // The immediate fetchUserAmount above is followed by three more fetches, 5
                    // seconds apart, from the poll chain.
                    startPolling();
                } else {
                    ToastUtils.show(response.getMsg());
                }
            }

            @Override
            public void onFailure() {
                hideProgress();
            }
        });
        request.setFundType(fundType);
        request.setTimestamp(DateUtils.getTimestampString());
        request.submitAll();
    }

    /**
     * Switches between the no-login layout and the content. It returns early while no view exists,
     * so callers can invoke it before or after onCreateView.
     */
    public void updateLoginState() {
        if (getView() == null) {
            return;
        }
        if (!isUserLoggedIn()) {
            getView().findViewById(R.id.layout_content).setVisibility(View.GONE);
            getView().findViewById(R.id.layout_no_position).setVisibility(View.GONE);
            getView().findViewById(R.id.layout_no_login).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.layout_no_login).setVisibility(View.GONE);
            updateContentVisibility();
        }
    }

    private void gotoLogin() {
        LoginActivity.start(getActivity());
    }

    @Override
    public void onResume() {
        // listIdle is set before the reload so that quotes arriving after the resume are applied;
        // onPause had set it to false.
        listIdle = true;
        super.onResume();
        updateLoginState();
        refreshData();
        // Each resume starts one market-status timer. onPause removes the pending message, so
        // repeated resume and pause cycles never leave two timers running.
        scheduleMarketRefresh();
    }

    private void refreshData() {
        if (!isUserLoggedIn()) {
            return;
        }

        // This condition equals !isRootPage() || isSecondTab(). For example, the root page with
        // isSecondTab() false loads nothing, while a fundType 1 page always loads.
        if ((isRootPage() && isSecondTab()) || !isRootPage()) {
            fetchUserAmount();
            loadPositionOrders();
            loadEntrustCount();

            //订阅行情
            subscribeQuotesIfNeeded();
        }
    }

    private void subscribeQuotesIfNeeded() {
        // Root page: subscribe only on the second tab. Other pages: only while shown and the list
        // is not being touched or scrolled, so a page hidden behind another tab leaves that tab
        // its quotes.
        if (isRootPage()) {
            if (isSecondTab()) {
                subscribeQuotes();
            }
        } else if (listIdle && !isHidden()) {
            subscribeQuotes();
        }
    }

    /**
     * Subscribes with the product codes of the list as it is now. It is called again after each
     * list load and on reconnect, so newly held products join the subscription.
     */
    private void subscribeQuotes() {
        MarketDataManager.getInstance().subscribe(quotaListener, productCodes());
    }

    private void unsubscribeQuotes() {
        // Unsubscribes the codes of the list as it stands at call time.
        MarketDataManager.getInstance().unsubscribe(productCodes());
    }

    /**
     * The codes of the products held, each once; none before the list exists.
     */
    private String[] productCodes() {
        // A LinkedHashSet drops repeats but keeps first-seen order. For example, orders on A, B, A
        // give [A, B].
        Set<String> codes = new LinkedHashSet<>();
        for (PositionOrder order : positionOrders != null ? positionOrders : new ArrayList<PositionOrder>()) {
            codes.add(order.getProductCode());
        }
        return codes.toArray(new String[0]);
    }

    private void unsubscribeIfNeeded() {
        // Returns without a session, matching the login check in refreshData.
        if (!isUserLoggedIn()) {
            return;
        }

        // The root page drops quotes only on its second tab, as in subscribeQuotesIfNeeded. Other
        // pages always drop them, even while the list is touched or scrolled.
        if (isRootPage()) {
            if (isSecondTab()) {
                unsubscribeQuotes();
            }
        } else {
            unsubscribeQuotes();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unsubscribeIfNeeded();
        // With listIdle false, quote pushes and market-status ticks that still arrive are ignored
        // until onResume or onTabChanged sets it again.
        listIdle = false;
        // Both poll messages are removed, so a poll chain started by a close does not continue
        // past the pause.
        stopPolling();
        handler.removeMessages(MSG_MARKET_REFRESH);
    }

    private void stopPolling() {
        handler.removeMessages(MSG_START_POLL);
        handler.removeMessages(MSG_POLL);
    }

    public void resetPositions() {
        // A fresh empty list makes updateContentVisibility show the no-position layout, if the
        // view exists.
        positionOrders = new ArrayList<>();
        updateContentVisibility();
    }

    /**
     * Makes the content visible, then shows the no-position layout when the list is empty;
     * otherwise it shows the list and hides that layout. In the empty case the list's own
     * visibility is left unchanged.
     */
    private void updateContentVisibility() {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
        if (ListUtils.isEmpty(positionOrders)) {
            getView().findViewById(R.id.layout_no_position).setVisibility(View.VISIBLE);
        } else {
            positionListView.setVisibility(View.VISIBLE);

            getView().findViewById(R.id.layout_no_position).setVisibility(View.GONE);
        }
    }

    /**
     * Fetches left in the current poll chain. The count is reset to 3 at each start and when a
     * chain ends.
     */
    private int pollRetries = 3;
    /**
     * Bound to the looper of the thread that constructs the fragment. The poll chain and the
     * market timer share it; removeMessages for one what-code leaves the other queued.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Restarting drops any pending poll and its count, so repeated closes never stack two
            // poll chains and each chain fetches three times.
            if (msg.what == MSG_START_POLL) {
                if (handler.hasMessages(MSG_POLL)) {
                    handler.removeMessages(MSG_POLL);
                }
                pollRetries = 3;
                handler.sendEmptyMessageDelayed(MSG_POLL, 5000);

            } else if (msg.what == MSG_POLL) {
                // With 3 retries, the chain fetches at 5, 10 and 15 seconds after the start. The
                // message at 20 seconds finds 0, ends the chain and resets the count.
                if (pollRetries > 0) {
                    fetchUserAmount();
                    handler.sendEmptyMessageDelayed(MSG_POLL, 5000);
                    --pollRetries;

                } else {
                    handler.removeMessages(MSG_START_POLL);
                    handler.removeMessages(MSG_POLL);
                    pollRetries = 3;
                }

            } else if (msg.what == MSG_MARKET_REFRESH) {
                refreshMarketStatus();
                //自动刷新
                scheduleMarketRefresh();
            }
            // Returning false lets the Handler's own handleMessage run as well; it is not
            // overridden here.
            return false;
        }
    });


    /**
     * Receives pushes from MarketDataManager once subscribeQuotes has registered it;
     * unsubscribeQuotes passes only codes.
     */
    private MarketDataManager.QuotaCallback quotaListener = new MarketDataManager.QuotaCallback() {
        @Override
        public void onMarketData(String msg) {
            // Pushes are dropped while the list is touched, scrolling or empty, so rows are not
            // redrawn mid-gesture. Dropped prices are kept nowhere; only a later push updates
            // those rows.
            if (listIdle && ListUtils.isNotEmpty(positionOrders)) {
                PositionOrder.updateMovePrice(positionOrders, SocketConfig.getQuotaData(msg));
                refreshList();
                updateTotalProfit();
            }
        }

        @Override
        public void onCommand(String cmd) {
            // A socket refresh command reloads both the positions and the entrust count without
            // any tab or idle check.
            if (SocketConfig.isRefresh(cmd)) {
                loadPositionOrders();
                loadEntrustCount();
            }
        }

        @Override
        public void onReconnect() {
            // After a reconnect the subscription is redone with the current codes, skipping the
            // tab and idle checks of subscribeQuotesIfNeeded.
            subscribeQuotes();
        }
    };

    private void refreshList() {
        // Null only before initAdapter. Visibility is updated before the adapter so that the list
        // layout appears when rows arrive.
        if (positionOrders != null) {
            updateContentVisibility();

            positionAdapter.updateData(positionOrders);
        }
    }

    private void fetchUserAmount() {
        // Requests only with a session. A successful response with data is stored in UserSession,
        // which updateTotalProfit then reads for the header summary; any other response changes
        // nothing here.
        if (isUserLoggedIn()) {
            new RequestBuilder()
                    .url(ApiUrls.buildUrl("/lt-interface/api/user/getUserAmt"))
                    .param("token", UserSession.getInstance().getToken())
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<UserFinances>>() {
                    }.getType())
                    .callback(new HttpCallbacks.ResponseCallback<com.talrivex.magnifier.model.newmodel.Response<UserFinances>>() {
                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<UserFinances> response) {
                            if (response != null && response.isSuccess() && response.getData() != null) {
                                UserFinances finances = response.getData();
                                UserSession.getInstance().setUserFinances(finances);
                                updateTotalProfit();
                            }
                        }
                    })
                    .errorHandler(new LoadingErrorHandler())
                    .build()
                    .send(getFragmentName());
        }
    }

    @Override
    public void onCloseOutClick(int position) {
        showProgress();
        CloseOrderRequest request = new CloseOrderRequest();
        request.setCallback(new CloseOrderRequest.CloseOrderCallback() {
            @Override
            public void onResponse(com.talrivex.magnifier.model.newmodel.Response response) {
                hideProgress();
                Logger.debug("onServerResponse = " + response.toString());
                if (response.isSuccess()) {
                    ToastUtils.show(response.getMsg());
                    loadPositionOrders();
                    fetchUserAmount();
                    startPolling();
                } else {
                    ToastUtils.show(response.getMsg());
                }
            }

            @Override
            public void onFailure() {
                hideProgress();
            }
        });

        // position indexes the adapter's order list. The request carries that order's id, sale
        // price and quotation time along with the page's fundType.
        PositionOrder order = positionAdapter.getOrders().get(position);
        request.setOrderId(order.getOrderId());
        request.setFundType(fundType);
        request.setPrice(order.getSalePrice());
        request.setTimestamp(DateUtils.getTimestampString());
        request.setQuotationTime(order.getQuotationTime());
        request.submit();
    }


    @Override
    public void onEditClick(PositionOrder order) {
        // mode 0 here and 1 in onParticularsClick are passed unchanged to PositionEditActivity.
        fetchProductAndEdit(order, 0);
    }

    @Override
    public void onParticularsClick(PositionOrder order) {
        fetchProductAndEdit(order, 1);
    }

    @Override
    public void onQuotationClick(PositionOrder order) {
        // A null order does nothing. Otherwise the product is loaded first; products for which
        // canGoQuotation is true open the quotation page, and the rest show the hall_coming_soon
        // dialog.
        if (order == null) {
            return;
        }

        ProductRequest request = new ProductRequest();
        request.setCallback(new ProductRequest.ProductCallback() {
            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess(Product product) {
                hideProgress();
                if (product.canGoQuotation()) {
                    openProductQuotation(product);
                } else {
                    showPositiveDialog(R.string.hall_coming_soon);
                }
            }

            @Override
            public void onFailure(String error) {
                hideProgress();
                ToastUtils.show(error);
            }
        });

        request.load(order.getProductCode(), fundType, getFragmentName());
    }

    private void fetchProductAndEdit(final PositionOrder order, final int mode) {
        if (order == null) {
            return;
        }
        showProgress();
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/product/queryProductLobby"))
                .param("fundType", fundType)
                .param("token", UserSession.getInstance().getToken())
                .param("productCode", order.getProductCode())
                .type(new TypeToken<ListResponse<List<Product>>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<List<Product>>>() {
                    @Override
                    public void onResponse(ListResponse<List<Product>> response) {
                        hideProgress();
                        if (response.isSuccess() && ListUtils.isNotEmpty(response.getData())) {
                            // The data is a list of product lists, and the first product of the
                            // first inner list is opened in PositionEditActivity.
                            Product product = response.getData().get(0).get(0);
                            PositionEditActivity.start(getActivity(), order, product, fundType, mode);
                        } else {
                            // A failed or empty result shows the server message. A network error
                            // only hides the progress indicator.
                            ToastUtils.show(response.getMsg());
                        }
                    }
                })
                .errorHandler(new HttpCallbacks.ErrorCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        hideProgress();
                    }
                })
                .build()
                .send(getFragmentName());
    }

    private void openProductQuotation(Product product) {
        // On the root page the quotation opens over the hall in MainActivity tab 0, but only if
        // that tab holds a QuotationHomeFragment. Other pages open it over the practice list and
        // switch NewSimulationPracticeActivity to tab 2.
        if (isRootPage()) {
            MainActivity activity = (MainActivity) getActivity();
            Fragment fragment = activity.getFragment(0);
            if (fragment instanceof QuotationHomeFragment) {
                QuotationHomeFragment qhf = (QuotationHomeFragment) fragment;
                // Removing the previous quotation page before showQuotation keeps a single
                // QuotationMainFragment in the container.
                qhf.removeQuotationMain();
                qhf.showQuotation(qhf.getHallFragment(), product);
                activity.switchTab(0, false);
            }
        } else {
            NewSimulationPracticeActivity activity = (NewSimulationPracticeActivity) getActivity();
            QuotationHomeFragment qhf = activity.getQuotationFragment();
            qhf.removeQuotationMain();
            qhf.showQuotation(qhf.getSimulationFragment(), product);
            activity.switchTab(2);
        }
    }


    private void startPolling() {
        // Posts MSG_START_POLL with no delay, so the first poll fetch follows 5 seconds after the
        // restart.
        handler.sendEmptyMessage(MSG_START_POLL);
    }

    private void loadPositionOrders() {
        if (!isUserLoggedIn()) {
            return;
        }
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/order/findPositionOrder"))
                .param("token", UserSession.getInstance().getToken())
                .param("fundType", fundType)
                .type(new TypeToken<ListResponse<PositionOrder>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<PositionOrder>>() {
                    @Override
                    public void onResponse(ListResponse<PositionOrder> response) {
                        // A success with data swaps in the server's list object. A success without
                        // data clears the current list in place, and that list may be the one the
                        // adapter holds. A failed response leaves the list as it was and only
                        // resets the header.
                        if (response.isSuccess()) {
                            if (response.hasData()) {
                                positionOrders = response.getData();
                                headerView.getPositionSummaryView().setVisibility(View.VISIBLE);
                            } else {
                                //空数据
                                positionOrders.clear();
                                headerView.setMainCurrency();
                                headerView.getPositionSummaryView().setVisibility(View.GONE);
                            }
                            refreshList();
                            updateTotalProfit();
                            updateOneKeyClose();
                            // Resubscribing after every successful load adds the codes of newly
                            // opened positions.
                            subscribeQuotesIfNeeded();

                        } else {
                            headerView.setMainCurrency();
                            headerView.getPositionSummaryView().setVisibility(View.GONE);
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler())
                .build()
                .send(getFragmentName());
    }

    private void loadEntrustCount() {
        // Only the root page shows the entrust count; other pages never request it.
        if (!isUserLoggedIn() || !isRootPage()) {
            return;
        }

        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/order/findEntrustTheOrdersCount"))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Integer>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<com.talrivex.magnifier.model.newmodel.Response<Integer>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Integer> response) {
                        // The response can arrive after the fragment has left its activity. Color
                        // lookup needs that context, so the method stops here in that case.
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.isSuccess() && response.hasData()) {
                            int count = response.getData();
                            // A count above 0 is shown in both the header and entrustCountView.
                            // For example, 2 gives "2 " in red_main followed by the fixed text; 0
                            // or less hides both.
                            if (count > 0) {
                                //Position summary Entrust show
                                headerView.getEntrustLayout().setVisibility(View.VISIBLE);
                                TextView entrustCountTv = (TextView) headerView.getEntrustLayout().findViewById(R.id.tv_entrust_count);
                                entrustCountTv.setText(ResourceStrings.concatColored(
                                        count + " ",
                                        ContextCompat.getColor(getActivity(), R.color.red_main),
                                        "单尚未执行的委托单"
                                ));

                                //No data layout
                                entrustCountView.setVisibility(View.VISIBLE);
                                entrustCountTv = (TextView) entrustCountView.findViewById(R.id.tv_entrust_count);
                                entrustCountTv.setText(ResourceStrings.concatColored(
                                        count + " ",
                                        ContextCompat.getColor(getActivity(), R.color.red_main),
                                        "单尚未执行的委托单"
                                ));

                            } else {
                                //Position summary Entrust dismiss
                                headerView.getEntrustLayout().setVisibility(View.GONE);

                                //No data layout
                                entrustCountView.setVisibility(View.GONE);
                            }

                        } else {
                            headerView.getEntrustLayout().setVisibility(View.GONE);
                            entrustCountView.setVisibility(View.GONE);
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler() {
                    @Override
                    public void onError(VolleyError error) {
                        // On a network error only the header's entrust row is hidden;
                        // entrustCountView keeps its last state.
                        super.onError(error);
                        headerView.getEntrustLayout().setVisibility(View.GONE);
                    }
                })
                .build()
                .send(getFragmentName());
    }

    private void scheduleMarketRefresh() {
        handler.sendEmptyMessageDelayed(MSG_MARKET_REFRESH, REFRESH_INTERVAL_MS);
    }

    /**
     * refresh order market status
     */
    private void refreshMarketStatus() {
        // Skipped while the list is empty or not idle. The timer reschedules regardless, so the
        // next tick retries 15 seconds later.
        if (ListUtils.isEmpty(positionOrders) || !listIdle) {
            return;
        }
        // Unlike productCodes, repeats are kept here: one code per order, in list order.
        String[] codes = new String[positionOrders.size()];
        for (int i = 0; i < positionOrders.size(); ++i) {
            codes[i] = positionOrders.get(i).getProductCode();
        }
        new MarketStatusRequest().setCallback(new MarketStatusRequest.MarketStatusCallback() {
            @Override
            public void onResponse(ListResponse<MarketStatusRequest.MarketStatusItem> response) {
                // positionOrders is checked again because the list can be emptied while the
                // request is in flight. Each returned item is compared with every order, so two
                // orders on one product both get that item's status.
                if (response.isSuccess() && response.getData() != null && ListUtils.isNotEmpty(positionOrders)) {
                    for (MarketStatusRequest.MarketStatusItem item : response.getData()) {
                        for (int i = 0; i < positionOrders.size(); ++i) {
                            if (item.getProductCode().equals(positionOrders.get(i).getProductCode())) {
                                positionOrders.get(i).setMarketStatus(item.getMarketStatus());
                            }
                        }
                    }
                    refreshList();
                    updateOneKeyClose();
                }
            }

            @Override
            public void onFailure() {

            }
        }).request(codes);
    }

    private void updateTotalProfit() {
        if (getActivity() == null) {
            return;
        }

        // Total profit comes from the current orders alone. The account summary is redrawn only
        // after fetchUserAmount has stored finances in UserSession.
        double totalProfit = PositionOrder.totalProfit(positionOrders);
        updateHeaderProfit(totalProfit);

        if (UserSession.getInstance().getUserFinances() != null) {
            // The header's own current currency is set again before the summary is drawn.
            headerView.setMainCurrency(headerView.getMainCurrency());
            headerView.updateSummary(fundType, UserSession.getInstance().getUserFinances(), totalProfit);
        }
    }

    private void updateHeaderProfit(double profit) {
        headerView.setTotalProfit(profit);
    }

    private void updateOneKeyClose() {
        //若全部为闭市，则"一键平仓"置灰

        boolean isAllDead = true;
        // The button is enabled as soon as one order's market is open. An empty list leaves
        // isAllDead true, so the button is disabled.
        for (PositionOrder order : positionOrders) {
            if (order.isMarketOpen()) {
                isAllDead = false;
                break;
            }
        }

        headerView.setOneKeyCloseEnable(!isAllDead);
    }
}
