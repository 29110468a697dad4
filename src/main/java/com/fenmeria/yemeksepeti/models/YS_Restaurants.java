/*
 * Holds one restaurant's names, a whole-number service time and three decimal scores in public
 * mutable fields, with a text form for logging.
 */
package com.fenmeria.yemeksepeti.models;

public class YS_Restaurants {
    public String CatalogName;
    public String CategoryName;
    public String DisplayName;
    public int ServiceTime;
    public double Speed;
    public double Serving;
    public double Flavour;

    @Override
    public String toString() {
        // Text fields are wrapped in single quotes and numbers are not, so a null name prints as
        // 'null'. The tag drops the underscore from the class name.
        return "YSRestaurants{" +
                "CatalogName='" + CatalogName + '\'' +
                ", CategoryName='" + CategoryName + '\'' +
                ", DisplayName='" + DisplayName + '\'' +
                ", ServiceTime=" + ServiceTime +
                ", Speed=" + Speed +
                ", Serving=" + Serving +
                ", Flavour=" + Flavour +
                '}';
    }
}
