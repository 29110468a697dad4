package com.fenmeria.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.widget.Toast
import androidx.work.DialogTaskDoneRunnable
import com.bupos.R
import com.fenmeria.model.AppData
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.SecurityUtil

/**
 * The login screen's "forgot password" link: the reset code goes to the picked user's e-mail (the
 * cloud account's e-mail when the user has none). Sending it is LoginActivityClickListener's
 * dialog branch 0.
 */
fun LoginActivity.showForgotPasswordDialog() {
    val user = findUser(selectedUserName, selectedUserCode)
    if (user == null) {
        Toast.makeText(this, getString(R.string.login_select_user), Toast.LENGTH_SHORT).show()
        return
    }
    val email = if (!user.mail.isNullOrEmpty()) user.mail else AppData.masterMail
    if (email.isNullOrEmpty()) {
        GuiUtil.showAlert(this, getString(R.string.login_forgot_password_no_mail))
        return
    }
    AlertDialog.Builder(this, R.style.AlertDialogTheme)
        .setTitle(getString(R.string.login_forgot_password))
        .setMessage(getString(R.string.login_forgot_password_send_code_to, email))
        .setPositiveButton(getString(R.string.ok), LoginActivityClickListener(this, 0, user, email))
        .setNegativeButton(getString(R.string.cancel), CancelClickListener(0))
        .show()
}

/**
 * After a verified code: the new-password dialog (LoginActivityLambda36 0). The code dialog is
 * already closed by the caller; branch 0 first closes the dialog it is given, here a blank one.
 */
fun LoginActivity.showResetPasswordDialog() {
    LoginActivityLambda36(0, this, AlertDialog.Builder(this).create()).run()
}

/**
 * Sends the new password (as the salted hash the login compares) with the verified code's token
 * to the confirmPasswordReset function, after the sign-in token is refreshed; [onConfirmed] runs
 * once the function took it.
 */
fun LoginActivity.confirmPasswordResetOnCloud(password: String, onConfirmed: DialogTaskDoneRunnable) {
    val user = pendingPasswordResetUser!!
    val progressDialog = ProgressDialog(this)
    progressDialog.setMessage(getString(R.string.login_forgot_password_saving))
    progressDialog.setCancelable(false)
    progressDialog.show()
    val data = HashMap<String, Any?>()
    data["email"] = pendingPasswordResetEmail
    data["token"] = pendingPasswordResetToken
    data["passwordHash"] = SecurityUtil.getHash(password, "SHA-256", "_56%rdr")
    data["username"] = user.username
    data["roleCode"] = user.roleCode
    data["userId"] = user.id
    val retryState = booleanArrayOf(false)
    val performRequestReference = arrayOfNulls<Runnable>(1)
    performRequestReference[0] = PasswordResetConfirmRunnable(this, data, progressDialog, retryState, performRequestReference, onConfirmed)
    LoginActivity.refreshFirebaseAuthTokenIfNeeded(
        LoginActivityTokenCallback(performRequestReference, 1),
        LoginActivityTokenErrorCallback(this, progressDialog, 1)
    )
}
