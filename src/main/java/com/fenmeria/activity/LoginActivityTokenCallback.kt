package com.fenmeria.activity

/**
 * The password reset's "token ready" step (a merged lambda, classId 1): runs the request kept in
 * the reference once the auth token refresh succeeded.
 */
class LoginActivityTokenCallback(
    private val requestReference: Array<Runnable?>,
    private val classId: Int
) : Runnable {

    override fun run() {
        when (classId) {
            1 -> requestReference[0]?.run()
        }
    }
}
