/*
 * Carries out the click actions of many unrelated screens through one View.OnClickListener. Each
 * instance stores an integer case number and two untyped payloads when it is built. onClick
 * switches on that number, casts the payloads, and runs the matching action: dismissing dialogs,
 * starting activities, signing out of Firebase, notifying observer lists, replacing fragments,
 * deleting users, or describing a SQLite table. The listener keeps no state of its own between
 * clicks. Several cases read or write the global AppData fields, so those fields act as shared
 * state between this listener and the screens that build it.
 */
package com.fenmeria.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.bupos.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.activity.activeorders.ActiveOrdersFragment
import com.fenmeria.activity.addons.AddonDiscoveryActivity
import com.fenmeria.activity.addons.AddonDiscoveryManager
import com.fenmeria.activity.customermanagement.CustomerManagementFragment
import com.fenmeria.activity.customermanagement.CustomerManagementSortAlphabetAdapter
import com.fenmeria.activity.expensemanagement.ExpenseManagementFragment
import com.fenmeria.activity.general.AboutFragment
import com.fenmeria.activity.general.LibraryActivity
import com.fenmeria.activity.market.ServiceBuPosPlayStoreSubscriptionAdapter
import com.fenmeria.activity.market.ServiceBuPosPlayStoreSubscriptionAdapterConfirmClickListener
import com.fenmeria.activity.market.ServiceBuPosPlayStoreSubscriptionAdapterHelpClickListener
import com.fenmeria.activity.market.ServiceRePosPlayStoreSubscriptionAdapter
import com.fenmeria.activity.market.ServiceRePosPlayStoreSubscriptionAdapterHelpClickListener
import com.fenmeria.activity.mealmanagement.MealManagementCardAdapter
import com.fenmeria.activity.mealmanagement.MealManagementFragment
import com.fenmeria.activity.menumanagement.MenuFragmentAdapter
import com.fenmeria.activity.onlineorders.OnlineOrdersFragment
import com.fenmeria.activity.quickorder.OrderProduct
import com.fenmeria.activity.quickorder.OrderProductCardAdapter
import com.fenmeria.activity.quickorder.OrderProductListAdapter
import com.fenmeria.activity.quickorder.OrderProductsContentFragment
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.activity.quickorder.QuickOrderInteractor
import com.fenmeria.activity.settings.CashPrinterPreferencesChildFragment
import com.fenmeria.activity.tableorders.MergeTableFragment
import com.fenmeria.activity.tableorders.TableOrdersFragment
import com.fenmeria.activity.tableorders.TableOrdersInteractor
import com.fenmeria.activity.tableorders.TableOrdersPresenter
import com.fenmeria.activity.usermanagement.UserManagementFragment
import com.fenmeria.activity.usermanagement.UserManagementSettings
import com.fenmeria.activity.vtd.Opened_Database_Activity
import com.fenmeria.adminObservers.AdminMenuObserver
import com.fenmeria.adminObservers.AdminObserver
import com.fenmeria.chat.FriendlyMessage
import com.fenmeria.chat.FriendlyMessageAdapter
import com.fenmeria.chat.ShowImageDialog
import com.fenmeria.cloud.CreateAccountActivity
import com.fenmeria.cloud.services.OnlineSystemServiceForeground
import com.fenmeria.googlePlayBilling.model.BillingProduct
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Meal
import com.fenmeria.model.Menu
import com.fenmeria.model.User
import com.fenmeria.model.UserLicense
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.Util

import java.util.Locale

/**
 * One click listener serves many unrelated screens. classId picks the case, and each case casts
 * first and second to the types it expects, so a pairing that doesn't match throws
 * ClassCastException only when the view is clicked. Any classId without its own case (1, 2, 29
 * and up, or negative) falls into the else case, which expects a CreateAccountActivity and an AlertDialog.
 */
