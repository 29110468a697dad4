package com.fenmeria.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.PlayStoreManager;
import com.fenmeria.services.CloudOperationService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Data access for PLAY_SUBSCRIPTION_MANAGER. Writes are done by PlayStoreManagerServiceImpl,
 * which takes the date format, the ID generator and the cloud operation service from here.
 */
public final class PlayStoreManagerDaoImpl implements PlayStoreManagerDao {
    public static final LoggerUtil logger = new LoggerUtil(PlayStoreManagerDaoImpl.class);

    /** The pattern the date columns are stored in, in the default time zone. */
    public final DateFormat dateFormat;

    /** Assigned from outside; queues the cloud operations of subscription changes. */
    public CloudOperationService cloudOperationService;

    public PlayStoreManagerDaoImpl() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getDefault());
    }

    /** Returns the first row with this SKU, or null when there is none. */
    @Override
    public final PlayStoreManager getPlayStoreManager(String sku) {
        return getFirst("SUBSCRIPTION_SKU=?", sku);
    }

    /** Returns the row with this ID, or null when there is none. */
    @Override
    public final PlayStoreManager getPlayStoreManagerById(long id) {
        return getFirst("ID=?", String.valueOf(id));
    }

    private PlayStoreManager getFirst(String where, String arg) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT ID, SUBSCRIPTION_TYPE, PURCHASED_EMAIL, MASTER_MAIL, PURCHASED_DATE, " +
                "PURCHASE_UPDATE_DATE, PURCHASE_END_DATE, SUBSCRIPTION_SKU, GPA_NUMBER FROM PLAY_SUBSCRIPTION_MANAGER WHERE " + where +
                " ORDER BY ID", new String[]{arg})) {
            if (cursor.moveToNext()) {
                return new PlayStoreManager(cursor.getLong(cursor.getColumnIndex("ID")),
                        cursor.getInt(cursor.getColumnIndex("SUBSCRIPTION_TYPE")),
                        cursor.getString(cursor.getColumnIndex("PURCHASED_EMAIL")),
                        cursor.getString(cursor.getColumnIndex("MASTER_MAIL")),
                        parse(cursor.getString(cursor.getColumnIndex("PURCHASED_DATE"))),
                        parse(cursor.getString(cursor.getColumnIndex("PURCHASE_UPDATE_DATE"))),
                        parse(cursor.getString(cursor.getColumnIndex("PURCHASE_END_DATE"))),
                        cursor.getString(cursor.getColumnIndex("SUBSCRIPTION_SKU")),
                        cursor.getString(cursor.getColumnIndex("GPA_NUMBER")));
            }
        } catch (Throwable e) {
            logger.recordException("getPlayStoreManager", Util.getErrorMsg(e), e);
            throw e;
        }
        return null;
    }

    private Date parse(String text) {
        if (text == null) return null;
        try {
            synchronized (dateFormat) {
                return dateFormat.parse(text);
            }
        } catch (ParseException e) {
            logger.recordException("parse", Util.getErrorMsg(e), e);
            return null;
        }
    }

    /**
     * Returns the first ID at or above the candidate with no row in PLAY_SUBSCRIPTION_MANAGER.
     */
    public final synchronized long checkIfExistsAndGenerateNewID(long id) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        long newId = id;
        while (true) {
            try (Cursor cursor = db.rawQuery("SELECT ID FROM PLAY_SUBSCRIPTION_MANAGER WHERE ID=?", new String[]{String.valueOf(newId)})) {
                if (cursor.getCount() == 0) return newId;
            }
            newId++;
        }
    }
}
