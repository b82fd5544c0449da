package com.talrivex.magnifier;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the one instance so that context-free helpers can reach a Context.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
