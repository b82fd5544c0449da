// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

import java.util.Locale;

/**
 * Writes a y value with a fixed number of digits after the point.
 */
public class DefaultYAxisValueFormatter implements YAxisValueFormatter {

    private final String mFormat;

    public DefaultYAxisValueFormatter(int digits) {
        mFormat = "%." + Math.max(digits, 0) + "f";
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return String.format(Locale.US, mFormat, value);
    }
}
