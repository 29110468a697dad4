/*
 * Runs the online system as a foreground service. onCreate takes the service objects from the
 * Dagger component, runs the repository setup on an IO coroutine, and then posts the
 * overdue-expense check to the main thread. onStartCommand builds an ongoing notification that
 * depends on the flavor, promotes the service through startForegroundOrAbort, and uses
 * isServiceStarted to tell a first start from a repeated one. Scheduled futures, coroutine jobs
 * and Firestore listener registrations are kept in fields so that onDestroy and
 * stopOnlineSystemServices can cancel or remove them. Cloud status and user data are read through
 * cloudDevicesSyncAndStatus, with listener objects that are given this service.
 */
package com.fenmeria.cloud.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.bupos.R
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.repositories.CloudDataSyncRepository
import com.fenmeria.cloud.repositories.GeneralRepository
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.ExpenseService
import com.fenmeria.services.ExpenseServiceImpl
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.services.RecordDbOperationServiceImpl
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.RezervationServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.SurveyServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.io.getCurrentDateString
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Android builds this object and calls its lifecycle methods on the main thread.
 * initializeRepositories and persistInterruptedImageStatesOnDestroy run on background threads, and
 * both read the same lateinit service fields.
 */
class OnlineSystemServiceForeground : Service() {
    val log: Logger = LoggerFactory.getLogger(OnlineSystemServiceForeground::class.java)

    val db = FirebaseFirestore.getInstance()

    /**
     * A no-argument Handler binds to the looper of the thread that constructs it. The service is
     * constructed on the main thread, so work posted from initializeRepositories on the IO thread
     * runs back on the main thread.
     */
    val handler = Handler()

    /**
     * Assigned only in the four flavor branches of onStartCommand that build a notification. On
     * the fallback branch it stays unassigned, and reading it there would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var notification: Notification

    /* ─── Service job + scope ─────────────────────────────────────────── */
    val serviceJob   = SupervisorJob()
    /**
     * Because of the SupervisorJob, a failing child coroutine does not cancel its siblings.
     * onTimeout cancels serviceJob, which ends every coroutine launched in serviceScope but not
     * taskMainJob, which runs in its own scope.
     */
    val serviceScope = CoroutineScope(Dispatchers.IO + serviceJob)

    /**
     * Set only after the first start that reaches the foreground, and cleared in onDestroy. It
     * tells a repeated start apart from the first one.
     */
    val isServiceStarted = AtomicBoolean(false)

    /**
     * onDestroy unregisters it only when it is non-null.
     */
    var mInternetReceiver: BroadcastReceiver? = null

    /**
     * Stays null until assigned. getDeviceCloudStatus and getCloudUserData pass it on as it is,
     * null or not.
     */
    var deviceId: String? = null

    /**
     * onDestroy cancels all four futures with cancel(true), which also interrupts a task that is
     * already running. stopOnlineSystemServices cancels only the remote-log future of these four.
     */
    var futureSurveyControllerService: ScheduledFuture<*>? = null
    var futureRezervationControllerService: ScheduledFuture<*>? = null
    var futureRemoteLogRequestControllerService: ScheduledFuture<*>? = null
    var futureCloudSync: Future<*>? = null

    lateinit var mealService: MealService
    lateinit var menuService: MenuService
    lateinit var recordDbOperationService: RecordDbOperationServiceImpl
    lateinit var restaurantService: RestaurantDataService
    lateinit var surveyService: SurveyServiceImpl
    lateinit var rezervationService: RezervationServiceImpl
    lateinit var expenseService: ExpenseService
    lateinit var settingsService: SettingsService

    /**
     * Cancelled with interruption both by onDestroy and by stopOnlineSystemServices.
     */
    var futureCloudSyncCheck: ScheduledFuture<*>? = null

    /**
     * Job.cancel is cooperative: code that does not suspend keeps running until it returns, even
     * after its job is cancelled.
     */
    var taskMainJob: Job? = null
    var taskCloudSyncJob: Job? = null

