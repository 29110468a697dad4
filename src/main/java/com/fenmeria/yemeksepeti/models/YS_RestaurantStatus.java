/*
 * Holds a restaurant's current status name and description, and whether the restaurant itself can
 * open it, with a toString that prints the flag quoted like the text fields.
 */
package com.fenmeria.yemeksepeti.models;

public class YS_RestaurantStatus {

    public String RestaurantName;
    public String StatusName;
    public String StatusDescription;
    public boolean CanBeOpenedByRestaurant;

    @Override
    public String toString() {
        return "YSRestaurantStatus{" +
                "RestaurantName='" + RestaurantName + '\'' +
                ", StatusName='" + StatusName + '\'' +
                ", StatusDescription='" + StatusDescription + '\'' +
                ", CanBeOpenedByRestaurant='" + CanBeOpenedByRestaurant + '\'' +
                '}';
    }
}
