package com.fenmeria.activity

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.model.Constants

/**
 * The subscription check queued as unique work "checkSubscription" (admin screen, waiter
 * subscriptions): the admin and waiter subscriptions whose end date has passed (with their grace
 * time) are taken off this device, so their licences end here too.
 */
class CloudBackupWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val subscriptionManagementService = SubscriptionManagementService()
        subscriptionManagementService.deleteOutofDateSubscription(Constants.SubscriptionType.ADMIN.code)
        subscriptionManagementService.deleteOutofDateSubscription(Constants.SubscriptionType.WAITER.code)
        return Result.success()
    }

    companion object {
        /** Seconds the check waits before a retry (linear back-off). */
        const val BACKOFF_DELAY = 30L

        /** The check needs the network. */
        @JvmStatic
        fun getConstraints(): Constraints =
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
    }
}
