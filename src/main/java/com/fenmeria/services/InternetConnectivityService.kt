package com.fenmeria.services

import android.app.Service
import android.content.Intent
import android.database.DatabaseUtils
import android.os.IBinder
import androidx.lifecycle.Observer
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.util.NetworkConnectionLiveData

/**
 * The connectivity watcher that the cashier and admin screens start with themselves and stop when
 * they are destroyed. While it runs it follows the connection (NetworkConnectionLiveData); when the
 * connection is lost while changes still wait to reach the cloud (CLOUD_OPERATIONS WAITING or
 * UNSEND), it tells the role screens (AppData.mCloudAdmonitionObservers), which show the connection
 * warning: once while it is shown, and not when the user chose never to see it again. Not bound.
 */
class InternetConnectivityService : Service() {

    private lateinit var connection: NetworkConnectionLiveData

    private val onConnectionChanged = Observer<Boolean> { connected ->
        if (!connected) {
            warnIfOperationsWait()
        }
    }

    override fun onCreate() {
        super.onCreate()
        connection = NetworkConnectionLiveData(applicationContext)
        connection.observeForever(onConnectionChanged)
    }

    override fun onDestroy() {
        connection.removeObserver(onConnectionChanged)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun warnIfOperationsWait() {
        if (java.lang.Boolean.parseBoolean(SettingsServiceImpl().getValue("CLOUD_CONNECTION_DIALOG_NEVER_SHOW_AGAIN"))) {
            return
        }
        val waiting = DatabaseUtils.queryNumEntries(AppData.dbHelper.readableDatabase, "CLOUD_OPERATIONS",
            "OPERATION_STATE IN (?, ?)", arrayOf(Constants.CloudOperationState.WAITING.codeString,
                Constants.CloudOperationState.UNSEND.codeString))
        if (waiting == 0L || AppData.isShowingCloudOperationInternetConnectionAdmonition.getAndSet(true)) {
            return
        }
        for (observer in ArrayList(AppData.mCloudAdmonitionObservers)) {
            observer.onOperationProcessed()
        }
    }
}
