package unnamed;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.talrivex.magnifier.model.newmodel.Product;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number texts: amounts with two decimals, prices with a given number of decimals, and
 * percentages. Rounding is half up; no grouping separators, so the texts parse back.
 */
public class NumberFormatUtils {

    /**
     * An amount (money or points) with two decimals: 1234.5 gives "1234.50".
     */
    public static String format(Number value) {
        return formatPrice(value.doubleValue(), 2);
    }

    /**
     * Same as {@link #format(Number)} for a number held as text, e.g. "300.0" gives "300.00".
     */
    public static String format(String value) {
        return format(Double.valueOf(value));
    }

    /**
     * The value with exactly {@code decimals} decimals: (52.3, 2) gives "52.30", (26500.4, 0)
     * gives "26500".
     */
    public static String formatPrice(double value, int decimals) {
        DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        format.setRoundingMode(RoundingMode.HALF_UP);
        // Finite values go through BigDecimal so that 1.005 rounds to 1.01, as it reads.
        boolean finite = !Double.isNaN(value) && !Double.isInfinite(value);
        return finite ? format.format(BigDecimal.valueOf(value)) : format.format(value);
    }

    /**
     * A price with the product's decimal places.
     */
    public static String formatPrice(double value, Product product) {
        return formatPrice(value, product.getDecimalPlaces());
    }

    /**
     * A fraction as a percentage with two decimals and no sign added: 0.025 gives "2.50%".
     */
    public static String formatPercentage(double fraction) {
        return formatPrice(fraction * 100, 2) + "%";
    }

    /**
     * An amount with two decimals and a "+" before values above zero: 12 gives "+12.00".
     */
    public static String formatSigned(double value) {
        return (value > 0 ? "+" : "") + format(value);
    }

    /**
     * Puts thousands separators into a number text: "26500.50" gives "26,500.50".
     */
    public static String formatCurrencyText(String value) {
        int dot = value.indexOf('.');
        StringBuilder text = new StringBuilder(dot < 0 ? value : value.substring(0, dot));
        for (int i = text.length() - 3; i > 0 && Character.isDigit(text.charAt(i - 1)); i -= 3) {
            text.insert(i, ',');
        }
        return dot < 0 ? text.toString() : text + value.substring(dot);
    }

    /**
     * The whole text drawn at {@code relativeSize} times the view's text size.
     */
    public static CharSequence scaleText(String text, float relativeSize) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new RelativeSizeSpan(relativeSize), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Rounds an amount to two decimals, half up: 33.995 gives 34.0.
     */
    public static Double round(Number value) {
        return new BigDecimal(value.toString()).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static Float toFloat(double value) {
        return (float) value;
    }
}
