/*
 * Runs the chain of cloud steps that brings this device online. A time fetch sets the clock offset
 * and the sync time, then asks the foreground service for the device cloud status. The user-status
 * result writes a connected-user document and re-attaches a snapshot listener on this device's
 * status document. The success of that write notifies connection observers, attaches a listener
 * that counts status documents, and starts the remote-log, sync-check and upload tasks. Each step
 * creates a new instance with the next classId, so the classId handed to each listener sets the
 * order of callbacks, and stopListening runs on a key before a new registration is stored under
 * it.
 */
package com.fenmeria.cloud.services

import android.content.res.Resources
import android.os.Build
import com.google.firebase.firestore.FirebaseFirestore
import com.fenmeria.activity.LoginActivity3ExternalSyntheticLambda0
import com.fenmeria.cloud.models.ConnectedUserBuilder
import com.fenmeria.cloud.repositories.SyncCheck
import com.fenmeria.cloud.services.interfaces.CloudServicesResultListener
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.Util
import com.fenmeria.util.timeutil.TimeCallback
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

/**
 * One listener type serves several callbacks, picked by classId: 0 after the device user status is
 * read, 1 after this device's status document is written, 2 after the connected-user document is
 * written, and any other id (4 here) for the active device count. As a time callback (3, from the
 * online service's connectivity receiver) it sets the clock offset and the last sync time and goes
 * on with this device's cloud status.
 */
class CloudUserDataListener(private val foreground: OnlineSystemServiceForeground, private val classId: Int) : CloudServicesResultListener, TimeCallback {

