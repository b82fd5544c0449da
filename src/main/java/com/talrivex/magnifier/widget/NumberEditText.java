package com.talrivex.magnifier.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

import unnamed.PriceFormatter;

/**
 * A number field between a minus and a plus sign. The signs hand the current value to the
 * {@link OnZoomListener}, which sets the next one; a step is kept between the minimum and the
 * maximum.
 */
public class NumberEditText extends LinearLayout {

    /**
     * Hears the minus (down) and plus (up) signs, with the value shown when they were pressed.
     */
    public interface OnZoomListener {
        void onZoomUp(double value);

        void onZoomDown(double value);
    }

    private final EditText input;
    private final TextView minus;
    private final TextView plus;
    private double minValue = 0;
    private double maxValue = Double.MAX_VALUE;
    private PriceFormatter formatter;
    private OnZoomListener zoomListener;

    public NumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_number_edit_text, this);
        input = (EditText) findViewById(R.id.number_input);
        minus = (TextView) findViewById(R.id.number_minus);
        plus = (TextView) findViewById(R.id.number_plus);
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoomListener != null) {
                    zoomListener.onZoomDown(getCurrentValue());
                    keepInRange();
                }
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoomListener != null) {
                    zoomListener.onZoomUp(getCurrentValue());
                    keepInRange();
                }
            }
        });
    }

    /**
     * Shows the value through the formatter if one is set. A value set from code is shown as it
     * is (its range may be set after it); a step of the signs is kept in the range.
     */
    public void setCurrentValue(double value) {
        input.setText(formatter != null ? formatter.format(value) : String.valueOf(value));
    }

    private void keepInRange() {
        double value = getCurrentValue();
        if (value < minValue || value > maxValue) {
            setCurrentValue(Math.max(minValue, Math.min(maxValue, value)));
        }
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setNumberConvertor(PriceFormatter formatter) {
        this.formatter = formatter;
    }

    public void setZoomListener(OnZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    /**
     * The colour of the minus and plus signs.
     */
    public void setSignColor(int color) {
        minus.setTextColor(color);
        plus.setTextColor(color);
    }

    public void setTextColor(int color) {
        input.setTextColor(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        input.setEnabled(enabled);
        minus.setEnabled(enabled);
        plus.setEnabled(enabled);
    }

    /**
     * The text of the field, as typed or set.
     */
    public String getText() {
        return input.getText().toString();
    }

    private double getCurrentValue() {
        try {
            return Double.parseDouble(getText());
        } catch (NumberFormatException e) {
            return minValue;
        }
    }
}
