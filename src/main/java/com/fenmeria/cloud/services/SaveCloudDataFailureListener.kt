/*
 * Handles a failed cloud step of SaveCloudDataServiceForeground by logging it, flagging the
 * failure and shutting the service down. Both branches differ only in the step name logged.
 */
package com.fenmeria.cloud.services

import com.bupos.R
import com.google.android.gms.tasks.OnFailureListener
import com.fenmeria.activity.ErrorLogHelper
import kotlin.jvm.internal.Ref

// classId selects which failed cloud step is reported.
class SaveCloudDataFailureListener(
    val foreground: SaveCloudDataServiceForeground,
    val ref: Ref.BooleanRef,
    val classId: Int
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when (classId) {
            0 -> {
                ErrorLogHelper.logError("Error -> addSyncTables -> Exception : ", e, foreground.log)
                // Sets the BooleanRef shared with the code that attached this listener, so that
                // code can see a step failed.
                ref.element = true
                foreground.showMessage(foreground.applicationContext.getString(R.string.errorsavecloud))
                // The false argument leaves the notification in place after the service leaves the
                // foreground, then stopSelf ends the service.
                foreground.stopForeground(false)
                foreground.stopSelf()
            }
            else -> {
                ErrorLogHelper.logError("Error -> initCloudUsers -> Exception : ", e, foreground.log)
                ref.element = true
                foreground.showMessage(foreground.applicationContext.getString(R.string.errorsavecloud))
                foreground.stopForeground(false)
                foreground.stopSelf()
            }
        }
    }
}
