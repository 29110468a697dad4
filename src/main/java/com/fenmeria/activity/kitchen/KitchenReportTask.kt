package com.fenmeria.activity.kitchen

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import com.bupos.R
import com.fenmeria.model.ReposException
import com.fenmeria.services.ReportProblemService
import com.fenmeria.util.Util
import org.slf4j.LoggerFactory
import androidx.work.`OperationKt$$ExternalSyntheticLambda1`

/** The report task under the name the first commit's report lambda (OperationKt, classId 3) uses. */
typealias KitchenReportDialogCallback = KitchenReportTask

/**
 * Sends the kitchen screen's problem or suggestion report off the UI thread (started from the
 * report dialog's confirm button, ReviewRatingClickListener id 6). The report's files and mail
 * intent are made here; then, on the UI thread, the dialog's spinner closes and either the support
 * chat opens with the text (chat box ticked) or the mail chooser.
 */
class KitchenReportTask(
    private val owner: KitchenReportDialog,
    private val currentView: View,
    private val finalMsg: String,
    private val cbxOpenChat: CheckBox,
    private val message: String,
    private val selection: IntArray
) : Thread() {

    /** The dialog this report came from (the report lambda of OperationKt reads it as `outer`). */
    val outer: KitchenReportDialog get() = owner

    override fun run() {
        val activity = owner.activity
        var mailIntent: Intent? = null
        try {
            mailIntent = ReportProblemService().reportProblem(currentView, finalMsg)
        } catch (e: ReposException) {
            log.error("KitchenReportTask error. " + Util.getErrorAndShowMsg(e, activity))
        }
        // On the UI thread the dialog's spinner closes and the chat (box ticked) or the mail chooser opens.
        activity.runOnUiThread(`OperationKt$$ExternalSyntheticLambda1`(this, mailIntent, cbxOpenChat, message, selection))
    }

    companion object {
        private val log = LoggerFactory.getLogger(KitchenReportTask::class.java)
    }
}
