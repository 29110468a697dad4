/*
 * Routes broadcasts for several unrelated owners through one receiver: login and user activities,
 * a WorkManager constraint tracker, a payment-expiry service, a network LiveData, a Bluetooth
 * device picker, and a USB scale helper and service. On clock broadcasts, the payment-expiry
 * branch reloads licence, debt and alert dates from settings into the shared AppData object. It
 * compares them with PaymentExpireService.trueTime and sends local broadcastMsg intents whose
 * boolean extras the activity branches turn into one-button dialogs. The USB branches form a
 * chain: the service branch handles permission, attach and detach, and re-broadcasts
 * package-scoped actions whose names the helper branch matches. Shared state lives in AppData
 * fields and the owner objects; the receiver itself keeps only its target and classId.
 */
package com.fenmeria.activity

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.impl.constraints.trackers.BroadcastReceiverConstraintTracker

import com.bupos.R
import com.instacart.library.truetime.TrueTime
import com.fenmeria.activity.report.ReportFragment
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.services.OnlineSystemServiceForeground
import com.fenmeria.model.AppData
import com.fenmeria.model.FirebaseModelPayment
import com.fenmeria.services.PaymentExpireService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.DeviceUtils
import com.fenmeria.util.FirebaseUtil
import com.fenmeria.util.NetworkConnectionLiveData
import com.fenmeria.util.Util
import com.fenmeria.util.printer.DeviceListActivity
import com.fenmeria.util.scale.ScaleHelper
import com.fenmeria.util.scale.SerialUsbService
import com.fenmeria.util.timeutil.TimeUtil

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Objects

