/*
 * Records when each table was last synchronised, both locally and from the cloud.
 * getAllSyncTablesFromCloudNoCache reads the account's ONLINE_SYNC_TABLE collection once and
 * passes each document to insert. insert formats the time as text and, through CONFLICT_REPLACE,
 * overwrites any row it clashes with.
 */
package com.fenmeria.services;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.fenmeria.dao.OnlineSyncTableDao;
import com.fenmeria.dao.OnlineSyncTableDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.OnlineSyncTable;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * When each table was last synchronised with the cloud (ONLINE_SYNC_TABLE, one row per table
 * name).
 */
public final class OnlineSyncTableServiceImpl implements OnlineSyncTableService {
    public static final Logger log = LoggerFactory.getLogger(OnlineSyncTableServiceImpl.class);

    private static final String TABLE_NAME = "ONLINE_SYNC_TABLE";

    public OnlineSyncTableDao onlineSyncTableDao = new OnlineSyncTableDaoImpl();

    /** Stores the table's sync time, replacing the one stored for the same table name. */
    public final void insert(OnlineSyncTable onlineSyncTable) {
        ContentValues values = new ContentValues();
        // An id of 0 or less leaves ID out of the row entirely, while a positive id is written as
        // given.
        if (onlineSyncTable.getId() > 0) {
            values.put("ID", onlineSyncTable.getId());
        }
        values.put("TABLE_NAME", onlineSyncTable.getTableName());
        // A fixed pattern with Locale.US keeps the stored text independent of the device's locale,
        // and a null time stores NULL.
        values.put("UPDATE_TIME", onlineSyncTable.getUpdateTime() == null ? null
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(onlineSyncTable.getUpdateTime()));
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Reads the account's sync times from the cloud once and stores each of them here. */
    public final void getAllSyncTablesFromCloudNoCache(String userId) {
        // A null or empty user id names no collection, so the method returns without a query or a
        // log entry.
        if (userId == null || userId.isEmpty()) {
            return;
        }
        CloudTables.collection(userId, TABLE_NAME).get()
                .addOnSuccessListener(snapshot -> {
                    for (DocumentSnapshot document : snapshot.getDocuments()) {
                        // The id field may come back as any type, so its text is parsed as an int.
                        // A missing id becomes 0, which makes insert leave ID out.
                        Object id = document.get("id");
                        Object time = document.get("updateTime");
                        // The time may arrive as a Firestore Timestamp or a java.util.Date; any
                        // other type, or a missing field, stores a null time.
                        Date updateTime = time instanceof Timestamp ? ((Timestamp) time).toDate()
                                : time instanceof Date ? (Date) time : null;
                        insert(new OnlineSyncTable(id == null ? 0 : Integer.parseInt(id.toString()),
                                document.getString("tableName"), updateTime));
                    }
                })
                .addOnFailureListener(e -> log.error("getAllSyncTablesFromCloudNoCache: " + e.getMessage()));
    }
}
