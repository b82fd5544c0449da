package com.talrivex.magnifier.model.newmodel.local;

import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a product list: the product, the user's position count in it and its last
 * quotation (each null until known), and the row's list position.
 */
public class ProductListItem {

    private final Product product;
    private PositionOrderCount orderCount;
    private ProductQuotation quotation;
    private int position;

    public ProductListItem(Product product) {
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }

    public PositionOrderCount getOrderCount() {
        return orderCount;
    }

    public ProductQuotation getQuotation() {
        return quotation;
    }

    public void setQuotation(ProductQuotation quotation) {
        this.quotation = quotation;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Refills items with one item per product, in order, each with the count and the quotation
     * of its product code. Null products leave items empty; null counts or quotations leave
     * those parts null.
     */
    public static void updateProductList(List<ProductListItem> items, List<Product> products,
                                         List<PositionOrderCount> counts, List<ProductQuotation> quotations) {
        items.clear();
        if (products == null) {
            return;
        }
        for (Product product : products) {
            ProductListItem item = new ProductListItem(product);
            String code = product.getProductCode();
            if (counts != null) {
                for (PositionOrderCount count : counts) {
                    if (code.equals(count.getProductCode())) {
                        item.orderCount = count;
                    }
                }
            }
            if (quotations != null) {
                for (ProductQuotation quotation : quotations) {
                    if (code.equals(quotation.getCode())) {
                        item.quotation = quotation;
                    }
                }
            }
            items.add(item);
        }
    }

    /**
     * The products of all groups, in order, as list items.
     */
    public static List<ProductListItem> formattingList(List<List<Product>> groups) {
        List<Product> products = new ArrayList<>();
        for (List<Product> group : groups) {
            products.addAll(group);
        }
        List<ProductListItem> items = new ArrayList<>();
        updateProductList(items, products, null, null);
        return items;
    }
}
