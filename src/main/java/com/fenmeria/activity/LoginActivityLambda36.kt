/*
 * Runs one of many small deferred tasks, picked by classId, after casting the two captured values
 * to the types that branch expects. The tasks show dialogs (a new-password form, sync-status
 * notices, prepared AlertDialogs), check screen-saver idle time, open billing purchase flows, save
 * payments for several orders, build an Excel report, refresh table screens and load a
 * notification image. The caller must pair each classId with values of the matching types, or the
 * first cast throws ClassCastException. Several branches read or write shared static state:
 * AppData.lastClickTime, the activities' static timers, and the DoubleHelper title, content and
 * imageUrl fields. Branches that touch views need the main thread; branch 26 queues its view work
 * with runOnUiThread.
 */
package com.fenmeria.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.work.DialogTaskDoneRunnable

import com.android.billingclient.api.QuickOrderCartPresenter
import com.bumptech.glide.Glide
import com.bupos.R
import com.fenmeria.activity.customermanagement.CustomerDetailActivity
import com.fenmeria.activity.general.CashRegisterScreenSaver
import com.fenmeria.activity.general.TableRezervationFragment
import com.fenmeria.activity.market.PaymentFragment
import com.fenmeria.activity.market.ServiceMarketSplashFragmentBuPos
import com.fenmeria.activity.market.ServiceMarketSplashFragmentRepos
import com.fenmeria.activity.report.ReportFragment
import com.fenmeria.activity.tablemanagement.TableManagementFragment
import com.fenmeria.cloud.FirebaseMsgService
import com.fenmeria.dao.ReportCloudTableDaoImpl
import com.fenmeria.googlePlayBilling.model.BillingProduct
import com.fenmeria.googlePlayBilling.service.BillingOperator
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.FirebaseModelPayment
import com.fenmeria.model.Order
import com.fenmeria.model.ReposException
import com.fenmeria.services.ReportServiceImpl
import com.fenmeria.util.FirebaseUtil
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.ReviewRatingClickListener
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.Util
import com.squareup.picasso.Picasso

import java.io.Serializable
import java.util.ArrayList

import jxl.biff.DoubleHelper

/**
 * Runs one of several deferred tasks, chosen by [classId], on the two captured values.
 */