    /**
     * Dispatch depends only on classId, not on the type of the result. Each branch casts the
     * result, so feeding one id's result to a listener built for another id throws
     * ClassCastException.
     */
    override fun onSuccessListener(result: Any?) {

        when (classId) {
            0 -> {
                // The status value is only logged. The connected-user write below runs whether it
                // is true or false.
                val boolVal = result as Boolean
                foreground.log.info("OnlineSystemServiceForeground -> getDeviceUserStatusData -> onSuccessListener -> $boolVal")

                foreground.log.info("OnlineSystemServiceForeground -> addOrUpdateCloudUserandDeviceData -> START")
                val cloudDevicesSyncAndStatus = foreground.cloudDevicesSyncAndStatus
                val userDataListener = CloudUserDataListener(foreground, 2)
                // The device id here and the signed-in user below are asserted non-null with !!.
                // If either is missing, the callback throws before anything is written or listened
                // to.
                val deviceId = foreground.deviceId!!
                val serviceLog = cloudDevicesSyncAndStatus.log
                serviceLog.info("CloudDevicesSyncAndStatusServiceImp -> addOrUpdateCloudUserData deviceId : $deviceId")
                val fireauth = cloudDevicesSyncAndStatus.fireauth
                val currentUser = fireauth.currentUser!!
                val email = currentUser.email
                val displayName = currentUser.displayName
                // A missing photo URL becomes an empty string, not null.
                val authImage = if (currentUser.photoUrl != null) currentUser.photoUrl.toString() else ""
                val uid = currentUser.uid
                val language = Locale.getDefault().language
                val country = Locale.getDefault().country
                val widthPixels = Resources.getSystem().displayMetrics.widthPixels
                val heightPixels = Resources.getSystem().displayMetrics.heightPixels
                val orderCount = (cloudDevicesSyncAndStatus.settingsService as SettingsServiceImpl).getOrderCount().toInt()
                // Each of the four AppData time values is computed once and then cached. A failure
                // is logged and leaves the value null, so the next pass tries again and this pass
                // hands null to the builder.
                if (AppData.compileTime == null) {
                    try {
                        AppData.mainApplication.applicationContext
                        AppData.compileTime = Util.getCompileTime()
                    } catch (e: Exception) {
                        serviceLog.error("CloudDevicesSyncAndStatusServiceImp -> addOrUpdateUserSyncData -> AppData.compileTime")
                    }
                }
                if (AppData.installTime == null) {
                    try {
                        AppData.installTime = Util.getInstallTime(AppData.mainApplication.applicationContext)
                    } catch (e: Exception) {
                        serviceLog.error("CloudDevicesSyncAndStatusServiceImp -> addOrUpdateUserSyncData -> AppData.installTime")
                    }
                }
                if (AppData.compileTime_v2 == null) {
                    try {
                        AppData.mainApplication.applicationContext
                        AppData.compileTime_v2 = Util.getCompileTime_V2()
                    } catch (e: Exception) {
                        serviceLog.error("CloudDevicesSyncAndStatusServiceImp -> addOrUpdateUserSyncData -> AppData.compileTime_v2")
                    }
                }
                if (AppData.installTime_v2 == null) {
                    try {
                        AppData.installTime_v2 = Util.getInstallTime_V2(AppData.mainApplication.applicationContext)
                    } catch (e: Exception) {
                        serviceLog.error("CloudDevicesSyncAndStatusServiceImp -> addOrUpdateUserSyncData -> AppData.installTime_v2")
                    }
                }
                val deviceCloudUserData = AppData.deviceCloudUserData
                // lastPoint comes from the record built on the previous pass, or is empty on the
                // first pass.
                val lastPoint = if (deviceCloudUserData != null) deviceCloudUserData.lastPoint else ""
                val connectedUsers = HashMap<String, ConnectedUserBuilder>()
                val builder = ConnectedUserBuilder.Builder()
                // The resolution uses the whole-system display size in pixels, so a width of 1080
                // and a height of 2340 gives "1080x2340".
                builder.deviceId(deviceId).systemLanguage(language).authName(displayName).authImage(authImage).authUId(uid)
                    .country(country).deviceName(Build.MANUFACTURER).deviceModel(Build.MODEL).hostname(Build.HOST).lastPoint(lastPoint)
                    .purchaseTrial(AppData.purchasetrialcount).apkVersion("v1.04.39d")
                    .apkCompileTime_v2(AppData.compileTime_v2).firstInstallTime_v2(AppData.installTime_v2)
                    .dbVersion(82.toString()).screenResolution("${widthPixels}x$heightPixels")
                    .orderCount(orderCount).lastActiveTime(Date(System.currentTimeMillis()))
                    .lastOrderTime((cloudDevicesSyncAndStatus.orderService as OrderServiceImpl).getMaxDate())
                    .lastSyncDate(Date(AppData.lastSyncDateMillis.get()))
                    .lastSyncDateMillis(AppData.lastSyncDateMillis.get())
                // Caching the record in AppData is what lets the next pass reuse its lastPoint.
                AppData.deviceCloudUserData = builder.build()
                connectedUsers[deviceId] = builder.build()
                // The path is VERSION/USERS/<masterMail>/CONNECTED_USERS/<user email>/<deviceId>,
                // which gives one document per device per signed-in email. email!! throws if the
                // auth user has no email.
                val userDocument = FirebaseFirestore.getInstance().collection(Constants.FireStoreCollections.VERSION.description)
                    .document(Constants.FireStoreCollections.USERS.description)
                    .collection(AppData.masterMail)
                    .document(Constants.FireStoreCollections.CONNECTED_USERS.description)
                    .collection(email!!)
                    .document(deviceId)
                val connectedUser = connectedUsers[deviceId]!!
                // set() without merge replaces the whole document. A failed write goes to the
                // classId 2 failure branch, which only logs. The status listener set up below does
                // not wait for this write.
                userDocument.set(connectedUser)
                    .addOnSuccessListener(LoginActivity3ExternalSyntheticLambda0(12, cloudDevicesSyncAndStatus, userDataListener))
                    .addOnFailureListener { e -> userDataListener.onFailureListener(e) }

                val deviceStatusListener = AddOrUpdateCloudUserAndDeviceDataListener(foreground)
                val statusDeviceId = foreground.deviceId!!
                cloudDevicesSyncAndStatus.log.info("CloudDevicesSyncAndStatusServiceImp -> listenDeviceStatusState -> deviceId : $statusDeviceId")
                // Key 0 holds the device status listener in listenerRegistrationList
                val listenerKey = 0
                // Detaches whatever is registered under key 0 before the new registration is
                // stored there.
                cloudDevicesSyncAndStatus.stopListening(listenerKey)
                // Watches only this device's own status document. Snapshots pass through
                // DeviceStatusSnapshotListener to an AddOrUpdateCloudUserAndDeviceDataListener.
                val registration = cloudDevicesSyncAndStatus.firestore.collection(Constants.FireStoreCollections.VERSION.description)
                    .document(Constants.FireStoreCollections.USERS.description)
                    .collection(AppData.masterMail)
                    .document(Constants.FireStoreCollections.CONNECTED_USERS.description)
                    .collection(Constants.FireStoreCollections.STATUS.description)
                    .document(statusDeviceId)
                    .addSnapshotListener(DeviceStatusSnapshotListener(cloudDevicesSyncAndStatus, deviceStatusListener))
                cloudDevicesSyncAndStatus.listenerRegistrationList[listenerKey] = registration
                // The same registration is also kept on the foreground service, next to the copy
                // in the list.
                foreground.cloudDevicesStatusListener = registration
            }

            1 -> {
                val boolVal = result as Boolean
                foreground.log.info("OnlineSystemServiceForeground -> addDeviceCloudStatus -> onSuccessListener")
                // This branch only logs and hands control back to the foreground service. A failed
                // status write ends in onFailureListener instead, and that branch does not
                // continue the chain.
                foreground.getCloudUserData()
            }
            2 -> {
                val boolVal = result as Boolean
                foreground.log.info("OnlineSystemServiceForeground -> addOrUpdateCloudUserData -> onSuccessListener")

                foreground.log.info("OnlineSystemServiceForeground -> startOnlineSystemServices -> START")

                // Notify observers that the connection is available
                for (mInternetConnectionObserver in AppData.mInternetConnectionObservers) {
                    // Observers get true before the counter listener and the background tasks
                    // below are set up.
                    mInternetConnectionObserver.onConnectionStateChanged(true)
                }
                val cloudDevicesSyncAndStatus = foreground.cloudDevicesSyncAndStatus
                val activeCountListener = CloudUserDataListener(foreground, 4)
                cloudDevicesSyncAndStatus.log.info("CloudDevicesSyncAndStatusServiceImp -> getActiveDevicesCount start")
                // Key 1 holds the active device counter listener in listenerRegistrationList
                val listenerKey = 1
                // Clears key 1 before storing the new counter registration, in the same way as key
                // 0 in branch 0.
                cloudDevicesSyncAndStatus.stopListening(listenerKey)
                // Listens to the whole STATUS collection, not one document. Every snapshot's
                // document count goes to the classId 4 listener, or 0 when the snapshot is null,
                // and no filter on state is applied.
                val registration = cloudDevicesSyncAndStatus.firestore.collection(Constants.FireStoreCollections.VERSION.description)
                    .document(Constants.FireStoreCollections.USERS.description)
                    .collection(AppData.masterMail)
                    .document(Constants.FireStoreCollections.CONNECTED_USERS.description)
                    .collection(Constants.FireStoreCollections.STATUS.description)
                    .addSnapshotListener { snapshots, error ->
                        if (error != null) {
                            activeCountListener.onFailureListener(error)
                        } else {
                            activeCountListener.onSuccessListener(snapshots?.size() ?: 0)
                        }
                    }
                cloudDevicesSyncAndStatus.listenerRegistrationList[listenerKey] = registration
                foreground.cloudDevicesCounterListener = registration

                /**
                 * Start Remote Log Controller Service
                 */

                val foregroundTaskRunnable = ForegroundTaskRunnable(foreground, 3)
                // isCancelled != false is true both for a null future and for a cancelled one.
                // Only in those cases is a new task scheduled, first after 5 s and then every 300
                // s. A live future is kept, so repeated passes do not stack schedules.
                foreground.futureRemoteLogRequestControllerService =
                    if (foreground.futureRemoteLogRequestControllerService?.isCancelled != false)
                        AppData.reposExecuterScheduled.scheduleAtFixedRate(foregroundTaskRunnable, 5L, 5L * 60, TimeUnit.SECONDS)
                    else
                        foreground.futureRemoteLogRequestControllerService

                /**
                 * Start cloud sync check task
                 */

                val futureTaskTimeSync = foreground.futureCloudSyncCheck
                // Same rule as the remote-log task: taskCloudSync is scheduled first after 10 s
                // and then every 30 s, but only when there is no live future.
                foreground.futureCloudSyncCheck = if (futureTaskTimeSync?.isCancelled != false)
                    AppData.reposExecuterScheduled.scheduleAtFixedRate(foreground.taskCloudSync, 10L, 30L, TimeUnit.SECONDS)
                else
                    foreground.futureCloudSyncCheck

                val cloudSyncJob = foreground.taskCloudSyncJob

                // Only one upload job runs at a time. An active job is left alone and the attempt
                // is logged. A finished or missing job is replaced by a new coroutine in
                // serviceScope.
                if (cloudSyncJob != null && cloudSyncJob.isActive) {
                    foreground.log.info("uploadWaitingDataToCloud Görevi zaten çalışıyor : " + java.util.Date())
                } else {
                    foreground.taskCloudSyncJob?.cancel()
                    foreground.taskCloudSyncJob = foreground.serviceScope.launch {
                        foreground.uploadWaitingDataToCloud()
                    }
                }

                // Unlike the scheduled tasks, this one-shot submit runs on every pass through
                // branch 2 and overwrites the stored future without checking it.
                foreground.futureCloudSync = AppData.reposExecuterScheduled.submit(ForegroundTaskRunnable(foreground, 4))
                foreground.log.info("OnlineSystemServiceForeground -> startOnlineSystemServices -> FINAL")
            }
            else -> {
                // Every id other than 0, 1 and 2 lands here. The count from the STATUS snapshot is
                // stored in the atomic AppData.cloudActiveDeviceCount.
                val devicesActiveState = (result as Number).toInt()

                foreground.log.info("OnlineSystemServiceForeground -> getActiveDevicesCount -> onSuccessListener -> Count : $devicesActiveState")
                AppData.cloudActiveDeviceCount.set(devicesActiveState)
            }
        }

    }

