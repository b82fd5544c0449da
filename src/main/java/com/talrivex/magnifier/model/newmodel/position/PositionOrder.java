/*
 * Models one open futures position as sent by the server, and turns live quotes into floating
 * profit, trailing-stop levels and display strings. Quotes enter through the static list helpers.
 * updateMovePrice matches a quote to positions by product, stores its time, and copies the
 * first-level bid into long positions or the first-level ask into short ones. It then moves the
 * trailing-stop price. getProfit, getSalePrice and getTrailStopLossValue read those stored prices,
 * so a quote must be applied before they give a live figure; until then the sale price is 0 and
 * profit reads 0.
 */
package com.talrivex.magnifier.model.newmodel.position;

import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.ArithmeticUtils;
import unnamed.DateUtils;
import unnamed.NumberFormatUtils;

/**
 * 持仓（订单）
 */
public class PositionOrder implements Serializable {
	
	private String orderId;
	/**
	 * Compared with TRADE_LONG and TRADE_SHORT; the profit and sale-price code treats every value
	 * other than 1 as the short side.
	 */
	private int tradeType;
	private String productName;
	private String productCode;
	private String unit;
	private double perStopLoss;//一次止损全部点数
	private double perStopProfit;//一次止盈全部点数
	private int trailStopLoss;//移动止损(0-关闭,1-打开)
	private double stopLoss;//单手止损点数
	private double stopProfit;//单手止盈点数
	private int status;
	private String sysCommitBuyDate;
	private String sysSaleTime;
	private double userBuyPrice;
	private double sysBuyAvgPrice;

	private int deferTimes;//过夜费次数

	private String quotationTime;

	/**
	 * Written only by the quote helpers: long positions read bidPrice and short ones read
	 * askPrice, and each stays 0 until a quote arrives.
	 */
	private double askPrice;
	private double bidPrice;

	private int buyEntrustType;
	private int buySuccCount;
	private int count;
	private Double deferFund;
	private Double deferInterest;
	private int deferStatus;
	private double actualCounterFee;
	private String expirationTime;
	private int holdCount;
	private double holdFund;
	/**
	 * Profit per lot is price difference / jumpValue * jumpPrice, so the 1.0 defaults make it the
	 * raw price difference.
	 */
	private double jumpPrice = 1.0;
	private double jumpValue = 1.0;
	private int marketStatus;
	/**
	 * Boxed so null can mean that no trailing price has been recorded yet.
	 */
	private Double moveStopPrice;
	private int plate;
	private double rate = 1.0;
	private int sellSuccCount;
	
	/**
	 * Number of decimals used by the price display strings.
	 */
	private int decimalDigits = 2;
	
	/**
	 * 批量计算获利、亏损
	 */
	public static double totalProfit(List<PositionOrder> positionList, FuturesQuotaData futuresQuotaData) {
		// Every position is priced from this one quote without comparing products. The total is 0
		// for an empty list, and a position that is neither long nor short keeps its old prices.
		double totalProfit = 0;
		for (int i = 0; i < positionList.size(); i++) {
			//---- 注意：这里是报价实时买卖卖价，计算实时获利... ----
			if (positionList.get(i).isLongPosition()) {
				positionList.get(i).setBidPrice(futuresQuotaData.getBidPrice1());
			} else if (positionList.get(i).isShortPosition()) {
				positionList.get(i).setAskPrice(futuresQuotaData.getAskPrice1());
			}

			totalProfit += positionList.get(i).getProfit();
		}
		return totalProfit;
	}
	
	/**
	 * Sums profit from whatever prices were last stored; nothing is refreshed here.
	 */
	public static double totalProfit(List<PositionOrder> positionList) {
		double totalProfit = 0;
		for (int i = 0; i < positionList.size(); i++) {
			totalProfit += positionList.get(i).getProfit();
		}
		return totalProfit;
	}

	/**
	 * 持仓：移动止损-更新触发止损价格
	 */
	public static void updateMovePrice(List<PositionOrder> positionList, FuturesQuotaData futuresQuotaData) {
		for (int i = 0; i < positionList.size(); i++) {
			PositionOrder position = positionList.get(i);
			// Matches the quote's product name against the position's product code; other
			// positions are left untouched.
			if (futuresQuotaData.getProductName().equals(position.getProductCode())) {
				position.setQuotationTime(futuresQuotaData.getTimeStamp());
				//---- 注意：这里是报价实时买卖卖价，计算实时获利... ----
				if (position.isLongPosition()) {
					position.setBidPrice(futuresQuotaData.getBidPrice1());
				} else if (position.isShortPosition()) {
					position.setAskPrice(futuresQuotaData.getAskPrice1());
				}

				// 移动止损单
				if (position.isTrailStopOrder()) {
					if (position.isLongPosition()) { // 买涨
						// A long position keeps the highest bid seen, and an unset price reads as
						// 0: bids 100, 98, 103 leave it at 100, 100, 103.
						if (futuresQuotaData.getBidPrice1() > position.getMoveStopPriceVal()) {
							position.setMoveStopPrice(futuresQuotaData.getBidPrice1());
						}
					} else if (position.isShortPosition()) { // 买跌
						// No trailing price yet reads as 0, which no ask is below: the first ask sets it.
						if (position.isMoveStopPriceNull() || futuresQuotaData.getAskPrice1() < position.getMoveStopPriceVal()) {
							position.setMoveStopPrice(futuresQuotaData.getAskPrice1());
						}
					}
				}

			}
		}
	}

