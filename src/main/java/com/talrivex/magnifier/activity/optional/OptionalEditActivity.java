/*
 * Shows the user's watched products in a list where each row can drop its product from the watch
 * list. onCreate builds the views with an empty adapter, then asks the server for the watched list
 * using the session token. A successful, non-empty reply replaces the adapter's list and redraws.
 * Each row's delete button and delete icon send a delete request for that row's product code, then
 * remove the row locally and redraw without waiting for the server's answer. The adapter's product
 * list is the state shared by the load callback and the row clicks.
 */
package com.talrivex.magnifier.activity.optional;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.view.SwipeMenuLayout;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.AppConstants;
import unnamed.HttpCallbacks;
import unnamed.ListUtils;
import unnamed.Logger;
import unnamed.LoadingErrorHandler;
import unnamed.RequestBuilder;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class OptionalEditActivity extends BaseActivity {
	private ListView listView;
	private ProductAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the load so that listView and the adapter already exist when the reply
		// reaches refreshProducts.
		initViews(R.layout.activity_optional_edit);
		loadAttentionProducts();
	}

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		((TitleBar) findViewById(R.id.title))
				.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
					@Override
					public void onBackPressed(View v) {
						finish();
					}
				});
		TitleBar titlebar = (TitleBar) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.optional_list);
		titlebar.setBackButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		titlebar.setLeftTextColor(R.color.pure_white);
		// Starts with an empty list, so getCount returns 0 and the list shows no rows until the
		// reply arrives.
		adapter = new ProductAdapter(this);
		listView.setAdapter(adapter);
	}

	/**
	 * The request is sent under the activity's request tag. Errors go to a LoadingErrorHandler
	 * built with false, and the override only defers to it.
	 */
	public void loadAttentionProducts() {
		new RequestBuilder()
				.url(ApiUrls
						.buildUrl("/lt-interface/api/user/getAttentionProductList"))
				.param("token", UserSession.getInstance().getToken())
				.type(new TypeToken<ListResponse<Product>>() {
				}.getType())
				.callback(
						new HttpCallbacks.ResponseCallback<ListResponse<Product>>() {
							@Override
							public void onResponse(
									ListResponse<Product> response) {
								// A failed reply, or one without data, leaves the list as it was.
								if (response.isSuccess() && response.hasData()) {
									refreshProducts(response.getData());
								}
							}
						})
				.errorHandler(new LoadingErrorHandler(false) {

					@Override
					public void onError(VolleyError e) {
						super.onError(e);
					}
				}).build().send(getRequestTag());
	}

	/**
	 * A null or empty list is ignored, so a reply never clears rows already shown. Because
	 * initViews always creates the adapter, the first branch is the one taken after onCreate; the
	 * second swaps in a new adapter built on the given list.
	 */
	private void refreshProducts(List<Product> products) {
		if (ListUtils.isNotEmpty(products)) {
			if (adapter != null) {
				adapter.updateProducts(products);
			} else {
				adapter = new ProductAdapter(products);
				listView.setAdapter(adapter);
			}
		}
	}

	/**
	 * Holds the row's views; getView fills it once per row it inflates.
	 */
	class ProductViewHolder {
		SwipeMenuLayout swipeMenuLayout;
		ImageView ivDelete;
		TextView productName;
		TextView productInfo;
		Button deleteButton;
	}

	/**
	 * Backs the list with a product list held by reference. updateProducts and the delete clicks
	 * change that list, then notifyDataSetChanged makes the ListView rebuild its rows.
	 */
	class ProductAdapter extends BaseAdapter {
		private List<Product> products;
		private Context context;

		/**
		 * getView inflates each row from this context.
		 */
		private ProductAdapter(Context context) {
			this.context = context;
			this.products = new ArrayList<Product>();
		}

		/**
		 * Swaps the list without notifying, so rows are not redrawn until notifyDataSetChanged is
		 * called elsewhere.
		 */
		public void setProducts(List<Product> products) {
			this.products = products;
		}

		public ProductAdapter(List<Product> products) {
			this.products = products;
		}

		/**
		 * Keeps the caller's list itself, so later removals by the delete clicks act on that same
		 * list.
		 */
		public void updateProducts(List<Product> products) {
			this.products = products;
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

		public Product getProduct(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they shift down by one for every row after a removed
			// one.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a new row on every call instead of reusing convertView, so each call builds
			// a fresh holder for that position.
			final ProductViewHolder holder = new ProductViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_optional_edit, parent, false);
			holder.swipeMenuLayout = (SwipeMenuLayout) convertView
					.findViewById(R.id.mSwipeMenuLayout);
			// Swiping is turned off for the row's menu layout; closeMenu is still called after the
			// delete button is pressed.
			holder.swipeMenuLayout.setSwipeEnable(false);
			holder.ivDelete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			holder.productName = (TextView) convertView
					.findViewById(R.id.tv_product_name);
			holder.productInfo = (TextView) convertView
					.findViewById(R.id.tv_product_info);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.bt_delete);
			convertView.setTag(holder);
			bindHolder(holder, position);
			// Both listeners capture this row's position. After a removal, notifyDataSetChanged
			// rebuilds the rows, so each row gets its current position again.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The code is read before remove(position): once the product is removed, a
					// different product would be at that index.
					deleteAttention(getProduct(position).getProductCode());
					holder.swipeMenuLayout.closeMenu();
					products.remove(position);
					// The row is removed right away. The server's reply only decides whether a
					// toast appears, so the row stays gone even if the delete fails.
					adapter.notifyDataSetChanged();
				}
			});
			holder.ivDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logs the product code at error level, then performs the same request,
					// removal and redraw as the button, without closing the menu.
					Logger.e("-------------->"
							+ getProduct(position).getProductCode());
					deleteAttention(getProduct(position).getProductCode());
					products.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		/**
		 * Sends the product code with the session token. It is sent with a null tag, unlike the
		 * list load, which uses the activity's request tag.
		 */
		public void deleteAttention(String code) {
			new RequestBuilder()
					.url(ApiUrls
							.buildUrl("/lt-interface/api/user/deleteAttention"))
					.param("productCode", code)
					.param("token", UserSession.getInstance().getToken())
					.type(new TypeToken<Response>() {
					}.getType())
					.callback(
							new HttpCallbacks.ResponseCallback<Response>() {
								@Override
								public void onResponse(Response response) {
									// Only success shows a toast; a failed reply does nothing
									// here.
									if (response.isSuccess()) {
										ToastUtils.show("删除自选成功");
									}
								}
							})
					.errorHandler(new LoadingErrorHandler(false)).build()
					.send(null);
		}

		/**
		 * The slogan text is set even in compact mode, where the row then hides it.
		 */
		private void bindHolder(ProductViewHolder holder, int position) {
			Product item = getProduct(position);
			holder.productName.setText(item.getProductName());
			holder.productInfo.setText(item.getSlogan());
			// When AppConstants.COMPACT_PRODUCT_ROWS is set, the slogan is hidden and the name is
			// raised to 15 sp. Otherwise the slogan shows and the name is 13 sp.
			if (AppConstants.COMPACT_PRODUCT_ROWS) {
				holder.productInfo.setVisibility(View.GONE);
				holder.productName.setTextSize(15);
			} else {
				holder.productInfo.setVisibility(View.VISIBLE);
				holder.productName.setTextSize(13);
			}
		}
	}
}
