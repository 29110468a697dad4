/*
 * Success callbacks for the cloud upload steps of SaveCloudDataServiceForeground. Case 0 writes
 * the synchronized state to the cloud and chains case 3 on its success. Case 1 marks the first
 * upload as completed, stops the service and moves on to uploadToCloud1. Case 3 clears the upgrade
 * flags and opens LoginActivity, while case 2 only logs.
 */
package com.fenmeria.cloud.services

import android.app.NotificationManager
import android.content.Intent
import com.bupos.R
import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.TaskResultFunctionListener

// classId selects which success callback of the cloud upload runs.
class SaveCloudDataSuccessCallback(
    val foreground: SaveCloudDataServiceForeground,
    val classId: Int
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        when (classId) {
            0 -> {
                foreground.log.info("ARDA -> uploadToCloud1 -> All Success")
                val instance = FirebaseAuth.getInstance()
                // Throws NullPointerException if no Firebase user is signed in when the upload
                // finishes.
                val currentUser = instance.currentUser!!
                val email = currentUser.email.toString()
                val state = Constants.SynchorizedActionState.SYNCHRONIZED_LOCAL_TO_CLOUD
                // The in-memory state is set before the cloud write and is put back if
                // addSyncState fails.
                val previousState = AppData.synchorizedActionState
                AppData.synchorizedActionState = state
                val cloudDataSyncRepository = foreground.cloudDataSyncRepository
                val task = cloudDataSyncRepository.addSyncState(email, state.toString())!!
                val lambda = SaveCloudDataSuccessCallback(foreground, 3)
                // Case 3 of this class runs only after addSyncState succeeds, so the settings
                // flags and the login screen depend on the cloud write.
                task.addOnSuccessListener(TaskResultFunctionListener(lambda, 15))
                // On failure the in-memory state is rolled back, an error is shown, and the
                // service stops with its notification kept.
                task.addOnFailureListener { e ->
                    foreground.log.error("Error -> uploadToCloud1 -> addSyncState", e)
                    AppData.synchorizedActionState = previousState
                    foreground.showMessage(foreground.applicationContext.getString(R.string.errorsavecloud))
                    foreground.stopForeground(false)
                    foreground.stopSelf()
                }
            }
            1 -> {
                foreground.log.info("addCloudGlobalSettings Successfull")
                // This records that the first upload stage is done before uploadToCloud1 starts
                // the next stage.
                AppData.synchorizedActionState = Constants.SynchorizedActionState.UPLOAD_TO_CLOUD_1
                val settingsService: SettingsService = foreground.settingsService
                val code = Constants.ProgressState.Completed.code
                (settingsService as SettingsServiceImpl).insertOrUpdate("CloudUpdateState", code)
                (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("cloudUpdateRequired", "false")
                // Unlike the failure paths, true removes the foreground notification, and
                // cancel(2) below also clears notification id 2.
                foreground.stopForeground(true)
                foreground.stopSelf()
                (foreground.getSystemService("notification") as NotificationManager).cancel(2)
                foreground.log.info("ARDA -> uploadToCloud ilk tablolar y\u00fcklendi")
                // stopSelf only requests the stop, so this call still runs within the same
                // callback.
                foreground.uploadToCloud1()
            }
            2 -> {
                foreground.log.info("addDomainToCloud Successfull")
            }
            else -> {
                foreground.log.info("ARDA -> uploadToCloud1  cloudDataSyncRepository.addSyncState Success")
                (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("cloudUpgradeRequired", "false")
                (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("localUpgradeRequired", "false")
                (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("cloudappversion", "216")
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
                val intent = Intent(foreground, LoginActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // LoginActivity receives the "syncState" extra set to "senkron".
                intent.putExtra("syncState", "senkron")
                (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("adminCashUserFirstCheck", "true")
                foreground.startActivity(intent)
            }
        }
    }
}
