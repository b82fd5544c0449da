/*
 * Hosts, in one child container, either the hall page (fundType 0) or the simulation practice page
 * (fundType 1), and stacks a QuotationMainFragment over it on request. PositionHomeFragment calls
 * removeQuotationMain and then showQuotation, so the old quotation page goes and the base page is
 * shown before the new page hides it again. Hidden changes of this host are passed to the
 * quotation page as tab indexes and to the practice page as hidden changes.
 */
package com.talrivex.magnifier.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.quotation.QuotationMainFragment;
import com.talrivex.magnifier.model.newmodel.Product;

public class QuotationHomeFragment extends BaseFragment {
    /**
     * Bundle key that newInstance writes and onCreateView reads.
     */
    private static final String FUND_TYPE_KEY = "fund_type";

    private int fundType = 0;

    private HallFragment hallFragment;
    private QuotationMainFragment quotationMainFragment;
    private SimulationPracticeFragment simulationFragment;

    public static QuotationHomeFragment newInstance(int fundType) {
        QuotationHomeFragment instance = new QuotationHomeFragment();
        Bundle args = new Bundle();
        args.putInt(FUND_TYPE_KEY, fundType);
        instance.setArguments(args);
        return instance;
    }

    public SimulationPracticeFragment getSimulationFragment() {
        return simulationFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fundType = getArguments().getInt(FUND_TYPE_KEY);
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (quotationMainFragment != null) {
            if (!hidden) {
                // Being shown maps to tab index 100 and being hidden maps to 1; these are the only
                // values this class passes to QuotationMainFragment.onTabChanged.
                quotationMainFragment.onTabChanged(100);
            } else {
                quotationMainFragment.onTabChanged(1);
            }
        }
        if (simulationFragment != null) {
            simulationFragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any other fundType adds no base page at all.
        if (fundType == 0) {
            addHallFragment();
        } else if (fundType == 1) {
            addSimulationFragment();
        }
    }

    public HallFragment getHallFragment() {
        // Looks up the hall by tag in the child fragment manager rather than returning the field,
        // so it returns whatever instance is registered under that tag.
        return (HallFragment) getChildFragmentManager().findFragmentByTag(HallFragment.class.getSimpleName());
    }

    private void addHallFragment() {
        // The null check adds at most one hall per fragment instance, even if onViewCreated runs
        // again.
        if (hallFragment == null) {
            String tag = HallFragment.class.getSimpleName();
            hallFragment = new HallFragment();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.container_fragment_main, hallFragment, tag);
            ft.addToBackStack(tag);
            // commitAllowingStateLoss does not throw when the state is already saved, but the
            // change can then be lost on restore.
            ft.commitAllowingStateLoss();
        }
    }

    private void addSimulationFragment() {
        if (simulationFragment == null) {
            String tag = SimulationPracticeFragment.class.getSimpleName();
            simulationFragment = SimulationPracticeFragment.newInstance();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.container_fragment_main, simulationFragment, tag);
            ft.addToBackStack(tag);
            ft.commitAllowingStateLoss();
        }
    }

    public void showQuotation(Fragment fragment, Product product) {
        String tag = QuotationMainFragment.class.getSimpleName();
        // Each call creates a new quotation page and keeps only the newest in the field; the page
        // passed in is hidden, not removed.
        quotationMainFragment = QuotationMainFragment.newInstance(product);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.container_fragment_main, quotationMainFragment, tag);
        ft.hide(fragment);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    public void removeQuotationMain() {
        if (quotationMainFragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // This removal is not put on the back stack. The page that showQuotation hid (the
            // hall or the practice list) shows again, and tab changes go to the removed page no
            // more.
            ft.remove(quotationMainFragment);
            ft.show(hallFragment != null ? hallFragment : simulationFragment);
            ft.commitAllowingStateLoss();
            quotationMainFragment = null;
        }
    }
}
