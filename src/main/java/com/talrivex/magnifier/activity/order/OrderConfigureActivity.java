/*
 * Runs an order screen for one product, where the user places either a market-price order or a
 * conditional order. The static start helpers pack the direction, product, market status and a
 * quote snapshot into an Intent, and onCreate reads them back. It then builds a two-page pager and
 * asks the server for the market status and the fee config. While the activity is resumed, a
 * socket quote subscription replaces quotaData and pushes fresh prices into the visible page. The
 * confirm button sends page 0 through payConfigFragment.pay with payCallback, and page 1 through
 * payConfigLimitFragment.conditionPay with conditionPayCallback; both callbacks map server results
 * onto the OrderDialogs popups. requestStamp is renewed on every resume and by most failure-dialog
 * buttons, so a retry carries a new stamp.
 */
package com.talrivex.magnifier.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.adapter.GoldPayConfigAdapter;
import com.talrivex.magnifier.base.BaseRequestActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.fragment.order.BasePayConfigFragment;
import com.talrivex.magnifier.fragment.order.PayConfigFragment;
import com.talrivex.magnifier.fragment.order.PayConfigLimitFragment;
import com.talrivex.magnifier.model.newmodel.ConditionPayResponse;
import com.talrivex.magnifier.model.newmodel.FeeRangConfig;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductMarketStatus;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.model.socket.SocketConfig;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.view.GolduySelectButton;
import com.talrivex.magnifier.view.ScrollableViewPager;
import com.talrivex.magnifier.volley.JsonParseError;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.MarketDataManager;
import unnamed.MarketStatusDialog;
import unnamed.SoftKeyboardListener;
import unnamed.RequestBuilder;
import unnamed.LoadingErrorHandler;
import unnamed.FeeConfigRequest;
import unnamed.OrderPayment;
import unnamed.TradeEvents;
import unnamed.DensityUtils;
import unnamed.NumberFormatUtils;
import unnamed.Logger;
import unnamed.ResourceStrings;
import unnamed.ToastUtils;
import unnamed.BaseRequest;
import unnamed.HttpCallbacks;

/**
 * Implements SoftKeyboardListener so the footer can be hidden while the keyboard covers the form
 * and restored after it closes.
 */
