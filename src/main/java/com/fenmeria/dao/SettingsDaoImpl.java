package com.fenmeria.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data access for SETTINGS. Each name has at most one value; the screens that write SETTINGS
 * directly delete the name and insert it again, which this DAO does too.
 */
public final class SettingsDaoImpl implements SettingsDao {
    public static final Logger log = LoggerFactory.getLogger(SettingsDaoImpl.class);
    public static final LoggerUtil logger = new LoggerUtil(SettingsDaoImpl.class);

    /** Returns the stored value, or null when the name has none. */
    @Override
    public final String getValue(String name) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT VALUE FROM SETTINGS WHERE NAME=?", new String[]{name})) {
            if (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            log.error("db error. getValue: " + Util.getErrorMsg(e));
            throw e;
        }
        return null;
    }

    /** Replaces the value of the name in one transaction. */
    @Override
    public final void insertOrUpdate(String name, String value) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM SETTINGS WHERE NAME = ?", new Object[]{name});
            db.execSQL("INSERT INTO SETTINGS (NAME, VALUE) VALUES (?, ?)", new Object[]{name, value});
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            log.error("db error. insertOrUpdate: " + Util.getErrorMsg(e));
            throw e;
        } finally {
            db.endTransaction();
        }
    }
}
