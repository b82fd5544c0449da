/*
 * Shows one pager page per product kind, with a horizontal strip of tab labels above the pager.
 * onCreate reads the screen width, builds the views, then requests the kinds. The reply creates
 * one fragment per kind, with the kind id as its argument, and one equal-width tab label per kind,
 * both in the same order. Tab clicks and page changes keep each other in step: a click selects the
 * tab and moves the pager to it, and a page change reselects the matching tab and scrolls the
 * strip to centre it. The arrows at each side of the strip hide when it reaches that edge and
 * reappear once it scrolls away.
 */
package com.talrivex.magnifier.activity.optional;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.FragmentPagerAdapter;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.OptionalMarketFragment;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.ProductKinds;
import com.talrivex.magnifier.view.NavigationBarScrollView;
import com.talrivex.magnifier.view.UnderlineTextView;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.DensityUtils;
import unnamed.ListUtils;
import unnamed.LoadingErrorHandler;
import unnamed.HttpCallbacks;
import unnamed.RequestBuilder;
import unnamed.UserSession;

public class OptionalMarketActivity extends BaseActivity {
	/**
	 * Stays null until a non-empty kinds reply arrives; the tab click and page listeners are only
	 * attached after it is created.
	 */
	private List<UnderlineTextView> tabs;
	private LinearLayout tabContainer;
	private NavigationBarScrollView navigationScrollView;
	private ViewPager viewPager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Set in onCreate before any tab exists; scrollToTab uses half of it to centre a tab.
	 */
	private int screenWidth = 0;
	/**
	 * One fifth of the screen width, for example 1080 px gives 216.
	 */
	private int tabWidth = 0;
	private int selectedIndex = 0;
	private View arrowLeft, arrowRight;

	/**
	 * Clears every tab, marks the clicked one selected, then syncViewPager moves the pager to that
	 * index. If the page changes, onPageSelected then reselects the same tab and centres it.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clearTabSelection();
			if (v instanceof UnderlineTextView) {
				((UnderlineTextView) v).setItemSelected(true);
			}
			syncViewPager();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = DensityUtils.getScreenWidth();
		tabWidth = screenWidth / 5;
		initViews(R.layout.activity_market_optional);
		// The kinds arrive asynchronously, so the tabs and pages are built later in showKinds;
		// initData only calls the base version.
		loadProductKinds();
		initData();
	}

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		tabContainer = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		viewPager = (ViewPager) findViewById(R.id.mViewPager);
		arrowLeft = findViewById(R.id.arrow_left);
		arrowRight = findViewById(R.id.arrow_right);

		((TitleBar) findViewById(R.id.title))
				.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
					@Override
					public void onBackPressed(View v) {
						OptionalMarketActivity.this.finish();
					}
				});
		navigationScrollView = (NavigationBarScrollView) findViewById(R.id.horizontal_scrollview);
		navigationScrollView
				.setOnNavigationBarScrollChangedListener(new NavigationBarScrollView.OnNavigationBarScrollChangedListener() {
					@Override
					public void onScrollMiddle() {
						// Shows both arrows again once the strip has left its ends.
						arrowLeft.setVisibility(View.VISIBLE);
						arrowRight.setVisibility(View.VISIBLE);
					}

					@Override
					public void onScrollRightEdge() {
						arrowRight.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onScrollLeftEdge() {
						arrowLeft.setVisibility(View.INVISIBLE);
					}
				});
	}

	/**
	 * Centres the tab at index: scrollX is the tab's left edge plus half its width, minus half the
	 * screen. Example: left 400, width 200, screen 1080 gives 400 + 100 - 540 = -40, which
	 * smoothScrollTo clamps to the start of the strip.
	 */
	private void scrollToTab(int index) {
		selectedIndex = index;
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			View child = tabContainer.getChildAt(index);
			int childWidth = child.getMeasuredWidth();
			int scrollX = child.getLeft() + childWidth / 2 - screenWidth / 2;
			navigationScrollView.smoothScrollTo(scrollX, 0);
		}
	}

	@Override
	public void initData() {
		super.initData();
	}

	public void showKinds(List<ProductKinds> kinds) {
		if (!ListUtils.isEmpty(kinds)) {
			// A limit equal to the page count keeps every kind's fragment alive once it has been
			// created.
			viewPager.setOffscreenPageLimit(kinds.size());
			// Created before setupFragments registers the page listener, which reads this list.
			tabs = new ArrayList<UnderlineTextView>();
			setupFragments(kinds);
			// Width 0 with weight 1 splits the container equally; for example, four tabs in a 1080
			// px container get 270 px each. All labels share this one params object.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			for (int i = 0; i < kinds.size(); i++) {
				UnderlineTextView itemLabel = new UnderlineTextView(this);
				itemLabel.setLayoutParams(params);
				itemLabel.setGravity(Gravity.CENTER_HORIZONTAL);
				itemLabel.setItemText(kinds.get(i).getName());
				itemLabel.setOnClickListener(tabClickListener);
				tabs.add(itemLabel);
				tabContainer.addView(itemLabel);
			}
			// Index 0 matches the pager's first page; the isEmpty check guarantees that it exists.
			tabs.get(0).setItemSelected(true);
		}
	}

	/**
	 * Moves the pager to the index of the tab whose status is SELECTED; if no tab is selected, the
	 * pager stays where it is.
	 */
	private void syncViewPager() {
		for (int i = 0; i < tabs.size(); i++) {
			if (tabs.get(i).getStatus() == UnderlineTextView.Status.SELECTED) {
				viewPager.setCurrentItem(i);
			}
		}
	}

	private void clearTabSelection() {
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setItemSelected(false);
		}
	}

	/**
	 * Fragment i is built for kinds.get(i), the same kind as tab i, so tab and page indexes line
	 * up.
	 */
	private void setupFragments(List<ProductKinds> kinds) {
		fragments.clear();
		int size = kinds.size();
		Bundle bundle = null;
		OptionalMarketFragment optionalFragment = null;
		for (int i = 0; i < size; i++) {
			bundle = new Bundle();
			bundle.putInt("kinds_id", kinds.get(i).getId());
			optionalFragment = new OptionalMarketFragment();
			optionalFragment.setArguments(bundle);
			fragments.add(optionalFragment);
		}
		viewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager(), fragments));
		viewPager.addOnPageChangeListener(pageChangeListener);
	}

	public android.support.v4.view.ViewPager.OnPageChangeListener pageChangeListener = new android.support.v4.view.ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			clearTabSelection();
			viewPager.setCurrentItem(position);
			tabs.get(position).setItemSelected(true);
			scrollToTab(position);
		}
	};

	public void loadProductKinds() {
		new RequestBuilder()
				.url(ApiUrls
						.buildUrl("/lt-interface/api/product/getProductKinds"))
				.param("token", UserSession.getInstance().getToken())
				.type(new TypeToken<ListResponse<ProductKinds>>() {
				}.getType())
				.callback(
						new HttpCallbacks.ResponseCallback<ListResponse<ProductKinds>>() {
							@Override
							public void onResponse(
									ListResponse<ProductKinds> response) {
								// A failed or empty reply leaves the strip and pager empty.
								if (response.isSuccess() && response.hasData()) {
									showKinds(response.getData());
								}
							}
						})
				.errorHandler(new LoadingErrorHandler(false) {

					@Override
					public void onError(VolleyError e) {
						super.onError(e);
					}
				}).build().send(getRequestTag());
	}
}
