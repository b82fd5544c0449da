/*
 * Every method reads the display metrics from the application context on each call, not from any
 * activity.
 */
package unnamed;

import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.talrivex.magnifier.App;

/**
 * Screen sizes and dp conversion from the application's display metrics.
 */
public class DensityUtils {

    private static DisplayMetrics metrics() {
        return App.getContext().getResources().getDisplayMetrics();
    }

    /**
     * For example, 10 dp at density 2.0 gives 20.0 px, with no rounding.
     */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * Rounded up, so text measuring 12.2 px gives 13.
     */
    public static int measureTextWidth(Paint paint, String text) {
        return (int) Math.ceil(paint.measureText(text));
    }
}
