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

import com.android.billingclient.api.zzcl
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
     * Each branch casts first and second to the types it expects, so a classId paired with the
     * wrong values throws ClassCastException when the task runs. Every branch returns, so at most
     * one branch runs per call.
     */
    override fun run() {
        when (classId) {
            0 -> {
                val loginActivity = first as LoginActivity
                val alertDialog = second as AlertDialog
                // The previous dialog is dismissed before the new-password dialog is built, so the
                // two are never on screen together.
                alertDialog.dismiss()
                val inflate: View
                // Tablet screens get the larger layout variant. Both variants must contain every
                // view id looked up below, or findViewById returns null and the next call throws.
                if (!ScreenOrientationManager.isScreenSetForTablet) {
                    inflate = loginActivity.getLayoutInflater().inflate(R.layout.dialog_change_password_material, null as ViewGroup?)
                } else {
                    inflate = loginActivity.getLayoutInflater().inflate(R.layout.dialog_change_password_material_big, null as ViewGroup?)
                }
                val builder = AlertDialog.Builder(loginActivity, R.style.AlertDialogTheme)
                builder.setView(inflate)
                val textView = inflate.findViewById<TextView>(R.id.txtMessage)
                val linearLayout = inflate.findViewById<LinearLayout>(R.id.llCurrentPass)
                val editText = inflate.findViewById<EditText>(R.id.txtNewPassword)
                val editText2 = inflate.findViewById<EditText>(R.id.txtNewPassword2)
                val button = inflate.findViewById<Button>(R.id.confirm_button)
                val button2 = inflate.findViewById<Button>(R.id.cancel_button)
                val button3 = inflate.findViewById<Button>(R.id.btnmidle)
                textView.setText(loginActivity.getString(R.string.forgot_password_create_new_password_title))
                // The current-password row and the middle button are hidden, leaving only the two
                // new-password fields with OK and Cancel.
                linearLayout.visibility = View.GONE
                button3.visibility = View.GONE
                button.setText(loginActivity.getString(R.string.ok))
                button2.setText(loginActivity.getString(R.string.cancel))
                val create = builder.create()
                // The dismiss listener runs however the dialog closes, whether through cancel,
                // confirm, or the back key.
                create.setOnDismissListener(LoginActivityLambda33(loginActivity, 1))
                button2.setOnClickListener(LoginActivityLambda5(create, 11))
                // The confirm listener receives both password fields and the dialog itself.
                val confirmListener: View.OnClickListener = ReviewRatingClickListener(loginActivity, editText, editText2, create, 1)
                button.setOnClickListener(confirmListener)
                create.show()
                return
            }
            // classIds 1-4 (Firestore's private client and activity-scope internals) and 22-24
            // (the quick order's connection-lost dialog and barcode scanner of another version)
            // stand in LoginActivityLambda36LibraryBranches.kt, out of the build.
            5 -> {
                val cashierUserActivity = first as CashierUserActivity
                val e = second as Throwable
                // The throwable's message may be null, and it is passed through to the alert
                // unchanged.
                GuiUtil.showAlert(cashierUserActivity, e.message)
                return
            }
            6 -> {
                val cashierUserActivity2 = first as CashierUserActivity
                val str = second as String
                val builder2 = AlertDialog.Builder(cashierUserActivity2, R.style.AlertDialogTheme)
                val inflate2 =
                    cashierUserActivity2.getLayoutInflater().inflate(R.layout.dialog_1button, null)
                builder2.setView(inflate2)
                val textView2 = inflate2.findViewById<TextView>(R.id.txtMessage)
                val button4 = inflate2.findViewById<Button>(R.id.confirm_button)
                button4.setText(LoginActivity.getStringResources().getString(R.string.ok))
                // Four status strings map to two messages. The MailChanged and MailLogged variants
                // reuse the plain update and delete texts. Any other string leaves the layout's
                // default message.
                if (str == "CurrentUserSyncUpdate") {
                    textView2.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncUpdate))
                } else if (str == "CurrentUserSyncDelete") {
                    textView2.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncDelete))
                } else if (str == "CurrentUserSyncUpdateMailChanged") {
                    textView2.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncUpdate))
                } else if (str == "CurrentUserSyncDeleteMailLogged") {
                    textView2.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncDelete))
                }
                try {
                    val create2 = builder2.create()
                    // The dialog cannot be cancelled, so pressing OK, which runs
                    // KitchenUserActivityLambda8 with the same status string, is the only way to
                    // close it.
                    create2.setCancelable(false)
                    button4.setOnClickListener(
                        KitchenUserActivityLambda8(
                            3,
                            cashierUserActivity2,
                            str
                        )
                    )
                    // isAlerted is set before the finishing check, so it stays true even when the
                    // dialog is never shown.
                    cashierUserActivity2.isAlerted = true
                    // Showing a dialog for a finishing activity can throw. The catch below only
                    // logs, so the alert is dropped.
                    if (!cashierUserActivity2.isFinishing()) {
                        create2.show()
                    }
                } catch (e2: Exception) {
                    CashierUserActivity.log.error("Dialog Error showing dialog Cashier")
                }
                return
            }
            7 -> {
                val screenSaverTask = first as CashierUserActivity.ScreenSaverTimerTask
                val sharedPreferences = second as SharedPreferences
                val cashierUserActivity3 = screenSaverTask.outer as CashierUserActivity
                // The idle check runs only when CashRegisterScreenSaver.isFocused is true and a
                // click time exists. Otherwise lastClickTime is reset to now, so a zero value
                // starts the idle clock instead of counting as idle since the epoch.
                if (CashRegisterScreenSaver.isFocused && AppData.lastClickTime != 0L) {
                    // With the default of 300000 ms, a last click at 10:00:00.000 launches the
                    // saver on the first tick after 10:05:00.000, but only while the
                    // "screen_saver" preference is true (its default).
                    if (System.currentTimeMillis() - AppData.lastClickTime > sharedPreferences.getLong(
                            "editText_time",
                            300000L
                        )
                        && sharedPreferences.getBoolean("screen_saver", true)
                    ) {
                        // The timer is cancelled and purged before the saver starts, so later
                        // ticks cannot launch another saver on top of this one.
                        CashierUserActivity.timer!!.cancel()
                        CashierUserActivity.timer!!.purge()
                        cashierUserActivity3.startActivity(
                            Intent(
                                cashierUserActivity3.getApplicationContext(),
                                CashRegisterScreenSaver::class.java
                            )
                        )
                    }
                } else {
                    AppData.lastClickTime = System.currentTimeMillis()
                }
                return
            }
            8 -> {
                val kitchenUserActivity = first as KitchenUserActivity
                val str2 = second as String
                val builder3 = AlertDialog.Builder(kitchenUserActivity, R.style.AlertDialogTheme)
                val inflate3 =
                    kitchenUserActivity.getLayoutInflater().inflate(R.layout.dialog_1button, null)
                builder3.setView(inflate3)
                val textView3 = inflate3.findViewById<TextView>(R.id.txtMessage)
                val button5 = inflate3.findViewById<Button>(R.id.confirm_button)
                button5.setText(LoginActivity.getStringResources().getString(R.string.ok))
                if (str2 == "CurrentUserSyncUpdate") {
                    textView3.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncUpdate))
                } else if (str2 == "CurrentUserSyncDelete") {
                    textView3.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncDelete))
                } else if (str2 == "CurrentUserSyncUpdateMailChanged") {
                    textView3.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncUpdate))
                } else if (str2 == "CurrentUserSyncDeleteMailLogged") {
                    textView3.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncDelete))
                }
                try {
                    val create3 = builder3.create()
                    create3.setCancelable(false)
                    button5.setOnClickListener(
                        KitchenUserActivityLambda8(
                            4,
                            kitchenUserActivity,
                            str2
                        )
                    )
                    kitchenUserActivity.isAlerted = true
                    if (!kitchenUserActivity.isFinishing()) {
                        create3.show()
                    }
                } catch (e3: Exception) {
                    KitchenUserActivity.log.error("Dialog Error showing dialog Kitchen")
                }
                return
            }
            9 -> {
                val serviceUserActivity = first as ServiceUserActivity
                val e4 = second as Throwable
                GuiUtil.showAlert(serviceUserActivity, e4.message)
                return
            }
            10 -> {
                val serviceUserActivity2 = first as ServiceUserActivity
                val str3 = second as String
                val builder4 = AlertDialog.Builder(serviceUserActivity2, R.style.AlertDialogTheme)
                val inflate4 =
                    serviceUserActivity2.getLayoutInflater().inflate(R.layout.dialog_1button, null)
                builder4.setView(inflate4)
                val textView4 = inflate4.findViewById<TextView>(R.id.txtMessage)
                val button6 = inflate4.findViewById<Button>(R.id.confirm_button)
                button6.setText(LoginActivity.getStringResources().getString(R.string.ok))
                if (str3 == "CurrentUserSyncUpdate") {
                    textView4.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncUpdate))
                } else if (str3 == "CurrentUserSyncDelete") {
                    textView4.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncDelete))
                } else if (str3 == "CurrentUserSyncUpdateMailChanged") {
                    textView4.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncUpdate))
                } else if (str3 == "CurrentUserSyncDeleteMailLogged") {
                    textView4.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncDelete))
                }
                try {
                    val create4 = builder4.create()
                    create4.setCancelable(false)
                    button6.setOnClickListener(
                        KitchenUserActivityLambda8(
                            5,
                            serviceUserActivity2,
                            str3
                        )
                    )
                    serviceUserActivity2.isAlerted = true
                    if (!serviceUserActivity2.isFinishing()) {
                        create4.show()
                    }
                } catch (e5: Exception) {
                    ServiceUserActivity.log.error("Dialog Error showing dialog ServiceUser")
                }
                return
            }
            11 -> {
                val screenSaverTask2 = first as CashierUserActivity.ScreenSaverTimerTask
                val sharedPreferences2 = second as SharedPreferences
                val serviceUserActivity3 = screenSaverTask2.outer as ServiceUserActivity
                // This is the same idle rule as the cashier branch, but the outer activity is a
                // ServiceUserActivity and ServiceUserActivity.timer is the one cancelled.
                if (CashRegisterScreenSaver.isFocused && AppData.lastClickTime != 0L) {
                    if (System.currentTimeMillis() - AppData.lastClickTime > sharedPreferences2.getLong(
                            "editText_time",
                            300000L
                        )
                        && sharedPreferences2.getBoolean("screen_saver", true)
                    ) {
                        ServiceUserActivity.timer!!.cancel()
                        ServiceUserActivity.timer!!.purge()
                        serviceUserActivity3.startActivity(
                            Intent(
                                serviceUserActivity3.getApplicationContext(),
                                CashRegisterScreenSaver::class.java
                            )
                        )
                    }
                } else {
                    AppData.lastClickTime = System.currentTimeMillis()
                }
                return
            }
            12 -> {
                val waiterPlaySubscriptionAcitivity = first as WaiterPlaySubscriptionAcitivity
                val billingProduct = second as BillingProduct
                val billingOperatorInstance = BillingOperator.getBillingOperatorInstance(
                    waiterPlaySubscriptionAcitivity.getApplicationContext(),
                    waiterPlaySubscriptionAcitivity
                )!!
                waiterPlaySubscriptionAcitivity.billingOperator = billingOperatorInstance
                var compatFuture = billingOperatorInstance.startBillingClientConnection(
                    waiterPlaySubscriptionAcitivity.getApplicationContext(),
                    waiterPlaySubscriptionAcitivity
                )
                // errorOccured must be false and result true before the purchase flow starts. A
                // null errorOccured makes !! throw.
                if (!compatFuture.get()!!.errorOccured!! && compatFuture.get()!!.result == true) {
                    val launchFlowParam = waiterPlaySubscriptionAcitivity.billingOperator!!.launchFlowParam(
                        waiterPlaySubscriptionAcitivity, billingProduct,
                        billingProduct.offerIndexId as Int
                    )
                    // A failed launch is reported only by a long toast carrying the operator's
                    // message.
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
                val waiterUserActivity = first as WaiterUserActivity
                val str4 = second as String
                val builder5 = AlertDialog.Builder(waiterUserActivity, R.style.AlertDialogTheme)
                val inflate5 =
                    waiterUserActivity.getLayoutInflater().inflate(R.layout.dialog_1button, null)
                builder5.setView(inflate5)
                val textView5 = inflate5.findViewById<TextView>(R.id.txtMessage)
                val button7 = inflate5.findViewById<Button>(R.id.confirm_button)
                button7.setText(LoginActivity.getStringResources().getString(R.string.ok))
                if (str4 == "CurrentUserSyncUpdate") {
                    textView5.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncUpdate))
                } else if (str4 == "CurrentUserSyncDelete") {
                    textView5.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncDelete))
                } else if (str4 == "CurrentUserSyncUpdateMailChanged") {
                    textView5.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncUpdate))
                } else if (str4 == "CurrentUserSyncDeleteMailLogged") {
                    textView5.setText(LoginActivity.getStringResources().getString(R.string.currentUserSyncDelete))
                }
                try {
                    val create5 = builder5.create()
                    create5.setCancelable(false)
                    button7.setOnClickListener(
                        KitchenUserActivityLambda8(
                            7,
                            waiterUserActivity,
                            str4
                        )
                    )
                    waiterUserActivity.isAlerted = true
                    if (!waiterUserActivity.isFinishing()) {
                        create5.show()
                    }
                } catch (e6: Exception) {
                    WaiterUserActivity.log.error("Dialog Error showing dialog Waiter")
                }
                return
            }
            14 -> {
                val customerDetailActivity = first as CustomerDetailActivity
                val arrayList = second as ArrayList<Order>
                // Payment goes ahead only when cash plus credit covers the debt. For example, debt
                // 100 with cash 60 and credit 40 proceeds, while cash 30 and credit 40 shows
                // Error9 and records nothing.
                if (customerDetailActivity.debtAmount <= customerDetailActivity.cashPaymentAmount + customerDetailActivity.creditPaymentAmount) {
                    val it = arrayList.iterator()
                    // Every order gets a "Multi" payment before the screen is cleared and the
                    // completion dialog opens. Clearing first would run orderCompleteDialog on an
                    // empty payment screen.
                    while (it.hasNext()) {
                        customerDetailActivity.setPayments(
                            it.next() as Order,
                            "Multi"
                        )
                    }
                    customerDetailActivity.clearPaymentScreen()
                    customerDetailActivity.orderCompleteDialog()
                } else {
                    GuiUtil.showAlert(
                        customerDetailActivity,
                        LoginActivity.getStringResources().getString(R.string.Error9)
                    )
                }
                return
            }
            15 -> {
                val customerDetailActivity2 = first as CustomerDetailActivity
                val alertDialog2 = second as AlertDialog
                // The dialog is shown only while the activity is not finishing.
                if (!customerDetailActivity2.isFinishing()) {
                    alertDialog2.show()
                }
                return
            }
            16 -> {
                val customerDetailActivity3 = first as CustomerDetailActivity
                val imageView = second as ImageView
                // The completion animation is loaded only while the activity is alive, because
                // Glide rejects requests for a destroyed activity.
                if (!customerDetailActivity3.isFinishing()) {
                    Glide.with(customerDetailActivity3).load(R.raw.completed).into(imageView)
                }
                return
            }
            17 -> {
                val tableRezervationFragment = first as TableRezervationFragment
                val imageView2 = second as ImageView
                // requireActivity throws if the fragment is no longer attached, so the finishing
                // check cannot protect a detached fragment.
                if (!tableRezervationFragment.requireActivity().isFinishing()) {
                    Glide.with(tableRezervationFragment.requireActivity()).load(R.raw.completed).into(imageView2)
                }
                return
            }
            18 -> {
                val tableRezervationFragment2 = first as TableRezervationFragment
                val alertDialog3 = second as AlertDialog
                if (!tableRezervationFragment2.requireActivity().isFinishing()) {
                    alertDialog3.show()
                }
                return
            }
            19 -> {
                val paymentFragment = first as PaymentFragment
                val firebaseModelPayment = second as FirebaseModelPayment
                // A new FirebaseUtil is built from the fragment's context on every call.
                FirebaseUtil<Any>(paymentFragment.context).updatePaymentActivation(firebaseModelPayment)
                return
            }
            20 -> {
                val serviceMarketSplashFragmentBuPos = first as ServiceMarketSplashFragmentBuPos
                val billingProduct2 = second as BillingProduct
                // getContext() and getActivity() are forced non-null, so this branch throws if the
                // fragment is detached.
                serviceMarketSplashFragmentBuPos.billingOperator =
                    BillingOperator.getBillingOperatorInstance(
                        serviceMarketSplashFragmentBuPos.getContext()!!,
                        serviceMarketSplashFragmentBuPos.getActivity()!!
                    )!!
                var compatFuture2 = serviceMarketSplashFragmentBuPos.billingOperator.startBillingClientConnection(
                    serviceMarketSplashFragmentBuPos.getContext(),
                    serviceMarketSplashFragmentBuPos.getActivity()
                )
                // The connection must report no error and a true result before the purchase flow
                // starts.
                if (!compatFuture2.get()!!.errorOccured!! && compatFuture2.get()!!.result == true) {
                    val launchFlowParam2 = serviceMarketSplashFragmentBuPos.billingOperator.launchFlowParam(serviceMarketSplashFragmentBuPos.getActivity(), billingProduct2, billingProduct2.offerIndexId as Int)
                    if (launchFlowParam2.get()!!.errorOccured!!) {
                        Toast.makeText(serviceMarketSplashFragmentBuPos.getContext(), launchFlowParam2.get()!!.message, Toast.LENGTH_LONG).show()
                    } else {
                        launchFlowParam2.get()!!
                        // On a successful launch, the handler receives a message whose
                        // "serializableObj" entry is null.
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
                val serviceMarketSplashFragmentRepos = first as ServiceMarketSplashFragmentRepos
                val billingProduct3 = second as BillingProduct
                serviceMarketSplashFragmentRepos.billingOperator =
                    BillingOperator.getBillingOperatorInstance(
                        serviceMarketSplashFragmentRepos.getContext()!!,
                        serviceMarketSplashFragmentRepos.getActivity()!!
                    )!!
                var compatFuture3 = serviceMarketSplashFragmentRepos.billingOperator.startBillingClientConnection(
                    serviceMarketSplashFragmentRepos.getContext(),
                    serviceMarketSplashFragmentRepos.getActivity()
                )
                // The steps are the same as for the BuPos splash fragment, but they use this
                // fragment's own billingOperator and handler.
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
                        serviceMarketSplashFragmentRepos.handler.sendMessage(message2)
                    }
                }
                return
            }
            25 -> {
                val activity2 = first as Activity
                val alertDialog5 = second as AlertDialog
                // The dialog is shown only while the activity is not finishing.
                if (!activity2.isFinishing()) {
                    alertDialog5.show()
                }
                return
            }
            26 -> {
                val reportFragment = first as ReportFragment
                val alertDialog7 = second as AlertDialog
                // The flag stops a second export while one is in progress; DialogTaskDoneRunnable's 14 clears it
                // when the export is done.
                if (!reportFragment.isExcelFileCreating.get()) {
                    reportFragment.isExcelFileCreating.set(true)
                    var filePath: String? = null
                    try {
                        ReportFragment.log.info("ReportFragment-> dosya oluşturuluyor")
                        // the orders of the report's range, as the share button reads them
                        val orders = ArrayList<Order>(ReportCloudTableDaoImpl.getOrdersByDate(reportFragment.beginCalendar.time, reportFragment.endCalendar.time))
                        reportFragment.requireActivity().runOnUiThread {
                            reportFragment.orderList.clear()
                            reportFragment.orderList.addAll(orders)
                        }
                        filePath = (reportFragment.reportService as ReportServiceImpl).createExcelReport(
                            orders,
                            reportFragment.beginCalendar,
                            reportFragment.endCalendar,
                            reportFragment.requireContext()
                        )
                    } catch (e9: ReposException) {
                        ReportFragment.logger.recordException(
                            "onCreateView",
                            Util.getErrorMsg(e9) as String, e9
                        )
                    }
                    // The dialog and the file path are handed to the UI thread, because the export
                    // may run on a background thread.
                    reportFragment.requireActivity()
                        .runOnUiThread(DialogTaskDoneRunnable(reportFragment, 14, alertDialog7, filePath))
                }
                return
            }
            27 -> {
                val tableManagementFragment = first as TableManagementFragment
                val str5 = second as String
                // A detached fragment or one without a view is left alone, because the refresh
                // calls below touch its views.
                if (!tableManagementFragment.isAdded || tableManagementFragment.getView() == null) {
                    return
                }
                // For the meal table, the pager adapter is refreshed only if both the pager and
                // its adapter exist.
                if (str5 == Constants.TableName.MEALTABLE.description) {
                    tableManagementFragment.cleanScreen()
                    val viewPager = tableManagementFragment.mViewPager
                    if (viewPager != null && viewPager.getAdapter() != null) {
                        tableManagementFragment.mViewPager.getAdapter()!!.notifyDataSetChanged()
                        return
                    }
                    return
                }
                // For the table category, a fresh TableManagementFragment replaces the one in
                // frame_container. The current instance is still cleaned and refreshed after the
                // commit. Any other table name does nothing.
                if (str5 == Constants.TableName.TABLECATEGORY.description) {
                    if (tableManagementFragment.getActivity() != null) {
                        val supportFragmentManager = tableManagementFragment.requireActivity()
                            .getSupportFragmentManager()
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.frame_container, TableManagementFragment()).commit()
                    }
                    tableManagementFragment.cleanScreen()
                    tableManagementFragment.refreshScreen()
                    return
                }
                return
            }
            28 -> {
                val firebaseMsgService = first as FirebaseMsgService
                val imageView3 = second as ImageView
                // The callback sends the notification once the image has been loaded into the view
                val imageCallback = zzcl(firebaseMsgService, 15, imageView3, false)
                // The image comes from DoubleHelper.imageUrl at the moment this runs, not when the
                // task was created.
                Picasso.get()
                    .load(DoubleHelper.imageUrl)
                    .into(imageView3, imageCallback)
                return
            }
            else -> {
                val imageCallback2 = first as zzcl
                val imageView4 = second as ImageView
                // The view's drawable must be a BitmapDrawable. A null drawable or any other type
                // throws before the notification check.
                val imageBitmap = (imageView4.getDrawable() as BitmapDrawable).bitmap
                // A notification is sent only when the title, content and image URL are all
                // non-null. Otherwise the loaded bitmap is discarded.
                if (DoubleHelper.title != null && DoubleHelper.content != null && DoubleHelper.imageUrl != null) {
                    (imageCallback2.zzc as FirebaseMsgService).sendNotification(imageBitmap)
                }
                return
            }
        }
    }
}
