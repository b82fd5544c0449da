// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

/**
 * Unit conversion.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Converts density-independent pixels to pixels with the system display density.
     */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
