/*
 * Turns a price number into display text; the product formatters implement it.
 */
package unnamed;

public interface PriceFormatter {
	public String format(double priceNumber);
}
