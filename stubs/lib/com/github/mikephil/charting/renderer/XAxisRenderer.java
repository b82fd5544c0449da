// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws the x axis line, its grid lines and its labels below the content.
 */
public class XAxisRenderer {

    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLinePaint = new Paint();
    /** Gap between the content bottom and the labels. */
    protected final float mYOffset = Utils.convertDpToPixel(4f);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Room the labels need below the content.
     */
    public float getRequiredHeight() {
        if (!mXAxis.isEnabled()) {
            return 0f;
        }
        mLabelPaint.setTextSize(mXAxis.getTextSize());
        Paint.FontMetrics fm = mLabelPaint.getFontMetrics();
        return mYOffset + fm.descent - fm.ascent;
    }

    /**
     * Indices of the labels to draw: {first, last, step}, the first being a multiple of the
     * step so labels stay in place while the chart is dragged.
     */
    protected int[] visibleLabelRange() {
        List<String> values = mXAxis.getValues();
        float[] pts = {mViewPortHandler.contentLeft(), 0f, mViewPortHandler.contentRight(), 0f, 0f, 0f, 1f, 0f};
        mTrans.pixelsToValue(pts);
        int from = Math.max(0, (int) Math.ceil(pts[0] - 1e-3f));
        int to = Math.min(values.size() - 1, (int) Math.floor(pts[2] + 1e-3f));
        int step;
        if (mXAxis.getLabelsToSkip() >= 0) {
            step = mXAxis.getLabelsToSkip() + 1;
        } else {
            float[] unit = {0f, 0f, 1f, 0f};
            mTrans.pointValuesToPixel(unit);
            float widest = 0f;
            for (int i = from; i <= to; i++) {
                if (values.get(i) != null) {
                    widest = Math.max(widest, mLabelPaint.measureText(values.get(i)));
                }
            }
            step = Math.max(1, (int) Math.ceil(widest * 1.5f / Math.max(unit[2] - unit[0], 1e-3f)));
        }
        int first = (from + step - 1) / step * step;
        return new int[] {first, to, step};
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || mXAxis.getValues() == null) {
            return;
        }
        mLabelPaint.setTextSize(mXAxis.getTextSize());
        mLabelPaint.setColor(mXAxis.getTextColor());
        // Labels always sit below the content here, whatever the axis position; the library places
        // them by XAxisPosition, which is top by default.
        float baseline = mViewPortHandler.contentBottom() + mYOffset - mLabelPaint.getFontMetrics().ascent;
        List<String> values = mXAxis.getValues();
        int[] range = visibleLabelRange();
        float[] pt = new float[2];
        for (int i = range[0]; i <= range[1]; i += range[2]) {
            String label = values.get(i);
            if (label == null || label.isEmpty()) {
                continue;
            }
            pt[0] = i;
            mTrans.pointValuesToPixel(pt);
            float x = pt[0];
            // Every label is clamped inside the chart width here, while the library shifts only
            // the first and last labels.
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                float half = mLabelPaint.measureText(label) / 2f;
                x = Math.max(half, Math.min(x, mViewPortHandler.getChartWidth() - half));
            }
            c.drawText(label, x, baseline, mLabelPaint);
        }
    }

    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled() || mXAxis.getValues() == null) {
            return;
        }
        mLinePaint.setColor(mXAxis.getGridColor());
        // Always 1 pixel, where the library uses the axis's grid line width.
        mLinePaint.setStrokeWidth(1f);
        int[] range = visibleLabelRange();
        float[] pt = new float[2];
        for (int i = range[0]; i <= range[1]; i += range[2]) {
            pt[0] = i;
            mTrans.pointValuesToPixel(pt);
            c.drawLine(pt[0], mViewPortHandler.contentTop(), pt[0], mViewPortHandler.contentBottom(), mLinePaint);
        }
    }

    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) {
            return;
        }
        mLinePaint.setColor(mXAxis.getAxisLineColor());
        mLinePaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
                mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mLinePaint);
    }

    /**
     * Called while an entry is highlighted. The library marks nothing on the axis; subclasses may.
     */
    public void renderHighlight(Canvas c, Highlight h) {
    }
}
