/*
 * Runs the kitchen screen: a drawer-and-toolbar activity whose view pager shows open, completed
 * and canceled orders in three tabs, and which swaps in settings, about and help fragments on
 * request. onCreate pulls services from the dependency component and builds the drawer, tabs and
 * pager adapter, then makes this activity the only member of several AppData observer lists.
 * onResume starts background services and registers the remaining observers, and onDestroy takes
 * the activity out of every list again. Cloud callbacks arrive through the observer methods.
 * onDataChanged moves a changed order into or out of each tab's adapter list, and orders from the
 * cloud are loaded and handed to checkForPrint, which prints on a worker thread. The nested
 * KitchenFragmentPagerAdapter serves this activity's tabs and, through a second constructor, the
 * pages of several other fragments.
 */
package com.fenmeria.activity

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bupos.R
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.fenmeria.activity.activeorders.ActiveOrderSamplePagerItem
import com.fenmeria.activity.activeorders.ActiveOrdersFragment
import com.fenmeria.activity.general.AboutFragment
import com.fenmeria.activity.general.HelpFragment
import com.fenmeria.activity.kitchen.KitchenChatActions
import com.fenmeria.activity.kitchen.KitchenOrderItemFirebaseRepository
import com.fenmeria.activity.kitchen.KitchenOrdersAdapter
import com.fenmeria.activity.kitchen.KitchenPrint
import com.fenmeria.activity.kitchen.KitchenReportDialog
import com.fenmeria.activity.kitchen.KitchenSamplePagerItem
import com.fenmeria.activity.kitchen.KitchenSettingsFragment
import com.fenmeria.activity.mealmanagement.MealContainerFragment
import com.fenmeria.activity.mealmanagement.MealManagementFragment
import com.fenmeria.activity.tableorders.ChangeTableFragment
import com.fenmeria.activity.tableorders.MergeTableFragment
import com.fenmeria.cashObserver.ChatObserver
import com.fenmeria.cashObserver.CloudAdmonitionObserver
import com.fenmeria.cashObserver.CloudSyncActivityObserver
import com.fenmeria.cashObserver.CloudSyncObserver
import com.fenmeria.cashObserver.InternetConnectionObserver
import com.fenmeria.cashObserver.KitchenActionObserver
import com.fenmeria.cashObserver.NotificationWarnObserver
import com.fenmeria.cashObserver.PrinterObserver
import com.fenmeria.cloud.ServiceUtil
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.services.ChatDataService
import com.fenmeria.cloud.services.CloudOperationsFirebaseSyncServiceImp
import com.fenmeria.cloud.services.OnlineSystemServiceForeground
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.kitchenObserver.KitchenObserver
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.Order.OrderItem
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.services.OrderService
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.SettingsService
import com.fenmeria.services.TableService
import com.fenmeria.services.UserService
import com.fenmeria.util.DeviceUtils
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.SlidingTabLayout
import com.fenmeria.util.Util
import com.fenmeria.util.VoteHelper
import com.fenmeria.util.cloudoperationsdialog.CloudOperationList
import com.fenmeria.util.printer.PrinterSelectionCloudHelper
import com.fenmeria.util.printer.USBPrinter
import com.squareup.otto.Bus

import de.hdodenhof.circleimageview.CircleImageView

import java.util.concurrent.Executors

import org.slf4j.LoggerFactory

/**
 * Implements the drawer navigation listener and nine observer interfaces. Outside code calls their
 * hooks once the activity is registered: most through AppData lists, the printer one through
 * USBPrinter.registerObserver.
 */
