/*
 * A PrefixPriceFormatter whose prefix is fixed to the "￥" currency sign.
 */
package unnamed;

import com.talrivex.magnifier.model.newmodel.Product;

public class YuanPriceFormatter extends PrefixPriceFormatter{

    public YuanPriceFormatter(Product product) {
        super(product, "￥");
    }
}
