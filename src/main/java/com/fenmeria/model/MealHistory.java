/*
 * Stores a frozen copy of a meal's name, prices, unit type and printer choice under its own
 * historyId, while mealId points back at the live meal.
 */
package com.fenmeria.model;

/**
 * A meal as it was when an order was taken: orders refer to the history row, so later edits of the
 * meal leave them unchanged.
 */
public class MealHistory {

    /**
     * Distinct from mealId, which names the live meal; an order must store this id, not mealId, to
     * keep the name and prices it was taken at.
     */
    private long historyId;
    private long mealId;
    private String mealName;
    private double price;
    private double discountPrice;
    /**
     * Buying price kept beside the sale prices: with price 10.00 and purchasePrice 6.00 the margin
     * per unit is 4.00.
     */
    private double purchasePrice;
    private String unitTypeName;
    private int printerSelection;

    public MealHistory() {
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public long getHistoryId() {
        return historyId;
    }

    public long getMealId() {
        return mealId;
    }

    public String getMealName() {
        return mealName;
    }

    public double getPrice() {
        return price;
    }

    public int getPrinterSelection() {
        return printerSelection;
    }

    public double getPurchasePrice() {
        return purchasePrice;
    }

    public String getUnitTypeName() {
        return unitTypeName;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setHistoryId(long historyId) {
        this.historyId = historyId;
    }

    public void setMealId(long mealId) {
        this.mealId = mealId;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPrinterSelection(int printerSelection) {
        this.printerSelection = printerSelection;
    }

    public void setPurchasePrice(double purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public void setUnitTypeName(String unitTypeName) {
        this.unitTypeName = unitTypeName;
    }
}
