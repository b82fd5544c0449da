package unnamed;

import android.text.TextUtils;

public class ValidationUtils {

    /**
     * True for a text that holds more than blanks.
     */
    public static boolean isValid(String s) {
        return s != null && !TextUtils.isEmpty(s.trim());
    }
}
