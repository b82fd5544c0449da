/*
 * Shows the app's About page: a version label, contact and social-media items, a store-rating
 * entry and a version check. On opening it runs a silent update check that only updates the
 * version item's text. Tapping the version item runs a check without prompts disabled. The Weibo
 * and WeChat items launch the installed app and copy the account text to the clipboard; the
 * business-QQ item opens a QQ chat by URL. A hidden tap counter on the header shows the install
 * channel in a toast.
 */
package com.talrivex.magnifier.activity.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.App;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.view.AboutItem;

import unnamed.ApiUrls;
import unnamed.AppInfoUtils;
import unnamed.ClickGuard;
import unnamed.ToastUtils;
import unnamed.UpdateChecker;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private AboutItem knowAboutUsItem;
	private AboutItem versionItem;
	private AboutItem officialWebsiteItem;
	private AboutItem sinaItem;
	private AboutItem qqItem;
	private AboutItem wechatItem;
	private AboutItem phoneItem;
	private AboutItem scoreItem;
	private AboutItem businessQqItem;
	private TextView versionView;
	private static final String PACKAGE_WEIBO = "com.sina.weibo";
	private static final String PACKAGE_WECHAT = "com.tencent.mm";
	private static final String PACKAGE_QQ = "com.tencent.mobileqq";
	/**
	 * Counts taps on the header; it is never reset, so the toasts recur on later multiples.
	 */
	int clickCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
		checkUpdate(true);
	}

	private void initViews() {
		knowAboutUsItem = (AboutItem)findViewById(R.id.know_about_us);
		versionItem = (AboutItem)findViewById(R.id.about_item_version);
		officialWebsiteItem = (AboutItem)findViewById(R.id.about_item_official_website);
		sinaItem = (AboutItem)findViewById(R.id.about_item_sina);
		qqItem = (AboutItem)findViewById(R.id.about_item_qq);
		wechatItem = (AboutItem)findViewById(R.id.about_item_wechat);
		phoneItem = (AboutItem)findViewById(R.id.about_item_phone);
		scoreItem = (AboutItem)findViewById(R.id.about_item_score);
		businessQqItem = (AboutItem)findViewById(R.id.about_item_business_qq);
		knowAboutUsItem.setOnClickListener(this);
		versionView = (TextView)findViewById(R.id.tv_version);
		versionView.setText("V"+ AppInfoUtils.getVersionName(this));
		versionView.setOnClickListener(this);
		versionItem.setOnClickListener(this);
		officialWebsiteItem.setOnClickListener(this);
		sinaItem.setOnClickListener(this);
		qqItem.setOnClickListener(this);
		wechatItem.setOnClickListener(this);
		phoneItem.setOnClickListener(this);
		scoreItem.setOnClickListener(this);
		businessQqItem.setOnClickListener(this);

		findViewById(R.id.layout_head).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickCount++;
				String channel = AppInfoUtils.getChannel(App.getInstance());
				// Taps 5, 10 and 15 show the raw channel, and taps 7 and 14 show its description;
				// at 35 only the raw channel appears, because the 5 check wins.
				if (clickCount % 5 == 0) {
					ToastUtils.showLong(channel);
				} else if (clickCount % 7 == 0) {
					ToastUtils.showLong(AppInfoUtils.describeChannel(channel));
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.know_about_us:
			WebActivity.openAboutUs(this);
			break;
		case R.id.about_item_version:
			checkUpdate(false);
			break;
		case R.id.about_item_phone:
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			Uri uri = Uri.parse("tel:"+getString(R.string.customer_service_number));
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		case R.id.about_item_official_website:
			// The site address resource holds no scheme, so ApiUrls.SCHEME is added in front.
			WebActivity.openNewWebNoTitle(this, ApiUrls.SCHEME + getResources().getString(R.string.official_web_site_url));
			break;
		case R.id.about_item_qq:
			WebActivity.openService(this);
			break;
		case R.id.about_item_business_qq:
			if(isAppInstalled(PACKAGE_QQ)){
				// The QQ number is taken from the item's displayed content text, so the layout
				// value sets the chat target.
				String url = "mqqwpa://im/chat?chat_type=wpa&uin="+businessQqItem.getContentText();
				startActivity(new Intent(
						Intent.ACTION_VIEW, Uri.parse(url)));
			}else{
				ToastUtils.show("请先安装QQ");
			}
			break;
		case R.id.about_item_sina:
			if(isAppInstalled(PACKAGE_WEIBO)){
				startActivity(getPackageManager().getLaunchIntentForPackage(PACKAGE_WEIBO));
				// The account name is copied after launching the app, so the user can paste it
				// into the app's search.
				ClickGuard.copyToClipboard(AboutActivity.this, sinaItem.getContentText());
				ToastUtils.show(getString(R.string.weibo_copy));
			}else{
				ToastUtils.show("请先安装新浪微博");
			}
			break;
		case R.id.about_item_wechat:
			if(isAppInstalled(PACKAGE_WECHAT)){
				startActivity(getPackageManager().getLaunchIntentForPackage(PACKAGE_WECHAT));
				ClickGuard.copyToClipboard(AboutActivity.this, wechatItem.getContentText());
				ToastUtils.show(getString(R.string.wechat_copy));
			}else{
				ToastUtils.show("请先安装微信");
			}
			break;
		case R.id.about_item_score:
			openMarket();
			break;
		default:
			break;
		}
	}

	/**
	 * Silent mode turns off the checker's prompt and reports the result only through the version
	 * item's text. Otherwise a fresh checker runs with its prompt left on.
	 */
	private void checkUpdate(boolean silent) {
		if(silent){
			UpdateChecker checkUpdate = new UpdateChecker(AboutActivity.this);
						
			checkUpdate.setPromptEnabled(false);
			checkUpdate.check();
			
			checkUpdate.setOnCheckListener(new UpdateChecker.OnCheckListener() {

				@Override
				public void onUpdateAvailable() {
					versionItem.setContentText(getString(R.string.version_old));
				}

				@Override
				public void onNoUpdate() {
					versionItem.setContentText("已是最新版本");
				}
			});
		}else{
			UpdateChecker checkUpdate = new UpdateChecker(AboutActivity.this);
			checkUpdate.check();
		}


	}

	/**
	 * Returns true only if the package manager finds the package; NameNotFoundException leaves
	 * packageInfo null, which gives false.
	 */
	private boolean isAppInstalled(String packageName) {
		PackageInfo packageInfo = null;

		try {
			packageInfo = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	private void openMarket() {
		//通过ID跳转到对应的应用商店或应用详情
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Points the store at this app's own package id.
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		//验证是否能打开市场activity
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			ToastUtils.show(R.string.not_find_market_app);
		}
	}

}
