package com.fenmeria.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
import com.bupos.R
import com.google.android.material.navigation.NavigationView
import com.fenmeria.cashObserver.CashRefreshObserver
import com.fenmeria.cashObserver.ChatObserver
import com.fenmeria.cashObserver.CloudAdmonitionObserver
import com.fenmeria.cashObserver.CloudSyncActivityObserver
import com.fenmeria.cashObserver.InternetConnectionObserver
import com.fenmeria.cashObserver.KitchenActionObserver
import com.fenmeria.cashObserver.NotificationWarnObserver
import com.fenmeria.cashObserver.WaiterActionObserver
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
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
import com.fenmeria.util.UriUtils
import com.fenmeria.util.SecurityUtil
import com.fenmeria.util.Util
import com.fenmeria.util.printer.PrinterSelectionCloudHelper

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import kotlin.math.MathKt

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Html
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.bumptech.glide.Glide
import com.bupos.BuildConfig
import com.fenmeria.activity.CashierUserActivity.ScreenSaverTimerTask
import com.fenmeria.activity.activeorders.ActiveOrdersFragment
import com.fenmeria.activity.addons.AddonDiscoveryActivity
import com.fenmeria.activity.customermanagement.CustomerManagementFragment
import com.fenmeria.activity.expensemanagement.ExpenseManagementFragment
import com.fenmeria.activity.general.AboutFragment
import com.fenmeria.activity.general.CashRegisterScreenSaver
import com.fenmeria.activity.general.HelpFragment
import com.fenmeria.activity.general.RestauranFragment
import com.fenmeria.activity.general.TableRezervationFragment
import com.fenmeria.activity.market.PaymentFragment
import com.fenmeria.activity.market.ServiceMarketSplashFragmentBuPos
import com.fenmeria.activity.market.ServiceMarketSplashFragmentRepos
import com.fenmeria.activity.mealmanagement.MealManagementFragment
import com.fenmeria.activity.menumanagement.MenuManagementFragment
import com.fenmeria.activity.onlineorders.OnlineOrdersFragment
import com.fenmeria.activity.onlineorders.OnlineSettingsActivity
import com.fenmeria.activity.quickorder.OrderCartItem
import com.fenmeria.activity.quickorder.OrderContentDetail
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem
import com.fenmeria.activity.quickorder.OrderProduct
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.activity.report.ReportFragment
import com.fenmeria.activity.settings.CashUserSettingsFragment
import com.fenmeria.activity.settings.ServiceUserSettingsFragment
import com.fenmeria.activity.stockmanagement.StockManagementFragment
import com.fenmeria.activity.stockmanagement.StockStatusFragment
import com.fenmeria.activity.tablemanagement.TableManagementFragment
import com.fenmeria.activity.tableorders.TableOrdersFragment
import com.fenmeria.activity.usermanagement.UserManagementFragment
import com.fenmeria.adminObservers.ServiceActivityResultObserver
import com.fenmeria.cloud.ServiceUtil
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.repositories.CloudDataOperationRepository
import com.fenmeria.cloud.repositories.CloudDataSyncRepository
import com.fenmeria.cloud.repositories.GeneralRepository
import com.fenmeria.cloud.services.ChatDataService
import com.fenmeria.cloud.services.CloudDevicesSyncAndStatusServiceImp
import com.fenmeria.cloud.services.CloudOperationsFirebaseSyncServiceImp
import com.fenmeria.cloud.services.OnlineSystemServiceForeground
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.dao.SettingsDaoImpl
import com.fenmeria.dao.SystemStatusDaoImpl
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.PlayStoreManager
import com.fenmeria.model.ReposException
import com.fenmeria.model.User
import com.fenmeria.services.CallPopupService
import com.fenmeria.services.ExpenseReminderScheduler
import com.fenmeria.services.InternetConnectivityService
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PlayStoreWaiterControllerService
import com.fenmeria.services.PreferenceServiceImpl
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.DeviceUtils
import com.fenmeria.util.GmailHelper
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.IOnBackPressed
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.VoteHelper
import com.fenmeria.util.addActionToSnackbar
import com.fenmeria.util.appMonitor.AppLifecycleObserver
import com.fenmeria.util.cloudoperationsdialog.CloudOperationList
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer
import de.hdodenhof.circleimageview.CircleImageView
import java.io.FileNotFoundException
import java.io.IOException
import java.text.DateFormat
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import jxl.biff.DoubleHelper

/**
 * Servis kullanıcısı işlemlerini yöneten ekran.
 *
 * Main screen for the logged-in service user. It listens for cash, waiter, kitchen, cloud, chat,
 * connectivity and notification events, and holds the navigation drawer whose badges and titles
 * the methods below keep current.
 *
 * This activity routes navigation codes to screens through displayView. It also implements the
 * navigation listener, the observer interfaces and the preference-start callback, so it can be
 * registered for each of them.
 *
 * Hosts the main drawer screen and receives the cash, waiter, kitchen, cloud sync, chat,
 * admonition, connection and notification warning callbacks. Callbacks that touch views or the
 * menu catch their own exceptions and log them, so one failed update does not crash the screen.
 *
 * Main activity for service users. Drawer and options-menu choices become numeric positions for
 * displayView. It also acts as the receiver for cash, chat, cloud and notification callbacks.
 *
 * Activity that, on every resume, makes itself the only registered observer in each AppData
 * observer list, starts the online service, and restarts the screen-saver timer. Anything it
 * implements as an observer is only called while it is the latest registrant.
 */
