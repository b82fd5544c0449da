/*
 * Shows the product lobby: a list view whose header holds an ad banner and a simulated-practice
 * entry, followed by products grouped by the server. Products are first drawn from the local cache
 * in onCreateView. They are then reloaded over HTTP in onResume, when the tab changes to tab 0,
 * and on a "refresh" event-bus message; each reload rewrites the cache and rebuilds the adapter's
 * items. While the fragment is resumed, visible and on tab 0, a timer drives refreshHandler to
 * re-quote only the rows on screen. Tapping a product asks the parent QuotationHomeFragment to
 * show its quotation.
 */
package com.talrivex.magnifier.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.simulation.NewSimulationPracticeActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.model.account.Advertisement;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;
import com.talrivex.magnifier.view.BannerPagerIndicator;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiUrls;
import unnamed.CacheManager;
import unnamed.AppInfoUtils;
import unnamed.ClickGuard;
import unnamed.HttpCallbacks;
import unnamed.ListUtils;
import unnamed.LoadingErrorHandler;
import unnamed.ProductHoldingAdapter;
import unnamed.RequestBuilder;
import unnamed.UserSession;

/**
 * 产品大厅页面
 */
public class HallFragment extends BaseMainFragment {

    /** 刷新间隔，单位：毫秒 */
    private static final int REFRESH_INTERVAL_MS = 5000;

    private ProductHoldingAdapter productAdapter;
    /**
     * Reused across reloads: loadProducts clears it, ProductListItem.updateProductList refills it,
     * and refreshProductList passes it to the adapter.
     */
    private List<ProductListItem> productItems;
    private ListView listView;// 产品列表

    /** 产品的持仓数量 */
    private List<PositionOrderCount> positionCounts;
    /**
     * Number of product groups in the last successful lobby response; it is set before flattening
     * and passed to the adapter with productItems.
     */
    private int productGroupCount;

    private View firstHeaderView;// headerview
    private View secondHeaderView;// headerview
    private LinearLayout hideLayout;// 列表滚动后显示的隐藏布局
    private RelativeLayout simulatedPracticeLayout;// 模拟练习区域
    private ConvenientBanner banner;// 轮播区
    private BannerPagerIndicator bannerIndicator;// 指示器

