// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws each candle as a shadow line from low to high and a body from open to close, one x step
 * wide less the bar space on each side.
 */
public class CandleStickChartRenderer extends DataRenderer {

    protected final CandleStickChart mChart;
    private final float[] mPts = new float[8];

    public CandleStickChartRenderer(CandleStickChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        for (ICandleDataSet set : mChart.getCandleData().getDataSets()) {
            drawDataSet(c, set);
        }
    }

    protected void drawDataSet(Canvas c, ICandleDataSet set) {
        Transformer trans = mChart.getTransformer(set.getAxisDependency());
        float space = set.getBarSpace();
        for (int i = 0; i < set.getEntryCount(); i++) {
            CandleEntry e = set.getEntryForIndex(i);
            float x = e.getXIndex();
            mPts[0] = x;
            mPts[1] = e.getHigh();
            mPts[2] = x;
            mPts[3] = e.getLow();
            mPts[4] = x - 0.5f + space;
            mPts[5] = e.getOpen();
            mPts[6] = x + 0.5f - space;
            mPts[7] = e.getClose();
            trans.pointValuesToPixel(mPts);
            if (mPts[6] < mViewPortHandler.contentLeft() || mPts[4] > mViewPortHandler.contentRight()) {
                continue;
            }
            int color = getCandleColor(set, e);
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(set.getShadowWidth());
            mRenderPaint.setColor(set.getShadowColorSameAsCandle() ? color : set.getShadowColor());
            c.drawLine(mPts[0], mPts[1], mPts[2], mPts[3], mRenderPaint);
            if (set.getShowCandleBar()) {
                mRenderPaint.setStyle(e.getClose() > e.getOpen() ? set.getIncreasingPaintStyle()
                        : e.getClose() < e.getOpen() ? set.getDecreasingPaintStyle() : Paint.Style.FILL);
                mRenderPaint.setColor(color);
                float top = Math.min(mPts[5], mPts[7]);
                // A candle that closes at its open still shows a thin body.
                float bottom = Math.max(Math.max(mPts[5], mPts[7]), top + 1f);
                c.drawRect(mPts[4], top, mPts[6], bottom, mRenderPaint);
            }
        }
    }

    /**
     * The increasing, decreasing or neutral colour, by the candle's close against its open.
     */
    protected int getCandleColor(ICandleDataSet set, CandleEntry e) {
        if (e.getClose() > e.getOpen()) {
            return set.getIncreasingColor();
        }
        return e.getClose() < e.getOpen() ? set.getDecreasingColor() : set.getNeutralColor();
    }
}
