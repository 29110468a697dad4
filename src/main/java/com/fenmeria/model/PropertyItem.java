/*
 * Holds a property group with its list of Property rows. The list is stored and returned as the
 * same object, so adding to the returned list changes this group.
 */
package com.fenmeria.model;

import java.util.List;

/**
 * A property group of a meal (for example sauces), holding its properties. type 0 marks properties
 * that remove something, 1 those that add something.
 */
public class PropertyItem {

    private long id;
    private long mealId;
    private String name;
    /**
     * A plain int; nothing here sorts by it or checks it for duplicates.
     */
    private int position;
    private int type;
    /**
     * Null until setPropertyList is called, so callers must check for null before looping over it.
     */
    private List<Property> propertyList;

    public PropertyItem() {
    }

    public long getId() {
        return id;
    }

    public long getMealId() {
        return mealId;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public List<Property> getPropertyList() {
        return propertyList;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPropertyList(List<Property> propertyList) {
        this.propertyList = propertyList;
    }

    public void setType(int type) {
        this.type = type;
    }
}
