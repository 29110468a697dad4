/*
 * Drives the cashier's main screen. OnCreateWithIdleState fetches the services from the
 * application's Dagger component, builds the toolbar and navigation drawer, and picks the first
 * screen from the launching intent through displayView. displayView swaps a fragment into
 * frame_container and records the screen in AppData.fragmentPos and AppData.screenState, which
 * onBackPressed and onNavigationItemSelected later read together with the cart size. onResume
 * makes this activity the only entry in seven AppData observer lists, starts services and the
 * screen-saver timer, and refreshes the drawer header and counters; onDestroy removes it from
 * those same lists. Cloud callbacks either rebuild an order's printable lines with createQuickList
 * and hand them to checkForPrint and print, or show alerts and snackbars.
 */
package com.fenmeria.activity

import android.Manifest
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.os.StrictMode
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
import com.bumptech.glide.Glide
import com.bupos.BuildConfig
import com.bupos.R
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.fenmeria.activity.activeorders.ActiveOrdersFragment
import com.fenmeria.activity.customermanagement.CustomerManagementFragment
import com.fenmeria.activity.expensemanagement.ExpenseManagementFragment
import com.fenmeria.activity.general.AboutFragment
import com.fenmeria.activity.general.CashRegisterScreenSaver
import com.fenmeria.activity.general.HelpFragment
import com.fenmeria.activity.general.TableRezervationFragment
import com.fenmeria.activity.mealmanagement.MealManagementFragment
import com.fenmeria.activity.market.ServiceMarketActivity
import com.fenmeria.activity.onlineorders.OnlineOrdersFragment
import com.fenmeria.activity.onlineorders.OnlineSettingsActivity
import com.fenmeria.activity.quickorder.OrderCartItem
import com.fenmeria.activity.quickorder.OrderContentDetail
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem.ContentOptions
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem.ContentProducts
import com.fenmeria.activity.quickorder.OrderProduct
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.activity.report.ReportFragment
import com.fenmeria.activity.settings.CashUserSettingsFragment
import com.fenmeria.activity.stockmanagement.StockStatusFragment
import com.fenmeria.activity.tableorders.TableOrdersFragment
import com.fenmeria.cashObserver.CashRefreshObserver
import com.fenmeria.cashObserver.ChatObserver
import com.fenmeria.cashObserver.CloudAdmonitionObserver
import com.fenmeria.cashObserver.CloudSyncActivityObserver
import com.fenmeria.cashObserver.InternetConnectionObserver
import com.fenmeria.cashObserver.KitchenActionObserver
import com.fenmeria.cashObserver.NotificationWarnObserver
import com.fenmeria.cashObserver.WaiterActionObserver
import com.fenmeria.cloud.ServiceUtil
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.repositories.CloudDataOperationRepository
import com.fenmeria.cloud.repositories.CloudDataSyncRepository
import com.fenmeria.cloud.repositories.GeneralRepository
import com.fenmeria.cloud.services.ChatDataService
import com.fenmeria.cloud.services.CloudDevicesSyncAndStatusServiceImp
import com.fenmeria.cloud.services.CloudOperationsFirebaseSyncServiceImp
import com.fenmeria.cloud.services.OnlineSystemServiceForeground
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.Order.OrderItem
import com.fenmeria.model.ReposException
import com.fenmeria.model.SystemStatus
import com.fenmeria.model.User
import com.fenmeria.services.CallPopupService
import com.fenmeria.services.CloudOperationService
import com.fenmeria.services.ExpenseReminderScheduler
import com.fenmeria.services.InternetConnectivityService
import com.fenmeria.services.MealService
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuService
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PaymentServiceImpl
import com.fenmeria.services.PreferenceServiceImpl
import com.fenmeria.services.PrinterSelectionService
import com.fenmeria.services.PropertyService
import com.fenmeria.services.RecordDbOperationServiceImpl
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.SystemStatusServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.DeviceUtils
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.IOnBackPressed
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.GmailHelper
import com.fenmeria.util.Util
import com.fenmeria.util.VoteHelper
import com.fenmeria.util.addActionToSnackbar
import com.fenmeria.util.cloudoperationsdialog.CloudOperationList
import com.fenmeria.util.printer.PrinterSelectionCloudHelper
import com.fenmeria.util.showAlertDialog
import com.squareup.otto.Bus
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import java.util.TimeZone
import java.util.Timer
import java.util.concurrent.Executors
import jxl.biff.DoubleHelper
import kotlin.math.MathKt
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Hosts the drawer screens and implements the observer interfaces. displayView maps each drawer
 * position to a fragment, a dialog or a switch to the login screen.
 *
 * This is the cashier screen. It reacts to chat, connection, cloud-sync and service events through
 * the observer interfaces it implements.
 */
