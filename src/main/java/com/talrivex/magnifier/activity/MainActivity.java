package com.talrivex.magnifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.DiscoverFragment;
import com.talrivex.magnifier.fragment.PositionHomeFragment;
import com.talrivex.magnifier.fragment.QuotationHomeFragment;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.HttpCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;
import unnamed.UserSession;

/**
 * The home screen: four tabs (0 quotes, 1 positions, 2 discover, 3 account) over a pager, with a
 * bar at the bottom. Every tab change reaches every registered listener.
 */
public class MainActivity extends BaseActivity {

    public interface OnTabChangeListener {
        void onTabChanged(int tab);
    }

    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_ACC_OPEN_SUCCESS = "ACC_OPEN_SUCCESS";

    private final Map<Integer, OnTabChangeListener> tabListeners = new LinkedHashMap<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private ViewGroup tabBar;
    private int currentTab = -1;

    public static void launch(Context context, int tab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_POSITION, tab);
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
        fragments.add(new Fragment());
        viewPager = (ViewPager) findViewById(R.id.main_pager);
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
                selectTab(position);
            }
        });
        tabBar = (ViewGroup) findViewById(R.id.main_tab_bar);
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            final int tab = i;
            tabBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab(tab, false);
                }
            });
        }
        selectTab(getIntent().getIntExtra(EXTRA_POSITION, 0));
        viewPager.setCurrentItem(currentTab, false);
        onAccountOpened(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(EXTRA_POSITION)) {
            switchTab(intent.getIntExtra(EXTRA_POSITION, 0), false);
        }
        onAccountOpened(intent);
    }

    /**
     * After account opening: the user is read again from the server, so that the session knows
     * the account is open, and the account tab shows.
     */
    private void onAccountOpened(Intent intent) {
        if (!intent.getBooleanExtra(EXTRA_ACC_OPEN_SUCCESS, false)) {
            return;
        }
        switchTab(3, false);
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
        if (tab < 0 || tab >= fragments.size()) {
            notifyTabChanged(tab);
            return;
        }
        viewPager.setCurrentItem(tab, smoothScroll);
        selectTab(tab);
    }

    private void selectTab(int tab) {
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
        for (OnTabChangeListener listener : new ArrayList<>(tabListeners.values())) {
            listener.onTabChanged(tab);
        }
    }

    /**
     * A listener that registers for the current tab hears of it at once.
     */
    public void setTabListener(int tab, OnTabChangeListener listener) {
        tabListeners.put(tab, listener);
        if (tab == currentTab) {
            listener.onTabChanged(currentTab);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public Fragment getFragment(int index) {
        return fragments.get(index);
    }
}
