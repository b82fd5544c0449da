// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Entries sorted by x index, with the styling shared by all data sets. The entry list is the
 * caller's own list, not a copy. Widths are given in dp.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    protected List<T> mYVals;
    private float mYMin;
    private float mYMax;
    private int mColor = Color.rgb(140, 234, 255);
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private boolean mHighlightEnabled = true;
    private int mHighLightColor = Color.rgb(255, 187, 115);
    private float mHighlightLineWidth = Utils.convertDpToPixel(0.5f);
    private DashPathEffect mHighlightDashPathEffect;
    private boolean mDrawHighlightIndicators = true;

    /**
     * @param label the set's name in a legend, which this stand-in never draws
     */
    public DataSet(List<T> yVals, String label) {
        mYVals = yVals;
    }

    public void setYVals(List<T> yVals) {
        mYVals = yVals;
    }

    @Override
    public int getEntryCount() {
        return mYVals.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mYVals.get(index);
    }

    @Override
    public int getEntryIndex(int xIndex) {
        int best = -1;
        for (int i = 0; i < mYVals.size(); i++) {
            if (best < 0 || Math.abs(mYVals.get(i).getXIndex() - xIndex)
                    < Math.abs(mYVals.get(best).getXIndex() - xIndex)) {
                best = i;
            }
        }
        return best;
    }

    public void addEntry(T e) {
        mYVals.add(e);
    }

    /**
     * Removes the last entry; false if there was none.
     */
    public boolean removeLast() {
        if (mYVals.isEmpty()) {
            return false;
        }
        mYVals.remove(mYVals.size() - 1);
        return true;
    }

    @Override
    public void calcMinMax(int fromXIndex, int toXIndex) {
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (T e : mYVals) {
            if (e.getXIndex() >= fromXIndex && e.getXIndex() <= toXIndex) {
                mYMin = Math.min(mYMin, lowOf(e));
                mYMax = Math.max(mYMax, highOf(e));
            }
        }
    }

    /**
     * The lowest value an entry reaches on the y axis.
     */
    protected float lowOf(T e) {
        return e.getVal();
    }

    /**
     * The highest value an entry reaches on the y axis.
     */
    protected float highOf(T e) {
        return e.getVal();
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /**
     * Values are never written next to the entries by this stand-in; the app turns them off.
     */
    public void setDrawValues(boolean enabled) {
    }

    /**
     * Values are never written next to the entries by this stand-in, so the size is not used.
     */
    public void setValueTextSize(float size) {
    }

    @Override
    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    @Override
    public int getHighLightColor() {
        return mHighLightColor;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    @Override
    public float getHighlightLineWidth() {
        return mHighlightLineWidth;
    }

    public void setHighlightLineWidth(float widthDp) {
        mHighlightLineWidth = Utils.convertDpToPixel(widthDp);
    }

    /**
     * Draws the highlight lines dashed: dashes of lineLength, gaps of spaceLength (dp).
     */
    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        mHighlightDashPathEffect = new DashPathEffect(new float[] {
                Utils.convertDpToPixel(lineLength), Utils.convertDpToPixel(spaceLength)}, phase);
    }

    @Override
    public DashPathEffect getDashPathEffectHighlight() {
        return mHighlightDashPathEffect;
    }

    @Override
    public boolean isDrawHighlightIndicators() {
        return mDrawHighlightIndicators;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        mDrawHighlightIndicators = enabled;
    }
}