open class ServiceUserActivity : 
    com.fenmeria.activity.IdleStateCheckFragmentAppCompactActivity(),
        NavigationView.OnNavigationItemSelectedListener,
        CashRefreshObserver, WaiterActionObserver, KitchenActionObserver,
        CloudSyncActivityObserver, ChatObserver,
        CloudAdmonitionObserver, InternetConnectionObserver, NotificationWarnObserver,
        OnPreferenceStartFragmentCallback {
    // Bus
    lateinit var busWrapper: OttoBusWrapper

    // Services
    lateinit var menuService: MenuService
    /**
     * Several call sites cast this and the other service fields to their Impl classes
     * (OrderServiceImpl, UserServiceImpl, MealServiceImpl, MenuServiceImpl, TableServiceImpl,
     * SettingsServiceImpl) to reach counts and lookups. The component must return those
     * implementations, or the casts throw ClassCastException.
     */
    lateinit var orderService: OrderService
    lateinit var settingsService: SettingsService
    lateinit var userService: UserService
    lateinit var mealService: MealService
    lateinit var propertyService: PropertyService
    lateinit var tableService: TableService
    lateinit var paymentService: PaymentServiceImpl
    lateinit var recordDbOperationService: RecordDbOperationServiceImpl
    lateinit var restaurantDataService: RestaurantDataService
    lateinit var systemStatusService: SystemStatusServiceImpl
    lateinit var cloudOperationService: CloudOperationService
    lateinit var printerSelectionService: PrinterSelectionService
    lateinit var printerSelectionCloudHelper: PrinterSelectionCloudHelper

    var mailIntent: Intent? = null
    /**
     * Set by onActivityResult, below API 29, to the path of a file picked for restore. onResume
     * reads it and shows an alert if the path does not end in .db, or a confirmation dialog if it
     * does. It then resets the field to empty, so the prompt appears on one resume only.
     */
    @JvmField
    var backupDBPath: String = ""
    /**
     * Optional role code set before displayView() and passed to the User Management
     * screen as its initial role code.
     * Reset to -1 after it is consumed.
     * -1 means no role code is pending. It is set only from the "user_management_role_code" extra.
     */
    @JvmField
    var pendingUserManagementRoleCode = -1
    /**
     * Drawer footer bound in OnCreateWithIdleState. The waiter-subscription launch branch makes it
     * visible after switching the drawer to the admin menu.
     */
    lateinit var additionalAppsDrawerFooter: View
    var sorunOneriMsg = ""
    /**
     * checkDayEndState relabels the day-end item only while this equals 1, its starting value.
     * Nothing in this class assigns it.
     */
    var selectedTab = 1
    var reportWithChat = true
    var progressDialog: ProgressDialog? = null
    /**
     * onResume registers this receiver with LocalBroadcastManager for the broadcastMsg action, but
     * only when the REPOS flavor description equals the literal tested there.
     */
    val mMessageReceiver = AppBroadcastReceiver(this, 5)
    val handler = UserActivityHandler(this, 5)
    /**
     * While true, onDataChangedFromCloudSync shows none of its four current-user sync dialogs,
     * though it still returns early for those messages. This class never sets it.
     */
    var isAlerted = false
    /** The users offered for the end-of-day password, read when the day is ended. */
    var serviceUserList: ArrayList<User>? = null
    /** The logged-in user, whose password ends the day when no other user is picked. */
    val currentUser: User
        get() = AppData.user
    /** True when the logged-in user came in through "remember me", without typing a password. */
    val isFastLogin: Boolean
        get() = getSharedPreferences("settings", Context.MODE_PRIVATE).getString("remember_" + currentUser.username, "false") == "true"
    /** Checks a typed password against a stored hash, the way the login screen does. */
    private val passwordEncoder = object {
        // Hashes the typed text with SHA-256 through SecurityUtil, using the same fixed salt as
        // the login path, and compares the result with the stored value by string equality. The
        // stored value comes from expectedDayEndPassword.
        fun matches(rawPassword: String, encodedPassword: String?): Boolean =
            SecurityUtil.getHash(rawPassword, "SHA-256", "_56%rdr") == encodedPassword
    }

    lateinit var drawer: DrawerLayout
    /**
     * One lateinit slot shared by adminDialog and the notification warning dialog, so it holds
     * whichever dialog was created last. onChatActionCalled checks isInitialized before handing it
     * on, because reading it while unset throws.
     */
    lateinit var dialog: AlertDialog
    lateinit var toolbar: Toolbar
    lateinit var imgAdmin: ImageView
    lateinit var imgCash: ImageView
    /**
     * Assigned in onCreateOptionsMenu. onChatStateChange reads it inside a try, so a chat event
     * that arrives before the options menu exists is caught and logged instead of crashing.
     */
    lateinit var adminMenu: Menu

    /** The toolbar's cloud-connection info button, shown while the connection is down; none in this screen's layout. */
    var hiddenInfoBtn: View? = null
    /**
     * Added to ProcessLifecycleOwner in onCreate and removed in onDestroy. The process-wide owner
     * outlives the activity and would otherwise keep a reference to it.
     */
    private var appLifecycleObserver: AppLifecycleObserver? = null
    /**
     * The cash and admin tab containers of the drawer header, bound by manageHeader. Launch
     * routing, onBackPressed, selectCashItems and selectAdminItems all use them, so manageHeader
     * must run before any of these or the lateinit read throws.
     */
    lateinit var llcash: LinearLayout
    lateinit var lladmin: LinearLayout
    lateinit var navigationView: NavigationView

    /**
     * Sets up the screen in a fixed order: resolve services, set the layout, build header and
     * drawer, choose the flavor menu, then send the launch extras to a first screen. Header and
     * menu views must exist before the extras are acted on, because the branches click tabs and
     * rebuild the menu.
     */
    override fun OnCreateWithIdleState(savedInstanceState: Bundle?) {
        // Each getter returns a service from the application's component. The three calls whose
        // results are not assigned only run the getter.
        settingsService = AppData.mainApplication.component.getSettingsService()

        AppData.mainApplication.component.getPlayStoreHistoryService()

        userService = AppData.mainApplication.component.getUserService()
        propertyService = AppData.mainApplication.component.getPropertyService()
        recordDbOperationService = AppData.mainApplication.component.getRecordDbOperationService()
        mealService = AppData.mainApplication.component.getMealService()
        menuService = AppData.mainApplication.component.getMenuService()
        systemStatusService = AppData.mainApplication.component.getSystemStatusService()
        tableService = AppData.mainApplication.component.getTableService()
        paymentService = AppData.mainApplication.component.getPaymentService()
        AppData.mainApplication.component.getSurveyService()
        AppData.mainApplication.component.getReportCloudTableService()
        orderService = AppData.mainApplication.component.getOrderService()
        cloudOperationService = AppData.mainApplication.component.getCloudOperationService()
        restaurantDataService = AppData.mainApplication.component.getRestaurantDataService()
        printerSelectionService = AppData.mainApplication.component.getPrinterSelectionService()
        printerSelectionCloudHelper = PrinterSelectionCloudHelper()
        val startTime = System.currentTimeMillis()
        ScreenOrientationManager.setScreenOrientaion(this)
        // The layout has to be set before the findViewById calls below. A view that cannot be
        // found makes the assignment to its non-null lateinit property fail at once.
        setContentView(R.layout.activity_user_admin)
        navigationView = findViewById(R.id.navigation_view)
        additionalAppsDrawerFooter = findViewById(R.id.additionalAppsDrawerFooter)


        additionalAppsDrawerFooter!!.setOnClickListener {
        }
        toolbar = findViewById(R.id.toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        drawer = findViewById(R.id.drawer)
        // manageHeader binds llcash, lladmin and the header click listeners. checkSub and the
        // launch branches below click those tabs, so manageHeader must run first.
        manageHeader()
        checkSub()
        // This first call runs before the flavor menu is inflated, so the day-end item may be
        // missing, in which case the safe call on the found item does nothing. The method is
        // called again after inflation.
        checkDayEndState()
        AppData.isPlayStoreServiceRuning.set(false)
        val toggle: ActionBarDrawerToggle = ActivityDrawerToggle(
            this,
            this,
            drawer,
            toolbar,
            3
        )
        // The toggle becomes a drawer listener, and syncState sets the toolbar icon to match
        // whether the drawer is open right now.
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        // The menu is cleared first so the inflated flavor menu does not add to items from the
        // layout. The menu inflated depends on which flavor description equals the literal; if
        // none matches, the drawer stays empty.
        navigationView.menu.clear()
        if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.REPOS.description) {
            navigationView.inflateMenu(R.menu.menu_items_cashier)
        } else if ("buposPlay" == (Constants.FlavorType.BUPOS_PLAY_STORE.description) || "buposPlay" == (Constants.FlavorType.BUPOS.description)) {
            navigationView.inflateMenu(R.menu.menu_items_cashier_marketpos)
        }
        navigationView.setNavigationItemSelectedListener(this)
        // Quick orders starts out checked. displayView later unchecks every item and checks the
        // item of the screen it opens.
        navigationView.setCheckedItem(R.id.menu_quickorders)
        // With a null tint list the navigation view draws the icons in their own colors instead of
        // tinting them.
        navigationView.itemIconTintList = null
        checkDayEndState()

        // ThreadEnforcer.ANY lets the bus be used from any thread. onResume registers this
        // activity on it and onPause unregisters it, so the two calls stay paired across the
        // lifecycle.
        val bus = Bus(ThreadEnforcer.ANY)

        busWrapper = OttoBusWrapper(bus)

        val observer = window.decorView.viewTreeObserver
        observer.addOnGlobalLayoutListener {
        }

        DoubleHelper.setEventListener(this) {
        }

        // If the setting has never been stored, AppData keeps its previous online-order flag.
        if (settingsService.getValue("ONLINE_ORDERS") != null) {
            AppData.isOnlineOrderActive = settingsService.getValue("ONLINE_ORDERS")
        }

        // Some branches still fall through to the default start screen
        var showDefaultMenu = false
        val b = intent.extras
        // showDefaultMenu is set when there are no extras and by the branches that do not open a
        // screen themselves. The checks run in a fixed order and only the first match acts, so
        // extras with both goSettings and goStock open cashier settings (code 30). Missing int
        // extras read as 0 and missing strings as null, so neither matches.
        if (b != null) {
            if (b.getInt("market") == 1) {
                // The click first runs the admin tab's click listener. displayView(28) then opens
                // the subscription screen for the flavor and enqueues a subscription check.
                lladmin!!.performClick()
                displayView(28)
            } else if (b.getInt("onlinelogin") == 1) {
                // The online settings activity opens on top, and showDefaultMenu lets the usual
                // start screen load underneath it.
                startActivity(Intent(this, OnlineSettingsActivity::class.java))
                showDefaultMenu = true
            } else if (b.getString("OrderSizeAlert") == "true") {
                lladmin!!.performClick()
                displayView(28)
            } else if (b.getInt("onlinelogin") == 1) {
                llcash!!.performClick()
                displayView(17)
            } else if (b.getInt("exitys") == 1) {
                llcash!!.performClick()
                displayView(8)
            } else if (b.getBoolean("goUrl")) {
                llcash!!.performClick()
                // The flag is written to AppData before displayView(0) creates the orders
                // fragment.
                AppData.isOnlineTraceOrderEnable = true
                displayView(0)
            } else if (b.getInt("DayStart") == 1) {
                // Starts the day at once, with no dialog to dismiss. If doStartOrEndOfDay fails,
                // it shows a toast and returns; the default screen still loads because
                // showDefaultMenu is set either way.
                doStartOrEndOfDay(true, null)
                showDefaultMenu = true
            } else if (b.getInt("goSettings") == 1) {
                llcash!!.performClick()
                displayView(30)
            } else if (b.getInt("goStock") == 1) {
                lladmin!!.performClick()
                displayView(24)
            } else if (b.getInt("goHelp") == 1) {
                displayView(12)
            } else if (b.getInt("customerManagement") == 1) {
                llcash!!.performClick()
                displayView(9)
            } else if (b.getInt("mealManagement") == 1) {
                lladmin!!.performClick()
                displayView(21)
            } else if (b.getString("Type") == "Notification_TableOrder") {
                llcash!!.performClick()
                displayView(11)
            } else if (b.getString("Type") == "Notification_OnlineOrder") {
                llcash!!.performClick()
                displayView(17)
            } else if (b.getString("Type") == "Notification_OnlineCashOrder") {
                llcash!!.performClick()
                displayView(0)
            } else if (b.getString("Type") == "Notification_ExpenseReminder") {
                llcash!!.performClick()
                displayView(15)
            } else if (b.containsKey("user_management_role_code")) {
                // The role code waits in pendingUserManagementRoleCode until displayView(23)
                // copies it into the fragment arguments. A value stored under the key that is not
                // an int reads as the -1 default, which means nothing is pending.
                pendingUserManagementRoleCode = b.getInt("user_management_role_code", -1)
                lladmin!!.performClick()
                displayView(23)
            } else if (b.getInt("SUB_TYPE") == Constants.SubscriptionType.WAITER.getCode()) {
                llcash!!.performClick()
                navigationView.menu.clear()
                navigationView.inflateMenu(R.menu.menu_items_admin)
                additionalAppsDrawerFooter?.setVisibility(View.VISIBLE)
                displayView(23)
            } else {
                // Only the admin subscription code shows the celebration dialog. Any other
                // SUB_TYPE, and extras that match none of the branches above, fall through to the
                // default screen.
                if (b.getInt("SUB_TYPE") == Constants.SubscriptionType.ADMIN.getCode()) {
                    val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    val inflater = layoutInflater
                    val dialogView = inflater.inflate(R.layout.dialog_sub_celebration, null)
                    builder.setView(dialogView)

                    val celebrationCard = dialogView.findViewById<View>(R.id.sub_celebration_card)
                    val celebrationSymbol = dialogView.findViewById<ImageView>(R.id.sub_celebration_symbol)
                    val messageText = dialogView.findViewById<TextView>(R.id.dialog_message)
                    val confirmButton = dialogView.findViewById<Button>(R.id.confirm_button)

                    val titleText = dialogView.findViewById<TextView>(R.id.dialog_title)
                    val statusText = dialogView.findViewById<TextView>(R.id.sub_celebration_status)
                    val planText = dialogView.findViewById<TextView>(R.id.sub_celebration_plan)

                    titleText.text = LoginActivity.getStringResources().getString(R.string.subscription_success_title)
                    messageText.text = LoginActivity.getStringResources().getString(R.string.subscription_success_desc)
                    statusText.text = LoginActivity.getStringResources().getString(R.string.subscription_success_status_value)
                    planText.text = LoginActivity.getStringResources().getString(R.string.subscription_success_plan_value)
                    confirmButton.text = LoginActivity.getStringResources().getString(R.string.subscription_success_cta)

                    val dialog = builder.create()
                    // Neither back nor a tap outside closes the dialog, so the confirm button is
                    // the only way out.
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)

                    // Every animated view starts scaled down or fully transparent. The animations
                    // started after show() bring each one to full size and opacity.
                    celebrationCard.scaleX = 0.92f
                    celebrationCard.scaleY = 0.92f
                    celebrationCard.alpha = 0f
                    celebrationSymbol.scaleX = 0.80f
                    celebrationSymbol.scaleY = 0.80f
                    celebrationSymbol.alpha = 0f
                    titleText.alpha = 0f
                    messageText.alpha = 0f
                    statusText.alpha = 0f
                    planText.alpha = 0f
                    confirmButton.alpha = 0f

                    confirmButton.setOnClickListener { dialog.dismiss() }
                    dialog.show()

                    // The dialog window is set up only once show() has run, so the transparent
                    // background and the 0.64 dim amount are applied after it.
                    if (dialog.window != null) {
                        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                        dialog.window!!.setDimAmount(0.64f)
                    }

                    // The reveal is staggered. The card starts at 140 ms and takes 180 ms, and the
                    // symbol starts at 300 ms. Title, message, status and plan start at 470, 520,
                    // 610 and 680 ms, and the button starts last at 760 ms, so the sequence ends
                    // at 870 ms.
                    celebrationCard.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(180).setStartDelay(140).start()
                    celebrationSymbol.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(150).setStartDelay(300).start()
                    titleText.animate().alpha(1f).setDuration(110).setStartDelay(470).start()
                    messageText.animate().alpha(1f).setDuration(110).setStartDelay(520).start()
                    statusText.animate().alpha(1f).setDuration(110).setStartDelay(610).start()
                    planText.animate().alpha(1f).setDuration(110).setStartDelay(680).start()
                    confirmButton.animate().alpha(1f).setDuration(110).setStartDelay(760).start()
                }
                showDefaultMenu = true
            }
        } else {
            showDefaultMenu = true
        }
        if (showDefaultMenu) {
            // defaultMenu 0 makes quick orders (code 8) the start screen; any other value makes it
            // table orders (code 11).
            if (AppData.defaultMenu == 0) displayView(8) else displayView(11)
        }
        if ("buposPlay" != Constants.FlavorType.REPOS.description) {
            // Skipped only when the REPOS flavor description equals the literal. VoteHelper
            // decides for itself whether anything is shown.
            VoteHelper(this).checkVoteDialogEnable()
        }
        val timeSpent = System.currentTimeMillis() - startTime
        log.info("alex onCreate${timeSpent}ms")
    }

    /**
     * Opened by displayView(27) for database operations. The dialog is stored in the shared dialog
     * property, replacing whatever dialog was there before.
     */
    fun adminDialog() {
        try {
            val builder = AlertDialog.Builder(
                this,
                R.style.AlertDialogTheme
            )
            val viewInflated =
                LayoutInflater.from(this).inflate(R.layout.dialog_database_ops, null)
            val btnRestore = viewInflated.findViewById<Button>(R.id.btnDbRestore)
            val btnBackup = viewInflated.findViewById<Button>(R.id.btnDbBackup)
            val btnExit = viewInflated.findViewById<Button>(R.id.btnExit)
            builder.setView(viewInflated)
            // The dialog cannot be cancelled, so one of its three buttons has to close it. The
            // exit button also calls clearIdleStateRef from the base activity.
            builder.setCancelable(false)
            dialog = builder.create()
            btnRestore.setOnClickListener(ServiceUserClickListener(this, 0))
            btnBackup.setOnClickListener { v ->
                dialog.dismiss()
                // The tapped button stops taking clicks before the backup starts, so a double tap
                // cannot run this handler twice.
                v.isClickable = false
                // Any classId without its own branch runs the backup.
                ServiceUserClickListener(this, 12).onClick(v)
            }
            btnExit.setOnClickListener {
                clearIdleStateRef()
                dialog.dismiss()
            }
            dialog.show()
        } catch (t: Throwable) {
            // Any failure while inflating or showing the dialog is logged and reported through
            // Util.getErrorAndShowMsg, so navigation continues.
            log.error("adminDialog error. " + Util.getErrorAndShowMsg(t, this))
        }
    }

    /**
     * Shows at most one milestone dialog per call, and only in the store flavors. A milestone
     * qualifies when the order count has reached it, it is above the last stored value, and the
     * cloud order download is complete. Example: with 5 stored and a count of 230, 70 matches
     * first, the dialog shows and 230 is stored, so 100 and 200 never show and 500 comes next.
     */
    fun checkCongratulationsDialog() {
        if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
            var milestones = listOf(5, 70, 100, 200, 500, 1000, 5000)
            // Dev users get the lower thresholds 5, 10, 20 and 50.
            if (AppData.isDevUser) milestones = listOf(5, 10, 20, 50)
            val currentCount = settingsService.getOrderCount()
            // A missing setting is created as 0, so every milestone counts as not yet shown.
            val lastShownMilestone: Long = if (settingsService.getValue("last_milestone_shown") == null) {
                settingsService.insertOrUpdate("last_milestone_shown", 0L.toString())
                0L
            } else {
                settingsService.getValue("last_milestone_shown")!!.toLong()
            }
            var cloudOrderGetStatus: String? =null
            // With no stored state the download counts as complete, so a missing setting does not
            // hold the dialog back. Any other stored state does.
            cloudOrderGetStatus = if (settingsService.getValue("LAST_CLOUD_ORDER_GET_STATE") != null) {
                settingsService.getValue("LAST_CLOUD_ORDER_GET_STATE")
            } else {
                Constants.LastCloudOrderGetState.ALL_ORDER_DATA_COMPLETED.description
            }
            for (milestone in milestones) {
                if (currentCount >= milestone && milestone > lastShownMilestone
                    && cloudOrderGetStatus == Constants.LastCloudOrderGetState.ALL_ORDER_DATA_COMPLETED.description
                ) {
                    val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    val inflater = layoutInflater
                    val dialogView = inflater.inflate(R.layout.dialog_congrats, null)
                    builder.setView(dialogView)
                    val congrats_close_button = dialogView.findViewById<Button>(R.id.btn_ok)
                    val title_text = dialogView.findViewById<TextView>(R.id.tvTitle)
                    val metricOrderText = dialogView.findViewById<TextView>(R.id.tv_sub_message)
                    val metricUsageValueText = dialogView.findViewById<TextView>(R.id.usage_duration)
                    val subscriberDurationText = dialogView.findViewById<TextView>(R.id.subscriber_duration)
                    val metricSavedOrderValueText = dialogView.findViewById<TextView>(R.id.order_count)
                    val metricPaperSavedValueText = dialogView.findViewById<TextView>(R.id.paper_saved)
                    val badgeText = dialogView.findViewById<TextView>(R.id.congrats_text)
                    val waiterTrialLaterText = dialogView.findViewById<TextView>(R.id.tvWaiterTrialLater)
                    // Oldest order id, taken from the archive if it has any orders
                    val cursor: Cursor? = AppData.dbHelper.writableDatabase.rawQuery(
                        "SELECT ORDER_ID AS ID FROM ARCHIVE_ORDERS UNION ALL SELECT ID FROM ORDERS WHERE NOT EXISTS (SELECT 1 FROM ARCHIVE_ORDERS) ORDER BY id ASC LIMIT 1",
                        null
                    )
                    // The cursor is closed on every path: after reading the id, when there is no
                    // row (giving 0), and in the catch before the error is logged and rethrown.
                    val firstOrderId: Long = if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                val id = cursor.getLong(cursor.getColumnIndexOrThrow("ID"))
                                cursor.close()
                                id
                            } else {
                                cursor.close()
                                0L
                            }
                        } catch (e: Throwable) {
                            SettingsDaoImpl.logger.recordException("db error. getLastOrderId: ", Util.getErrorMsg(e), e)
                            cursor.close()
                            throw e
                        }
                    } else {
                        0L
                    }
                    // The usage starts at the creation date of the order with the smallest id. When
                    // no order is found (id 0) or it has no date, the current time is used instead,
                    // so usage comes out as 0 days.
                    var firstOrderTime = System.currentTimeMillis()
                    if (firstOrderId != 0L) {
                        // Looks the date up in the archive first, then in live orders. LIMIT 1
                        // takes the first row, and use closes the cursor.
                        AppData.dbHelper.writableDatabase.rawQuery(
                            "SELECT CREATED FROM ARCHIVE_ORDERS WHERE ORDER_ID = ? UNION ALL SELECT CREATED FROM ORDERS WHERE ID = ? LIMIT 1",
                            arrayOf(firstOrderId.toString(), firstOrderId.toString())
                        ).use { created ->
                            if (created.moveToFirst() && created.getString(0) != null) {
                                // The stored text must follow yyyy-MM-dd HH:mm:ss and is read in
                                // the device's default time zone. Text that does not parse throws
                                // here, and nothing in this method catches it.
                                firstOrderTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(created.getString(0))!!.time
                            }
                        }
                    }
                    // Integer division gives whole days, so 50 hours is 2 days. The text shows
                    // usageDays + 1, so an order placed today reads as day 1.
                    val usageDays = ((System.currentTimeMillis() - firstOrderTime) / 86400000L).toInt()
                    metricUsageValueText.text = LoginActivity.getStringResources().getString(R.string.congratsMetricUsageValue, usageDays + 1)
                    val currentOrder = settingsService.getOrderCount()
                    metricSavedOrderValueText.text = LoginActivity.getStringResources().getString(R.string.congratsMetricOrderValue, currentOrder)
                    // Paper saved is 0.08 per order before formatting, so 250 orders give 20.0.
                    metricPaperSavedValueText.text = LoginActivity.getStringResources().getString(R.string.congratsMetricPaperValue, Util.FormatDecimal(currentOrder * 0.08))
                    val dialog = builder.create()
                    val subscriptionManagementService = SubscriptionManagementService()
                    title_text.text = getBrandAwareCongratsString(R.string.congratsModalTitle)
                    metricOrderText.text = LoginActivity.getStringResources().getString(R.string.congratsModalDescription)
                    subscriberDurationText.text = getBrandAwareCongratsString(R.string.congratsSubscriptionHint)
                    // Admin subscribers see how long they have subscribed, and their button only
                    // closes the dialog. Everyone else gets a button that loads the admin market
                    // bundle into the intent and reruns checkSub. If the lookup reports an active
                    // subscription but none is returned, the no-subscription text is shown.
                    val isAdmin = subscriptionManagementService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode())
                    if (isAdmin) {
                        val admin: PlayStoreManager? = subscriptionManagementService.getFirstActiveSubscription(Constants.SubscriptionType.ADMIN.getCode())
                        if (admin != null) {
                            // toDays truncates and one is added, so a purchase 9 days and 20 hours
                            // ago shows 10 in place of the + in the template.
                            val differenceMillis = Date().time - admin.purchasedDate.time
                            val daysSincePurchase = TimeUnit.MILLISECONDS.toDays(differenceMillis)
                            subscriberDurationText.text = LoginActivity.getStringResources().getString(R.string.congratulation_sub_duration).replace("+", (daysSincePurchase + 1).toString())
                        } else {
                            subscriberDurationText.setText(R.string.congratulation_nosub_duration)
                        }
                    }
                    badgeText.setText(R.string.congratsBadgeText)
                    if (isAdmin) {
                        congrats_close_button.text = LoginActivity.getStringResources().getString(R.string.subscription_success_cta)
                        waiterTrialLaterText.visibility = View.GONE
                        congrats_close_button.setOnClickListener {
                            dialog.dismiss()
                        }
                    } else {
                        congrats_close_button.setOnClickListener {
                            dialog.dismiss()
                            val checkBundle = Constants.getPackMarketRepos(Constants.SubscriptionType.ADMIN.getCode())
                            // setCheckBundle merges the extras into this activity's intent.
                            // checkSub then refreshes the premium banner in the drawer header.
                            setCheckBundle(checkBundle)
                            checkSub()
                        }
                    }
                    waiterTrialLaterText.setOnClickListener {
                        dialog.dismiss()
                    }
                    dialog.show()
                    // The current count is stored, not the milestone, so a later dialog needs a
                    // milestone above that count.
                    settingsService.insertOrUpdate("last_milestone_shown", currentCount.toString())
                    // Stops after the first qualifying milestone.
                    break
                }
            }
        }
    }

    /**
     * The day counts as open when a start exists and either there is no end or the start is not
     * before the end. In that case the item offers to end the day; otherwise it offers to start
     * it. Example: start 09:00 and end 08:00 on the same day counts as open.
     * showStartOrEndOfDayOperations reads this title back to pick its action, so the title carries
     * the day state.
     */
    fun checkDayEndState() {

        try {
            if (selectedTab == 1) {
                val systemStatus = systemStatusService.systemStatus
                if (systemStatus.startOfDay != null && (systemStatus.endOfDay == null || !systemStatus.startOfDay!!.before(
                        systemStatus.endOfDay))
                ) {
                    val menu = navigationView.menu.findItem(R.id.menu_dayend)
                    menu?.title = LoginActivity.getStringResources().getString(R.string.menu_dayend)
                } else {
                    val menu = navigationView.menu.findItem(R.id.menu_dayend)
                    menu?.title = LoginActivity.getStringResources().getString(R.string.menu_daystart)
                }

            }

        } catch (e: ReposException) {
            // Only ReposException is caught; any other exception from the status lookup reaches
            // the caller.
            logger.recordException("checkDayEndState", Util.getErrorMsg(e), e)
        }
    }

    /**
     * Each cloud request kind needs its own authorization for the logged-in user and decides the
     * two flags passed to print. Quick-order insert and update pass true for both. Table-order
     * insert and update pass the order-time flags. Requested payment passes its cash flag and
     * false, and payment passes the payment flags. Any other kind prints nothing.
     */
    fun checkForPrint(order: Order, SYNC_KIND: Int) {
        when (SYNC_KIND) {
            Constants.CloudRequestType.QUICKORDER_INSERT.code, Constants.CloudRequestType.QUICKORDER_UPDATE.code -> {
                if ((userService as UserServiceImpl).isUserAuthorized(
                        Constants.UserAuthorizations.AUTO_PRINT_QUICKORDER.code,
                        AppData.user.id
                    )
                ) {
                    print(order, true, true)
                }
            }
            Constants.CloudRequestType.INSERT_TABLE_ORDER.code, Constants.CloudRequestType.UPDATE_TABLE_ORDER.code -> {
                if ((userService as UserServiceImpl).isUserAuthorized(
                        Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code,
                        AppData.user.id
                    )
                ) {
                    print(
                        order,
                        AppData.isPrintEnableWhenOrderCash,
                        AppData.isPrintEnableWhenOrderKitchen
                    )
                }
            }
            Constants.CloudRequestType.REQUESTEDPAYMENT.code -> {
                if ((userService as UserServiceImpl).isUserAuthorized(
                        Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code,
                        AppData.user.id
                    )
                ) {
                    print(
                        order,
                        AppData.isPrintEnableWhenRequestedCash,
                        false
                    )
                }
            }
            Constants.CloudRequestType.PAYMENT.code -> {
                if ((userService as UserServiceImpl).isUserAuthorized(
                        Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code,
                        AppData.user.id
                    )
                ) {
                    print(
                        order,
                        AppData.isPrintEnableWhenPaymentCash,
                        AppData.isPrintEnableWhenPaymentKitchen
                    )
                }
            }
        }
    }

    /**
     * Reports whether this app may post notifications: on API 33 and later this is the runtime
     * permission, below that the app-wide notification switch. The warning dialogs appear only
     * when this returns false.
     */
    fun checkIsNotificationAllowd(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 ve üzeri için POST_NOTIFICATIONS iznini kontrol et
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else { // Android 12 ve altında bildirimlerin açık olup olmadığını kontrol et
            val notificationManager = NotificationManagerCompat.from(this@ServiceUserActivity)
            notificationManager.areNotificationsEnabled()
        }
    }

    /** The premium banner opens the subscription screen of the admin menu. */
    fun showSubscription() {
        // The tab click runs before the screen opens. displayView(28) then also enqueues a
        // subscription check.
        lladmin.performClick()
        displayView(28)
    }

    /** Makes the given extras (SUB_TYPE, Constants.getPackMarketRepos) this screen's own, as onCreate reads them. */
    fun setCheckBundle(bundle: Bundle) {
        // putExtras adds these keys to the existing extras, overwriting keys that are already
        // there and keeping the rest.
        intent.putExtras(bundle)
    }

    /**
     * Shows the premium banner to users without an active admin subscription; a failed lookup
     * counts as not subscribed. The banner text replaces XXX in the template with
     * AppData.starterPrice, and any error while doing so hides the banner. The click listener is
     * set in every case.
     */
    fun checkSub() {
        val t1 = System.currentTimeMillis()
        logger.method("checkSub", "start", false)
        log.info("SUB-CHECK → checkSub() CALLED")

        val navigationView = navigationView
        val headerView = navigationView.getHeaderView(0)
        val llpremium = headerView.findViewById<LinearLayout>(R.id.llpremium)
        val txtpremium = headerView.findViewById<TextView>(R.id.txtpremium)

        var isSubscriber = false

        val subscriptionService = SubscriptionManagementService()
        try {
            isSubscriber =
                subscriptionService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.code)
            log.info("SUB-CHECK → REAL isSubscriber = $isSubscriber")
        } catch (e: Throwable) {
            log.error("SUB-CHECK → ERROR checking subscription", e)
            isSubscriber = false
        }

        if (!isSubscriber) {
            // Starter fiyatı kontrolü
            try {
                val starterPrice = AppData.starterPrice
                log.info("SUB-CHECK → Using AppData.starterPrice = $starterPrice")

                val text = LoginActivity.getStringResources()
                    .getString(R.string.gotoPremiumReposwithPrice)
                    .replace("XXX", starterPrice)

                txtpremium.text = text
                llpremium.visibility = View.VISIBLE

                log.info("SUB-CHECK → llpremium.setVisibility(VISIBLE)")
            } catch (e: Throwable) {
                log.error("SUB-CHECK → ERROR setting banner text", e)
                llpremium.visibility = View.GONE
            }

        } else {
            log.info("SUB-CHECK → User IS subscriber → hiding banner")
            llpremium.visibility = View.GONE
        }

        // Tapping the banner opens the subscription screen through showSubscription. A hidden
        // banner cannot be tapped.
        llpremium.setOnClickListener {
            log.info("SUB-CHECK → Premium banner clicked")
            showSubscription()
        }

        log.info("SUB-CHECK → checkSub END: ${System.currentTimeMillis() - t1}ms")
    }

    /**
     * Refreshes the counters drawn in each drawer item's action view. Each counter is set only if
     * the current menu has that item, since the flavor and admin menus differ. Every action view
     * must be a TextView, or the cast throws.
     */
    fun countItems() {
        var t1 = System.currentTimeMillis()
        if (navigationView.menu.findItem(R.id.menu_orders) != null) {
            val orderCountMenuItem =
                navigationView.menu.findItem(R.id.menu_orders).actionView as TextView
            orderCountMenuItem.text = (orderService as OrderServiceImpl).activeOrderCount.toString()
            orderCountMenuItem.gravity = Gravity.CENTER_VERTICAL

        }
        if (navigationView.menu.findItem(R.id.menu_quickorders) != null) {
            val orderCountMenuItem =
                navigationView.menu.findItem(R.id.menu_quickorders).actionView as TextView
            // Quick orders shows no count; its badge text is emptied.
            orderCountMenuItem.text = ""
            orderCountMenuItem.gravity = Gravity.CENTER_VERTICAL

        }
        if (navigationView.menu.findItem(R.id.menu_onlinestore) != null) {
            val orderCountMenuItem =
                navigationView.menu.findItem(R.id.menu_onlinestore).actionView as TextView
            orderCountMenuItem.text = ((orderService as OrderServiceImpl).newOnlineOrdersCount).toString()
            orderCountMenuItem.gravity = Gravity.CENTER_VERTICAL

        }
        if (navigationView.menu.findItem(R.id.menu_tableorders) != null) {
            val orderCountMenuItem =
                navigationView.menu.findItem(R.id.menu_tableorders).actionView as TextView
            orderCountMenuItem.text =
                (tableService as TableServiceImpl).activeTableCount.toString()
            orderCountMenuItem.gravity = Gravity.CENTER_VERTICAL

        }
        if (navigationView.menu.findItem(R.id.menu_mealman) != null) {
            val mealCountMenuItem =
                navigationView.menu.findItem(R.id.menu_mealman).actionView as TextView
            mealCountMenuItem.text = (mealService as MealServiceImpl).tableSize.toString()
            mealCountMenuItem.gravity = Gravity.CENTER_VERTICAL

        }
        if (navigationView.menu.findItem(R.id.menu_menuman) != null) {
            val menuCountMenuItem =
                navigationView.menu.findItem(R.id.menu_menuman).actionView as TextView
            menuCountMenuItem.text = (menuService as MenuServiceImpl).tableSize.toString()
            menuCountMenuItem.gravity = Gravity.CENTER_VERTICAL

        }

        // Admin and remote users are left out of the count: 7 users, one of them admin and one
        // remote, show 5.
        val users = (userService as UserServiceImpl).userList
        val userListWithoutAdmins = ArrayList<Any>()
        for (user in users) {
            if (user.roleCode != Constants.RoleCode.ADMIN.description && user.roleCode != Constants.RoleCode.REMOTE.description) {
                userListWithoutAdmins.add(user.role)
            }
        }
        if (navigationView.menu.findItem(R.id.menu_userman) != null) {
            val userCountMenuItem =
                navigationView.menu.findItem(R.id.menu_userman).actionView as TextView
            userCountMenuItem.text = userListWithoutAdmins.size.toString()
            userCountMenuItem.gravity = Gravity.CENTER_VERTICAL

        }
        log.info("deniz countItems" + (System.currentTimeMillis() - t1) + "ms")

    }

    /**
     * Rebuilds AppData.ORDER_CART_ITEM_LIST_FOR_PRINT from an order so checkForPrint can print it.
     * mergeOrder is the order as it is now; newOrder, as the cloud callback passes it, is the
     * order before the update. For a table-order update the list holds only what was added or
     * increased. If the last edit history is something other than ORDER_ADDED, or nothing was
     * added, the whole order goes in instead.
     */
    fun createQuickList(
        mergeOrder: Order,
        newOrder : Order?,
        SYNC_KIND: Int
    ){
        // Cleared first, so the list holds only this call's items.
        AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.clear()
        var QUTCK_LIST = ArrayList<Order.OrderItem>()

        // An order that arrives without items is reloaded from the database by its id.
        var mainOrderItemList = if (mergeOrder.orderItemList.size ==0){
            (orderService as OrderServiceImpl).getOrderItemListByOrderId(mergeOrder.id)
        }else mergeOrder.orderItemList

        var editHistory : Order.EditHistory? = null

        // A missing or empty history makes list[list.size - 1] throw. The catch leaves editHistory
        // null, which the update branch below treats the same as ORDER_ADDED.
        try {
            val list = (orderService as OrderServiceImpl).getOrderEditHistoryList(mergeOrder)
            editHistory = list[list.size - 1]
            log.info("ServiceUserActivity createQuickList -> EditHistory -> ${editHistory}")
        }catch (e:Exception){
            log.info("ServiceUserActivity createQuickList -> EditHistory Bulunamadı")
        }

        // The diff needs items on both sides. If either side is empty, the whole current order is
        // used.
        if (SYNC_KIND == Constants.CloudRequestType.UPDATE_TABLE_ORDER.code && mainOrderItemList.size > 0 && newOrder != null && newOrder.orderItemList.size > 0){
            if (editHistory != null){
                if (editHistory.detailCode == Constants.OrderDetailCode.ORDER_ADDED.code){
                    QUTCK_LIST = mergeOrderItemsForPrint(mainOrderItemList,newOrder.orderItemList)
                }
            }else{
                QUTCK_LIST = mergeOrderItemsForPrint(mainOrderItemList,newOrder.orderItemList)
            }
        }

        // An empty diff, for example from an update that only lowered quantities, falls back to
        // the whole order.
        if (QUTCK_LIST.size > 0) {
            mainOrderItemList = QUTCK_LIST
        }

        for (orderItem in mainOrderItemList) {

            val orderCartItem = OrderCartItem()
            val orderContentDetail = OrderContentDetail()
            val orderProduct = OrderProduct()
            // Type 1 is looked up as a meal; every other type is looked up as a menu.
            if (orderItem.type ==1){
                orderProduct.type = 1
                orderProduct.`object` = (mealService as MealServiceImpl).getMeal(orderItem.itemId)
            }else{
                orderProduct.type = 0
                orderProduct.`object` = (menuService as MenuServiceImpl).getMenu(orderItem.itemId)
            }

            val contentItemList = ArrayList<ContentItem>()

            // Content items are keyed by propItemId and deduplicated across products and options,
            // so one content item gathers every option and product sharing that id. Example: two
            // products with id 4 and one option with id 7 give two content items.
            for (orderItemProduct in orderItem.orderItemProductList) {
                val contentItem = ContentItem()
                contentItem.itemId = orderItemProduct.propItemId
                var isContain = false
                for (existingItem in contentItemList) {
                    if (existingItem.itemId == contentItem.itemId) {
                        isContain = true
                        break
                    }
                }
                if (!isContain) {
                    contentItemList.add(contentItem)
                }
            }
            for (orderItemOption in orderItem.orderItemOptionList) {
                var isContain = false
                val contentItem = ContentItem()
                contentItem.itemId = orderItemOption.propItemId
                for (existingItem in contentItemList) {
                    if (existingItem.itemId == contentItem.itemId) {
                        isContain = true
                        break
                    }
                }
                if (!isContain) {
                    contentItemList.add(contentItem)
                }
            }
            for (contentItem in contentItemList) {
                val contentItemOptionList = ArrayList<ContentItem.ContentOptions>()
                for (orderItemOption in orderItem.orderItemOptionList) {
                    if (contentItem.itemId == orderItemOption.propItemId) {
                        val contentOptions = ContentItem.ContentOptions()
                        contentOptions.propName = orderItemOption.propName
                        if (orderItem.type == 1) {
                            contentOptions.propPrice = (orderItemOption.propPrice )
                        } else {
                            contentOptions.propPrice = (orderItemOption.propPrice )
                        }
                        contentOptions.propType = orderItemOption.propType
                        contentItemOptionList.add(contentOptions)
                    }
                }
                contentItem.contentOptions = contentItemOptionList
                val productList = ArrayList<ContentItem.ContentProducts>()
                for (orderItemProduct in orderItem.orderItemProductList) {
                    if (contentItem.itemId == orderItemProduct.propItemId) {
                        val contentProducts = ContentItem.ContentProducts()
                        contentProducts.extraPrice = orderItemProduct.extraPrice
                        contentProducts.meal =
                            (mealService as MealServiceImpl).getMeal(orderItemProduct.mealId)
                        productList.add(contentProducts)
                    }
                }
                contentItem.contentProducts = productList
            }
            orderContentDetail.contentItems = contentItemList
            orderCartItem.orderProduct = orderProduct
            orderCartItem.orderContentDetail = orderContentDetail
            orderCartItem.position = orderItem.position
            // Quantities are stored in thousandths. mainquantity subtracts ikram and zayi before
            // scaling: 3000 with ikram 1000 and zayi 0 gives 2.0, while quantity gives 3.0.
            orderCartItem.mainquantity =
                (orderItem.quantity - orderItem.ikram - orderItem.zayi) / 1000.0
            orderCartItem.quantity = orderItem.quantity / 1000.0
            orderCartItem.paidquantity = orderItem.paidQuantity / 1000.0
            orderCartItem.readyquantity = orderItem.readyQuantity / 1000.0
            orderCartItem.ikramquantity = orderItem.ikram/ 1000.0
            orderCartItem.zayiquantity = orderItem.zayi/ 1000.0


            if (orderItem.type == 1) {
                val meal = (mealService as MealServiceImpl).getMealFromHistory(
                    orderItem.itemId,
                    orderItem.itemHistoryId
                )
                // For meals, each option price is divided by 100 before summing, so options of 250
                // and 150 give 4.0. For menus, in the branch below, option prices and product
                // extra prices are added without dividing.
                var optionPrice = 0.0
                for (orderItemOption in orderItem.orderItemOptionList) {
                    optionPrice += (orderItemOption.propPrice / 100.0)
                }
                // Totals use the price from the item's history entry times the quantity in
                // thousandths, so price 12.5 and quantity 2000 give 25.0. Option prices stay
                // separate in unitoptionPrice and are not part of totalPrice.
                orderCartItem.totalPrice = (meal.price * orderItem.quantity / 1000.0)
                orderCartItem.totaldiscountPrice = (meal.discountPrice * orderItem.quantity / 1000.0)
                orderCartItem.unitPrice = (meal.price)
                orderCartItem.unitdiscountPrice = ((meal.discountPrice) )
                orderCartItem.unitoptionPrice = optionPrice
            } else {
                val menu = (menuService as MenuServiceImpl).getMenuFromHistory(
                    orderItem.itemId,
                    orderItem.itemHistoryId
                )
                var optionPrice = 0.0
                for (orderItemOption in orderItem.orderItemOptionList) {
                    optionPrice += orderItemOption.propPrice
                }
                for (orderItemProduct in orderItem.orderItemProductList) {
                    optionPrice += orderItemProduct.extraPrice
                }
                orderCartItem.totalPrice = (menu.price * orderItem.quantity / 1000.0)
                orderCartItem.totaldiscountPrice = (menu.discountPrice * orderItem.quantity / 1000.0)
                orderCartItem.unitPrice = (menu.price )
                orderCartItem.unitdiscountPrice = ((menu.discountPrice) )
                orderCartItem.unitoptionPrice = optionPrice
            }
            AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.add(orderCartItem)

        }
    }

    /**
     * Removes every support fragment, each in its own transaction, then detaches the framework
     * fragment tagged preferenceFragment. The removals are queued on the support manager before
     * displayView queues its replace, so they run first.
     */
    fun detachFragments() {

        for (fragment in supportFragmentManager.fragments) {
            if (fragment != null) {
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
        }
        // This lookup uses the framework fragmentManager, not the support manager that the loop
        // above works on.
        val fragment = fragmentManager.findFragmentByTag("preferenceFragment")
        if (fragment != null) {
            fragmentManager.beginTransaction().detach(fragment).commit()
        }

    }

    /**
     * onBackPressed shows this while the cart has items. Both buttons only close it, so the back
     * press has no further effect.
     */
    fun dialogChangeFragment() {

        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        val view = layoutInflater.inflate(R.layout.dialog_2button, null)
        builder.setView(view)

        (view.findViewById<View>(R.id.txtMessage) as TextView).text =
            getString(R.string.Alert_Cancel_Message)

        (view.findViewById<View>(R.id.confirm_button) as Button).text =
            getString(R.string.ok)

        (view.findViewById<View>(R.id.cancel_button) as Button).text =
            getString(R.string.cancel)

        val alertDialog = builder.create()

        view.findViewById<View>(R.id.confirm_button).setOnClickListener {

            alertDialog.cancel()
        }

        view.findViewById<View>(R.id.cancel_button).setOnClickListener { alertDialog.cancel() }


        alertDialog.show()

    }

    /**
     * Switches the screen to the fragment for the given menu code.
     */
    fun displayView(viewId: Int) {
        val startTime = System.currentTimeMillis()

        var menuId = R.id.menu_orders
        // A branch sets at most one of fragment, stockStatusFragment and preferenceFragment. Codes
        // that show a toast, open a dialog or start another activity leave all three null, so the
        // current screen stays in place.
        var fragment: Fragment? = null
        var stockStatusFragment: StockStatusFragment? = null
        var preferenceFragment: PreferenceFragmentCompat? = null
        val view = toolbar.rootView
        val imgMenu = view.findViewById<ImageView>(R.id.imgMenu)
        val txtTitle = view.findViewById<TextView>(R.id.txtTitle)

        // Every item is unchecked before the branch checks its own, so a refused screen leaves no
        // item checked.
        val menu = navigationView.menu;
        unCheckAllMenuItems(menu);

        // The gift setting is added to the play-store order limit on every call, so a changed gift
        // value applies from the next navigation on. This runs before the try below, so a
        // non-numeric setting makes displayView throw.
        if ((settingsService as SettingsServiceImpl).getValue("ORDERSIZELIMITGIFT") != null)
            Constants.ORDERSIZELIMITGIFT = Integer.parseInt(
                (settingsService as SettingsServiceImpl).getValue(
                    "ORDERSIZELIMITGIFT"
                )
            )

        Constants.ORDERSIZELIMITPLAYSTORE =
            Constants.ORDERSIZELIMITPLAYSTOREWITHOUTGIFT + Constants.ORDERSIZELIMITGIFT

        val info = ActivityManager.MemoryInfo()
        val actManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        actManager.getMemoryInfo(info)
        // Shifting availMem right by 20 bits gives whole megabytes: 1,610,612,736 bytes is 1536.
        Companion.log.info("Bellek Durumu " + (info.availMem shr 20).toDouble())
        Companion.log.info("Wifiname" + getWifiName(this))

        try {
            // operations for single click event of every item goes in here
            when (viewId) {

                // Orders need REVIEW_OLD_ORDERS. Without it only a toast is shown and no fragment
                // is set, though the analytics event is still logged.
                0 -> {
                    selectCashItems();
                    menuId = R.id.menu_orders;
                    if ((userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.REVIEW_OLD_ORDERS.code,
                            AppData.user.getId()
                        )
                    ) { //authorization for cashRegister

                        // fragmentPos and screenState live in AppData. onBackPressed,
                        // onNavigationItemSelected and onPreferenceStartFragment read fragmentPos
                        // to decide what back and navigation do.
                        AppData.screenState = Constants.AppScreenState.ORDERS_ON_VIEW.code
                        AppData.fragmentPos = 0

                        fragment = ActiveOrdersFragment()
                        // The title depends on which flavor description equals the literal. If
                        // neither pair matches, the previous title stays.
                        if (Constants.FlavorType.REPOS_PLAY_STORE.description.equals("buposPlay") || Constants.FlavorType.REPOS.description.equals(
                                "buposPlay"
                            )
                        ) {
                            txtTitle.setText(
                                LoginActivity.getStringResources().getString(
                                    R.string.menu_orders
                                )
                            )
                        } else if (Constants.FlavorType.BUPOS_PLAY_STORE.description.equals("buposPlay") || Constants.FlavorType.BUPOS.description.equals(
                                "buposPlay"
                            )
                        ) {
                            txtTitle.setText(
                                LoginActivity.getStringResources().getString(
                                    R.string.sales
                                )
                            )
                        }

                        imgMenu.setBackground(
                            ResourcesCompat.getDrawable(
                                LoginActivity.getStringResources(), R.drawable.toolbar_active_orders_icon, MathKt.get().getTheme()
                            )
                        )
                        setMenuItemChecked(menuId, menu)
                    } else {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.Toast4),
                            Toast.LENGTH_LONG
                        ).show()
                    }

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_sales", bundle)
                }

                3 -> {

                    AppData.fragmentPos = 3

                    AppData.screenState = Constants.AppScreenState.NONE.code
                    fragment = AboutFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.Option_About
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), R.drawable.toolbar_about_icon, MathKt.get().getTheme()
                        )
                    )

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_about", bundle)
                }

                // Quick orders opens with no authorization check and sets screenState to
                // QUICKORDER.
                8 -> {

                    Companion.logger.userAction("HIZLI SIPARIS sekmesi secildi")

                    selectCashItems();
                    menuId = R.id.menu_quickorders;
                    AppData.fragmentPos = 8

                    AppData.screenState = Constants.AppScreenState.QUICKORDER.code

                    fragment = QuickOrderFragment()
                    if (!Constants.FlavorType.REPOS_PLAY_STORE.description.equals("buposPlay") && !Constants.FlavorType.REPOS.description.equals(
                            "buposPlay"
                        )
                    ) {
                        if (Constants.FlavorType.BUPOS_PLAY_STORE.description.equals("buposPlay") || Constants.FlavorType.BUPOS.description.equals(
                                "buposPlay"
                            )
                        ) {
                            txtTitle.setText(
                                LoginActivity.getStringResources().getString(
                                    R.string.quick_Order
                                )
                            )
                        }
                    } else {
                        txtTitle.setText(
                            LoginActivity.getStringResources().getString(
                                R.string.menu_quickorders
                            )
                        )
                    }


                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), R.drawable.toolbar_quick_sale_icon, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(menuId, menu)


                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_quickSale", bundle)
                }

                11 -> {

                    Companion.logger.userAction("MASA SIPARISI sekmesi secildi")
                    menuId = R.id.menu_tableorders;

                    // Table orders need a network. Without one only a toast is shown and the
                    // previous screen stays.
                    if (!isNetworkActive()) {
                        Toast.makeText(
                            this,
                            getString(R.string.chatNoConnectionMessage),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        // Handle the Table Orders item

                        selectCashItems();
                        AppData.fragmentPos = 11
                        AppData.screenState = Constants.AppScreenState.TABLE_ORDER_ON_VIEW.code

                        fragment = TableOrdersFragment()
                        txtTitle.setText(
                            LoginActivity.getStringResources().getString(
                                R.string.menu_tableorders
                            )
                        )

                        imgMenu.setBackground(
                            ResourcesCompat.getDrawable(
                                LoginActivity.getStringResources(), R.drawable.toolbar_tables_icon, MathKt.get().getTheme()
                            )
                        )
                        setMenuItemChecked(menuId, menu)


                        val bundle = Bundle()
                        bundle.putBoolean("state", true)

                        FirebaseAnalytics.getInstance(applicationContext)
                            .logEvent("cashRegister_table_orders", bundle)
                    }
                }

                13 -> {

                    // Sets the changeUser flag, stores remember_ plus the username as false so the
                    // next login asks for a password, and starts the login activity. The return
                    // skips the fragment block and the congratulations check. If storing the flag
                    // fails, the failure is logged and the login screen still opens.
                    AppData.changeUser = true
                    try {
                        Companion.log.info(
                            "Settings Auto_login to false... "
                        )
                        val preferenceService = PreferenceServiceImpl()

                        preferenceService.put(
                            this,
                            "remember_" + AppData.user.getUsername(),
                            "false",
                            null
                        )
                    } catch (e: Throwable){
                        Companion.log.info(
                            "Settings Auto_login to false is failed."
                        )
                    }

                    startActivity(Intent(applicationContext, LoginActivity::class.java))

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_change_user", bundle)
                    return
                }

                // Same as code 13, but without the changeUser flag or an analytics event.
                4 -> {
                    try {
                        Companion.log.info(
                            "Settings Auto_login to false... "
                        )
                        val preferenceService = PreferenceServiceImpl()

                        preferenceService.put(
                            this,
                            "remember_" + AppData.user.getUsername(),
                            "false",
                            null
                        )
                    } catch (e: Throwable){
                        Companion.log.info(
                            "Settings Auto_login to false is failed."
                        )
                    }
                    startActivity(Intent(applicationContext, LoginActivity::class.java))
                    return
                }

                // Online orders opens with no authorization check.
                17 -> {

                    selectCashItems();
                    AppData.fragmentPos = 17

                    AppData.screenState = Constants.AppScreenState.NONE.code

                    fragment = OnlineOrdersFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_onlinestore
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), R.drawable.toolbar_online_sales_icon, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(R.id.menu_onlinestore, menu)


                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_online_sales", bundle)
                }

                12 -> {

                    AppData.fragmentPos = 12

                    AppData.screenState = Constants.AppScreenState.NONE.code

                    fragment = HelpFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.Option_Help
                        )
                    )


                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), R.drawable.toolbar_help_icon, MathKt.get().getTheme()
                        )
                    )


                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_help", bundle)
                }

                // Only codes 21, 22 and 26 set mainfragmentPos. onActivityResult uses it to send
                // image and file results to the meal, menu or restaurant fragment.
                22 -> {

                    selectAdminItems();
                    AppData.fragmentPos = 22
                    AppData.mainfragmentPos = 22

                    fragment = MenuManagementFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_menuman
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), R.drawable.toolbar_menus_icon, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(R.id.menu_menuman, menu)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("installationRes_menu", bundle)
                }

                // The subscription check is enqueued before the screen opens.
                // onNavigationItemSelected enqueues one as well, but REPLACE leaves a single
                // pending request. The fragment is the REPOS_PLAY_STORE splash, the payment screen
                // for REPOS or BUPOS, and the other splash for any other flavor.
                28 -> {

                    enqueueImmediateSubscriptionCheck()
                    selectAdminItems();
                    menuId = R.id.menu_sub
                    AppData.fragmentPos = 28
                    if (Constants.FlavorType.REPOS_PLAY_STORE.description.equals("buposPlay")) {
                        fragment = ServiceMarketSplashFragmentRepos()
                    } else if (Constants.FlavorType.REPOS.description.equals("buposPlay") || Constants.FlavorType.BUPOS.description.equals(
                            "buposPlay"
                        )
                    ) {
                        fragment = PaymentFragment()
                    } else {
                        fragment = ServiceMarketSplashFragmentBuPos()
                    }

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), R.drawable.toolbar_market_icon, MathKt.get().getTheme()
                        )
                    )

                    if (Constants.FlavorType.REPOS_PLAY_STORE.description.equals("buposPlay") || Constants.FlavorType.REPOS.description.equals(
                            "buposPlay"
                        )
                    ) {
                        txtTitle.setText(
                            LoginActivity.getStringResources().getString(
                                R.string.menu_sub
                            )
                        )
                    } else if (Constants.FlavorType.BUPOS_PLAY_STORE.description.equals("buposPlay") || Constants.FlavorType.BUPOS.description.equals(
                            "buposPlay"
                        )
                    ) {
                        txtTitle.setText(
                            LoginActivity.getStringResources().getString(
                                R.string.marketpossub
                            )
                        )
                    }

                    setMenuItemChecked(menuId, menu)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("installationRes_market", bundle)
                }

                21 -> {

                    selectAdminItems();
                    AppData.fragmentPos = 21
                    AppData.mainfragmentPos = 21

                    menuId = R.id.menu_mealman

                    fragment = MealManagementFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_mealman
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), R.drawable.toolbar_products_icon, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(menuId, menu)


                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("installationRes_products", bundle)
                }

                9 -> {

                    selectCashItems();

                    menuId = R.id.menu_customerman
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    AppData.fragmentPos = 9

                    fragment = CustomerManagementFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_customerman
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), R.drawable.toolbar_customers_icon, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(menuId, menu)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_address_management", bundle)
                }

                15 -> {

                    selectCashItems();

                    if ((userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.EXPENSE_REVIEW.code,
                            AppData.user.getId()
                        )
                    ) { //authorization for expenseManagement


                        menuId = R.id.menu_expense
                        AppData.fragmentPos = 15
                        AppData.screenState = Constants.AppScreenState.NONE.code

                        fragment = ExpenseManagementFragment()
                        txtTitle.setText(
                            LoginActivity.getStringResources().getString(
                                R.string.menu_expense
                            )
                        )

                        imgMenu.setBackground(
                            ResourcesCompat.getDrawable(
                                LoginActivity.getStringResources(), R.drawable.toolbar_expenses_icon, MathKt.get().getTheme()
                            )
                        )
                        setMenuItemChecked(menuId, menu)

                        val bundle = Bundle()
                        bundle.putBoolean("state", true)

                        FirebaseAnalytics.getInstance(applicationContext)
                            .logEvent("cashRegister_expenses", bundle)
                    } else {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.Toast4),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                // Stock status is kept in its own variable and committed by the second branch of
                // the transaction block below.
                10 -> {

                    selectCashItems();
                    if ((userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.STOCK_REVIEW.code,
                            AppData.user.getId()
                        )
                    ) { //authorization for stockStatus

                        menuId = R.id.menu_stok
                        AppData.fragmentPos = 10

                        AppData.screenState = Constants.AppScreenState.NONE.code

                        stockStatusFragment = StockStatusFragment()
                        txtTitle.setText(
                            LoginActivity.getStringResources().getString(
                                R.string.menu_stok
                            )
                        )

                        imgMenu.setBackground(
                            ResourcesCompat.getDrawable(
                                LoginActivity.getStringResources(), R.drawable.toolbar_stock_icon, MathKt.get().getTheme()
                            )
                        )
                        setMenuItemChecked(menuId, menu)


                        val bundle = Bundle()
                        bundle.putBoolean("state", true)

                        FirebaseAnalytics.getInstance(applicationContext)
                            .logEvent("cashRegister_stock_status", bundle)
                    } else {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.Toast4),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                // Reports need REPORT_REVIEW. Non-store flavors open them at once. Store flavors
                // open them while the order count is at most the limit, and above it only with an
                // active admin subscription; otherwise an alert is shown, naming an ended
                // subscription when OLD_SUB is true. Example: with a limit of 500, 501 orders and
                // no subscription give the alert.
                5 -> {

                    selectCashItems();
                    menuId = R.id.menu_report

                    if ((userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.REPORT_REVIEW.code,
                            AppData.user.getId()
                        )
                    ) { //authorization for reports

                        AppData.screenState = Constants.AppScreenState.NONE.code
                        AppData.fragmentPos = 5

                        if (Constants.FlavorType.BUPOS.description.equals("buposPlay") || Constants.FlavorType.REPOS.description.equals(
                                "buposPlay"
                            )
                        ) {

                            fragment = ReportFragment()
                            txtTitle.setText(
                                LoginActivity.getStringResources().getString(
                                    R.string.menu_report
                                )
                            )

                            imgMenu.setBackground(
                                ResourcesCompat.getDrawable(
                                    LoginActivity.getStringResources(), R.drawable.toolbar_reports_icon, MathKt.get().getTheme()
                                )
                            )
                            setMenuItemChecked(menuId, menu)
                        } else if (Constants.FlavorType.REPOS_PLAY_STORE.description.equals("buposPlay") || Constants.FlavorType.BUPOS_PLAY_STORE.description.equals(
                                "buposPlay"
                            )
                        ) {
                            // The order count is read fresh each time and compared with the limit
                            // recomputed at the top of this method.
                            val orderSize = (settingsService as SettingsServiceImpl).orderCount

                            Companion.log.info("Service User Activity DISPLAY_VIEW_ITEM_REPORT" + " -> Order Count = " + orderSize)
                            if (orderSize <= Constants.ORDERSIZELIMITPLAYSTORE) {

                                fragment = ReportFragment()
                                txtTitle.setText(
                                    LoginActivity.getStringResources().getString(
                                        R.string.menu_report
                                    )
                                )

                                imgMenu.setBackground(
                                    ResourcesCompat.getDrawable(
                                        LoginActivity.getStringResources(), R.drawable.toolbar_reports_icon, MathKt.get().getTheme()
                                    )
                                )
                                setMenuItemChecked(menuId, menu)
                            } else {
                                // A failing subscription lookup is logged and counts as no
                                // subscription.
                                var SERVICE_RESULT = false
                                SERVICE_RESULT = try {
                                    val service = SubscriptionManagementService()

                                    service.isActiveSubscriptionExist(
                                        Constants.SubscriptionType.ADMIN.code
                                    )
                                } catch (e: Throwable) {
                                    Companion.log.error("DISPLAY_VIEW_ITEM_REPORT" + " -> Subscription service error", e)
                                    false
                                }
                                if (SERVICE_RESULT) {
                                    Companion.log.info("Service User Activity DISPLAY_VIEW_ITEM_REPORT" + " -> Order Count = " + "TRUE")
                                    fragment = ReportFragment()
                                    txtTitle.setText(
                                        LoginActivity.getStringResources().getString(
                                            R.string.menu_report
                                        )
                                    )

                                    imgMenu.setBackground(
                                        ResourcesCompat.getDrawable(
                                            LoginActivity.getStringResources(), R.drawable.toolbar_reports_icon, MathKt.get().getTheme()
                                        )
                                    )
                                    setMenuItemChecked(menuId, menu)
                                } else {
                                    Companion.log.info(
                                        "Service User Activity DISPLAY_VIEW_ITEM_REPORT" + " -> SUBSCRIBERS_PLAYSTORE" + " = " + "FALSE" + " (SERVICE RESULT)"
                                    )
                                    if ((settingsService as SettingsServiceImpl).getValue(
                                            "OLD_SUB"
                                        ).equals("true")
                                    ) GuiUtil.showAlert(
                                        this,
                                        LoginActivity.getStringResources().getString(
                                            R.string.ordersizealertendedsub
                                        )
                                    ) else GuiUtil.showAlert(
                                        this,
                                        LoginActivity.getStringResources().getString(
                                            R.string.ordersizealert
                                        )
                                    )
                                }
                            }
                        }

                        val bundle = Bundle()
                        bundle.putBoolean("state", true)

                        FirebaseAnalytics.getInstance(applicationContext)
                            .logEvent("cashRegister_report", bundle)
                    } else {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.Toast4),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                // With DAY_END_PASSWORD the operations dialog opens directly. Otherwise a user
                // with a password is needed: more than one opens the picker, and exactly one opens
                // the password dialog. An empty list makes [0] throw, which the catch below logs
                // and reports.
                6 -> {

                    selectCashItems();
                    if ((userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.DAY_END_PASSWORD.code,
                            AppData.user.getId()
                        )
                    ) { //authorization for start or end of day

                        showStartOrEndOfDayOperations()
                    } else {
                        val serviceUserList = getServiceUserListHasPassword()

                        if (serviceUserList.size > 1) {
                            showSelectServiceUserForPasswordDialog(serviceUserList)
                        } else {
                            // The stored password text is passed as the action string.
                            // expectedDayEndPassword finds no user by that name unless some
                            // username equals it, so it returns the text itself, and the typed
                            // password is hashed and compared with that. The action is non-empty,
                            // so a match ends the day.
                            showPasswordDialogForStartOrEndOfDay((serviceUserList[0] as User).getPassword())
                        }
                    }
                }

                25 -> {

                    selectAdminItems();
                    AppData.fragmentPos = 25
                    menuId = R.id.menu_tableman
                    fragment = TableManagementFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_tableman
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), R.drawable.toolbar_tables_icon, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(menuId, menu)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("installationRes_table", bundle)
                }

                24 -> {

                    selectAdminItems();
                    AppData.fragmentPos = 24
                    menuId = R.id.menu_stockman

                    fragment = StockManagementFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_stockman
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), R.drawable.toolbar_stock_icon, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(menuId, menu)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("installationRes_stock", bundle)
                }

                // A pending role code of 0 or more is passed as initial_role_code and then reset
                // to -1, so the next opening starts without it.
                23 -> {

                    selectAdminItems();
                    AppData.fragmentPos = 23
                    menuId = R.id.menu_userman

                    fragment = UserManagementFragment()
                    if (pendingUserManagementRoleCode >= 0) {
                        val bundle = Bundle()
                        bundle.putInt("initial_role_code", pendingUserManagementRoleCode)
                        fragment!!.arguments = bundle
                        pendingUserManagementRoleCode = -1
                    }
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_userman
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), R.drawable.toolbar_users_icon, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(menuId, menu)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("installationRes_users", bundle)
                }

                26 -> {

                    selectAdminItems();
                    AppData.fragmentPos = 26
                    menuId = R.id.menu_restdata
                    AppData.mainfragmentPos = 26

                    fragment = RestauranFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_restdata
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), R.drawable.toolbar_restaurant_icon, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(menuId, menu)


                    // The arguments tell the restaurant screen it is not being opened as a splash
                    // screen.
                    val args = Bundle()
                    args.putBoolean("isSplashScreen", false)

                    fragment!!.setArguments(args)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("installationRes_restourant", bundle)
                }

                // Database operations open adminDialog instead of a fragment. Non-store flavors
                // open it at once. Store flavors open it at or below the order limit, and above it
                // only with an active admin subscription; otherwise they show an alert.
                27 -> {

                    AppData.fragmentPos = 27

                    if (Constants.FlavorType.BUPOS.description.equals("buposPlay") || Constants.FlavorType.REPOS.description.equals(
                            "buposPlay"
                        )
                    ) {
                        adminDialog()
                    } else if (Constants.FlavorType.REPOS_PLAY_STORE.description.equals("buposPlay") || Constants.FlavorType.BUPOS_PLAY_STORE.description.equals(
                            "buposPlay"
                        )
                    ) {
                        val orderSize = (settingsService as SettingsServiceImpl).orderCount

                        val serviceResult = try {
                            val service = SubscriptionManagementService()

                            service.isActiveSubscriptionExist(
                                Constants.SubscriptionType.ADMIN.code
                            )
                        } catch (e: Throwable) {
                            Companion.log.error("lastOrder check -> Subscription service error", e)
                            false
                        }

                        // over the order limit only subscribers may open the admin area
                        if (orderSize > Constants.ORDERSIZELIMITPLAYSTORE) {
                            if (serviceResult) {
                                adminDialog()
                            } else if ((settingsService as SettingsServiceImpl).getValue(
                                    "OLD_SUB"
                                ).equals("true")
                            ) GuiUtil.showAlert(
                                this,
                                LoginActivity.getStringResources().getString(
                                    R.string.ordersizealertendedsub
                                )
                            ) else GuiUtil.showAlert(
                                this,
                                LoginActivity.getStringResources().getString(
                                    R.string.ordersizealert
                                )
                            )
                        } else {
                            adminDialog()
                        }
                    }
                }

                29 -> {

                    selectAdminItems();
                    AppData.fragmentPos = 29

                    AppData.screenState = Constants.AppScreenState.NONE.code

                    // Admin (29) and cashier (30) settings are preference screens.
                    // onPreferenceStartFragment turns a nested page into 32 or 31, which
                    // onBackPressed sends back to 29 or 30.
                    preferenceFragment = ServiceUserSettingsFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_settings_admin
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), R.drawable.toolbar_settings_icon, MathKt.get().getTheme()
                        )
                    )

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("installationRes_setting", bundle)
                }

                30 -> {

                    selectCashItems();
                    AppData.fragmentPos = 30
                    AppData.screenState = Constants.AppScreenState.NONE.code

                    preferenceFragment = CashUserSettingsFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_settings_cashier
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), R.drawable.toolbar_settings_icon, MathKt.get().getTheme()
                        )
                    )

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_setting", bundle)
                }

                // Starts the add-on activity. No fragment is set, so the current screen stays
                // underneath.
                33 -> {
                    val intent = Intent(this, AddonDiscoveryActivity::class.java)
                    startActivity(intent)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_additional_apps", bundle)
                }

                16 -> {

                    selectCashItems();
                    AppData.fragmentPos = 16
                    AppData.screenState = Constants.AppScreenState.NONE.code

                    fragment = TableRezervationFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_rezervation
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), R.drawable.toolbar_reservation_icon, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(R.id.menu_rezervation, menu)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("rezervation", bundle)
                }
            }

            // Only one of the three is committed, checked in this order: fragment, stock status,
            // preference screen. Preference screens get the preferenceFragment tag.
            if ((fragment != null) || (stockStatusFragment != null) || (preferenceFragment != null)) {
                detachFragments();

                try{
                    val fManager: FragmentManager = supportFragmentManager;

                    if (fragment != null) {
                        val transaction =
                            fManager.beginTransaction();
                        transaction.replace(R.id.frame_container, fragment!!);
                        transaction.commit();
                    } else if (stockStatusFragment != null) {
                        val transaction =
                            fManager.beginTransaction();
                        transaction.replace(R.id.frame_container, stockStatusFragment!!);
                        transaction.commit();

                    } else {
                        detachFragments();

                        val transaction =
                            getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame_container, preferenceFragment!!, "preferenceFragment");
                        transaction.commit();
                    }
                }catch(e: Throwable) {
                    Companion.log.error("onCreateView error. " + Util.getErrorAndShowMsg(e, this))
                }
            }
        } catch (e: Throwable) {
            Companion.log.error("displayView error. " + Util.getErrorAndShowMsg(e, this))
        }

        // Runs for every code that did not return early, including screens that were refused.
        checkCongratulationsDialog()

        Companion.log.info("deniz displayView" +(System.currentTimeMillis()-startTime).toString() + "ms")
    }

    /**
     * Start and end of day both persist isDayEndOnMaster, reload it into AppData, queue a WAITING
     * SETTINGS update and push it to the cloud with that operation. A failed start or end tells the
     * user, dismisses the dialog and returns early.
     */
    /**
     * Runs the start of the day for an empty action, otherwise the end of the day; the password
     * has been checked by the caller.
     */
    fun callStartOrEndOfDay(actionString: String, password: String) {
        // An empty action starts the day and any other text ends it. The start confirmation passes
        // an empty string; the password dialog passes a username, a stored password, or a name
        // followed by ; and END_OF_DAY. No dialog is passed, so nothing is dismissed on failure.
        doStartOrEndOfDay(actionString.isEmpty(), null)
    }

    /**
     * isStartOfDay decides between recording a start and recording an end while freeing all
     * tables. On any failure the error is shown and the method returns before the handler and
     * timer step, so that step runs only after a successful write.
     */
    fun doStartOrEndOfDay(isStartOfDay: Boolean, dialog: Dialog?) {
        val cloudDataOperationRepository = CloudDataOperationRepository()
        if (isStartOfDay) {
            try {
                (systemStatusService.systemStatusDao as SystemStatusDaoImpl).startOfDay(AppData.user.id)
                // The value is written to settings and read back, so AppData holds exactly what
                // was stored.
                settingsService.insertOrUpdate("isDayEndOnMaster", false.toString())
                AppData.isDayEndOnMaster = java.lang.Boolean.parseBoolean(settingsService.getValue("isDayEndOnMaster"))
                // The cloud operation row is inserted as WAITING with id -1. The row returned by
                // insert goes to the repository together with the new value.
                val cloudOperation = cloudOperationService.insert(CloudOperation(-1L, Constants.TableName.SETTINGS.description, Constants.GlobalSettings.isDayEndOnMaster.code.toLong(), Constants.CloudOperationType.UPDATE.code, Constants.CloudOperationState.WAITING.code, Date(System.currentTimeMillis()), System.currentTimeMillis()))
                cloudDataOperationRepository.insertUpdateGlobalSettings(Constants.GlobalSettingsName.isDayEndOnMaster.getName(), AppData.isDayEndOnMaster.toString(), cloudOperation)
            } catch (ex: Throwable) {
                logger.recordException("doStartOrEndOfDay", Util.getErrorMsg(ex), ex)
                runOnUiThread { Toast.makeText(this, Util.getErrorMsg(ex), Toast.LENGTH_LONG).show() }
                dialog?.dismiss()
                return
            }
        } else {
            try {
                systemStatusService.endOfDay(AppData.user.id, Constants.DataOperationAction.LOCALDB.action)
                // Ending the day frees every table: each gets order id -1 and status EMPTY and is
                // saved with the INIT action.
                val list = tableService.tableList
                for (x in list) {
                    x.orderId = -1L
                    x.statusCode = Constants.MealTableStatusCode.EMPTY.code
                    tableService.update(x, Constants.DataOperationAction.INIT.action)
                }
                settingsService.insertOrUpdate("isDayEndOnMaster", true.toString())
                AppData.isDayEndOnMaster = java.lang.Boolean.parseBoolean(settingsService.getValue("isDayEndOnMaster"))
                val cloudOperation = cloudOperationService.insert(CloudOperation(-1L, Constants.TableName.SETTINGS.description, Constants.GlobalSettings.isDayEndOnMaster.code.toLong(), Constants.CloudOperationType.UPDATE.code, Constants.CloudOperationState.WAITING.code, Date(System.currentTimeMillis()), System.currentTimeMillis()))
                cloudDataOperationRepository.insertUpdateGlobalSettings(Constants.GlobalSettingsName.isDayEndOnMaster.getName(), AppData.isDayEndOnMaster.toString(), cloudOperation)
                log.info("local END_OF_DAY tamamland\u0131")
            } catch (ex: Throwable) {
                log.error("local END_OF_DAY error. " + Util.getErrorAndShowMsg(ex, this))
                runOnUiThread(LoginActivityLambda36(9, this, ex))
                dialog?.dismiss()
                return
            }
        }
        // The handler runs on the main looper and is told which action ran. The task runs on a new
        // Timer every 150 ms starting now, and receives the dialog, which may be null.
        val handler = CashierUserActivityHandler(this, Looper.getMainLooper(), isStartOfDay, 1)
        Timer().scheduleAtFixedRate(CashierUserActivityTask(handler, dialog, 3), 0, 150)
    }

    /**
     * Store, waiter and kitchen flavors offer service users; REPOS and BUPOS offer admins; any
     * other flavor gives an empty list. Users whose password is null or empty are left out.
     */
    fun getServiceUserListHasPassword(): ArrayList<User> {
        val list = ArrayList<User>()
        val users = ArrayList<User>()
        if (BuildConfig.FLAVOR == Constants.FlavorType.REPOS_PLAY_STORE.description ||
                BuildConfig.FLAVOR == Constants.FlavorType.BUPOS_PLAY_STORE.description ||
                BuildConfig.FLAVOR == Constants.FlavorType.WAITER.description ||
                BuildConfig.FLAVOR == Constants.FlavorType.KITCHEN.description) {
            users.addAll(userService.getUserList(Constants.RoleCode.SERVICE.description))
        } else if (BuildConfig.FLAVOR == Constants.FlavorType.REPOS.description ||
                BuildConfig.FLAVOR == Constants.FlavorType.BUPOS.description) {
            users.addAll(userService.getUserList(Constants.RoleCode.ADMIN.description))
        }
        for (x in users) {
            if (x.password != null && x.password != "") {
                list.add(x)
            }
        }
        return list
    }

    /**
     * Finds the online service by class name and returns its foreground flag, or false if it is
     * not listed. On newer Android versions getRunningServices lists only this app's own services.
     */
    fun isMyForegroundServiceRunning(): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service: ActivityManager.RunningServiceInfo in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (OnlineSystemServiceForeground::class.java.name == service.service.className) {
                return service.foreground
            }
        }
        return false
    }

    /**
     * serviceClass must not be null; the !! throws as soon as one running service is listed. If no
     * services are listed, the result is false.
     */
    fun isMyServiceRunning(serviceClass: Class<*>?): Boolean {
        val manager: ActivityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service: ActivityManager.RunningServiceInfo in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass!!.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Binds the header views and tab listeners. Name and role are filled in only when FirebaseAuth
     * has a signed-in user; otherwise the user row is hidden. Last, the premium banner is set from
     * the subscription state and the flavor.
     */
    fun manageHeader() {
        val startTime = System.currentTimeMillis()
        logger.method("manageHeader", "start", false)
        val headerView: View = navigationView!!.getHeaderView(0)
        val llpremium: LinearLayout = headerView.findViewById(R.id.llpremium)
        val txtpremium: TextView = headerView.findViewById(R.id.txtpremium)
        val imgProfile: CircleImageView = headerView.findViewById(R.id.imgProfile)
        val txtName: TextView = headerView.findViewById(R.id.txtName)
        val txtMail: TextView = headerView.findViewById(R.id.txtMail)
        val txtinfo: TextView = headerView.findViewById(R.id.txtpremiumInfo)
        val imgProfilePremium: CircleImageView = headerView.findViewById(R.id.imgProfilePremium)
        val lluser: RelativeLayout = headerView.findViewById(R.id.lluser)
        llcash = headerView.findViewById(R.id.llcash)
        lladmin = headerView.findViewById(R.id.lladmin)
        imgCash = headerView.findViewById(R.id.imgCash)
        imgAdmin = headerView.findViewById(R.id.imgAdmin)
        // Each tab container and its icon gets its own ServiceUserClickListener id, from 5 to 8.
        llcash.setOnClickListener(ServiceUserClickListener(this, 5))
        imgCash.setOnClickListener(ServiceUserClickListener(this, 6))
        lladmin.setOnClickListener(ServiceUserClickListener(this, 7))
        imgAdmin.setOnClickListener(ServiceUserClickListener(this, 8))
        val firebaseAuth = FirebaseAuth.getInstance()
        if (firebaseAuth.currentUser != null) {
            if (firebaseAuth.currentUser!!.photoUrl != null) {
                // Glide loads the account photo into both profile images. Without a photo, only
                // the plain profile image gets the default icon.
                Glide.with(this).load(firebaseAuth.currentUser!!.photoUrl.toString()).into(imgProfile)
                Glide.with(this).load(firebaseAuth.currentUser!!.photoUrl.toString()).into(imgProfilePremium)
            } else {
                imgProfile.setImageResource(R.drawable.ic_user_black)
            }
            lluser.setOnClickListener(ServiceUserClickListener(this, 9))
            // Name and role are shown only if the local user row exists. DEV MODE is appended to
            // the role for dev users.
            val appUser = userService.getUser(AppData.user.id)
            if (appUser != null) {
                txtName.text = appUser.username
                if (AppData.isDevUser) {
                    txtMail.text = appUser.role.toString() + "\n(DEV MODE)"
                } else {
                    txtMail.text = appUser.role.toString()
                }
            }
        } else {
            lluser.visibility = View.GONE
        }

        var isSubscribed: Boolean
        // A failing lookup counts as not subscribed, so the banner is shown.
        try {
            val subscriptionManagementService = SubscriptionManagementService()
            isSubscribed = subscriptionManagementService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.code)
        } catch (e: Throwable) {
            log.error("PremiumBanner -> Subscription service error", e)
            isSubscribed = false
        }
        // For non-subscribers, REPOS_PLAY_STORE gets one priced template, any flavor other than
        // REPOS and BUPOS gets the other, and REPOS and BUPOS hide the banner.
        if (!isSubscribed) {
            if (BuildConfig.FLAVOR == Constants.FlavorType.REPOS_PLAY_STORE.description) {
                try {
                    imgProfilePremium.visibility = View.GONE
                    txtinfo.visibility = View.GONE
                    txtpremium.visibility = View.VISIBLE
                    txtpremium.text = LoginActivity.getStringResources().getString(R.string.gotoPremiumReposwithPrice).replace("XXX", AppData.starterPrice)
                } catch (e: Throwable) {
                    CashierUserActivityHelper.logError("ServiceUserActivity -> ERROR(3)!! -> ", e, log)
                }
            } else if (BuildConfig.FLAVOR != Constants.FlavorType.REPOS.description && BuildConfig.FLAVOR != Constants.FlavorType.BUPOS.description) {
                try {
                    imgProfilePremium.visibility = View.GONE
                    txtinfo.visibility = View.GONE
                    txtpremium.visibility = View.VISIBLE
                    txtpremium.text = LoginActivity.getStringResources().getString(R.string.gotoPremiumMaerketposwithPrice).replace("XXX", AppData.starterPrice)
                } catch (e: Throwable) {
                    CashierUserActivityHelper.logError("ServiceUserActivity -> ERROR(4)!! -> ", e, log)
                }
            } else {
                llpremium.visibility = View.GONE
            }
        } else {
            // Subscribers get the premium profile image and the info text. txtinfo is set to gone
            // and then to visible, and the later call wins.
            llpremium.visibility = View.GONE
            imgProfilePremium.visibility = View.VISIBLE
            txtinfo.visibility = View.GONE
            lluser.visibility = View.VISIBLE
            txtinfo.visibility = View.VISIBLE
        }
        // OnCreateWithIdleState calls checkSub after this method, and checkSub replaces this
        // listener with its own.
        llpremium.setOnClickListener(ServiceUserClickListener(this, 10))
		log.info("alex manageHeader" + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Opens quick orders directly. It differs from displayView(8) in the toolbar icon, skips tab
     * styling and the congratulations check, and uses commitAllowingStateLoss so it can run after
     * state has been saved. Any exception is swallowed.
     */
    fun navigateToQuickOrders() {
        try {
            val context: View? = toolbar?.rootView
            val imgMenu: ImageView? = context?.findViewById(R.id.imgMenu)
            val txtTitle: TextView? = context?.findViewById(R.id.txtTitle)
            val menu = navigationView?.menu
            unCheckAllMenuItems(menu!!)
            if (settingsService.getValue("ORDERSIZELIMITGIFT") != null) {
                Constants.ORDERSIZELIMITGIFT = settingsService.getValue("ORDERSIZELIMITGIFT").toInt()
            }
            Constants.ORDERSIZELIMITPLAYSTORE = Constants.ORDERSIZELIMITPLAYSTOREWITHOUTGIFT + Constants.ORDERSIZELIMITGIFT
            val mi = ActivityManager.MemoryInfo()
            val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager?
            activityManager?.getMemoryInfo(mi)
            AppData.fragmentPos = 8
            AppData.screenState = Constants.AppScreenState.QUICKORDER.code
            val fragment = QuickOrderFragment()
            supportFragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss()
            imgMenu!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.ic_shoping, MainApplication.appContext.theme)
            if (BuildConfig.FLAVOR == Constants.FlavorType.REPOS_PLAY_STORE.description || BuildConfig.FLAVOR == Constants.FlavorType.REPOS.description) {
                txtTitle?.text = LoginActivity.getStringResources().getString(R.string.menu_quickorders)
            } else if (BuildConfig.FLAVOR == Constants.FlavorType.BUPOS_PLAY_STORE.description || BuildConfig.FLAVOR == Constants.FlavorType.BUPOS.description) {
                txtTitle?.text = LoginActivity.getStringResources().getString(R.string.quick_Order)
            }
            val menuItem = menu.findItem(R.id.menu_quickorders)
            // The item was just unchecked along with all the others, so toggling checks it.
            menuItem?.isChecked = !menuItem!!.isChecked
            val bundle = Bundle()
            bundle.putBoolean("state", true)
            FirebaseAnalytics.getInstance(applicationContext).logEvent("cashRegister_quickSale", bundle)
        } catch (ignore: Exception) {
        }
    }

    /**
     * Forwards the result to every attached support fragment whose simple class name equals
     * fragmentName, ignoring case. Errors are logged.
     */
    fun onActivityRequestResult(requestCode: Int, resultCode: Int, data: Intent?, fragmentName: String) {
        try {
            @SuppressLint("RestrictedApi") val size = supportFragmentManager.fragments.size
            if (size > 0) {
                for (fragmentPos in 0 until supportFragmentManager.fragments.size) {
                    val fragment = supportFragmentManager.fragments[fragmentPos] as Fragment?
                    if (fragment != null && fragment.javaClass.simpleName.equals(fragmentName, ignoreCase = true)) {
                        fragment.onActivityResult(requestCode, resultCode, data)
                    }
                }
            }
        } catch (ex: Exception) {
            logger.recordException("onActivityRequestResult", Util.getErrorMsg(ex), ex)
        }
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // These request codes go to the management fragment last opened by code: mainfragmentPos
        // 21 means meals, 22 means menus, and anything else means the restaurant fragment.
        if (requestCode == 609 ||
                requestCode == 610 ||
                requestCode == 201 ||
                requestCode == 69) {
            if (AppData.mainfragmentPos == 21) {
                onActivityRequestResult(requestCode, resultCode, data, "MealManagementFragment")
            } else if (AppData.mainfragmentPos == 22) {
                onActivityRequestResult(requestCode, resultCode, data, "MenuManagementFragment")
            } else {
                onActivityRequestResult(requestCode, resultCode, data, "RestauranFragment")
            }
        }
        // A successful 32459 result notifies every registered result observer.
        if (requestCode == 32459 && resultCode == RESULT_OK) {
            for (obs: ServiceActivityResultObserver in AppData.mServiceActivityResultObserver) {
                obs.onDataChanged()
            }
        }
        // restore of a picked backup file
        if (requestCode == 1 && resultCode == RESULT_OK) {
            var file: File?;
            if (data!!.data != null && data.data?.path != null) {
                val filePath = data.data!!.path
                Objects.requireNonNull<String>(filePath)
                val uri = data.data
                log.info("Path_from_App -> $filePath")
                // On API 29 and later the file is resolved, a read descriptor is opened and the
                // restore dialog is shown at once. Below 29 only the path is stored in
                // backupDBPath, for onResume to offer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    var pfd: ParcelFileDescriptor?
                    try {
                        file = getFile(this@ServiceUserActivity, uri)
                        if (file != null) {
                            log.info("Path_from_File -> " + file!!.path)
                        }
                        pfd = contentResolver.openFileDescriptor(uri!!, "r")
                        if (pfd != null && file != null) {
                            restoreDatabase(pfd, this@ServiceUserActivity, file!!)

                        }

                    } catch (e: FileNotFoundException) {
                        logger.recordException("onActivityResult", Util.getErrorMsg(e), e)
                    }

                } else {
                    file = getFile(this@ServiceUserActivity, uri)
                    if (file != null) {
                        log.info("Path_from_File -> " + file.path)
                        backupDBPath = file.path
                    }
                }
            }
        }
    }

    public override fun onCreate(bundle: Bundle?) {
        val methodName = "onCreate"
        logger.flow(methodName, "start")
        super.onCreate(bundle)

        logger.method("registerObservers", "start", false)
        // Track the app's foreground/background state
        appLifecycleObserver = AppLifecycleObserver(this)
        // Removed again in onDestroy.
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver!!)
    }

    /**
     * Back is resolved in a fixed order. An open drawer is closed. With an empty cart, the
     * quick-order fragment handles the press. At position 1000 the IOnBackPressed fragment is
     * asked and then super runs. Nested settings pages return to their root, carts with items ask
     * for confirmation, and position 19 returns to customers. Otherwise the cash tab is selected
     * and either the home screen or the drawer is shown, depending on defaultMenu.
     */
    override fun onBackPressed() {
        log.info("onBackPressed")
        val memoryInfo = ActivityManager.MemoryInfo()
        val ams = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        ams.getMemoryInfo(memoryInfo)
        log.info("Bellek Durumu " + (memoryInfo.availMem shr 20).toDouble())
        log.info("Wifiname" + getWifiName(this))
        // When immersive mode is enabled, it is re-applied on every back press.
        if (AppData.isImmerseModeEnable)
            GuiUtil.enableImmerseMode(findViewById<View>(android.R.id.content).rootView)

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
            return
        }
        val fragment = supportFragmentManager.findFragmentById(R.id.frame_container)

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

                // A false answer from the fragment consumes the press; true lets super pop the
                // back stack or finish.
                if (!(fragment as IOnBackPressed).onBackPressed()) {
                    return
                }
            }
            // Also call through to super and handle the back button
            super.onBackPressed()
            return
        }


        // 32 and 31 are the nested settings positions set by onPreferenceStartFragment; back
        // returns to admin (29) or cashier (30) settings.
        if (AppData.fragmentPos == 32) {
            displayView(29)
            return
        } else if (AppData.fragmentPos == 31) {
            displayView(30)
            return
        } else if (AppData.fragmentPos == 8 || AppData.fragmentPos == 1001) {
            // With items in the cart, back asks for confirmation instead of leaving.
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
            // Position 19 returns to customer management (9).
            displayView(9)
            return
        }
        // From here on the cash tab is selected. With defaultMenu 0 quick orders is home,
        // otherwise table orders. Positions 1001 to 1003 reopen table orders, online orders and
        // orders.
        llcash.performClick()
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
                // Any other position opens the drawer, and 500 ms later a new toggle is synced so
                // the toolbar icon matches.
                drawer.openDrawer(GravityCompat.START)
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
     * Both app families inflate a flavor-specific menu, show the chat badge while unread messages
     * exist, and offer the new-message dialog unless it was put off; the fallback menu does none
     * of this. Errors are logged and true is still returned, so the menu is displayed.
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
                menuInflater.inflate(R.menu.main, menu)
            }
            // Kept for onChatStateChange, which updates the chat item later.
            this.adminMenu = menu

            return true
        } catch (ex: Throwable) {
            log.error("onCreateOptionsMenu error. " + Util.getErrorAndShowMsg(ex, this))
            return true
        }

    }

    /**
     * messageSize is only logged; the badge follows AppData.notReadMessageList. With unread
     * messages and notifications off, the warning shows at most once every 900000 ms (15 minutes),
     * and only when dontShowNotificationDialog is absent or NO. The timestamp is shared with the
     * cloud-operation callback.
     */
    override fun onChatStateChange(messageSize: Int) {
        log.info("ServiceUserService -> onChatStateChange,  messageSize ->  $messageSize")
        try {
            val actionChat = adminMenu.findItem(R.id.main_menu_action_item_chat)
            if (AppData.notReadMessageList.size > 0) {
                actionChat.isVisible = true
                actionChat.setIcon(R.drawable.notification_badge)

                // Eğer kullanıcının yeni mesajlar için bilgilendirme almak istemediği belirlenirse dialog gösterilmiyor.
                if ((settingsService as SettingsServiceImpl).getValue("dontShowNotificationDialog") != null) {
                    // A stored YES skips the warning; only NO or a missing value lets it through.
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
                actionChat?.isVisible = false
            }
        } catch (ex: Exception) {
            log.error("ServiceUserService -> onChatStateChange,  MenuItem oluşturulmadı  -> " + ex.message)
        }


    }

    override fun onConnectionStateChanged(state: Boolean?) {
        try {
            log.info("ServiceUserActivity onConnectionStateChanged > State =  $state")
            // The toolbar is updated on the UI thread. state may be null and is passed on
            // unchanged.
            runOnUiThread { GuiUtil.firebase_info_check(toolbar, hiddenInfoBtn, state, false) }

        } catch (ex: Exception) {
            log.error("ServiceUserActivity onConnectionStateChanged > ERROR =  " + ex.message)
        }

    }

    /**
     * Printing depends on the order's last edit history. If the last edit is not a partial
     * payment, the user who made it needs DIRECT_PRINT, or localIPAddress must hold one of the
     * three online-order texts. A partial payment prints only once the order is completed, and
     * then as a PAYMENT. checkForPrint also checks the logged-in user, so both authorizations are
     * needed. An empty history makes list[size-1] throw, and the error is logged.
     */
    override fun onDataChangedFromCloud(order: Order?, orderBeforeUpdate: Order?, flag: Int) {
        try {
            if (order != null) {

                val list = (orderService as OrderServiceImpl).getOrderEditHistoryList(order)
                val lastEditHistory = list[list.size - 1]
                log.info("ServiceUserActivity onDataChangedFromCloud -> LastEditHistory -> $lastEditHistory")
                if (lastEditHistory.detailCode != Constants.OrderDetailCode.PARTIAL_PAID.code) {
                    if ((userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.DIRECT_PRINT.code, (userService as UserServiceImpl).getUserHistoryWithHID(lastEditHistory.userHistoryId).userId)) {
                        createQuickList(order, orderBeforeUpdate, flag)
                        checkForPrint(order, flag)
                    } else {
                        if (order.localIPAddress != null && (order.localIPAddress == "Online Cahs Table order" || order.localIPAddress == "Online Cahs Paket order" || order.localIPAddress == "Online order")) {
                            createQuickList(order, orderBeforeUpdate, flag)
                            checkForPrint(order, flag)
                        }
                    }

                } else if (lastEditHistory.detailCode == Constants.OrderDetailCode.PARTIAL_PAID.code &&
                        order.orderState == Constants.OrderState.ORDER_COMPLETED.code) {

                    if ((userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.DIRECT_PRINT.code, (userService as UserServiceImpl).getUserHistoryWithHID(lastEditHistory.userHistoryId).userId)) {
                        // Passing PAYMENT makes checkForPrint use the payment-print authorization
                        // and the payment flags.
                        val flag_ = Constants.CloudRequestType.PAYMENT.code
                        createQuickList(order, orderBeforeUpdate, flag_)
                        checkForPrint(order, flag_)
                    }
                }
            }
        } catch (ex: Throwable) {
            log.error("ServiceUserActivity createQuickList -> Hata : " + ex.message)
        }

    }

    /**
     * Four current-user messages open a cloud-sync dialog on the UI thread, through a new
     * LoginActivity instance, unless isAlerted is set. Exact messages for new online orders,
     * expired expenses and online cash orders show a centred snackbar that stays until dismissed.
     * Messages that contain a waiter or bill marker show the text after the marker. Each handled
     * message returns; any other message is ignored.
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
            val params = v.layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.CENTER
            v.layoutParams = params
            // Every snackbar here is centred in the coordinator and stays until dismissed. All of
            // them beep except the expense one, which is silent and has an extra show button.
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
            val snackbar = Snackbar.make(findViewById<View>(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.expired_expenses_alert), Snackbar.LENGTH_INDEFINITE)
            addActionToSnackbar<Snackbar>(snackbar, Button(this), LoginActivity.getStringResources().getString(R.string.ok)) { snackbar.dismiss() }
            addActionToSnackbar<Snackbar>(snackbar, Button(this), LoginActivity.getStringResources().getString(R.string.show)) {
                // EXPENSE_GI is checked with a null user id. Unauthorized users get an alert; the
                // rest get the expense screen (15).
                val authorized = userService.isUserAuthorized(Constants.UserAuthorizations.EXPENSE_GI.code, null)
                if (!authorized) {
                    LoginActivity().prepareAlertDialog(Feedback.UnAuthorized, this@ServiceUserActivity)
                } else {
                    displayView(15)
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
            // Splitting on the marker drops the text before it and appends the text after it; if
            // the marker appears twice, the third part is dropped too. Example: "x" + marker +
            // "Table 3" shows the alert text followed by Table 3.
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

    override fun onDataChangedFromService() {

        log.info("onDataChangedFromService ->thereAreExpiredExpenses")
        // The same expired-expense snackbar as for the thereAreExpiredExpenses message. onResume
        // calls this when a reminder is pending.
        val snackbar = Snackbar.make(findViewById<View>(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.expired_expenses_alert), Snackbar.LENGTH_INDEFINITE)
        addActionToSnackbar<Snackbar>(snackbar, Button(this), LoginActivity.getStringResources().getString(R.string.ok)) { snackbar.dismiss() }
        addActionToSnackbar<Snackbar>(snackbar, Button(this), LoginActivity.getStringResources().getString(R.string.show)) {
            val authorized = userService.isUserAuthorized(Constants.UserAuthorizations.EXPENSE_GI.code, null)
            if (!authorized) {
                LoginActivity().prepareAlertDialog(Feedback.UnAuthorized, this@ServiceUserActivity)
            } else {
                displayView(15)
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

    /**
     * Maps the chosen item to a displayView code. An unknown item leaves -1, which matches no
     * branch but still runs the congratulations check. The drawer closes right away whether or not
     * the confirmation dialog opens.
     */
    public override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        var pos = -1
        when (menuItem.itemId) {
            R.id.menu_orders -> pos = 0
            R.id.menu_quickorders -> pos = 8
            R.id.menu_tableorders -> pos = 11
            R.id.menu_onlinestore -> pos = 17
            R.id.menu_customerman -> pos = 9
            R.id.menu_dayend -> pos = 6
            R.id.menu_sub -> {
                enqueueImmediateSubscriptionCheck()
                pos = 28
            }
            R.id.menu_report -> pos = 5
            R.id.menu_userman -> pos = 23
            R.id.menu_stockman -> pos = 24
            R.id.menu_tableman -> pos = 25
            R.id.menu_restdata -> pos = 26
            R.id.menu_settings_admin -> pos = 29
            R.id.menu_settings_cashier -> pos = 30
            R.id.menu_additional_apps -> pos = 33
            R.id.menu_expense -> pos = 15
            R.id.menu_menuman -> pos = 22
            R.id.menu_stok -> pos = 10
            R.id.menu_mealman -> pos = 21
            R.id.menu_rezervation -> pos = 16
            R.id.menu_dbman -> pos = 27
        }

        // With a non-empty cart on quick orders or positions 1000 and 1001, the user must confirm
        // before leaving. Confirming clears both partial cart lists, opens the screen, and then
        // starts the table-orders or the sales activity depending on isWaiterActivity. Cancelling
        // leaves everything as it was.
        if ((AppData.fragmentPos == 8 || AppData.fragmentPos == 1000 || AppData.fragmentPos == 1001) && AppData.ORDER_CART_ITEM_LIST.size > 0) {

            val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            val v = layoutInflater.inflate(R.layout.dialog_2button, null)
            builder.setView(v)
            val txtmsg : TextView = v.findViewById(R.id.txtMessage)
            val btnok : Button = v.findViewById(R.id.confirm_button)
            val btncancel : Button = v.findViewById(R.id.cancel_button)
            btnok.text = LoginActivity.getStringResources().getString(R.string.ok)
            btncancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
            txtmsg.text = LoginActivity.getStringResources().getString(R.string.Alert_Cancel_Message)

            val dialog = builder.create()

            btnok.setOnClickListener {
                run {
                    AppData.ORDER_CART_ITEM_LIST_PARTIAL.clear()
                    AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear()
                    displayView(pos)
                    dialog.dismiss()
                    if (AppData.isWaiterActivity)
                    {
                        val intent = Intent(this, TableOrdersActivity::class.java)
                        startActivity(intent)
                    }
                    else{
                        val intent = Intent(this, SalesActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
            btncancel.setOnClickListener {
                run {
                    dialog.dismiss()
                }
            }
            dialog.show()
        } else {
            AppData.ORDER_CART_ITEM_LIST_PARTIAL.clear()
            AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear()
            displayView(pos)
        }

        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    fun enqueueImmediateSubscriptionCheck() {
        try {
            Util.log("cashregister checked the subscription")
            val ctx = applicationContext as Context
            val request = OneTimeWorkRequest.Builder(CloudBackupWorker::class.java)
                .setConstraints(CloudBackupWorker.getConstraints())
                .setBackoffCriteria(BackoffPolicy.LINEAR, CloudBackupWorker.BACKOFF_DELAY, TimeUnit.SECONDS)
                .addTag("checksubscription").build()
            // Unique work named checkSubscription with REPLACE: a new request cancels any pending
            // one, so repeated taps leave one request. The constraints and the linear backoff
            // delay, in seconds, come from the worker class.
            WorkManager.getInstance(ctx).enqueueUniqueWork("checkSubscription", ExistingWorkPolicy.REPLACE, request)
        } catch (e: Exception) {
            log.error("checkSubscription error: " + Util.getErrorAndShowMsg(e, this))
        }

    }

    override fun onCashRefreshCalled(todo: String) {
        log.info("onCashRefreshCalled $todo")
        // For CHECK_USER, any role other than cash register gets an error dialog; otherwise waiter
        // activity opens table orders (11) and everything else opens orders (0). Any other text
        // opens table orders.
        if (todo.equals("CHECK_USER")) {
            if (!AppData.roleCode.equals(Constants.RoleCode.CASH_REGISTER.description)) {
                GuiUtil.showErrorAlertDialog( getString(R.string.warning),getString(R.string.i18n_message_no_auth_for_cashaction), this)
            } else if (AppData.isWaiterActivity) {
                displayView(11)
            } else {
                displayView(0)
            }
        } else {
            displayView(11)
        }
    }

    override fun onWaiterActionCalled(ref: Any, cmd: Float) {}

    override fun onWaiterActionCalledbyPopup(cmd: String, filtertext: CharSequence) {}

    override fun onKitchenActionRegistered(action: String, facComment: String) {}

    /**
     * CHAT_NOTIFICATION and CLOUD_OP_NOTIFICATION, the action codes that the callers pass, get the
     * notification warning dialog with its settings button. Any other text is shown as it is, at
     * most once every 15 minutes.
     */
    fun showNotificationWarningDialog(mSource: String){
        // The two known action codes get the dialog with the settings button. This path first
        // writes NO to dontShowNotificationDialog, replacing any earlier choice until the checkbox
        // changes it.
        if (mSource == Constants.NotificationWarnAction.CHAT_NOTIFICATION.description
            || mSource == Constants.NotificationWarnAction.CLOUD_OP_NOTIFICATION.description) {
            val action = mSource
            settingsService.insertOrUpdate(
                "dontShowNotificationDialog",
                "NO"
            )
            val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            val view = layoutInflater.inflate(R.layout.dialog_notification_warning, null)
            builder.setView(view)
            val closeTableMessageTextView = view.findViewById<TextView>(R.id.txtMessage)
            val settingsButton = view.findViewById<Button>(R.id.btn_settings)
            val okButton = view.findViewById<Button>(R.id.btn_ok)
            val dontShowAgainCheckBox = view.findViewById<CheckBox>(R.id.cbxdontShowAgain)
            settingsButton.text = LoginActivity.getStringResources().getString(R.string.Option_Settings)
            okButton.text = LoginActivity.getStringResources().getString(R.string.ok)

            // The chat code gets the chat text; the cloud-operation code gets the other one.
            if (action == Constants.NotificationWarnAction.CHAT_NOTIFICATION.description) {
                closeTableMessageTextView.text = LoginActivity.getStringResources().getString(R.string.notification_warn_dialog)
            } else {
                closeTableMessageTextView.text = LoginActivity.getStringResources().getString(R.string.cloud_op_notification_warn_dialog)
            }

            val closeDialog = builder.create()
            closeDialog.setCancelable(false)

            // The checkbox stores YES or NO as it changes. A stored YES makes the chat and cloud
            // callbacks skip the warning.
            dontShowAgainCheckBox.setOnCheckedChangeListener { _, isChecked ->
                settingsService.insertOrUpdate(
                    "dontShowNotificationDialog",
                    (if (isChecked) "YES" else "NO")
                )
            }

            // ACTION_APP_NOTIFICATION_SETTINGS with EXTRA_APP_PACKAGE opens this app's
            // notification settings page.
            settingsButton.setOnClickListener {
                closeDialog.dismiss()
                startActivity(
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                )
            }
            okButton.setOnClickListener { closeDialog.dismiss() }

            closeDialog.show()
            return
        }
        mSource.ifNotNull { i18nNotificationWarnSource ->

            if (System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer > 15 * 60 * 1000 ){
            // Any other text is shown only if more than 15 minutes have passed since the last
            // warning and notifications are off. If dontShowNotificationDialog exists, the
            // DisplaySettings key must also read NO; if it is absent, that check is skipped.
            if ((settingsService as SettingsServiceImpl).getValue("dontShowNotificationDialog") != null){
                if( settingsService.getValue(Constants.DisplaySettings.DontShowNotificationDialog.description).equals("NO")) // only when the user has not turned the dialog off
                {
                    if (!checkIsNotificationAllowd()!!) {
                        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                        val v = layoutInflater.inflate(R.layout.dialog_checkbox_ok, null)
                        val llMainTitle = v.findViewById<LinearLayout>(R.id.llMainTitle)
                        val llMainBody = v.findViewById<LinearLayout>(R.id.llMainBody)
                        val ivMainImage = v.findViewById<ImageView>(R.id.ivMainImage)
                        val checkBoxIsOkSelected = v.findViewById<AppCompatCheckBox>(R.id.checkbox_ok)
                        val btnok = v.findViewById<Button>(R.id.btnOk)

                            (llMainTitle as LinearLayout).visibility = View.VISIBLE
                            ivMainImage.visibility = View.VISIBLE
                            val myTitlefilteredText = Util.toSpannedFromHtml(getString(R.string.warning))

                            val myTitleFilteredTextView = TextView(this)
                            myTitleFilteredTextView.text = myTitlefilteredText
                            val myTitleParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            myTitleParams.gravity = Gravity.CENTER
                            myTitleFilteredTextView.layoutParams = myTitleParams
                            myTitleFilteredTextView.setTypeface(null, Typeface.BOLD)
                            myTitleFilteredTextView.textSize = 22f

                            llMainTitle.addView(myTitleFilteredTextView)


                            // The source text is parsed as HTML, so any markup in it is rendered.
                            val filteredText = Util.toSpannedFromHtml(mSource)
                            val tvFilteredTextView = TextView(this)
                            tvFilteredTextView.text = filteredText
                            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            params.gravity = Gravity.CENTER
                            tvFilteredTextView.layoutParams = params

                            // llMainBody is taken out of its parent, filled, and added back at the
                            // end of that parent, which places it after its former siblings.
                            val layoutParent = (llMainBody as ViewGroup).parent as ViewGroup?
                            layoutParent?.removeView(llMainBody)
                            llMainBody.addView(tvFilteredTextView)
                            if (layoutParent != null) {
                                layoutParent.addView(llMainBody)
                            }

                        builder.setView(v)
                        builder.setCancelable(false)

                        // This assigns the dialog property. onChatActionCalled reads that
                        // property, and passes none while no dialog has been made yet.
                        dialog = builder.create()

                        // This checkbox writes the DisplaySettings key with insert, not
                        // insertOrUpdate.
                        checkBoxIsOkSelected.setOnCheckedChangeListener { buttonView, isChecked ->
                            if (isChecked) {
                                settingsService.insert(Constants.DisplaySettings.DontShowNotificationDialog.description, "YES")
                            } else {
                                settingsService.insert(Constants.DisplaySettings.DontShowNotificationDialog.description, "NO")
                            }
                        }

                        btnok.setOnClickListener{view ->
                            run {
                                dialog.dismiss()
                            }
                        }
                        dialog.show()
                        // The timestamp is taken after show, which starts the next 15-minute wait.
                        AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
                    }
                }
            }
            else{
                if (!checkIsNotificationAllowd()!!) {
                    val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    val v = layoutInflater.inflate(R.layout.dialog_checkbox_ok, null)
                    val llMainTitle = v.findViewById<LinearLayout>(R.id.llMainTitle)
                    val llMainBody = v.findViewById<LinearLayout>(R.id.llMainBody)
                    val ivMainImage = v.findViewById<ImageView>(R.id.ivMainImage)
                    val checkBoxIsOkSelected = v.findViewById<AppCompatCheckBox>(R.id.checkbox_ok)
                    val btnok = v.findViewById<Button>(R.id.btnOk)

                    (llMainTitle as LinearLayout).visibility = View.VISIBLE
                    ivMainImage.visibility = View.VISIBLE
                    val myTitlefilteredText = Util.toSpannedFromHtml(getString(R.string.warning))

                    val myTitleFilteredTextView = TextView(this)
                    myTitleFilteredTextView.text = myTitlefilteredText
                    val myTitleParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    myTitleParams.gravity = Gravity.CENTER
                    myTitleFilteredTextView.layoutParams = myTitleParams
                    myTitleFilteredTextView.setTypeface(null, Typeface.BOLD)
                    myTitleFilteredTextView.textSize = 22f

                    llMainTitle.addView(myTitleFilteredTextView)


                    val filteredText = Util.toSpannedFromHtml(mSource)
                    val tvFilteredTextView = TextView(this)
                    tvFilteredTextView.text = filteredText
                    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    params.gravity = Gravity.CENTER
                    tvFilteredTextView.layoutParams = params

                    val layoutParent = (llMainBody as ViewGroup).parent as ViewGroup?
                    layoutParent?.removeView(llMainBody)
                    llMainBody.addView(tvFilteredTextView)
                    if (layoutParent != null) {
                        layoutParent.addView(llMainBody)
                    }

                    builder.setView(v)
                    builder.setCancelable(false)

                    dialog = builder.create()

                    checkBoxIsOkSelected.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked) {
                            settingsService.insert(Constants.DisplaySettings.DontShowNotificationDialog.description, "YES")
                        } else {
                            settingsService.insert(Constants.DisplaySettings.DontShowNotificationDialog.description, "NO")
                        }
                    }

                    btnok.setOnClickListener{view ->
                        run {
                            dialog.dismiss()
                        }
                    }
                    dialog.show()
                    AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
                }
            }
            }
        }
    }

    override fun onChatActionCalled(cmd: String, chatContent: Any) {
        // The shared dialog is passed only once one has been created, since reading the lateinit
        // earlier would throw.
        MobileChatActivity.onChatActionCalled(cmd, chatContent, if (::dialog.isInitialized) dialog else null, this)
    }

    override fun onNotificationCreatedFromCloudOperation() {
        // Same gate as in onChatStateChange: the setting is absent or NO, notifications are off,
        // and more than 15 minutes have passed since the last warning.
        if ((settingsService as SettingsServiceImpl).getValue("dontShowNotificationDialog") != null){
            if( (settingsService as SettingsServiceImpl).getValue("dontShowNotificationDialog").equals("NO")) // only when the user has not turned the dialog off
            {
                if (!checkIsNotificationAllowd()!! && System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer > 15 * 60 * 1000 )
                {
                    // The timer is stamped before calling showNotificationWarningDialog, so another
                    // cloud notification within the next 15 minutes is not passed on from here.
                    AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
                    showNotificationWarningDialog(Constants.NotificationWarnAction.CLOUD_OP_NOTIFICATION.description)
                }
            }
        } else {
            if (!checkIsNotificationAllowd()!! && System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer > 15 * 60 * 1000 )
            {
                AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
                showNotificationWarningDialog(Constants.NotificationWarnAction.CLOUD_OP_NOTIFICATION.description)
            }
        }
    }

    override fun onOperationProcessed() {
        log.info("ServiceUserActivity onOperationProcessed (no Internet Connection)")
        try {
            val alertDialogBuilder = AlertDialog.Builder(this)
            val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_cloud_connection_admonition, null)
            alertDialogBuilder.setView(dialogView)
            val alertDialog = alertDialogBuilder.create()
            // toBoolean reads a missing setting as false, so the box starts unticked.
            val neverShowAgain = (settingsService as SettingsServiceImpl).getValue("CLOUD_CONNECTION_DIALOG_NEVER_SHOW_AGAIN")
            val neverShowAgainCheckBox = dialogView.findViewById<CheckBox>(R.id.checkbox_never_show_again)
            neverShowAgainCheckBox.isChecked = neverShowAgain.toBoolean()
            val okButton = dialogView.findViewById<Button>(R.id.btnOk)
            neverShowAgainCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    (settingsService as SettingsServiceImpl).insert("CLOUD_CONNECTION_DIALOG_NEVER_SHOW_AGAIN", true.toString())
                } else {
                    (settingsService as SettingsServiceImpl).insert("CLOUD_CONNECTION_DIALOG_NEVER_SHOW_AGAIN", false.toString())
                }
            }
            okButton.setOnClickListener {
                // OK clears the shared showing flag so a later admonition can be shown.
                AppData.isShowingCloudOperationInternetConnectionAdmonition.set(false)
                alertDialog.dismiss()
            }
            alertDialog.setCancelable(false)
            alertDialog.show()

        } catch (e: Exception) {
            log.info("ServiceUserActivity onOperationProcessed *showDialog ERROR -> " + e.cause)
            // Resetting the flag after a failed show lets a later call try again, as "Tamam" does.
            AppData.isShowingCloudOperationInternetConnectionAdmonition.set(false)
        }
    }

    /**
     * Handled items return true; an unknown id is logged and passed to super. When immersive mode
     * is enabled, it is re-applied first.
     */
    override fun onOptionsItemSelected(mnu: MenuItem): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        val availableMegs: Double = (memoryInfo.availMem shr 20).toDouble()
        if (AppData.isImmerseModeEnable){
            GuiUtil.enableImmerseMode(findViewById<View>(android.R.id.content).rootView)
        }

        log.info("Bellek Durumu $availableMegs")

        if (mnu.itemId == R.id.main_menu_action_item_report_bug) {

            log.info("main_menu_action_item_report_bug selected.")

            val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            val v = layoutInflater.inflate(R.layout.dialog_reportproblem, null)
            builder.setView(v)
            val txtmsg : TextView = v.findViewById(R.id.txtMessage)

            val btnok : Button = v.findViewById(R.id.confirm_button)
            val txterror : EditText = v.findViewById(R.id.txterror)
            val radioGroup: RadioGroup = v.findViewById(R.id.radiomail)
            val btncancel : Button = v.findViewById(R.id.btncancel)
            val txtKvkk : TextView = v.findViewById(R.id.txtKvk)
            val cbxkvkk : CheckBox = v.findViewById(R.id.cbxkvkk)
            val layout : LinearLayout = v.findViewById(R.id.cbxOpenChat_Layout)
            val cbxOpenChat : CheckBox = v.findViewById(R.id.cbxOpenChat)


            layout.visibility = View.VISIBLE

            btnok.text = LoginActivity.getStringResources().getString(R.string.ok)
            btncancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
            txtmsg.text = (LoginActivity.getStringResources().getString(R.string.reporterrortitle))

            // A one-element array lets the radio listener record the choice for the OK handler to
            // read; 0 means no radio button was chosen.
            var selectRadio  = intArrayOf(0)

            val dialog = builder.create()
            // The dialog sits at the top of the screen, and only its buttons close it.
            dialog.window!!.setGravity(Gravity.TOP)
            dialog.setCancelable(false)
            txtKvkk.movementMethod = LinkMovementMethod.getInstance()
            // The notice link carries the device language as a parameter, and LinkMovementMethod
            // makes it tappable.
            txtKvkk.text = Html.fromHtml("<a href=http://vendor.example/kvkk-aydinlatma-metni?lang=${Locale.getDefault().language}>" + LoginActivity.getStringResources().getString(R.string.kvkktext2) + "<a>") as Spannable

            // The stored acceptance only updates AppData. OK's enabled state follows cbxkvkk
            // alone, so OK starts disabled until the box is ticked.
            AppData.isKvkkAccepted  = ((settingsService as SettingsServiceImpl).getValue("IS_KVKK_ACCEPTED")).toBoolean()
            btnok.isEnabled = cbxkvkk.isChecked
            cbxkvkk.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    btnok.isEnabled = true
                } else {
                    btnok.isEnabled = false
                }
            }

            cbxOpenChat.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    cbxOpenChat.text = LoginActivity.getStringResources().getString(R.string.chatSendError)
                } else {
                    cbxOpenChat.text = LoginActivity.getStringResources().getString(R.string.cbxOpenChatError)
                }
            }

            radioGroup.setOnCheckedChangeListener { group, checkedId -> selectRadio[0] = checkedId }

            btnok.setOnClickListener {
                run {
                    // If the chat box is ticked, the report opens the chat screen instead of
                    // sending mail.
                    if (cbxOpenChat.isChecked)
                    {
                        (this as Activity).setTheme(R.style.Theme_MaterialComponents_Light);
                        GuiUtil.openChatActivity(this, settingsService)
                        dialog.dismiss()
                    }
                    else{
                    // GmailHelper receives the chosen radio id, the typed text and the root view.
                    val mailHelper = GmailHelper()
                    mailHelper.sendReportError(
                        this, selectRadio[0], txterror.text.toString(), findViewById<View>(android.R.id.content).rootView
                    )
                    dialog.dismiss()
                    }
                }
            }
            btncancel.setOnClickListener {
                run {
                    dialog.dismiss()
                }
            }
            dialog.show()

        } else if (mnu.itemId == R.id.main_menu_action_item_about) {
            displayView( 3)
        } else if (mnu.itemId == R.id.main_menu_action_item_help) {
            displayView( 12)
        } else if (mnu.itemId == R.id.main_menu_action_item_share) {
            try {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                // The subject depends on the flavor; the body is the share string followed by the
                // app's store page address.
                if ("buposPlay".equals(Constants.FlavorType.REPOS.description) || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.description)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Repos")
                } else {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "MarketPOS")
                }
                intent.putExtra(Intent.EXTRA_TEXT, LoginActivity.getStringResources().getString(R.string.shareApp) + " https://play.google.com/store/apps/details?id=com.bupos" + "\n")
                startActivity(Intent.createChooser(intent, LoginActivity.getStringResources().getString(R.string.shareAppChooseOne)))
            } catch (e: Exception) {

            }
        } else if (mnu.itemId == R.id.main_menu_action_evaluate) {
            val voteHelper = VoteHelper(this)
            voteHelper.dialogReview(false)
        } else if (mnu.itemId == R.id.main_menu_action_work_with_us) {
            try {
                val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                val v = LayoutInflater.from(this).inflate(R.layout.dialog_work_with_us, null)
                val btnok: Button = v.findViewById(R.id.confirm_button)
                val btncancel: Button = v.findViewById(R.id.cancel_button)
                val edtmsg1: EditText = v.findViewById(R.id.edtmsg1)
                val edtmsg2: EditText = v.findViewById(R.id.edtmsg2)
                val edtmsg3: EditText = v.findViewById(R.id.edtmsg3)
                val ll1: LinearLayout = v.findViewById(R.id.llmsg1)
                val ll2: LinearLayout = v.findViewById(R.id.llmsg2)
                val ll3: LinearLayout = v.findViewById(R.id.llmsg3)
                val cbx1: CheckBox = v.findViewById(R.id.cbx1)
                val cbx2: CheckBox = v.findViewById(R.id.cbx2)
                val cbx3: CheckBox = v.findViewById(R.id.cbx3)
                val txt3: TextView = v.findViewById(R.id.txt3)
                if ("buposPlay".equals(Constants.FlavorType.BUPOS.description) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.description)) {
                    txt3.text = LoginActivity.getStringResources().getString(R.string.joinUsDialogbody3_M)
                } else {
                    txt3.text = LoginActivity.getStringResources().getString(R.string.joinUsDialogbody3_R)
                }


                builder.setView(v)
                builder.setCancelable(false)
                val dialog = builder.create()
                // Each checkbox shows or hides its own text field. sendWorkWithUs receives all
                // three checkboxes and all three texts, hidden ones included.
                cbx1.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        ll1.visibility = View.VISIBLE
                    } else {
                        ll1.visibility = View.GONE
                    }
                }
                cbx2.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        ll2.visibility = View.VISIBLE
                    } else {
                        ll2.visibility = View.GONE
                    }
                }

                cbx3.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        ll3.visibility = View.VISIBLE
                    } else {
                        ll3.visibility = View.GONE
                    }
                }

                btnok.setOnClickListener {
                    run {
                        dialog.dismiss()
                        val mailHelper = GmailHelper()
                        mailHelper.sendWorkWithUs(this, cbx1, edtmsg1.text.toString(), cbx2, edtmsg2.text.toString(), cbx3, edtmsg3.text.toString(), findViewById<View>(android.R.id.content).rootView )
                    }
                }
                btncancel.setOnClickListener {
                    run {
                        dialog.dismiss()

                    }
                }
                dialog.show()
            }
            catch (e: Throwable) {
                log.error("dialogReview error: " + Util.getErrorAndShowMsg(e, this))
            }
        } else if (mnu.itemId == R.id.main_menu_action_chat) {
            GuiUtil.openChatActivity(this, settingsService)
        } else if (mnu.itemId == R.id.main_menu_action_item_chat) {
            GuiUtil.openChatActivity(this, settingsService)
        } else if (mnu.itemId == R.id.main_menu_cloud_no_connection_icon) {
            // The no-connection icon opens the CloudOperationList dialog; the connected icon only
            // shows an information alert.
            val cloudDialog = CloudOperationList()
            cloudDialog.show(this.supportFragmentManager.beginTransaction(), "CLOUD_OPERATION_LIST")
        } else if (mnu.itemId == R.id.main_menu_cloud_connected_icon){
            GuiUtil.showAlert(this, LoginActivity.getStringResources().getString(R.string.userDataSystem))
        }
        else {
                log.error("UNHANDELED itemId(${mnu.itemId})")
            return super.onOptionsItemSelected(mnu)
        }
        return true
    }

    /**
     * Marks the activity inactive, removes the lifecycle observer, stops the connectivity and
     * call-popup services if they are running, and removes this activity from the same seven
     * observer lists that onResume fills.
     */
    override fun onDestroy() {
        AppData.isActivityActive = false
        appLifecycleObserver?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        if (isMyServiceRunning(InternetConnectivityService::class.java)){
            val mServiceIntent = Intent(applicationContext, InternetConnectivityService::class.java)
            stopService(mServiceIntent)
        }

        if(isMyServiceRunning(CallPopupService::class.java)){
            val mServiceIntent = Intent(applicationContext, CallPopupService::class.java)
            stopService(mServiceIntent)
        }
        log.info("im in cashregister onDestroy");
        AppData.mCloudSyncActivityObservers.remove(this)
        AppData.mNotificationWarnObservers.remove(this)
        AppData.mChatObservers.remove(this)
        AppData.mCloudAdmonitionObservers.remove(this)
        AppData.mCashRefreshObservers.remove(this)
        AppData.mInternetConnectionObservers.remove(this)
        AppData.mWaiterActionObservers.remove(this)
        super.onDestroy()
        // Memory and Wi-Fi are logged only for the cash-register role.
        if (AppData.roleCode == Constants.RoleCode.CASH_REGISTER.description) {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            val availableMegs: Double = (memoryInfo.availMem shr 20).toDouble()
            log.info("Bellek Durumu $availableMegs")
            log.info("Wifiname" + getWifiName(this))
        }
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        // any pointer activity counts as user interaction for the idle check
        AppData.lastClickTime = System.currentTimeMillis()
        return super.onGenericMotionEvent(event)
    }

    override fun onPause() {
        super.onPause()
        log.info("onpause")
        // Pairs with the register call near the end of onResume.
        busWrapper.bus.unregister(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        val availableMegs: Double = (memoryInfo.availMem shr 20).toDouble()
        log.info("Bellek Durumu $availableMegs")
    }

    /**
     * Creates the preference's fragment class through the fragment factory, with the preference
     * extras as arguments and the caller as target, and replaces the container with a back-stack
     * entry. Admin settings positions 29 and 32 become 32, and cashier positions 30 and 31 become
     * 31, so onBackPressed returns to the right root. pref.fragment must be set, or !! throws.
     */
    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        val args = pref.extras
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, pref.fragment!!)
        fragment.arguments = args
        fragment.setTargetFragment(caller, 0)
        // Replace the existing Fragment with the new Fragment
        if (AppData.fragmentPos == 29 || AppData.fragmentPos == 32){
            AppData.fragmentPos = 32
        }

        if (AppData.fragmentPos == 30 || AppData.fragmentPos == 31){
            AppData.fragmentPos = 31
        }

        toolbar.rootView

        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_container, fragment, null)
            .addToBackStack(null)
            .commit()

        return true
    }

    /**
     * Each resume restarts background services, resets the idle clock and the screen-saver timer,
     * reloads currency and role settings, refreshes the drawer counts and offers any pending
     * database restore.
     */
    override fun onResume() {
        super.onResume()
        log.info("im in ServiceUserActivity onResume")

        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        val isAtLeastStarted = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        // The waiter controller service is stopped only while the process is at least STARTED, a
        // master mail is set, and Util's app-type check passes; in every other case only a log
        // line is written.
        if (isAtLeastStarted) {
            if (AppData.masterMail != null && !AppData.masterMail!!.isEmpty()) {
                if (Util.isRePOSApp()) {
                    if (isMyServiceRunning(PlayStoreWaiterControllerService::class.java)) {
                        // waiter subscription moved to SubscriptionCheckWorker.
                        logger.flow("onStart","stopService PlayStoreWaiterControllerService; waiter subscription moved to SubscriptionCheckWorker")
                        stopService(Intent(this, PlayStoreWaiterControllerService::class.java))
                    } else {
                        logger.flow("onStart","PlayStoreWaiterControllerService not started; waiter subscription handled by SubscriptionCheckWorker")
                    }
                }
            } else {
                if (AppData.masterMail == null) {
                    logger.flow("onStart","masterMail NULL")
                } else {
                    logger.flow("onStart","masterMail EMPTY")
                }
            }
        } else {
            logger.flow("onStart","Application is in NOT FOREGROUND")
        }
        
        // Servisleri burada başlatıyoruz
        log.info("ServiceUserActivity startForegroundService -> OnlineSystemServiceForeground")
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // DeviceUtils picks the online service class, and ServiceUtil starts it on every resume.
        val serviceClass = DeviceUtils.generateOnlineServiceClass()
        ServiceUtil.getInstance().startMyService(this, serviceClass)
        // The licence watch: expiry, order limit and debt checks on every minute's tick.
        startService(Intent(this, com.fenmeria.services.PaymentExpireService::class.java))
        val basTime=System.currentTimeMillis()
        // Set here and in onStart; onStop and onDestroy clear it.
        AppData.isActivityActive = true

        // CloudDataSyncRepository
        val syncRepoLog = LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
        val log2 = LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
        val mFirebaseCrashlytics = FirebaseCrashlytics.getInstance()
        val firebaseDbInformation = FirebaseFirestore.getInstance()
        val mainHandler: Handler = Handler(Looper.getMainLooper())

        val firebaseDB = FirebaseDatabase.getInstance()

        val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val channelId = Constants.NotificationChannelsID.REPOS_CLOUD_DATA_SYNC.getCode()

        // Servisleri yeniden incightliyoruz
        
        val mealService = (AppData.mainApplication.component as DaggerAppComponent).mealService
        val mealCategoryService = (AppData.mainApplication.component as DaggerAppComponent).mealCategoryService
        val customerService = (AppData.mainApplication.component as DaggerAppComponent).customerService
        val tableService = (AppData.mainApplication.component as DaggerAppComponent).tableService
        val onlineSyncTableService = (AppData.mainApplication.component as DaggerAppComponent).onlineSyncTableService
        val restaurantDataService = (AppData.mainApplication.component as DaggerAppComponent).restaurantDataService
        val propertyService = (AppData.mainApplication.component as DaggerAppComponent).propertyService
        val userService = (AppData.mainApplication.component as DaggerAppComponent).userService
        val settingsService = (AppData.mainApplication.component as DaggerAppComponent).settingsService
        val tableCategoryService = (AppData.mainApplication.component as DaggerAppComponent).tableCategoryService
        val rezervationService = (AppData.mainApplication.component as DaggerAppComponent).rezervationService
        val orderService = (AppData.mainApplication.component as DaggerAppComponent).orderService
        val pocketOrderService = (AppData.mainApplication.component as DaggerAppComponent).pocketOrderService
        val cloudOperationService = (AppData.mainApplication.component as DaggerAppComponent).cloudOperationService
        val menuService = (AppData.mainApplication.component as DaggerAppComponent).menuService
        val expenseService = (AppData.mainApplication.component as DaggerAppComponent).expenseService
        val printerSelectionService = (AppData.mainApplication.component as DaggerAppComponent).printerSelectionService
        val unitTypeService = (AppData.mainApplication.component as DaggerAppComponent).unitTypeService
        val systemStatusService = (AppData.mainApplication.component as DaggerAppComponent).systemStatusService
        val stockHistoryService = (AppData.mainApplication.component as DaggerAppComponent).stockHistoryService
        val playStoreManagerService = (AppData.mainApplication.component as DaggerAppComponent).playStoreManagerService
        val userLicenseService = (AppData.mainApplication.component as DaggerAppComponent).userLicenseService
        val subscriptionManagementService = SubscriptionManagementService()

        // CloudDevicesSyncAndStatusServiceImp
        val log6 = LoggerFactory.getLogger(CloudDevicesSyncAndStatusServiceImp::class.java)
        val firebaseDbInformation6 = FirebaseFirestore.getInstance()
        val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()

        val SUB_controller3 = (AppData.mainApplication.component as DaggerAppComponent).orderService
        val SUB_controller4 = (AppData.mainApplication.component as DaggerAppComponent).settingsService
        val mMapCloudPairDevice: Map<String?, Boolean?> = HashMap<String?, Boolean?>()

        // CloudOperationsFirebaseSyncServiceImp
        val firebaseCloudService = CloudOperationsFirebaseSyncServiceImp()

        // FirebaseFirestoreSettings
        val settings = FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true).build()
        // Turns on local persistence for the shared Firestore instance. The later
        // setFirestoreSettings calls in this method apply the same settings to the same default
        // instance.
        firebaseDbInformation.setFirestoreSettings(settings)
        sdf.setTimeZone(TimeZone.getDefault())

        // Register as cloud sync activity observer
        AppData.mCloudSyncActivityObservers.clear()
        // Clearing first drops any earlier registrant, including a previous instance of this
        // activity that has not been destroyed yet, so the callbacks come only here.
        AppData.mCloudSyncActivityObservers.add(this)
        val chatService = ChatDataService()
        val mChatObservers = AppData.mChatObservers
        mChatObservers.clear()
        mChatObservers.add(this)

        // CloudDataOperationRepository
        val log1 = LoggerFactory.getLogger(CloudDataOperationRepository::class.java)
        val log3 = LoggerFactory.getLogger(CloudDataOperationRepository::class.java)
        val mFirebaseCrashlytics2 = FirebaseCrashlytics.getInstance()
        val firebaseDbInformation2 = FirebaseFirestore.getInstance()

        val firebaseDB2 = FirebaseDatabase.getInstance()

        val mContext: Context = MainApplication.appContext!!
        val android_id2 = DeviceUtils.getInstance(mContext).generateUniqueID()

        // Servisleri yeniden incightliyoruz

        val mealService2 = (AppData.mainApplication.component as DaggerAppComponent).mealService
        val mealCategoryService2 =
            (AppData.mainApplication.component as DaggerAppComponent).mealCategoryService
        val customerService2 =
            (AppData.mainApplication.component as DaggerAppComponent).customerService
        val tableService2 = (AppData.mainApplication.component as DaggerAppComponent).tableService
        val onlineSyncTableService2 =
            (AppData.mainApplication.component as DaggerAppComponent).onlineSyncTableService
        val restaurantDataService2 =
            (AppData.mainApplication.component as DaggerAppComponent).restaurantDataService
        val propertyService2 =
            (AppData.mainApplication.component as DaggerAppComponent).propertyService
        val userService2 = (AppData.mainApplication.component as DaggerAppComponent).userService
        val settingsService2 =
            (AppData.mainApplication.component as DaggerAppComponent).settingsService
        val tableCategoryService2 =
            (AppData.mainApplication.component as DaggerAppComponent).tableCategoryService
        val rezervationService2 =
            (AppData.mainApplication.component as DaggerAppComponent).rezervationService
        val orderService2 = (AppData.mainApplication.component as DaggerAppComponent).orderService
        val pocketOrderService2 =
            (AppData.mainApplication.component as DaggerAppComponent).pocketOrderService
        val cloudOperationService2 =
            (AppData.mainApplication.component as DaggerAppComponent).cloudOperationService
        val menuService2 = (AppData.mainApplication.component as DaggerAppComponent).menuService
        val expenseService2 =
            (AppData.mainApplication.component as DaggerAppComponent).expenseService
        val unitTypeService2 =
            (AppData.mainApplication.component as DaggerAppComponent).unitTypeService
        val stockHistoryService2 =
            (AppData.mainApplication.component as DaggerAppComponent).stockHistoryService
        val systemStatusService2 =
            (AppData.mainApplication.component as DaggerAppComponent).systemStatusService

        // CloudDevicesSyncAndStatusServiceImp
        val log20 = LoggerFactory.getLogger(CloudDevicesSyncAndStatusServiceImp::class.java)
        val firebaseDbInformation20 = FirebaseFirestore.getInstance()
        val firebaseAuth2 = FirebaseAuth.getInstance()

        val SUB_controller22 = (AppData.mainApplication.component as DaggerAppComponent).orderService
        val SUB_controller24 = (AppData.mainApplication.component as DaggerAppComponent).settingsService
        val mMapCloudPairDevice2: Map<String?, Boolean?> = HashMap<String?, Boolean?>()

        // CloudOperationsFirebaseSyncServiceImp
        val firebaseCloudService2 = CloudOperationsFirebaseSyncServiceImp()

        // FirebaseFirestoreSettings
        val settings2 = FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true).build()
        firebaseDbInformation2.setFirestoreSettings(settings2)

        // Register as cloud admonition observer
        AppData.mCloudAdmonitionObservers.clear()
        // From here on, admonitions such as onOperationProcessed reach only this instance.
        AppData.mCloudAdmonitionObservers.add(this)
        // The connectivity watcher that tells the observers of a lost connection (stopped in onDestroy).
        startService(Intent(applicationContext, InternetConnectivityService::class.java))

        // GeneralRepository
        val log4 = LoggerFactory.getLogger(GeneralRepository::class.java)
        val mealService3 = (AppData.mainApplication.component as DaggerAppComponent).mealService
        val orderService3 = (AppData.mainApplication.component as DaggerAppComponent).orderService
        val pocketOrderService3 =
            (AppData.mainApplication.component as DaggerAppComponent).pocketOrderService
        val customerService3 =
            (AppData.mainApplication.component as DaggerAppComponent).customerService
        val settingsService3 =
            (AppData.mainApplication.component as DaggerAppComponent).settingsService
        val userService3 = (AppData.mainApplication.component as DaggerAppComponent).userService
        val tableService3 = (AppData.mainApplication.component as DaggerAppComponent).tableService
        val onlineSyncTableService3 =
            (AppData.mainApplication.component as DaggerAppComponent).onlineSyncTableService
        val mealCategoryService3 =
            (AppData.mainApplication.component as DaggerAppComponent).mealCategoryService
        val restaurantDataService3 =
            (AppData.mainApplication.component as DaggerAppComponent).restaurantDataService
        val reportCloudTableService = (AppData.mainApplication.component as DaggerAppComponent).reportCloudTableService
        val propertyService3 =
            (AppData.mainApplication.component as DaggerAppComponent).propertyService
        val cloudOperationService3 =
            (AppData.mainApplication.component as DaggerAppComponent).cloudOperationService
        val tableCategoryService3 =
            (AppData.mainApplication.component as DaggerAppComponent).tableCategoryService
        val rezervationService3 =
            (AppData.mainApplication.component as DaggerAppComponent).rezervationService
        val menuService3 = (AppData.mainApplication.component as DaggerAppComponent).menuService

        // Add this to the list of cashRefreshObservers
        AppData.mCashRefreshObservers.clear()
        // From here on, cash refresh requests reach only this instance, where onCashRefreshCalled
        // handles them.
        AppData.mCashRefreshObservers.add(this)

        val log5 = ExpenseReminderScheduler.log
        ExpenseReminderScheduler.schedule(this)
        val appSettingsService = this.settingsService as SettingsServiceImpl
        // The pending flag is reset before the snackbar shows, so the reminder appears on one
        // resume only.
        val pendingExpenseReminder = "true" == appSettingsService.getValue("pendingExpenseReminderOnAppOpen")
        if (pendingExpenseReminder) {
            appSettingsService.insertOrUpdate("pendingExpenseReminderOnAppOpen", false.toString())
        }
        if (pendingExpenseReminder) {
            onDataChangedFromService()
        }
        val onlineSystemServiceForeground = OnlineSystemServiceForeground()

        // Register as internet connection observer
        AppData.mInternetConnectionObservers.clear()
        // From here on, connection changes go to onConnectionStateChanged on this instance.
        AppData.mInternetConnectionObservers.add(this)

        // CloudDataSyncRepository
        val log7 = LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
        val log8 = LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
        val mFirebaseCrashlytics3 = FirebaseCrashlytics.getInstance()
        val fireDb = FirebaseFirestore.getInstance()
        val handler = Handler(Looper.getMainLooper())
        val firebaseDB3 = FirebaseDatabase.getInstance()
        val sdf3: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val android_id3 = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val channelId2 = Constants.NotificationChannelsID.REPOS_CLOUD_DATA_SYNC.getCode()
        // Servisleri yeniden incightliyoruz

        val mealService4 = (AppData.mainApplication.component as DaggerAppComponent).mealService
        val mealCategoryService4 =
            (AppData.mainApplication.component as DaggerAppComponent).mealCategoryService
        val customerService4 =
            (AppData.mainApplication.component as DaggerAppComponent).customerService
        val tableService4 = (AppData.mainApplication.component as DaggerAppComponent).tableService
        val onlineSyncTableService4 =
            (AppData.mainApplication.component as DaggerAppComponent).onlineSyncTableService
        val restaurantDataService4 =
            (AppData.mainApplication.component as DaggerAppComponent).restaurantDataService
        val propertyService4 =
            (AppData.mainApplication.component as DaggerAppComponent).propertyService
        val userService4 = (AppData.mainApplication.component as DaggerAppComponent).userService
        val settingsService4 =
            (AppData.mainApplication.component as DaggerAppComponent).settingsService
        val tableCategoryService4 =
            (AppData.mainApplication.component as DaggerAppComponent).tableCategoryService
        val rezervationService4 =
            (AppData.mainApplication.component as DaggerAppComponent).rezervationService
        val orderService4 = (AppData.mainApplication.component as DaggerAppComponent).orderService
        val pocketOrderService4 =
            (AppData.mainApplication.component as DaggerAppComponent).pocketOrderService
        val cloudOperationService4 =
            (AppData.mainApplication.component as DaggerAppComponent).cloudOperationService
        val menuService4 = (AppData.mainApplication.component as DaggerAppComponent).menuService
        val expenseService4 =
            (AppData.mainApplication.component as DaggerAppComponent).expenseService
        val printerSelectionService4 = (AppData.mainApplication.component as DaggerAppComponent).printerSelectionService
        val unitTypeService4 =
            (AppData.mainApplication.component as DaggerAppComponent).unitTypeService
        val systemStatusService4 =
            (AppData.mainApplication.component as DaggerAppComponent).systemStatusService
        val stockHistoryService4 =
            (AppData.mainApplication.component as DaggerAppComponent).stockHistoryService
        val playStoreManagerService4 = (AppData.mainApplication.component as DaggerAppComponent).playStoreManagerService
        val userLicenseService4 = (AppData.mainApplication.component as DaggerAppComponent).userLicenseService
        val subscriptionManagementService2 = SubscriptionManagementService()

        // CloudDevicesSyncAndStatusServiceImp
        val log27 = LoggerFactory.getLogger(CloudDevicesSyncAndStatusServiceImp::class.java)
        val firebaseDbInformation27 = FirebaseFirestore.getInstance()
        val firebaseAuth27 = FirebaseAuth.getInstance()

        val SUB_controller27 = (AppData.mainApplication.component as DaggerAppComponent).orderService
        val SUB_controller27_1 = (AppData.mainApplication.component as DaggerAppComponent).settingsService
        val mMapCloudPairDevice27: Map<String?, Boolean?> = HashMap<String?, Boolean?>()

        // CloudOperationsFirebaseSyncServiceImp
        val firebaseCloudService27 = CloudOperationsFirebaseSyncServiceImp()

        // FirebaseFirestoreSettings
        val settings27 = FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true).build()
        fireDb.setFirestoreSettings(settings27)
        sdf3.setTimeZone(TimeZone.getDefault())

        // Register as waiter action observer
        AppData.mWaiterActionObservers.clear()
        // Waiter callbacks now reach this instance, but the waiter and kitchen overrides in this
        // class have empty bodies.
        AppData.mWaiterActionObservers.add(this)

        // CloudDataSyncRepository
        val log9 = LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
        val log10 = LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
        val mFirebaseCrashlytics5 = FirebaseCrashlytics.getInstance()
        val firebaseDbInformation5 = FirebaseFirestore.getInstance()
        val mainHandler5 = Handler(Looper.getMainLooper())
        val firebaseDB5 = FirebaseDatabase.getInstance()
        val sdf5: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val android_id5 = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val channelId5 = Constants.NotificationChannelsID.REPOS_CLOUD_DATA_SYNC.getCode()

        val mealService5 = (AppData.mainApplication.component as DaggerAppComponent).mealService
        val mealCategoryService5 = (AppData.mainApplication.component as DaggerAppComponent).mealCategoryService
        val customerService5 = (AppData.mainApplication.component as DaggerAppComponent).customerService
        val tableService5 = (AppData.mainApplication.component as DaggerAppComponent).tableService
        val onlineSyncTableService5 = (AppData.mainApplication.component as DaggerAppComponent).onlineSyncTableService
        val restaurantDataService5 = (AppData.mainApplication.component as DaggerAppComponent).restaurantDataService
        val propertyService5 = (AppData.mainApplication.component as DaggerAppComponent).propertyService
        val userService5 = (AppData.mainApplication.component as DaggerAppComponent).userService
        val settingsService5 = (AppData.mainApplication.component as DaggerAppComponent).settingsService
        val tableCategoryService5 = (AppData.mainApplication.component as DaggerAppComponent).tableCategoryService
        val rezervationService5 = (AppData.mainApplication.component as DaggerAppComponent).rezervationService
        val orderService5 = (AppData.mainApplication.component as DaggerAppComponent).orderService
        val pocketOrderService5 = (AppData.mainApplication.component as DaggerAppComponent).pocketOrderService
        val cloudOperationService5 = (AppData.mainApplication.component as DaggerAppComponent).cloudOperationService
        val menuService5 = (AppData.mainApplication.component as DaggerAppComponent).menuService
        val expenseService5 = (AppData.mainApplication.component as DaggerAppComponent).expenseService
        val printerSelectionService5 = (AppData.mainApplication.component as DaggerAppComponent).printerSelectionService
        val unitTypeService5 = (AppData.mainApplication.component as DaggerAppComponent).unitTypeService
        val systemStatusService5 = (AppData.mainApplication.component as DaggerAppComponent).systemStatusService
        val stockHistoryService5 = (AppData.mainApplication.component as DaggerAppComponent).stockHistoryService
        val playStoreManagerService5 = (AppData.mainApplication.component as DaggerAppComponent).playStoreManagerService
        val userLicenseService5 = (AppData.mainApplication.component as DaggerAppComponent).userLicenseService
        val subscriptionManagementService3 = SubscriptionManagementService()

        // CloudDevicesSyncAndStatusServiceImp
        val log35 = LoggerFactory.getLogger(CloudDevicesSyncAndStatusServiceImp::class.java)
        val firebaseDbInformation35 = FirebaseFirestore.getInstance()
        val firebaseAuth35 = FirebaseAuth.getInstance()

        val SUB_controller35 = (AppData.mainApplication.component as DaggerAppComponent).orderService
        val SUB_controller35_1 = (AppData.mainApplication.component as DaggerAppComponent).settingsService
        val mMapCloudPairDevice35: Map<String?, Boolean?> = HashMap<String?, Boolean?>()

        // CloudOperationsFirebaseSyncServiceImp
        val firebaseCloudService35 = CloudOperationsFirebaseSyncServiceImp()

        // FirebaseFirestoreSettings
        val settings35 = FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true).build()
        firebaseDbInformation5.setFirestoreSettings(settings35)
        sdf5.setTimeZone(TimeZone.getDefault())

        // Register as notification warn observer
        AppData.mNotificationWarnObservers.clear()
        // The last of the seven lists; onDestroy removes this activity from all of them.
        AppData.mNotificationWarnObservers.add(this)

        // Registered after every list is set; onPause unregisters it.
        busWrapper.bus.register(this)

        // Resets the idle clock so the screen saver counts from this resume.
        AppData.lastClickTime = System.currentTimeMillis()

        // memory stats
        val mi = ActivityManager.MemoryInfo()
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(mi)
        val availableMegs = mi.availMem shr 20
        log.info("Bellek Durumu " + availableMegs.toDouble())

        // restart the screen saver check timer
        try {
            val sharedPreferences: SharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)
            // The companion timer is cancelled and purged before a new one is created, so only one
            // screen-saver task runs across instances. The new task first runs after 10 ms and
            // then every 5000 ms.
            if (timer != null) {
                timer!!.cancel()
                timer!!.purge()
            }
            timer = Timer()
            val screenSaverTask = ScreenSaverTimerTask(this, sharedPreferences, 2)
            timer!!.schedule(screenSaverTask, 10L, 5000L)
        } catch (e: Throwable) {
            log.error("startScreenSaver error: " + Util.getErrorAndShowMsg(e, this))
        }

        log.info("Wifiname" + getWifiName(this))

        if ("buposPlay" == Constants.FlavorType.REPOS.getDescription()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, IntentFilter("broadcastMsg"))
        }

        // lastRoleCode must be numeric; otherwise parseInt throws, and nothing here catches it.
        AppData.currencyCode = (this.settingsService as SettingsServiceImpl).getValue("currencyCode")
        AppData.symbollocale = (this.settingsService as SettingsServiceImpl).getValue("symbollocale")
        if ((this.settingsService as SettingsServiceImpl).getValue("lastRoleCode") != null) {
            AppData.roleCode = Integer.parseInt((this.settingsService as SettingsServiceImpl).getValue("lastRoleCode"))
        }
        // The drawer counts are refreshed on every resume.
        countItems()
        
        backupDBPath?.let {
            if (!it.isEmpty()) {
                // A non-empty path without .db gets an alert. A .db path gets a confirmation whose
                // OK button passes the dialog, the activity and the path to ConfirmClickListener.
                // The path is cleared in both cases.
                if (!it.endsWith(".db"))
                    GuiUtil.showAlert(this, LoginActivity.getStringResources()!!.getString(R.string.dbop1))
                else {
                    val dialogBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                    val inflater = this.layoutInflater
                    val dialogView = inflater.inflate(R.layout.dialog_2button, null)
                    dialogBuilder.setView(dialogView)
                    val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                    val cancel_button = dialogView.findViewById<Button>(R.id.cancel_button)
                    val confirm_button = dialogView.findViewById<Button>(R.id.confirm_button)
                    confirm_button.text = LoginActivity.getStringResources()!!.getString(R.string.ok)
                    cancel_button.text = LoginActivity.getStringResources()!!.getString(R.string.cancel)
                    @Suppress("DEPRECATION")
                    txtMessage.text = Html.fromHtml(LoginActivity.getStringResources()!!.getString(R.string.dbop2) + "<br>" + it)
                    val dialog = dialogBuilder.create()
                    confirm_button.setOnClickListener(ConfirmClickListener(dialog, this, it))
                    cancel_button.setOnClickListener(DismissClickListener(dialog, 16))
                    dialog.show()
                }
                backupDBPath = ""
            }
        }

        // The vote flag is cleared whenever the activity resumes.
        if (AppData.isVoteHelperPlayStoreProcessing) {
            AppData.isVoteHelperPlayStoreProcessing = false
        }

        log.info("alex onResume" + (System.currentTimeMillis() - basTime) + "ms")
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing the bundle after super drops the saved fragment and view state. A recreated
        // activity therefore restores no old fragments and builds its screen again from the
        // intent.
        outState.clear()
    }

    final override fun onStart() {
        super.onStart()
        val t1 = System.currentTimeMillis()
        AppData.isActivityActive = true
        // In store flavors, WORK_US is set to 1 once the order count passes 160, if the setting
        // was never stored. This class does not read it back.
        if (Constants.FlavorType.REPOS_PLAY_STORE.description == "buposPlay" ||
            Constants.FlavorType.BUPOS_PLAY_STORE.description == "buposPlay"
        ) if (settingsService.getValue("WORK_US") == null && settingsService.orderCount > 160) {
            settingsService.insertOrUpdate("WORK_US", "1")
        }
        log.info("jordan onStart" + (System.currentTimeMillis() - t1) + "ms")
    }

    final override fun onStop() {
        AppData.isActivityActive = false
        super.onStop()
        log.info("im in cashregister onStop")
        // Cancelling the shared timer stops the screen-saver checks while the activity is hidden;
        // onResume creates a new timer.
        timer?.cancel()
    }

    final override fun onTouchEvent(event: MotionEvent?): Boolean {
        AppData.lastClickTime = System.currentTimeMillis()
        super.onTouchEvent(event)
        // Returns false whatever super returned, so the event counts as not consumed here.
        return false
    }

    final override fun onUserInteraction() {
        AppData.lastClickTime = System.currentTimeMillis()
        super.onUserInteraction()
    }

    final override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The screen saver reads this focus flag.
        CashRegisterScreenSaver.isFocused = hasFocus
    }

    /**
     * Plays the default notification sound on a new MediaPlayer, which is released when playback
     * completes or when the sound source cannot be read.
     */
    fun playBeep() {
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        var mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(this, sound)
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION)
            mediaPlayer.prepare()
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
                mediaPlayer.release()
                mediaPlayer = MediaPlayer()
            }
            mediaPlayer.setVolume(1f, 1f)
            mediaPlayer.setOnCompletionListener { it.release() }
            mediaPlayer.start()
        } catch (e: IOException) {
            mediaPlayer.release()
            logger.recordException("playBeep", Util.getErrorMsg(e), e)
        }
    }

    /**
     * Each call creates a single-thread executor, submits one print task and shuts the executor
     * down. shutdown lets the submitted task finish before the thread ends, so the caller does not
     * wait and several prints can run at the same time.
     */
    fun print(order: Order, hasPocketOrder: Boolean, hasTableOrder: Boolean) {
        val executor = Executors.newSingleThreadExecutor()
        val task = Runnable {
            OrderPrintRunnable(this, order, hasPocketOrder, hasTableOrder, 1).run()
        }
        executor.submit(task)
        executor.shutdown()
    }

    /**
     * The formatted date is not used; sendCustomMail gets the Date itself. Any error is logged and
     * rethrown as a ReposException carrying its message.
     */
    fun reportCustomMail(): Intent {
        try {
            val now = Date()
            val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss")
            simpleDateFormat.format(now)
            return sendCustomMail(now)
        } catch (e: Throwable) {
            log.error("reportProblem error. " + Util.getErrorMsg(e))
            throw ReposException(e.message)
        }
    }

    /**
     * Paths not ending in .db get an alert, and the descriptor is closed. Otherwise OK hands the
     * still-open descriptor to Util.restoreDatabase, and Cancel closes it.
     */
    fun restoreDatabase(pfd: ParcelFileDescriptor?, context: ServiceUserActivity, file: File) {
        if (!file.path.endsWith(".db")) {
            GuiUtil.showAlert(context, LoginActivity.getStringResources().getString(R.string.dbop1))
            pfd?.close()
            return
        }
        val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
        val view = layoutInflater.inflate(R.layout.dialog_2button, null)
        builder.setView(view)
        val closeTableMessageTextView = view.findViewById<TextView>(R.id.txtMessage)
        val okButton = view.findViewById<Button>(R.id.confirm_button)
        val cancelButton = view.findViewById<Button>(R.id.cancel_button)
        okButton.text = LoginActivity.getStringResources().getString(R.string.ok)
        cancelButton.text = LoginActivity.getStringResources().getString(R.string.cancel)

        closeTableMessageTextView.text = Html.fromHtml(
            LoginActivity.getStringResources().getString(R.string.dbop2) + "<br>" + file.path
        )

        val closeDialog = builder.create()

        okButton.setOnClickListener { closeDialog.dismiss(); Util.restoreDatabase(pfd, context, file) }
        cancelButton.setOnClickListener { closeDialog.dismiss(); pfd?.close() }

        closeDialog.show()
    }

    /**
     * The admin tab gets the solid border and full opacity while the cash icon dims to half;
     * selectCashItems below does the reverse. Both need manageHeader to have bound the views.
     */
    fun selectAdminItems() {
        llcash.background = (ResourcesCompat.getDrawable(
            LoginActivity.getStringResources(),
            R.drawable.border_blue_main_white_rect_flu,
            MainApplication.appContext.theme
        ))
        lladmin.setBackground(
            ResourcesCompat.getDrawable(
                LoginActivity.getStringResources(),
                R.drawable.border_blue_main_white_rect,
                MainApplication.appContext.getTheme()
            )
        )
        imgAdmin.setAlpha(1f)
        imgCash.setAlpha(0.5f)
    }

    fun selectCashItems() {
        llcash.setBackground(
            ResourcesCompat.getDrawable(
                LoginActivity.getStringResources(),
                R.drawable.border_blue_main_white_rect,
                MainApplication.appContext.getTheme()
            )
        )
        lladmin.setBackground(
            ResourcesCompat.getDrawable(
                LoginActivity.getStringResources(),
                R.drawable.border_blue_main_white_rect_flu,
                MainApplication.appContext.getTheme()
            )
        )
        imgCash.setAlpha(1f)
        imgAdmin.setAlpha(0.5f)
    }

    /**
     * actionString is a bare username, a name followed by ; and the end-of-day constant, or a
     * stored password; expectedDayEndPassword turns it into the stored value to compare. Empty
     * input or a mismatch shows an alert and keeps the dialog open. A match ends the day through
     * callStartOrEndOfDay and closes the dialog.
     */
    fun showPasswordDialogForStartOrEndOfDay(actionString: String) {
        val builder = AlertDialog.Builder(
            this@ServiceUserActivity, R.style.AlertDialogTheme
        )
        val view = layoutInflater.inflate(R.layout.dialog_enter_password, null)
        val entryPassword = view.findViewById<EditText>(R.id.etPassword)
        val confirmButton = view.findViewById<Button>(R.id.btnConfirm)
        val cancelButton = view.findViewById<Button>(R.id.btnCancel)

        builder.setView(view)
        val passwordDialog = builder.create()
        confirmButton.setOnClickListener {
            val dayEndErrorMessage: String?
            val enteredPassword = entryPassword.text.toString().trim { it <= ' ' }
            if (enteredPassword.isEmpty()) {
                dayEndErrorMessage = getString(R.string.waiter_enter_password)
            } else if (passwordEncoder.matches(
                    enteredPassword, expectedDayEndPassword(actionString)
                )
            ) {
                dayEndErrorMessage = null
            } else {
                dayEndErrorMessage = getString(R.string.otp_confirm_error)
            }
            if (dayEndErrorMessage != null) {
                GuiUtil.showAlert(this@ServiceUserActivity, dayEndErrorMessage)
            } else {
                callStartOrEndOfDay(
                    actionString,
                    enteredPassword
                )
                passwordDialog.dismiss()
            }
        }
        cancelButton.setOnClickListener { passwordDialog.dismiss() }
        passwordDialog.show()
    }

    /** The stored password of the user named by the day-end action, or the action itself when it holds a stored password. */
    private fun expectedDayEndPassword(actionString: String): String? {
        // Example: "u1;END_OF_DAY" gives u1; text without ; is kept whole.
        val name = actionString.substringBefore(";")
        // Users with passwords from the flavor list come first, then serviceUserList, and the
        // first username match wins. Without a match, the current user's password is used when the
        // name is theirs; otherwise the action string itself is returned.
        val chosen = (getServiceUserListHasPassword() + serviceUserList.orEmpty()).firstOrNull { it.username == name }
        return chosen?.password ?: if (name == currentUser.username) currentUser.password else actionString
    }

    /**
     * Lists the users as "1- name", "2- name" and so on. Tapping row n closes the dialog and asks
     * for user n's password with the end-of-day suffix. Every element must be a User, or the casts
     * throw. XXX in the prompt becomes a role word chosen by flavor, or empty if no flavor
     * matches.
     */
    fun showSelectServiceUserForPasswordDialog(serviceUserList: ArrayList<*>) {
        val builder = AlertDialog.Builder(this@ServiceUserActivity, R.style.AlertDialogTheme)
        val view = layoutInflater.inflate(R.layout.dialog_select_service_user_for_password, null)
        builder.setView(view)
        val serviceUserListHasPassword = view.findViewById<ListView>(R.id.lvServiceUserListHasPassword)
        val selectServiceUserForPasswordEntryTextView = view.findViewById<TextView>(R.id.tvSelectServiceUserForPasswordEntry)
        val dialog = builder.create()
        selectServiceUserForPasswordEntryTextView!!.text = (LoginActivity.getStringResources()
            .getString(R.string.select_service_user_for_password).replace(
                "XXX",
                if (Constants.FlavorType.REPOS_PLAY_STORE.description == "buposPlay"
                    || Constants.FlavorType.BUPOS_PLAY_STORE.description == "buposPlay"
                    || Constants.FlavorType.WAITER.description == "buposPlay"
                    || Constants.FlavorType.KITCHEN.description == "buposPlay"
                ) LoginActivity.getStringResources().getString(R.string.Service1)
                else if (Constants.FlavorType.REPOS.description == "buposPlay"
                    || Constants.FlavorType.BUPOS.description == "buposPlay"
                ) LoginActivity.getStringResources().getString(R.string.Admin1)
                else ""
            ))
        val serviceUserNames = arrayOfNulls<String>(
            serviceUserList.size
        )
        var i = 0
        for (u in serviceUserList) {
            serviceUserNames[i] = (i + 1).toString() + "- " + (u as User).username
            i++
        }
        val adapter = ArrayAdapter(
            applicationContext,
            R.layout.my_textview_list_item, serviceUserNames
        )
        serviceUserListHasPassword.adapter = adapter
        serviceUserListHasPassword.onItemClickListener =
            OnItemClickListener { _, _, position, _ ->
                dialog.dismiss()
                showPasswordDialogForStartOrEndOfDay(
                    (serviceUserList[position] as User).username!! + ";" + Constants.StartOrEndOfDayOperations.END_OF_DAY
                )
            }
        dialog.show()
    }

    /**
     * Refreshes the day-end title, then blocks the action while any table is not EMPTY, or any
     * pocket order is neither deleted nor completed and has no payment. If both apply, the table
     * message is shown. The analytics event is logged in every case.
     */
    fun showStartOrEndOfDayOperations() {
        checkDayEndState()
        val isDayStart = navigationView!!.menu.findItem(R.id.menu_dayend).title == LoginActivity.getStringResources().getString(R.string.menu_daystart)
        try {
            var isOpenedTableExisting = false
            for (table in tableService.tableList) {
                // A table without a status makes !! throw, and the catch below logs it.
                val tableStatusCode = table.statusCode!!
                if (tableStatusCode != Constants.MealTableStatusCode.EMPTY.code) {
                    isOpenedTableExisting = true
                    break
                }
            }
            var unCollectedPocketOrderPresent = false
            for (order in orderService.orderList) {
                if (order.orderType == Constants.OrderType.POCKET_ORDER.code
                    && (order.orderState != Constants.OrderState.DELETED.code
                    && (order.paymentList == null || order.paymentList.size == 0)
                    && order.orderState != Constants.OrderState.ORDER_COMPLETED.code)
                ) {
                    unCollectedPocketOrderPresent = true
                    break
                }
            }

            val alertDialogBuilder = AlertDialog.Builder(
                this@ServiceUserActivity, R.style.AlertDialogTheme
            )
            if (!isOpenedTableExisting && !unCollectedPocketOrderPresent) {
                val view = layoutInflater.inflate(R.layout.start_end_of_day, null)
                alertDialogBuilder.setView(view)
                val closeTableMessageTextView = view.findViewById<TextView>(R.id.txtMessage)
                val okButton = view.findViewById<Button>(R.id.confirm_button)
                val cancelButton = view.findViewById<Button>(R.id.cancel_button)
                okButton.text = LoginActivity.getStringResources().getString(R.string.ok)
                cancelButton.text = LoginActivity.getStringResources().getString(R.string.cancel)
                closeTableMessageTextView.text = (if (isDayStart) getString(R.string.BeginofDay) else getString(
                    R.string.EndofDay
                ))
                    .plus("" + "  " + getString(R.string.Cont_Text))
                val closeDialog = alertDialogBuilder.create()
                okButton.setOnClickListener {
                    // The menu title is read again when OK is pressed, so the day state at that
                    // moment decides the action.
                    val isEndOfDay = (navigationView!!.menu.findItem(R.id.menu_dayend).title == LoginActivity.getStringResources()
                        .getString(R.string.menu_dayend))
                    if (isEndOfDay) {
                        serviceUserList = orderService.activeServiceUserList as ArrayList<User>
                        // The picker opens only when the login was not fast, there is at least one
                        // active service user, the show_user_for_start_or_end_of_day string is not
                        // NO, and at least two waiter names appear on paid and active orders.
                        // Otherwise the current user's own password is asked for.
                        if (!isFastLogin && serviceUserList != null && serviceUserList!!.size >= 1
                            && !((LoginActivity.getStringResources()
                                .getString(R.string.show_user_for_start_or_end_of_day) == Constants.NO) || (orderService.waiterUserNameListForThePayedAndActiveOrder.count() < 2))
                        ) {
                            closeDialog.dismiss()
                            showSelectServiceUserForPasswordDialog(serviceUserList as ArrayList<*>)
                        } else {
                            closeDialog.dismiss()
                            showPasswordDialogForStartOrEndOfDay(currentUser.username!!)
                        }
                    } else {
                        closeDialog.dismiss()
                        // Starting the day asks for no password.
                        callStartOrEndOfDay("", "")
                    }
                }
                cancelButton.setOnClickListener { closeDialog.dismiss() }
                closeDialog.show()
            } else {
                val view = layoutInflater.inflate(R.layout.dialog_1button, null)
                alertDialogBuilder.setView(view)
                val closeTableMessageTextView = view.findViewById<TextView>(R.id.txtMessage)
                val okButton = view.findViewById<Button>(R.id.confirm_button)
                okButton.text = LoginActivity.getStringResources().getString(R.string.ok)

                if (isOpenedTableExisting) {
                    closeTableMessageTextView.text =
                        LoginActivity.getStringResources().getString(R.string.tablerorderalert1) + "\n" + LoginActivity.getStringResources()
                            .getString(R.string.tablerorderalert2)
                } else {
                    closeTableMessageTextView.text =
                        LoginActivity.getStringResources().getString(R.string.courierorderalert1) + "\n" + LoginActivity.getStringResources()
                            .getString(R.string.tablerorderalert2)
                }

                val closeDialog: Dialog = alertDialogBuilder.create()
                // Only OK closes this blocking message.
                closeDialog.setCancelable(false)

                okButton.setOnClickListener { closeDialog.dismiss() }

                closeDialog.show()
            }
        } catch (e: Throwable) {
            log.error("showStartOfDayDialog error. " + Util.getErrorAndShowMsg(e, this))
        }
        val bundle = Bundle()
        bundle.putBoolean("state", true)
        FirebaseAnalytics.getInstance(applicationContext).logEvent(
            "cashRegister_day_end",
            bundle
        )
    }

    final override fun startIdleState() {
        // Entering the idle state resets the idle clock.
        AppData.lastClickTime = System.currentTimeMillis()
    }

    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(ServiceUserActivity::class.java)
        @JvmField
        val logger = LoggerUtil(ServiceUserActivity::class.java)

        /**
         * Static so that a new instance's onResume can cancel the timer started by a previous
         * instance.
         * Shared by all instances through the companion, so one activity's onStop cancels it for
         * all.
         */
        @JvmField
        var timer: Timer? = null

        /** The second page of the new-message dialog (chat alerts), when one is kept. */
        @JvmField
        var chatAlertFragment: Fragment? = null

        /** The chat page the user put off with "later". */
        @JvmField
        var lastChatFragmentName: String? = null

        lateinit var mMainFragMgr: FragmentManager

        /**
         * Returns the SSID while Wi-Fi is enabled and the supplicant is connected or obtaining an
         * address, and null otherwise. On recent Android versions the SSID may come back in
         * quotes, or as a placeholder when location permission is missing.
         */
        @JvmStatic
        fun getWifiName(activity: ServiceUserActivity): String? {
            val manager = activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (manager.isWifiEnabled) {
                val wifiInfo = manager.connectionInfo
                if (wifiInfo != null) {
                    val state = WifiInfo.getDetailedStateOf(wifiInfo.supplicantState)
                    if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                        return wifiInfo.ssid
                    }
                }
            }
            return null
        }

        // Not @JvmStatic: the activity has an instance method of the same name, which is the one
        // that calls inside the activity reach.
        fun enqueueImmediateSubscriptionCheck() {
            try {
                val appContext = MainApplication.appContext
                MathKt.get().enqueueImmediateSubscriptionCheck()
            } catch (e: Throwable) {
                log.error("enqueueImmediateSubscriptionCheck error", e)
            }
        }

        @JvmStatic
        fun isNetworkActive(): Boolean {
            val appContext = MainApplication.appContext
            return Util.isNetworkActive(MathKt.get().applicationContext)
        }

        @JvmStatic
        fun getBrandAwareCongratsString(resourceId: Int): String {
            // Every occurrence of the fixed brand token in the resource text is replaced by the
            // brand string chosen for the flavor.
            val rebrand = LoginActivity.getStringResources().getString(if (Constants.FlavorType.BUPOS.description == "buposPlay" || Constants.FlavorType.BUPOS_PLAY_STORE.description == "buposPlay") R.string.marketpos else R.string.repos)
            return LoginActivity.getStringResources().getString(resourceId)
                .replace("RePOS", rebrand)
        }

        @JvmStatic
        fun setMenuItemChecked(itemId: Int, menu: Menu) {
            val item = menu.findItem(itemId)
            // A missing item is only logged, together with the current fragmentPos.
            if (item != null) {
                item.isChecked = true
                return
            }
            log.warn("Menu item not found. itemId -> " + itemId + " fragmentPos -> " + AppData.fragmentPos)
        }

        @JvmStatic
        fun unCheckAllMenuItems(menu: Menu) {
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                // Recurses into submenus and unchecks only leaf items, so a parent item keeps its
                // own checked state.
                if (item.hasSubMenu())
                    unCheckAllMenuItems(item.subMenu!!)
                else
                    item.isChecked = false
            }
        }

        @JvmStatic
        fun sendCustomMail(date: Date?): Intent {
            SimpleDateFormat("yyyyMMddHHmmss").format(date)
            val intent = Intent(Intent.ACTION_SEND)
            // The recipient is chosen by comparing the literal with the flavor descriptions by
            // reference, with the first address as the fallback. The date is formatted and the
            // result discarded.
            val recipient = if ("buposPlay" === Constants.FlavorType.REPOS.description || "buposPlay" === Constants.FlavorType.REPOS_PLAY_STORE.description)
                "info@store-alpha.example;"
            else if ("buposPlay" === Constants.FlavorType.BUPOS.description || "buposPlay" === Constants.FlavorType.BUPOS_PLAY_STORE.description)
                "info@store-beta.example;"
            else "info@store-alpha.example;"
            try {
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
                intent.putExtra(Intent.EXTRA_SUBJECT,
                    LoginActivity.getStringResources().getString(R.string.joinUsMailTitle))
                intent.type = "message/rfc822"
                // Installs a VM policy with no checks enabled, replacing any policy set before.
                val builder = StrictMode.VmPolicy.Builder()
                StrictMode.setVmPolicy(builder.build())
            } catch (th: Throwable) {
                log.error("sendMail error. ", th)
                throw th
            }
            return intent
        }

        // Returns the items of order1 that are missing from order2 or whose quantity grew,
        // carrying the increase as quantity.
        @JvmStatic
        fun mergeOrderItemsForPrint(order1: List<Order.OrderItem>, order2: List<Order.OrderItem>): ArrayList<Order.OrderItem> {
            // Example: order1 has A at 3000 and order2 has A at 1000. The diff of 2000 is not
            // negative, so A is kept and copied with quantity 2000. If the quantities are equal,
            // or order1's is smaller, isDifferent is cleared and A is dropped. An item missing
            // from order2 keeps its full quantity. If order2 has several rows with the same
            // itemId, one equal or larger row drops the item, and diff keeps the last increase
            // seen.
            val differentValues = ArrayList<Order.OrderItem>()
            for (item1 in order1) {
                var isDifferent = true
                var diff = 0
                for (item2 in order2) {
                    if (item1.itemId == item2.itemId) {
                        if (item1.quantity != item2.quantity) {
                            diff = item1.quantity - item2.quantity
                            if (diff >= 0) {
                                continue
                            }
                        }
                        isDifferent = false
                    }
                }
                if (isDifferent) {
                    val newItem = Order.OrderItem()
                    newItem.setItemId(item1.itemId)
                    newItem.orderId = item1.orderId
                    newItem.orderItemId = item1.orderItemId
                    newItem.itemHistoryId = item1.itemHistoryId
                    newItem.orderItemOptionList = item1.orderItemOptionList
                    newItem.orderItemProductList = item1.orderItemProductList
                    // diff stays 0 for an item missing from order2, so its full quantity is
                    // copied.
                    if (diff != 0) {
                        newItem.quantity = diff
                    } else newItem.quantity = item1.quantity
                    newItem.setCompleted(item1.completed)
                    newItem.setPrintable(item1.printable)
                    newItem.setIkram(item1.ikram)
                    newItem.setZayi(item1.zayi)
                    newItem.position = item1.position
                    newItem.profit = item1.profit
                    newItem.setPaidQuantity(item1.paidQuantity)
                    newItem.setReadyQuantity(item1.readyQuantity)
                    newItem.productOrigin = item1.productOrigin
                    newItem.type = item1.type
                    newItem.setType(item1.getType())
                    differentValues.add(newItem)
                }
            }
            return differentValues
        }

        // Resolves a file system path for a document, download, media or content URI.
        @JvmStatic
        fun getFile(context: ServiceUserActivity, uri: Uri?): File? {
            // Resolves a path from the URI authority, falling back on the scheme, and wraps the
            // first path found in a File. A null URI or an unresolved path gives null.
            var path: String? = null
            var cursor: Cursor? = null
            if (uri != null) {
                val uriUtils = UriUtils()
                uriUtils.context = context
                var tmpPath: String?
                val sdkVersion = Build.VERSION.SDK_INT
                if ("com.android.externalstorage.documents" == uri.authority) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    val type = split[0]
                    val filePath = "/" + split[1]
                    // Example: document id primary:Backups/x.db gives type primary and path
                    // /Backups/x.db. The file under the external storage root is used if it
                    // exists; otherwise the same path under SECONDARY_STORAGE, and after that
                    // EXTERNAL_STORAGE.
                    tmpPath = if ("primary".equals(type, ignoreCase = true) && File(
                            Environment.getExternalStorageDirectory()
                                .toString() + filePath
                        ).exists()
                    ) Environment.getExternalStorageDirectory()
                        .toString() + filePath else if (File(
                            System.getenv("SECONDARY_STORAGE") + filePath
                        ).exists()
                    ) System.getenv("SECONDARY_STORAGE") + filePath else {
                        // The last fallback is returned whether or not that file exists.
                        File(System.getenv("EXTERNAL_STORAGE") + filePath).exists()
                        System.getenv("EXTERNAL_STORAGE") + filePath
                    }
                    if (tmpPath == "") tmpPath = null else path = tmpPath
                } else {
                    if ("com.android.providers.downloads.documents" == uri.authority) {
                        val columns = arrayOf(MediaStore.Files.FileColumns.DISPLAY_NAME)
                        try {
                            cursor = context.contentResolver.query(uri, columns, null, null, null)
                            if (cursor != null && cursor.moveToFirst()) {
                                val fileName = cursor.getString(0)
                                // The Download folder path built from the display name is returned
                                // as soon as a name is read, without checking that the file
                                // exists. The raw: and content-query steps run only when no name
                                // was found.
                                path = Environment.getExternalStorageDirectory()
                                    .toString() + "/Download/" + fileName
                                if (!TextUtils.isEmpty(path)) {
                                    cursor.close()
                                    return File(path)
                                }
                            }
                        } catch (e: Throwable) {
                            cursor?.close()
                            throw e
                        }
                        if (cursor != null) cursor.close()
                        val id = DocumentsContract.getDocumentId(uri)
                        if (!TextUtils.isEmpty(id)) {
                            if (id.startsWith("raw:")) {
                                // raw: ids already hold a file path after the prefix.
                                path = id.replaceFirst("raw:".toRegex(), "")
                                return File(path)
                            }
                            val contentUriPrefixesToTry = arrayOf(
                                "content://downloads/public_downloads",
                                "content://downloads/my_downloads"
                            )
                            // Only the first prefix is queried
                            path = try {
                                val contentUri = ContentUris.withAppendedId(
                                    Uri.parse(contentUriPrefixesToTry[0]), java.lang.Long.valueOf(id)
                                )
                                UriUtils.getDataColumn(
                                    context,
                                    contentUri, null, null
                                )
                            } catch (e: NumberFormatException) {
                                // A non-numeric id falls back to the URI path with its raw
                                // prefixes removed.
                                uri.path!!.replaceFirst("^/document/raw:".toRegex(), "")
                                    .replaceFirst(
                                        "^raw:".toRegex(),
                                        ""
                                    )
                            }
                            return if (path != null) File(path) else null
                        }
                    }
                    if ("com.android.providers.media.documents" == uri.authority) {
                        val docId = DocumentsContract.getDocumentId(uri)
                        val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                        val type = split[0]
                        var contentUri: Uri? = null
                        // Types other than image, video and audio leave contentUri null for the
                        // query.
                        if ("image" == type) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        } else if ("video" == type) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        } else if ("audio" == type) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }
                        val selection = "_id=?"
                        val selectionArgs = arrayOf(split[1])
                        path = UriUtils.getDataColumn(
                            context,
                            contentUri, selection, selectionArgs
                        )
                    } else if ("com.google.android.apps.docs.storage" == uri.authority || "com.google.android.apps.docs.storage.legacy" == uri.authority) {
                        path = uriUtils.getDriveFilePath(uri)
                    } else if ("com.whatsapp.provider.media" == uri.authority) {
                        path = uriUtils.copyFileToInternalStorage(uri, "whatsapp")
                    } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                        if ("com.google.android.apps.photos.content" == uri.authority) {
                            path = uri.lastPathSegment
                        } else if ("com.google.android.apps.docs.storage" == uri.authority || "com.google.android.apps.docs.storage.legacy" == uri.authority) {
                            path = uriUtils.getDriveFilePath(uri)
                        } else {
                            // Other content URIs are copied into internal storage on API 29 and
                            // later; below that they are read from the data column.
                            path = if (sdkVersion >= Build.VERSION_CODES.Q) {
                                uriUtils.copyFileToInternalStorage(uri, "userfiles")
                            } else {
                                UriUtils.getDataColumn(
                                    context,
                                    uri, null, null
                                )
                            }
                        }
                    } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                        // file URIs give their path directly.
                        path = uri.path
                    }
                }
                if (path != null) {
                    return File(path)
                }
            }
            return null
        }
    }
}