    var taskCloudSync: Runnable? = null
    var taskCloudRealTime: Runnable? = null

    /**
     * Built directly in onCreate rather than taken from the component. onDestroy calls
     * stopAllListenerRegistration on it before removing the four registration fields below.
     */
    lateinit var cloudDevicesSyncAndStatus: CloudDevicesSyncAndStatusServiceImp

    /**
     * Both onDestroy and stopOnlineSystemServices call remove on these four registrations. The
     * fields are not set back to null afterwards.
     */
    var syncListener: ListenerRegistration? = null
    var cloudDevicesStatusListener: ListenerRegistration? = null
    var cloudDevicesCounterListener: ListenerRegistration? = null
    var versionListener: ListenerRegistration? = null

    // CloudDataSyncRepository instance
    lateinit var cloudDataSyncRepository: CloudDataSyncRepository

    // Repositories
    lateinit var generalRepository: GeneralRepository

    var upgradeDatabaseService: UpgradeDatabaseService? = null

    /**
     * Called when the service is being created.
     *
     * Resolves the required services from the Dagger component and schedules
     * the repository initialization on a background coroutine.
     */
    override fun onCreate() {
        // The platform requires super.onCreate before the service does any work of its own.
        super.onCreate()

        // Each getter result is cast to DaggerAppComponent, which throws ClassCastException for
        // any other component type. The !! throws NullPointerException when a getter returns null,
        // so onCreate fails before the background setup is scheduled.
        mealService =
            (AppData.mainApplication.component!! as DaggerAppComponent).getMealService()!!
        menuService =
            (AppData.mainApplication.component!! as DaggerAppComponent).getMenuService()!!
        (AppData.mainApplication.component!! as DaggerAppComponent).getMealCategoryService()!!
        (AppData.mainApplication.component!! as DaggerAppComponent).getOrderService()!!
        recordDbOperationService =
            (AppData.mainApplication.component!! as DaggerAppComponent).getRecordDbOperationService()!!
        restaurantService =
            (AppData.mainApplication.component!! as DaggerAppComponent).getRestaurantDataService()!!
        settingsService =
            (AppData.mainApplication.component!! as DaggerAppComponent).getSettingsService()!!
        (AppData.mainApplication.component!! as DaggerAppComponent).getPocketOrderService()!!
        (AppData.mainApplication.component!! as DaggerAppComponent).getReportCloudTableService()!!
        (AppData.mainApplication.component!! as DaggerAppComponent).getCloudOperationService()!!
        surveyService =
            (AppData.mainApplication.component!! as DaggerAppComponent).getSurveyService()!!
        rezervationService =
            (AppData.mainApplication.component!! as DaggerAppComponent).getRezervationService()!!
        expenseService =
            (AppData.mainApplication.component!! as DaggerAppComponent).getExpenseService()!!

        // Must exist before getDeviceCloudStatus, getCloudUserData or onDestroy use it. All three
        // dereference it without a check.
        cloudDevicesSyncAndStatus = CloudDevicesSyncAndStatusServiceImp()

        log.info("OnlineSystemServiceForeground -> onCreate")
        Log.i("ReposOnlineFGS", "onCreate → inject OK, scheduling initializeRepositories")

        // The cancel call does nothing while the field is still null, as it is on a new instance.
        taskMainJob?.cancel()
        // Launched in a new scope rather than serviceScope, so onTimeout does not reach it; only
        // onDestroy cancels it through taskMainJob. The body does not suspend, so a cancel that
        // arrives after it has started does not stop it.
        taskMainJob = CoroutineScope(Dispatchers.IO).launch {
            initializeRepositories()
        }
    }


