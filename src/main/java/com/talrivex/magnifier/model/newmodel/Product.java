package com.talrivex.magnifier.model.newmodel;

import java.io.Serializable;

/**
 * A tradable product as the product APIs send it. Market status: 0 closed, 3 open, 4 rest.
 * Fund type: 0 cash (money), 1 points (score). Status: 0 not listed yet, 1 on sale, any other
 * value listed but not on sale.
 */
public class Product implements Serializable {

    private Integer id;
    private String productCode;
    private String shortCode;
    private String productName;
    private String slogan;
    private String imgs;
    private String categoryName;
    private int productTypeId;
    private int decimalPlaces;
    private int priceScale;
    private int marketStatus;
    private int status;
    private int fundType;
    private int plate;
    private Integer dayPoints;

    public Integer getId() {
        return id;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getProductName() {
        return productName;
    }

    public String getSlogan() {
        return slogan;
    }

    /**
     * Icon URL; empty when the product has no icon.
     */
    public String getImgs() {
        return imgs;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getProductTypeId() {
        return productTypeId;
    }

    /**
     * Decimal places of the product's prices.
     */
    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    /**
     * Decimal places used on the chart axes.
     */
    public int getPriceScale() {
        return priceScale;
    }

    public Integer getMarketStatus() {
        return marketStatus;
    }

    public int getStatus() {
        return status;
    }

    public int getFundType() {
        return fundType;
    }

    public int getPlate() {
        return plate;
    }

    /**
     * Trend points in one trading day; null when unknown.
     */
    public Integer getDayPoints() {
        return dayPoints;
    }

    public boolean isMoneyFund() {
        return fundType == 0;
    }

    public boolean isScoreFund() {
        return fundType == 1;
    }

    public boolean isMarketOpen() {
        return marketStatus == 3;
    }

    public boolean isProductOnSale() {
        return status == 1;
    }

    /**
     * A product not listed yet has no quotation page ("coming soon").
     */
    public boolean canGoQuotation() {
        return status != 0;
    }
}
