package com.fenmeria.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.TableCategory;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data access for TABLE_CATEGORY, the groups the tables are shown in.
 */
public final class TableCategoryDaoImpl implements TableCategoryDao {
    public static final Logger log = LoggerFactory.getLogger(TableCategoryDaoImpl.class);
    public static final LoggerUtil logger = new LoggerUtil(TableCategoryDaoImpl.class);

    /**
     * Returns the first category with this name, or null when there is none. Database errors are
     * logged and rethrown.
     */
    @Override
    public final TableCategory getTableCategory(String name) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT ID, NAME, POSITION FROM TABLE_CATEGORY WHERE NAME=? ORDER BY ID",
                new String[]{name})) {
            if (cursor.moveToNext()) {
                TableCategory tableCategory = new TableCategory(cursor.getLong(cursor.getColumnIndex("ID")),
                        cursor.getString(cursor.getColumnIndex("NAME")));
                tableCategory.setTableCategoryPosition(cursor.getInt(cursor.getColumnIndex("POSITION")));
                return tableCategory;
            }
        } catch (Throwable e) {
            log.error("db error. getTableCategory: " + Util.getErrorMsg(e));
            throw e;
        }
        return null;
    }
}
