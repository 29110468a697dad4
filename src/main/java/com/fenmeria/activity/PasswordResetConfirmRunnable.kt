package com.fenmeria.activity

import android.app.ProgressDialog
import androidx.work.DialogTaskDoneRunnable
import com.google.firebase.functions.FirebaseFunctions

/**
 * The password reset's last step: asks the confirmPasswordReset function to take the new password
 * with the token of the verified code. On success the progress dialog closes and
 * [`val$onConfirmed`] saves the password on this device (LoginActivity3ExternalSyntheticLambda0
 * 9); a failure goes to LoginActivity3ExternalSyntheticLambda1 4, which signs out and runs the
 * request in [`val$performCallableHolder`] once more on a stale sign-in.
 */
class PasswordResetConfirmRunnable(
    @JvmField val `this$0`: LoginActivity,
    @JvmField val `val$payload`: HashMap<String, Any?>,
    @JvmField val `val$sendingDialog`: ProgressDialog,
    @JvmField val `val$didRetry`: BooleanArray,
    @JvmField val `val$performCallableHolder`: Array<Runnable?>,
    @JvmField val `val$onConfirmed`: DialogTaskDoneRunnable
) : Runnable {

    override fun run() {
        FirebaseFunctions.getInstance().getHttpsCallable("confirmPasswordReset").call(`val$payload`)
            .addOnSuccessListener(LoginActivity3ExternalSyntheticLambda0(`val$sendingDialog`, `val$onConfirmed`))
            .addOnFailureListener(LoginActivity3ExternalSyntheticLambda1(this, `val$didRetry`, `val$performCallableHolder`, `val$sendingDialog`, 4))
    }
}
