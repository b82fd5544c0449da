// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only what this app calls.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

/**
 * Told about the touch gestures made on a chart.
 */
public interface OnChartGestureListener {

    /**
     * A touch sequence ended (last finger up), after the given gesture.
     */
    void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    /**
     * A pinch zoomed the chart by these factors since the pinch began.
     */
    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    /**
     * A drag moved the chart by this many pixels since the finger went down; dX is positive
     * when dragging to the right, towards older values.
     */
    void onChartTranslate(MotionEvent me, float dX, float dY);
}
