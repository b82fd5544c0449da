// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Drags the chart with one finger, zooms it with two and highlights the tapped entry (a tap on
 * the highlighted one clears it), as the chart's settings allow.
 */
public class BarLineChartTouchListener extends ChartTouchListener {

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    /** A pinch ended while a finger is still down: the rest of the sequence is ignored. */
    private static final int MODE_DONE = 3;

    protected final Matrix mMatrix;
    protected final Matrix mSavedMatrix = new Matrix();
    private final float mTouchSlop;
    private int mMode = MODE_NONE;
    private float mStartX;
    private float mStartY;
    private float mStartDist;
    private float mStartDistX;
    private float mStartDistY;
    private float mMidX;
    private float mMidY;

    /**
     * @param touchMatrix the chart's zoom matrix, from ViewPortHandler.getMatrixTouch
     */
    public BarLineChartTouchListener(BarLineChartBase<?> chart, Matrix touchMatrix) {
        super(chart);
        mMatrix = touchMatrix;
        mTouchSlop = ViewConfiguration.get(chart.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastGesture = ChartGesture.NONE;
                mMode = MODE_NONE;
                mSavedMatrix.set(mMatrix);
                mStartX = e.getX();
                mStartY = e.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mMode != MODE_DONE && e.getPointerCount() >= 2
                        && (mChart.isScaleXEnabled() || mChart.isScaleYEnabled())) {
                    startZoom(e);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_ZOOM) {
                    zoom(e);
                } else if (mMode == MODE_DRAG) {
                    drag(e);
                } else if (mMode == MODE_NONE && mChart.isDragEnabled()
                        && Math.hypot(e.getX() - mStartX, e.getY() - mStartY) > mTouchSlop) {
                    // This stub always pans once the finger passes the slop, even when the chart
                    // is fully zoomed out with no drag offset, whereas MPAndroidChart instead
                    // highlights the entry under the finger in that case if highlight per drag is
                    // enabled.
                    mMode = MODE_DRAG;
                    mLastGesture = ChartGesture.DRAG;
                    disallowParentIntercept();
                    drag(e);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mMode == MODE_ZOOM) {
                    mMode = MODE_DONE;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The view stops where the finger left it, since this stub keeps no velocity
                // tracker, unlike MPAndroidChart, which keeps the chart scrolling and slowing down
                // after a fling when drag deceleration is enabled.
                mMode = MODE_NONE;
                endAction(e);
                break;
            default:
                break;
        }
        return true;
    }

    private void startZoom(MotionEvent e) {
        ViewPortHandler vph = mChart.getViewPortHandler();
        mStartDistX = Math.abs(e.getX(0) - e.getX(1));
        mStartDistY = Math.abs(e.getY(0) - e.getY(1));
        mStartDist = (float) Math.hypot(mStartDistX, mStartDistY);
        if (mStartDist > mTouchSlop) {
            mSavedMatrix.set(mMatrix);
            mMidX = (e.getX(0) + e.getX(1)) / 2f - vph.contentLeft();
            mMidY = (e.getY(0) + e.getY(1)) / 2f - vph.contentTop();
            mMode = MODE_ZOOM;
            mLastGesture = ChartGesture.PINCH_ZOOM;
            disallowParentIntercept();
        }
    }

    private void zoom(MotionEvent e) {
        float distX = Math.abs(e.getX(0) - e.getX(1));
        float distY = Math.abs(e.getY(0) - e.getY(1));
        float scaleX;
        float scaleY;
        if (mChart.isPinchZoomEnabled()) {
            scaleX = (float) Math.hypot(distX, distY) / mStartDist;
            scaleY = scaleX;
        } else {
            scaleX = mStartDistX > mTouchSlop ? distX / mStartDistX : 1f;
            scaleY = mStartDistY > mTouchSlop ? distY / mStartDistY : 1f;
        }
        if (!mChart.isScaleXEnabled()) {
            scaleX = 1f;
        }
        if (!mChart.isScaleYEnabled()) {
            scaleY = 1f;
        }
        mMatrix.set(mSavedMatrix);
        mMatrix.postScale(scaleX, scaleY, mMidX, mMidY);
        mChart.getViewPortHandler().refresh(mMatrix, mChart, true);
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartScale(e, scaleX, scaleY);
        }
    }

    private void drag(MotionEvent e) {
        float dX = e.getX() - mStartX;
        float dY = e.getY() - mStartY;
        mMatrix.set(mSavedMatrix);
        mMatrix.postTranslate(dX, dY);
        mChart.getViewPortHandler().refresh(mMatrix, mChart, true);
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartTranslate(e, dX, dY);
        }
    }

    protected void disallowParentIntercept() {
        ViewParent parent = mChart.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        if (!mChart.isHighlightPerTapEnabled()) {
            return false;
        }
        Highlight h = mChart.getHighlightByTouchPoint(e.getX(), e.getY());
        Highlight current = mChart.getHighlighted();
        if (h == null || (current != null && current.getXIndex() == h.getXIndex()
                && current.getDataSetIndex() == h.getDataSetIndex())) {
            mChart.highlightValue(null, true);
        } else {
            mChart.highlightValue(h, true);
        }
        return true;
    }
}
