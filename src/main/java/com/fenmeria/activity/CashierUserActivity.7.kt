package com.fenmeria.activity

import android.app.ActivityManager
import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceFragmentCompat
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
import com.fenmeria.services.RecordDbOperationServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.DeviceUtils
import com.fenmeria.util.Util
import com.fenmeria.util.VoteHelper
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.TimeZone
import java.util.Timer
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CashierUserActivity : IdleStateCheckFragmentAppCompactActivity(), NavigationView.OnNavigationItemSelectedListener,
        WaiterActionObserver,
        KitchenActionObserver,
        CashRefreshObserver,
        CloudSyncActivityObserver,
        ChatObserver,
        CloudAdmonitionObserver,
        NotificationWarnObserver,
        InternetConnectionObserver,
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    lateinit var busWrapper: OttoBusWrapper

    override fun onResume() {
        super.onResume()

        // Used at the end of onResume to log how many milliseconds the whole resume setup took.
        val startTime = System.currentTimeMillis()
        log.info("im in CashierUserActivity onResume")


        log.info("ServiceUserActivity startForegroundService -> OnlineSystemServiceForeground")
        val manager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // DeviceUtils picks which foreground service class to start; ServiceUtil receives that
        // class rather than a fixed one.
        val serviceClass = DeviceUtils.generateOnlineServiceClass()
        ServiceUtil.getInstance().startMyService(this, serviceClass)
        // Marked active only after the online service start has been requested.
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
        // Persistence keeps Firestore data cached on the device, so reads and queued writes work
        // while offline.
        val settings = FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build()
        mFirebaseFirestore.setFirestoreSettings(settings)

        // Timestamps formatted with this pattern use the device's current default zone.
        mDateFormat.timeZone = TimeZone.getDefault()
        val mCloudSyncActivityObservers = AppData.mCloudSyncActivityObservers
        // Each observer list is cleared before adding this activity, so after a resume it is the
        // only registered listener, and repeated resumes never add it twice.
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
        // Chat observers follow the same rule as the other lists: cleared, then this activity
        // added as the single listener.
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

        // Cash refresh notifications reach only this activity after the clear and add.
        val mCashRefreshObservers = AppData.mCashRefreshObservers
        mCashRefreshObservers.clear()
        mCashRefreshObservers.add(this)

        // a pending expense reminder is consumed once and triggers a data refresh
        ExpenseReminderScheduler.log
        // The cast assumes settingsService is a SettingsServiceImpl; any other SettingsService
        // implementation fails here with a ClassCastException before the reminder flag is read.
        val mExpenseReminderScheduler = settingsService as SettingsServiceImpl
        // Only the exact string "true" counts as pending; a missing key or any other stored value
        // leaves the reminder off.
        val pendingExpenseReminder = mExpenseReminderScheduler.getValue("pendingExpenseReminderOnAppOpen") == "true"
        if (pendingExpenseReminder) {
            // The flag is written back to "false" before the refresh runs, so the reminder is
            // consumed once and a later resume does not trigger it again even if the refresh
            // throws.
            mExpenseReminderScheduler.insertOrUpdate("pendingExpenseReminderOnAppOpen", "false")
        }
        if (pendingExpenseReminder) {
            // The refresh runs only when this resume consumed a pending reminder; on every other
            // resume no refresh is forced here.
            onDataChangedFromService()
        }


        OnlineSystemServiceForeground()
        // Internet connection observers are reset so only this activity is told about connectivity
        // changes.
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
        // Waiter action observers are reset the same way just before the bus registration below.
        val mWaiterActionObservers = AppData.mWaiterActionObservers
        mWaiterActionObservers.clear()
        mWaiterActionObservers.add(this)
        // busWrapper is lateinit and must be assigned before onResume runs, or this line throws
        // UninitializedPropertyAccessException.
        busWrapper.bus.register(this)
        // Stamped with the resume time, so the time since the last click is measured from this
        // resume.
        AppData.lastClickTime = System.currentTimeMillis()

        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager?
        activityManager!!.getMemoryInfo(memoryInfo)
        // Shifting right by 20 divides by 1,048,576, turning bytes into whole megabytes, e.g.
        // 3,221,225,472 bytes gives 3072.
        val availableMegs = memoryInfo.availMem shr 20
        log.info("Bellek Durumu " + availableMegs.toDouble())
        try {
            val sharedpreferences = getSharedPreferences("settings", Context.MODE_PRIVATE)
            // The timer lives in the companion object, so it is shared by every instance of this
            // activity and outlives a single one. The old timer is cancelled and purged before a
            // new one is made, so only one screen-saver task keeps running across repeated
            // resumes.
            val characterMap = timer
            if (characterMap != null) {
                characterMap.cancel()
                timer!!.purge()
            }
            timer = Timer()
            // First run after 10 ms, then every 5000 ms, on the timer's own background thread
            // rather than the main thread.
            timer!!.schedule(ScreenSaverTask(this, sharedpreferences), 10L, 5000L)
        } catch (e: Throwable) {
            // Any failure while starting the screen saver is logged and reported through Util, and
            // onResume carries on with the rest of the setup.
            log.error("startScreenSaver error: " + Util.getErrorAndShowMsg(e, this))
        }
        log.info("Wifiname" + getWifiName(this))

        // The broadcast receiver is registered only when the REPOS flavor's description equals
        // "buposPlay"; other flavors skip it.
        if ("buposPlay" == Constants.FlavorType.REPOS.description) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, IntentFilter("broadcastMsg"))
        }

        // Header is rebuilt after the observers, timer and receiver are in place.
        manageHeader()

        // Currency code and symbol locale are copied into AppData on every resume, so changes
        // saved in settings take effect the next time this activity comes to the front.
        AppData.currencyCode = (settingsService as SettingsServiceImpl).getValue("currencyCode")
        AppData.symbollocale = (settingsService as SettingsServiceImpl).getValue("symbollocale")
        // The stored role is read only when present; Integer.parseInt still throws
        // NumberFormatException if the saved value is not a plain integer.
        if ((settingsService as SettingsServiceImpl).getValue("lastRoleCode") != null) {
            AppData.roleCode = Integer.parseInt((settingsService as SettingsServiceImpl).getValue("lastRoleCode"))
        }


        // Item counts are taken after the role code has been loaded into AppData.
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
        // Clears the Play Store vote processing flag whenever this activity resumes.
        if (AppData.isVoteHelperPlayStoreProcessing) {
            // Written only when already true, so a flag that is already false is left untouched.
            AppData.isVoteHelperPlayStoreProcessing = false
        }

        // Elapsed time covers everything from the first line after super.onResume() to here,
        // including the timer and receiver setup.
        log.info("yunus onResume" + (System.currentTimeMillis() - startTime) + "ms")
    }

    /**
     * Shared across all instances: the screen-saver timer and the class logger.
     */
    companion object {
        /**
         * Null until the first resume creates a timer; it is replaced on each later resume.
         */
        var timer: Timer? = null

        val log: Logger = LoggerFactory.getLogger(CashierUserActivity::class.java)
    }

    lateinit var recordDbOperationService: RecordDbOperationServiceImpl

    lateinit var settingsService: SettingsService
    /**
     * Created when the activity is constructed and tied to this instance; it is registered only
     * under the flavor check in onResume.
     */
    val mMessageReceiver = MessageReceiver(this)

}
