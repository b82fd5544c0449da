package com.talrivex.magnifier.base;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import unnamed.ProgressHud;

/**
 * Shared activity base. Subclasses call the hooks themselves: parserIntent, initViews and
 * initData are not called by onCreate.
 */
public class BaseActivity extends FragmentActivity {

    private ProgressHud progressHud;

    public void parserIntent(Intent intent) {
    }

    public void initData() {
    }

    /**
     * Inflates the layout, sets it as the content view and hands it to {@link #initViews(View)}.
     */
    public void initViews(int layoutResId) {
        View rootView = LayoutInflater.from(this).inflate(layoutResId, null);
        setContentView(rootView);
        initViews(rootView);
    }

    public void initViews(View rootView) {
    }

    /**
     * The tag of this screen's requests: its simple class name.
     */
    public String getRequestTag() {
        return getClass().getSimpleName();
    }

    public void showProgressDialog() {
        if (isFinishing()) {
            return;
        }
        if (progressHud == null) {
            progressHud = ProgressHud.create(this);
        }
        progressHud.show();
    }

    public void dismissProgressDialog() {
        if (progressHud != null) {
            progressHud.hide();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
}
