package com.fenmeria.activity

/**
 * The password reset's code request (LoginActivity3, classId 0: the requestPasswordResetCode
 * function, retried once after a sign-out on a stale sign-in) under the name the send-code step
 * gives it.
 */
typealias PasswordResetRequestRunnable = LoginActivity3