	/**
	 * 买入价取底层接口sysBuyAvgPrice字段，
	 * 用户卖出价：
	 * 买涨卖出价=bidPrice,
	 * 买跌卖出价=askPrice。需要接收服务器返回行情推送。
	 */
	public double getProfit() {
		// Per lot: price difference / jumpValue * jumpPrice * rate, rounded, then times holdCount.
		// Example, long: bid 105, average 100, jumpValue 0.5, jumpPrice 10, rate 1, 2 lots gives
		// 5/0.5=10, *10=100, *2=200. A sale price of 0 returns 0 rather than a loss of the full
		// buy price.
		double profit = this.getSalePrice() != 0 ?
						ArithmeticUtils.multiply(
						NumberFormatUtils.round(
						ArithmeticUtils.multiply(
						ArithmeticUtils.multiply(
						ArithmeticUtils.divide(
							isLongPosition() ?
							ArithmeticUtils.subtract(bidPrice, sysBuyAvgPrice) :
							ArithmeticUtils.subtract(sysBuyAvgPrice, askPrice), jumpValue),
							jumpPrice), rate)), holdCount).doubleValue()
						: 0;
		return profit;
	}

	/**
	 * 原始值
	 */
	public double getProfitOrigin() {
		// Same as getProfit but without rate and without rounding; the earlier example still gives
		// 200.
		double profit = this.getSalePrice() != 0 ?
						ArithmeticUtils.multiply(
						ArithmeticUtils.multiply(
						ArithmeticUtils.divide(
							isLongPosition() ?
							ArithmeticUtils.subtract(bidPrice, sysBuyAvgPrice) :
							ArithmeticUtils.subtract(sysBuyAvgPrice, askPrice), jumpValue),
							jumpPrice), holdCount).doubleValue()
						: 0;
		return profit;
	}
	
	public String getUnit() {
		return unit;
	}
	public String getProductCode() {
		return productCode;
	}
	public String getProductName() {
		return productName;
	}
	public Double getHoldFund() {
		return holdFund;
	}
	public Double getActualCounterFee() {
		return actualCounterFee;
	}
	
	public String getSysCommitBuyDateShow() {
		// Empty string when no commit date is set, otherwise reformatted through DateUtils.
		return sysCommitBuyDate == null ? "" : DateUtils.formatDate(sysCommitBuyDate, "yyyy-MM-dd HH:mm:ss");
	}
	public double getSysBuyAvgPrice() {
		return sysBuyAvgPrice;
	}

	public double getRate() {
		return rate;
	}

	public int getHoldCount() {
		return holdCount;
	}
	
	public Integer getStatus() {
		return status;
	}
	public String getOrderId() {
		return orderId;
	}
	public Integer getCount() {
		return count;
	}
	/**
	 * 是买涨还是买跌---1：买涨  2:买跌
	 */
	public Integer getTradeType() {
		return tradeType;
	}
	
	/**
	 * 一次止盈全部点数
	 */
	public double getStopProfitRate() {
		return perStopProfit;
	}
	
	public double getStopLossSingle() {
		// Spreads the full stop-loss points over the lots held, falling back to 1 when holdCount
		// is 0 so it never divides by zero: 300 over 3 lots gives 100.
		return this.getStopLossRate() / (holdCount != 0 ? holdCount : 1);
	}
	public double getStopLoss() {
		return stopLoss;
	}
	/**
	 * 点数
	 */
	public double getStopLossRate() {
		return perStopLoss;
	}

	public Integer getMarketStatus() {
		return marketStatus;
	}
	public void setMarketStatus(Integer marketStatus) {
		this.marketStatus = marketStatus;
	}
	
	
	
	/**
	 * 过夜费
	 */
	public Double getDeferFund() {
		return deferFund;
	}
	public Double getDeferInterest() {
		return deferInterest;
	}
	
	/**
	 * 平仓价：服务器真实推送卖价（买涨：bidPrice1，买跌：askPrice1）
	 */
	public double getSalePrice() {
		// Closing a long sells at the bid and closing a short buys at the ask.
		return isLongPosition() ? bidPrice : askPrice;
	}
	
	public String getSalePriceShow() {
		return NumberFormatUtils.formatPrice(getSalePrice(), decimalDigits);
	}
	public String getBuyPriceShow() {
		return NumberFormatUtils.formatPrice(sysBuyAvgPrice, decimalDigits);
	}
	
	public String getAllStopLossShow() {
		// The minus sign is added as text, so a stored positive stop-loss shows as a loss.
		return "-" + NumberFormatUtils.format(getStopLossRate());
	}
	
	public String getAllStopProfitShow() {
		return NumberFormatUtils.format(getStopProfitRate());
	}
	
