/*
 * Lays the first child across the full width and the menu children in a row past its right edge,
 * then reveals them by scrolling the whole layout horizontally. onInterceptTouchEvent records
 * where a gesture starts and takes it over once a horizontal move passes the touch slop.
 * onTouchEvent then follows the finger, clamped between 0 and the menu's total width, and on
 * release snaps open or shut. The scroll offset is the only open or closed state: 0 means closed.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child fills the row and whose other children (the menu) wait to its
 * right: dragging the row to the left reveals the menu, unless swiping is turned off.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Horizontal distance in pixels that a finger must travel before the gesture counts as a swipe
     * rather than a tap.
     */
    private final int touchSlop;
    private boolean swipeEnable = true;
    private float downX;
    /**
     * Scroll offset at ACTION_DOWN; moves are applied relative to it, so a drag that starts with
     * the menu open continues from the open position.
     */
    private int downScroll;
    private boolean dragging;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    /** Hides the menu again. */
    public void closeMenu() {
        scrollTo(0, 0);
    }

    /**
     * Sum of the measured widths of every child after the first, so it is valid only after
     * onMeasure; with a single child it is 0 and the row cannot scroll.
     */
    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        // With no width limit the row takes the content's own width; otherwise it takes the width
        // the parent offers.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? content.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = content.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            // Menu children size to their own content horizontally but are forced to the content's
            // height, so the buttons match the row.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content gets the full row width, so each menu child starts past the right edge;
            // e.g. a 1080px row with two 200px buttons places them at 1080–1280 and 1280–1480.
            int width = i == 0 ? r - l : child.getMeasuredWidth();
            child.layout(left, 0, left + width, b - t);
            left += width;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downScroll = getScrollX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && swipeEnable
                && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            // Keeps a parent list from taking the gesture for its own scrolling once the swipe has
            // begun.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downScroll = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left makes downX minus x positive and reveals more menu; e.g.
                // down at 500 with scroll 0, then a move to 380, gives 120, clamped to at most
                // menuWidth.
                int scroll = downScroll + (int) (downX - ev.getX());
                scrollTo(Math.max(0, Math.min(menuWidth(), scroll)), 0);
                return true;
            // Example: with a 400px menu, a release at scroll 250 gives 500 > 400 and opens; at
            // 200 it gives 400, which is not greater, and closes.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half of the menu it opens fully, otherwise it closes.
                scrollTo(getScrollX() * 2 > menuWidth() ? menuWidth() : 0, 0);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
