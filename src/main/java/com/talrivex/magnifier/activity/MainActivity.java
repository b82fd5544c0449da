/*
 * currentTab is the one piece of tab state, and it changes only in selectTab. selectTab updates
 * the bar's selected children, notifies every registered listener and tells the old and new pages
 * they were hidden or shown. Pager swipes, bar taps, launch intents and onNewIntent all reach it,
 * directly or through switchTab. An intent may carry a tab, an account-opened flag and a product,
 * and onCreate and onNewIntent handle them in that same order.
 */
package com.talrivex.magnifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.fragment.AccountFragment;
import com.talrivex.magnifier.fragment.DiscoverFragment;
import com.talrivex.magnifier.fragment.PositionHomeFragment;
import com.talrivex.magnifier.fragment.QuotationHomeFragment;
import com.talrivex.magnifier.model.account.Advertisement;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.view.RoundCornerImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.DensityUtils;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;
import unnamed.UserSession;

/**
 * The home screen: four tabs (0 quotes, 1 positions, 2 discover, 3 account) over a pager, with a
 * bar at the bottom. Every tab change reaches every registered listener.
 */
public class MainActivity extends BaseActivity {

    /**
     * Receives the ids that selectTab settles on, and also any out-of-range id given to switchTab,
     * such as 100.
     */
    public interface OnTabChangeListener {
        void onTabChanged(int tab);
    }

    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_ACC_OPEN_SUCCESS = "ACC_OPEN_SUCCESS";
    private static final String EXTRA_PRODUCT = "product";

    /**
     * Keyed by tab id, so a second registration for the same id replaces the first; notification
     * runs in first-insertion order.
     */
    private final Map<Integer, OnTabChangeListener> tabListeners = new LinkedHashMap<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private ViewGroup tabBar;
    /**
     * -1 means nothing is selected yet, so the first selectTab in onCreate always runs and skips
     * the hide call for a previous page.
     */
    private int currentTab = -1;

    public static void launch(Context context, int tab) {
        launch(context, tab, null);
    }

