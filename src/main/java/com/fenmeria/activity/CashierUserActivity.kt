package com.fenmeria.activity

import android.Manifest
import android.content.Intent
import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.bupos.R
import com.google.android.material.navigation.NavigationView
import com.google.firebase.database.FirebaseDatabase
import com.fenmeria.activity.onlineorders.OnlineSettingsActivity
import com.fenmeria.cashObserver.CashRefreshObserver
import com.fenmeria.cashObserver.ChatObserver
import com.fenmeria.cashObserver.CloudAdmonitionObserver
import com.fenmeria.cashObserver.CloudSyncActivityObserver
import com.fenmeria.cashObserver.InternetConnectionObserver
import com.fenmeria.cashObserver.KitchenActionObserver
import com.fenmeria.cashObserver.NotificationWarnObserver
import com.fenmeria.cashObserver.WaiterActionObserver
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.Order.OrderItem
import com.fenmeria.model.ReposException
import com.fenmeria.model.SystemStatus
import com.fenmeria.model.User
import com.fenmeria.services.CloudOperationService
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.services.OrderService
import com.fenmeria.services.PaymentServiceImpl
import com.fenmeria.services.PrinterSelectionService
import com.fenmeria.services.PropertyService
import com.fenmeria.services.RecordDbOperationServiceImpl
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SystemStatusServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.UserService
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.Util
import com.fenmeria.util.VoteHelper
import com.fenmeria.util.printer.PrinterSelectionCloudHelper
import com.squareup.otto.Bus
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Objects
import java.util.Timer
import jxl.biff.DoubleHelper
import kotlin.math.MathKt
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CashierUserActivity :
    IdleStateCheckFragmentAppCompactActivity(), NavigationView.OnNavigationItemSelectedListener,
    WaiterActionObserver, KitchenActionObserver, CashRefreshObserver, CloudSyncActivityObserver,
    ChatObserver, CloudAdmonitionObserver, NotificationWarnObserver, InternetConnectionObserver,
    PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    lateinit var toolbar: Toolbar
    lateinit var drawer: DrawerLayout
    var cashierMenu: Menu? = null

    // navigation view
    lateinit var navigationView: NavigationView
    lateinit var usercurrent: User
    lateinit var llpremium: LinearLayout
    lateinit var txtpremium: TextView

    lateinit var settingsService: SettingsService

    lateinit var propertyService: PropertyService

    lateinit var userService: UserService

    lateinit var recordDbOperationService: RecordDbOperationServiceImpl

    lateinit var mealService: MealService

    lateinit var menuService: MenuService

    lateinit var cloudOperationService: CloudOperationService

    lateinit var orderService: OrderService

    lateinit var systemStatusService: SystemStatusServiceImpl

    lateinit var tableService: TableService

    lateinit  var restaurantDataService: RestaurantDataService

    lateinit var paymentService: PaymentServiceImpl

    lateinit var printerSelectionService: PrinterSelectionService

    lateinit var printerSelectionCloudHelper: PrinterSelectionCloudHelper

    var mailIntent: Intent? = null
    lateinit var progressDialog: ProgressDialog
    var sorunOneriMsg: String? = ""
    lateinit var busWrapper: OttoBusWrapper
    var reportWithChat: Boolean = true
    val handler: CashierHandler = CashierHandler(this, 4)
    var isAlerted: Boolean = false

    override fun OnCreateWithIdleState(savedInstanceState: Bundle?) {
        // The application component must be a DaggerAppComponent, or every one of these casts
        // throws ClassCastException.
        settingsService = (AppData.mainApplication.component as DaggerAppComponent).settingsService
        (AppData.mainApplication.component as DaggerAppComponent).playStoreHistoryService
        userService = (AppData.mainApplication.component as DaggerAppComponent).userService
        propertyService = (AppData.mainApplication.component as DaggerAppComponent).propertyService
        recordDbOperationService = (AppData.mainApplication.component as DaggerAppComponent).recordDbOperationService

        mealService = (AppData.mainApplication.component as DaggerAppComponent).mealService
        menuService = (AppData.mainApplication.component as DaggerAppComponent).menuService
        systemStatusService = (AppData.mainApplication.component as DaggerAppComponent).systemStatusService
        tableService = (AppData.mainApplication.component as DaggerAppComponent).tableService
        paymentService = (AppData.mainApplication.component as DaggerAppComponent).paymentService
        (AppData.mainApplication.component as DaggerAppComponent).surveyService
        (AppData.mainApplication.component as DaggerAppComponent).reportCloudTableService
        orderService = (AppData.mainApplication.component as DaggerAppComponent).orderService
        cloudOperationService = (AppData.mainApplication.component as DaggerAppComponent).cloudOperationService

        restaurantDataService = (AppData.mainApplication.component as DaggerAppComponent).restaurantDataService
        printerSelectionService =(AppData.mainApplication.component as DaggerAppComponent).printerSelectionService
        printerSelectionCloudHelper =PrinterSelectionCloudHelper()
        // Start time for the onCreate duration logged at the end.
        val timemill = System.currentTimeMillis()


        ScreenOrientationManager.setScreenOrientaion(this)

        setContentView(R.layout.activity_user_cashier)
        navigationView = findViewById<NavigationView>(R.id.navigation_view)
        //Setup the toolbar
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle("")
        setSupportActionBar(toolbar)
        drawer = findViewById<DrawerLayout>(R.id.drawer)

        val toggle: ActionBarDrawerToggle = OttoBusWrapperToggle(
                this, this,
                drawer,
                toolbar, 1
        )
        // Registering the toggle lets the toolbar icon follow drawer slides. syncState sets its
        // initial state to match the drawer.
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        // inflateMenu adds to the existing menu, so it is cleared first to avoid duplicate items.
        navigationView.menu.clear()
        // The flavor string picks the menu. Both REPOS descriptions use the cashier menu, both
        // BUPOS descriptions use the marketpos menu, and anything else falls back to the cashier
        // menu.
        if("buposPlay"==Constants.FlavorType.REPOS_PLAY_STORE.description || "buposPlay"==Constants.FlavorType.REPOS.description){
            navigationView.inflateMenu(R.menu.menu_items_cashier)
        }else  if("buposPlay"==Constants.FlavorType.BUPOS_PLAY_STORE.description || "buposPlay"==Constants.FlavorType.BUPOS.description){
            navigationView.inflateMenu(R.menu.menu_items_cashier_marketpos)
        }else{
            navigationView.inflateMenu(R.menu.menu_items_cashier)
        }

        navigationView.setNavigationItemSelectedListener(this)
        // Highlights quick orders by default. Views opened from extras may change the selection.
        navigationView.setCheckedItem(R.id.menu_quickorders)
        navigationView.itemIconTintList=null;
        // Must run after the menu is inflated, because it looks up menu_dayend in the navigation
        // menu.
        checkDayEndState()
        val bus = Bus(0)
        busWrapper =  OttoBusWrapper(bus)
        FirebaseDatabase.getInstance()

        val root: View = this@CashierUserActivity.getWindow().getDecorView()
        val vto = root.getViewTreeObserver()
        // Records the visible window height, converted to dp, on every layout pass. The keyboard
        // check below compares against this stored value.
        vto.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Update your size values here
                val insets: Rect = Rect()
                root.getWindowVisibleDisplayFrame(insets)
                AppData.rootViewHeight =Util.convertPxToDp(this@CashierUserActivity, insets.height())
            }
        })
        DoubleHelper.setEventListener(this) { isOpen ->
            // Update your size values here
            val insets: Rect = Rect()
            root.getWindowVisibleDisplayFrame(insets)
            // The keyboard counts as open when the visible frame is more than 500 below the
            // recorded height. For example, 1200 recorded and 600 visible gives 600 > 500, so it
            // is open.
            if (AppData.rootViewHeight - insets.height() > 500) {
                AppData.isSoftkeyboardActive=true;
            } else {
                AppData.isSoftkeyboardActive=false;
            }
        }

        // The AppData default is overwritten only when the ONLINE_ORDERS setting exists.
        if (settingsService.getValue("ONLINE_ORDERS") != null) {
            AppData.isOnlineOrderActive = settingsService.getValue("ONLINE_ORDERS")
        }

        val bundle = intent.extras
        // Opens the screen requested by the launching intent, otherwise the default menu
        run extras@{
            if (bundle != null) {
                if (bundle.getInt("market") == 1) {
                    displayView(28)
                    return@extras
                } else if (bundle.getInt("onlinelogin") == 1) {
                    val reportIntent = Intent(this@CashierUserActivity, OnlineSettingsActivity::class.java)
                    startActivity(reportIntent)
                } else if (Objects.equals(bundle.getString("OrderSizeAlert"), "true")) {
                    displayView(28)
                    return@extras
                } else if (bundle.getInt("onlinelogin") == 1) {
                    displayView(17)
                    return@extras
                } else if (bundle.getInt("exitys") == 1) {
                    displayView(8)
                    return@extras
                } else if (bundle.getBoolean("goUrl")) {
                    AppData.isOnlineTraceOrderEnable = true
                    displayView(0)
                    return@extras
                } else if (bundle.getInt("DayStart") == 1) {
                    doStartOrEndOfDay(true, null)
                } else if (bundle.getInt("goSettings") == 1) {
                    displayView(2)
                    return@extras
                } else if (bundle.getInt("goHelp") == 1) {
                    displayView(12)
                    return@extras
                } else if (bundle.getInt("customerManagement") == 1) {
                    displayView(9)
                    return@extras
                } else {
                    if (Objects.equals(bundle.getString("Type"), "Notification_TableOrder")) {
                        displayView(11)
                        return@extras
                    }else  if (Objects.equals(bundle.getString("Type"), "Notification_OnlineOrder")) {
                        displayView(17)
                        return@extras
                    }else  if (Objects.equals(bundle.getString("Type"), "Notification_OnlineCashOrder")) {
                        displayView(0)
                        return@extras
                    }else  if (Objects.equals(bundle.getString("Type"), "Notification_ExpenseReminder")) {
                        displayView(15)
                        return@extras
                    }
                }
            }
            // A defaultMenu of 0 selects view 8. Any other value selects view 11.
            if (AppData.defaultMenu == 0) {
                displayView(8)
            } else {
                displayView(11)
            }
        }
        VoteHelper(this).checkVoteDialogEnable()
        val endTime =  System.currentTimeMillis()-timemill
        log.info("alex onCreate" +endTime + "ms")
    }


    fun checkDayEndState() {
        var systemStatus: SystemStatus?
        try {
            systemStatus = systemStatusService.systemStatus
            // Read as startOfDay == null || (endOfDay != null && startOfDay before endOfDay),
            // because && binds tighter than ||. In that case the day is treated as not started and
            // the item offers day start. Otherwise it offers day end.
            if (systemStatus!!.startOfDay == null
                    || systemStatus!!.endOfDay != null
                    && systemStatus.startOfDay.before(systemStatus!!.endOfDay)) {
                var menuItem: MenuItem?
                menuItem = navigationView!!.getMenu().findItem(R.id.menu_dayend)
                if (menuItem != null) {
                    menuItem.setTitle(LoginActivity.getStringResources().getString(R.string.menu_daystart))
                }
            } else {
                var menuItem: MenuItem?
                menuItem = navigationView!!.getMenu().findItem(R.id.menu_dayend)
                if (menuItem != null) {
                    menuItem.setTitle(LoginActivity.getStringResources().getString(R.string.menu_dayend))
                }
            }
        } catch (t: ReposException) {
            logger.recordException("checkDayEndState", Util.getErrorMsg(t), t)
        }
    }


    /**
     * Each request type needs its own authorization before printing. The print flags come from
     * AppData per event. Requested payment always passes false as the third argument. Request
     * types not listed print nothing.
     */
    fun checkForPrint(order: Order, requestedFrom: Int) {
        if (requestedFrom == Constants.CloudRequestType.QUICKORDER_INSERT.getCode() || requestedFrom == Constants.CloudRequestType.QUICKORDER_UPDATE.getCode()) {
            if (userService.isUserAuthorized(Constants.UserAuthorizations.AUTO_PRINT_QUICKORDER.getCode(), AppData.user.id)) {
                // for quick
                print(order, true, true)
            }
        } else if (requestedFrom == Constants.CloudRequestType.INSERT_TABLE_ORDER.getCode() || requestedFrom == Constants.CloudRequestType.UPDATE_TABLE_ORDER.getCode()) {
            if (userService.isUserAuthorized(Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.getCode(), AppData.user.id)) {
                print(order, AppData.isPrintEnableWhenOrderCash, AppData.isPrintEnableWhenOrderKitchen)
            }
        } else if (requestedFrom == Constants.CloudRequestType.REQUESTEDPAYMENT.getCode()) {
            if (userService.isUserAuthorized(Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.getCode(), AppData.user.id)) {
                print(order, AppData.isPrintEnableWhenRequestedCash, false)
            }
        } else if (requestedFrom == Constants.CloudRequestType.PAYMENT.getCode()) {
            if (userService.isUserAuthorized(Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.getCode(), AppData.user.id)) {
                print(order, AppData.isPrintEnableWhenPaymentCash, AppData.isPrintEnableWhenPaymentKitchen)
            }
        }
    }

    /**
     * From API 33, POST_NOTIFICATIONS is a runtime permission. Below that, only the user's
     * app-level notification switch applies.
     */
    fun checkIsNotificationAllowd():Boolean{
        //after api 33
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return false
            } else {
                return true
            }
        } else {
            val notificationManagerCompat = NotificationManagerCompat.from(this)
            val areNotificationsEnabled: Boolean = notificationManagerCompat.areNotificationsEnabled()
            return areNotificationsEnabled
        }
    }

    fun createDirectoryAndFiles(directory: File, filesToAdd: Map<String, File?>) {
        if (!directory.exists() && !directory.mkdirs()) {
        }
        for (entry in filesToAdd.entries) {
            val file: File = File(directory, entry.key)
            try {
                if (entry.value == null) {
                } else {
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    val mMessageReceiver = MessageReceiver(this, 4)

    /**
     * Opens the fragment named by the preference and adds it to the back stack, so Back returns to
     * the calling screen. Returning true tells the preference framework the navigation was
     * handled.
     */
    override fun onPreferenceStartFragment(
        caller: PreferenceFragmentCompat,
        pref: Preference
    ): Boolean {
        // Instantiate the new Fragment
        val args = pref.extras
        val fragment = supportFragmentManager.fragmentFactory.instantiate(
            classLoader,
            pref.fragment!!
        )
        fragment.arguments = args
        fragment.setTargetFragment(caller, 0)
        // Replace the existing Fragment with the new Fragment
        supportFragmentManager.beginTransaction()
            .replace(this!!.idle_activity_frameout_container!!.id, fragment)
            .addToBackStack(null)
            .commit()
        return true
    }

    /**
     * The AppData flag is set only for authorized users. Otherwise it keeps its current value.
     */
    protected fun checkForED(menu: Menu) {
        if (userService.isUserAuthorized(Constants.UserAuthorizations.TABLE_ORDERS_DELETE_COMPLETED.getCode(), AppData.user.id)) {
            AppData.isUserAuthorizedToDeleteED = true
            return
        }
        for (i in 0 until menu.size()) {
            if (menu.getItem(i).isVisible == true) {
            }
        }
    }

    /**
     * The premium label text depends on the upgrade authorization.
     */
    protected fun checkForMP(menu: Menu) {
        if (userService.isUserAuthorized(Constants.UserAuthorizations.CASHIER_MENU_UPGRADE_VERSION.getCode(), AppData.user.id)) {
            txtpremium!!.text = LoginActivity.getStringResources().getString(R.string.text_enterinterface)

        } else {
            txtpremium!!.text = LoginActivity.getStringResources().getString(R.string.text_upgradeversion)
        }
    }



    /**
     * Hides menu_teorder for unauthorized users. The AppData flag is only ever set to true here
     * and never cleared.
     */
    protected fun checkForCW(menu: Menu) {
        if (userService.isUserAuthorized(Constants.UserAuthorizations.CASHIER_MENU_QUICK_ORDER.getCode(), AppData.user.id)) {
            AppData.isUserAuthorizedForF = true
        } else {
            val findItem: MenuItem? = menu.findItem(R.id.menu_teorder)
            findItem?.isVisible = false
        }
    }



    /**
     * Returns an empty string when the message already contains the word, otherwise the word
     * unchanged. For example, "abc" in "xabcx" gives "", and "abd" gives "abd". An empty word is
     * always contained, so it yields "".
     */
    protected fun checkTakeOutCancellation(word: String, encodedMessagecancellation: String): String {
        var word = word
        if (encodedMessagecancellation.contains(word)) {
            word = ""
        }
        return word
    }

    companion object {
        @JvmField
        public var timer: Timer? = null

        @JvmStatic
        fun isNetworkActive(): Boolean? {
            return Util.isNetworkActive(MathKt.get().applicationContext)
        }

        @JvmField
        val log: Logger = LoggerFactory.getLogger(CashierUserActivity::class.java)
        @JvmField
        val logger = LoggerUtil(CashierUserActivity::class.java)
        /**
         * Builds the list of items to print by comparing the new order against the stored one. An
         * item with no stored match is printed at its full quantity. A match with a higher new
         * quantity is printed with only the increase. An equal or lower quantity is not printed.
         * For example, new 5 against stored 3 prints 2, new 3 against stored 3 prints nothing, and
         * new 2 against stored 3 prints nothing. Empty stored items means every item is printed in
         * full.
         */
        @JvmStatic
        fun mergeOrderItemsForPrint(
            orderitems: List<OrderItem>,
            storedOrderitems: List<OrderItem>
        ): ArrayList<OrderItem> {
            var flag: Boolean
            var differenceQuantity: Int
            val printOrderitems = ArrayList<OrderItem>()
            var printOrderItem: OrderItem
            for (orderItem in orderitems) {
                flag = true
                differenceQuantity = 0
                for (predrderItem in storedOrderitems) {
                    if (orderItem.getItemId() == predrderItem.getItemId()) {
                        if (orderItem.getQuantity() != predrderItem.getQuantity()) {
                            differenceQuantity = orderItem.getQuantity() - predrderItem.getQuantity()
                            if (differenceQuantity >= 0) {
                                // An increase skips the flag reset below, so the item stays
                                // printable with its positive difference. Any other match with the
                                // same item id and an equal or lower quantity still suppresses it.
                                continue
                            }
                        }
                        flag = false
                    }
                }
                if (flag) {
                    printOrderItem = OrderItem()
                    printOrderItem.setItemId(orderItem.getItemId())
                    printOrderItem.setOrderId(orderItem.getOrderId())
                    printOrderItem.setOrderItemId(orderItem.getOrderItemId())
                    printOrderItem.setItemHistoryId(orderItem.getItemHistoryId())
                    printOrderItem.setOrderItemOptionList(orderItem.getOrderItemOptionList())
                    printOrderItem.setOrderItemProductList(orderItem.getOrderItemProductList())
                    // Zero here means no matching stored item had a different quantity, so the
                    // full quantity is used.
                    if (differenceQuantity != 0) {
                        printOrderItem.setQuantity(differenceQuantity)
                    } else {
                        printOrderItem.setQuantity(orderItem.getQuantity())
                    }
                    printOrderItem.setCompleted(orderItem.getCompleted())
                    printOrderItem.setPrintable(orderItem.getPrintable())
                    printOrderItem.setIkram(orderItem.getIkram())
                    printOrderItem.setZayi(orderItem.getZayi())
                    printOrderItem.setPosition(orderItem.getPosition())
                    printOrderItem.setProfit(orderItem.getProfit())
                    printOrderItem.paidQuantity = orderItem.getPaidQuantity()
                    printOrderItem.readyQuantity = orderItem.getReadyQuantity()
                    printOrderItem.productOrigin = orderItem.getProductOrigin()
                    printOrderItem.setType(orderItem.getType())
                    printOrderItem.setType(orderItem.getType())
                    printOrderitems.add(printOrderItem)
                }
            }
            return printOrderitems
        }

        /**
         * Returns the SSID only when Wi-Fi is enabled and the supplicant state maps to CONNECTED
         * or OBTAINING_IPADDR. Otherwise it returns null. The SSID comes as WifiInfo reports it,
         * which wraps UTF-8 names in quotes.
         */
        @JvmStatic
        fun getWifiName(context: CashierUserActivity): String? {
            var wifiName: String? = null
            val manager: WifiManager =
                context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (manager.isWifiEnabled()) {
                val wifiInfo: WifiInfo? = manager.getConnectionInfo()
                if (wifiInfo != null) {
                    val state: NetworkInfo.DetailedState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState())
                    if (state === NetworkInfo.DetailedState.CONNECTED || state === NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                        wifiName = wifiInfo.getSSID()
                    }
                }
            }
            return wifiName
        }

        /**
         * Recurses into submenus and unchecks only leaf items. Items that own a submenu keep their
         * checked state.
         */
        @JvmStatic
        fun unCheckAllMenuItems(menu: Menu) {
            var i: Int = 0
            val size: Int = menu.size()
            while (i < size) {
                val item: MenuItem = menu.getItem(i)
                if (item.hasSubMenu()) {
                    unCheckAllMenuItems(item.getSubMenu())
                } else {
                    item.isChecked = false
                }
                i++
            }
        }

        @JvmStatic
        fun sendCustomMail(date: Date?): Intent {

            SimpleDateFormat("yyyyMMddHHmmss").format(date)
            val emailIntent = Intent(Intent.ACTION_SEND)
            val mail: String
            // The flavor picks the recipient. Only a BUPOS description that matches no REPOS
            // description selects the first address.
            if ("buposPlay" !== Constants.FlavorType.REPOS.getDescription() &&
                "buposPlay" !== Constants.FlavorType.REPOS_PLAY_STORE.getDescription() &&
                ("buposPlay" === Constants.FlavorType.BUPOS.getDescription() ||
                        "buposPlay" === Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())
            ) {
                mail = "contact@storefront.example;"
            } else {
                mail = "contact@restaurant.example;"
            }
            try {
                // EXTRA_EMAIL expects a String array, even for a single recipient.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, Arrays.asList(mail).toTypedArray())
                emailIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    LoginActivity.getStringResources().getString(R.string.joinUsMailTitle)
                )
                // The message/rfc822 type narrows the chooser to mail-capable apps.
                emailIntent.setType("message/rfc822")
                // Replaces the VM policy with one that detects nothing, so later file sharing
                // through intents is not flagged.
                StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
                return emailIntent
            } catch (t: Throwable) {
                log.error("sendMail error. " + t.message)
                throw t
            }
        }
    }


}
