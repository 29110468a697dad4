/*
 * Handles a connectivity broadcast for the foreground online service passed in as target, and only
 * classId 6 has a branch, so any other classId does nothing. When the network is up and
 * AppData.isOnlineSystemWorking is false, it sets the flag, gives the service a fresh device id,
 * then starts the sync members once a one-shot time lookup answers. When the network is down it
 * clears the flag, stops the service's online work and tells every connection observer. The shared
 * flag keeps repeated broadcasts from starting the syncs twice.
 */
package com.fenmeria.activity

import android.content.Context
import android.content.Intent
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.services.OnlineSystemServiceForeground
import com.fenmeria.model.AppData
import com.fenmeria.util.DeviceUtils
import com.fenmeria.util.Util
import com.fenmeria.util.timeutil.TimeUtil
import java.util.Date

/**
 * The branch of AppBroadcastReceiver that stays out of the build (this file is in
 * build/excluded.txt): classId 6, the connectivity receiver of another version of the online
 * service, which starts that version's members (startCloudUserSync, startCloudOrderSendingSync and
 * the developer web-socket services) that the service in the build does not have. The service in
 * the build registers OnlineSystemConnectivityReceiver (6), which starts its own start-up chain.
 */
internal class AppBroadcastReceiverOtherBranches(
    private val target: Any,
    private val classId: Int
) {
    /**
     * context and intent are not read; the network state comes from the service's own application
     * context.
     */
    fun onReceive(context: Context?, intent: Intent?) {
        when (classId) {
            6 -> {
                // For classId 6, target must be an OnlineSystemServiceForeground, or this cast
                // throws ClassCastException.
                val service = target as OnlineSystemServiceForeground
                val log = service.log
                if (Util.isNetworkActive(service.applicationContext)) {
                    log.info("OnlineSystemServiceForeground -> BroadcastReceiver -> Bağlantı Var")
                    if (!AppData.isOnlineSystemWorking.get()) {
                        log.info("OnlineSystemServiceForeground -> BroadcastReceiver -> onlineSystem Start tWorking")
                        // The flag is set before the asynchronous time lookup, so a broadcast
                        // arriving meanwhile takes the "already working" branch.
                        AppData.isOnlineSystemWorking.set(true)
                        service.deviceId = DeviceUtils.getInstance(MainApplication.appContext!!).generateUniqueID()
                        // The Date is not used; the lookup only delays the starts until it
                        // answers.
                        TimeUtil.fetchTimeOnce(object : CloudUserDataCallback<Date?> {
                            override fun onSuccess(date: Date?) {
                                service.startCloudUserSync()
                                service.startCloudOrderSendingSync()
                                // The web-socket and additional services start only when
                                // AppData.isDevUser is true.
                                if (AppData.isDevUser) {
                                    service.startWStoCloudUserSync()
                                    service.startWSCloudOrderSendingSync()
                                    service.startWSOrderStatusSending()
                                    service.startAdditionalDevServices()
                                }
                            }

                            // A failed lookup starts the same services as a success, so a time
                            // lookup failure never holds back the sync.
                            override fun onFailure(exception: Exception?) {
                                service.startCloudUserSync()
                                service.startCloudOrderSendingSync()
                                if (AppData.isDevUser) {
                                    service.startWStoCloudUserSync()
                                    service.startWSCloudOrderSendingSync()
                                    service.startWSOrderStatusSending()
                                    service.startAdditionalDevServices()
                                }
                            }
                        })
                    } else {
                        log.info("OnlineSystemServiceForeground -> BroadcastReceiver -> onlineSystem Already tWorking")
                    }
                } else {
                    log.info("OnlineSystemServiceForeground -> BroadcastReceiver -> Bağlantı Koptu")
                    // Clearing the flag lets the next connected broadcast run the start-up chain
                    // again.
                    AppData.isOnlineSystemWorking.set(false)
                    service.stopOnlineSystemServices()
                    // Observers get false on every disconnect broadcast, even repeated ones.
                    for (ic in AppData.mInternetConnectionObservers) {
                        ic.onConnectionStateChanged(false)
                    }
                }
            }
        }
    }
}
