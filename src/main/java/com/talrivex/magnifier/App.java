package com.talrivex.magnifier;

import android.app.Application;
import android.content.Context;

import unnamed.MarketDataManager;

/**
 * The application: holds the one instance so that context-free helpers can reach a Context.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MarketDataManager.getInstance().loadAddresses();
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
