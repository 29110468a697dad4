package com.fenmeria.cloud.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat

import com.bupos.R
import com.google.firebase.firestore.FirebaseFirestore
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.repositories.CloudDataGetRepository
import com.fenmeria.cloud.repositories.CloudDataSyncRepository
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.CloudOperationService
import com.fenmeria.services.CustomerService
import com.fenmeria.services.ExpenseService
import com.fenmeria.services.MealCategoryServiceImpl
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.services.OnlineSyncTableServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.PlayStoreManagerServiceImpl
import com.fenmeria.services.PocketOrderServiceImpl
import com.fenmeria.services.PrinterSelectionService
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.RezervationServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.StockHistoryServiceImpl
import com.fenmeria.services.SystemStatusServiceImpl
import com.fenmeria.services.TableCategoryServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.UnitTypeServiceImpl
import com.fenmeria.services.UserLicenseServiceImp
import com.fenmeria.services.UserService

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class GetCloudDataServiceForeground : Service() {

    @JvmField
    val log: Logger = LoggerFactory.getLogger(GetCloudDataServiceForeground::class.java)
    /**
     * Holds the most recently built notification and is overwritten by every showMessage or
     * showProgress call.
     */
    lateinit var notification: Notification
    lateinit var cloudDataSyncRepository: CloudDataSyncRepository
    lateinit var cloudDataGetRepository: CloudDataGetRepository
    lateinit var cloudOperationService: CloudOperationService
    lateinit var customerService: CustomerService
    lateinit var expenseService: ExpenseService
    lateinit var mealCategoryService: MealCategoryServiceImpl
    lateinit var mealService: MealService
    lateinit var menuService: MenuService
    lateinit var onlineSyncTableService: OnlineSyncTableServiceImpl
    lateinit var orderService: OrderService
    lateinit var playStoreManagerService: PlayStoreManagerServiceImpl
    lateinit var pocketOrderService: PocketOrderServiceImpl
    lateinit var printerSelectionService: PrinterSelectionService
    lateinit var restaurantService: RestaurantDataService
    lateinit var rezervationService: RezervationServiceImpl
    lateinit var settingsService: SettingsService
    lateinit var stockHistoryService: StockHistoryServiceImpl
    lateinit var systemStatusService: SystemStatusServiceImpl
    lateinit var tableCategoryService: TableCategoryServiceImpl
    lateinit var tableService: TableService
    lateinit var unitTypeService: UnitTypeServiceImpl
    lateinit var userLicenseService: UserLicenseServiceImp
    lateinit var userService: UserService

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each lookup casts the app component and asserts non-null. A missing component or service
        // throws here before any repository is built.
        mealService = (AppData.mainApplication.component!! as DaggerAppComponent).mealService!!
        mealCategoryService = (AppData.mainApplication.component!! as DaggerAppComponent).mealCategoryService!!
        customerService = (AppData.mainApplication.component!! as DaggerAppComponent).customerService!!
        tableService = (AppData.mainApplication.component!! as DaggerAppComponent).tableService!!
        onlineSyncTableService = (AppData.mainApplication.component!! as DaggerAppComponent).onlineSyncTableService!!
        restaurantService = (AppData.mainApplication.component!! as DaggerAppComponent).restaurantDataService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).propertyService!!
        userService = (AppData.mainApplication.component!! as DaggerAppComponent).userService!!
        settingsService = (AppData.mainApplication.component!! as DaggerAppComponent).settingsService!!
        tableCategoryService = (AppData.mainApplication.component!! as DaggerAppComponent).tableCategoryService!!
        rezervationService = (AppData.mainApplication.component!! as DaggerAppComponent).rezervationService!!
        orderService = (AppData.mainApplication.component!! as DaggerAppComponent).orderService!!
        pocketOrderService = (AppData.mainApplication.component!! as DaggerAppComponent).pocketOrderService!!
        cloudOperationService = (AppData.mainApplication.component!! as DaggerAppComponent).cloudOperationService!!
        menuService = (AppData.mainApplication.component!! as DaggerAppComponent).menuService!!
        expenseService = (AppData.mainApplication.component!! as DaggerAppComponent).expenseService!!
        printerSelectionService = (AppData.mainApplication.component!! as DaggerAppComponent).printerSelectionService!!
        unitTypeService = (AppData.mainApplication.component!! as DaggerAppComponent).unitTypeService!!
        systemStatusService = (AppData.mainApplication.component!! as DaggerAppComponent).systemStatusService!!
        stockHistoryService = (AppData.mainApplication.component!! as DaggerAppComponent).stockHistoryService!!
        playStoreManagerService = (AppData.mainApplication.component!! as DaggerAppComponent).playStoreManagerService!!
        userLicenseService = (AppData.mainApplication.component!! as DaggerAppComponent).userLicenseService!!

        cloudDataSyncRepository = CloudDataSyncRepository(this@GetCloudDataServiceForeground)
        cloudDataGetRepository = CloudDataGetRepository(this@GetCloudDataServiceForeground)

        // This cast throws if the injected SettingsService is a different implementation. The
        // value is published to AppData before it is checked, so a null or empty mail is stored
        // there too.
        val masterMail = (settingsService as SettingsServiceImpl).getValue("mastermail")
        AppData.masterMail = masterMail

        // With no master mail there is no Firestore path to build. The service stops itself and
        // asks not to be restarted.
        if (masterMail == null || masterMail.isEmpty()) {
            log.warn("GetCloudDataServiceForeground: masterMail is null or empty, cannot proceed with Firestore operations")
            notifyObservers("MASTER_MAIL_MISSING")
            stopSelf()
            return START_NOT_STICKY
        }
        // This runs before the Firestore lookup, so the service has a foreground notification
        // while the asynchronous read is pending.
        showProgress(
            0,
            LoginActivity.stringResources.getString(R.string.checkSyncData)
        )

        // The device is marked UPTODATE before the lookup. The success listener upgrades it to
        // ISGETTINGUPDATES only when the device document carries a hostname.
        AppData.cloudstatus = Constants.ConnectedDeviceState.UPTODATE.state
        (settingsService as SettingsServiceImpl).insertOrUpdate("CloudUpdateState", Constants.ProgressState.InProgress.code)
        (settingsService as SettingsServiceImpl).insertOrUpdate("cloudstatus", Constants.ConnectedDeviceState.UPTODATE.state)

        // This relies on the check above having rejected null and empty values.
        val mail: String = AppData.masterMail
        log.info("TOMAS getCloudDataServiceForeground : checkSynchronsationState -> *RUN")
        val db = FirebaseFirestore.getInstance()
        // ANDROID_ID is the device's document id, so each device has its own entry under the
        // account.
        var deviceName: String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // Both operands are string comparisons decided by the flavor descriptions. When one
        // matches, a suffixed id is used, keeping that sync entry apart from the plain device
        // entry.
        if (("buposPlay" == Constants.FlavorType.KITCHEN.description)
            || ("buposPlay" == Constants.FlavorType.WAITER.description)){
            deviceName = deviceName + "_buposPlaySync"
        }
        // The path is VERSION / USERS / mail / CONNECTED_USERS / mail / deviceName. The same mail
        // is used as both collection ids.
        val docRef = db.collection(Constants.FireStoreCollections.VERSION.description)
            .document(Constants.FireStoreCollections.USERS.description)
            .collection(mail)
            .document(Constants.FireStoreCollections.CONNECTED_USERS.description)
            .collection(mail).document(deviceName)

        // The listener runs after onStartCommand has returned, so the settings written above are
        // already stored when it fires.
        docRef.get().addOnSuccessListener { document ->
            if (document != null && document.exists() && document.data != null) {
                // A device document without a hostname field ends here silently. The states
                // written above (UPTODATE and InProgress) stay in place.
                if (document.get(Constants.ConnectedDeviceHostName.hostname.name) == null)
                    return@addOnSuccessListener
                (settingsService as SettingsServiceImpl).insertOrUpdate("cloudstatus", Constants.ConnectedDeviceState.ISGETTINGUPDATES.state)
                (settingsService as SettingsServiceImpl).insertOrUpdate("CloudUpdateState", Constants.ProgressState.InProgress.code)
                log.info("GetCloudDataServiceForeground -> checkSynchronsationState")
                startGettingUpdatesFromCloud(mail)
            } else {
                // A missing or empty document for this device raises the TerminatePocketPos event
                // instead of starting a download.
                notifyObservers(Constants.CloudEventType.TerminatePocketPos.name)
            }
        }


        // With START_NOT_STICKY, a killed process is not restarted, and a pending Firestore
        // callback is lost with it.
        return START_NOT_STICKY

    }


    /**
     * Shows a one-off message in the sync channel and promotes it to the foreground notification.
     * Its ids differ from the progress ids, so a message and a progress bar can be posted side by
     * side.
     */
    fun showMessage(message: String) {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val CHANNEL_ID = Constants.NotificationChannelsID.REPOS_GET_CLOUD_DATA_SERVICE.code
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val importance = NotificationManager.IMPORTANCE_LOW;
            // the channel id doubles as the channel name shown in the system settings
            val notificationChannel = NotificationChannel(CHANNEL_ID,  CHANNEL_ID, importance)
            notificationChannel.description = "application/vnd.android.package-archive"
            notificationChannel.enableLights(true)
            // Channel settings other than name and description are fixed once the channel id first
            // exists, so whichever of showMessage or showProgress creates this shared channel
            // first decides its lights, vibration and sound. Changing them here later has no
            // effect on an installed app.
            notificationChannel.vibrationPattern = longArrayOf(0)
            notificationChannel.lightColor = Color.GRAY
            notificationManager.createNotificationChannel(notificationChannel)
        }

        if ("buposPlay" == (Constants.FlavorType.REPOS_PLAY_STORE).description || "buposPlay" == (Constants.FlavorType.REPOS).description) {
            notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.repos)
                .setColor(0x335C87BA)
                .setContentTitle(applicationContext.getString(R.string.syncsavecloud))
                .setContentText(message)
                .setAutoCancel(true)
                .build()
            val CLOUDDATA_NOTIFICATION_ID = Constants.NotificationID.GET_CLOUD_DATA_2.code
            notificationManager.notify(CLOUDDATA_NOTIFICATION_ID, notification)
            startForeground(CLOUDDATA_NOTIFICATION_ID, notification)
            log.info("startForeground($CLOUDDATA_NOTIFICATION_ID, $CHANNEL_ID) started")
        } else if("buposPlay" == (Constants.FlavorType.BUPOS_PLAY_STORE).description || "buposPlay" == (Constants.FlavorType.BUPOS).description){
            notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.repos)
                .setColor(0x335C87BA)
                .setContentTitle(applicationContext.getString(R.string.syncsavecloud))
                .setAutoCancel(true) //Automatically deleted after the subject is clicked.
                .setContentText(message).build()
            val CLOUDDATA_NOTIFICATION_ID = Constants.NotificationID.GET_CLOUD_DATA_M_2.code
            notificationManager.notify(CLOUDDATA_NOTIFICATION_ID, notification)
            startForeground(CLOUDDATA_NOTIFICATION_ID, notification)
            log.info("startForeground($CLOUDDATA_NOTIFICATION_ID, $CHANNEL_ID) started")
        }


    }




    /**
     * Rebuilds the progress notification on every call and re-promotes it with startForeground.
     * Each flavor branch uses its own notification id and title.
     */
    fun showProgress(progress: Int, message: String) {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val CHANNEL_ID = Constants.NotificationChannelsID.REPOS_GET_CLOUD_DATA_SERVICE.code
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val importance = NotificationManager.IMPORTANCE_LOW;
            // the channel id doubles as the channel name shown in the system settings
            val notificationChannel = NotificationChannel(CHANNEL_ID,CHANNEL_ID, importance)
            notificationChannel.description = "application/vnd.android.package-archive"
            notificationChannel.enableLights(true)
            notificationChannel.vibrationPattern = longArrayOf(0)
            notificationChannel.lightColor = Color.GRAY
            // This replaces the zero-length pattern set two lines above, so the progress channel
            // ends up with no vibration pattern and no sound.
            notificationChannel.setVibrationPattern(null)
            notificationChannel.setSound(null, null)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Branches are picked by comparing the literal "buposPlay" to each flavor's description.
        // If none match, nothing is posted and startForeground is not called from here.
        if ("buposPlay" == (Constants.FlavorType.REPOS_PLAY_STORE).description || "buposPlay" == (Constants.FlavorType.REPOS).description) {
            notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.repos)
                .setColor(0x335C87BA)
                .setContentTitle(applicationContext.getString(R.string.userDataSystemOpenedRepos))
                .setContentText(message).setSilent(true)
                .setProgress(28, progress, false)
                .build()
            val CLOUDDATA_NOTIFICATION_ID = Constants.NotificationID.GET_CLOUD_DATA_99.code
            notificationManager.notify(CLOUDDATA_NOTIFICATION_ID, notification)
            // Posting and promoting use the same id, so the foreground notification is the one
            // just built, not a second copy.
            startForeground(CLOUDDATA_NOTIFICATION_ID, notification)
            log.info("startForeground($CLOUDDATA_NOTIFICATION_ID, $CHANNEL_ID) started")
        } else if("buposPlay" == (Constants.FlavorType.BUPOS_PLAY_STORE).description || "buposPlay" == (Constants.FlavorType.BUPOS).description){
            notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.repos)
                .setColor(0x335C87BA)
                .setContentTitle(applicationContext.getString(R.string.userDataSystemOpenedMarketpos))
                .setContentText(message).setSilent(true)
                .setProgress(28, progress, false)
                .build()
            val CLOUDDATA_NOTIFICATION_ID = Constants.NotificationID.GET_CLOUD_DATA_M_98.code
            notificationManager.notify(CLOUDDATA_NOTIFICATION_ID, notification)
            startForeground(CLOUDDATA_NOTIFICATION_ID, notification)
            log.info("startForeground($CLOUDDATA_NOTIFICATION_ID, $CHANNEL_ID) started")
        }else if("buposPlay" == (Constants.FlavorType.WAITER).description){
            notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.repos)
                .setColor(0x335C87BA)
                .setContentTitle(applicationContext.getString(R.string.waiterkitchensystem))
                .setContentText(message).setSilent(true)
                .setProgress(28, progress, false)
                .build()
            val CLOUDDATA_NOTIFICATION_ID = Constants.NotificationID.GET_CLOUD_DATA_W_97.code
            notificationManager.notify(CLOUDDATA_NOTIFICATION_ID, notification)
            startForeground(CLOUDDATA_NOTIFICATION_ID, notification)
            log.info("startForeground($CLOUDDATA_NOTIFICATION_ID, $CHANNEL_ID) started")
        }else if("buposPlay" == (Constants.FlavorType.KITCHEN).description){
            notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.repos)
                .setColor(0x335C87BA)
                .setContentTitle(applicationContext.getString(R.string.waiterkitchensystem))
                .setContentText(message).setSilent(true)
                .setProgress(28, progress, false)
                .build()
            val CLOUDDATA_NOTIFICATION_ID = Constants.NotificationID.GET_CLOUD_DATA_K_96.code
            notificationManager.notify(CLOUDDATA_NOTIFICATION_ID, notification)
            startForeground(CLOUDDATA_NOTIFICATION_ID, notification)
            log.info("startForeground($CLOUDDATA_NOTIFICATION_ID, $CHANNEL_ID) started")
        }


    }




    /**
     * Step 1 of the 28-step bar. Observers get the MEAL table event before the meal fetch starts.
     */
    fun startKitchenCloudDownload(masterMail: String) {
        log.info("GetCloudDataServiceForeground -> startKitchenCloudDownload")
        showProgress(1, LoginActivity.stringResources.getString(R.string.syncMeals))
        notifyObservers(Constants.TableName.MEAL.description)
        getMealsFromCloud(masterMail)

    }



}
