package com.fenmeria.activity

import android.app.Activity
import android.app.AlertDialog
import android.widget.Button
import android.widget.TextView
import com.bupos.R

/** Shows the type's message in a one-button dialog as soon as it is made (unless the screen is closing). */
class NotifyDialog(activity: Activity, type: DialogType) {

    init {
        if (!activity.isFinishing) {
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            val dialogView = activity.layoutInflater.inflate(R.layout.dialog_1button, null)
            builder.setView(dialogView)
            dialogView.findViewById<TextView>(R.id.txtMessage).text = activity.getString(type.messageId)
            val confirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
            confirmButton.text = activity.getString(R.string.ok)
            val alertDialog = builder.create()
            confirmButton.setOnClickListener { alertDialog.dismiss() }
            alertDialog.show()
        }
    }
}
