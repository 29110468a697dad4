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
            log.error("KitchenReportTask error. " + Util.getErrorMsg(e))
        }
        activity.runOnUiThread {
            owner.progressDialog.dismiss()
            // As on the other role screens: with no mail intent nothing opens.
            if (mailIntent == null) {
                return@runOnUiThread
            }
            try {
                if (cbxOpenChat.isChecked) {
                    val chat = Intent()
                    chat.setClassName(activity, CHAT_ACTIVITY)
                    chat.putExtra("sorunOneriMsg", message)
                    chat.putExtra("isOneri", selection[0] == 1)
                    owner.settingsService.insertOrUpdate("isChatScreen", "NO")
                    activity.startActivity(chat)
                } else {
                    activity.startActivity(Intent.createChooser(mailIntent, ""))
                }
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, activity.resources.getString(R.string.email_finish_toast), Toast.LENGTH_SHORT).show()
                log.error(e.message)
            }
        }
    }

    companion object {
        private val log = LoggerFactory.getLogger(KitchenReportTask::class.java)
        private const val CHAT_ACTIVITY = "com.fenmeria.chat.ChatActivity"
    }
}
