package com.fenmeria.cloud.services

import com.google.firebase.firestore.DocumentSnapshot
import com.fenmeria.model.Constants
import com.fenmeria.services.SettingsServiceImpl

/**
 * Callback shared by several cloud operations; [callbackId] selects the one:
 * 0 stores the cloud version, 1 logs the end of a download, any other value stores the interface version.
 */
class GetCloudDataServiceForegroundCallback(
    @JvmField val foreground: GetCloudDataServiceForeground,
    @JvmField val callbackId: Int
) : Function1<Any?, Any> {

    override fun invoke(obj: Any?): Any {
        when (callbackId) {
            0 -> {
                val documentSnapshot = obj as DocumentSnapshot
                val data = documentSnapshot.data
                // Firestore returns null data when the document does not exist. In that case
                // nothing is stored or logged.
                if (data != null) {
                    if (data["lastCloudVersion"] != null) {
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("lastCloudVersion", data["lastCloudVersion"].toString())
                    }
                    foreground.log.info("SuccessFull -> getCloudSettings")
                }
            }
            // This branch never reads obj, so any value, including null, is accepted.
            1 -> {
                foreground.log.info("ALEX Successfull -> downloadFromCloud_6(" + foreground.threadSafeFBReadCounter.get() + ") : End / " + Constants.SynchorizedActionState.SYNCHRONIZED_LOCAL_TO_CLOUD)
            }
            else -> {
                val documentSnapshot2 = obj as DocumentSnapshot
                val data2 = documentSnapshot2.data
                if (data2 != null) {
                    // The interface_version field is stored under a different key,
                    // cloudappversion. A missing or null field leaves the setting unchanged, but
                    // success is still logged.
                    if (data2["interface_version"] != null) {
                        (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("cloudappversion", data2["interface_version"].toString())
                    }
                    foreground.log.info("SuccessFull -> getCloudSettings")
                }
            }
        }
        return Unit
    }
}
