/*
 * Shows a two-button dialog telling the user that a waiter needs an active waiter licence to take
 * orders, and both buttons only close it. The JvmName lets Java code call it as
 * AppIoSubscriptionKt.show.
 */
@file:JvmName("AppIoSubscriptionKt")

package kotlin.io

import android.app.Activity
import android.app.AlertDialog
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.services.SettingsService

/**
 * Tells the user that a waiter needs an active waiter licence (subscription) to take orders. Nothing is unlocked here: the licence check itself stays where it is.
 */
fun show(
    activity: Activity,
    inflater: LayoutInflater,
    settingsService: SettingsService?,
    isAdmin: Boolean,
    masterMail: String?,
    fromOrder: Boolean
) {
    val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
    // The layout is inflated with no parent, since the dialog hosts it rather than a view group.
    val dialogView = inflater.inflate(R.layout.dialog_2button, null)
    builder.setView(dialogView)
    val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
    val btnOk = dialogView.findViewById<Button>(R.id.confirm_button)
    val btnCancel = dialogView.findViewById<Button>(R.id.cancel_button)
    // The texts come from LoginActivity's shared resources rather than from the activity passed
    // in.
    val message = StringBuilder(LoginActivity.getStringResources().getString(R.string.waiter_add_info))
    txtMessage.text = message.toString()
    btnOk.text = LoginActivity.getStringResources().getString(R.string.ok)
    btnCancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
    val dialog = builder.create()
    // The listeners are set after create because each needs the built dialog to dismiss.
    btnOk.setOnClickListener { dialog.dismiss() }
    btnCancel.setOnClickListener { dialog.dismiss() }
    dialog.show()
}
