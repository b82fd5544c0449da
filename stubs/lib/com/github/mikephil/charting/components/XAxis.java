// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.components;

import java.util.List;

/**
 * The x axis below the content. Its labels are the chart data's x values, which the chart hands
 * over before each draw.
 */
public class XAxis extends AxisBase {

    /**
     * Where the labels go; the bottom is the only place offered.
     */
    public enum XAxisPosition {
        BOTTOM
    }

    private List<String> mValues;
    private int mLabelsToSkip = -1;
    private boolean mAvoidFirstLastClipping;

    public List<String> getValues() {
        return mValues;
    }

    public void setValues(List<String> values) {
        mValues = values;
    }

    /**
     * Draws only every (count + 1)th label, counted from index 0. Without it the step is chosen
     * so labels do not overlap.
     */
    public void setLabelsToSkip(int count) {
        mLabelsToSkip = Math.max(count, 0);
    }

    /**
     * The fixed number of labels skipped, or -1 when the step is chosen from the label widths.
     */
    public int getLabelsToSkip() {
        return mLabelsToSkip;
    }

    /**
     * Labels are always drawn below the content.
     */
    public void setPosition(XAxisPosition position) {
    }

    /**
     * Keeps labels near the chart edges wholly inside the view.
     */
    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return mAvoidFirstLastClipping;
    }
}
