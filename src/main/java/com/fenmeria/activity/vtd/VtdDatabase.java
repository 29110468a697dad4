package com.fenmeria.activity.vtd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's database as the hidden database viewer reads it: the open database, and whether a
 * column of a table is unique on its own (a unique index or constraint on that one column).
 */
public class VtdDatabase {

    public final SQLiteDatabase db;

    public VtdDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    public boolean isUnique(String tableName, String columnName) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM pragma_index_list(?) AS il WHERE il.\"unique\" = 1"
                + " AND (SELECT COUNT(*) FROM pragma_index_info(il.name)) = 1"
                + " AND (SELECT name FROM pragma_index_info(il.name)) = ?", new String[]{tableName, columnName})) {
            return cursor.moveToNext() && cursor.getInt(0) > 0;
        }
    }
}
