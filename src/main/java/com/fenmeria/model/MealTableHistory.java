/*
 * Records the table id, name and order type in force when an order was taken, under its own
 * historyId, so the order keeps them after the table changes.
 */
package com.fenmeria.model;

/**
 * The table an order was taken at, as it was then: tableOrderType is a Constants.TableOrderType
 * code.
 */
public class MealTableHistory {

    /**
     * Key of this row, separate from tableId, which names the live table.
     */
    private long historyId;
    private long tableId;
    private String tableName;
    private int tableOrderType;

    public MealTableHistory() {
    }

    /**
     * Fills all four fields at once; the no-argument constructor leaves both ids at 0 and
     * tableName null until the setters run.
     */
    public MealTableHistory(long historyId, long tableId, String tableName, int tableOrderType) {
        this.historyId = historyId;
        this.tableId = tableId;
        this.tableName = tableName;
        this.tableOrderType = tableOrderType;
    }

    public long getHistoryId() {
        return historyId;
    }

    public long getTableId() {
        return tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public int getTableOrderType() {
        return tableOrderType;
    }

    public void setHistoryId(long historyId) {
        this.historyId = historyId;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setTableOrderType(int tableOrderType) {
        this.tableOrderType = tableOrderType;
    }
}
