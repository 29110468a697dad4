package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.MealTableHistory;
import com.fenmeria.model.TableModel;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;

/**
 * The tables of the restaurant (MEAL_TABLE) and their history rows (MEAL_TABLE_HISTORY: one per
 * change of name or order type, referenced by orders). A table's status is a
 * Constants.MealTableStatusCode; masterTableId names the table a merged table belongs to (0 for
 * none).
 */
public final class TableServiceImpl implements TableService {

    private static final String TABLE_COLUMNS = "ID, STATUS_CODE, ENABLED, TABLE_NAME, TABLE_DETAIL, PREV_STATUS_CODE, "
            + "MASTER_TABLE_ID, ORDER_ID, CATEGORY_ID, TABLE_ORDER_TYPE";

    public CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    /** The table with this id, or null when there is none. */
    @Override
    public final TableModel getTable(long tableId) {
        ArrayList<TableModel> list = tables("SELECT " + TABLE_COLUMNS + " FROM MEAL_TABLE WHERE ID = ?",
                new String[]{String.valueOf(tableId)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every table, by id. */
    @Override
    public final ArrayList<TableModel> getTableList() {
        return tables("SELECT " + TABLE_COLUMNS + " FROM MEAL_TABLE ORDER BY ID", null);
    }

    /** The tables of this category, by id. */
    @Override
    public final ArrayList<TableModel> getTableList(long tableCategoryId) {
        return tables("SELECT " + TABLE_COLUMNS + " FROM MEAL_TABLE WHERE CATEGORY_ID = ? ORDER BY ID",
                new String[]{String.valueOf(tableCategoryId)});
    }

    /** The number of tables that are not empty. */
    public final int getActiveTableCount() {
        return (int) firstLong("SELECT COUNT(*) FROM MEAL_TABLE WHERE STATUS_CODE <> ?",
                new String[]{String.valueOf(Constants.MealTableStatusCode.EMPTY.getCode())});
    }

    /** The history row with this HID, or null when there is none. */
    @Override
    public final MealTableHistory getTableHistoryWithHID(long historyId) {
        return history("SELECT HID, ID, TABLE_NAME, TABLE_ORDER_TYPE FROM MEAL_TABLE_HISTORY WHERE HID = ?",
                new String[]{String.valueOf(historyId)});
    }

    /** The latest history row of the table, or null when it has none. */
    public final MealTableHistory getLastTableDataFromHistory(long tableId) {
        return history("SELECT HID, ID, TABLE_NAME, TABLE_ORDER_TYPE FROM MEAL_TABLE_HISTORY WHERE ID = ? ORDER BY HID DESC LIMIT 1",
                new String[]{String.valueOf(tableId)});
    }

    /** The latest history id of the table, or -1 when it has none. */
    @Override
    public final long getMaxTableHistroyId(long tableId) {
        return firstLong("SELECT MAX(HID) FROM MEAL_TABLE_HISTORY WHERE ID = ?", new String[]{String.valueOf(tableId)});
    }

    /** The code of a Constants.MealTableStatusCode name, or -1 for an unknown name. */
    @Override
    public final int getStatusCode(String status) {
        for (Constants.MealTableStatusCode code : Constants.MealTableStatusCode.values()) {
            if (code.name().equals(status)) {
                return code.getCode();
            }
        }
        return -1;
    }

    /**
     * Stores the table under its id, or under the next free id when its id is 0 or less, with a
     * history row.
     */
    @Override
    public final void insert(TableModel table, String action) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            if (table.getTableId() <= 0) {
                table.setTableId(Math.max(firstLong("SELECT MAX(ID) FROM MEAL_TABLE", null), 0) + 1);
            }
            db.insertWithOnConflict("MEAL_TABLE", null, tableValues(table), SQLiteDatabase.CONFLICT_REPLACE);
            insertTableHistory(new MealTableHistory(0, table.getTableId(), table.getTableName(), table.getTableordertype()));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        queue(action, table.getTableId(), Constants.CloudOperationType.INSERT);
    }

    /** Stores the history row under its own HID, or under the next free one when it is 0 or less. */
    public final long insertTableHistory(MealTableHistory history) {
        if (history.getHistoryId() <= 0) {
            history.setHistoryId(Math.max(firstLong("SELECT MAX(HID) FROM MEAL_TABLE_HISTORY", null), 0) + 1);
        }
        ContentValues values = new ContentValues();
        values.put("HID", history.getHistoryId());
        values.put("ID", history.getTableId());
        values.put("TABLE_NAME", history.getTableName());
        values.put("TABLE_ORDER_TYPE", history.getTableOrderType());
        db().insertWithOnConflict("MEAL_TABLE_HISTORY", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return history.getHistoryId();
    }

    /** Writes the table's state (status, order, group). */
    @Override
    public final void update(TableModel table, String action) {
        db().update("MEAL_TABLE", tableValues(table), "ID = ?", new String[]{String.valueOf(table.getTableId())});
        queue(action, table.getTableId(), Constants.CloudOperationType.UPDATE);
    }

    /**
     * Writes the table as edited by the admin; a new name or order type gets a new history row.
     */
    @Override
    public final void updateinAdmin(TableModel table, String action) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.update("MEAL_TABLE", tableValues(table), "ID = ?", new String[]{String.valueOf(table.getTableId())});
            MealTableHistory last = getLastTableDataFromHistory(table.getTableId());
            if (last == null || !String.valueOf(last.getTableName()).equals(String.valueOf(table.getTableName()))
                    || last.getTableOrderType() != table.getTableordertype()) {
                insertTableHistory(new MealTableHistory(0, table.getTableId(), table.getTableName(), table.getTableordertype()));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        queue(action, table.getTableId(), Constants.CloudOperationType.UPDATE);
    }

    /** Deletes the table; its history rows stay, since orders refer to them. */
    @Override
    public final void delete(TableModel table, String action) {
        db().delete("MEAL_TABLE", "ID = ?", new String[]{String.valueOf(table.getTableId())});
        queue(action, table.getTableId(), Constants.CloudOperationType.DELETE);
    }

    /** Puts the table into the group of the master table. */
    @Override
    public final void mergeTable(long masterTableId, TableModel table) {
        table.setMasterTableId(masterTableId);
        update(table, Constants.DataOperationAction.LOCALDB.getAction());
    }

    @Override
    public final void deleteAllTable() {
        db().execSQL("DELETE FROM MEAL_TABLE");
    }

    @Override
    public final void deleteAllHistories() {
        db().execSQL("DELETE FROM MEAL_TABLE_HISTORY");
    }

    /** Listens to the account's tables in the cloud and stores each one here. */
    @Override
    public final ListenerRegistration getAllTableFromCloud(String userId) {
        return CloudTables.listen(userId, Constants.TableName.MEALTABLE.getDescription(), TableModel.class,
                table -> db().insertWithOnConflict("MEAL_TABLE", null, tableValues(table), SQLiteDatabase.CONFLICT_REPLACE));
    }

    /** Listens to the account's table history rows in the cloud and stores each one here. */
    @Override
    public final ListenerRegistration getAllTableHistoriesFromCloud(String userId) {
        return CloudTables.listen(userId, Constants.TableName.MEAL_TABLE_HISTORY.getDescription(), MealTableHistory.class,
                this::insertTableHistory);
    }

    private void queue(String action, long tableId, Constants.CloudOperationType type) {
        ((CloudOperationServiceImpl) cloudOperationService).queue(action, Constants.TableName.MEALTABLE.getDescription(), tableId, type, this::getTable);
    }

    private static SQLiteDatabase db() {
        return AppData.dbHelper.getWritableDatabase();
    }

    private static long firstLong(String sql, String[] args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }

    private static MealTableHistory history(String sql, String[] args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            if (cursor.moveToNext()) {
                return new MealTableHistory(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getInt(3));
            }
        }
        return null;
    }

    private static String statusName(int code) {
        for (Constants.MealTableStatusCode status : Constants.MealTableStatusCode.values()) {
            if (status.getCode() == code) {
                return status.name();
            }
        }
        return null;
    }

    private static ArrayList<TableModel> tables(String sql, String[] args) {
        ArrayList<TableModel> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                TableModel table = new TableModel(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3),
                        cursor.getString(4), cursor.getInt(5), cursor.getLong(6), cursor.getLong(7), cursor.getLong(8),
                        cursor.getInt(9), 0);
                table.setStatus(statusName(table.getStatusCode()));
                table.setPrevStatus(statusName(table.getPrevStatusCode()));
                list.add(table);
            }
        }
        return list;
    }

    private static ContentValues tableValues(TableModel table) {
        ContentValues values = new ContentValues();
        values.put("ID", table.getTableId());
        values.put("TABLE_NAME", table.getTableName());
        values.put("TABLE_DETAIL", table.getTableDetail());
        values.put("STATUS_CODE", table.getStatusCode());
        values.put("PREV_STATUS_CODE", table.getPrevStatusCode());
        values.put("ENABLED", table.getIsEnabled() == null ? 1 : table.getIsEnabled());
        values.put("MASTER_TABLE_ID", table.getMasterTableId());
        values.put("ORDER_ID", table.getOrderId());
        values.put("CATEGORY_ID", table.getTableCategoryId());
        values.put("TABLE_ORDER_TYPE", table.getTableordertype());
        return values;
    }

    /** Deletes the table with this id. */
    public final void delete(long tableId, String action) {
        TableModel table = new TableModel();
        table.setTableId(tableId);
        delete(table, action);
    }
}
