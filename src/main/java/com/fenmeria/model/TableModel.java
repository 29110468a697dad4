/*
 * Stores one table's state as plain fields with no logic. The two full constructors differ only in
 * whether they set tableordertype. No constructor sets status, prevStatus or rezervationStatus;
 * those come only through their setters. Nothing here ties the code fields to the name fields, so
 * a caller that changes statusCode must also update status to keep the two matching.
 */
package com.fenmeria.model;

/**
 * tableModel: a table of the restaurant. statusCode and prevStatusCode are
 * Constants.MealTableStatusCode codes, status and prevStatus the matching status names;
 * masterTableId is the table this one is merged into (0 for none) and orderId its open order (-1
 * for none); tableordertype is a Constants.TableOrderType code.
 */
public class TableModel {

    private long tableId;
    private int statusCode;
    /**
     * Integer rather than int, so this is null after the no-argument constructor; unboxing a null
     * getIsEnabled() result into an int throws NullPointerException.
     */
    private Integer isEnabled;
    private String tableName;
    private String tableDetail;
    private int prevStatusCode;
    private long masterTableId;
    /**
     * The no-argument constructor leaves this at 0 rather than the -1 that marks no open order, so
     * such a table reads as order 0 until setOrderId is called.
     */
    private long orderId;
    private long tableCategoryId;
    /**
     * Left at 0 by the ten-argument constructor and by the no-argument constructor.
     */
    private int tableordertype;
    private int actionState;
    private String status;
    private String prevStatus;
    /**
     * No constructor sets this, so it stays 0 until setRezervationStatus is called.
     */
    private int rezervationStatus;

    /**
     * Leaves every numeric field at 0 and tableName, tableDetail, status, prevStatus and isEnabled
     * at null.
     */
    public TableModel() {
    }

    /**
     * Sets the same fields as the eleven-argument form except tableordertype, which stays 0. The
     * argument count picks the overload. For example, a call ending (…, 4L, 1) lands here and sets
     * tableCategoryId 4 and actionState 1. The same call ending (…, 4L, 2, 1) goes to the
     * eleven-argument form, which sets tableordertype 2 and actionState 1.
     */
    public TableModel(long tableId, int statusCode, Integer isEnabled, String tableName, String tableDetail,
                      int prevStatusCode, long masterTableId, long orderId, long tableCategoryId, int actionState) {
        this.tableId = tableId;
        this.statusCode = statusCode;
        this.isEnabled = isEnabled;
        this.tableName = tableName;
        this.tableDetail = tableDetail;
        this.prevStatusCode = prevStatusCode;
        this.masterTableId = masterTableId;
        this.orderId = orderId;
        this.tableCategoryId = tableCategoryId;
        this.actionState = actionState;
    }

    /**
     * tableordertype sits between tableCategoryId and actionState. Both are ints, so swapping
     * those two arguments still compiles and silently exchanges the values.
     */
    public TableModel(long tableId, int statusCode, Integer isEnabled, String tableName, String tableDetail,
                      int prevStatusCode, long masterTableId, long orderId, long tableCategoryId, int tableordertype,
                      int actionState) {
        this.tableId = tableId;
        this.statusCode = statusCode;
        this.isEnabled = isEnabled;
        this.tableName = tableName;
        this.tableDetail = tableDetail;
        this.prevStatusCode = prevStatusCode;
        this.masterTableId = masterTableId;
        this.orderId = orderId;
        this.tableCategoryId = tableCategoryId;
        this.tableordertype = tableordertype;
        this.actionState = actionState;
    }

    public int getActionState() {
        return actionState;
    }

    /**
     * Returns the boxed value, which may be null.
     */
    public Integer getIsEnabled() {
        return isEnabled;
    }

    public long getMasterTableId() {
        return masterTableId;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getPrevStatus() {
        return prevStatus;
    }

    public int getPrevStatusCode() {
        return prevStatusCode;
    }

    public int getRezervationStatus() {
        return rezervationStatus;
    }

    public String getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getTableCategoryId() {
        return tableCategoryId;
    }

    public String getTableDetail() {
        return tableDetail;
    }

    public long getTableId() {
        return tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public int getTableordertype() {
        return tableordertype;
    }

    public void setActionState(int actionState) {
        this.actionState = actionState;
    }

    public void setIsEnabled(Integer isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setMasterTableId(long masterTableId) {
        this.masterTableId = masterTableId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setPrevStatus(String prevStatus) {
        this.prevStatus = prevStatus;
    }

    public void setPrevStatusCode(int prevStatusCode) {
        this.prevStatusCode = prevStatusCode;
    }

    public void setRezervationStatus(int rezervationStatus) {
        this.rezervationStatus = rezervationStatus;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setTableCategoryId(long tableCategoryId) {
        this.tableCategoryId = tableCategoryId;
    }

    public void setTableDetail(String tableDetail) {
        this.tableDetail = tableDetail;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setTableordertype(int tableordertype) {
        this.tableordertype = tableordertype;
    }
}
