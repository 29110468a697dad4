package com.fenmeria.util

import android.app.Activity
import android.app.AlertDialog
import android.widget.Button
import android.widget.TextView
import com.bupos.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The store screen's record of the Play subscription as last checked (ServiceMarketSplashFragmentRepos):
 * licence on/off, subscription state code, demo mode, pause, whether the licence dialog is due, and
 * the subscription dates. Held for this run of the app; it grants nothing.
 */
object param {
    val values = HashMap<String, Any?>()

    fun setNotificationStatus(value: Boolean) { values["notificationStatus"] = value }
    fun setLicenseStatus(value: Boolean) { values["licenseStatus"] = value }
    fun setActivatedSubscription(value: Int) { values["activatedSubscription"] = value }
    fun setSubscriptionHistoryShownForCancel(value: Boolean) { values["subscriptionHistoryShownForCancel"] = value }
    fun setActiveDemoMode(value: Boolean) { values["activeDemoMode"] = value }
    fun setDemoModePopupHided(value: Boolean) { values["demoModePopupHided"] = value }
    fun setHistoryRecordDate(value: Date) { values["historyRecordDate"] = value }
    fun setProfilPopupShowCount(value: Date) { values["profilPopupShowCount"] = value }
    fun setPause(value: Boolean) { values["pause"] = value }
    fun setShowLicensDialog(value: Boolean) { values["showLicensDialog"] = value }
    fun setSubscriptionStartDate(value: Date) { values["subscriptionStartDate"] = value }
    fun setSubscriptionEndDate(value: Date) { values["subscriptionEndDate"] = value }
    fun setLicenceToDate(value: String) { values["licenceToDate"] = value }
    fun setCancelDate(value: Date) { values["cancelDate"] = value }
}

/** The date in the store screen's pattern (dd/MM/yyyy hh:mm:ss); empty for no date. */
fun Date?.sToString(): String =
    if (this == null) "" else SimpleDateFormat("dd/MM/yyyy hh:mm:ss", Locale.ENGLISH).format(this)

object UtilNotification {

    /**
     * When the signed-in account is not the account the store purchases belong to (the master
     * mail), tells the user so; the check given runs when the message is closed. Returns whether
     * the message was shown (otherwise the caller runs the check itself).
     */
    @JvmStatic
    fun showIfNeeded(activity: Activity, userEmail: String, masterMail: String, onClosed: () -> Unit): Boolean {
        if (userEmail.isEmpty() || masterMail.isEmpty() || userEmail.equals(masterMail, ignoreCase = true) || activity.isFinishing) {
            return false
        }
        val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_1button, null)
        builder.setView(dialogView)
        dialogView.findViewById<TextView>(R.id.txtMessage).text = activity.getString(R.string.market_other_account, masterMail, userEmail)
        val confirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
        confirmButton.text = activity.getString(R.string.ok)
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        confirmButton.setOnClickListener {
            alertDialog.dismiss()
            onClosed()
        }
        alertDialog.show()
        return true
    }
}
