package com.talrivex.magnifier.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.adapter.CBPageAdapter;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;

import java.util.List;

/**
 * The order pages under the quote charts (normal and quick order), looping; it knows the page
 * view now in front.
 */
public class QuotationBottomViewAdapter extends CBPageAdapter<View> {

    private View currentView;

    public QuotationBottomViewAdapter(CBViewHolderCreator holderCreator, List<View> views) {
        super(holderCreator, views);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentView = (View) object;
    }

    /**
     * The page in front; before the pager has shown one, the first page of the list.
     */
    public View getCurrentView() {
        return currentView != null ? currentView : datas.get(0);
    }
}
