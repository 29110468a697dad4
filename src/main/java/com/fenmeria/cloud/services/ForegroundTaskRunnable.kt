package com.fenmeria.cloud.services

import android.content.Intent
import androidx.core.app.JobIntentService
import com.fenmeria.model.AppData

/**
 * Tasks the online service starts once it is connected (CloudUserDataListener 2); classId selects
 * the task: 3 the remote log request check (every 5 minutes), 4 the cloud sync at the start:
 * listening to the other devices' operations, and fetching the older orders
 * (FirebaseSynchService).
 */
class ForegroundTaskRunnable(
    private val foreground: OnlineSystemServiceForeground,
    private val classId: Int
) : Runnable {

    override fun run() {
        when (classId) {
            3 -> {
                // One request is answered at a time; the answer's end clears the flag.
                if (AppData.isRemoteLogInProgress.compareAndSet(false, true)) {
                    foreground.log.info("OnlineSystemServiceForeground -> getRemoteLogRequest")
                    foreground.cloudDataSyncRepository.getRemoteLogRequest()
                }
            }
            else -> {
                foreground.taskCloudRealTime?.run()
                JobIntentService.enqueueWork(foreground, FirebaseSynchService::class.java, FIREBASE_SYNCH_JOB_ID,
                    Intent(foreground, FirebaseSynchService::class.java))
            }
        }
    }

    companion object {
        /** The job id of FirebaseSynchService's work. */
        const val FIREBASE_SYNCH_JOB_ID = 1001
    }
}
