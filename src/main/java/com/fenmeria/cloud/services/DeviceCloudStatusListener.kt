/*
 * Takes the state string read for this device's cloud status and picks the next step of the online
 * chain. ADD_OR_UPDATE writes this device's status document with state UPTODATE and the last sync
 * time, then hands the result to a classId 1 CloudUserDataListener. TIMEOUT stores the timeout
 * state in AppData and settings and sends the user to login. Any other state goes straight on to
 * getCloudUserData.
 */
package com.fenmeria.cloud.services

import com.fenmeria.activity.LoginActivity3ExternalSyntheticLambda0
import com.fenmeria.cloud.models.ConnectedDeviceBuilder
import com.fenmeria.cloud.services.interfaces.CloudServicesResultListener
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.Util
import java.util.Date

class DeviceCloudStatusListener(private val foreground: OnlineSystemServiceForeground) : CloudServicesResultListener {

    override fun onSuccessListener(result: Any?) {
        // A result that is not a String throws ClassCastException here.
        val state = result as String
        foreground.log.info("OnlineSystemServiceForeground -> getDeviceStatusState -> onSuccessListener -> State : $state")
        if (state == Constants.ConnectedDeviceState.ADD_OR_UPDATE.state) {
            foreground.log.info("OnlineSystemServiceForeground -> addDeviceCloudStatus -> START")
            val cloudDevicesSyncAndStatus = foreground.cloudDevicesSyncAndStatus
            val statusListener = CloudUserDataListener(foreground, 1)
            // deviceId!! and currentUser!! throw if the service has no device id or no one is
            // signed in.
            val deviceId = foreground.deviceId!!
            cloudDevicesSyncAndStatus.log.info("CloudDevicesSyncAndStatusServiceImp -> addDeviceCloudStatusState : > deviceId: $deviceId")
            val currentUser = cloudDevicesSyncAndStatus.fireauth.currentUser!!
            val email = currentUser.email
            val connectedDevices = HashMap<String, ConnectedDeviceBuilder>()
            val builder = ConnectedDeviceBuilder.Builder()
            // The state is always written as UPTODATE, whatever triggered the write.
            builder.deviceId(deviceId).userMail(email).state(Constants.ConnectedDeviceState.UPTODATE.state)
                .lastSyncDate(Date(AppData.lastSyncDateMillis.get()))
                .lastSyncDateMillis(AppData.lastSyncDateMillis.get())
            connectedDevices[deviceId] = builder.build()
            // This is the same status document that branch 0 of CloudUserDataListener watches.
            // set() replaces it whole.
            val statusDocument = cloudDevicesSyncAndStatus.firestore.collection(Constants.FireStoreCollections.VERSION.description)
                .document(Constants.FireStoreCollections.USERS.description)
                .collection(AppData.masterMail)
                .document(Constants.FireStoreCollections.CONNECTED_USERS.description)
                .collection(Constants.FireStoreCollections.STATUS.description)
                .document(deviceId)
            val connectedDevice = connectedDevices[deviceId]!!
            statusDocument.set(connectedDevice)
                .addOnSuccessListener(LoginActivity3ExternalSyntheticLambda0(11, cloudDevicesSyncAndStatus, statusListener))
                .addOnFailureListener { e -> statusListener.onFailureListener(e) }
        } else if (state == Constants.ConnectedDeviceState.TIMEOUT.state) {

            // The timeout state is written both in memory and to settings before the redirect.
            AppData.cloudstatus = Constants.ConnectedDeviceState.TIMEOUT.state
            (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("cloudstatus", Constants.ConnectedDeviceState.TIMEOUT.state)

            foreground.log.info("OnlineSystemServiceForeground -> redirectToLoginTimeout -> START")
            Util.redirectToLogin(foreground)
        } else {
            foreground.getCloudUserData()
        }
    }

    override fun onFailureListener(e: Exception) {
        // Only logs. The chain does not go on from a failed state read.
        foreground.log.error("OnlineSystemServiceForeground -> getDeviceStatusState -> onFailureListener -> Error : " + e.message)
    }
}
