package com.fenmeria.activity.quickorder

import android.app.AlertDialog
import android.view.View

/** The cancel button of a confirmation dialog: closes the dialog and does nothing else. */
class QuickOrderDialogClickListener(private val dialog: AlertDialog, private val classId: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
