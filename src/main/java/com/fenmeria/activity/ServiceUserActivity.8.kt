package com.fenmeria.activity

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Html
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceFragmentCompat
import com.bupos.R
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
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
import com.fenmeria.model.Constants
import com.fenmeria.services.ExpenseReminderScheduler
import com.fenmeria.services.PlayStoreWaiterControllerService
import com.fenmeria.services.RecordDbOperationServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.DeviceUtils
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.TimeZone
import java.util.Timer

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Activity that, on every resume, makes itself the only registered observer in each AppData
 * observer list, starts the online service, and restarts the screen-saver timer. Anything it
 * implements as an observer is only called while it is the latest registrant.
 */
class ServiceUserActivity : IdleStateCheckFragmentAppCompactActivity(),
    NavigationView.OnNavigationItemSelectedListener, 
    CashRefreshObserver, 
    WaiterActionObserver, 
    KitchenActionObserver, 
    CloudSyncActivityObserver, 
    ChatObserver, 
    CloudAdmonitionObserver, 
    InternetConnectionObserver, 
    NotificationWarnObserver,
    PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * The local dialog built for the backup prompt in onResume shadows this property, so showing
     * that prompt never assigns it.
     */
    var dialog: AlertDialog? = null
    
    // Services
    lateinit var recordDbOperationService: RecordDbOperationServiceImpl
    lateinit var settingsService: SettingsService
    
    // Bus
    lateinit var busWrapper: OttoBusWrapper

    // BackupDBPath
    var backupDBPath = ""

    /**
     * Registered with LocalBroadcastManager in onResume only under the flavor check below.
     */
    val mMessageReceiver = MessageReceiver(this, 5)

    /**
     * Runs on every return to the foreground, so each step must tolerate repetition: observer
     * lists are cleared before adding, the timer is cancelled before rescheduling, and
     * backupDBPath is reset after use so its prompt shows once.
     */
    override fun onResume() {
        super.onResume()
        log.info("im in ServiceUserActivity onResume")

        // Uses the process lifecycle, not this activity's, so the check reflects whether any part
        // of the app is at least STARTED.
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        val isAtLeastStarted = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        if (isAtLeastStarted) {
            // Both null and empty masterMail skip the service stop and are logged separately
            // below.
            if (AppData.masterMail != null && !AppData.masterMail!!.isEmpty()) {
                if (Util.isRePOSApp()) {
                    // The waiter service is stopped only if it is already running; otherwise this
                    // branch only logs.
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
        val serviceClass = DeviceUtils.generateOnlineServiceClass()
        // DeviceUtils picks the service class, so the started service can differ per device.
        ServiceUtil.getInstance().startMyService(this, serviceClass)
        // Timing starts after the service start, so the final log line excludes it.
        val basTime=System.currentTimeMillis()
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
        // FirebaseFirestore.getInstance() returns the shared default instance, so this and the
        // later setFirestoreSettings calls configure the same object. They all pass identical
        // settings, and any change must stay identical across all of them.
        firebaseDbInformation.setFirestoreSettings(settings)
        sdf.setTimeZone(TimeZone.getDefault())

        // Register as cloud sync activity observer
        AppData.mCloudSyncActivityObservers.clear()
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

        // Throws NullPointerException if MainApplication.appContext has not been set yet.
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
        AppData.mCloudAdmonitionObservers.add(this)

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
        AppData.mCashRefreshObservers.add(this)

        val log5 = ExpenseReminderScheduler.log
        // The explicit this is needed because the local settingsService declared earlier in this
        // method shadows the property. The cast throws if the property holds another
        // SettingsService implementation, and the lateinit property must already be set.
        val appSettingsService = this.settingsService as SettingsServiceImpl
        // Only the exact string "true" counts; null or any other value means no pending reminder.
        val pendingExpenseReminder = "true" == appSettingsService.getValue("pendingExpenseReminderOnAppOpen")
        if (pendingExpenseReminder) {
            // The flag is cleared before onDataChangedFromService runs, so the pending reminder is
            // consumed once even if that call fails or triggers another resume.
            appSettingsService.insertOrUpdate("pendingExpenseReminderOnAppOpen", false.toString())
        }
        if (pendingExpenseReminder) {
            onDataChangedFromService()
        }
        val onlineSystemServiceForeground = OnlineSystemServiceForeground()

        // Register as internet connection observer
        AppData.mInternetConnectionObservers.clear()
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
        AppData.mNotificationWarnObservers.add(this)

        // busWrapper is lateinit and must be assigned before the first onResume, or this throws
        // UninitializedPropertyAccessException.
        busWrapper.bus.register(this)

        AppData.lastClickTime = System.currentTimeMillis()

        // memory stats
        val mi = ActivityManager.MemoryInfo()
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(mi)
        // shr 20 turns bytes into whole MiB, dropping the remainder: 3,221,225,472 bytes gives
        // 3072.
        val availableMegs = mi.availMem shr 20
        log.info("Bellek Durumu " + availableMegs.toDouble())

        // restart the screen saver check timer
        try {
            // Mode 0 is Context.MODE_PRIVATE.
            val sharedPreferences: SharedPreferences = getSharedPreferences("settings", 0)
            // timer lives in the companion object, so it may belong to an earlier instance;
            // cancelling and purging it first keeps only one screen-saver task running.
            if (timer != null) {
                timer!!.cancel()
                timer!!.purge()
            }
            timer = Timer()
            val screenSaverTask = ScreenSaverTimerTask(this, sharedPreferences, 2)
            // The first check runs after 10 ms, then every 5000 ms.
            timer!!.schedule(screenSaverTask, 10L, 5000L)
        } catch (e: Throwable) {
            // Any failure while rescheduling is logged and reported through Util rather than
            // aborting onResume, which leaves the later steps to run.
            log.error("startScreenSaver error: " + Util.getErrorAndShowMsg(e, this))
        }

        log.info("Wifiname" + getWifiName(this))

        // The receiver is registered only when the REPOS flavor description equals "buposPlay".
        if ("buposPlay" == Constants.FlavorType.REPOS.getDescription()) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, IntentFilter("broadcastMsg"))
        }

        // getValue results are stored as returned, so either field can become null when the
        // setting is absent.
        AppData.currencyCode = (this.settingsService as SettingsServiceImpl).getValue("currencyCode")
        AppData.symbollocale = (this.settingsService as SettingsServiceImpl).getValue("symbollocale")
        // When lastRoleCode is absent, AppData.roleCode keeps its previous value. A present value
        // must parse as an Int or parseInt throws NumberFormatException.
        if ((this.settingsService as SettingsServiceImpl).getValue("lastRoleCode") != null) {
            AppData.roleCode = Integer.parseInt((this.settingsService as SettingsServiceImpl).getValue("lastRoleCode"))
        }
        countItems()
        
        // An empty backupDBPath means no restore is pending. A non-empty one produces exactly one
        // alert or dialog and is then reset to empty below.
        backupDBPath?.let {
            if (!it.isEmpty()) {
                // Only paths ending in ".db" reach the confirmation dialog; any other non-empty
                // path only gets an alert.
                if (!it.endsWith(".db"))
                    // LoginActivity.getStringResources() must be non-null here and below, or the
                    // !! throws.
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
                    // The listener receives the captured path, so clearing backupDBPath below does
                    // not affect it.
                    confirm_button.setOnClickListener(ConfirmClickListener(dialog, this, it))
                    cancel_button.setOnClickListener(DismissClickListener(dialog, 16))
                    dialog.show()
                }
                // Reset in both branches, so a path is acted on at most once.
                backupDBPath = ""
            }
        }

        if (AppData.isVoteHelperPlayStoreProcessing) {
            AppData.isVoteHelperPlayStoreProcessing = false
        }

        // Elapsed milliseconds from basTime to here.
        log.info("alex onResume" + (System.currentTimeMillis() - basTime) + "ms")
    }

    companion object {

        @JvmField
        val log: Logger = LoggerFactory.getLogger(ServiceUserActivity::class.java)

        /**
         * Static so that a new instance's onResume can cancel the timer started by a previous
         * instance.
         */
        @JvmField
        var timer: Timer? = null

        @JvmField
        val logger = LoggerUtil(ServiceUserActivity::class.java)
    }

}
