package com.talrivex.magnifier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * A row of the discover menu: its title (android:text) and, at the right, a badge that is hidden
 * until a count asks for it.
 */
public class FoundItem extends LinearLayout {

    private final View rightImgView;

    public FoundItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_found_item, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.found_item_text)).setText(a.getText(0));
        a.recycle();
        rightImgView = findViewById(R.id.found_item_badge);
    }

    public void setRightImgViewShow(int visibility) {
        rightImgView.setVisibility(visibility);
    }
}
