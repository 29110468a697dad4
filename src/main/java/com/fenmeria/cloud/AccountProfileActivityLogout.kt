/*
 * Click listener for the password dialog's cancel button. It logs through the activity's public
 * logger and dismisses the dialog.
 */
package com.fenmeria.cloud

import android.app.AlertDialog
import android.view.View

class AccountProfileActivityLogout(private val activity: AccountProfileActivity, private val alertDialogAndroid: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.log.info("Button.setOnClickListener:showChangePasswordDialog->btnCancel")
        alertDialogAndroid.dismiss()
    }
}
