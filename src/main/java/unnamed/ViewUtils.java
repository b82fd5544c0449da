package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.talrivex.magnifier.R;

public class ViewUtils {

    /**
     * The background of the app's pages.
     */
    public static Drawable loadBackground(Context context) {
        return ContextCompat.getDrawable(context, R.color.page_bg);
    }

    /**
     * Sets the view's margins, in pixels, when its layout parameters take margins.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
