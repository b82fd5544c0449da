/*
 * Extends the charting library's x-axis renderer with renderHighlight. It looks up the axis label
 * at the highlighted entry's index and draws it in white on a slate-blue rectangle whose top sits
 * on the bottom of the content area. The box is centred on the entry's pixel x.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws the x axis and, while an entry is highlighted, its time label in a filled box on the
 * axis under the highlight line, kept inside the view.
 */
public class XAxisLabelBoxRenderer extends XAxisRenderer {

    private final Paint boxPaint = new Paint();
    private final Paint boxTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding = Utils.convertDpToPixel(2f);

    public XAxisLabelBoxRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
        boxPaint.setColor(Colors.Palette.slateBlue);
        boxTextPaint.setColor(Color.WHITE);
        boxTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void renderHighlight(Canvas c, Highlight h) {
        List<String> values = mXAxis.getValues();
        // The index check keeps values.get from going past the end of the label list. An empty
        // label draws no box at all.
        if (!mXAxis.isEnabled() || values == null || h.getXIndex() >= values.size()
                || TextUtils.isEmpty(values.get(h.getXIndex()))) {
            return;
        }
        String label = values.get(h.getXIndex());
        boxTextPaint.setTextSize(mXAxis.getTextSize());
        Paint.FontMetrics fm = boxTextPaint.getFontMetrics();
        // Four paddings go across and two go up and down. With padding p, a label 40 px wide gets
        // a box 40 + 4p px wide, and the box's height is the font's ascent-to-descent span plus
        // 2p.
        float width = boxTextPaint.measureText(label) + 4f * padding;
        float height = fm.descent - fm.ascent + 2f * padding;
        float[] pt = {h.getXIndex(), 0f};
        mTrans.pointValuesToPixel(pt);
        // The box is clamped to the chart width. With a 720 px chart and a 60 px box, an entry at
        // x = 10 would start at −20 and is moved to 0. One at x = 700 would start at 670 and is
        // moved to 660.
        float left = Math.max(0f, Math.min(pt[0] - width / 2f, mViewPortHandler.getChartWidth() - width));
        float top = mViewPortHandler.contentBottom();
        c.drawRect(left, top, left + width, top + height, boxPaint);
        // The centre alignment set in the constructor puts the text's middle at the box's middle.
        // Subtracting the negative ascent lowers the baseline so the glyphs start one padding
        // below the top.
        c.drawText(label, left + width / 2f, top + padding - fm.ascent, boxTextPaint);
    }
}
