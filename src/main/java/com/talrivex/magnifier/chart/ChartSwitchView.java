/*
 * Builds four CheckedTextView tabs for the flash, trend, K-line and depth charts, styles them in
 * code once inflation finishes, and adds the trend, K-line and depth tabs to a horizontal row.
 * Plain tab clicks go through selectChart, which notifies the ChartSwitchListener, checks one tab
 * via setOthersFalse and records lastChartIndex. The K-line tab instead opens a GridPopup of
 * period names, or reuses a period picked earlier. lastChartIndex, selectedPeriod and
 * pendingPeriod are shared by the click handlers and the popup callbacks. The tabs exist only
 * after onFinishInflate has run.
 */
package com.talrivex.magnifier.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talrivex.magnifier.R;

import java.util.Arrays;
import java.util.List;

import unnamed.DensityUtils;
import unnamed.GridPopup;

public class ChartSwitchView extends LinearLayout
{

  /**
   * Callback for tab choices: onChartSelected receives one of the *_TAB constants, and
   * onPeriodSelected receives a PERIOD_* index into periodNames.
   */
  public interface ChartSwitchListener
  {
    void onChartSelected(int chartIndex);

    void onPeriodSelected(int period);

    void onDepthSelected();
  }

  private CheckedTextView trendTab;
  private CheckedTextView klineTab;
  private CheckedTextView depthTab;
  private CheckedTextView flashTab;

  /**
   * Tab indices that double as indices into tabNames and into the array built in setOthersFalse,
   * so they must stay 0 to 3 in this order.
   */
  public static final int FLASH_TAB = 0;

  public static final int TREND_TAB = 1;

  public static final int K_LINE_TAB = 2;

  public static final int DEPTH_TAB = 3;

  private ChartSwitchListener chartSelectListener;

  /**
   * Period indices match the positions in periodNames, which are also the GridPopup positions
   * passed to onItemSelect.
   */
  public static final int PERIOD_1_MIN = 0;
  public static final int PERIOD_5_MIN = 1;
  public static final int PERIOD_15_MIN = 2;
  public static final int PERIOD_30_MIN = 3;
  public static final int PERIOD_60_MIN = 4;
  public static final int PERIOD_DAY_K = 5;
  public static final int PERIOD_WEEK_K = 6;
  public static final int PERIOD_MONTH_K = 7;

  public static final int DEFAULT_TAB = TREND_TAB;
  public static final int DEFAULT_PERIOD = PERIOD_1_MIN;
  /**
   * Tab last confirmed by selectChart or by a period pick; the popup's dismiss handler returns to
   * it.
   */
  private int lastChartIndex = DEFAULT_TAB;
  private int selectedPeriod = DEFAULT_PERIOD;
  /**
   * Last period picked from the popup, or -1 before any pick; once it is set, a later K-line click
   * can reapply it without opening the popup.
   */
  private int pendingPeriod = -1;

  private List<String> tabNames = Arrays.asList("闪电图", "分时图", "K线图", "盘口");
  private List<String> periodNames = Arrays.asList(
      "1分钟", "5分钟", "15分钟", "30分钟", "60分钟", "日K", "周K", "月K");


  public ChartSwitchView(Context context)
  {
    super(context);
  }