// One receiver shared by several owners; classId selects which owner it serves.
class AppBroadcastReceiver(
    private val target: Any,
    private val classId: Int
) : BroadcastReceiver() {

    /**
     * Each branch casts target to the type its classId expects, so a mismatched pair throws
     * ClassCastException on the first broadcast. Every branch dereferences intent with !! and
     * throws if it is null. A classId without a branch does nothing.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // classId is fixed at construction, so each instance only ever runs one branch, and the
        // value the registering owner passes must match the cast made in that branch.
        when (classId) {
            0 -> {
                // Branches 0, 4 and 5 read the showalert, showalertPurchase and showalertDebt
                // extras that branch 7 puts on its broadcastMsg intents. They differ mainly in
                // where the isFinishing checks sit.
                val activity = target as LoginActivity
                // showalert means the licence expiry date has passed. Every active payment record
                // is marked inactive and saved before the dialog appears.
                if (intent!!.getBooleanExtra("showalert", false)) {
                    // The unchecked cast requires paymentList to actually be an ArrayList. Any
                    // other List implementation throws ClassCastException here.
                    val payments = activity.paymentService.paymentList as ArrayList<FirebaseModelPayment>
                    for (p in payments) {
                        // Only records with active == 1 are written back, so a list that is
                        // already all inactive causes no updates.
                        if (p.active == 1) {
                            p.active = 0
                            activity.paymentService.update(p)
                        }
                    }

                    // AppData.isExpired is a process-wide flag that branch 7 also sets, so other
                    // screens can read the expired state without this dialog.
                    AppData.isExpired = true
                    LoginActivity.logger.method("showExpireDialog", "start", false)
                    val dialogBuilder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    val inflater = activity.layoutInflater
                    val dialogView = inflater.inflate(R.layout.dialog_1button, null)
                    dialogBuilder.setView(dialogView)
                    // Both views are looked up in the inflated dialog_1button layout. It must
                    // contain txtMessage and confirm_button, or the text assignments below throw
                    // on a null view.
                    val dialogLabelMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                    val dialogConfirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
                    // The texts come from LoginActivity's static string resources, even in the
                    // branches that serve other activities.
                    dialogConfirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
                    dialogLabelMessage.text = LoginActivity.getStringResources().getString(R.string.endedlicense)
                    val alertDialog = dialogBuilder.create()
                    // Because the dialog is not cancelable, back presses and outside touches leave
                    // it open, and the confirm button is the only way to close it.
                    alertDialog.setCancelable(false)
                    dialogConfirmButton.setOnClickListener {
                        alertDialog.dismiss()
                        alertDialog.cancel()
                    }
                    // Showing a dialog for an activity that is finishing can throw
                    // BadTokenException, so the show is skipped in that case. The payment updates
                    // and the flag above still take effect.
                    if (!activity.isFinishing) alertDialog.show()
                    LoginActivity.logger.method("showExpireDialog", "finish", false)
                }
                // The three extras are tested independently, so an intent carrying several of them
                // would stack several dialogs. Branch 7 puts only one extra on each intent it
                // sends.
                if (intent.getBooleanExtra("showalertPurchase", false)) {
                    // Branch 7 sends showalertPurchase when no expiry date is stored and the order
                    // count is over its limit. It marks the app expired without touching any
                    // payments.
                    AppData.isExpired = true
                    LoginActivity.logger.method("showPurchaseialog", "start", false)
                    val dialogBuilder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    val inflater = activity.layoutInflater
                    val dialogView = inflater.inflate(R.layout.dialog_1button, null)
                    dialogBuilder.setView(dialogView)
                    val dialogLabelMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                    val dialogConfirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
                    dialogConfirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
                    dialogLabelMessage.text = LoginActivity.getStringResources().getString(R.string.getlicense)
                    val alertDialog = dialogBuilder.create()
                    alertDialog.setCancelable(false)
                    dialogConfirmButton.setOnClickListener {
                        alertDialog.dismiss()
                        alertDialog.cancel()
                    }
                    alertDialog.show()
                    LoginActivity.logger.method("showPurchaseialog", "finish", false)
                }
                if (intent.getBooleanExtra("showalertDebt", false)) {
                    // Setting AppData.isDebtor makes branch 7 take its debt path on later ticks
                    // instead of the licence-expiry path.
                    AppData.isDebtor = true
                    LoginActivity.logger.method("showDebtDialog", "start", false)
                    val dialogBuilder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    val inflater = activity.layoutInflater
                    val dialogView = inflater.inflate(R.layout.dialog_1button, null)
                    dialogBuilder.setView(dialogView)
                    val dialogLabelMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                    val dialogConfirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
                    // calendarEnd stays at the current device time, and only calendarStart moves
                    // to the debt end date. AppData.debtEndDate must be non-null for the setTime
                    // below.
                    val calendarStart = Calendar.getInstance()
                    val calendarEnd = Calendar.getInstance()
                    calendarStart.time = AppData.debtEndDate
                    // Whole days left until the debt end date
                    val diff = (calendarStart.timeInMillis - calendarEnd.timeInMillis) / (1000 * 60 * 60 * 24)
                    dialogConfirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
                    // Integer division truncates toward zero. A debt end 3.5 days ahead gives
                    // 302,400,000 / 86,400,000 = 3 days, while 12 hours ahead gives 0. Zero or any
                    // negative value falls through to the debtinfoended text.
                    if (diff > 0) dialogLabelMessage.text = LoginActivity.getStringResources().getString(R.string.debtinfo) + " " + diff + " " + LoginActivity.getStringResources().getString(R.string.marketremain2)
                    else dialogLabelMessage.text = LoginActivity.getStringResources().getString(R.string.debtinfoended)
                    val alertDialog = dialogBuilder.create()
                    alertDialog.setCancelable(false)
                    dialogConfirmButton.setOnClickListener {
                        alertDialog.dismiss()
                        alertDialog.cancel()
                    }
                    alertDialog.show()
                    LoginActivity.logger.method("showDebtDialog", "finish", false)
                }
            }
            // Branch 2 forwards the raw intent to the WorkManager constraint tracker, which
            // decides how its own state changes. The context is not passed on.
            2 -> (target as BroadcastReceiverConstraintTracker<*>).onBroadcastReceive(intent!!)
            4 -> {
                // CashierUserActivity gets the same flow as branch 0, except that each dialog is
                // built and shown only while the activity is not finishing.
                val activity = target as CashierUserActivity
                // Payments are deactivated and isExpired is set even when the activity is
                // finishing; only the dialog is skipped.
                if (intent!!.getBooleanExtra("showalert", false)) {
                    val payments = activity.paymentService.paymentList as ArrayList<FirebaseModelPayment>
                    for (p in payments) {
                        if (p.active == 1) {
                            p.active = 0
                            activity.paymentService.update(p)
                        }
                    }

                    AppData.isExpired = true
                    if (!activity.isFinishing) {
                        val dialogBuilder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        val inflater = activity.layoutInflater
                        val dialogView = inflater.inflate(R.layout.dialog_1button, null)
                        dialogBuilder.setView(dialogView)
                        val dialogLabelMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                        val dialogConfirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
                        dialogConfirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
                        dialogLabelMessage.text = LoginActivity.getStringResources().getString(R.string.endedlicense)
                        val alertDialog = dialogBuilder.create()
                        alertDialog.setCancelable(false)
                        dialogConfirmButton.setOnClickListener {
                            alertDialog.dismiss()
                            alertDialog.cancel()
                        }
                        if (!activity.isFinishing) alertDialog.show()
                    }
                }
                if (intent.getBooleanExtra("showalertPurchase", false)) {
                    // The purchase flag is set before the isFinishing check, so the expired state
                    // holds even when no dialog can be shown.
                    AppData.isExpired = true
                    if (!activity.isFinishing) {
                        val dialogBuilder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        val inflater = activity.layoutInflater
                        val dialogView = inflater.inflate(R.layout.dialog_1button, null)
                        dialogBuilder.setView(dialogView)
                        val dialogLabelMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                        val dialogConfirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
                        dialogConfirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
                        dialogLabelMessage.text = LoginActivity.getStringResources().getString(R.string.getlicense)
                        val alertDialog = dialogBuilder.create()
                        alertDialog.setCancelable(false)
                        dialogConfirmButton.setOnClickListener {
                            alertDialog.dismiss()
                            alertDialog.cancel()
                        }
                        alertDialog.show()
                    }
                }
                if (intent.getBooleanExtra("showalertDebt", false)) {
                    // isDebtor is set whether or not the dialog is shown, so branch 7 switches to
                    // its debt path either way.
                    AppData.isDebtor = true
                    if (!activity.isFinishing) {
                        val dialogBuilder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        val inflater = activity.layoutInflater
                        val dialogView = inflater.inflate(R.layout.dialog_1button, null)
                        dialogBuilder.setView(dialogView)
                        val dialogLabelMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                        val dialogConfirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
                        dialogConfirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
                        val calendarStart = Calendar.getInstance()
                        val calendarEnd = Calendar.getInstance()
                        calendarStart.time = AppData.debtEndDate
                        // The day count truncates as in branch 0. For example, 30 hours left gives
                        // 108,000,000 / 86,400,000 = 1 day in the message.
                        val diff = (calendarStart.timeInMillis - calendarEnd.timeInMillis) / (1000 * 60 * 60 * 24)
                        dialogConfirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
                        if (diff > 0) dialogLabelMessage.text = LoginActivity.getStringResources().getString(R.string.debtinfo) + " " + diff + " " + LoginActivity.getStringResources().getString(R.string.marketremain2)
                        else dialogLabelMessage.text = LoginActivity.getStringResources().getString(R.string.debtinfoended)
                        val alertDialog = dialogBuilder.create()
                        alertDialog.setCancelable(false)
                        dialogConfirmButton.setOnClickListener {
                            alertDialog.dismiss()
                            alertDialog.cancel()
                        }
                        alertDialog.show()
                    }
                }
            }
            5 -> {
                // ServiceUserActivity gets the same handling as the CashierUserActivity branch:
                // payments are deactivated and flags set first, and dialogs are shown only while
                // the activity is not finishing.
                val activity = target as ServiceUserActivity
                if (intent!!.getBooleanExtra("showalert", false)) {
                    val payments = activity.paymentService.paymentList as ArrayList<FirebaseModelPayment>
                    for (p in payments) {
                        if (p.active == 1) {
                            p.active = 0
                            activity.paymentService.update(p)
                        }
                    }
                    // The expired flag is global, so setting it here also affects what branch 7
                    // and other screens see.
                    AppData.isExpired = true
                    if (!activity.isFinishing) {
                        val dialogBuilder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        val inflater = activity.layoutInflater
                        val dialogView = inflater.inflate(R.layout.dialog_1button, null)
                        dialogBuilder.setView(dialogView)
                        val dialogLabelMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                        val dialogConfirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
                        dialogConfirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
                        dialogLabelMessage.text = LoginActivity.getStringResources().getString(R.string.endedlicense)
                        val alertDialog = dialogBuilder.create()
                        alertDialog.setCancelable(false)
                        dialogConfirmButton.setOnClickListener {
                            alertDialog.dismiss()
                            alertDialog.cancel()
                        }
                        if (!activity.isFinishing) alertDialog.show()
                    }
                }
                if (intent.getBooleanExtra("showalertPurchase", false)) {
                    AppData.isExpired = true
                    if (!activity.isFinishing) {
                        val dialogBuilder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        val inflater = activity.layoutInflater
                        val dialogView = inflater.inflate(R.layout.dialog_1button, null)
                        dialogBuilder.setView(dialogView)
                        val dialogLabelMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                        val dialogConfirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
                        dialogConfirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
                        dialogLabelMessage.text = LoginActivity.getStringResources().getString(R.string.getlicense)
                        val alertDialog = dialogBuilder.create()
                        alertDialog.setCancelable(false)
                        dialogConfirmButton.setOnClickListener {
                            alertDialog.dismiss()
                            alertDialog.cancel()
                        }
                        alertDialog.show()
                    }
                }
                if (intent.getBooleanExtra("showalertDebt", false)) {
                    // The debt flag and the whole-day message follow the same rules as the two
                    // activity branches above.
                    AppData.isDebtor = true
                    if (!activity.isFinishing) {
                        val dialogBuilder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        val inflater = activity.layoutInflater
                        val dialogView = inflater.inflate(R.layout.dialog_1button, null)
                        dialogBuilder.setView(dialogView)
                        val dialogLabelMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                        val dialogConfirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
                        dialogConfirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
                        val calendarStart = Calendar.getInstance()
                        val calendarEnd = Calendar.getInstance()
                        calendarStart.time = AppData.debtEndDate
                        val diff = (calendarStart.timeInMillis - calendarEnd.timeInMillis) / (1000 * 60 * 60 * 24)
                        dialogConfirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
                        if (diff > 0) dialogLabelMessage.text = LoginActivity.getStringResources().getString(R.string.debtinfo) + " " + diff + " " + LoginActivity.getStringResources().getString(R.string.marketremain2)
                        else dialogLabelMessage.text = LoginActivity.getStringResources().getString(R.string.debtinfoended)
                        val alertDialog = dialogBuilder.create()
                        alertDialog.setCancelable(false)
                        dialogConfirmButton.setOnClickListener {
                            alertDialog.dismiss()
                            alertDialog.cancel()
                        }
                        alertDialog.show()
                    }
                }
            }
            // classId 6 (the connectivity receiver of another version of the online service,
            // which starts that version's sync members) stands in
            // AppBroadcastReceiverOtherBranches.kt, out of the build; the online service in the
            // build registers OnlineSystemConnectivityReceiver (6).
            7 -> {
                // Branch 7 runs inside PaymentExpireService. It produces the broadcastMsg intents
                // whose extras branches 0, 4 and 5 read.
                val service = target as PaymentExpireService
                // Work happens only on the minute tick and on clock or time-zone changes; any
                // other action skips the whole branch. Since TIME_TICK arrives every minute,
                // everything below repeats each minute.
                if (Objects.equals(intent!!.action, Intent.ACTION_TIME_TICK)
                    || Objects.equals(intent.action, Intent.ACTION_TIME_CHANGED)
                    || Objects.equals(intent.action, Intent.ACTION_TIMEZONE_CHANGED)
                ) {
                    // Payments are refreshed from Firebase first, before any stored dates are
                    // read.
                    FirebaseUtil.getFirebasePayments(context, service.paymentService, service.settingsService)
                    // When a trxCode is stored, it is copied into AppData and the payment held
                    // under that code is checked.
                    if ((service.settingsService as SettingsServiceImpl).getValue("trxCode") != null) {
                        AppData.trxCode = (service.settingsService as SettingsServiceImpl).getValue("trxCode")!!
                        FirebaseUtil<Any>().checkFirebasePayment(context, service.paymentService, service.settingsService, service.paymentService.getPaymentonHold(AppData.trxCode))
                    }
                    // Without a locale, the format uses the default locale. Stored dates must
                    // match this pattern, or parse throws ParseException.
                    val myDateFormat2: DateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                    // All the reads share one try block, so a ParseException in one value stops
                    // the ones after it. For example, a bad DEBT_EXPIRE_DATE leaves ALERT_DATE and
                    // ISALERTED at their previous AppData values, while the dates read before it
                    // are already set.
                    try {
                        // A missing key leaves the AppData field unchanged instead of clearing it,
                        // so a value removed from settings keeps its last loaded date in memory.
                        if ((service.settingsService as SettingsServiceImpl).getValue("EXPIRE_DATE") != null) {
                            AppData.expireDate = myDateFormat2.parse((service.settingsService as SettingsServiceImpl).getValue("EXPIRE_DATE")!!)
                        }
                        if ((service.settingsService as SettingsServiceImpl).getValue("EXPIRE_DATE_ONLINE_ORDER") != null) {
                            AppData.expireDateOnlineOrder = myDateFormat2.parse((service.settingsService as SettingsServiceImpl).getValue("EXPIRE_DATE_ONLINE_ORDER")!!)
                        }
                        if ((service.settingsService as SettingsServiceImpl).getValue("DEBT_EXPIRE_DATE") != null) {
                            AppData.debtEndDate = myDateFormat2.parse((service.settingsService as SettingsServiceImpl).getValue("DEBT_EXPIRE_DATE")!!)
                        }
                        if ((service.settingsService as SettingsServiceImpl).getValue("EXPIRE_DATE") != null) {
                            AppData.expireDate = myDateFormat2.parse((service.settingsService as SettingsServiceImpl).getValue("EXPIRE_DATE")!!)
                        }
                        if ((service.settingsService as SettingsServiceImpl).getValue("ALERT_DATE") != null) {
                            AppData.lastAlertDate = myDateFormat2.parse((service.settingsService as SettingsServiceImpl).getValue("ALERT_DATE")!!)
                        }
                        if ((service.settingsService as SettingsServiceImpl).getValue("ISALERTED") != null) {
                            // parseBoolean returns true only for the text true in any letter case.
                            // Anything else, such as yes or 1, reads as false.
                            AppData.isAlerted = java.lang.Boolean.parseBoolean((service.settingsService as SettingsServiceImpl).getValue("ISALERTED")!!)
                        }
                    } catch (e: ParseException) {
                        // Parse failures are only logged. The checks below still run with whatever
                        // AppData already held.
                        PaymentExpireService.Companion.logger.recordException("onReceive", Util.getErrorMsg(e), e)
                    }
                    // context is assumed non-null here. When no network is active,
                    // activeNetworkInfo is null, and that counts as offline.
                    val cm = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val activeNetwork = cm.activeNetworkInfo
                    val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting
                    // LongOperation starts only while a network is up and TrueTime reports itself
                    // uninitialised, so each tick tries again until TrueTime reports initialised.
                    if (isConnected && !TrueTime.isInitialized()) {
                        com.fenmeria.activity.report.LongOperation(context, 1).execute()
                    }
                    // Only the calendar day is compared. Both dates pass through yyyyMMdd, so two
                    // times on the same day give the same eight-digit string whatever their hours.
                    val sdf = SimpleDateFormat("yyyyMMdd")
                    var isAlertDateToday = false
                    // With no lastAlertDate, the alert flags are left alone and isAlertDateToday
                    // stays false.
                    if (AppData.lastAlertDate != null) {
                        if (sdf.format(AppData.lastAlertDate).equals(sdf.format(PaymentExpireService.Companion.trueTime))) {
                            isAlertDateToday = true
                        } else {
                            // An alert stored for an earlier day resets isAlerted, both in AppData
                            // and in settings. This reopens the debt alert gate below for the new
                            // day.
                            try {
                                AppData.isAlerted = false
                                (service.settingsService as SettingsServiceImpl).insertOrUpdate("ISALERTED", "false")
                            } catch (e: Throwable) {
                                PaymentExpireService.Companion.logger.recordException("onReceive", Util.getErrorMsg(e), e)
                            }
                            isAlertDateToday = false
                        }
                    }
                    // If reading the count fails, it stays 0, which is under both order limits
                    // below, so no purchase alert is sent on that tick.
                    var orderCount: Long = 0
                    try {
                        orderCount = (service.settingsService as SettingsServiceImpl).orderCount
                    } catch (e: Throwable) {
                        PaymentExpireService.Companion.logger.recordException("onReceive", Util.getErrorMsg(e), e)
                    }
                    // While isDebtor is true, the debt path replaces the licence-expiry path, and
                    // expireDate and orderCount are not examined on this tick.
                    if (AppData.isDebtor) {
                        // Nothing is sent once isAlerted is true. Only the day-change reset above
                        // clears it.
                        if ((AppData.debtEndDate != null) && !AppData.isAlerted) {
                            // With no alert recorded today and the debt end still ahead, trueTime
                            // becomes the alert date, isAlerted is set and showalertDebt is
                            // broadcast. For example, an alert on one day sets isAlerted; the next
                            // day's first tick clears it and the alert fires again. So while the
                            // debt is pending, this path alerts at most once a day.
                            if (!isAlertDateToday) {
                                PaymentExpireService.Companion.log.info("debtEndDate : " + myDateFormat2.format(
                                        AppData.debtEndDate
                                    ))
                                PaymentExpireService.Companion.log.info("getTrueTime : " + myDateFormat2.format(
                                        PaymentExpireService.Companion.trueTime
                                    ))
                                if (AppData.debtEndDate.after(PaymentExpireService.Companion.trueTime)) {
                                    // Failures while saving the alert state are logged, and the
                                    // broadcast below is still sent.
                                    try {
                                        AppData.lastAlertDate = PaymentExpireService.Companion.trueTime
                                        (service.settingsService as SettingsServiceImpl).insertOrUpdate("ALERT_DATE", myDateFormat2.format(PaymentExpireService.Companion.trueTime))
                                        AppData.isAlerted = true
                                        (service.settingsService as SettingsServiceImpl).insertOrUpdate("ISALERTED", "true")
                                    } catch (e: Throwable) {
                                        PaymentExpireService.Companion.logger.recordException("onReceive", Util.getErrorMsg(e), e)
                                    }
                                    // broadcastMsg goes through LocalBroadcastManager, so only
                                    // receivers registered in this process for that action receive
                                    // it.
                                    val intent1 = Intent("broadcastMsg")
                                    intent1.putExtra("showalertDebt", true)
                                    LocalBroadcastManager.getInstance(service.applicationContext).sendBroadcast(intent1)
                                }
                            } else {
                                // When an alert is already recorded for today but isAlerted is
                                // false, a broadcast is sent only once the debt end date is at or
                                // before trueTime.
                                PaymentExpireService.Companion.log.info("debtEndDate : " + myDateFormat2.format(
                                        AppData.debtEndDate
                                    ))
                                PaymentExpireService.Companion.log.info("getTrueTime : " + myDateFormat2.format(
                                        PaymentExpireService.Companion.trueTime
                                    ))
                                // !after is true when the end date equals or precedes trueTime, so
                                // the exact same instant counts as ended.
                                if (!AppData.debtEndDate.after(PaymentExpireService.Companion.trueTime)) {
                                    try {
                                        AppData.lastAlertDate = PaymentExpireService.Companion.trueTime
                                        (service.settingsService as SettingsServiceImpl).insertOrUpdate("ALERT_DATE", myDateFormat2.format(PaymentExpireService.Companion.trueTime))
                                        AppData.isAlerted = true
                                        (service.settingsService as SettingsServiceImpl).insertOrUpdate("ISALERTED", "false")
                                    } catch (e: Throwable) {
                                        PaymentExpireService.Companion.logger.recordException("onReceive", Util.getErrorMsg(e), e)
                                    }
                                    val intent1 = Intent("broadcastMsg")
                                    intent1.putExtra("showalertDebt", true)
                                    LocalBroadcastManager.getInstance(service.applicationContext).sendBroadcast(intent1)
                                }
                            }
                        }
                    } else {
                        // With no stored expiry date, the limit is an order count: more than 10
                        // orders for a dev user, more than 100 otherwise. For example, 11 orders
                        // alert a dev user, while a regular user is not alerted at 100 orders but
                        // is at 101.
                        if (AppData.expireDate == null) {
                            if (AppData.isDevUser) {
                                if (orderCount > 10) {
                                    val intent1 = Intent("broadcastMsg")
                                    intent1.putExtra("showalertPurchase", true)
                                    LocalBroadcastManager.getInstance(service.applicationContext).sendBroadcast(intent1)
                                }
                            } else {
                                if (orderCount > 100) {
                                    val intent1 = Intent("broadcastMsg")
                                    intent1.putExtra("showalertPurchase", true)
                                    LocalBroadcastManager.getInstance(service.applicationContext).sendBroadcast(intent1)
                                }
                            }
                        } else {
                            PaymentExpireService.Companion.log.info("Expire_Date : " + myDateFormat2.format(
                                    AppData.expireDate
                                ))
                            PaymentExpireService.Companion.log.info("getTrueTime : " + myDateFormat2.format(
                                    PaymentExpireService.Companion.trueTime
                                ))
                            // before() is strict, so an expiry exactly equal to trueTime does not
                            // yet count. This path has no isAlerted gate, so every tick past the
                            // expiry sends showalert again and sets isExpired.
                            if (AppData.expireDate.before(PaymentExpireService.Companion.trueTime)) {
                                val intent1 = Intent("broadcastMsg")
                                intent1.putExtra("showalert", true)
                                LocalBroadcastManager.getInstance(service.applicationContext).sendBroadcast(intent1)
                                AppData.isExpired = true
                            }
                        }
                    }
                    // The online-order check runs on every tick, whichever path ran above. With no
                    // stored online expiry, the limit is more than 50 online orders, read from
                    // AppData.OnlineOrderCount rather than from settings.
                    if (AppData.expireDateOnlineOrder == null) {
                        if (AppData.OnlineOrderCount > 50) {
                            // Both online-order broadcasts are suppressed once
                            // isAlertedOnlineOrderExpired is true. This branch reads that flag but
                            // never sets it.
                            if (!AppData.isAlertedOnlineOrderExpired) {
                                val intent1 = Intent("broadcastMsg")
                                intent1.putExtra("showalertOnlineOrderPurchase", true)
                                LocalBroadcastManager.getInstance(service.applicationContext).sendBroadcast(intent1)
                            }
                        } else {
                            // At 50 or fewer online orders, the online-order expired flag is
                            // cleared. Above 50 it is left as it was, even though the purchase
                            // alert is sent.
                            AppData.isExpiredOnlineOrder = false
                        }
                    } else {
                        PaymentExpireService.Companion.log.info("Expire_Date_Online_Order : " + myDateFormat2.format(
                                AppData.expireDateOnlineOrder
                            ))
                        PaymentExpireService.Companion.log.info("getTrueTime : " + myDateFormat2.format(
                                PaymentExpireService.Companion.trueTime
                            ))
                        // Past the online expiry, isExpiredOnlineOrder is set on every tick, even
                        // when the alert itself is suppressed.
                        if (AppData.expireDateOnlineOrder.before(PaymentExpireService.Companion.trueTime)) {
                            if (!AppData.isAlertedOnlineOrderExpired) {
                                val intent1 = Intent("broadcastMsg")
                                intent1.putExtra("showalertOnlineOrderExpired", true)
                                LocalBroadcastManager.getInstance(service.applicationContext).sendBroadcast(intent1)
                            }
                            AppData.isExpiredOnlineOrder = true
                        } else {
                            AppData.isExpiredOnlineOrder = false
                        }
                    }
                }
            }
            8 -> {
                // Branch 8 ignores the intent's contents and recomputes connectivity from the live
                // data's ConnectivityManager. Any broadcast it is registered for therefore
                // refreshes the value.
                val liveData = target as NetworkConnectionLiveData
                val connectivityManager = liveData.connectivityManager
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                // Only a connected network posts true; a network that is still connecting, or no
                // active network, posts false. postValue may be called from any thread and
                // delivers on the main thread, keeping only the latest pending value.
                val monitorModeActive = activeNetworkInfo != null && activeNetworkInfo.isConnected
                liveData.postValue(monitorModeActive)
            }
            9 -> {
                // Branch 9 follows Bluetooth discovery and pairing for DeviceListActivity.
                // Discovery start and finish toggle the scan state, found devices fill the
                // new-devices list, and bond changes complete or fail a pending pairing.
                val activity = target as DeviceListActivity
                val action = intent!!.action
                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED == action) {
                    activity.setScanInProgress(true)
                } else if (BluetoothDevice.ACTION_FOUND == action) {
                    // getParcelableExtra can return null, and a null device is skipped.
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    val nearbyCandidates = activity.discoveredAddresses
                    // Device details are read only when the activity reports connect permission.
                    // Otherwise the found event is dropped without any status change.
                    if (device != null && activity.hasBluetoothConnectPermission()) {
                        try {
                            // Devices that are already bonded are skipped, so only unpaired
                            // devices go into the new-devices list.
                            if (device.bondState != BluetoothDevice.BOND_BONDED) {
                                val nextAddress = activity.getDeviceAddress(device)
                                // discoveredAddresses removes duplicates: a device reported twice
                                // is added to the adapter only once. A null address also skips the
                                // device.
                                if (nextAddress != null && !nearbyCandidates.contains(nextAddress)) {
                                    nearbyCandidates.add(nextAddress)
                                    activity.addDeviceToAdapter(
                                        activity.mNewDevicesArrayAdapter,
                                        device
                                    )
                                }
                            }
                        } catch (e: SecurityException) {
                            // Reading the bond state or the address can still throw
                            // SecurityException when permission is missing at call time. The error
                            // is logged and the status asks for permission instead of the receiver
                            // failing.
                            activity.log.error(
                                "Discovered Bluetooth device could not be read because permission is missing.",
                                e
                            )
                            activity.setBluetoothStatus(activity.getString(R.string.bluetooth_permission_required))
                        }
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
                    // While a pairing is pending, discovery finishing leaves the scan state and
                    // status unchanged, so the bond-state outcome below sets them.
                    if (activity.pendingBondDeviceAddress == null) {
                        activity.setScanInProgress(false)
                        // An empty adapter shows the no-new-devices text; any entry shows the
                        // search-finished text.
                        if (activity.mNewDevicesArrayAdapter.count == 0) {
                            activity.setBluetoothStatus(activity.getString(R.string.bluetooth_no_new_devices))
                        } else {
                            activity.setBluetoothStatus(activity.getString(R.string.bluetooth_search_finished))
                        }
                    }
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                    val bondedDevice = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    val bondedAddress = activity.getDeviceAddress(bondedDevice)
                    if (bondedAddress != null) {
                        val pendingAddress = activity.pendingBondDeviceAddress
                        // Bond changes for other devices are ignored. Only the address saved in
                        // pendingBondDeviceAddress is followed.
                        if (pendingAddress != null && pendingAddress.equals(bondedAddress)) {
                            // Missing extras default to BluetoothDevice.ERROR, which matches
                            // neither test below, so such an event changes nothing.
                            val bondState = intent.getIntExtra(
                                BluetoothDevice.EXTRA_BOND_STATE,
                                BluetoothDevice.ERROR
                            )
                            val previousBondState = intent.getIntExtra(
                                BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                                BluetoothDevice.ERROR
                            )
                            // BONDED clears the pending address and then finishes with the
                            // selected device. BOND_NONE counts as a failure only when it follows
                            // BONDING; other transitions, such as NONE to BONDING, leave the
                            // pairing pending.
                            if (bondState == BluetoothDevice.BOND_BONDED) {
                                activity.pendingBondDeviceAddress = null
                                activity.finishWithSelectedDevice(bondedAddress)
                            } else if (bondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDING) {
                                activity.pendingBondDeviceAddress = null
                                activity.setScanInProgress(false)
                                activity.setBluetoothStatus(activity.getString(R.string.bluetooth_pairing_failed))
                                Toast.makeText(activity, R.string.bluetooth_pairing_failed, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
            10 -> {
                // Branch 10 runs for ScaleHelper and mostly logs USB actions. Only two actions do
                // work: permission granted notifies the printer observers, and service ready binds
                // SerialUsbService.
                val helper = target as ScaleHelper
                val activity = helper.activity
                val action = intent!!.action
                // requireNonNull throws NullPointerException for an intent without an action,
                // before the when below is reached.
                Objects.requireNonNull(action)
                when (action) {
                    "com.felhr.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING" -> ScaleHelper.log.info("USB DRIVER NOT WORKING")
                    "com.felhr.usbservice.USB_DISCONNECTED" -> ScaleHelper.log.info("USB disconnected")
                    "com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING" -> ScaleHelper.log.info("USB DEVICE NOT WORKING")
                    "com.felhr.connectivityservices.USB_READY" -> ScaleHelper.log.info("USB Permission READY")
                    "com.felhr.usbservice.USB_PERMISSION_GRANTED" -> {
                        ScaleHelper.log.info("USB Ready")
                        // Each observer is called inside its own try, so a failing observer is
                        // logged and the rest are still notified.
                        for (listener in AppData.mPrinterObserver) {
                            try {
                                listener.onDataChangedForPrinterPermission("ScalePermGranted")
                            } catch (e: Throwable) {
                                SerialUsbService.CrashlyticsLog.recordException("notifyObservers", Util.getErrorMsg(e), e)
                            }
                        }
                    }
                    "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED" -> ScaleHelper.log.info("USB Permission not granted")
                    "com.felhr.connectivityservices.USB_SERVICE_READY" -> {
                        ScaleHelper.log.info("USB Service Ready")
                        // If the helper is already bound, the method returns here, so repeated
                        // ready broadcasts cause at most one bind while isBound is true.
                        if (helper.isBound) {
                            ScaleHelper.log.info("It is BOUNDED so skip binding again")
                            return
                        }

                        // The intent names SerialUsbService explicitly by component and package.
                        // It is stored on the helper, where the delayed task reads it.
                        helper.bindingIntent = Intent()
                        helper.bindingIntent.setComponent(ComponentName(activity.packageName, SerialUsbService::class.java.name))
                        helper.bindingIntent.setPackage(activity.packageName)

                        // After 100 ms on the helper's handler, the service is started and then
                        // bound with BIND_AUTO_CREATE; having been started, it keeps running after
                        // an unbind. serviceConnection must be non-null by then, or the !! throws
                        // inside the posted task.
                        helper.handler.postDelayed({
                            context!!.startService(helper.bindingIntent)
                            context.bindService(helper.bindingIntent, helper.serviceConnection!!, Context.BIND_AUTO_CREATE)
                        }, 100)
                    }
                    "com.felhr.usbservice.NO_USB" -> ScaleHelper.log.info("No USB connected")
                    "com.android.example.USB_PERMISSION" -> ScaleHelper.log.info("USB Permission Received")
                    "com.felhr.usbservice.USB_NOT_SUPPORTED" -> ScaleHelper.log.info("USB device not supported")
                    else -> ScaleHelper.log.error("Unknown intent({})", intent.action)
                }
            }
            11 -> {
                // Branch 11 runs inside SerialUsbService and handles permission results, device
                // attach and device detach. It re-broadcasts package-scoped actions whose names
                // branch 10 matches.
                val service = target as SerialUsbService
                // A missing EXTRA_DEVICE is only logged, because the scale is located by vendor
                // and product ID instead.
                if (!intent!!.hasExtra(UsbManager.EXTRA_DEVICE)) {
                    SerialUsbService.log.info("USB Intent contains no EXTRA_DEVICE")
                }
                // The list of attached devices is logged on every intent, with IDs in hex; a
                // vendor ID of 4660, for example, prints as 1234.
                val map: Map<String, UsbDevice> = service.usbManager.deviceList
                if (map.isEmpty()) {
                    SerialUsbService.log.error("No USB devices found")
                } else {
                    SerialUsbService.log.info("USB devices found({})", map.size)
                    for (device in map.values) {
                        SerialUsbService.log.info("USB device {} (v:{}/p:{}) ", device.productName, Integer.toHexString(device.vendorId), Integer.toHexString(device.productId))
                    }
                }
                if (Objects.equals(intent.action, "com.android.example.USB_PERMISSION")) {
                    val hasPermission: Boolean
                    // If permission is already held for the stored scale, it counts as granted
                    // without reading the extras. Otherwise EXTRA_PERMISSION_GRANTED decides, and
                    // the extras must be present or the !! throws.
                    if (service.usbManager.hasPermission(AppData.usbScale)) {
                        hasPermission = true
                        SerialUsbService.log.info("usbScale is ALREADY granted")
                    } else {
                        hasPermission = intent.extras!!.getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED)
                    }
                    if (hasPermission) {
                        SerialUsbService.log.info("usbScale is granted(arg0:{})", context)
                        // The granted broadcast goes out before the device search, so listeners
                        // hear granted even when no matching scale is then found.
                        val intent1 = Intent("com.felhr.usbservice.USB_PERMISSION_GRANTED")
                        intent1.setPackage(context!!.packageName)
                        context.sendBroadcast(intent1)
                        // The scale is found again by the vendor and product IDs stored in
                        // AppData. It is then opened and read by ScaleSerialPortRunnable on a new
                        // thread.
                        AppData.usbScale = service.search_device(AppData.usbScaleVendorId, AppData.usbScaleProductId)
                        if (AppData.usbScale != null) {
                            SerialUsbService.log.info("ACTION_USB_PERMISSION_GRANTED: {} (v:{}/p:{})", AppData.usbScale.getProductName(),  Integer.toHexString(AppData.usbScale.getVendorId()), Integer.toHexString(AppData.usbScale.getProductId()))
                            service.connection = service.usbManager.openDevice(AppData.usbScale)
                            Thread(ScaleSerialPortRunnable(service,  1)).start()
                        } else {
                            // If no matching device is found after permission, the service stops
                            // listening: it closes any open port, unregisters its usbReceiver,
                            // clears SERVICE_CONNECTED and cancels the scale future.
                            AppData.isScaleFirstInit = false
                            if (service.serialPort != null) {
                                service.serialPort.close()
                            }
                            service.unregisterReceiver(service.usbReceiver)
                            SerialUsbService.SERVICE_CONNECTED = false
                            if (AppData.futureScale != null) {
                                AppData.futureScale.cancel(true)
                            }
                        }
                    } else {
                        // On denial, the stored scale is cleared and listeners in this package are
                        // told through USB_PERMISSION_NOT_GRANTED.
                        SerialUsbService.log.info("usbScale is NOT granted")
                        AppData.usbScale = null
                        val intent2 = Intent("com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED")
                        intent2.setPackage(context!!.packageName)
                        context.sendBroadcast(intent2)
                    }
                } else if (Objects.equals(intent.action, UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                    // An attach is ignored while a serial port is already connected. Otherwise the
                    // scale is searched for by ID, and findSerialPortDevice runs only if it is
                    // found.
                    if (!service.serialPortConnected) {
                        AppData.usbScale = service.search_device(AppData.usbScaleVendorId, AppData.usbScaleProductId)
                        if (AppData.usbScale != null) {
                            service.findSerialPortDevice()
                        }
                    }
                } else if (Objects.equals(intent.action, UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                    // A detach of any USB device, not only the scale, clears the scale and
                    // connection state and announces USB_DISCONNECTED. The port is closed and the
                    // scale future cancelled only if a port was connected.
                    AppData.usbScale = null
                    SerialUsbService.SERVICE_CONNECTED = false
                    val intent3 = Intent("com.felhr.usbservice.USB_DISCONNECTED")
                    intent3.setPackage(context!!.packageName)
                    context.sendBroadcast(intent3)
                    if (service.serialPortConnected) {
                        service.serialPort.syncClose()
                        if (AppData.futureScale != null) {
                            AppData.futureScale.cancel(true)
                            SerialUsbService.log.info("ACTION_USB_DETACHED received so futureScale.cancel()")
                        }
                    }
                    // serialPortConnected is cleared in every case, so the next attach searches
                    // for the scale again.
                    service.serialPortConnected = false
                }
            }
        }
    }
}
