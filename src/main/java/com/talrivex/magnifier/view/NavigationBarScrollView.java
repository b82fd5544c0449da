package com.talrivex.magnifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal strip of tabs that tells its listener, after each scroll and layout, whether it
 * stands at its left end, its right end (both when everything fits) or in between.
 */
public class NavigationBarScrollView extends HorizontalScrollView {

    public interface OnNavigationBarScrollChangedListener {
        void onScrollMiddle();

        void onScrollRightEdge();

        void onScrollLeftEdge();
    }

    private OnNavigationBarScrollChangedListener listener;

    public NavigationBarScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNavigationBarScrollChangedListener(OnNavigationBarScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyPosition();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        notifyPosition();
    }

    private void notifyPosition() {
        if (listener == null) {
            return;
        }
        boolean atLeft = !canScrollHorizontally(-1);
        boolean atRight = !canScrollHorizontally(1);
        if (atLeft) {
            listener.onScrollLeftEdge();
        }
        if (atRight) {
            listener.onScrollRightEdge();
        }
        if (!atLeft && !atRight) {
            listener.onScrollMiddle();
        }
    }
}
