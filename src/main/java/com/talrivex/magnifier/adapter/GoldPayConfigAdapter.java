/*
 * Pages through a fixed list of pay-config fragments in list order, and lets callers reach a
 * page's fragment by position as its BasePayConfigFragment type.
 */
package com.talrivex.magnifier.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talrivex.magnifier.fragment.order.BasePayConfigFragment;

import java.util.List;

/**
 * The pages of the order screen, one order form each, in the order given.
 */
public class GoldPayConfigAdapter extends FragmentPagerAdapter {

    private final List<BasePayConfigFragment> fragments;

    public GoldPayConfigAdapter(FragmentManager fm, List<BasePayConfigFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Returns the typed fragment straight from the list without a cast; a position outside the
     * list throws, as List.get does.
     */
    public BasePayConfigFragment getFragment(int position) {
        return fragments.get(position);
    }
}