open class CashierUserActivity :
    IdleStateCheckFragmentAppCompactActivity(), NavigationView.OnNavigationItemSelectedListener,
    WaiterActionObserver, KitchenActionObserver, CashRefreshObserver, CloudSyncActivityObserver,
    ChatObserver, CloudAdmonitionObserver, NotificationWarnObserver, InternetConnectionObserver,
    PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    /**
     * Assigned in OnCreateWithIdleState before setSupportActionBar. Its root view is where
     * displayView and navigateToQuickOrders look up the imgMenu icon and the txtTitle text of the
     * current screen.
     */
    lateinit var toolbar: Toolbar
    /**
     * Opened by onBackPressed when no other back action applies, and closed after every drawer
     * selection. Like every lateinit field here, it throws UninitializedPropertyAccessException if
     * used before OnCreateWithIdleState assigns it.
     */
    lateinit var drawer: DrawerLayout
    /**
     * Stays null until onCreateOptionsMenu has inflated a menu without throwing. onChatStateChange
     * dereferences it with !!, so a chat event that arrives earlier ends in that method's catch
     * and changes no icon.
     */
    var cashierMenu: Menu? = null

    // navigation view
    lateinit var navigationView: NavigationView
    /**
     * Reloaded from userService each time showChangePasswordDialog opens. The dialog's click
     * handlers then read and update this copy, so the password they check is the one stored when
     * the dialog was built.
     */
    lateinit var usercurrent: User
    /**
     * Both header views are looked up and assigned only in manageHeader. checkForMP writes
     * txtpremium, so it must run after manageHeader, or the lateinit access throws.
     */
    lateinit var llpremium: LinearLayout
    lateinit var txtpremium: TextView

    /**
     * Each service field below is filled at the top of OnCreateWithIdleState from the component.
     * Many call sites cast these interfaces to their Impl classes, so the component must supply
     * exactly those implementations or a ClassCastException follows at the cast.
     */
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
    /**
     * Wraps an Otto Bus created in OnCreateWithIdleState. onResume registers this activity on it
     * and onPause unregisters it, so every register is paired with one unregister across the pause
     * and resume cycle.
     */
    lateinit var busWrapper: OttoBusWrapper
    var reportWithChat: Boolean = true
    val handler: UserActivityHandler = UserActivityHandler(this, 4)
    /**
     * Allows only one current-user sync dialog at a time. onDataChangedFromCloudSync sets it when
     * it posts a dialog. Only the dialog's positive button clears it, and that button also
     * finishes the activity.
     */
    var isAlerted: Boolean = false

    /**
     * Sets up the screen in a fixed order. Services come first because checkDayEndState and
     * displayView read them. The layout comes next because every findViewById depends on it. The
     * drawer menu is inflated before checkDayEndState retitles its day item. The intent extras are
     * read last, to pick the first screen.
     */
    override fun OnCreateWithIdleState(savedInstanceState: Bundle?) {
        // Every service is fetched by casting AppData.mainApplication.component to
        // DaggerAppComponent. A component of any other type makes this cast throw, and the screen
        // is never built.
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
        // The printer helper is created directly, not taken from the component, so each activity
        // instance holds its own PrinterSelectionCloudHelper.
        printerSelectionCloudHelper =PrinterSelectionCloudHelper()
        // Start time for the setup-duration log written at the end of this method.
        val timemill = System.currentTimeMillis()


        // The orientation is applied before setContentView, so the first layout pass already uses
        // the chosen orientation.
        ScreenOrientationManager.setScreenOrientaion(this)

        setContentView(R.layout.activity_user_cashier)
        navigationView = findViewById<NavigationView>(R.id.navigation_view)
        //Setup the toolbar
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The toolbar's own title stays empty. displayView writes each screen's name into the
        // txtTitle view of the layout instead.
        toolbar.setTitle("")
        setSupportActionBar(toolbar)
        drawer = findViewById<DrawerLayout>(R.id.drawer)

        // The toggle draws the drawer button on the toolbar. addDrawerListener keeps it in step
        // with drawer slides, and syncState sets its initial look from the drawer's current open
        // or closed state.
        val toggle: ActionBarDrawerToggle = ActivityDrawerToggle(
                this, this,
                drawer,
                toolbar, 1
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        // inflateMenu adds items to whatever the menu already holds. Clearing first makes sure
        // only one menu resource's items end up in the drawer.
        navigationView.menu.clear()
        // The menu resource depends on which FlavorType description equals the literal
        // "buposPlay". The REPOS flavors and the fallback get menu_items_cashier, and the BUPOS
        // flavors get menu_items_cashier_marketpos. Later code calls findItem with a null check
        // because the two menus may not hold the same items.
        if("buposPlay"==Constants.FlavorType.REPOS_PLAY_STORE.description || "buposPlay"==Constants.FlavorType.REPOS.description){
            navigationView.inflateMenu(R.menu.menu_items_cashier)
        }else  if("buposPlay"==Constants.FlavorType.BUPOS_PLAY_STORE.description || "buposPlay"==Constants.FlavorType.BUPOS.description){
            navigationView.inflateMenu(R.menu.menu_items_cashier_marketpos)
        }else{
            navigationView.inflateMenu(R.menu.menu_items_cashier)
        }

        navigationView.setNavigationItemSelectedListener(this)
        navigationView.setCheckedItem(R.id.menu_quickorders)
        // A null tint list makes the drawer show each icon in its own colours instead of a single
        // tint.
        navigationView.itemIconTintList=null;
        // Needs both navigationView with its menu inflated and systemStatusService, which is why
        // it runs only after both are set above.
        checkDayEndState()
        val bus = Bus()
        busWrapper =  OttoBusWrapper(bus)
        FirebaseDatabase.getInstance()

        // On every global layout pass, the visible window frame height is converted to dp and
        // stored in AppData.rootViewHeight. The soft-keyboard check below compares against that
        // value.
        val root: View = this@CashierUserActivity.getWindow().getDecorView()
        val vto = root.getViewTreeObserver()
        vto.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Update your size values here
                val insets: Rect = Rect()
                root.getWindowVisibleDisplayFrame(insets)
                AppData.rootViewHeight =Util.convertPxToDp(this@CashierUserActivity, insets.height())
            }
        })
        // On each event, the callback measures the visible frame again. It marks the soft keyboard
        // active only when AppData.rootViewHeight exceeds the current visible height by more than
        // 500. For example, 1400 against 800 gives 600 and counts as active, while 1400 against
        // 1000 gives 400 and does not.
        DoubleHelper.setEventListener(this) { isOpen ->
            // Update your size values here
            val insets: Rect = Rect()
            root.getWindowVisibleDisplayFrame(insets)
            if (AppData.rootViewHeight - insets.height() > 500) {
                AppData.isSoftkeyboardActive=true;
            } else {
                AppData.isSoftkeyboardActive=false;
            }
        }

        // When the ONLINE_ORDERS setting is unset, AppData.isOnlineOrderActive keeps whatever
        // value it already had.
        if (settingsService.getValue("ONLINE_ORDERS") != null) {
            AppData.isOnlineOrderActive = settingsService.getValue("ONLINE_ORDERS")
        }

        // A null bundle skips straight to the default screen. Inside the bundle, missing keys read
        // as 0 from getInt, false from getBoolean and null from getString, which Objects.equals
        // accepts, so an extra that is absent never matches a branch.
        val bundle = intent.extras
        // Opens the screen requested by the launching intent, otherwise the default menu
        run extras@{
            if (bundle != null) {
                // Branches that end with return@extras skip the default screen. The market, first
                // onlinelogin, OrderSizeAlert and DayStart branches do not return. For those, the
                // default displayView below still runs, so, for example, the market activity opens
                // over the quick-order or table-order screen.
                if (bundle.getInt("market") == 1) {
                    displayView(28)
                } else if (bundle.getInt("onlinelogin") == 1) {
                    val reportIntent = Intent(this@CashierUserActivity, OnlineSettingsActivity::class.java)
                    startActivity(reportIntent)
                } else if (Objects.equals(bundle.getString("OrderSizeAlert"), "true")) {
                    displayView(28)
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
                    // Runs the start of day at once with no confirmation dialog. The null dialog
                    // means nothing is dismissed when the operation fails.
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
                    // Notification launches carry a Type string. Table orders open position 11,
                    // online orders 17, online cash orders 0 and expense reminders 15. Any other
                    // Type falls through to the default screen.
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
            // The default screen: defaultMenu 0 opens quick orders (position 8), and any other
            // value opens table orders (position 11).
            if (AppData.defaultMenu == 0) {
                displayView(8)
            } else {
                displayView(11)
            }
        }
        // Runs after the first screen is chosen, so any rating dialog it shows appears above that
        // screen.
        VoteHelper(this).checkVoteDialogEnable()
        val endTime =  System.currentTimeMillis()-timemill
        log.info("alex onCreate" +endTime + "ms")
    }


    /**
     * Updates the drawer day item's title to match the system status.
     * showStartOrEndOfDayOperations later reads this title back to decide whether to start or end
     * the day, so the two must stay consistent.
     */
    fun checkDayEndState() {
        var systemStatus: SystemStatus?
        try {
            // A null status makes the !! throw a NullPointerException, which the ReposException
            // catch below does not handle, so it reaches the caller.
            systemStatus = systemStatusService.systemStatus
            // Because && binds tighter than ||, the day counts as closed when no start exists, or
            // when an end exists and the start is before it. For example, a start at 09:00 with an
            // end at 23:00 gives the day-start title. A start with no end gives the day-end title.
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
     * Maps the request type of a cloud change to the matching print authorization of the user
     * signed in on this device, and to the cash and kitchen flags. Quick orders print both slips.
     * Table inserts and updates use the on-order flags. A requested payment prints at most the
     * cash slip. A payment uses the on-payment flags. Any other type prints nothing.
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
     * From API 33 the runtime POST_NOTIFICATIONS permission decides. Below that, the app-wide
     * notification switch reported by NotificationManagerCompat decides.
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

    /**
     * Registered for the "broadcastMsg" action in onResume and unregistered in onPause, in both
     * cases only when the literal flavor string equals the REPOS description, so the two calls
     * always pair up.
     */
    val mMessageReceiver = AppBroadcastReceiver(this, 4)

    /**
     * Opens a nested preference screen. The fragment class named by the preference is created
     * through the fragment factory with the preference's extras as arguments. pref.fragment must
     * be non-null or the !! throws. Returning true tells the preference library the navigation is
     * handled.
     */
    override fun onPreferenceStartFragment(
        caller: PreferenceFragmentCompat,
        pref: Preference
    ): Boolean {
        // Instantiate the new Fragment
        val extras = pref.extras
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragment: Fragment = fragmentManager.fragmentFactory.instantiate(
            classLoader,
            pref.fragment!!
        )
        fragment.arguments = extras
        fragment.setTargetFragment(caller, 0)
        // Replace the existing Fragment with the new Fragment
        AppData.fragmentPos = 31
        val view = toolbar.rootView

        // addToBackStack records this replace, so a back-stack pop would restore the previous
        // preference screen.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.frame_container, fragment, null)
            .addToBackStack(null)
            .commit()

        return true
    }

    /**
     * Sets AppData.isUserAuthorizedToDeleteED when the signed-in user holds the delete-completed
     * authorization. This method only ever sets it to true.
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
     * Picks the premium row's text from the upgrade authorization. The menu argument is not read,
     * and txtpremium must already be bound by manageHeader.
     */
    protected fun checkForMP(menu: Menu) {
        if (userService.isUserAuthorized(Constants.UserAuthorizations.CASHIER_MENU_UPGRADE_VERSION.getCode(), AppData.user.id)) {
            txtpremium!!.text = LoginActivity.getStringResources().getString(R.string.text_enterinterface)

        } else {
            txtpremium!!.text = LoginActivity.getStringResources().getString(R.string.text_upgradeversion)
        }
    }



    /**
     * Users with the quick-order authorization get the AppData flag set. For others, the
     * menu_teorder item is hidden when the menu has it; the safe call skips menus without it.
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
     * Returns an empty string when the message contains the word, and the word unchanged
     * otherwise. For example, the word "X" with the message "AXB" gives "".
     */
    protected fun checkTakeOutCancellation(word: String, encodedMessagecancellation: String): String {
        var word = word
        if (encodedMessagecancellation.contains(word)) {
            word = ""
        }
        return word
    }

    /**
     * Fills the counter beside each drawer item that exists in the inflated menu. Each item's
     * action view must be a TextView, or the cast throws. The services are cast to their Impl
     * classes to reach the count methods.
     */
    fun countItems() {
        val start = System.currentTimeMillis()
        if(navigationView.menu.findItem(R.id.menu_orders) != null){
            val actionView = navigationView.menu.findItem(R.id.menu_orders).actionView as TextView
            actionView.text = (orderService as OrderServiceImpl).getActiveOrderCount().toString()
            actionView.setGravity(Gravity.CENTER_VERTICAL)
        }
        if (navigationView.menu.findItem(R.id.menu_onlinestore) != null) {
            val actionView = navigationView.menu.findItem(R.id.menu_onlinestore).actionView as TextView
            actionView.text = (orderService as OrderServiceImpl).getNewOnlineOrdersCount().toString()
            actionView.setGravity(Gravity.CENTER_VERTICAL)
        }

        if(navigationView.menu.findItem(R.id.menu_tableorders) != null) {
            val actionView = navigationView.menu.findItem(R.id.menu_tableorders).actionView as TextView
            actionView.text = (tableService as TableServiceImpl).getActiveTableCount().toString()
            actionView.setGravity(Gravity.CENTER_VERTICAL)
        }
        if(navigationView.menu.findItem(R.id.menu_mealman) != null){
            val actionView = navigationView.menu.findItem(R.id.menu_mealman).actionView as TextView
            actionView.text = (mealService as MealServiceImpl).tableSize.toString()
            actionView.setGravity(Gravity.CENTER_VERTICAL)
        }
        if(navigationView.menu.findItem(R.id.menu_menuman) != null){
            val actionView = navigationView.menu.findItem(R.id.menu_menuman).actionView as TextView
            actionView.text = (menuService as MenuServiceImpl).tableSize.toString()
            actionView.setGravity(Gravity.CENTER_VERTICAL)
        }

        // Counts every user whose role code is not KITCHEN, ADMIN or REMOTE. For example, five
        // users including one admin and one kitchen user show 3. Only the size of the collected
        // list is used.
        val list: List<User> = (userService as UserServiceImpl).userList
        val test: MutableList<Any> = ArrayList()
        list.forEach { it ->
            if (it.roleCode != Constants.RoleCode.KITCHEN.description && it.roleCode != Constants.RoleCode.ADMIN.description && it.roleCode != Constants.RoleCode.REMOTE.description)
                test.add(it.role)
        }
        if(navigationView.menu.findItem(R.id.menu_userman) != null) {
            val actionView = navigationView.menu.findItem(R.id.menu_userman).actionView as TextView
            actionView.setText(test.size.toString())
            actionView.setGravity(Gravity.CENTER_VERTICAL)
        }

        log.info("alex countItems" + (System.currentTimeMillis() - start) + "ms")
    }

    /**
     * Rebuilds AppData.ORDER_CART_ITEM_LIST_FOR_PRINT from an order for printing. The first
     * argument is the order as it is now, the second is the same order before the update, and the
     * request type selects delta printing. The shared list is cleared first, so each call replaces
     * whatever an earlier call left in it.
     */
    fun createQuickList(newItem: Order, order: Order?, requestType: Int) {
        AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.clear()

        var orderItemListForPrint: MutableList<Order.OrderItem> = ArrayList()
        // Cloud orders may arrive without their lines. In that case the lines are loaded from the
        // local database by order id.
        val oldOrderItemList: List<Order.OrderItem> = if (newItem.orderItemList.size == 0) {
            (orderService as OrderServiceImpl).getOrderItemListByOrderId(newItem.id)
        } else {
            newItem.orderItemList
        }

        var lastEditHistory: Order.EditHistory? = null
        // An empty history list makes the index size-1 equal -1. The resulting exception is
        // caught, and lastEditHistory stays null, which counts as "no history" below.
        try {
            val editHistoryList: List<Order.EditHistory> = (orderService as OrderServiceImpl).getOrderEditHistoryList(newItem)
            lastEditHistory = editHistoryList[editHistoryList.size - 1]
            log.info("CashUserActivity createQuickList -> EditHistory -> $lastEditHistory")
        } catch (exception: Exception) {
            log.info("CashUserActivity createQuickList -> EditHistory Bulunamadı")
        }

        // Only a table-order update with lines on both sides prints a delta, and only when the
        // last edit added items or there is no history. Any other last edit, and every other
        // request type, prints all current lines.
        if(requestType == Constants.CloudRequestType.UPDATE_TABLE_ORDER.code &&
            oldOrderItemList.isNotEmpty() && order != null && order.orderItemList.isNotEmpty()) {
            if(lastEditHistory != null) {
                if(lastEditHistory.detailCode == Constants.OrderDetailCode.ORDER_ADDED.code) {
                    orderItemListForPrint = mergeOrderItemsForPrint(oldOrderItemList, order.orderItemList)
                }
            } else {
                orderItemListForPrint = mergeOrderItemsForPrint(oldOrderItemList, order.orderItemList)
            }
        }

        var tempList: List<Order.OrderItem>
        // When the delta is empty, for example when an update only lowered quantities, the full
        // current line list is printed instead.
        tempList = if(orderItemListForPrint.isEmpty()) {
            oldOrderItemList
        } else {
            orderItemListForPrint
        }

        for (orderItem in tempList) {
            val tmpCartItem: OrderCartItem
            tmpCartItem = OrderCartItem()
            val tmpCartItemContentDetail = OrderContentDetail()


            val orderProduct: OrderProduct = OrderProduct()
            // Type 1 lines refer to meals and all other types to menus. The same split chooses the
            // price source further down.
            if (orderItem.type == 1) {
                orderProduct.type = 1
                orderProduct.`object` = (mealService as MealServiceImpl).getMeal(orderItem.itemId)
            } else {
                orderProduct.type = 0
                orderProduct.`object` = (menuService as MenuServiceImpl).getMenu(orderItem.itemId)
            }
            // One content item per distinct prop item id, products first, then options
            val contentItemList: MutableList<ContentItem> = ArrayList()
            run {
                var productIndex = 0
                while (productIndex < orderItem.orderItemProductList.size) {
                    val item = ContentItem()
                    item.itemId = orderItem.orderItemProductList[productIndex].propItemId
                    if (!contentItemList.any { it.itemId == item.itemId }) {
                        contentItemList.add(item)
                    }
                    productIndex++
                }
            }
            var optionIndex = 0
            while (optionIndex < orderItem.orderItemOptionList.size) {
                val item = ContentItem()
                item.itemId = orderItem.orderItemOptionList[optionIndex].propItemId
                if (!contentItemList.any { it.itemId == item.itemId }) {
                    contentItemList.add(item)
                }
                optionIndex++
            }
            // Fills each distinct content item with the options and products whose propItemId
            // matches its itemId. For example, products with ids [5, 5, 7] and options with ids
            // [7, 9] give content items 5, 7 and 9. Item 5 gets two products, item 7 one product
            // and one option, and item 9 one option.
            var contentIndex = 0
            while (contentIndex < contentItemList.size) {
                val contentOptionList: MutableList<ContentOptions> = ArrayList()
                for (option in orderItem.orderItemOptionList) {
                    if (contentItemList[contentIndex].itemId == option.propItemId) {
                        val tempOption: ContentOptions = ContentOptions()
                        tempOption.propName = option.propName
                        if(orderItem.type == 1 )
                            tempOption.propPrice = option.propPrice
                        else
                            tempOption.propPrice = option.propPrice
                        tempOption.propType = option.propType
                        contentOptionList.add(tempOption)
                    }
                }
                contentItemList[contentIndex].contentOptions = contentOptionList
                val contentProductList: MutableList<ContentProducts> = ArrayList()
                for (product in orderItem.orderItemProductList) {
                    if (contentItemList[contentIndex].itemId == product.propItemId) {
                        val tempProduct: ContentProducts
                        tempProduct = ContentProducts()
                        tempProduct.extraPrice = product.extraPrice
                        // Each product's meal is looked up by its mealId, so the print shows the
                        // chosen meal rather than only the stored extra price.
                        tempProduct.meal = (mealService as MealServiceImpl).getMeal(product.mealId)
                        contentProductList.add(tempProduct)
                    }
                }
                contentItemList[contentIndex].contentProducts = contentProductList
                contentIndex++
            }
            tmpCartItemContentDetail.contentItems = contentItemList
            tmpCartItem.orderProduct = orderProduct
            tmpCartItem.orderContentDetail = tmpCartItemContentDetail
            tmpCartItem.position = orderItem.position
            // Quantities are stored in thousandths. For example, quantity 3000 with ikram 1000 and
            // zayi 0 gives quantity 3.0, ikramquantity 1.0 and mainquantity 2.0.
            tmpCartItem.mainquantity = (orderItem.quantity - orderItem.ikram - orderItem.zayi) / 1000.0
            tmpCartItem.quantity = orderItem.quantity / 1000.0
            tmpCartItem.paidquantity = orderItem.paidQuantity / 1000.0
            tmpCartItem.readyquantity = orderItem.readyQuantity / 1000.0
            tmpCartItem.ikramquantity = orderItem.ikram / 1000.0
            tmpCartItem.zayiquantity = orderItem.zayi / 1000.0

            // The unit and discount prices come from the item version stored with the line
            // (itemHistoryId), and totals are unit price times quantity/1000. For example, price
            // 12.5 with quantity 2000 gives 25.0. Meal option prices are divided by 100. Menu
            // option prices and product extra prices are added without division.
            if (orderItem.type == 1) {
                val meal = (mealService as MealServiceImpl).getMealFromHistory(orderItem.itemId, orderItem.itemHistoryId)
                var mealOptionPrice = 0.0
                for (option in orderItem.orderItemOptionList) {
                    mealOptionPrice += option.propPrice / 100.0
                }
                tmpCartItem.totalPrice = meal.price * orderItem.quantity / 1000.0
                tmpCartItem.totaldiscountPrice = meal.discountPrice * orderItem.quantity / 1000.0
                tmpCartItem.unitPrice = meal.price
                tmpCartItem.unitdiscountPrice = meal.discountPrice
                tmpCartItem.unitoptionPrice = mealOptionPrice
                orderItem.quantity
            } else {
                val menu = (menuService as MenuServiceImpl).getMenuFromHistory(orderItem.itemId, orderItem.itemHistoryId)
                var menuOptionPrice = 0.0
                for (option in orderItem.orderItemOptionList) {
                    menuOptionPrice += option.propPrice
                }
                for (product in orderItem.orderItemProductList) {
                    menuOptionPrice += product.extraPrice
                }
                tmpCartItem.totalPrice = menu.price * orderItem.quantity / 1000.0
                tmpCartItem.totaldiscountPrice = menu.discountPrice * orderItem.quantity / 1000.0
                tmpCartItem.unitPrice = menu.price
                tmpCartItem.unitdiscountPrice = menu.discountPrice
                tmpCartItem.unitoptionPrice = menuOptionPrice
                orderItem.quantity
            }

            AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.add(tmpCartItem)
        }
    }


    /**
     * Removes every fragment held by the support manager, each in its own commit. It then detaches
     * a "preferenceFragment" tag found in the platform fragment manager. displayView calls this
     * before placing a new screen.
     */
    fun detachFragments() {
        val fragmentManager = this.supportFragmentManager
        val fragments = fragmentManager.fragments
        for (fragment in fragments) {
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit()
            }
        }
        val prefFragment = this.fragmentManager.findFragmentByTag("preferenceFragment")
        if (prefFragment != null) {
            this.fragmentManager.beginTransaction().detach(prefFragment).commit()
        }
    }

    /**
     * Marks the drawer item for the given screen position, sets the toolbar icon and title
     * and shows the matching fragment.
     */
    fun displayView(position: Int) {
        // Start time for the duration log at the end of displayView.
        val startTime = System.currentTimeMillis()
        // Three holders, because the stock and settings screens are kept apart from the other
        // screens. After the when block, the transaction uses the first non-null holder in the
        // order fragment, stockStatusFragment, preferenceFragment.
        var fragment: Fragment? = null
        var preferenceFragment: CashUserSettingsFragment? = null
        var stockStatusFragment: StockStatusFragment? = null
        val rootView: View = toolbar.rootView

        val imgMenu: ImageView = rootView.findViewById(R.id.imgMenu)
        val txtMenu = rootView.findViewById<TextView>(R.id.txtTitle)


        val menu = navigationView.menu

        // Every drawer item is unchecked first, so each case below checks its item by negating
        // isChecked, which turns the just-cleared false into true.
        unCheckAllMenuItems(menu)

        // This runs before the try block, so a stored gift limit that is not a number throws
        // NumberFormatException to the caller, and no screen changes.
        if ((settingsService as SettingsServiceImpl).getValue("ORDERSIZELIMITGIFT") != null)
            Constants.ORDERSIZELIMITGIFT =
                (settingsService as SettingsServiceImpl).getValue("ORDERSIZELIMITGIFT")!!.toInt()

        // The store-flavor order limit is the base limit plus the gift. For example, a base of 100
        // and a gift of 20 would allow reports while getOrderCount() is at most 120.
        Constants.ORDERSIZELIMITPLAYSTORE =
            Constants.ORDERSIZELIMITPLAYSTOREWITHOUTGIFT + Constants.ORDERSIZELIMITGIFT

        //region MEMORY CHECK LOG
        val mi = ActivityManager.MemoryInfo()
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(mi)
        // Shifting the available-memory byte count right by 20 divides it by 1,048,576, giving
        // whole mebibytes. For example, 2147483648 bytes logs as 2048.
        val availableMegs = mi.availMem shr 20

        log.info("Bellek Durumu ${availableMegs.toDouble()}")
        log.info("Wifiname" + getWifiName(this))
        //endregion

        try {
            // Positions with a case are 0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 21
            // and 28. Any other value, including 22 to 27 and -1 from onNavigationItemSelected,
            // matches else and leaves the screen unchanged, with the drawer items already
            // unchecked.
            when (position) {
                0 -> {

                    // Without the REVIEW_OLD_ORDERS authorization, the toast is the only change.
                    // The analytics event after this if/else is still logged in both cases.
                    if (!(userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.REVIEW_OLD_ORDERS.code, AppData.user.id
                        )
                    ) {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.Toast4),
                            Toast.LENGTH_LONG
                        ).show()
                        fragment = null
                    } else {
                        AppData.screenState = Constants.AppScreenState.ORDERS_ON_VIEW.code
                        AppData.fragmentPos = 0
                        fragment = ActiveOrdersFragment()
                        imgMenu.background =
                            ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.ic_waiter_menu, MathKt.get().getTheme())

                        // When the literal matches neither flavor pair, the previous screen's
                        // title stays in place.
                        if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.REPOS.description) {
                            txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_orders)
                        } else if ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.BUPOS.description) {
                            txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.sales)
                        }
                        // If the inflated menu lacks this item, findItem returns null and the
                        // exception goes to the outer catch. The fragment was already created, but
                        // no transaction runs.
                        menu.findItem(R.id.menu_orders).isChecked =
                            !menu.findItem(R.id.menu_orders).isChecked
                    }
                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_sales", eventState)
                }

                // Opens the password dialog over the current screen. No fragment is set, so the
                // transaction block is skipped.
                1 -> {
                    showChangePasswordDialog()

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cash_register_change_password", eventState)
                }

                // Expense management needs the EXPENSE_REVIEW authorization. Its analytics event
                // is logged only when access is granted.
                15 -> if (!(userService as UserServiceImpl).isUserAuthorized(
                        Constants.UserAuthorizations.EXPENSE_REVIEW.code, AppData.user.id
                    )
                ) {
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.Toast4),
                        Toast.LENGTH_LONG
                    ).show()
                    fragment = null
                } else {
                    AppData.fragmentPos = 15
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    fragment = ExpenseManagementFragment()
                    imgMenu.background =
                        ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.expenses, MathKt.get().getTheme())
                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_expense)
                    menu.findItem(R.id.menu_expense).isChecked =
                        !menu.findItem(R.id.menu_expense).isChecked

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_expenses", eventState)
                }

                // Quick orders need no authorization. The screen state QUICKORDER and position 8
                // are what onBackPressed and onNavigationItemSelected check before warning about a
                // non-empty cart.
                8 -> {
                    logger.userAction("HIZLI SIPARIS sekmesi secildi")
                    AppData.fragmentPos = 8
                    AppData.screenState = Constants.AppScreenState.QUICKORDER.code
                    fragment = QuickOrderFragment()
                    imgMenu.background =
                        ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.fastmeals, MathKt.get().getTheme())
                    if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.REPOS.description) {
                        txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_quickorders)
                    } else if ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.BUPOS.description) {
                        txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.quick_Order)
                    }
                    menu.findItem(R.id.menu_quickorders).isChecked =
                        !menu.findItem(R.id.menu_quickorders).isChecked

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_quickSale", eventState)
                }

                17 -> {
                    AppData.fragmentPos = 17
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    fragment = OnlineOrdersFragment()
                    imgMenu.background =
                        ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.ordersite, MathKt.get().getTheme())
                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_onlinestore)
                    menu.findItem(R.id.menu_onlinestore).isChecked =
                        !menu.findItem(R.id.menu_onlinestore).isChecked

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_online_sales", eventState)
                }

                16 -> {
                    AppData.fragmentPos = 16
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    fragment = TableRezervationFragment()
                    imgMenu.background =
                        ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.rezervation, MathKt.get().getTheme())
                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_rezervation)
                    menu.findItem(R.id.menu_rezervation).isChecked =
                        !menu.findItem(R.id.menu_rezervation).isChecked

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("rezervation", eventState)
                }

                11 -> {
                    logger.userAction("MASA SIPARISI sekmesi secildi")

                    // Table orders need a network connection. Offline, only the toast appears: no
                    // fragment, no checked item and no analytics event.
                    if (!isNetworkActive()) {

                        Toast.makeText( this,  getString(R.string.chatNoConnectionMessage),  Toast.LENGTH_LONG ).show()

                    }else{

                        AppData.fragmentPos = 11
                        AppData.screenState = Constants.AppScreenState.TABLE_ORDER_ON_VIEW.code
                        fragment = TableOrdersFragment()
                        imgMenu.background =
                            ResourcesCompat.getDrawable(
                                LoginActivity.getStringResources(),
                                R.drawable.tableorder,
                                MathKt.get().getTheme()
                            )
                        txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_tableorders)
                        menu.findItem(R.id.menu_tableorders).isChecked =
                            !menu.findItem(R.id.menu_tableorders).isChecked

                        val eventState = Bundle()
                        eventState!!.putBoolean("state", true)
                        FirebaseAnalytics.getInstance(getApplicationContext())
                            .logEvent("cashRegister_table_orders", eventState)

                    }

                }

                9 -> {
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    AppData.fragmentPos = 9
                    fragment = CustomerManagementFragment()
                    imgMenu.background =
                        ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.contacts, MathKt.get().getTheme())
                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_customerman)
                    menu.findItem(R.id.menu_customerman).isChecked =
                        !menu.findItem(R.id.menu_customerman).isChecked

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_address_management", eventState)
                }

                // Meal management sets neither AppData.fragmentPos nor screenState, so both keep
                // the previous screen's values. onBackPressed then acts as if that screen were
                // still shown.
                21 -> {
                    fragment = MealManagementFragment()
                    imgMenu.background =
                        ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.fill, MathKt.get().getTheme())
                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_mealman)
                    menu.findItem(R.id.menu_mealman).isChecked =
                        !menu.findItem(R.id.menu_mealman).isChecked

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("installationRes_products", eventState)
                }

                // The stock screen goes through its own holder, and fragment is set back to null,
                // so the transaction below places stockStatusFragment.
                10 -> {
                    if (!(userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.STOCK_REVIEW.code, AppData.user.id
                        )
                    ) {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.Toast4),
                            Toast.LENGTH_LONG
                        ).show()
                        fragment = null
                    } else {
                        AppData.fragmentPos = 10
                        AppData.screenState = Constants.AppScreenState.NONE.code
                        stockStatusFragment = StockStatusFragment()
                        imgMenu.background =
                            ResourcesCompat.getDrawable(
                                LoginActivity.getStringResources(),
                                R.drawable.stockstatus,
                                MathKt.get().getTheme()
                            )
                        txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_stok)
                        menu.findItem(R.id.menu_stok).isChecked =
                            !menu.findItem(R.id.menu_stok).isChecked

                        val eventState = Bundle()
                        eventState!!.putBoolean("state", true)
                        FirebaseAnalytics.getInstance(getApplicationContext())
                            .logEvent("cashRegister_stock_status", eventState)
                        fragment = null
                    }
                }

                // Reports need REPORT_REVIEW. The non-store BUPOS and REPOS flavors always open
                // them. The store flavors open them while the order count is within the limit, or
                // when an ADMIN subscription is active. A failing subscription check counts as no
                // subscription. A literal matching none of the four flavors opens nothing.
                5 -> {
                    if (!(userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.REPORT_REVIEW.code, AppData.user.id
                        )
                    ) {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.Toast4),
                            Toast.LENGTH_LONG
                        ).show()
                        fragment = null
                    } else {
                        AppData.screenState = Constants.AppScreenState.NONE.code
                        AppData.fragmentPos = 5
                        if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.REPOS.description) {
                            fragment = ReportFragment()
                            imgMenu.background =
                                ResourcesCompat.getDrawable(
                                    LoginActivity.getStringResources(),
                                    R.drawable.reports,
                                    MathKt.get().getTheme()
                                )
                            txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_report)
                            menu.findItem(R.id.menu_report).isChecked =
                                !menu.findItem(R.id.menu_report).isChecked
                        } else if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {

                            if ((settingsService as SettingsServiceImpl).getOrderCount() <= Constants.ORDERSIZELIMITPLAYSTORE) {
                                fragment = ReportFragment()
                                imgMenu.background =
                                    ResourcesCompat.getDrawable(
                                        LoginActivity.getStringResources(),
                                        R.drawable.reports,
                                        MathKt.get().getTheme()
                                    )
                                txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_report)
                                menu.findItem(R.id.menu_report).isChecked =
                                    !menu.findItem(R.id.menu_report).isChecked
                            } else {
                                val isActiveSubscriptionExist = try {
                                    val subscriptionManagementService = SubscriptionManagementService()
                                    subscriptionManagementService.isActiveSubscriptionExist(
                                        Constants.SubscriptionType.ADMIN.code
                                    )
                                } catch (ex: Throwable) {
                                    log.error("CashierUserActivity -> sub check error: $ex")
                                    false
                                }
                                if (isActiveSubscriptionExist) {
                                    fragment = ReportFragment()
                                    imgMenu.background =
                                        ResourcesCompat.getDrawable(
                                            LoginActivity.getStringResources(),
                                            R.drawable.reports,
                                            MathKt.get().getTheme()
                                        )
                                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_report)
                                    menu.findItem(R.id.menu_report).isChecked =
                                        !menu.findItem(R.id.menu_report).isChecked
                                } else {
                                    fragment = null
                                    // Which alert is shown depends on whether the OLD_SUB setting
                                    // is the text "true". An unset value uses the plain order-size
                                    // alert.
                                    if ((settingsService as SettingsServiceImpl).getValue("OLD_SUB")
                                            .equals(true.toString())
                                    ) {
                                        GuiUtil.showAlert(
                                            this,
                                            LoginActivity.getStringResources().getString(R.string.ordersizealertendedsub)
                                        )
                                    } else {
                                        GuiUtil.showAlert(
                                            this,
                                            LoginActivity.getStringResources().getString(R.string.ordersizealert)
                                        )
                                    }
                                }
                            }
                        } else {
                            fragment = null
                        }

                        val eventState = Bundle()
                        eventState!!.putBoolean("state", true)
                        FirebaseAnalytics.getInstance(getApplicationContext())
                            .logEvent("cashRegister_report", eventState)
                    }
                }

                // Without DAY_END_PASSWORD, a dialog explains the refusal. Its negative button,
                // styled as a link, opens help (position 12). With the authorization, the
                // start-or-end-of-day flow runs, and it re-checks for open tables and orders.
                6 -> {
                    if (!(userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.DAY_END_PASSWORD.code, AppData.user.id
                        )
                    ) {
                        val builder = AlertDialog.Builder(this)
                        builder.setTitle(LoginActivity.getStringResources()!!.getString(R.string.unauthorized_access))
                        builder.setMessage(LoginActivity.getStringResources()!!.getString(R.string.no_permission_contact_admin))
                        builder.setPositiveButton(
                            LoginActivity.getStringResources()!!.getString(R.string.ok)
                        ) { dialogInterface, _ -> dialogInterface.dismiss() }

                        // Help page button text is shown as an underlined, bold, blue link
                        val helpText = SpannableString(LoginActivity.getStringResources()!!.getString(R.string.help_page))
                        helpText.setSpan(UnderlineSpan(), 0, helpText.length, 0)
                        helpText.setSpan(ForegroundColorSpan(Color.parseColor("#007BFF")), 0, helpText.length, 0)
                        helpText.setSpan(StyleSpan(Typeface.BOLD), 0, helpText.length, 0)
                        builder.setNegativeButton(helpText) { _, _ -> displayView(12) }

                        val dialog: Dialog = builder.create()
                        dialog.show()
                        // The message view exists only after show(). Setting LinkMovementMethod on
                        // it makes any links in the message clickable.
                        val messageView = dialog.findViewById<TextView>(android.R.id.message)
                        if (messageView != null) {
                            messageView.movementMethod = LinkMovementMethod.getInstance()
                        }
                    } else {
                        showStartOrEndOfDayOperations()
                    }
                }

                // Settings use the preference holder, which is placed with the
                // "preferenceFragment" tag. No drawer item is checked for it.
                2 -> {
                    AppData.fragmentPos = 2
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    preferenceFragment = CashUserSettingsFragment()
                    imgMenu.background = ResourcesCompat.getDrawable(
                        LoginActivity.getStringResources(),
                        R.drawable._24_accumulating_cash_register,
                        MathKt.get().getTheme()
                    )
                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_settings_cashier)

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_setting", eventState)
                }

                12 -> {
                    AppData.fragmentPos = 12
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    fragment = HelpFragment()
                    imgMenu.background =
                        ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.info, MathKt.get().getTheme())
                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.Option_Help)

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_help", eventState)
                }

                3 -> {
                    AppData.fragmentPos = 3
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    fragment = AboutFragment()
                    imgMenu.background =
                        ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.contact, MathKt.get().getTheme())
                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.Option_About)

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_about", eventState)
                }

                // Sets AppData.changeUser and stores "false" under remember_ plus the username
                // before opening the login screen. A failure to store is only logged. The return
                // skips the transaction and the timing log, and this activity is not finished
                // here.
                13 -> {
                    AppData.changeUser = true
                    try {
                        log.info("Settings Auto_login to false... ")
                        val prefService = PreferenceServiceImpl()
                        val key = "remember_" + AppData.user.username
                        prefService.put(this, key, "false", null)
                    } catch (e: Throwable) {
                        log.info("Settings Auto_login to false is failed.")
                    }
                    val intent = Intent(getApplicationContext(), LoginActivity::class.java)
                    startActivity(intent)
                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_change_user", eventState)
                    return
                }
                // Does the same as position 13, but without setting AppData.changeUser and without
                // an analytics event.
                4 -> {
                    try {
                        log.info("Settings Auto_login to false... ")
                        val prefService = PreferenceServiceImpl()
                        val key = "remember_" + AppData.user.username
                        prefService.put(this, key, "false", null)
                    } catch (e: Throwable) {
                        log.info("Settings Auto_login to false is failed.")
                    }
                    val intent = Intent(getApplicationContext(), LoginActivity::class.java)
                    startActivity(intent)
                    return
                }

                // The cashier's market is a screen of its own, as the drawer header's premium row
                // opens it; the current fragment stays beneath it.
                28 -> startActivity(Intent(this, ServiceMarketActivity::class.java))

                else -> {
                }

            }

            // Runs only when a case produced a screen. detachFragments clears the old ones first.
            // Each replace is committed asynchronously, and the settings branch calls
            // detachFragments once more before its tagged replace.
            if (fragment != null || stockStatusFragment != null || preferenceFragment != null) {

                // clear the fragments and add current fragment
                detachFragments()

                try {
                    if (fragment != null) {
                        val fragmentManager = supportFragmentManager
                        val ft = fragmentManager.beginTransaction()
                        ft.replace(R.id.frame_container, fragment)
                        ft.commit()
                    } else if(stockStatusFragment != null){
                        val fragmentManager = supportFragmentManager
                        val ft = fragmentManager!!.beginTransaction()
                        ft.replace(R.id.frame_container, stockStatusFragment)
                        ft.commit()
                    }else {
                        detachFragments()
                        val fragmentManager = supportFragmentManager
                        val ft = fragmentManager.beginTransaction()
                        ft.replace(R.id.frame_container, preferenceFragment!!, "preferenceFragment")
                        ft.commit()
                    }
                } catch (ex: Throwable) {
                    log.error("onCreateView error. " + Util.getErrorAndShowMsg(ex, this))
                }
            }

        } catch (ex: Throwable) {
            log.error("displayView error. " + Util.getErrorAndShowMsg(ex, this))
        }

        val endTime = System.currentTimeMillis()
        log.info("kaan displayView" + (endTime - startTime) + "ms")
    }

    /**
     * Gün başı / Day End işlemlerini başlatır.
     */
    fun doStartOrEndOfDay(isStart: Boolean, dialog: Dialog?) {
        // A new repository is made on every call. It mirrors the isDayEndOnMaster global setting
        // to the cloud after the local change.
        val dataOperationRepository = CloudDataOperationRepository()
        // Ending the day closes the local status, then empties every table: orderId becomes -1 and
        // the status EMPTY. Starting the day only opens the status, and the tables are left as
        // they are.
        if (!isStart) {
            try {
                systemStatusService.endOfDay(AppData.user!!.id, Constants.DataOperationAction.LOCALDB.action)
                val mealTables = tableService.getTableList()
                for (mealTable in mealTables!!) {
                    mealTable.orderId = -1
                    mealTable.statusCode = Constants.MealTableStatusCode.EMPTY.code
                    tableService.update(mealTable, Constants.DataOperationAction.INIT.action)
                }
                settingsService.insertOrUpdate("isDayEndOnMaster", "true")
                // The AppData flag is read back from the stored text with parseBoolean, so it
                // always matches what was saved. A null would read as false.
                AppData.isDayEndOnMaster = java.lang.Boolean.parseBoolean(settingsService.getValue("isDayEndOnMaster"))
                // The settings change is queued as a WAITING cloud UPDATE operation for the
                // SETTINGS table. The id returned by insert ties the global-settings write to that
                // operation.
                val dayEndCloudOperation = CloudOperation(-1, Constants.TableName.SETTINGS.description, Constants.GlobalSettings.isDayEndOnMaster.code.toLong(),
                        Constants.CloudOperationType.UPDATE.code, Constants.CloudOperationState.WAITING.code, Date(System.currentTimeMillis()),
                        System.currentTimeMillis())
                val resultEnd = cloudOperationService.insert(dayEndCloudOperation)
                dataOperationRepository.insertUpdateGlobalSettings(Constants.GlobalSettingsName.isDayEndOnMaster.getName(), AppData.isDayEndOnMaster!!.toString(), resultEnd)
                log.info("local END_OF_DAY tamamlandı")
            } catch (e: Throwable) {
                log.error("local END_OF_DAY error. ${Util.getErrorAndShowMsg(e,
                        this)}", )
                // On failure, the toast is posted to the UI thread, the confirmation dialog (if
                // any) is dismissed, and the return skips the follow-up timer.
                runOnUiThread { Toast.makeText(this, Util.getErrorMsg(e), Toast.LENGTH_LONG).show() }
                if(dialog != null)
                    dialog.dismiss()
                return
            }

        } else {
            try {
                systemStatusService.systemStatusDao.startOfDay(AppData.user!!.id)

                settingsService.insertOrUpdate("isDayEndOnMaster", "false")
                AppData.isDayEndOnMaster = java.lang.Boolean.parseBoolean(settingsService.getValue("isDayEndOnMaster"))
                val dayEndCloudOperation = CloudOperation(-1, Constants.TableName.SETTINGS.description, Constants.GlobalSettings.isDayEndOnMaster.code.toLong(),
                        Constants.CloudOperationType.UPDATE.code, Constants.CloudOperationState.WAITING.code, Date(System.currentTimeMillis()), System.currentTimeMillis())
                val result = cloudOperationService.insert(dayEndCloudOperation)
                dataOperationRepository.insertUpdateGlobalSettings(Constants.GlobalSettingsName.isDayEndOnMaster.getName(), AppData.isDayEndOnMaster!!.toString(), result)
            } catch (e: Throwable) {
                logger.recordException("doStartOrEndOfDay", Util.getErrorMsg(e), e)
                runOnUiThread { Toast.makeText(this, Util.getErrorMsg(e), Toast.LENGTH_LONG).show() }
                if(dialog != null)
                    dialog.dismiss()
                return
            }

        }
        // The handler is bound to the main looper and carries isStart. The timer task runs on the
        // Timer's own thread right away and then every 150 ms, with the handler and the dialog.
        val handler = CashierUserActivityHandler(this, Looper.getMainLooper(), isStart, 0)

        Timer().scheduleAtFixedRate(CashierUserActivityTask(handler, dialog, 2), 0, 150)
    }

    //servisin çalıştığını kontrol et
    fun isMyForegroundServiceRunning(): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE))
            if (OnlineSystemServiceForeground::class.java.name == service.service.className)
                return service.foreground
        return false
    }

    /**
     * Matches on the class name among the running services the system reports. From API 26 that
     * list covers only this app's own services.
     */
    fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Binds the drawer header each time it runs. It must run before checkForMP, because it assigns
     * llpremium and txtpremium. onResume calls it, and onBackPressed calls it again 500 ms after
     * opening the drawer.
     */
    fun manageHeader() {

        val start = System.currentTimeMillis()

        val headerView = navigationView!!.getHeaderView(0)
        llpremium = headerView.findViewById<LinearLayout>(R.id.llpremium)
        txtpremium = headerView.findViewById<TextView>(R.id.txtpremium)
        val imgProfile = headerView.findViewById<CircleImageView>(R.id.imgProfile)
        val name = headerView.findViewById<TextView>(R.id.txtName)
        val mail = headerView.findViewById<TextView>(R.id.txtMail)
        val imgHeaderPremium = headerView.findViewById<TextView>(R.id.txtpremiumInfo)
        val imgProfilePremium = headerView.findViewById<CircleImageView>(R.id.imgProfilePremium)
        val lluser = headerView.findViewById<RelativeLayout>(R.id.lluser)
        // The header's cash and admin tabs switch the service user's menus; the cashier has one menu.
        headerView.findViewById<View>(R.id.llcash).visibility = View.GONE
        headerView.findViewById<View>(R.id.lladmin).visibility = View.GONE

        // With a signed-in Firebase user, the header shows the account photo through Glide (or a
        // placeholder), the local user's name, and the role, marked in dev mode. Without one, the
        // user row is hidden.
        val mAuth = FirebaseAuth.getInstance()

        if (mAuth.currentUser != null) {

            if (mAuth.currentUser!!.photoUrl != null) {
                // The premium avatar is loaded only when a photo URL exists. Without one, only the
                // normal avatar gets the placeholder.
                Glide.with(this).load(mAuth.currentUser!!.photoUrl!!.toString()).into(imgProfile)
                Glide.with(this).load(mAuth.currentUser!!.photoUrl!!.toString()).into(imgProfilePremium)
            } else {
                imgProfile.setImageResource(R.drawable.noprofile)
            }

            //puna click listener ekle kullanıcıyı yönet
            lluser.setOnClickListener(ProfileClickListener(this))
            val user = userService.getUser(AppData.user!!.id)

            name.text = user.username

            if (AppData.isDevUser) {
                mail.text = user.role + "\n(DEV MODE)"
            } else {
                mail.text = user.role
            }


        } else {
            lluser.visibility = View.GONE

        }

        // A failing subscription check counts as no subscription, so the header then shows the
        // upgrade offer rather than the premium badges.
        var hasActiveSubscription = false
        try {
            val subscriptionService = SubscriptionManagementService()
            hasActiveSubscription = subscriptionService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.code)
        } catch (th: Throwable) {
            log.error("checkSub UI -> Subscription service error", th)
        }

        if (!hasActiveSubscription) {
            // Without a subscription: REPOS_PLAY_STORE and the fallback flavors show an upgrade
            // text with "XXX" replaced by AppData.starterPrice, while the non-store REPOS and
            // BUPOS flavors hide the premium row. With a subscription, the row is hidden, the
            // premium badges are shown, and the user row is shown again even if it was hidden
            // above.
            if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description) {
                try {
                    imgProfilePremium.visibility = View.GONE
                    imgHeaderPremium.visibility = View.GONE
                    txtpremium!!.visibility = View.VISIBLE
                    txtpremium!!.text = LoginActivity.getStringResources().getString(R.string.gotoPremiumReposwithPrice).replace("XXX", AppData.starterPrice)

                } catch (e: Throwable) {
                    log.error("CashierUserActivity -> ERROR(3)!! -> " + e)
                }
            } else if ("buposPlay" == Constants.FlavorType.REPOS.description || "buposPlay" == Constants.FlavorType.BUPOS.description) {
                llpremium!!.visibility = View.GONE
            } else {
                try {
                    imgProfilePremium.visibility = View.GONE
                    imgHeaderPremium.visibility = View.GONE
                    txtpremium!!.visibility = View.VISIBLE
                    txtpremium!!.text = LoginActivity.getStringResources().getString(R.string.gotoPremiumMaerketposwithPrice).replace("XXX", AppData.starterPrice)

                } catch (e: Throwable) {
                    log.error("CashierUserActivity -> ERROR(4)!! -> " + e)

                }
            }
        }else{
            llpremium!!.visibility = View.GONE
            imgProfilePremium.visibility = View.VISIBLE
            imgHeaderPremium.visibility = View.VISIBLE
            lluser.visibility = View.VISIBLE
        }
        // The click listener is attached whether the row is visible or not.
        llpremium!!.setOnClickListener(PremiumClickListener(this))



        val end = System.currentTimeMillis()
        log.info("jordan manageHeader" + (end - start) + "ms")
    }

    /**
     * Opens quick orders directly, without displayView. It skips detachFragments and uses
     * commitAllowingStateLoss, so it does not throw when called after the state has been saved.
     * The icon it shows, ic_menucashierbig, differs from displayView's.
     */
    fun navigateToQuickOrders() {
        try {

            val rootView = if (null != toolbar) toolbar!!.rootView else null
            val imgMenu = if (null != rootView) rootView.findViewById<ImageView>(R.id.imgMenu) else null
            val txtTitle = if (null != rootView) rootView.findViewById<TextView>(R.id.txtTitle) else null
            val menu = if (null != navigationView) navigationView!!.menu else null
            // Throws if the navigation view is null. The catch below then aborts the navigation
            // and logs it.
            unCheckAllMenuItems(menu!!)
            if (settingsService.getValue("ORDERSIZELIMITGIFT") != null)
                // A stored value that is not a number throws NumberFormatException, and the whole
                // navigation is dropped and logged.
                Constants.ORDERSIZELIMITGIFT = Integer.parseInt(settingsService.getValue("ORDERSIZELIMITGIFT"))
            Constants.ORDERSIZELIMITPLAYSTORE = Constants.ORDERSIZELIMITPLAYSTOREWITHOUTGIFT + Constants.ORDERSIZELIMITGIFT

            val memoryInfo = ActivityManager.MemoryInfo()
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            activityManager?.getMemoryInfo(memoryInfo)

            AppData.fragmentPos = 8
            AppData.screenState = Constants.AppScreenState.QUICKORDER.code
            val fragment = QuickOrderFragment()
            val fragmentManager = supportFragmentManager
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss()
            imgMenu!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.ic_menucashierbig, MainApplication.appContext.theme)
            if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.REPOS.description) {
                txtTitle!!.text = LoginActivity.getStringResources().getString(R.string.menu_quickorders)
            } else if ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.BUPOS.description) {
                txtTitle!!.text = LoginActivity.getStringResources().getString(R.string.quick_Order)
            }

            val item = menu.findItem(R.id.menu_quickorders)

            item?.isChecked = !item.isChecked
            val bundle = Bundle()
            bundle.putBoolean("state", true)
            FirebaseAnalytics.getInstance(applicationContext).logEvent("cashRegister_quickSale", bundle)
        } catch (ex: Exception) {
            // navigation failures are logged
            log.error("navigateToQuickOrders error. " + Util.getErrorMsg(ex))
        }

    }

    /**
     * Back handling in priority order: close an open drawer; let an empty quick-order screen
     * handle it; let screen 1000's fragment decide; return from nested settings; ask before
     * discarding a non-empty cart; go from 19 to customers; map 1001, 1002 and 1003 back to their
     * list screens; otherwise open the drawer.
     */
    final override fun onBackPressed() {
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)
        val log_text = "Bellek Durumu " + (memoryInfo.availMem shr 20).toDouble()
        CashierUserActivity.log.info(log_text)
        CashierUserActivity.log.info("Wifiname" + getWifiName(this))

        if (AppData.isImmerseModeEnable)
            GuiUtil.enableImmerseMode(findViewById<View>(android.R.id.content).rootView)


        if (drawer!!.isDrawerOpen(GravityCompat.START)) {
            drawer!!.closeDrawer(GravityCompat.START)
            return
        } else {
            val fragment = supportFragmentManager.findFragmentById(R.id.frame_container)
            // Only an empty cart on the quick-order screen goes to the fragment. With position 8
            // but a different fragment shown, control falls through to the checks below.
            if (AppData.fragmentPos == 8 && AppData.ORDER_CART_ITEM_LIST.size == 0 && fragment is QuickOrderFragment) {
                fragment.onBackPressed()
                return
            }

            if (AppData.fragmentPos == 1000) {
                // let the current fragment consume the back press first
                val currentFragment = supportFragmentManager.findFragmentById(R.id.frame_container)
                // A fragment that does not implement IOnBackPressed, or that returns true, lets
                // the activity's default back action run.
                if (currentFragment !is IOnBackPressed || currentFragment.onBackPressed()) {
                    super.onBackPressed()
                }
            } else if (AppData.fragmentPos == 31) {
                displayView(2)
            } else if (AppData.fragmentPos == 8 && AppData.ORDER_CART_ITEM_LIST.size > 0 || AppData.fragmentPos == 1001 && AppData.ORDER_CART_ITEM_LIST.size > 0) {

                val dialogBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                val inflater = this.layoutInflater
                val dialogView = inflater.inflate(R.layout.dialog_2button, null)
                dialogBuilder.setView(dialogView)


                val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                val btnsaveCart = dialogView.findViewById<Button>(R.id.confirm_button)
                val btncancel = dialogView.findViewById<Button>(R.id.cancel_button)
                btnsaveCart.text = LoginActivity.getStringResources().getString(R.string.ok)
                btncancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
                txtMessage.text = LoginActivity.getStringResources().getString(R.string.Alert_Cancel_Message)

                val alert11 = dialogBuilder.create()
                btnsaveCart.setOnClickListener(ConfirmClickListener(this, alert11, 0))
                btncancel.setOnClickListener { alert11.dismiss() }
                alert11.show()

            } else if (AppData.fragmentPos == 1002 && AppData.ORDER_CART_ITEM_LIST.size > 0) {
                val dialogBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                val inflater = this.layoutInflater
                val dialogView = inflater.inflate(R.layout.dialog_2button, null)
                dialogBuilder.setView(dialogView)


                val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                val btnsaveCart = dialogView.findViewById<Button>(R.id.confirm_button)
                val btncancel = dialogView.findViewById<Button>(R.id.cancel_button)
                btnsaveCart.text = LoginActivity.getStringResources().getString(R.string.ok)
                btncancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
                txtMessage.text = LoginActivity.getStringResources().getString(R.string.Alert_Cancel_Message)

                val alert11 = dialogBuilder.create()
                btnsaveCart.setOnClickListener(ConfirmClickListener(this, alert11, 1))
                btncancel.setOnClickListener { alert11.dismiss() }
                alert11.show()
            } else if (AppData.fragmentPos == 1003 && AppData.ORDER_CART_ITEM_LIST.size > 0) {
                val dialogBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                val inflater = this.layoutInflater
                val dialogView = inflater.inflate(R.layout.dialog_2button, null)
                dialogBuilder.setView(dialogView)


                val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                val btnsaveCart = dialogView.findViewById<Button>(R.id.confirm_button)
                val btncancel = dialogView.findViewById<Button>(R.id.cancel_button)
                btnsaveCart.text = LoginActivity.getStringResources().getString(R.string.ok)
                btncancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
                txtMessage.text = LoginActivity.getStringResources().getString(R.string.Alert_Cancel_Message)

                val alert11 = dialogBuilder.create()
                btnsaveCart.setOnClickListener(ConfirmClickListener(this, alert11, 2))
                btncancel.setOnClickListener { alert11.dismiss() }
                alert11.show()
            } else if (AppData.fragmentPos == 19) {
                displayView(9)
            } else {
                // Both defaultMenu branches do the same thing. The 1001, 1002 and 1003 cases are
                // reached here only with an empty cart, because a non-empty cart was handled
                // above.
                if (AppData.defaultMenu == 0) {
                    if (AppData.fragmentPos == 1001) {
                        displayView(11)
                    } else if (AppData.fragmentPos == 1002) {
                        displayView(17)
                    } else if (AppData.fragmentPos == 1003) {
                        displayView(0)
                    } else {
                        drawer!!.openDrawer(GravityCompat.START)
                        // The header is refreshed 500 ms after the drawer starts opening, so the
                        // subscription and profile views are current while it is visible.
                        Handler().postDelayed({ manageHeader() }, 500)
                    }
                } else {
                    if (AppData.fragmentPos == 1001) {
                        displayView(11)
                    } else if (AppData.fragmentPos == 1002) {
                        displayView(17)
                    } else if (AppData.fragmentPos == 1003) {
                        displayView(0)
                    } else {
                        drawer!!.openDrawer(GravityCompat.START)
                        Handler().postDelayed({ manageHeader() }, 500)
                    }

                }
            }


        }
        // Runs after every branch above except the early returns.
        if (drawer!!.isDrawerOpen(GravityCompat.START)) {
            drawer!!.closeDrawer(GravityCompat.START)
        }


    }

    /**
     * Shows the chat icon while unread messages exist. When notifications are not allowed, it also
     * offers the warning dialog, at most once per 15 minutes (900000 ms) and only when the
     * dontShowNotificationDialog setting is unset or "NO". For example, a dialog at 10:00 blocks
     * another until after 10:15.
     */
    override fun onChatStateChange(messageSize: Int) {

        log.info("CashierUserActivity -> onChatStateChange,  messageSize ->  $messageSize")
        try {
            val item = cashierMenu!!.findItem(R.id.main_menu_action_item_chat)
            if (AppData.notReadMessageList.size > 0) {
                item.isVisible = true
                item.setIcon(R.drawable.ic_chat_online)

                if (settingsService.getValue("dontShowNotificationDialog") != null) {
                    //  if not let notification will be shown
                    if (settingsService.getValue("dontShowNotificationDialog") == "NO" && !checkIsNotificationAllowd() && (System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer) > 1000L * 60 * 15) {
                        // set last shown dialog time
                        AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
                        showNotificationWarningDialog(Constants.NotificationWarnAction.CHAT_NOTIFICATION.description)
                    }
                } else {
                    //  if not let notification will be shown
                    if (!checkIsNotificationAllowd() && (System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer) > 1000L * 60 * 15) {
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
     * A null state throws inside the block. That exception reaches the catch here only when this
     * is called on the UI thread, where runOnUiThread runs the block at once rather than posting
     * it.
     */
    override fun onConnectionStateChanged(state: Boolean?) {
        try {
            log.info("CashierUserActivity onConnectionStateChanged > State =  $state")
            this@CashierUserActivity.runOnUiThread { GuiUtil.firebase_info_check(toolbar, null, state!!, false) }
        } catch (ex: Exception) {
            log.error("ServiceUserActivity onConnectionStateChanged > ERROR =  " + ex.message)
        }
    }

    /**
     * Chooses the action-bar menu by app type and BuildConfig.FLAVOR, and sets the chat and
     * network icons. cashierMenu is stored only if nothing threw before, for example a missing
     * chat item. Returning true shows the menu either way.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            //  menu ikonları, mektup ikonu
            if (Util.isMarketPOSApp()) {
                if (Constants.FlavorType.BUPOS_PLAY_STORE.description == BuildConfig.FLAVOR) {
                    menuInflater.inflate(R.menu.main_bupos_playstore, menu)
                } else {
                    menuInflater.inflate(R.menu.main_bupos, menu)
                }
                val item = menu.findItem(R.id.main_menu_action_item_chat)
                if (AppData.notReadMessageList.size > 0) {
                    item.isVisible = true
                    item.setIcon(R.drawable.ic_chat_online)
                    // The new-message dialog is skipped once isNewMessageIndicationLater is set.
                    // Its first callback gives the fragment for a position (0 a new ChatFragment,
                    // 1 the shared alert fragment), and its second stores the chosen fragment
                    // name.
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

            cashierMenu = menu

        } catch (t: Throwable) {
            val errorMessage = "onCreateOptionsMenu error. ${Util.getErrorAndShowMsg(t, this)}"
            log.error(errorMessage)
        }
        return true
    }

    /**
     * Turns a synced order into print jobs. The author of the last edit, found through its user
     * history, must hold DIRECT_PRINT; without it, only orders whose localIPAddress is one of the
     * three online-source texts print. checkForPrint then also checks the device user's
     * authorization. Any exception, including an empty history list, is logged and nothing prints.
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
                val history = orderEditHistoryList!![orderEditHistoryList.size - 1]!!
                log.info("CashierUserActivity onDataChangedFromCloud -> LastEditHistory -> $history")

                if (history.detailCode != Constants.OrderDetailCode.PARTIAL_PAID.code) {
                    if (userService.isUserAuthorized(Constants.UserAuthorizations.DIRECT_PRINT.code,
                            (userService as UserServiceImpl)
                                .getUserHistoryWithHID(history.userHistoryId!!)!!.userId!!)) {
                        createQuickList(order, orderBeforeUpdate, orderOperation)
                        checkForPrint(order, orderOperation)
                    }else{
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
                log.info("CashierUserActivity createQuickList -> Hata : ${e.message}")
            }
        }
    }

    /**
     * The four current-user codes show one dialog at a time (guarded by isAlerted), and its button
     * finishes this activity. The second if-chain then handles the notice codes, which differ from
     * the four above, so one code triggers at most one of the two chains.
     */
    override fun onDataChangedFromCloudSync(code: String?) {
        if (code == "CurrentUserSyncUpdate") {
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

        // The online-order snackbars stay until acted on. Their button opens MainActivity with the
        // kitchenFragment extra naming the list to show, then finishes this activity. Each is
        // followed by the notification beep.
        if (code == "newonlinetableorder") {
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
            // The layout params cast needs the snackbar's parent to be a CoordinatorLayout, which
            // the R.id.coordinator view supplies. The gravity then centres the bar.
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
     * Shows the same expired-expenses snackbar as the thereAreExpiredExpenses code, with OK to
     * dismiss and Show to open the expired expenses in MainActivity. onResume calls it when a
     * reminder was pending.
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
     * service is stopped only if isMyServiceRunning reports it running.
     */
    override fun onDestroy() {
        AppData.isActivityActive = false
        if (isMyServiceRunning(InternetConnectivityService::class.java)) {
            stopService(Intent(applicationContext, InternetConnectivityService::class.java))
        }
        if (isMyServiceRunning(CallPopupService::class.java)) {
            stopService(Intent(applicationContext, CallPopupService::class.java))
        }
        log.info("im in cashregister onDestroy")
        AppData.mCloudSyncActivityObservers.remove(this)
        AppData.mNotificationWarnObservers.remove(this)
        AppData.mChatObservers.remove(this)
        AppData.mCloudAdmonitionObservers.remove(this)
        AppData.mCashRefreshObservers.remove(this)
        AppData.mInternetConnectionObservers.remove(this)
        AppData.mWaiterActionObservers.remove(this)
        super.onDestroy()

        // Memory and Wi-Fi logging on destroy happens only when AppData.roleCode equals the
        // CASH_REGISTER description.
        if (AppData.roleCode == Constants.RoleCode.CASH_REGISTER.description) {
            val mi = ActivityManager.MemoryInfo()
            val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            activityManager.getMemoryInfo(mi)
            val availableMegs = (mi.availMem shr 20).toDouble()
            log.info("Bellek Durumu $availableMegs")
            log.info("Wifiname " + getWifiName(this))
        }
    }

    /**
     * Every generic motion, touch and user interaction records its time in AppData.lastClickTime,
     * as startIdleState does.
     */
    override fun onGenericMotionEvent(ev: MotionEvent): Boolean {
        AppData.lastClickTime = System.currentTimeMillis()
        return super.onGenericMotionEvent(ev)
    }

    /**
     * Maps the drawer item to a displayView position. Items with no case in displayView (positions
     * 22 to 27) or unknown ids (-1) change nothing. Leaving a quick-order or 1000/1001 screen with
     * items in the cart asks first, and only the confirm button navigates.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        val id = item.itemId
        var fragmentPosr  : Int =          -1
        if (id == R.id.menu_quickorders) {
            fragmentPosr = 8

        } else if (id == R.id.menu_tableorders) {
            fragmentPosr = 11

        } else if (id == R.id.menu_orders) {
            fragmentPosr = 0

        } else if (id == R.id.menu_onlinestore) {
            fragmentPosr = 17

        } else if (id == R.id.menu_stok) {
            fragmentPosr = 10

        } else if (id == R.id.menu_report) {
            fragmentPosr = 5

        } else if (id == R.id.menu_expense) {
            fragmentPosr = 15

        } else if (id == R.id.menu_customerman) {
            fragmentPosr = 9

        } else if (id == R.id.menu_rezervation) {
            fragmentPosr = 16

        } else if (id == R.id.menu_dayend) {
            fragmentPosr = 6

        } else if (id == R.id.menu_mealman) {
            fragmentPosr = 21

        } else if (id == R.id.menu_menuman) {
            fragmentPosr = 22

        } else if (id == R.id.menu_userman) {
            fragmentPosr = 23

        } else if (id == R.id.menu_stockman) {
            fragmentPosr = 24

        } else if (id == R.id.menu_tableman) {
            fragmentPosr = 25

        } else if (id == R.id.menu_restdata) {
            fragmentPosr = 26

        } else if (id == R.id.menu_dbman) {
            fragmentPosr = 27

        } else if (id == R.id.menu_sub) {
            fragmentPosr = 28

        } else if (id == R.id.menu_settings_cashier) {
            fragmentPosr = 2

        }

        // onayli ekrandan cikiyor
        if ((AppData.fragmentPos == 8 || AppData.fragmentPos == 1001 || AppData.fragmentPos ==  1000) && AppData.ORDER_CART_ITEM_LIST.size > 0) {

            val builder = AlertDialog.Builder(this,R.style.AlertDialogTheme)
            val dialogView = layoutInflater.inflate(R.layout.dialog_2button, null)
            builder.setView(dialogView)
            val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
            val confirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
            val cancelButton = dialogView.findViewById<Button>(R.id.cancel_button)
            confirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
            cancelButton.text = LoginActivity.getStringResources().getString(R.string.cancel)
            txtMessage.text = LoginActivity.getStringResources().getString(R.string.Alert_Cancel_Message)

            // Create the alert dialog
            val alertDialog = builder.create()

            confirmButton.setOnClickListener {
                displayView(fragmentPosr)
                alertDialog.dismiss()
            }

            cancelButton.setOnClickListener { alertDialog.dismiss() }

            // Show the alert dialog
            alertDialog.show()
        } else {
            // The partial-payment lists are cleared only on the direct path. The confirmation path
            // navigates without clearing them.
            AppData.ORDER_CART_ITEM_LIST_PARTIAL.clear()
            AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear()
            displayView(fragmentPosr)
        }

        // The drawer closes whether a dialog was shown or not. Returning true displays the tapped
        // item as selected.
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Uses the same 15-minute window and dontShowNotificationDialog rule as onChatStateChange,
     * with the cloud-operation message instead of the chat one.
     */
    override fun onNotificationCreatedFromCloudOperation() {
        if (settingsService.getValue("dontShowNotificationDialog") != null) {
            if (settingsService.getValue("dontShowNotificationDialog") == "NO" && (!checkIsNotificationAllowd()!! &&
                        ((System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer > 15 * 60 * 1000L)))) {
                AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()

                showNotificationWarningDialog(Constants.NotificationWarnAction.CLOUD_OP_NOTIFICATION.description)
            }
        } else {
            if ((!checkIsNotificationAllowd()!! &&
                        ((System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer > 15 * 60 * 1000L)))) {
                AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()

                showNotificationWarningDialog(Constants.NotificationWarnAction.CLOUD_OP_NOTIFICATION.description)
            }
        }
    }

    /**
     * Shows the cloud-connection notice as a non-cancelable dialog. The checkbox starts from the
     * stored CLOUD_CONNECTION_DIALOG_NEVER_SHOW_AGAIN text (null reads as false) and saves every
     * change. Only the OK button, or a failure while building the dialog, clears the AppData
     * showing flag.
     */
    override fun onOperationProcessed() {
        log.info("CashierUserActivity onOperationProcessed (no Internet Connection)")
        try {
            val builder = AlertDialog.Builder(this)
            val inflater = LayoutInflater.from(this)
            val dialogView: View = inflater.inflate(R.layout.dialog_cloud_connection_admonition, null)
            builder.setView(dialogView)

            // Create the AlertDialog instance
            val dialog = builder.create()



            val isNeverShowAgainCheckedStr = settingsService.getValue("CLOUD_CONNECTION_DIALOG_NEVER_SHOW_AGAIN")
            val checkboxDontShowAgain = dialogView.findViewById<CheckBox>(R.id.checkbox_never_show_again)
            checkboxDontShowAgain.isChecked = java.lang.Boolean.parseBoolean(isNeverShowAgainCheckedStr)
            val okButton = dialogView.findViewById<Button>(R.id.btnOk)
            checkboxDontShowAgain.setOnCheckedChangeListener { buttonView, isChecked ->

                settingsService.setValue("CLOUD_CONNECTION_DIALOG_NEVER_SHOW_AGAIN", isChecked.toString())

            }
            okButton.setOnClickListener {

                AppData.isShowingCloudOperationInternetConnectionAdmonition.set(false)
                dialog.dismiss()


            }
            dialog.setCancelable(false)




            dialog.show()
        } catch (e: Exception) {
            log.info("CashierUserActivity onOperationProcessed *showDialog ERROR -> " + e.cause)
            // The flag is also cleared here when building or showing the dialog throws.
            AppData.isShowingCloudOperationInternetConnectionAdmonition.set(false)
        }


    }

    /**
     * Handles the action-bar items. Each handled item returns true. Unknown ids are logged and
     * passed to the default handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val activityManager =getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo ()
        activityManager.getMemoryInfo(memoryInfo)

        val result = memoryInfo.availMem.shr(20).toDouble()
        if(AppData.isImmerseModeEnable){
            val decorView: View = findViewById<View>(android.R.id.content).rootView
            GuiUtil.enableImmerseMode(decorView)

        }
        log.info("Bellek Durumu $result")

        return if (item.itemId == R.id.main_menu_action_item_report_bug) {
            log.info("main_menu_action_item_report_bug selected.")
            val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            val dialogView = layoutInflater.inflate(R.layout.dialog_reportproblem, null)
            builder.setView(dialogView)
            val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
            val confirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
            val textmsg = dialogView.findViewById<EditText>(R.id.txterror)
            val radioGrup = dialogView.findViewById<RadioGroup>(R.id.radiomail)
            val cancelButton = dialogView.findViewById<Button>(R.id.btncancel)
            val txtKvkk = dialogView.findViewById<TextView>(R.id.txtKvk)

            val cbxKvkk = dialogView.findViewById<CheckBox>(R.id.cbxkvkk)
            val llOpenChat = dialogView.findViewById<LinearLayout>(R.id.cbxOpenChat_Layout)
            val cbxOpenChatCreateTicket = dialogView.findViewById<CheckBox>(R.id.cbxOpenChat)




            llOpenChat.visibility = View.VISIBLE

            confirmButton.text =  LoginActivity.getStringResources().getString(R.string.ok)
            cancelButton.text =  LoginActivity.getStringResources().getString(R.string.cancel)
            txtMessage.text =  LoginActivity.getStringResources().getString(R.string.reporterrortitle)


            // A one-element array lets the radio listener record the choice so the confirm handler
            // can read it: 1 when yes was picked, and 0 by default or after no.
            var option_yes_no = intArrayOf(0)
            val alertDialog = builder.create()
            // The dialog is pinned to the top of the window and cannot be cancelled by touching
            // outside it, so only OK or Cancel close it.
            alertDialog.getWindow().setGravity(Gravity.TOP);
            alertDialog.setCancelable(false)
            txtKvkk.movementMethod = LinkMovementMethod.getInstance()
            val locale = Locale.getDefault()
            val urlString ="http://vendor.example/kvkk-aydinlatma-metni?lang=" +locale.language
            // The text becomes a link to the privacy notice in the device language.
            // LinkMovementMethod, set just above, makes that link clickable.
            txtKvkk.text = Html.fromHtml("<a href="+urlString+">" + LoginActivity.getStringResources().getString(R.string.kvkktext2) + "<a>") as Spannable

            AppData.isKvkkAccepted = java.lang.Boolean.parseBoolean(settingsService.getValue("IS_KVKK_ACCEPTED"))
            // The confirm button follows the checkbox, so it starts disabled until the box is ticked.
            confirmButton.isEnabled = cbxKvkk.isChecked
            cbxKvkk.setOnCheckedChangeListener { buttonView, isChecked ->
                confirmButton.isEnabled = isChecked



            }
            cbxOpenChatCreateTicket.setOnCheckedChangeListener { buttonView, isChecked ->


            }
            radioGrup.setOnCheckedChangeListener { group, checkedId ->

                when (checkedId) {

                    R.id.radio_yes -> option_yes_no[0] = 1
                    R.id.radio_no -> option_yes_no[0] = 0
                }
            }

            confirmButton.setOnClickListener( View.OnClickListener {

                // A blank report (after trimming spaces and control characters) only shows an
                // alert and leaves the dialog open.
                val bugTxt = textmsg.text.toString().trim { it <= ' ' }
                if (bugTxt.isEmpty()) {
                    GuiUtil.showAlert(this, LoginActivity.getStringResources().getString(R.string.emptyreport))
                    return@OnClickListener
                }
                try{
                    val vh = VoteHelper(this)
                    if (cbxOpenChatCreateTicket.isChecked()) {
                        vh.openOrCreteTicket(this,bugTxt)
                    }
                    // The report body is the device lines from getUserAppAbout, plus the stored
                    // e-mail when yes was picked, followed by the text. The dialog closes and the
                    // thank-you toast shows even when sending throws.
                    var msg = getUserAppAbout()
                    if(option_yes_no[0] === 1 ){
                        msg = msg + "\n(email)" + settingsService.getValue(USER_EMAIL)
                    } else if(option_yes_no[0] === 0){
                        msg =  getUserAppAbout()
                    }
                    msg += "\n" + bugTxt
                    onReport(msg)

                }catch (e: Exception){
                    log.error("Report Bugs error: " + Util.getErrorAndShowMsg(e, this))
                }
                alertDialog.dismiss()
                Toast.makeText(this, LoginActivity.getStringResources().getString(R.string.raporTeşkkkurmessage), Toast.LENGTH_SHORT).show()
            })

            cancelButton.setOnClickListener { alertDialog.dismiss() }

            // Show the alert dialog
            alertDialog.show()
            true
        } else if (item.itemId == R.id.main_menu_action_item_about) {
            displayView(3)
            true
        }else if (item.itemId == R.id.main_menu_action_item_help) {
            displayView(12)
            true
        } else if (item.itemId == R.id.main_menu_action_item_share) {
            try {

                // The subject depends on which flavor description the literal matches. Any failure
                // while sharing is silently ignored.
                val shareIntent = Intent(android.content.Intent.ACTION_SEND)
                shareIntent.type = "text/plain"

                // Add data to the intent, the receiving app will decide
                // what to do with it.
                if("buposPlay".equals(Constants.FlavorType.REPOS.description) ||"buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.description) || "buposPlay".equals(Constants.FlavorType.WAITER.description))
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Repos")
                else
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "MarketPOS")
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT, LoginActivity.getStringResources().getString(R.string.shareApp) + " https://play.google.com/store/apps/details?id=com.bupos"
                            + "\n"
                )
                startActivity(
                    Intent.createChooser(
                        shareIntent,
                        LoginActivity.getStringResources().getString(R.string.shareAppChooseOne)
                    )
                )
            } catch (e: Exception) {

            }
            true
        }else if (item.itemId == R.id.main_menu_action_evaluate) {
            val vh = VoteHelper(this)

            vh.dialogReview(false)
            true
        } else if (item.itemId == R.id.main_menu_action_work_with_us) {
            try {

                val builder = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AlertDialogTheme))
                val inflater = LayoutInflater.from(this)
                val dialogView: View = inflater.inflate(R.layout.dialog_work_with_us, null)
                val confirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
                val cancelButton = dialogView.findViewById<Button>(R.id.cancel_button)
                val edtmsg1 = dialogView.findViewById<EditText>(R.id.edtmsg1)
                val edtmsg2 = dialogView.findViewById<EditText>(R.id.edtmsg2)
                val edtmsg3 = dialogView.findViewById<EditText>(R.id.edtmsg3)
                val llmsg1 = dialogView.findViewById<LinearLayout>(R.id.llmsg1)
                val llmsg2 = dialogView.findViewById<LinearLayout>(R.id.llmsg2)
                val llmsg3 = dialogView.findViewById<LinearLayout>(R.id.llmsg3)
                val cbx1 = dialogView.findViewById<CheckBox>(R.id.cbx1)
                val cbx2 = dialogView.findViewById<CheckBox>(R.id.cbx2)
                val cbx3 = dialogView.findViewById<CheckBox>(R.id.cbx3)
                val txt3 = dialogView.findViewById<TextView>(R.id.txt3)

                if("buposPlay".equals( Constants.FlavorType.BUPOS.description) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.description)){
                    txt3?.text =  LoginActivity.getStringResources().getString(R.string.joinUsDialogbody3_M)
                } else{
                    txt3?.text =  LoginActivity.getStringResources().getString(R.string.joinUsDialogbody3_R)
                }

                builder.setView(dialogView)
                builder.setCancelable(false)

                // Create the AlertDialog instance
                val alertDialog = builder.create()

                // Each checkbox shows or hides its own text field. Only checked boxes copy their
                // trimmed text into the datagram on confirm.
                cbx1.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked === true) {
                        llmsg1.visibility = View.VISIBLE
                    } else {
                        llmsg1.visibility = View.GONE
                    }
                }
                cbx2.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked === true) {
                        llmsg2.visibility = View.VISIBLE
                    } else {
                        llmsg2.visibility = View.GONE
                    }
                }
                cbx3.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked === true) {
                        llmsg3.visibility = View.VISIBLE
                    } else {
                        llmsg3.visibility = View.GONE
                    }
                }
                confirmButton.setOnClickListener {
                    // hasContact is true when a stored e-mail or phone exists. onJoinUsRequest
                    // appends the contact lines only in that case.
                    val dtms =
                        UserDatagram((settingsService.getValue(USER_EMAIL) != null) || (settingsService.getValue(USER_PHONE) != null),
                            settingsService.getValue(USER_EMAIL), settingsService.getValue(USER_PHONE), settingsService.getValue(USER_NAME))
                    if (cbx1.isChecked === true) {
                        dtms.msg1 = edtmsg1!!.text.toString().trim { it <= ' ' }
                    }
                    if (cbx2.isChecked === true) {
                        dtms.msg2 = edtmsg2!!.text.toString().trim { it <= ' ' }
                    }
                    if (cbx3.isChecked === true) {
                        dtms.msg3 = edtmsg3!!.text.toString().trim { it <= ' ' }
                    }

                    onJoinUsRequest(dtms)
                    alertDialog.dismiss()
                    Util.showAlertDialog(this,  LoginActivity.getStringResources().getString(R.string.credit_alert_msg))

                }
                cancelButton.setOnClickListener { alertDialog.dismiss() }

                // Show the alert dialog
                alertDialog.show()

            } catch (e: Throwable) {

                log.error("dialogReview error: " + Util.getErrorAndShowMsg(e, this))
            }

            true
        } else if (item.itemId == R.id.main_menu_action_chat){
            GuiUtil.openChatActivity(this, settingsService)
            true
        }
        else if (item.itemId == R.id.main_menu_action_item_chat) {

            GuiUtil.openChatActivity(this, settingsService)
            true
        }else if (item.itemId == R.id.main_menu_cloud_no_connection_icon) {
            // Tapping the offline cloud icon lists the cloud operations in a dialog tagged
            // CLOUD_OPERATION_LIST.
            val dialog = CloudOperationList()
            dialog.show(supportFragmentManager.beginTransaction(), "CLOUD_OPERATION_LIST")
            true
        } else if (item.itemId == R.id.main_menu_cloud_connected_icon) {

            GuiUtil.showAlert(this,  LoginActivity.getStringResources().getString(R.string.userDataSystem))

            true
        }  else  {
            log.error("UNHANDELED itemId(" + item.itemId + ")")
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Undoes the bus registration and the flavor-gated receiver registration made in onResume, so
     * both stay paired across pause and resume.
     */
    override fun onPause() {
        super.onPause()
        log.info("onpause")

        busWrapper.bus.unregister(this)
        if ("buposPlay" == Constants.FlavorType.REPOS.description) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val activityManager =getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo ()
        activityManager.getMemoryInfo(memoryInfo)

        val result = memoryInfo.availMem.shr(20).toDouble()
        log.info("Bellek Durumu $result")
    }

    /**
     * Runs on every return to the screen. It starts the online service, the payment-expiry service
     * and the connectivity service, makes this activity the only observer of each AppData observer
     * list, reschedules the screen-saver timer, and refreshes the header, AppData settings and
     * drawer counters.
     */
    override fun onResume() {
        super.onResume()

        val startTime = System.currentTimeMillis()
        log.info("im in CashierUserActivity onResume")


        log.info("ServiceUserActivity startForegroundService -> OnlineSystemServiceForeground")
        val manager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // DeviceUtils chooses the online-service class, and ServiceUtil starts it.
        val serviceClass = DeviceUtils.generateOnlineServiceClass()
        ServiceUtil.getInstance().startMyService(this, serviceClass)
        // The licence watch: expiry, order limit and debt checks on every minute's tick.
        startService(Intent(this, com.fenmeria.services.PaymentExpireService::class.java))
        // Set here and in onStart, and cleared in onStop and onDestroy.
        AppData.isActivityActive = true

        // cloud data sync setup
        LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
        LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
        FirebaseCrashlytics.getInstance()
        val mFirebaseFirestore = FirebaseFirestore.getInstance()
        Handler(Looper.getMainLooper())
        FirebaseDatabase.getInstance()
        val mDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)!!
        val generatedUuidPrefix = Constants.NotificationChannelsID.REPOS_CLOUD_DATA_SYNC
        generatedUuidPrefix.code
        AppData.mainApplication.component!!.getMealService()!!
        AppData.mainApplication.component!!.getMealCategoryService()!!
        AppData.mainApplication.component!!.getCustomerService()!!
        AppData.mainApplication.component!!.getTableService()!!
        AppData.mainApplication.component!!.getOnlineSyncTableService()!!
        AppData.mainApplication.component!!.getRestaurantDataService()!!
        AppData.mainApplication.component!!.getPropertyService()!!
        AppData.mainApplication.component!!.getUserService()!!
        AppData.mainApplication.component!!.getSettingsService()!!
        AppData.mainApplication.component!!.getTableCategoryService()!!
        AppData.mainApplication.component!!.getRezervationService()!!
        AppData.mainApplication.component!!.getOrderService()!!
        AppData.mainApplication.component!!.getPocketOrderService()!!
        AppData.mainApplication.component!!.getCloudOperationService()!!
        AppData.mainApplication.component!!.getMenuService()!!
        AppData.mainApplication.component!!.getExpenseService()!!
        AppData.mainApplication.component!!.getPrinterSelectionService()!!
        AppData.mainApplication.component!!.getUnitTypeService()!!
        AppData.mainApplication.component!!.getSystemStatusService()!!
        AppData.mainApplication.component!!.getStockHistoryService()!!
        AppData.mainApplication.component!!.getPlayStoreManagerService()!!
        AppData.mainApplication.component!!.getUserLicenseService()!!
        SubscriptionManagementService()
        LoggerFactory.getLogger(CloudDevicesSyncAndStatusServiceImp::class.java)
        FirebaseFirestore.getInstance()
        FirebaseAuth.getInstance()
        AppData.mainApplication.component!!.getOrderService()
        AppData.mainApplication.component!!.getSettingsService()
        HashMap<String, Any>()
        CloudOperationsFirebaseSyncServiceImp()
        // Turns on Firestore's local persistence for the default instance. Firestore accepts
        // settings only before that instance starts serving calls.
        val settings = FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build()
        mFirebaseFirestore.setFirestoreSettings(settings)

        mDateFormat.timeZone = TimeZone.getDefault()
        val mCloudSyncActivityObservers = AppData.mCloudSyncActivityObservers
        // Clear then add leaves this activity as the only cloud-sync observer, which drops any
        // earlier screen's registration. The notification-warning, chat, admonition, cash-refresh,
        // internet-connection and waiter-action lists below follow the same pattern, and onDestroy
        // removes this activity from all seven.
        mCloudSyncActivityObservers.clear()
        mCloudSyncActivityObservers.add(this)


        // notification warning setup
        LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
        LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
        FirebaseCrashlytics.getInstance()
        val notificationWarnFirestore = FirebaseFirestore.getInstance()
        Handler(Looper.getMainLooper())
        FirebaseDatabase.getInstance()
        val notificationWarnDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)!!
        generatedUuidPrefix.code
        AppData.mainApplication.component!!.getMealService()!!
        AppData.mainApplication.component!!.getMealCategoryService()!!
        AppData.mainApplication.component!!.getCustomerService()!!
        AppData.mainApplication.component!!.getTableService()!!
        AppData.mainApplication.component!!.getOnlineSyncTableService()!!
        AppData.mainApplication.component!!.getRestaurantDataService()!!
        AppData.mainApplication.component!!.getPropertyService()!!
        AppData.mainApplication.component!!.getUserService()!!
        AppData.mainApplication.component!!.getSettingsService()!!
        AppData.mainApplication.component!!.getTableCategoryService()!!
        AppData.mainApplication.component!!.getRezervationService()!!
        AppData.mainApplication.component!!.getOrderService()!!
        AppData.mainApplication.component!!.getPocketOrderService()!!
        AppData.mainApplication.component!!.getCloudOperationService()!!
        AppData.mainApplication.component!!.getMenuService()!!
        AppData.mainApplication.component!!.getExpenseService()!!
        AppData.mainApplication.component!!.getPrinterSelectionService()!!
        AppData.mainApplication.component!!.getUnitTypeService()!!
        AppData.mainApplication.component!!.getSystemStatusService()!!
        AppData.mainApplication.component!!.getStockHistoryService()!!
        AppData.mainApplication.component!!.getPlayStoreManagerService()!!
        AppData.mainApplication.component!!.getUserLicenseService()!!
        SubscriptionManagementService()
        LoggerFactory.getLogger(CloudDevicesSyncAndStatusServiceImp::class.java)
        FirebaseFirestore.getInstance()
        FirebaseAuth.getInstance()
        AppData.mainApplication.component!!.getOrderService()
        AppData.mainApplication.component!!.getSettingsService()
        HashMap<String, Any>()
        CloudOperationsFirebaseSyncServiceImp()
        val notificationWarnSettings = FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build()
        notificationWarnFirestore.setFirestoreSettings(notificationWarnSettings)

        notificationWarnDateFormat.timeZone = TimeZone.getDefault()
        val mNotificationWarnObservers = AppData.mNotificationWarnObservers
        mNotificationWarnObservers.clear()
        mNotificationWarnObservers.add(this)

        ChatDataService()
        val mChatObservers = AppData.mChatObservers
        mChatObservers.clear()
        mChatObservers.add(this)

        // cloud data operation setup
        LoggerFactory.getLogger(CloudDataOperationRepository::class.java)!!
        LoggerFactory.getLogger(CloudDataOperationRepository::class.java)
        FirebaseCrashlytics.getInstance()
        val admonitionFirestore = FirebaseFirestore.getInstance()
        FirebaseDatabase.getInstance()
        DeviceUtils.getInstance(MainApplication.appContext!!).generateUniqueID()
        AppData.mainApplication.component!!.getMealService()!!
        AppData.mainApplication.component!!.getMealCategoryService()!!
        AppData.mainApplication.component!!.getCustomerService()!!
        AppData.mainApplication.component!!.getTableService()!!
        AppData.mainApplication.component!!.getOnlineSyncTableService()!!
        AppData.mainApplication.component!!.getRestaurantDataService()!!
        AppData.mainApplication.component!!.getPropertyService()!!
        AppData.mainApplication.component!!.getUserService()!!
        AppData.mainApplication.component!!.getSettingsService()!!
        AppData.mainApplication.component!!.getTableCategoryService()!!
        AppData.mainApplication.component!!.getRezervationService()!!
        AppData.mainApplication.component!!.getOrderService()!!
        AppData.mainApplication.component!!.getPocketOrderService()!!
        AppData.mainApplication.component!!.getCloudOperationService()!!
        AppData.mainApplication.component!!.getMenuService()!!
        AppData.mainApplication.component!!.getExpenseService()!!
        AppData.mainApplication.component!!.getUnitTypeService()!!
        AppData.mainApplication.component!!.getStockHistoryService()!!
        AppData.mainApplication.component!!.getSystemStatusService()!!
        LoggerFactory.getLogger(CloudDevicesSyncAndStatusServiceImp::class.java)
        FirebaseFirestore.getInstance()
        FirebaseAuth.getInstance()
        AppData.mainApplication.component!!.getOrderService()
        AppData.mainApplication.component!!.getSettingsService()
        HashMap<String, Any>()
        CloudOperationsFirebaseSyncServiceImp()
        val admonitionSettings = FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build()
        admonitionFirestore.setFirestoreSettings(admonitionSettings)
        val mCloudAdmonitionObservers = AppData.mCloudAdmonitionObservers
        mCloudAdmonitionObservers.clear()
        mCloudAdmonitionObservers.add(this)
        // The connectivity watcher that tells the observers of a lost connection (stopped in onDestroy).
        startService(Intent(applicationContext, InternetConnectivityService::class.java))

        // general repository setup
        LoggerFactory.getLogger(GeneralRepository::class.java)
        AppData.mainApplication.component!!.getMealService()!!
        AppData.mainApplication.component!!.getOrderService()!!
        AppData.mainApplication.component!!.getPocketOrderService()!!
        AppData.mainApplication.component!!.getCustomerService()!!
        AppData.mainApplication.component!!.getSettingsService()!!
        AppData.mainApplication.component!!.getUserService()!!
        AppData.mainApplication.component!!.getTableService()!!
        AppData.mainApplication.component!!.getOnlineSyncTableService()!!
        AppData.mainApplication.component!!.getMealCategoryService()!!
        AppData.mainApplication.component!!.getRestaurantDataService()!!
        AppData.mainApplication.component!!.getReportCloudTableService()!!
        AppData.mainApplication.component!!.getPropertyService()!!
        AppData.mainApplication.component!!.getCloudOperationService()!!
        AppData.mainApplication.component!!.getTableCategoryService()!!
        AppData.mainApplication.component!!.getRezervationService()!!
        AppData.mainApplication.component!!.getMenuService()!!

        val mCashRefreshObservers = AppData.mCashRefreshObservers
        mCashRefreshObservers.clear()
        mCashRefreshObservers.add(this)

        // a pending expense reminder is consumed once and triggers a data refresh
        ExpenseReminderScheduler.log
        ExpenseReminderScheduler.schedule(this)
        val mExpenseReminderScheduler = settingsService as SettingsServiceImpl
        // The flag is reset to "false" before the snackbar is shown, so each pending reminder is
        // shown once even if showing it fails.
        val pendingExpenseReminder = mExpenseReminderScheduler.getValue("pendingExpenseReminderOnAppOpen") == "true"
        if (pendingExpenseReminder) {
            mExpenseReminderScheduler.insertOrUpdate("pendingExpenseReminderOnAppOpen", "false")
        }
        if (pendingExpenseReminder) {
            onDataChangedFromService()
        }


        OnlineSystemServiceForeground()
        val mInternetConnectionObservers = AppData.mInternetConnectionObservers
        mInternetConnectionObservers.clear()
        mInternetConnectionObservers.add(this)


        // waiter action setup
        LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
        LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
        FirebaseCrashlytics.getInstance()
        val waiterActionFirestore = FirebaseFirestore.getInstance()
        Handler(Looper.getMainLooper())
        FirebaseDatabase.getInstance()
        val waiterActionDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)!!
        generatedUuidPrefix.code
        AppData.mainApplication.component!!.getMealService()!!
        AppData.mainApplication.component!!.getMealCategoryService()!!
        AppData.mainApplication.component!!.getCustomerService()!!
        AppData.mainApplication.component!!.getTableService()!!
        AppData.mainApplication.component!!.getOnlineSyncTableService()!!
        AppData.mainApplication.component!!.getRestaurantDataService()!!
        AppData.mainApplication.component!!.getPropertyService()!!
        AppData.mainApplication.component!!.getUserService()!!
        AppData.mainApplication.component!!.getSettingsService()!!
        AppData.mainApplication.component!!.getTableCategoryService()!!
        AppData.mainApplication.component!!.getRezervationService()!!
        AppData.mainApplication.component!!.getOrderService()!!
        AppData.mainApplication.component!!.getPocketOrderService()!!
        AppData.mainApplication.component!!.getCloudOperationService()!!
        AppData.mainApplication.component!!.getMenuService()!!
        AppData.mainApplication.component!!.getExpenseService()!!
        AppData.mainApplication.component!!.getPrinterSelectionService()!!
        AppData.mainApplication.component!!.getUnitTypeService()!!
        AppData.mainApplication.component!!.getSystemStatusService()!!
        AppData.mainApplication.component!!.getStockHistoryService()!!
        AppData.mainApplication.component!!.getPlayStoreManagerService()!!
        AppData.mainApplication.component!!.getUserLicenseService()!!
        SubscriptionManagementService()
        LoggerFactory.getLogger(CloudDevicesSyncAndStatusServiceImp::class.java)
        FirebaseFirestore.getInstance()
        FirebaseAuth.getInstance()
        AppData.mainApplication.component!!.getOrderService()
        AppData.mainApplication.component!!.getSettingsService()
        HashMap<String, Any>()
        CloudOperationsFirebaseSyncServiceImp()
        val waiterActionSettings = FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build()
        waiterActionFirestore.setFirestoreSettings(waiterActionSettings)

        waiterActionDateFormat.timeZone = TimeZone.getDefault()
        val mWaiterActionObservers = AppData.mWaiterActionObservers
        mWaiterActionObservers.clear()
        mWaiterActionObservers.add(this)
        // Registered after every observer list, and unregistered in onPause.
        busWrapper.bus.register(this)
        AppData.lastClickTime = System.currentTimeMillis()

        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager?
        activityManager!!.getMemoryInfo(memoryInfo)
        val availableMegs = memoryInfo.availMem shr 20
        log.info("Bellek Durumu " + availableMegs.toDouble())
        try {
            val sharedpreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)
            // The timer is static, so any earlier timer, possibly from another instance, is
            // cancelled and purged before a new one starts. The new task first runs after 10 ms,
            // then every 5000 ms, until onStop cancels it.
            val characterMap = timer
            if (characterMap != null) {
                characterMap.cancel()
                timer!!.purge()
            }
            timer = Timer()
            timer!!.schedule(ScreenSaverTimerTask(this, sharedpreferences, 1), 10L, 5000L)
        } catch (e: Throwable) {
            log.error("startScreenSaver error: " + Util.getErrorAndShowMsg(e, this))
        }
        log.info("Wifiname" + getWifiName(this))

        if ("buposPlay" == Constants.FlavorType.REPOS.description) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, IntentFilter("broadcastMsg"))
        }

        manageHeader()

        // The currency settings are copied into AppData on every resume. A lastRoleCode that is
        // not a number throws NumberFormatException here, outside any try.
        AppData.currencyCode = (settingsService as SettingsServiceImpl).getValue("currencyCode")
        AppData.symbollocale = (settingsService as SettingsServiceImpl).getValue("symbollocale")
        if ((settingsService as SettingsServiceImpl).getValue("lastRoleCode") != null) {
            AppData.roleCode = Integer.parseInt((settingsService as SettingsServiceImpl).getValue("lastRoleCode"))
        }


        // Drawer counters are refreshed after the header on each resume. The drawer itself is
        // inflated in OnCreateWithIdleState.
        countItems()

        //vote helper
        LoggerFactory.getLogger(VoteHelper::class.java)
        AppData.mainApplication.component!!.getSettingsService()!!
        AppData.mainApplication.component!!.getSurveyService()!!
        AppData.mainApplication.component!!.getOrderService()!!

        FirebaseDatabase.getInstance()
        FirebaseAuth.getInstance()
        if ("buposPlay" == Constants.FlavorType.WAITER.description) {
        } else if ("buposPlay" == Constants.FlavorType.KITCHEN.description) {
        } else if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description) {
        } else if ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
        }
        // The vote-helper processing flag is reset whenever the screen resumes.
        if (AppData.isVoteHelperPlayStoreProcessing) {
            AppData.isVoteHelperPlayStoreProcessing = false
        }

        log.info("yunus onResume" + (System.currentTimeMillis() - startTime) + "ms")
    }

    /**
     * Clearing after super drops every saved entry, including the fragment state. A recreated
     * activity then restores no fragments and chooses its screen from the intent again.
     */
    override fun onSaveInstanceState(state: Bundle) {
        super.onSaveInstanceState(state)
        // Save nothing
        state.clear()
    }

    /**
     * On the store flavors, WORK_US is set to "1" once the order count passes 160. For example,
     * 161 sets it. Once the value exists, this check is skipped.
     */
    override fun onStart() {
        super.onStart()
        val startTime = System.currentTimeMillis()
        AppData.isActivityActive = true

        if(BuildConfig.FLAVOR.equals(Constants.FlavorType.REPOS_PLAY_STORE.description) || BuildConfig.FLAVOR.equals(Constants.FlavorType.BUPOS_PLAY_STORE.description)){

            if ((settingsService as SettingsServiceImpl).getValue("WORK_US") == null) {
                val orderCount = (settingsService as SettingsServiceImpl).orderCount
                if (orderCount>160){
                    (settingsService as SettingsServiceImpl).insertOrUpdate("WORK_US", "1")
                }
            }
        }

        val totalTime = System.currentTimeMillis() - startTime
        log.info("kaan onStart" + totalTime + "ms")
    }

    /**
     * The flag is cleared before super.onStop(). The shared screen-saver timer is cancelled, and
     * onResume creates a new one.
     */
    override fun onStop() {
        AppData.isActivityActive = false
        super.onStop()

        log.info("im in cashregister onStop")
        if(timer != null) timer!!.cancel()
    }

    /**
     * The event is passed to the default handler for its effects, but false is returned so the
     * touch is never reported as consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        AppData.lastClickTime = System.currentTimeMillis()
        super.onTouchEvent(event)
        return false
    }

    override fun onUserInteraction() {
        AppData.lastClickTime = System.currentTimeMillis()
        super.onUserInteraction()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Stores the window focus in a static field of CashRegisterScreenSaver.
        CashRegisterScreenSaver.isFocused = hasFocus
    }

    /**
     * Plays the default notification sound through a new MediaPlayer on the notification stream.
     * The player releases itself when playback completes or fails. An IOException releases it and
     * is recorded. A device with no default sound makes the !! throw a NullPointerException, which
     * this catch does not handle.
     */
    fun playBeep() {
        val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        var r = MediaPlayer()
        try {
            r.setDataSource(this, notification!!)
            r.setAudioStreamType(AudioManager.STREAM_NOTIFICATION)
            r.prepare()
            if(r.isPlaying){
                r.stop()
                r.release()
                r = MediaPlayer()
            }
            r.setOnCompletionListener { it.release() }
            r.setOnErrorListener { mp, _, _ ->
                mp.release()
                true
            }
            r.setVolume(1F, 1F)
            r.start()
        } catch(e: IOException) {
            r.release()
            logger.recordException("playBeep", Util.getErrorMsg(e), e)
        }

    }


    /**
     * Prints the order's lines collected by createQuickList on this device's printers, off the UI
     * thread: the cash receipt when printCash is set, the kitchen ticket when printKitchen is set.
     */
    fun print(orderForm: Order, printCash: Boolean, printKitchen: Boolean) {

        // A new single-thread executor is made for each call. shutdown() lets the submitted job
        // finish and then ends the thread, so separate calls can print at the same time.
        val executor = Executors.newSingleThreadExecutor()
        executor.submit(OrderPrintRunnable(this, orderForm, printCash, printKitchen, 0))

        executor.shutdown();
    }

    /**
     * Wraps sendCustomMail. Any failure is logged and rethrown as ReposException with the original
     * message. onJoinUsRequest uses the returned intent.
     */
    fun reportCustomMail(): Intent? {
        var intent: Intent? = null
        try {
            val date = Date()
            val month_date = SimpleDateFormat("yyyyMMddHHmmss")
            month_date.format(date)

            intent = sendCustomMail(date)

        } catch (t: Throwable) {
            val msg = "reportProblem error. " + Util.getErrorMsg(t)
            log.error(msg)
            throw ReposException(t.message)
        }

        return intent
    }


    /**
     * Resetting the idle clock here means any start of the idle state counts as activity.
     */
    override fun startIdleState() {
        AppData.lastClickTime = System.currentTimeMillis()
    }


    /**
     * With no stored password, the dialog switches to set-password mode and hides the
     * current-password field and the reset button. On confirm, the checks run in this order: no
     * blank fields, current password matches, the two new entries match, new differs from current.
     * Only then is the user saved with today's passChangedDate. Errors are logged.
     */
    fun showChangePasswordDialog() {
        val drawerError = ActivityManager.MemoryInfo()
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(drawerError)
        val freeRAM: Double = (drawerError.availMem shr 20).toDouble()
        val memmessage = "Bellek Durumu $freeRAM"
        log.info(memmessage)

        try {
            val builder= AlertDialog.Builder(this, R.style.AlertDialogTheme)
            val viii: View = layoutInflater.inflate(R.layout.dialog_change_password_material, null)
            val llCurrentPass=viii.findViewById<LinearLayout>(R.id.llCurrentPass)
            val txtCurrentPassword=viii.findViewById<EditText>(R.id.txtCurrentPassword)
            val tvNewPassword=viii.findViewById<TextView>(R.id.tvNewPassword)
            val tvNewPassword2=viii.findViewById<TextView>(R.id.tvNewPassword2)
            val txtNewPassword=viii.findViewById<EditText>(R.id.txtNewPassword)
            val txtNewPassword2=viii.findViewById<EditText>(R.id.txtNewPassword2)
            val confirm_button=viii.findViewById<Button>(R.id.confirm_button)
            val cancel_button=viii.findViewById<Button>(R.id.cancel_button)
            val reset_button=viii.findViewById<Button>(R.id.btnmidle)
            confirm_button.setText(LoginActivity.stringResources.getString(R.string.ok))
            cancel_button.setText(LoginActivity.stringResources.getString(R.string.cancel))
            reset_button.setText(LoginActivity.stringResources.getString(R.string.reset))

            val txtMessage=viii.findViewById<TextView>(R.id.txtMessage)
            builder.setView(viii)
            usercurrent = (userService as UserServiceImpl).getUser(AppData.user!!.id)

            if(usercurrent!!.password.equals(""))
            {
                llCurrentPass.visibility=View.GONE
                txtMessage.setText(LoginActivity.stringResources.getString(R.string.SetPassword));
                tvNewPassword.setText(LoginActivity.stringResources.getString(R.string.Hint_New_Password));
                tvNewPassword2.setText(LoginActivity.stringResources.getString(R.string.Hint_New_Password_Repeat));
                reset_button.visibility=View.INVISIBLE

            }
            else
            {
                llCurrentPass.visibility=View.VISIBLE
                txtMessage.setText(LoginActivity.stringResources.getString(R.string.ChangePassword));
                reset_button.visibility=View.VISIBLE

            }

            builder.setCancelable(false)
            val dialog = builder.create()
            confirm_button.setOnClickListener {
                // The current password counts as required only when one is stored. In set-password
                // mode, only the two new fields must be filled.
                if((!usercurrent!!.password.equals("") && ValidationUtil.isValidNullOrEmpty(txtCurrentPassword))
                    || ValidationUtil.isValidNullOrEmpty(txtNewPassword)
                    || ValidationUtil.isValidNullOrEmpty(txtNewPassword2)) {
                    Dialogs.showWarn(LoginActivity.stringResources.getString(R.string.warning),
                        LoginActivity.stringResources.getString(R.string.First_fill_in_the_blanks_then_click),
                        LoginActivity.stringResources.getString(R.string.ok), dialog, this)

                } else {
                    try {

                        if (!(txtCurrentPassword.text.toString().equals(usercurrent!!.password) || usercurrent!!.password.equals(""))) {
                            Dialogs.showWarn(LoginActivity.stringResources.getString(R.string.warning),
                                LoginActivity.stringResources.getString(R.string.user_general_error15),
                                LoginActivity.stringResources.getString(R.string.ok), dialog, this)
                        } else if (!txtNewPassword.text.toString().equals(txtNewPassword2.text.toString())) {
                            Dialogs.showWarn(LoginActivity.stringResources.getString(R.string.warning),
                                LoginActivity.stringResources.getString(R.string.user_general_error09),
                                LoginActivity.stringResources.getString(R.string.ok), dialog, this)
                        } else if (txtNewPassword.text.toString().equals(txtCurrentPassword.text.toString())) {
                            Dialogs.showWarn(LoginActivity.stringResources.getString(R.string.warning),
                                LoginActivity.stringResources.getString(R.string.user_general_error10),
                                LoginActivity.stringResources.getString(R.string.ok), dialog, this)
                        } else {
                            usercurrent!!.password = txtNewPassword.text.toString()
                            usercurrent!!.passChangedDate = java.sql.Date(System.currentTimeMillis())
                            // The same object is passed as both arguments, because the edited copy
                            // is what gets saved.
                            userService.updateUser(usercurrent!!,usercurrent!!)

                            Dialogs.showMessage(LoginActivity.stringResources.getString(R.string.Attention),
                                LoginActivity.stringResources.getString(R.string.ChangePasswordSuccesfull),LoginActivity.stringResources.getString(R.string.ok),
                                android.R.drawable.ic_dialog_alert, dialog, this)



                        }
                    } catch (e: Exception) {
                        log.error("change password error. " + Util.getErrorAndShowMsg(e, this))
                    }
                }
            }

            // Reset empties the current-password field and closes the dialog without saving.
            reset_button.setOnClickListener {
                txtCurrentPassword.setText("")
                dialog.dismiss()
            }
            cancel_button.setOnClickListener {
                dialog.dismiss();
            }
            dialog.show()

        } catch (t: Throwable) {
            log.error("showChangePasswordDialog error. " + Util.getErrorAndShowMsg(t, this))
        }
    }

    /**
     * Saves "NO" as soon as it shows, so later throttled checks see a set key and require "NO".
     * Ticking the box saves "YES", which stops both callers from showing the dialog again. The
     * settings button opens SettingsActivity.
     */
    fun showNotificationWarningDialog(notificationAction: String) {
        (settingsService as SettingsServiceImpl).insertOrUpdate("dontShowNotificationDialog", "NO")
        var builderr= AlertDialog.Builder(this, R.style.AlertDialogTheme)
        var viii: View = layoutInflater.inflate(R.layout.dialog_notification_warning, null)
        builderr.setView(viii)
        var txtMessage=viii.findViewById<TextView>(R.id.txtMessage)
        var btn_settings=viii.findViewById<Button>(R.id.btn_settings)
        var btn_ok=viii.findViewById<Button>(R.id.btn_ok)
        var cbxdontShowAgain=viii.findViewById<CheckBox>(R.id.cbxdontShowAgain)
        btn_settings.setText(LoginActivity.stringResources.getString(R.string.Option_Settings))
        btn_ok.setText(LoginActivity.stringResources.getString(R.string.ok))

        // Chat events get the chat text. Every other action gets the cloud-operation text.
        if(notificationAction.equals(Constants.NotificationWarnAction.CHAT_NOTIFICATION.description)) {
            txtMessage.setText(LoginActivity.stringResources.getString(R.string.notification_warn_dialog))
        } else {
            txtMessage.setText(LoginActivity.stringResources.getString(R.string.cloud_op_notification_warn_dialog))
        }

        var builder = builderr.create()
        builder.setCancelable(false)
        cbxdontShowAgain.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if(isChecked) {
                (settingsService as SettingsServiceImpl).insertOrUpdate("dontShowNotificationDialog", "YES")
            } else {
                (settingsService as SettingsServiceImpl).insertOrUpdate("dontShowNotificationDialog", "NO")
            }
        }
        btn_settings.setOnClickListener {
            builder.dismiss()
            val intent = Intent(this@CashierUserActivity, SettingsActivity::class.java)
            startActivity(intent)
        }
        btn_ok.setOnClickListener {
            builder.dismiss()
        }
        builder.show()
    }


    /**
     * Decides start or end of day from the drawer item's title, which checkDayEndState keeps in
     * step with the system status. The two lines before the try throw to the caller if the menu
     * lacks menu_dayend.
     */
    fun showStartOrEndOfDayOperations() {
        val dayEnd = navigationView.menu.findItem(R.id.menu_dayend)
        val dayStart = dayEnd.title == LoginActivity.stringResources.getString(R.string.menu_daystart)

        try {
            var tableList = (tableService as TableServiceImpl).tableList
            var orderList=(orderService as OrderServiceImpl).orderList

            var isUnfishedPack = false; // gel at modunda siparis var mi kontrolu
            var isUnfishedTable = false; // siparis atilmis hatta yemis di mi

            // An unfinished takeaway order is any POCKET_ORDER that is not deleted, has no
            // payments and is not completed. The first match stops the loop.
            for (order in orderList) {
                if (order.orderType == Constants.OrderType.POCKET_ORDER.getCode()) {
                    if (order.orderState != Constants.OrderState.DELETED.getCode()) {
                        if (order.paymentList == null || order.paymentList.size == 0) {
                            if( order.orderState != Constants.OrderState.ORDER_COMPLETED.getCode()) {
                                isUnfishedPack = true
                                break
                            }
                        }
                    }
                }
            }

            // Any table whose status is not EMPTY blocks the day operation. The same check applies
            // when starting the day.
            for (table in tableList) {
                if (table.statusCode != Constants.MealTableStatusCode.EMPTY.getCode()) {
                    isUnfishedTable = true
                    break
                }
            }

            var builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)


            if (isUnfishedTable || isUnfishedPack) {
                val viii = layoutInflater.inflate(R.layout.dialog_1button, null)
                builder.setView(viii)
                val txtMessage = viii.findViewById<TextView>(R.id.txtMessage)
                val confirm_button = viii.findViewById<Button>(R.id.confirm_button)
                confirm_button.setText(LoginActivity.stringResources.getString(R.string.ok))

                // When both a table and a takeaway order are open, the table message is shown.
                if (isUnfishedTable) {
                    val message1 = LoginActivity.stringResources.getString(R.string.tablerorderalert1)
                    val message2 = LoginActivity.stringResources.getString(R.string.tablerorderalert2)
                    val alertMessage = message1 + "\n" + message2

                    txtMessage.setText(alertMessage)
                } else {
                    val message1 = LoginActivity.stringResources.getString(R.string.courierorderalert1)
                    val message2 = LoginActivity.stringResources.getString(R.string.tablerorderalert2)
                    val alertMessage = message1 + "\n" + message2

                    txtMessage.setText(alertMessage)
                }
                val dialog: Dialog = builder.create()
                dialog.setCancelable(false)
                confirm_button.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            } else {

                val viii = layoutInflater.inflate(R.layout.start_end_of_day, null)
                builder.setView(viii)
                val txtMessage = viii.findViewById<TextView>(R.id.txtMessage)
                val confirm_button = viii.findViewById<Button>(R.id.confirm_button)
                val cancel_button = viii.findViewById<Button>(R.id.cancel_button)
                confirm_button.setText(LoginActivity.stringResources.getString(R.string.ok))
                cancel_button.setText(LoginActivity.stringResources.getString(R.string.cancel))
                txtMessage.setText((if (dayStart) getString(R.string.BeginofDay) else getString(R.string.EndofDay)) + "  " + getString(R.string.Cont_Text))



                val dialog = builder.create()
                // doStartOrEndOfDay runs synchronously on the UI thread and receives the dialog,
                // which is then dismissed whether the operation succeeded or not.
                confirm_button.setOnClickListener {

                    doStartOrEndOfDay(dayStart, dialog)

                    dialog.dismiss()
                }
                cancel_button.setOnClickListener {

                    dialog.dismiss()
                }
                dialog.show()
            }

        } catch (t: Throwable) {
            log.error("showStartOfDayDialog error. " + Util.getErrorAndShowMsg(t, this))
        }


        // The analytics event is logged on every call, including blocked and failed ones.
        val params= Bundle()
        params.putBoolean("state",true)

        var mFirebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        mFirebaseAnalytics.logEvent("cashRegister_day_end",params)



    }

    /** The app and device lines put at the head of a problem report. */
    fun getUserAppAbout(): String {
        // Only the Android release and the manufacturer and model come from the device. The app
        // and database lines are fixed text.
        return "APK Version: v1.04.39d\nDB Version: 82\nAndroid Version: " + Build.VERSION.RELEASE +
                "\nMODEL: " + Build.MANUFACTURER + " " + Build.MODEL
    }

    /** Sends the problem report (screenshot, database copy and logs, and the text) by mail. */
    fun onReport(msg: String) {
        GmailHelper().sendReportError(this, 0, msg, findViewById<View>(android.R.id.content).rootView)
    }

    /** Mails the "work with us" answers with the contact details the user has stored. */
    fun onJoinUsRequest(datagram: UserDatagram) {
        // Non-empty answers are added one per line, followed by the stored contact lines when
        // hasContact is set. The text goes into the intent from reportCustomMail, which already
        // has its recipient and subject, and a chooser with an empty title opens it.
        val body = StringBuilder()
        if (datagram.msg1.isNotEmpty()) body.append(datagram.msg1).append("\n")
        if (datagram.msg2.isNotEmpty()) body.append(datagram.msg2).append("\n")
        if (datagram.msg3.isNotEmpty()) body.append(datagram.msg3).append("\n")
        if (datagram.hasContact) {
            body.append("\n(email)").append(datagram.email).append("\n(phone)").append(datagram.phone)
                .append("\n(name)").append(datagram.name)
        }
        val joinUsIntent = reportCustomMail()!!
        joinUsIntent.putExtra(Intent.EXTRA_TEXT, body.toString())
        try {
            startActivity(Intent.createChooser(joinUsIntent, ""))
        } catch (e: ActivityNotFoundException) {
            log.error(e.message)
        }
    }

    /**
     * Shared across all instances: the screen-saver timer, the class loggers and the static helpers below.
     */
    companion object {
        /**
         * Shared by every instance. onResume replaces it and onStop cancels it, so at most one
         * screen-saver schedule stays active.
         */
        @JvmField
        public var timer: Timer? = null

        @JvmStatic
        fun isNetworkActive(): Boolean {
            // Static, so it can be called without an activity instance. It checks the network
            // through the application context.
            return Util.isNetworkActive(MathKt.get().applicationContext)
        }

        @JvmField
        val log: Logger = LoggerFactory.getLogger(CashierUserActivity::class.java)
        @JvmField
        val logger = LoggerUtil(CashierUserActivity::class.java)
        /**
         * Returns the lines of the updated order to print after an update. orderitems are the
         * current lines and storedOrderitems are the lines before the update. A new itemId prints
         * in full. A larger quantity prints only the increase. For example, 2000 before and 3000
         * now prints 1000. An equal or smaller quantity is left out.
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
                    // Any stored line with the same itemId and an equal or larger quantity
                    // excludes the item, even if another stored line with that id had a smaller
                    // quantity.
                    if (orderItem.getItemId() == predrderItem.getItemId()) {
                        if (orderItem.getQuantity() != predrderItem.getQuantity()) {
                            differenceQuantity = orderItem.getQuantity() - predrderItem.getQuantity()
                            if (differenceQuantity >= 0) {
                                continue
                            }
                        }
                        flag = false
                    }
                }
                if (flag) {
                    // The copy keeps every field of the line except quantity, which becomes the
                    // positive difference when one was computed.
                    printOrderItem = OrderItem()
                    printOrderItem.setItemId(orderItem.getItemId())
                    printOrderItem.setOrderId(orderItem.getOrderId())
                    printOrderItem.setOrderItemId(orderItem.getOrderItemId())
                    printOrderItem.setItemHistoryId(orderItem.getItemHistoryId())
                    printOrderItem.setOrderItemOptionList(orderItem.getOrderItemOptionList())
                    printOrderItem.setOrderItemProductList(orderItem.getOrderItemProductList())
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
         * Returns the SSID only while Wi-Fi is on and the connection is CONNECTED or
         * OBTAINING_IPADDR, and null otherwise. On newer Android versions, the system returns a
         * placeholder name instead of the real SSID unless the app has location access.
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
         * Recurses into submenus. Items that own a submenu are not unchecked themselves; only
         * their children are.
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

        /**
         * Builds an ACTION_SEND mail intent with the join-us subject and the message/rfc822 type.
         * The recipient depends on how the literal flavor string compares with the BUPOS and REPOS
         * descriptions. The VM policy is replaced with one that detects nothing, for the whole
         * process.
         */
        @JvmStatic
        fun sendCustomMail(date: Date?): Intent {

            SimpleDateFormat("yyyyMMddHHmmss").format(date)
            val emailIntent = Intent(Intent.ACTION_SEND)
            val mail: String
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
                emailIntent.putExtra(Intent.EXTRA_EMAIL, Arrays.asList(mail).toTypedArray())
                emailIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    LoginActivity.getStringResources().getString(R.string.joinUsMailTitle)
                )
                emailIntent.setType("message/rfc822")
                StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
                return emailIntent
            } catch (t: Throwable) {
                log.error("sendMail error. " + t.message)
                throw t
            }
        }

        // Settings keys of the user's contact details read by the report and "work with us"
        // dialogs: the signed-in account's mail and the business name as stored at sign-in; no
        // screen of this version stores a phone number.
        const val USER_EMAIL = "mastermail"
        const val USER_PHONE = "USER_PHONE"
        const val USER_NAME = "BUSINESS_NAME"
    }

    /**
     * The screen-saver check of the cashier (classId 1) and admin (classId 2) screens: each tick
     * of the shared timer posts the idle check to the screen's UI thread
     * (LoginActivityLambda36 7 for the cashier screen, 11 for the admin screen).
     */
    class ScreenSaverTimerTask(
        @JvmField val outer: IdleStateCheckFragmentAppCompactActivity,
        @JvmField val sharedPreferences: android.content.SharedPreferences,
        @JvmField val classId: Int
    ) : java.util.TimerTask() {
        /**
         * Runs on the Timer's background thread, so the check is posted to the screen's UI thread.
         */
        override fun run() {
            outer.runOnUiThread(LoginActivityLambda36(if (classId == 2) 11 else 7, this, sharedPreferences))
        }
    }
}