class LoginActivityLambda36(
    val classId: Int,
    val first: Any?,
    val second: Any?
) : Runnable {
    /**
     * Every branch ends with return, so exactly one task runs per call; any classId without its
     * own branch falls to else, which still expects a QuickOrderCartPresenter and an ImageView.
     */
    override fun run() {
        when (classId) {
            0 -> {
                // Turns the login screen's current dialog into a new-password form: the old dialog
                // is dismissed first so two dialogs never stack, then the change-password layout
                // is reused with the parts a reset does not need hidden.
                val loginActivity = first as LoginActivity
                val alertDialog = second as AlertDialog
                alertDialog.dismiss()
                val dialogView: View
                // The tablet flag picks the larger layout; both layouts must contain the same view
                // ids, because the lookups below do not check for null.
                if (!ScreenOrientationManager.isScreenSetForTablet) {
                    // Inflated with no parent because the builder's setView attaches the view to
                    // the dialog window.
                    dialogView = loginActivity.getLayoutInflater().inflate(R.layout.dialog_change_password_material, null as ViewGroup?)
                } else {
                    dialogView = loginActivity.getLayoutInflater().inflate(R.layout.dialog_change_password_material_big, null as ViewGroup?)
                }
                val builder = AlertDialog.Builder(loginActivity, R.style.AlertDialogTheme)
                builder.setView(dialogView)
                val titleView = dialogView.findViewById<TextView>(R.id.txtMessage)
                val currentPasswordRow = dialogView.findViewById<LinearLayout>(R.id.llCurrentPass)
                val newPasswordField = dialogView.findViewById<EditText>(R.id.txtNewPassword)
                val newPasswordRepeatField = dialogView.findViewById<EditText>(R.id.txtNewPassword2)
                val confirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
                val cancelButton = dialogView.findViewById<Button>(R.id.cancel_button)
                val middleButton = dialogView.findViewById<Button>(R.id.btnmidle)
                // Title and button labels are set in code, so one layout can serve both the change
                // and the reset flows.
                titleView.setText(loginActivity.getString(R.string.forgot_password_create_new_password_title))
                // The current-password row is hidden because a reset has no old password to check;
                // only the new field and its repeat stay visible.
                currentPasswordRow.visibility = View.GONE
                middleButton.visibility = View.GONE
                confirmButton.setText(loginActivity.getString(R.string.ok))
                cancelButton.setText(loginActivity.getString(R.string.cancel))
                // The dialog is created before any listener is attached, because the dismiss,
                // cancel and confirm listeners all capture this instance.
                val dialog = builder.create()
                dialog.setOnDismissListener(PasswordResetDismissListener(loginActivity, 1))
                cancelButton.setOnClickListener(PasswordResetCancelClickListener(dialog, 11))
                // The confirm listener receives both password fields and the dialog, so it reads
                // the two entries at click time, not when the form is built.
                val confirmListener: View.OnClickListener = ReviewRatingClickListener(loginActivity, newPasswordField, newPasswordRepeatField, dialog, 1)
                confirmButton.setOnClickListener(confirmListener)
                dialog.show()
                return
            }
            // classIds 1-4 (Firestore's private client and activity-scope internals) and 22-24
            // (the quick order's connection-lost dialog and barcode scanner of another version)
            // stand in LoginActivityLambda36LibraryBranches.kt, out of the build.
            5 -> {
                // Shows the error's message in an alert; the message is passed on as is, even when
                // the throwable has none.
                val cashierUserActivity = first as CashierUserActivity
                val e = second as Throwable
                GuiUtil.showAlert(cashierUserActivity, e.message)
                return
            }
            6 -> {
                val cashierUserActivity = first as CashierUserActivity
                // The status string chooses the text. Four values map onto two messages: both
                // update variants show currentUserSyncUpdate, both delete variants show
                // currentUserSyncDelete. For example, "CurrentUserSyncUpdateMailChanged" reads the
                // same as "CurrentUserSyncUpdate", but the OK listener still gets the raw string
                // and can tell them apart.
                val syncStatus = second as String
                val builder = AlertDialog.Builder(cashierUserActivity, R.style.AlertDialogTheme)
                val dialogView =
                    cashierUserActivity.getLayoutInflater().inflate(R.layout.dialog_1button, null)
                builder.setView(dialogView)
                val messageView = dialogView.findViewById<TextView>(R.id.txtMessage)
                val okButton = dialogView.findViewById<Button>(R.id.confirm_button)
                okButton.setText(LoginActivity.getStringResources().getString(R.string.ok))
                // A status outside these four leaves the layout's own message text in place.
                if (syncStatus == "CurrentUserSyncUpdate") {
                    messageView.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncUpdate))
                } else if (syncStatus == "CurrentUserSyncDelete") {
                    messageView.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncDelete))
                } else if (syncStatus == "CurrentUserSyncUpdateMailChanged") {
                    messageView.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncUpdate))
                } else if (syncStatus == "CurrentUserSyncDeleteMailLogged") {
                    messageView.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncDelete))
                }
                try {
                    val dialog = builder.create()
                    // The dialog cannot be cancelled, so pressing OK, which runs
                    // KitchenUserActivityClickListener with the same status string, is the only way to
                    // close it.
                    dialog.setCancelable(false)
                    okButton.setOnClickListener(
                        KitchenUserActivityClickListener(
                            3,
                            cashierUserActivity,
                            syncStatus
                        )
                    )
                    // isAlerted is set before the finishing check, so it is true even when the
                    // dialog is then skipped.
                    cashierUserActivity.isAlerted = true
                    // A dialog cannot be attached to a finishing activity's window, so it is
                    // skipped then rather than shown.
                    if (!cashierUserActivity.isFinishing()) {
                        dialog.show()
                    }
                } catch (e: Exception) {
                    // Only a fixed message is logged; the caught exception's details are not
                    // recorded.
                    CashierUserActivity.log.error("Dialog Error showing dialog Cashier")
                }
                return
            }
            7 -> {
                // Idle check run by the cashier screen's timer task. The task's outer reference
                // must be the CashierUserActivity, whose static timer is stopped here.
                val screenSaverTask = first as CashierUserActivity.ScreenSaverTimerTask
                val sharedPreferences = second as SharedPreferences
                val cashierUserActivity = screenSaverTask.outer as CashierUserActivity
                // The idle time is measured only while CashRegisterScreenSaver.isFocused is true
                // and a click time has been recorded; otherwise the else branch restarts the
                // measurement from now.
                if (CashRegisterScreenSaver.isFocused && AppData.lastClickTime != 0L) {
                    // Idle limit from preferences, defaulting to 300000 ms. Example: lastClickTime
                    // 1000000 and now 1400000 give 400000 ms idle, which is above 300000, so with
                    // screen_saver on (default true) the saver starts. With 200000 ms idle nothing
                    // happens and the timer keeps running.
                    if (System.currentTimeMillis() - AppData.lastClickTime > sharedPreferences.getLong(
                            "editText_time",
                            300000L
                        )
                        && sharedPreferences.getBoolean("screen_saver", true)
                    ) {
                        // The timer is stopped before the saver starts so later ticks do not
                        // launch it again; purge drops the cancelled tasks from the timer queue.
                        // The !! throws if the static timer was never set.
                        CashierUserActivity.timer!!.cancel()
                        CashierUserActivity.timer!!.purge()
                        // startActivity is called on the activity itself, so no new-task flag is
                        // needed even though the Intent is built from the application context.
                        cashierUserActivity.startActivity(
                            Intent(
                                cashierUserActivity.getApplicationContext(),
                                CashRegisterScreenSaver::class.java
                            )
                        )
                    }
                } else {
                    // Resetting to now means the idle period counts from the moment the check
                    // first finds the saver unfocused or no click time set.
                    AppData.lastClickTime = System.currentTimeMillis()
                }
                return
            }
            8 -> {
                // Kitchen screen version of the sync notice in branch 6, with the same four-to-two
                // mapping of status to message; its OK listener is built with code 4.
                val kitchenUserActivity = first as KitchenUserActivity
                val syncStatus = second as String
                val builder = AlertDialog.Builder(kitchenUserActivity, R.style.AlertDialogTheme)
                val dialogView =
                    kitchenUserActivity.getLayoutInflater().inflate(R.layout.dialog_1button, null)
                builder.setView(dialogView)
                val messageView = dialogView.findViewById<TextView>(R.id.txtMessage)
                val okButton = dialogView.findViewById<Button>(R.id.confirm_button)
                okButton.setText(LoginActivity.getStringResources().getString(R.string.ok))
                // Statuses outside the four known values keep the layout's default message.
                if (syncStatus == "CurrentUserSyncUpdate") {
                    messageView.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncUpdate))
                } else if (syncStatus == "CurrentUserSyncDelete") {
                    messageView.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncDelete))
                } else if (syncStatus == "CurrentUserSyncUpdateMailChanged") {
                    messageView.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncUpdate))
                } else if (syncStatus == "CurrentUserSyncDeleteMailLogged") {
                    messageView.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncDelete))
                }
                try {
                    val dialog = builder.create()
                    dialog.setCancelable(false)
                    // As in branch 6, the OK listener holding the status string is the only way to
                    // close this dialog.
                    okButton.setOnClickListener(
                        KitchenUserActivityClickListener(
                            4,
                            kitchenUserActivity,
                            syncStatus
                        )
                    )
                    // Set before the finishing check, as in branch 6.
                    kitchenUserActivity.isAlerted = true
                    if (!kitchenUserActivity.isFinishing()) {
                        dialog.show()
                    }
                } catch (e: Exception) {
                    // Only a fixed message is logged; the exception itself is dropped.
                    KitchenUserActivity.log.error("Dialog Error showing dialog Kitchen")
                }
                return
            }
            9 -> {
                // Shows the error's message in an alert on the service screen, as branch 5 does
                // for the cashier screen.
                val serviceUserActivity = first as ServiceUserActivity
                val e = second as Throwable
                GuiUtil.showAlert(serviceUserActivity, e.message)
                return
            }
            10 -> {
                val serviceUserActivity = first as ServiceUserActivity
                // Service screen version of the sync notice in branch 6; its OK listener is built
                // with code 5.
                val syncStatus = second as String
                val builder = AlertDialog.Builder(serviceUserActivity, R.style.AlertDialogTheme)
                val dialogView =
                    serviceUserActivity.getLayoutInflater().inflate(R.layout.dialog_1button, null)
                builder.setView(dialogView)
                val messageView = dialogView.findViewById<TextView>(R.id.txtMessage)
                val okButton = dialogView.findViewById<Button>(R.id.confirm_button)
                okButton.setText(LoginActivity.getStringResources().getString(R.string.ok))
                if (syncStatus == "CurrentUserSyncUpdate") {
                    messageView.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncUpdate))
                } else if (syncStatus == "CurrentUserSyncDelete") {
                    messageView.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncDelete))
                } else if (syncStatus == "CurrentUserSyncUpdateMailChanged") {
                    messageView.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncUpdate))
                } else if (syncStatus == "CurrentUserSyncDeleteMailLogged") {
                    messageView.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncDelete))
                }
                try {
                    val dialog = builder.create()
                    dialog.setCancelable(false)
                    // Code 5 in the listener selects the service screen's handling of the status.
                    okButton.setOnClickListener(
                        KitchenUserActivityClickListener(
                            5,
                            serviceUserActivity,
                            syncStatus
                        )
                    )
                    serviceUserActivity.isAlerted = true
                    if (!serviceUserActivity.isFinishing()) {
                        dialog.show()
                    }
                } catch (e: Exception) {
                    // Only a fixed message is logged; the exception itself is dropped.
                    ServiceUserActivity.log.error("Dialog Error showing dialog ServiceUser")
                }
                return
            }
            11 -> {
                // Same idle check as branch 7, but the task's outer reference must be a
                // ServiceUserActivity even though the task type belongs to CashierUserActivity; a
                // different outer class fails the cast.
                val screenSaverTask = first as CashierUserActivity.ScreenSaverTimerTask
                val sharedPreferences = second as SharedPreferences
                val serviceUserActivity = screenSaverTask.outer as ServiceUserActivity
                // Same rule as branch 7: measure idle time only while the saver reports focus and
                // a click time exists.
                if (CashRegisterScreenSaver.isFocused && AppData.lastClickTime != 0L) {
                    if (System.currentTimeMillis() - AppData.lastClickTime > sharedPreferences.getLong(
                            "editText_time",
                            300000L
                        )
                        && sharedPreferences.getBoolean("screen_saver", true)
                    ) {
                        // Stops the service screen's own static timer, not the cashier's, before
                        // the saver starts; the !! throws if it was never set.
                        ServiceUserActivity.timer!!.cancel()
                        ServiceUserActivity.timer!!.purge()
                        serviceUserActivity.startActivity(
                            Intent(
                                serviceUserActivity.getApplicationContext(),
                                CashRegisterScreenSaver::class.java
                            )
                        )
                    }
                } else {
                    // Restarts idle measurement from now, as in branch 7.
                    AppData.lastClickTime = System.currentTimeMillis()
                }
                return
            }
            12 -> {
                // Starts a subscription purchase from the waiter subscription screen.
                val waiterPlaySubscriptionAcitivity = first as WaiterPlaySubscriptionAcitivity
                val billingProduct = second as BillingProduct
                // The !! throws if no billing operator instance can be obtained; the instance is
                // stored on the activity so later code can reach it.
                val billingOperatorInstance = BillingOperator.getBillingOperatorInstance(
                    waiterPlaySubscriptionAcitivity.getApplicationContext(),
                    waiterPlaySubscriptionAcitivity
                )!!
                waiterPlaySubscriptionAcitivity.billingOperator = billingOperatorInstance
                // get() blocks until the connection attempt finishes. The purchase flow opens only
                // when errorOccured is false and result is true; a null errorOccured throws at the
                // !!, and a failed connection shows nothing.
                var compatFuture = billingOperatorInstance.startBillingClientConnection(
                    waiterPlaySubscriptionAcitivity.getApplicationContext(),
                    waiterPlaySubscriptionAcitivity
                )
                if (!compatFuture.get()!!.errorOccured!! && compatFuture.get()!!.result == true) {
                    // offerIndexId is cast to Int, so a product without an index fails here.
                    val launchFlowParam = waiterPlaySubscriptionAcitivity.billingOperator!!.launchFlowParam(
                        waiterPlaySubscriptionAcitivity, billingProduct,
                        billingProduct.offerIndexId as Int
                    )
                    // Compared with == true, so a null errorOccured counts as success here, unlike
                    // branches 20 and 21, which apply !! to it. On success this branch does
                    // nothing more.
                    if (launchFlowParam.get()!!.errorOccured == true) {
                        Toast.makeText(
                            waiterPlaySubscriptionAcitivity.getApplicationContext(),
                            launchFlowParam.get()!!.message,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }
                return
            }
            13 -> {
                // Waiter screen version of the sync notice in branch 6; its OK listener is built
                // with code 7.
                val waiterUserActivity = first as WaiterUserActivity
                val syncStatus = second as String
                val builder = AlertDialog.Builder(waiterUserActivity, R.style.AlertDialogTheme)
                val dialogView =
                    waiterUserActivity.getLayoutInflater().inflate(R.layout.dialog_1button, null)
                builder.setView(dialogView)
                val messageView = dialogView.findViewById<TextView>(R.id.txtMessage)
                val okButton = dialogView.findViewById<Button>(R.id.confirm_button)
                okButton.setText(LoginActivity.getStringResources().getString(R.string.ok))
                // The same four-to-two status mapping; other values keep the layout's text.
                if (syncStatus == "CurrentUserSyncUpdate") {
                    messageView.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncUpdate))
                } else if (syncStatus == "CurrentUserSyncDelete") {
                    messageView.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncDelete))
                } else if (syncStatus == "CurrentUserSyncUpdateMailChanged") {
                    messageView.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncUpdate))
                } else if (syncStatus == "CurrentUserSyncDeleteMailLogged") {
                    messageView.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncDelete))
                }
                try {
                    val dialog = builder.create()
                    dialog.setCancelable(false)
                    // Code 7 in the listener selects the waiter screen's handling of the status.
                    okButton.setOnClickListener(
                        KitchenUserActivityClickListener(
                            7,
                            waiterUserActivity,
                            syncStatus
                        )
                    )
                    waiterUserActivity.isAlerted = true
                    if (!waiterUserActivity.isFinishing()) {
                        dialog.show()
                    }
                } catch (e: Exception) {
                    // Only a fixed message is logged; the exception itself is dropped.
                    WaiterUserActivity.log.error("Dialog Error showing dialog Waiter")
                }
                return
            }
            14 -> {
                // Settles several orders at once from the customer detail screen.
                val customerDetailActivity = first as CustomerDetailActivity
                val orders = second as ArrayList<Order>
                // The payments entered must cover the debt. Example: debt 100 with cash 60 and
                // credit 40 passes, since 100 <= 100; debt 100.01 with the same payments shows
                // Error9.
                if (customerDetailActivity.debtAmount <= customerDetailActivity.cashPaymentAmount + customerDetailActivity.creditPaymentAmount) {
                    val it = orders.iterator()
                    // Every order gets a "Multi" payment before the screen is cleared and the
                    // completion dialog opens. Clearing first would run orderCompleteDialog on an
                    // empty payment screen. If a payment could not be saved, the error shows instead.
                    var saved = true
                    // setPayments is called before the && so every order is attempted even after
                    // one fails; with the operands swapped, the first false would skip all later
                    // orders.
                    while (it.hasNext()) {
                        saved = customerDetailActivity.setPayments(
                            it.next(),
                            "Multi"
                        ) && saved
                    }
                    // With an empty order list the loop never runs, saved stays true, and the
                    // screen is cleared and the completion dialog shown anyway.
                    if (saved) {
                        customerDetailActivity.clearPaymentScreen()
                        customerDetailActivity.orderCompleteDialog()
                    } else {
                        GuiUtil.showAlert(
                            customerDetailActivity,
                            LoginActivity.getStringResources().getString(R.string.some_error_on_try)
                        )
                    }
                } else {
                    // Shown when the payments fall short; no order is touched in that case.
                    GuiUtil.showAlert(
                        customerDetailActivity,
                        LoginActivity.getStringResources().getString(R.string.Error9)
                    )
                }
                return
            }
            15 -> {
                val customerDetailActivity = first as CustomerDetailActivity
                // Shows a dialog that was prepared elsewhere, once it is clear the activity is not
                // finishing.
                val alertDialog = second as AlertDialog
                if (!customerDetailActivity.isFinishing()) {
                    alertDialog.show()
                }
                return
            }
            16 -> {
                val customerDetailActivity = first as CustomerDetailActivity
                // Plays the completed animation from raw resources into the given view.
                val imageView = second as ImageView
                if (!customerDetailActivity.isFinishing()) {
                    // Glide is bound to the activity, so the load follows the activity's
                    // lifecycle; it is skipped when the activity is finishing.
                    Glide.with(customerDetailActivity).load(R.raw.completed).into(imageView)
                }
                return
            }
            17 -> {
                // Fragment version of branch 16; requireActivity throws IllegalStateException if
                // the fragment is no longer attached.
                val tableRezervationFragment = first as TableRezervationFragment
                val imageView = second as ImageView
                if (!tableRezervationFragment.requireActivity().isFinishing()) {
                    Glide.with(tableRezervationFragment.requireActivity()).load(R.raw.completed).into(imageView)
                }
                return
            }
            18 -> {
                // Fragment version of branch 15, with the same requireActivity rule.
                val tableRezervationFragment = first as TableRezervationFragment
                val alertDialog = second as AlertDialog
                if (!tableRezervationFragment.requireActivity().isFinishing()) {
                    alertDialog.show()
                }
                return
            }
            19 -> {
                // Passes the payment model to FirebaseUtil, built from the fragment's context,
                // which may be null if the fragment is detached.
                val paymentFragment = first as PaymentFragment
                val firebaseModelPayment = second as FirebaseModelPayment
                FirebaseUtil<Any>(paymentFragment.context).updatePaymentActivation(firebaseModelPayment)
                return
            }
            20 -> {
                // Purchase flow for the BuPos market splash. It follows branch 12, but uses the
                // fragment's context and activity and ends by messaging the fragment's handler.
                val serviceMarketSplashFragmentBuPos = first as ServiceMarketSplashFragmentBuPos
                val billingProduct2 = second as BillingProduct
                // The !! on context and activity throws if the fragment is detached when this
                // runs.
                serviceMarketSplashFragmentBuPos.billingOperator =
                    BillingOperator.getBillingOperatorInstance(
                        serviceMarketSplashFragmentBuPos.getContext()!!,
                        serviceMarketSplashFragmentBuPos.getActivity()!!
                    )!!
                // get() blocks until the connection attempt completes; a failed or null result
                // skips the purchase silently.
                var compatFuture2 = serviceMarketSplashFragmentBuPos.billingOperator.startBillingClientConnection(
                    serviceMarketSplashFragmentBuPos.getContext(),
                    serviceMarketSplashFragmentBuPos.getActivity()
                )
                if (!compatFuture2.get()!!.errorOccured!! && compatFuture2.get()!!.result == true) {
                    // offerIndexId is cast to Int, so a product without an index fails here.
                    val launchFlowParam2 = serviceMarketSplashFragmentBuPos.billingOperator.launchFlowParam(serviceMarketSplashFragmentBuPos.getActivity(), billingProduct2, billingProduct2.offerIndexId as Int)
                    // Here errorOccured is unwrapped with !!, so a null flag throws, unlike branch
                    // 12.
                    if (launchFlowParam2.get()!!.errorOccured!!) {
                        Toast.makeText(serviceMarketSplashFragmentBuPos.getContext(), launchFlowParam2.get()!!.message, Toast.LENGTH_LONG).show()
                    } else {
                        launchFlowParam2.get()!!
                        // The bundle carries null under "serializableObj"; the message is built
                        // fresh for each send because a Message cannot be queued twice.
                        val message = Message()
                        val bundle8 = Bundle()
                        bundle8.putSerializable("serializableObj", null as Serializable?)
                        message.data = bundle8
                        serviceMarketSplashFragmentBuPos.handler.sendMessage(message)
                    }
                }
                return
            }
            21 -> {
                // Repos market splash version of branch 20, with the same steps and rules.
                val serviceMarketSplashFragmentRepos = first as ServiceMarketSplashFragmentRepos
                val billingProduct3 = second as BillingProduct
                // Same !! rules as branch 20: a detached fragment or a missing operator throws
                // here.
                serviceMarketSplashFragmentRepos.billingOperator =
                    BillingOperator.getBillingOperatorInstance(
                        serviceMarketSplashFragmentRepos.getContext()!!,
                        serviceMarketSplashFragmentRepos.getActivity()!!
                    )!!
                var compatFuture3 = serviceMarketSplashFragmentRepos.billingOperator.startBillingClientConnection(
                    serviceMarketSplashFragmentRepos.getContext(),
                    serviceMarketSplashFragmentRepos.getActivity()
                )
                // The purchase flow opens only after a successful connection; errorOccured must
                // not be null.
                if (!compatFuture3.get()!!.errorOccured!! && compatFuture3.get()!!.result == true) {
                    val launchFlowParam3 = serviceMarketSplashFragmentRepos.billingOperator.launchFlowParam(serviceMarketSplashFragmentRepos.getActivity(), billingProduct3, billingProduct3.offerIndexId as Int)
                    if (launchFlowParam3.get()!!.errorOccured!!) {
                        Toast.makeText(
                            serviceMarketSplashFragmentRepos.getContext(),
                            launchFlowParam3.get()!!.message, Toast.LENGTH_LONG
                        )
                            .show()
                    } else {
                        launchFlowParam3.get()!!
                        val message2 = Message()
                        val bundle9 = Bundle()
                        bundle9.putSerializable("serializableObj", null as Serializable?)
                        message2.data = bundle9
                        // As in branch 20, a Message whose bundle holds null under
                        // "serializableObj" goes to the fragment's handler.
                        serviceMarketSplashFragmentRepos.handler.sendMessage(message2)
                    }
                }
                return
            }
            25 -> {
                // General form of branch 15 for any Activity.
                val activity = first as Activity
                val alertDialog = second as AlertDialog
                // Skips showing when the activity is finishing, since its window can no longer
                // host a dialog.
                if (!activity.isFinishing()) {
                    alertDialog.show()
                }
                return
            }
            26 -> {
                // Builds the Excel report for the fragment's date range, then hands the result to
                // DialogTaskDoneRunnable together with the dialog.
                val reportFragment = first as ReportFragment
                val alertDialog = second as AlertDialog
                // The flag stops a second export while one is in progress; DialogTaskDoneRunnable's 14 clears it
                // when the export is done.
                if (!reportFragment.isExcelFileCreating.get()) {
                    // The flag is set before any work starts, so a second call that arrives during
                    // the export sees it set and does nothing.
                    reportFragment.isExcelFileCreating.set(true)
                    // Stays null if the export fails, and is passed on that way.
                    var filePath: String? = null
                    try {
                        ReportFragment.log.info("ReportFragment-> dosya oluşturuluyor")
                        // the orders of the report's range, as the share button reads them
                        val orders = ArrayList<Order>(ReportCloudTableDaoImpl.getOrdersByDate(reportFragment.beginCalendar.time, reportFragment.endCalendar.time))
                        // orderList is changed only on the main thread; the lambda uses the local
                        // copy, so the export below reads a list the UI cannot change while it
                        // runs.
                        reportFragment.requireActivity().runOnUiThread {
                            reportFragment.orderList.clear()
                            reportFragment.orderList.addAll(orders)
                        }
                        // The cast requires the fragment's reportService to be a
                        // ReportServiceImpl; the returned path is passed to the done runnable.
                        filePath = (reportFragment.reportService as ReportServiceImpl).createExcelReport(
                            orders,
                            reportFragment.beginCalendar,
                            reportFragment.endCalendar,
                            reportFragment.requireContext()
                        )
                    } catch (e: ReposException) {
                        // A ReposException is recorded, and the done runnable below still runs
                        // with filePath null.
                        ReportFragment.logger.recordException(
                            "onCreateView",
                            Util.getErrorMsg(e), e
                        )
                    }
                    // Queued after the list update, so orderList is refilled before the done step
                    // runs.
                    reportFragment.requireActivity()
                        .runOnUiThread(DialogTaskDoneRunnable(reportFragment, 14, alertDialog, filePath))
                }
                return
            }
            27 -> {
                // Refreshes the table management screen after a change to the named table.
                val tableManagementFragment = first as TableManagementFragment
                val tableName = second as String
                // Leaves at once if the fragment is detached or its view is gone, since
                // cleanScreen and the adapter need a live view.
                if (!tableManagementFragment.isAdded || tableManagementFragment.getView() == null) {
                    return
                }
                // For the meal table only the current screen is cleared and the pager adapter is
                // told its data changed; this is skipped when there is no pager or adapter.
                if (tableName == Constants.TableName.MEALTABLE.description) {
                    tableManagementFragment.cleanScreen()
                    val viewPager = tableManagementFragment.mViewPager
                    if (viewPager != null && viewPager.getAdapter() != null) {
                        tableManagementFragment.mViewPager.getAdapter()!!.notifyDataSetChanged()
                        return
                    }
                    return
                }
                // For a table category change the container is given a new
                // TableManagementFragment, and this instance is cleared and refreshed as well.
                if (tableName == Constants.TableName.TABLECATEGORY.description) {
                    if (tableManagementFragment.getActivity() != null) {
                        // The replace is committed only while the fragment still has an activity;
                        // the two calls after it run in either case.
                        val supportFragmentManager = tableManagementFragment.requireActivity()
                            .getSupportFragmentManager()
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.frame_container, TableManagementFragment()).commit()
                    }
                    tableManagementFragment.cleanScreen()
                    tableManagementFragment.refreshScreen()
                    return
                }
                // Any other table name changes nothing.
                return
            }
            28 -> {
                // Loads the notification image for the messaging service.
                val firebaseMsgService = first as FirebaseMsgService
                val imageView = second as ImageView
                // The callback sends the notification once the image has been loaded into the view
                val imageCallback = QuickOrderCartPresenter(firebaseMsgService, 15, imageView, false)
                // Picasso loads DoubleHelper.imageUrl into the view; on success the callback built
                // with code 15 reaches the else branch below.
                Picasso.get()
                    .load(DoubleHelper.imageUrl)
                    .into(imageView, imageCallback)
                return
            }
            else -> {
                // Second step of branch 28: the image is already in the view and is read back as a
                // bitmap.
                val imageCallback = first as QuickOrderCartPresenter
                val imageView = second as ImageView
                // The cast requires a BitmapDrawable in the view; no drawable or another type
                // throws here.
                val imageBitmap = (imageView.getDrawable() as BitmapDrawable).bitmap
                // The notification is sent only when title, content and imageUrl are all set; the
                // cast requires zzc to be the FirebaseMsgService.
                if (DoubleHelper.title != null && DoubleHelper.content != null && DoubleHelper.imageUrl != null) {
                    (imageCallback.zzc as FirebaseMsgService).sendNotification(imageBitmap)
                }
                return
            }
        }
    }
}
