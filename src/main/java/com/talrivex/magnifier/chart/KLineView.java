/*
 * Extends the library candlestick chart with custom renderers, right-axis styling and a live
 * latest candle. Callers build a set with createCandleDataSet or pass labels and entries to
 * setData, then call fitZoomToData or zoomAtX to show about DEFAULT_VISIBLE_COUNT candles. Zooming
 * is then bounded between MAX_VISIBLE_COUNT and ten candles. latestModel is a KLineModel merged
 * into the last data set, either replacing the last candle of the same time or appended after it,
 * and latestModelInSet records that the merge happened. setFloatingPrice then edits that model's
 * close price in place and redraws.
 */
package com.talrivex.magnifier.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.formatter.DefaultYAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.talrivex.magnifier.model.chart.KLineModel;

import java.util.List;

import unnamed.AppConstants;
import unnamed.CandleRenderer;
import unnamed.ChartTouchListener;
import unnamed.Colors;
import unnamed.XAxisLabelBoxRenderer;
import unnamed.YAxisLabelBoxRenderer;

/**
 * 在{@link com.github.mikephil.charting.charts.CandleStickChart}基础上稍加修改
 */
public class KLineView extends CandleStickChart {

    /**
     * DEFAULT_VISIBLE_COUNT is how many candles the initial zoom shows; MAX_VISIBLE_COUNT is the
     * most that zooming out allows once at least DEFAULT_VISIBLE_COUNT candles exist.
     */
    public final static int DEFAULT_VISIBLE_COUNT = 50;
    public final static int MAX_VISIBLE_COUNT = 200;
    public final static int LABEL_SKIP_COUNT = 10;

    private KLineModel latestModel;
    /**
     * Becomes true once latestModel has been placed in the chart data; only a null model clears
     * it.
     */
    private boolean latestModelInSet = false;

    public KLineView(Context context) {
        super(context);
    }

    public KLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        // The library's chart constructors call init, so the touch listener and renderers below
        // replace the defaults before anything is drawn.
        super.init();

        mAxisRight.setTextColor(Colors.Palette.slateBlue);
        mXAxis.setTextColor(Colors.Palette.slateBlue);

        mAxisRight.setTextSize(8f);
        mXAxis.setTextSize(8f);

        mXAxis.setLabelsToSkip(LABEL_SKIP_COUNT);

        mChartTouchListener = new ChartTouchListener(
                this, mViewPortHandler.getMatrixTouch());

        mRenderer = new CandleRenderer(this, mAnimator, mViewPortHandler);

        mAxisRendererRight = new YAxisLabelBoxRenderer(mViewPortHandler, mAxisRight,
                mRightAxisTransformer);

