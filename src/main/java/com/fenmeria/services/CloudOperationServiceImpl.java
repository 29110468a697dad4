package com.fenmeria.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.dao.CloudOperationDao;
import com.fenmeria.dao.CloudOperationDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.CloudOperation;
import com.fenmeria.model.Constants;
import com.fenmeria.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The queue of changes waiting to reach the cloud (CLOUD_OPERATIONS). The other services queue a
 * change here when it was made on this device (action LOCALDB); a change that came from the cloud
 * is not queued again.
 */
public final class CloudOperationServiceImpl implements CloudOperationService {
    public static final Logger log = LoggerFactory.getLogger(CloudOperationServiceImpl.class);

    public CloudOperationDao cloudOperationDao = new CloudOperationDaoImpl();

    /**
     * Stores the operation under the first free id above the highest one and returns that id.
     */
    @Override
    public final long insert(CloudOperation cloudOperation) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        long maxId = 0;
        try (Cursor cursor = db.rawQuery("SELECT MAX(ID) FROM CLOUD_OPERATIONS", null)) {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                maxId = cursor.getLong(0);
            }
        }
        long id = ((CloudOperationDaoImpl) cloudOperationDao).checkIfExistsAndGenerateNewID(maxId + 1);
        Date time = cloudOperation.getOperationTime() == null ? new Date() : cloudOperation.getOperationTime();
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("TABLE_NAME", cloudOperation.getTableName());
        values.put("ITEM_ID", cloudOperation.getItemId());
        values.put("OPERATION_TYPE", cloudOperation.getOperationType());
        values.put("OPERATION_STATE", cloudOperation.getOperationState());
        values.put("OPERATION_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time));
        values.put("OPERATION_TIME_MILLIS", cloudOperation.getOperationTimeMillis());
        values.put("UUID", String.valueOf(id));
        values.put("TABLE_ROW_ID", cloudOperation.getItemId());
        try {
            db.insertOrThrow("CLOUD_OPERATIONS", null, values);
        } catch (Throwable e) {
            log.error("db error. insert: " + Util.getErrorMsg(e));
            throw e;
        }
        return id;
    }

    /**
     * Queues a WAITING operation on the row when the change was made on this device (action
     * LOCALDB) and returns its id; returns -1 and queues nothing for any other action.
     */
    public final long queue(String action, String tableName, long itemId, Constants.CloudOperationType type) {
        if (!Constants.DataOperationAction.LOCALDB.getAction().equals(action)) {
            return -1;
        }
        long now = System.currentTimeMillis();
        return insert(new CloudOperation(-1, tableName, itemId, type.getCode(),
                Constants.CloudOperationState.WAITING.getCode(), new Date(now), now));
    }

    /**
     * Queues the operation as above and sends the row as it now stands (none when it was deleted)
     * to the cloud, where the other devices read it when the operation reaches them.
     */
    public final long queue(String action, String tableName, long itemId, Constants.CloudOperationType type,
                            java.util.function.LongFunction<?> row) {
        long id = queue(action, tableName, itemId, type);
        if (id != -1) {
            new com.fenmeria.cloud.repositories.CloudDataOperationRepository().insertUpdateRow(tableName, itemId,
                    type == Constants.CloudOperationType.DELETE ? null : row.apply(itemId), id);
        }
        return id;
    }

    /**
     * True while an operation on the order (or, with a table history id of 0 or more, on that
     * table) has not been completed.
     */
    @Override
    public final boolean isRequestPending(long orderId, long tableHistoryId) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM CLOUD_OPERATIONS WHERE OPERATION_STATE <> ? AND "
                        + "((TABLE_NAME = ? AND ITEM_ID = ?) OR (? >= 0 AND TABLE_NAME = ? AND ITEM_ID = ?))",
                new String[]{String.valueOf(Constants.CloudOperationState.COMPLETED.getCode()),
                        Constants.TableName.ORDER.getDescription(), String.valueOf(orderId),
                        String.valueOf(tableHistoryId), Constants.TableName.MEAL_TABLE_HISTORY.getDescription(),
                        String.valueOf(tableHistoryId)})) {
            return cursor.moveToNext() && cursor.getLong(0) > 0;
        }
    }

    @Override
    public final void deleteAllCloudOps() {
        AppData.dbHelper.getWritableDatabase().execSQL("DELETE FROM CLOUD_OPERATIONS");
    }

    /** The operation with this id, or null when there is none. */
    public final CloudOperation getCloudOperationById(long id) {
        SQLiteDatabase db = AppData.dbHelper.getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT ID, TABLE_NAME, ITEM_ID, OPERATION_TYPE, OPERATION_STATE, "
                + "OPERATION_TIME_MILLIS FROM CLOUD_OPERATIONS WHERE ID = ?", new String[]{String.valueOf(id)})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            long millis = cursor.getLong(5);
            return new CloudOperation(cursor.getLong(0), cursor.getString(1), cursor.getLong(2),
                    cursor.getInt(3), cursor.getInt(4), new Date(millis), millis);
        }
    }
}
