package com.talrivex.magnifier.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.talrivex.magnifier.R;

/**
 * The account tab's scroll view. It watches its account block (the child with id fl_account)
 * and tells its listener when the block scrolls out of view and back; it can scroll back to the
 * block, and refuse touches while it scrolls by itself.
 */
public class AccountScrollView extends ScrollView {

    public interface OnAccountScrollViewListener {
        void onAccountShown();

        void onAccountHidden();
    }

    private OnAccountScrollViewListener listener;
    private boolean closeTouch;
    private Boolean accountShown;

    public AccountScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAccountScrollViewListener(OnAccountScrollViewListener listener) {
        this.listener = listener;
    }

    /**
     * While closed, touches are taken and ignored.
     */
    public void setCloseTouch(boolean closeTouch) {
        this.closeTouch = closeTouch;
    }

    /**
     * Scrolls so that the account block starts at the top.
     */
    public void scrollToAccount() {
        Rect block = accountRect();
        if (block != null) {
            smoothScrollTo(0, block.top);
        }
    }

    /**
     * Brings the whole account block into view when part of it is out of view, then takes
     * touches again.
     */
    public void autoScroll() {
        Rect block = accountRect();
        if (block != null) {
            if (block.top < getScrollY()) {
                smoothScrollTo(0, block.top);
            } else if (block.bottom > getScrollY() + getHeight()) {
                smoothScrollTo(0, Math.min(block.top, block.bottom - getHeight()));
            }
        }
        closeTouch = false;
    }

    /**
     * The account block in the scrolled content's coordinates, or null while it is not shown.
     */
    private Rect accountRect() {
        View account = findViewById(R.id.fl_account);
        if (account == null || account.getVisibility() != VISIBLE) {
            return null;
        }
        Rect rect = new Rect(0, 0, account.getWidth(), account.getHeight());
        offsetDescendantRectToMyCoords(account, rect);
        rect.offset(0, getScrollY());
        return rect;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return closeTouch || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return closeTouch || super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateAccountShown();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateAccountShown();
    }

    /**
     * The block counts as hidden only while it is there but wholly scrolled out of view.
     */
    private void updateAccountShown() {
        Rect block = accountRect();
        boolean shown = block == null || (block.bottom > getScrollY() && block.top < getScrollY() + getHeight());
        if (listener != null && (accountShown == null || accountShown != shown)) {
            accountShown = shown;
            if (shown) {
                listener.onAccountShown();
            } else {
                listener.onAccountHidden();
            }
        }
    }
}