    /**
     * Entry point of the background initialization scheduled from [onCreate].
     */
    private fun initializeRepositories() {
        log.info("OnlineSystemServiceForeground -> initializeRepositories -> START")
        // The step is driven by calling invokeSuspend with Unit directly, so it runs to completion
        // on this IO thread. If it throws, the expense post below is skipped.
        OnlineSystemServiceForegroundOnCreateLambda(this, null, 0).invokeSuspend(Unit)
        // The screens open now are told of overdue unpaid expenses (on the main thread).
        handler.post { showExpiredExpenseNotification() }
    }


    fun getDeviceCloudStatus() {
        log.info("OnlineSystemServiceForeground -> getDeviceCloudStatus -> START")
        // deviceId is passed on unchanged and may still be null. The state read goes to
        // DeviceCloudStatusListener, which adds this device's status or reloads its user data.
        cloudDevicesSyncAndStatus.getDeviceStatusState(deviceId, DeviceCloudStatusListener(this))
    }

    /**
     * Reads the device's user record from the cloud; CloudUserDataListener (0) then writes this
     * device's user data and starts the online services.
     */
    fun getCloudUserData() {
        log.info("OnlineSystemServiceForeground -> getCloudUserData -> START")

        // deviceId is passed through unchanged and may still be null here.
        cloudDevicesSyncAndStatus.getDeviceUserStatusData(deviceId, CloudUserDataListener(this, 0))
    }

