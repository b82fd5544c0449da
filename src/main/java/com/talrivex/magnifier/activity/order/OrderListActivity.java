/*
 * Order list screen with two pages and two tab labels above them. The start helpers pass a fund
 * type and an optional starting page index. onCreate reads them, builds the pager adapter, which
 * needs the fund type, and then builds the views, which need the adapter. Page swipes and tab taps
 * both go through highlightTab, which colours the tabs and moves the pager.
 */
package com.talrivex.magnifier.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.FuturesOrderPageAdapter;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.view.ScrollableViewPager;
import com.talrivex.magnifier.widget.TitleBar;

/**
 * 订单列表页面
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener {
    public static final int DEFAULT_INDEX = 0;
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_FUND_TYPE = "fundType";
    private ScrollableViewPager viewPager;
    private FuturesOrderPageAdapter pagerAdapter;
    private TextView[] tabViews;
    private int selectedIndex = 0;
    private int fundType;

    public static void startWithFundType(Context context, int fundType) {
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra(EXTRA_FUND_TYPE, fundType);
        context.startActivity(intent);
    }

    public static void startWithIndex(Context context, int fundType, int index) {
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra(EXTRA_FUND_TYPE, fundType);
        intent.putExtra(EXTRA_INDEX, index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: parserIntent sets fundType for initData's adapter, and initData
        // creates the adapter that initViews attaches.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_futures_order_list);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        selectedIndex = intent.getIntExtra(EXTRA_INDEX, DEFAULT_INDEX);
        // A missing fund type is passed to the adapter as 0.
        fundType = intent.getIntExtra(EXTRA_FUND_TYPE, 0);
    }

    @Override
    public void initData() {
        super.initData();
        String[] orderTypes = getResources().getStringArray(R.array.futures_orders_array);
        // Page titles come from the string array, and the fund type is handed to the adapter.
        pagerAdapter = new FuturesOrderPageAdapter(getSupportFragmentManager(), orderTypes, fundType);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        TitleBar actionBar = (TitleBar) findViewById(R.id.titleBar);
        actionBar.setTitle(R.string.my_orders);
        actionBar.setBackgroundColor(getResources().getColor(R.color.black_bottom));
        viewPager = (ScrollableViewPager) findViewById(R.id.viewPager);
        viewPager.setScrollable(true);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}
			@Override
			public void onPageSelected(int i) {
				highlightTab(i);
			}
			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
        findViewById(R.id.tab_entrust).setOnClickListener(this);
        findViewById(R.id.tab_settle).setOnClickListener(this);
        // Settle is at index 0 and entrust at index 1, matching the indexes that onClick passes
        // and the pager pages.
        tabViews = new TextView[]{ (TextView) findViewById(R.id.tab_settle), (TextView) findViewById(R.id.tab_entrust)};
        viewPager.setCurrentItem(selectedIndex);
        // Colours the starting tab, since setCurrentItem at this point does not go through
        // highlightTab.
        highlightTab(selectedIndex);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_entrust:
                highlightTab(1);
                break;
            case R.id.tab_settle:
                highlightTab(0);
                break;
        }
    }

    /**
     * The tab at the selected index gets dark text, the selected background and moves the pager
     * there; the others are greyed. When called from onPageSelected, the pager is already on that
     * page, so setCurrentItem leaves it where it is. An index outside 0..1 greys both tabs and
     * leaves the pager unchanged.
     */
    private void highlightTab(int selected) {
        // These are resource ids, resolved to colours with getColor inside the loop.
        int defaultColor = R.color.txt_gary2;
        int selectedColor = R.color.pure_black;
        for (int i = 0; i < tabViews.length; i++) {
            if (i == selected) {
                tabViews[i].setTextColor(getResources().getColor(selectedColor));
                tabViews[i].setBackgroundResource(R.drawable.shape_order_background);
                viewPager.setCurrentItem(selected);
            } else {
                tabViews[i].setTextColor(getResources().getColor(defaultColor));
                tabViews[i].setBackgroundResource(R.drawable.shape_order_background_false);
            }
        }
    }
}
