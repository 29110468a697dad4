package com.fenmeria.cloud

import android.widget.Toast
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.s3.UploadService
import com.fenmeria.s3.UploadServiceTimeCallback
import com.fenmeria.util.timeutil.TimeUtil
import com.google.firebase.auth.FirebaseAuth

/**
 * The branch of CreateAccountActivityLambda46 that stays out of the build (this file is in
 * build/excluded.txt): the upload-finished step of another UploadService, which hands the server
 * time to UploadServiceTimeCallback (not in the tree). The UploadService in the build uploads and
 * reports the result itself and builds no CreateAccountActivityLambda46.
 */
internal class CreateAccountActivityLambda46OtherBranches(
    private val arg0: Any?,
    private val classId: Int,
    private val arg1: Any?,
    private val arg2: Any?
) {
    fun invoke(o: Any?) {
        when (classId) {
            else -> {
                val service = this.arg0 as UploadService
                val lastMsg = this.arg1 as String
                val currentLong = this.arg2 as String
                // The upload result carries no value; the cast only checks the type.
                o as Void?
                service.auth = FirebaseAuth.getInstance()
                val lastMessage = LoginActivity.stringResources.getString(R.string.reporterrorsuccessmsg)
                // The time fetch runs asynchronously, and the toast below is shown at once without
                // waiting for it.
                TimeUtil.fetchTimeOnce(UploadServiceTimeCallback(service, lastMessage, lastMsg, currentLong))
                Toast.makeText(
                    service.applicationContext,
                    LoginActivity.stringResources.getString(R.string.reportProblem_success),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
