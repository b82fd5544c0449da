package unnamed;

/**
 * Currency conversion at a given exchange rate.
 */
public class CurrencyUtils {

    /**
     * The amount in the account currency: amount × rate, e.g. 100 at 6.8 gives 680.
     */
    public static double convert(Double amount, Double rate) {
        return amount * rate;
    }
}
