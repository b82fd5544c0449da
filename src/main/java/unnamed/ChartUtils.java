package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.chart.KLineModel;
import com.talrivex.magnifier.model.chart.TrendViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart data: the address of a page of trend or K-line data, its parsing and the filling of the
 * chart's labels and entries, and the texts of a selected candle.
 */
public class ChartUtils {

    /**
     * Pages of chart data, as plain text: a JSON array of points, oldest first. Page 0 holds the
     * newest points, each later page the ones before.
     */
    public static final String CHART_PATH = "/futuresquota/chartData";

    /**
     * KLineModel.type of each period index of ChartSwitchView: 1, 5, 15, 30 and 60 minutes, day,
     * week and month.
     */
    private static final String[] PERIOD_TYPES = {"1", "5", "15", "30", "60", "1440", "7200", "31680"};

    private static final Gson GSON = new Gson();

    /**
     * The address of one page of chart data; chartIndex 1 is the trend, 2 the K-line.
     */
    public static String buildChartUrl(int page, String code, int chartIndex, int timeIndex) {
        return ApiUrls.buildUrl(CHART_PATH) + "?productCode=" + Uri.encode(code) + "&chart=" + chartIndex
                + "&type=" + getPeriodType(timeIndex) + "&page=" + page;
    }

    public static String getPeriodType(int timeIndex) {
        return PERIOD_TYPES[timeIndex];
    }

    /**
     * The candles in body, which is one page or pages joined with ","; empty for an empty or
     * "null" body.
     */
    public static List<KLineModel> parseKLines(String body) {
        List<KLineModel> models = new ArrayList<>();
        for (JsonElement item : parseItems(body)) {
            KLineModel model = GSON.fromJson(item, KLineModel.class);
            model.syncEntry(models.size());
            models.add(model);
        }
        return models;
    }

    /**
     * The trend points in body, read as in {@link #parseKLines(String)}.
     */
    public static List<TrendViewModel> parseTrends(String body) {
        List<TrendViewModel> models = new ArrayList<>();
        for (JsonElement item : parseItems(body)) {
            TrendViewModel model = GSON.fromJson(item, TrendViewModel.class);
            model.setVal(model.getLastPrice());
            model.setXIndex(models.size());
            models.add(model);
        }
        return models;
    }

    /**
     * The objects of the arrays in body, in order. Empty places (such as a trailing comma) and
     * text that is not JSON give nothing.
     */
    private static List<JsonElement> parseItems(String body) {
        List<JsonElement> items = new ArrayList<>();
        if (TextUtils.isEmpty(body) || "null".equalsIgnoreCase(body.trim())) {
            return items;
        }
        JsonArray pages;
        try {
            pages = JsonParser.parseString("[" + body + "]").getAsJsonArray();
        } catch (RuntimeException e) {
            Logger.e("ChartUtils", e);
            return items;
        }
        for (JsonElement page : pages) {
            if (page.isJsonArray()) {
                for (JsonElement item : page.getAsJsonArray()) {
                    if (item.isJsonObject()) {
                        items.add(item);
                    }
                }
            } else if (page.isJsonObject()) {
                items.add(page);
            }
        }
        return items;
    }

    /**
     * One candle and label per model, the label "MM-dd" for daily or longer periods and "HH:mm"
     * otherwise, then one spare label for the live candle that KLineView appends.
     */
    public static void fillCandleData(ArrayList<String> xVals, ArrayList<CandleEntry> entries,
                                      List<KLineModel> models, boolean dailyOrLonger) {
        for (int i = 0; i < models.size(); i++) {
            KLineModel model = models.get(i);
            model.syncEntry(i);
            entries.add(model);
            xVals.add(dailyOrLonger ? model.getFormatTimeDay() : model.getFormatTimeMin());
        }
        xVals.add("");
    }

    /**
     * One point and "HH:mm" label per model, then one spare label after the last point.
     */
    public static void fillTrendData(ArrayList<String> xVals, ArrayList<Entry> entries, List<TrendViewModel> models) {
        for (int i = 0; i < models.size(); i++) {
            TrendViewModel model = models.get(i);
            model.setXIndex(i);
            model.setVal(model.getLastPrice());
            entries.add(model);
            xVals.add(model.getHhmmDate());
        }
        xVals.add("");
    }

    /**
     * The candle's time: date and time for intraday periods, the date otherwise.
     */
    public static String formatTime(Context context, KLineModel model, boolean intraday) {
        return intraday ? model.getFormatTimeAsyyyyHHmmSS() : model.getFormatTimeAsyyyyMMdd();
    }

    /**
     * The selected candle's close with its change and percentage from the previous close (from its
     * own open for the first candle), red when up and green when down.
     */
    public static CharSequence formatPrice(Context context, KLineModel previous, KLineModel selected, int scale) {
        float base = previous != null ? previous.closePrice : selected.openPrice;
        float change = selected.closePrice - base;
        String sign = change > 0 ? "+" : "";
        String text = NumberFormatUtils.formatPrice(selected.closePrice, scale) + " " + sign
                + NumberFormatUtils.formatPrice(change, scale);
        if (base != 0) {
            text += " (" + sign + NumberFormatUtils.formatPercentage(change / base) + ")";
        }
        SpannableString span = new SpannableString(text);
        int color = ResUtils.getColor(context, change >= 0 ? R.color.red_main : R.color.green_main);
        span.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * A gesture listener that ignores every gesture; subclasses take the ones they need.
     */
    public abstract static class ChartGestureListener implements OnChartGestureListener {

        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        }

        @Override
        public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        }

        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {
        }
    }
}