    /**
     * Every branch only logs. None of them retries or moves the chain on, so a failed step ends
     * that pass.
     */
    override fun onFailureListener(e: Exception) {
        when (classId) {
            0 -> {
                foreground.log.error("OnlineSystemServiceForeground -> getDeviceUserStatusData -> onFailureListener -> Error : " + e.message)
            }
            1 -> {
                foreground.log.error("OnlineSystemServiceForeground -> addDeviceCloudStatus -> onFailureListener -> Error : " + e.message)
            }
            2 -> {
                foreground.log.error("OnlineSystemServiceForeground -> addOrUpdateCloudUserData -> onFailureListener -> Error : " + e.message)
            }
            else -> {
                // The count branch logs at info level through Util.getErrorMsg, while the other
                // branches log e.message at error level.
                foreground.log.info("OnlineSystemServiceForeground -> getActiveDevicesCount -> onFailureListener -> Error : " + Util.getErrorMsg(e))
            }
        }
    }

    /**
     * A failed time fetch does not stop the chain. It sets a zero offset, so the local clock is
     * taken as it is, and goes on to getDeviceCloudStatus just as a successful fetch does.
     */
    override fun onError(e: Exception) {
        foreground.log.error("OnlineSystemServiceForeground fetchTimeOnce Error: " + e.message)

        SyncCheck.getInstance().setTimeDifference(0)
        // With no stored lastSyncDateMillis, the sync time starts at the current local time.
        // Otherwise setAppSyncTime is used.
        if ((foreground.settingsService as SettingsServiceImpl).getValue("lastSyncDateMillis") == null)
            SyncCheck.getInstance().setSyncTime(System.currentTimeMillis())
        else
            SyncCheck.getInstance().setAppSyncTime()

        foreground.getDeviceCloudStatus()
    }

    override fun onTimeReceived(currentTimestamp: Long) {
        foreground.log.info("OnlineSystemServiceForeground -> fetchTimeOnce -> getTime $currentTimestamp")
        val time = System.currentTimeMillis()
        // The offset is server time minus local time. A server time of 1,000,500 against a local
        // 1,000,000 gives +500 ms, and the offset is negative when the device clock runs ahead.
        SyncCheck.getInstance().setTimeDifference(currentTimestamp - time)
        if ((foreground.settingsService as SettingsServiceImpl).getValue("lastSyncDateMillis") == null)
            SyncCheck.getInstance().setSyncTime(System.currentTimeMillis())
        else
            SyncCheck.getInstance().setAppSyncTime()

        foreground.getDeviceCloudStatus()
    }
}
