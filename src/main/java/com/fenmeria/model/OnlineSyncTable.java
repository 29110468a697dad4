/*
 * Pairs a table name with the time it was last synchronised, under an int id.
 */
package com.fenmeria.model;

import java.util.Date;

/**
 * When a table was last synchronised with the cloud.
 */
public class OnlineSyncTable {

    private int id;
    private String tableName;
    /**
     * The getter, setter and constructor pass the same mutable Date instance, so changing the
     * returned Date changes this record too.
     */
    private Date updateTime;

    public OnlineSyncTable() {
    }

    public OnlineSyncTable(int id, String tableName, Date updateTime) {
        this.id = id;
        this.tableName = tableName;
        this.updateTime = updateTime;
    }

    public int getId() {
        return id;
    }

    public String getTableName() {
        return tableName;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
