package com.talrivex.magnifier.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.GridView;

/**
 * A grid that shows all its rows at once and draws thin lines between the cells: always between
 * rows, and between columns when vertical lines are enabled.
 */
public class LineGridView extends GridView {

    private final Paint linePaint = new Paint();
    private boolean verticalEnable = true;

    public LineGridView(Context context) {
        super(context);
        linePaint.setColor(Color.rgb(70, 76, 90));
        linePaint.setStrokeWidth(1f);
    }

    public void setVerticalEnable(boolean verticalEnable) {
        this.verticalEnable = verticalEnable;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As tall as all the rows, so a popup sized to its content shows every item.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int columns = Math.max(1, getNumColumns());
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View cell = getChildAt(i);
            if (i + columns < count) {
                canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
            }
            if (verticalEnable && (i + 1) % columns != 0 && i + 1 < count) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
            }
        }
    }
}
