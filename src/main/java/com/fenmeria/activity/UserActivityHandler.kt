/*
 * Routes Handler messages back to one of many screens: the classId fixed at construction picks
 * which branch of handleMessage runs and which type target is cast to. Work elsewhere posts a
 * Message whose what, arg1, obj or data Bundle the chosen branch reads. The branch then dismisses
 * progress dialogs, shows toasts, opens mail or chat screens, fills a subscription grid or stores
 * an Ethernet printer. The target and classId must match, because each branch casts target with
 * as, and a mismatched or null target throws on the first message. Messages run on the looper the
 * handler was built with.
 */
package com.fenmeria.activity

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Toast
import com.bupos.R
import com.google.firebase.database.FirebaseDatabase
import com.fenmeria.activity.kitchen.KitchenSettingsFragment
import com.fenmeria.activity.market.PaymentFragment
import com.fenmeria.activity.market.ServiceBuPosPlayStoreSubscriptionAdapter
import com.fenmeria.activity.market.ServiceMarketSplashFragmentBuPos
import com.fenmeria.activity.market.ServiceMarketSplashFragmentRepos
import com.fenmeria.activity.market.ServiceRePosPlayStoreSubscriptionAdapter
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.activity.report.ReportFragment
import com.fenmeria.activity.settings.CashPrinterPreferencesChildFragment
import com.fenmeria.activity.settings.CashUserSettingsFragment
import com.fenmeria.activity.settings.KitchenPrinterPreferencesChildFragment
import com.fenmeria.activity.settings.ServiceUserSettingsFragment
import com.fenmeria.activity.waiter.WaiterSettingsFragment
import com.fenmeria.chat.ChatActivity
import com.fenmeria.cloud.CreateAccountActivity
import com.fenmeria.cloud.LoginRemoteUser
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.services.ChatDataService
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.googlePlayBilling.model.BillingProductSerializable
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.PrinterModel
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.Util
import com.fenmeria.util.printer.Activity_Ethernet
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat

class UserActivityHandler : Handler {
    /**
     * The screen object that the branches cast and act on. The no-argument constructor leaves it
     * null, so that instance can only take case 1's dismiss message (what 1) until target is
     * assigned; a button message casts target to a WeakReference.
     */
    @JvmField
    var target: Any? = null
    /**
     * Dispatch key read on every message. It is fixed at construction, so one instance serves one
     * screen type for its whole life. Values 0, 1 and 4 to 18 have their own branches; any other
     * value, such as 2, 3 or 19, falls to the Ethernet-printer branch.
     */
    @JvmField
    val classId: Int

    /**
     * Selects the dialog branch (classId 1) and calls the Handler() superclass constructor, which
     * binds to the calling thread's Looper and throws if that thread has none.
     */
    constructor() {
        this.classId = 1
    }

    /**
     * The only constructor that names the looper, so messages are handled on that looper's thread
     * whichever thread builds the handler.
     */
    constructor(classId: Int, looper: Looper, target: Any?) : super(looper) {
        this.target = target
        this.classId = classId
    }

    /**
     * Like the no-argument constructor, this binds to the calling thread's Looper, so build it on
     * the main thread when the branch touches views.
     */
    constructor(target: Any?, classId: Int) {
        this.target = target
        this.classId = classId
    }

