package com.fenmeria.activity

import android.app.AlertDialog
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
import com.bupos.R
import com.google.android.material.navigation.NavigationView
import com.fenmeria.activity.onlineorders.OnlineSettingsActivity
import com.fenmeria.cashObserver.CashRefreshObserver
import com.fenmeria.cashObserver.ChatObserver
import com.fenmeria.cashObserver.CloudAdmonitionObserver
import com.fenmeria.cashObserver.CloudSyncActivityObserver
import com.fenmeria.cashObserver.InternetConnectionObserver
import com.fenmeria.cashObserver.KitchenActionObserver
import com.fenmeria.cashObserver.NotificationWarnObserver
import com.fenmeria.cashObserver.WaiterActionObserver
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.dao.SettingsDaoImpl
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.PlayStoreManager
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
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.Util
import com.fenmeria.util.VoteHelper
import com.fenmeria.util.printer.PrinterSelectionCloudHelper
import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer
import java.util.Date
import java.util.concurrent.TimeUnit

import jxl.biff.DoubleHelper

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ServiceUserActivity : IdleStateCheckFragmentAppCompactActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    CashRefreshObserver, WaiterActionObserver, KitchenActionObserver, CloudSyncActivityObserver,
    ChatObserver, CloudAdmonitionObserver, InternetConnectionObserver, NotificationWarnObserver, OnPreferenceStartFragmentCallback {

    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(ServiceUserActivity::class.java)
    }

    lateinit var menuService: MenuService
    lateinit var userService: UserService
    lateinit var settingsService: SettingsService
    lateinit var propertyService: PropertyService
    lateinit var restaurantDataService: RestaurantDataService
    lateinit var recordDbOperationService: RecordDbOperationServiceImpl
    lateinit var mealService: MealService
    lateinit var tableService: TableService
    lateinit var cloudOperationService: CloudOperationService
    lateinit var systemStatusService: SystemStatusServiceImpl
    lateinit var printerSelectionService: PrinterSelectionService
    lateinit var paymentService: PaymentServiceImpl
    lateinit var orderService: OrderService
    lateinit var dialog: AlertDialog
    lateinit var drawer: DrawerLayout
    lateinit var toolbar: Toolbar
    lateinit var llcash: LinearLayout
    lateinit var lladmin: LinearLayout
    lateinit var navigationView: NavigationView
    lateinit var busWrapper: OttoBusWrapper
   lateinit var printerSelectionCloudHelper: PrinterSelectionCloudHelper
    @JvmField
    var additionalAppsDrawerFooter: View? = null
    /**
     * -1 means no role code is pending. It is set only from the "user_management_role_code" extra.
     */
    @JvmField
    var pendingUserManagementRoleCode = -1


    /**
     * Gets the services, builds the toolbar, drawer and menu, then opens a start view chosen from
     * the intent extras. The time spent is logged at the end.
     */
    override fun OnCreateWithIdleState(savedInstanceState: Bundle?) {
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
        setContentView(R.layout.activity_user_admin)
        navigationView = findViewById(R.id.navigation_view)
        additionalAppsDrawerFooter = findViewById(R.id.additionalAppsDrawerFooter)


        additionalAppsDrawerFooter!!.setOnClickListener {
        }
        toolbar = findViewById(R.id.toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        drawer = findViewById(R.id.drawer)
        manageHeader()
        checkSub()
        checkDayEndState()
        // The flag is reset each time this screen is created.
        AppData.isPlayStoreServiceRuning.set(false)
        val toggle: ActionBarDrawerToggle = ActivityDrawerToggle(
            this,
            this,
            drawer,
            toolbar,
            3
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        // The menu is cleared before inflating so items are not added twice. If neither flavor
        // check matches, the drawer stays empty.
        navigationView.menu.clear()
        // The flavor is picked by comparing the literal "buposPlay" with each flavor's
        // description.
        if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.REPOS.description) {
            navigationView.inflateMenu(R.menu.menu_items_cashier)
        } else if ("buposPlay" == (Constants.FlavorType.BUPOS_PLAY_STORE.description) || "buposPlay" == (Constants.FlavorType.BUPOS.description)) {
            navigationView.inflateMenu(R.menu.menu_items_cashier_marketpos)
        }
        navigationView.setNavigationItemSelectedListener(this)
        navigationView.setCheckedItem(R.id.menu_quickorders)
        navigationView.itemIconTintList = null
        checkDayEndState()

        // ThreadEnforcer.ANY lets this bus be used from any thread, not only the main thread.
        val bus = Bus(ThreadEnforcer.ANY)

        busWrapper = OttoBusWrapper(bus)

        val observer = window.decorView.viewTreeObserver
        observer.addOnGlobalLayoutListener {
        }

        DoubleHelper.setEventListener(this) {
        }

        // AppData.isOnlineOrderActive is only overwritten when a setting is stored, and keeps its
        // current value otherwise.
        if (settingsService.getValue("ONLINE_ORDERS") != null) {
            AppData.isOnlineOrderActive = settingsService.getValue("ONLINE_ORDERS")
        }

        // Some branches still fall through to the default start screen
        var showDefaultMenu = false
        // Only the first matching extra takes effect, so the order of these checks sets the
        // priority. getInt and getBoolean return 0 or false for absent keys, so each check is
        // false when its key is missing.
        val b = intent.extras
        if (b != null) {
            if (b.getInt("market") == 1) {
                lladmin!!.performClick()
                displayView(28)
            } else if (b.getInt("onlinelogin") == 1) {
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
                AppData.isOnlineTraceOrderEnable = true
                displayView(0)
            } else if (b.getInt("DayStart") == 1) {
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
                // The celebration dialog is shown only for an admin subscription. All other extras
                // then fall through to the default start screen.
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
                    // The dialog cannot be cancelled, so the confirm button is the only way to
                    // close it.
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)

                    // Every element starts hidden or shrunk so that the animations below reveal
                    // it.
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

                    // The window exists only once show() has run. The transparent background lets
                    // the card's own shape show, and 0.64 sets how much the screen behind is
                    // dimmed.
                    if (dialog.window != null) {
                        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                        dialog.window!!.setDimAmount(0.64f)
                    }

                    // The reveals are staggered. The card runs from 140 to 320 ms, and the button
                    // starts last at 760 ms and ends at 870 ms.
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
        // The default start screen is view 8 when AppData.defaultMenu is 0, and view 11 otherwise.
        if (showDefaultMenu) {
            if (AppData.defaultMenu == 0) displayView(8) else displayView(11)
        }
        // The vote dialog check is skipped only for the REPOS flavor.
        if ("buposPlay" != Constants.FlavorType.REPOS.description) {
            VoteHelper(this).checkVoteDialogEnable()
        }
        val timeSpent = System.currentTimeMillis() - startTime
        log.info("alex onCreate${timeSpent}ms")
    }

    /**
     * Database operations dialog. It cannot be cancelled, and any error while building it is
     * logged and shown through Util.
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
            builder.setCancelable(false)
            dialog = builder.create()
            btnRestore.setOnClickListener {
            }
            btnBackup.setOnClickListener { v ->
                dialog.dismiss()
                // The button is made unclickable so a second tap on the same view does nothing.
                v.isClickable = false
            }
            btnExit.setOnClickListener {
                // The idle-state reference is cleared before the dialog is closed.
                clearIdleStateRef()
                dialog.dismiss()
            }
            dialog.show()
        } catch (t: Throwable) {
            log.error("adminDialog error. " + Util.getErrorAndShowMsg(t, this))
        }
    }

    /**
     * Runs only for the two play-store flavors. It shows one congratulation dialog when the order
     * count has passed a milestone higher than the last one shown and cloud order fetching is
     * complete.
     */
    fun checkCongratulationsDialog() {
        if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
            var milestones = listOf(5, 70, 100, 200, 500, 1000, 5000)
            // Dev users get a shorter, lower list of milestones.
            if (AppData.isDevUser) milestones = listOf(5, 10, 20, 50)
            val currentCount = settingsService.getOrderCount()
            // A missing value is seeded with 0 so that later calls read a number.
            val lastShownMilestone: Long = if (settingsService.getValue("last_milestone_shown") == null) {
                settingsService.insertOrUpdate("last_milestone_shown", 0L.toString())
                0L
            } else {
                settingsService.getValue("last_milestone_shown")!!.toLong()
            }
            var cloudOrderGetStatus: String? =null
            // When no fetch state has been saved, it is treated as completed, so milestones can
            // still fire on a device that never recorded one.
            cloudOrderGetStatus = if (settingsService.getValue("LAST_CLOUD_ORDER_GET_STATE") != null) {
                settingsService.getValue("LAST_CLOUD_ORDER_GET_STATE")
            } else {
                Constants.LastCloudOrderGetState.ALL_ORDER_DATA_COMPLETED.description
            }
            // Milestones are scanned in ascending order, and only the first one that is reached
            // and above the last shown milestone opens a dialog. The break below makes this at
            // most one dialog per call.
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
                    // A null cursor or an empty result gives 0. On an error the cursor is closed
                    // and the exception is rethrown to the caller.
                    val firstOrderId: Long = if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                val id = cursor.getLong(cursor.getColumnIndexOrThrow("ID"))
                                cursor.close()
                                id
                            } else {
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
                    // The smallest order id is used directly as a millisecond timestamp. When no
                    // order is found (id 0), the current time is used instead, so usage comes out
                    // as 0 days.
                    val firstOrderTime = if (firstOrderId == 0L) System.currentTimeMillis() else firstOrderId
                    // 86400000 is the number of milliseconds in a day, and the integer division
                    // drops the partial day. For example, a first order 3.5 days ago gives 3,
                    // which is shown as 4 after the +1 below.
                    val usageDays = ((System.currentTimeMillis() - firstOrderTime) / 86400000L).toInt()
                    metricUsageValueText.text = LoginActivity.getStringResources().getString(R.string.congratsMetricUsageValue, usageDays + 1)
                    val currentOrder = settingsService.getOrderCount()
                    metricSavedOrderValueText.text = LoginActivity.getStringResources().getString(R.string.congratsMetricOrderValue, currentOrder)
                    // Paper saved is estimated as 0.08 per order, so 250 orders show 20.
                    metricPaperSavedValueText.text = LoginActivity.getStringResources().getString(R.string.congratsMetricPaperValue, Util.FormatDecimal(currentOrder * 0.08))
                    // The dialog is created before the click listeners, which dismiss it.
                    val dialog = builder.create()
                    val subscriptionManagementService = SubscriptionManagementService()
                    title_text.text = getBrandAwareCongratsString(R.string.congratsModalTitle)
                    metricOrderText.text = LoginActivity.getStringResources().getString(R.string.congratsModalDescription)
                    subscriberDurationText.text = getBrandAwareCongratsString(R.string.congratsSubscriptionHint)
                    // The same flag controls both the duration text and the close-button behaviour
                    // below.
                    val isAdmin = subscriptionManagementService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode())
                    if (isAdmin) {
                        val admin: PlayStoreManager? = subscriptionManagementService.getFirstActiveSubscription(Constants.SubscriptionType.ADMIN.getCode())
                        if (admin != null) {
                            val differenceMillis = Date().time - admin.purchasedDate.time
                            // toDays truncates, and +1 below counts the purchase day itself. A
                            // purchase made today shows 1.
                            val daysSincePurchase = TimeUnit.MILLISECONDS.toDays(differenceMillis)
                            // The "+" in the string resource acts as the placeholder for the day
                            // count.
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
                        // Without an active admin subscription, closing the dialog also starts the
                        // admin subscription check.
                        congrats_close_button.setOnClickListener {
                            dialog.dismiss()
                            val checkBundle = Constants.getPackMarketRepos(Constants.SubscriptionType.ADMIN.getCode())
                            setCheckBundle(checkBundle)
                            checkSub()
                        }
                    }
                    waiterTrialLaterText.setOnClickListener {
                        dialog.dismiss()
                    }
                    dialog.show()
                    // The current order count is stored, not the milestone itself. With 120 orders
                    // and nothing shown yet, milestone 5 fires and 120 is saved, so 70 and 100 are
                    // never shown later.
                    settingsService.insertOrUpdate("last_milestone_shown", currentCount.toString())
                    break
                }
            }
        }
    }

}
