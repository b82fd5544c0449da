/*
 * Opens a URL in a WebView screen. Each public open* entry point picks a URL, mostly built from
 * the app's base through ApiUrls, and a title, then passes both through open() as intent extras.
 * onCreate reads them back and hides the title bar when the title is null. It then enables
 * JavaScript, keeps navigation inside the view and drives a progress bar from the page's load
 * progress.
 */
package com.talrivex.magnifier.activity.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.widget.TitleBar;

import unnamed.ApiUrls;

/**
 * A web page of the app, or one it links to, with its title above it (or none).
 */
public class WebActivity extends BaseActivity {

    /**
     * These extra keys are shared by open() and onCreate, so both sides must use the same names.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private static void open(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title);
        // Outside an activity, for example from an application or service context, startActivity
        // needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openAbsPage(Context context, String url, String title) {
        open(context, url, title);
    }

    /**
     * The null title makes onCreate hide the title bar.
     */
    public static void openNewWebNoTitle(Context context, String url) {
        open(context, url, null);
    }

    public static void openAccountHome(Context context, String url) {
        open(context, url, context.getString(R.string.web_account_home));
    }

    public static void openAboutUs(Context context) {
        open(context, ApiUrls.buildUrl("/m/about"), context.getString(R.string.web_about_us));
    }

    public static void openService(Context context) {
        open(context, ApiUrls.buildUrl("/m/service"), context.getString(R.string.web_service));
    }

    public static void openMoneyIn(Context context) {
        open(context, ApiUrls.buildUrl("/m/recharge"), context.getString(R.string.web_money_in));
    }

    public static void openPromote(Context context) {
        open(context, ApiUrls.buildUrl("/m/promote"), context.getString(R.string.web_promote));
    }

    public static void openTaskCenter(Context context) {
        open(context, ApiUrls.buildUrl("/m/taskCenter"), context.getString(R.string.web_task_center));
    }

    /**
     * The trading rules of a product, for its fund type.
     */
    public static void openPrdTradeRule(Context context, Product product) {
        // The product code and fund type are joined into the query as is, with no URL encoding.
        // The title string is formatted with the product's name.
        open(context, ApiUrls.buildUrl("/m/tradeRule?productCode=" + product.getProductCode() + "&fundType=" + product.getFundType()),
                context.getString(R.string.web_trade_rule, product.getProductName()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Only null hides the bar; an empty string still shows an empty bar.
        titleBar.setVisibility(title == null ? View.GONE : View.VISIBLE);
        titleBar.setMidText(title);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links loading in this view instead of handing them
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100 and shows again when a new page starts
                // loading below that.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
