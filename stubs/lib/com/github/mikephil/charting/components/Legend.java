// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.components;

/**
 * The chart legend. The app turns it off on both charts, so this stand-in never draws one.
 */
public class Legend {

    /**
     * Shape of the legend keys.
     */
    public enum LegendForm {
        LINE
    }

    /**
     * Has no effect: no legend is drawn.
     */
    public void setEnabled(boolean enabled) {
    }

    /**
     * Has no effect: no legend is drawn.
     */
    public void setForm(LegendForm form) {
    }
}
