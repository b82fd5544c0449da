/*
 * Lists tradable products under a leading empty placeholder row and fills in live prices after
 * each row is drawn. buildRows turns the product list into rows whose first entry is null, and
 * getView inflates either a bare placeholder view or a product row bound by bindRow. bindRow shows
 * the icon, a held-position badge from positionCounts, market status, name and slogan, then calls
 * loadQuota. loadQuota's response finds the row still on screen through the ListView and writes
 * prices into it via updatePriceRow and bindPrices. loadQuotas does the same for many products in
 * one request.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 产品列表适配器
 */
public class ProductListAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private LayoutInflater inflater;
    private List<Product> products;
    private Context context;
    private Map<Integer, String> sectionTitles;

    /**
     * Product codes the user holds positions in. The constructor that takes a product list leaves
     * this null, which hasPosition treats as no positions.
     */
    private List<PositionOrderCount> positionCounts;

    /**
     * This constructor does not run buildRows, so products stays empty and getCount is 0, with no
     * placeholder row, until setProducts is called.
     */
    public ProductListAdapter(Context context) {
        this.context = context;
        products = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        positionCounts = new ArrayList<>();
    }

    public ProductListAdapter(List<Product> products, Context context) {
        this.products = products;
        this.context = context;
        inflater = LayoutInflater.from(context);
        buildRows();
    }

    /**
     * Wraps the new list with a placeholder row and redraws; positionCounts is kept as it was.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
        buildRows();
        notifyDataSetChanged();
    }

    public void setPositionCounts(List<PositionOrderCount> positionCounts) {
        this.positionCounts = positionCounts;
        notifyDataSetChanged();
    }

    // 第一行为空的头部占位
    private void buildRows() {
        List<Product> rows = new ArrayList<>();

        // When ListUtils.isEmpty reports the list empty, the rows hold only the placeholder.
        if (ListUtils.isEmpty(products)) {
            rows.add(null);
        } else {
            // Copies the products shifted down one place behind a null at index 0, so [P1, P2]
            // becomes [null, P1, P2] and getCount returns 3.
            for (int i = 0; i < products.size() + 1; i++) {
                if (i == 0) {
                    rows.add(null);
                } else {
                    rows.add(products.get(i - 1));
                }
            }
        }

        // The field now points at the new rows list, so row index i maps to entry i - 1 of the
        // list passed in, and that list itself is left unmodified.
        products = rows;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        return products.get(i) == null? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public Object getItem(int i) {
        return getProduct(i);
    }

    public Product getProduct(int i){
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (getItemViewType(i) == TYPE_ITEM) {
            // 数据渲染
            ProductViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.row_product_list, viewGroup, false);
                viewHolder = new ProductViewHolder(view);
                // ProductViewHolder does not tag the view itself, so the tag is set here for the
                // else branch to read back.
                view.setTag(viewHolder);
            } else {
                viewHolder = (ProductViewHolder) view.getTag();
            }

            bindRow(viewHolder, i, viewGroup);
        }else {
            // 容错, Listview 的HeaderView
            if (view == null) {
                // Placeholder rows inflate a generic layout and bind nothing to it.
                view = inflater.inflate(R.layout.simple_list_item1, viewGroup, false);
            }
        }

        return view;
    }

    private void bindRow(ProductViewHolder viewHolder, final int i, ViewGroup viewGroup) {
        Product product = getProduct(i);
        // With no image URL, the inactive icon is loaded directly. Otherwise Glide loads the URL
        // and shows the inactive icon as a placeholder while it loads.
        if (TextUtils.isEmpty(product.getImgs())) {
            Glide.with(context).load(R.drawable.ic_stock_inactive).into(viewHolder.iconView);
        } else {
            if (product.getStatus() == 1) {
                Glide.with(context).load(product.getImgs()).placeholder(R.drawable.ic_stock_inactive).into(viewHolder.iconView);
            } else {
                Glide.with(context).load(product.getImgs()).placeholder(R.drawable.ic_stock_inactive).into(viewHolder.iconView);
            }
        }

        // 持仓数量
        if (hasPosition(product.getProductCode())) {
            viewHolder.holdingNumView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            viewHolder.holdingNumView.setVisibility(View.INVISIBLE);
        }

        // 市场状态
        int marketStatus = product.getMarketStatus();
        // Status 0 shows the close text and 4 the rest text; every other value hides the label
        // while keeping its space.
        if (marketStatus == 0) {
            viewHolder.marketStatusView.setVisibility(View.VISIBLE);
            viewHolder.marketStatusView.setText(R.string.market_status_close);
        } else if (marketStatus == 4){
            viewHolder.marketStatusView.setVisibility(View.VISIBLE);
            viewHolder.marketStatusView.setText(R.string.market_status_rest);
        } else {
            viewHolder.marketStatusView.setVisibility(View.INVISIBLE);
        }

        // 产品名称、简介
        viewHolder.nameView.setText(product.getProductName());
        viewHolder.advertisementView.setText(product.getSlogan());

        // 渲染最新报价, 涨跌百分比
        if (false) {
            bindPrices(viewHolder.askPriceView, viewHolder.bidPriceView, null, product);
        } else {
            // Each bind sends one quotation request for this row. The price views stay as they
            // were until updatePriceRow runs on the response, and binding the row again sends
            // another request.
            loadQuota(product, viewGroup, i);
        }


    }

    public void loadQuota(final Product product, final ViewGroup viewGroup, final int position) {
        // The parent passed to getView must be a ListView, since the response handler finds the
        // row through it.
        final ListView listView = (ListView) viewGroup;

        new RequestBuilder().
                url(ApiUrls.buildUrl("/lt-interface/api/product/fundProductQuotaVo")).
                param("productCode", product.getProductCode()).
                param("token", UserSession.getInstance().getToken()).
                type(new TypeToken<ListResponse<ProductQuotation>>() {
                }.getType()).
                callback(new HttpCallbacks.ResponseCallback<ListResponse<ProductQuotation>>() {
                    @Override
                    public void onResponse(ListResponse<ProductQuotation> response) {
                        // Only the first quotation in the response is checked, and it is used only
                        // when its code equals the product's code. Any other outcome reaching this
                        // callback, including an unsuccessful response, shows the placeholder
                        // price text.
                        if (response.isSuccess() && response.hasData() && isSameProduct(product, response.getData().get(0))) {
                            updatePriceRow(position, product, listView, response.getData().get(0));
                        } else {
                            updatePriceRow(position, product, listView, null);
                        }
                    }
                }).
                errorHandler(new LoadingErrorHandler(false)).
                build().
                send(null);
    }

    public void loadQuotas(final List<Product> products, final ListView listView, final List<Integer> positions) {
        StringBuilder codesBuilder = new StringBuilder();

        // Starts at 1 to skip the placeholder at index 0 and puts a comma between codes but not
        // after the last one, so [null, A, B] sends "A,B".
        for (int i=1; i<products.size(); i++) {
            codesBuilder.append(products.get(i).getProductCode());
            if (i == products.size() - 1) {
                continue;
            }
            codesBuilder.append(",");
        }

        new RequestBuilder().
                url(ApiUrls.buildUrl("/lt-interface/api/product/fundProductQuotaVo")).
                param("productCode", codesBuilder.toString()).
                param("token", UserSession.getInstance().getToken()).
                type(new TypeToken<ListResponse<ProductQuotation>>() {
                }.getType()).
                callback(new HttpCallbacks.ResponseCallback<ListResponse<ProductQuotation>>() {
                    @Override
                    public void onResponse(ListResponse<ProductQuotation> response) {
                        if (response.isSuccess() && response.hasData()) {
                            // positions must run parallel to products: positions.get(i) is the
                            // list position of products.get(i). Each product takes the last
                            // matching quotation, and rows without a match get the placeholder
                            // text. An unsuccessful response changes no row.
                            for (int i=0; i<products.size(); i++) {
                                ProductQuotation quotation = null;
                                Product product = products.get(i);
                                for (int j=0; j<response.getData().size(); j++) {
                                    ProductQuotation tmp = response.getData().get(j);
                                    if (isSameProduct(product, tmp)) {
                                        quotation = tmp;
                                    }
                                }
                                updatePriceRow(positions.get(i), product, listView, quotation);
                            }
                        }
                    }
                }).
                errorHandler(new LoadingErrorHandler(false)).
                build().
                send(null);
    }

    private boolean isSameProduct(Product product, ProductQuotation quotation) {
        // False for a null product or product code. The quotation's code is read only after those
        // checks pass, and at that point the quotation must not be null.
        return product != null && product.getProductCode() != null && product.getProductCode().equals(quotation.getCode());
    }

    private void updatePriceRow(int position, Product product, ListView listView, ProductQuotation quotation) {
        // Converts the adapter position to an index among the visible children: position 7 with
        // first visible position 5 gives child 2. If the row has scrolled out of view, getChildAt
        // returns null and the update is skipped.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row != null) {
            TextView askPriceView = (TextView) row.findViewById(R.id.ask_price);
            TextView bidPriceView = (TextView) row.findViewById(R.id.bid_price);

            if (quotation == null) {
                if (askPriceView != null && bidPriceView != null) {
                    // The placeholder uses gray text at size 8; bindPrices sets size 12, so a row
                    // that later gets prices does not stay small.
                    askPriceView.setTextColor(context.getResources().getColor(R.color.stock_information_gray));
                    askPriceView.setText(R.string.read_price);
                    askPriceView.setTextSize(8);
                    bidPriceView.setTextColor(context.getResources().getColor(R.color.stock_information_gray));
                    bidPriceView.setText(R.string.read_price);
                    bidPriceView.setTextSize(8);
                }
            } else {
                bindPrices(askPriceView, bidPriceView, quotation, product);
            }
        }
    }

    private void bindPrices(TextView lastPriceView, TextView percentageView, ProductQuotation quotation, Product product) {
        if (lastPriceView != null && percentageView != null) {
            if (quotation != null) {
                Float lastPrice = quotation.getLastPrice();
                Float percentage = quotation.getPercentage();
                int decimalPlaces = product.getDecimalPlaces();

                lastPriceView.setText(NumberFormatUtils.formatPrice(Double.valueOf(lastPrice), decimalPlaces));
                // The percentage is divided by 100 before formatting, so a quotation value of 1.5
                // is passed on as 0.015.
                percentageView.setText(percentage == null ? "--" : NumberFormatUtils.formatPercentage(percentage / 100));
            }

            Float percentage = quotation.getPercentage();
            int priceColor;
            // Prices are gray when the change is unknown or the product's market is not open.
            // Otherwise a change of zero or above is red and a change below zero is green.
            if (percentage == null || !product.isMarketOpen()) {
                priceColor = R.color.stock_information_gray;
            }else {
                if (percentage >= 0.0f) {
                    priceColor = R.color.quotation_red;
                } else {
                    priceColor = R.color.quotation_green;
                }
            }

            lastPriceView.setTextColor(context.getResources().getColor(priceColor));
            lastPriceView.setTextSize(12);
            percentageView.setTextColor(context.getResources().getColor(priceColor));
            percentageView.setTextSize(12);
        }
    }

    /**
     * Linear scan of positionCounts for a matching product code. A null list gives false, and
     * productCode must be non-null since equals is called on it.
     */
    private boolean hasPosition(String productCode) {
        boolean hasPosition = false;

        if (positionCounts != null) {
            for (int i = 0; i < positionCounts.size(); i++) {
                PositionOrderCount positionOrderCount = positionCounts.get(i);
                String positionCode = positionOrderCount.getProductCode();

                if (productCode.equals(positionCode)) {
                    hasPosition = true;
                    break;
                }
            }
        }

        return hasPosition;
    }

    class ProductViewHolder {
        TextView holdingNumView;
        ImageView iconView;
        TextView marketStatusView;
        TextView nameView;
        TextView advertisementView;
        TextView askPriceView;
        TextView bidPriceView;


        /**
         * Looks up the row's child views once per inflated row so rebinding a recycled row needs
         * no further searches.
         */
        public ProductViewHolder(View row) {
            holdingNumView = (TextView) row.findViewById(R.id.tv_holding_num);
            iconView = (ImageView) row.findViewById(R.id.product_icon);
            marketStatusView = (TextView) row.findViewById(R.id.market_status);
            nameView = (TextView) row.findViewById(R.id.product_name);
            advertisementView = (TextView) row.findViewById(R.id.advertisement);
            askPriceView = (TextView)row.findViewById(R.id.ask_price);
            bidPriceView = (TextView)row.findViewById(R.id.bid_price);
        }
    }
}
