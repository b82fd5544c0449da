// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws a y axis: its line at the content edge, its grid lines and its labels outside the
 * content, evenly spaced over the values in view.
 */
public class YAxisRenderer {

    protected final ViewPortHandler mViewPortHandler;
    protected final YAxis mYAxis;
    protected final Transformer mTrans;
    protected final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLinePaint = new Paint();
    /** Gap between the content edge and the labels. */
    protected final float mXOffset = Utils.convertDpToPixel(3f);

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mYAxis = yAxis;
        mTrans = trans;
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    protected boolean isRight() {
        return mYAxis.getAxisDependency() == YAxis.AxisDependency.RIGHT;
    }

    /**
     * Works out the label values, from the lowest to the highest value in view.
     */
    public void computeAxis() {
        float[] pts = {0f, mViewPortHandler.contentBottom(), 0f, mViewPortHandler.contentTop()};
        mTrans.pixelsToValue(pts);
        int count = mYAxis.getLabelCount();
        float[] entries = new float[count];
        for (int i = 0; i < count; i++) {
            entries[i] = pts[1] + (pts[3] - pts[1]) * i / (count - 1);
        }
        mYAxis.mEntries = entries;
    }

    /**
     * Room the labels need beside the content, measured on the labels of the axis extremes.
     */
    public float getRequiredWidth() {
        if (!mYAxis.isEnabled()) {
            return 0f;
        }
        mLabelPaint.setTextSize(mYAxis.getTextSize());
        float min = mLabelPaint.measureText(mYAxis.getValueFormatter().getFormattedValue(mYAxis.mAxisMinimum, mYAxis));
        float max = mLabelPaint.measureText(mYAxis.getValueFormatter().getFormattedValue(mYAxis.mAxisMaximum, mYAxis));
        return Math.max(min, max) + 2f * mXOffset;
    }

    /**
     * Height of one label line.
     */
    public float getLabelHeight() {
        mLabelPaint.setTextSize(mYAxis.getTextSize());
        Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    public void renderAxisLabels(Canvas c) {
        if (!mYAxis.isEnabled()) {
            return;
        }
        computeAxis();
        mLabelPaint.setTextSize(mYAxis.getTextSize());
        mLabelPaint.setColor(mYAxis.getTextColor());
        mLabelPaint.setTextAlign(isRight() ? Paint.Align.LEFT : Paint.Align.RIGHT);
        float x = isRight() ? mViewPortHandler.contentRight() + mXOffset : mViewPortHandler.contentLeft() - mXOffset;
        Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
        float[] pt = new float[2];
        for (int i = 0; i < mYAxis.mEntries.length; i++) {
            pt[1] = mYAxis.mEntries[i];
            mTrans.pointValuesToPixel(pt);
            c.drawText(mYAxis.getFormattedLabel(i), x, pt[1] - (fm.ascent + fm.descent) / 2f, mLabelPaint);
        }
    }

    public void renderGridLines(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) {
            return;
        }
        computeAxis();
        mLinePaint.setColor(mYAxis.getGridColor());
        mLinePaint.setStrokeWidth(1f);
        float[] pt = new float[2];
        for (float value : mYAxis.mEntries) {
            pt[1] = value;
            mTrans.pointValuesToPixel(pt);
            c.drawLine(mViewPortHandler.contentLeft(), pt[1], mViewPortHandler.contentRight(), pt[1], mLinePaint);
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) {
            return;
        }
        mLinePaint.setColor(mYAxis.getAxisLineColor());
        mLinePaint.setStrokeWidth(mYAxis.getAxisLineWidth());
        float x = isRight() ? mViewPortHandler.contentRight() : mViewPortHandler.contentLeft();
        c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mLinePaint);
    }

    /**
     * Called while an entry is highlighted. The library marks nothing on the axis; subclasses may.
     */
    public void renderHighlight(Canvas c, Highlight h) {
    }
}
