// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws each line data set as a polyline through its entries, with the filled area below it
 * and the point circles when the set asks for them.
 */
public class LineChartRenderer extends DataRenderer {

    /** Opacity of the plain fill below a line. */
    private static final int FILL_ALPHA = 85;

    protected final LineChart mChart;

    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        for (ILineDataSet set : mChart.getLineData().getDataSets()) {
            if (set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    protected void drawDataSet(Canvas c, ILineDataSet set) {
        int count = set.getEntryCount();
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            pts[i * 2] = e.getXIndex();
            pts[i * 2 + 1] = e.getVal();
        }
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);

        Path line = new Path();
        line.moveTo(pts[0], pts[1]);
        for (int i = 1; i < count; i++) {
            line.lineTo(pts[i * 2], pts[i * 2 + 1]);
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(pts[count * 2 - 2], mViewPortHandler.contentBottom());
            fill.lineTo(pts[0], mViewPortHandler.contentBottom());
            fill.close();
            drawFill(c, set, fill);
        }
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setColor(set.getColor());
        mRenderPaint.setStrokeWidth(set.getLineWidth());
        c.drawPath(line, mRenderPaint);
        if (set.isDrawCirclesEnabled()) {
            drawCircles(c, set, pts);
        }
    }

    /**
     * Fills the closed area between the line and the content bottom.
     */
    protected void drawFill(Canvas c, ILineDataSet set, Path fillPath) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        mRenderPaint.setColor(set.getFillColor());
        mRenderPaint.setAlpha(FILL_ALPHA);
        c.drawPath(fillPath, mRenderPaint);
    }

    /**
     * Draws a circle on every point; pts holds the pixel pairs of the entries.
     */
    protected void drawCircles(Canvas c, ILineDataSet set, float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            drawCircle(c, set, pts[i], pts[i + 1]);
        }
    }

    protected void drawCircle(Canvas c, ILineDataSet set, float x, float y) {
        mRenderPaint.setStyle(Paint.Style.FILL);
        mRenderPaint.setColor(set.getCircleColor());
        c.drawCircle(x, y, set.getCircleRadius(), mRenderPaint);
        if (set.isDrawCircleHoleEnabled()) {
            mRenderPaint.setColor(Color.WHITE);
            c.drawCircle(x, y, set.getCircleRadius() / 2f, mRenderPaint);
        }
    }
}