    /**
     * Timer ticks arrive here and are dropped unless the fragment is resumed, not hidden and
     * marked visible to the user, so a background tab sends no quote requests.
     */
    private Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!getUserVisibleHint() || !isResumed() || isHidden()) {
                return;
            }
            refreshVisibleItems();
        }
    };

    /**
     * 刷新当前可见行情列表部分产品的报价
     */
    private void refreshVisibleItems() {
        // There is nothing to quote before the list exists or while the adapter has no rows.
        if (listView == null || productAdapter == null || productAdapter.getCount() <= 0) {
            return;
        }
        // Adapter positions of the products on screen; adapter row 0 is the placeholder.
        int start = Math.max(listView.getFirstVisiblePosition() - listView.getHeaderViewsCount(), 1);
        int end = listView.getLastVisiblePosition() - listView.getHeaderViewsCount();

        List<ProductListItem> visibleProducts = new ArrayList<>();// 可见的产品
        List<Integer> positions = new ArrayList<>();// 可见产品的 position
        // loadQuotations skips element 0, so the placeholder goes first.
        visibleProducts.add(productAdapter.getProductItem(0));
        positions.add(0);
        for (; start <= end; ++start) {
            visibleProducts.add(productAdapter.getProductItem(start));
            positions.add(start);
        }
        // The two lists are index-aligned: visibleProducts.get(i) belongs at adapter position
        // positions.get(i).
        productAdapter.loadQuotations(visibleProducts, listView, positions);
    }

    public HallFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, while the activity is attached, so tab changes can start loads and the
        // timer.
        openTab(0);
        // Paired with the unregister in onDestroy; onMessageEvent receives its posts on the main
        // thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onTabChanged(int currentTab) {
        // Entering tab 0 waits 300 ms on the base stream, then loads products, holdings and ads.
        // delay emits on RxJava's computation scheduler, so the three load calls are made from
        // that thread.
        if (currentTab == 0) {
            stream
                    .delay(300, TimeUnit.MILLISECONDS)
                    .subscribe(
                            new Observer() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                }

                                @Override
                                public void onNext(@NonNull Object o) {
                                    loadProducts();
                                    loadPositionCounts();
                                    loadAdvertisements();
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            }
                    );
            // The five-second interval is passed for both timing arguments; any other tab stops
            // the timer in the else branch.
            startTimer(refreshHandler, REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS);
        } else {
            stopTimer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hall, container, false);
        // Views and the adapter are built before cached products are applied, because
        // loadCachedProducts ends in refreshProductList, which uses productAdapter.
        initViews(rootView);
        loadCachedProducts();
        return rootView;
    }

    /**
     * Shows the lobby that loadProducts last stored, flattened, under "product_cache_score", so
     * the list has rows before the network answers. The group count is not cached, so on this path
     * the adapter receives productGroupCount's current value, 0 on first creation.
     */
    private void loadCachedProducts() {
        @SuppressWarnings("unchecked")
        List<Product> products = (List<Product>) CacheManager.getInstance().get(
                "product_cache_score",
                new TypeToken<List<Product>>() {
                }.getType()
        );
        ProductListItem.updateProductList(productItems, products, positionCounts, null);
        refreshProductList();
    }

    /**
     * 初始化视图
     */
    private void initViews(View rootView) {
        // Inflated without a parent and added below as a list header, so the banner and practice
        // entry scroll with the products.
        firstHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.hall_first_layout, null);
        secondHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.hall_second_layout, null);
        banner = (ConvenientBanner) firstHeaderView.findViewById(R.id.pager_ads);
        bannerIndicator = (BannerPagerIndicator) firstHeaderView.findViewById(R.id.pager_indicator);
        hideLayout = (LinearLayout) rootView.findViewById(R.id.hide_layout);

        simulatedPracticeLayout = (RelativeLayout) firstHeaderView.findViewById(R.id.rl_simulated_practice);
        simulatedPracticeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewSimulationPracticeActivity.start(getActivity());
            }
        });

        listView = (ListView) rootView.findViewById(R.id.list_view_hall);
        listView.addHeaderView(firstHeaderView);
        productAdapter = new ProductHoldingAdapter(getContext());
        productItems = new ArrayList<>();
        listView.setAdapter(productAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts header rows, so index 0 is firstHeaderView. The extra
                // layout appears once that header is no longer the top row, and is hidden again
                // when it returns.
                if (firstVisibleItem >= 1) {
                    hideLayout.setVisibility(View.VISIBLE);
                } else {
                    hideLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // ClickGuard drops taps that come too close together. The position counts the
                // header row, and for that row getItemAtPosition returns the header's data, which
                // is null for a header added without data; the null check below skips it.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                ProductListItem item = (ProductListItem) parent.getItemAtPosition(position);
                if (item != null) {
                    onProductClick(item);
                }
            }
        });

        // 小米渠道专属布局
        if (AppInfoUtils.getChannel(getContext()).equals("lt7_xiaomi")) {
            rootView.findViewById(R.id.rl_xiaomi_must_have).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.rl_xiaomi_must_have).setVisibility(View.GONE);
        }

    }

    /**
     * 加载轮播广告
     */
    private void loadAdvertisements() {
        // Requests ads of type 2 for the current token. The response data goes straight to
        // showBanners without an isSuccess check, and showBanners returns early unless ListUtils
        // reports the list non-empty.
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/advertise/getAdvertistment"))
                .param("token", UserSession.getInstance().getToken())
                .param("adverType", 2)
                .type(
                        new TypeToken<ListResponse<Advertisement>>() {
                        }.getType()
                )
                .callback(
                        new HttpCallbacks.ResponseCallback<ListResponse<Advertisement>>() {
                            @Override
                            public void onResponse(ListResponse<Advertisement> response) {
                                showBanners(response.getData());
                            }
                        }
                )
                .errorHandler(new LoadingErrorHandler())
                .build()
                .send(getFragmentName());
    }

    /**
     * 显示轮播图
     *
     * @param advertisements 广告
     */
    private void showBanners(List<Advertisement> advertisements) {
        if (!ListUtils.isNotEmpty(advertisements)) {
            return;
        }
        // The creator builds a new BannerHolder for each page. Looping is turned on and pages turn
        // every 3000 ms. The indicator gets the page count and the banner's ViewPager so its marks
        // follow the visible page.
        banner.setPages(
                new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return newBannerHolder();
                    }

                    public Holder newBannerHolder() {
                        return new BannerHolder();
                    }
                }, advertisements
        ).setCanLoop(true);
        banner.startTurning(3000);
        bannerIndicator.setCount(advertisements.size());
        bannerIndicator.setViewPager(banner.getViewPager());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String str) {
        // Only the exact string "refresh" triggers a reload, and it reloads products only, not
        // holdings or ads; any other String posted on the bus is ignored.
        if ("refresh".equals(str)) {
            loadProducts();
        }
    }

    /**
     * Page view for one advertisement: createView makes a bare ImageView, and UpdateUI binds that
     * view to the ad for the given page.
     */
    public class BannerHolder implements Holder {

        private ImageView bannerImage;

        @Override
        public View createView(Context context) {
            bannerImage = new ImageView(context);
            return bannerImage;
        }

        @Override
        public void UpdateUI(Context context, final int position, final Object data) {
            bindBanner(context, position, (Advertisement) data);
        }

        /**
         * Sets the tap target and loads the banner image into the same ImageView. A tap opens the
         * ad's h5Url with its title only when advertisement.isShow() is true; otherwise it does
         * nothing. Glide center-crops the image to fill the view.
         */
        public void bindBanner(final Context context, final int position, final Advertisement advertisement) {
            bannerImage.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (advertisement.isShow()) {
                                WebActivity.openAbsPage(context, advertisement.h5Url, advertisement.title);
                            }
                        }
                    }
            );
            Glide.with(context)
                    .load(advertisement.bannerUrl)
                    .centerCrop()
                    .into(bannerImage);
        }
    }

    /**
     * 刷新产品列表
     */
    private void refreshProductList() {
        // An empty result keeps whatever rows the adapter already holds.
        if (!ListUtils.isNotEmpty(productItems)) {
            return;
        }
        // Normally the adapter from initViews receives the new items; the constructor branch
        // covers a null adapter and also attaches the new one to listView.
        if (productAdapter != null) {
            productAdapter.setItems(productItems, productGroupCount);
        } else {
            productAdapter = new ProductHoldingAdapter(productItems, productGroupCount, getContext());
            listView.setAdapter(productAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the banner turning that onPause stopped.
        banner.startTurning(3000);
        // onPause stopped the quote timer; it runs again while tab 0 is the current tab.
        if (isFirstTab()) {
            startTimer(refreshHandler, REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS);
        }
        // Every resume reloads all three sources regardless of the current tab, so returning from
        // another screen refreshes products, holdings and ads.
        loadProducts();
        loadAdvertisements();
        loadPositionCounts();
    }

    /**
     * 获取持仓数量
     */
    private void loadPositionCounts() {
        // Fetches holding counts for fund type 0. On success they go directly to the adapter; a
        // failed or unsuccessful response leaves the adapter's earlier counts untouched.
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/order/findPosiOrderCount"))
                .param("token", UserSession.getInstance().getToken())
                .param("fundType", 0)
                .type(
                        new TypeToken<ListResponse<PositionOrderCount>>() {
                        }.getType()
                )
                .callback(
                        new HttpCallbacks.ResponseCallback<ListResponse<PositionOrderCount>>() {
                            @Override
                            public void onResponse(ListResponse<PositionOrderCount> response) {
                                if (response.isSuccess()) {
                                    List<PositionOrderCount> positionOrders = response.getData();
                                    if (productAdapter != null) {
                                        productAdapter.setPositionOrders(positionOrders);
                                    }
                                }
                            }
                        }
                )
                .errorHandler(new LoadingErrorHandler())
                .build()
                .send(getFragmentName());
    }

    /**
     * 请求获取大厅产品
     */
    public void loadProducts() {
        // Lobby data arrives as a list of groups, each a list of products. On success the item
        // list is emptied, the group count is recorded, and the groups are flattened in order and
        // cached. The items are then rebuilt and pushed to the adapter. Example: groups [[A, B],
        // [C]] give productGroupCount 2 and the flat list [A, B, C].
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/product/queryProductLobby"))
                .param("fundType", 0)
                .param("token", UserSession.getInstance().getToken())
                .type(
                        new TypeToken<ListResponse<List<Product>>>() {
                        }.getType()
                )
                .callback(
                        new HttpCallbacks.ResponseCallback<ListResponse<List<Product>>>() {
                            @Override
                            public void onResponse(ListResponse<List<Product>> response) {
                                if (response.isSuccess()) {
                                    if (ListUtils.isNotEmpty(productItems)) {
                                        productItems.clear();
                                    }
                                    List<List<Product>> products = response.getData();
                                    productGroupCount = products.size();
                                    List<Product> flatProducts = flattenProducts(products);
                                    CacheManager.getInstance().put("product_cache_score", flatProducts);
                                    ProductListItem.updateProductList(productItems, flatProducts, positionCounts, null);
                                    refreshProductList();
                                }
                            }
                        }
                )
                .errorHandler(
                        new LoadingErrorHandler(false) {

                            @Override
                            public void onError(VolleyError e) {
                                super.onError(e);
                            }
                        }
                )
                .build()
                .send(getFragmentName());
    }

    /**
     * Joins the groups in order into one list. An empty outer list returns null rather than an
     * empty list, and that null is what loadProducts then caches and passes to updateProductList.
     */
    private List<Product> flattenProducts(List<List<Product>> products) {
        if (products.isEmpty()) {
            return null;
        }

        List<Product> list = new ArrayList<>();
        for (int i = 0; i < products.size(); ++i) {
            List<Product> listItem = products.get(i);
            for (int j = 0; j < listItem.size(); ++j) {
                list.add(listItem.get(j));
            }
        }
        return list;
    }

    /**
     * Ignored once the fragment is detached, since openQuotation looks up the parent fragment.
     */
    public void onProductClick(ProductListItem item) {
        final Product product = item.getProduct();
        if (!isAdded()) {
            return;
        }
        openQuotation(product);
    }

    /**
     * 打开行情
     */
    private void openQuotation(Product product) {
        // Works only when this fragment is nested inside a QuotationHomeFragment; under any other
        // parent the tap does nothing.
        Fragment f = getParentFragment();
        if (!(f instanceof QuotationHomeFragment)) {
            return;
        }
        ((QuotationHomeFragment) f).showQuotation(this, product);
    }

    @Override
    public void onPause() {
        // Stops both the banner and the quote timer before the superclass pause; onResume restarts
        // them.
        banner.stopTurning();
        stopTimer();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate, so the bus stops delivering "refresh" messages to
        // this fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
