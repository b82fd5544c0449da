package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a decimal amount to at most the given number of digits after the point; a point typed
 * first becomes "0.", so that the text always reads as a number.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final int digits;

    public DecimalDigitsInputFilter(int digits) {
        this.digits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        if (point >= 0 && result.length() - point - 1 > digits) {
            return "";
        }
        if (point == 0 && dstart == 0) {
            return "0" + source.subSequence(start, end);
        }
        return null;
    }
}
