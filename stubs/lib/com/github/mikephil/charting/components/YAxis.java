// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.DefaultYAxisValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * A y axis on the left or right of the content, with evenly spaced labels over the values in
 * view. The chart sets its range before each draw.
 */
public class YAxis extends AxisBase {

    /**
     * The axis a data set is plotted against.
     */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    /**
     * Where the labels go; outside the content is the only place offered.
     */
    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    /**
     * Digits after the point used by the default formatter.
     */
    public int mDecimals;
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 1f;
    public float mAxisRange = 1f;
    /**
     * Label values, bottom to top, as last worked out by the axis renderer.
     */
    public float[] mEntries = new float[0];

    private final AxisDependency mAxisDependency;
    private int mLabelCount = 6;
    private YAxisValueFormatter mValueFormatter;

    public YAxis(AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    /**
     * Sets the number of labels (2 to 25). They are always spread evenly from the lowest to the
     * highest value in view, which is what force asks for.
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(count, 25));
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    /**
     * Labels are always drawn outside the content.
     */
    public void setPosition(YAxisLabelPosition position) {
    }

    /**
     * No limit lines are ever added to the app's axes, so where they would go does not matter.
     */
    public void setDrawLimitLinesBehindData(boolean behind) {
    }

    /**
     * Sets the range the labels and the data are laid out on.
     */
    public void setRange(float min, float max) {
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = max - min;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /**
     * The formatter set, or one showing mDecimals digits.
     */
    public YAxisValueFormatter getValueFormatter() {
        return mValueFormatter != null ? mValueFormatter : new DefaultYAxisValueFormatter(mDecimals);
    }

    public String getFormattedLabel(int index) {
        return getValueFormatter().getFormattedValue(mEntries[index], this);
    }
}
