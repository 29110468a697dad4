package com.fenmeria.activity

import android.app.Dialog
import android.view.View

/**
 * The cancel button of the password reset's dialogs (a merged lambda; classId 10 the code
 * dialog, 11 the new-password dialog): closes the dialog it was given. Closing it runs the
 * dialog's dismiss listener (PasswordResetDismissListener), which ends the reset.
 */
class PasswordResetCancelClickListener(private val dialog: Dialog, private val classId: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (classId) {
            10, 11 -> dialog.dismiss()
        }
    }
}
