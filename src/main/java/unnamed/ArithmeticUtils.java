package unnamed;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Exact decimal arithmetic for prices and amounts, so that 0.1 + 0.2 stays 0.3. Numbers are read
 * through their decimal text.
 */
public class ArithmeticUtils {

    public static BigDecimal subtract(double minuend, double subtrahend) {
        return decimal(minuend).subtract(decimal(subtrahend));
    }

    /**
     * The quotient to 16 significant digits.
     */
    public static BigDecimal divide(Number dividend, double divisor) {
        return decimal(dividend).divide(decimal(divisor), MathContext.DECIMAL64);
    }

    public static BigDecimal multiply(Number value, double factor) {
        return decimal(value).multiply(decimal(factor));
    }

    private static BigDecimal decimal(Number value) {
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }
}
