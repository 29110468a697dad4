package com.fenmeria.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.LayoutInflater
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.services.SettingsService

/**
 * The waiter screen's notice when table orders need a waiter licence the user doesn't have: the
 * licence limit is reached. The admin can go on to the waiter subscriptions; a waiter is told to
 * ask the account's admin (masterMail).
 */
object CloseableKt {

    private const val WAITER_SUBSCRIPTION_ACTIVITY = "com.fenmeria.activity.WaiterPlaySubscriptionAcitivity"

    @JvmStatic
    fun show(
        activity: Activity,
        inflater: LayoutInflater,
        settingsService: SettingsService,
        isAdmin: Boolean,
        masterMail: String?,
        cancelable: Boolean
    ) {
        val resources = LoginActivity.getStringResources()
        var message = resources.getString(R.string.waiter_license_limit_message)
        if (!isAdmin) {
            message += "\n" + resources.getString(R.string.no_permission_contact_admin)
            if (!masterMail.isNullOrEmpty()) {
                message += "\n" + masterMail
            }
        }
        val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            .setMessage(message)
            .setCancelable(cancelable)
            .setNegativeButton(resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        if (isAdmin) {
            builder.setPositiveButton(resources.getString(R.string.gotoPremiumMarketpos)) { dialog, _ ->
                dialog.dismiss()
                val intent = Intent()
                intent.setClassName(activity, WAITER_SUBSCRIPTION_ACTIVITY)
                activity.startActivity(intent)
            }
        }
        builder.show()
    }
}
