/*
 * Carries one selectable property row for the meal dialog, tying a meal, a property group and one
 * of its properties together. The price, group type and group position are copied in beside the
 * Property object itself.
 */
package com.fenmeria.model;

/**
 * A property offered in the meal dialog: one Property of a PropertyItem group. extraPrice is in
 * hundredths; contentType and pos are the group's type and position.
 */
public class MealContentShow {

    private long mealId;
    private long propItemId;
    private long propId;
    private String name;
    /**
     * In hundredths, so 150 stands for 1.50.
     */
    private double extraPrice;
    private int contentType;
    private int pos;
    /**
     * Set apart from propId; nothing here keeps the object and the id in step, so code that
     * changes one must update the other.
     */
    private Property property;

    public MealContentShow() {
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

    public String getName() {
        return name;
    }

    public int getPos() {
        return pos;
    }

    public long getPropId() {
        return propId;
    }

    public long getPropItemId() {
        return propItemId;
    }

    public Property getProperty() {
        return property;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setPropId(long propId) {
        this.propId = propId;
    }

    public void setPropItemId(long propItemId) {
        this.propItemId = propItemId;
    }

    public void setProperty(Property property) {
        this.property = property;
    }
}
