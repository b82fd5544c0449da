/*
 * Formats a price through NumberFormatUtils.formatPrice together with the product given at
 * construction.
 */
package unnamed;

import com.talrivex.magnifier.model.newmodel.Product;

public class ProductPriceFormatter implements PriceFormatter{

	private Product product;

	public ProductPriceFormatter(Product product){
		this.product = product;
	}
	@Override
	public String format(double priceNumber) {
		return NumberFormatUtils.formatPrice(priceNumber, product);
	}
}
