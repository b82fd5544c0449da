/*
 * Line chart for intraday trend data with custom renderers, right-axis styling and a live price
 * point. setData resets the zoom limits and fits the screen; fitZoomToDayPoints or zoomAtX then
 * zoom so about X_SCALE_BASE points show. setFloatingPrice updates or appends the newest point per
 * minute label. It refits only when the price reaches the data's y range limits and the newest
 * point is on screen. dayPoints, set from outside, limits how far the fitted view can zoom out.
 */
package com.talrivex.magnifier.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultYAxisValueFormatter;

import java.util.List;

import unnamed.AppConstants;
import unnamed.ChartTouchListener;
import unnamed.Colors;
import unnamed.DateUtils;
import unnamed.TrendRenderer;
import unnamed.XAxisLabelBoxRenderer;
import unnamed.YAxisLabelBoxRenderer;

/**
 * 在LineChart基础上稍加修改
 */
public class TrendView extends LineChart {
    /**
     * Points visible at the initial zoom; zooming in is limited to about half that many.
     */
    public static final float X_SCALE_BASE = 100f;
    /**
     * A null or 0 value disables the extra zoom-out limit in fitZoomToDayPoints.
     */
    private Integer dayPoints;
    /**
     * Stays -1 until setFloatingPrice first appends a point for a new minute.
     */
    private float lastFloatingPrice = -1;

    public TrendView(Context context) {
        super(context);
    }

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();

        mAxisRight.setTextColor(Colors.Palette.slateBlue);
        mXAxis.setTextColor(Colors.Palette.slateBlue);

        mAxisRight.setTextSize(8f);
        mXAxis.setTextSize(8f);

        // init runs from the base constructors, so this renderer and the touch listener replace
        // the defaults before any drawing.
        mRenderer = new TrendRenderer(this, mAnimator, mViewPortHandler);

        mChartTouchListener = new ChartTouchListener(
                this, mViewPortHandler.getMatrixTouch());

        mAxisRendererRight = new YAxisLabelBoxRenderer(mViewPortHandler, mAxisRight,
                mRightAxisTransformer);

