// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.animation;

/**
 * Passed to the data renderers. The app starts no chart animation, so it carries no state.
 */
public class ChartAnimator {
}