    /**
     * Called by startForegroundService().
     * Shows the flavor specific ongoing notification and moves the service to the foreground.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        log.info("OnlineSystemServiceForeground -> onStartCommand")
        // The flavor is a fixed string. Every branch below compares it with a FlavorType
        // description using equals, so the first description that equals it chooses the path.
        val flavor = "buposPlay"
        Log.i("ReposOnlineFGS", "onStartCommand startId=$startId alreadyRunning=${isServiceStarted.get()} flavor=$flavor")

        // Built as bullet lines, each starting with a newline. For example, a REPOS match with
        // isOnlineOrderActive "true" and waiter-kitchen off gives "\n*
        // <userDataSystemOpenedRepos>\n* <syncsavecloud>".
        var language = ""

        // Any flavor that fails the first three tests, including an unknown one, gets the kitchen
        // base line.
        if ((Constants.FlavorType.REPOS_PLAY_STORE.getDescription().equals(flavor)) ||
            (Constants.FlavorType.REPOS.getDescription().equals(flavor)) ){
            language = "\n* " + getString(R.string.userDataSystemOpenedRepos)

        } else if ((Constants.FlavorType.BUPOS.getDescription().equals(flavor)) ||
            (Constants.FlavorType.BUPOS_PLAY_STORE.getDescription().equals(flavor)) ){

            language =
                "\n* " + getString(R.string.userDataSystemOpenedMarketpos)
        } else if ( (Constants.FlavorType.WAITER.getDescription().equals(flavor))){
            language = "\n* " + getString(R.string.userDataSystemOpenedReposWaiter)

        }else {
            language =
                "\n* " + getString(R.string.userDataSystemOpenedReposKitchen)
        }

        // Extra lines are added only for the REPOS and BUPOS variants. WAITER and KITCHEN show the
        // base line alone.
        if ((Constants.FlavorType.REPOS.getDescription().equals(flavor)) ||
                (Constants.FlavorType.REPOS_PLAY_STORE.getDescription().equals(flavor)) ||
                (Constants.FlavorType.BUPOS.getDescription().equals(flavor)) ||
                (Constants.FlavorType.BUPOS_PLAY_STORE.getDescription().equals(flavor))
        ) {

            // This is an exact string comparison, so only the value "true" adds the cloud sync
            // line; "TRUE" or "1" would not.
            if (AppData.isOnlineOrderActive == "true") {
                language += "\n* " + getString(R.string.syncsavecloud)
            }

            if (AppData.isWaiterKitchenEnabled) {
                language += "\n* " + getString(R.string.waiterkitchensystem)
            }
        }

        log.info("OnlineSystemServiceForeground -> showMessage")
        Log.d("ReposOnlineFGS", "showMessage startId=$startId flavor=$flavor (bildirim + startForeground)")
        // All flavors use the same title; only the body text, channel and notification id differ.
        val title = applicationContext.getString(R.string.onlineSystemOpened)
        var mChannelId = ""
        val isStartedForeground: Boolean

        // The four branches below differ only in channel id, channel display name and notification
        // id. Each one creates its channel, posts the notification, then calls
        // startForegroundOrAbort with the same id.
        if ((Constants.FlavorType.REPOS_PLAY_STORE.getDescription().equals(flavor)) ||
            (Constants.FlavorType.REPOS.getDescription().equals(flavor)) ){
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            mChannelId = Constants.NotificationChannelsID.REPOS_ONLINE_SYSTEM_SERVICE.getCode()
            val notificationIntent = createPendingIntent()
            //create notification channel for Targets 8 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not replace its importance or
                // vibration settings. Changes to these values only reach new installs, or users
                // who have not yet got the channel.
                val channel = NotificationChannel(
                    mChannelId, "Repos Online System",
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.setShowBadge(true)
                channel.enableVibration(true);
                channel.setVibrationPattern(longArrayOf(0))
                notificationManager.createNotificationChannel(channel)
            }

            // setOngoing(true) and setAutoCancel(false) keep the notification from being swiped
            // away or cleared by a tap. BigTextStyle shows every bullet line when expanded.
            // setPriority only matters before Android O, where channels do not exist.
            notification = NotificationCompat.Builder(this, mChannelId)
                .setSmallIcon(861702074)
                .setContentTitle(title).setAutoCancel(false)
                .setContentText(language)
                .setContentIntent(notificationIntent).setStyle(
                    NotificationCompat.BigTextStyle().bigText(language)
                )
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true).build()

            val notificationIdNr: Int = Constants.NotificationID.REPOS_ONLINE_SYSTEM_SERVICE_3.getCode()
            // The notification is posted under the same id that is then given to startForeground,
            // so promotion reuses this entry instead of adding a second one. If promotion is
            // refused, startForegroundOrAbort cancels this id.
            notificationManager.notify(notificationIdNr, notification)
            // The boolean result alone decides whether onStartCommand returns START_NOT_STICKY or
            // continues.
            isStartedForeground = startForegroundOrAbort(notificationIdNr, notification, startId)
        }else if ( (Constants.FlavorType.BUPOS_PLAY_STORE.getDescription().equals(flavor)) ||
            (Constants.FlavorType.BUPOS.getDescription().equals(flavor)) ){
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            mChannelId = Constants.NotificationChannelsID.MARKETPOS_ONLINE_SYSTEM_SERVICE.getCode()
            val notificationIntent = createPendingIntent()

            //create notification channel for Targets 8 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    mChannelId, "Marketpos Online System",
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.setShowBadge(true)
                channel.enableVibration(true);
                channel.setVibrationPattern(longArrayOf(0))
                notificationManager.createNotificationChannel(channel)
            }

            notification = NotificationCompat.Builder(this, mChannelId)
                .setSmallIcon(861702074)
                .setContentTitle(title).setAutoCancel(false)
                .setContentText(language)
                .setContentIntent(notificationIntent).setStyle(
                    NotificationCompat.BigTextStyle().bigText(language)
                )
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true).build()

            val notificationIdNr: Int = Constants.NotificationID.REPOS_ONLINE_SYSTEM_SERVICE_M_4.getCode()
            notificationManager.notify(notificationIdNr, notification)
            isStartedForeground = startForegroundOrAbort(notificationIdNr, notification, startId)
        } else if ( (Constants.FlavorType.KITCHEN.getDescription().equals(flavor))) {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            mChannelId = Constants.NotificationChannelsID.KITCHEN_ONLINE_SYSTEM_SERVICE.getCode()
            val notificationIntent = createPendingIntent()

            //create notification channel for Targets 8 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    mChannelId, "Repos Kitchen Online System",
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.setShowBadge(true)
                channel.enableVibration(true);
                channel.setVibrationPattern(longArrayOf(0))
                notificationManager.createNotificationChannel(channel)
            }

            notification = NotificationCompat.Builder(this, mChannelId)
                .setSmallIcon(861702074)
                .setContentTitle(title).setAutoCancel(false)
                .setContentText(language)
                .setContentIntent(notificationIntent).setStyle(
                    NotificationCompat.BigTextStyle().bigText(language)
                )
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true).build()

            val notificationIdNr: Int = Constants.NotificationID.REPOS_ONLINE_SYSTEM_SERVICE_K_5.getCode()
            notificationManager.notify(notificationIdNr, notification)
            isStartedForeground = startForegroundOrAbort(notificationIdNr, notification, startId)
        } else  if ( (Constants.FlavorType.WAITER.getDescription().equals(flavor))) {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            mChannelId = Constants.NotificationChannelsID.WAITER_ONLINE_SYSTEM_SERVICE.getCode()
            val notificationIntent = createPendingIntent()

            //create notification channel for Targets 8 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    mChannelId, "Repos Waiter Online System",
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.setShowBadge(true)
                channel.enableVibration(true);
                channel.setVibrationPattern(longArrayOf(0))
                notificationManager.createNotificationChannel(channel)
            }

            notification = NotificationCompat.Builder(this, mChannelId)
                .setSmallIcon(861702074)
                .setContentTitle(title).setAutoCancel(false)
                .setContentText(language)
                .setContentIntent(notificationIntent).setStyle(
                    NotificationCompat.BigTextStyle().bigText(language)
                )
                .setPriority(Notification.PRIORITY_HIGH)
                .setOngoing(true).build()

            val notificationIdNr: Int = Constants.NotificationID.REPOS_ONLINE_SYSTEM_SERVICE_W_6.getCode()
            notificationManager.notify(notificationIdNr, notification)
            isStartedForeground = startForegroundOrAbort(notificationIdNr, notification, startId)
        } else {
            Log.w("ReposOnlineFGS", "showMessage → bilinen flavor yok ($flavor) → startForeground atlanıyor, true dönülüyor")
            // On this path no notification is built and startForeground is never called. The start
            // is still counted as a success and goes on to the START_STICKY returns.
            isStartedForeground = true
        }

        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        // startForegroundOrAbort has already called stopSelf(startId) on this path.
        if (!isStartedForeground) {
            Log.w("ReposOnlineFGS", "onStartCommand → showMessage/foreground failed → START_NOT_STICKY startId=$startId (servis bu tur kapanır)")
            return START_NOT_STICKY
        }

        // The already-running check comes after the foreground step, so every start command still
        // calls startForeground. Each startForegroundService() call must be answered by
        // startForeground(), even when the service is already running. Repeated starts also
        // return START_STICKY, so the last returned mode stays sticky.
        if (isServiceStarted.get()) {
            log.info("OnlineSystemServiceForeground -> onStartCommand -> Service running")
            // alreadyRunning=true; foreground yine de yukarıda çağrıldı
            Log.i("ReposOnlineFGS", "onStartCommand → zaten çalışıyordu → START_STICKY startId=$startId (tekrar başlatma yok)")
            return START_STICKY
        }

        // This is set only after promotion succeeded, so a refused start leaves the next command
        // treated as a first start.
        isServiceStarted.set(true)
        Log.i("ReposOnlineFGS", "onStartCommand → ilk kurulum tamam → START_STICKY startId=$startId (foreground OK)")
        return START_STICKY
    }

    /**
     * Called when the foreground service's allowed runtime on this startId is exhausted (e.g. shortService).
     */
    override fun onTimeout(startId: Int, fgsType: Int) {
        // stopSelf leads to onDestroy, since nothing can bind. onDestroy cancels the futures,
        // listeners and taskMainJob that cancelling serviceJob does not reach.
        stopSelf()
        serviceJob.cancel()
        Log.w("ReposOnlineFGS", "onTimeout startId=$startId fgsType=$fgsType → stopSelf sent, jobs cancelled")
    }

