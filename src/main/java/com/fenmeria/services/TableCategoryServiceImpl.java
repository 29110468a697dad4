package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.dao.TableCategoryDao;
import com.fenmeria.dao.TableCategoryDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.TableCategory;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.List;

/**
 * The table categories (TABLE_CATEGORY, read by name through tableCategoryDao), each with a name
 * and a position in the tab order (from 1).
 */
public final class TableCategoryServiceImpl {

    public TableCategoryDao tableCategoryDao = new TableCategoryDaoImpl();

    public CloudOperationService cloudOperationService = new CloudOperationServiceImpl();

    /** Every category, by position. */
    public final ArrayList<TableCategory> getTableCategoryList() {
        ArrayList<TableCategory> list = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT ID, NAME, POSITION FROM TABLE_CATEGORY ORDER BY POSITION, ID", null)) {
            while (cursor.moveToNext()) {
                TableCategory category = new TableCategory(cursor.getLong(0), cursor.getString(1));
                category.setTableCategoryPosition(cursor.getInt(2));
                list.add(category);
            }
        }
        return list;
    }

    /** The id of the category with this name, or -1 when there is none. */
    public final long getId(String name) {
        TableCategory category = tableCategoryDao.getTableCategory(name);
        return category == null ? -1 : category.getTableCategoryId();
    }

    /** The name of the category, or null when there is none. */
    public final String getTableCategoryName(long id) {
        try (Cursor cursor = db().rawQuery("SELECT NAME FROM TABLE_CATEGORY WHERE ID = ?", new String[]{String.valueOf(id)})) {
            return cursor.moveToNext() ? cursor.getString(0) : null;
        }
    }

    /**
     * Stores the category under its id, or under the next free id when its id is 0 or less; a
     * category without a position goes last.
     */
    public final void insert(TableCategory tableCategory, String action) {
        if (tableCategory.getTableCategoryId() <= 0) {
            tableCategory.setTableCategoryId(Math.max(firstLong("SELECT MAX(ID) FROM TABLE_CATEGORY"), 0) + 1);
        }
        if (tableCategory.getTableCategoryPosition() <= 0) {
            tableCategory.setTableCategoryPosition((int) Math.max(firstLong("SELECT MAX(POSITION) FROM TABLE_CATEGORY"), 0) + 1);
        }
        db().insertWithOnConflict("TABLE_CATEGORY", null, values(tableCategory), SQLiteDatabase.CONFLICT_REPLACE);
        queue(action, tableCategory.getTableCategoryId(), Constants.CloudOperationType.INSERT);
    }

    /** Renames the category. */
    public final void update(String oldName, String newName, String action) {
        long id = getId(oldName);
        if (id < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("NAME", newName);
        db().update("TABLE_CATEGORY", values, "ID = ?", new String[]{String.valueOf(id)});
        queue(action, id, Constants.CloudOperationType.UPDATE);
    }

    /** Writes the names and positions of the categories. */
    public final void updateList(List<TableCategory> tableCategories, String action) {
        for (TableCategory category : tableCategories) {
            db().update("TABLE_CATEGORY", values(category), "ID = ?", new String[]{String.valueOf(category.getTableCategoryId())});
            queue(action, category.getTableCategoryId(), Constants.CloudOperationType.UPDATE);
        }
    }

    /** Deletes the category with this name. */
    public final void delete(String name, String action) {
        long id = getId(name);
        if (id < 0) {
            return;
        }
        db().delete("TABLE_CATEGORY", "ID = ?", new String[]{String.valueOf(id)});
        queue(action, id, Constants.CloudOperationType.DELETE);
    }

    public final void deleteAllTableCategory() {
        db().execSQL("DELETE FROM TABLE_CATEGORY");
    }

    /** Listens to the account's table categories in the cloud and stores each one here. */
    public final ListenerRegistration getAllTableCategoryFromCloud(String userId) {
        return CloudTables.listen(userId, Constants.TableName.TABLECATEGORY.getDescription(), TableCategory.class,
                category -> insert(category, Constants.DataOperationAction.CLOUD.getAction()));
    }

    private void queue(String action, long id, Constants.CloudOperationType type) {
        ((CloudOperationServiceImpl) cloudOperationService).queue(action, Constants.TableName.TABLECATEGORY.getDescription(), id, type,
                row -> getTableCategoryList().stream().filter(c -> c.getTableCategoryId() == row).findFirst().orElse(null));
    }

    private static SQLiteDatabase db() {
        return AppData.dbHelper.getWritableDatabase();
    }

    private static long firstLong(String sql) {
        try (Cursor cursor = db().rawQuery(sql, null)) {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }

    private static ContentValues values(TableCategory category) {
        ContentValues values = new ContentValues();
        values.put("ID", category.getTableCategoryId());
        values.put("NAME", category.getTableCategoryName());
        values.put("POSITION", category.getTableCategoryPosition());
        return values;
    }
}
