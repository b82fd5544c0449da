/*
 * Formats a price with the product's rules, runs the result through
 * NumberFormatUtils.formatCurrencyText and puts a fixed prefix in front.
 */
package unnamed;

import com.talrivex.magnifier.model.newmodel.Product;

public class PrefixPriceFormatter extends ProductPriceFormatter {

    private final String prefix;

    public PrefixPriceFormatter(Product product,String prefix) {
        super(product);
        this.prefix = prefix;
    }

    @Override
    public String format(double priceNumber) {
        String value = super.format(priceNumber);
        return prefix + NumberFormatUtils.formatCurrencyText(value);
    }
}
