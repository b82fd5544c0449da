/*
 * Inflates the bar layout, reads the three texts from the layout attributes and wires the back and
 * right buttons to optional listeners held in fields. The back button falls back to finishing the
 * hosting activity when no listener is set; the right button does nothing without one. The right
 * button is hidden only when it has neither text nor a left drawable.
 */
package com.talrivex.magnifier.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * A title bar: a back button (with an optional text) on the left, the title in the middle and an optional button on the
 * right. The layout attributes leftText, titleText and rightText set the texts.
 */
public class TitleBar extends RelativeLayout {

    public interface OnBackPressedListener {
        void onBackPressed(View view);
    }

    public interface OnButtonsClickListener {
        void onButtonClick(View view);
    }

    private final TextView backButton;
    private final TextView midText;
    private final TextView rightText;
    private OnBackPressedListener onBackPressedListener;
    private OnButtonsClickListener onButtonsClickListener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
        backButton = (TextView) findViewById(R.id.title_bar_back);
        midText = (TextView) findViewById(R.id.title_bar_mid);
        rightText = (TextView) findViewById(R.id.title_bar_right);

        // Attributes are read once, at construction; the TypedArray is recycled after the three
        // reads.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        backButton.setText(a.getString(R.styleable.TitleBar_leftText));
        midText.setText(a.getString(R.styleable.TitleBar_titleText));
        // Hides the right button when the attribute is missing and no drawable is set; the null
        // listener leaves the listener field as it is.
        setRightText(a.getString(R.styleable.TitleBar_rightText), null);
        a.recycle();

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackPressedListener != null) {
                    onBackPressedListener.onBackPressed(v);
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonsClickListener != null) {
                    onButtonsClickListener.onButtonClick(v);
                }
            }
        });
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.onBackPressedListener = listener;
    }

    public void setOnButtonsClickListener(OnButtonsClickListener listener) {
        this.onButtonsClickListener = listener;
    }

    public void setBackButtonDrawable(Drawable drawable) {
        backButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setTitle(int resId) {
        midText.setText(resId);
    }

    public void setMidText(String text) {
        midText.setText(text);
    }

    /**
     * Shows the right button with this text; a listener given here replaces the buttons listener.
     */
    public void setRightText(String text, OnButtonsClickListener listener) {
        rightText.setText(text);
        // Checks the left compound drawable, so a button given an icon by setRightButtonDrawable
        // stays visible even with null text.
        rightText.setVisibility(text == null && rightText.getCompoundDrawables()[0] == null ? GONE : VISIBLE);
        // A null listener leaves the existing one in place, so this cannot clear it;
        // setOnButtonsClickListener(null) does.
        if (listener != null) {
            onButtonsClickListener = listener;
        }
    }

    public void setRightButtonDrawable(Drawable drawable) {
        // setCompoundDrawables needs explicit bounds, unlike the IntrinsicBounds variant used for
        // the back button, so the drawable's intrinsic size is set here.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        rightText.setCompoundDrawables(drawable, null, null, null);
        // The button is shown once an icon is set, whatever its text.
        rightText.setVisibility(VISIBLE);
    }

    public void setLeftTextColor(int colorResId) {
        // Takes a colour resource id, not a colour value, and resolves it here.
        backButton.setTextColor(getResources().getColor(colorResId));
    }

    public void setRightTextColor(int colorResId) {
        rightText.setTextColor(getResources().getColor(colorResId));
    }
}
