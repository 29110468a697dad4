package com.fenmeria.activity

import android.content.DialogInterface

/**
 * The dismiss listener of the password reset's dialogs (a merged lambda). classId 0, the code
 * dialog: closing it without a verified code (no token yet) ends the reset; after a verified code
 * the new-password dialog follows and the reset goes on. classId 1, the new-password dialog:
 * closing it ends the reset, whether the new password was saved or not.
 */
class PasswordResetDismissListener(private val activity: LoginActivity, private val classId: Int) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        when (classId) {
            0 -> if (activity.pendingPasswordResetToken == null) {
                activity.endPasswordResetFlow()
            }
            1 -> activity.endPasswordResetFlow()
        }
    }
}