  public ChartSwitchView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    super.onLayout(changed, l, t, r, b);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }


  /**
   * Called only from onFinishInflate, so a view built with the code-only constructors keeps null
   * tabs until it is inflated.
   */
  private void initViews() {
    flashTab = new CheckedTextView(getContext());
    trendTab = new CheckedTextView(getContext());
    klineTab = new CheckedTextView(getContext());
    depthTab = new CheckedTextView(getContext());

    flashTab.setGravity(Gravity.CENTER);
    trendTab.setGravity(Gravity.CENTER);
    klineTab.setGravity(Gravity.CENTER);
    depthTab.setGravity(Gravity.CENTER);

    // Trend starts checked, matching DEFAULT_TAB and the initial lastChartIndex.
    setTabChecked(flashTab, false);
    setTabChecked(trendTab, true);
    setTabChecked(klineTab, false);
    setTabChecked(depthTab, false);

    //初始化箭头图标
    Drawable padDrawable = getContext().getResources().getDrawable(R.drawable.ic_chart_arron);
    // setCompoundDrawables uses the bounds as they are, unlike the WithIntrinsicBounds variant, so
    // the arrow needs explicit bounds or it draws with no size.
    padDrawable.setBounds(0, 0, padDrawable.getMinimumWidth(), padDrawable.getMinimumHeight());
    klineTab.setCompoundDrawablePadding(0);
    klineTab.setCompoundDrawables(null, null, padDrawable, null);
    final int indictorWidth = padDrawable.getBounds().width();

    //对klineTab的样式进行设置
    int paddingVertical = (int) DensityUtils.dpToPx(3);
    int paddingHorizontal = (int) DensityUtils.dpToPx(7);
    klineTab.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

    //对其余标签的样式进行设置
    paddingVertical = (int) DensityUtils.dpToPx(3);
    // The other tabs have no arrow, so half the arrow width is added to each side on top of 8dp.
    paddingHorizontal = (int) DensityUtils.dpToPx(8) + indictorWidth / 2;
    trendTab.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
    flashTab.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
    depthTab.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

    // One LayoutParams instance is shared by the depth, flash and trend tabs; klineTab gets a new
    // one below, so its fixed width does not apply to them.
    LayoutParams rblp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    rblp.leftMargin = (int) DensityUtils.dpToPx(10);
    depthTab.setLayoutParams(rblp);
    flashTab.setLayoutParams(rblp);
    trendTab.setLayoutParams(rblp);

    String text = " 60分钟 ";
    Paint paint = klineTab.getPaint();
    // The fixed width is the arrow plus the measured width of the padded sample period label. This
    // keeps the tab the same width when its text switches between the tab name and a period name.
    rblp = new LayoutParams(indictorWidth + DensityUtils.measureTextWidth(paint, text), LayoutParams.WRAP_CONTENT);
    rblp.leftMargin = (int) DensityUtils.dpToPx(10);
    klineTab.setLayoutParams(rblp);

    //重新设置name
    flashTab.setText(tabNames.get(FLASH_TAB));
    trendTab.setText(tabNames.get(TREND_TAB));
    klineTab.setText(tabNames.get(K_LINE_TAB));
    depthTab.setText(tabNames.get(DEPTH_TAB));

    flashTab.setTextSize(10);
    trendTab.setTextSize(10);
    klineTab.setTextSize(10);
    depthTab.setTextSize(10);

    flashTab.setBackgroundResource(R.drawable.bg_chart_selector);
    trendTab.setBackgroundResource(R.drawable.bg_chart_selector);
    klineTab.setBackgroundResource(R.drawable.bg_chart_selector);
    depthTab.setBackgroundResource(R.drawable.bg_chart_selector);
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();

    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER_VERTICAL);

    initViews();


    ImageView largenIv = new ImageView(getContext());
    largenIv.setImageResource(R.drawable.ic_largen_chart);
    largenIv.setBackgroundColor(getContext().getResources().getColor(R.color.quota_bg));

    // Only these three tabs go into the row; flashTab is styled and given a listener but is not
    // added here.
    addView(trendTab);
    addView(klineTab);
    addView(depthTab);


    klineTab.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(final View v) {
        // A new popup is built on every click. Its item callback commits the pick: it marks K-line
        // as the last chart, stores the position in both selectedPeriod and pendingPeriod,
        // notifies the listener and shows the period name on the tab.
        GridPopup gridPopup = new GridPopup(getContext(), periodNames);
        gridPopup.setOnItemSelectListener(new GridPopup.OnItemSelectListener() {
          @Override
          public void onItemSelect(int position) {
            lastChartIndex = K_LINE_TAB;
            selectedPeriod = position;
            pendingPeriod = position;
            if (chartSelectListener != null) {
              chartSelectListener.onPeriodSelected(position);
            }
            klineTab.setText(periodNames.get(position));
          }
        });

        // There are three cases. With no period picked yet, the popup opens. With K-line already
        // checked, the popup opens so the period can change. With another tab active and a period
        // remembered, that period is reapplied directly.
        if (pendingPeriod == -1) {
          gridPopup.show(v);
          // If onItemSelect has run, lastChartIndex is already K_LINE_TAB and K-line stays
          // checked; otherwise dismissal returns to the tab that was active before the click.
          gridPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
              selectChart(lastChartIndex);
            }
          });
        } else if (klineTab.isChecked()) {
          gridPopup.show(v);
          gridPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
              selectChart(lastChartIndex);
            }
          });
        } else {
          // For example, with pendingPeriod 4 the listener gets 4 and the tab shows the fifth name
          // in periodNames.
          lastChartIndex = K_LINE_TAB;
          if (chartSelectListener != null) {
            chartSelectListener.onPeriodSelected(pendingPeriod);
          }
          klineTab.setText(periodNames.get(pendingPeriod));
        }
        // This runs in all three cases, so K-line is reported and checked even while the popup is
        // open. lastChartIndex is not changed here, so a dismissal without a pick can go back.
        if (chartSelectListener != null) {
          chartSelectListener.onChartSelected(K_LINE_TAB);
        }
        setOthersFalse(K_LINE_TAB);
      }
    });

    depthTab.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        selectChart(DEPTH_TAB);
        if (chartSelectListener != null) {
          chartSelectListener.onDepthSelected();
        }
      }
    });
    flashTab.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        selectChart(FLASH_TAB);
      }
    });
    trendTab.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        selectChart(TREND_TAB);
      }
    }); }


  /**
   * The listener hears of the change first, then the check states update, and lastChartIndex is
   * written last.
   */
  private void selectChart(int index) {
    if (chartSelectListener != null) {
      chartSelectListener.onChartSelected(index);
    }
    setOthersFalse(index);
    lastChartIndex = index;
  }

  /**
   * Checks tab n and unchecks the rest, relying on the array order matching the *_TAB constants.
   * For any n other than K_LINE_TAB, the K-line text is reset to its tab name and any period name
   * shown is dropped, while pendingPeriod is kept.
   */
  private void setOthersFalse(int n) {
    CheckedTextView[] tabs = new CheckedTextView[]{flashTab, trendTab, klineTab, depthTab};
    for (int i = 0; i < tabs.length; i++) {
      if (i == n) {
        setTabChecked(tabs[n], true);
      } else {
        setTabChecked(tabs[i], false);
        if (n != K_LINE_TAB) {
          klineTab.setText(tabNames.get(K_LINE_TAB));
        }
      }
    }
  }

  /**
   * Checked tabs get white text and unchecked tabs a gray-blue, so the check state is visible in
   * the text color.
   */
  private void setTabChecked(CheckedTextView tab, boolean checked) {
    tab.setChecked(checked);
    if (checked) {
      tab.setTextColor(Color.WHITE);
    } else {
      tab.setTextColor(Color.rgb(141, 149, 166));
    }
  }

  public void setOnChartSelectListener(ChartSwitchListener listener)
  {
    this.chartSelectListener = listener;
  }

  public int getLastChartIndex() {
    return lastChartIndex;
  }

  /**
   * Returns selectedPeriod, the PERIOD_* index last picked, or DEFAULT_PERIOD before any pick.
   */
  public int getSelectedPeriod(int switchTab) {
    return selectedPeriod;
  }

  /**
   * True only for indices 5 to 7 (day, week, month). For example, after picking position 5 it
   * returns true, and after position 4 it returns false.
   */
  public boolean isDailyOrLongerPeriod(){
    return (PERIOD_DAY_K == selectedPeriod || PERIOD_WEEK_K == selectedPeriod
        || PERIOD_MONTH_K == selectedPeriod);
  }
}