    /**
     * Returning null means clients cannot bind; the service is only ever started.
     */
    override fun onBind(intent: Intent): IBinder? = null

    /**
     * Called when the service is no longer used and is being destroyed.
     * We cancel coroutines and request a stop for the foreground notification/processes.
     */
    override fun onDestroy() {
        // Removing the foreground notification is wrapped so that a failure is only logged and the
        // rest of the cleanup below still runs.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 7.0 and above
                stopForeground(STOP_FOREGROUND_REMOVE)
            } else {
                @Suppress("DEPRECATION")
                stopForeground(true)
            }
        } catch (e: RuntimeException) {
            log.debug("removeForegroundImmediately: {}", e.message)
        }

        log.info("OnlineSystemServiceDoreground -> onDestroy")
        Log.i("ReposOnlineFGS", "onDestroy → isServiceStarted sıfırlanıyor, görevler iptal")
        // Resets the start flag and the shared AppData.isOnlineSystemWorking flag first, so other
        // code sees the online system as stopped while cancellation is still in progress.
        isServiceStarted.set(false)
        AppData.isOnlineSystemWorking.set(false)

        // cancel(true) interrupts a task that is already running; the Job.cancel calls below only
        // mark coroutines cancelled.
        futureCloudSyncCheck?.cancel(true)
        log.info("OnlineSystemServiceForeground(OnDestroy) -> Thread futureCloudSyncCheck -> cancel")

        log.info("OnlineSystemServiceForeground(OnDestroy) -> Thread futureCourierOrder -> cancel")

        taskCloudSyncJob?.cancel()
        log.info("OnlineSystemServiceForeground(OnDestroy) -> taskCloudSyncJob -> cancel")
        taskMainJob?.cancel()

        futureSurveyControllerService?.cancel(true)
        futureRezervationControllerService?.cancel(true)

        futureRemoteLogRequestControllerService?.cancel(true)
        log.info("OnlineSystemServiceForeground(OnDestroy) -> Thread futureRemoteLogRequestControllerService -> cancel")

        futureCloudSync?.cancel(true)

        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered; the only guard here is the null check.
        mInternetReceiver?.let { unregisterReceiver(it) }
        cloudDevicesSyncAndStatus.stopAllListenerRegistration()

        // Each registration is checked for null before remove, because the listeners that set them
        // may never have been attached.
        if (syncListener != null) {
            syncListener!!.remove()
        }
        if (cloudDevicesStatusListener != null) {
            cloudDevicesStatusListener!!.remove()
        }
        if (cloudDevicesCounterListener != null) {
            cloudDevicesCounterListener!!.remove()
        }
        if (versionListener != null) {
            versionListener!!.remove()
        }
        // The settings writes are handed to AppData.cloudExecutorService so they stay off the main
        // thread. They may therefore run after super.onDestroy has returned, still using the
        // settingsService set in onCreate.
        AppData.cloudExecutorService.execute { persistInterruptedImageStatesOnDestroy() }
        super.onDestroy()
    }


    /**
     * Marks image transfers that are still in progress as interrupted and resets the cloud sync flag.
     */
    private fun persistInterruptedImageStatesOnDestroy() {
        // The same rule applies to each of the nine keys: only the value "InProgress" becomes
        // "Interrupted", while a missing key or any other value, such as "Done", is left
        // unchanged. getValue is called twice for each key.
        if ((settingsService as SettingsServiceImpl).getValue("InitMealImageState") != null) {
            if ((settingsService as SettingsServiceImpl).getValue("InitMealImageState") == "InProgress"
            ) {
                (settingsService as SettingsServiceImpl).insertOrUpdate("InitMealImageState",
                    "Interrupted"
                )
            }
        }
        if ((settingsService as SettingsServiceImpl).getValue("InitMenuImageState") != null) {
            if ((settingsService as SettingsServiceImpl).getValue("InitMenuImageState") == "InProgress"
            ) {
                (settingsService as SettingsServiceImpl).insertOrUpdate("InitMenuImageState",
                    "Interrupted"
                )
            }
        }

        if ((settingsService as SettingsServiceImpl).getValue("InitRestImageState") != null) {
            if ((settingsService as SettingsServiceImpl).getValue("InitRestImageState") == "InProgress"
            ) {
                (settingsService as SettingsServiceImpl).insertOrUpdate("InitRestImageState",
                    "Interrupted"
                )
            }
        }

        if ((settingsService as SettingsServiceImpl).getValue("getMealImageState") != null) {
            if ((settingsService as SettingsServiceImpl).getValue("getMealImageState") == "InProgress"
            ) {
                (settingsService as SettingsServiceImpl).insertOrUpdate("getMealImageState",
                    "Interrupted"
                )
            }
        }

        if ((settingsService as SettingsServiceImpl).getValue("getMenuImageState") != null) {
            if ((settingsService as SettingsServiceImpl).getValue("getMenuImageState") == "InProgress"
            ) {
                (settingsService as SettingsServiceImpl).insertOrUpdate("getMenuImageState",
                    "Interrupted"
                )
            }
        }

        if ((settingsService as SettingsServiceImpl).getValue("getRestImageState") != null) {
            if ((settingsService as SettingsServiceImpl).getValue("getRestImageState") == "InProgress"
            ) {
                (settingsService as SettingsServiceImpl).insertOrUpdate("getRestImageState",
                    "Interrupted"
                )
            }
        }

        if ((settingsService as SettingsServiceImpl).getValue("UpdateMealImageState") != null) {
            if ((settingsService as SettingsServiceImpl).getValue("UpdateMealImageState") == "InProgress"
            ) {
                (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateMealImageState",
                    "Interrupted"
                )
            }
        }

        if ((settingsService as SettingsServiceImpl).getValue("UpdateMenuImageState") != null) {
            if ((settingsService as SettingsServiceImpl).getValue("UpdateMenuImageState") == "InProgress"
            ) {
                (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateMenuImageState",
                    "Interrupted"
                )
            }
        }

        if ((settingsService as SettingsServiceImpl).getValue("UpdateRestImageState") != null) {
            if ((settingsService as SettingsServiceImpl).getValue("UpdateRestImageState") == "InProgress"
            ) {
                (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState",
                    "Interrupted"
                )
            }
        }

        (settingsService as SettingsServiceImpl).insertOrUpdate("taskCloudSync", "false")
    }


    /**
     * If there is an expired expense, forces a cash refresh on all observers
     * and stores the time of this check.
     */
    fun showExpiredExpenseNotification() {
        // The cast throws ClassCastException if expenseService is not an ExpenseServiceImpl. When
        // no expired expense exists, observers are not notified and no time is stored.
        if ((expenseService as ExpenseServiceImpl).isThereAnyExpiredExpense()) {
            // Fails fast when the repository has not been injected
            generalRepository
            // Observers are called one after another in list order. When this method runs through
            // the handler post from initializeRepositories, that is on the main thread.
            for (co in AppData.mCashRefreshObservers) {
                co.onDataChangedFromService()
            }

            (settingsService as SettingsServiceImpl).insertOrUpdate(
                "lastExpiredExpenseShowTime",
                getCurrentDateString()
            )
        }
    }

    /**
     * Promotes the service to the foreground, with the dataSync type on Android Q and later. It
     * returns true on success and false only when Android S or later refuses with
     * ForegroundServiceStartNotAllowedException. Any other RuntimeException is rethrown and
     * propagates out of onStartCommand.
     */
    private fun startForegroundOrAbort(notificationId: Int, note: Notification, startId: Int): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(notificationId, note, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
            } else {
                startForeground(notificationId, note)
            }
            log.info("startForeground($notificationId, dataSync) started")
            Log.i("ReposOnlineFGS", "startForegroundOrAbort → OK notificationId=$notificationId startId=$startId sdk=${Build.VERSION.SDK_INT}")
            true
        } catch (ex: RuntimeException) {
            val name = ex.javaClass.name
            // The exception is matched by class name, so the code never refers to that class
            // directly; the class only exists from Android S onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                name == "android.app.ForegroundServiceStartNotAllowedException"
            ) {
                log.warn("OnlineSystemServiceForeground startForeground not allowed: {}", ex.message)
                Log.w("ReposOnlineFGS", "startForegroundOrAbort → ForegroundServiceStartNotAllowedException notificationId=$notificationId startId=$startId → cancel+stopSelf")
                val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                // Removes the notification that onStartCommand posted under this id just before
                // the failed promotion.
                nm.cancel(notificationId)
                // stopSelf(startId) stops the service only if no later start command has arrived;
                // otherwise the service keeps running for the newer start.
                stopSelf(startId)
                false
            } else {
                throw ex
            }
        }
    }

    /**
     * Opens LoginActivity in a new task, clearing any existing task for it. Request code 0 with
     * FLAG_UPDATE_CURRENT makes every call return the same PendingIntent with its extras updated.
     * FLAG_IMMUTABLE meets the Android S requirement that a mutability flag is set.
     */
    private fun createPendingIntent(): PendingIntent {
        val notificationIntent = Intent(applicationContext, LoginActivity::class.java)
        notificationIntent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        //Define pending intent for notification
        val pendingIntent: PendingIntent?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            pendingIntent = PendingIntent.getActivity(
                applicationContext, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT.or(PendingIntent.FLAG_IMMUTABLE)
            )
        } else {
            pendingIntent = PendingIntent.getActivity(
                applicationContext, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT.or(PendingIntent.FLAG_IMMUTABLE)
            )
        }
        return pendingIntent!!
    }

    /**
     * Stops online system related background services and listeners in a clean order.
     */
    fun stopOnlineSystemServices() {
        // Leaves the service itself running. futureCloudSync, the survey and reservation futures,
        // taskMainJob and the internet receiver are left to onDestroy.
        log.info("OnlineSystemServiceForeground -> stopOnlineSystemServices -> START")

        futureCloudSyncCheck?.cancel(true)
        log.info("OnlineSystemServiceForeground -> Thread futureCloudSyncCheck -> cancel")

        log.info("OnlineSystemServiceForeground -> Thread taskCloudSyncJob -> cancel")
        taskCloudSyncJob?.cancel()

        syncListener?.remove()
        versionListener?.remove()
        log.info("OnlineSystemServiceForeground -> For Thread futureCloudSync, syncListener, versionListener -> remove")

        cloudDevicesStatusListener?.remove()
        cloudDevicesCounterListener?.remove()

        futureRemoteLogRequestControllerService?.cancel(true)
        log.info("OnlineSystemServiceForeground -> Thread futureRemoteLogRequestControllerService -> cancel")

        // Reset queue/lock flags
        AppData.uploadWaitingDataToCloudCount.clear()
        AppData.uploadWaitingDataToCloudLock.set(false)
        AppData.forDeleteCloudOperationCount.set(0)
        AppData.clearCloudOperationFromCloudLock.set(false)
    }


    /**
     * Delegates to the repository. It throws UninitializedPropertyAccessException if
     * cloudDataSyncRepository has not been assigned yet.
     */
    fun uploadWaitingDataToCloud() {
        cloudDataSyncRepository.uploadWaitingDataToCloud()
    }

}
