package com.fenmeria.activity

import android.app.ActivityManager
import android.content.Intent
import android.view.Gravity
import android.view.Menu
import android.view.MotionEvent
import android.widget.Button
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.preference.PreferenceFragmentCompat
import com.bupos.BuildConfig
import com.bupos.R
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.fenmeria.cashObserver.CashRefreshObserver
import com.fenmeria.cashObserver.ChatObserver
import com.fenmeria.cashObserver.CloudAdmonitionObserver
import com.fenmeria.cashObserver.CloudSyncActivityObserver
import com.fenmeria.cashObserver.InternetConnectionObserver
import com.fenmeria.cashObserver.KitchenActionObserver
import com.fenmeria.cashObserver.NotificationWarnObserver
import com.fenmeria.cashObserver.WaiterActionObserver
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.services.CallPopupService
import com.fenmeria.services.InternetConnectivityService
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.Util
import com.fenmeria.util.addActionToSnackbar
import com.fenmeria.util.showAlertDialog
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * This is the cashier screen. It reacts to chat, connection, cloud-sync and service events through
 * the observer interfaces it implements.
 */
class CashierUserActivity : IdleStateCheckFragmentAppCompactActivity(),
    NavigationView.OnNavigationItemSelectedListener, WaiterActionObserver,
    KitchenActionObserver, CashRefreshObserver, CloudSyncActivityObserver,
    ChatObserver, CloudAdmonitionObserver, NotificationWarnObserver,
    InternetConnectionObserver, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    lateinit var orderService: OrderService
    lateinit var userService: UserService
    lateinit var settingsService: SettingsService

    /**
     * This stays null until onCreateOptionsMenu has inflated a menu.
     */
    var cashierMenu: Menu? = null


    /**
     * This is true while a user-change dialog from onDataChangedFromCloudSync is showing.
     */
    var isAlerted = false

    /**
     * Visibility follows AppData.notReadMessageList, not messageSize, which is only logged. Before
     * onCreateOptionsMenu has stored cashierMenu, the !! throws and the catch logs it.
     */
    override fun onChatStateChange(messageSize: Int) {

        log.info("CashierUserActivity -> onChatStateChange,  messageSize ->  $messageSize")
        try {
            val item = cashierMenu!!.findItem(R.id.main_menu_action_item_chat)
            if (AppData.notReadMessageList.size > 0) {
                item.isVisible = true
                item.setIcon(R.drawable.ic_chat_online)

                // The notification warning is throttled to once per 15 minutes: 1000L * 60 * 15 =
                // 900000 ms since AppData.isNotificationAllowdDialogTimer. The timer is stamped
                // before the dialog is shown, so repeat chat updates inside that window show
                // nothing.
                if (settingsService.getValue("dontShowNotificationDialog") != null &&
                    settingsService.getValue("showNotificationDialogShow") !== "YES") {
                    //  if not let notification will be shown
                    if (!checkIsNotificationAllowd1() && (System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer) > 1000L * 60 * 15) {
                        // set last shown dialog time
                        AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
                        showNotificationWarningDialog(Constants.NotificationWarnAction.CHAT_NOTIFICATION.description)
                    }
                } else {
                    //  if not let notification will be shown
                    if (!checkIsNotificationAllowd1() && (System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer) > 1000L * 60 * 15) {
                        // set last shown dialog time
                        AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
                        showNotificationWarningDialog(Constants.NotificationWarnAction.CHAT_NOTIFICATION.description)
                    }
                }
            } else {
                item.isVisible = false
            }

        } catch (e: Exception){
            log.error("CashierUserActivity -> onChatStateChange,  MenuItem oluşturulmadı  -> ${e.message}")
        }
    }

    /**
     * The status change is posted to the UI thread. state is dereferenced with !! inside that
     * posted block.
     */
    override fun onConnectionStateChanged(state: Boolean?) {
        try {
            log.info("CashierUserActivity onConnectionStateChanged > State =  $state")
            this@CashierUserActivity.runOnUiThread { LoadingBubbleService.gpsStatusChanged(state!!) }
        } catch (ex: Exception) {
            log.error("ServiceUserActivity onConnectionStateChanged > ERROR =  " + ex.message)
        }
    }

    /**
     * The menu resource depends on the app type and, within it, on the build flavor. true is
     * always returned, so Android shows the menu even when inflation threw.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            //  menu ikonları, mektup ikonu
            if (Util.isMarketPOSApp()) {
                // Flavors matching the play-store description get their own menu variant.
                if (Constants.FlavorType.BUPOS_PLAY_STORE.description == BuildConfig.FLAVOR) {
                    menuInflater.inflate(R.menu.main_bupos_playstore, menu)
                } else {
                    menuInflater.inflate(R.menu.main_bupos, menu)
                }
                val item = menu.findItem(R.id.main_menu_action_item_chat)
                if (AppData.notReadMessageList.size > 0) {
                    item.isVisible = true
                    item.setIcon(R.drawable.ic_chat_online)
                    // The new-message dialog is skipped while GuiUtil.isNewMessageIndicationLater
                    // is set. Position 0 gives ChatFragment, 1 gives
                    // ServiceUserActivity.chatAlertFragment, and any other position gives null.
                    if (!GuiUtil.isNewMessageIndicationLater)
                        GuiUtil.showNewMessageDialog(
                            this@CashierUserActivity,
                            { position ->
                                if (position == 0) {
                                    ChatFragment()
                                } else if (position == 1) {
                                    ServiceUserActivity.chatAlertFragment
                                } else {
                                    null
                                }
                            }
                        ) { fragmentName ->
                            ServiceUserActivity.lastChatFragmentName = fragmentName
                        }
                } else {
                    item.isVisible = false
                }
                GuiUtil.updateNetworkIcon(menu)
            } else if (Util.isRePOSApp()) {
                if (Constants.FlavorType.REPOS_PLAY_STORE.description == BuildConfig.FLAVOR) {
                    menuInflater.inflate(R.menu.main_playstore, menu)
                } else {
                    menuInflater.inflate(R.menu.main, menu)
                }
                val item = menu.findItem(R.id.main_menu_action_item_chat)
                if (AppData.notReadMessageList.size > 0) {
                    item.isVisible = true
                    item.setIcon(R.drawable.ic_chat_online)
                    // Here every non-zero position maps to chatAlertFragment, and none gives null.
                    if (!GuiUtil.isNewMessageIndicationLater)
                        GuiUtil.showNewMessageDialog(
                            this@CashierUserActivity,
                            { position -> if (position == 0) ChatFragment() else ServiceUserActivity.chatAlertFragment }
                        ) { fragmentName -> ServiceUserActivity.lastChatFragmentName = fragmentName }
                } else {
                    item.isVisible = false
                }
                GuiUtil.updateNetworkIcon(menu)
            } else menuInflater.inflate(R.menu.main, menu)

            // This is stored only if inflation did not throw, and onChatStateChange depends on it.
            cashierMenu = menu

        } catch (t: Throwable) {
            val errorMessage = "onCreateOptionsMenu error. ${Util.getErrorAndShowMsg(t, this)}"
            log.error(errorMessage)
        }
        return true
    }

    /**
     * Decides whether a cloud-side order change gets a quick list and a print. A null order is
     * ignored.
     */
    override fun onDataChangedFromCloud(
        order: Order?,
        orderBeforeUpdate: Order?,
        orderOperation: Int
    ) {
        if (order != null) {
            try {
                val orderEditHistoryList = (orderService as OrderServiceImpl)
                    .getOrderEditHistoryList(order)
                // The last entry of the edit history is taken as the change that triggered this
                // callback. An empty list gives index -1 and throws, which the catch below turns
                // into a log line with no print.
                val history = orderEditHistoryList!![orderEditHistoryList.size - 1]!!
                log.info("CashierUserActivity onDataChangedFromCloud -> LastEditHistory -> $history")

                // Every edit other than a partial payment prints when the editing user holds
                // DIRECT_PRINT, looked up through the history's user id.
                if (history.detailCode != Constants.OrderDetailCode.PARTIAL_PAID.code) {
                    if (userService.isUserAuthorized(Constants.UserAuthorizations.DIRECT_PRINT.code,
                            (userService as UserServiceImpl)
                                .getUserHistoryWithHID(history.userHistoryId!!)!!.userId!!)) {
                        createQuickList(order, orderBeforeUpdate, orderOperation)
                        checkForPrint(order, orderOperation)
                    }else{
                        // Without DIRECT_PRINT, an order still prints when localIPAddress holds
                        // one of these three exact marker strings. Any other value, or null, skips
                        // printing.
                        if (order.localIPAddress != null &&
                            (order.localIPAddress.equals("Online Cahs Table order")
                                    || order.localIPAddress.equals("Online Cahs Paket order")
                                    || order.localIPAddress.equals("Online order"))){
                            createQuickList(order, orderBeforeUpdate, orderOperation)
                            checkForPrint(order, orderOperation)
                        }
                    }
                }else{
                    //  Kesin ödeme bilgisi geldiğinde kişinin yetkisi varsa fiş yazdırılması sağlandı
                    if (history.detailCode == Constants.OrderDetailCode.PARTIAL_PAID.code
                        && order.orderState == Constants.OrderState.ORDER_COMPLETED.code) {
                        // A partial payment only prints once it leaves the order completed. The
                        // operation code passed on is then PAYMENT, not the incoming
                        // orderOperation.
                        if (userService.isUserAuthorized(Constants.UserAuthorizations.DIRECT_PRINT.code,
                                (userService as UserServiceImpl)
                                    .getUserHistoryWithHID(history.userHistoryId!!)!!.userId!!)) {
                            createQuickList(order, orderBeforeUpdate,
                                Constants.CloudRequestType.PAYMENT.code)
                            checkForPrint(order, Constants.CloudRequestType.PAYMENT.code)
                        }
                    }
                }
            }catch (e: Throwable){
                // Any failure here, including a null history, user or user id from the !! lookups,
                // ends with this log and no print.
                log.info("CashierUserActivity createQuickList -> Hata : ${e.message}")
            }
        }
    }

    /**
     * Codes are matched exactly, except the alert markers, which are matched by contains. An
     * unknown or null code does nothing.
     */
    override fun onDataChangedFromCloudSync(code: String?) {
        if (code == "CurrentUserSyncUpdate") {
            // isAlerted keeps a second user-change dialog from stacking on one already open. Only
            // the positive button clears it, right before finish().
            if(!isAlerted){
                this@CashierUserActivity.runOnUiThread {
                    isAlerted = true
                    showAlertDialog(
                        context = this,
                        message = "${LoginActivity.getStringResources().getString(R.string.currentUserEdited)}",
                        positiveButtonText = LoginActivity.getStringResources().getString(R.string.yes),
                        onPositiveButtonClick = {
                            isAlerted = false
                            finish()
                        }
                    )
                }
            }
        } else if (code == "CurrentUserSyncDelete") {
            if(!isAlerted){
                this@CashierUserActivity.runOnUiThread {
                    isAlerted = true
                    showAlertDialog(
                        context = this,
                        message = "${LoginActivity.getStringResources().getString(R.string.passiveUserMessage)}",
                        positiveButtonText = LoginActivity.getStringResources().getString(R.string.yes),
                        onPositiveButtonClick = {
                            isAlerted = false
                            finish()
                        }
                    )
                }
            }
        }else if (code == "CurrentUserSyncUpdateMailChanged") {
            if(!isAlerted){
                this@CashierUserActivity.runOnUiThread {
                    isAlerted = true
                    showAlertDialog(
                        context = this,
                        message = "${LoginActivity.getStringResources().getString(R.string.currentUserEditedRelogin)}",
                        positiveButtonText = LoginActivity.getStringResources().getString(R.string.yes),
                        onPositiveButtonClick = {
                            isAlerted = false
                            finish()
                        }
                    )
                }
            }
        }else if (code == "CurrentUserSyncDeleteMailLogged") {
            if(!isAlerted){
                this@CashierUserActivity.runOnUiThread {
                    isAlerted = true
                    showAlertDialog(
                        context = this,
                        message = "${LoginActivity.getStringResources().getString(R.string.currentUserDeleted)}",
                        positiveButtonText = LoginActivity.getStringResources().getString(R.string.yes),
                        onPositiveButtonClick = {
                            isAlerted = false
                            finish()
                        }
                    )
                }
            }
        }

        // This chain is separate from the user-sync chain above, so a user-sync code runs through
        // it without matching anything.
        if (code == "newonlinetableorder") {
            // The snackbar is indefinite and centred. OK opens MainActivity with the
            // kitchenFragment marker for this order type, then finishes this activity.
            val snackbar = Snackbar.make(findViewById(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.newOnlineTableOrder),
                Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(LoginActivity.getStringResources().getString(R.string.ok)) {
                val intent = Intent(this@CashierUserActivity, MainActivity::class.java)
                intent.putExtra("userBalance", AppData.userBalance)
                intent.putExtra("requestData", AppData.tempRequestData)
                intent.putExtra("kitchenFragment", "isNewOnlineTableOrder")
                intent.putExtra("orderStateCode", Constants.OrderState.ORDER_APPROVED.code)
                startActivity(intent)
                finish()
            }
            val sbView = snackbar.view
            // The cast holds only while the snackbar's parent is a CoordinatorLayout; otherwise it
            // throws ClassCastException.
            val params = sbView.layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            sbView.layoutParams = params
            snackbar.view.setBackgroundColor(resources.getColor(R.color.login_text_color))
            snackbar.setTextColor(resources.getColor(R.color.White))
            snackbar.setActionTextColor(resources.getColor(R.color.White))
            snackbar.show()
            playBeep()
        } else if (code ==  "newonlineorder") {
            val snackbar = Snackbar.make(findViewById(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.newOnlineOrder),
                Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(LoginActivity.getStringResources().getString(R.string.ok)) {
                val intent = Intent(this@CashierUserActivity, MainActivity::class.java)
                intent.putExtra("userBalance", AppData.userBalance)
                intent.putExtra("requestData", AppData.tempRequestData)
                intent.putExtra("kitchenFragment", "isNewOnlineOrder")
                intent.putExtra("orderStateCode", Constants.OrderState.ORDER_APPROVED.code)
                startActivity(intent)
                finish()
            }
            val sbView = snackbar.view
            val params = sbView.layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            sbView.layoutParams = params
            snackbar.view.setBackgroundColor(resources.getColor(R.color.login_text_color))
            snackbar.setTextColor(resources.getColor(R.color.White))
            snackbar.setActionTextColor(resources.getColor(R.color.White))
            snackbar.show()
            playBeep()
        } else if (code ==  "thereAreExpiredExpenses") {
            val snackbar = Snackbar.make(findViewById(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.expired_expenses_alert),
                Snackbar.LENGTH_INDEFINITE)
            addActionToSnackbar(snackbar, Button(this),LoginActivity.getStringResources().getString(R.string.ok),{
                snackbar.dismiss()
            })
            addActionToSnackbar(snackbar, Button(this),LoginActivity.getStringResources().getString(R.string.show),{
                //  ExpiredExpensesFragment
                val intent = Intent(this@CashierUserActivity, MainActivity::class.java)
                intent.putExtra("userBalance", AppData.userBalance)
                intent.putExtra("requestData", AppData.tempRequestData)
                intent.putExtra("kitchenFragment", "ExpiredExpensesFragment")
                intent.putExtra("orderStateCode", Constants.OrderState.ORDER_APPROVED.code)
                startActivity(intent)
                finish()
            })
            val sbView = snackbar.view
            val params = sbView.layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            sbView.layoutParams = params
            snackbar.view.setBackgroundColor(resources.getColor(R.color.login_text_color))
            snackbar.setTextColor(resources.getColor(R.color.White))
            snackbar.setActionTextColor(resources.getColor(R.color.White))
            snackbar.show()
        } else if (code ==  "newonlinecashorder") {
            val snackbar = Snackbar.make(findViewById(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.newonlinecashorder),
                Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(LoginActivity.getStringResources().getString(R.string.ok)) {
                val intent = Intent(this@CashierUserActivity, MainActivity::class.java)
                intent.putExtra("userBalance", AppData.userBalance)
                intent.putExtra("requestData", AppData.tempRequestData)
                intent.putExtra("kitchenFragment", "isNewOnlineCashOrder")
                intent.putExtra("orderStateCode", Constants.OrderState.ORDER_APPROVED.code)
                startActivity(intent)
                finish()
            }
            val sbView = snackbar.view
            val params = sbView.layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            sbView.layoutParams = params
            snackbar.view.setBackgroundColor(resources.getColor(R.color.login_text_color))
            snackbar.setTextColor(resources.getColor(R.color.White))
            snackbar.setActionTextColor(resources.getColor(R.color.White))
            snackbar.show()
            playBeep()
        } else if (code != null && code.contains("Waiter_AlertXX")) {
            val codes = code.split("Waiter_AlertXX")
            val snackbar = Snackbar.make(findViewById(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.waiterAlert) + codes[1],
                Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(LoginActivity.getStringResources().getString(R.string.ok)) {
                snackbar.dismiss()
            }
            val sbView = snackbar.view
            val params = sbView.layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            sbView.layoutParams = params
            snackbar.view.setBackgroundColor(resources.getColor(R.color.login_text_color))
            snackbar.setTextColor(resources.getColor(R.color.White))
            snackbar.setActionTextColor(resources.getColor(R.color.White))
            snackbar.show()
            playBeep()
        } else if (code != null && code.contains("Bill_AlertXX")) {
            val codes = code.split("Bill_AlertXX")
            val snackbar = Snackbar.make(findViewById(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.billAlert) + codes[1],
                Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(LoginActivity.getStringResources().getString(R.string.ok)) {
                snackbar.dismiss()
            }
            val sbView = snackbar.view
            val params = sbView.layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            sbView.layoutParams = params
            snackbar.view.setBackgroundColor(resources.getColor(R.color.login_text_color))
            snackbar.setTextColor(resources.getColor(R.color.White))
            snackbar.setActionTextColor(resources.getColor(R.color.White))
            snackbar.show()
            playBeep()
        }
    }

    /**
     * Shows the same expired-expenses snackbar as the "thereAreExpiredExpenses" cloud code, also
     * without a beep.
     */
    override fun onDataChangedFromService() {
        log.info("onDataChangedFromService ->thereAreExpiredExpenses")

        val snackbar = Snackbar.make(findViewById(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.expired_expenses_alert),
            Snackbar.LENGTH_INDEFINITE)
        addActionToSnackbar(snackbar, Button(this),LoginActivity.getStringResources().getString(R.string.ok),{
            snackbar.dismiss()
        })
        addActionToSnackbar(snackbar, Button(this),LoginActivity.getStringResources().getString(R.string.show),{
            //  ExpiredExpensesFragment
            val intent = Intent(this@CashierUserActivity, MainActivity::class.java)
            intent.putExtra("userBalance", AppData.userBalance)
            intent.putExtra("requestData", AppData.tempRequestData)
            intent.putExtra("kitchenFragment", "ExpiredExpensesFragment")
            intent.putExtra("orderStateCode", Constants.OrderState.ORDER_APPROVED.code)
            startActivity(intent)
            finish()
        })
        val sbView = snackbar.view
        val params = sbView.layoutParams as CoordinatorLayout.LayoutParams
        params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        sbView.layoutParams = params
        snackbar.view.setBackgroundColor(resources.getColor(R.color.login_text_color))
        snackbar.setTextColor(resources.getColor(R.color.White))
        snackbar.setActionTextColor(resources.getColor(R.color.White))
        snackbar.show()
    }

    /**
     * The activity flag is cleared and both services are stopped before super.onDestroy(). Each
     * service is stopped only if isMyServiceRunning4 reports it running.
     */
    override fun onDestroy() {
        AppData.isActivityActive = false
        if (isMyServiceRunning4(InternetConnectivityService::class.java)) {
            stopService(Intent(applicationContext, InternetConnectivityService::class.java))
        }
        if (isMyServiceRunning4(CallPopupService::class.java)) {
            stopService(Intent(applicationContext, CallPopupService::class.java))
        }
        log.info("im in cashregister onDestroy")
        super.onDestroy()

        // For the cash-register role only, memory and Wi-Fi name are logged after teardown.
        if (AppData.roleCode == Constants.RoleCode.CASH_REGISTER.description) {
            val mi = ActivityManager.MemoryInfo()
            val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            activityManager.getMemoryInfo(mi)
            // shr 20 converts bytes to MiB. For example, 1610612736 bytes becomes 1536.0.
            val availableMegs = (mi.availMem shr 20).toDouble()
            log.info("Bellek Durumu $availableMegs")
            log.info("Wifiname " + getWifiName(this))
        }
    }

    /**
     * Every generic motion event (pointer, scroll, joystick) stamps AppData.lastClickTime before
     * normal dispatch.
     */
    override fun onGenericMotionEvent(ev: MotionEvent): Boolean {
        AppData.lastClickTime = System.currentTimeMillis()
        return super.onGenericMotionEvent(ev)
    }

    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(CashierUserActivity::class.java)
    }
}
