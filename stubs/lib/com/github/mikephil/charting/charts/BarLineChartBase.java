// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart of values over x indices with an x axis below and a y axis on each side. It keeps its
 * data and draws it each frame through mRenderer, within the part of the x range that the
 * zoom shows. Subclasses set mRenderer in init, which the constructors call.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    private static final String LOG_TAG = "MPAndroidChart";

    protected T mData;
    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected Legend mLegend;
    protected ViewPortHandler mViewPortHandler;
    protected ChartAnimator mAnimator;
    protected DataRenderer mRenderer;
    protected XAxisRenderer mXAxisRenderer;
    protected YAxisRenderer mAxisRendererLeft;
    protected YAxisRenderer mAxisRendererRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected ChartTouchListener mChartTouchListener;
    /** Paint of the text shown while there is no data. */
    protected Paint mInfoPaint;
    /** Smallest x value at no zoom. */
    protected float mXChartMin;
    /** Width of the x range at no zoom. */
    protected float mDeltaX = 1f;

    private Paint mDescPaint;
    private Paint mGridBackgroundPaint;
    private Paint mBorderPaint;
    private String mNoDataText = "No chart data available.";
    private String mDescription = "";
    private boolean mDrawGridBackground;
    private boolean mDrawBorders;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoom;
    private boolean mAutoScaleMinMaxEnabled;
    private boolean mHighlightPerTapEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mLogEnabled;
    private Highlight mHighlight;
    private OnChartValueSelectedListener mSelectionListener;
    private OnChartGestureListener mGestureListener;

    public BarLineChartBase(Context context) {
        super(context);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Creates the axes, the view port, the transformers, the axis renderers and the touch
     * listener; subclasses add their data renderer and may replace any of these afterwards.
     */
    protected void init() {
        mViewPortHandler = new ViewPortHandler();
        mAnimator = new ChartAnimator();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLegend = new Legend();
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mChartTouchListener = new BarLineChartTouchListener(this, mViewPortHandler.getMatrixTouch());

        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12f));
        mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        mDescPaint.setTextSize(Utils.convertDpToPixel(9f));
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mViewPortHandler.setChartDimens(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getYValCount() == 0) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        prepareFrame(true);
        if (mDrawGridBackground) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
        }
        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mAxisRendererRight.renderGridLines(canvas);

        Highlight h = currentHighlight();
        int save = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        mRenderer.drawData(canvas);
        if (h != null) {
            mRenderer.drawHighlighted(canvas, h);
        }
        canvas.restoreToCount(save);

        if (mDrawBorders) {
            canvas.drawRect(mViewPortHandler.getContentRect(), mBorderPaint);
        }
        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererRight.renderAxisLine(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mAxisRendererRight.renderAxisLabels(canvas);
        if (h != null) {
            mXAxisRenderer.renderHighlight(canvas, h);
            mAxisRendererLeft.renderHighlight(canvas, h);
            mAxisRendererRight.renderHighlight(canvas, h);
        }
        if (!TextUtils.isEmpty(mDescription)) {
            float pad = Utils.convertDpToPixel(5f);
            canvas.drawText(mDescription, getWidth() - pad, getHeight() - pad, mDescPaint);
        }
    }

    /**
     * Lays out the content area, the axis ranges and the value-to-pixel mappings for the current
     * data and zoom; with autoScale the y ranges are then fitted to the entries in view, if
     * setAutoScaleMinMaxEnabled asks for it. The room for the y labels is measured on the whole
     * data, so it stays put while zooming.
     */
    private void prepareFrame(boolean autoScale) {
        calcYRange(mAxisLeft, Integer.MIN_VALUE, Integer.MAX_VALUE);
        calcYRange(mAxisRight, Integer.MIN_VALUE, Integer.MAX_VALUE);
        float pad = Utils.convertDpToPixel(5f);
        float top = Math.max(pad, Math.max(mAxisRendererLeft.getLabelHeight(), mAxisRendererRight.getLabelHeight()) / 2f);
        mViewPortHandler.restrainViewPort(pad + mAxisRendererLeft.getRequiredWidth(), top,
                pad + mAxisRendererRight.getRequiredWidth(), pad + mXAxisRenderer.getRequiredHeight());
        prepareValuePx();
        if (autoScale && mAutoScaleMinMaxEnabled) {
            int from = lowestVisibleXIndex();
            int to = highestVisibleXIndex();
            calcYRange(mAxisLeft, from, to);
            calcYRange(mAxisRight, from, to);
            prepareValuePx();
        }
        mXAxis.setValues(mData.getXVals());
    }

    /**
     * Sets the axis range from the entries with x index in [from, to] of the sets plotted against
     * it (of all sets if none is), with a tenth of the span spare above and below. The range is
     * kept when no entry lies there.
     */
    private void calcYRange(YAxis axis, int from, int to) {
        boolean anyOnAxis = false;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            anyOnAxis |= set.getAxisDependency() == axis.getAxisDependency();
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (!anyOnAxis || set.getAxisDependency() == axis.getAxisDependency()) {
                set.calcMinMax(from, to);
                min = Math.min(min, set.getYMin());
                max = Math.max(max, set.getYMax());
            }
        }
        if (min > max) {
            return;
        }
        float space = max > min ? (max - min) * 0.1f : Math.max(Math.abs(max) * 0.01f, 0.01f);
        axis.setRange(min - space, max + space);
    }

    private void prepareValuePx() {
        calcXRange(mData.getXValCount());
        mLeftAxisTransformer.prepareMatrixValuePx(mXChartMin, mDeltaX, mAxisLeft.mAxisMinimum, mAxisLeft.mAxisRange);
        mRightAxisTransformer.prepareMatrixValuePx(mXChartMin, mDeltaX, mAxisRight.mAxisMinimum, mAxisRight.mAxisRange);
    }

    /**
     * Sets mXChartMin and mDeltaX, the x range at no zoom: here from the first x index to the last.
     */
    protected void calcXRange(int xValCount) {
        mXChartMin = 0f;
        mDeltaX = Math.max(xValCount - 1, 1);
    }

    /**
     * The highlight moved onto its entry's current value, or null if there is none.
     */
    private Highlight currentHighlight() {
        if (mHighlight == null || mHighlight.getDataSetIndex() >= mData.getDataSetCount()) {
            return null;
        }
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        int index = set.getEntryIndex(mHighlight.getXIndex());
        if (index < 0) {
            return null;
        }
        Entry e = set.getEntryForIndex(index);
        return new Highlight(e.getXIndex(), mHighlight.getDataSetIndex(), e.getVal());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mChartTouchListener == null || mData == null || !mTouchEnabled) {
            return false;
        }
        return mChartTouchListener.onTouch(this, event);
    }

    public T getData() {
        return mData;
    }

    /**
     * Sets the data, lays the chart out for it and redraws. The zoom and any highlight are kept.
     */
    public void setData(T data) {
        mData = data;
        if (data != null) {
            data.calcMinMax();
            prepareFrame(false);
            if (mLogEnabled) {
                Log.i(LOG_TAG, "Data set: " + data.getXValCount() + " x values, " + data.getYValCount() + " entries");
            }
        }
        invalidate();
    }

    /**
     * Drops the data and the highlight; the no-data text shows until new data is set.
     */
    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    /**
     * Resets the zoom to show the whole x range, within the scale limits.
     */
    public void fitScreen() {
        mViewPortHandler.refresh(new Matrix(), this, true);
    }

    /**
     * Multiplies the current zoom by scaleX and scaleY around the view point (x, y).
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        Matrix m = new Matrix(mViewPortHandler.getMatrixTouch());
        m.postScale(scaleX, scaleY, x - mViewPortHandler.contentLeft(), y - mViewPortHandler.contentTop());
        mViewPortHandler.refresh(m, this, true);
    }

    /**
     * The first x index wholly in view.
     */
    public int getLowestVisibleXIndex() {
        if (mData != null) {
            prepareFrame(false);
        }
        return lowestVisibleXIndex();
    }

    /**
     * The last x index in view, at most the last x value's index.
     */
    public int getHighestVisibleXIndex() {
        prepareFrame(false);
        return highestVisibleXIndex();
    }

    private int lowestVisibleXIndex() {
        float[] pts = {mViewPortHandler.contentLeft(), 0f};
        mLeftAxisTransformer.pixelsToValue(pts);
        return Math.max(0, (int) Math.ceil(pts[0] - 1e-3f));
    }

    private int highestVisibleXIndex() {
        float[] pts = {mViewPortHandler.contentRight(), 0f};
        mLeftAxisTransformer.pixelsToValue(pts);
        return Math.min(mData.getXValCount() - 1, (int) Math.floor(pts[0] + 1e-3f));
    }

    /**
     * The entry nearest to a touch: the x index under it, and of the sets allowing highlights the
     * one whose entry there is closest vertically. Null without data.
     */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        prepareFrame(true);
        float[] pts = {x, y};
        mLeftAxisTransformer.pixelsToValue(pts);
        int xIndex = Math.round(pts[0]);
        Highlight best = null;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            int index = set.getEntryIndex(xIndex);
            if (!set.isHighlightEnabled() || index < 0) {
                continue;
            }
            Entry e = set.getEntryForIndex(index);
            float[] px = {e.getXIndex(), e.getVal()};
            getTransformer(set.getAxisDependency()).pointValuesToPixel(px);
            if (Math.abs(px[1] - y) < bestDist) {
                bestDist = Math.abs(px[1] - y);
                best = new Highlight(e.getXIndex(), i, e.getVal());
            }
        }
        return best;
    }

    /**
     * Highlights the entry nearest to h's x index in h's data set, or clears the highlight when h
     * is null. With callListener the selection listener is told, with the entry before the
     * selected one (null for the first) and the selected one.
     */
    public void highlightValue(Highlight h, boolean callListener) {
        mHighlight = h;
        if (callListener && mSelectionListener != null) {
            if (h == null) {
                mSelectionListener.onNothingSelected();
            } else {
                IDataSet<? extends Entry> set = mData.getDataSetByIndex(h.getDataSetIndex());
                int index = set.getEntryIndex(h.getXIndex());
                Entry previous = index > 0 ? set.getEntryForIndex(index - 1) : null;
                mSelectionListener.onValueSelected(previous, set.getEntryForIndex(index), h.getDataSetIndex(), h);
            }
        }
        invalidate();
    }

    /**
     * The highlight as last set, or null.
     */
    public Highlight getHighlighted() {
        return mHighlight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        mGestureListener = l;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    /**
     * Text shown while there is no data, drawn with mInfoPaint.
     */
    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    /**
     * Text drawn at the bottom right; empty for none.
     */
    public void setDescription(String desc) {
        mDescription = desc;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return mScaleYEnabled;
    }

    /**
     * With pinch zoom both axes scale together; without it each follows the fingers' spread
     * along it.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoom;
    }

    /**
     * Fits the y axes to the entries in view on every frame instead of to all entries.
     */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return mHighlightPerTapEnabled;
    }

    /**
     * Whether a drag may move the highlight; the default touch listener only pans, a subclass
     * of it may use this.
     */
    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return mHighlightPerDragEnabled;
    }

    /**
     * Draws on a hardware layer, or on a software one when false.
     */
    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Logs each data set on the chart when on.
     */
    public void setLogEnabled(boolean enabled) {
        mLogEnabled = enabled;
    }

    /**
     * Double taps never zoom in this stand-in; the app turns that zoom off.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /**
     * Drags stop where the finger lifts; no fling is run.
     */
    public void setDragDecelerationEnabled(boolean enabled) {
    }

    /**
     * Only matters for bar charts, which the app has none of.
     */
    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    /**
     * The chart holds no drawables, so there is nothing to unbind when it is detached.
     */
    public void setUnbindEnabled(boolean enabled) {
    }
}
