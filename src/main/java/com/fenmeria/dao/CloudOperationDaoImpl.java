/*
 * Reads the CLOUD_OPERATIONS table through the shared AppData.dbHelper database and finds unused
 * IDs in it. getCloudOperationList walks every row, turns its OPERATION_TIME text into a Date via
 * parseDateTime and wraps each row in a CloudOperation. checkIfExistsAndGenerateNewID probes IDs
 * upward from a start value until it reaches one with no row.
 */
package com.fenmeria.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.model.AppData;
import com.fenmeria.model.CloudOperation;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public final class CloudOperationDaoImpl implements CloudOperationDao {
    public static final LoggerUtil logger = new LoggerUtil(CloudOperationDaoImpl.class);

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text in the device's default time zone. Null input gives null,
     * and so does unparsable text, after the failure is logged. A fresh formatter is built on each
     * call, so no formatter state is shared between callers.
     */
    public static Date parseDateTime(String strDate) {
        if (strDate != null) {
            SimpleDateFormat dateFormat;
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            TimeZone defTimeZone = TimeZone.getDefault();
            dateFormat.setTimeZone(defTimeZone);
            try {
                return dateFormat.parse(strDate);
            } catch (ParseException e) {
                String errorMsg = Util.getErrorMsg(e);
                logger.recordException("parseDateTime", errorMsg, e);
                return null;
            }
        }
        return null;
    }

    /**
     * Returns a raw list of CloudOperation objects. If the query or any row read throws, the error
     * is logged and the rows gathered so far are returned. An empty list can therefore mean either
     * no rows or an early failure.
     */
    public static ArrayList getCloudOperationList() {
        logger.method("getCloudOperationList", "start", Boolean.FALSE);
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        ArrayList cloudOpers = new ArrayList();

        try (Cursor cursor = db.rawQuery("SELECT ID, TABLE_NAME, ITEM_ID, OPERATION_TYPE , OPERATION_STATE , OPERATION_TIME ,OPERATION_TIME_MILLIS FROM CLOUD_OPERATIONS", null)) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("ID"));
                String tableName = cursor.getString(cursor.getColumnIndex("TABLE_NAME"));
                long itemId = cursor.getLong(cursor.getColumnIndex("ITEM_ID"));
                int operationType = cursor.getInt(cursor.getColumnIndex("OPERATION_TYPE"));
                int operationState = cursor.getInt(cursor.getColumnIndex("OPERATION_STATE"));
                String strDate = cursor.getString(cursor.getColumnIndex("OPERATION_TIME"));
                long operationTimeMillis = cursor.getLong(cursor.getColumnIndex("OPERATION_TIME_MILLIS"));
                // A null or malformed OPERATION_TIME leaves operationTime null, but the row is
                // still added.
                Date operationTime = parseDateTime(strDate);

                cloudOpers.add(new com.fenmeria.model.CloudOperation(id, tableName, itemId, operationType, operationState, operationTime
                        , operationTimeMillis));

            }
        } catch (Throwable e) {
            logger.recordException("getCloudOperationList", Util.getErrorMsg(e), e);
        }
        return cloudOpers;
    }

    /**
     * Each occupied ID adds one recursion level. With rows 5 and 6 present, a call with 5 finds 5,
     * recurses with 6, finds 6, recurses with 7 and returns 7. The lock is per instance and
     * reentrant, so the recursive calls do not block themselves.
     */
    public final synchronized long checkIfExistsAndGenerateNewID(long maxid) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        long newId = maxid;
        Cursor cursor = db.rawQuery("SELECT * FROM CLOUD_OPERATIONS WHERE ID=?", new String[]{String.valueOf(newId)});
        int count = cursor.getCount();
        if (count > 0) {
            cursor.close();
            newId++; //increment the id and do over the process
            return checkIfExistsAndGenerateNewID(newId); //recursion
        } else {
            cursor.close();
        }
        return newId;
    }


}
