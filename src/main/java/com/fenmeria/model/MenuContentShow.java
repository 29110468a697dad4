/*
 * Flattens one choice of a menu item, whether it came from a Menu_Products or a Menu_Options row,
 * into a single row type for the menu dialog. It keeps the ids needed to trace the choice back,
 * plus its name, extra price and item type.
 */
package com.fenmeria.model;

/**
 * A choice offered in the menu dialog: a product (menuOptionId -1) or an option (menuProductId and
 * mealId -1) of a menu item. extraPrice is in hundredths; contentType is the item's
 * Constants.MenuItemType code.
 */
public class MenuContentShow {

    private long menuId;
    private long menuItemId;
    /**
     * A new object holds 0 in every id, not -1, so the -1 test tells products from options only
     * once a row has been filled in.
     */
    private long menuProductId;
    /**
     * Checked together with menuProductId: an option row carries -1 in menuProductId and mealId,
     * and a product row carries -1 here.
     */
    private long menuOptionId;
    private long mealId;
    private String name;
    private double extraPrice;
    private int contentType;

    public MenuContentShow() {
    }

    public int getContentType() {
        return contentType;
    }

    public double getExtraPrice() {
        return extraPrice;
    }

    public long getMealId() {
        return mealId;
    }

    public long getMenuId() {
        return menuId;
    }

    public long getMenuItemId() {
        return menuItemId;
    }

    public long getMenuOptionId() {
        return menuOptionId;
    }

    public long getMenuProductId() {
        return menuProductId;
    }

    public String getName() {
        return name;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setExtraPrice(double extraPrice) {
        this.extraPrice = extraPrice;
    }

    public void setMealId(long mealId) {
        this.mealId = mealId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public void setMenuItemId(long menuItemId) {
        this.menuItemId = menuItemId;
    }

    public void setMenuOptionId(long menuOptionId) {
        this.menuOptionId = menuOptionId;
    }

    public void setMenuProductId(long menuProductId) {
        this.menuProductId = menuProductId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
