package com.fenmeria.util

import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.bupos.R
import com.fenmeria.cloud.CreateAccountActivity
import com.fenmeria.cloud.LoginRemoteUser
import com.fenmeria.model.ReposException
import com.fenmeria.services.ReportProblemService
import org.slf4j.LoggerFactory

/**
 * Cloud-side helpers of the app. Callers build it on a context (FirebaseUtil<Any>(context)) or
 * with none.
 */
class FirebaseUtil<T>(val context: Context?) {

    constructor() : this(null)

    companion object {
        private val log = LoggerFactory.getLogger(FirebaseUtil::class.java)
    }

    /**
     * Sends a problem or suggestion report from a cloud sign-in screen off the UI thread
     * (ReviewRatingClickListener ids 118 and 120 up). type names the screen: 2 CreateAccountActivity,
     * 3 LoginRemoteUser. The report's files and mail intent are made here; then, on the UI thread,
     * the screen's spinner closes and the mail chooser opens (nothing opens without an intent).
     */
    class ReportThread(
        private val activity: Activity,
        private val currentView: View,
        private val message: String,
        private val type: Int
    ) : Thread() {

        override fun run() {
            var mailIntent: Intent? = null
            try {
                mailIntent = ReportProblemService().reportProblem(currentView, message)
            } catch (e: ReposException) {
                log.error("ReportThread error. " + Util.getErrorMsg(e))
            }
            activity.runOnUiThread {
                val progressDialog: ProgressDialog
                if (type == 2) {
                    val owner = activity as CreateAccountActivity
                    if (mailIntent != null) owner.mailIntent = mailIntent
                    progressDialog = owner.progressDialog
                } else {
                    val owner = activity as LoginRemoteUser
                    if (mailIntent != null) owner.mailIntent = mailIntent
                    progressDialog = owner.progressDialog
                }
                progressDialog.dismiss()
                if (mailIntent == null) {
                    return@runOnUiThread
                }
                try {
                    activity.startActivity(Intent.createChooser(mailIntent, ""))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(activity, activity.resources.getString(R.string.email_finish_toast), Toast.LENGTH_SHORT).show()
                    log.error(e.message)
                }
            }
        }
    }
}
