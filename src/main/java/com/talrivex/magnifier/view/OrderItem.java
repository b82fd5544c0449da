package com.talrivex.magnifier.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

import unnamed.DensityUtils;
import unnamed.NumberFormatUtils;
import unnamed.ResourceStrings;

/**
 * One row of the order form: a title (android:text), the chosen value and a tip. Selecting the row
 * opens a panel with a number field and preset options. The value keeps its unit, e.g. "-$300.00"
 * or "2手"; a typed number gets the unit set by {@link #setUnit(String, int)}.
 */
public class OrderItem extends LinearLayout {

    /**
     * Hears the user focus the number field or change the value.
     */
    public interface OnOrderItemChangedListener {
        void onItemFocused();

        void onItemValueChanged();
    }

    private final TextView valueView;
    private final TextView tipView;
    private final View panel;
    private final EditText input;
    private final LinearLayout optionsLayout;
    private String unit = "";
    private boolean unitAfter;
    private float jumpPrice;
    private int checkedIndex = -1;
    private ColorStateList buyColor;
    private int valueBackground;
    private boolean syncing;
    private OnOrderItemChangedListener listener;

    public OrderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_order_item, this);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.order_item_title)).setText(a.getText(0));
        a.recycle();
        valueView = (TextView) findViewById(R.id.order_item_value);
        tipView = (TextView) findViewById(R.id.order_item_tip);
        panel = findViewById(R.id.order_item_panel);
        input = (EditText) findViewById(R.id.order_item_input);
        optionsLayout = (LinearLayout) findViewById(R.id.order_item_options);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only what the user types changes the value; texts set from code do not.
                if (!syncing && input.hasFocus()) {
                    setValue(withUnit(s.toString()));
                    notifyValueChanged();
                }
            }
        });
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && listener != null) {
                    listener.onItemFocused();
                }
            }
        });
    }

    /**
     * The value as shown, with its unit; empty when there is none.
     */
    public String getValue() {
        return valueView.getText().toString();
    }

    /**
     * The unit a typed number gets: before it (position 0, e.g. "-$") or after it (1, e.g. "手").
     */
    public void setUnit(String unit, int position) {
        this.unit = unit == null ? "" : unit;
        this.unitAfter = position == 1;
    }

    public void setValue(String value) {
        valueView.setText(value);
        markOptions();
    }

    /**
     * Shows the options, three a row. The option at checkedIndex is marked while there is no value;
     * otherwise the option equal to the value is.
     */
    public void setOptions(String[] options, int checkedIndex) {
        this.checkedIndex = checkedIndex;
        optionsLayout.removeAllViews();
        LinearLayout row = null;
        int margin = (int) DensityUtils.dpToPx(4);
        for (int i = 0; i < options.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(getContext());
                optionsLayout.addView(row);
            }
            final TextView option = new TextView(getContext());
            LayoutParams params = new LayoutParams(0, (int) DensityUtils.dpToPx(34), 1);
            params.setMargins(margin, margin, margin, margin);
            option.setLayoutParams(params);
            option.setGravity(Gravity.CENTER);
            option.setText(options[i]);
            styleOption(option);
            option.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearInputFocus();
                    setValue(option.getText().toString());
                    syncInputText();
                    deselect();
                    notifyValueChanged();
                }
            });
            row.addView(option);
        }
        markOptions();
    }

    /**
     * Shows the number of the value in the number field.
     */
    public void syncInputText() {
        String number = ResourceStrings.normalize(getValue());
        if (!number.equals(input.getText().toString())) {
            syncing = true;
            input.setText(number);
            input.setSelection(number.length());
            syncing = false;
        }
    }

    /**
     * The step of a typed value: when the field loses focus the value is rounded to a multiple of
     * it (at least one step). 0 leaves typed values as they are.
     */
    public void setJumpPrice(float jumpPrice) {
        this.jumpPrice = jumpPrice;
    }

    public void setTipText(String tip) {
        tipView.setText(tip);
    }

    public void setBuyColor(int color) {
        setBuyColor(ColorStateList.valueOf(color));
    }

    /**
     * The colour of the value and the options; a list follows their selected state.
     */
    public void setBuyColor(ColorStateList color) {
        buyColor = color;
        valueView.setTextColor(color);
        restyleOptions();
    }

    public void setValueBackground(int resId) {
        valueBackground = resId;
        valueView.setBackgroundResource(resId);
        restyleOptions();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The selected state reaches every child, so the options are marked again after it.
        markOptions();
    }

    public void select() {
        setSelected(true);
        expand();
    }

    public void deselect() {
        setSelected(false);
        collapse();
    }

    public boolean isItemSelected() {
        return isSelected();
    }

    public boolean isExpanded() {
        return panel.getVisibility() == VISIBLE;
    }

    public void expand() {
        panel.setVisibility(VISIBLE);
    }

    public void collapse() {
        panel.setVisibility(GONE);
    }

    public void resetState() {
        clearInputFocus();
        deselect();
    }

    public void clearValue() {
        setValue("");
        syncInputText();
    }

    public void clearInputFocus() {
        if (input.hasFocus()) {
            roundToStep();
            input.clearFocus();
        }
        keyboard().hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    public void requestInputFocus() {
        syncInputText();
        input.requestFocus();
        keyboard().showSoftInput(input, 0);
    }

    public void addTextWatcher(TextWatcher watcher) {
        valueView.addTextChangedListener(watcher);
    }

    public void setOnOrderItemChangedListener(OnOrderItemChangedListener listener) {
        this.listener = listener;
    }

    private void roundToStep() {
        String number = ResourceStrings.normalize(getValue());
        if (jumpPrice <= 0 || number.isEmpty()) {
            return;
        }
        float value = Float.parseFloat(number);
        float rounded = Math.max(1, Math.round(value / jumpPrice)) * jumpPrice;
        if (rounded != value) {
            setValue(withUnit(NumberFormatUtils.format(rounded)));
            syncInputText();
            notifyValueChanged();
        }
    }

    private String withUnit(String number) {
        if (number.isEmpty()) {
            return "";
        }
        return unitAfter ? number + unit : unit + number;
    }

    private void notifyValueChanged() {
        if (listener != null) {
            listener.onItemValueChanged();
        }
    }

    private void markOptions() {
        String value = ResourceStrings.normalize(getValue());
        for (int r = 0; r < optionsLayout.getChildCount(); r++) {
            LinearLayout row = (LinearLayout) optionsLayout.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                TextView option = (TextView) row.getChildAt(c);
                boolean checked = value.isEmpty() ? r * 3 + c == checkedIndex
                        : value.equals(ResourceStrings.normalize(option.getText().toString()));
                option.setSelected(checked);
            }
        }
    }

    private void restyleOptions() {
        for (int r = 0; r < optionsLayout.getChildCount(); r++) {
            LinearLayout row = (LinearLayout) optionsLayout.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                styleOption((TextView) row.getChildAt(c));
            }
        }
    }

    private void styleOption(TextView option) {
        if (buyColor != null) {
            option.setTextColor(buyColor);
        }
        if (valueBackground != 0) {
            option.setBackgroundResource(valueBackground);
        }
    }

    private InputMethodManager keyboard() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
