package com.fenmeria.activity

import android.app.AlertDialog
import android.view.View

/** A dialog's close or cancel button: dismisses the dialog. */
class AlertDialogDismissClickListener(private val dialog: AlertDialog, private val classId: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