@Suppress("SpellCheckingInspection")
class KitchenUserActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    KitchenObserver, KitchenActionObserver, ChatObserver, NotificationWarnObserver, CloudSyncObserver,
    PrinterObserver, CloudSyncActivityObserver, CloudAdmonitionObserver,
    InternetConnectionObserver {

    lateinit var drawer: DrawerLayout
    lateinit var navigationView: NavigationView
    lateinit var toolbar: Toolbar
    /**
     * Built in onCreate and built again whenever displayView(0) rebuilds the orders view.
     */
    lateinit var adapter: KitchenFragmentPagerAdapter
    /**
     * While true, onDataChangedFromCloudSync(String) skips the logout it would otherwise start for
     * a current-user sync event; it starts as false.
     */
    var isAlerted = false

    lateinit var orderService: OrderService
    lateinit var mealService: MealService
    lateinit var tableService: TableService
    lateinit var userService: UserService
    lateinit var settingsService: SettingsService
    lateinit var menuService: MenuService
    /**
     * Used by print() on a worker thread. It is built once in onCreate from the services fetched
     * just above it.
     */
    lateinit var kitchenPrint: KitchenPrint
    lateinit var kitchenReportDialog: KitchenReportDialog
    lateinit var kitchenOrderItemFirebaseRepository: KitchenOrderItemFirebaseRepository
    lateinit var kitchenChatActions: KitchenChatActions
    lateinit var restaurantDataService: RestaurantDataService
    lateinit var printerSelectionCloudHelper: PrinterSelectionCloudHelper

    /**
     * Title and indicator color of each kitchen tab, in tab order. The tab colorizer and the pager
     * adapter's getPageTitle both index it by page position, so it needs one entry per pager page
     * (three).
     */
    val mTabs = ArrayList<SamplePagerItem>()
    lateinit var mViewPager: ViewPager

    /**
     * Wraps the Otto bus created in onCreate and replaced in displayView(0). onStart registers
     * this activity on its bus and onStop unregisters it.
     */
    lateinit var busWrapper: OttoBusWrapper
    /**
     * Set in onCreateOptionsMenu. If onChatStateChange runs before the menu exists, reading this
     * lateinit field throws; that method catches the exception and logs it.
     */
    lateinit var kitchenMenu: Menu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each service comes from the application's component after a cast to DaggerAppComponent;
        // a component of any other type makes the cast throw here.
        orderService = (AppData.getMainApplication().component as DaggerAppComponent).orderService
        mealService = (AppData.getMainApplication().component as DaggerAppComponent).mealService
        tableService = (AppData.getMainApplication().component as DaggerAppComponent).tableService
        userService = (AppData.getMainApplication().component as DaggerAppComponent).userService
        settingsService =
            (AppData.getMainApplication().component as DaggerAppComponent).settingsService
        menuService = (AppData.getMainApplication().component as DaggerAppComponent).menuService
        (AppData.getMainApplication().component as DaggerAppComponent).getRecordDbOperationService()
        (AppData.getMainApplication().component as DaggerAppComponent).getPrinterSelectionService()
        restaurantDataService =
            (AppData.getMainApplication().component as DaggerAppComponent).restaurantDataService
        // The print helper gets the order, user, table, restaurant and menu services plus the
        // printer selection helper, which covers everything printOrder is given access to.
        printerSelectionCloudHelper = PrinterSelectionCloudHelper()
        kitchenPrint = KitchenPrint(
            this,
            orderService,
            userService,
            tableService,
            restaurantDataService,
            menuService,
            printerSelectionCloudHelper
        )
        kitchenReportDialog = KitchenReportDialog(this, settingsService)
        kitchenOrderItemFirebaseRepository = KitchenOrderItemFirebaseRepository(settingsService)
        // The callback holds this activity and is passed to the chat actions.
        // onOptionsItemSelected and onCreateOptionsMenu later read the activity and settings
        // service back from those chat actions.
        val kitchenActivityCallback = KitchenActivityCallback(this)
        kitchenChatActions = KitchenChatActions(this, settingsService, kitchenActivityCallback)

        // Orientation is set before setContentView. When the screen is not set up for tablet use,
        // the kitchen order card size is fixed at 1.
        ScreenOrientationManager.setScreenOrientaion(this)
        if (!ScreenOrientationManager.isScreenSetForTablet) {
            AppData.setKitchenOrderCardSize(1)
        }

        setContentView(R.layout.activity_kitchen_user)

        navigationView = findViewById(R.id.navigation_view)
        toolbar = findViewById(R.id.toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)

        // Setup drawer view
        drawer = findViewById(R.id.drawer)
        // The toggle gets this activity twice, once as the activity and once as a context, along
        // with the drawer and toolbar it links.
        val activityDrawerToggle = ActivityDrawerToggle(
            this,
            this,
            drawer,
            toolbar
        )

        // Setup drawer listener
        drawer.addDrawerListener(activityDrawerToggle)
        activityDrawerToggle.syncState()
        // Drawer menu taps come back to onNavigationItemSelected, which maps them to displayView.
        navigationView.setNavigationItemSelectedListener(this)

        initCloudDataSync()
        // Each AppData observer list is cleared before this activity is added, so the activity
        // becomes its only member. onDestroy removes it again.
        val cloudSyncObservers = AppData.mCloudSyncObservers
        cloudSyncObservers.clear()
        cloudSyncObservers.add(this)

        initCloudDataSync()
        val cloudSyncActivityObservers = AppData.mCloudSyncActivityObservers
        cloudSyncActivityObservers.clear()
        cloudSyncActivityObservers.add(this)

        initCloudDataSync()
        val notificationWarnObservers = AppData.mNotificationWarnObservers
        notificationWarnObservers.clear()
        notificationWarnObservers.add(this)

        // Failures while building titles are logged and shown. mTabs can then hold fewer than
        // three entries, which the colorizer and getPageTitle index by position.
        try {
            val tabTitles = ArrayList<String>()
            tabTitles.add(LoginActivity.getStringResources().getString(R.string.openorders))
            tabTitles.add(LoginActivity.getStringResources().getString(R.string.completedorders))
            tabTitles.add(LoginActivity.getStringResources().getString(R.string.OrderState_Canceled))
            for (tabTitle in tabTitles) {
                // Every tab gets the same indicator color, so the colorizer below returns that one
                // value for positions 0 to 2.
                mTabs.add(SamplePagerItem(tabTitle, Color.rgb(13, 95, 145)))
            }
        } catch (ex: Throwable) {
            log.error("onCreate error. " + Util.getErrorAndShowMsg(ex, this))
        }

        val llTableSize = findViewById<LinearLayout>(R.id.llTableSize)
        val imgBtnTableSize = findViewById<ImageButton>(R.id.imgBtnTableSize)

        //set table size option only for Tablet
        if (!ScreenOrientationManager.isScreenSetForTablet) {
            // The table size row shows only when the screen is set up for tablet use; on phones it
            // is hidden, although its listeners below are still attached.
            llTableSize.visibility = View.GONE
        } else {
            llTableSize.visibility = View.VISIBLE
        }
        // Tapping the row runs ActivityClickListener, which clicks the image button; the table
        // size toggles the same way whichever of the two is tapped.
        llTableSize.setOnClickListener(ActivityClickListener(this))
        imgBtnTableSize.setOnClickListener(TableSizeClickListener(llTableSize))

        try {
            mViewPager = findViewById(R.id.view_pager_active_orders)
            // The adapter is built with the primary constructor, so it serves the kitchen's own
            // three tabs rather than another fragment's pages.
            adapter = KitchenFragmentPagerAdapter(this, supportFragmentManager)
            mViewPager.adapter = adapter
            // The listener's callbacks are all empty, so page changes trigger nothing here.
            mViewPager.setOnPageChangeListener(PageChangeListener())

            // Setup the viewpager for the custom tab layout:
            val slidingTabLayout =
                findViewById<SlidingTabLayout>(R.id.sliding_tabs_active_orders)
            slidingTabLayout.setViewPager(mViewPager)
            slidingTabLayout.setCustomTabColorizer(object : SlidingTabLayout.TabColorizer {
                override fun getIndicatorColor(position: Int): Int {
                    // The indicator color is looked up by tab position in mTabs, so the tab strip
                    // depends on the titles built above.
                    return mTabs[position].indicatorColor
                }
            })
        } catch (ex: Throwable) {
            log.error("onViewCreated error. " + Util.getErrorAndShowMsg(ex, this))
        }

        // The title icon and text live in the toolbar's root view. onBackPressed and displayView
        // reset the same two views when switching screens.
        val rootView = toolbar.rootView
        val imgView = rootView.findViewById<ImageView>(R.id.imgMenu)
        val txtTitle = rootView.findViewById<TextView>(R.id.txtTitle)
        imgView.background = ResourcesCompat.getDrawable(
            LoginActivity.getStringResources(),
            R.drawable.kitchen_title_icon,
            MainApplication.appContext.theme
        )
        txtTitle.text = LoginActivity.getStringResources().getString(R.string.kitchenorders)

        KitchenSamplePagerItem()

        // Replaces all kitchen observers with this activity so that kitchen changes reach
        // onDataChanged.
        val getKitchenObservers = AppData.getmKitchenObservers()
        getKitchenObservers.clear()
        getKitchenObservers.add(this)

        KitchenOrdersAdapter(orderService, mealService)
        getKitchenObservers.clear()
        getKitchenObservers.add(this)

        // Each activity instance gets its own bus. onConnectionStateChanged posts to it, and
        // registration follows onStart/onStop.
        val bus = Bus()
        busWrapper = OttoBusWrapper(bus)

        val vto = window.decorView.viewTreeObserver
        // The listener runs on every global layout pass and reapplies immersive mode to the root
        // view only while AppData enables it.
        vto.addOnGlobalLayoutListener {
            if (AppData.isImmerseModeEnable) {
                GuiUtil.enableImmerseMode(findViewById<View>(android.R.id.content).rootView)
            }
        }

        // Stores this instance in AppData; onDataChangedForPrinterPermission reads it back when
        // printing after a USB permission grant.
        AppData.setKitchenUserActivity(this@KitchenUserActivity)
        val voteHelper = VoteHelper(this@KitchenUserActivity)
        voteHelper.checkVoteDialogEnable()
    }

    // Cloud data sync setup that runs before each sync observer is registered
    private fun initCloudDataSync() {
        // Obtains the Firebase singletons, requests every listed service from the component,
        // builds a SubscriptionManagementService and runs the device sync setup before Firestore
        // settings are touched.
        FirebaseCrashlytics.getInstance()
        val firestore = FirebaseFirestore.getInstance()
        FirebaseDatabase.getInstance()
        val component = AppData.getMainApplication().component as DaggerAppComponent
        component.getMealService()
        component.getMealCategoryService()
        component.getCustomerService()
        component.getTableService()
        component.getOnlineSyncTableService()
        component.getRestaurantDataService()
        component.getPropertyService()
        component.getUserService()
        component.getSettingsService()
        component.getTableCategoryService()
        component.getRezervationService()
        component.getOrderService()
        component.getPocketOrderService()
        component.getCloudOperationService()
        component.getMenuService()
        component.getExpenseService()
        component.getPrinterSelectionService()
        component.getUnitTypeService()
        component.getSystemStatusService()
        component.getStockHistoryService()
        component.getPlayStoreManagerService()
        component.getUserLicenseService()
        SubscriptionManagementService()
        initCloudDevicesSync()
        // The Firestore settings are assigned last, after all the lookups above, and turn on local
        // persistence. onCreate calls this method three times and onResume once more.
        firestore.firestoreSettings =
            FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true).build()
    }

    /**
     * Obtains Firestore and Auth, requests the order and settings services and builds the cloud
     * operations sync service. It is called from initCloudDataSync and directly from onResume.
     */
    private fun initCloudDevicesSync() {
        FirebaseFirestore.getInstance()
        FirebaseAuth.getInstance()
        val component = AppData.getMainApplication().component as DaggerAppComponent
        component.getOrderService()
        component.getSettingsService()
        CloudOperationsFirebaseSyncServiceImp()
    }

    /**
     * Posts an InternetConnectionEvent carrying the new state to this activity's Otto bus on the
     * UI thread. The activity only receives its own posts between onStart and onStop, while it is
     * registered.
     */
    override fun onConnectionStateChanged(connected: Boolean?) {
        try {
            log.info("KitchenUserActivity onConnectionStateChanged > State =  $connected")
            runOnUiThread { busWrapper.bus.post(InternetConnectionEvent(connected!!)) }
        } catch (e: Throwable) {
            log.error("KitchenUserActivity onConnectionStateChanged > ERROR =  $e")
        }
    }

    /**
     * Scans running services for the OnlineSystemServiceForeground class name. It returns that
     * service's foreground flag on the first match and false when no match is found.
     */
    fun isMyForegroundServiceRunning(): Boolean
        {
            val manager =
                getSystemService(ACTIVITY_SERVICE) as ActivityManager
            // Int.MAX_VALUE as the limit asks for every running service the system will report.
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (OnlineSystemServiceForeground::class.java.name == service.service.className) {
                    return service.foreground
                }
            }
            return false
        }

    override fun onStart() {
        super.onStart()
        // Registration in onStart pairs with unregistration in onStop, so bus events reach this
        // activity only while it is started.
        busWrapper.bus.register(this)
    }

    override fun onStop() {
        // Unregistering before super.onStop mirrors the register call made after super.onStart.
        busWrapper.bus.unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        // Removes this activity from all eight observer lists. It was added to some in onCreate
        // and to the rest in onResume, so none keep a reference after destruction.
        AppData.mCloudSyncObservers.remove(this)
        AppData.mCloudSyncActivityObservers.remove(this)
        AppData.mNotificationWarnObservers.remove(this)
        AppData.getmKitchenObservers().remove(this)
        AppData.mCloudAdmonitionObservers.remove(this)
        AppData.mInternetConnectionObservers.remove(this)
        AppData.mChatObservers.remove(this)
        AppData.mKitchenActionObservers.remove(this)
        super.onDestroy()
    }

    override fun onResume() {
        log.info("im in KitchenUserActivity onResume")
        log.info("ServiceUserActivity startForegroundService -> OnlineSystemServiceForeground")
        val telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        val onlineServiceClass = DeviceUtils.generateOnlineServiceClass()
        // Starts the online service class chosen by DeviceUtils each time the activity resumes, so
        // a service stopped in the meantime is started again.
        ServiceUtil.getInstance().startMyService(this, onlineServiceClass)
        // The licence watch: expiry, order limit and debt checks on every minute's tick.
        startService(Intent(this, com.fenmeria.services.PaymentExpireService::class.java))

        // Cloud data operation setup that runs before the admonition observer is registered
        FirebaseCrashlytics.getInstance()
        val firestore = FirebaseFirestore.getInstance()
        FirebaseDatabase.getInstance()
        // Asks DeviceUtils to generate the device's unique ID before the service lookups and the
        // sync setup.
        DeviceUtils.getInstance(MainApplication.appContext).generateUniqueID()
        val component = AppData.getMainApplication().component as DaggerAppComponent
        component.getMealService()
        component.getMealCategoryService()
        component.getCustomerService()
        component.getTableService()
        component.getOnlineSyncTableService()
        component.getRestaurantDataService()
        component.getPropertyService()
        component.getUserService()
        component.getSettingsService()
        component.getTableCategoryService()
        component.getRezervationService()
        component.getOrderService()
        component.getPocketOrderService()
        component.getCloudOperationService()
        component.getMenuService()
        component.getExpenseService()
        component.getUnitTypeService()
        component.getStockHistoryService()
        component.getSystemStatusService()
        initCloudDevicesSync()
        firestore.firestoreSettings =
            FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true).build()
        // From here each observer list is again cleared and given only this activity. Because this
        // runs on every resume, a list another screen took over is reclaimed.
        val cloudAdmonitionObservers = AppData.mCloudAdmonitionObservers
        cloudAdmonitionObservers.clear()
        cloudAdmonitionObservers.add(this)

        OnlineSystemServiceForeground()
        val internetConnectionObservers = AppData.mInternetConnectionObservers
        internetConnectionObservers.clear()
        internetConnectionObservers.add(this)

        ChatDataService()
        val chatObservers = AppData.mChatObservers
        chatObservers.clear()
        chatObservers.add(this)

        // Registers this activity as a PrinterObserver on a newly built USBPrinter, so USB
        // permission results reach onDataChangedForPrinterPermission.
        USBPrinter().registerObserver(this)

        initCloudDataSync()
        val kitchenActionObservers = AppData.mKitchenActionObservers
        kitchenActionObservers.clear()
        kitchenActionObservers.add(this)

        // Vote helper setup
        component.getSettingsService()
        component.getSurveyService()
        component.getOrderService()
        FirebaseDatabase.getInstance()
        FirebaseAuth.getInstance()
        // Any vote prompt marked as still processing with the store is cleared when the kitchen
        // screen resumes.
        if (AppData.isVoteHelperPlayStoreProcessing) {
            AppData.isVoteHelperPlayStoreProcessing = false
        }

        super.onResume()
        // manageHeader runs after super.onResume on every resume, so the drawer header shows the
        // current user's photo, name and role.
        manageHeader()
    }

    /**
     * Builds the list of items to print from an order's new items compared against its previous
     * items, matched by item id. Matched items with unchanged quantity are dropped. Increases
     * print only the difference and decreases are dropped. Unmatched items print in full. Example:
     * new qty 5 against original 3 gives 2; new 2 against 3 gives -1 and is skipped; a new item
     * with no original prints its full quantity.
     */
    fun mergeOrderItemsForPrint(
        orderItemList: List<OrderItem>,
        originalOrderItemList: List<OrderItem>
    ): ArrayList<OrderItem> {
        val toBePrintOrderItemList = ArrayList<OrderItem>()
        var addingOrderItem: Boolean
        for (orderItem in orderItemList) {
            // Reset for each new item. Once a matching original marks the item as not printable, a
            // later match in the same scan never sets it back to true.
            addingOrderItem = true
            // Stays 0 when no original item has the same id, which the quantity choice below
            // treats as "print the whole quantity".
            var calculatedQty = 0
            for (originalOrderItem in originalOrderItemList) {
                if (orderItem.getItemId() == originalOrderItem.getItemId()) {
                    if (orderItem.getQuantity() != originalOrderItem.getQuantity()) {
                        calculatedQty = orderItem.getQuantity() - originalOrderItem.getQuantity()
                        if (calculatedQty < 0) {
                            addingOrderItem = false
                        }
                    } else {
                        addingOrderItem = false
                    }
                }
            }
            if (addingOrderItem) {
                // A new OrderItem receives the fields needed for printing, so the items in the
                // input lists are not modified.
                val orderItemToBePrint = OrderItem()
                orderItemToBePrint.setItemId(orderItem.getItemId())
                orderItemToBePrint.setOrderId(orderItem.getOrderId())
                orderItemToBePrint.setOrderItemId(orderItem.getOrderItemId())
                orderItemToBePrint.setItemHistoryId(orderItem.getItemHistoryId())
                orderItemToBePrint.setOrderItemOptionList(orderItem.getOrderItemOptionList())
                orderItemToBePrint.setOrderItemProductList(orderItem.getOrderItemProductList())
                // A non-zero value here can only be a positive difference, because negative
                // differences and equal quantities were already excluded above.
                if (calculatedQty != 0) {
                    orderItemToBePrint.setQuantity(calculatedQty)
                } else {
                    orderItemToBePrint.setQuantity(orderItem.getQuantity())
                }
                orderItemToBePrint.setCompleted(orderItem.getCompleted())
                orderItemToBePrint.setPrintable(orderItem.getPrintable())
                orderItemToBePrint.setIkram(orderItem.getIkram())
                orderItemToBePrint.setZayi(orderItem.getZayi())
                orderItemToBePrint.setPosition(orderItem.getPosition())
                orderItemToBePrint.setProfit(orderItem.getProfit())
                orderItemToBePrint.setPaidQuantity(orderItem.getPaidQuantity())
                orderItemToBePrint.setReadyQuantity(orderItem.getReadyQuantity())
                orderItemToBePrint.setProductOrigin(orderItem.getProductOrigin())
                orderItemToBePrint.setType(orderItem.getType())
                orderItemToBePrint.setType(orderItem.getType())
                toBePrintOrderItemList.add(orderItemToBePrint)
            }
        }
        return toBePrintOrderItemList
    }

    /**
     * Chooses whether the order prints from the cloud request type. Quick orders always print
     * enabled. Table orders follow AppData.isPrintEnableWhenOrderKitchen. Requested payments
     * always pass false. Payments follow AppData.isPrintEnableWhenPaymentKitchen. Any other type
     * makes no print call.
     */
    fun checkForPrint(order: Order, requestType: Int) {
        if (requestType == Constants.CloudRequestType.QUICKORDER_INSERT.code || requestType == Constants.CloudRequestType.QUICKORDER_UPDATE.code) {
            print(order, true)
        } else if (requestType == Constants.CloudRequestType.INSERT_TABLE_ORDER.code || requestType == Constants.CloudRequestType.UPDATE_TABLE_ORDER.code) {
            print(order, AppData.isPrintEnableWhenOrderKitchen)
        } else if (requestType == Constants.CloudRequestType.REQUESTEDPAYMENT.code) {
            val hasShownSubscriptionWarning = AppData.hasShownSubscriptionWarning
            print(order, false)
        } else if (requestType == Constants.CloudRequestType.PAYMENT.code) {
            print(order, AppData.isPrintEnableWhenPaymentKitchen)
        }
    }

    /**
     * Each call creates its own single-thread executor and shuts it down in the finally block once
     * the task ends. Printing therefore never runs on the caller's thread, and failures are only
     * logged.
     */
    fun print(order: Order, printEnabled: Boolean) {
        val kitchenPrint = this.kitchenPrint
        val executor = Executors.newSingleThreadExecutor()
        executor.submit {
            try {
                kitchenPrint.printOrder(order, printEnabled)
            } catch (ex: Throwable) {
                log.error("KitchenUserActivity print error. $ex")
            } finally {
                executor.shutdown()
            }
        }
    }

    companion object {
        /**
         * Shared logger for this class; the nested listeners and chat code also log through their
         * own loggers.
         */
        val log = LoggerFactory.getLogger(KitchenUserActivity::class.java)

        private val crashlytics = FirebaseCrashlytics.getInstance()
    }

    /**
     * Updates every attached kitchen tab in place. For each tab it decides whether the order
     * belongs there, caches its items, then replaces, inserts or removes the order in that tab's
     * adapter list before notifying it. When no tab could be updated, or the order or its items
     * are null, the whole pager is notified instead.
     */
    override fun onDataChanged(order: Order?, orderItemList: List<OrderItem?>?) {
        var updatedInPlace = false
        if (order != null && orderItemList != null) {
            for (fragment in supportFragmentManager.fragments) {
                if (fragment is KitchenSamplePagerItem) {
                    val kitchenOrdersAdapter = fragment.kitchenOrdersAdapter
                    // A tab is updated only when it is attached, has a view and an adapter, and
                    // has a non-negative tab index; otherwise it is skipped and may leave the
                    // fallback refresh below to run.
                    if (fragment.isAdded && fragment.view != null && kitchenOrdersAdapter != null && fragment.tabIndex >= 0) {
                        val orderState = order.getOrderState()
                        // the canceled tab only shows deleted orders
                        var belongsToTab = orderState == Constants.OrderState.DELETED.code
                        if (fragment.tabIndex != 2) {
                            // Tabs 0 and 1 take an order that is not deleted and contains kitchen
                            // meals. It must also be either not a table or pocket order, or not in
                            // the completed or on-delivery state. Example: a table order in
                            // ORDER_COMPLETED state is excluded from both tabs even if its meals
                            // are still open.
                            belongsToTab = if (!belongsToTab
                                && (order.getOrderType() != Constants.OrderType.TABLE_ORDER.code
                                        && order.getOrderType() != Constants.OrderType.POCKET_ORDER.code
                                        || orderState != Constants.OrderState.ORDER_COMPLETED.code
                                        && orderState != Constants.OrderState.ONDELIVERY.code)
                                && fragment.hasKitchenMeals(orderItemList)
                            ) {
                                val kitchenOrderCompleted = fragment.isKitchenOrderCompleted(orderItemList)
                                // Tab 1 keeps orders whose kitchen part is completed and tab 0
                                // keeps the rest, so a qualifying order sits in exactly one of
                                // them.
                                if (fragment.tabIndex != 1) !kitchenOrderCompleted else kitchenOrderCompleted
                            } else {
                                false
                            }
                        }
                        val orderList = kitchenOrdersAdapter.orderList
                        val preloadedOrderItemMap = kitchenOrdersAdapter.preloadedOrderItemMap
                        // The adapter's preloaded item map receives the new items under the order
                        // id, even when the order is leaving this tab.
                        preloadedOrderItemMap?.put(order.getId(), orderItemList)
                        var orderIndex = -1
                        for (index in 0 until orderList.size) {
                            if (orderList[index].getId() == order.getId()) {
                                orderIndex = index
                                break
                            }
                        }
                        if (belongsToTab) {
                            if (orderIndex >= 0) {
                                orderList[orderIndex] = order
                            } else {
                                // keep the list sorted by order id
                                var insertIndex = 0
                                // Finds the first position whose id is not smaller than the new
                                // order's id, keeping the list in ascending id order. Example: ids
                                // [3, 7, 9] and new id 8 stop at index 2, giving [3, 7, 8, 9].
                                while (insertIndex < orderList.size && orderList[insertIndex].getId() < order.getId()) {
                                    insertIndex++
                                }
                                orderList.add(insertIndex, order)
                            }
                        } else if (orderIndex >= 0) {
                            // An order that no longer belongs to this tab is removed if it was
                            // listed; one that was never listed is left alone.
                            orderList.removeAt(orderIndex)
                        }
                        kitchenOrdersAdapter.notifyDataSetChanged()
                        updatedInPlace = true
                    }
                }
            }
        }
        // Fallback refresh for the case where no tab list was touched. For the kitchen's own tabs
        // the adapter's getItemPosition keeps existing pages.
        if (!updatedInPlace && mViewPager.adapter != null) {
            mViewPager.adapter!!.notifyDataSetChanged()
        }
    }

    override fun onDataChangedForPrinterPermission(printerData: String?) {
        // Hands the printer data to USBPrinter with the activity stored in AppData during
        // onCreate, so printing continues once the USB permission is granted.
        USBPrinter.printAfterPermissionGranted(AppData.getKitchenUserActivity(), printerData)
    }

    /**
     * Shows the notification warning when notifications are not allowed and more than 15 minutes
     * have passed since it was last shown. This happens only if the "dontShowNotificationDialog"
     * setting is missing or "NO"; "YES" or any other value shows nothing.
     */
    override fun onNotificationCreatedFromCloudOperation() {
        if (settingsService.getValue("dontShowNotificationDialog") != null) {
            if (settingsService.getValue("dontShowNotificationDialog") == "NO") {
                val diffSeconds: Long =
                    System.currentTimeMillis() - AppData.getIsNotificationAllowdDialogTimer()
                if (!checkIsNotificationAllowd()) {
                    // The difference is in milliseconds: 15 * 60 * 1000 = 900,000 ms, i.e. 15
                    // minutes. The timer is reset before the dialog opens, so repeated cloud
                    // events within that window do not show it again.
                    if (diffSeconds > 15 * 60 * 1000) {
                        AppData.setIsNotificationAllowdDialogTimer(
                            System.currentTimeMillis()
                        )
                        showNotificationWarningDialog(Constants.NotificationWarnAction.CLOUD_OP_NOTIFICATION.description)
                    }
                }
            }
        } else {
            val diffSeconds: Long =
                System.currentTimeMillis() - AppData.getIsNotificationAllowdDialogTimer()
            if (!checkIsNotificationAllowd()) {
                if (diffSeconds > 15 * 60 * 1000) {
                    AppData.setIsNotificationAllowdDialogTimer(
                        System.currentTimeMillis()
                    )
                    showNotificationWarningDialog(Constants.NotificationWarnAction.CLOUD_OP_NOTIFICATION.description)
                }
            }
        }
    }

    /**
     * Shows the non-cancelable cloud connection dialog, whose checkbox mirrors and updates the
     * "never show again" setting. Only the OK button closes it.
     */
    override fun onOperationProcessed() {
        log.info("KitchenUserActivity onOperationProcessed (no Internet Connection)")
        try {
            val alertDialogCloud = AlertDialog.Builder(this@KitchenUserActivity)
            val dialogView =
                LayoutInflater.from(this@KitchenUserActivity)
                    .inflate(R.layout.dialog_cloud_connection_admonition, null)
            alertDialogCloud.setView(dialogView)
            val cloudConnectionDialog = alertDialogCloud.create()
            val neverShowAgain =
                settingsService.getValue("CLOUD_CONNECTION_DIALOG_NEVER_SHOW_AGAIN")
            val cbxdontShowAgainCloudDialog =
                dialogView.findViewById<CheckBox>(R.id.checkbox_never_show_again)
            // parseBoolean yields true only for "true" in any letter case, so a missing or other
            // stored value leaves the box unchecked.
            cbxdontShowAgainCloudDialog.isChecked = java.lang.Boolean.parseBoolean(neverShowAgain)
            val btnOk = dialogView.findViewById<Button>(R.id.btnOk)

            // bundan sonra bir daha gosterme secilirse artik bu mesaj gosterilmesin diye
            cbxdontShowAgainCloudDialog.setOnCheckedChangeListener(
                CompoundButton.OnCheckedChangeListener { _, isChecked: Boolean ->
                    settingsService.insertOrUpdate(
                        "CLOUD_CONNECTION_DIALOG_NEVER_SHOW_AGAIN",
                        isChecked.toString()
                    )
                })
            // dialog close
            btnOk.setOnClickListener(OkClickListener(cloudConnectionDialog))
            cloudConnectionDialog.setCancelable(false)
            cloudConnectionDialog.show()
        } catch (ex: Exception) {
            log.info("KitchenUserActivity onOperationProcessed *showDialog ERROR -> " + ex.cause)
            // On failure the shared "admonition showing" flag is cleared, so another admonition
            // can be shown later.
            AppData.isShowingCloudOperationInternetConnectionAdmonition.set(false)
        }
    }

    /**
     * Looks at the order's latest edit history entry. If that entry is anything but a partial
     * payment, the order's items are loaded from Firebase and printed for the given request type.
     * A partial payment that completed the order prints as a PAYMENT request. Any other partial
     * payment does nothing.
     */
    override fun onDataChangedFromCloud(
        orderItem: Order?,
        orderItemList: Order?,
        requestType: Int
    ) {
        try {
            val orderEditHistory = orderService.getOrderEditHistoryList(
                orderItem
            )
            // An empty history makes this index -1, which throws; the exception is caught and
            // logged below, and nothing prints.
            val lastEditHistory = orderEditHistory[orderEditHistory.size - 1]
            log.info("ServiceUserActivity onDataChangedFromCloud -> LastEditHistory -> $lastEditHistory")
            if (lastEditHistory.getDetailCode() != Constants.OrderDetailCode.PARTIAL_PAID.code) {
                val orderIdParam: Long = orderItem!!.getId()
                kitchenOrderItemFirebaseRepository.getOrderItemListFB(
                    orderIdParam,
                    OrderItemsLoadedCallback(
                        this@KitchenUserActivity, orderItem, orderItemList, requestType
                    ) { checkForPrint(orderItem, requestType) }
                )
            } else if (lastEditHistory.getDetailCode() == Constants.OrderDetailCode.PARTIAL_PAID.code
                && orderItem!!.getOrderState() == Constants.OrderState.ORDER_COMPLETED.code
            ) {
                val orderIdParam: Long = orderItem.getId()
                // The request type is replaced with PAYMENT, so whether this prints follows
                // AppData.isPrintEnableWhenPaymentKitchen.
                val requestTypeParam: Int = Constants.CloudRequestType.PAYMENT.getCode()
                kitchenOrderItemFirebaseRepository.getOrderItemListFB(
                    orderIdParam,
                    OrderItemsLoadedCallback(
                        this@KitchenUserActivity,
                        orderItem,
                        orderItemList,
                        requestTypeParam
                    ) { checkForPrint(orderItem, requestTypeParam) }
                )
            }
        } catch (ex: Throwable) {
            log.error("ServiceUserActivity createQuickList -> Hata : $ex")
        }
    }

    /**
     * For the order table, loads the order and its items and updates the tabs in place. A missing
     * order or a failure refreshes the whole pager instead. A system status change restarts this
     * screen with its own intent; other table names are ignored.
     */
    override fun onDataChangedFromCloudSync(id: Long, tableName: String) {
        if (tableName == Constants.TableName.ORDER.description) {
            try {
                val order = orderService.getOrder(id)
                val orderItemList = orderService.getOrderItemListByOrderId(id)
                if (order != null) {
                    onDataChanged(order, orderItemList)
                    return
                }
                mViewPager.adapter?.notifyDataSetChanged()
            } catch (ex: Throwable) {
                log.error("KitchenUserActivity could not update cloud-synced order card $id", ex)
                mViewPager.adapter?.notifyDataSetChanged()
            }
        } else if (tableName == Constants.TableName.SYSTEM_STATUS.description) {
            val restartIntent = intent
            // finish() followed by startActivity with the same intent rebuilds the activity from
            // onCreate.
            finish()
            startActivity(restartIntent)
        }
    }

    /**
     * Restores the orders view and its title, then pops one fragment back-stack entry if there is
     * one. Only when the back stack is empty does the default back action run and leave the
     * screen.
     */
    override fun onBackPressed() {
        log.info("KitchenUserActivity onBackPressed")
        val layoutKitchenSummayBar =
            findViewById<View>(R.id.layout_kitchen_summary_bar)
        val layoutKitchenViewPager =
            findViewById<View>(R.id.layout_kitchen_viewpager)
        val frameLayout = findViewById<View>(R.id.fragment_container)
        layoutKitchenSummayBar?.visibility = View.VISIBLE
        layoutKitchenViewPager?.visibility = View.VISIBLE
        frameLayout?.visibility = View.GONE
        val rv = toolbar.rootView
        val imgMenu = rv.findViewById<ImageView>(R.id.imgMenu)
        val txtTitle = rv.findViewById<TextView>(R.id.txtTitle)
        if (imgMenu != null) {
            imgMenu.background = ResourcesCompat.getDrawable(
                LoginActivity.getStringResources(), R.drawable.kitchen_title_icon,
                MainApplication.appContext.theme
            )
        }
        if (txtTitle != null) {
            txtTitle.text = LoginActivity.getStringResources().getString(R.string.kitchenorders)
        }
        val fragmentManager = supportFragmentManager
        // The expression is true exactly when the back stack holds at least one entry.
        if ((if (fragmentManager.backStackEntryCount > 0) fragmentManager.backStackEntryCount else 0) > 0) {
            fragmentManager.popBackStack()
            if (AppData.isImmerseModeEnable) {
                GuiUtil.enableImmerseMode(findViewById<View>(android.R.id.content).rootView)
            }
            return
        }
        if (AppData.isImmerseModeEnable) {
            GuiUtil.enableImmerseMode(findViewById<View>(android.R.id.content).rootView)
        }
        super.onBackPressed()
    }

    /**
     * Fills the drawer header from the Firebase user and the local user record, timing the work
     * for the log. Without a signed-in Firebase user the user row is hidden.
     */
    fun manageHeader() {
        val totalTime: Long = System.currentTimeMillis()
        val headerLayout = navigationView.getHeaderView(0)
        val imgProfile =
            headerLayout.findViewById<CircleImageView>(R.id.imgProfile)
        val txtName = headerLayout.findViewById<TextView>(R.id.txtName)
        val txtMail = headerLayout.findViewById<TextView>(R.id.txtMail)
        val txtPremium = headerLayout.findViewById<TextView>(R.id.txtpremiumInfo)
        txtPremium.visibility = View.GONE
        val userLL = headerLayout.findViewById<RelativeLayout>(R.id.lluser)
        val mAuth = FirebaseAuth.getInstance()
        if (mAuth.currentUser != null) {
            val photoUrl = mAuth.currentUser!!.photoUrl
            if (photoUrl != null) {
                // With a photo URL, Glide loads the photo into the round image; otherwise the
                // default account icon is shown.
                Glide.with(this).load(photoUrl.toString()).into(imgProfile)
            } else {
                imgProfile.setImageResource(R.drawable.account_icon)
            }
            userLL.setOnClickListener(ActivityClickListener(this))
            // The name and role come from the local user record for AppData's current user; if
            // that lookup returns null, the texts are left unchanged.
            val user = userService.getUser(AppData.user.getId())
            if (user != null) {
                txtName.text = user.username
                if (AppData.isDevUser) {
                    // Developer users get a second line under the role.
                    txtMail.text = """${user.role}
(DEV MODE)"""
                } else txtMail.text = user.role
            }
        } else {
            userLL.visibility = View.GONE
        }
        log.info("alex manageHeader" + (System.currentTimeMillis() - totalTime) + "ms")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val mi = ActivityManager.MemoryInfo()
        val activityManager =
            getSystemService(ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(mi)
        // 0x100000 is 1,048,576 bytes, so this is available memory in megabytes; for example
        // 2,147,483,648 bytes gives 2048.0.
        val availableMegs = (mi.availMem / 0x100000L).toDouble()
        if (AppData.isImmerseModeEnable) {
            GuiUtil.enableImmerseMode(findViewById<View>(android.R.id.content).rootView)
        }
        val memoryInfoString = "Bellek Durumu $availableMegs"
        log.info(memoryInfoString)
        try {
            // Report shows the report dialog, About opens view 3 and Help opens view 12. Both chat
            // ids open the chat screen. The disconnected cloud icon lists cloud operations and the
            // connected icon shows an information alert. Unknown ids are logged and passed to the
            // default handler.
            if (item.itemId == R.id.main_menu_action_item_report_bug) {
                log.info("main_menu_action_item_report_bug selected.")
                kitchenReportDialog.show()
                return true
            } else if (item.itemId == R.id.main_menu_action_item_about) {
                displayView(3)
                return true
            } else if (item.itemId == R.id.main_menu_action_item_help) {
                displayView(12)
                return true
            } else if (item.itemId == R.id.main_menu_action_chat) {
                val activity = kitchenChatActions.activity
                GuiUtil.openChatActivity(activity, kitchenChatActions.settingsService)
                return true
            } else if (item.itemId == R.id.main_menu_action_item_chat) {
                val activity = kitchenChatActions.activity
                GuiUtil.openChatActivity(activity, kitchenChatActions.settingsService)
                return true
            } else if (item.itemId == R.id.main_menu_cloud_no_connection_icon) {
                val fragm = CloudOperationList()
                val fmgr = supportFragmentManager
                val ft = fmgr.beginTransaction()
                fragm.show(ft, "CLOUD_OPERATION_LIST")
                return true
            } else if (item.itemId == R.id.main_menu_cloud_connected_icon) {
                val msg = LoginActivity.getStringResources().getString(R.string.userDataSystem)
                GuiUtil.showAlert(this, msg)
                return true
            } else {
                log.error("UNHANDELED itemId(" + item.itemId + ")")
            }
            return super.onOptionsItemSelected(item)
        } catch (ex: Throwable) {
            log.error("onOptionsItemSelected error. " + Util.getErrorAndShowMsg(ex, this))
            // Any error is logged and shown, and the item is reported as not handled.
            return false
        }
    }

    /**
     * Inflates the kitchen menu, shows the chat item with the new-message icon when unread
     * messages exist, updates the network icon and keeps the menu for onChatStateChange. It always
     * returns true, so the menu is shown even after an error.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        try {
            getMenuInflater().inflate(R.menu.kitchen, menu)
            val chatItem = menu.findItem(R.id.main_menu_action_item_chat)
            if (AppData.notReadMessageList.size > 0) {
                chatItem.isVisible = true
                // new chat message icon
                chatItem.setIcon(R.drawable.menu_new_chat_message_icon)
                // The new-message dialog offers to open the chat now or later. Choosing later sets
                // the flag, so later menu builds skip the dialog.
                if (!GuiUtil.isNewMessageIndicationLater) {
                    GuiUtil.showNewMessageDialog(
                        kitchenChatActions.activity,
                        {
                            GuiUtil.openChatActivity(
                                kitchenChatActions.activity,
                                kitchenChatActions.settingsService
                            )
                        },
                        { GuiUtil.isNewMessageIndicationLater = true }
                    )
                }
            } else {
                chatItem.isVisible = false
            }
            GuiUtil.updateNetworkIcon(menu)
            this.kitchenMenu = menu
        } catch (ex: Throwable) {
            val msg = "onCreateOptionsMenu error. " + Util.getErrorAndShowMsg(ex, this)
            log.error(msg)
        }

        return true
    }

    /**
     * On Android 13 and above, checks the runtime notification permission; on older versions, asks
     * NotificationManagerCompat whether the app's notifications are enabled.
     */
    fun checkIsNotificationAllowd(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permission = "android.permission.POST_NOTIFICATIONS"
            val result = checkSelfPermission(permission)
            if (result == PackageManager.PERMISSION_GRANTED) {
                // notification permission is granted
                return true
            } else {
                // notification permission is denied
                return false
            }
        } else {
            return NotificationManagerCompat.from(this).areNotificationsEnabled()
        }
    }

    /**
     * Shows or hides the chat menu item from the unread message count. With unread messages it
     * also lets the chat actions decide on a notification warning.
     */
    override fun onChatStateChange(messageSize: Int) {
        val chatLog = KitchenChatActions.log
        chatLog.info("ServiceUserService -> onChatStateChange,  messageSize ->  $messageSize")
        try {
            val chatItem = kitchenMenu.findItem(R.id.main_menu_action_item_chat)
            if (AppData.notReadMessageList.size > 0) {
                chatItem.isVisible = true
                // new chat message icon
                chatItem.setIcon(R.drawable.menu_new_chat_message_icon)
                kitchenChatActions.showNotificationWarningIfNeeded()
            } else {
                chatItem.isVisible = false
            }
        } catch (e: Exception) {
            chatLog.error("ServiceUserService -> onChatStateChange,  MenuItem olusturulmadi  -> " + e.message)
        }
    }

    /**
     * Opens the notification warning and first stores "NO" for the don't-show setting, so the
     * setting stays "NO" unless the checkbox is ticked. The dialog cannot be canceled and closes
     * through its two buttons.
     */
    fun showNotificationWarningDialog(content: String) {
        settingsService.insertOrUpdate(
            "dontShowNotificationDialog",
            "NO"
        )
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        val inflater = this.layoutInflater
        val dialogView =
            inflater.inflate(R.layout.dialog_notification_warning, null)
        builder.setView(dialogView)
        val txtTitle = dialogView.findViewById<TextView>(R.id.txtMessage)
        val btnSettings = dialogView.findViewById<Button>(R.id.btn_settings)
        val btnOk = dialogView.findViewById<Button>(R.id.btn_ok)
        val cbxDontShowAgain =
            dialogView.findViewById<CheckBox>(R.id.cbxdontShowAgain)
        btnSettings.text = LoginActivity.getStringResources().getString(R.string.Option_Settings)
        btnOk.text = LoginActivity.getStringResources().getString(R.string.ok)
        // Only the chat notification action gets the chat wording; every other content string,
        // including the cloud operation action, gets the cloud operation wording.
        if (content == Constants.NotificationWarnAction.CHAT_NOTIFICATION.description) {
            txtTitle.text = LoginActivity.getStringResources().getString(R.string.notification_warn_dialog)
        } else {
            txtTitle.text = LoginActivity.getStringResources().getString(R.string.cloud_op_notification_warn_dialog)
        }
        val cloudConnectionDialog = builder.create()
        cloudConnectionDialog.setCancelable(false)

        // Each checkbox change writes "YES" or "NO"; onNotificationCreatedFromCloudOperation shows
        // the dialog again only while the value is "NO" or missing.
        cbxDontShowAgain.setOnCheckedChangeListener { _, _ ->
            val isChecked = cbxDontShowAgain.isChecked
            if (isChecked) {
                settingsService.insertOrUpdate(
                    "dontShowNotificationDialog",
                    "YES"
                )
            } else {
                settingsService.insertOrUpdate(
                    "dontShowNotificationDialog",
                    "NO"
                )
            }
        }
        // dialog -> settings
        btnSettings.setOnClickListener {
            cloudConnectionDialog.dismiss()
            val intent = Intent()
            // Android 8.0 and above open the app's notification settings with the package extra;
            // earlier versions open the app details page through a package: URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:$packageName")
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:$packageName")
            } else {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:$packageName")
            }
            startActivity(intent)
        }
        // dialog close
        btnOk.setOnClickListener { cloudConnectionDialog.dismiss() }
        cloudConnectionDialog.show()
    }

    /**
     * Switches the content area by view id. 0 restores the order tabs, 2 shows settings, 3 shows
     * about and 12 shows help; any other id falls back to 0. Fragments for 2, 3 and 12 replace the
     * fragment container and go on the back stack, so back returns to the orders view.
     */
    fun displayView(viewId: Int) {
        var fragment: Fragment? = null
        var pFragment: KitchenSettingsFragment? = null
        val layoutKitchenSummayBar =
            findViewById<View>(R.id.layout_kitchen_summary_bar)
        val layoutKitchenViewPager =
            findViewById<View>(R.id.layout_kitchen_viewpager)
        val frameLayout = findViewById<View>(R.id.fragment_container)
        val rv = toolbar.rootView
        val imgMenu = rv.findViewById<ImageView>(R.id.imgMenu)
        val txtTitle = rv.findViewById<TextView>(R.id.txtTitle)
        try {
            when (viewId) {

                0 -> {
                    layoutKitchenSummayBar.visibility = View.VISIBLE
                    layoutKitchenViewPager.visibility = View.VISIBLE
                    frameLayout.visibility = View.GONE
                    imgMenu.background =
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(),
                            R.drawable.kitchen_title_icon,
                            MainApplication.appContext.theme
                        )
                    txtTitle.text = LoginActivity.getStringResources().getString(R.string.kitchenorders)
                    try {
                        val tabTitles = ArrayList<String>()
                        tabTitles.add(LoginActivity.getStringResources().getString(R.string.openorders))
                        tabTitles.add(LoginActivity.getStringResources().getString(R.string.completedorders))
                        tabTitles.add(LoginActivity.getStringResources().getString(R.string.OrderState_Canceled))
                        // The tabs are cleared before the titles are added again, so repeated
                        // calls keep exactly three entries.
                        mTabs.clear()
                        for (tabTitle in tabTitles) {
                            mTabs.add(SamplePagerItem(tabTitle, Color.rgb(13, 95, 145)))
                        }
                        mViewPager = findViewById(R.id.view_pager_active_orders)
                        // A new adapter and a new bus are built each time the orders view is
                        // chosen. The bus is replaced while the activity may still be registered
                        // on the old one.
                        adapter = KitchenFragmentPagerAdapter(this, supportFragmentManager)
                        mViewPager.adapter = adapter
                        mViewPager.setOnPageChangeListener(PageChangeListener())

                        // Setup the viewpager for the custom tab layout:
                        val slidingTabLayout =
                            findViewById<SlidingTabLayout>(R.id.sliding_tabs_active_orders)
                        slidingTabLayout.setViewPager(mViewPager)
                        slidingTabLayout.setCustomTabColorizer(object : SlidingTabLayout.TabColorizer {
                            override fun getIndicatorColor(position: Int): Int {
                                return mTabs[position].indicatorColor
                            }
                        })
                        val llTableSize = findViewById<LinearLayout>(R.id.llTableSize)
                        val imgBtnTableSize = findViewById<ImageButton>(R.id.imgBtnTableSize)

                        //set table size option only for Tablet
                        if (!ScreenOrientationManager.isScreenSetForTablet) {
                            llTableSize.visibility = View.GONE
                        } else {
                            llTableSize.visibility = View.VISIBLE
                        }
                        llTableSize.setOnClickListener(ActivityClickListener(this))
                        imgBtnTableSize.setOnClickListener(TableSizeClickListener(llTableSize))

                        KitchenSamplePagerItem()
                        val getKitchenObservers = AppData.getmKitchenObservers()
                        getKitchenObservers.clear()
                        getKitchenObservers.add(this)
                        KitchenOrdersAdapter(orderService, mealService)
                        getKitchenObservers.clear()
                        getKitchenObservers.add(this)
                        val bus = Bus()
                        busWrapper = OttoBusWrapper(bus)
                    } catch (ex: Throwable) {
                        log.error("displayView Orders setup error. " + Util.getErrorAndShowMsg(ex, this))
                    }
                }

                2 -> {
                    // Settings and help set the app screen state to NONE first.
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    pFragment = KitchenSettingsFragment()
                    imgMenu.background =
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), R.drawable.settings_kitchen,
                            MainApplication.appContext.theme
                        )
                    txtTitle.text = LoginActivity.getStringResources().getString(R.string.Option_Settings)
                    layoutKitchenSummayBar.visibility = View.GONE
                    layoutKitchenViewPager.visibility = View.GONE
                    frameLayout.visibility = View.VISIBLE
                }

                3 -> {
                    fragment = AboutFragment()
                    imgMenu.background = ResourcesCompat.getDrawable(
                        LoginActivity.getStringResources(),
                        R.drawable.about,
                        MainApplication.appContext.theme
                    )
                    txtTitle.text = LoginActivity.getStringResources().getString(R.string.Option_About)
                    layoutKitchenSummayBar.visibility = View.GONE
                    layoutKitchenViewPager.visibility = View.GONE
                    frameLayout.visibility = View.VISIBLE
                }

                12 -> {
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    fragment = HelpFragment()
                    imgMenu.background = ResourcesCompat.getDrawable(
                        LoginActivity.getStringResources(),
                        R.drawable.help,
                        MainApplication.appContext.theme
                    )
                    txtTitle.text = LoginActivity.getStringResources().getString(R.string.Option_Help)
                    val bundle = Bundle()
                    bundle.putBoolean("state", true)
                    // Opening help logs a Firebase Analytics event with the state flag set to
                    // true.
                    FirebaseAnalytics.getInstance(this@KitchenUserActivity.applicationContext)
                        .logEvent("cashRegister_help", bundle)
                    layoutKitchenSummayBar.visibility = View.GONE
                    layoutKitchenViewPager.visibility = View.GONE
                    frameLayout.visibility = View.VISIBLE
                }

                else -> {
                    // Unknown ids show the orders view and return early, skipping the fragment
                    // transaction below.
                    displayView(0)
                    return
                }
            }
            // Case 0 leaves both fragment variables null, so showing the orders view never touches
            // the back stack.
            if (fragment != null || pFragment != null) {
                try {
                    val fragmentManager = supportFragmentManager
                    if (fragment != null) {
                        val ft = fragmentManager.beginTransaction()
                        ft.replace(R.id.fragment_container, fragment, null)
                        ft.addToBackStack(null)
                        ft.commit()
                    } else {
                        val ft = fragmentManager.beginTransaction()
                        // The settings fragment is added with the "preferenceFragment" tag, which
                        // the other fragments do not get.
                        ft.replace(R.id.fragment_container, pFragment!!, "preferenceFragment")
                        ft.addToBackStack(null)
                        ft.commit()
                    }
                } catch (ex: Throwable) {
                    log.error("onCreateView error. " + Util.getErrorAndShowMsg(ex, this))
                }
            }
        } catch (ex: Throwable) {
            log.error("displayView error. " + Util.getErrorAndShowMsg(ex, this))
        }
    }

    /**
     * Settings opens view 2 and Orders opens view 0; other drawer items only close the drawer.
     * Returning true shows the tapped item as selected.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.menu_settings) {
            displayView(2)
        } else if (menuItem.itemId == R.id.menu_orders) {
            displayView(0)
        }
        drawer.closeDrawers()
        return true
    }

    /**
     * Switches AppData's kitchen table size between 1 and 0. Size 1 gives the row the accent
     * background and 0 removes it; any value other than 1 counts as 0 and is set to 1.
     */
    private class TableSizeClickListener(private val llTableSize: View) : View.OnClickListener {
        override fun onClick(view: View) {
            if (AppData.getKitchenTableSize() == 1) {
                AppData.setKitchenTableSize(0)
                llTableSize.background = null
            } else {
                llTableSize.background = ResourcesCompat.getDrawable(
                    LoginActivity.getStringResources(),
                    R.drawable.bg_btn_accent,
                    MainApplication.appContext.theme
                )
                AppData.setKitchenTableSize(1)
            }
        }
    }

    /**
     * Each of the four current-user sync names starts a logout on the UI thread with that same
     * name as the reason, unless isAlerted is set. Other sync names are ignored.
     */
    override fun onDataChangedFromCloudSync(syncName: String) {
        if (syncName == "CurrentUserSyncUpdate") {
            if (!isAlerted) {
                runOnUiThread {
                    Util.logoutEvents(
                        this@KitchenUserActivity,
                        "CurrentUserSyncUpdate"
                    )
                }
            }
        } else if (syncName == "CurrentUserSyncDelete") {
            if (!isAlerted) {
                runOnUiThread {
                    Util.logoutEvents(
                        this@KitchenUserActivity,
                        "CurrentUserSyncDelete"
                    )
                }
            }
        } else if (syncName == "CurrentUserSyncUpdateMailChanged") {
            if (!isAlerted) {
                runOnUiThread {
                    Util.logoutEvents(
                        this@KitchenUserActivity,
                        "CurrentUserSyncUpdateMailChanged"
                    )
                }
            }
        } else if (syncName == "CurrentUserSyncDeleteMailLogged") {
            if (!isAlerted) {
                runOnUiThread {
                    Util.logoutEvents(
                        this@KitchenUserActivity,
                        "CurrentUserSyncDeleteMailLogged"
                    )
                }
            }
        }
    }

    /**
     * Shared click handler for the drawer's user row and the table size row, telling them apart by
     * view id.
     */
    private class ActivityClickListener(private val kitchenUserActivity: KitchenUserActivity) : View.OnClickListener {
        override fun onClick(view: View?) {
            if (view?.id == R.id.lluser) {
                GuiUtil.showAlert(
                    kitchenUserActivity,
                    LoginActivity.getStringResources().getString(R.string.userDataSystem)
                )
                return
            } else if (view?.id == R.id.llTableSize) {
                val btnLargeFontOfKitchenTables = kitchenUserActivity.findViewById<ImageButton>(
                    R.id.imgBtnTableSize
                )
                // Clicking the image button runs TableSizeClickListener, so both the row and its
                // button toggle the same setting.
                btnLargeFontOfKitchenTables.callOnClick()
            }
        }
    }

    /**
     * Closes the dialog it was built with; a null dialog is ignored.
     */
    private class OkClickListener(private val cloudConnectionDialog: AlertDialog?) : View.OnClickListener {
        override fun onClick(view: View) {
            cloudConnectionDialog?.dismiss()
        }
    }

    /**
     * Set on the pager but does nothing; tab state is kept by the adapter and mTabs instead.
     */
    private class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * One tab's title and indicator color.
     */
    class SamplePagerItem(val title: String, val indicatorColor: Int)

    /**
     * Serves either the kitchen's own three tabs (primary constructor, no host fragment) or the
     * tabs of a host fragment (secondary constructor). Every override checks which mode it is in
     * before choosing pages, counts and titles.
     */
    class KitchenFragmentPagerAdapter(
        private var mContext: Context,
        fm: FragmentManager
    ) : FragmentPagerAdapter(fm) {

        /**
         * The screen whose pages this adapter serves when a fragment builds it, with its pager type
         * (1 orders review, 2 meal categories, 4 change table, 5 merge table); null for the
         * kitchen's own three tabs.
         */
        private var fragment: Fragment? = null
        private var type = 0

        /**
         * Takes its context from the host fragment, which must therefore already be attached.
         */
        constructor(fragment: Fragment, fm: FragmentManager, type: Int) : this(fragment.requireContext(), fm) {
            this.fragment = fragment
            this.type = type
        }

        /**
         * The three kitchen pages are built when the adapter is built and handed back by getItem,
         * each created with its tab index 0, 1 or 2.
         */
        private val activeOrders = KitchenSamplePagerItem(0)
        private val completedOrders = KitchenSamplePagerItem(1)
        private val canceledOrders = KitchenSamplePagerItem(2)

        /**
         * With a host fragment, page creation goes to the host's tab list by host type. Otherwise
         * the stored kitchen pages are returned by position.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = this.fragment
            when (fragment) {
                is ActiveOrdersFragment -> return fragment.mTabs[position].let {
                    ActiveOrderSamplePagerItem.newInstance(position, it.mIndicatorColor, it.mTitle)
                }
                is MealManagementFragment -> return fragment.mTabs[position].let {
                    MealContainerFragment.newInstance(position, it.mIndicatorColor, it.mTitle)
                }
                is ChangeTableFragment -> return fragment.mTabChangeTable[position].createFragment(position)!!
                is MergeTableFragment -> return fragment.mTabChangeTable[position].createFragment(position, fragment.previousTableId.toLong())!!
            }
            return when (position) {
                0 -> {
                    activeOrders
                }

                1 -> {
                    completedOrders
                }

                2 -> {
                    canceledOrders
                }

                else -> {
                    // Positions outside 0–2 get the open orders page.
                    activeOrders
                }
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val f = super.instantiateItem(container, position) as Fragment
            if (fragment != null) {
                return f
            }
            // The fragment returned by the superclass may already exist in the FragmentManager
            // rather than come from getItem, so setup runs on whatever instance comes back. Pages
            // that are not kitchen pages are returned untouched.
            val page = f as? KitchenSamplePagerItem ?: return f
            when (position) {
                0 -> {
                    page.setupKitchenOrders()
                    // Only position 0 is set to open orders; positions 1 and 2 both get false.
                    page.setIsOpenOrders(true)
                }

                1 -> {
                    page.setupKitchenOrders()
                    page.setIsOpenOrders(false)
                }

                2 -> {
                    page.setupKitchenOrders()
                    page.setIsOpenOrders(false)
                }
            }
            return f
        }

        /**
         * In kitchen mode the adapter of the page being removed is released first, matched by
         * position to the stored page objects.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            if (fragment != null) {
                super.destroyItem(container, position, `object`)
                return
            }
            when (position) {
                0 -> activeOrders.destroyAdapter()
                1 -> completedOrders.destroyAdapter()
                2 -> canceledOrders.destroyAdapter()
            }
            super.destroyItem(container, position, `object`)
        }

        /**
         * With a host fragment, the page count is the length of the host's tab list; otherwise it
         * is always 3.
         */
        override fun getCount(): Int {
            val fragment = this.fragment
            when (fragment) {
                is ActiveOrdersFragment -> return fragment.mTabs.size
                is MealManagementFragment -> return fragment.mTabs.size
                is ChangeTableFragment -> return fragment.mTabChangeTable.size
                is MergeTableFragment -> return fragment.mTabChangeTable.size
            }
            return 3
        }

        override fun getPageTitle(position: Int): CharSequence? {
            val fragment = this.fragment
            // For kitchen mode the title comes from the activity's mTabs. It is null when the
            // context is not a KitchenUserActivity or the position has no entry.
            return when (fragment) {
                is ActiveOrdersFragment -> fragment.mTabs[position].mTitle
                is MealManagementFragment -> fragment.mTabs[position].mTitle
                is ChangeTableFragment -> fragment.categories[position]
                is MergeTableFragment -> fragment.categories[position]
                else -> (mContext as? KitchenUserActivity)?.mTabs?.getOrNull(position)?.title
            }
        }

        /** The orders review's and the products screen's pages are made again after a change. */
        override fun getItemPosition(`object`: Any): Int {
            // For all other modes the default result keeps existing pages, so a pager-level
            // notifyDataSetChanged does not rebuild the kitchen tabs.
            if (fragment is ActiveOrdersFragment || fragment is MealManagementFragment) {
                return PagerAdapter.POSITION_NONE
            }
            return super.getItemPosition(`object`)
        }
    }

}
