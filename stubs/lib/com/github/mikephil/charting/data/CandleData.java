// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of a candle chart: one candle set.
 */
public class CandleData extends ChartData<ICandleDataSet> {

    public CandleData(List<String> xVals, CandleDataSet dataSet) {
        super(xVals, listOf(dataSet));
    }

    private static List<ICandleDataSet> listOf(CandleDataSet dataSet) {
        List<ICandleDataSet> sets = new ArrayList<>();
        sets.add(dataSet);
        return sets;
    }
}
