// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

/**
 * What the chart and its renderers read from any data set.
 */
public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    /**
     * Position of the entry whose x index is nearest to xIndex, or -1 if the set is empty.
     */
    int getEntryIndex(int xIndex);

    /**
     * Works out getYMin and getYMax over the entries with x index in [fromXIndex, toXIndex]; with
     * none there, the minimum is left above the maximum.
     */
    void calcMinMax(int fromXIndex, int toXIndex);

    float getYMin();

    float getYMax();

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    boolean isHighlightEnabled();

    int getHighLightColor();

    float getHighlightLineWidth();

    DashPathEffect getDashPathEffectHighlight();

    boolean isDrawHighlightIndicators();
}
