package com.fenmeria.cloud.services

import android.content.Intent
import com.fenmeria.activity.general.QuestionnaireActivity
import com.fenmeria.cloud.services.interfaces.CloudServicesResultListener
import com.fenmeria.model.Constants
import com.fenmeria.services.RezervationControllerService

/**
 * The online service's tasks (OnlineSystemServiceForegroundOnCreateLambda sets them up); classId
 * selects the task: 0 the cloud sync check (taskCloudSync, every 30 s once the online services
 * run), 1 the reservation controller, 5 listening to the other devices' operations
 * (taskCloudRealTime), 6 the survey check.
 */
class OnlineSystemServiceTask(
    private val foreground: OnlineSystemServiceForeground,
    private val classId: Int
) : Runnable {

    override fun run() {
        when (classId) {
            0 -> {
                foreground.log.info("OnlineSystemServiceForeground -> taskCloudSync")
                // A listener that could not be set up (no account yet) is set up again, and this
                // device's last sync time goes to its status document.
                if (foreground.syncListener == null) {
                    foreground.taskCloudRealTime?.run()
                }
                foreground.cloudDevicesSyncAndStatus.updateDeviceCloudStatusState(object : CloudServicesResultListener {
                    override fun onSuccessListener(result: Any?) {
                        foreground.log.info("OnlineSystemServiceForeground -> taskCloudSync -> status updated")
                    }

                    override fun onFailureListener(e: Exception) {
                        foreground.log.error("OnlineSystemServiceForeground -> taskCloudSync -> " + e.message)
                    }
                }, foreground.deviceId, Constants.ConnectedDeviceState.UPTODATE.state)
            }
            1 -> {
                foreground.log.info("OnlineSystemServiceForeground -> RezervationControllerService start")
                foreground.startService(Intent(foreground, RezervationControllerService::class.java))
            }
            5 -> {
                foreground.log.info("OnlineSystemServiceForeground -> taskCloudRealTime")
                foreground.syncListener?.remove()
                foreground.syncListener = foreground.cloudDataSyncRepository.getCloudOperationsListRealTime()
            }
            6 -> {
                // The questionnaire opens until the user has filled it in on this device.
                if (!foreground.surveyService.isQuestionnaireFilled()) {
                    foreground.log.info("OnlineSystemServiceForeground -> survey -> QuestionnaireActivity")
                    val intent = Intent(foreground, QuestionnaireActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    foreground.startActivity(intent)
                }
            }
        }
    }
}
