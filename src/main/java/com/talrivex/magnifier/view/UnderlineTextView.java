/*
 * Draws a label that switches between a normal and a selected text colour and, while selected,
 * paints a bar across its bottom edge in the selected colour. The bar height and the padding both
 * derive from the screen density.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * A tab label of a tab strip: when selected it takes the brand colour and a line under it.
 */
public class UnderlineTextView extends TextView {

    public enum Status {
        SELECTED, UNSELECTED
    }

    private Status state = Status.UNSELECTED;
    private final Paint linePaint = new Paint();
    private final int lineHeight;

    public UnderlineTextView(Context context) {
        super(context);
        // About 2dp in pixels, rounded; e.g. at density 3 it is 6px, making the padding 36px on
        // every side.
        lineHeight = Math.round(2 * getResources().getDisplayMetrics().density);
        int padding = lineHeight * 6;
        setPadding(padding, padding, padding, padding);
        linePaint.setColor(getResources().getColor(R.color.watchlist_tab_selected));
        // Applies the unselected text colour at construction so the label matches the state the
        // field starts with.
        setItemSelected(false);
    }

    public void setItemText(String text) {
        setText(text);
    }

    public void setItemSelected(boolean selected) {
        state = selected ? Status.SELECTED : Status.UNSELECTED;
        setTextColor(getResources().getColor(selected ? R.color.watchlist_tab_selected : R.color.watchlist_tab_normal));
        invalidate();
    }

    public Status getStatus() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == Status.SELECTED) {
            // The bar lies within the bottom padding, which is six times its height, so it stays
            // clear of the text.
            canvas.drawRect(0, getHeight() - lineHeight, getWidth(), getHeight(), linePaint);
        }
    }
}
