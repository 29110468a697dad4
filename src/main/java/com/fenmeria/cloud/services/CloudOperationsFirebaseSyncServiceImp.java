/*
 * Works on the local CLOUD_OPERATIONS table of per-item change records, each with a state and a
 * timestamp. deleteOldOperations prunes older unsent rows. fetchPendingOperations reads the oldest
 * waiting or unsent rows into CloudOperation objects through mapCursorToCloudOperation. The two
 * updateOperationStateWithInput overloads change row states through one shared update that also
 * stamps the change time. Queries run on the database passed in, while state updates use the
 * shared AppData.dbHelper.
 */
package com.fenmeria.cloud.services;

import android.content.ContentValues;
import com.fenmeria.model.Menu;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.firestore.FirebaseFirestore;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.CloudOperation;
import com.fenmeria.model.Constants;
import com.fenmeria.services.CloudOperationService;
import com.fenmeria.services.SettingsService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CloudOperationsFirebaseSyncServiceImp {
    /**
     * The insert code is read once; deleteOldOperations never removes rows of that type.
     */
    private static final int TYPE_INSERT = Constants.CloudOperationType.INSERT.getCode();
    private static final LoggerUtil logger = new LoggerUtil(CloudOperationsFirebaseSyncServiceImp.class);
    public final Logger log;
    private final FirebaseFirestore firestore;
    private final SettingsService settingsService;
    public final CloudOperationService cloudOperationService;

    public CloudOperationsFirebaseSyncServiceImp() {
        this.log = LoggerFactory.getLogger(CloudOperationsFirebaseSyncServiceImp.class);
        this.firestore = FirebaseFirestore.getInstance();

        AppComponent component = AppData.mainApplication.getComponent();
        Objects.requireNonNull(component);
        this.settingsService = component.getSettingsService();
        component = AppData.mainApplication.getComponent();
        Objects.requireNonNull(component);
        this.cloudOperationService = component.getCloudOperationService();

    }

    /**
     * Delete old operations from the local SQLite database.
     */
    public static void deleteOldOperations(SQLiteDatabase db) {

        // Among unsent, non-insert rows outside SETTINGS and SYSTEM_STATUS, each ITEM_ID and
        // TABLE_NAME pair keeps only the row with the highest OPERATION_TIME_MILLIS. Example: a
        // MENU item 7 with unsent updates at 100, 200 and 300 keeps only the row at 300. Two rows
        // tied at the maximum are both kept.
        String sql = "DELETE FROM CLOUD_OPERATIONS"
                + " WHERE OPERATION_STATE = ?"
                + " AND OPERATION_TYPE != ?"
                + " AND TABLE_NAME NOT IN (?, ?)"
                + " AND (ITEM_ID, OPERATION_TIME_MILLIS, TABLE_NAME) NOT IN ("
                + "    SELECT ITEM_ID, MAX(OPERATION_TIME_MILLIS), TABLE_NAME"
                + "    FROM CLOUD_OPERATIONS"
                + "    WHERE OPERATION_STATE = ?"
                + "      AND OPERATION_TYPE != ?"
                + "      AND TABLE_NAME NOT IN (?, ?)"
                + "    GROUP BY ITEM_ID, TABLE_NAME"
                + " )";

        // The inner select repeats the outer filters so the newest row is chosen from the same set
        // of rows. The eight values must stay in placeholder order.
        Object[] args = {
                Constants.CloudOperationState.UNSEND.getCode(), // for main table
                TYPE_INSERT, // for main table
                "SETTINGS", "SYSTEM_STATUS", // exclusions in main query
                Constants.CloudOperationState.UNSEND.getCode(), // for inner select
                TYPE_INSERT, // for inner select
                "SETTINGS", "SYSTEM_STATUS" // exclusions in inner select
        };

        db.execSQL(sql, args);

    }

    /**
     * Fetch operations from the local SQLite database.
     */
    public ArrayList<CloudOperation> fetchPendingOperations(SQLiteDatabase db) {
        ArrayList<CloudOperation> operations = new ArrayList<CloudOperation>();
        // Sorted oldest first by OPERATION_TIME_MILLIS and capped at 100 rows per call, so a
        // larger backlog needs repeated calls.
        String query = "SELECT ID, TABLE_NAME, ITEM_ID, OPERATION_TYPE, OPERATION_STATE, OPERATION_TIME, OPERATION_TIME_MILLIS FROM CLOUD_OPERATIONS WHERE OPERATION_STATE IN (?, ?) ORDER BY OPERATION_TIME_MILLIS ASC LIMIT ?";

        // rawQuery takes only string arguments, so the state codes and the limit are passed as
        // text.
        String[] args = {
                Constants.CloudOperationState.WAITING.getCodeString(),
                Constants.CloudOperationState.UNSEND.getCodeString(),
                String.valueOf(100)
        };

        // try-with-resources closes the cursor even when mapping a row throws.
        try (Cursor cursor = db.rawQuery(query, args)) {
            while (cursor.moveToNext()) {
                CloudOperation operation = mapCursorToCloudOperation(cursor);
                operations.add(operation);
                log.info("Added operation from DB -> ID: " + operation.getId());
            }
        }

        return operations;
    }

    /**
     * Map a database cursor row to a CloudOperation object.
     */
    public CloudOperation mapCursorToCloudOperation(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so the
        // SELECT must name all seven columns.
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
        String tableName = cursor.getString(cursor.getColumnIndexOrThrow("TABLE_NAME"));
        long itemId = cursor.getLong(cursor.getColumnIndexOrThrow("ITEM_ID"));
        int operationType = cursor.getInt(cursor.getColumnIndexOrThrow("OPERATION_TYPE"));
        int operationState = cursor.getInt(cursor.getColumnIndexOrThrow("OPERATION_STATE"));
        String operationTimeStr = cursor.getString(cursor.getColumnIndexOrThrow("OPERATION_TIME"));
        long operationTimeMillis = cursor.getLong(cursor.getColumnIndexOrThrow("OPERATION_TIME_MILLIS"));

        Date operationTime = null;
        if (operationTimeStr != null) {
            try {
                // Expects dashes and a space, read in the device's default time zone. A null
                // column or a string that fails to parse leaves operationTime null, and the parse
                // failure is recorded.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getDefault());
                try {
                    operationTime = sdf.parse(operationTimeStr);
                } catch (ParseException e) {
                    logger.recordException("parseDateTime", Util.getErrorMsg(e), e);
                }
            } catch (Exception e) {
                log.error("Date parse error: {}", operationTimeStr, e);
            }
        }
        CloudOperation cloudOperation = new CloudOperation(id, tableName, itemId, operationType, operationState, operationTime, operationTimeMillis);

        return cloudOperation;
    }

    /** Sets the state of this operation's row. */
    public void updateOperationStateWithInput(CloudOperation operation, int state) {
        updateState("ID = ?", new String[]{String.valueOf(operation.getId())}, state);
    }

    /** Sets the state of the menu's pending (WAITING or UNSEND) operations. */
    public void updateOperationStateWithInput(Menu menu, int state) {
        updateState("TABLE_NAME = ? AND ITEM_ID = ? AND OPERATION_STATE IN (?, ?)", new String[]{
                Constants.TableName.MENU.getDescription(), String.valueOf(menu.getId()),
                Constants.CloudOperationState.WAITING.getCodeString(), Constants.CloudOperationState.UNSEND.getCodeString()}, state);
    }

    private void updateState(String where, String[] args, int state) {
        ContentValues values = new ContentValues();
        values.put("OPERATION_STATE", state);
        // The change time is stored as the text of the current epoch milliseconds.
        values.put("STATE_CHANGE_TIME", String.valueOf(System.currentTimeMillis()));
        // Zero matching rows is not an error; the update then changes nothing.
        AppData.dbHelper.getWritableDatabase().update("CLOUD_OPERATIONS", values, where, args);
    }
}
