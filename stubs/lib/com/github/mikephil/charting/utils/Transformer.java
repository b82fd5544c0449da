// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;

/**
 * Maps chart values (x index, y value) to view pixels and back, through the value range of one
 * axis, the zoom of the view port and the content offset.
 */
public class Transformer {

    protected final ViewPortHandler mViewPortHandler;
    private final float[] mTouch = new float[9];
    private float mXChartMin;
    private float mPxPerX;
    private float mYChartMax;
    private float mPxPerY;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /**
     * Fits the x range [xChartMin, xChartMin + deltaX] to the content width and the y range
     * [yChartMin, yChartMin + deltaY] to its height, the largest y at the top.
     */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float yChartMin, float deltaY) {
        mXChartMin = xChartMin;
        mPxPerX = mViewPortHandler.contentWidth() / deltaX;
        mYChartMax = yChartMin + deltaY;
        mPxPerY = mViewPortHandler.contentHeight() / deltaY;
    }

    /**
     * Turns (x, y) value pairs into pixel pairs in place.
     */
    public void pointValuesToPixel(float[] pts) {
        mViewPortHandler.getMatrixTouch().getValues(mTouch);
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float x = (pts[i] - mXChartMin) * mPxPerX;
            float y = (mYChartMax - pts[i + 1]) * mPxPerY;
            pts[i] = x * mTouch[Matrix.MSCALE_X] + mTouch[Matrix.MTRANS_X] + mViewPortHandler.contentLeft();
            pts[i + 1] = y * mTouch[Matrix.MSCALE_Y] + mTouch[Matrix.MTRANS_Y] + mViewPortHandler.contentTop();
        }
    }

    /**
     * Turns pixel pairs into (x, y) value pairs in place.
     */
    public void pixelsToValue(float[] pts) {
        mViewPortHandler.getMatrixTouch().getValues(mTouch);
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float x = (pts[i] - mViewPortHandler.contentLeft() - mTouch[Matrix.MTRANS_X]) / mTouch[Matrix.MSCALE_X];
            float y = (pts[i + 1] - mViewPortHandler.contentTop() - mTouch[Matrix.MTRANS_Y]) / mTouch[Matrix.MSCALE_Y];
            pts[i] = mXChartMin + x / mPxPerX;
            pts[i + 1] = mYChartMax - y / mPxPerY;
        }
    }
}
