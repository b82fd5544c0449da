package com.talrivex.magnifier.widget.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.chart.ChartSwitchView;

/**
 * The chart area of the quote page: the chart tabs, a time tip, the chart now shown, and a
 * floating box with a selected candle's time and price on the left or right of the chart.
 */
public class ChartSelectWidget extends LinearLayout {

    /**
     * The side of the chart that the floating box sits on.
     */
    public enum Direction {
        LEFT, RIGHT
    }

    private final ChartSwitchView chartSwitchView;
    private final TextView timeTip;
    private final FrameLayout chartContainer;
    private final View floatingLeft;
    private final View floatingRight;
    private final TextView fbTimeLeft;
    private final TextView fbPriceLeft;
    private final TextView fbTimeRight;
    private final TextView fbPriceRight;
    private View chartView;

    public ChartSelectWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_chart_select, this, true);
        chartSwitchView = (ChartSwitchView) findViewById(R.id.chart_switch_view);
        timeTip = (TextView) findViewById(R.id.tv_time_tip);
        chartContainer = (FrameLayout) findViewById(R.id.fl_chart_container);
        floatingLeft = findViewById(R.id.ll_fb_left);
        floatingRight = findViewById(R.id.ll_fb_right);
        fbTimeLeft = (TextView) findViewById(R.id.tv_fb_time_left);
        fbPriceLeft = (TextView) findViewById(R.id.tv_fb_price_left);
        fbTimeRight = (TextView) findViewById(R.id.tv_fb_time_right);
        fbPriceRight = (TextView) findViewById(R.id.tv_fb_price_right);
    }

    public ChartSwitchView getChartSwitchView() {
        return chartSwitchView;
    }

    /**
     * The chart tab in use (ChartSwitchView.TREND_TAB, K_LINE_TAB or DEPTH_TAB).
     */
    public int getCurrentChartIndex() {
        return chartSwitchView.getLastChartIndex();
    }

    /**
     * The K-line period last picked (a ChartSwitchView.PERIOD_* value).
     */
    public int getCurrentTimeIndex() {
        return chartSwitchView.getSelectedPeriod(getCurrentChartIndex());
    }

    public boolean isTrendChart() {
        return getCurrentChartIndex() == ChartSwitchView.TREND_TAB;
    }

    public boolean isKLineChart() {
        return getCurrentChartIndex() == ChartSwitchView.K_LINE_TAB;
    }

    /**
     * Shows view in the chart area in place of the one shown before, under the floating box.
     */
    public void setChartView(View view) {
        if (view == chartView) {
            return;
        }
        if (chartView != null) {
            chartContainer.removeView(chartView);
        }
        chartView = view;
        chartContainer.addView(view, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        reset();
    }

    public void setTimeTip(String text) {
        timeTip.setText(text);
    }

    public void setTimeTipVisible(boolean visible) {
        timeTip.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Hides the floating box.
     */
    public void reset() {
        floatingLeft.setVisibility(GONE);
        floatingRight.setVisibility(GONE);
    }

    /**
     * Shows the floating box on the given side.
     */
    public void setDirection(Direction direction) {
        floatingLeft.setVisibility(direction == Direction.LEFT ? VISIBLE : GONE);
        floatingRight.setVisibility(direction == Direction.RIGHT ? VISIBLE : GONE);
    }

    public boolean isFloatingBoxVisible() {
        return floatingLeft.getVisibility() == VISIBLE || floatingRight.getVisibility() == VISIBLE;
    }

    public TextView getFBTimeLeft() {
        return fbTimeLeft;
    }

    public TextView getFBPriceLeft() {
        return fbPriceLeft;
    }

    public TextView getFBTimeRight() {
        return fbTimeRight;
    }

    public TextView getFBPriceRight() {
        return fbPriceRight;
    }
}
