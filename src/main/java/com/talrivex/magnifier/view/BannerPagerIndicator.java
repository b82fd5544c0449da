package com.talrivex.magnifier.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.talrivex.magnifier.R;

import unnamed.DensityUtils;

/**
 * A row of dots, one per page, with the current page's dot marked. It follows a pager set with
 * {@link #setViewPager}, or is set by hand with {@link #setIndicators}.
 */
public class BannerPagerIndicator extends LinearLayout {

    private int count;
    private ViewPager viewPager;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // A looping pager counts on past the last page, so its position is taken modulo count.
            if (count > 0) {
                setIndicators(position % count);
            }
        }
    };

    public BannerPagerIndicator(Context context) {
        this(context, null);
    }

    public BannerPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Shows count dots, the first one marked.
     */
    public void setCount(int count) {
        this.count = count;
        removeAllViews();
        int size = (int) DensityUtils.dpToPx(6);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        setIndicators(0);
    }

    /**
     * Marks the dot of the given page.
     */
    public void setIndicators(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(getResources().getColor(i == selected ? R.color.brand : R.color.text_hint));
            getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    /**
     * Follows the pages of the pager from now on, in place of any pager set before.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);
        if (count > 0) {
            setIndicators(viewPager.getCurrentItem() % count);
        }
    }
}
