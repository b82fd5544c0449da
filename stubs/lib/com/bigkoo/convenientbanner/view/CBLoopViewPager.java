// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner), which no registry serves.
package com.bigkoo.convenientbanner.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.bigkoo.convenientbanner.adapter.CBPageAdapter;

/**
 * ViewPager that loops a {@link CBPageAdapter}: it starts in the middle of the adapter's copies,
 * and {@link #setCurrentItem(int)} takes a real page index.
 */
public class CBLoopViewPager extends ViewPager {

    public CBLoopViewPager(Context context) {
        super(context);
    }

    public CBLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the adapter; canLoop takes effect when the adapter is a {@link CBPageAdapter}.
     */
    public void setAdapter(PagerAdapter adapter, boolean canLoop) {
        if (adapter instanceof CBPageAdapter) {
            ((CBPageAdapter) adapter).setCanLoop(canLoop);
        }
        super.setAdapter(adapter);
        CBPageAdapter loop = loopingAdapter();
        if (loop != null) {
            super.setCurrentItem(loop.getRealCount() * (CBPageAdapter.LOOP_TIMES / 2), false);
        }
    }

    /**
     * Moves to the nearest copy of the real page {@code item} when looping; otherwise to {@code item}.
     */
    @Override
    public void setCurrentItem(int item) {
        CBPageAdapter loop = loopingAdapter();
        if (loop != null) {
            int current = getCurrentItem();
            item = current - loop.toRealPosition(current) + item;
        }
        super.setCurrentItem(item);
    }

    private CBPageAdapter loopingAdapter() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof CBPageAdapter && ((CBPageAdapter) adapter).isLooping()) {
            return (CBPageAdapter) adapter;
        }
        return null;
    }
}
