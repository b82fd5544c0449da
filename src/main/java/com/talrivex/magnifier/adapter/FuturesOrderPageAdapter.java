/*
 * Feeds a view pager with order lists. Position 0 makes a settled-order list for the given fund
 * type, and every other position makes an entrust-order list. The titles array sets both the page
 * count and the page titles.
 */
package com.talrivex.magnifier.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talrivex.magnifier.fragment.order.EntrustOrderListFragment;
import com.talrivex.magnifier.fragment.order.SettleOrderListFragment;

/**
 * The pages of "my orders": 0 the settled orders of the fund type, 1 the entrust orders.
 */
public class FuturesOrderPageAdapter extends FragmentPagerAdapter {

    private final String[] titles;
    private final int fundType;

    public FuturesOrderPageAdapter(FragmentManager manager, String[] titles, int fundType) {
        super(manager);
        this.titles = titles;
        this.fundType = fundType;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is made per call. The support FragmentPagerAdapter calls getItem only
        // when its manager holds no fragment for that position.
        return position == 0 ? SettleOrderListFragment.newInstance(fundType) : new EntrustOrderListFragment();
    }

    @Override
    public int getCount() {
        // With more than two titles, every page after the first is another entrust list.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
