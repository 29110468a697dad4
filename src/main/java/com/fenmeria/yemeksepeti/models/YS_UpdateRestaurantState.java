/*
 * Bundles a catalog name, a category name and a target restaurant state into one value set through
 * its constructor. Unlike the order update it has no XML annotations.
 */
package com.fenmeria.yemeksepeti.models;

public class YS_UpdateRestaurantState {
    public String catalogName;
    public String categoryName;
    public String restaurantState;

    public YS_UpdateRestaurantState(String catalogName, String categoryName, String restaurantState) {
        this.catalogName = catalogName;
        this.categoryName = categoryName;
        this.restaurantState = restaurantState;
    }

    @Override
    public String toString() {
        // Each field is quoted, so a null field prints as 'null'.
        return "YSUpdateRestaurantState{" +
                "catalogName='" + catalogName + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", restaurantState='" + restaurantState + '\'' +
                '}';
    }
}
