/*
 * Extends the library's candle renderer. After the candles are drawn, it takes the newest entry of
 * the last data set and turns its close into a screen height through that set's axis transformer.
 * It then strokes a dashed horizontal line at that height between the left and right content
 * edges.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.renderer.CandleStickChartRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws KLineView's candles and marks the close of the newest candle, the live price that
 * KLineView.setFloatingPrice moves, with a dashed line across the chart in that candle's colour.
 */
public class CandleRenderer extends CandleStickChartRenderer {

    private final Paint pricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CandleRenderer(CandleStickChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        // The dash and the gap share this length. At a density of 2, a 3dp dash is 6 px on and 6
        // px off.
        float dash = Utils.convertDpToPixel(3f);
        pricePaint.setStyle(Paint.Style.STROKE);
        pricePaint.setStrokeWidth(Utils.convertDpToPixel(0.5f));
        pricePaint.setPathEffect(new DashPathEffect(new float[] {dash, dash}, 0f));
    }

    @Override
    public void drawData(Canvas c) {
        super.drawData(c);
        // KLineView keeps its candles in the last data set.
        CandleData data = mChart.getCandleData();
        ICandleDataSet set = data.getDataSetByIndex(data.getDataSetCount() - 1);
        // An empty set has no newest candle, so only the candles are drawn.
        if (set.getEntryCount() == 0) {
            return;
        }
        CandleEntry latest = set.getEntryForIndex(set.getEntryCount() - 1);
        float[] pt = {latest.getXIndex(), latest.getClose()};
        // The conversion works in place. Only the y result is used, because the line spans the
        // full content width.
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pt);
        pricePaint.setColor(getCandleColor(set, latest));
        Path path = new Path();
        path.moveTo(mViewPortHandler.contentLeft(), pt[1]);
        path.lineTo(mViewPortHandler.contentRight(), pt[1]);
        c.drawPath(path, pricePaint);
    }
}
