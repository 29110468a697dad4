package com.fenmeria.activity

import android.app.ProgressDialog
import com.bupos.R
import com.fenmeria.util.GuiUtil
import com.google.android.gms.tasks.OnFailureListener

/**
 * The password reset's failed token refresh (a merged lambda, classId 1): closes the progress
 * dialog and tells the user the code could not be sent.
 */
class LoginActivityTokenErrorCallback(
    private val activity: LoginActivity,
    private val progressDialog: ProgressDialog,
    private val classId: Int
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when (classId) {
            1 -> {
                progressDialog.dismiss()
                GuiUtil.showAlert(activity, activity.getString(R.string.forgot_password_send_failed))
            }
        }
    }
}
