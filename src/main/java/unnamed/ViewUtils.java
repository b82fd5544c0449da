package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.talrivex.magnifier.R;

public class ViewUtils {

    /**
     * The background of the app's pages.
     */
    public static Drawable loadBackground(Context context) {
        return ContextCompat.getDrawable(context, R.color.page_bg);
    }
}
