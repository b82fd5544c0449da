package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws TrendView's intraday line over a fill that fades out towards the bottom, with a dot only
 * on the newest point, where the live price moves.
 */
public class TrendRenderer extends LineChartRenderer {

    /** Opacity of the fill at the top of the content. */
    private static final int FILL_TOP_ALPHA = 150;

    public TrendRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawFill(Canvas c, ILineDataSet set, Path fillPath) {
        int color = set.getFillColor();
        int top = Color.argb(FILL_TOP_ALPHA, Color.red(color), Color.green(color), Color.blue(color));
        int bottom = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
        mRenderPaint.setStyle(Paint.Style.FILL);
        mRenderPaint.setColor(Color.BLACK);
        mRenderPaint.setShader(new LinearGradient(0f, mViewPortHandler.contentTop(), 0f,
                mViewPortHandler.contentBottom(), top, bottom, Shader.TileMode.CLAMP));
        c.drawPath(fillPath, mRenderPaint);
        mRenderPaint.setShader(null);
    }

    @Override
    protected void drawCircles(Canvas c, ILineDataSet set, float[] pts) {
        drawCircle(c, set, pts[pts.length - 2], pts[pts.length - 1]);
    }
}
