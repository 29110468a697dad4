package com.fenmeria.cashObserver;

/**
 * Told when the cloud user's data was refreshed.
 */
public interface CloudUserRefreshObserver {

    void onDataChangedFromCloudRefresh(String value);

}
