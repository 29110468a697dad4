/*
 * Holds one property row with getters and setters only; mealId and propItemId tie it to its meal
 * and to its property group.
 */
package com.fenmeria.model;

/**
 * One property of a meal's property group. price is in hundredths.
 */
public class Property {

    private long id;
    private long mealId;
    private long propItemId;
    private String propName;
    /**
     * Stored in hundredths as the class comment states, so 12.50 is held as 1250 and must be
     * divided by 100 before it is shown.
     */
    private double price;
    /**
     * An int flag beside price; nothing in this class ties it to the price value.
     */
    private int priceable;
    private int type;

    public Property() {
    }

    public long getId() {
        return id;
    }

    public long getMealId() {
        return mealId;
    }

    public double getPrice() {
        return price;
    }

    public int getPriceable() {
        return priceable;
    }

    public long getPropItemId() {
        return propItemId;
    }

    public String getPropName() {
        return propName;
    }

    public int getType() {
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMealId(long mealId) {
        this.mealId = mealId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPriceable(int priceable) {
        this.priceable = priceable;
    }

    public void setPropItemId(long propItemId) {
        this.propItemId = propItemId;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public void setType(int type) {
        this.type = type;
    }
}
