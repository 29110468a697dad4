package com.fenmeria.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.services.CloudUserDataListener
import com.fenmeria.cloud.services.OnlineSystemServiceForeground
import com.fenmeria.model.AppData
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.DeviceUtils
import com.fenmeria.util.Util
import com.fenmeria.util.timeutil.TimeUtil

/**
 * A receiver shared by several owners; classId selects which owner it serves. 6: the online
 * service's connectivity receiver (OnlineSystemServiceForegroundOnCreateLambda registers it).
 */
class OnlineSystemConnectivityReceiver(
    private val target: Any,
    private val classId: Int
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        when (classId) {
            6 -> {
                val service = target as OnlineSystemServiceForeground
                val log = service.log
                if (Util.isNetworkActive(service.applicationContext)) {
                    log.info("OnlineSystemServiceForeground -> BroadcastReceiver -> Bağlantı Var")
                    val masterMail = (service.settingsService as SettingsServiceImpl).getValue("mastermail")
                    // The chain reads and writes the signed-in account's cloud records; a device
                    // without an account keeps working offline.
                    if (FirebaseAuth.getInstance().currentUser == null || masterMail.isNullOrEmpty()) {
                        log.info("OnlineSystemServiceForeground -> BroadcastReceiver -> no cloud account")
                        return
                    }
                    // The flag is set before the time fetch, so repeated connectivity broadcasts
                    // start the chain once.
                    if (!AppData.isOnlineSystemWorking.get()) {
                        log.info("OnlineSystemServiceForeground -> BroadcastReceiver -> onlineSystem Start tWorking")
                        AppData.isOnlineSystemWorking.set(true)
                        service.deviceId = DeviceUtils.getInstance(MainApplication.appContext!!).generateUniqueID()
                        AppData.masterMail = masterMail
                        // The cloud time sets the clock offset and the last sync time; either way
                        // the chain goes on with this device's cloud status.
                        TimeUtil.fetchTimeOnce(CloudUserDataListener(service, 3))
                    } else {
                        log.info("OnlineSystemServiceForeground -> BroadcastReceiver -> onlineSystem Already tWorking")
                    }
                } else {
                    log.info("OnlineSystemServiceForeground -> BroadcastReceiver -> Bağlantı Koptu")
                    AppData.isOnlineSystemWorking.set(false)
                    service.stopOnlineSystemServices()
                    for (ic in AppData.mInternetConnectionObservers) {
                        ic.onConnectionStateChanged(false)
                    }
                }
            }
        }
    }
}
