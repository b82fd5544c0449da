/*
 * Shows the help page from the app's "/m/center" URL in an embedded WebView with JavaScript on.
 * Links tapped there open in WebActivity instead of inside this view. A progress bar follows the
 * page load. Pressing back returns RESULT_CANCELED to the caller.
 */
package com.talrivex.magnifier.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseActivity;

import unnamed.ApiUrls;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initWebView();
    }

    private void initWebView() {
        WebView helpWebView = (WebView) this.findViewById(R.id.help_webView);
        final ProgressBar pb = (ProgressBar) this.findViewById(R.id.pb);

        helpWebView.getSettings().setJavaScriptEnabled(true);
        helpWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebActivity.openNewWebNoTitle(HelpActivity.this, url);
                return true;
            }
        });
        helpWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden; any lower value shows it again, so it reappears if a
                // later load starts.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                } else {
                    if (pb.getVisibility() == View.GONE) {
                        pb.setVisibility(View.VISIBLE);
                    }
                    pb.setProgress(newProgress);
                }
            }
        });
        helpWebView.loadUrl(ApiUrls.buildUrl("/m/center"));
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
