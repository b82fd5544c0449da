/*
 * Binds a list of products into rows of a ListView and lets the user add a product to a watch
 * list. Each row shows the product's market status, name and slogan, plus a live quotation fetched
 * per row. getView inflates or reuses a row and bindRow fills it. bindRow then starts
 * loadQuotation, whose callback writes prices into whatever on-screen child sits at that position
 * when the response arrives. The cached product list and the attentionStates map together decide
 * whether a row's checkbox is checked and locked. With the first constructor the map stays unset
 * until setProducts runs.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionalProductAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<Product> products;

    private Context context;

    /**
     * Maps a product code to whether it was added to the watch list in this session.
     * initAttentionStates seeds each cached code with false, and addAttention sets true after a
     * successful request. The map is rebuilt, and so cleared, on each setProducts call.
     */
    private Map<String,Boolean> attentionStates;

    /**
     * Product list read from the cache key product_cache_score. Only the first constructor loads
     * it, so with the second constructor it stays null and hasProduct returns false for every
     * code.
     */
    private List<Product> cachedProducts;

    /**
     * Starts with an empty product list. attentionStates is not built here, so isAttentionChecked
     * falls back to false until setProducts runs.
     */
    public OptionalProductAdapter(Context context) {
        this.context = context;
        this.products = new ArrayList<Product>();
        inflater = LayoutInflater.from(context);
        // The TypeToken supplies the generic List<Product> type for deserialising the cached
        // value. hasProduct and initAttentionStates both tolerate a null result.
        cachedProducts = (List<Product>) CacheManager.getInstance().get("product_cache_score", new TypeToken<List<Product>>(){}.getType());
    }

    /**
     * Uses the given list as is and builds attentionStates at once. cachedProducts is left null
     * here, so the map starts empty.
     */
    public OptionalProductAdapter(List<Product> products, Context context) {
        this.products = products;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initAttentionStates();
    }

    /**
     * Replaces the list, drops every flag set by earlier addAttention calls, then asks the
     * ListView to redraw.
     */
    public void setProducts(List<Product> dataSource) {
        this.products = dataSource;
        initAttentionStates();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    /**
     * Reports two view types while getItemViewType keeps the BaseAdapter default of 0, so every
     * row shares one layout and holder type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public Product getProduct(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot, not a product, across setProducts
        // calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.getItemViewType(position);
        ProductRowHolder holder;
        // A null convertView means there is nothing to recycle, so a row is inflated and its
        // holder stored in the tag. Otherwise the stored holder is reused, skipping the
        // findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_optional_product_list, parent, false);
            holder = new ProductRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProductRowHolder) convertView.getTag();
        }

        // Passing parent lets bindRow hand the ListView to loadQuotation for the later
        // asynchronous update.
        bindRow(holder, position, parent);
        return convertView;
    }

    /**
     * position is final because both click listeners and the quotation callback capture it and
     * read it after this method returns.
     */
    private void bindRow(ProductRowHolder holder, final int position, ViewGroup parent) {
        final Product product = getProduct(position);
        int marketStatus = product.getMarketStatus();
        // Status 0 shows the close label and 4 the rest label. Any other value hides the label but
        // keeps its space, because it uses INVISIBLE rather than GONE.
        if (marketStatus == 0) {
            holder.marketStatus.setVisibility(View.VISIBLE);
            holder.marketStatus.setText(R.string.market_status_close);
        } else if (marketStatus == 4) {
            holder.marketStatus.setVisibility(View.VISIBLE);
            holder.marketStatus.setText(R.string.market_status_rest);
        } else {
            holder.marketStatus.setVisibility(View.INVISIBLE);
        }
        //股票名
        holder.productName.setText(product.getProductName());
        //广告词
        holder.advertisement.setText(product.getSlogan());
        // The flag picks between a two-line row (slogan shown, 13sp name) and a compact one
        // (slogan removed from layout, 15sp name).
        if(!AppConstants.COMPACT_PRODUCT_ROWS) {
            holder.advertisement.setVisibility(View.VISIBLE);
            holder.productName.setTextSize(13f);
        } else {
            holder.advertisement.setVisibility(View.GONE);
            holder.productName.setTextSize(15f);
        }
        // Fires one network request per bind, so scrolling back over a row requests its quotation
        // again.
        loadQuotation(product, parent, position);
        // Listeners are reset on each bind so a recycled view acts on its new position. The
        // isClickable check lets the locking branch below disable both click targets.
        holder.attentionStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isClickable()) {
                    addAttention(getProduct(position).getProductCode());
                }
            }
        });
        holder.layoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.isClickable()) {
                    addAttention(getProduct(position).getProductCode());
                }
            }
        });
        // The row is checked and locked when the code is in the cached list or was added this
        // session. The else branch changes only the checked state.
        if(hasProduct(product.getProductCode())||isAttentionChecked(product.getProductCode())){
            holder.attentionStatus.setChecked(true);
            holder.attentionStatus.setClickable(false);
            holder.layoutButton.setClickable(false);
        }else{
            holder.attentionStatus.setChecked(false);
        }
    }

    /**
     * Posts the code with the session token. Only a success response marks the code in
     * attentionStates, shows a toast and redraws, and that redraw makes bindRow lock the checkbox.
     * A non-success response changes nothing here.
     */
    private void addAttention(final String productCode) {
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/user/addAttention"))
                .param("productCode", productCode)
                .param("token", UserSession.getInstance().getToken()
                )
                .type(new TypeToken<Response>() {
                }.getType())
                .callback(new HttpCallbacks.ResponseCallback<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        if (response.isSuccess()) {
                            attentionStates.put(productCode, true);
                            ToastUtils.show("添加自选成功");
                            notifyDataSetChanged();
                        }
                    }
                })
                .errorHandler(new LoadingErrorHandler(false))
                .build().send(null);
    }

    /**
     * Creates a fresh map and seeds each cached product code with false. Duplicate codes collapse
     * into one key, and a null cache leaves the map empty.
     */
    private void initAttentionStates() {
        attentionStates = new HashMap<>();
        if (cachedProducts!=null){
            for (int i=0;i<cachedProducts.size();i++){
                attentionStates.put(cachedProducts.get(i).getProductCode(),false);
            }
        }
    }

    /**
     * Requests the quotation for one product. The callback uses the first returned entry only when
     * its code matches the product. A mismatch, a failed response or an empty response all draw
     * the placeholder price text. The cast requires parent to be a ListView.
     */
    public void loadQuotation(final Product product, ViewGroup parent, final int position) {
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


    private boolean isSameProduct(Product product, ProductQuotation quotation) {
        return product.getProductCode().equals(quotation.getCode());
    }

    /**
     * Finds the on-screen child for the position: with position 7 and first visible 5, the child
     * index is 2. getChildAt gives null for an index outside the visible children, so a
     * scrolled-off row drops the update. A null quotation draws the gray read_price placeholder at
     * 8sp in both fields.
     */
    private void updateQuotationView(int position, Product product, ListView listView, ProductQuotation quotation) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        View rowView = listView.getChildAt(position- firstVisiblePosition);
        if (rowView == null) {
            return;
        }
        TextView askPrice = (TextView) rowView.findViewById(R.id.ask_price);
        TextView bidPrice = (TextView) rowView.findViewById(R.id.bid_price);
        if (quotation == null) {
            if (askPrice != null && bidPrice != null) {
                askPrice.setTextColor(context.getResources().getColor(R.color.stock_information_gray));
                askPrice.setText(R.string.read_price);
                askPrice.setTextSize(8f);
                bidPrice.setTextColor(context.getResources().getColor(R.color.stock_information_gray));
                bidPrice.setText(R.string.read_price);
                bidPrice.setTextSize(8f);
            }
        } else {
            bindQuotationColors(askPrice, bidPrice, quotation, product);
        }
    }

    /**
     * Writes the last price with the product's decimal places and divides the percentage by 100
     * before formatting, so 2.5 becomes 0.025. A null percentage prints --. The colour is red for
     * a rise and green for a fall. It is gray for zero, for a null rate or when the market is
     * closed. Both texts get that colour at 12sp.
     */
    private void bindQuotationColors(TextView askPrice, TextView bidPrice, ProductQuotation quotation, Product product) {
        if (askPrice != null && bidPrice != null) {
            int askPriceColor = R.color.stock_information_gray;
            if (quotation != null) {
                Float lastPrice = quotation.getLastPrice();
                Float lastRate = quotation.getPercentage();
                int decimalPlaces = product.getDecimalPlaces();
                askPrice.setText(NumberFormatUtils.formatPrice(lastPrice.doubleValue(),decimalPlaces));
                bidPrice.setText(lastRate == null ? "--" : NumberFormatUtils.formatPercentage(lastRate / 100));
            }
            Float lastRate = quotation.getPercentage();
            if (lastRate != null && product.isMarketOpen()) {
                if (lastRate > 0) {
                    askPriceColor = R.color.quotation_red;
                } else if (lastRate < 0) {
                    askPriceColor = R.color.quotation_green;
                } else {
                    askPriceColor = R.color.stock_information_gray;
                }
            }
            askPrice.setTextColor(context.getResources().getColor(askPriceColor));
            askPrice.setTextSize(12f);
            bidPrice.setTextColor(context.getResources().getColor(askPriceColor));
            bidPrice.setTextSize(12f);
        }
    }

    /**
     * Scans the cached list linearly and stops at the first code match. Returns false when the
     * cache is null.
     */
    public boolean hasProduct(String productCode){
        boolean hasProduct = false;
        if (cachedProducts!=null) {
            for (int i = 0; i < cachedProducts.size(); i++) {
                if (cachedProducts.get(i).getProductCode().equals(productCode)) {
                    hasProduct = true;
                    break;
                }
            }
        }
        return hasProduct;
    }

    /**
     * Unboxing the map's Boolean throws NullPointerException when the code has no entry, or when
     * the map itself is still null. The catch turns both cases into false.
     */
    public boolean isAttentionChecked(String productCode){
        boolean isChecked = false;
        try {
            isChecked = attentionStates.get(productCode);
        }catch (NullPointerException e){
        }
        return isChecked;
    }

    /**
     * Caches the row's subviews so findViewById runs once per inflated view, not once per bind.
     */
    class ProductRowHolder {
        TextView marketStatus;
        TextView holdingNum;
        TextView productName;
        TextView advertisement;
        TextView bidPrice;
        TextView askPrice;
        CheckBox attentionStatus;
        View layoutButton;

        public ProductRowHolder(View rowView) {
            holdingNum = (TextView) rowView.findViewById(R.id.tv_holding_num);
            attentionStatus = (CheckBox) rowView.findViewById(R.id.attention_status);
            marketStatus = (TextView) rowView.findViewById(R.id.market_status);
            productName = (TextView) rowView.findViewById(R.id.product_name);
            advertisement = (TextView) rowView.findViewById(R.id.advertisement);
            askPrice = (TextView) rowView.findViewById(R.id.ask_price);
            bidPrice = (TextView) rowView.findViewById(R.id.bid_price);
            layoutButton = rowView.findViewById(R.id.layout_button);
        }
    }
}
