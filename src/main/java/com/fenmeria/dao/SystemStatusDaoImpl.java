package com.fenmeria.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.SystemStatus;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data access for SYSTEM_STATUS: one row per working day, started by a user and ended later. The
 * newest row is the current day.
 */
public final class SystemStatusDaoImpl implements SystemStatusDao {
    public static final Logger log = LoggerFactory.getLogger(SystemStatusDaoImpl.class);
    public static final LoggerUtil logger = new LoggerUtil(SystemStatusDaoImpl.class);

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf;
    }

    /** Opens a new day now for the user: a new row with no end. */
    @Override
    public final void startOfDay(long userId) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("USER_ID", userId);
        contentValues.put("START_OF_DAY", dateFormat().format(new Date()));
        contentValues.putNull("END_OF_DAY");
        try {
            db.insertOrThrow("SYSTEM_STATUS", null, contentValues);
        } catch (Throwable e) {
            log.error("db error. startOfDay: " + Util.getErrorMsg(e));
            throw e;
        }
    }

    /** Ends the current day now. Without an open day nothing changes. */
    @Override
    public final void endOfDay(long userId) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        try {
            db.execSQL("UPDATE SYSTEM_STATUS SET END_OF_DAY=?, USER_ID=? WHERE ID=(SELECT MAX(ID) FROM SYSTEM_STATUS) AND END_OF_DAY IS NULL",
                    new Object[]{dateFormat().format(new Date()), userId});
        } catch (Throwable e) {
            log.error("db error. endOfDay: " + Util.getErrorMsg(e));
            throw e;
        }
    }

    /**
     * Returns the newest day, or null before the first start of day. A day still open has a null
     * end.
     */
    @Override
    public final SystemStatus getSystemStatus() {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT USER_ID, START_OF_DAY, END_OF_DAY FROM SYSTEM_STATUS ORDER BY ID DESC LIMIT 1", null)) {
            if (cursor.moveToNext()) {
                SimpleDateFormat sdf = dateFormat();
                SystemStatus systemStatus = new SystemStatus();
                systemStatus.setUserId(cursor.getLong(cursor.getColumnIndex("USER_ID")));
                String start = cursor.getString(cursor.getColumnIndex("START_OF_DAY"));
                String end = cursor.getString(cursor.getColumnIndex("END_OF_DAY"));
                systemStatus.setStartOfDay(start == null ? null : sdf.parse(start));
                systemStatus.setEndOfDay(end == null ? null : sdf.parse(end));
                return systemStatus;
            }
        } catch (ParseException e) {
            logger.recordException("getSystemStatus", Util.getErrorMsg(e), e);
        } catch (Throwable e) {
            log.error("db error. getSystemStatus: " + Util.getErrorMsg(e));
            throw e;
        }
        // Before the first start of day: a day with neither start nor end (the screens read it so).
        return new SystemStatus();
    }
}