public class OrderConfigureActivity extends BaseRequestActivity implements
		SoftKeyboardListener {

	/**
	 * 页面入口标识
	 */
	public static final String ENTRY_FLAG_KEY = "FLAG_ENTRY";
	/**
	 * 快速下单
	 */
	public static final int ENTRY_FLAG_QUICK = 1;

	/**
	 * 资金类型 0.人民币 1.积分 -1.无
	 */
	public static final int FUND_TYPE_MONEY = 0;
	/**
	 * buildFragments treats a fundType of -1 as "no fund" and creates neither page, which leaves
	 * both fragment fields null.
	 */
	public static final int FUND_TYPE_POINTS = 1;

	/**
	 * 方向类型 无 多 空
	 */
	public static final int DIRECTION_NONE = 0;
	/**
	 * The direction stored in orientation picks the quote side: long uses ask price 1 and short
	 * uses bid price 1. A missing ORIENTATION extra yields -1, which matches neither, so
	 * getCurrentBuyPrice returns -1.
	 */
	public static final int DIRECTION_LONG = 1;
	public static final int DIRECTION_SHORT = 2;
	/**
	 * 入口标识
	 */
	private int entryFlag = 0;
	/**
	 * 申报标识
	 */
	private String requestStamp;

	// ---------------------------------------------------------------------------------
	// views
	// ---------------------------------------------------------------------------------
	private GoldPayConfigAdapter payConfigAdapter;
	/**
	 * Both pages live in this pager: index 0 is the market-price page and index 1 is the
	 * conditional page, matching the fragment tags read in buildFragments.
	 */
	private ScrollableViewPager viewPager;
	private PayConfigFragment payConfigFragment;
	private PayConfigLimitFragment payConfigLimitFragment;
	/**
	 * Created in initViews; it is an inner instance, so its buttons can write requestStamp and
	 * finish this activity.
	 */
	private OrderDialogs dialogs;

	/**
	 * 立即下单
	 */
	private LinearLayout marketPriceLayout;
	private LinearLayout confirmLayout;
	private TextView buyTextView;
	private TextView priceTextView;
	private TextView protocolTextView;
	/**
	 * Starts as the status passed in the Intent and is replaced when queryMarketStatus answers.
	 * isMarketOpen treats null as closed.
	 */
	private ProductMarketStatus marketStatus;
	private TextView statusButtonText;
	private GolduySelectButton productSelectButton;
	private TextView productCodeTextView;
	private LinearLayout shortPositionLayout;
	private LinearLayout longPositionLayout;
	private CheckBox protocolCheckBox;
	private View footerView;

	// ---------------------------------------------------------------------------------
	// data
	// ---------------------------------------------------------------------------------
	private FuturesQuotaData quotaData;
	/**
	 * Read from the Intent on entry flag 0. Most methods dereference it, including those called
	 * from onCreate, onResume and the click listeners.
	 */
	private Product product;
	/**
	 * Set only by onFeeConfigLoaded when the response carries data. While it is null,
	 * normalClickListener re-requests the config instead of paying.
	 */
	private FeeRangConfig feeRangConfig;
	/**
	 * Copied from product in parserIntent. It selects the money or points dialogs, the post-pay
	 * navigation and the fee request.
	 */
	private int fundType;
	private int orientation;

	// ---------------------------------------------------------------------------------
	// implements
	// ---------------------------------------------------------------------------------
	@Override
	public void onRequestSuccess(Object obj) {
		// noinspection unchecked
		onFeeConfigLoaded((Response<FeeRangConfig>) obj);
	}

	// ---------------------------------------------------------------------------------
	// utils initalize
	// ---------------------------------------------------------------------------------
	public static Intent createIntent(Context context, int orientation,
									  Product product, ProductMarketStatus status, FuturesQuotaData quotaData) {
		// Always writes entry flag 0, so parserIntent takes the branch that reads product,
		// direction, status and quote from these same keys.
		Intent intent = new Intent(context, OrderConfigureActivity.class);
		intent.putExtra("product", product);
		intent.putExtra("ORIENTATION", orientation);
		intent.putExtra("STATUS", status);
		intent.putExtra("QUOTA_DATA",quotaData);
		intent.putExtra(ENTRY_FLAG_KEY, 0);
		return intent;
	}

	/**
	 * 做空
	 */
	public static void startShortOrder(Activity activity, Product product,
									   ProductMarketStatus status,FuturesQuotaData quotaData) {
		// The caller gets 1652 back in onActivityResult. finishAfterPay answers RESULT_OK for
		// non-money funds, and giveUpOrder answers RESULT_CANCELED with a "PAY_GIVE_UP" intent.
		activity.startActivityForResult(
				createIntent(activity, DIRECTION_SHORT, product, status, quotaData),
				1652);
	}

	/**
	 * 做多
	 */
	public static void startLongOrder(Activity activity, Product product,
									  ProductMarketStatus status,FuturesQuotaData quotaData) {
		activity.startActivityForResult(
				createIntent(activity, DIRECTION_LONG, product, status,quotaData),
				1652);
	}

	// ---------------------------------------------------------------------------------
	// activity lifecyle
	// ---------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. parserIntent fills product, fundType and entryFlag, which initViews
		// and buildFragments read. loadData needs the product code. refreshPayConfig needs the
		// fragments that initViews creates.
		super.onCreate(savedInstanceState);
		parserIntent(getIntent());
		initData();
		initViews(R.layout.activity_order_configure);
		loadData();
		refreshPayConfig();
		registerSoftKeyboardListener(this);


	}


	/**
	 * 解析数据
	 */
	@Override
	public void parserIntent(Intent intent) {
		super.parserIntent(intent);
		// Only entry flag 0 fills product, direction, status and quote from the extras; with any
		// other flag these stay at their defaults.
		entryFlag = intent.getIntExtra(ENTRY_FLAG_KEY, 0);
		if (entryFlag == 0) {
			orientation = intent.getIntExtra("ORIENTATION", -1);
			product = (Product) intent.getSerializableExtra("product");
			// fundType comes from the product itself, not from a separate extra.
			fundType = product.getFundType();
			marketStatus = (ProductMarketStatus) intent
					.getSerializableExtra("STATUS");
			 quotaData = (FuturesQuotaData) intent.getSerializableExtra("QUOTA_DATA");
		}
	}

	/**
	 * 交易端口小数位点数
	 */
	public int getDecimalPlaces() {
		// Used by refreshPriceDisplay to format ask, bid and the current buy price.
		return product.getDecimalPlaces();
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
	}

	@Override
	public void initViews(View inflate) {
		super.initViews(inflate);
		// Creating the dialogs here makes them available before any pay callback can fire.
		dialogs = new OrderDialogs(this);
		footerView = findViewById(R.id.footer);
		marketPriceLayout = (LinearLayout) findViewById(R.id.market_price_order);
		confirmLayout = (LinearLayout) findViewById(R.id.lr_confirm_bt);
		buyTextView = (TextView) findViewById(R.id.order_buy_txt);
		priceTextView = (TextView) findViewById(R.id.tv_price_market);
		protocolTextView = (TextView) findViewById(R.id.textview_protocol);
		statusButtonText = (TextView) findViewById(R.id.tv_status_bt);
		TextView productTextView = (TextView) findViewById(R.id.tv_product);
		productSelectButton = (GolduySelectButton) findViewById(R.id.bt_product);
		productCodeTextView = (TextView) findViewById(R.id.tv_product_code);
		longPositionLayout = (LinearLayout) findViewById(R.id.order_buy_long_position);
		longPositionLayout
				.setBackgroundResource(R.drawable.button_buy_long_order_configure_new);

		shortPositionLayout = (LinearLayout) findViewById(R.id.order_buy_short_position);
		shortPositionLayout
				.setBackgroundResource(R.drawable.button_buy_short_order_configure_new);
		// 价格
		priceTextView.setText(getBuyPriceDisplay());
		TextView backTextView = (TextView) findViewById(R.id.back);
		backTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Quick entry shows the selectable button labelled with the short code and titles the
		// protocol by product code; other entries show a fixed product name and title the protocol
		// by name.
		if (entryFlag == ENTRY_FLAG_QUICK) {
			productSelectButton.setVisibility(View.VISIBLE);
			productTextView.setVisibility(View.GONE);
			productSelectButton.setText(product.getShortCode());
			protocolTextView.setText(getProtocolTitleByCode());
		} else {
			productSelectButton.setVisibility(View.GONE);
			productTextView.setVisibility(View.VISIBLE);
			productTextView.setText(product.getProductName());
			protocolTextView.setText(getProtocolTitleByName());
		}
		productSelectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		shortPositionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		longPositionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		viewPager = (ScrollableViewPager) findViewById(R.id.viewPager);
		viewPager.setScrollable(true);
		payConfigAdapter = new GoldPayConfigAdapter(getSupportFragmentManager(),
				buildFragments());
		viewPager.setAdapter(payConfigAdapter);
		// Each page change rebuilds the footer for the new page and resets the item state of the
		// page being left.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Page 0: in the non-quick path with the market open, a long order shows the title
				// "买涨价" and the raw ask. For example, an ask of 3521.5 becomes "3521.5" via
				// String.valueOf, enlarged 1.25 times by scaleText, and the confirm button is
				// switched back to normalClickListener.
				if (position == 0) {
					payConfigLimitFragment.resetItemsState();
					updateOrderButtons();
					if (entryFlag == ENTRY_FLAG_QUICK) {
						if (marketStatus == null
								|| !marketStatus.isOpen()) {
							confirmLayout.setVisibility(View.VISIBLE);
							marketPriceLayout.setVisibility(View.GONE);
						} else {
							confirmLayout.setVisibility(View.GONE);
							marketPriceLayout.setVisibility(View.VISIBLE);
						}
					} else {
						confirmLayout.setVisibility(View.VISIBLE);
						marketPriceLayout.setVisibility(View.GONE);
						// 立即购买
						if (marketStatus != null
								&& marketStatus.isOpen()) {
							String priceTitle="买涨价";
							String price="";
							if (orientation == DIRECTION_LONG) {
								priceTitle="买涨价";
								// String.valueOf prints the double as-is, without the product's
								// decimal places used by refreshPriceDisplay.
								price=String.valueOf(getAskPrice());

							} else if (orientation == DIRECTION_SHORT) {
								priceTitle="买跌价";
									price=String.valueOf(getBidPrice());
							}

							buyTextView.setTextSize(10f);
							buyTextView.setText(priceTitle);
							buyTextView.setVisibility(View.VISIBLE);
							priceTextView.setVisibility(View.VISIBLE);
							priceTextView.setTextSize(18f);
							priceTextView.setText(NumberFormatUtils.scaleText(price,1.25f));
							priceTextView.setTextColor(getResources().getColor(
									R.color.pure_white));
							confirmLayout
									.setOnClickListener(normalClickListener);
							buyTextView.setTextColor(getResources().getColor(
									R.color.pure_white));
						}
					}
				} else if (position == 1) {
					// Page 1: the confirm button becomes "确认委托" and is routed to
					// conditionClickListener, but only while the market is open. Otherwise the
					// previous listener and text stay.
					payConfigFragment.resetItemsState();
					confirmLayout.setVisibility(View.VISIBLE);
					marketPriceLayout.setVisibility(View.GONE);
					// 条件购买
					if (marketStatus != null
							&& marketStatus.isOpen()) {
						confirmLayout
								.setBackgroundResource(R.drawable.button_buy_pay_config);
						priceTextView.setText("确认委托");
						priceTextView.setGravity(Gravity.CENTER_VERTICAL);
						priceTextView.setTextColor(getResources().getColor(
								R.color.black_main));
						priceTextView.setTextSize(14f);
						buyTextView.setVisibility(View.INVISIBLE);
						confirmLayout
								.setEnabled(isMarketOpen());
						confirmLayout
								.setOnClickListener(conditionClickListener);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Applies the status passed in the Intent right away; handleMarketStatus repeats this once
		// the server status arrives.
		updateOrderButtons();
			findViewById(R.id.layout_protocol).setVisibility(View.GONE);

		longPositionLayout
				.setEnabled(isMarketOpen());
		shortPositionLayout
				.setEnabled(isMarketOpen());
		// normalClickListener is a field initializer, so it already exists when onCreate reaches
		// this line.
		confirmLayout
				.setEnabled(isMarketOpen());
		confirmLayout
				.setOnClickListener(normalClickListener);
	}

	/**
	 * 创建定价跟条件购买页面
	 */
	private List<BasePayConfigFragment> buildFragments() {
		// Returns an empty list when fundType is -1, which leaves both fragment fields null. This
		// is why later code null-checks them.
		List<BasePayConfigFragment> data = new ArrayList<>();
		if (fundType != -1) {
			// After a restart the pager shows the pages the fragment manager restored under its
			// page tags, so those are kept here in place of new ones.
			payConfigFragment = (PayConfigFragment) getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
			if (payConfigFragment == null) {
				payConfigFragment = PayConfigFragment.newInstance(fundType, orientation,
						product);
			}
			data.add(payConfigFragment);
			payConfigLimitFragment = (PayConfigLimitFragment) getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
			if (payConfigLimitFragment == null) {
				payConfigLimitFragment = PayConfigLimitFragment.newInstance(
						fundType, orientation, product.getProductCode());
			}
			// Runs for both fresh and restored fragments, so a restored page also gets the product
			// from this launch.
			payConfigLimitFragment.setProduct(product);
			data.add(payConfigLimitFragment);
		}
		return data;
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// Both requests are asynchronous and independent; either can finish first.
		queryMarketStatus();
		loadFeeConfig();
	}

	/**
	 * 重置所有fragment的输入
	 */
	private void notifyFragmentsDestroy() {
		if (payConfigFragment != null) {
			payConfigFragment.resetInputs();
		}
		if (payConfigLimitFragment != null) {
			payConfigLimitFragment.resetInputs();
		}
	}



	/**
	 * 更新按钮显示(做多做空)
	 */
	public void updateOrderButtons() {
		// All three buttons are enabled only when a status is known and open. With a null status
		// the method stops after disabling them.
		longPositionLayout
				.setEnabled(isMarketOpen());// 是否开盘
		shortPositionLayout
				.setEnabled(isMarketOpen());// 是否开盘
		confirmLayout
				.setEnabled(isMarketOpen());// 是否开盘
		if (marketStatus != null) {
			if (marketStatus.isOpen()) {
				if (entryFlag == ENTRY_FLAG_QUICK) {
					confirmLayout.setVisibility(View.GONE);
					marketPriceLayout.setVisibility(View.VISIBLE);
				} else {
					confirmLayout.setVisibility(View.VISIBLE);
					marketPriceLayout.setVisibility(View.GONE);
				}
				// Example: long with no quote gives getAskPrice() == -1, so the text stays "- -".
				// With an ask of 3521.5 the text is "3521.5", enlarged 1.25 times.
				if (orientation == DIRECTION_LONG) {
					buyTextView.setText("买涨价");
					String text="- -";
					if (getAskPrice()!=-1) {
						text=String.valueOf(getAskPrice());
						priceTextView.setText(NumberFormatUtils.scaleText(text,1.25f));
					}else {
						priceTextView.setText(NumberFormatUtils.scaleText(text,1.25f));
					}
					confirmLayout
							.setBackgroundResource(R.drawable.button_buy_long_order_configure_new);
					statusButtonText.setText("确认买涨");
				} else if (orientation == DIRECTION_SHORT) {
					buyTextView.setText("买跌价");
					String text="- -";
					if (getBidPrice()!=-1) {
						text=String.valueOf(getBidPrice());
						priceTextView.setText(NumberFormatUtils.scaleText(text,1.25f));
					}else {
						priceTextView.setText(NumberFormatUtils.scaleText(text,1.25f));
					}
					confirmLayout
							.setBackgroundResource(R.drawable.button_buy_short_order_configure_new);
					statusButtonText.setText("确认买跌");
				}
			} else {
				// Closed or resting: hides the title and shows the close text when isClose() is
				// true, and the rest text otherwise.
				buyTextView.setVisibility(View.INVISIBLE);
				confirmLayout
						.setBackgroundResource(R.drawable.button_buy_pay_config_close);
				if (marketStatus.isClose()) {
					priceTextView.setText(R.string.market_already_close);
				} else {
					priceTextView.setText(R.string.market_already_rest);
				}
				priceTextView.setTextColor(getResources().getColor(
						R.color.black_main));
			}
		}
	}

	/**
	 * 更新行情显示
	 */

	private void refreshPriceDisplay() {
		// Only updates the price while page 0 is shown and the market is open. It formats to the
		// product's decimal places, unlike the raw String.valueOf in updateOrderButtons.
		if (marketStatus != null
				&& marketStatus.isOpen()) {
			String sellValue, buyValue;
			String price="--";
			sellValue = NumberFormatUtils.formatPrice(getAskPrice(),
					getDecimalPlaces());
			buyValue = NumberFormatUtils.formatPrice(getBidPrice(),
					getDecimalPlaces());
			if (viewPager.getCurrentItem() == 0) {
				price = NumberFormatUtils.formatPrice(getCurrentBuyPrice()
						, getDecimalPlaces());
				priceTextView.setText(NumberFormatUtils.scaleText(price,1.25f));

			}
		}
	}

	/**
	 * 当前交易状态
	 *
	 * @return true 开盘 false 暂未开盘
	 */
	public boolean isMarketOpen() {
		// A null status, before the server answers and with none passed in, counts as not open.
		return marketStatus != null
				&& marketStatus.isOpen();
	}

	/**
	 * 当前申报价格
	 */
	private double getCurrentBuyPrice() {
		// Returns -1 both when no quote has arrived and when orientation is neither long nor
		// short. Callers test for -1 or for a negative value.
		if (quotaData!=null) {
			if (orientation==DIRECTION_LONG) {
				return quotaData.getAskPrice1();
			}else if (orientation==DIRECTION_SHORT) {
				return quotaData.getBidPrice1();
			}
		}
		return -1;
	}

	/**
	 * An empty stamp is sent with the order when no quote has arrived yet.
	 */
	private String getQuotaTimeStamp() {
		if (quotaData!=null) {
			return quotaData.getTimeStamp();
		}
		return "";
	}

	/**
	 * 买入价
	 */
	private double getAskPrice() {
		// -1 marks "no quote yet"; updateOrderButtons shows "- -" for it.
		if (quotaData!=null) {
			return quotaData.getAskPrice1();
		}
		return -1;
	}

	/**
	 * 卖出价
	 */
	private double getBidPrice() {
		if (quotaData!=null) {
			return quotaData.getBidPrice1();
		}
		return -1;
	}

	/**
	 * Needs both a known status and a non-negative price. A price of exactly 0 is still formatted,
	 * while -1 gives the dash placeholder.
	 */
	private String getBuyPriceDisplay() {
		if (marketStatus != null) {
			double price = getCurrentBuyPrice();
			Logger.e("getCurrentBuyPriceDisplay="+price);
			if (price>=0) {
				return NumberFormatUtils.formatPrice(price, product);
			}
		}
		return "— —";
	}

	/**
	 * 订阅行情
	 */
	private void subscribeQuota() {
		// Each socket message is parsed, and only quotes whose product name equals this product's
		// code are kept; all others are dropped.
		MarketDataManager.QuotaCallback quotaCallback = new MarketDataManager.QuotaCallback() {
			@Override
			public void onMarketData(String origin) {
				if (origin != null) {
					FuturesQuotaData quota = SocketConfig.getQuotaData(origin);
					if (quota != null && quota.getProductName().equals(product.getProductCode())) {
						quotaData = quota;

						// Only the page currently shown receives the new base price, and the limit
						// page also gets ask and bid. The other page is updated by
						// updateFragmentsConfig when the fee config loads.
						if (payConfigAdapter != null ||
								viewPager != null) {
							BasePayConfigFragment fragment = payConfigAdapter
									.getFragment(viewPager
											.getCurrentItem());
							fragment.setBasePrice(getCurrentBuyPrice());
							if (fragment instanceof PayConfigLimitFragment) {
								((PayConfigLimitFragment) fragment)
										.setAskPrice(getAskPrice());
								((PayConfigLimitFragment) fragment)
										.setBidPrice(getBidPrice());
							}
						}
						refreshPriceDisplay();
					}
				}
			}

			@Override
			public void onCommand(String origin) {

			}

			@Override
			public void onReconnect() {
				// After a reconnect the same callback subscribes again for the same product code.
				MarketDataManager.getInstance().subscribe(this,
						product.getProductCode());
			}
		};
		MarketDataManager.getInstance().subscribe(quotaCallback,
				product.getProductCode());
	}

	private void unsubscribeQuota() {
		// Unsubscribes by product code only, matching the code used in subscribeQuota.
		MarketDataManager.getInstance().unsubscribe(
				product.getProductCode());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh stamp per resume, plus a subscribe here paired with the unsubscribe in onPause,
		// means quotes flow only while the screen is in the foreground.
		requestStamp = currentTimestamp();
		subscribeQuota();
	}

@Override
protected void onPause() {
	super.onPause();
	unsubscribeQuota();
}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public class OrderDialogs {
		/**
		 * The outer activity, used as the Context for the dialogs and as the argument to
		 * navigation helpers.
		 */
		private OrderConfigureActivity activity;

		public OrderDialogs(OrderConfigureActivity activity) {
			this.activity = activity;
		}

		/**
		 * 敬请期待
		 */
		public void showComingSoon() {
			new SimpleAlertDialog.Builder(activity)
					.setMessage(R.string.hall_coming_soon)
					.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}

		/**
		 * 弹出委托成功的提示
		 */
		public void showEntrustSuccess() {
			// Tapping the content opens the order records for this fund type and closes the
			// screen. The dialog's button instead gives up through giveUpOrder, and the dialog
			// cannot be cancelled.
			LinearLayout content = new LinearLayout(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			content
					.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			content.setLayoutParams(params);
			content.setOrientation(LinearLayout.VERTICAL);
			final ImageView image = new ImageView(activity);
			image.setImageResource(R.drawable.entrust_order);
			content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					OrderRecordActivity.start(activity, fundType);
					OrderConfigureActivity.this.finish();
				}
			});
			TextView textView = new TextView(activity);
			textView.setGravity(Gravity.CENTER);
			final int px = (int) (DensityUtils.dpToPx(10));
			textView
					.setPadding(px, px, px, px);
			textView.setText(R.string.entrust_success);
			content.addView(textView);
			content.addView(image);
			new AlertDialog.Builder(activity).setCustomView(content)
					.setNegativeButton(R.string.positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							giveUpOrder();
						}
					}).setCancelable(false).create().show();
		}

		/**
		 * 行情变动过于大
		 *
		 * @param message
		 */
		public void showQuotationFluctuation(String message) {
			// The argument of split is a regex, so the bar is escaped to split on a literal '|'.
			// For example, "A|B" puts A in the message and B in the first line. Text without '|',
			// or an empty string, yields one element and fills only the message.
			String[] msgs = message.split("\\|");
			View view = LayoutInflater.from(activity).inflate(
					R.layout.dialog_view_qutation_fluctuation, null);
			TextView textMessage = (TextView) view.findViewById(R.id.message);
			TextView textFirstLine = (TextView) view
					.findViewById(R.id.first_line);
			if (msgs.length > 1) {
				textMessage.setText(msgs[0]);
				textFirstLine.setText(msgs[1]);
			} else if (msgs.length == 1) {
				textMessage.setText(msgs[0]);
			}
			new SimpleAlertDialog.Builder(activity).setCustomView(view)
					.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both confirming and cancelling renew the stamp, so the next
							// submission is not sent with the stamp that was just rejected.
							requestStamp = currentTimestamp();
							dialog.dismiss();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							requestStamp = currentTimestamp();
						}
					}).create().show();
		}

		/**
		 * 余额不足弹窗
		 */
		public void showBalanceNotEnough() {
			// Recharge opens the deposit page without renewing the stamp; only the negative button
			// renews it.
			new SimpleAlertDialog.Builder(activity).setMessage(R.string.balance_is_not_enough)
					.setPositiveButton(R.string.recharge, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							WebActivity.openMoneyIn(activity);
						}
					})
					.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							requestStamp = currentTimestamp();
							dialogInterface.dismiss();
						}
					}).create().show();
		}

		/**
		 * 提示超过涨跌幅限制
		 */
		public void showPriceLimitExceeded() {
			// Shown for response code 44026 by both pay callbacks.
			new AlertDialog.Builder(activity)
					.setMessage("申报失败，超过涨跌幅限制")
					.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestStamp = currentTimestamp();
							dialog.dismiss();
						}
					}).create().show();
		}

		/**
		 * 抱歉，目前暂不支持现金交易！
		 */
		public void showCashNotSupported() {
			// Shown for codes 49999 and 49997 by both pay callbacks.
			new AlertDialog.Builder(activity)
					.setMessage("抱歉，目前暂不支持现金交易！")
					.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestStamp = currentTimestamp();
							dialog.dismiss();
						}
					})
					.setNegativeText("积分模拟", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}

		/**
		 * 积分不够弹窗
		 */
		public void showPointsNotEnough() {
			// Used for points funds when the balance check fails.
			new AlertDialog.Builder(activity)
					.setMessage("您当前积分余额不足，无法买入")
					.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							requestStamp = currentTimestamp();
						}
					}).create().show();
		}

		/**
		 * 提示下单成功并关闭页面
		 *
		 * @param msg
		 */
		public void showPaySuccess(String msg) {
			// The toast is shown and the screen finishes first, then TradeEvents broadcasts the
			// order success.
			ToastUtils.show(msg);
			finishAfterPay();
			TradeEvents.notifyOrderSuccess();
		}

		public void showPayFailure(String msg) {
			// An empty or null message shows nothing, so the stamp is not renewed on that path.
			if (!TextUtils.isEmpty(msg)) {
				new AlertDialog.Builder(activity).setMessage(msg)
						.setNegativeButton(R.string.positive,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										requestStamp = currentTimestamp();
										dialog.dismiss();
									}
								}).setPositiveButton(R.string.back_to_hall, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								giveUpOrder();
							}
						}).setCancelable(false).create().show();
			}
		}

		public void showDeclareFailed() {
			// A generic failure with a fixed message, used for parse errors and for non-response
			// errors.
			showPayFailure("申报失败");
		}
	}

	// ---------------------------------------------------------------------------------
	// util method
	// ---------------------------------------------------------------------------------
	private String getProtocolTitleByName() {
		// Returns null when product is null; only used for the protocol label.
		return product != null ? "《" + product.getProductName() + "合作协议》"
				: null;
	}

	private String getProtocolTitleByCode() {
		return product != null ? "《" + product.getProductCode() + "合作协议》"
				: null;
	}

	private FeeRangConfig getFeeRangConfig() {
		// Reads the fee config held by the market page, not the activity's feeRangConfig field.
		// The failure callbacks use it to decide whether to show a balance dialog.
		return payConfigFragment.getFeeRangeConfig();
	}

	private void loadFeeConfig() {
		// The fee config depends on product id, fund type and product code. Passing this as both
		// listener arguments routes start, success and failure into onRequestStart,
		// onRequestSuccess and onRequestFailure.
		FeeConfigRequest request = new FeeConfigRequest(
				String.valueOf(product.getId()), fundType,
				product.getProductCode());
		addRequest(request.createRequest(this, this));
	}

	@Override
	public void onRequestStart(Request request) {
		showProgressDialog();
	}

	public void onFeeConfigLoaded(Response<FeeRangConfig> response) {
		// Hides the progress shown by onRequestStart. Null data leaves feeRangConfig null, so the
		// next market-price tap requests the config again.
		dismissProgressDialog();
		feeRangConfig = response.getData();
		if (feeRangConfig != null) {
			// The product is attached before the config is handed to the fragments.
			feeRangConfig.setBelongProduct(product);
			updateFragmentsConfig();
		}
	}

	@Override
	public void onRequestFailure(VolleyError error) {
		// Dismisses the progress before LoadingErrorHandler reports the error, so the spinner does
		// not stay up.
		dismissProgressDialog();
		Logger.e("onPullConfigDataFailure", error.getMessage());
		new LoadingErrorHandler().onError(error);
	}

	/**
	 * Both pages get the same config and the current buy price, which is -1 if no quote has
	 * arrived yet.
	 */
	private void updateFragmentsConfig() {
		if (payConfigFragment != null) {
			payConfigFragment.setFeeRangeConfig(feeRangConfig);
			payConfigFragment.setBasePrice(getCurrentBuyPrice());
		}
		if (payConfigLimitFragment != null) {
			payConfigLimitFragment.setFeeRangeConfig(feeRangConfig);
			payConfigLimitFragment.setBasePrice(getCurrentBuyPrice());
		}
	}

	/**
	 * 查看协议
	 *
	 * @param view
	 */
	public void viewProtocol(View view) {
		// openWebProtocol ignores its title argument and opens the base URL plus the path in a web
		// screen without a title bar.
		openWebProtocol(
				getString(fundType == FUND_TYPE_MONEY ? R.string.help_protocol
						: R.string.help_protocol), "/m/transaction");
	}

	private void openWebProtocol(String title, String path) {
		WebActivity.openNewWebNoTitle(this, ApiUrls.getBaseUrl() + path);
	}

	/**
	 * The entry flag doubles as the pricing mode for both pages; a null fragment is skipped.
	 */
	public void refreshPayConfig() {
		if (payConfigFragment != null) {
			payConfigFragment.setPricingMode(entryFlag);
		}
		if (payConfigLimitFragment != null) {
			payConfigLimitFragment.setPricingMode(entryFlag);
		}
	}

	/**
	 * Only a successful response with data updates the status. Errors go to a LoadingErrorHandler
	 * built with false, and the request carries this activity's tag.
	 */
	private void queryMarketStatus() {
		RequestBuilder builder = new RequestBuilder();
		builder
				.url(
						ApiUrls
								.buildUrl("/lt-interface/api/product/queryStatusAndTimePeriod"))
				.param("productCode", product.getProductCode())
				.type(new TypeToken<Response<ProductMarketStatus>>() {
				}.getType())
				.callback(new HttpCallbacks.ResponseCallback<Response<ProductMarketStatus>>() {
					@Override
					public void onResponse(Response<ProductMarketStatus> response) {
						if (response.isSuccess() && response.hasData()) {
							handleMarketStatus(response.getData());
						}
					}
				}).errorHandler(new LoadingErrorHandler(false)).build()
				.send(getRequestTag());
	}

	/**
	 * Stores the status, re-renders the buttons, then shows the status dialog.
	 */
	private void handleMarketStatus(ProductMarketStatus status) {
		marketStatus = status;
		updateOrderButtons();
		new MarketStatusDialog(this).showMarketStatus(status);
	}

	private void showTradeEndTime(ProductMarketStatus status) {
		if (status == null || status.isHoliday())
			return;
		TextView textView = (TextView) findViewById(R.id.tv_trade_end_time);
		if (status.isOpen() || status.isRest()) {
			textView.setText(ResourceStrings.getString(this,
					R.string.the_deadline_to, status.getTime()));
		}
	}

	/**
	 * Money funds go to MainActivity with argument 1 and close. Points funds return RESULT_OK to
	 * the caller that started the screen for a result.
	 */
	public void finishAfterPay() {
		if (fundType == FUND_TYPE_MONEY) {
			MainActivity.launch(this, 1);
			finish();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	public void giveUpOrder() {
		setResult(RESULT_CANCELED, new Intent("PAY_GIVE_UP"));
		finish();
	}

	public void openOrderIntro() {
		// Opens the rules screen with the product id narrowed to int and the product's plate.
		OrderConfigIntroActivity.launchRule(this,
				product.getId().intValue()
				,product.getPlate());
	}

	@Override
	public void onSoftKeyboardOpened() {
		// Hides the footer so it does not sit above the keyboard.
		footerView.setVisibility(View.GONE);
	}

	@Override
	public void onSoftKeyboardClosed() {
		if (payConfigFragment != null) {
			payConfigFragment.refreshOrderItems();
		}
		// The 150 ms delay brings the footer back after the layout settles from the keyboard
		// closing; order items are refreshed first.
		footerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				footerView.setVisibility(View.VISIBLE);
			}
		}, 150);
	}

	/**
	 * 获取当前时间戳
	 */
	public String currentTimestamp() {
		// Epoch milliseconds as a decimal string, used as the stamp sent with each order.
		return Long.toString(System.currentTimeMillis());
	}

	/**
	 * Handles conditional orders. Success shows the entrust dialog only when data is present.
	 * Failures map parse errors and non-response errors to the generic dialog, and response codes
	 * to specific dialogs.
	 */
	private OrderPayment.ConditionPayCallback conditionPayCallback =
			new OrderPayment.ConditionPayCallback() {
				@Override
				public void onPayStart(Request<Response<ConditionPayResponse>> request) {
					showProgressDialog();
					Logger.e("onPayStart:", ((BaseRequest) request).getRequestDescription());
				}

				@Override
				public void onPaySuccess(Response<ConditionPayResponse> response) {
					dismissProgressDialog();
					ConditionPayResponse ret = response.getData();
					if (null != ret) {
						dialogs.showEntrustSuccess();
					}
				}

				@Override
				public void onPayFailure(VolleyError error) {
					dismissProgressDialog();
					if (error instanceof JsonParseError) {
						dialogs.showDeclareFailed();
						Logger.e("onPayFailure-JsonParseError:",
								((JsonParseError) error).getOriginJson());
					} else if (error instanceof ResponseError) {
						ResponseError responseError = (ResponseError) error;
						Logger.e("onPayFailure -->> "
								+ responseError.toString());
						if (responseError.getCode().equals(OrderPayment.CODE_BALANCE_NOT_ENOUGH)) {
							Logger.e("onPayFailure-ResponseError:",
									responseError.getMessage());
							// A balance dialog appears only when the market page holds a fee
							// config and the fund type is 0 or 1; otherwise nothing is shown.
							if (getFeeRangConfig() != null) {
								if (fundType == FUND_TYPE_MONEY) {
									dialogs.showBalanceNotEnough();
								} else if (fundType == FUND_TYPE_POINTS) {
									dialogs.showPointsNotEnough();
								}
							}
						} else if (responseError.getCode().equals(
								49999)
								|| responseError.getCode().equals(
								49997)) {
							Logger.e("onPayFailure:", responseError
									.getResponse().getCode());
							dialogs.showCashNotSupported();
						} else if (responseError.getCode().equals(
								44026)) {
							Logger.e("onPayFailure:", responseError
									.getResponse().getCode());
							dialogs.showPriceLimitExceeded();
						} else if (responseError.getCode()
								.equals(44031)
								|| responseError.getCode().equals(
								44032)) {
							dialogs.showQuotationFluctuation(responseError.getMessage());
						} else {
							Logger.e("onPayFailure:", responseError
									.getResponse().getCode());
							dialogs.showPayFailure(responseError.getMessage());
						}
					} else {
						dialogs.showDeclareFailed();
						Logger.e("onPayFailure:", error.getMessage());
					}
				}
			};
	/**
	 * 通用下单监听
	 */
	private OrderPayment.PayCallback payCallback = new OrderPayment.PayCallback() {
		// Handles market-price orders. Unlike the conditional callback, onPaySuccess also receives
		// responses whose isSuccess() is false and sorts them by response code.
		@Override
		public void onPayStart(Request<Response<Object>> request) {
			showProgressDialog();
			Logger.e("onPayStart:", ((BaseRequest) request).getRequestDescription());
		}

		@Override
		public void onPaySuccess(Response<Object> response) {
			Logger.debug("onPaySuccess:", response.getData());
			dismissProgressDialog();
			if (response.isSuccess()) {
				// The page is told about the success before showPaySuccess finishes the activity.
				payConfigFragment.onPaySuccess(product.getProductCode(), fundType);
				dialogs.showPaySuccess(response.getMsg());
			} else if (OrderPayment.isBalanceNotEnough(response.getCode())) {
				if (product.isMoneyFund()) {
					dialogs.showBalanceNotEnough();
				} else {
					dialogs.showPointsNotEnough();
				}
			} else {
				dialogs.showPayFailure(response.getMsg());
			}
		}

		@Override
		public void onPayFailure(VolleyError error) {
			dismissProgressDialog();
			if (error instanceof JsonParseError) {
				dialogs.showDeclareFailed();
			} else if (error instanceof ResponseError) {
				ResponseError responseError = (ResponseError) error;
				if (responseError.getCode().equals(OrderPayment.CODE_BALANCE_NOT_ENOUGH)) {
					if (getFeeRangConfig() != null) {
						Logger.e("onPayFailure=" + fundType);
						if (fundType == FUND_TYPE_MONEY) {
							dialogs.showBalanceNotEnough();
						} else if (fundType == FUND_TYPE_POINTS) {
							dialogs.showPointsNotEnough();
						}
					}
				} else if (responseError.getCode()
								.equals(49999)
						|| responseError.getCode().equals(
						49997)) {
					dialogs.showCashNotSupported();
				} else if (responseError.getCode().equals(
						44026)) {
					dialogs.showPriceLimitExceeded();
				} else if (responseError.getCode()
						.equals(44031)
						|| responseError.getCode().equals(44032)) {
					dialogs.showQuotationFluctuation(responseError.getMessage());
				} else {
					dialogs.showPayFailure(responseError.getMessage());
				}
			} else {
				dialogs.showDeclareFailed();
			}
		}
	};
	/**
	 * 实时价格购买
	 */
	View.OnClickListener normalClickListener = new View.OnClickListener() {
		// Set on the confirm button at start-up and again when page 0 is shown in non-quick mode
		// with the market open.
		@Override
		public void onClick(View v) {
			Logger.e("mNormalClickListener" + payConfigFragment.getStopProfit());
			// Until the fee config has loaded, a tap asks for it again instead of buying. The fee
			// config is set only by onFeeConfigLoaded when the response carries data.
			if (feeRangConfig != null && product != null) {
				// Sends the current stamp, direction, fund type, code, buy price (-1 without a
				// quote), quote stamp and product type to the market page, which reports back
				// through payCallback.
				payConfigFragment.pay(requestStamp,
						orientation, fundType,
						product.getProductCode(), getCurrentBuyPrice(), getQuotaTimeStamp(),
						product.getProductTypeId(), payCallback);
			} else if (product != null) {
				loadFeeConfig();
			}
		}
	};

	/**
	 * 条件购买
	 */
	View.OnClickListener conditionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the raw quotaData, which is null until the first quote or the Intent supplies
			// one, together with the current stamp.
			payConfigLimitFragment.conditionPay(requestStamp,quotaData,conditionPayCallback);
		}
	};

}
