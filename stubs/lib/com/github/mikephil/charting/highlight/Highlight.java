// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.highlight;

/**
 * A highlighted entry: its x index, the index of its data set and its value.
 */
public class Highlight {

    private final int mXIndex;
    private final int mDataSetIndex;
    private final float mValue;

    public Highlight(int xIndex, int dataSetIndex, float value) {
        mXIndex = xIndex;
        mDataSetIndex = dataSetIndex;
        mValue = value;
    }

    public int getXIndex() {
        return mXIndex;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    public float getValue() {
        return mValue;
    }
}
