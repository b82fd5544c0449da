package unnamed;

/**
 * Build-wide switches.
 */
public class AppConstants {

    /**
     * Debug logging of the chart views.
     */
    public static final boolean IS_DEBUG = false;

    /**
     * Compact product rows: hides the slogans in the product lists and shows larger names.
     */
    public static final boolean COMPACT_PRODUCT_ROWS = false;
}
