package com.fenmeria.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data access for UNIT_TYPE, the units a meal is sold in. Each name is stored once and the
 * database assigns its id.
 */
public final class UnitTypeDaoImpl implements UnitTypeDao {
    public static final Logger log = LoggerFactory.getLogger(UnitTypeDaoImpl.class);
    public static final LoggerUtil logger = new LoggerUtil(UnitTypeDaoImpl.class);

    /** Stores the name unless it is already there, and returns its id. */
    @Override
    public final long insert(String unitName) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("UNIT_NAME", unitName);
        try {
            db.insertWithOnConflict("UNIT_TYPE", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Throwable e) {
            log.error("db error. insert: " + Util.getErrorMsg(e));
            throw e;
        }
        return getId(unitName);
    }

    /** Returns the id of the unit with this name, or -1 when there is none. */
    @Override
    public final long getId(String unitName) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT ID FROM UNIT_TYPE WHERE UNIT_NAME=?", new String[]{unitName})) {
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        } catch (Throwable e) {
            log.error("db error. getId: " + Util.getErrorMsg(e));
            throw e;
        }
        return -1;
    }
}
