// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

/**
 * The chart's content area and its zoom. The touch matrix scales and moves the content in pixels
 * relative to the content's top left corner; its limits keep the data covering the whole area.
 */
public class ViewPortHandler {

    private final RectF mContentRect = new RectF();
    private final Matrix mMatrixTouch = new Matrix();
    private final float[] mValues = new float[9];
    private float mChartWidth;
    private float mChartHeight;
    private float mMinScaleX = 1f;
    private float mMaxScaleX = Float.MAX_VALUE;
    private float mMaxScaleY = Float.MAX_VALUE;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    /**
     * Sets the content area from the offsets around it (empty while the chart has no room). When
     * its size changes the translation is
     * scaled along, so the same part of the data stays in view; a zoom made before the chart had
     * a size shows the right end, where the newest values are.
     */
    public void restrainViewPort(float left, float top, float right, float bottom) {
        float oldWidth = mContentRect.width();
        float oldHeight = mContentRect.height();
        mContentRect.set(left, top, Math.max(left, mChartWidth - right), Math.max(top, mChartHeight - bottom));
        float width = mContentRect.width();
        float height = mContentRect.height();
        if (width == oldWidth && height == oldHeight) {
            return;
        }
        mMatrixTouch.getValues(mValues);
        mValues[Matrix.MTRANS_X] = oldWidth > 0 ? mValues[Matrix.MTRANS_X] * width / oldWidth
                : -width * (mValues[Matrix.MSCALE_X] - 1);
        mValues[Matrix.MTRANS_Y] = oldHeight > 0 ? mValues[Matrix.MTRANS_Y] * height / oldHeight : 0;
        mMatrixTouch.setValues(mValues);
        limitTransAndScale();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    /**
     * The live zoom matrix; the touch listener edits it and hands it back through refresh.
     */
    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }

    /**
     * Takes the given zoom, brings it within the limits and redraws the chart if asked.
     */
    public void refresh(Matrix newMatrix, View chart, boolean invalidate) {
        mMatrixTouch.set(newMatrix);
        limitTransAndScale();
        if (invalidate) {
            chart.invalidate();
        }
    }

    /**
     * Sets how far the x axis may be zoomed out (min) and in (max). A minimum below 1 lets the
     * data take less than the full width, from the left.
     */
    public void setMinMaxScaleX(float minScaleX, float maxScaleX) {
        mMinScaleX = minScaleX;
        mMaxScaleX = maxScaleX;
        limitTransAndScale();
    }

    public void setMaximumScaleY(float maxScaleY) {
        mMaxScaleY = maxScaleY;
        limitTransAndScale();
    }

    private void limitTransAndScale() {
        mMatrixTouch.getValues(mValues);
        float scaleX = Math.min(Math.max(mValues[Matrix.MSCALE_X], mMinScaleX), mMaxScaleX);
        float scaleY = Math.min(Math.max(mValues[Matrix.MSCALE_Y], 1f), mMaxScaleY);
        mValues[Matrix.MSCALE_X] = scaleX;
        mValues[Matrix.MSCALE_Y] = scaleY;
        mValues[Matrix.MTRANS_X] = limitTrans(mValues[Matrix.MTRANS_X], scaleX, mContentRect.width());
        mValues[Matrix.MTRANS_Y] = limitTrans(mValues[Matrix.MTRANS_Y], scaleY, mContentRect.height());
        mMatrixTouch.setValues(mValues);
    }

    private static float limitTrans(float trans, float scale, float size) {
        return scale > 1f ? Math.min(Math.max(trans, -size * (scale - 1f)), 0f) : 0f;
    }
}
