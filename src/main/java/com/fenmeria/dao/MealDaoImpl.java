package com.fenmeria.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.MealHistory;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data access for MEAL_HISTORY, the state of a meal at the time it was ordered. Prices are
 * stored in hundredths and handed out in currency units.
 */
public final class MealDaoImpl implements MealDao {
    public static final Logger log = LoggerFactory.getLogger(MealDaoImpl.class);
    public static final LoggerUtil logger = new LoggerUtil(MealDaoImpl.class);

    /**
     * Stores the history row under its own historyId and returns that id. A row with the same id
     * is replaced.
     */
    @Override
    public final long insertMealHistory(MealHistory mealHistory) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("HID", mealHistory.getHistoryId());
        contentValues.put("ID", mealHistory.getMealId());
        contentValues.put("MEAL_NAME", mealHistory.getMealName());
        contentValues.put("PRICE", Math.round(mealHistory.getPrice() * 100));
        contentValues.put("DISCOUNT_PRICE", Math.round(mealHistory.getDiscountPrice() * 100));
        contentValues.put("PURCHASE_PRICE", Math.round(mealHistory.getPurchasePrice() * 100));
        contentValues.put("UNIT_TYPE_NAME", mealHistory.getUnitTypeName());
        contentValues.put("PRINTER", mealHistory.getPrinterSelection());
        try {
            db.insertWithOnConflict("MEAL_HISTORY", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Throwable e) {
            log.error("db error. insertMealHistory: " + Util.getErrorMsg(e));
            throw e;
        }
        return mealHistory.getHistoryId();
    }

    /**
     * Returns the history row with this HID, or null when there is none. Database errors are
     * logged and rethrown.
     */
    @Override
    public final MealHistory getMealHistoryWithHID(long hid) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT HID, ID, MEAL_NAME, PRICE, DISCOUNT_PRICE, PURCHASE_PRICE, UNIT_TYPE_NAME, PRINTER " +
                "FROM MEAL_HISTORY WHERE HID=?", new String[]{String.valueOf(hid)})) {
            if (cursor.moveToNext()) {
                MealHistory mealHistory = new MealHistory();
                mealHistory.setHistoryId(cursor.getLong(cursor.getColumnIndex("HID")));
                mealHistory.setMealId(cursor.getLong(cursor.getColumnIndex("ID")));
                mealHistory.setMealName(cursor.getString(cursor.getColumnIndex("MEAL_NAME")));
                mealHistory.setPrice(cursor.getLong(cursor.getColumnIndex("PRICE")) / 100.0);
                mealHistory.setDiscountPrice(cursor.getLong(cursor.getColumnIndex("DISCOUNT_PRICE")) / 100.0);
                mealHistory.setPurchasePrice(cursor.getLong(cursor.getColumnIndex("PURCHASE_PRICE")) / 100.0);
                mealHistory.setUnitTypeName(cursor.getString(cursor.getColumnIndex("UNIT_TYPE_NAME")));
                mealHistory.setPrinterSelection(cursor.getInt(cursor.getColumnIndex("PRINTER")));
                return mealHistory;
            }
        } catch (Throwable e) {
            log.error("db error. getMealHistoryWithHID: " + Util.getErrorMsg(e));
            throw e;
        }
        return null;
    }
}
