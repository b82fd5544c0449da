package com.talrivex.magnifier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * A row of the About screen: a title on the left and a content text (an account, a number, a
 * state) on the right. The layout attributes itemTitle and itemContent set them.
 */
public class AboutItem extends LinearLayout {

    private final TextView contentView;

    public AboutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AboutItem);
        TextView titleView = new TextView(context);
        titleView.setText(a.getString(R.styleable.AboutItem_itemTitle));
        titleView.setTextColor(getResources().getColor(R.color.text_main));
        contentView = new TextView(context);
        contentView.setText(a.getString(R.styleable.AboutItem_itemContent));
        contentView.setTextColor(getResources().getColor(R.color.text_gray));
        a.recycle();
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getContentText() {
        return contentView.getText().toString();
    }

    public void setContentText(CharSequence text) {
        contentView.setText(text);
    }
}
