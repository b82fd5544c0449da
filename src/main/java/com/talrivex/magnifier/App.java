package com.talrivex.magnifier;

import android.app.Application;
import android.content.Context;

import unnamed.AppStateTracker;
import unnamed.MarketDataManager;
import unnamed.UmengManager;

/**
 * The application: holds the one instance so that context-free helpers can reach a Context, and
 * starts analytics, push and share.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppStateTracker.register(this);
        UmengManager.initAnalytics(this);
        UmengManager.initPush(this);
        UmengManager.reportPushAppStart(this);
        UmengManager.initShare(this);
        MarketDataManager.getInstance().loadAddresses();
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
