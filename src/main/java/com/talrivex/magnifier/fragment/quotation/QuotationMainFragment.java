/*
 * Drives a product quote screen: it loads trend and K-line chart data page by page over HTTP,
 * follows live quotes through a socket subscription, and lets the user place normal or quick
 * orders from two swipeable bottom pages. Chart loading keeps its state in shared fields
 * (pageCounter, dataBuffer, firstLoad, the model lists), which the request, retry, load-more and
 * timer paths all read, so resetLoadState runs before each fresh load. Each matching live quote is
 * stored in quotaData, which then feeds the floating chart price, the bid and ask bars, the profit
 * figure and the order price. A trade goes from a button click through login and account checks
 * and a market-status request, then to either the order configuration screen or a direct order
 * built from the saved quick-buy setting. The quote subscription follows the shown tab and the
 * page lifecycle: it is taken on resume or tab entry and dropped on tab exit or destroy.
 */
package com.talrivex.magnifier.fragment.quotation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.AccOpenActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.order.OrderConfigureActivity;
import com.talrivex.magnifier.activity.order.QuickBuySettingActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.adapter.QuotationBottomViewAdapter;
import com.talrivex.magnifier.chart.ChartSwitchView;
import com.talrivex.magnifier.chart.KLineView;
import com.talrivex.magnifier.chart.TrendView;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.fragment.BaseMainFragment;
import com.talrivex.magnifier.model.chart.KLineModel;
import com.talrivex.magnifier.model.chart.TrendViewModel;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductMarketStatus;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.Coupon;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;
import com.talrivex.magnifier.model.socket.SocketConfig;
import com.talrivex.magnifier.view.BannerPagerIndicator;
import com.talrivex.magnifier.widget.QuotationHeaderView;
import com.talrivex.magnifier.widget.QuotationView;
import com.talrivex.magnifier.widget.TitleBar;
import com.talrivex.magnifier.widget.chart.ChartSelectWidget;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.ChartRequest;
import unnamed.LocalPreferences;
import unnamed.ChartUtils;
import unnamed.ApiUrls;
import unnamed.UserSession;
import unnamed.MarketStatusDialog;
import unnamed.RequestCallback;
import unnamed.RequestBuilder;
import unnamed.PageTracker;
import unnamed.LoadingErrorHandler;
import unnamed.MarketDataManager;
import unnamed.DateUtils;
import unnamed.DensityUtils;
import unnamed.NumberFormatUtils;
import unnamed.ListUtils;
import unnamed.Logger;
import unnamed.ResourceStrings;
import unnamed.ToastUtils;
import unnamed.ClickGuard;
import unnamed.HttpCallbacks;
import unnamed.CouponRequest;
import unnamed.FuturesOrderRequest;
import unnamed.CloseOutRequest;

/**
 * 行情页面
 */
public class QuotationMainFragment extends BaseMainFragment implements View.OnClickListener {

    /**
     * Highest page index the first-load retry paths will request; pages run from 0 up to this
     * value, so a product with no data costs at most eleven requests before the no-data text
     * appears.
     */
    private static final int MAX_RETRY_COUNT = 10;
    /**
     * Intraday K-line pages are merged until pageCounter reaches this value, so a load where every
     * page has data joins pages 0, 1 and 2 before anything is drawn.
     */
    private static final int MERGE_THRESHOLD = 2;

    /**
     * Tells the indicator click which way to switch: 1 sends the pager to item 0, the normal page,
     * and 0 sends it to item 1, the quick page. UpdateUI and onResume also set or read it.
     */
    int pageMode = 0;
    private CBLoopViewPager bannerViewPager;
    /**
     * Holds the normal page at index 0 and the quick page at index 1; UpdateUI replaces entries in
     * place, which the fixed-size Arrays.asList list supports through set.
     */
    List<View> pageViews;
    View orderPageView;
    View quickOrderPageView;
    BannerPagerIndicator bannerIndicator;
    private LinearLayout indicatorLayout;
    private QuotationBottomViewAdapter bottomViewAdapter;
    private TextView quickSettingText;

    protected Product product;
    private ChartSelectWidget chartSelectWidget;
    private TrendView trendView;
    private KLineView kLineView;
    private QuotationView quotationView;
    private List<KLineModel> kLineModels;
    private List<TrendViewModel> trendModels;

    private QuotationHeaderView headerView;
    private KLineModel selectedKLineModel;
    private ProductMarketStatus marketStatus;
    protected boolean isLongDirection;
    /**
     * Latest quote for this product from the socket, null until the first matching message;
     * readers here either check it for null or pass it on as it is.
     */
    protected FuturesQuotaData quotaData;
    /**
     * Refresh timer period in milliseconds; starts at one minute and changeTimePeriod sets it from
     * the chosen K-line period.
     */
    private int refreshIntervalMs = 60 * 1000;
    private boolean needsTradeRuleRefresh = false;
    /**
     * True while the page is resumed and its tab is shown; refreshSubscribe uses it to decide
     * subscription for non-root pages.
     */
    private boolean visible = true;
    /**
     * Page index of the current first load and its retries; resetLoadState puts it back to 0.
     */
    private int pageCounter = 0;
    /**
     * Last page index used for trend load-more; retryTrendLoad sets it to the last retried page so
     * scrolling left continues after the pages the first load already asked for.
     */
    private int loadMoreTrendCount = 0;
    /**
     * Same role as loadMoreTrendCount for the K-line chart, kept in step by retryKLineLoad.
     */
    private int loadMoreKLineCount = 0;
    /**
     * While true, the request methods blank the chart and show the loading text before sending;
     * the timer sets it false so a refresh keeps the old chart until the show method clears and
     * redraws it.
     */
    private boolean firstLoad = true;
    /**
     * Collects raw intraday K-line pages as one comma-joined text; resetLoadState replaces it with
     * a new builder.
     */
    private StringBuilder dataBuffer = new StringBuilder();
    private ArrayList<PositionOrder> positionOrders;
    /**
     * External id sent with quick orders; it is regenerated from the current time on resume and
     * after every order result, so the next order carries a fresh value.
     */
    private String orderExternalId;
    private TitleBar titleBar;
    /**
     * Bottom pages built by UpdateUI before the second quote arrives; the first quote fills and
     * styles them, and any later quote clears the list and sets the field to null.
     */
    ArrayList<View> pageViewsCache = new ArrayList<>();

    /**
     * The product goes in the arguments under the key "product" and onArgumentsReceived reads it
     * back; many methods here dereference product with no check, so it has to be present.
     */
    public static QuotationMainFragment newInstance(@NonNull Product product) {
        QuotationMainFragment fragment = new QuotationMainFragment();
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTabChanged(int tabId) {
        // visible becomes true only for tab 100. isCurrentTab is checked before currentTab is
        // updated at the end, so the quote is dropped only when the tab being left was 100.
        visible = (tabId == 100);
        if (visible) {
            refreshSubscribe();
            refreshBalance();
        } else {
            if (isCurrentTab(100)) {
                unsubscribeQuotaByCode();
            }
        }
        currentTab = tabId;
    }

    @Override
    public void onArgumentsReceived(Bundle arguments) {
        super.onArgumentsReceived(arguments);
        product = (Product) arguments.getSerializable("product");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks tab 100 as open and current from creation, so the tab checks in onTabChanged and
        // unsubscribeQuota treat this page as shown.
        openTab(100);
        currentTab = 100;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quotation_main, container, false);
        // initViews has to run first, because it creates chartSelectWidget, whose chart and time
        // indices build the URL for the first trend page, page 0.
        initViews(view);
        initTitleBar(view);
        requestTrend(buildRequestUrl(pageCounter, chartSelectWidget.getCurrentChartIndex(), chartSelectWidget.getCurrentTimeIndex()));
        return view;
    }

