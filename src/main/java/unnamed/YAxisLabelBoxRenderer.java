/*
 * Extends the y-axis renderer with renderHighlight. It formats the highlighted value with the
 * axis's own formatter and draws it in white on a slate-blue box. For a right axis the box starts
 * at the right edge of the content area; otherwise it ends at the left edge. The box is centred on
 * the value's pixel y.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the y axis and, while an entry is highlighted, its price in a filled box on the axis
 * beside the highlight line, kept inside the view.
 */
public class YAxisLabelBoxRenderer extends YAxisRenderer {

    private final Paint boxPaint = new Paint();
    private final Paint boxTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding = Utils.convertDpToPixel(2f);

    public YAxisLabelBoxRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, yAxis, trans);
        boxPaint.setColor(Colors.Palette.slateBlue);
        boxTextPaint.setColor(Color.WHITE);
    }

    @Override
    public void renderHighlight(Canvas c, Highlight h) {
        if (!mYAxis.isEnabled()) {
            return;
        }
        String label = mYAxis.getValueFormatter().getFormattedValue(h.getValue(), mYAxis);
        boxTextPaint.setTextSize(mYAxis.getTextSize());
        Paint.FontMetrics fm = boxTextPaint.getFontMetrics();
        // The text is left-aligned, so the box is the text's width plus one padding on each side.
        // The text is drawn one padding in from the box's left edge.
        float width = boxTextPaint.measureText(label) + 2f * padding;
        float height = fm.descent - fm.ascent + 2f * padding;
        float[] pt = {0f, h.getValue()};
        mTrans.pointValuesToPixel(pt);
        // The box is clamped to the chart height. In a 500 px chart with a 20 px box, a value at y
        // = 5 would start at −5 and moves to 0. One at y = 495 would start at 485 and moves to
        // 480.
        float top = Math.max(0f, Math.min(pt[1] - height / 2f, mViewPortHandler.getChartHeight() - height));
        // For a left axis the box ends exactly at contentLeft, so it lies in the margin outside
        // the plot.
        float left = isRight() ? mViewPortHandler.contentRight() : mViewPortHandler.contentLeft() - width;
        c.drawRect(left, top, left + width, top + height, boxPaint);
        c.drawText(label, left + padding, top + padding - fm.ascent, boxTextPaint);
    }
}
