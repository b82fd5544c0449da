// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Told when an entry is highlighted or the highlight is cleared.
 */
public interface OnChartValueSelectedListener {

    /**
     * @param e the entry before the selected one in its data set (the base for its change), or
     *          null when the first entry is selected
     * @param originE the selected entry
     */
    void onValueSelected(Entry e, Entry originE, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
