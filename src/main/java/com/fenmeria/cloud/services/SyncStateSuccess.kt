package com.fenmeria.cloud.services

import com.google.android.gms.tasks.OnSuccessListener

/**
 * Success of a sync-state write of the cloud download: hands over to the download callback that
 * serves queryNo (1 logs the end of the download).
 */
class SyncStateSuccess(
    private val foreground: GetCloudDataServiceForeground,
    private val queryNo: Int,
) : OnSuccessListener<Any?> {

    override fun onSuccess(result: Any?) {
        GetCloudDataServiceForegroundCallback(foreground, queryNo).invoke(result)
    }
}
