// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws a chart's data and its highlight inside the content area.
 */
public abstract class DataRenderer {

    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BarLineChartBase<?> mBaseChart;

    public DataRenderer(BarLineChartBase<?> chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mBaseChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mHighlightPaint.setStyle(Paint.Style.STROKE);
    }

    public abstract void drawData(Canvas c);

    /**
     * Draws a vertical and a horizontal line crossing at the highlighted entry, in its data set's
     * highlight style.
     */
    public void drawHighlighted(Canvas c, Highlight h) {
        // Unlike the library, which takes an array of highlights and checks the vertical and
        // horizontal indicator flags apart, this stub takes one highlight and always draws both
        // lines.
        IDataSet<? extends Entry> set = mBaseChart.getData().getDataSetByIndex(h.getDataSetIndex());
        if (!set.isHighlightEnabled() || !set.isDrawHighlightIndicators()) {
            return;
        }
        float[] pt = {h.getXIndex(), h.getValue()};
        mBaseChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pt);
        mHighlightPaint.setColor(set.getHighLightColor());
        mHighlightPaint.setStrokeWidth(set.getHighlightLineWidth());
        mHighlightPaint.setPathEffect(set.getDashPathEffectHighlight());
        Path path = new Path();
        path.moveTo(pt[0], mViewPortHandler.contentTop());
        path.lineTo(pt[0], mViewPortHandler.contentBottom());
        path.moveTo(mViewPortHandler.contentLeft(), pt[1]);
        path.lineTo(mViewPortHandler.contentRight(), pt[1]);
        c.drawPath(path, mHighlightPaint);
    }
}
