package unnamed;

import java.math.BigDecimal;

/**
 * Tests on decimal amounts.
 */
public class DecimalUtils {

    /**
     * True above zero; zero and below give false.
     */
    public static boolean isPositive(BigDecimal value) {
        return value.signum() > 0;
    }
}
