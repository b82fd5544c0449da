/*
 * Opens an order detail screen for a SettlementOrder that start passes as a serialized extra.
 * onCreate reads the order back and places an OrderRecordDetailInnerFragment built from it in the
 * fragment container. showOrder, bindProductInfo and bindPriceInfo fill this activity's own views
 * directly from the order: trade direction, profit and its ratio to the margin, quantity, margin,
 * fee, rate, prices, dates and the order id. They share the order, unitLabel and scale fields, and
 * onCreate does not call them.
 */
package com.talrivex.magnifier.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.order.OrderRecordDetailInnerFragment;
import com.talrivex.magnifier.model.newmodel.order.SettlementOrder;

import unnamed.FragmentUtils;
import unnamed.NumberFormatUtils;
import unnamed.ResourceStrings;

/** 用户订单详情 */
public class OrderDetailActivity extends BaseActivity {
	private static final String EXTRA_TRADE_RECORD = "futures_trade_record";
	private SettlementOrder order;
	/**
	 * showOrder replaces this with one of two suffixes, chosen by the fund type, each starting
	 * with a space.
	 */
	private String unitLabel = "美元";
	/**
	 * Number of decimal places passed to formatPrice for profit, margin and fee.
	 */
	private int scale = 2;

	public static void start(Context context, SettlementOrder tradeRecord) {
		Intent intent = new Intent(context, OrderDetailActivity.class);
		intent.putExtra(EXTRA_TRADE_RECORD, tradeRecord);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_record);
		order = (SettlementOrder) getIntent().getSerializableExtra(
				EXTRA_TRADE_RECORD);
		// The fragment receives the order object; onCreate changes no other field of this
		// activity.
		FragmentUtils.replace(getSupportFragmentManager(), OrderRecordDetailInnerFragment.newInstance(order),
				R.id.fragment_container);
	}

	private void showOrder(Intent intent) {
		if (intent != null) {
			order = (SettlementOrder) intent
					.getSerializableExtra(EXTRA_TRADE_RECORD);
			unitLabel = order.isFundTypeMoney() ? " 美元" : " 积分";
			// 买涨和买跌
			TextView tradeTypeTxt = (TextView) findViewById(R.id.tv_buy_position_txt);
			// A trade type of 1 is shown as long, and any other value as short.
			if (order.getTradeType() == 1) {
				tradeTypeTxt.setText(R.string.buy_long_position);
				tradeTypeTxt.setTextColor(getResources().getColor(
						R.color.gold_long_pink));
				tradeTypeTxt.setBackgroundResource(R.drawable.shape_long_stroke);
			} else {
				tradeTypeTxt.setText(R.string.buy_short_position);
				tradeTypeTxt.setTextColor(getResources().getColor(
						R.color.gold_short_lime));
				tradeTypeTxt
						.setBackgroundResource(R.drawable.shape_short_stroke);
			}
			TextView convertedProfit = (TextView) findViewById(R.id.converted_profit);
			TextView originalProfit = (TextView) findViewById(R.id.original_profit);
			// 盈亏
			float profit = order.getLossProfit();
			// Zero counts as a gain, shown in red with a "+"; negative values get no prefix
			// because the formatted number carries its own sign.
			if (profit >= 0) {
				convertedProfit.setTextColor(getResources().getColor(
						R.color.red_main));
				convertedProfit.setText(ResourceStrings.withSuffix(
						"+" + NumberFormatUtils.formatPrice(profit, scale), 0.5f,
						getResources().getColor(R.color.red_main), unitLabel));
			} else {
				convertedProfit.setTextColor(getResources().getColor(
						R.color.green_main));
				convertedProfit.setText(ResourceStrings.withSuffix(
						NumberFormatUtils.formatPrice(profit, scale), 0.5f,
						getResources().getColor(R.color.green_main), unitLabel));
			}
			// 盈亏比例
			originalProfit.setVisibility(View.VISIBLE);
			// A zero margin is replaced by 1 to avoid dividing by zero, so the ratio becomes the
			// raw profit. For example, profit 50 on margin 200 gives 0.25, while profit 50 on
			// margin 0 gives 50.
			float holdFund = order.getHoldFund() == 0 ? 1f : order
					.getHoldFund();
			float ratio = profit / holdFund;
			if (profit >= 0) {
				originalProfit.setTextColor(getResources().getColor(
						R.color.red_main));
				originalProfit.setText("+"
						+ NumberFormatUtils.formatPercentage(ratio));
			} else {
				originalProfit.setTextColor(getResources().getColor(
						R.color.green_main));
				originalProfit.setText(NumberFormatUtils
						.formatPercentage(ratio));
			}
			bindProductInfo();
			bindPriceInfo();
		}
	}

	private void bindProductInfo() {
		if (order != null) {
			TextView tradeVariety = (TextView) findViewById(R.id.tv_trade_variety);
			TextView tradequantity = (TextView) findViewById(R.id.tv_trade_quantity);
			TextView tradeMargin = (TextView) findViewById(R.id.tv_trade_margin);
			TextView tradeCost = (TextView) findViewById(R.id.tv_trade_cost);
			TextView tradeRate = (TextView) findViewById(R.id.tv_rate);
			View llRate = findViewById(R.id.ll_rate);
			tradeVariety.setText(order.getProductCode());
			tradequantity.setText(order.getCount() + "手");
			// 保证金
			tradeMargin.setText(ResourceStrings.buildScaledText(
					NumberFormatUtils.formatPrice(order.getHoldFund(), scale), 0.8f,
					unitLabel));
			// 买卖手续费
			tradeCost.setText(ResourceStrings.buildScaledText(
					NumberFormatUtils.formatPrice(order.getActualCounterFee(),
							scale), 0.8f, unitLabel));
			// A rate of exactly 1 hides the rate row; any other value is shown as text.
			if (order.getRate() != 1) {
				tradeRate.setText(String.valueOf(order.getRate()));
			} else {
				llRate.setVisibility(View.GONE);
			}
		}
	}

	private void bindPriceInfo() {
		if (order != null) {
			TextView buyPriceTxt = (TextView) findViewById(R.id.tv_purchase_price);
			TextView salePriceTxt = (TextView) findViewById(R.id.tv_sale_price);
			TextView commitBuyDateShowTxt = (TextView) findViewById(R.id.tv_purchase_date);
			TextView commitSaleDateShowTxt = (TextView) findViewById(R.id.tv_sale_date);
			TextView orderIdTxt = (TextView) findViewById(R.id.tv_order_id);
			TextView saleOperationStringTxt = (TextView) findViewById(R.id.tv_sale_type);
			buyPriceTxt.setText(order.getSysBuyAvgPriceShow());
			salePriceTxt.setText(order.getSysSaleAvgPriceShow());
			commitBuyDateShowTxt.setText(order.getSysCommitBuyDateShow());
			commitSaleDateShowTxt.setText(order.getSysCommitSaleDateShow());
			orderIdTxt.setText(order.getOrderId());
			// When the sale operation text is null, the label keeps the text from the layout.
			if (order.getSaleOperationString() != null) {
				saleOperationStringTxt.setText(order.getSaleOperationString());
			}
		}
	}
}