class KitchenUserActivityClickListener(
    val classId: Int,
    val first: Any?,
    val second: Any?
) : View.OnClickListener {

    /**
     * Puts the dialog in the second slot and leaves the other object in the first, which is the
     * layout that cases 9, 11, 12, 21, 24, 25 and 26 cast to. For example,
     * KitchenUserActivityClickListener(dialog, fragment, 9) builds the same listener as the
     * primary constructor called with (9, fragment, dialog).
     */
    constructor(dialog: AlertDialog, first: Any?, classId: Int) : this(classId, first, dialog)

    /**
     * Always builds case 15, with the adapter first and the product second, which is the layout
     * case 15 casts to; the integer argument does not choose the case.
     */
    constructor(adapter: MealManagementCardAdapter, product: OrderProduct, i: Int) : this(15, adapter, product)

    /**
     * Only one branch runs per click. The clicked view is passed on only in case 20; every other
     * case works only on first and second.
     */
    override fun onClick(view: View) {
        when (classId) {
            // Opens the system's app-details settings screen for this package, then closes the
            // dialog that asked for it.
            0 -> {
                val kitchenUserActivity = this.first as KitchenUserActivity
                val alertDialog = this.second as AlertDialog
                val intent = Intent()
                // This string is the value of Settings.ACTION_APPLICATION_DETAILS_SETTINGS. That
                // screen needs a package URI as its data to know which app to show.
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                // Uri.fromParts builds a URI of the form "package:<packageName>", so the settings
                // screen opens for the app running this code.
                val uri = Uri.fromParts("package", kitchenUserActivity.packageName, null)!!
                intent.data = uri
                kitchenUserActivity.startActivity(intent)
                // The dialog is dismissed after startActivity, so it closes whether or not the
                // settings screen came up.
                alertDialog.dismiss()

            }

            // Handles a sync event about the signed-in cashier. "CurrentUserSyncUpdate" only opens
            // LoginActivity again. The three other known event names clear the stored master mail,
            // sign out of Firebase, stop the online foreground service if it runs, and then open
            // LoginActivity. Any other string does nothing.
            3 -> {
                val cashierUserActivity = this.first as CashierUserActivity
                val currentUserSyncEventName: String = this.second as String
                // The comparisons are exact and case-sensitive. An event name that matches none of
                // the four branches leaves the current screen unchanged.
                if (currentUserSyncEventName == "CurrentUserSyncUpdate") {
                    // User updated
                    var intent = Intent(cashierUserActivity, LoginActivity::class.java)
                    // LoginActivity is started without flags, and this code does not finish the
                    // current activity.
                    cashierUserActivity.startActivity(intent)
                } else if (currentUserSyncEventName == "CurrentUserSyncDelete") {
                    // User deleted
                    AppData.masterMail = ""
                    (cashierUserActivity.settingsService as SettingsServiceImpl).insertOrUpdate("mastermail", "")
                    // Before signing out, the two lines above empty both the in-memory
                    // AppData.masterMail and the persisted "mastermail" setting, so neither copy
                    // keeps the old address.
                    val firebaseAuth = FirebaseAuth.getInstance()
                    firebaseAuth.signOut()
                    // The service is stopped only when the activity reports it running. Otherwise
                    // no stop intent is sent.
                    if(cashierUserActivity.isMyForegroundServiceRunning()){
                        val foregroundStop = Intent(cashierUserActivity.applicationContext, OnlineSystemServiceForeground::class.java)
                        cashierUserActivity.stopService(foregroundStop)
                    }
                    var intent = Intent(cashierUserActivity, LoginActivity::class.java)
                    cashierUserActivity.startActivity(intent)
                } else if (currentUserSyncEventName == "CurrentUserSyncUpdateMailChanged") {
                    AppData.masterMail = ""
                    (cashierUserActivity.settingsService as SettingsServiceImpl).insertOrUpdate("mastermail", "")
                    val firebaseAuth = FirebaseAuth.getInstance()
                    firebaseAuth.signOut()
                    if(cashierUserActivity.isMyForegroundServiceRunning()){
                        val foregroundStop = Intent(cashierUserActivity.applicationContext, OnlineSystemServiceForeground::class.java)
                        cashierUserActivity.stopService(foregroundStop)
                    }
                    var intent = Intent(cashierUserActivity, LoginActivity::class.java)
                    cashierUserActivity.startActivity(intent)
                } else if (currentUserSyncEventName == "CurrentUserSyncDeleteMailLogged") {
                    AppData.masterMail = ""
                    (cashierUserActivity.settingsService as SettingsServiceImpl).insertOrUpdate("mastermail", "")
                    val firebaseAuth = FirebaseAuth.getInstance()
                    firebaseAuth.signOut()
                    if(cashierUserActivity.isMyForegroundServiceRunning()){
                        val foregroundStop = Intent(cashierUserActivity.applicationContext, OnlineSystemServiceForeground::class.java)
                        cashierUserActivity.stopService(foregroundStop)
                    }
                    var intent = Intent(cashierUserActivity, LoginActivity::class.java)
                    cashierUserActivity.startActivity(intent)
                }
            }

            // Does the same as case 3, but for KitchenUserActivity. The same four event names give
            // the same outcomes, and an unknown name does nothing.
            4 -> {
                val kitchenUserActivity = this.first as KitchenUserActivity
                val currentUserSyncEventName: String = this.second as String
                if (currentUserSyncEventName == "CurrentUserSyncUpdate") {
                    // User updated
                    var intent = Intent(kitchenUserActivity, LoginActivity::class.java)
                    kitchenUserActivity.startActivity(intent)
                } else if (currentUserSyncEventName == "CurrentUserSyncDelete") {
                    // User deleted
                    AppData.masterMail = ""
                    (kitchenUserActivity.settingsService as SettingsServiceImpl).insertOrUpdate("mastermail", "")
                    val firebaseAuth = FirebaseAuth.getInstance()
                    firebaseAuth.signOut()
                    if(kitchenUserActivity.isMyForegroundServiceRunning()){
                        val foregroundStop = Intent(kitchenUserActivity.applicationContext, OnlineSystemServiceForeground::class.java)
                        kitchenUserActivity.stopService(foregroundStop)
                    }
                    var intent = Intent(kitchenUserActivity, LoginActivity::class.java)
                    kitchenUserActivity.startActivity(intent)
                } else if (currentUserSyncEventName == "CurrentUserSyncUpdateMailChanged") {
                    AppData.masterMail = ""
                    (kitchenUserActivity.settingsService as SettingsServiceImpl).insertOrUpdate("mastermail", "")
                    val firebaseAuth = FirebaseAuth.getInstance()
                    firebaseAuth.signOut()
                    if(kitchenUserActivity.isMyForegroundServiceRunning()){
                        val foregroundStop = Intent(kitchenUserActivity.applicationContext, OnlineSystemServiceForeground::class.java)
                        kitchenUserActivity.stopService(foregroundStop)
                    }
                    var intent = Intent(kitchenUserActivity, LoginActivity::class.java)
                    kitchenUserActivity.startActivity(intent)
                } else if (currentUserSyncEventName == "CurrentUserSyncDeleteMailLogged") {
                    AppData.masterMail = ""
                    (kitchenUserActivity.settingsService as SettingsServiceImpl).insertOrUpdate("mastermail", "")
                    val firebaseAuth = FirebaseAuth.getInstance()
                    firebaseAuth.signOut()
                    if(kitchenUserActivity.isMyForegroundServiceRunning()){
                        val foregroundStop = Intent(kitchenUserActivity.applicationContext, OnlineSystemServiceForeground::class.java)
                        kitchenUserActivity.stopService(foregroundStop)
                    }
                    var intent = Intent(kitchenUserActivity, LoginActivity::class.java)
                    kitchenUserActivity.startActivity(intent)
                }
            }

            // Does the same as case 3, but for ServiceUserActivity. Only "CurrentUserSyncUpdate"
            // skips the clearing and sign-out.
            5 -> {
                val serviceUserActivity = this.first as ServiceUserActivity
                val currentUserSyncEventName: String = this.second as String
                if (currentUserSyncEventName == "CurrentUserSyncUpdate") {
                    // User updated
                    var intent = Intent(serviceUserActivity, LoginActivity::class.java)
                    serviceUserActivity.startActivity(intent)
                } else if (currentUserSyncEventName == "CurrentUserSyncDelete") {
                    // User deleted
                    AppData.masterMail = ""
                    (serviceUserActivity.settingsService as SettingsServiceImpl).insertOrUpdate("mastermail", "")
                    val firebaseAuth = FirebaseAuth.getInstance()
                    firebaseAuth.signOut()
                    if(serviceUserActivity.isMyForegroundServiceRunning()){
                        val foregroundStop = Intent(serviceUserActivity.applicationContext, OnlineSystemServiceForeground::class.java)
                        serviceUserActivity.stopService(foregroundStop)
                    }
                    var intent = Intent(serviceUserActivity, LoginActivity::class.java)
                    serviceUserActivity.startActivity(intent)
                } else if (currentUserSyncEventName == "CurrentUserSyncUpdateMailChanged") {
                    AppData.masterMail = ""
                    (serviceUserActivity.settingsService as SettingsServiceImpl).insertOrUpdate("mastermail", "")
                    val firebaseAuth = FirebaseAuth.getInstance()
                    firebaseAuth.signOut()
                    if(serviceUserActivity.isMyForegroundServiceRunning()){
                        val foregroundStop = Intent(serviceUserActivity.applicationContext, OnlineSystemServiceForeground::class.java)
                        serviceUserActivity.stopService(foregroundStop)
                    }
                    var intent = Intent(serviceUserActivity, LoginActivity::class.java)
                    serviceUserActivity.startActivity(intent)
                } else if (currentUserSyncEventName == "CurrentUserSyncDeleteMailLogged") {
                    AppData.masterMail = ""
                    (serviceUserActivity.settingsService as SettingsServiceImpl).insertOrUpdate("mastermail", "")
                    val firebaseAuth = FirebaseAuth.getInstance()
                    firebaseAuth.signOut()
                    if(serviceUserActivity.isMyForegroundServiceRunning()){
                        val foregroundStop = Intent(serviceUserActivity.applicationContext, OnlineSystemServiceForeground::class.java)
                        serviceUserActivity.stopService(foregroundStop)
                    }
                    var intent = Intent(serviceUserActivity, LoginActivity::class.java)
                    serviceUserActivity.startActivity(intent)
                }
            }

            // Selects a plan slot on the subscription screen, but only when a billing product for
            // that slot's product id has already been loaded into billingProductsById. A tap on a
            // slot whose product has not arrived yet changes nothing.
            6 -> {
                val selectedPlan = this.second as String
                val waiterPlaySubscriptionAcitivity = this.first as WaiterPlaySubscriptionAcitivity
                if (waiterPlaySubscriptionAcitivity.billingProductsById.containsKey(waiterPlaySubscriptionAcitivity.getProductIdForSlot(selectedPlan))) {
                    // The slot is stored before updateSelectionUi runs, so the UI refresh sees the
                    // new selection.
                    waiterPlaySubscriptionAcitivity.selectedPlanSlot = selectedPlan
                    waiterPlaySubscriptionAcitivity.updateSelectionUi()
                }
            }

            // Does the same as case 3, but for WaiterUserActivity, with the same four event names
            // and the same steps.
            7 -> {
                val waiterUserActivity = this.first as WaiterUserActivity
                val currentUserSyncEventName: String = this.second as String
                if (currentUserSyncEventName == "CurrentUserSyncUpdate") {
                    // User updated
                    var intent = Intent(waiterUserActivity, LoginActivity::class.java)
                    waiterUserActivity.startActivity(intent)
                } else if (currentUserSyncEventName == "CurrentUserSyncDelete") {
                    // User deleted
                    AppData.masterMail = ""
                    (waiterUserActivity.settingsService as SettingsServiceImpl).insertOrUpdate("mastermail", "")
                    val firebaseAuth = FirebaseAuth.getInstance()
                    firebaseAuth.signOut()
                    if(waiterUserActivity.isMyForegroundServiceRunning()){
                        val foregroundStop = Intent(waiterUserActivity.applicationContext, OnlineSystemServiceForeground::class.java)
                        waiterUserActivity.stopService(foregroundStop)
                    }
                    var intent = Intent(waiterUserActivity, LoginActivity::class.java)
                    waiterUserActivity.startActivity(intent)
                } else if (currentUserSyncEventName == "CurrentUserSyncUpdateMailChanged") {
                    AppData.masterMail = ""
                    (waiterUserActivity.settingsService as SettingsServiceImpl).insertOrUpdate("mastermail", "")
                    val firebaseAuth = FirebaseAuth.getInstance()
                    firebaseAuth.signOut()
                    if(waiterUserActivity.isMyForegroundServiceRunning()){
                        val foregroundStop = Intent(waiterUserActivity.applicationContext, OnlineSystemServiceForeground::class.java)
                        waiterUserActivity.stopService(foregroundStop)
                    }
                    var intent = Intent(waiterUserActivity, LoginActivity::class.java)
                    waiterUserActivity.startActivity(intent)
                } else if (currentUserSyncEventName == "CurrentUserSyncDeleteMailLogged") {
                    AppData.masterMail = ""
                    (waiterUserActivity.settingsService as SettingsServiceImpl).insertOrUpdate("mastermail", "")
                    val firebaseAuth = FirebaseAuth.getInstance()
                    firebaseAuth.signOut()
                    if(waiterUserActivity.isMyForegroundServiceRunning()){
                        val foregroundStop = Intent(waiterUserActivity.applicationContext, OnlineSystemServiceForeground::class.java)
                        waiterUserActivity.stopService(foregroundStop)
                    }
                    var intent = Intent(waiterUserActivity, LoginActivity::class.java)
                    waiterUserActivity.startActivity(intent)
                }
            }

            // Logs an "addon_card_clicked" analytics event for the tapped add-on card, then opens
            // AddonDiscoveryActivity straight on that add-on's detail.
            8 -> {
                val type = this.first as AddonDiscoveryManager.AddonType
                val ref = this.second as QuickOrderFragment
                FirebaseAnalytics.getInstance(ref.requireContext())
                    .logEvent("addon_card_clicked", AddonDiscoveryManager.baseParams(type).apply {
                        // cta_label is "review_waiter" only for the WAITER type. Every other
                        // add-on type logs "how_it_works". The source is always "suggestion".
                        putString(
                            "cta_label",
                            if (type == AddonDiscoveryManager.AddonType.WAITER) "review_waiter" else "how_it_works"
                        )
                        putString("source", "suggestion")
                    })
                // The activity gets the add-on as its analyticsValue string under "addon_type",
                // not as the enum. "open_detail" true asks it to show the detail view.
                val intent = Intent(ref.requireContext(), AddonDiscoveryActivity::class.java)
                intent.putExtra("open_detail", true)
                intent.putExtra("addon_type", type.analyticsValue)
                ref.startActivity(intent)
            }

            // Closes the dialog first, then resets the customer screen through cleanScreen.
            9 -> {
                val customerManagementFragment = this.first as CustomerManagementFragment
                val alertDialog = this.second as AlertDialog
                alertDialog.dismiss()
                customerManagementFragment.cleanScreen()

            }

            // Scrolls the customer list to the section that belongs to the tapped index label. The
            // label's text is looked up in AppData.mapIndex to get an adapter position, and the
            // item at that position is placed at the top edge with offset 0. For example, if
            // mapIndex maps "C" to 12, tapping "C" puts item 12 at the top. A missing
            // layoutManager, map or key throws NullPointerException through the !! operators.
            10 -> {
                val tvIndex = (this.second as CustomerManagementSortAlphabetAdapter.ViewHolder).tvIndex
                AppData.layoutManager!!.scrollToPositionWithOffset(
                    (AppData.mapIndex!!.get(tvIndex.text)!! as Number).toInt(),
                    0
                )
            }

            // Clears every expense filter. The payment filter goes back to ALL, the date range
            // spans from the first to the last expense date, the radio selections go back to their
            // "all" buttons, and the adapter shows the full list again.
            11 -> {
                val cashRegisterExpenseManagement = this.first as ExpenseManagementFragment
                val dialog = this.second as AlertDialog
                val list = cashRegisterExpenseManagement.savedFilteredPaymentMethodList
                ExpenseManagementFragment.log.info("CashRegisterExpenseManagement -> showFilterDialog() -> btnDeleteFilters clicked")
                try {
                    // The fragment's own list object is cleared and refilled in place, not
                    // replaced. Any other holder of the same list reference sees the single ALL
                    // entry.
                    list.clear()
                    // The ALL code is stored as a string, matching the string elements of
                    // savedFilteredPaymentMethodList.
                    list.add(Constants.ExpenseTypes.ALL.code.toString())
                    AppData.dateForStartHistory = cashRegisterExpenseManagement.getFirstDateOf("allExpenseTimes")
                    AppData.dateForEndHistory = cashRegisterExpenseManagement.getLastDateOf("allExpenseTimes")
                    AppData.expenseFilterActive = false
                    AppData.selectedDateForHistory = R.id.rbAllDateRange
                    AppData.selectedPaymentState = "allExpenses"
                    AppData.selectedPaymentCheckedId = R.id.rbAllPaymentStatus
                    // The adapter gets allExpenseList, the unfiltered list, after all AppData
                    // filter fields have been reset.
                    cashRegisterExpenseManagement.expenseListAdapter.updateExpenseList(cashRegisterExpenseManagement.allExpenseList)
                    cashRegisterExpenseManagement.configFilterButtonColor()
                } catch (e: Exception) {
                    ExpenseManagementFragment.log.error("btnDeleteFilters.setOnClickListener -> ERROR -> " + e)
                }
                // dismiss sits outside the try, so the dialog closes even when the reset failed.
                dialog.dismiss()
            }

            // Cancels the password dialog and sets the fragment's clickNum back to 0.
            12 -> {
                val aboutFragment = this.first as AboutFragment
                val dialog = this.second as AlertDialog
                aboutFragment.log.info("Button.setOnClickListener:showPasswordDialog->btnCancel")
                dialog.dismiss()
                aboutFragment.clickNum = 0
            }

            // Before a purchase, checks for an active ADMIN subscription. If one exists, the code
            // shows a non-cancellable warning dialog with confirm, back and help buttons. If none
            // exists, the chosen billing product goes straight to every observer in
            // AppData.mServiceMarketObserver. If an active subscription is reported but
            // getFirstActiveSubscription returns null, nothing happens.
            13 -> {
                val adapter = this.first as ServiceBuPosPlayStoreSubscriptionAdapter
                val billingProduct = this.second as BillingProduct
                if (adapter.subscriptionManagementService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.code)) {
                    val myActiveSubscription =
                        adapter.subscriptionManagementService.getFirstActiveSubscription(Constants.SubscriptionType.ADMIN.code)
                    if (myActiveSubscription != null) {
                        val context = adapter.mContext
                        val builder: AlertDialog.Builder =
                            AlertDialog.Builder(context, R.style.AlertDialogTheme)
                        val view =
                            LayoutInflater.from(context).inflate(R.layout.dialog_2button_with_help, null)
                        builder.setView(view)
                        val txtMessage = view.findViewById<TextView>(R.id.txtMessage)
                        val btnConfirm = view.findViewById<Button>(R.id.confirm_button)
                        val btnCancel = view.findViewById<Button>(R.id.cancel_button)
                        val btnHelp = view.findViewById<ImageButton>(R.id.btn_Help)
                        btnConfirm.text =
                            LoginActivity.stringResources.getString(R.string.productstatus1)
                        btnCancel.text =
                            LoginActivity.stringResources.getString(R.string.StringBack)
                        txtMessage.setText(
                            LoginActivity.stringResources.getString(
                                if (myActiveSubscription.subscriptionSku == Constants.ReposSubScriptions.MONTHLY.description) {
                                    R.string.purchase_warn_message_monthly
                                } else {
                                    R.string.purchase_warn_message_yearly
                                }
                            )
                        )
                        val alertDialog: AlertDialog = builder.create()
                        // Because the dialog cannot be cancelled, back presses and outside touches
                        // do not close it. Only the button listeners attached below can end it.
                        alertDialog.setCancelable(false)
                        // The confirm button gets the same billing product and this dialog, with
                        // variant 0. Case 14 passes 1 to the same listener class.
                        btnConfirm.setOnClickListener(
                            ServiceBuPosPlayStoreSubscriptionAdapterConfirmClickListener(
                                adapter,
                                billingProduct,
                                alertDialog,
                                0
                            )
                        )
                        // Back is handled by WaiterUserActivityDialogClickListener case 19, which
                        // gets only the dialog.
                        btnCancel.setOnClickListener(
                            WaiterUserActivityDialogClickListener(
                                alertDialog,
                                19
                            )
                        )
                        btnHelp.setOnClickListener(
                            ServiceBuPosPlayStoreSubscriptionAdapterHelpClickListener(
                                adapter,
                                1
                            )
                        )
                        alertDialog.show()
                    }
                } else {
                    // Observers are called in list order with the same BillingProduct. An empty
                    // list means the click has no effect.
                    for (brandNewPlayStoreBillingProductVersion in AppData.mServiceMarketObserver) {
                        brandNewPlayStoreBillingProductVersion.onDataChanged(billingProduct)
                    }
                }
            }

            // Does the same as case 13, but for ServiceRePosPlayStoreSubscriptionAdapter. The
            // confirm listener class is the same one as in case 13, used with variant 1. Back is
            // wired to dialog case 24, and help uses the RePos help listener.
            14 -> {
                val adapter = this.first as ServiceRePosPlayStoreSubscriptionAdapter
                val billingProduct = this.second as BillingProduct
                if (adapter.subscriptionManagementService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.code)) {
                    val myActiveSubscription =
                        adapter.subscriptionManagementService.getFirstActiveSubscription(
                            Constants.SubscriptionType.ADMIN.code
                        )
                    // A null first subscription means no dialog and no observer call, even though
                    // an active subscription was reported.
                    if (myActiveSubscription != null) {
                        val context = adapter.mContext
                        val builder: AlertDialog.Builder =
                            AlertDialog.Builder(context, R.style.AlertDialogTheme)
                        val view =
                            LayoutInflater.from(context).inflate(R.layout.dialog_2button_with_help, null)
                        builder.setView(view)
                        val txtMessage = view.findViewById<TextView>(R.id.txtMessage)
                        val btnConfirm = view.findViewById<Button>(R.id.confirm_button)
                        val btnCancel = view.findViewById<Button>(R.id.cancel_button)
                        val btnHelp = view.findViewById<ImageButton>(R.id.btn_Help)
                        btnConfirm.text =
                            LoginActivity.stringResources.getString(R.string.productstatus1)
                        btnCancel.text =
                            LoginActivity.stringResources.getString(R.string.StringBack)
                        txtMessage.setText(
                            LoginActivity.stringResources.getString(
                                if (myActiveSubscription.subscriptionSku == Constants.ReposSubScriptions.MONTHLY.description) {
                                    R.string.purchase_warn_message_monthly
                                } else {
                                    R.string.purchase_warn_message_yearly
                                }
                            )
                        )
                        val alertDialog: AlertDialog = builder.create()
                        alertDialog.setCancelable(false)
                        btnConfirm.setOnClickListener(
                            ServiceBuPosPlayStoreSubscriptionAdapterConfirmClickListener(
                                adapter,
                                billingProduct,
                                alertDialog,
                                1
                            )
                        )
                        btnCancel.setOnClickListener(
                            WaiterUserActivityDialogClickListener(
                                alertDialog,
                                24
                            )
                        )
                        btnHelp.setOnClickListener(
                            ServiceRePosPlayStoreSubscriptionAdapterHelpClickListener(
                                adapter,
                                1
                            )
                        )
                        alertDialog.show()
                    }
                } else {
                    // When no ADMIN subscription is active, the product is sent to the same
                    // AppData.mServiceMarketObserver list as in case 13.
                    for (brandNewPlayStoreBillingProductVersion in AppData.mServiceMarketObserver) {
                        brandNewPlayStoreBillingProductVersion.onDataChanged(billingProduct)
                    }
                }
            }

            // When no delete operations are pending and MealManagementFragment.checkAll is off,
            // the card's meal is sent to every admin observer. Otherwise the card list is only
            // redrawn. Both paths redraw the adapter.
            15 -> {
                val mealManagementCardAdapter = this.first as MealManagementCardAdapter
                val orderProduct = this.second as OrderProduct
                try {
                    // A single pending delete operation, or select-all mode, is enough to skip the
                    // observer notification.
                    if (AppData.delOperations.size == 0 && !MealManagementFragment.checkAll) {
                        // The product's object must be a Meal. Anything else throws
                        // ClassCastException, which the outer catch logs under "getView".
                        val successfulMeal = orderProduct.`object` as Meal

                        mealManagementCardAdapter.notifyDataSetChanged()

                        // Each observer has its own try, so one that throws is logged and the rest
                        // are still notified. A non-AdminObserver entry fails its cast inside that
                        // try.
                        for (observer in AppData.mAdminObservers) {
                            try {
                                (observer as AdminObserver).onDataChanged(successfulMeal)
                            } catch (other: Throwable) {
                                MealManagementCardAdapter.logger.recordException(
                                    "notifyObservers",
                                    Util.getErrorMsg(other),
                                    other)
                            }
                        }
                    } else {
                        mealManagementCardAdapter.notifyDataSetChanged()
                    }
                } catch (other2: Throwable) {
                    MealManagementCardAdapter.logger.recordException("getView", Util.getErrorMsg(other2), other2)
                }
            }

            // Marks the tapped menu as selected by its menuId, redraws the menu list, and then
            // tells every admin menu observer about that menu with the SELECTED stock-operation
            // description.
            16 -> {
                val menuFragmentAdapter = this.first as MenuFragmentAdapter

                val fristObj = this.second as Menu
                // selected is set before notifyDataSetChanged, so the redraw shows the new
                // selection.
                menuFragmentAdapter.selected = fristObj.menuId
                menuFragmentAdapter.notifyDataSetChanged()
                val op = Constants.StockOperaiton.SELECTED.description
                for (adminMenuObserver in AppData.mAdminMenuObservers) {
                    // Each observer call is wrapped separately, so a failing or wrongly typed
                    // observer is logged and the loop goes on.
                    try {
                        (adminMenuObserver as AdminMenuObserver).onDataChanged(
                            fristObj,
                            op
                        )
                    } catch (th: Throwable) {
                        MenuFragmentAdapter.logger.recordException(
                            "notifyObservers",
                            Util.getErrorMsg(
                                th
                            ), th
                        )
                    }
                }
            }

            // Closes the dialog, then opens the day-start screen for the user's role. The
            // cash-register role gets CashierUserActivity, and every other role gets
            // ServiceUserActivity. Both are started with the extra DayStart = 1.
            17 -> {
                val orderProductFragment = this.first as OrderProductsContentFragment
                val alertDialog = this.second as AlertDialog

                alertDialog.dismiss()

                if (AppData.user.roleCode == Constants.RoleCode.CASH_REGISTER.description) {
                        orderProductFragment.requireActivity().let {
                            it.startActivity(
                                Intent(
                                    it,
                                    CashierUserActivity::class.java
                                ).apply {
                                    putExtra("DayStart", 1)
                                })
                            // Both branches clear the isDialogOpened flags of the card and list
                            // adapters. Here this happens after startActivity, in the other branch
                            // before it.
                            OrderProductCardAdapter.isDialogOpened = false
                            OrderProductListAdapter.isDialogOpened = false
                        }
                } else {
                    OrderProductCardAdapter.isDialogOpened = false
                    OrderProductListAdapter.isDialogOpened = false
                    orderProductFragment.requireActivity().let {
                        it.startActivity(
                            Intent(
                                it,
                                ServiceUserActivity::class.java
                            ).apply {
                                putExtra("DayStart", 1)
                            })
                    }
                }
            }

            // Confirms leaving the current quick order. It closes the dialog, clears customer
            // details and the order, and then, based on order_action_type, puts the screen the
            // order came from into frame_container. For an action type not named below, only the
            // clearing and the dismiss happen.
            18 -> {
                val orderProductFragment = this.first as QuickOrderFragment
                val dialogNoTitle: AlertDialog = this.second as AlertDialog

                QuickOrderFragment.log.info("Onaya tiklandi")
                dialogNoTitle.dismiss()
                orderProductFragment.cleanCustomerInfos()
                orderProductFragment.cleanOrder()

                // Any of the three table action types returns to TableOrdersFragment, with the
                // table icon and the table-order title in the action bar.
                if (orderProductFragment.order_action_type == Constants.OrderActionType.TABLE_ORDER_ADD.code || orderProductFragment.order_action_type == Constants.OrderActionType.TABLE_UPDATE.code || orderProductFragment.order_action_type == Constants.OrderActionType.TABLE_QUICK_ORDER.code) {
                    val drawerToggle: Int = R.drawable.ico_table_white_line
                    orderProductFragment.manageActionBar(
                        drawerToggle,
                        LoginActivity.stringResources.getString(R.string.tableOrderInfo)
                    )
                    orderProductFragment.requireActivity().supportFragmentManager.beginTransaction()
                        .apply {
                            replace(
                                R.id.frame_container,
                                TableOrdersFragment()
                            )
                            // commit() schedules the fragment replacement; it does not run it on
                            // the spot.
                            commit()
                        }

                }
                // Updating an existing order returns to ActiveOrdersFragment under the Orders
                // title.
                if (orderProductFragment.order_action_type == Constants.OrderActionType.UPDATE.code) {
                    orderProductFragment.manageActionBar(
                        -1,
                        LoginActivity.stringResources.getString(R.string.Orders).toString()
                    )
                    orderProductFragment.requireActivity().supportFragmentManager.beginTransaction()
                        .apply {
                            replace(
                                R.id.frame_container,
                                ActiveOrdersFragment()
                            )
                            commit()
                        }

                }
                // Updating an online order returns to OnlineOrdersFragment under the online-order
                // title.
                if (orderProductFragment.order_action_type == Constants.OrderActionType.ONLINE_ORDER_UPDATE.code) {
                    orderProductFragment.manageActionBar(
                        -1,
                        LoginActivity.stringResources.getString(R.string.onlineorder).toString()
                    )
                    orderProductFragment.requireActivity().supportFragmentManager.beginTransaction()
                        .apply {
                            replace(
                                R.id.frame_container,
                                OnlineOrdersFragment()
                            )
                            commit()
                        }
                }
            }

            // Opens the help page about discount authorization in a viewer app. A device language
            // of "tr" gets the Turkish page. Any other language gets the English page with
            // "?lang=" and the language code appended, so German becomes "...?lang=de". Which of
            // the two sites is used depends on whether a fixed flavor string equals either
            // FlavorType description.
            19 -> {
                val quickOrderInteractor = this.first as QuickOrderInteractor
                val context = this.second as Activity

                var url: String = ""
                // Locale.getDefault() is read at click time, so a language change takes effect on
                // the next tap without rebuilding the listener.
                if (Locale.getDefault().getLanguage()
                        .equals("tr")
                ) {
                    url = if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
                        "https://market-help.example/tr/marketpos-yardim-merkezi/indirim-yetkisi-nasil-duzenlenir-indirim-nasil-kullanilir/"
                    } else {
                        "https://pos-help.example/tr/repos-yardim-merkezi/indirim-yetkisi-nasil-duzenlenir-indirim-nasil-kullanilir/"
                    }
                } else {
                    url = if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
                        "https://market-help.example/marketpos-help-center/how-is-the-discount-authorization-arranged-how-to-use-the-discount/?lang=" + Locale.getDefault()
                            .getLanguage()
                    } else {
                        "https://pos-help.example/en-repos-help-center/how-is-the-discount-authorization-arranged-how-to-use-the-discount/?lang=" + Locale.getDefault()
                            .getLanguage()
                    }
                }


                // ACTION_VIEW with this URI goes to whatever app handles web links. If no such app
                // exists, ActivityNotFoundException is caught and only logged, so the tap does
                // nothing visible.
                val customIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    context.startActivity(customIntent)
                } catch (ex: ActivityNotFoundException) {
                    quickOrderInteractor.log.error(ex.message)
                }
            }

            // All the work is handed to the fragment's static setupListener, together with the
            // dialog and the clicked view.
            20 -> CashPrinterPreferencesChildFragment.setupListener(
                this.first as CashPrinterPreferencesChildFragment,
                this.second as AlertDialog,
                view
            )

            // Cancels the merge-table confirmation. It logs the action and closes the dialog
            // without changing any table.
            21 -> {
                val mergeTableFragment = this.first as MergeTableFragment
                val alertDialog = this.second as AlertDialog
                mergeTableFragment.logger.userAction("MASA BIRLESTIR onay popup VAZGEC tiklandi")
                alertDialog.dismiss()
            }
            // Opens the same discount-authorization help as case 19, but always on one site. The
            // Turkish address is the default and is replaced by the English one with
            // "?lang=<code>" for any language other than "tr". A missing viewer app is caught and
            // logged.
            22 -> {
                val tableOrderInteractor = this.first as TableOrdersInteractor
                val context = this.second as Activity
                
                var url: String = "https://pos-help.example/tr/repos-yardim-merkezi/indirim-yetkisi-nasil-duzenlenir-indirim-nasil-kullanilir/"
                if (!Locale.getDefault().getLanguage().equals("tr")) {
                    url = "https://pos-help.example/en-repos-help-center/how-is-the-discount-authorization-arranged-how-to-use-the-discount/?lang=" + Locale.getDefault().getLanguage()
                }
                        
                val customIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    context.startActivity(customIntent)
                } catch (ex: ActivityNotFoundException) {
                    tableOrderInteractor.log.error(ex.message)
                }
            }
            // Closes the dialog and sets AppData.isLendingOrder to true, then presses the pay
            // button in code. performClick runs the pay button's listener right away, so that
            // listener already sees the flag set.
            23 -> {
                val alertDialog = this.second as AlertDialog
                val tableOrdersPresenter = this.first as TableOrdersPresenter
                alertDialog.dismiss()
                AppData.isLendingOrder = true
                tableOrdersPresenter.tableOrdersView.btnPay.performClick()
            }
            // Cancels the discount-reset dialog. It writes a debug log line and dismisses the
            // dialog, with no other change.
            24 -> {
                val iTableOrderInteractor = this.first as TableOrdersInteractor
                val alertDialog = this.second as AlertDialog
                iTableOrderInteractor.log.debug("Button.setOnClickListener:showDiscountDialog-btnResetDiscount.setOnClickListener->btnCancel")
                alertDialog.dismiss()
            }
            // Confirms deleting every user in AppData.selectedUserOperations. A first pass stops
            // everything if the logged-in user is in the selection. Otherwise a second pass
            // deletes each user's record, auth entry and license, if it has one. Then a success
            // log and toast follow, and the screen and pager are refreshed.
            25 -> {
                val cashRegisterUserManagementFragment = this.first as UserManagementFragment
                val alertDialog = this.second as AlertDialog
                UserManagementFragment.logger.click("confirm")
                alertDialog.dismiss()
                val iter = AppData.selectedUserOperations.iterator()
                while (iter.hasNext()){
                    val stringIter: User = iter.next()
                    // The logged-in user cannot be removed in a multi delete
                    if (AppData.user.username.equals(stringIter.username)) {
                        cashRegisterUserManagementFragment.checkForUserProcess(null as User?,
                            "multidelete"
                        )
                        // Returning here deletes no one in the selection, not even users scanned
                        // before the match.
                        return
                    }
                }
                val it = AppData.selectedUserOperations.iterator()
                while (it.hasNext()) {
                    val currUserMgmt = it.next()
                        (cashRegisterUserManagementFragment.userService as UserServiceImpl).delete(currUserMgmt.id, Constants.DataOperationAction.LOCALDB.action)
                        (cashRegisterUserManagementFragment.userService as UserServiceImpl).deleteUserAuth(currUserMgmt.id, Constants.DataOperationAction.LOCALDB.action)
                    // A user with no license row gets null and skips the license delete. The user
                    // and auth rows are still removed.
                    val userLicense: UserLicense? = cashRegisterUserManagementFragment.userLicenseService.getUserLicenseByUserId(currUserMgmt.id)
                    if(userLicense != null){
                        cashRegisterUserManagementFragment.userLicenseService.delete(
                            userLicense.id,
                            Constants.DataOperationAction.LOCALDB.action
                        )
                    }
                    // Auto-assignment of waiter subscriptions runs once per deleted user, inside
                    // the loop, so three selected users start it three times.
                    cashRegisterUserManagementFragment.subscriptionManagementService.startAutoAssignSubscriptionsForWaiter()
                }
                UserManagementFragment.log.info(
                    "UserManagement", "KullanıcıLAR başarıyla silindi: ")
                UserManagementFragment.logger.method(
                    "deleteMultiUserConfirmDialog",
                    "KullanıcıLAR başarıyla silindi:",
                    false)
                Toast.makeText(
                    cashRegisterUserManagementFragment.activity,
                    cashRegisterUserManagementFragment.getString(R.string.UserManagement_Toast3),
                    Toast.LENGTH_SHORT).show()
                cashRegisterUserManagementFragment.cleanScreen()
                // The pager adapter can be null, so it is checked before the refresh. The toast
                // and cleanScreen above run either way.
                if (cashRegisterUserManagementFragment.mViewPager.adapter != null) {
                    cashRegisterUserManagementFragment.mViewPager.adapter!!.notifyDataSetChanged()
                }
            }
            // Opens LibraryActivity from the settings screen, then closes the dialog.
            26 -> {
                val userManagementSettings = this.first as UserManagementSettings
                val dialog = this.second as AlertDialog
                UserManagementSettings.logger.click("middle")
                val intent = Intent(userManagementSettings, LibraryActivity::class.java)
                userManagementSettings.startActivity(intent)
                dialog.dismiss()
            }
            27 -> {
                val opened_Database_Activity = this.first as Opened_Database_Activity
                val tableName: String = this.second as String
                val dialog = Dialog(opened_Database_Activity)
                // FEATURE_NO_TITLE has to be requested before setContentView, or Android throws.
                // So this line must stay above the layout call.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.vtd_dialog_edittext_button_button)


                try {
                    // Makes the window background transparent so only the layout's own drawing
                    // shows. A failure here is logged and the dialog is still built.
                    val activityWindow: Window? = dialog.window
                    if (activityWindow != null) {
                        activityWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    }
                } catch (e: Exception) {
                    Opened_Database_Activity.LOGGER.error("Error while setting dialog background: " + e.message)
                }

                val txDialog1: TextView = dialog.findViewById<TextView>(
                    R.id.dialog_textview_title)
                txDialog1.text = tableName
                // OR-ing the underline flag keeps the flags already set on the paint.
                txDialog1.paintFlags = txDialog1.paintFlags or Paint.UNDERLINE_TEXT_FLAG

                val txDialog2: TextView = dialog.findViewById<TextView>(R.id.dialog_textview)
                var description = StringBuilder()
                    // Get all the columns of the table and their types
                    val cursor: Cursor = opened_Database_Activity.db!!.db.rawQuery("PRAGMA table_info(" + tableName + ")", null)
                    val builder: StringBuilder = StringBuilder()
                    // getColumnIndexOrThrow throws IllegalArgumentException if a column is
                    // missing. table_info returns name, type, notnull, dflt_value and pk for every
                    // table column.
                    val columnNameIndex = cursor.getColumnIndexOrThrow("name")
                    val columnTypeIndex = cursor.getColumnIndexOrThrow("type")
                    val columnNullableIndex = cursor.getColumnIndexOrThrow("notnull")
                    val columnDefaultIndex = cursor.getColumnIndexOrThrow("dflt_value")
                    val columnPdex = cursor.getColumnIndexOrThrow("pk")
                    // Each row is one table column. For example, a row with name "id", type
                    // "INTEGER", pk 1, notnull 0 and no default becomes "->id INTEGER PRIMARY KEY
                    // ", with "UNIQUE" added when isUnique reports it.
                    while (cursor.moveToNext()) {
                        val columnName = cursor.getString(columnNameIndex)
                        val columnType = cursor.getString(columnTypeIndex)
                        val columnNullable = cursor.getString(columnNullableIndex)
                        val columnDefault = cursor.getString(columnDefaultIndex)
                        val priKey = cursor.getString(columnPdex)
                        var column = "->" + columnName + " " + columnType + " "
                        var attributes = "" // String to hold additional attributes

                        // pk and notnull are read as strings and compared with "1".
                        if (priKey == "1") {
                            attributes += "PRIMARY KEY " // Append PRIMARY KEY to the attributes
                        }

                        if (columnNullable == "1") {
                            attributes += "NOT NULL " // Append NOT NULL to the attributes
                        }
                        // dflt_value is null when the column has no default, so DEFAULT is added
                        // only for columns that declare one.
                        if (columnDefault != null) {
                            attributes += "DEFAULT $columnDefault " // Append DEFAULT value to the attributes
                        }
                        // isUnique is asked once per column, inside the cursor loop, before the
                        // cursor is closed.
                        if (opened_Database_Activity.db!!.isUnique(tableName, columnName)) {
                            attributes += "UNIQUE" // Append UNIQUE to the attributes
                        }
                        column += attributes// Concatenate column values and attributes

                        builder.append(column).append("\n")
                    }
                    cursor.close()

                    // The whole column listing is appended once, followed by an extra blank line.
                    description.append(builder.toString()).append("\n")

                txDialog2.text = description.toString()

                val editText = dialog.findViewById<EditText>(R.id.dialog_edittext) as EditText
                // This layout also holds a text field and a checkbox, which this schema view
                // hides.
                editText.visibility = View.GONE
                val checkBox: CheckBox = dialog.findViewById<CheckBox>(R.id.dialog_checkBox) as CheckBox
                checkBox.visibility = View.GONE

                val btnOK: Button = dialog.findViewById<Button>(R.id.dialog_btn_ok) as Button
                val btnCancel: Button = dialog.findViewById<Button>(R.id.dialog_btn_cancel) as Button

                btnCancel.setOnClickListener { dialog.dismiss() }
                btnOK.text = opened_Database_Activity.getResources()
                    .getString(R.string.vtd_dialog_go_to_table)
                btnOK.setOnClickListener {
                    // The dialog is passed along with the table name, so callDatabaseTable
                    // receives the open dialog.
                    opened_Database_Activity.callDatabaseTable(tableName, dialog)
                }
                dialog.show()
            }

            // Opens a chat image in a ShowImageDialog when the message has an image address that
            // differs from one fixed placeholder image address. Messages without an image, or with
            // only the placeholder, ignore the tap.
            28 -> {
                val message = this.first as FriendlyMessage
                val adapter = this.second as FriendlyMessageAdapter
                if (message.imageUrl != null && message.imageUrl  != "https://www.google.com/images/spin-32.gif") {
                    val fragmentManager = adapter.fragmentManager ?: null
                    // Without a fragment manager there is no transaction, and the dialog below is
                    // never shown.
                    val transaction = if(fragmentManager != null) fragmentManager.beginTransaction() else null
                    val dialogTitle = LoginActivity.stringResources.getString(R.string.getpaid)
                    val imageUrl = message.imageUrl
                    val newFragment = ShowImageDialog()
                    // The local copy of imageUrl lets the null check smart-cast it before it is
                    // given to the dialog.
                    if (imageUrl != null) {
                        newFragment.imageUrl = imageUrl
                    }
                    val bundle = Bundle()
                    // The title travels in the arguments bundle under "dialogTitle", while the
                    // image address is set directly on the fragment.
                    bundle.putString("dialogTitle", dialogTitle)
                    newFragment.arguments = bundle
                    if (transaction != null) {
                        // show(transaction, null) commits the given transaction with no fragment
                        // tag.
                        newFragment.show(transaction, null)
                    }

                }
            }

            else -> {
                // Closes the dialog. With a network connection, it signs out of the Google account
                // and finishes CreateAccountActivity once the sign-out task completes. Without a
                // network connection, it shows a network error alert, and the activity stays open.
                val alertDialog = this.second as AlertDialog
                val activity = this.first as CreateAccountActivity
                alertDialog.dismiss()
                if (Util.isNetworkActive(
                        activity.applicationContext
                    )
                ) {
                    // OnCompleteListener fires on success and on failure, so the activity finishes
                    // either way. Registering with the activity removes the listener when the
                    // activity stops.
                    activity.mGoogleSignInClient.signOut()
                        .addOnCompleteListener(
                            activity,
                            OnCompleteListener { task ->
                                activity.finish()
                            })
                } else {
                    // Without a connection, the sign-out is never attempted.
                    GuiUtil.showAlert(
                        activity,
                        LoginActivity.stringResources.getString(R.string.etherneterror)
                    )
                }
            }

        }
    }


}
