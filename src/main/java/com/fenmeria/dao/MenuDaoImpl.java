package com.fenmeria.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.MenuHistory;
import com.fenmeria.services.CloudOperationService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data access for MENU_HISTORY, the state of a menu at the time it was ordered. Prices are kept
 * as given, the way the table-order screen reads them back.
 */
public final class MenuDaoImpl implements MenuDao {
    public static final Logger log = LoggerFactory.getLogger(MenuDaoImpl.class);
    public static final LoggerUtil logger = new LoggerUtil(MenuDaoImpl.class);

    /** Assigned from outside; queues the cloud operations of menu changes. */
    public CloudOperationService cloudOperationService;

    /**
     * Stores the history row under its own historyId and returns that id. A row with the same id
     * is replaced.
     */
    @Override
    public final long insertMenuHistory(MenuHistory menuHistory) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("HID", menuHistory.getHistoryId());
        contentValues.put("ID", menuHistory.getMenuId());
        contentValues.put("MENU_NAME", menuHistory.getMenuName());
        contentValues.put("PRICE", menuHistory.getPrice());
        contentValues.put("DISCOUNT_PRICE", menuHistory.getDiscountPrice());
        contentValues.put("UNIT_TYPE_NAME", menuHistory.getUnitTypeName());
        try {
            db.insertWithOnConflict("MENU_HISTORY", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Throwable e) {
            log.error("db error. insertMenuHistory: " + Util.getErrorMsg(e));
            throw e;
        }
        return menuHistory.getHistoryId();
    }

    /**
     * Returns the history row with this HID, or null when there is none. Database errors are
     * logged and rethrown.
     */
    @Override
    public final MenuHistory getMenuHistoryWithHID(long hid) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT HID, ID, MENU_NAME, PRICE, DISCOUNT_PRICE, UNIT_TYPE_NAME FROM MENU_HISTORY WHERE HID=?",
                new String[]{String.valueOf(hid)})) {
            if (cursor.moveToNext()) {
                return new MenuHistory(cursor.getLong(cursor.getColumnIndex("HID")),
                        cursor.getLong(cursor.getColumnIndex("ID")),
                        cursor.getString(cursor.getColumnIndex("MENU_NAME")),
                        cursor.getDouble(cursor.getColumnIndex("PRICE")),
                        cursor.getDouble(cursor.getColumnIndex("DISCOUNT_PRICE")),
                        cursor.getString(cursor.getColumnIndex("UNIT_TYPE_NAME")));
            }
        } catch (Throwable e) {
            log.error("db error. getMenuHistoryWithHID: " + Util.getErrorMsg(e));
            throw e;
        }
        return null;
    }
}
