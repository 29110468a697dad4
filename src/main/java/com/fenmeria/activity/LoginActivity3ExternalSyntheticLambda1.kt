/*
 * Handles failures of the password reset's callable requests, choosing the branch by a tag fixed
 * at construction. Each shown branch tries one recovery first: on an unauthenticated error with no
 * earlier retry, it marks a one-element flag array, signs out and reruns the request through a
 * one-element runnable holder. Because both arrays are shared with the code that issued the
 * request, a failure of the rerun finds the flag set and is reported instead of looping. Reporting
 * means closing the progress dialog, logging, and showing an alert. Branch 0 also turns a
 * RESOURCE_EXHAUSTED failure into a cooldown on the forgot-password link.
 */
package com.fenmeria.activity

import android.app.ProgressDialog
import android.os.CountDownTimer
import android.text.TextUtils

import com.bupos.R
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctionsException
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.Util

import java.util.regex.Matcher
import java.util.regex.Pattern

class LoginActivity3ExternalSyntheticLambda1(
    @JvmField val `f$0`: Any?,
    @JvmField val `f$1`: Any?,
    @JvmField val `f$2`: Any?,
    @JvmField val `f$3`: Any?,
    classId: Int
) : OnFailureListener {
    /**
     * Any tag other than 0 and 3 falls to the else branch, which casts its values as the
     * confirmation request.
     */
    @JvmField val `$r8$classId`: Int = classId

    /**
     * Each branch casts f$0 to f$3 to fixed types chosen by classId. Branches 0, 3 and the default
     * one all share the same single-retry pattern: 0 is the password reset's code request, 3 the
     * code's check and the default one the new password's confirmation.
     */
    override fun onFailure(exc: Exception) {
        when (`$r8$classId`) {
            0 -> {
                val requestRunnable = `f$0` as LoginActivity3
                val didRetry = `f$1` as BooleanArray
                val performCallableHolder = `f$2` as Array<Runnable>
                val progressDialog = `f$3` as ProgressDialog
                val loginActivity = requestRunnable.`this$0` as LoginActivity
                // Retry once after signing out when the callable was rejected as unauthenticated
                if (!didRetry[0] && loginActivity.isUnauthenticatedCallableError(exc)) {
                    // The flag is set before the rerun, so a second failure skips this block and
                    // is reported.
                    didRetry[0] = true
                    try {
                        // Errors from sign-out are swallowed so the rerun still happens.
                        FirebaseAuth.getInstance().signOut()
                    } catch (unused: Throwable) {
                    }
                    // The holder's element must already hold the request's runnable when a failure
                    // arrives; it reruns that same request.
                    performCallableHolder[0].run()
                    return
                }
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
                // Seconds to wait before retrying, read from a RESOURCE_EXHAUSTED message (60 if unreadable)
                val resourceExhaustedRetryAfterSeconds: Long
                // Only RESOURCE_EXHAUSTED yields a positive delay; every other error gets 0 and
                // ends in the generic failure alert.
                if (exc is FirebaseFunctionsException && exc.code == FirebaseFunctionsException.Code.RESOURCE_EXHAUSTED) {
                    val message = exc.message
                    if (!TextUtils.isEmpty(message)) {
                        // Takes the first run of digits: "try again in 45 seconds" gives 45, while
                        // a number too long for a Long fails to parse and gives 60.
                        val matcher: Matcher = Pattern.compile("(\\d+)").matcher(message)
                        if (matcher.find()) {
                            resourceExhaustedRetryAfterSeconds = try {
                                java.lang.Long.parseLong(matcher.group(1))
                            } catch (unused: Throwable) {
                                60L
                            }
                        } else {
                            resourceExhaustedRetryAfterSeconds = 60L
                        }
                    } else {
                        resourceExhaustedRetryAfterSeconds = 60L
                    }
                } else {
                    resourceExhaustedRetryAfterSeconds = 0L
                }
                // A parsed 0, as in "0 seconds", is not positive, so it also ends in the generic
                // failure alert.
                if (resourceExhaustedRetryAfterSeconds > 0) {
                    if (loginActivity.txtForgotPassword != null) {
                        // Any running cooldown is cancelled first so that only one timer drives
                        // the link.
                        val countDownTimer: CountDownTimer? = loginActivity.forgotPasswordCooldownTimer
                        if (countDownTimer != null) {
                            countDownTimer.cancel()
                        }
                        // For example, 45 seconds becomes 45000 ms.
                        val cooldownMillis = Math.max(1L, resourceExhaustedRetryAfterSeconds) * 1000
                        loginActivity.txtForgotPassword!!.isEnabled = false
                        loginActivity.forgotPasswordCooldownTimer = ForgotPasswordCooldownTimer(loginActivity, cooldownMillis).start()
                    }
                    // The retry alert is shown even when the link view is null and no cooldown was
                    // started.
                    GuiUtil.showAlert(loginActivity, loginActivity.getString(R.string.forgot_password_retry_after, resourceExhaustedRetryAfterSeconds))
                    return
                }
                LoginActivity.log.error("requestPasswordResetCode error: " + Util.getErrorMsg(exc))
                GuiUtil.showAlert(loginActivity, loginActivity.getString(R.string.forgot_password_send_failed))
                return
            }
            // classIds 1 (credentials' play-services provider) and 2 (FirebaseUI's generic IdP
            // sign-in) stand in LoginActivity3ExternalSyntheticLambda1LibraryBranches.kt, out of
            // the build.
            3 -> {
                val requestRunnable = `f$0` as PasswordResetConfirmRunnable
                val didRetry = `f$1` as BooleanArray
                val performCallableHolder = `f$2` as Array<Runnable>
                val progressDialog = `f$3` as ProgressDialog
                // Here this$0 is used directly without a cast, unlike branch 0.
                val loginActivity = requestRunnable.`this$0`
                if (!didRetry[0] && loginActivity.isUnauthenticatedCallableError(exc)) {
                    didRetry[0] = true
                    try {
                        FirebaseAuth.getInstance().signOut()
                    } catch (unused: Throwable) {
                    }
                    performCallableHolder[0].run()
                    return
                }
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
                LoginActivity.log.error("verifyPasswordResetCode error: " + Util.getErrorMsg(exc))
                // Every failure of the code check that is not retried is shown as an invalid code,
                // whatever its actual cause.
                GuiUtil.showAlert(loginActivity, loginActivity.getString(R.string.forgot_password_code_invalid))
                return
            }
            else -> {
                val requestRunnable = `f$0` as PasswordResetConfirmRunnable
                val didRetry = `f$1` as BooleanArray
                val performCallableHolder = `f$2` as Array<Runnable>
                val progressDialog = `f$3` as ProgressDialog
                val loginActivity = requestRunnable.`this$0`
                if (!didRetry[0] && loginActivity.isUnauthenticatedCallableError(exc)) {
                    didRetry[0] = true
                    try {
                        FirebaseAuth.getInstance().signOut()
                    } catch (unused: Throwable) {
                    }
                    performCallableHolder[0].run()
                    return
                }
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
                LoginActivity.log.error("confirmPasswordReset error: " + Util.getErrorMsg(exc))
                // A failed confirmation of the new password reuses the send-failed message.
                GuiUtil.showAlert(loginActivity, loginActivity.getString(R.string.forgot_password_send_failed))
                return
            }
        }
    }
}