        mXAxisRenderer = new XAxisLabelBoxRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);

        mInfoPaint.setColor(Colors.Palette.gray);

        setUnbindEnabled(true);

        configureXAxis();
        configureYAxis();

    }

    private void configureXAxis() {
        mXAxis.setGridColor(Colors.Palette.darkGray);
        mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        mXAxis.setDrawGridLines(false);
        mXAxis.setDrawAxisLine(true);
        mXAxis.setAxisLineWidth(0.5f);
        mXAxis.setAxisLineColor(Color.rgb(220, 220, 220));
        mXAxis.setAvoidFirstLastClipping(true);
    }

    private void configureYAxis() {
        mAxisLeft.setEnabled(false);
        mAxisRight.setEnabled(true);
        mAxisRight.setGridColor(Colors.Palette.darkGray);
        mAxisRight.setLabelCount(6, true);
        mAxisRight.setDrawGridLines(false);
        mAxisRight.setDrawAxisLine(true);
        mAxisRight.setAxisLineColor(Color.rgb(220, 220, 220));
        mAxisRight.setAxisLineWidth(0.5f);
        mAxisRight.setDrawLimitLinesBehindData(false);
        mAxisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        // Two decimals by default. setDecimals replaces both the count and the formatter, because
        // the formatter is built from the count.
        mAxisRight.mDecimals = 2;
        mAxisRight.setValueFormatter(new DefaultYAxisValueFormatter(mAxisRight.mDecimals));
    }

    public void setDecimals(int decimals) {
        mAxisRight.mDecimals = decimals;
        mAxisRight.setValueFormatter(new DefaultYAxisValueFormatter(mAxisRight.mDecimals));
    }

    public void applyChartStyle() {
        // no description text
        setDescription("");
        setDrawGridBackground(false);
        setDrawBorders(false);
        mLegend.setEnabled(false);

        setScaleYEnabled(true);
        setPinchZoom(true);
        setAutoScaleMinMaxEnabled(true);

        setDragEnabled(true);

        setDoubleTapToZoomEnabled(false);
        setLongClickable(true);
        setDragDecelerationEnabled(true);
        setHardwareAccelerationEnabled(true);
        setHapticFeedbackEnabled(true);

        setHighlightFullBarEnabled(true);
        setHighlightPerDragEnabled(true);
        setHighlightPerTapEnabled(true);

        setLogEnabled(AppConstants.IS_DEBUG);
        setDrawGridBackground(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setNoDataTextColor(int color){
        mInfoPaint.setColor(color);
    }

    /**
     * Entries are bound to the right axis, the only one enabled. Rising and unchanged candles
     * share one color, falling candles use another, and shadows follow the candle color.
     */
    public CandleDataSet createCandleDataSet(List<CandleEntry> entries,String name) {
        CandleDataSet set = new CandleDataSet(entries, name);
        set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set.setShadowColor(Color.DKGRAY);
        set.setShadowWidth(0.5f);

        set.setDecreasingColor(Color.rgb(24, 165, 121));
        set.setDecreasingPaintStyle(Paint.Style.FILL);
        set.setIncreasingColor(Color.rgb(229, 35, 92));
        set.setIncreasingPaintStyle(Paint.Style.FILL);
        set.setNeutralColor(Color.rgb(229, 35, 92));
        set.setShadowColorSameAsCandle(true);

        set.setShowCandleBar(true);
        set.setBarSpace(0.1f);
        set.setDrawValues(false);

        set.enableDashedHighlightLine(5f, 5f, 0f);
        set.setColor(Colors.Palette.slateBlue);
        set.setHighlightEnabled(true);
        set.setHighLightColor(Colors.Palette.slateBlue);
        set.setDrawHighlightIndicators(true);
        set.setHighlightLineWidth(1f);

        return set;
    }

    /**
     * Reads from the last data set. The cast requires its entries to be KLineModel instances, and
     * index must lie within that set.
     */
    public KLineModel getKLineModelAt(int index) {
        CandleData data = mData;
        ICandleDataSet dataSet = data.getDataSets()
                .get(data.getDataSetCount() - 1);
        return (KLineModel) dataSet.getEntryForIndex(index);
    }

    public int getYValCount() {
        return mData.getYValCount();
    }

    @Override
    public void setNoDataText(String text) {
        super.setNoDataText(text);
        postInvalidate();
    }

    @Override
    public void clear(){
        super.clear();
    }

    @Override
    public void setData(CandleData data){
        super.setData(data);
    }


    public void setData(List<String> xValList,List<CandleEntry> yValList,Long lastQuoteTime){
        // Widening the limits first keeps limits left by an earlier fitZoomToData from restricting
        // the view that fitScreen resets.
        mViewPortHandler.setMinMaxScaleX(0.01f, 1000f);

        // The model's formatted time labels the slot it takes. If the last given candle has the
        // same time, the model replaces it at len - 1; otherwise it is appended at len. The append
        // needs xValList to already hold a label at index len, since List.set cannot grow a list;
        // for example, 30 entries need at least 31 labels.
        if(latestModel != null) {
            String latestTime = latestModel.getFormatTime(lastQuoteTime);
            int len = yValList.size();
            if(len > 0 && isSameTimeAsLatest((KLineModel) yValList.get(len - 1))){
                latestModel.syncEntry(len - 1);
                yValList.set(len - 1,latestModel);
                xValList.set(len - 1,latestTime);
            }
            else{
                latestModel.syncEntry(len);
                yValList.add(latestModel);
                xValList.set(len,latestTime);
            }

            latestModelInSet = true;
        }
        // yValList was changed in place, so the caller's list now holds latestModel as well.
        CandleDataSet dataSet = createCandleDataSet(yValList,"");

        setData(new CandleData(xValList,dataSet));

        // fitScreen drops any zoom; fitZoomToData is applied afterwards for the default view.
        fitScreen();
    }

    public void fitZoomToData() {
        // Worked example: 200 candles give xScale 4, so about 50 candles show after zooming from
        // the fitted view. The limits are k = 4 / 4 = 1, showing at most all 200, and end = 4 * 5
        // = 20, showing at least 10. With 30 candles, xScale is 0.6 and the limits are 0.6 to 1.
        int cnt = getCandleData().getXValCount();
        final float xScale = cnt / (float)DEFAULT_VISIBLE_COUNT;

        // The pivot is the right content edge at mid height, so the newest candles stay in view
        // while zooming.
        zoom(xScale, 1.0f, mViewPortHandler.contentRight(), mViewPortHandler.contentBottom() / 2.0f);

        postInvalidateDelayed(20);

        if (cnt >= DEFAULT_VISIBLE_COUNT) {
            float k = xScale / (MAX_VISIBLE_COUNT / (float)DEFAULT_VISIBLE_COUNT);
            float end = xScale * (DEFAULT_VISIBLE_COUNT / 10f);
            mViewPortHandler.setMinMaxScaleX(k, end);
        } else {
            mViewPortHandler.setMinMaxScaleX(xScale, 1f);
        }

        // Vertical zoom is capped at 1.2 times.
        mViewPortHandler.setMaximumScaleY(1.2f);
    }

    /**
     * Applies the same zoom and limits as fitZoomToData, but pivots at x times the right content
     * edge; for example, 0.5 pivots halfway along.
     */
    public void zoomAtX(float x){
        int cnt = getCandleData().getXValCount();
        final float xScale = cnt / (float)DEFAULT_VISIBLE_COUNT;

        zoom(xScale, 1.0f, mViewPortHandler.contentRight() * x, mViewPortHandler.contentBottom() / 2.0f);

        postInvalidateDelayed(20);

        if (cnt >= DEFAULT_VISIBLE_COUNT) {
            float k = xScale / (MAX_VISIBLE_COUNT / (float)DEFAULT_VISIBLE_COUNT);
            float end = xScale * (DEFAULT_VISIBLE_COUNT / 10f);
            mViewPortHandler.setMinMaxScaleX(k, end);
        } else {
            mViewPortHandler.setMinMaxScaleX(xScale, 1f);
        }

        mViewPortHandler.setMaximumScaleY(1.2f);
    }

    public void setLatestModel(KLineModel latestModel,Long lastQuoteTime) {
        this.latestModel = latestModel;
        // The merge happens only once. After that, calls just swap the stored reference, and the
        // data keeps the earlier model object until it is rebuilt.
        if(!latestModelInSet && this.latestModel != null) {
            // With no chart data the model is only stored; setData(List, List, Long) merges it
            // later.
            if(mData == null){
                return;
            }
            int ycnt = mData.getYValCount();
            String latestTime = this.latestModel.getFormatTime(lastQuoteTime);
            CandleData cd = mData;
            CandleDataSet dataSet = (CandleDataSet)cd.getDataSets().get(mData.getDataSetCount() - 1);
            // This mirrors setData(List, List, Long) but edits the current last set in place. The
            // x-label list must already have a slot at ycnt for the append case.
            if(ycnt > 0 && isSameTimeAsLatest((KLineModel) dataSet.getEntryForIndex(ycnt - 1))){
                this.latestModel.syncEntry(ycnt - 1);
                dataSet.removeLast();
                dataSet.addEntry(this.latestModel);
                cd.getXVals().set(ycnt - 1,latestTime);
            }
            else {
                this.latestModel.syncEntry(ycnt);
                dataSet.addEntry(this.latestModel);
                cd.getXVals().set(ycnt,latestTime);

            }
            // Passing the same CandleData object back makes the chart recompute its ranges from
            // the edited set.
            setData(cd);
            postInvalidate();
            latestModelInSet = true;
        }

        // A null model clears the flag, so the next model passed in is merged again.
        if (latestModel == null) {
            latestModelInSet = false;
        }
    }

    /**
     * Stores the model without touching chart data, so it enters the chart only through the next
     * setData(List, List, Long).
     */
    public void setLatestModel(KLineModel model){
        latestModel = model;
        if(latestModel == null){
            latestModelInSet = false;
        }
    }

    /**
     * Edits the stored model object. Once merged, it is the same entry the chart draws, so the
     * redraw shows the new close. Does nothing while no model is set.
     */
    public void setFloatingPrice(float price){
        if(this.latestModel != null){
            this.latestModel.setClosePrice(price);
            postInvalidate();
        }
    }

    /**
     * Requires latestModel to be non-null; each caller checks this first.
     */
    private boolean isSameTimeAsLatest(KLineModel toCompare){
        return latestModel.isSameTime(toCompare);
    }
}