	public String getExpireTimeShow() {
		if (expirationTime != null) {
			try {
				// Parses with milliseconds, then shows only month, day and time. A null or
				// unparseable value is returned unchanged.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
				Date date;
				date = simpleDateFormat.parse(expirationTime);
				simpleDateFormat = new SimpleDateFormat("MM/dd HH:mm:ss");
				return simpleDateFormat.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return expirationTime;
	}
	
	public String getClearanceTimeShow() {
		if (sysSaleTime != null) {
			try {
				// Same reformatting as the expiry time, but the input has no milliseconds.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date;
				date = simpleDateFormat.parse(sysSaleTime);
				simpleDateFormat = new SimpleDateFormat("MM/dd HH:mm:ss");
				return simpleDateFormat.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return sysSaleTime;
	}
	
	public int getBuySuccCount() {
		return buySuccCount;
	}
	
	
	
	public double getMoveStopPriceVal() {
		// An unset trailing price reads as 0.
		return !isMoveStopPriceNull() ? moveStopPrice : 0;
	}
	public boolean isMoveStopPriceNull() {
		return moveStopPrice == null;
	}
	public void setMoveStopPrice(double moveStopPrice) {
		this.moveStopPrice = moveStopPrice;
	}
	
	
	
	
	public void setAskPrice(double askPrice) {
		this.askPrice = askPrice;
	}

	public void setBidPrice(double bidPrice) {
		this.bidPrice = bidPrice;
	}
	
	/**
	 * 移动止损获利(浮动盈亏)
	 * （最后平仓价-买入均价）* 1手合约单位（最后交易时需要不断更新当前移动止损价到这里，这里需要注意买涨买跌方式）
	 */
	public double getTrailStopLossValue() {
		// Profit locked in at the trailing price, less the full stop-loss points. Example, long:
		// trailing 110, average 100, jump values 1, 2 lots gives profit 20; with stop-loss 30 the
		// result is 0-(30-20) = -10.
		double profit = ArithmeticUtils.divide(
							isLongPosition() ?
							ArithmeticUtils.subtract(getMoveStopPriceVal(), sysBuyAvgPrice).doubleValue() :
							ArithmeticUtils.subtract(sysBuyAvgPrice, getMoveStopPriceVal()).doubleValue(), jumpValue).doubleValue()
						* jumpPrice
						* holdCount;
		return 0 - (getStopLossRate() - profit);
	}

	public String getTrailStopLossShow() {
		return NumberFormatUtils.formatSigned(getTrailStopLossValue());
	}
	
	public boolean isDeferOrder() {
		// True for both deferred states and for any other non-zero status.
		return deferStatus != DEFER_STATUS_NO;
	}
	
	public boolean isDeferStatus0() {
		return deferStatus == DEFER_STATUS_NO;
	}
	public boolean isDeferStatus1() {
		return deferStatus == DEFER_STATUS_YES;
	}
	public boolean isDeferStatus2() {
		return deferStatus == DEFER_STATUS_YES_FIRST;
	}

	/**
	 * 是否存在移动止损单
	 */
	public boolean isTrailStopOrder() {
		// Only 1 switches the trailing stop on; any other value counts as off.
		return trailStopLoss == 1;
	}

	/**
	 * 买入是否买涨类型---1：买涨  2:买跌
	 */
	public boolean isLongPosition() {
		return tradeType == TRADE_LONG;
	}
	/**
	 * 买入是否买跌类型---1：买涨  2:买跌
	 */
	public boolean isShortPosition() {
		return tradeType == TRADE_SHORT;
	}

	/**
	 * 是否买入单类型
	 */
	public boolean isNormalBuyType() {
		return buyEntrustType == TYPE_BUY_NORMAL;
	}
	public boolean isLimitBuyType() {
		return buyEntrustType == TYPE_BUY_LIMIT;
	}
	
	// 市场
	public static final int MARKET_STATUS_CLOSE = 0;//闭市
	public static final int MARKET_STATUS_OPEN = 3; //开市
	public static final int MARKET_STATUS_REST = 4; //休市
	
	public boolean isMarketOpen() {
		// Only status 3 counts as open, so closed (0) and rest (4) both return false.
		return marketStatus == MARKET_STATUS_OPEN;
	}
	public boolean isMarketRest() {
		return marketStatus == MARKET_STATUS_REST;
	}
	
	public void setQuotationTime(String quotationTime) {
		this.quotationTime = quotationTime;
	}
	
	public String getQuotationTime() {
		return quotationTime;
	}


	// 买入类型
	public static final int TYPE_BUY_NORMAL = 1; //正常买入
	public static final int TYPE_BUY_LIMIT = 2;  //限价买入
	// 交易类型(买)
	public static final int TRADE_LONG = 1; //买涨
	public static final int TRADE_SHORT = 2;//买跌
	// 递延状态
	public static final int DEFER_STATUS_NO = 0;//非递延
	/**
	 * These are the values that isDeferStatus0, 1 and 2 test.
	 */
	public static final int DEFER_STATUS_YES = 1;//是递延非第一次
	public static final int DEFER_STATUS_YES_FIRST = 2;//是递延第一次
	
}
