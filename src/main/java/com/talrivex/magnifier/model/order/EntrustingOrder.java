/*
 * Holds one pending order in public fields, with a formatted creation time and buy or sell tests
 * on tradeType.
 */
package com.talrivex.magnifier.model.order;

import unnamed.DateUtils;

public class EntrustingOrder {

	public int tradeType;
	// 1：买涨 2:买跌
	public Integer tradeDirection;
	public String productName;
	public String userCommitBuyPrice;
	public String entrustBuyPrice;
	public String buyEntrustCount;
	public String buySuccessCount;
	public long createDate;

	/**
	 * 委托单创建时间，格式化输出
	 */
	public String getCreateDateTime() {
		return DateUtils.format(createDate, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 买入是否买涨类型---1：买涨 2:买跌
	 */
	public boolean isBuy() {
		// Only 1 is a buy and only 2 a sell; other values answer false to both.
		return tradeType == 1;
	}

	/**
	 * 卖出
	 */
	public boolean isSell() {
		return tradeType == 2;
	}
}
