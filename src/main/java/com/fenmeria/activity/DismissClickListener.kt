package com.fenmeria.activity

import android.app.Dialog
import android.view.View

/**
 * A dialog's cancel button: closes the dialog and changes nothing. classId names the dialog it
 * serves.
 */
class DismissClickListener(private val dialog: Dialog, private val classId: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
