/*
 * Declares lookups, writes that each take an action string, bulk deletes, and cloud listeners that
 * return a Firestore ListenerRegistration, for tables and their history rows.
 */
package com.fenmeria.services;

import com.fenmeria.model.MealTableHistory;
import com.fenmeria.model.TableModel;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;

/**
 * The tables of the restaurant and their history rows (one per change, referenced by orders).
 */
public interface TableService {

    TableModel getTable(long tableId);

    ArrayList<TableModel> getTableList();

    ArrayList<TableModel> getTableList(long tableCategoryId);

    MealTableHistory getTableHistoryWithHID(long historyId);

    /**
     * TableServiceImpl returns -1 when the table has no history rows.
     */
    long getMaxTableHistroyId(long tableId);

    int getStatusCode(String status);

    void insert(TableModel table, String action);

    void update(TableModel table, String action);

    /**
     * Unlike update, TableServiceImpl adds a history row here when the name or order type differs
     * from the latest one.
     */
    void updateinAdmin(TableModel table, String action);

    void delete(TableModel table, String action);

    /**
     * TableServiceImpl sets the master id, then saves through update with the local-database
     * action.
     */
    void mergeTable(long masterTableId, TableModel table);

    void deleteAllTable();

    void deleteAllHistories();

    ListenerRegistration getAllTableFromCloud(String userId);

    ListenerRegistration getAllTableHistoriesFromCloud(String userId);
}
