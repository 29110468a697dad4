/*
 * Holds one Meal with its stock values and has no logic: the constructor sets every field at once,
 * and each field can later be replaced through its setter without any check.
 */
package com.fenmeria.model;

/**
 * A meal selected on the stock screen, with the stock values it had when it was selected.
 */
public class StockModel {

    private Meal meal;
    private String stockName;
    private double purchasePrice;
    private String barcode;
    private boolean status;
    /**
     * Integer rather than int, so this can be null; unboxing a null getCriticalStockNumber() or
     * getStockNumber() result into an int throws NullPointerException.
     */
    private Integer criticalStockNumber;
    private Integer stockNumber;

    /**
     * Stores the Meal reference itself rather than a copy, so later changes made to that Meal
     * object also show through getMeal().
     */
    public StockModel(Meal meal, String stockName, double purchasePrice, String barcode, boolean status,
                      Integer criticalStockNumber, Integer stockNumber) {
        this.meal = meal;
        this.stockName = stockName;
        this.purchasePrice = purchasePrice;
        this.barcode = barcode;
        this.status = status;
        this.criticalStockNumber = criticalStockNumber;
        this.stockNumber = stockNumber;
    }

    public String getBarcode() {
        return barcode;
    }

    public Integer getCriticalStockNumber() {
        return criticalStockNumber;
    }

    public Meal getMeal() {
        return meal;
    }

    public double getPurchasePrice() {
        return purchasePrice;
    }

    /**
     * The getter for a boolean is named isStatus(), not getStatus().
     */
    public boolean isStatus() {
        return status;
    }

    public String getStockName() {
        return stockName;
    }

    public Integer getStockNumber() {
        return stockNumber;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCriticalStockNumber(Integer criticalStockNumber) {
        this.criticalStockNumber = criticalStockNumber;
    }

    public void setMeal(Meal meal) {
        this.meal = meal;
    }

    public void setPurchasePrice(double purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setStockNumber(Integer stockNumber) {
        this.stockNumber = stockNumber;
    }
}
