// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.renderer.CandleStickChartRenderer;

/**
 * A chart drawing its data as candles, one per x index.
 */
public class CandleStickChart extends BarLineChartBase<CandleData> {

    public CandleStickChart(Context context) {
        super(context);
    }

    public CandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CandleStickChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new CandleStickChartRenderer(this, mAnimator, mViewPortHandler);
    }

    /**
     * Each candle is one x step wide, so the range reaches half a step past the first and last
     * x index.
     */
    @Override
    protected void calcXRange(int xValCount) {
        mXChartMin = -0.5f;
        mDeltaX = Math.max(xValCount, 1);
    }

    public CandleData getCandleData() {
        return mData;
    }
}