    /**
     * Opens the tab; with a product, also its quote page over the hall (tab 0).
     */
    public static void launch(Context context, int tab, Product product) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_POSITION, tab);
        // A null product is stored as null, so openQuotation returns early for the plain launch.
        intent.putExtra(EXTRA_PRODUCT, product);
        // With CLEAR_TOP and SINGLE_TOP, a running MainActivity is brought forward with the
        // activities above it closed, and the intent arrives in onNewIntent instead of creating a
        // second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragments.add(QuotationHomeFragment.newInstance(0));
        fragments.add(PositionHomeFragment.newInstance(0));
        fragments.add(new DiscoverFragment());
        fragments.add(new AccountFragment());
        viewPager = (ViewPager) findViewById(R.id.main_pager);
        // A limit of 4 keeps every page attached while another is shown, so all four fragments
        // keep their views across tab changes.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe reaches selectTab here. When switchTab moves the pager, this call sets
                // currentTab first, and switchTab's own selectTab then returns early, so listeners
                // hear the change once.
                selectTab(position);
            }
        });
        tabBar = (ViewGroup) findViewById(R.id.main_tab_bar);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            // Bar child i is taken as tab i, so the bar's children must be in page order.
            final int tab = i;
            tabBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab(tab, false);
                }
            });
        }
        // Selecting before moving the pager means currentTab already equals the target when the
        // pager reports the page, so that report is a no-op.
        selectTab(getIntent().getIntExtra(EXTRA_POSITION, 0));
        viewPager.setCurrentItem(currentTab, false);
        onAccountOpened(getIntent());
        openQuotation(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest extras.
        setIntent(intent);
        // Without a position extra the current tab stays, and only the flag and product are
        // handled.
        if (intent.hasExtra(EXTRA_POSITION)) {
            switchTab(intent.getIntExtra(EXTRA_POSITION, 0), false);
        }
        onAccountOpened(intent);
        openQuotation(intent);
    }

    /**
     * The quote page of the intent's product, shown over the hall as the positions tab opens one.
     * It waits for the pager to have added the hall.
     */
    private void openQuotation(Intent intent) {
        final Product product = (Product) intent.getSerializableExtra(EXTRA_PRODUCT);
        if (product == null) {
            return;
        }
        // Removing the product means the same intent, read again through getIntent, does not open
        // the page a second time.
        intent.removeExtra(EXTRA_PRODUCT);
        // Posting defers the work to a later pass of the main loop, after the pager has had its
        // chance to add tab 0's fragment.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                QuotationHomeFragment home = (QuotationHomeFragment) getFragment(0);
                // Flushing the hall fragment's queued child transactions lets getHallFragment find
                // the hall before the quote page is put over it.
                home.getChildFragmentManager().executePendingTransactions();
                home.removeQuotationMain();
                home.showQuotation(home.getHallFragment(), product);
            }
        });
    }

    /**
     * After account opening: the user is read again from the server, so that the session knows
     * the account is open, and the account tab shows.
     */
    private void onAccountOpened(Intent intent) {
        if (!intent.getBooleanExtra(EXTRA_ACC_OPEN_SUCCESS, false)) {
            return;
        }
        // The account tab shows at once; the session update below arrives later.
        switchTab(3, false);
        // On success the session's login model is replaced with the server's copy; a failed reply
        // leaves the session unchanged, and network errors go to LoadingErrorHandler.
        new RequestBuilder<Response<LoginModel>>()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/getUserInfo"))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<Response<LoginModel>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response<LoginModel>>() {
                    @Override
                    public void onResponse(Response<LoginModel> response) {
                        if (response.isSuccess()) {
                            UserSession.getInstance().setLoginModel(response.getData());
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler())
                .build()
                .send(getRequestTag());
    }

    /**
     * A tab id outside the pages (100, the quotation page inside tab 0) is only sent to the
     * listeners; the page stays.
     */
    public void switchTab(int tab) {
        switchTab(tab, true);
    }

    public void switchTab(int tab, boolean smoothScroll) {
        // Example: switchTab(100) notifies listeners with 100 but leaves currentTab and the pager
        // unchanged, so getCurrentTab still returns 0.
        if (tab < 0 || tab >= fragments.size()) {
            notifyTabChanged(tab);
            return;
        }
        viewPager.setCurrentItem(tab, smoothScroll);
        // If setCurrentItem did not report a page change because the pager already showed this
        // page, this call still selects the tab; otherwise it returns early.
        selectTab(tab);
    }

    private void selectTab(int tab) {
        // Selecting the current tab again neither notifies listeners nor repeats the hide and show
        // calls.
        if (tab == currentTab) {
            return;
        }
        int previous = currentTab;
        currentTab = tab;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == tab);
        }
        notifyTabChanged(tab);
        // The pages stay in the pager rather than being hidden, so they are told here (the quote
        // page inside tab 0 subscribes again when its tab shows).
        if (previous >= 0) {
            fragments.get(previous).onHiddenChanged(true);
        }
        fragments.get(tab).onHiddenChanged(false);
    }

    private void notifyTabChanged(int tab) {
        // The loop runs over a copy, so a listener may call setTabListener during notification
        // without disturbing the iteration.
        for (OnTabChangeListener listener : new ArrayList<>(tabListeners.values())) {
            listener.onTabChanged(tab);
        }
    }

    /**
     * A listener that registers for the current tab hears of it at once.
     */
    public void setTabListener(int tab, OnTabChangeListener listener) {
        tabListeners.put(tab, listener);
        // A listener for a tab that is not current hears of it only when that tab is later
        // selected.
        if (tab == currentTab) {
            listener.onTabChanged(currentTab);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Indexes 0 to 3 in the order added in onCreate; openQuotation relies on index 0 being a
     * QuotationHomeFragment.
     */
    public Fragment getFragment(int index) {
        return fragments.get(index);
    }

    private List<Advertisement> advertisements;

    /**
     * The pop-up advertisements the account tab last loaded.
     */
    public void setAdvertisements(List<Advertisement> advertisements) {
        this.advertisements = advertisements;
    }

    /**
     * Pops up the advertisements' pictures; a tap on one whose show flag is set opens its page.
     */
    public void showAdvertisementDialog(List<Advertisement> advertisements) {
        // The pictures are stacked vertically at 160dp each, one per advertisement; an empty list
        // gives a dialog with only the back button.
        LinearLayout pictures = new LinearLayout(this);
        pictures.setOrientation(LinearLayout.VERTICAL);
        for (final Advertisement advertisement : advertisements) {
            ImageView picture = new RoundCornerImageView(this);
            pictures.addView(picture, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(160)));
            Glide.with(this).load(advertisement.bannerUrl).into(picture);
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on an advertisement whose show flag is unset does nothing.
                    if (advertisement.isShow()) {
                        WebActivity.openAbsPage(MainActivity.this, advertisement.h5Url, advertisement.title);
                    }
                }
            });
        }
        new SimpleAlertDialog.Builder(this).setCustomView(pictures).setPositiveButton(R.string.back, null).create().show();
    }
}