    /**
     * The branch is chosen by classId, not by msg.what. Inside a branch, msg.what picks the
     * sub-action where it is read, and values that no branch tests are dropped without effect.
     */
    override fun handleMessage(msg: Message) {
        when (classId) {
            // Finishes a report send for WaiterUserActivity. The progress dialog is dismissed
            // first, even when there is no mail intent, and it must be non-null or the !! throws.
            // With reportWithChat set, msg.obj must be the message String and arg1 the flag: arg1
            // 1 gives isOneri true, and 0 or any other value gives false.
            0 -> {
                val user = target as WaiterUserActivity
                user.progressDialog!!.dismiss()
                val intent = user.mailIntent
                if (intent != null) {
                    try {
                        if (user.reportWithChat) {
                            val message = msg.obj as String
                            val suggestionFlag = msg.arg1
                            val chatIntent = Intent(user.applicationContext, ChatActivity::class.java)
                            chatIntent.putExtra("sorunOneriMsg", message)
                            chatIntent.putExtra("isOneri", suggestionFlag == 1)
                            (user.settingsService as SettingsServiceImpl?)!!.insertOrUpdate("isChatScreen", "NO")
                            user.startActivity(chatIntent)
                        } else {
                            // Chooser with an empty title. It shares the ActivityNotFoundException
                            // handling below with the chat path.
                            user.startActivity(Intent.createChooser(intent, ""))
                        }
                    } catch (e: ActivityNotFoundException) {
                        // runOnUiThread posts the toast to the activity's UI thread, which matters
                        // when this handler's looper is not the main one. The exception is then
                        // logged.
                        user.runOnUiThread {
                            Toast.makeText(user, user.resources.getString(R.string.email_finish_toast), Toast.LENGTH_SHORT).show()
                        }
                        WaiterUserActivity.log.error(e.message)
                    }
                }
            }

            // Dialog button dispatch: msg.what carries the button id and obj the click listener.
            // The DialogInterface button constants are -1, -2 and -3, so they never collide with
            // the dismiss code 1 below.
            1 -> {
                when (msg.what) {
                    // target must hold a WeakReference to the dialog. If the dialog has already
                    // been collected, get() yields null, and the listener receives a null dialog
                    // together with the button id.
                    DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE -> (msg.obj as DialogInterface.OnClickListener).onClick(
                        (target as WeakReference<DialogInterface>).get(), msg.what)

                    // Here obj is the dialog itself rather than a listener, so dismissing works
                    // without the weak reference in target.
                    1 -> (msg.obj as DialogInterface).dismiss()
                }
            }

            // Same flow as case 0 for CashierUserActivity, logging through that activity's own
            // logger.
            4 -> {
                val user = target as CashierUserActivity
                user.progressDialog.dismiss()
                val intent = user.mailIntent
                if (intent != null) {
                    try {
                        if (user.reportWithChat) {
                            val message = msg.obj as String
                            val suggestionFlag = msg.arg1
                            val chatIntent = Intent(user.applicationContext, ChatActivity::class.java)
                            chatIntent.putExtra("sorunOneriMsg", message)
                            chatIntent.putExtra("isOneri", suggestionFlag == 1)
                            (user.settingsService as SettingsServiceImpl?)!!.insertOrUpdate("isChatScreen", "NO")
                            user.startActivity(chatIntent)
                        } else {
                            user.startActivity(Intent.createChooser(intent, ""))
                        }
                    } catch (e: ActivityNotFoundException) {
                        user.runOnUiThread {
                            Toast.makeText(user, user.resources.getString(R.string.email_finish_toast), Toast.LENGTH_SHORT).show()
                        }
                        CashierUserActivity.log.error(e.message)
                    }
                }
            }

            // Same flow as case 0 for ServiceUserActivity. progressDialog is again dereferenced
            // with !!, so it must be set before the message arrives.
            5 -> {
                val user = target as ServiceUserActivity
                user.progressDialog!!.dismiss()
                val intent = user.mailIntent
                if (intent != null) {
                    try {
                        if (user.reportWithChat) {
                            val message = msg.obj as String
                            val suggestionFlag = msg.arg1
                            val chatIntent = Intent(user.applicationContext, ChatActivity::class.java)
                            chatIntent.putExtra("sorunOneriMsg", message)
                            chatIntent.putExtra("isOneri", suggestionFlag == 1)
                            (user.settingsService as SettingsServiceImpl?)!!.insertOrUpdate("isChatScreen", "NO")
                            user.startActivity(chatIntent)
                        } else {
                            user.startActivity(Intent.createChooser(intent, ""))
                        }
                    } catch (e: ActivityNotFoundException) {
                        user.runOnUiThread {
                            Toast.makeText(user, user.resources.getString(R.string.email_finish_toast), Toast.LENGTH_SHORT).show()
                        }
                        ServiceUserActivity.log.error(e.message)
                    }
                }
            }

            // Reports a Bluetooth printer connect attempt to KitchenSettingsFragment: msg.what 0
            // shows the connected toast, and any other value shows the connection-error toast. The
            // dialog is dismissed only if it exists and is still showing, so a repeated message,
            // or one arriving after the dialog closed, leaves it alone.
            6 -> {
                val fragmentKitchenSettings = target as KitchenSettingsFragment
                if (fragmentKitchenSettings.mBluetoothConnectProgressDialog != null
                    && fragmentKitchenSettings.mBluetoothConnectProgressDialog!!.isShowing
                ) {
                    fragmentKitchenSettings.mBluetoothConnectProgressDialog!!.dismiss()
                }
                if (msg.what == 0) {
                    Toast.makeText(fragmentKitchenSettings.activity, R.string.connectedPrinter, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(fragmentKitchenSettings.activity,
                        R.string.activity_main_connecterr,
                        Toast.LENGTH_SHORT).show()
                }
            }

            // Two PaymentFragment actions. what 1 reloads payments through RefreshFromFirebase,
            // and what 5 shows the licence end date and then requests the package list. Both tests
            // run, but a single what value can match at most one of them.
            7 -> {
                val paymentFragment = target as PaymentFragment
                if (msg.what == 1) {
                    // requireActivity throws IllegalStateException if the fragment is no longer
                    // attached when the message is handled.
                    paymentFragment.RefreshFromFirebase(paymentFragment.requireActivity().applicationContext,
                        paymentFragment.paymentService)
                }
                if (msg.what == 5) {
                    val paymentModelList = paymentFragment.paymentService.paymentList
                    // Only entries with active 1 and a state other than 0 write the label. If
                    // several match, the one latest in list order is the text left showing.
                    for (model in paymentModelList) {
                        if (model.active == 1) {
                            if (model.state == 0) {
                                continue
                            }
                            // The pattern gives year first and a 24-hour clock, placed on a new
                            // line under the end-date label. format needs endDate to be a Date or
                            // a Number of epoch milliseconds.
                            val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                            paymentFragment.tvLicenseState
                                .setText(LoginActivity.getStringResources().getString(R.string.enddate) + "\n" + sdf.format(model.endDate))
                        }
                    }
                    val mDataBase = FirebaseDatabase.getInstance()
                    // Cleared before the one-time read is requested, so entries from an earlier
                    // read are gone before the listener can run.
                    AppData.paymentPackageList.clear()
                    val myRef2 = mDataBase.getReference("Packages/")
                    // addListenerForSingleValueEvent fires once with the current data under
                    // "Packages/". The listener is given this handler and the
                    // payment list.
                    myRef2.addListenerForSingleValueEvent(ChatDataService.DataChangeListener(this, paymentModelList, 1))
                }
            }

            // Fills the BuPOS market grid from a BillingProductSerializable sent in msg.data under
            // the key serializableObj. When that key is absent, the grid keeps its current
            // adapter, but the progress dialog is still dismissed at the end.
            8 -> {
                val fragmentMarket8 = target as ServiceMarketSplashFragmentBuPos
                val receivedBundle: Bundle = msg.data
                if (receivedBundle.getSerializable("serializableObj") != null) {
                    val obj = receivedBundle.getSerializable("serializableObj")
                    val serializableObj: BillingProductSerializable
                    // The as cast throws ClassCastException if the key holds some other
                    // Serializable.
                    serializableObj = obj as BillingProductSerializable

                    // Build the subscription adapter for the received products
                    val context8 = fragmentMarket8.context
                    // The new adapter gets its own SubscriptionManagementService and the
                    // fragment's context, which is null if the fragment is detached.
                    val adapter8 = ServiceBuPosPlayStoreSubscriptionAdapter()
                    (AppData.mainApplication.component as DaggerAppComponent).getSettingsService()
                    (AppData.mainApplication.component as DaggerAppComponent).getPlayStoreManagerService()
                    adapter8.subscriptionManagementService = SubscriptionManagementService()
                    adapter8.mContext = context8
                    // ArrayList(...) copies the received list, so the sort below reorders only the
                    // adapter's copy and not the list inside the serializable object.
                    val productList8 = ArrayList(serializableObj.billingProductList)
                    adapter8.billingProductList = productList8
                    // YEARLY is only a starting value. It is replaced by the fragment's own
                    // selectedProductId before the grid is bound.
                    adapter8.selectedProductId = Constants.BuPOSSubScriptions.YEARLY.description
                    if (!productList8.isEmpty()) {
                        productList8.sortWith(Comparator { first, second -> adapter8.compareProducts(first, second) })
                    }
                    fragmentMarket8.servicePlayStorePurchaseAdapter = adapter8
                    // Clearing before adding leaves this fragment as the only registered market
                    // observer. A market fragment registered earlier, including one from case 9,
                    // drops out of AppData.mServiceMarketObserver.
                    AppData.mServiceMarketObserver.clear()
                    AppData.mServiceMarketObserver.add(fragmentMarket8)

                    // Select the fragment's current product and sort the list again
                    val purchaseAdapter8 = fragmentMarket8.servicePlayStorePurchaseAdapter
                    purchaseAdapter8.selectedProductId = fragmentMarket8.selectedProductId
                    val currentList8 = purchaseAdapter8.billingProductList
                    if (currentList8 != null && !currentList8.isEmpty()) {
                        currentList8.sortWith(Comparator { first, second -> purchaseAdapter8.compareProducts(first, second) })
                    }
                    // adjustGridHeight is called only after the grid has the new adapter attached.
                    fragmentMarket8.gridView.setAdapter(fragmentMarket8.servicePlayStorePurchaseAdapter)
                    fragmentMarket8.adjustGridHeight()
                }
                // Runs whether or not products arrived, but not when a cast above has already
                // thrown.
                if (fragmentMarket8.progressDialog != null) {
                    fragmentMarket8.progressDialog!!.dismiss()
                }
            }

            // Same steps as case 8 for ServiceMarketSplashFragmentRepos, using the RePos adapter
            // and the Repos YEARLY product as the starting selection. It shares
            // AppData.mServiceMarketObserver with case 8, so whichever of the two ran last stays
            // registered.
            9 -> {
                val fragmentMarket9 = target as ServiceMarketSplashFragmentRepos
                val receivedBundle9: Bundle = msg.data
                if (receivedBundle9.getSerializable("serializableObj") != null) {
                    val obj9 = receivedBundle9.getSerializable("serializableObj")
                    val serializableObj9: BillingProductSerializable
                    serializableObj9 = obj9 as BillingProductSerializable

                    // Build the subscription adapter for the received products
                    val context9 = fragmentMarket9.context
                    val adapter9 = ServiceRePosPlayStoreSubscriptionAdapter()
                    (AppData.mainApplication.component as DaggerAppComponent).getSettingsService()
                    (AppData.mainApplication.component as DaggerAppComponent).getPlayStoreManagerService()
                    adapter9.subscriptionManagementService = SubscriptionManagementService()
                    adapter9.mContext = context9
                    val productList9 = ArrayList(serializableObj9.billingProductList)
                    adapter9.billingProductList = productList9
                    adapter9.selectedProductId = Constants.ReposSubScriptions.YEARLY.description
                    if (!productList9.isEmpty()) {
                        productList9.sortWith(Comparator { first, second -> adapter9.compareProducts(first, second) })
                    }
                    fragmentMarket9.servicePlayStorePurchaseAdapter = adapter9
                    AppData.mServiceMarketObserver.clear()
                    AppData.mServiceMarketObserver.add(fragmentMarket9)

                    // Select the fragment's current product and sort the list again
                    val purchaseAdapter9 = fragmentMarket9.servicePlayStorePurchaseAdapter
                    purchaseAdapter9.selectedProductId = fragmentMarket9.selectedProductId
                    val currentList9 = purchaseAdapter9.billingProductList
                    if (currentList9 != null && !currentList9.isEmpty()) {
                        currentList9.sortWith(Comparator { first, second -> purchaseAdapter9.compareProducts(first, second) })
                    }
                    fragmentMarket9.gridView.setAdapter(fragmentMarket9.servicePlayStorePurchaseAdapter)
                    fragmentMarket9.adjustGridHeight()
                }
                if (fragmentMarket9.progressDialog != null) {
                    fragmentMarket9.progressDialog!!.dismiss()
                }
            }

            // Only what 1 dismisses the QuickOrderFragment dialog; other values are ignored.
            10 -> when (msg.what) {
                1 -> (target as QuickOrderFragment).progressDialog.dismiss()
            }

            11 -> when (msg.what) {
                // The safe call lets a ReportFragment without a dialog take the message without
                // throwing.
                1 -> (target as ReportFragment).progressDialog?.dismiss()
            }

            // Same as case 6 for CashPrinterPreferencesChildFragment. It also calls
            // updatePreferenceStates before the toast, passing true for what 0 and false for any
            // other value.
            12 -> {
                val fragmentPreferences = target as CashPrinterPreferencesChildFragment
                if (fragmentPreferences.mBluetoothConnectProgressDialog != null
                    && fragmentPreferences.mBluetoothConnectProgressDialog.isShowing
                ) {
                    fragmentPreferences.mBluetoothConnectProgressDialog.dismiss()
                }
                if (msg.what == 0) {
                    fragmentPreferences.updatePreferenceStates(true)
                    Toast.makeText(fragmentPreferences.activity, R.string.connectedPrinter, Toast.LENGTH_SHORT).show()
                } else {
                    fragmentPreferences.updatePreferenceStates(false)
                    Toast.makeText(fragmentPreferences.activity,
                        R.string.activity_main_connecterr,
                        Toast.LENGTH_SHORT).show()
                }
            }

            // Same as case 6 for CashUserSettingsFragment, with no preference update.
            13 -> {
                val fragmentPreferences = target as CashUserSettingsFragment
                if (fragmentPreferences.mBluetoothConnectProgressDialog != null
                    && fragmentPreferences.mBluetoothConnectProgressDialog!!.isShowing
                ) {
                    fragmentPreferences.mBluetoothConnectProgressDialog!!.dismiss()
                }
                if (msg.what == 0) {
                    Toast.makeText(fragmentPreferences.activity, R.string.connectedPrinter, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(fragmentPreferences.activity,
                        R.string.activity_main_connecterr,
                        Toast.LENGTH_SHORT).show()
                }
            }

            // Same as case 12 for KitchenPrinterPreferencesChildFragment: the dialog is dismissed
            // if showing, then preference states are set from msg.what before the toast.
            14 -> {
                val fragmentPreferences = target as KitchenPrinterPreferencesChildFragment
                if (fragmentPreferences.mBluetoothConnectProgressDialog != null
                    && fragmentPreferences.mBluetoothConnectProgressDialog.isShowing
                ) {
                    fragmentPreferences.mBluetoothConnectProgressDialog.dismiss()
                }
                if (msg.what == 0) {
                    fragmentPreferences.updatePreferenceStates(true)
                    Toast.makeText(fragmentPreferences.activity, R.string.connectedPrinter, Toast.LENGTH_SHORT).show()
                } else {
                    fragmentPreferences.updatePreferenceStates(false)
                    Toast.makeText(fragmentPreferences.activity,
                        R.string.activity_main_connecterr,
                        Toast.LENGTH_SHORT).show()
                }
            }

            // Same as case 6 for ServiceUserSettingsFragment.
            15 -> {
                val fragmentServicePreferences = target as ServiceUserSettingsFragment
                if (fragmentServicePreferences.mBluetoothConnectProgressDialog != null
                    && fragmentServicePreferences.mBluetoothConnectProgressDialog!!.isShowing
                ) {
                    fragmentServicePreferences.mBluetoothConnectProgressDialog!!.dismiss()
                }
                if (msg.what == 0) {
                    Toast.makeText(fragmentServicePreferences.activity, R.string.connectedPrinter, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(fragmentServicePreferences.activity,
                        R.string.activity_main_connecterr,
                        Toast.LENGTH_SHORT).show()
                }
            }

            // Same as case 6 for WaiterSettingsFragment.
            16 -> {
                val fragmentWaiterPre = target as WaiterSettingsFragment
                if (fragmentWaiterPre.mBluetoothConnectProgressDialog != null
                    && fragmentWaiterPre.mBluetoothConnectProgressDialog.isShowing
                ) {
                    fragmentWaiterPre.mBluetoothConnectProgressDialog.dismiss()
                }
                if (msg.what == 0) {
                    Toast.makeText(fragmentWaiterPre.activity, R.string.connectedPrinter, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(fragmentWaiterPre.activity,
                        R.string.activity_main_connecterr,
                        Toast.LENGTH_SHORT).show()
                }
            }

            // For CreateAccountActivity the dialog is dismissed on every message, but the mail
            // chooser opens only for what 1. Any other value just closes the dialog.
            17 -> {
                val user = target as CreateAccountActivity
                user.progressDialog.dismiss()
                if (msg.what == 1) {
                    val intent = user.mailIntent
                    if (intent != null) {
                        try {
                            user.startActivity(Intent.createChooser(intent, ""))
                        } catch (e: ActivityNotFoundException) {
                            // Unlike the other mail branches, the toast here uses the application
                            // context.
                            user.runOnUiThread { Toast.makeText(user.applicationContext, user.getString(R.string.email_finish_toast), Toast.LENGTH_SHORT).show() }
                            user.log.error(e.message)
                        }
                    }
                }
            }

            // Same as case 17 for LoginRemoteUser: dismiss on every message, mail chooser only for
            // what 1.
            18 -> {
                val user = target as LoginRemoteUser
                user.progressDialog.dismiss()
                if (msg.what == 1) {
                    val intent = user.mailIntent
                    if (intent != null) {
                        try {
                            user.startActivity(Intent.createChooser(intent, ""))
                        } catch (e: ActivityNotFoundException) {
                            user.runOnUiThread {
                                Toast.makeText(user,
                                    user.resources.getString(R.string.email_finish_toast),
                                    Toast.LENGTH_SHORT).show()
                            }
                            user.log.error(e.message)
                        }
                    }
                }
            }

            else -> {
                // Every classId without its own branch lands here, so target must then be an
                // Activity_Ethernet. Handler's default handleMessage is empty, so the super call
                // adds nothing before the printer handling.
                super.handleMessage(msg)
                val activityEthernet = target as Activity_Ethernet
                // printerKey 1 and 2 run the same save sequence but set different connected flags.
                // Any other key leaves the activity unchanged.
                if (activityEthernet.printerKey == 1) {
                    activityEthernet.mIsPrinterConnected = true
                    // The port text is parsed here, outside any try. A non-numeric or empty port
                    // field, such as "abc", therefore throws NumberFormatException out of
                    // handleMessage before anything is saved.
                    val newPrinterModel: PrinterModel = PrinterModel(-1,
                        AppData.user.id,
                        activityEthernet.edtIP.text.toString(),
                        Integer.parseInt(activityEthernet.edtPort.text.toString()),
                        "Ethernet Printer",
                        activityEthernet.edtCodePage.text.toString(),
                        "Code Page",
                        1,
                        activityEthernet.printerKey)
                    // Observers are notified before the save below, whether or not that save
                    // succeeds.
                    activityEthernet.notifyObservers()
                    // With no printers loaded, the new model is inserted directly. Otherwise the
                    // stored record for this printerKey is updated, or the new model is inserted
                    // if none is found. Errors are recorded under the tag onCreate and do not stop
                    // the steps that follow.
                    if (activityEthernet.printerModelList.size == 0) {
                        try {
                            activityEthernet.printerService.insert(newPrinterModel)
                        } catch (e: Throwable) {
                            Activity_Ethernet.logger.recordException("onCreate", Util.getErrorMsg(e), e)
                        }
                    } else {
                        try {
                            val printerModel = activityEthernet.printerService.getPrinterWithCode(activityEthernet.printerKey)
                            if (printerModel != null) {
                                // Only the IP, port and settingType are overwritten, so the stored
                                // record's other fields keep their values.
                                printerModel.printerIp = activityEthernet.edtIP.text.toString()
                                printerModel.printerPort = Integer.parseInt(activityEthernet.edtPort.text.toString())
                                printerModel.settingType = activityEthernet.edtCodePage.text.toString()
                                activityEthernet.printerService.update(printerModel)
                            } else {
                                activityEthernet.printerService.insert(newPrinterModel)
                            }
                        } catch (e: Throwable) {
                            Activity_Ethernet.logger.recordException("onCreate", Util.getErrorMsg(e), e)
                        }
                    }
                    // Runs even when the save failed, because the catch blocks above only record
                    // the error; the activity then closes.
                    activityEthernet.pro_bar.visibility = View.GONE
                    Intent().putExtra("is_connected", "OK")
                    activityEthernet.finish()
                } else if (activityEthernet.printerKey == 2) {
                    activityEthernet.mIsPrinterConnectedKitchen = true
                    val newPrinterModel: PrinterModel = PrinterModel(-1,
                        AppData.user.id,
                        activityEthernet.edtIP.text.toString(),
                        Integer.parseInt(activityEthernet.edtPort.text.toString()),
                        "Ethernet Printer",
                        activityEthernet.edtCodePage.text.toString(),
                        "Code Page",
                        1,
                        activityEthernet.printerKey)
                    activityEthernet.notifyObservers()
                    if (activityEthernet.printerModelList.size == 0) {
                        try {
                            activityEthernet.printerService.insert(newPrinterModel)
                        } catch (e: Throwable) {
                            Activity_Ethernet.logger.recordException("onCreate", Util.getErrorMsg(e), e)
                        }
                    } else {
                        try {
                            val printerModel = activityEthernet.printerService.getPrinterWithCode(activityEthernet.printerKey)
                            if (printerModel != null) {
                                printerModel.printerIp = activityEthernet.edtIP.text.toString()
                                printerModel.printerPort = Integer.parseInt(activityEthernet.edtPort.text.toString())
                                printerModel.settingType = activityEthernet.edtCodePage.text.toString()
                                activityEthernet.printerService.update(printerModel)
                            } else {
                                // A failed port parse at this point is caught by the Throwable
                                // handler below, unlike the parse done while building
                                // newPrinterModel.
                                activityEthernet.printerService.insert(newPrinterModel)
                            }
                        } catch (e: Throwable) {
                            Activity_Ethernet.logger.recordException("onCreate", Util.getErrorMsg(e), e)
                        }
                    }
                    activityEthernet.pro_bar.visibility = View.GONE
                    Intent().putExtra("is_connected", "OK")
                    activityEthernet.finish()
                }
            }
        }
    }
}
