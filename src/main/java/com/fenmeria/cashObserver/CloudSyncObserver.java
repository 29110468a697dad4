package com.fenmeria.cashObserver;

/**
 * Told when the cloud sync changed a table's rows.
 */
public interface CloudSyncObserver {

    /** time is the sync time or the changed row's id, tableName the changed table's name. */
    void onDataChangedFromCloudSync(long time, String tableName);

    /** Called by the sync repository when a sync finished; passes it on as a data change. */
    default void onSyncFinished(long lastSyncTime, String tableName) {
        onDataChangedFromCloudSync(lastSyncTime, tableName);
    }

}
