/*
 * Keeps a group's id, name and position; the two-argument constructor sets only the id and the
 * name.
 */
package com.fenmeria.model;

/**
 * A group of tables (for example a room or the garden); tableCategoryPosition orders the groups.
 */
public class TableCategory {

    private long tableCategoryId;
    private String tableCategoryName;
    /**
     * Neither constructor sets this, so every group has position 0 until setTableCategoryPosition
     * is called.
     */
    private int tableCategoryPosition;

    /**
     * Leaves the id at 0 and the name at null.
     */
    public TableCategory() {
    }

    public TableCategory(long tableCategoryId, String tableCategoryName) {
        this.tableCategoryId = tableCategoryId;
        this.tableCategoryName = tableCategoryName;
    }

    public long getTableCategoryId() {
        return tableCategoryId;
    }

    public String getTableCategoryName() {
        return tableCategoryName;
    }

    public int getTableCategoryPosition() {
        return tableCategoryPosition;
    }

    public void setTableCategoryId(long tableCategoryId) {
        this.tableCategoryId = tableCategoryId;
    }

    public void setTableCategoryName(String tableCategoryName) {
        this.tableCategoryName = tableCategoryName;
    }

    public void setTableCategoryPosition(int tableCategoryPosition) {
        this.tableCategoryPosition = tableCategoryPosition;
    }
}
