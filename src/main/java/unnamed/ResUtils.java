/*
 * Reads a colour resource as an ARGB int through ContextCompat on every platform version.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ResUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
