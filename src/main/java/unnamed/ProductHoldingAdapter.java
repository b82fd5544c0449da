/*
 * Shows a list of products under a single group header. Each row has an icon, a held-order count,
 * market status, name, slogan and a price block whose background follows the day's change.
 * setItems or the list constructor runs groupByCategory, which puts a null entry at index 0 that
 * getItemViewType turns into a placeholder row. setPositionOrders supplies the held-order counts
 * read by hasOrder and getOrderCount. A quotation can come attached to an item, from a per-row
 * request started in bindRow, or from one batched request in loadQuotations. The request callbacks
 * write into the visible child found through updateQuotationView.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductHoldingAdapter extends BaseAdapter {

    /**
     * View type for the null header entry. It and TYPE_PRODUCT must stay within 0 to
     * getViewTypeCount() - 1 for the ListView's recycler.
     */
    private static final int TYPE_PLACEHOLDER = 0;

    private static final int TYPE_PRODUCT = 1;

    private LayoutInflater inflater;

    private List<ProductListItem> items;

    private int groupCount;

    private Context context;

    /**
     * Held-order entries per product code. The field is null until setPositionOrders runs, and
     * while it is null every row hides its holding label.
     */
    private List<PositionOrderCount> positionOrders;

    /**
     * Only key 0 is written, holding the first item's category name. It is overwritten on each
     * grouping and never cleared.
     */
    private Map<Integer, String> categoryNames = new HashMap<Integer, String>();

    /**
     * Starts with an empty list and groupCount 0. No placeholder is added until setItems runs.
     */
    public ProductHoldingAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        //默认为空，等待数据加载后再更新
        this.items = new ArrayList<ProductListItem>();
    }

    /**
     * Expects data without a header, because groupByCategory adds it.
     */
    public ProductHoldingAdapter(List<ProductListItem> data, int groupCount, Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groupCount = groupCount;
        this.items = data;
        groupByCategory();
    }

    /**
     * The passed list is not modified, since items is replaced by a new grouped list. Passing a
     * list that already starts with null adds a second header, because groupByCategory does not
     * check for one.
     */
    public void setItems(List<ProductListItem> data, int groupCount) {
        this.items = data;
        this.groupCount = groupCount;
        groupByCategory();
        notifyDataSetChanged();
    }

    /**
     * Only triggers a redraw. Rows read positionOrders while binding, so the counts show on the
     * next getView.
     */
    public void setPositionOrders(List<PositionOrderCount> orders) {
        Logger.e("----------hasOrders------->"+"setPositionOrders");
        this.positionOrders = orders;
        notifyDataSetChanged();
    }

    /**
     * Copies items into a new list with a null header in front of the first one, so [A, B, C]
     * becomes [null, A, B, C]. An empty list stays empty, with no header. All items fall under
     * this one header, and the first product's category name is stored under key 0.
     */
    private void groupByCategory() {
        List<ProductListItem> tmpData = new ArrayList<>();
        for (int i=0; i<items.size(); i++) {
            Product product = items.get(i).getProduct();
            if (i == 0) {
                //第一行增加分组头
                categoryNames.put(0, product.getCategoryName());
                tmpData.add(null);
                tmpData.add(items.get(i));
            } else {
                tmpData.add(items.get(i));
            }
        }
        // From here on, positions count the header: input item B now sits at position 2.
        items = tmpData;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getProductItem(position);
    }

    /**
     * Must equal the number of distinct values getItemViewType returns. That keeps recycled
     * placeholder and product views apart, so getTag in getView always holds a ProductRowHolder.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry, which groupByCategory places only at index 0, marks the header row.
        return items.get(position) == null ? TYPE_PLACEHOLDER : TYPE_PRODUCT;
    }

    /**
     * Returns null for the header position, so getItem(0) is null once a header exists.
     */
    public ProductListItem getProductItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header rows inflate simple_list_item1 once and are returned without binding.
        switch (getItemViewType(position)) {
            case TYPE_PRODUCT:
                ProductRowHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.row_product_list_majia, parent, false);
                    holder = new ProductRowHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ProductRowHolder) convertView.getTag();
                }

                bindRow(holder, position, parent);
                return convertView;
            default:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.simple_list_item1, parent, false);
                }
                return convertView;
        }
    }

    /**
     * Fills a product row. The holding label is driven by positionOrders rather than by the item's
     * own order count.
     */
    private void bindRow(ProductRowHolder holder, int position, ViewGroup parent) {
        ProductListItem listItem = getProductItem(position);
        Product product = listItem.getProduct();
        listItem.getOrderCount();
        ProductQuotation quotation = listItem.getQuotation();

        //名称 头像
        if(TextUtils.isEmpty(product.getImgs())){
            Glide.with(context)
                    .load(R.drawable.ic_stock_inactive)
                    .into(holder.productIcon);
        }else {
            if(product.getStatus() == 1) {
                Glide.with(context)
                        .load(product.getImgs())
                        .placeholder(R.drawable.ic_stock_inactive)
                        .into(holder.productIcon);
            }else {
                Glide.with(context)
                        .load(product.getImgs())
                        .placeholder(R.drawable.ic_stock_inactive)
                        .into(holder.productIcon);
            }
        }

        //持仓
        if (hasOrder(product.getProductCode())){
            holder.holdingNum.setVisibility(View.VISIBLE);
            holder.holdingNum.setText("持仓"+getOrderCount(product.getProductCode())+"组");
        }else {
            holder.holdingNum.setVisibility(View.INVISIBLE);
        }

        //市场状态
        int marketStatus = product.getMarketStatus();
        if (marketStatus == 0) {
            holder.marketStatus.setVisibility(View.VISIBLE);
            holder.marketStatus.setText(R.string.market_status_close);
            holder.marketStatus.setTextColor(context.getResources().getColor(R.color.gray5));
            holder.marketStatus.setBackgroundResource(R.drawable.bg_close_market);
        } else if (marketStatus == 4) {
            holder.marketStatus.setVisibility(View.VISIBLE);
            holder.marketStatus.setText(R.string.market_status_rest);
            holder.marketStatus.setTextColor(context.getResources().getColor(R.color.gray5));
            holder.marketStatus.setBackgroundResource(R.drawable.bg_close_market);
        } else {
            holder.marketStatus.setVisibility(View.VISIBLE);
            holder.marketStatus.setText(R.string.market_status_open);
            holder.marketStatus.setTextColor(context.getResources().getColor(R.color.gray_bg));
            holder.marketStatus.setBackgroundResource(R.drawable.holding_num);
        }
        //股票名
        holder.productName.setText(product.getProductName());
        //广告词
        holder.advertisement.setText(product.getSlogan());

        //卖价
        if (quotation != null) {
            bindQuotationColors(holder.askPrice, holder.bidPrice, quotation, product,holder.priceLayout);
        } else {
            loadQuotation(product, parent, position);
        }
    }

    /**
     * Single-product request. The first returned entry is used only when its code matches, and any
     * other result draws the placeholder. parent must be a ListView for the cast. The position
     * passed from bindRow already counts the header.
     */
    public void loadQuotation(final Product product,
                              ViewGroup parent, final int position) {
        final ListView listView = (ListView) parent;
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/fundProductQuotaVo"))
                .param("productCode", product.getProductCode())
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<ProductQuotation>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<ProductQuotation>>() {
                    @Override
                    public void onResponse(ListResponse<ProductQuotation> response) {
                        if(response.isSuccess() && response.hasData()){
                            if(isSameProduct(product, response.getData().get(0))){
                                updateQuotationView(position, product, listView, response.getData().get(0));
                            }else {
                                updateQuotationView(position, product, listView, null);
                            }
                        }else {
                            updateQuotationView(position, product, listView, null);
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler(false))
                .build().send(null);
    }

    /**
     * items is expected to start with the placeholder, and positions.get(i) must give the row
     * position of items.get(i), so both lists are indexed alike.
     */
    public void loadQuotations(final List<ProductListItem> items,
                              final ListView listView, final List<Integer> positions) {

        //拼接productcode
        StringBuilder productCode = new StringBuilder();
        // Builds a comma-separated list of codes from index 1 on, skipping the header at 0, so
        // [null, A, B] gives "A,B". A list holding only the header sends an empty string.
        for (int i=1;i<items.size();i++){
            productCode.append(items.get(i).getProduct().getProductCode());
            if(i != items.size()-1){
                productCode.append(",");
            }else {
                break;
            }
        }
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/fundProductQuotaVo"))
                .param("productCode", productCode.toString())
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<ListResponse<ProductQuotation>>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<ListResponse<ProductQuotation>>() {
                    @Override
                    public void onResponse(ListResponse<ProductQuotation> response) {
                        // Each non-header item is compared by code against every returned
                        // quotation. If codes repeat, the last match wins, and an unmatched
                        // product gets null, which draws the placeholder. A failed or empty
                        // response draws nothing.
                        if(response.isSuccess() && response.hasData()){
                            for (int i=1;i<items.size();i++) {
                                Product product = items.get(i).getProduct();
                                ProductQuotation quotation = null;
                                for (int j = 0; j < response.getData().size(); j++) {
                                    if (isSameProduct(product, response.getData().get(j))) {
                                        quotation = response.getData().get(j);
                                        Logger.e("--------->" + quotation);
                                    }
                                }
                                // positions.get(i) is read with the same index as items.get(i), so
                                // both lists must have the same length.
                                updateQuotationView(positions.get(i), product, listView, quotation);
                            }
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler(false))
                .build().send(null);
    }

    /**
     * Tolerates a null product or product code and returns false for either. A match needs equal
     * code strings.
     */
    private boolean isSameProduct(Product product, ProductQuotation quotation) {
        return product != null && product.getProductCode() != null
                && product.getProductCode().equals(quotation.getCode());
    }

    private void updateQuotationView(int position, Product product, ListView listView, ProductQuotation quotation) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // The child index is position + 1 - first visible, so position 3 with first visible 0
        // reads child 4. getChildAt returns null for an index outside the visible children, and
        // then the update is dropped.
        View rowView = listView.getChildAt(position + 1 - firstVisiblePosition);
        if (rowView == null) {
            return;
        }
        TextView askPrice = (TextView) rowView.findViewById(R.id.ask_price);
        TextView bidPrice = (TextView) rowView.findViewById(R.id.bid_price);
        LinearLayout llPrice = (LinearLayout) rowView.findViewById(R.id.ll_price);
        // With no quotation, the price block goes gray and both texts show read_price at 10sp.
        if (quotation == null) {
            if (askPrice != null && bidPrice != null) {
                llPrice.setBackgroundResource(R.drawable.bg_quotation_gray);
                askPrice.setText(R.string.read_price);
                askPrice.setTextSize(10f);
                bidPrice.setText(R.string.read_price);
                bidPrice.setTextSize(10f);
            }
        } else {
            bindQuotationColors(askPrice, bidPrice, quotation, product,llPrice);
        }
    }

    /**
     * Formats the price with the product's decimal places and divides the percentage by 100, so
     * 2.5 becomes 0.025 before formatPercentage. A null percentage prints --. The background is
     * red for zero or a rise and green for a fall. It stays gray for a null rate or when the
     * market is closed. Text colour is left as is, and both texts go to 16sp.
     */
    private void bindQuotationColors(TextView askPrice, TextView bidPrice, ProductQuotation quotation, Product product,LinearLayout llPrice) {
        if (askPrice != null && bidPrice != null) {
            int priceBackground = R.drawable.bg_quotation_gray;
            if (quotation != null) {
                Float lastPrice = quotation.getLastPrice();
                Float lastRate = quotation.getPercentage();
                int decimalPlaces = product.getDecimalPlaces();
                askPrice.setText(NumberFormatUtils.formatPrice(lastPrice.doubleValue(), decimalPlaces));
                bidPrice.setText(lastRate == null ? "--" : NumberFormatUtils.formatPercentage(lastRate / 100));
            }
            Float lastRate = quotation.getPercentage();
            if(lastRate != null) {
                if (product.isMarketOpen()) {
                    if (lastRate >= 0) {
                        priceBackground = R.drawable.bg_quotation_red;
                    } else {
                        priceBackground = R.drawable.bg_quotation_green;
                    }
                }
            }
            llPrice.setBackgroundResource(priceBackground);
            askPrice.setTextSize(16f);
            bidPrice.setTextSize(16f);
        }
    }

    /**
     * Looked up once per inflated product row. priceLayout receives the quotation background.
     */
    class ProductRowHolder {
        TextView holdingNum; //持有 个数
        TextView marketStatus;  //市场状态
        TextView productName;   //产品名
        TextView advertisement; //广告词
        ImageView productIcon;  //头像
        TextView bidPrice;      //竞价
        TextView askPrice;      //卖价
        LinearLayout priceLayout;

        public ProductRowHolder(View rowView) {
            holdingNum = (TextView) rowView.findViewById(R.id.score_holding_num);
            productIcon = (ImageView) rowView.findViewById(R.id.product_icon);
            marketStatus = (TextView) rowView.findViewById(R.id.market_status);
            productName = (TextView) rowView.findViewById(R.id.product_name);
            advertisement = (TextView) rowView.findViewById(R.id.advertisement);
            askPrice = (TextView) rowView.findViewById(R.id.ask_price);
            bidPrice = (TextView) rowView.findViewById(R.id.bid_price);
            priceLayout = (LinearLayout) rowView.findViewById(R.id.ll_price);
        }
    }

    /**
     * 判断库存中是否含有code为productCode的商品
     *
     * @return 含有productCode商品返回true，否则返回false
     */
    private boolean hasOrder(String productCode) {
        Logger.e("----------hasOrders------->"+productCode);
        if (positionOrders != null) {
            boolean hasOrders = false;
            for (int i = 0; i < positionOrders.size(); i++) {
                if (productCode.equals(positionOrders.get(i).getProductCode())) {
                    Logger.e("----------hasOrders------->"+positionOrders.get(i).getProductCode());
                    hasOrders = true;
                    break;
                }
            }
            return hasOrders;
        } else {
            return false;
        }
    }

    /**
     * 返回持仓个数
     *
     */
    private int getOrderCount(String productCode){
        int count = -1;
        if (positionOrders != null) {
            for (int i = 0; i < positionOrders.size(); i++) {
                if (productCode.equals(positionOrders.get(i).getProductCode())) {
                    count = positionOrders.get(i).getCount();
                }
            }
        }
        return count;
    }
}
