/*
 * Keeps a frozen copy of a menu's name, prices and unit type under its own historyId, while menuId
 * points back at the live menu. It is filled either field by field or through the six-argument
 * constructor.
 */
package com.fenmeria.model;

/**
 * A menu as it was when an order was taken (a row of MENU_HISTORY).
 */
public class MenuHistory {

    /**
     * Distinct from menuId; a menu line of an order keeps this id, so later menu edits leave that
     * line unchanged.
     */
    private long historyId;
    private long menuId;
    private String menuName;
    private double price;
    private double discountPrice;
    private String unitTypeName;

    public MenuHistory() {
    }

    /**
     * Takes the fields in declaration order; price and discountPrice are both doubles, so swapping
     * them compiles without warning.
     */
    public MenuHistory(long historyId, long menuId, String menuName, double price, double discountPrice,
                       String unitTypeName) {
        this.historyId = historyId;
        this.menuId = menuId;
        this.menuName = menuName;
        this.price = price;
        this.discountPrice = discountPrice;
        this.unitTypeName = unitTypeName;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public long getHistoryId() {
        return historyId;
    }

    public long getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public double getPrice() {
        return price;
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

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setUnitTypeName(String unitTypeName) {
        this.unitTypeName = unitTypeName;
    }
}