    private void initTitleBar(View view) {
        titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View view) {
                //发送刷新通知
                EventBus.getDefault().post("refresh");
                // The refresh event is posted on every back press, but the pop is skipped when
                // ClickGuard reports a fast repeat.
                if (!ClickGuard.isFastClick()) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        titleBar.setMidText(product.getProductName() + " " + product.getProductCode());
        titleBar.setOnButtonsClickListener(new TitleBar.OnButtonsClickListener() {
            @Override
            public void onButtonClick(View view) {

            }
        });

        titleBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.ic_trade_rule_question_dark));
        // Opening the trade rule also records it as read for this product code and fund type, as
        // the trade_rule branch in onClick does.
        titleBar.setRightText("交易细则", new TitleBar.OnButtonsClickListener() {
            @Override
            public void onButtonClick(View view) {
                WebActivity.openPrdTradeRule(getActivity(), product);
                LocalPreferences.getInstance().markTradeRuleRead(product.getProductCode(), product.getFundType());
            }
        });
    }

    private void updateRightButton() {
        titleBar.setRightTextColor(R.color.txt_gary3);
        titleBar.setRightButtonDrawable(getResources().getDrawable(R.drawable.ic_optional_focus));
    }

    private void refreshUserFinances() {
        // Shows the no-holding state and the cached balance at once; the position and finance
        // requests below overwrite both when they answer.
        if (isUserLoggedIn()) {
            showStatusNoHolding();
            refreshBalance();
            requestPositionOrders();
            new RequestBuilder()
                    .url(ApiUrls.buildUrl("/lt-interface/api/user/getUserAmt"))
                    .param("token", UserSession.getInstance().getToken())
                    .type(new TypeToken<Response<UserFinances>>() {
                    }.getType())
                    .callback(new HttpCallbacks.ResponseCallback<Response<UserFinances>>() {
                        @Override
                        public void onResponse(Response<UserFinances> response) {
                            if (response != null) {
                                if (response.isSuccess() && response.hasData()) {
                                    // The fresh finances are stored in the session before
                                    // refreshBalance, which reads them back from there.
                                    UserSession.getInstance().setUserFinances(response.getData());
                                    refreshBalance();
                                }
                            }
                        }
                    }).errorHandler(new LoadingErrorHandler())
                    .build().send(getFragmentName());
        }
    }

    private void refreshBalance() {
        if (UserSession.getInstance().getUserFinances() != null) {
            // Root pages (money fund products, see isRootPage) show the cash amount and other
            // pages the score amount. The declared type of the getter's result fixes at compile
            // time which setHeaderValue overload runs.
            if (isRootPage()) {
                setHeaderValue(UserSession.getInstance().getUserFinances().getCashAmt());
            } else {
                setHeaderValue(UserSession.getInstance().getUserFinances().getScoreAmt());
            }
        }
    }

    private void updateTimeTip() {
        // Does nothing until at least one of the two model lists holds data.
        if (ListUtils.isNotEmpty(kLineModels) || ListUtils.isNotEmpty(trendModels)) {
            String timeStr = "";
            // A page of one chart may come after the user switched to the other, not loaded yet.
            if (chartSelectWidget.isKLineChart() && kLineModels != null) {
                // The lowest visible index picks the model whose time labels the left edge; an
                // index at or past the list size returns early and keeps the current tip.
                int lowestVisibleXIndex = kLineView.getLowestVisibleXIndex();
                if (lowestVisibleXIndex >= kLineModels.size()) {
                    return;//索引超出数据范围时不更新
                }
                // Periods that are daily or longer use the yyyy accessor and intraday periods the
                // yyyyMMdd one.
                timeStr = !isIntradayPeriod() ? kLineModels.get(lowestVisibleXIndex).getFormatTimeAsyyyy()
                        : kLineModels.get(lowestVisibleXIndex).getFormatTimeAsyyyyMMdd();
            } else if (chartSelectWidget.isTrendChart() && trendModels != null) {
                int lowestVisibleXIndex = trendView.getLowestVisibleXIndex();
                if (lowestVisibleXIndex >= trendModels.size()) {
                    return;//索引超出数据范围时不更新
                }
                timeStr = trendModels.get(lowestVisibleXIndex).getFormatTimeMinAsyyyyMMdd();
            }
            chartSelectWidget.setTimeTip(timeStr);
        }
    }

    private boolean isIntradayPeriod() {
        // Intraday means any period the switch view does not report as daily or longer; it decides
        // page merging, whether the timer refreshes, and whether K-line load-more runs.
        return !chartSelectWidget.getChartSwitchView().isDailyOrLongerPeriod();
    }

    private void requestKLine(final String url) {
        // Only a first load blanks the chart and shows the loading text; a timer refresh keeps the
        // old candles until showKLineData clears them.
        if (firstLoad) {
            kLineView.clear();
            kLineView.setNoDataText("行情获取中...");
        }
        PageTracker.add(new ChartRequest(url,
                new HttpCallbacks.ResponseCallback<String>() {
                    @Override
                    public void onResponse(String result) {
                        // Intraday data arrives as several pages that are merged; longer periods
                        // take one response and draw it directly.
                        if (isIntradayPeriod()) {
                            // An empty body or the literal text null adds nothing to the buffer
                            // and asks for the next page.
                            if (TextUtils.isEmpty(result) || "null".equalsIgnoreCase(result)) {
                                retryKLineLoad();
                            } else {
                                if (dataBuffer.length() > 0) {
                                    result += ",";
                                }
                                // Each later page is put in front of the earlier ones, so after
                                // pages 0, 1 and 2 the buffer holds page 2, then page 1, then page
                                // 0. Every page put in front of a buffered one gets a trailing
                                // comma, so the joined text has a comma between pieces and none at
                                // the end, also when page 0 came back empty.
                                dataBuffer.insert(0, result);
                                // Trace with data on every page: page 0 leaves pageCounter at 0
                                // and the retry moves it to 1; page 1 leaves 1 and the retry moves
                                // to 2; page 2 leaves 2, which meets the threshold, so all three
                                // buffered pages are drawn together.
                                if (pageCounter >= MERGE_THRESHOLD) {
                                    showKLineData(dataBuffer.toString());
                                } else {
                                    retryKLineLoad();
                                }
                            }
                        } else {
                            // For longer periods an empty body draws an empty chart instead of
                            // retrying.
                            if (TextUtils.isEmpty(result) || "null".equalsIgnoreCase(result)) {
                                showKLineData("");
                            } else {
                                showKLineData(result);
                            }
                        }
                    }
                },
                new LoadingErrorHandler(false) {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        // An intraday failure moves on to the next page; when that step brings
                        // pageCounter to the maximum, the buffered pages are drawn at once while
                        // the request for the last page still goes out.
                        if (isIntradayPeriod()) {
                            retryKLineLoad();
                            if (pageCounter == MAX_RETRY_COUNT) {
                                showKLineData(dataBuffer.toString());
                            }
                        } else {
                            showKLineData("");
                        }
                    }
                }), getFragmentName());
    }

    private void retryKLineLoad() {
        // Post-increment compares the old value: an old 9 passes and requests page 10, while an
        // old 10 fails, ends with pageCounter at 0 and shows the no-data text.
        if (pageCounter++ < MAX_RETRY_COUNT) {
            // Keeping the load-more counter equal to the last first-load page makes the first
            // scroll-left load ask for the page after it.
            loadMoreKLineCount = pageCounter;
            requestKLine(buildRequestUrl(pageCounter, chartSelectWidget.getCurrentChartIndex(), chartSelectWidget.getCurrentTimeIndex()));
        } else {
            pageCounter = 0;
            kLineView.setNoDataText("抱歉，暂无数据!");
        }
    }

    private void showKLineData(String result) {
        // On a first load requestKLine already cleared the chart; otherwise it is cleared here,
        // just before the new data replaces it.
        if (!firstLoad) {
            kLineView.clear();
        }
        ArrayList<CandleEntry> cEntries = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        // The list is replaced, not appended to, so candles added by loadMoreKLine are dropped on
        // a full reload.
        kLineModels = ChartUtils.parseKLines(result);
        Logger.info("data size = " + kLineModels.size());
        // The last argument is true for daily or longer periods.
        ChartUtils.fillCandleData(xVals, cEntries, kLineModels, !isIntradayPeriod());
        // The quote timestamp is passed once a quote has arrived, otherwise null.
        kLineView.setData(xVals, cEntries, getTimeStampOrNull());
        kLineView.fitZoomToData();
        // With a quote already known, the floating price is set at once instead of waiting for the
        // next socket message.
        if (quotaData != null) {
            kLineView.setFloatingPrice(Double.valueOf(quotaData.getLastPrice()).floatValue());
        }
        //重置时间提示和底部信息
        chartSelectWidget.reset();
        chartSelectWidget.setTimeTip("");
        //按最左侧可见的数据更新时间提示
        updateTimeTip();
    }

    private void showTrendData(String result) {
        if (!firstLoad) {
            trendView.clear();
        }
        // Replaces the whole trend list, dropping any points added by earlier load-more calls.
        trendModels = ChartUtils.parseTrends(result);
        //填充数据
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();
        ChartUtils.fillTrendData(xVals, yVals, trendModels);
        Logger.info("data size = " + trendModels.size());
        // 创建一个数据集
        LineDataSet set1 = trendView.createLineDataSet(yVals);
        // 添加到图表中去
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets
        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        //填充数据
        trendView.setData(data);
        trendView.fitZoomToDayPoints();
        if (quotaData != null) {
            // Unlike the K-line chart, the trend floating price also takes the quote timestamp.
            trendView.setFloatingPrice(Double.valueOf(quotaData.getLastPrice()).floatValue(), quotaData.getTimeStampValue());
        }
        //重置时间提示
        chartSelectWidget.setTimeTip("");
        //按最左侧可见的数据更新时间提示
        updateTimeTip();
    }

    private void requestTrend(final String url) {
        // Same first-load rule as requestKLine.
        if (firstLoad) {
            trendView.clear();
            trendView.setNoDataText("行情获取中...");
        }
        PageTracker.add(new ChartRequest(url,
                new HttpCallbacks.ResponseCallback<String>() {
                    @Override
                    public void onResponse(String result) {
                        // Only a null body retries; an empty string goes on to showTrendData
                        // unchanged.
                        if (result == null) {
                            retryTrendLoad();
                            return;
                        }
                        showTrendData(result);
                    }
                }, new LoadingErrorHandler(false) {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                retryTrendLoad();
            }
        }), getFragmentName());
    }

    private void retryTrendLoad() {
        // Pre-increment: from 9 pageCounter becomes 10 and page 10 is requested; from 10 it
        // becomes 11, fails the test and resets to 0 with the no-data text, the same page 0 to 10
        // range as the K-line retry.
        pageCounter++;
        if (pageCounter <= MAX_RETRY_COUNT) {
            loadMoreTrendCount = pageCounter;
            requestTrend(buildRequestUrl(pageCounter, chartSelectWidget.getCurrentChartIndex(), chartSelectWidget.getCurrentTimeIndex()));
        } else {
            pageCounter = 0;
            trendView.setNoDataText("抱歉，暂无数据!");
        }
    }

    private void refreshQuotation() {
        // The depth view is filled only once a quote exists; later quotes refresh it from the
        // socket listener.
        if (quotaData != null) {
            quotationView.setQuota(quotaData);
        }
    }

    private void initViews(View view) {
        initChartViews(view);
        bannerIndicator = (BannerPagerIndicator) view.findViewById(R.id.pagers_indicator);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.ll_pagers_indicator);
        quickSettingText = (TextView) view.findViewById(R.id.tv_status);
        bannerViewPager = (CBLoopViewPager) view.findViewById(R.id.viewPager);

        // Both bottom pages are inflated here first so pageViews and the click handlers exist
        // before the adapter builds its own copies in UpdateUI.
        final LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        orderPageView = layoutInflater.inflate(R.layout.layout_quotation_order, null);
        quickOrderPageView = layoutInflater.inflate(R.layout.layout_quotation_quickly_order, null);
        bindNormalClickListeners(orderPageView);
        bindQuickClickListeners(quickOrderPageView);

        // One indicator dot per bottom page.
        bannerIndicator.setCount(2);

        headerView = (QuotationHeaderView) view.findViewById(R.id.quotation_headerView);
        headerView.setProduct(product);
        headerView.setOnCloseOutListener(new QuotationHeaderView.OnCloseOutListener() {
            @Override
            public void onCloseOut(View closeOut) {
                closeOutOrder();
            }
        });
        headerView.setOnLoginClickListener(new QuotationHeaderView.OnLoginClickListener() {
            @Override
            public void onLogin(View loginButton) {
                LoginActivity.start(getActivity());
            }
        });
        headerView.setOnRegisterListener(new QuotationHeaderView.OnRegisterListener() {
            @Override
            public void onRegister(View registerButton) {
                RegisterActivity.start(getActivity(), null);
            }
        });
        headerView.setOnUptopListener(new QuotationHeaderView.OnUptopListener() {
            @Override
            public void onUptop(View upto) {
                // Users who can trade go to the money-in web page; others get the activate dialog.
                if (canTrade()) {
                    WebActivity.openMoneyIn(getActivity());
                } else {
                    showActivateDialogIfNeeded();
                }
            }
        });

        // The adapter receives this list, with the normal order page at index 0 and the quick
        // order page at index 1.
        pageViews = Arrays.asList(orderPageView, quickOrderPageView);
        bannerViewPager.setAdapter(
                bottomViewAdapter = new QuotationBottomViewAdapter(new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return new Holder<Object>() {
                            FrameLayout frameLayout;

                            @Override
                            public View createView(Context context) {
                                Logger.debug("--->>> createView");
                                frameLayout = new FrameLayout(context);
                                return frameLayout;
                            }

                            @Override
                            public void UpdateUI(Context context, int position, Object data) {
                                Logger.debug("--->>> UpdateUI = " + position);
                                // Each UpdateUI call inflates a fresh page into the holder's
                                // frame, binds its clicks, puts it in pageViews and the cache, and
                                // fills it from the current quote if one exists. The page field
                                // then points at the new copy, which later indicator clicks and
                                // volume updates use.
                                if (position == 0) {
                                    pageMode = 1;
                                    orderPageView = layoutInflater.inflate(R.layout.layout_quotation_order, null);
                                    frameLayout.addView(orderPageView);
                                    bindNormalClickListeners(orderPageView);
                                    pageViews.set(0, orderPageView);
                                    updateQuickViewsVolumes(orderPageView);
                                    // The cache is null once a second quote has arrived; pages
                                    // built after that are filled only by updateQuickViewsVolumes
                                    // above.
                                    if (pageViewsCache != null) {
                                        pageViewsCache.add(orderPageView);
                                    }
                                    bannerIndicator.setIndicators(1);
                                    // After the normal page is built, the quick buttons are styled
                                    // on the other page field; the position 1 branch does the
                                    // reverse.
                                    applyQuickBuyButtons(quickOrderPageView);
                                } else if (position == 1) {
                                    pageMode = 0;
                                    quickOrderPageView = layoutInflater.inflate(R.layout.layout_quotation_quickly_order, null);
                                    frameLayout.addView(quickOrderPageView);
                                    bindQuickClickListeners(quickOrderPageView);
                                    pageViews.set(1, quickOrderPageView);
                                    updateQuickViewsVolumes(quickOrderPageView);
                                    if (pageViewsCache != null) {
                                        pageViewsCache.add(quickOrderPageView);
                                    }
                                    bannerIndicator.setIndicators(0);
                                    applyNormalBuyButtons(orderPageView);
                                }
                            }
                        };
                    }
                }, pageViews)
                , true);

        bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The adapter's current view is the page now in front; it gets the latest volumes
                // before its buttons are styled.
                final View currentView = bottomViewAdapter.getCurrentView();
                updateQuickViewsVolumes(currentView);
                // The looping pager's position is mapped back to 0 or 1 before the page type is
                // chosen.
                final int realPosition = bottomViewAdapter.toRealPosition(position);
                Logger.debug("-------->>>> onPageSelected" + realPosition);
                if (realPosition == 0) {
                    applyNormalBuyButtons(currentView);
                    quickSettingText.setText("滑动切换快速下单");
                } else {
                    applyQuickBuyButtons(currentView);
                    // The quick page shows the saved quick-buy summary, or the default prompt when
                    // none is saved.
                    updateQuickSettingText();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        indicatorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout frameLayout = new FrameLayout(getActivity());
                // Switches between the pages: pageMode 1 moves to item 0 and restyles the normal
                // page, pageMode 0 moves to item 1 and the quick page; the clicks of the target
                // page are bound again.
                if (pageMode == 1) {
                    pageMode = 0;
                    bindNormalClickListeners(orderPageView);
                    updateQuickViewsVolumes(orderPageView);
                    bannerIndicator.setIndicators(0);
                    bannerViewPager.setCurrentItem(0);
                    applyNormalBuyButtons(orderPageView);
                } else if (pageMode == 0) {
                    pageMode = 1;
                    bindQuickClickListeners(quickOrderPageView);
                    updateQuickViewsVolumes(quickOrderPageView);
                    bannerIndicator.setIndicators(1);
                    bannerViewPager.setCurrentItem(1);
                    applyQuickBuyButtons(quickOrderPageView);
                }
            }
        });
    }

    private void closeOutOrder() {
        // Progress is hidden on both the response path and the request error path.
        showProgress();
        CloseOutRequest request = new CloseOutRequest();
        request.setCallback(new CloseOutRequest.Callback() {
            @Override
            public void onResponse(Response response) {
                hideProgress();
                ToastUtils.show(response.getMsg());
                // The server message is shown either way; only a success reloads finances and
                // positions.
                if (response.isSuccess()) {
                    refreshUserFinances();
                }
            }

            @Override
            public void onRequestError() {
                hideProgress();
            }
        });
        request.setProductCode(product.getProductCode());
        request.setFundType(product.getFundType());
        request.setTimestamp(DateUtils.getTimestampString());
        request.start();
    }

    /**
     * Number overload for balances; the BigDecimal overload below is more specific, so any
     * argument declared as BigDecimal goes to setProfit instead.
     */
    public void setHeaderValue(Number fundAmt) {
        headerView.checkMoneyFund(fundAmt);
    }

    public void setHeaderValue(BigDecimal holdProfit) {
        headerView.setProfit(holdProfit);
    }

    private void initChartViews(View view) {
        chartSelectWidget = (ChartSelectWidget) view.findViewById(R.id.widget_charts);
        initTrendView();
        initKLineView();
        initQuotationView();
        // The listener keeps lastPeriod so choosing the same K-line period again does no work.
        chartSelectWidget.getChartSwitchView().setOnChartSelectListener(new ChartSwitchView.ChartSwitchListener() {

            private int lastPeriod = -1;

            @Override
            public void onChartSelected(int chartIndex) {
                // Index 2, the K-line, is loaded through onPeriodSelected, not here.
                if (chartIndex != ChartSwitchView.K_LINE_TAB) {
                    // Leaving the K-line tab forgets the last period, so coming back to the same
                    // period loads it again.
                    lastPeriod = -1;

                    //当前index不在切换时，做请求
                    if (chartIndex != chartSelectWidget.getCurrentChartIndex()) {
                        chartSelectWidget.setTimeTip("");
                        // Page counters and the merge buffer are cleared before the switch so the
                        // new chart starts from page 0.
                        resetLoadState(true);
                        switchChartType(chartIndex);
                    }
                }
            }

            @Override
            public void onPeriodSelected(int timeIndex) {
                if (timeIndex != lastPeriod) {
                    // A period change drops the latest and the selected candle, points the widget
                    // at the K-line view, resets paging, requests page 0 and the latest candle for
                    // the new period type, and then restarts the timer with that period's
                    // interval.
                    kLineView.setLatestModel(null);
                    chartSelectWidget.reset();//重置选中的KLineModel
                    chartSelectWidget.setChartView(kLineView);
                    chartSelectWidget.setTimeTip("");
                    resetLoadState(true);
                    requestKLine(buildRequestUrl(pageCounter, ChartSwitchView.K_LINE_TAB, timeIndex));
                    requestLatestKLine(ChartUtils.getPeriodType(timeIndex));
                    changeTimePeriod(timeIndex);
                    lastPeriod = timeIndex;
                }
            }

            @Override
            public void onDepthSelected() {
                // The depth view has no time tip, so it is hidden; resetLoadState shows it again
                // when a chart tab loads.
                chartSelectWidget.setTimeTip("");
                chartSelectWidget.setTimeTipVisible(false);
                chartSelectWidget.setChartView(quotationView);
                refreshQuotation();
            }
        });
        chartSelectWidget.setChartView(trendView);
    }

    private void switchChartType(int chartIndex) {
        // A chart switch counts as a first load so the new chart shows the loading text.
        firstLoad = true;
        switch (chartIndex) {
            case ChartSwitchView.TREND_TAB:
                chartSelectWidget.setChartView(trendView);
                // The trend always asks with time index 0; the K-line uses the period the switch
                // view has selected for that tab.
                requestTrend(buildRequestUrl(pageCounter, chartIndex, 0));
                break;
            case ChartSwitchView.K_LINE_TAB:
                chartSelectWidget.setChartView(kLineView);
                requestKLine(buildRequestUrl(pageCounter, chartIndex,
                        chartSelectWidget.getChartSwitchView().getSelectedPeriod(chartIndex)));
                break;
            default:
                break;
        }
    }

    private void changeTimePeriod(int timeIndex) {
        firstLoad = true;
        // Periods other than the five listed keep the current interval; for example the 15-minute
        // period gives 15 × 60 × 1000 = 900000 ms.
        switch (timeIndex) {
            case ChartSwitchView.PERIOD_1_MIN:
                refreshIntervalMs = 60 * 1000;
                break;
            case ChartSwitchView.PERIOD_5_MIN:
                refreshIntervalMs = 5 * 60 * 1000;
                break;
            case ChartSwitchView.PERIOD_15_MIN:
                refreshIntervalMs = 15 * 60 * 1000;
                break;
            case ChartSwitchView.PERIOD_30_MIN:
                refreshIntervalMs = 30 * 60 * 1000;
                break;
            case ChartSwitchView.PERIOD_60_MIN:
                refreshIntervalMs = 60 * 60 * 1000;
                break;
            default:
                break;
        }
        // The interval is passed for both timer arguments, where onResume passes 0 as the first
        // one.
        startTimer(refreshHandler, refreshIntervalMs, refreshIntervalMs);
    }

    private void resetLoadState(boolean hideTip) {
        // Resets all paging state that first loads and load-more share; with hideTip false the
        // current tip stays, as timer refreshes need.
        pageCounter = 0;
        loadMoreTrendCount = 0;
        loadMoreKLineCount = 0;
        dataBuffer = new StringBuilder();
        chartSelectWidget.setTimeTipVisible(true);
        if (hideTip) {
            chartSelectWidget.setTimeTip("");
        }
    }

    private String buildRequestUrl(int page, int chartIndex, int timeIndex) {
        // The URL depends only on the page, the product code, the chart index and the time index.
        return ChartUtils.buildChartUrl(page, product.getProductCode(), chartIndex, timeIndex);
    }

    private void initQuotationView() {
        quotationView = new QuotationView(getActivity());
        quotationView.setProduct(product);
    }

    private void initTrendView() {
        trendView = new TrendView(getActivity());
        trendView.applyChartStyle();
        // Uses the product's price scale, the same scale the selected-price text is formatted
        // with.
        trendView.setDecimals(product.getPriceScale());
        trendView.setDayPoints(product.getDayPoints());
        trendView.setOnChartGestureListener(new ChartUtils.ChartGestureListener() {
            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                // Every zoom refreshes the time tip from the new left edge.
                updateTimeTip();
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                updateTimeTip();
                //接近最左端时加载更早的数据
                if (!loadingMore && dX >= 200 && trendView.getLowestVisibleXIndex() <= 20) {
                    // Needs a drag with dX of at least 200 while the left edge is within 20 points
                    // of the start; loadingMore then blocks further loads until the gesture ends.
                    loadMoreTrend();
                }
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                // Ending the gesture lets the next drag load another page.
                loadingMore = false;
            }
        });
    }

    /**
     * Shared by both charts: set when a load-more starts and cleared when any gesture ends, not
     * when the response arrives.
     */
    private boolean loadingMore = false;

    private void loadMoreTrend() {
        //防止多次重复请求
        loadingMore = true;
        // Asks for the page after the last one requested, with time index 0 as on the first trend
        // load.
        loadMoreTrendCount++;
        PageTracker.add(new ChartRequest(buildRequestUrl(loadMoreTrendCount, chartSelectWidget.getCurrentChartIndex(), 0),
                new HttpCallbacks.ResponseCallback<String>() {
                    @Override
                    public void onResponse(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            List<TrendViewModel> loadMoreTrendModels = ChartUtils.parseTrends(result);
                            //新加载的数据条数
                            int count = loadMoreTrendModels.size();
                            // The new points go in front of the existing ones, and the complete x
                            // and y lists are rebuilt from the merged models.
                            trendModels.addAll(0, loadMoreTrendModels);
                            ArrayList<String> xVals = new ArrayList<String>();
                            ArrayList<Entry> yVals = new ArrayList<Entry>();
                            ChartUtils.fillTrendData(xVals, yVals, trendModels);
                            Logger.info("data size = " + trendModels.size());
                            // The chart's current LineData and its first data set are reused, with
                            // the rebuilt x and y values set on them.
                            LineData lineData = trendView.getLineData();
                            LineDataSet dataSet = (LineDataSet) lineData.getDataSetByIndex(0);
                            lineData.setXVals(xVals);
                            dataSet.setYVals(yVals);
                            // Example for the zoom below: 60 new points in a merged total of 240
                            // pass 0.25 to zoomAtX.
                            trendView.setData(lineData);
                            //恢复原来的宽度
                            trendView.zoomAtX((float) count / xVals.size());
                        }
                    }
                },
                new LoadingErrorHandler(false) {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                    }
                }), getFragmentName());
    }

    private void loadMoreKLine() {
        //防止多次重复请求
        loadingMore = true;
        // Same single-request guard and counter as loadMoreTrend, but with the selected time index
        // so the page matches the current period.
        loadMoreKLineCount++;
        PageTracker.add(new ChartRequest(buildRequestUrl(loadMoreKLineCount, chartSelectWidget.getCurrentChartIndex(), chartSelectWidget.getCurrentTimeIndex()),
                new HttpCallbacks.ResponseCallback<String>() {
                    @Override
                    public void onResponse(String result) {
                        // Only a null body is skipped; any other text is parsed and placed in
                        // front of the current candles.
                        if (result != null) {
                            ArrayList<CandleEntry> cEntries = new ArrayList<>();
                            ArrayList<String> xVals = new ArrayList<>();
                            List<KLineModel> loadMoreModels = ChartUtils.parseKLines(result);
                            // Older candles go first, then all candle entries are rebuilt from the
                            // full list.
                            kLineModels.addAll(0, loadMoreModels);
                            //新加载的数据条数
                            int count = loadMoreModels.size();
                            Logger.info("data size = " + kLineModels.size());
                            ChartUtils.fillCandleData(xVals, cEntries, kLineModels, !isIntradayPeriod());
                            // Example for the zoom below: 100 older candles merged into 400 pass
                            // 0.25, divided here by the model count.
                            kLineView.setData(xVals, cEntries, getTimeStampOrNull());
                            //恢复原来的宽度
                            kLineView.zoomAtX((float) count / kLineModels.size());
                        }
                    }
                },
                new LoadingErrorHandler(false) {
                    @Override
                    public void onError(VolleyError error) {
                        // As with the trend chart, the counter stays advanced after a failure.
                        super.onError(error);
                    }
                }), getFragmentName());
    }

    private void initKLineView() {
        kLineView = new KLineView(getActivity());
        kLineView.applyChartStyle();
        kLineView.setDecimals(product.getPriceScale());
        kLineView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Entry originE, int dataSetIndex, Highlight h) {
                // Example: visible indices 100 to 160 give a half width of 30 by integer division;
                // a candle at 120 lies 20 past the left edge, so inLeftHalf is true and the box
                // goes on the right.
                int xIndex = originE.getXIndex();
                int lowestVisibleXIndex = kLineView.getLowestVisibleXIndex();
                boolean inLeftHalf = xIndex - lowestVisibleXIndex <= (kLineView.getHighestVisibleXIndex() - lowestVisibleXIndex) / 2;
                //选中点在左半边时，信息显示在右侧
                showSelectedPrices((KLineModel) e, (KLineModel) originE, !inLeftHalf);
                // The original entry is kept so socket updates can rewrite the box while the
                // newest candle stays selected.
                selectedKLineModel = (KLineModel) originE;
            }

            @Override
            public void onNothingSelected() {
                chartSelectWidget.reset();
                // Dropping the selection stops the socket listener from rewriting the box text.
                selectedKLineModel = null;
            }
        });
        kLineView.setOnChartGestureListener(new ChartUtils.ChartGestureListener() {
            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                super.onChartGestureEnd(me, lastPerformedGesture);
                // Same gate as the trend chart: one load-more per gesture.
                loadingMore = false;
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                updateTimeTip();
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                updateTimeTip();
                //到达最左端时加载更早的数据
                if (isIntradayPeriod() && !loadingMore && dX >= 200 && kLineView.getLowestVisibleXIndex() == 0) {
                    // K-line load-more runs only for intraday periods and only when the left edge
                    // is at index 0, a stricter test than the trend chart's 20-point margin.
                    loadMoreKLine();
                }
            }
        });
    }

    /**
     * isLeft picks the left or right box; the time comes from the selected candle, and the price
     * text takes both the entry and the original candle at the product's price scale.
     */
    private void showSelectedPrices(KLineModel kLineModel, KLineModel selModel, boolean isLeft) {
        if (selModel != null) {
            TextView begin;
            TextView price;
            if (isLeft) {
                chartSelectWidget.setDirection(ChartSelectWidget.Direction.LEFT);
                begin = chartSelectWidget.getFBTimeLeft();
                price = chartSelectWidget.getFBPriceLeft();
            } else {
                chartSelectWidget.setDirection(ChartSelectWidget.Direction.RIGHT);
                begin = chartSelectWidget.getFBTimeRight();
                price = chartSelectWidget.getFBPriceRight();
            }

            begin.setText(ChartUtils.formatTime(getActivity(), selModel, isIntradayPeriod()));
            //底部涨跌值
            price.setText(ChartUtils.formatPrice(getActivity(), kLineModel, selModel, product.getPriceScale()));
        }
    }

    private void updateOrderButtons() {
        // Chooses the header state from login and account readiness; isAccountReady returns true
        // in this class, so a logged-in user gets the no-holding state.
        if (!isUserLoggedIn()) {
            showStatusNoAccount();
        } else if (!isAccountReady()) {
            showStatusOpenOrder();
        } else {
            showStatusNoHolding();
        }
    }

    public void showStatusNoHolding() {
        if (isUserLoggedIn() && isAccountReady()) {
            // Money fund products show the cash no-holding state, others the integral state;
            // nothing changes for a user who is not logged in.
            if (product.isMoneyFund()) {
                headerView.showState(QuotationHeaderView.STATE_NO_HOLDING_CASH);
            } else {
                headerView.showState(QuotationHeaderView.STATE_INTEGRAL);
            }
        }
    }

    private void showStatusOpenOrder() {
        if (isUserLoggedIn()) {
            headerView.showState(QuotationHeaderView.STATE_ACTIVATE);
        }
    }

    private void showStatusNoAccount() {
        headerView.showState(QuotationHeaderView.STATE_NOT_LOGIN);
    }

    public void showStatusHolding() {
        headerView.showState(QuotationHeaderView.STATE_HOLDING);
    }

    public void openAccount() {
        AccOpenActivity.start(getActivity());
    }

    private void placeholder() {
    }

    /**
     * The saved quick setting is looked up by fund type, account id and product code; with no
     * product the answer is false.
     */
    private boolean hasQuickOrderSetting() {
        if (product != null) {
            String accountId = UserSession.getInstance().getAccountId();
            return LocalPreferences.getInstance().isQuickBuyEnabled(product.getFundType(), accountId, product.getProductCode());
        } else {
            return false;
        }
    }

    private void applyQuickBuyButtons(View pageView) {
        // Returns at once for a page without the quick layout, so callers can pass either page or
        // the adapter's current view.
        if (pageView == null || pageView.findViewById(R.id.layout_buy_quick) == null) return;

        LinearLayout buyQuickPositionLayout = (LinearLayout) pageView.findViewById(R.id.buy_long_position_quick);
        TextView buyQuickLngPrice = (TextView) pageView.findViewById(R.id.buy_long_price_txt_quick);
        TextView buyQuickLngDirection = (TextView) pageView.findViewById(R.id.buy_long_price_quick);
        buyQuickPositionLayout.setBackgroundResource(R.drawable.button_quick_buy_long);
        buyQuickLngDirection.setTextColor(getResources().getColor(R.color.gold_long_pink));

        LinearLayout buyQuickShortPositionLayout = (LinearLayout) pageView.findViewById(R.id.buy_short_position_quick);
        TextView quickShortPrice = (TextView) pageView.findViewById(R.id.buy_short_price_txt_quick);
        TextView quickShortDirection = (TextView) pageView.findViewById(R.id.buy_short_price_quick);
        buyQuickShortPositionLayout.setBackgroundResource(R.drawable.button_quick_buy_short);
        quickShortDirection.setTextColor(getResources().getColor(R.color.gold_short_lime));

        //底部开启/修改提示
        TextView btnLightning = (TextView) pageView.findViewById(R.id.btn_lightning);
        String accountId = UserSession.getInstance().getAccountId();
        FuturesPayOrderData quickSetting = LocalPreferences.getInstance().getQuickBuySetting(product.getFundType(), accountId, product.getProductCode());
        // The lightning button label tells whether a quick-buy setting is saved for this account
        // and product.
        if (quickSetting != null) {
            btnLightning.setText("点击修改");
        } else {
            btnLightning.setText("点击\n开启闪电");
        }
    }

    private void updateQuickSettingText() {
        String accountId = UserSession.getInstance().getAccountId();
        FuturesPayOrderData quickSetting = LocalPreferences.getInstance().getQuickBuySetting(product.getFundType(), accountId, product.getProductCode());
        if (quickSetting != null) {
            // Summary example: count 2, sign "+", stop loss 50 and stop profit 100 give 2 lots,
            // then +50 with the stop-loss label and +100 with the stop-profit label, then the
            // swipe hint.
            quickSettingText.setText("快速设置：" + quickSetting.getCount() + "手 / "
                    + quickSetting.getSign() + quickSetting.getStopLoss() + "止损 / "
                    + quickSetting.getSign() + quickSetting.getStopProfit() + "止盈" +
                    "（滑动切换普通下单）");
        } else {
            quickSettingText.setText(getResources().getString(R.string.quick_buy_setting));
        }
    }

    private void applyNormalBuyButtons(View pageView) {
        // Same early return as applyQuickBuyButtons, here for pages without the normal layout.
        if (pageView == null || pageView.findViewById(R.id.layout_buy) == null) return;

        LinearLayout buyNormalPositionLayout = (LinearLayout) pageView.findViewById(R.id.buy_long_position);
        TextView normalLngPrice = (TextView) pageView.findViewById(R.id.buy_long_price_txt);
        TextView normalLngDirection = (TextView) pageView.findViewById(R.id.buy_long_price);
        buyNormalPositionLayout.setBackgroundResource(R.drawable.button_buy_long);
        normalLngPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        normalLngDirection.setTextColor(Color.WHITE);

        LinearLayout buyNormalShortPositionLayout = (LinearLayout) pageView.findViewById(R.id.buy_short_position);
        TextView normalShortPrice = (TextView) pageView.findViewById(R.id.buy_short_price_txt);
        TextView normalShortDirection = (TextView) pageView.findViewById(R.id.buy_short_price);
        buyNormalShortPositionLayout.setBackgroundResource(R.drawable.button_buy_short);
        normalShortPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        normalShortDirection.setTextColor(Color.WHITE);
    }

    private void refreshSubscribe() {
        // Root pages subscribe only on the first tab and other pages only while visible;
        // subscribeQuota itself does nothing once onDestroy has cleared the listener.
        if (isRootPage()) {
            if (isFirstTab()) {
                subscribeQuota();
            }
        } else {
            if (visible) {
                subscribeQuota();
            }
        }
    }

    private void unsubscribeQuota() {
        if (isRootPage()) {
            if (isFirstTab()) {
                unsubscribeQuotaByCode();
            }
        } else {
            // onPause has cleared visible by the time onDestroy calls this, so the page's own tab
            // decides, as when the page leaves it in onTabChanged.
            if (isCurrentTab(100)) {
                unsubscribeQuotaByCode();
            }
        }
    }

    private void subscribeQuota() {
        // onDestroy clears the listener; a closed page that still hears of tab 100 (it tells
        // itself so in onDestroy) subscribes no more.
        if (socketListener != null) {
            MarketDataManager.getInstance().subscribe(socketListener, product.getProductCode());
        }
    }

    private void unsubscribeQuotaByCode() {
        // Unsubscribes by product code alone, without passing the listener.
        MarketDataManager.getInstance().unsubscribe(product.getProductCode());
    }

    @Override
    public boolean isRootPage() {
        // Money fund products count as root pages, which changes the balance shown and the
        // subscription rules.
        return product.isMoneyFund();
    }

    private void requestPositionOrders() {
        if (isUserLoggedIn()) {
            new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/order/findSinglePositionList"))
                    .param("token", UserSession.getInstance().getToken())
                    .param("fundType", product.getFundType())
                    .param("productCode", product.getProductCode())
                    .type(new TypeToken<ListResponse<PositionOrder>>() {
                    }.getType())
                    .callback(new HttpCallbacks.ResponseCallback<ListResponse<PositionOrder>>() {
                        @Override
                        public void onResponse(ListResponse<PositionOrder> response) {
                            // The position list decides between the holding and no-holding states;
                            // with positions, profit uses the live quote only when one has
                            // arrived.
                            if (response.isSuccess()) {
                                positionOrders = (ArrayList<PositionOrder>) response.getData();
                                if (ListUtils.isNotEmpty(positionOrders)) {
                                    showStatusHolding();
                                    updateProfit(quotaData != null);
                                } else {
                                    showStatusNoHolding();
                                }
                            } else {
                                showStatusNoHolding();
                            }
                        }
                    }).errorHandler(new LoadingErrorHandler())
                    .build().send(getFragmentName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        // A fresh external id is made each time the page returns, before any order can be sent.
        orderExternalId = getTimestampString();
        updateOrderButtons();
        // In pageMode 1 the current page is styled as the quick page and its summary text is
        // refreshed.
        if (pageMode == 1) {
            applyQuickBuyButtons(bottomViewAdapter.getCurrentView());
            updateQuickSettingText();
        }
        if (needsTradeRuleRefresh) {
            showStatusRefreshed();
        }
        refreshSubscribe();
        refreshUserFinances();
        checkScoreFundAccess();
        // Starts the chart refresh timer with the current interval; onPause stops it.
        startTimer(refreshHandler, 0, refreshIntervalMs);
    }

    private void checkScoreFundAccess() {
        // A score fund product needs a logged-in user; otherwise the page pops itself at once on
        // resume.
        if (product.isScoreFund() && !isUserLoggedIn()) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
        // Chart refreshes stop while paused and restart in onResume.
        stopTimer();
    }

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Refreshes only intraday charts, and only while the view's highest visible index is
            // at or past the model count, so no refresh runs while earlier data is on screen.
            if (isIntradayPeriod()) {
                // Clearing firstLoad makes the reload keep the old chart and skip the loading
                // text.
                firstLoad = false;
                if (chartSelectWidget.isKLineChart()) {
                    if (!ListUtils.isEmpty(kLineModels) && kLineView.getHighestVisibleXIndex() >= kLineModels.size()) {
                        //重置加载页数
                        resetLoadState(false);
                        // Page 0 is requested again and merged as on a first load; for K-lines the
                        // latest candle is refreshed too.
                        requestKLine(buildRequestUrl(pageCounter, chartSelectWidget.getCurrentChartIndex(), chartSelectWidget.getCurrentTimeIndex()));
                        requestLatestKLine(ChartUtils.getPeriodType(chartSelectWidget.getCurrentTimeIndex()));
                    }
                } else if (chartSelectWidget.isTrendChart()) {
                    if (!ListUtils.isEmpty(trendModels) && trendView.getHighestVisibleXIndex() >= trendModels.size()) {
                        //重置加载页数
                        resetLoadState(false);
                        requestTrend(buildRequestUrl(pageCounter, chartSelectWidget.getCurrentChartIndex(), chartSelectWidget.getCurrentTimeIndex()));
                    }
                }
            }
        }
    };

    private MarketDataManager.QuotaCallback socketListener = new MarketDataManager.QuotaCallback() {
        // Last price drawn on the chart; it starts at -1 so a first real price counts as a change.
        private double lastPrice = -1.0;

        @Override
        public void onMarketData(String message) {
            if (message != null) {
                FuturesQuotaData data = SocketConfig.getQuotaData(message);
                // Messages for other products are ignored; the product code is compared with the
                // quote's product name field.
                if (data != null && data.getProductName().equals(product.getProductCode())) {
                    boolean firstQuota = false;
                    // firstQuota marks the first matching message; every later one drops
                    // pageViewsCache.
                    if (quotaData == null) {
                        firstQuota = true;
                    } else {
                        if (pageViewsCache != null) {
                            pageViewsCache.clear();
                        }
                        pageViewsCache = null;
                    }
                    quotaData = data;
                    if (chartSelectWidget.isTrendChart() && trendView != null) {
                        // The chart is touched only when the price moved, while the rest of the
                        // screen updates on every matching message.
                        if (lastPrice != quotaData.getLastPrice()) {
                            trendView.setFloatingPrice((float) quotaData.getLastPrice(), quotaData.getTimeStampValue());
                        }
                    } else if (chartSelectWidget.isKLineChart() && kLineView != null
                            && lastPrice != quotaData.getLastPrice()) {
                        kLineView.setFloatingPrice((float) quotaData.getLastPrice());
                        //选中的是最新一根K线时，同步更新浮动信息
                        if (chartSelectWidget.isFloatingBoxVisible() && selectedKLineModel != null
                                && selectedKLineModel.getXIndex() == kLineView.getYValCount() - 1) {
                            // When the selected candle is the newest one, its box text is rebuilt
                            // against the candle before it and stamped with the quote time, on
                            // both the left and the right box.
                            CharSequence price = ChartUtils.formatPrice(getActivity(),
                                    kLineView.getKLineModelAt(selectedKLineModel.getXIndex() - 1),
                                    selectedKLineModel, product.getPriceScale());
                            chartSelectWidget.getFBPriceLeft().setText(price);
                            chartSelectWidget.getFBPriceRight().setText(price);
                            selectedKLineModel.setTimeStamp(quotaData.getTimeStamp());
                            String time = ChartUtils.formatTime(getActivity(), selectedKLineModel, isIntradayPeriod());
                            chartSelectWidget.getFBTimeLeft().setText(time);
                            chartSelectWidget.getFBTimeRight().setText(time);
                        }
                    }
                    lastPrice = quotaData.getLastPrice();
                    // Bars, profit, depth and header prices are refreshed on every matching
                    // message.
                    updateQuickViewsVolumes(bottomViewAdapter.getCurrentView());
                    updateProfit(true);
                    refreshQuotation();
                    headerView.setHeadPrices(quotaData);
                    // Only on the first quote are the cached pages filled and styled, since they
                    // were built before any price existed.
                    if (firstQuota && pageViewsCache != null) {
                        for (View view : pageViewsCache) {
                            updateQuickViewsVolumes(view);
                            applyNormalBuyButtons(view);
                            applyQuickBuyButtons(view);
                        }
                    }
                }
            }
        }

        @Override
        public void onCommand(String message) {
            if (SocketConfig.isRefresh(message)) {
            }
        }

        @Override
        public void onReconnect() {
            // After a reconnect the subscription is made again; subscribeQuota skips it once
            // onDestroy has run.
            subscribeQuota();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing socketListener before updateTab(100) makes subscribeQuota do nothing if that
        // call reaches this page.
        socketListener = null;
        refreshHandler = null;
        unsubscribeQuota();
        updateTab(100);
    }

    private void bindNormalClickListeners(View layout) {
        // Both pages send their buttons to onClick, which tells them apart by view id.
        layout.findViewById(R.id.buy_long_position).setOnClickListener(this);
        layout.findViewById(R.id.buy_short_position).setOnClickListener(this);
    }

    private void bindQuickClickListeners(View layout) {
        layout.findViewById(R.id.buy_long_position_quick).setOnClickListener(this);
        layout.findViewById(R.id.buy_short_position_quick).setOnClickListener(this);
        layout.findViewById(R.id.btn_lightning).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int vId = v.getId();

        // These ids only demand a login; a logged-in user gets no further action from this branch.
        if (vId == R.id.lr_holding_live || vId == R.id.tv_income || vId == R.id.rl_account_fund) {
            if (!isUserLoggedIn()) {
                showLoginOrActivate();
                return;
            }
        } else if (vId == R.id.trade_rule) {
            WebActivity.openPrdTradeRule(getActivity(), product);
            LocalPreferences.getInstance().markTradeRuleRead(product.getProductCode(), product.getFundType());
        } else if (vId == R.id.btn_register) {
            RegisterActivity.start(getActivity(), null);
        } else if (vId == R.id.btn_login) {
            LoginActivity.start(getActivity());
        } else if (vId == R.id.tv_upto_type) {
            WebActivity.openMoneyIn(getActivity());
        } else {
            // Every other id is a trade button, checked in order: login, then canTrade, then the
            // product being on sale.
            if (isUserLoggedIn()) {
                if (canTrade()) {
                    if (!product.isProductOnSale()) {
                        showPositiveDialog(R.string.product_not_sale);
                        return;
                    }

                    if (vId == R.id.buy_long_position) {
                        // ClickGuard drops fast repeats so one tap sends only one market-status
                        // request.
                        if (ClickGuard.isFastClick()) return;
                        startTrade(true, false);

                    } else if (vId == R.id.buy_short_position) {
                        if (ClickGuard.isFastClick()) return;
                        startTrade(false, false);
                    }

                    // Normal and quick ids are checked in separate chains, but each view has one
                    // id, so at most one action runs.
                    if (vId == R.id.buy_long_position_quick) {
                        if (ClickGuard.isFastClick()) return;
                        startTrade(true, true);
                    } else if (vId == R.id.buy_short_position_quick) {
                        if (ClickGuard.isFastClick()) return;
                        startTrade(false, true);
                    } else if (vId == R.id.btn_lightning) {
                        openQuickBuySetting();
                    }
                } else {
                    showActivateDialogIfNeeded();
                }
            } else {
                showLoginOrActivate();
            }
        }
    }

    private void showStatusRefreshed() {
        if (isUserLoggedIn()) {
            // The flag is cleared only for a logged-in user; otherwise it stays set for the next
            // resume.
            needsTradeRuleRefresh = false;
            headerView.showState(QuotationHeaderView.STATE_INTEGRAL);
        }
    }

    private void showLoginOrActivate() {
        if (getActivity() != null) {
            showLoginDialog(getActivity());
        }
    }

    private boolean canTrade() {
        // Products that are not money funds can always trade; money fund products need an opened
        // account.
        return UserSession.getInstance().isAccountOpened() || !product.isMoneyFund();
    }

    protected boolean isAccountReady() {
        // Returns true here; subclasses can override it to show the activate state.
        return true;
    }

    protected void showActivateDialogIfNeeded() {
        if (getActivity() != null) {
            showActivateAccountDialog(getActivity());
        }
    }

    public void showLoginDialog(final Activity context) {
        new SimpleAlertDialog.Builder(context)
                .setMessage(R.string.not_login_tip)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        gotoLogin(context);
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create()
                .show();
    }

    public void showActivateAccountDialog(final Activity context) {
        // Money fund products ask to activate the firm offer account, others the score account.
        int message = product.isMoneyFund() ? R.string.please_active_firm_offer_account : R.string.please_active_score_account;
        new SimpleAlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.active, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openAccount();
                    }
                })
                .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    protected void gotoLogin(Activity context) {
        LoginActivity.start(context);
    }

    private void openQuickBuySetting() {
        if (getView() != null) {
            String alert = "";
            // The market information text, when the view exists and is not empty, goes to the
            // quick-buy setting screen as the alert.
            TextView txt = (TextView) getView().findViewById(R.id.tv_market_information);
            if (txt != null && !TextUtils.isEmpty(txt.getText())) {
                alert = txt.getText().toString();
            }
            QuickBuySettingActivity.start(getActivity(), product, alert);
        }
    }

    public void startTrade(boolean isLong, boolean isQuickPlace) {
        // The direction is kept in a field because the order is built later, in the market-status
        // callback.
        isLongDirection = isLong;
        requestMarketStatus(isQuickPlace);
    }

    private void requestMarketStatus(final boolean quickPlace) {
        showProgress();
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/product/queryStatusAndTimePeriod"))
                .param("productCode", product.getProductCode())
                .type(new TypeToken<Response<ProductMarketStatus>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<ProductMarketStatus>>() {
                    @Override
                    public void onResponse(Response<ProductMarketStatus> response) {
                        // Progress is hidden before anything else, so the toast or the next screen
                        // appears without it.
                        hideProgress();
                        if (response.isSuccess()) {
                            marketStatus = response.getData();
                            // Quick orders go through the saved setting; normal orders open the
                            // configure screen with the current quote, which may be null.
                            if (quickPlace) {
                                handleMarketStatus();
                            } else {
                                gotoOrderConfigure();
                            }
                        } else {
                            ToastUtils.show(response.getMsg());
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler() {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        hideProgress();
                    }
                })
                .build()
                .send(getFragmentName());
    }

    protected void gotoOrderConfigure() {
        if (isLongDirection) {
            OrderConfigureActivity.startLongOrder(getActivity(), product, marketStatus, quotaData);
        } else {
            OrderConfigureActivity.startShortOrder(getActivity(), product, marketStatus, quotaData);
        }
    }

    protected void handleMarketStatus() {
        // With no saved quick setting, the setting screen opens instead of an order.
        if (marketStatus != null) {
            if (hasQuickOrderSetting()) {
                openOrderDialog();
            } else {
                openQuickBuySetting();
            }
        }
    }

    private void openOrderDialog() {
        if (marketStatus != null) {
            // The market status dialog is shown first; when shouldShowDialog is true the order
            // stops there.
            MarketStatusDialog dialog = new MarketStatusDialog(getActivity());
            dialog.showMarketStatus(marketStatus);
            if (marketStatus.shouldShowDialog()) {
                return;
            }
        }
        String accountId = UserSession.getInstance().getAccountId();
        FuturesPayOrderData quickSetting = LocalPreferences.getInstance().getQuickBuySetting(product.getFundType(), accountId, product.getProductCode());
        if (quickSetting != null) {
            // Settings that use coupons fetch them first; others submit at once with no coupon
            // list.
            if (quickSetting.isUseCoupon()) {
                requestCouponsThenOrder(quickSetting);
            } else {
                quickSetting.setStopProfit(quickSetting.getStopProfit());
                quickSetting.setStopLoss(quickSetting.getStopLoss());
                submitOrder(orderExternalId, quickSetting, null);
            }
        } else {
            openQuickBuySetting();
        }
    }

    private void requestCouponsThenOrder(final FuturesPayOrderData quickSetting) {
        if (product != null) {
            new CouponRequest(product.getId()).load(new RequestCallback() {

                @Override
                public void onRequestStart(Request request) {
                    showProgress();
                }

                @Override
                public void onRequestFailure(VolleyError error) {
                    // A coupon load failure still places the order, without coupons, after telling
                    // the user.
                    ToastUtils.show("本次下单未使用优惠券");
                    submitOrder(orderExternalId, quickSetting, null);
                }

                @Override
                public void onResponse(Object response) {
                    // The raw response is cast to a coupon list response, whose data becomes the
                    // coupon ids.
                    onCouponsLoaded((Response<List<Coupon>>) response);
                }

                public void onCouponsLoaded(Response<List<Coupon>> response) {
                    submitOrder(orderExternalId, quickSetting, response.getData());
                }

            });
        }
    }

    private void submitOrder(String externalId, FuturesPayOrderData orderData, List<Coupon> coupons) {
        // The price is the first ask for long orders and the first bid for short ones, or null
        // with no quote; the order time is set only when a quote exists.
        orderData.setUserBuyPrice(getOrderPrice());
        if (quotaData != null) {
            orderData.setOrderTime(quotaData.getTimeStamp());
        }
        orderData.setFundType(product.getFundType());
        orderData.setExternalId(externalId);
        orderData.setTradeType(isLongDirection ? PositionOrder.TRADE_LONG : PositionOrder.TRADE_SHORT);
        // Coupon ids are set only for settings that use coupons; after a coupon load failure that
        // list is null.
        if (orderData.isUseCoupon()) {
            orderData.setCouponIds(coupons);
        }
        new FuturesOrderRequest(UserSession.getInstance().getToken(), orderData)
                .submit(new FuturesOrderRequest.Callback() {
                    @Override
                    public void onRequestStart(Request<Response<Object>> request) {
                        showProgress();
                    }

                    @Override
                    public void onResult(Response<Object> response) {
                        hideProgress();
                        // A new external id is made on every result, success or not, so the next
                        // tap sends a new order id.
                        orderExternalId = getTimestampString();
                        if (response.isSuccess()) {
                            showToast(response.getMsg());
                        } else if (FuturesOrderRequest.isInsufficientFunds(response.getCode())) {
                            if(product.isMoneyFund()) {
                                showRechargeDialog(response.getMsg());
                            } else {
                                showScoreNotEnough();
                            }
                        } else {
                            showMessageDialog(response.getMsg());
                        }
                    }

                    @Override
                    public void onRequestFailure(VolleyError error) {
                        // A transport failure hides progress and shows the submit-failed dialog.
                        hideProgress();
                        showSubmitFailed();
                    }
                }, 2);
    }

    private void showScoreNotEnough(){
        showPositiveDialog(R.string.score_not_enough);
    }

    private void showRechargeDialog(String msg) {
        showDialogMessage(msg, R.string.recharge, R.string.negative,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (getActivity() != null) {
                            WebActivity.openMoneyIn(getActivity());
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, true);
    }

    private void showSubmitFailed() {
        showErrorDialog(getResources().getString(R.string.submit_failed));
    }

    private void showErrorDialog(String msg) {
        // Both buttons only dismiss the dialog.
        new SimpleAlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.back_to_hall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    private void showToast(String text) {
        ToastUtils.show(text);
    }

    private Double getOrderPrice() {
        // Long orders buy at the first ask and short orders at the first bid, matching the labels
        // set in the volume methods.
        return quotaData != null ?
                (isLongDirection ? quotaData.getAskPrice1() : quotaData.getBidPrice1()) : null;
    }

    private void updateVolumeBars() {
        // Fills both order pages from one quote through the orderPageView and quickOrderPageView
        // fields; the buy-long label shows the ask price and the sell-short label the bid.
        if (quotaData != null && product != null) {

            //普通下单界面
            TextView tvBuyVolume = (TextView) orderPageView.findViewById(R.id.tv_buy_volume);
            TextView tvSaleVolume = (TextView) orderPageView.findViewById(R.id.tv_sale_volume);
            View vBuyVolumeBar = orderPageView.findViewById(R.id.v_buy_volume);
            View vSaleVolumeBar = orderPageView.findViewById(R.id.v_sale_volume);

            //快速下单界面
            TextView tvBuyVolumeQuick = (TextView) quickOrderPageView.findViewById(R.id.tv_buy_volume_quick);
            TextView tvSaleVolumeQuick = (TextView) quickOrderPageView.findViewById(R.id.tv_sale_volume_quick);
            View vBuyVolumeBarQuick = quickOrderPageView.findViewById(R.id.v_buy_volume_quick);
            View vSaleVolumeBarQuick = quickOrderPageView.findViewById(R.id.v_sale_volume_quick);

            //价格
            TextView tvBuyPrice = (TextView) orderPageView.findViewById(R.id.buy_long_price);
            TextView tvSalePrice = (TextView) orderPageView.findViewById(R.id.buy_short_price);
            TextView tvBuyPriceQuick = (TextView) quickOrderPageView.findViewById(R.id.buy_long_price_quick);
            TextView tvSalePriceQuick = (TextView) quickOrderPageView.findViewById(R.id.buy_short_price_quick);

            tvBuyVolume.setText(String.valueOf(quotaData.getBidVolume1()));
            tvSaleVolume.setText(String.valueOf(quotaData.getAskVolume1()));
            tvBuyVolumeQuick.setText(String.valueOf(quotaData.getBidVolume1()));
            tvSaleVolumeQuick.setText(String.valueOf(quotaData.getAskVolume1()));

            int buyWidth = calcBarWidth(quotaData.getBidVolume1(), quotaData.getBidVolume1() + quotaData.getAskVolume1());
            int saleWidth = calcBarWidth(quotaData.getAskVolume1(), quotaData.getBidVolume1() + quotaData.getAskVolume1());

            // The same LayoutParams object, with the buy width, is set on the normal and the quick
            // buy bar; the sale bars share the next object in the same way.
            ViewGroup.LayoutParams lp = vBuyVolumeBar.getLayoutParams();
            lp.width = buyWidth;
            vBuyVolumeBar.setLayoutParams(lp);
            vBuyVolumeBarQuick.setLayoutParams(lp);

            lp = vSaleVolumeBar.getLayoutParams();
            lp.width = saleWidth;
            vSaleVolumeBar.setLayoutParams(lp);
            vSaleVolumeBarQuick.setLayoutParams(lp);

            // A price of zero or less shows a dash placeholder instead of a number.
            if (quotaData.getAskPrice1() > 0) {
                String sale = NumberFormatUtils.formatPrice(quotaData.getAskPrice1(), product);
                tvBuyPrice.setText(NumberFormatUtils.scaleText(sale, 1.25f));
                tvBuyPriceQuick.setText(NumberFormatUtils.scaleText(sale, 1.25f));
            } else {
                tvBuyPrice.setText(ResourceStrings.buildScaledText(" ", 1.25f, "- -"));
                tvBuyPriceQuick.setText(ResourceStrings.buildScaledText(" ", 1.25f, "- -"));
            }

            if (quotaData.getBidPrice1() > 0) {
                String buy = NumberFormatUtils.formatPrice(quotaData.getBidPrice1(), product);
                tvSalePrice.setText(NumberFormatUtils.scaleText(buy, 1.25f));
                tvSalePriceQuick.setText(NumberFormatUtils.scaleText(buy, 1.25f));
            } else {
                tvSalePrice.setText(ResourceStrings.buildScaledText(" ", 1.25f, "- -"));
                tvSalePriceQuick.setText(ResourceStrings.buildScaledText(" ", 1.25f, "- -"));
            }
        }
    }

    private void updateQuickViewsVolumes(View pageView) {
        // Works on any single page: the normal and quick parts are updated only when their include
        // layout is found, so one method serves both pages and the adapter's current view.
        if (quotaData != null && product != null) {

            //普通下单界面
            View includeBuyLong = pageView.findViewById(R.id.layout_buy);
            TextView tvBuyVolume = (TextView) pageView.findViewById(R.id.tv_buy_volume);
            TextView tvSaleVolume = (TextView) pageView.findViewById(R.id.tv_sale_volume);
            View vBuyVolumeBar = pageView.findViewById(R.id.v_buy_volume);
            View vSaleVolumeBar = pageView.findViewById(R.id.v_sale_volume);


            //快速下单界面
            View includeQuickBuyLong = pageView.findViewById(R.id.layout_buy_quick);
            TextView tvBuyVolumeQuick = (TextView) pageView.findViewById(R.id.tv_buy_volume_quick);
            TextView tvSaleVolumeQuick = (TextView) pageView.findViewById(R.id.tv_sale_volume_quick);
            View vBuyVolumeBarQuick = pageView.findViewById(R.id.v_buy_volume_quick);
            View vSaleVolumeBarQuick = pageView.findViewById(R.id.v_sale_volume_quick);


            //价格
            TextView tvBuyPrice = (TextView) pageView.findViewById(R.id.buy_long_price);
            TextView tvSalePrice = (TextView) pageView.findViewById(R.id.buy_short_price);
            TextView tvBuyPriceQuick = (TextView) pageView.findViewById(R.id.buy_long_price_quick);
            TextView tvSalePriceQuick = (TextView) pageView.findViewById(R.id.buy_short_price_quick);

            // The bid and ask widths split 50 dp between them; see calcBarWidth.
            final int buyWidth = calcBarWidth(quotaData.getBidVolume1(), quotaData.getBidVolume1() + quotaData.getAskVolume1());
            final int saleWidth = calcBarWidth(quotaData.getAskVolume1(), quotaData.getBidVolume1() + quotaData.getAskVolume1());

            if (includeBuyLong != null) {
                tvBuyVolume.setText(String.valueOf(quotaData.getBidVolume1()));
                tvSaleVolume.setText(String.valueOf(quotaData.getAskVolume1()));

                ViewGroup.LayoutParams lp = vBuyVolumeBar.getLayoutParams();
                lp.width = buyWidth;
                vBuyVolumeBar.setLayoutParams(lp);

                lp = vSaleVolumeBar.getLayoutParams();
                lp.width = saleWidth;
                vSaleVolumeBar.setLayoutParams(lp);
            }

            if (includeQuickBuyLong != null) {
                tvBuyVolumeQuick.setText(String.valueOf(quotaData.getBidVolume1()));
                tvSaleVolumeQuick.setText(String.valueOf(quotaData.getAskVolume1()));

                ViewGroup.LayoutParams lp = vBuyVolumeBarQuick.getLayoutParams();
                lp.width = buyWidth;
                vBuyVolumeBarQuick.setLayoutParams(lp);

                lp = vSaleVolumeBarQuick.getLayoutParams();
                lp.width = saleWidth;
                vSaleVolumeBarQuick.setLayoutParams(lp);
            }

            if (quotaData.getAskPrice1() > 0) {
                String sale = NumberFormatUtils.formatPrice(quotaData.getAskPrice1(), product);
                if (includeBuyLong != null)
                    tvBuyPrice.setText(NumberFormatUtils.scaleText(sale, 1.25f));
                if (includeQuickBuyLong != null)
                    tvBuyPriceQuick.setText(NumberFormatUtils.scaleText(sale, 1.25f));
            } else {
                if (includeBuyLong != null)
                    tvBuyPrice.setText(ResourceStrings.buildScaledText(" ", 1.25f, "- -"));
                if (includeQuickBuyLong != null)
                    tvBuyPriceQuick.setText(ResourceStrings.buildScaledText(" ", 1.25f, "- -"));
            }

            if (quotaData.getBidPrice1() > 0) {
                String buy = NumberFormatUtils.formatPrice(quotaData.getBidPrice1(), product);
                if (includeBuyLong != null)
                    tvSalePrice.setText(NumberFormatUtils.scaleText(buy, 1.25f));
                if (includeQuickBuyLong != null)
                    tvSalePriceQuick.setText(NumberFormatUtils.scaleText(buy, 1.25f));
            } else {
                if (includeBuyLong != null)
                    tvSalePrice.setText(ResourceStrings.buildScaledText(" ", 1.25f, "- -"));
                if (includeQuickBuyLong != null)
                    tvSalePriceQuick.setText(ResourceStrings.buildScaledText(" ", 1.25f, "- -"));
            }
        }
    }

    private int calcBarWidth(int volume, int total) {
        // With no volume on either side the width is zero instead of a division by zero.
        if (total == 0) {
            return 0;
        }
        // Example: bid 30 and ask 10 give a total of 40; 30/40 of 50 is 37.5, cut to 37 dp before
        // the pixel conversion, and the ask side gets 12 dp from 12.5.
        return (int) DensityUtils.dpToPx((int) (1.0d * volume / total * 50));
    }

    private void updateProfit(boolean hasData) {
        // Without positions the header keeps its value; with a quote the total profit uses it,
        // otherwise the one-argument totalProfit runs.
        if (!ListUtils.isEmpty(positionOrders)) {
            double result = hasData ? PositionOrder.totalProfit(positionOrders, quotaData) : PositionOrder.totalProfit(positionOrders);
            // new BigDecimal(double) keeps the exact binary value of the double, and the
            // BigDecimal overload sends it to setProfit.
            setHeaderValue(new BigDecimal(result));
        }
    }

    public String getTimestampString() {
        // Milliseconds since the epoch as a decimal string, used as the order external id.
        return Long.toString(System.currentTimeMillis());
    }

    private void requestLatestKLine(String type) {
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/getKLine"))
                .param("productCode", product.getProductCode())
                .param("type", type)
                .type(new TypeToken<Response<KLineModel>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<KLineModel>>() {
                    @Override
                    public void onResponse(Response<KLineModel> response) {
                        // isAdded drops answers that arrive after the fragment has left its
                        // activity.
                        if (isAdded()) {
                            // The latest candle is applied only while the K-line chart is shown;
                            // any other outcome clears it.
                            if (response.isSuccess() && response.hasData() && chartSelectWidget.isKLineChart() && kLineView != null) {
                                kLineView.setLatestModel(response.getData(), getTimeStampOrNull());
                            } else {
                                kLineView.setLatestModel(null);
                            }
                        }
                    }
                }).errorHandler(new LoadingErrorHandler() {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                kLineView.setLatestModel(null);
            }
        }).build().send(getFragmentName());
    }

    private Long getTimeStampOrNull() {
        // Null before the first quote, so the chart setters get no timestamp until then.
        return quotaData != null ? Long.valueOf(quotaData.getTimeStampValue()) : null;
    }
}
