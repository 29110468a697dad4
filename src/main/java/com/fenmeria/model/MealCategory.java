/*
 * Holds one meal category as a plain bean: an id, a display name and a tab position, each read and
 * written through its own getter and setter.
 */
package com.fenmeria.model;

/**
 * A category of meals; categoryPosition is its tab position, starting at 1.
 */
public class MealCategory {

    private long id;
    private String categoryName;
    /**
     * A category made with either constructor has position 0, below the range that starts at 1,
     * until setCategoryPosition is called.
     */
    private int categoryPosition;

    public MealCategory() {
    }

    public MealCategory(long id, String categoryName) {
        this.id = id;
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategoryPosition() {
        return categoryPosition;
    }

    public long getId() {
        return id;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryPosition(int categoryPosition) {
        this.categoryPosition = categoryPosition;
    }

    public void setId(long id) {
        this.id = id;
    }
}
