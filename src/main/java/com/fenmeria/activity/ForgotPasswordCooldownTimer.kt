package com.fenmeria.activity

import android.os.CountDownTimer

/**
 * The wait the code service asks for before another reset code may be requested: the "forgot
 * password" link stays disabled for [millis] and is enabled again when the time is up.
 */
class ForgotPasswordCooldownTimer(private val activity: LoginActivity, millis: Long) : CountDownTimer(millis, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        activity.forgotPasswordCooldownTimer = null
        activity.txtForgotPassword?.isEnabled = true
    }
}
