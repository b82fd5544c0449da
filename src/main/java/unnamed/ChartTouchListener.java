package unnamed;

import android.graphics.Matrix;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;

/**
 * Touch handling of KLineView and TrendView. Besides the library's drag, pinch and tap
 * highlight, a long press on a long-clickable chart highlights the entry under the finger with
 * haptic feedback; the highlight then follows the finger until it lifts, instead of the chart
 * being dragged. The highlight stays afterwards, until a tap clears it.
 */
public class ChartTouchListener extends BarLineChartTouchListener {

    private boolean highlighting;

    public ChartTouchListener(BarLineChartBase<?> chart, Matrix touchMatrix) {
        super(chart, touchMatrix);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (!mChart.isLongClickable() || !mChart.isHighlightPerDragEnabled()) {
            return;
        }
        highlighting = true;
        mLastGesture = ChartGesture.LONG_PRESS;
        disallowParentIntercept();
        mChart.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        highlightAt(e);
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (!highlighting) {
            return super.onTouch(v, e);
        }
        mGestureDetector.onTouchEvent(e);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            highlightAt(e);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            highlighting = false;
            endAction(e);
        }
        return true;
    }

    /**
     * Highlights the entry under the finger; the chart's listener hears only of changes.
     */
    private void highlightAt(MotionEvent e) {
        Highlight h = mChart.getHighlightByTouchPoint(e.getX(), e.getY());
        Highlight current = mChart.getHighlighted();
        if (h != null && (current == null || current.getXIndex() != h.getXIndex()
                || current.getDataSetIndex() != h.getDataSetIndex())) {
            mChart.highlightValue(h, true);
        }
    }
}
