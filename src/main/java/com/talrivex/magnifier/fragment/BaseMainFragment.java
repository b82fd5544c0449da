/*
 * Supports fragments shown on the main screen's tabs. It stores the tab index pushed through
 * onTabChanged, asks the hosting MainActivity for its current tab, registers itself as a tab
 * listener and requests tab switches. Each lookup through the activity returns -1 or does nothing
 * when the host is not a MainActivity. It also builds, in onCreate, an Observable that subclasses
 * chain onto.
 */
package com.talrivex.magnifier.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.talrivex.magnifier.activity.MainActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;

/**
 * 主页面上 Fragment 基类，用于获取当前 tab 的位置
 */
public class BaseMainFragment extends BaseFragment implements MainActivity.OnTabChangeListener {

    /**
     * 标识当前处于第几个 Tab
     */
    protected int currentTab = -1;

    /**
     * Built in onCreate; each subscriber receives the single value "ok", so it serves only as a
     * trigger.
     */
    protected Observable stream;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stream = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {
                e.onNext("ok");
            }
        });
    }

    @Override
    public void onTabChanged(int currentTab) {
        this.currentTab = currentTab;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected boolean isFirstTab() {
        return getCurrentTab() == 0;
    }

    protected boolean isSecondTab() {
        return getCurrentTab() == 1;
    }

    protected boolean isFourthTab(){
        return getCurrentTab() == 3;
    }

    /**
     * Unlike the isFirstTab family, this reads the value last pushed through onTabChanged, which
     * stays -1 until the first callback.
     */
    protected boolean isCurrentTab(int tab) {
        return currentTab == tab;
    }

    /**
     * Registers this fragment with the host as the listener for the given tab index; it does
     * nothing when the fragment is detached or hosted by another activity.
     */
    protected void openTab(final int tab) {
        if (getActivity() == null || !(getActivity() instanceof MainActivity)) {
            return;
        }
        ((MainActivity) getActivity()).setTabListener(tab, this);
    }

    protected void updateTab(int tab) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).switchTab(tab);
        }
    }

    /**
     * 获取 MainActivity 当前的 Tab，不在 MainActivity 中时返回 -1
     */
    private int getCurrentTab() {
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getCurrentTab();
        }
        return -1;
    }
}
