// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * The x labels and the data sets of a chart. Both lists are the caller's own, not copies. The
 * y range is worked out when the data is built or set on a chart, so getYMin and getYMax give the
 * range as it was then, even after entries are added to a set.
 */
public abstract class ChartData<D extends IDataSet<? extends Entry>> {

    private List<String> mXVals;
    private final List<D> mDataSets;
    private float mYMin;
    private float mYMax;

    public ChartData(List<String> xVals, List<D> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
        calcMinMax();
    }

    /**
     * Works out the y range over all entries of all sets.
     */
    public void calcMinMax() {
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (D set : mDataSets) {
            set.calcMinMax(Integer.MIN_VALUE, Integer.MAX_VALUE);
            mYMin = Math.min(mYMin, set.getYMin());
            mYMax = Math.max(mYMax, set.getYMax());
        }
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public void setXVals(List<String> xVals) {
        mXVals = xVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public List<D> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public D getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /**
     * Number of entries over all sets.
     */
    public int getYValCount() {
        int count = 0;
        for (D set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }
}
