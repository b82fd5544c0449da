/*
 * Shows products grouped by category in a ListView: a header row goes before each run of products
 * that share a type id, and each product row shows its price and change figures. Header rows are
 * null entries in the item list, and their titles sit in a map keyed by list position. That null
 * check alone decides the view type. Prices come from the quotation cached on each item. When none
 * is cached, binding stores the row position and sends a request, and the response writes into the
 * visible row and caches the quotation on the item. The parent passed to getView and to the fetch
 * methods must be a ListView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

public class CategoryProductListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Upper bound of the type ids walked by groupByProductType; the other methods only store it.
	 */
	private int typeCount; // type count
	private LayoutInflater inflater;
	/**
	 * After insertCategoryHeaders runs, this holds the products with a null entry standing for
	 * each header row.
	 */
	private List<ProductListItem> items; // list data items
	/**
	 * Header titles keyed by the header's position in items; entries are added or overwritten,
	 * never removed, when the data changes.
	 */
	private Map<Integer, String> categoryTitles = new HashMap<Integer, String>();
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_PRODUCT = 1;

	/**
	 * Starts with an empty list and no headers, so getCount is zero until updateData is called.
	 */
	public CategoryProductListAdapter(Context ctx) {
		context = ctx;
		inflater = LayoutInflater.from(context);
		items = new ArrayList<ProductListItem>();

	}
	// Initialize
	public CategoryProductListAdapter(List<ProductListItem> list, int size, Context ctx) {
		context = ctx;
		inflater = LayoutInflater.from(context);
		typeCount = size;
		// The caller's list is not modified; insertCategoryHeaders replaces items with a new list
		// that includes headers.
		items = list;
		insertCategoryHeaders();
	}
	/**
	 * Adapter positions shift by the number of headers inserted before each product, so positions
	 * taken before this call no longer match.
	 */
	public void updateData(List<ProductListItem> data, int size) {
		items = data;
		typeCount = size;
		insertCategoryHeaders();
		notifyDataSetChanged();
	}

	/**
	 * Group by product types
	 */
	@SuppressWarnings("unused")
	private void groupByProductType() {
		// Buckets items by type id 1 to typeCount, each bucket led by a null header; the title is
		// the category name of the first matching product, or null when a type has no products.
		List<ProductListItem> groups = new ArrayList<ProductListItem>();
		for (int i = 0; i < typeCount; i++) {
			List<ProductListItem> list = new ArrayList<ProductListItem>();
			String cname = null;
			for (int j = 0; j < items.size(); j++) {
				Product p = items.get(j).getProduct();
				if (p.getProductTypeId() == (i + 1)) {
					cname = cname == null ? p.getCategoryName() : cname;
					list.add(items.get(j));
				}
			}
			// Handle the category title
			if (i == 0) {
				categoryTitles.put(0, cname);
			} else {
				categoryTitles.put(groups.size(), cname);
			}
			groups.add(null);
			groups.addAll(list);
		}
		items = groups;
	}

	/**
	 * A header goes at the start and wherever the type id differs from the previous item's, so the
	 * input must be sorted by type to get one header per type. For example, type ids 1,1,2 give
	 * [header, a, b, header, c] with titles at 0 and 3. Empty input gives an empty list.
	 */
	private void insertCategoryHeaders() {
		List<ProductListItem> groups = new ArrayList<ProductListItem>();
		for (int i = 0; i < items.size(); i++) {
			Product p = items.get(i).getProduct();
			if (i == 0) {
				categoryTitles.put(0, p.getCategoryName());
				groups.add(null);
			} else {
				ProductListItem prev = items.get(i - 1);
				if (prev.getProduct().getProductTypeId() != p.getProductTypeId()) {
					categoryTitles.put(groups.size(), p.getCategoryName());
					groups.add(null);
				}
			}
			groups.add(items.get(i));
		}
		items = groups;
	}

	public int getCount() {
		return items.size();
	}


	@Override public Object getItem(int position) {return items.get(position); }

	@Override
	public int getViewTypeCount() {
		// Two view types make the ListView recycle header rows and product rows separately, so the
		// tag casts in getView always match the kind of view.
		return 2;
	}

	public int getItemViewType(int position) {
		return items.get(position) == null ? TYPE_HEADER : TYPE_PRODUCT;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (getItemViewType(position) == TYPE_PRODUCT) {
			ProductViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_product_score, parent, false);
				viewHolder = new ProductViewHolder(convertView);
			} else {
				// A recycled product view carries its holder as its tag, set by the holder's
				// constructor.
				viewHolder = (ProductViewHolder) convertView.getTag();
			}
			bindProductItem(viewHolder, position, parent);
		} else {
			// displays category title
			TextView textView = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.simple_list_item1, parent, false);
				textView = (TextView) convertView.findViewById(R.id.text1);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			// With no title at this position, the recycled header keeps the text it showed before.
			if (categoryTitles.get(position) != null)
				textView.setText(categoryTitles.get(position));
		}

		return convertView;
	}

	private void bindProductItem(ProductViewHolder holder, final int position, ViewGroup parent) {
		ProductListItem item = (ProductListItem) getItem(position);
		Product product = item.getProduct();
		PositionOrderCount orderCount = item.getOrderCount();
		ProductQuotation quotation = item.getQuotation();
		// The holding marker shows only when an order count exists and reports orders.
		if (orderCount != null) {
			if (orderCount.hasOrders()) {
				holder.holdingNumView.setVisibility(View.VISIBLE);
				holder.holdingNumView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_rounded_corner_bg));
			} else {
				holder.holdingNumView.setVisibility(View.GONE);
			}
		} else {
			holder.holdingNumView.setVisibility(View.GONE);
		}

		if(null != product){
			Integer marketStatus = product.getMarketStatus();

			// Status 0 shows the closed label and status 4 the resting label; any other value
			// hides the label but keeps its space.
			if (marketStatus == 0) {
				holder.marketStatusView.setVisibility(View.VISIBLE);
				holder.marketStatusView.setText(R.string.market_status_close);
			} else if (marketStatus == 4) {
				holder.marketStatusView.setVisibility(View.VISIBLE);
				holder.marketStatusView.setText(R.string.market_status_rest);
			} else {
				holder.marketStatusView.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.marketStatusView.setVisibility(View.INVISIBLE);
		}


		holder.nameView.setText(product.getProductName());
		holder.sloganView.setText(product.getSlogan());
		// Compact rows hide the slogan and use the larger name size.
		if(!AppConstants.COMPACT_PRODUCT_ROWS){
			holder.sloganView.setVisibility(View.VISIBLE);
			holder.nameView.setTextSize(13);
		} else {
			holder.sloganView.setVisibility(View.GONE);
			holder.nameView.setTextSize(15);
		}
		if (quotation != null) {
			bindQuotation(holder.askPriceView, holder.bidPriceView, quotation, product);
		} else {
			// Stores the position so the asynchronous response can find this row on screen.
			item.setPosition(position);
			fetchQuotation(item, parent);
		}
	}

	private void bindQuotation(TextView askPriceView, TextView bidPriceView, ProductQuotation quotation, Product product) {
		// The percentage is divided by 100 before formatting, so 2.5 is passed as 0.025.
		Float percentage = quotation.getPercentage();//涨幅百分比
		if (quotation != null) {
			Float lastPrice = quotation.getLastPrice();
			// Decimal places come from the product, so each price prints with its own product's
			// precision.
			int decimals = product.getDecimalPlaces();
			askPriceView.setText(NumberFormatUtils.formatPrice(Double.valueOf(lastPrice.doubleValue()), decimals));
			bidPriceView.setText(percentage == null ? "--" : NumberFormatUtils.formatPercentage(percentage / 100));
		}
		// Gray stays unless the market is open and a percentage exists; then zero or more is red
		// and less than zero is green.
		int color = R.color.stock_information_gray;
		if (product.isMarketOpen() && percentage != null) {
			if (percentage >= 0) {
				color = R.color.quotation_red;
			} else if (percentage < 0) {
				color = R.color.quotation_green;
			} else {
				color = R.color.stock_information_gray;
			}
		}
		
		askPriceView.setTextColor(context.getResources().getColor(color));
		// The size is reset to 12 because the placeholder state in updatePriceViews sets it to 8.
		askPriceView.setTextSize(12);
		bidPriceView.setTextColor(context.getResources().getColor(color));
		bidPriceView.setTextSize(12);
	}

	public void fetchQuotation(final ProductListItem item, ViewGroup parent) {
		// The cast throws if parent is not a ListView.
		final ListView listView = (ListView) parent;
		// Sends one product code with the session token and parses the reply as a list of
		// ProductQuotation.
		new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/fundProductQuotaVo")).param("productCode", item.getProduct().getProductCode()).param("token", UserSession.getInstance().getToken()).type(new TypeToken<ListResponse<ProductQuotation>>() {
		}.getType()).callback(new HttpCallbacks.ResponseCallback<ListResponse<ProductQuotation>>() {
			@Override
			public void onResponse(ListResponse<ProductQuotation> response) {
				// Only the first returned quotation is checked; a failed response or a code
				// mismatch shows the placeholder instead.
				if (response.isSuccess() && response.hasData() && isSameProduct(item, response.getData().get(0))) {
					// getPosition is read when the response arrives, so it gives the position
					// stored by the latest bind of this item.
					updatePriceViews(item.getPosition(), item, listView, response.getData().get(0));
				} else {
					updatePriceViews(item.getPosition(), item, listView, null);
				}
			}
		}).errorHandler(new LoadingErrorHandler(false)).build().send(null);
	}

	/**
	 * Fetch quotations
	 */
	public void fetchQuotations(final List<ProductListItem> items, ViewGroup parent) {
		// Joins the codes with commas, so codes A, B and C become "A,B,C"; the break skips the
		// trailing comma.
		StringBuilder builder = new StringBuilder();
		for (int index = 0; index < items.size(); index++) {
			builder.append(items.get(index).getProduct().getProductCode());
			if (index == items.size() - 1) {
				break;
			}
			builder.append(",");
		}
		final ListView listView = (ListView) parent;
		new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/fundProductQuotaVo")).param("productCode", builder.toString()).param("token", UserSession.getInstance().getToken()).type(new TypeToken<ListResponse<ProductQuotation>>() {
		}.getType()).callback(new HttpCallbacks.ResponseCallback<ListResponse<ProductQuotation>>() {
			@Override
			public void onResponse(ListResponse<ProductQuotation> response) {
				if (response.isSuccess() && response.hasData()) {
					// Each item scans all returned quotations, so with duplicates the last match
					// wins, and items without a match get the placeholder. A failed or empty
					// response changes nothing. Each item's position must already have been set.
					for (int index = 0; index < items.size(); index++) {
						ProductQuotation quotation = null;
						for (int subindex = 0; subindex < response.getData().size(); subindex++) {
							ProductQuotation subQuotation = response.getData().get(subindex);
							if (isSameProduct(items.get(index), subQuotation)) {
								quotation = subQuotation;
							}
						}
						updatePriceViews(items.get(index).getPosition(), items.get(index), listView, quotation);
					}
				}
			}
		}).errorHandler(new LoadingErrorHandler(false)).build().send(null);
	}

	private boolean isSameProduct(ProductListItem item, ProductQuotation quota) {
		// Exact, case-sensitive equality of the product code and the quotation code.
		return item.getProduct().getProductCode().equals(quota.getCode());
	}

	private void updatePriceViews(int index, ProductListItem item, ListView listView, ProductQuotation quotation) {
		// Maps the adapter position to a child index by subtracting the first visible position and
		// adding one; position 7 with first visible 5 reads child 3. Off-screen rows give null and
		// are skipped, so nothing is cached for them and the next bind fetches again.
		View itemView = listView.getChildAt(index - listView.getFirstVisiblePosition() + 1);
		if (itemView != null) {
			TextView askPriceView = (TextView) itemView.findViewById(R.id.ask_price);
			TextView bidPriceView = (TextView) itemView.findViewById(R.id.bid_price);

			if (askPriceView != null && bidPriceView != null) {
				if (quotation == null) {
					askPriceView.setTextColor(context.getResources().getColor(R.color.stock_information_gray));
					askPriceView.setText(R.string.read_price);
					askPriceView.setTextSize(8);
					bidPriceView.setTextColor(context.getResources().getColor(R.color.stock_information_gray));
					bidPriceView.setText(R.string.read_price);
					bidPriceView.setTextSize(8);
				} else {
					// Caching the quotation lets later binds of this item skip the request.
					item.setQuotation(quotation);
					bindQuotation(askPriceView, bidPriceView, quotation, item.getProduct());
				}
			}
		}
	}



	/**
	 * Looks up each row view once and stores itself as the row's tag, which getView reads back for
	 * recycled rows.
	 */
	class ProductViewHolder {
		TextView holdingNumView;
		TextView marketStatusView;
		TextView nameView;
		TextView sloganView;
		TextView askPriceView;
		TextView bidPriceView;

		public ProductViewHolder(View convertView) {
			this.holdingNumView = (TextView) convertView.findViewById(R.id.score_holding_num);
			this.marketStatusView = (TextView) convertView.findViewById(R.id.market_status);
			this.nameView = (TextView) convertView.findViewById(R.id.product_name);
			this.sloganView = (TextView) convertView.findViewById(R.id.advertisement);
			this.askPriceView = (TextView) convertView.findViewById(R.id.ask_price);
			this.bidPriceView = (TextView) convertView.findViewById(R.id.bid_price);

			convertView.setTag(this);
		}
	}
}
