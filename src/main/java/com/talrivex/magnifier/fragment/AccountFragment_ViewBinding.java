/*
 * Assigns sixteen views from a layout to AccountFragment's fields by id, and nulls them again in
 * unbind. No click listeners are installed, so unbind only clears fields and never touches the
 * views.
 */
package com.talrivex.magnifier.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.view.AccountScrollView;
import com.talrivex.magnifier.view.BannerPagerIndicator;
import com.talrivex.magnifier.view.CircleImageView;

public class AccountFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind. A null here marks the binding as already released.
   */
  private AccountFragment target;

  @UiThread
  public AccountFragment_ViewBinding(AccountFragment target, View source) {
    this.target = target;

    // Typed lookups throw IllegalStateException when the id is missing or the view is not of the
    // given class, so the layout must match these types.
    target.mHeadPicture = Utils.findRequiredViewAsType(source, R.id.iv_head_picture, "field 'mHeadPicture'", CircleImageView.class);
    // tv_un_read must be a CircleImageView in the layout, since this lookup checks that class.
    target.tvUnread = Utils.findRequiredViewAsType(source, R.id.tv_un_read, "field 'tvUnread'", CircleImageView.class);
    target.mUserSignature = Utils.findRequiredViewAsType(source, R.id.tv_signature, "field 'mUserSignature'", TextView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mNickName'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    // This untyped lookup checks only that the view exists, and the field receives a plain View.
    // The same holds for ivAd, mViewAds, mViewNotices and mDividerNotice.
    target.mLayoutAccount = Utils.findRequiredView(source, R.id.fl_account, "field 'mLayoutAccount'");
    target.ivAd = Utils.findRequiredView(source, R.id.iv_ad, "field 'ivAd'");
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.sv_account, "field 'mScrollView'", AccountScrollView.class);
    target.accountCheck = Utils.findRequiredViewAsType(source, R.id.account_check, "field 'accountCheck'", TextView.class);
    target.mViewAds = Utils.findRequiredView(source, R.id.layout_ads, "field 'mViewAds'");
    target.mViewNotices = Utils.findRequiredView(source, R.id.platform_notice, "field 'mViewNotices'");
    target.mBannerPager = Utils.findRequiredViewAsType(source, R.id.pager_ads, "field 'mBannerPager'", ConvenientBanner.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'mIndicator'", BannerPagerIndicator.class);
    target.mRecyclerNews = Utils.findRequiredViewAsType(source, R.id.recycler_news, "field 'mRecyclerNews'", RecyclerView.class);
    target.mLayNotices = Utils.findRequiredViewAsType(source, R.id.platform_notice_parent, "field 'mLayNotices'", LinearLayout.class);
    target.mDividerNotice = Utils.findRequiredView(source, R.id.divider_notice, "field 'mDividerNotice'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so each new binding above needs a
    // matching line in this list.
    target.mHeadPicture = null;
    target.tvUnread = null;
    target.mUserSignature = null;
    target.mNickName = null;
    target.mListView = null;
    target.mLayoutAccount = null;
    target.ivAd = null;
    target.mScrollView = null;
    target.accountCheck = null;
    target.mViewAds = null;
    target.mViewNotices = null;
    target.mBannerPager = null;
    target.mIndicator = null;
    target.mRecyclerNews = null;
    target.mLayNotices = null;
    target.mDividerNotice = null;
  }
}
