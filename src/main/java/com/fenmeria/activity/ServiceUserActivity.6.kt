package com.fenmeria.activity

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceFragmentCompat

import com.bupos.BuildConfig
import com.bupos.R
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.fenmeria.activity.quickorder.QuickOrderFragment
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
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.IOnBackPressed
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import com.fenmeria.util.addActionToSnackbar
import com.fenmeria.util.appMonitor.AppLifecycleObserver

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Hosts the main drawer screen and receives the cash, waiter, kitchen, cloud sync, chat,
 * admonition, connection and notification warning callbacks. Callbacks that touch views or the
 * menu catch their own exceptions and log them, so one failed update does not crash the screen.
 */
class ServiceUserActivity : IdleStateCheckFragmentAppCompactActivity(), NavigationView.OnNavigationItemSelectedListener, CashRefreshObserver, WaiterActionObserver, KitchenActionObserver, CloudSyncActivityObserver, ChatObserver, CloudAdmonitionObserver, InternetConnectionObserver, NotificationWarnObserver, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    lateinit var drawer: DrawerLayout
    lateinit var llcash: LinearLayout
    /**
     * While true, the cloud sync account dialogs are not shown.
     */
    var isAlerted = false
    lateinit var adminMenu: Menu
    lateinit var userService: UserService
    lateinit var settingsService: SettingsService
    lateinit var orderService: OrderService
    /**
     * The lifecycle observer is attached to the process, not this activity, so it sees the whole
     * app move between foreground and background.
     */
    public override fun onCreate(bundle: Bundle?) {
        val methodName = "onCreate"
        logger.flow(methodName, "start")
        super.onCreate(bundle)

        logger.method("registerObservers", "start", false)
        // Track the app's foreground/background state
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver(this))
    }


    /**
     * Precedence runs in this order: an open drawer closes first. Next, the quick order screen
     * with an empty cart handles the press itself. Then position 1000 defers to its fragment.
     * Fixed redirects come next, and a non-empty cart raises the leave dialog. Only then does the
     * menu-dependent navigation run.
     */
    override fun onBackPressed() {
        log.info("onBackPressed")
        val memoryInfo = ActivityManager.MemoryInfo()
        val ams = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        ams.getMemoryInfo(memoryInfo)
        // shr 20 turns bytes into MiB. For example, 536870912 bytes gives 512.0.
        log.info("Bellek Durumu " + (memoryInfo.availMem shr 20).toDouble())
        log.info("Wifiname" + getWifiName(this))
        // This runs before any early return, so immersive mode is reapplied even when the press
        // only closes the drawer.
        if (AppData.isImmerseModeEnable)
            GuiUtil.enableImmerseMode(findViewById<View>(android.R.id.content).rootView)

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
            return
        }
        val fragment = supportFragmentManager.findFragmentById(R.id.frame_container)

        // A non-empty cart at position 8 skips this and reaches the leave dialog below.
        if (AppData.fragmentPos == 8 && AppData.ORDER_CART_ITEM_LIST.size == 0) {
            if (fragment is QuickOrderFragment ) {
                val myFragment = fragment as QuickOrderFragment
                myFragment.onBackPressed()
                return
            }
        }

        // Check to see if the current fragment has overriden the back button
        //  action
        if (AppData.fragmentPos == 1000) {
            if (fragment is IOnBackPressed) {

                // A false result consumes the press. super.onBackPressed runs only on true, or
                // when the fragment does not implement IOnBackPressed.
                if (!(fragment as IOnBackPressed).onBackPressed()) {
                    return
                }
            }
            // Also call through to super and handle the back button
            super.onBackPressed()
            return
        }


        if (AppData.fragmentPos == 32) {
            displayView(29)
            return
        } else if (AppData.fragmentPos == 31) {
            displayView(30)
            return
        } else if (AppData.fragmentPos == 8 || AppData.fragmentPos == 1001) {
            // An empty cart falls through to the default navigation instead of asking.
            if (AppData.ORDER_CART_ITEM_LIST.size > 0) {
                dialogChangeFragment()
                return
            }
        } else if (AppData.fragmentPos == 1002) {
            if (AppData.ORDER_CART_ITEM_LIST.size > 0) {
                dialogChangeFragment()
                return
            }
        } else if (AppData.fragmentPos == 1003) {
            if (AppData.ORDER_CART_ITEM_LIST.size > 0) {
                dialogChangeFragment()
                return
            }
        } else if (AppData.fragmentPos == 19) {
            displayView(9)
            return
        }
        // Every press that gets this far clicks llcash before choosing the target view.
        llcash.performClick()
        // Positions 1001, 1002 and 1003 map the same in both branches. Only the position that
        // reloads itself differs: 8 when defaultMenu is 0, 11 otherwise.
        if (AppData.defaultMenu == 0) {
            if (AppData.fragmentPos == 8) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START)
                }
                displayView(8)
            } else if (AppData.fragmentPos == 1001) {
                displayView(11)
            } else if (AppData.fragmentPos == 1002) {
                displayView(17)
            } else if (AppData.fragmentPos == 1003) {
                displayView(0)
            } else {
                drawer.openDrawer(GravityCompat.START)
                // syncState realigns the toolbar drawer indicator with the drawer state. It runs
                // 500 ms after openDrawer rather than right away.
                Handler().postDelayed({
                    val drawerToggle = ActionBarDrawerToggle(
                            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
                    )
                    drawerToggle.syncState()
                }, 500)
            }
        } else {
            if (AppData.fragmentPos == 11) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START)
                }
                displayView(11)
            } else if (AppData.fragmentPos == 1001) {
                displayView(11)
            } else if (AppData.fragmentPos == 1002) {
                displayView(17)
            } else if (AppData.fragmentPos == 1003) {
                displayView(0)
            } else {
                drawer.openDrawer(GravityCompat.START)
                Handler().postDelayed({
                    val drawerToggle = ActionBarDrawerToggle(
                            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
                    )
                    drawerToggle.syncState()
                }, 500)
            }
        }

    }

    /**
     * The menu resource depends on app type and build flavor. The chat item is visible only while
     * unread messages exist. Both paths return true, so the menu still shows when setup fails
     * partway.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        try {
            if (Util.isMarketPOSApp()) {
                if (Constants.FlavorType.BUPOS_PLAY_STORE.description == BuildConfig.FLAVOR) {
                    menuInflater.inflate(R.menu.main_bupos_playstore, menu)
                } else {
                    menuInflater.inflate(R.menu.main_bupos, menu)
                }

                val actionChat = menu.findItem(R.id.main_menu_action_item_chat)
                if (AppData.notReadMessageList.size > 0) {
                    actionChat.isVisible = true
                    actionChat.setIcon(R.drawable.notification_badge)
                    // The new-message dialog is skipped while isNewMessageIndicationLater is set.
                    if (!GuiUtil.isNewMessageIndicationLater) {
                        GuiUtil.showNewMessageDialog(this, {
                            try {
                                GuiUtil.setNewMessageIndicationLater(false)
                            } catch (ex: Exception) {
                            }
                        }) { GuiUtil.setLater() }
                    }

                } else {
                    actionChat.isVisible = false
                }
                GuiUtil.updateNetworkIcon(menu)

            } else if (Util.isRePOSApp()) {

                if (Constants.FlavorType.REPOS_PLAY_STORE.description == BuildConfig.FLAVOR) {
                    menuInflater.inflate(R.menu.main_playstore, menu)
                } else {
                    menuInflater.inflate(R.menu.main, menu)
                }

                val actionChat = menu.findItem(R.id.main_menu_action_item_chat)
                if (AppData.notReadMessageList.size > 0) {
                    actionChat.isVisible = true
                    actionChat.setIcon(R.drawable.notification_badge)
                    if (!GuiUtil.isNewMessageIndicationLater) {
                        GuiUtil.showNewMessageDialog(this, {
                            try {
                                GuiUtil.setNewMessageIndicationLater(false)
                            } catch (ex: Exception) {
                            }
                        }) { GuiUtil.setLater() }
                    }

                } else {
                    actionChat.isVisible = false
                }
                GuiUtil.updateNetworkIcon(menu)

            } else {
                // Other app types get the plain menu with no chat badge or network icon update.
                menuInflater.inflate(R.menu.main, menu)
            }
            // Kept so later chat callbacks can update the chat item without rebuilding the menu.
            this.adminMenu = menu

            return true
        } catch (ex: Throwable) {
            log.error("onCreateOptionsMenu error. " + Util.getErrorAndShowMsg(ex, this))
            return true
        }

    }

    /**
     * The permission warning is throttled through a timer shared in AppData. For example, a second
     * call 600000 ms after the first shows nothing, because it must be more than 900000 ms (15
     * minutes). With no stored "dontShowNotificationDialog" value the warning is allowed. With a
     * stored value it is allowed only when that value is "NO".
     */
    override fun onChatStateChange(messageSize: Int) {
        log.info("ServiceUserService -> onChatStateChange,  messageSize ->  $messageSize")
        try {
            // adminMenu is assigned in onCreateOptionsMenu. A chat change before the menu exists
            // throws here and is logged by the catch.
            val actionChat = adminMenu.findItem(R.id.main_menu_action_item_chat)
            if (AppData.notReadMessageList.size > 0) {
                actionChat.isVisible = true
                actionChat.setIcon(R.drawable.notification_badge)

                // Eğer kullanıcının yeni mesajlar için bilgilendirme almak istemediği belirlenirse dialog gösterilmiyor.
                if ((settingsService as SettingsServiceImpl).getValue("dontShowNotificationDialog") != null) {
                    if ((settingsService as SettingsServiceImpl).getValue("dontShowNotificationDialog") == "NO" && !checkIsNotificationAllowd()) {
                        if (System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer > 900000) {
                            AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
                            showNotificationWarningDialog(Constants.NotificationWarnAction.CHAT_NOTIFICATION.description)
                            return
                        }
                    }
                } else {
                    if (!checkIsNotificationAllowd()) {
                        if (System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer > 900000) {
                            AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
                            showNotificationWarningDialog(Constants.NotificationWarnAction.CHAT_NOTIFICATION.description)
                            return
                        }
                    }
                }
            } else {
                // findItem returns null when the inflated menu has no chat item, so the safe call
                // skips the update.
                actionChat?.isVisible = false
            }
        } catch (ex: Exception) {
            log.error("ServiceUserService -> onChatStateChange,  MenuItem oluşturulmadı  -> " + ex.message)
        }


    }

    override fun onConnectionStateChanged(state: Boolean?) {
        try {
            log.info("ServiceUserActivity onConnectionStateChanged > State =  $state")
            // Connection callbacks can arrive off the main thread, and the toolbar may be changed
            // only on the UI thread.
            runOnUiThread { GuiUtil.firebase_info_check(toolbar, hiddenInfoBtn, state, false) }

        } catch (ex: Exception) {
            log.error("ServiceUserActivity onConnectionStateChanged > ERROR =  " + ex.message)
        }

    }


    /**
     * Acts only when obj1 is non-null, and decides from the last entry of its edit history. A
     * non-partial-paid edit prints when its author holds DIRECT_PRINT. Without DIRECT_PRINT it
     * prints only for the three online order markers in localIPAddress. A partial-paid edit prints
     * only once the order is completed, and then with an authorized author.
     */
    override fun onDataChangedFromCloud(obj1: Order?, obj: Order, flag: Int) {
        try {
            if (obj1 != null) {

                val list = (orderService as OrderServiceImpl).getOrderEditHistoryList(obj1)
                // An empty history makes this index -1 and throws. The Throwable catch below logs
                // it, so nothing is printed for that change.
                val lastEditHistory = list[list.size - 1]
                log.info("ServiceUserActivity onDataChangedFromCloud -> LastEditHistory -> $lastEditHistory")
                if (lastEditHistory.detailCode != Constants.OrderDetailCode.PARTIAL_PAID.code) {
                    if ((userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.DIRECT_PRINT.code, (userService as UserServiceImpl).getUserHistoryWithHID(lastEditHistory.userHistoryId).userId)) {
                        createQuickList(obj1, obj, flag)
                        checkForPrint(obj1, flag)
                    } else {
                        if (obj1.localIPAddress != null && (obj1.localIPAddress == "Online Cahs Table order" || obj1.localIPAddress == "Online Cahs Paket order" || obj1.localIPAddress == "Online order")) {
                            createQuickList(obj1, obj, flag)
                            checkForPrint(obj1, flag)
                        }
                    }

                } else if (lastEditHistory.detailCode == Constants.OrderDetailCode.PARTIAL_PAID.code &&
                        obj1.orderState == Constants.OrderState.ORDER_COMPLETED.code) {

                    if ((userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.DIRECT_PRINT.code, (userService as UserServiceImpl).getUserHistoryWithHID(lastEditHistory.userHistoryId).userId)) {
                        // The incoming flag is replaced here, so a completed partial payment is
                        // always printed as a PAYMENT request.
                        val flag_ = Constants.CloudRequestType.PAYMENT.code
                        createQuickList(obj1, obj, flag_)
                        checkForPrint(obj1, flag_)
                    }
                }
            }
        } catch (ex: Throwable) {
            log.error("ServiceUserActivity createQuickList -> Hata : " + ex.message)
        }

    }

    /**
     * The four account messages are compared exactly and return even when isAlerted suppresses the
     * dialog. The online-order texts are also exact matches. Waiter and bill alerts are matched
     * with contains afterwards, so an exact match never reaches them.
     */
    override fun onDataChangedFromCloudSync(message: String) {
        if (message == "CurrentUserSyncUpdate") {
            if (!isAlerted) {
                runOnUiThread(Runnable {
                    LoginActivity().prepareDialogCloudSync(Feedback.CloudSyncAnauthorised, this@ServiceUserActivity)
                })
            }
            return
        } else if (message == "CurrentUserSyncDelete") {
            if (!isAlerted) {
                runOnUiThread(Runnable {
                    LoginActivity().prepareDialogCloudSync(Feedback.CloudSyncInvalid, this@ServiceUserActivity)
                })
            }
            return
        } else if (message == "CurrentUserSyncUpdateMailChanged") {
            if (!isAlerted) {
                runOnUiThread(Runnable {
                    LoginActivity().prepareDialogCloudSync(Feedback.CloudSyncEmailChanged, this@ServiceUserActivity)
                })
            }
            return
        } else if (message == "CurrentUserSyncDeleteMailLogged") {
            if (!isAlerted) {
                runOnUiThread(Runnable {
                    LoginActivity().prepareDialogCloudSync(Feedback.CloudSyncEmailDeleted, this@ServiceUserActivity)
                })
            }
            return

        }

        if (message == "newonlinetableorder") {
            val snackbar = Snackbar.make(findViewById<View>(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.newOnlineTableOrder), Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(LoginActivity.getStringResources().getString(R.string.ok)) { snackbar.dismiss() }

            val v = snackbar.view
            // The cast holds only while the snackbar's parent is a CoordinatorLayout. Centering
            // through its gravity moves the bar off the bottom edge.
            val params = v.layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.CENTER
            v.layoutParams = params
            snackbar.view.setBackgroundColor(resources.getColor(R.color.login_text_color))
            snackbar.setTextColor(resources.getColor(R.color.White))
            snackbar.setActionTextColor(resources.getColor(R.color.White))
            snackbar.show()
            playBeep()
            return
        } else if (message == "newonlineorder") {
            val snackbar = Snackbar.make(findViewById<View>(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.newOnlineOrder), Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(LoginActivity.getStringResources().getString(R.string.ok)) { snackbar.dismiss() }

            val v = snackbar.view
            val params = v.layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.CENTER
            v.layoutParams = params
            snackbar.view.setBackgroundColor(resources.getColor(R.color.login_text_color))
            snackbar.setTextColor(resources.getColor(R.color.White))
            snackbar.setActionTextColor(resources.getColor(R.color.White))
            snackbar.show()
            playBeep()
            return
        } else if (message == "thereAreExpiredExpenses") {
            // Unlike the other alerts this one does not beep, and it offers a second Show action
            // next to OK.
            val snackbar = Snackbar.make(findViewById<View>(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.expired_expenses_alert), Snackbar.LENGTH_INDEFINITE)
            addActionToSnackbar<Snackbar>(snackbar, Button(this), LoginActivity.getStringResources().getString(R.string.ok)) { snackbar.dismiss() }
            addActionToSnackbar<Snackbar>(snackbar, Button(this), LoginActivity.getStringResources().getString(R.string.show)) {
                // Authorization is checked when Show is tapped, not when the bar appears, so a
                // user change in between is respected.
                val authorized = userService.isUserAuthorized(Constants.UserAuthorizations.EXPENSE_GI.code, null)
                if (!authorized) {
                    LoginActivity().prepareAlertDialog(Feedback.UnAuthorized, this@ServiceUserActivity)
                } else {
                    displayView(21)
                }
            }

            val v = snackbar.view
            val params = v.layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.CENTER
            v.layoutParams = params
            snackbar.view.setBackgroundColor(resources.getColor(R.color.login_text_color))
            snackbar.setTextColor(resources.getColor(R.color.White))
            snackbar.setActionTextColor(resources.getColor(R.color.White))
            snackbar.show()
            return
        } else if (message == "newonlinecashorder") {
            val snackbar = Snackbar.make(findViewById<View>(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.newonlinecashorder), Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(LoginActivity.getStringResources().getString(R.string.ok)) { snackbar.dismiss() }

            val v = snackbar.view
            val params = v.layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.CENTER
            v.layoutParams = params
            snackbar.view.setBackgroundColor(resources.getColor(R.color.login_text_color))
            snackbar.setTextColor(resources.getColor(R.color.White))
            snackbar.setActionTextColor(resources.getColor(R.color.White))
            snackbar.show()
            playBeep()
            return

        }

        if (message.contains("Waiter_AlertXX")) {
            // split yields the text after the marker at index 1. For example,
            // "xWaiter_AlertXXTable 3" gives "Table 3". A second marker would cut that text short.
            val msg = message.split("Waiter_AlertXX")
            val snackbar = Snackbar.make(findViewById<View>(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.waiterAlert) + msg[1], Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(LoginActivity.getStringResources().getString(R.string.ok)) { snackbar.dismiss() }

            val v = snackbar.view
            val params = v.layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.CENTER
            v.layoutParams = params
            snackbar.view.setBackgroundColor(resources.getColor(R.color.login_text_color))
            snackbar.setTextColor(resources.getColor(R.color.White))
            snackbar.setActionTextColor(resources.getColor(R.color.White))
            snackbar.show()
            playBeep()
            return
        } else if (message.contains("Bill_AlertXX")) {
            val msg = message.split("Bill_AlertXX")
            val snackbar = Snackbar.make(findViewById<View>(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.billAlert) + msg[1], Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(LoginActivity.getStringResources().getString(R.string.ok)) { snackbar.dismiss() }

            val v = snackbar.view
            val params = v.layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.CENTER
            v.layoutParams = params
            snackbar.view.setBackgroundColor(resources.getColor(R.color.login_text_color))
            snackbar.setTextColor(resources.getColor(R.color.White))
            snackbar.setActionTextColor(resources.getColor(R.color.White))
            snackbar.show()
            playBeep()
            return

        }
    }

    /**
     * Builds the same expired-expenses bar as the "thereAreExpiredExpenses" message. Changes to
     * one should be copied to the other.
     */
    override fun onDataChangedFromService() {

        log.info("onDataChangedFromService ->thereAreExpiredExpenses")
        val snackbar = Snackbar.make(findViewById<View>(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.expired_expenses_alert), Snackbar.LENGTH_INDEFINITE)
        addActionToSnackbar<Snackbar>(snackbar, Button(this), LoginActivity.getStringResources().getString(R.string.ok)) { snackbar.dismiss() }
        addActionToSnackbar<Snackbar>(snackbar, Button(this), LoginActivity.getStringResources().getString(R.string.show)) {
            val authorized = userService.isUserAuthorized(Constants.UserAuthorizations.EXPENSE_GI.code, null)
            if (!authorized) {
                LoginActivity().prepareAlertDialog(Feedback.UnAuthorized, this@ServiceUserActivity)
            } else {
                displayView(21)
            }
        }

        val v = snackbar.view
        val params = v.layoutParams as CoordinatorLayout.LayoutParams
        params.gravity = Gravity.CENTER
        v.layoutParams = params
        snackbar.view.setBackgroundColor(resources.getColor(R.color.login_text_color))
        snackbar.setTextColor(resources.getColor(R.color.White))
        snackbar.setActionTextColor(resources.getColor(R.color.White))
        snackbar.show()

    }

    companion object {


        @JvmField
        val log: Logger = LoggerFactory.getLogger(ServiceUserActivity::class.java)
        @JvmField
        val logger = LoggerUtil(ServiceUserActivity::class.java)
    }
}
