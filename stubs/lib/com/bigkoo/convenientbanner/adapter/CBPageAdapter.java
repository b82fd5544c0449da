// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner), which no registry serves.
package com.bigkoo.convenientbanner.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.List;

/**
 * Pager adapter that builds each page with a holder from the creator. When looping, it reports
 * {@link #LOOP_TIMES} copies of the data so the pager can be swiped on in both directions.
 */
public class CBPageAdapter<T> extends PagerAdapter {

    /** Number of copies of the data a looping adapter reports. */
    public static final int LOOP_TIMES = 300;

    protected final CBViewHolderCreator holderCreator;
    protected final List<T> datas;
    private boolean canLoop;

    public CBPageAdapter(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.datas = datas;
    }

    /** Set by the pager before it takes this adapter. */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    /** Whether pages repeat; a single page never does. */
    public boolean isLooping() {
        return canLoop && getRealCount() > 1;
    }

    public int getRealCount() {
        return datas == null ? 0 : datas.size();
    }

    /** Maps a pager position to the index of its item in the data. */
    public int toRealPosition(int position) {
        int realCount = getRealCount();
        return realCount == 0 ? 0 : position % realCount;
    }

    @Override
    public int getCount() {
        return isLooping() ? getRealCount() * LOOP_TIMES : getRealCount();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(ViewGroup container, int position) {
        Holder<T> holder = (Holder<T>) holderCreator.createHolder();
        View view = holder.createView(container.getContext());
        int realPosition = toRealPosition(position);
        holder.UpdateUI(container.getContext(), realPosition, datas.get(realPosition));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
