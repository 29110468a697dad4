package com.fenmeria.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import com.bupos.R
import com.fenmeria.model.AppData
import com.fenmeria.model.ReposException
import com.fenmeria.services.ReportProblemService
import com.fenmeria.util.Util

/**
 * Sends the login screen's problem or suggestion report off the UI thread (report dialog's confirm
 * button, ReviewRatingClickListener id 3). The report's files and mail intent are made here; then,
 * on the UI thread, the spinner closes and either the support chat opens with the activity's
 * sorunOneriMsg (chat box ticked) or the mail chooser. With no mail intent nothing opens.
 */
class LoginReportTask(
    private val owner: LoginActivity,
    private val currentView: View,
    private val finalMsg: String,
    private val cbxOpenChat: CheckBox,
    private val selection: IntArray
) : Thread() {

    override fun run() {
        var mailIntent: Intent? = null
        var error: ReposException? = null
        try {
            mailIntent = ReportProblemService().reportProblem(currentView, finalMsg)
        } catch (e: ReposException) {
            LoginActivity.log.error("LoginReportTask error. " + Util.getErrorMsg(e))
            error = e
        }
        owner.runOnUiThread {
            owner.progressDialog.dismiss()
            if (mailIntent == null) {
                error?.let { Toast.makeText(owner, it.message ?: it.toString(), Toast.LENGTH_LONG).show() }
                return@runOnUiThread
            }
            try {
                if (cbxOpenChat.isChecked) {
                    val chat = Intent()
                    chat.setClassName(owner, CHAT_ACTIVITY)
                    chat.putExtra("sorunOneriMsg", owner.sorunOneriMsg)
                    chat.putExtra("isOneri", selection[0] == 1)
                    AppData.mainApplication.component.getSettingsService().insertOrUpdate("isChatScreen", "NO")
                    owner.startActivity(chat)
                } else {
                    owner.startActivity(Intent.createChooser(mailIntent, ""))
                }
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(owner, owner.resources.getString(R.string.email_finish_toast), Toast.LENGTH_SHORT).show()
                LoginActivity.log.error(e.message)
            }
        }
    }

    companion object {
        private const val CHAT_ACTIVITY = "com.fenmeria.chat.ChatActivity"
    }
}
