package com.fenmeria.cloud.services

import com.fenmeria.cloud.services.interfaces.CloudServicesResultListener
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.SettingsServiceImpl

/**
 * Listens to this device's status document (CloudUserDataListener 0 registers it): each state it
 * takes becomes this device's cloud status, in AppData and in the "cloudstatus" setting. A
 * removed document (ADD_OR_UPDATE) or a TIMEOUT set from elsewhere goes on as the start-up read
 * does (DeviceCloudStatusListener): the device adds its status again, or it is sent to the login.
 */
class AddOrUpdateCloudUserAndDeviceDataListener(private val foreground: OnlineSystemServiceForeground) : CloudServicesResultListener {

    override fun onSuccessListener(result: Any?) {
        val state = result as String?
        foreground.log.info("OnlineSystemServiceForeground -> listenDeviceStatusState -> onSuccessListener -> State : $state")
        if (state == null) {
            return
        }
        AppData.cloudstatus = state
        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("cloudstatus", state)
        if (state == Constants.ConnectedDeviceState.ADD_OR_UPDATE.state || state == Constants.ConnectedDeviceState.TIMEOUT.state) {
            DeviceCloudStatusListener(foreground).onSuccessListener(state)
        }
    }

    override fun onFailureListener(e: Exception) {
        foreground.log.error("OnlineSystemServiceForeground -> listenDeviceStatusState -> onFailureListener -> Error : " + e.message)
    }
}
