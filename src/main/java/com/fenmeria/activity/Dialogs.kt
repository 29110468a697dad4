package com.fenmeria.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import com.bupos.R

/**
 * Message boxes shown over a screen's own dialog. A warning leaves that dialog open so the user
 * can correct the input; a message that ends the task closes it with its OK button.
 */
object Dialogs {
    @JvmStatic
    fun showWarn(title: String, message: String, button: String, parent: Dialog?, context: Context) {
        AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(button) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    @JvmStatic
    fun showMessage(title: String, message: String, button: String, icon: Int, parent: Dialog?, context: Context) {
        AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setTitle(title)
            .setMessage(message)
            .setIcon(icon)
            .setCancelable(false)
            .setPositiveButton(button) { dialog, _ ->
                dialog.dismiss()
                parent?.dismiss()
            }
            .show()
    }
}
