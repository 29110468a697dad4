package com.fenmeria.activity

import android.app.Activity
import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.CheckBox
import com.fenmeria.model.ReposException
import com.fenmeria.services.ReportProblemService
import com.fenmeria.util.Util

/**
 * Sends a role screen's problem or suggestion report off the UI thread (report dialog's confirm
 * button, ReviewRatingClickListener ids 1, 4 and 5). type names the screen: 0 WaiterUserActivity,
 * 1 CashierUserActivity, 2 ServiceUserActivity. The mail intent is stored on the screen and
 * exactly one message goes to the screen's handler (UserActivityHandler), which closes the
 * spinner and opens the chat (obj = the screen's sorunOneriMsg, arg1 = the radio choice) or the
 * mail chooser (what = 1).
 */
class WaiterReportTask(
    private val owner: Activity,
    private val currentView: View,
    private val finalMsg: String,
    private val cbxOpenChat: CheckBox,
    private val selection: IntArray,
    private val type: Int
) : Thread() {

    override fun run() {
        // On failure the screen's mailIntent keeps its earlier value.
        var mailIntent: Intent? = null
        var made = false
        try {
            mailIntent = ReportProblemService().reportProblem(currentView, finalMsg)
            made = true
        } catch (e: ReposException) {
            LoginActivity.log.error("reporDialog error. " + Util.getErrorAndShowMsg(e, owner))
        }
        val withChat = cbxOpenChat.isChecked
        val message: String?
        val handler: UserActivityHandler
        when (type) {
            0 -> {
                val activity = owner as WaiterUserActivity
                if (made) activity.mailIntent = mailIntent
                activity.reportWithChat = withChat
                message = activity.sorunOneriMsg
                handler = activity.handler
            }
            1 -> {
                val activity = owner as CashierUserActivity
                if (made) activity.mailIntent = mailIntent
                activity.reportWithChat = withChat
                message = activity.sorunOneriMsg
                handler = activity.handler
            }
            else -> {
                val activity = owner as ServiceUserActivity
                if (made) activity.mailIntent = mailIntent
                activity.reportWithChat = withChat
                message = activity.sorunOneriMsg
                handler = activity.handler
            }
        }
        if (withChat) {
            val msg = Message()
            msg.obj = message
            msg.arg1 = selection[0]
            handler.sendMessage(msg)
        } else {
            handler.sendEmptyMessage(1)
        }
    }
}
