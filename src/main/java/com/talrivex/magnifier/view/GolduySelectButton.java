package com.talrivex.magnifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The product selector in the title of the order screen: a text button.
 */
public class GolduySelectButton extends TextView {

    public GolduySelectButton(Context context) {
        super(context);
    }

    public GolduySelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
