package com.fenmeria.cashObserver;

/**
 * Told by the cloud sync of a message for the running role screen (for example "CurrentUserSyncUpdate").
 */
public interface CloudSyncActivityObserver {

    void onDataChangedFromCloudSync(String message);

}
