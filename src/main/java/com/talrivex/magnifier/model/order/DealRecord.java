/*
 * Holds one trade-history entry in public fields and answers display questions about it: its
 * formatted time, which of three record kinds it is, and whether it is a buy.
 */
package com.talrivex.magnifier.model.order;

import unnamed.DateUtils;

public class DealRecord {

	public static final int TYPE_ENTRUST = 1; // 委托
	public static final int TYPE_DEAL = 2; // 成交
	public static final int TYPE_DEAL_RESULT = 3; // 成交后下单结果

	public static final int TRADE_BUY = 1;
	public static final int TRADE_SELL = 2;

	public int type;
	public int tradeType;
	public String productName;
	public String productCode;
	public String typeFmt;
	public String tradeTypeFmt;
	public int count;
	public Long date;
	public String other;

	/**
	 * 创建时间，格式化输出
	 */
	public String getFormatTime() {
		// A missing timestamp shows as "--".
		return date != null ? DateUtils.format(date, "yyyy-MM-dd HH:mm:ss") : "--";
	}

	// 委托
	public boolean isTypeEntrust() {
		return type == TYPE_ENTRUST;
	}

	public boolean isTypeEntrustFailed() {
		// 未知类型
		return type != TYPE_ENTRUST && type != TYPE_DEAL && type != TYPE_DEAL_RESULT;
	}

	// 交易
	public boolean isTypeDeal() {
		return type == TYPE_DEAL;
	}

	// 交易返回结果
	public boolean isTypeDealResult() {
		return type == TYPE_DEAL_RESULT;
	}

	/**
	 * 是否买入
	 */
	public boolean isBuy() {
		return tradeType == TRADE_BUY;
	}

}