        mXAxisRenderer = new XAxisLabelBoxRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);

        mInfoPaint.setColor(Colors.Palette.gray);

        configureXAxis();
        configureYAxis();
    }

    public void setDayPoints(Integer dayPoints) {
        this.dayPoints = dayPoints;
    }

    public void setDecimals(int decimals) {
        mAxisRight.mDecimals = decimals;
        mAxisRight.setValueFormatter(new DefaultYAxisValueFormatter(mAxisRight.mDecimals));
    }

    @Override
    public void setNoDataText(String text) {
        super.setNoDataText(text);
        postInvalidate();
    }

    public void setNoDataTextColor(int color){
        mInfoPaint.setColor(color);
    }

    private void configureXAxis() {
        mXAxis.setAxisLineWidth(0.5f);
        mXAxis.setAxisLineColor(Color.rgb(220, 220, 220));
        mXAxis.setGridColor(Colors.Palette.darkGray);
        mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        mXAxis.setDrawGridLines(false);
    }

    private void configureYAxis() {
        mAxisLeft.setEnabled(false);
        mAxisRight.setGridColor(Colors.Palette.darkGray);
        mAxisRight.setEnabled(true);
        mAxisRight.setLabelCount(6, true);
        mAxisRight.setDrawGridLines(false);
        mAxisRight.setDrawAxisLine(true);
        mAxisRight.setAxisLineWidth(0.5f);
        mAxisRight.setAxisLineColor(Color.rgb(220, 220, 220));
        mAxisRight.setDrawLimitLinesBehindData(false);
        mAxisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        mAxisRight.mDecimals = 2;
        mAxisRight.setValueFormatter(new DefaultYAxisValueFormatter(mAxisRight.mDecimals));
        mAxisRight.setDrawLimitLinesBehindData(true);
    }

    public void applyChartStyle() {
        setDrawGridBackground(false);
        setDescription("");
        setTouchEnabled(true);
        setDragEnabled(true);
        setScaleEnabled(true);
        setPinchZoom(true);

        // whether to enable zoom on the Y axis
        setScaleYEnabled(true);

        setAutoScaleMinMaxEnabled(true);

        setHighlightPerDragEnabled(true);
        setHighlightPerTapEnabled(true);

        setDoubleTapToZoomEnabled(false);

        setLogEnabled(AppConstants.IS_DEBUG);
        Legend l = getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setEnabled(false);
    }

    public LineDataSet createLineDataSet(List<Entry> values) {
        LineDataSet mLineRightDataSet = new LineDataSet(values, "DataSet 1");

        mLineRightDataSet.enableDashedHighlightLine(5f, 5f, 0f);
        mLineRightDataSet.setColor(Colors.Palette.slateBlue);
        mLineRightDataSet.setLineWidth(1f);
        mLineRightDataSet.setValueTextSize(9f);
        mLineRightDataSet.setDrawCircles(true);
        mLineRightDataSet.setCircleRadius(2f);
        mLineRightDataSet.setDrawCircleHole(false);
        mLineRightDataSet.setCircleColor(Colors.Palette.slateBlue);
        mLineRightDataSet.setDrawFilled(true);
        mLineRightDataSet.setFillColor(Color.rgb(144, 164, 210));

        mLineRightDataSet.setHighlightLineWidth(1f);

        mLineRightDataSet.setDrawValues(false);

        mLineRightDataSet.setHighLightColor(Colors.Palette.slateBlue);

        return mLineRightDataSet;
    }

    @Override
    public void setData(LineData data) {
        // Each new data set widens the x-scale limits and fits the screen, dropping any earlier
        // zoom, so fitZoomToDayPoints has to run afterwards to restore the default view.
        super.setData(data);

        mViewPortHandler.setMinMaxScaleX(0.01f, 1000);
        setScaleXEnabled(true);

        fitScreen();
    }

    public void fitZoomToDayPoints() {
        int cnt = getLineData().getXValCount();

        // Worked example: 300 labels give limits of 1 to 6, so at least 50 points stay visible,
        // and a zoom of 3 then shows about 100 points from the fitted view.
        mViewPortHandler.setMinMaxScaleX(1f, cnt / X_SCALE_BASE * 2);

        float xScale = cnt / X_SCALE_BASE;
        zoom(xScale, 1.0f, mViewPortHandler.contentRight(), mViewPortHandler.contentBottom() / 2.0f);

        mViewPortHandler.setMaximumScaleY(1.2f);

        if(dayPoints != null && dayPoints != 0){
            // cnt / dayPoints uses integer division before the doubling. With 300 labels and
            // dayPoints 150 the result is 4, capping zoom-out at about 75 points. With dayPoints
            // above cnt the result is 0 and the limit is skipped.
            xScale = cnt / dayPoints * 2;
            if(xScale > 1) {
                mViewPortHandler.setMinMaxScaleX(xScale, cnt / X_SCALE_BASE * 2);
            }
        }
        postInvalidateDelayed(20);
    }

    /**
     * Applies the same limits and zoom as fitZoomToDayPoints, without the dayPoints limit or the
     * delayed redraw, pivoting at x times the right content edge.
     */
    public void zoomAtX(float x){
        int cnt = getLineData().getXValCount();

        mViewPortHandler.setMinMaxScaleX(1f, cnt / X_SCALE_BASE * 2);

        float xScale = cnt / X_SCALE_BASE;
        zoom(xScale, 1.0f, mViewPortHandler.contentRight() * x, mViewPortHandler.contentBottom() / 2.0f);

        mViewPortHandler.setMaximumScaleY(1.2f);

    }

    public void setFloatingPrice(float price,long dateTime){
        LineData data = getLineData();
        // Does nothing without data or with an empty first data set. New prices are matched to the
        // last entry by their HH:mm label.
        if(data != null) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(0);
            int cnt = set.getEntryCount();
            if(cnt == 0){
                return;
            }
            String localTime = DateUtils.format(dateTime, "HH:mm");
            if (localTime.equals(data.getXVals().get(cnt - 1))){
                // Same minute: the last point is replaced by the new price at index cnt - 1.
                set.removeLast();
                set.addEntry(new Entry(price, cnt - 1));
            }
            else{
                // The new point takes the spare label after the data, labelled with the new
                // minute. A point appended earlier for a floating price, which holds that label
                // while the data has not been set again, is dropped before the new one is added.
                int index = cnt;
                if(lastFloatingPrice != -1 && cnt == data.getXValCount()){
                    set.removeLast();
                    index = cnt - 1;
                }
                set.addEntry(new Entry(price, index));
                // The label list must already reach index, because List.set cannot append.
                data.getXVals().set(index,localTime);
                lastFloatingPrice = price;
            }

            // cnt is the entry count before this update. When the price reaches the data's current
            // max or min and the view shows index cnt or beyond, the data is set again and
            // refitted so the axis covers the price. Otherwise only a redraw is posted, and the
            // user's zoom and scroll are left alone.
            if(price >= data.getYMax() || price <= data.getYMin()){
                if(getHighestVisibleXIndex() >= cnt){
                    setData(data);
                    fitZoomToDayPoints();
                }
                else{
                    postInvalidate();
                }
            }
            else{
                postInvalidate();
            }
        }
    }
}
