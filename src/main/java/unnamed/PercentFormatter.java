/*
 * Formats ratios as percentages with a fixed number of decimals and puts a plus sign before
 * positive values.
 */
package unnamed;

import java.text.NumberFormat;

public class PercentFormatter {

    private NumberFormat numberFormat;

    public PercentFormatter(int fractionDigits) {
        this.numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMaximumFractionDigits(fractionDigits);
        numberFormat.setMinimumFractionDigits(fractionDigits);
    }

    /**
     * The input is a ratio, not a percent: with 2 digits, 0.0123 gives +1.23% in a typical locale;
     * zero gets no sign and negatives keep the formatter's minus.
     */
    public String formatSigned(double percent) {
        String plus = percent > 0 ? "+" : "";
        return plus + numberFormat.format(percent);
    }

}
