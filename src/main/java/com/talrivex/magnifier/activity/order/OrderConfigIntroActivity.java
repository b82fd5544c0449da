/*
 * Shows a rule page in a web view inside a dialog-style screen, choosing the page with the "type"
 * extra. launchRule opens type 1 and passes a product id and plate type, which become query
 * parameters; launchTrailStopRule opens type 2. setupViews builds the web view, enables
 * JavaScript, exposes a JsBridge under the name "AppJs", loads the page for the type, sets the
 * matching title and adds the view to its container. onDestroy takes the view out and destroys it,
 * and tapping the close area finishes the screen.
 */
package com.talrivex.magnifier.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

import unnamed.ApiUrls;
import unnamed.JsBridge;
import unnamed.Logger;

/**
 * 设置规则
 */
public class OrderConfigIntroActivity extends Activity implements View.OnClickListener {

	private static final String EXTRA_TYPE = "type";
	private WebView webView;
	private LinearLayout closeOverNightLayout;

	/** 启动过夜规则 */
	public static void launchRule(Activity activity, int productId, int plateType) {
		activity.startActivity(new Intent(activity, OrderConfigIntroActivity.class).putExtra(EXTRA_TYPE, 1)
				.putExtra("productId", productId).putExtra("plateType", plateType));
	}

	/** 启动移动止损规则 */
	public static void launchTrailStopRule(Activity activity) {
		activity.startActivity(new Intent(activity, OrderConfigIntroActivity.class).putExtra(EXTRA_TYPE, 2));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so that the layout is inflated with this theme.
		setTheme(R.style.translucent);
		setContentView(R.layout.activity_dialog_order_config);
		setupViews();
	}

	private void setupViews() {
		closeOverNightLayout = (LinearLayout) findViewById(R.id.lr_close_over_night);
		// Built from the application context rather than this activity; it is added to the
		// container by code at the end of this method.
		webView = new WebView(getApplicationContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.addJavascriptInterface(new JsBridge(this), "AppJs");
		webView.setBackgroundColor(0);
		webView.clearHistory();
		webView.clearCache(true);
		webView.clearFormData();
		TextView title = (TextView) findViewById(R.id.title);
		// A missing type defaults to 1, and missing ids become -1 in the query, for example
		// ?productId=-1&plateType=-1. Any other type loads no page and leaves the title as it is.
		int type = getIntent().getIntExtra(EXTRA_TYPE, 1);
		if (type == 1) {
			webView.loadUrl(ApiUrls.buildUrl("/m/defer_rule") + "?productId="
					+ getIntent().getIntExtra("productId", -1) + "&plateType="
					+ getIntent().getIntExtra("plateType", -1));
			title.setText(R.string.night_rule);
		} else if (type == 2) {
			webView.loadUrl(ApiUrls.buildUrl("/m/trail_loss"));
			title.setText(R.string.trial_loss_rule);
		}
		// Set after loadUrl; it only logs the URL of each page that starts loading.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Logger.debug("web url = " + url);
			}
		});
		closeOverNightLayout.setOnClickListener(this);
		((ViewGroup) findViewById(R.id.vb_night_rule)).addView(webView);
	}

	@Override
	protected void onDestroy() {
		// The web view, and the script bridge in it that holds this activity, go with the screen.
		((ViewGroup) findViewById(R.id.vb_night_rule)).removeView(webView);
		// Destroyed only after it has been removed from its parent.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The close area is the only view whose clicks are handled.
		switch (v.getId()) {
		case R.id.lr_close_over_night:
			finish();
			break;
		}
	}
}
