package com.fenmeria.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import android.widget.CheckBox

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.usermanagement.UserManagementSettings
import com.fenmeria.model.AppData
import com.fenmeria.services.ReportProblemService

import java.util.Date

/**
 * Mails of the admin screen's options menu: a problem report (screenshot, database copy and logs,
 * as the user-management screen sends it) and the "work with us" answers.
 */
class GmailHelper {

    /**
     * Prepares the report off the UI thread, then opens the mail chooser with it. The checked radio
     * button puts its label before the text, as the other report dialogs do: "Sorun" (a problem,
     * which ReportProblemService also uploads) or either "Öneri"; with none the text goes as it is. A
     * failed preparation is logged, its message shown, and nothing opens.
     */
    fun sendReportError(activity: Activity, selectedRadioId: Int, errorText: String, rootView: View) {
        val label = when (selectedRadioId) {
            R.id.rbtnproblem -> LoginActivity.getStringResources().getString(R.string.problem) + "\n\n"
            R.id.rbtnsuggest, R.id.radiosugestion -> LoginActivity.getStringResources().getString(R.string.suggestion) + "\n\n"
            else -> ""
        }
        Thread {
            AppData.databasePath = activity.getDatabasePath(AppData.dbName)
            val mailIntent = try {
                ReportProblemService().reportProblem(rootView, label + errorText)
            } catch (e: Exception) {
                LoginActivity.log.error("sendReportError error. " + Util.getErrorAndShowMsg(e, activity))
                null
            }
            if (mailIntent != null) {
                activity.runOnUiThread { openChooser(activity, mailIntent) }
            }
        }.start()
    }

    /** Mails the answers whose boxes are checked, each followed by a new line. */
    fun sendWorkWithUs(activity: Activity, cbx1: CheckBox, msg1: String, cbx2: CheckBox, msg2: String,
                       cbx3: CheckBox, msg3: String, rootView: View) {
        val body = StringBuilder()
        if (cbx1.isChecked) {
            body.append(msg1).append("\n")
        }
        if (cbx2.isChecked) {
            body.append(msg2).append("\n")
        }
        if (cbx3.isChecked) {
            body.append(msg3).append("\n")
        }
        val joinUsIntent = UserManagementSettings.sendCustomMail(Date())
        joinUsIntent.putExtra(Intent.EXTRA_TEXT, body.toString())
        openChooser(activity, joinUsIntent)
    }

    private fun openChooser(activity: Activity, mailIntent: Intent) {
        try {
            activity.startActivity(Intent.createChooser(mailIntent, ""))
        } catch (e: ActivityNotFoundException) {
            LoginActivity.log.error(e.message)
        }
    }
}
