/*
 * Builds a horizontal row in code from two text views: a grey label taken from the layout tag's
 * android:text, and a value view that fills the remaining width with its text aligned right.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * A row of the withdrawal detail: its label (the layout's android:text) on the left and the value
 * on the right.
 */
public class WithdrawalsDetailItem extends LinearLayout {

    private final TextView contentView;

    public WithdrawalsDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only android:text is requested, so the single-entry array puts the label at index 0.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView labelView = new TextView(context);
        labelView.setText(a.getText(0));
        labelView.setTextColor(getResources().getColor(R.color.gray6));
        // The TypedArray is recycled as soon as the label is read, since nothing else comes from
        // it.
        a.recycle();
        contentView = new TextView(context);
        contentView.setTextColor(getResources().getColor(R.color.text_main));
        contentView.setGravity(Gravity.RIGHT);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 lets the value take whatever the label leaves, so right gravity
        // pushes its text to the row's right edge.
        addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setContentText(String text) {
        contentView.setText(text);
    }
}
