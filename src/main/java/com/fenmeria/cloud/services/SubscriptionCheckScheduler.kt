/*
 * Builds a one-time WorkManager request for CloudBackupWorker with the worker's own constraints
 * and linear backoff, and enqueues it under a unique name.
 */
package com.fenmeria.cloud.services

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.fenmeria.activity.CloudBackupWorker
import com.fenmeria.cloud.dagger.MainApplication
import java.util.concurrent.TimeUnit

/**
 * Queues the subscription check (CloudBackupWorker) at once, as the admin screen does: one
 * unique work "checkSubscription" that replaces a pending one.
 */
class SubscriptionCheckScheduler(private val context: Context) {

    fun enqueueImmediateSubscriptionCheck() {
        val request = OneTimeWorkRequest.Builder(CloudBackupWorker::class.java)
            .setConstraints(CloudBackupWorker.getConstraints())
            .setBackoffCriteria(BackoffPolicy.LINEAR, CloudBackupWorker.BACKOFF_DELAY, TimeUnit.SECONDS)
            .addTag("checksubscription").build()
        // REPLACE cancels any unfinished work with this name, so repeated calls leave only the
        // newest request queued.
        WorkManager.getInstance(context).enqueueUniqueWork("checkSubscription", ExistingWorkPolicy.REPLACE, request)
    }

    companion object {
        @JvmStatic
        fun get(): SubscriptionCheckScheduler = SubscriptionCheckScheduler(MainApplication.getAppContext())

        @JvmStatic
        fun get(context: Context): SubscriptionCheckScheduler = SubscriptionCheckScheduler(context)
    }
}
