package com.fenmeria.cloud.repositories

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.SetOptions
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.services.CloudDevicesSyncAndStatusServiceImp
import com.fenmeria.cloud.services.CloudOperationsFirebaseSyncServiceImp
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.CloudOperationService
import com.fenmeria.services.CustomerService
import com.fenmeria.services.ExpenseService
import com.fenmeria.services.MealCategoryServiceImpl
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.services.OrderService
import com.fenmeria.services.PlayStoreManagerServiceImpl
import com.fenmeria.services.PocketOrderServiceImpl
import com.fenmeria.services.PrinterSelectionService
import com.fenmeria.services.PropertyService
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.RezervationServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.StockHistoryServiceImpl
import com.fenmeria.services.SystemStatusServiceImpl
import com.fenmeria.services.TableCategoryServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.UnitTypeServiceImpl
import com.fenmeria.services.UserLicenseServiceImp
import com.fenmeria.services.UserService
import com.fenmeria.util.LoggerUtil
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.TimeZone
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestoreException
import com.fenmeria.model.CloudOperation
import com.fenmeria.services.CustomerServiceImpl
import com.fenmeria.services.ExpenseServiceImpl
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserServiceImpl
import java.util.Date
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import com.google.android.gms.tasks.Task
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem.ContentOptions
import com.fenmeria.model.Constants.FireStoreCollections
import com.fenmeria.model.Constants.FlavorType
import com.fenmeria.model.Constants.RemoteLogUser
import com.fenmeria.model.SynchronsationActionState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.Meal
import com.fenmeria.model.Menu
import com.fenmeria.model.Order
import com.fenmeria.model.Order.OrderItem
import com.fenmeria.model.Order.OrderItem.OrderItemOption
import com.fenmeria.model.Order.OrderItem.OrderItemOptionBuilder
import com.fenmeria.model.Order.OrderItem.OrderItemProduct
import com.fenmeria.model.Order.OrderItem.OrderItemProductBuilder
import com.fenmeria.model.Order.OrderItemBuilder
import com.fenmeria.model.OrderBuilder
import com.fenmeria.util.DeviceUtils
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.fenmeria.activity.quickorder.OrderCartItem
import com.fenmeria.activity.quickorder.OrderContentDetail
import com.fenmeria.activity.quickorder.OrderProduct
import java.util.ArrayList
import java.util.LinkedList
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.bupos.BuildConfig
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.util.Util
import com.fenmeria.util.getLargeIconForNotification
import com.fenmeria.util.getSmallIconForNotification
import com.fenmeria.cloud.services.interfaces.CloudServicesResultListener
import java.util.Random
import android.database.Cursor
import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.ListenerRegistration
import java.util.function.Consumer
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.media.RingtoneManager
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.FirebaseStorage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import android.os.VibrationEffect
import android.os.Vibrator
import com.fenmeria.model.RestaurantData

/**
 * Keeps the given Context for notifications, system services and the device id. Construction runs
 * the property initializers and init blocks in the order they appear: the ANDROID_ID check, the
 * service lookups, the Firestore settings, and channelName last. A throw in any of them aborts
 * construction. Each instance builds its own SubscriptionManagementService,
 * CloudDevicesSyncAndStatusServiceImp and CloudOperationsFirebaseSyncServiceImp, while every other
 * service comes from the application's component.
 */
class CloudDataSyncRepository(@JvmField val context: Context) {
    @JvmField
    val log: Logger = LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
    @JvmField
    val logger = LoggerUtil(CloudDataSyncRepository::class.java)
    @JvmField
    var db: FirebaseFirestore = FirebaseFirestore.getInstance()
    /**
     * Handler bound to the main looper. notifySyncObservers posts its observer loop here when it
     * is called off the main thread, so sync observers always run on the UI thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    init {
        // Obtains the Realtime Database singleton for the default app before the device-id check.
        // The ANDROID_ID string that follows is read only for its !! check: a device that reports
        // no id fails construction with NullPointerException, and the value itself is not stored.
        FirebaseDatabase.getInstance()
        // The device id must be available
        Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )!!
    }

    /**
     * Starts as the REPOS_CLOUD_DATA_SYNC channel code. Every branch of createnNotification
     * overwrites it before building its notification, so after a call it holds the channel of the
     * last notification posted.
     */
    var channelId: String = Constants.NotificationChannelsID.REPOS_CLOUD_DATA_SYNC.getCode()

    //region Services
    /**
     * The companion reaches these services through the repository and casts them to their Impl
     * classes. A service of any other class makes that cast throw ClassCastException, which the
     * companion's catch logs.
     */
    val mealService: MealService =
        ((AppData.mainApplication.component as DaggerAppComponent).mealService)!!
    /**
     * Every lookup here casts the application component to DaggerAppComponent and applies !!.
     * Another component type throws ClassCastException and a null binding throws
     * NullPointerException, and either one stops the repository from being built. Some fields are
     * typed as the interface and others as the Impl class, which decides whether a caller has to
     * cast before using Impl-only methods.
     */
    val mealCategoryService: MealCategoryServiceImpl =
        ((AppData.mainApplication.component as DaggerAppComponent).mealCategoryService)!!
    val customerService: CustomerService =
        ((AppData.mainApplication.component as DaggerAppComponent).customerService)!!
    val tableService: TableService =
        ((AppData.mainApplication.component as DaggerAppComponent).tableService)!!

    /**
     * Fetches onlineSyncTableService only so that !! fails construction when the component returns
     * null. The repository keeps no reference to it.
     */
    init {
        ((AppData.mainApplication.component as DaggerAppComponent).onlineSyncTableService)!!
    }

    val restaurantService: RestaurantDataService =
        ((AppData.mainApplication.component as DaggerAppComponent).restaurantDataService)!!
    val propertyService: PropertyService =
        ((AppData.mainApplication.component as DaggerAppComponent).propertyService)!!
    val userService: UserService =
        ((AppData.mainApplication.component as DaggerAppComponent).userService)!!
    val settingsService: SettingsService =
        ((AppData.mainApplication.component as DaggerAppComponent).settingsService)!!
    val tableCategoryService: TableCategoryServiceImpl =
        ((AppData.mainApplication.component as DaggerAppComponent).tableCategoryService)!!
    val rezervationService: RezervationServiceImpl =
        ((AppData.mainApplication.component as DaggerAppComponent).rezervationService)!!
    val orderService: OrderService =
        ((AppData.mainApplication.component as DaggerAppComponent).orderService)!!
    val pocketOrderService: PocketOrderServiceImpl =
        ((AppData.mainApplication.component as DaggerAppComponent).pocketOrderService)!!
    val cloudOperationService: CloudOperationService =
        ((AppData.mainApplication.component as DaggerAppComponent).cloudOperationService)!!
    val menuService: MenuService =
        ((AppData.mainApplication.component as DaggerAppComponent).menuService)!!
    val expenseService: ExpenseService =
        ((AppData.mainApplication.component as DaggerAppComponent).expenseService)!!
    val printerSelectionService: PrinterSelectionService =
        ((AppData.mainApplication.component as DaggerAppComponent).printerSelectionService)!!
    val unitTypeService: UnitTypeServiceImpl =
        ((AppData.mainApplication.component as DaggerAppComponent).unitTypeService)!!
    val systemStatusService: SystemStatusServiceImpl =
        ((AppData.mainApplication.component as DaggerAppComponent).systemStatusService)!!
    val stockHistoryService: StockHistoryServiceImpl =
        ((AppData.mainApplication.component as DaggerAppComponent).stockHistoryService)!!
    val playStoreManagerService: PlayStoreManagerServiceImpl =
        ((AppData.mainApplication.component as DaggerAppComponent).playStoreManagerService)!!
    val userLicenseService: UserLicenseServiceImp =
        ((AppData.mainApplication.component as DaggerAppComponent).userLicenseService)!!
    /**
     * These three services are constructed here directly, not taken from the component, so each
     * repository instance has its own copies. refreshSyncDatenew reaches the device sync-status
     * service, and the upload paths reach the operation-state service, through these fields.
     */
    val subscriptionManagementService: SubscriptionManagementService =
        SubscriptionManagementService()
    val cloudDevicesSyncAndStatus: CloudDevicesSyncAndStatusServiceImp =
        CloudDevicesSyncAndStatusServiceImp()
    val cloudOperationFirebaseService: CloudOperationsFirebaseSyncServiceImp =
        CloudOperationsFirebaseSyncServiceImp()

    //endregion

    //region Initial
    init {
        val sdfToken: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        // Enable Firestore offline persistence
        val settings = FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true).build()
        // Firestore accepts new settings only before the instance is first used for a read, write
        // or listener. This block runs during construction, before any method here can touch db.
        // With persistence enabled, writes and snapshot listeners also work against the local
        // cache while the device is offline.
        db.setFirestoreSettings(settings)

        sdfToken.timeZone = TimeZone.getDefault()
    }
    //endregion

    // Maps a global settings code to its settings name, or "" when unknown
    private fun getGlobalSettingsName(code: Int): String {
        // Kotlin's when takes the first branch whose code equals the argument, so if two settings
        // ever shared a code, the name listed earlier would win. Example:
        // Constants.GlobalSettings.maxDiscountLevel.getCode() returns "maxDiscountLevel". A code
        // not in the list returns the empty string, which a caller has to treat as unknown.
        return when (code) {
            Constants.GlobalSettings.currencyCode.getCode() -> "currencyCode"
            Constants.GlobalSettings.symbollocale.getCode() -> "symbollocale"
            Constants.GlobalSettings.useDecimalPart.getCode() -> "useDecimalPart"
            Constants.GlobalSettings.isSaleTaxEnable.getCode() -> "isSaleTaxEnable"
            Constants.GlobalSettings.isSaleTaxAutomatic.getCode() -> "isSaleTaxAutomatic"
            Constants.GlobalSettings.isSaleTaxDeletable.getCode() -> "isSaleTaxDeletable"
            Constants.GlobalSettings.printerMsg.getCode() -> "printerMsg"
            Constants.GlobalSettings.printerUseSingleLine.getCode() -> "printerUseSingleLine"
            Constants.GlobalSettings.isPrinterMessageCentered.getCode() -> "isPrinterMessageCentered"
            Constants.GlobalSettings.notificationWaiterAll.getCode() -> "notificationWaiterAll"
            Constants.GlobalSettings.notificationWaiterRelated.getCode() -> "notificationWaiterRelated"
            Constants.GlobalSettings.maxDiscountLevel.getCode() -> "maxDiscountLevel"
            Constants.GlobalSettings.isCashEnable.getCode() -> "isCashEnable"
            Constants.GlobalSettings.isCreditCardEnable.getCode() -> "isCreditCardEnable"
            Constants.GlobalSettings.isTicketEnable.getCode() -> "isTicketEnable"
            Constants.GlobalSettings.isDayEndOnMaster.getCode() -> "isDayEndOnMaster"
            Constants.GlobalSettings.webLanguage.getCode() -> "webLanguage"
            Constants.GlobalSettings.systemLanguage.getCode() -> "systemLanguage"
            Constants.GlobalSettings.onlineOrders.getCode() -> "onlineOrders"
            Constants.GlobalSettings.onlineRestaurantDomain.getCode() -> "onlineRestaurantDomain"
            Constants.GlobalSettings.onlineRestaurantState.getCode() -> "onlineRestaurantState"
            Constants.GlobalSettings.qrOrderType.getCode() -> "qrOrderType"
            Constants.GlobalSettings.orderNumberType.getCode() -> "orderNumberType"
            Constants.GlobalSettings.orderNumberStartValue.getCode() -> "orderNumberStartValue"
            Constants.GlobalSettings.isSymbolOnLeft.getCode() -> "isSymbolOnLeft"
            Constants.GlobalSettings.decimalPreference.getCode() -> "decimalPreference"
            else -> ""
        }
    }

    /*
     * Replays cloud operations on the local tables through the service fields above. Most paths end in
     * exactly one refreshSyncDatenew call, made either directly in the companion handler or by the
     * success listener of the Firestore read it starts.
     */

    companion object {

        // Applies one cloud operation received in real time to its local table, unless it came from this device,
        // and then advances the sync state.
        @JvmStatic
        fun getCloudOperationsListRealTimeLambda182Lambda180(
            repository: CloudDataSyncRepository, cloudId: String?, finalFirstCloudId: String?,
            mySyncKey: String?, operationId: Long, cloudOperation: String?, operationType: Int,
            itemId: Long, syncCounter: Ref.ObjectRef<AtomicLong>, documentReference: DocumentReference,
            syncDate: Ref.ObjectRef<Date>, operationCount: Int, processedCount: Ref.IntRef,
            firebaseAuth: FirebaseAuth, licenseCloudId: String?,
            firebaseError: FirebaseFirestoreException?
        ) {
            // AppData.cloudstatus is cached in memory. While it is still empty, it is filled from
            // the stored "cloudstatus" setting, which is read twice: once for the null test and
            // once for the value. If the setting is absent, the field stays empty and the gate
            // below skips the operation completely: nothing is applied, logged or counted through
            // refreshSyncDatenew.
            if ("" == AppData.cloudstatus && null != (repository.settingsService as SettingsServiceImpl).getValue(
                    "cloudstatus"
                )
            ) {
                AppData.cloudstatus =
                    (repository.settingsService as SettingsServiceImpl).getValue(
                        "cloudstatus"
                    )
            }

            // Decides whether this device sent the operation. From sync version 27 the sender's
            // cloudId is compared with finalFirstCloudId. Below that it is compared with
            // mySyncKey, and an empty cloudId falls back to a local lookup.
            // getCloudOperationsListRealTime passes the device's unique id in both arguments.
            // Example: cloudId "A1" arriving on device A1 gives true; a null cloudId gives false
            // on both branches, because null equals neither the id nor the empty string.
            val ignoreSyncAsSelfOrigin = if (AppData.syncVersion >= 27) {
                cloudId == finalFirstCloudId
            } else {
                if (cloudId != "") {
                    cloudId == mySyncKey
                } else {
                    // An operation already present in the local CLOUD_OPERATIONS table under the
                    // same number counts as this device's own. The number is the part after the
                    // last '-' of the cloud document's uuid, which the listener extracts before
                    // calling.
                    repository.isDataExists(
                        Constants.TableName.CLOUD_OPERATIONS.description,
                        operationId
                    )
                }
            }

            repository.logger.method(
                "getCloudOperationsListRealTime",
                "CloudStatus -> " + AppData.cloudstatus,
                false
            )
            // Operations are applied only while the cloud status is known and is not TIMEOUT.
            // Outside that state the method returns without applying the operation or calling
            // refreshSyncDatenew, so an operation that arrives then does not count toward
            // completing its snapshot.
            if ("" != AppData.cloudstatus && Constants.ConnectedDeviceState.TIMEOUT.state != AppData.cloudstatus) {
                if (!ignoreSyncAsSelfOrigin) {
                    // Traces the table, the type and the row id together with the operation's time
                    // in milliseconds, which the listener loop stores in syncCounter just before
                    // calling this handler.
                    repository.logger.flowMethodObject(
                        "getCloudOperationsListRealTime",
                        "cloudOperation TableName -> " + cloudOperation + " Operation Type -> " + operationType + " Item Id -> " + itemId,
                        CloudOperation::class.java,
                        syncCounter.element.get(),
                        false
                    )

                    // Every table branch runs inside this try. Anything thrown, such as a
                    // ClassCastException from an Impl cast, a NullPointerException from
                    // currentUser!! or a NumberFormatException from a stored user id, is logged by
                    // the catch. The catch then returns without calling refreshSyncDatenew for
                    // this operation.
                    try {

                        // Each table branch follows one pattern. INSERT and UPDATE re-read the row
                        // from the account's collection of the same name and pass the snapshot to
                        // SyncReadSuccessListener, which wraps a table-specific callback. DELETE
                        // removes the local row at once through the service with the CLOUD action
                        // and calls refreshSyncDatenew itself. An operation type with no branch in
                        // its table does nothing at all, so refreshSyncDatenew is not reached for
                        // it.
                        if (cloudOperation == Constants.TableName.MEAL.description) {
                            // The query filters on the field "id", so the snapshot can hold no
                            // document, one document or several; MealInsertSyncReadCallback
                            // decides what is written locally. Both read listeners also receive
                            // firebaseError. When this handler is called from
                            // getCloudOperationsListRealTime that value is always null, because
                            // the listener returns before calling here when it has an error.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.MEAL.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(MealInsertSyncReadCallback(repository, itemId, licenseCloudId, syncDate, syncCounter, operationCount, processedCount, firebaseError), 10))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 15))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) { // UPDATE
                                // A meal update goes through MenuMealSyncReadCallback, the same
                                // class the MENU branch uses, via the constructor that takes
                                // itemId after processedCount; this branch passes 2 where the MENU
                                // update passes 1. The insert uses MealInsertSyncReadCallback
                                // instead, which alone among the meal callbacks receives
                                // licenseCloudId before the sync holders.
                                documentReference
                                    .collection(Constants.TableName.MEAL.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(MenuMealSyncReadCallback(repository, licenseCloudId, syncDate, syncCounter, operationCount, processedCount, itemId, 2), 21))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 26))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                (repository.mealService as MealServiceImpl).delete(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                // Called with processedCount as it stands now. The listener loop
                                // raises the count just before each call, so a delete handled here
                                // synchronously passes its own position in the snapshot. Only the
                                // last operation passes a count equal to operationCount, and only
                                // that call makes refreshSyncDatenew publish. Example: deletes at
                                // positions 1, 2 and 3 of a three-operation snapshot pass 1, 2 and
                                // 3, and only the third one publishes.
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                                // Observers receive the item id in notifySyncObservers' first
                                // parameter, which is named lastSyncTime, and the table name as
                                // the message. In this branch the sync state is refreshed before
                                // the observers are told; the CUSTOMERS delete does it the other
                                // way round.
                                repository.notifySyncObservers(
                                    itemId,
                                    Constants.TableName.MEAL.description
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.MEAL_CATEGORY.description) {
                            // Meal categories are matched on "id" for insert and update. Both use
                            // SyncHandlerReadCallback with itemId second and differ only in their
                            // trailing numbers.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                documentReference
                                    .collection(Constants.TableName.MEAL_CATEGORY.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository, itemId, syncDate, syncCounter, operationCount, processedCount, 20
                                        ), 3))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 8))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.MEAL_CATEGORY.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository, itemId, syncDate, syncCounter, operationCount, processedCount, 26
                                        ), 1))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 19))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                // Categories are deleted by name, so the name is looked up first.
                                // getName returns null when no local category has this id, for
                                // example when it was already removed. In that case nothing is
                                // deleted and no observer is told, but the sync state is still
                                // refreshed below, so the snapshot count can still complete.
                                val findName = repository.mealCategoryService.getName(itemId)
                                if (findName != null) {
                                    repository.mealCategoryService.delete(
                                        findName,
                                        Constants.DataOperationAction.CLOUD.action
                                    )
                                    repository.notifySyncObservers(
                                        itemId,
                                        Constants.TableName.MEAL_CATEGORY.description
                                    )
                                }
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.MEAL_HISTORY.description) {
                            // Meal history rows are keyed on "historyId" in the cloud, and this
                            // handler only inserts them. The insert shares
                            // MealHistoryUnitTypeSyncReadCallback with the UNIT_TYPE insert, which
                            // passes 1 where this branch passes 0. Any other operation type on
                            // this table is ignored without refreshing the sync state.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.MEAL_HISTORY.description)
                                    .whereEqualTo("historyId", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        MealHistoryUnitTypeSyncReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            0
                                        ), 2
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 7))
                            }
                        } else if (cloudOperation == Constants.TableName.MENU.description) {
                            // Menus are matched on the cloud field "menuId", not "id". The insert
                            // uses the MenuMealSyncReadCallback constructor that takes itemId
                            // second, followed by licenseCloudId. The update uses the constructor
                            // that takes licenseCloudId second and itemId near the end, with a
                            // trailing 1.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.MENU.description)
                                    .whereEqualTo("menuId", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        MenuMealSyncReadCallback(
                                            repository,
                                            itemId,
                                            licenseCloudId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount
                                        ), 8
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 10))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) { // UPDATE
                                // The update re-reads the menu on "menuId" as well. Its failure
                                // listener, like every one in this handler, gets the repository,
                                // the firebaseError passed in, and a number of its own.
                                documentReference
                                    .collection(Constants.TableName.MENU.description)
                                    .whereEqualTo("menuId", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        MenuMealSyncReadCallback(
                                            repository,
                                            licenseCloudId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            itemId,
                                            1
                                        ), 9
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 11))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                (repository.menuService as MenuServiceImpl).delete(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                // The menu row is removed through the MenuServiceImpl cast before
                                // this refresh. MENU observers are told afterwards with the item
                                // id and the table name.
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                                repository.notifySyncObservers(
                                    itemId,
                                    Constants.TableName.MENU.description
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.MENU_HISTORY.description) {
                            // Menu history, like meal history, is keyed on "historyId" and only
                            // inserted. Any other type on this table does nothing and does not
                            // refresh the sync state.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.MENU_HISTORY.description)
                                    .whereEqualTo("historyId", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            7
                                        ), 11
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 12))
                            }
                        } else if (cloudOperation == Constants.TableName.MEALTABLE.description) {
                            // Restaurant tables are matched on the cloud field "tableId". The
                            // update uses the SyncHandlerReadCallback constructor that takes
                            // itemId after processedCount, the same constructor the EXPENSES
                            // update uses.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.MEALTABLE.description)
                                    .whereEqualTo("tableId", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            8
                                        ), 12
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 13))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) { // UPDATE
                                documentReference
                                    .collection(Constants.TableName.MEALTABLE.description)
                                    .whereEqualTo("tableId", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            itemId,
                                            9
                                        ), 13
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 14))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                (repository.tableService as TableServiceImpl).delete(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                // The table row is deleted by id through the TableServiceImpl
                                // cast. Observers are told after the refresh, with MEALTABLE as
                                // the message.
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                                repository.notifySyncObservers(
                                    itemId,
                                    Constants.TableName.MEALTABLE.description
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.TABLECATEGORY.description) {
                            // Table categories are matched on "tableCategoryId" for both insert
                            // and update. Both use SyncHandlerReadCallback with itemId second.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.TABLECATEGORY.description)
                                    .whereEqualTo("tableCategoryId", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            10
                                        ), 14
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 16))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) { // UPDATE
                                documentReference
                                    .collection(Constants.TableName.TABLECATEGORY.description)
                                    .whereEqualTo("tableCategoryId", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            11
                                        ), 15
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 17))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                // A category is deleted by the name found for its id. A null name
                                // means there is no local category with this id, and then nothing
                                // is deleted or announced. Observers of a deleted table category
                                // receive MEALTABLE as the message, the same text a table delete
                                // sends.
                                val findName = repository.tableCategoryService.getTableCategoryName(itemId)

                                if (findName != null) {
                                    repository.tableCategoryService.delete(
                                        findName,
                                        Constants.DataOperationAction.CLOUD.action
                                    )
                                    repository.notifySyncObservers(
                                        itemId,
                                        Constants.TableName.MEALTABLE.description
                                    )
                                }
                                val lastSyncDate = syncDate.element
                                // The refresh runs whether or not a category was found, so the
                                // snapshot's completion does not depend on the local row existing.
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.MEAL_TABLE_HISTORY.description) {
                            // Table history is insert-only in this handler and is keyed on
                            // "historyId".
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.MEAL_TABLE_HISTORY.description)
                                    .whereEqualTo("historyId", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            12
                                        ), 16
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 18))
                            }
                        } else if (cloudOperation == Constants.TableName.USER.description) {
                            // User inserts go through SyncHandlerReadCallback. Updates use
                            // UserSyncReadCallback, the only callback that also receives
                            // firebaseAuth.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.USER.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            13
                                        ), 17
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 19))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.USER.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        UserSyncReadCallback(
                                            repository,
                                            itemId,
                                            firebaseAuth,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount
                                        ), 18
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 20))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                // The user is read before the delete, so its mail is still
                                // available for the logged-in check below. getUser may return
                                // null; then only the delete, the observer call and the refresh
                                // happen.
                                val user = (repository.userService
                                        as UserServiceImpl).getUser(itemId)

                                (repository.userService as UserServiceImpl).delete(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                repository.notifySyncObservers(
                                    itemId,
                                    Constants.TableName.USER.description
                                )

                                // tell the activities when the deleted user is the one currently logged in
                                if (null != user && user.mail != null) {
                                    // currentUser!! throws when nobody is signed in. The row is
                                    // already deleted and the observers told at that point; the
                                    // catch then logs the error, and refreshSyncDatenew is skipped
                                    // for this operation. When the mail matches, the activity
                                    // observers receive CurrentUserSyncDeleteMailLogged.
                                    if (user.mail == firebaseAuth.currentUser!!.email) {
                                        notifySyncActivityObservers("CurrentUserSyncDeleteMailLogged")
                                    } else if (null != (repository.settingsService as SettingsServiceImpl).getValue(
                                            "lastUserIdLogged"
                                        )
                                    ) {
                                        val userIdLogged =
                                            (repository.settingsService as SettingsServiceImpl).getValue(
                                                "lastUserIdLogged"
                                            )
                                        // Without a mail match, the stored id of the last
                                        // logged-in user is compared with the deleted id. The
                                        // stored value must be numeric, or toLong throws
                                        // NumberFormatException, which the catch handles as above.
                                        // Example: a stored "12" and itemId 12 send
                                        // CurrentUserSyncDelete to the activity observers.
                                        if (itemId == userIdLogged.toLong()) {
                                            notifySyncActivityObservers("CurrentUserSyncDelete")
                                        }
                                    }
                                }

                                val lastSyncDate = syncDate.element
                                // The refresh comes last in this branch, after the delete, the
                                // observer call and the logged-in checks.
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.USER_AUTHORIZATIONS.description) {
                            // User authorizations are matched on "id". The insert goes through
                            // SyncHandlerReadCallback; the update goes through
                            // TableUpdateSyncReadCallback with 3 as its trailing number.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.USER_AUTHORIZATIONS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            14
                                        ), 19
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 21))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                // This listener and every TableUpdateSyncReadCallback use
                                // receive no itemId. Whatever it applies comes only from the query
                                // result and the state holders.
                                documentReference
                                    .collection(Constants.TableName.USER_AUTHORIZATIONS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        TableUpdateSyncReadCallback(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            3
                                        ), 20
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 22))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                (repository.userService as UserServiceImpl).deleteUserAuthWithId(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                // Authorizations are removed by id with deleteUserAuthWithId. No
                                // observer is told; only the sync state is refreshed.
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.USER_HISTORY.description) {
                            // User history is insert-only in this handler and is keyed on
                            // "historyId".
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.USER_HISTORY.description)
                                    .whereEqualTo("historyId", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            15
                                        ), 22
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 23))
                            }
                        } else if (cloudOperation == Constants.TableName.CUSTOMERS.description) {
                            // Customers are matched on "id". Insert and update both go through
                            // SyncHandlerReadCallback with itemId second and differ only in their
                            // trailing numbers.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.CUSTOMERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            16
                                        ), 23
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 24))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.CUSTOMERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            17
                                        ), 24
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 25))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                (repository.customerService as CustomerServiceImpl).delete(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                // Here observers are told before the refresh, the reverse of the
                                // MEAL, MENU, MEALTABLE, ORDER and EXPENSES deletes.
                                repository.notifySyncObservers(
                                    itemId,
                                    Constants.TableName.CUSTOMERS.description
                                )
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.CUSTOMER_HISTORY.description) {
                            // Customer history is insert-only in this handler and is keyed on
                            // "historyId".
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.CUSTOMER_HISTORY.description)
                                    .whereEqualTo("historyId", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            18
                                        ), 25
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 27))
                            }
                        } else if (cloudOperation == Constants.TableName.ORDER.description) {
                            // Orders are matched on "id" and handed to
                            // CloudDataSyncRepositoryOrderSnapshotListener, which also receives
                            // operationType. The insert uses the constructor that takes itemId
                            // second. The update uses the constructor that takes syncCounter
                            // second and itemId last.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.ORDER.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        CloudDataSyncRepositoryOrderSnapshotListener(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            operationType
                                        ), 26
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 28))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code || operationType == Constants.CloudOperationType.UPDATE_ORDER_ITEM.code
                                || operationType == Constants.CloudOperationType.UPDATE_ORDER_ITEM_ALL.code
                                || operationType == Constants.CloudOperationType.UPDATE_ORDER_ITEM_ZERO.code
                                || operationType == Constants.CloudOperationType.UPDATE_ORDER_ITEM_ALL_ZERO.code) {
                                // A plain UPDATE and the four order-item update types all re-read
                                // the order and share one listener constructor. The listener
                                // receives the exact type that arrived.
                                documentReference
                                    .collection(Constants.TableName.ORDER.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        CloudDataSyncRepositoryOrderSnapshotListener(
                                            repository,
                                            syncCounter,
                                            operationType,
                                            syncDate,
                                            operationCount,
                                            processedCount,
                                            itemId
                                        ), 27
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 29))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                (repository.orderService as OrderServiceImpl).deleteOrder(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                // DELETE goes through deleteOrder and CLEAR through
                                // deleteOrderOnDb, both with the CLOUD action. Apart from that the
                                // two branches are the same: refresh first, then tell the ORDER
                                // observers.
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                                repository.notifySyncObservers(
                                    itemId,
                                    Constants.TableName.ORDER.description
                                )
                            } else if (operationType == Constants.CloudOperationType.CLEAR.code) { // CLEAR
                                (repository.orderService as OrderServiceImpl).deleteOrderOnDb(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                // CLEAR calls deleteOrderOnDb, the same method checkForTableState
                                // calls with the LOCALDB action when it folds a newer order into
                                // an older one.
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                                repository.notifySyncObservers(
                                    itemId,
                                    Constants.TableName.ORDER.description
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.POCKET_ORDERS.description) {
                            // Pocket orders are keyed on "id".
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.POCKET_ORDERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            19
                                        ), 28
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 1))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                // Pocket order updates use TableUpdateSyncReadCallback with 4.
                                // Lending, record and courier order updates use 5, 6 and 7.
                                documentReference
                                    .collection(Constants.TableName.POCKET_ORDERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        TableUpdateSyncReadCallback(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            4
                                        ), 29
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 2))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                // Pocket orders are deleted without a DataOperationAction argument
                                // and without telling any observer.
                                repository.pocketOrderService.deletePocketOrder(
                                    itemId
                                )
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.LENDING_ORDERS.description) {
                            // Lending, record and courier orders share one shape. The insert goes
                            // through SyncHandlerReadCallback. The update goes through
                            // TableUpdateSyncReadCallback. The delete goes through an
                            // OrderServiceImpl method of its own, with the CLOUD action and no
                            // observer call.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.LENDING_ORDERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            21
                                        ), 1
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 3))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.LENDING_ORDERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        TableUpdateSyncReadCallback(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            5
                                        ), 2
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 4))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                (repository.orderService as OrderServiceImpl).deleteLendingOrder(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                // Lending orders are removed with deleteLendingOrder; only the
                                // sync state follows.
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.RECORD_ORDERS.description) {
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.RECORD_ORDERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            22
                                        ), 4
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 5))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.RECORD_ORDERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        TableUpdateSyncReadCallback(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            6
                                        ), 5
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 6))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                (repository.orderService as OrderServiceImpl).deleteRecordOrder(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                // Record orders are removed with deleteRecordOrder; only the sync
                                // state follows.
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.COURIER_ORDERS.description) {
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.COURIER_ORDERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            23
                                        ), 6
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 7))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.COURIER_ORDERS.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        TableUpdateSyncReadCallback(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            7
                                        ), 7
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 9))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                (repository.orderService as OrderServiceImpl).deleteCourierOrder(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                // Courier orders are removed with deleteCourierOrder; only the
                                // sync state follows.
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.EXPENSES.description) {
                            // Expenses are matched on "id". The insert passes itemId second to
                            // SyncHandlerReadCallback.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.EXPENSES.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            24
                                        ), 8
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 10))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                // The expense update uses the SyncHandlerReadCallback constructor
                                // that takes itemId after processedCount, as the MEALTABLE update
                                // does.
                                documentReference
                                    .collection(Constants.TableName.EXPENSES.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            itemId,
                                            25
                                        ), 9
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 11))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                (repository.expenseService as ExpenseServiceImpl).delete(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                // An expense delete refreshes first and then tells the EXPENSES
                                // observers.
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                                repository.notifySyncObservers(
                                    itemId,
                                    Constants.TableName.EXPENSES.description
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.RESTAURANT_DATA.description) {
                            // Restaurant data is only updated here. Its insert and delete types
                            // fall through without refreshing the sync state.
                            if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.RESTAURANT_DATA.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        TableUpdateSyncReadCallback(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            8
                                        ), 26
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 0))
                            }
                        } else if (cloudOperation == Constants.TableName.REZERVATION.description) {
                            // Reservations are matched on "id". The insert uses
                            // SyncHandlerReadCallback and the update uses
                            // TableUpdateSyncReadCallback, both with 0 as their trailing number.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.REZERVATION.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            0
                                        ), 27
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 13))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.REZERVATION.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        TableUpdateSyncReadCallback(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            0
                                        ), 28
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 14))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                // rezervationService is typed as RezervationServiceImpl, so no
                                // cast is needed. No observer is told.
                                repository.rezervationService.delete(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.PAYMENT_TYPE.description) {
                            // Payment types are matched on "id", with the same insert and update
                            // callbacks as the other settings-like tables.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.PAYMENT_TYPE.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(
                                        SyncReadSuccessListener(
                                            SyncHandlerReadCallback(
                                                repository,
                                                itemId,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                27
                                            ), 29
                                        )
                                    )
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 15))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.PAYMENT_TYPE.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(
                                        SyncReadSuccessListener(
                                            TableUpdateSyncReadCallback(
                                                repository,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                9
                                            ), 2
                                        )
                                    )
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 16))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                (repository.settingsService as SettingsServiceImpl).deletePaymentType(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                // Payment types and sale taxes are both deleted through
                                // SettingsServiceImpl. Neither delete tells an observer.
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.SALE_TAX.description) {
                            // Sale taxes follow the payment-type pattern, with their own trailing
                            // numbers.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.SALE_TAX.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(
                                        SyncReadSuccessListener(
                                            SyncHandlerReadCallback(
                                                repository,
                                                itemId,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                28
                                            ), 3
                                        )
                                    )
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 17))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.SALE_TAX.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(
                                        SyncReadSuccessListener(
                                            TableUpdateSyncReadCallback(
                                                repository,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                10
                                            ), 4
                                        )
                                    )
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 18))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) {
                                (repository.settingsService as SettingsServiceImpl).deleteSaleTax(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.UNIT_TYPE.description) {
                            // The unit type insert shares MealHistoryUnitTypeSyncReadCallback with
                            // the MEAL_HISTORY insert and passes 1 where that branch passes 0.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.UNIT_TYPE.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(
                                        SyncReadSuccessListener(
                                            MealHistoryUnitTypeSyncReadCallback(
                                                repository,
                                                itemId,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                1
                                            ), 5
                                        )
                                    )
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 20))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.UNIT_TYPE.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(
                                        SyncReadSuccessListener(
                                            TableUpdateSyncReadCallback(
                                                repository,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                11
                                            ), 6
                                        )
                                    )
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 21))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DEL
                                // The unit type is deleted by the name that getName returns for
                                // the id, looked up in the same statement. No observer is told.
                                repository.unitTypeService.delete(
                                    repository.unitTypeService.getName(
                                        itemId
                                    ), Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                                // UnitType deleted
                            }
                        } else if (cloudOperation == Constants.TableName.SETTINGS.description) {
                            // Settings operations do not filter by itemId. The single
                            // global-settings document under SETTINGS is read, so every settings
                            // update re-reads all global settings at once.
                            if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference.collection(Constants.TableName.SETTINGS.description)
                                    .document(Constants.FireStoreCollections.GlOBAL_SETTINGS.description)
                                    .get()
                                    .addOnSuccessListener(
                                        SyncReadSuccessListener(
                                            TableUpdateSyncReadCallback(
                                                repository,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                12
                                            ), 7
                                        )
                                    )
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 22))
                            }
                        } else if (cloudOperation == Constants.TableName.SYSTEM_STATUS.description) {
                            if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                // System status lives in the single document "1". A plain update
                                // and a day end both read it. The day end uses the
                                // SyncHandlerReadCallback constructor that also carries itemId.
                                documentReference.collection(Constants.TableName.SYSTEM_STATUS.description)
                                    .document("1")
                                    .get()
                                    .addOnSuccessListener(
                                        SyncReadSuccessListener(
                                            TableUpdateSyncReadCallback(
                                                repository,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                13
                                            ), 8
                                        )
                                    )
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 0))
                            } else if (operationType == Constants.CloudOperationType.DAYEND.code) {

                                repository.log.info("CloudOperationType -> DAYEND Procesing")

                                documentReference.collection(Constants.TableName.SYSTEM_STATUS.description)
                                    .document("1")
                                    .get()
                                    .addOnSuccessListener(
                                        SyncReadSuccessListener(
                                            SyncHandlerReadCallback(
                                                repository,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                itemId,
                                                1
                                            ), 0
                                        )
                                    )
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 1))
                            }
                        } else if (cloudOperation == Constants.TableName.STOCK_HISTORY.description) {
                            // Stock history has only insert and delete here. The insert is matched
                            // on "id", and the delete goes straight to deleteWithID.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.STOCK_HISTORY.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(
                                        SyncReadSuccessListener(
                                            SyncHandlerReadCallback(
                                                repository,
                                                itemId,
                                                syncDate,
                                                syncCounter,
                                                operationCount,
                                                processedCount,
                                                2
                                            ), 29
                                        )
                                    )
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 2))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                repository.stockHistoryService.deleteWithID(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else if (cloudOperation == Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.description) {
                            // Subscription data is read as the whole collection, with no id
                            // filter, for insert, update and delete alike. Even a delete is
                            // applied by the read callback, not by a local delete in this branch.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.description)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            3
                                        ), 1
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 3))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                // This update uses the SyncHandlerReadCallback constructor that
                                // takes itemId first and has no trailing number.
                                documentReference
                                    .collection(Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.description)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            itemId,
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount
                                        ), 3
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 4))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                documentReference
                                    .collection(Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.description)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            5
                                        ), 4
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 5))
                            }
                        } else if (cloudOperation == Constants.TableName.USER_LICENSE.description) {
                            // User licenses are matched on "id". The update uses
                            // TableUpdateSyncReadCallback with 1.
                            if (operationType == Constants.CloudOperationType.INSERT.code) {
                                // INSERT
                                documentReference
                                    .collection(Constants.TableName.USER_LICENSE.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        SyncHandlerReadCallback(
                                            repository,
                                            itemId,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            6
                                        ), 5
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 6))
                            } else if (operationType == Constants.CloudOperationType.UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.USER_LICENSE.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        TableUpdateSyncReadCallback(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            1
                                        ), 6
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 8))
                            } else if (operationType == Constants.CloudOperationType.DELETE.code) { // DELETE
                                // The license delete uses userLicenseService directly, since that
                                // field is typed as the Impl class.
                                repository.userLicenseService.delete(
                                    itemId,
                                    Constants.DataOperationAction.CLOUD.action
                                )
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                            }
                        } else {
                            // Reached for any table name not matched above, including null.
                            // Everything except PRINTER_SELECTION is skipped but still counted
                            // through refreshSyncDatenew, so an unknown table cannot keep its
                            // snapshot from completing.
                            if (cloudOperation != Constants.TableName.PRINTER_SELECTION.description) {
                                val lastSyncDate = syncDate.element
                                repository.refreshSyncDatenew(
                                    syncCounter.element,
                                    operationCount,
                                    processedCount.element
                                )
                                return
                            }
                            // Printer selections arrive only as INSERT_OR_UPDATE and are matched
                            // on "id". Any other type on this table does nothing and does not
                            // refresh.
                            if (operationType == Constants.CloudOperationType.INSERT_OR_UPDATE.code) {
                                documentReference
                                    .collection(Constants.TableName.PRINTER_SELECTION.description)
                                    .whereEqualTo("id", itemId)
                                    .get()
                                    .addOnSuccessListener(SyncReadSuccessListener(
                                        TableUpdateSyncReadCallback(
                                            repository,
                                            syncDate,
                                            syncCounter,
                                            operationCount,
                                            processedCount,
                                            2
                                        ), 7
                                    ))
                                    .addOnFailureListener(SyncReadFailureListener(repository, firebaseError, 9))
                            }
                        }
                    } catch (e: Throwable) {
                        // Logs only the exception message, not the stack trace, and returns
                        // without refreshing the sync state for this operation.
                        repository.log.error(
                            "getCloudOperationsListRealTime Error -> " + e.message
                        )
                        return
                    }
                } else {
                    // Operations this device sent are logged as myOperation and not applied, but
                    // they still go through refreshSyncDatenew so that they count toward the
                    // snapshot total. Example: in a two-operation snapshot whose second operation
                    // is this device's own, that second call passes 2 and can publish the sync
                    // time.
                    repository.logger.flowMethodObject(
                        "getCloudOperationsListRealTime",
                        "myOperation TableName -> " + cloudOperation + " Operation Type -> " + operationType + " Item Id -> " + itemId,
                        CloudOperation::class.java,
                        syncCounter.element.get(),
                        false
                    )
                    // Cloud data is recived by same device so ignore it
                    val lastSyncDate = syncDate.element
                    repository.refreshSyncDatenew(
                        syncCounter.element,
                        operationCount,
                        processedCount.element
                    )
                }
            }
        }

        @JvmStatic
        @Throws(Exception::class)
        fun getRemoteLogUser(): String {
            return when ("buposPlay") {
                FlavorType.REPOS_PLAY_STORE.description -> RemoteLogUser.REPOS.description!!
                FlavorType.WAITER.description -> RemoteLogUser.WAITER.description!!
                FlavorType.KITCHEN.description -> RemoteLogUser.KITCHEN.description!!
                FlavorType.BUPOS_PLAY_STORE.description -> RemoteLogUser.MARKETPOS.description!!
                else -> throw Exception("Wrong Operation Cause -> " + "buposPlay")
            }
        }

        @JvmStatic
        fun isOptionsSame(
            keepSelectedCoddMappings: List<ContentOptions>?,
            contentOptions: List<ContentOptions>?,
        ): Boolean {
            // Compares the two lists as multisets of propName, ignoring order, price and type. A
            // null or empty list on either side gives false, so two empty option lists never count
            // as the same.
            if (contentOptions == null || keepSelectedCoddMappings == null || contentOptions.size == 0 || keepSelectedCoddMappings.size == 0) {
                return false
            }
            val map1 = HashMap<String, Int>()
            // Counts how often each name occurs in the first list. A null propName is counted like
            // any other key, since HashMap accepts null.
            for (option in keepSelectedCoddMappings) {
                val `val` = map1[option.propName]
                if (`val` == null) {
                    map1[option.propName] = 1
                } else {
                    map1[option.propName] = `val` + 1
                }
            }

            // Each name in the second list takes one off its count. A name that never appeared in
            // the first list ends the check at once with false.
            for (option in contentOptions) {
                val `val` = map1[option.propName]
                if (`val` == null) {
                    return false
                }
                map1[option.propName] = `val` - 1
            }
            // Any count left other than zero, positive or negative, means a mismatch. Example: [A,
            // A, B] against [B, A, A] ends at A=0, B=0 and gives true; [A, B] against [A, A] ends
            // at A=-1, B=1 and gives false.
            val values = map1.values.iterator()
            while (values.hasNext()) {
                val matchingCount: Int = values.next()
                if (matchingCount != 0) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun notifySyncActivityObservers(message: String) {
            // Calls the activity observers on the calling thread and over the live AppData list.
            // notifySyncObservers, by contrast, copies its list and switches to the main thread.
            for (observer in AppData.mCloudSyncActivityObservers) {
                observer.onDataChangedFromCloudSync(message)
            }
        }


    }

    /**
     * Stores the state locally first and then writes it to this device's document in the cloud.
     * The local setting is written even if the cloud write fails later. The returned Task lets the
     * caller wait for, or react to, the cloud write.
     */
    fun addSyncState(mail: String, syncState: String): Task<Void> {
        (settingsService as SettingsServiceImpl).insertOrUpdate("synchorizedActionState", syncState)
        // Kitchen and waiter builds register under a suffixed device id
        val deviceName = if ("buposPlay" == FlavorType.KITCHEN.description || "buposPlay" == FlavorType.WAITER.description) {
            // The fixed text "buposPlay" is compared with the KITCHEN and WAITER descriptions, so
            // the constants decide this choice. With a match the ANDROID_ID gets the
            // "_buposPlaySync" suffix; otherwise the bare ANDROID_ID names the document.
            Settings.Secure.getString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID) + "_buposPlaySync"
        } else {
            Settings.Secure.getString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID)
        }

        // The record carries 1L, the given state, the device name and the current time. The device
        // name also becomes the document id below, so each device keeps one state document per
        // account.
        val dataToSet = SynchronsationActionState(1L, syncState, deviceName.toString(), Date(System.currentTimeMillis()))
        // db must already be assigned, or this throws UninitializedPropertyAccessException. The
        // state is merged into the device document, which keeps the online service's fields (the
        // host name the cloud download looks for).
        val task = db.collection(FireStoreCollections.VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(mail)
            .document(FireStoreCollections.CONNECTED_USERS.description).collection(mail)
            .document(deviceName)
            .set(dataToSet, SetOptions.merge())
        return task
    }

    /**
     * Marks the update action as completed in the account's SETTINGS collection. It needs a
     * signed-in user and a master mail other than ""; otherwise, or when the mail is null, it
     * returns null and writes nothing. uploadMenuImagesToCloud calls it when its chain ends.
     */
    fun addUpdateActionComleted(): Task<Void>? {
        log.info("AKIN -> Thread : addUpdateActionComleted")
        if (FirebaseAuth.getInstance().currentUser != null && AppData.masterMail != "") {
            AppData.masterMail?.let { mailAddress ->
                db = FirebaseFirestore.getInstance()
                val cloudDataSyncRepo = db.collection(FireStoreCollections.VERSION.description)
                    .document(FireStoreCollections.USERS.description).collection(mailAddress)
                    .document(FireStoreCollections.DB_TABLES.description)
                    .collection("SETTINGS")
                    .document("UPDATE_ACTION1")

                // set without merge replaces the whole UPDATE_ACTION1 document with the single
                // field cloud_updateaction = "Completed". The Task is returned so the caller can
                // observe the write.
                val hm = HashMap<String, String>()
                hm["cloud_updateaction"] = "Completed"
                return cloudDataSyncRepo.set(hm)
            }
        }
        return null
    }


    // Merges an incoming order into the order already open on its table and rebuilds the
    // merged items, edit history and totals. Returns null when there is nothing to merge.
    fun checkForTableState(ordernewontable: Order): Order? {
        // Only orders on a table are merged. A table history id of -1 or 0 means the order has no
        // table, and the method returns null.
        if (ordernewontable.tableHistoryId != -1L && ordernewontable.tableHistoryId != 0L) {
            // The table history row is looked up twice: here to test that it exists, and again to
            // get the table id.
            if (tableService.getTableHistoryWithHID(ordernewontable.tableHistoryId) != null) {
                val orderNewonLocal: Order?
                val checkTable =
                    tableService.getTable(tableService.getTableHistoryWithHID(ordernewontable.tableHistoryId).tableId)
                log.info("CloudDataSyncRepository -> checkForTableState ordernewontable(cloud) Order ID > " + ordernewontable.id)
                log.info("CloudDataSyncRepository -> checkForTableState ordernewontable(cloud) History_ID > " + ordernewontable.tableHistoryId)
                log.info("CloudDataSyncRepository -> checkForTableState checkTable(local table) : > " + checkTable)
                // A merge needs four things: the table exists, it holds an order (orderId is not
                // -1), that order is not the incoming one, and the incoming order is not
                // completed. If any of these fails, or the local order cannot be loaded below, the
                // method returns null.
                if (checkTable != null && checkTable.orderId != -1L && checkTable.orderId != ordernewontable.id
                    && ordernewontable.orderState != Constants.OrderState.ORDER_COMPLETED.code
                ) {
                    orderNewonLocal = orderService.getOrder(checkTable.orderId)
                    if (orderNewonLocal != null) {
                        // getOrder's result gets its items filled separately from
                        // getOrderItemListByOrderId, so the local side of the merge always works
                        // on its stored items.
                        orderNewonLocal.orderItemList =
                            orderService.getOrderItemListByOrderId(orderNewonLocal.id)

                        val oldOrder: Order
                        val newOrder: Order
                        // The order with the larger id counts as the newer one. Its cart items are
                        // the base, the other order's items are folded into them, and the result
                        // keeps the smaller id. Example: local order 120 and incoming order 118
                        // give oldOrder 118 and newOrder 120; the returned order has id 118, and
                        // order 120 is deleted locally below.
                        if (orderNewonLocal.id > ordernewontable.id) {
                            oldOrder = ordernewontable
                            newOrder = orderNewonLocal
                        } else {
                            oldOrder = orderNewonLocal
                            newOrder = ordernewontable
                        }
                        // The older order's edit history is carried over, and one ORDER_ADDED
                        // entry is appended to it for this merge.
                        val oldOrderEditHistoryList =
                            orderService.getOrderEditHistoryList(oldOrder)

                        val created: Date
                        val nowDate = Date(System.currentTimeMillis())

                        // A missing creation date on the older order falls back to the time of the
                        // merge.
                        if (null == oldOrder.created) {
                            created = nowDate
                        } else {
                            created = oldOrder.created
                        }

                        // total adds up the profit of every rebuilt item and becomes the merged
                        // order's profit.
                        var total = 0.0
                        // Both orders are turned into cart items. An order whose orderItemList is
                        // empty has its items loaded from the local database by its id.
                        val orderCartOldOrderList = createOrderCartItemListFromOldOrder(oldOrder)
                        val orderCartNewOrderList = createOrderCartItemListFromOldOrder(newOrder)
                        var isExistIt: Boolean
                        // Each item of the older order is added onto a matching item of the newer order,
                        // or put at the front of the newer order when none matches
                        for (nn in orderCartOldOrderList) {
                            // isExistIt records whether this older item was merged into some newer
                            // item. It is reset for each older item.
                            isExistIt = false
                            for (mm in orderCartNewOrderList) {
                                // Type 1 is a meal and any other type is treated as a menu, as in
                                // createOrderCartItemListFromOldOrder. A meal is never merged into
                                // a menu or the other way round.
                                if (nn.orderProduct.type == 1) {
                                    val meal = nn.orderProduct.`object` as Meal
                                    if (mm.orderProduct.type == 1) {
                                        if (meal.id == (mm.orderProduct.`object` as Meal).id) {
                                            val options1 = nn.orderContentDetail.contentItems
                                            val options2 = mm.orderContentDetail.contentItems
                                            // Both content lists must be non-null. When both are
                                            // empty, the items match on meal id alone. When their
                                            // sizes differ, the item ids are compared as
                                            // multisets, which then always fails because the
                                            // counts cannot all return to zero. Equal sizes skip
                                            // that step and leave the decision to the option check
                                            // below.
                                            if (null != options1 && null != options2) {
                                                var exist = true
                                                if (options1.size != 0 || options2.size != 0) {
                                                    if (options1.size != options2.size) {
                                                        val map1 = HashMap<Any, Int>()
                                                        for (item in options1) {
                                                            if (map1[item.itemId] == null) {
                                                                map1[item.itemId] = 1
                                                            } else {
                                                                map1[item.itemId] =
                                                                    map1[item.itemId]!! + 1
                                                            }
                                                        }
                                                        for (item in options2) {
                                                            if (map1[item.itemId] == null) {
                                                                exist = false
                                                                break
                                                            } else {
                                                                map1[item.itemId] =
                                                                    map1[item.itemId]!! - 1
                                                            }
                                                        }
                                                        if (exist) {
                                                            exist = map1.values.all { it == 0 }
                                                        }
                                                    }
                                                }
                                                // For each older content item, the newer items are
                                                // scanned for the same id and their options compared
                                                // with isOptionsSame; the scan stops at the first
                                                // newer item whose options match. exist ends as the
                                                // result for the last older item that found an id
                                                // match. Because isOptionsSame rejects empty lists,
                                                // matching content items that both have no options
                                                // are not merged.
                                                if (exist) {
                                                    // The first content item with the same id decides for each item
                                                    for (item1 in nn.orderContentDetail.contentItems) {
                                                        for (item2 in mm.orderContentDetail.contentItems) {
                                                            if (item1.itemId == item2.itemId) {
                                                                exist =
                                                                    isOptionsSame(
                                                                        item1.contentOptions,
                                                                        item2.contentOptions
                                                                    )
                                                                if (exist) break
                                                            }
                                                        }
                                                    }
                                                }

                                                // A match adds the older item's quantity, main
                                                // quantity, total price and total discount price
                                                // onto the newer item and stops the search, so each
                                                // older item merges into at most one newer item.
                                                if (exist) {
                                                    mm.quantity += nn.quantity
                                                    mm.mainquantity += nn.mainquantity
                                                    mm.totalPrice += nn.totalPrice
                                                    mm.totaldiscountPrice += nn.totaldiscountPrice
                                                    isExistIt = true
                                                    break
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // A menu first needs non-empty content lists on both sides
                                    // with the same multiset of content item ids. An empty list on
                                    // either side means no merge. Example: ids [3, 3, 7] against
                                    // [7, 3, 3] pass; [3, 7] against [3, 3] do not.
                                    val menu = nn.orderProduct.`object` as Menu
                                    if (mm.orderProduct.type == 0) {
                                        if (menu.id == (mm.orderProduct.`object` as Menu).id) {
                                            val options =
                                                nn.orderContentDetail.contentItems
                                            val options2 =
                                                mm.orderContentDetail.contentItems
                                            if (null != options && null != options2) {
                                                if (options.size != 0 && options2.size != 0) {
                                                    val map1 = HashMap<Any, Int>()
                                                    for (item in options) {
                                                        if (map1[item.itemId] == null) {
                                                            map1[item.itemId] = 1
                                                        } else {
                                                            map1[item.itemId] = map1[item.itemId]!! + 1
                                                        }
                                                    }
                                                    var exist = true
                                                    for (item in options2) {
                                                        if (map1[item.itemId] == null) {
                                                            exist = false
                                                            break
                                                        } else {
                                                            map1[item.itemId] =
                                                                map1[item.itemId]!! - 1
                                                        }
                                                    }
                                                    if (exist && map1.values.all { it == 0 }) {
                                                        var isContentProductSame = false
                                                        // Each older content item is paired with the first
                                                        // newer content item of the same id. If it has
                                                        // chosen products, both product lists must hold the
                                                        // same multiset of meal ids; if it has none, the
                                                        // pair passes. The first failing pair stops the loop
                                                        // with isContentProductSame false.
                                                        for (item1 in nn.orderContentDetail.contentItems) {
                                                            for (item2 in mm.orderContentDetail.contentItems) {
                                                                if (item1.itemId == item2.itemId) {
                                                                    if (item1.contentProducts.size != 0) {
                                                                        isContentProductSame = true
                                                                        val contentProduct1 =
                                                                            item1.contentProducts
                                                                        val contentProduct2 =
                                                                            item2.contentProducts
                                                                        if (null != contentProduct1 && null != contentProduct2) {

                                                                            if (contentProduct1.size != 0 && contentProduct2.size != 0) {
                                                                                val map2 = HashMap<Any, Int>()
                                                                                for (item in contentProduct1) {
                                                                                    if (map2[item.meal.id] == null) {
                                                                                        map2[item.meal.id] = 1
                                                                                    } else {
                                                                                        map2[item.meal.id] =
                                                                                            map2[item.meal.id]!! + 1
                                                                                    }
                                                                                }
                                                                                for (item in contentProduct2) {
                                                                                    if (map2[item.meal.id] == null) {
                                                                                        isContentProductSame =
                                                                                            false
                                                                                        break
                                                                                    } else {
                                                                                        map2[item.meal.id] =
                                                                                            map2[item.meal.id]!! - 1
                                                                                    }
                                                                                }
                                                                                if (isContentProductSame) isContentProductSame =
                                                                                    map2.values.all { it == 0 }
                                                                            } else isContentProductSame =
                                                                                false
                                                                        } else isContentProductSame =
                                                                            false
                                                                    } else {
                                                                        isContentProductSame = true
                                                                    }
                                                                    break
                                                                }
                                                            }
                                                            if (isContentProductSame) continue
                                                            else break
                                                        }
                                                        // The options are then checked for each older
                                                        // content item against the first newer item of the
                                                        // same id, and an item without options passes.
                                                        // isOptedSame keeps the result for the last older
                                                        // content item checked.
                                                        if (isContentProductSame) {
                                                            var isOptedSame = false
                                                            // The first content item with the same id decides for each item
                                                            for (item1 in nn.orderContentDetail.contentItems) {
                                                                for (item2 in mm.orderContentDetail.contentItems) {
                                                                    if (item1.itemId == item2.itemId) {
                                                                        if (item1.contentOptions.size != 0) {
                                                                            isOptedSame = isOptionsSame(
                                                                                item1.contentOptions,
                                                                                item2.contentOptions
                                                                            )
                                                                        } else {
                                                                            isOptedSame = true
                                                                        }
                                                                        break
                                                                    }
                                                                }
                                                            }
                                                            if (isOptedSame) {
                                                                mm.quantity += nn.quantity
                                                                mm.mainquantity += nn.mainquantity
                                                                mm.totalPrice += nn.totalPrice
                                                                mm.totaldiscountPrice += nn.totaldiscountPrice
                                                                isExistIt = true
                                                                break
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }

                            // An older item with no match is put at the front of the newer list,
                            // and every position is renumbered from 0. Example: newer items at
                            // positions 0 and 1 plus one unmatched older item end at 0 for the
                            // older item, then 1 and 2.
                            if (!isExistIt) {
                                orderCartNewOrderList.add(0, nn)
                                for (s in orderCartNewOrderList.indices) {
                                    orderCartNewOrderList[s].position = s
                                }
                            }
                        }

                        // The merged cart list is turned back into order items. Their ids are -1,
                        // so they are stored as new rows; the ready quantity is reset to 0,
                        // completion is set to now, and every quantity is stored in thousandths.
                        // Example: a cart quantity of 1.5 becomes 1500, and each of its options
                        // gets a propQuantity of 1500 too.
                        val orderItems: MutableList<OrderItem> = ArrayList()
                        for (orderCartItem in orderCartNewOrderList) {
                            if (orderCartItem.orderProduct.type == 1) {  //MEAL
                                val productOptionList: MutableList<OrderItemOption> =
                                    ArrayList()
                                val orderItemProductList: MutableList<OrderItemProduct> =
                                    ArrayList()
                                val meal = orderCartItem.orderProduct.`object` as Meal
                                if (orderCartItem.orderContentDetail.contentItems.size > 0) {
                                    for (propItem in orderCartItem.orderContentDetail.contentItems) {
                                        if (propItem.contentOptions.size > 0) {
                                            for (option in propItem.contentOptions) {
                                                // An option is priceable (1) only when its price is
                                                // above zero. For a meal the option's item name
                                                // comes from the property service; for a menu it
                                                // comes from the menu service.
                                                val priceable =
                                                    if (option.propPrice > 0) 1 else 0
                                                val propItemBuilder: OrderItemOption =
                                                    OrderItemOptionBuilder()
                                                        .id(-1L)
                                                        .orderItemId(-1L)
                                                        .orderId(-1L)
                                                        .propItemId(propItem.itemId)
                                                        .propItemName(propertyService.getPropItem(propItem.itemId).name)
                                                        .position(orderCartItem.position)
                                                        .priceable(priceable)
                                                        .propName(option.propName)
                                                        .propPrice(option.propPrice)
                                                        .propQuantity((1000 * orderCartItem.quantity).toInt())
                                                        .propType(option.propType)
                                                        .build()
                                                productOptionList.add(propItemBuilder)
                                            }
                                        }
                                    }
                                }
                                val productNote = orderCartItem.productNote
                                val profit: Double
                                val printable = meal.printable
                                // A meal's profit is zero when it has no purchase price. Otherwise
                                // it is the discount price (or the price, when there is no
                                // discount) minus the purchase price, times the quantity. Example:
                                // price 10, no discount, purchase price 6 and quantity 2 give 8.
                                // These prices come from the current meal loaded with getMeal, not
                                // from the history entry used for the cart totals.
                                profit = if (meal.purchasePrice == 0.0) {
                                    0.0
                                } else {
                                    if (meal.discountPrice > 0) (meal.discountPrice - meal.purchasePrice) * orderCartItem.quantity else (meal.price - meal.purchasePrice) * orderCartItem.quantity
                                }
                                total += profit
                                // itemHistoryId is set to the meal's highest history id, so the
                                // rebuilt item refers to the current version of the meal.
                                val orderItemBuilder: OrderItem = OrderItemBuilder()
                                    .id(-1L)
                                    .orderId(-1L)
                                    .itemId(meal.id)
                                    .completed(nowDate)
                                    .quantity((orderCartItem.quantity * 1000).toInt())
                                    .readyQuantity(0)
                                    .paidQuantity((orderCartItem.paidquantity * 1000).toInt())
                                    .ikram((orderCartItem.ikramquantity * 1000).toInt())
                                    .zayi((orderCartItem.zayiquantity * 1000).toInt())
                                    .profit(profit)
                                    .position(orderCartItem.position)
                                    .printable(printable)
                                    .productOrigin(productNote)
                                    .type(1)
                                    .itemHistoryId(
                                        mealService.getMaxMealHistroyId(meal.id)
                                    )
                                    .orderItemOptionList(productOptionList)
                                    .orderItemProductList(orderItemProductList)
                                    .build()
                                orderItems.add(orderItemBuilder)
                            } else  //MENU
                            {
                                // A menu's profit is the sum over its chosen meals that have a
                                // purchase price, each worked out like a meal's profit with the
                                // menu line's quantity. The menu item itself is always printable.
                                val menu = orderCartItem.orderProduct.`object` as Menu
                                val productOptionList: MutableList<OrderItemOption> =
                                    ArrayList()
                                val orderItemProductList: MutableList<OrderItemProduct> =
                                    ArrayList()
                                var profit = 0.0
                                if (orderCartItem.orderContentDetail.contentItems.size > 0) {
                                    for (propItem in orderCartItem.orderContentDetail.contentItems) {
                                        if (propItem.contentProducts.size > 0) {
                                            for (meal in propItem.contentProducts) {

                                                val mealx: Meal = meal.meal

                                                if (((mealx.purchasePrice != 0.0))) {
                                                    profit += if (mealx.discountPrice > 0) (mealx.discountPrice - mealx.purchasePrice) * orderCartItem.quantity else (mealx.price - mealx.purchasePrice) * orderCartItem.quantity
                                                }

                                                // Each chosen meal becomes an OrderItemProduct
                                                // carrying its extra price, the menu content item's
                                                // name and the meal's highest history id.
                                                val orderItemProductBuilder1: OrderItemProduct =
                                                    OrderItemProductBuilder()
                                                        .id(-1L)
                                                        .orderItemId(-1L)
                                                        .orderId(-1L)
                                                        .propItemName(menuService.getMenuItem(propItem.itemId).name)
                                                        .propItemId(propItem.itemId)
                                                        .mealId(meal.meal.id)
                                                        .extraPrice(meal.extraPrice)
                                                        .propType(0)
                                                        .position(orderCartItem.position)
                                                        .mealHistoryId(
                                                            mealService.getMaxMealHistroyId(meal.meal.id)
                                                        )
                                                        .build()
                                                orderItemProductList.add(
                                                    orderItemProductBuilder1
                                                )
                                            }
                                        }
                                        if (propItem.contentOptions.size > 0) {
                                            for (option in propItem.contentOptions) {
                                                val priceable =
                                                    if (option.propPrice > 0) 1 else 0
                                                val propItemBuilder: OrderItemOption =
                                                    OrderItemOptionBuilder()
                                                        .id(-1L)
                                                        .orderItemId(-1L)
                                                        .orderId(-1L)
                                                        .propItemId(propItem.itemId)
                                                        .propItemName(menuService.getMenuItem(propItem.itemId).name)
                                                        .position(orderCartItem.position)
                                                        .priceable(priceable)
                                                        .propName(option.propName)
                                                        .propPrice(option.propPrice)
                                                        .propQuantity((1000 * orderCartItem.quantity).toInt())
                                                        .propType(option.propType)
                                                        .build()
                                                productOptionList.add(propItemBuilder)
                                            }
                                        }
                                    }
                                }
                                total += profit

                                val productNote = orderCartItem.productNote
                                // The menu item refers to the menu's highest history id, as the
                                // meal items do with theirs.
                                val orderItemBuilder: OrderItem =
                                    OrderItemBuilder()
                                        .id(-1L)
                                        .orderId(-1L)
                                        .itemId(menu.id)
                                        .completed(nowDate)
                                        .quantity((orderCartItem.quantity * 1000).toInt())
                                        .readyQuantity(0)
                                        .paidQuantity((orderCartItem.paidquantity * 1000).toInt())
                                        .ikram((orderCartItem.ikramquantity * 1000).toInt())
                                        .zayi((orderCartItem.zayiquantity * 1000).toInt())
                                        .profit(profit)
                                        .position(orderCartItem.position)
                                        .printable(1)
                                        .productOrigin(productNote)
                                        .type(0)
                                        .itemHistoryId(
                                            menuService.getMaxMenuHistroyId(menu.id)
                                        )
                                        .orderItemOptionList(productOptionList)
                                        .orderItemProductList(orderItemProductList)
                                        .build()

                                orderItems.add(orderItemBuilder)
                            }
                        }

                        // oldTotalAmount is the merged order's total. For each item it takes the
                        // unit discount price when the item has a discount total, else the unit
                        // price, adds the unit option price, and multiplies by the main quantity.
                        // Example: unit price 10, unit option price 1.5, no discount and main
                        // quantity 2 give 23. Ikram and zayi quantities are outside the main
                        // quantity, so they add nothing.
                        var oldTotalAmount = 0.0
                        for (item in orderCartNewOrderList) {
                            oldTotalAmount += if (item.totaldiscountPrice > 0.0) {
                                (item.unitdiscountPrice + item.unitoptionPrice) * item.mainquantity
                            } else {
                                (item.unitPrice + item.unitoptionPrice) * item.mainquantity
                            }
                        }

                        //Edit History
                        val orderEditHistoryBuilder = Order.EditHistoryBuilder()
                            .id(-1L)
                            .orderId(oldOrder.id)
                            .userHistoryId(newOrder.userHistoryId)
                            .detailCode(Constants.OrderDetailCode.ORDER_ADDED.code)
                            .completed(nowDate)
                            .actionId((Constants.Action.UPDATE.code))
                            .build()
                        // The new entry is dated now, points at the older order's id, and carries
                        // the newer order's user history id.
                        oldOrderEditHistoryList.add(orderEditHistoryBuilder)

                        // The merged order keeps the older order's id, user history, IP address,
                        // note and table history, and is set to RECIEVED as a TABLE_ORDER with the
                        // UPDATE action. personCount is taken from the global AppData.personCount,
                        // not from either order. Delivery time, discount, tax and payments are
                        // left null. The order is only built here; storing it is up to the caller.
                        val orderBuilder = OrderBuilder()
                            .id(oldOrder.id)
                            .userHistoryId(oldOrder.userHistoryId)
                            .created(created)
                            .completed(nowDate)
                            .localIPAddress(oldOrder.localIPAddress)
                            .orderNote(oldOrder.orderNote)
                            .orderState(Constants.OrderState.ORDER_RECIEVED.code)
                            .totalAmount(oldTotalAmount)
                            .orderType(Constants.OrderType.TABLE_ORDER.code)
                            .personCount(AppData.personCount)
                            .tableHistoryId(oldOrder.tableHistoryId)
                            .profit(total)
                            .deliveryTime(null)
                            .discount(null)
                            .tax(null)
                            .paymentList(null)
                            .editHistoryList(oldOrderEditHistoryList)
                            .orderItemList(orderItems)
                            .action(Constants.Action.UPDATE)
                            .build()

                        // The newer order's rows are removed from the local database only
                        // (LOCALDB), and the table is pointed at the surviving older id. After
                        // this, the table refers to the order being returned.
                        orderService.deleteOrderOnDb(
                            newOrder.id,
                            Constants.DataOperationAction.LOCALDB.action
                        )
                        checkTable.orderId = oldOrder.id
                        tableService.update(
                            checkTable,
                            Constants.DataOperationAction.LOCALDB.action
                        )

                        // Sets up the cloud operation services and turns on Firestore offline persistence
                        LoggerFactory.getLogger(CloudDataOperationRepository::class.java)
                        FirebaseCrashlytics.getInstance()
                        val firestore = FirebaseFirestore.getInstance()
                        FirebaseDatabase.getInstance()
                        DeviceUtils.getInstance(MainApplication.appContext!!).generateUniqueID()
                        val appComponent = AppData.mainApplication.component!! as DaggerAppComponent
                        appComponent.mealService!!
                        appComponent.mealCategoryService!!
                        appComponent.customerService!!
                        appComponent.tableService!!
                        appComponent.onlineSyncTableService!!
                        appComponent.restaurantDataService!!
                        appComponent.propertyService!!
                        appComponent.userService!!
                        appComponent.settingsService!!
                        appComponent.tableCategoryService!!
                        appComponent.rezervationService!!
                        appComponent.orderService!!
                        appComponent.pocketOrderService!!
                        appComponent.cloudOperationService!!
                        appComponent.menuService!!
                        appComponent.expenseService!!
                        appComponent.unitTypeService!!
                        appComponent.stockHistoryService!!
                        appComponent.systemStatusService!!
                        LoggerFactory.getLogger(CloudDevicesSyncAndStatusServiceImp::class.java)
                        FirebaseFirestore.getInstance()
                        FirebaseAuth.getInstance()
                        appComponent.orderService
                        appComponent.settingsService
                        CloudOperationsFirebaseSyncServiceImp()
                        val settings = FirebaseFirestoreSettings.Builder()
                            .setPersistenceEnabled(true)
                            .build()
                        firestore.setFirestoreSettings(settings)
                        // Returns the merged order. The local delete and the table update above
                        // have already happened by this point.
                        return orderBuilder
                    }
                }
            }
        }
        // null means no merge took place: not a table order, an unknown history row, no order or
        // the same order on the table, a completed incoming order, or a local order that could not
        // be loaded.
        return null
    }

    /*
     * Rebuilds cart items from stored orders and releases the cloud upload lock. The services must be
     * the Impl classes, because they are cast to them, so any other implementation throws
     * ClassCastException.
     */

    // Removes the finished upload and releases the upload lock once nothing is waiting anymore
    @AnyThread
    fun checkUploadWaitingDataListSize(id: Long) {
        // Removes the finished upload's id and opens the upload lock only when nothing is left
        // waiting. Removing an id that is not present leaves the size unchanged. Example: with ids
        // 4 and 9 waiting, finishing 4 leaves one and the lock stays set; finishing 9 empties the
        // list and uploadWaitingDataToCloudLock becomes false.
        AppData.uploadWaitingDataToCloudCount.remove(id)

        logger.flowMethodObject("checkUploadWaitingDataListSize",
                "listSize -> ${AppData.uploadWaitingDataToCloudCount.size}",
                CloudOperation::class.java, id, false)

        if (AppData.uploadWaitingDataToCloudCount.size == 0) {
            logger.method("checkUploadWaitingDataListSize", "openLock", false)
            AppData.uploadWaitingDataToCloudLock.set(false)
        } else {
            logger.method("checkUploadWaitingDataListSize", "stayLock", false)
        }

    }




    @WorkerThread
    fun createOrderCartItemListFromOldOrder(order: Order): LinkedList<OrderCartItem> {


        val orderCartItemList = LinkedList<OrderCartItem>()
        val tmpList: List<Order.OrderItem>
        // An order whose item list is empty is filled from the database by its id. order.id!!
        // throws when the order has no id.
        if (order.orderItemList.size == 0) {
            tmpList = (orderService as OrderServiceImpl).getOrderItemListByOrderId(order.id!!)
        } else {
            tmpList = order.orderItemList
        }

        for (orderItem in tmpList) {
            val orderCartItem = OrderCartItem()
            val contentDetail = OrderContentDetail()
            val orderProduct = OrderProduct()

            // Type 1 loads the current meal and any other type the current menu. The product
            // objects come from getMeal and getMenu, while the prices set further down come from
            // the history entry.
            if (orderItem.type == 1) {
                orderProduct.type = 1
                orderProduct.`object` = (mealService as MealServiceImpl).getMeal(orderItem.itemId!!)
            } else {
                orderProduct.type = 0
                orderProduct.`object` = (menuService as MenuServiceImpl).getMenu(orderItem.itemId!!)
            }

            // One content item per distinct property item of the products and options
            val modifierItems = ArrayList<OrderContentDetail.ContentItem>()
            // Content items are collected once per distinct property item id, first from the
            // chosen products and then from the options, in order of first appearance. Example:
            // products on items 3 and 3 and an option on item 5 give content items [3, 5].
            for (productGroup in orderItem.orderItemProductList) {
                var isHas = false

                val newOrdCont = OrderContentDetail.ContentItem()
                newOrdCont.itemId = productGroup.propItemId

                next@ for (md in modifierItems) {
                    if (md.itemId === newOrdCont.itemId) {
                        isHas = true
                        break@next
                    }
                }

                if (!isHas) {
                    modifierItems.add(newOrdCont)
                }
            }
            for (optionGroup in orderItem.orderItemOptionList) {
                var isHas = false

                val newOrdCont = OrderContentDetail.ContentItem()
                newOrdCont.itemId = optionGroup.propItemId

                next@ for (md in modifierItems) {
                    if (md.itemId === newOrdCont.itemId) {
                        isHas = true
                        break@next
                    }
                }

                if (!isHas) {
                    modifierItems.add(newOrdCont)
                }
            }




            // Each content item then receives every option and every chosen product whose property
            // item id matches it. The meal of a chosen product is the current one from getMeal.
            for (prGr in modifierItems) {
                val contentOptList = ArrayList<OrderContentDetail.ContentItem.ContentOptions>()
                for (optionGr in orderItem.orderItemOptionList) {
                    if (prGr.itemId === optionGr.propItemId) {
                        val contentOpt = OrderContentDetail.ContentItem.ContentOptions()
                        contentOpt.propName = optionGr.propName
                        if (orderItem.type == 1) {
                            contentOpt.propPrice = optionGr.propPrice
                        } else {
                            contentOpt.propPrice = optionGr.propPrice
                        }
                        contentOpt.propType = optionGr.propType
                        contentOptList.add(contentOpt)
                    }
                }
                prGr.contentOptions = contentOptList

                val contentProdList = ArrayList<OrderContentDetail.ContentItem.ContentProducts>()
                for (prodGr in orderItem.orderItemProductList) {
                    if (prGr.itemId === prodGr.propItemId) {
                        val contentProd = OrderContentDetail.ContentItem.ContentProducts()
                        contentProd.extraPrice = prodGr.extraPrice
                        contentProd.meal = (mealService as MealServiceImpl).getMeal(prodGr.mealId)
                        contentProdList.add(contentProd)

                    }
                }
                prGr.contentProducts = contentProdList
            }


            contentDetail.contentItems = modifierItems
            orderCartItem.orderProduct = orderProduct
            orderCartItem.orderContentDetail = contentDetail
            // The cart position is copied unchanged, so merged and unmerged items keep their
            // stored order until checkForTableState renumbers them.
            orderCartItem.position = orderItem.position
            // Quantities are stored in thousandths
            orderCartItem.mainquantity = ((orderItem.quantity.minus(orderItem.ikram)).minus(orderItem.zayi)).div(1000.0)
            orderCartItem.quantity = orderItem.quantity.div(1000.0)
            orderCartItem.paidquantity = orderItem.paidQuantity.div(1000.0)
            orderCartItem.readyquantity = orderItem.readyQuantity.div(1000.0)
            orderCartItem.ikramquantity = orderItem.ikram.div(1000.0)
            orderCartItem.zayiquantity = orderItem.zayi.div(1000.0)


            // Prices come from the meal/menu history entry the order was placed with
            if (orderItem.type == 1) {
                // getMealFromHistory needs itemHistoryId, and the !! throws when it is missing.
                // The totals use the full quantity, ikram and zayi included. Example: a history
                // price of 12 and a quantity of 2000 give a totalPrice of 24.0.
                val meal = (mealService as MealServiceImpl).getMealFromHistory(orderItem.itemId!!, orderItem.itemHistoryId!!)
                var optionPrice = 0.0
                for (opt in orderItem.orderItemOptionList) {
                    // Each option's propPrice divided by 100 is added to the unit option price.
                    optionPrice += opt.propPrice.div(100)
                }

                orderCartItem.totalPrice = (meal.price.times(orderItem.quantity)).div(1000.0)
                orderCartItem.totaldiscountPrice = (meal.discountPrice.times(orderItem.quantity)).div(1000.0)
                orderCartItem.unitPrice = meal.price
                orderCartItem.unitdiscountPrice = meal.discountPrice
                orderCartItem.unitoptionPrice = optionPrice
                orderItem.quantity




            } else {
                // Same as the meal case, using the menu's history entry. The unit option price
                // here also includes each chosen meal's extra price divided by 100.
                val menu = (menuService as MenuServiceImpl).getMenuFromHistory(orderItem.itemId!!, orderItem.itemHistoryId!!)
                var optionPrice = 0.0
                for (opt in orderItem.orderItemOptionList) {
                    optionPrice += opt.propPrice.div(100)
                }
                for (prod in orderItem.orderItemProductList) {
                    optionPrice += prod.extraPrice.div(100)
                }

                orderCartItem.totalPrice = (menu.price.times(orderItem.quantity)).div(1000.0)
                orderCartItem.totaldiscountPrice = (menu.discountPrice.times(orderItem.quantity)).div(1000.0)
                orderCartItem.unitPrice = menu.price
                orderCartItem.unitdiscountPrice = menu.discountPrice
                orderCartItem.unitoptionPrice = optionPrice
                orderItem.quantity



            }


            // Items are returned in the order of the stored item list, with positions copied from
            // the stored items.
            orderCartItemList.add(orderCartItem)


        }

        return orderCartItemList
    }


    /**
     * The visible name of every channel createnNotification creates. It is read once, when the
     * repository is built and after the blocks above, so a later change of the name Util returns
     * is not seen until a new repository is made.
     */
    private var channelName: String? = Util.getNotificationChannelName(context)


    // Posts a notification for the given alert type. Tapping it opens the login screen only
    // when the app isn't already running.
    fun createnNotification(type: String, text: String) {
        var pIntent: PendingIntent? = null
        // Each type builds its own tap intent, creates or refreshes its channel on Android 8 and
        // later, and posts. Table_Order, Bill_Alert, CloudOp, Online_Cash_Order and Online_Order
        // have their own texts. Any other type is shown as a waiter alert followed by the given
        // text.
        when (type) {
            "Table_Order" -> {
                // Every branch opens LoginActivity with CLEAR_TOP and SINGLE_TOP and a Message
                // extra that names the alert. Bill alerts and the fallback also send
                // Notification_TableOrder.
                val resultIntent = Intent(context, LoginActivity::class.java)
                resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                resultIntent.putExtra("Message", "Notification_TableOrder")
                if (!Util.isAppRunning(context)) {
                    // Android matches PendingIntents without comparing extras, so each type has
                    // its own request code: FLAG_UPDATE_CURRENT then rewrites only the "Message"
                    // extra of an earlier notification of the same type. FLAG_IMMUTABLE stops the
                    // receiver from changing the intent, and it meets the explicit mutability flag
                    // that Android 12 and later require.
                    pIntent = PendingIntent.getActivity(
                            context,
                            type.hashCode(),
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                }

                // When the app is running, pIntent stays null and the notification is posted with
                // no tap action.
                val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The shared channelId field is overwritten in every branch. Table_Order, CloudOp,
                // REPOS bill alerts, both online cash order branches and the fallback use channel
                // 101; other bill alerts use 110.
                channelId = "101"

                // Channels exist only from Android 8. createNotificationChannel on an id that
                // already exists keeps the channel's vibration, lights and sound as they were
                // first created. So on a device where channel 101 exists, changing these settings
                // in one branch has no effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance = NotificationManager.IMPORTANCE_HIGH
                    val mChannel = NotificationChannel(channelId, channelName, importance)
                    mChannel.enableLights(true)
                    mChannel.enableVibration(true)
                    // The pattern waits 0 ms, vibrates 1000 ms, pauses 0 ms and vibrates 0 ms,
                    // which in practice is a single one-second buzz.
                    mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                    mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                    mNotifyManager.createNotificationChannel(mChannel)
                }

                // Below Android 8 the defaults and PRIORITY_MAX decide the sound and the priority.
                // From 8 on, the channel's importance and sound decide instead. setColor takes a
                // packed ARGB int.
                val mBuilder = NotificationCompat.Builder(context, channelId)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentTitle(context.getString(R.string.onlinetableorder))
                        .setLargeIcon(getLargeIconForNotification())
                        .setAutoCancel(true)
                        .setColor(861702074)
                        .setContentText(context.getString(R.string.newOnlineTableOrder))
                        .setSmallIcon(getSmallIconForNotification())
                        .setContentIntent(pIntent)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_MAX)
                // The id is a random number below 1000, seeded with the current time, so repeated
                // alerts usually show as separate notifications. Two alerts posted in the same
                // millisecond get the same seed and id, and the second replaces the first, as does
                // any later alert whose id is already showing.
                val mNotificationId = Random(System.currentTimeMillis()).nextInt(1000)

                mNotifyManager.notify(mNotificationId, mBuilder.build())
            }

            "Bill_Alert" -> {

                // REPOS builds, in either flavor, give bill alerts the default notification sound
                // through the channel's audio attributes and use DEFAULT_ALL. Other builds get the
                // separate channel 110 and DEFAULT_SOUND.
                if (BuildConfig.FLAVOR.equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription()) || BuildConfig.FLAVOR.equals(
                        Constants.FlavorType.REPOS.getDescription())) {
                    val resultIntent = Intent(context, LoginActivity::class.java)
                    resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    resultIntent.putExtra("Message", "Notification_TableOrder")
                    if (!Util.isAppRunning(context)) {
                        pIntent = PendingIntent.getActivity(
                                context,
                                type.hashCode(),
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    }

                    val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    channelId = "101"

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val importance = NotificationManager.IMPORTANCE_HIGH
                        val mChannel = NotificationChannel(channelId, channelName, importance)
                        val audioAttributes = AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build()
                        val sound = Settings.System.DEFAULT_NOTIFICATION_URI
                        mChannel.enableLights(true)
                        mChannel.enableVibration(true)
                        mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                        mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                        // setSound takes effect only while channel 101 is being created here. If
                        // the channel already exists, it keeps the sound it had.
                        mChannel.setSound(sound, audioAttributes)
                        mNotifyManager.createNotificationChannel(mChannel)
                    }

                    val mBuilder = NotificationCompat.Builder(context, channelId)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentTitle(context.getString(R.string.onlinetableorder))
                            .setLargeIcon(getLargeIconForNotification())
                            .setAutoCancel(true)
                            .setColor(861702074)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, AudioManager.STREAM_NOTIFICATION)
                            .setContentText(context.getString(R.string.billAlert) + " " + text)
                            .setSmallIcon(getSmallIconForNotification())
                            .setContentIntent(pIntent)
                            .setWhen(System.currentTimeMillis())
                    // REPOS bill alerts always use id 1, so each one replaces the previous one
                    // still showing. REPOS online cash order and online order alerts use the same
                    // fixed id, so all three also replace one another.
                    val mNotificationId = 1

                    mNotifyManager.notify(mNotificationId, mBuilder.build())

                } else {
                    val resultIntent = Intent(context, LoginActivity::class.java)
                    resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    resultIntent.putExtra("Message", "Notification_TableOrder")
                    if (!Util.isAppRunning(context)) {
                        pIntent = PendingIntent.getActivity(
                                context,
                                type.hashCode(),
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    }

                    val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Non-REPOS bill alerts use channel 110, so their importance and vibration are
                    // set apart from channel 101.
                    channelId = "110"

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val importance = NotificationManager.IMPORTANCE_HIGH
                        val mChannel = NotificationChannel(channelId, channelName, importance)
                        mChannel.enableLights(true)
                        mChannel.enableVibration(true)
                        mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                        mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                        mNotifyManager.createNotificationChannel(mChannel)
                    }

                    // This branch shows the bill text after the billAlert string, like the REPOS
                    // branch, but with a random id so alerts pile up instead of replacing one
                    // another.
                    val mBuilder = NotificationCompat.Builder(context, channelId)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setSmallIcon(getSmallIconForNotification())
                            .setColor(861702074)
                            .setColor(861702074)
                            .setContentTitle(context.getString(R.string.onlinetableorder))
                            .setLargeIcon(getLargeIconForNotification())
                            .setAutoCancel(true)
                            .setContentText(context.getString(R.string.billAlert) + " " + text)
                            .setContentIntent(pIntent)
                            .setWhen(System.currentTimeMillis())
                            .setPriority(Notification.PRIORITY_MAX)
                    val mNotificationId = Random(System.currentTimeMillis()).nextInt(1000)

                    mNotifyManager.notify(mNotificationId, mBuilder.build())
                }
            }
            "CloudOp" -> {
                // Cloud-operation alerts reuse the online table order title and text. They differ
                // from Table_Order only in their Message extra.
                val resultIntent = Intent(context, LoginActivity::class.java)
                resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                resultIntent.putExtra("Message", "Notification_CloudOp")
                if (!Util.isAppRunning(context)) {
                    pIntent = PendingIntent.getActivity(
                            context,
                            type.hashCode(),
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                }

                val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                channelId = "101"

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance = NotificationManager.IMPORTANCE_HIGH
                    val mChannel = NotificationChannel(channelId, channelName, importance)
                    mChannel.enableLights(true)
                    mChannel.enableVibration(true)
                    mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                    mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                    mNotifyManager.createNotificationChannel(mChannel)
                }

                val mBuilder = NotificationCompat.Builder(context, channelId)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentTitle(context.getString(R.string.onlinetableorder))
                        .setLargeIcon(getLargeIconForNotification())
                        .setAutoCancel(true)
                        .setColor(861702074)
                        .setContentText(context.getString(R.string.newOnlineTableOrder))
                        .setSmallIcon(getSmallIconForNotification())
                        .setContentIntent(pIntent)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_MAX)
                val mNotificationId = Random(System.currentTimeMillis()).nextInt(1000)

                mNotifyManager.notify(mNotificationId, mBuilder.build())
            }
            "Online_Cash_Order" -> {
                // Online cash orders get a sound in both flavor branches. The branches differ in
                // the notification id: fixed at 1 for REPOS builds and random otherwise.
                if (BuildConfig.FLAVOR.equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription()) || BuildConfig.FLAVOR.equals(
                        Constants.FlavorType.REPOS.getDescription())) {
                    val resultIntent = Intent(context, LoginActivity::class.java)
                    resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    resultIntent.putExtra("Message", "Notification_OnlineCashOrder")
                    if (!Util.isAppRunning(context)) {
                        pIntent = PendingIntent.getActivity(
                                context,
                                type.hashCode(),
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    }

                    val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    channelId = "101"

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val importance = NotificationManager.IMPORTANCE_HIGH
                        val mChannel = NotificationChannel(channelId, channelName, importance)
                        val audioAttributes = AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build()
                        val sound = Settings.System.DEFAULT_NOTIFICATION_URI

                        mChannel.enableLights(true)
                        mChannel.enableVibration(true)
                        mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                        mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                        mChannel.setSound(sound, audioAttributes)
                        mNotifyManager.createNotificationChannel(mChannel)
                    }

                    val mBuilder = NotificationCompat.Builder(context, channelId)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentTitle(context.getString(R.string.onlinecashorder))
                            .setLargeIcon(getLargeIconForNotification())
                            .setAutoCancel(true)
                            .setColor(861702074)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, AudioManager.STREAM_NOTIFICATION)
                            .setContentText(context.getString(R.string.newonlinecashorder))
                            .setSmallIcon(getSmallIconForNotification())
                            .setContentIntent(pIntent)
                            .setWhen(System.currentTimeMillis())
                    val mNotificationId = 1

                    mNotifyManager.notify(mNotificationId, mBuilder.build())
                } else {
                    val resultIntent = Intent(context, LoginActivity::class.java)
                    resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    resultIntent.putExtra("Message", "Notification_OnlineCashOrder")
                    if (!Util.isAppRunning(context)) {
                        pIntent = PendingIntent.getActivity(
                                context,
                                type.hashCode(),
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    }

                    val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Non-REPOS cash orders also use channel 101, so they share its settings with
                    // table orders.
                    channelId = "101"

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val importance = NotificationManager.IMPORTANCE_HIGH
                        val mChannel = NotificationChannel(channelId, channelName, importance)
                        val audioAttributes = AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build()
                        val sound = Settings.System.DEFAULT_NOTIFICATION_URI

                        mChannel.enableLights(true)
                        mChannel.enableVibration(true)
                        mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                        mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                        mChannel.setSound(sound, audioAttributes)
                        mNotifyManager.createNotificationChannel(mChannel)
                    }

                    val mBuilder = NotificationCompat.Builder(context, channelId)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(getSmallIconForNotification())
                            .setColor(861702074)
                            .setContentTitle(context.getString(R.string.onlinecashorder))
                            .setLargeIcon(getLargeIconForNotification())
                            .setAutoCancel(true)
                            .setContentText(context.getString(R.string.newonlinecashorder))
                            .setContentIntent(pIntent)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, AudioManager.STREAM_NOTIFICATION)
                            .setWhen(System.currentTimeMillis())
                            .setPriority(Notification.PRIORITY_MAX)
                    val mNotificationId = Random(System.currentTimeMillis()).nextInt(1000)

                    mNotifyManager.notify(mNotificationId, mBuilder.build())
                }

            }
            "Online_Order" -> {
                if (BuildConfig.FLAVOR.equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription()) || BuildConfig.FLAVOR.equals(
                        Constants.FlavorType.REPOS.getDescription())) {
                    val resultIntent = Intent(context, LoginActivity::class.java)
                    resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    resultIntent.putExtra("Message", "Notification_OnlineOrder")
                    if (!Util.isAppRunning(context)) {
                        pIntent = PendingIntent.getActivity(
                                context,
                                type.hashCode(),
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    }

                    val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Online orders use the REPOS_CLOUD_DATA_SYNC channel in REPOS builds and
                    // MARKETPOS_CLOUD_DATA_SYNC otherwise. These are the only branches whose
                    // channel is not a numeric literal.
                    channelId = Constants.NotificationChannelsID.REPOS_CLOUD_DATA_SYNC.code

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val importance = NotificationManager.IMPORTANCE_HIGH
                        val mChannel = NotificationChannel(channelId, channelName, importance)
                        val audioAttributes = AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build()
                        val sound = Settings.System.DEFAULT_NOTIFICATION_URI

                        mChannel.enableLights(true)
                        mChannel.enableVibration(true)
                        mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                        mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                        mChannel.setSound(sound, audioAttributes)
                        mNotifyManager.createNotificationChannel(mChannel)
                    }

                    val mBuilder = NotificationCompat.Builder(context, channelId)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentTitle(context.getString(R.string.onlineorder))
                            .setLargeIcon(getLargeIconForNotification())
                            .setAutoCancel(true)
                            .setColor(861702074)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, AudioManager.STREAM_NOTIFICATION)
                            .setContentText(context.getString(R.string.newOnlineOrder))
                            .setSmallIcon(getSmallIconForNotification())
                            .setContentIntent(pIntent)
                            .setWhen(System.currentTimeMillis())
                    val mNotificationId = 1

                    mNotifyManager.notify(mNotificationId, mBuilder.build())
                } else {
                    val resultIntent = Intent(context, LoginActivity::class.java)
                    resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    resultIntent.putExtra("Message", "Notification_OnlineOrder")
                    if (!Util.isAppRunning(context)) {
                        pIntent = PendingIntent.getActivity(
                                context,
                                type.hashCode(),
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    }

                    val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    channelId = Constants.NotificationChannelsID.MARKETPOS_CLOUD_DATA_SYNC.code

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val importance = NotificationManager.IMPORTANCE_HIGH
                        val mChannel = NotificationChannel(channelId, channelName, importance)
                        val audioAttributes = AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build()
                        val sound = Settings.System.DEFAULT_NOTIFICATION_URI

                        mChannel.enableLights(true)
                        mChannel.enableVibration(true)
                        mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                        mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                        mChannel.setSound(sound, audioAttributes)
                        mNotifyManager.createNotificationChannel(mChannel)
                    }

                    val mBuilder = NotificationCompat.Builder(context, channelId)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(getSmallIconForNotification())
                            .setColor(861702074)
                            .setContentTitle(context.getString(R.string.onlineorder))
                            .setLargeIcon(getLargeIconForNotification())
                            .setAutoCancel(true)
                            .setContentText(context.getString(R.string.newOnlineOrder))
                            .setContentIntent(pIntent)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, AudioManager.STREAM_NOTIFICATION)
                            .setWhen(System.currentTimeMillis())
                            .setPriority(Notification.PRIORITY_MAX)
                    val mNotificationId = Random(System.currentTimeMillis()).nextInt(1000)

                    mNotifyManager.notify(mNotificationId, mBuilder.build())

                }
            }
            else -> {
                // Any other type is shown as a waiter alert carrying the given text, on channel
                // 101, with a random id.
                val resultIntent = Intent(context, LoginActivity::class.java)
                resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                resultIntent.putExtra("Message", "Notification_TableOrder")
                if (!Util.isAppRunning(context)) {
                    pIntent = PendingIntent.getActivity(
                            context,
                            type.hashCode(),
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                }

                val mNotifyManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                channelId = "101"

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance = NotificationManager.IMPORTANCE_HIGH
                    val mChannel = NotificationChannel(channelId, channelName, importance)
                    mChannel.enableLights(true)
                    mChannel.enableVibration(true)
                    mChannel.vibrationPattern = longArrayOf(0, 1000, 0, 0)
                    mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                    mNotifyManager.createNotificationChannel(mChannel)
                }

                val mBuilder = NotificationCompat.Builder(context, channelId)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentTitle(context.getString(R.string.onlinetableorder))
                        .setLargeIcon(getLargeIconForNotification())
                        .setAutoCancel(true)
                        .setColor(861702074)
                        .setContentText(context.getString(R.string.waiterAlert) + " " + text)
                        .setSmallIcon(getSmallIconForNotification())
                        .setContentIntent(pIntent)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_MAX)
                val mNotificationId = Random(System.currentTimeMillis()).nextInt(1000)

                mNotifyManager.notify(mNotificationId, mBuilder.build())
            }
        }

        // Reached after every branch, so the warning observers hear of each notification posted,
        // whatever its type.
        notifyObserverNotificationWarn()
    }

    /**
     * Reads every meal document of the account once. For each meal whose image path is set and
     * non-empty, it asks mealService.createImage to build the local image. The Task listeners run
     * on the main thread, so each createImage call runs there too. A failed read is only logged.
     */
    fun getMealsFromCloudForImages(
    ) {
        // The master mail must already be set, because it is the collection name under USERS.
        val email: String = AppData.masterMail

        val collRef: DocumentReference = db.collection(
            Constants.FireStoreCollections.VERSION.getDescription()
        )
            .document(Constants.FireStoreCollections.USERS.description)
            .collection(email)
            .document(Constants.FireStoreCollections.DB_TABLES.description)
        val meals = collRef.collection(Constants.TableName.MEAL.description).get()
        var succesInsertCount = 0

        meals.addOnSuccessListener { documents: QuerySnapshot? ->
            documents!!.forEach(Consumer { doc: QueryDocumentSnapshot ->
                val meal = doc.toObject(Meal::class.java) as Meal

                // Meals without image info, or with a null or empty path, are skipped.
                // succesInsertCount counts the rest inside the listener.
                if (meal.imageInfo != null && meal.imageInfo.imagePath != null
                    && meal.imageInfo.imagePath != ""
                ) {
                    mealService.createImage(meal)
                    succesInsertCount++
                }
            })
        }
            .addOnFailureListener { e: Exception? ->
                logger.logError("error! -> $e")
            }
    }

    /**
     * Works like getMealsFromCloudForImages for menus, passing only the menu's image info to
     * menuService.createImage.
     */
    fun getMenusFromCloudForImages(
    ) {
        val email: String = AppData.masterMail

        val collRef: DocumentReference = db.collection(
            Constants.FireStoreCollections.VERSION.getDescription()
        )
            .document(Constants.FireStoreCollections.USERS.description)
            .collection(email)
            .document(Constants.FireStoreCollections.DB_TABLES.description)
        val menus = collRef.collection(Constants.TableName.MENU.description).get()
        var succesInsertCount = 0
        menus.addOnSuccessListener { documents: QuerySnapshot? ->
            documents!!.forEach(Consumer { doc: QueryDocumentSnapshot ->
                val menu = doc.toObject(Menu::class.java) as Menu

                if (menu.imageInfo != null && menu.imageInfo.imagePath != null
                    && menu.imageInfo.imagePath != ""
                ) {
                    menuService.createImage(menu.imageInfo)
                    succesInsertCount++
                }
            })
        }
            .addOnFailureListener { e: Exception? ->
                logger.logError("error! -> $e")
            }
    }


    /**
     * Tells whether a local row with the given id exists in the SQLite table behind a table
     * constant. History tables match on HID, ARCHIVE_ORDERS on ORDER_ID and the rest on ID, and an
     * unknown constant falls back to MEAL. id must not be null (id!! throws). Example:
     * CLOUD_OPERATIONS with 42 checks CLOUD_OPERATIONS.ID = 42, which the sync handler uses to
     * recognise its own operations on older sync versions.
     */
    fun isDataExists(table: String, id: Long?): Boolean {
        var cursor: Cursor? = null
        val db = AppData.dbHelper.writableDatabase
        if (table == Constants.TableName.MEAL.description) {
            cursor = db.query(
                "MEAL",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.MEAL_CATEGORY.description) {
            cursor = db.query(
                "MEAL_CATEGORY",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.MEAL_HISTORY.description) {
            cursor = db.query(
                "MEAL_HISTORY",
                arrayOf<String>("HID"), "HID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.STOCK_HISTORY.description) {
            cursor = db.query(
                "STOCK_HISTORY",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.MENU.description) {
            cursor = db.query(
                "MENU",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.MENU_HISTORY.description) {
            cursor = db.query(
                "MENU_HISTORY",
                arrayOf<String>("HID"), "HID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.MEALTABLE.description) {
            cursor = db.query(
                "MEAL_TABLE",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.TABLECATEGORY.description) {
            cursor = db.query(
                "TABLE_CATEGORY",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.MEAL_TABLE_HISTORY.description) {
            cursor = db.query(
                "MEAL_TABLE_HISTORY",
                arrayOf<String>("HID"), "HID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.USER.description) {
            cursor = db.query(
                "USER",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.USER_AUTHORIZATIONS.description) {
            cursor = db.query(
                "USER_AUTHORIZATIONS",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.USER_HISTORY.description) {
            cursor = db.query(
                "USER_HISTORY",
                arrayOf<String>("HID"), "HID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.CUSTOMERS.description) {
            cursor = db.query(
                "CUSTOMERS",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.CUSTOMER_HISTORY.description) {
            cursor = db.query(
                "CUSTOMER_HISTORY",
                arrayOf<String>("HID"), "HID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.ORDER.description) {
            // For some tables the constant's description and the SQLite table name differ: ORDER
            // maps to ORDERS, MEALTABLE to MEAL_TABLE, COURIER_ORDERS to COURIER_ORDER and
            // RECORD_ORDERS to RECORD_ORDER.
            cursor = db.query(
                "ORDERS",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.POCKET_ORDERS.description) {
            cursor = db.query(
                "POCKET_ORDERS",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.LENDING_ORDERS.description) {
            cursor = db.query(
                "LENDING_ORDERS",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.COURIER_ORDERS.description) {
            cursor = db.query(
                "COURIER_ORDER",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.RECORD_ORDERS.description) {
            cursor = db.query(
                "RECORD_ORDER",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.ARCHIVE_ORDERS.description) {
            cursor = db.query(
                "ARCHIVE_ORDERS",
                arrayOf<String>("ORDER_ID"), "ORDER_ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.ARCHIVE_POCKET_ORDERS.description) {
            cursor = db.query(
                "ARCHIVE_POCKET_ORDERS",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.EXPENSES.description) {
            cursor = db.query(
                "EXPENSES",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.ARCHIVE_EXPENSES.description) {
            cursor = db.query(
                "ARCHIVE_EXPENSES",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.RESTAURANT_DATA.description) {
            cursor = db.query(
                "RESTAURANT_DATA",
                arrayOf<String>("ID"),
                "ID=?", arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.REZERVATION.description) {
            cursor = db.query(
                "REZERVATION",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.PAYMENT_TYPE.description) {
            cursor = db.query(
                "PAYMENT_TYPE",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.SALE_TAX.description) {
            cursor = db.query(
                "SALE_TAX",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.UNIT_TYPE.description) {
            cursor = db.query(
                "UNIT_TYPE",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.CLOUD_OPERATIONS.description) {
            cursor = db.query(
                "CLOUD_OPERATIONS",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.PLAY_SUBSCRIPTION_MANAGER.description) {
            cursor = db.query(
                "PLAY_SUBSCRIPTION_MANAGER",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else if (table == Constants.TableName.USER_LICENSE.description) {
            cursor = db.query(
                "USER_LICENSE",
                arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        } else {
            // Any table name not listed, including one with no mapping such as SETTINGS, is
            // checked against MEAL.
            cursor = db.query(
                "MEAL", arrayOf<String>("ID"), "ID=?",
                arrayOf(id!!.toString()), null, null, null, "1"
            )
        }
        val isExist: Boolean
        //Same item
        if (cursor.count > 0) {
            isExist = true
        } else {
            isExist = false
        }
        log.info("CloudDataSyncRepository -> isDataExists table -> " + table + " itemId -> " + id + " isExist -> " + isExist)
        // The cursor is closed before returning, whichever table was queried.
        cursor.close()
        return isExist
    }

    /**
     * Returns true when the notification time and now are further apart than timeOutDuration, in
     * either direction. Now is shifted by the stored timeDifferenceOnCloud, in milliseconds, when
     * that setting exists; a non-numeric value throws NumberFormatException. Example: a
     * notification at 1,000,000, now at 1,070,000, no offset and a duration of 60,000 give 70,000
     * > 60,000, so true. A gap of exactly 60,000 is not a timeout.
     */
    fun isNotificationTimeout(
        mNotificationDate: Long,
        timeOutDuration: Long
    ): Boolean {
        var now: Long
        if ((settingsService as SettingsServiceImpl).getValue("timeDifferenceOnCloud") != null) {
            val timeExtra: Long = (settingsService as SettingsServiceImpl).getValue(
                "timeDifferenceOnCloud"
            ).toLong()
            now = System.currentTimeMillis() + timeExtra
        } else {
            now = System.currentTimeMillis()
        }
        var isTimeOut: Boolean
        isTimeOut = if (Math.abs(now - mNotificationDate) > timeOutDuration) {
            //millis
            true
        } else {
            false
        }
        return isTimeOut
    }

    /**
     * Calls every notification-warning observer on the calling thread. createnNotification ends
     * with this call.
     */
    fun notifyObserverNotificationWarn() {
        log.info("notifyObserverNotificationWarn ")
        for (plistener in AppData.mNotificationWarnObservers) {
            plistener.onNotificationCreatedFromCloudOperation()
        }
    }

    // This section holds the observer
    // notifications, the sync-date refresh, and the routines that upload meal and
    // menu images to the cloud.

    fun notifyObservers(order: Order?, otherOrder: Order?, operation: Int) {
        // Passes both orders and the operation code unchanged to every waiter observer, on the
        // calling thread.
        log.info("mWaiterActionObservers Size -> " + AppData.mWaiterActionObservers.size)
        for (observer in AppData.mWaiterActionObservers) {
            observer.onDataChangedFromCloud(order, otherOrder, operation)
        }

    }

    fun notifyObserversKitchen(order: Order?, otherOrder: Order?, operation: Int) {
        // Same as notifyObservers, for the kitchen observer list.
        log.info("mKitchenActionObservers Size -> " + AppData.mKitchenActionObservers.size)
        for (observer in AppData.mKitchenActionObservers) {
            observer.onDataChangedFromCloud(order, otherOrder, operation)
        }

    }

    /**
     * The observers are copied first, null entries are skipped, and they run on the main thread:
     * inline when the caller is already there, otherwise posted through mainHandler, in which case
     * they run after this method returns. The companion handler passes an item id as lastSyncTime
     * and a table name as the message.
     */
    fun notifySyncObservers(lastSyncTime: Long, message: String) {
        // Snapshot of the observers so the list can change while they are notified
        val mCloudSyncObserversFinal = AppData.mCloudSyncObservers.toList()


        val runnable = Runnable {
            for (observer in mCloudSyncObserversFinal) {
                if (observer != null) {
                    log.info("Observer notify ${observer}")
                    observer.onSyncFinished(lastSyncTime, message)
                }
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    /**
     * Plays the default notification sound at most once per 5 seconds, with
     * AppData.lastSyncDateForPlayBeep holding the earliest time of the next beep. The very first
     * call only arms it: 0 becomes now + 5000, which is not yet past, so nothing plays. Example:
     * calls at t, t+2 s and t+6 s play only at t+6 s, which moves the next allowed time to t+11 s.
     */
    fun playBeep() {
        if (AppData.lastSyncDateForPlayBeep.get() == 0L) {
            AppData.lastSyncDateForPlayBeep.set(System.currentTimeMillis() + 5000)
        }
        if (AppData.lastSyncDateForPlayBeep.get() < System.currentTimeMillis()) {
            AppData.lastSyncDateForPlayBeep.set(System.currentTimeMillis() + 5000)

            val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // Each beep uses a new MediaPlayer, which releases itself when playback completes. The
            // catch releases it when setDataSource or prepare throws IOException; that is the only
            // exception caught here.
            var player: MediaPlayer? = MediaPlayer()
            try {
                player!!.setDataSource(context, notification)
                player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION)
                player.prepare()
                if (player.isPlaying) {
                    player.stop()
                    player.release()
                    player = MediaPlayer()
                }
                player.setVolume(1.0f, 1.0f)
                player.setOnCompletionListener { it.release() }
                player.start()
            } catch (e: IOException) {
                player?.release()
                log.error("printStackTrace(): ", e.printStackTrace())
            }

        }
    }


    /**
     * Publishes the sync time once the count of operations handled for a snapshot reaches the
     * snapshot size; any other pair only logs. On completion it clears
     * isLastSyncDateMillisOperationStarted, stores syncDate (in milliseconds) as the device's
     * local sync time, and requests an update of the connected users' main status, whose outcome
     * is only logged. Example: Size 3 with CheckSize 2 does nothing; Size 3 with CheckSize 3
     * publishes.
     */
    fun refreshSyncDatenew(syncDate: AtomicLong, Size: Int, CheckSize: Int) {
        logger.flowMethodObject("refreshSyncDatenew", "Size -> $Size CheckSize -> $CheckSize",
                CloudOperation::class.java, syncDate.get(), false)
        if (Size == CheckSize) {
            AppData.isLastSyncDateMillisOperationStarted.set(false)
            // The sync time is read from the shared AtomicLong at this moment, so it is the time
            // of the operation the listener loop set last.
            cloudDevicesSyncAndStatus.updateDeviceLocalSyncTime(syncDate.get())
            logger.method("CloudDataSyncRepository", "start -> LastSyncTimeMillis : " + AppData.lastSyncDateMillis.get(), false)
            cloudDevicesSyncAndStatus.addOrUpdateConnectedUsersMainStatusState(object : CloudServicesResultListener {
                override fun onSuccessListener(result: Any?) {
                log.info("addOrUpdateConnectedUsersMainStatusState -> updateCloudSyncTimeMain")
                }

                override fun onFailureListener(e: Exception?) {
                    log.error("addOrUpdateConnectedUsersMainStatusState", e)
                }
            })
        }
    }

    /**
     * Marks getRestImageState as InProgress and reads the account's RESTAURANT_DATA collection.
     * The success listener logs the storage root path and the number of documents; a failure is
     * logged under another name.
     */
    fun startGetImages() {
        (settingsService as SettingsServiceImpl).insertOrUpdate("getRestImageState", "InProgress")
        val masterMail: String = AppData.masterMail
        val document_schema = db.collection(Constants.FireStoreCollections.VERSION.getDescription()).document(Constants.FireStoreCollections.USERS.getDescription()).collection(masterMail).document(Constants.FireStoreCollections.DB_TABLES.getDescription())
        var tableCount = 0
        // Create a storage reference from our app
        val storageRef = FirebaseStorage.getInstance().getReference()

        document_schema.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).get()
                .addOnSuccessListener(OnSuccessListener { querySnapshot ->
                    tableCount = querySnapshot.size()
                    log.info("startGetImages -> onSuccess -> " + storageRef.path + " -> " + tableCount)
                })
                .addOnFailureListener(OnFailureListener { logger.error("SplashCloudCheckActivity", "startGetImages -> doInBackground1 -> onFailure") })
    }


    /**
     * Uploads the images of meals[i] and, when all of them are done, calls itself with the next
     * index. After the last meal it records InitMealImageState Completed and InitMenuImageState
     * InProgress, and starts uploadMenuImagesToCloud from index 0. It needs a signed-in user. i
     * must be a valid index, which the recursion keeps by stopping at meals.size.
     */
    fun uploadMealImagesToCloud(meals: ArrayList<Meal>, i: Int) {
        val mAuth = FirebaseAuth.getInstance()
        if (mAuth.getCurrentUser() != null && !meals.isEmpty()) {
            val masterMail: String = AppData.masterMail
            val document_schema = db.collection(Constants.FireStoreCollections.VERSION.getDescription()).document(Constants.FireStoreCollections.USERS.getDescription()).collection(masterMail).document(Constants.FireStoreCollections.DB_TABLES.getDescription())
            db = FirebaseFirestore.getInstance()
            var imgCount = i
            val meal = meals.get(i)
            // A meal with no images counts as done at once and moves the chain on.
            if (meal.getMealImagesList() != null && meal.getMealImagesList().size > 0) {
                var j = 0
                val storageRef = FirebaseStorage.getInstance().getReference()
                // j counts this meal's finished images, whether uploaded or skipped for having no
                // data. The success listeners run on the main thread, so they raise it one at a
                // time. Example: with three images where the second has no data, j becomes 1 right
                // away, the two uploads raise it to 2 and 3, and reaching 3 moves on to the next
                // meal.
                for (mealImage in meal.getMealImagesList()!!) {
                    if (mealImage.getImgData() != null) {
                        val bitmap = BitmapFactory.decodeByteArray(mealImage.getImgData(), 0, mealImage.getImgData()!!.size)
                        val baos = ByteArrayOutputStream()
                        // The image is decoded and recompressed as JPEG at quality 50, then stored
                        // under <master mail>/MEAL/<meal id>/<image id>, so uploading again
                        // overwrites the same file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
                        val data = baos.toByteArray()
                        val mountainsRef = storageRef.child(masterMail + "/" + Constants.TableName.MEAL.getDescription() + "/" + meal.getId() + "/" + mealImage.getId())
                        val uploadTask = mountainsRef.putStream(ByteArrayInputStream(data))
                        uploadTask.addOnSuccessListener(OnSuccessListener {
                            j++
                            if (j == meal.getMealImagesList()!!.size) {
                                imgCount++
                                log.info("SuccessFull -> uploadMealImagesToCloud -> " + meal.getMealName())
                                if (imgCount == meals.size) {
                                    log.info("SuccessFull -> ALL uploadMealImagesToCloud")
                                    (settingsService as SettingsServiceImpl).insertOrUpdate("InitMealImageState", "Completed")
                                    (settingsService as SettingsServiceImpl).insertOrUpdate("InitMenuImageState", "InProgress")
                                    uploadMenuImagesToCloud((menuService as MenuServiceImpl).getMenuList(), 0)
                                } else {
                                    uploadMealImagesToCloud(meals, imgCount)
                                }
                            }
                        })
                                .addOnFailureListener(
                                        OnFailureListener {
                                            // A failed upload is only logged. j then never reaches
                                            // the image count, so this chain starts no further
                                            // meal and leaves the state settings as they are.
                                            log.error("uploadMealImagesToCloud -> onFailure -> " + meal.getMealName(), it)
                                        })


                    } else {
                        j++
                        if (j == meal.getMealImagesList()!!.size) {
                            imgCount++
                            if (imgCount == meals.size) {
                                log.info("SuccessFull -> ALL uploadMealImagesToCloud")
                                (settingsService as SettingsServiceImpl).insertOrUpdate("InitMealImageState", "Completed")
                                (settingsService as SettingsServiceImpl).insertOrUpdate("InitMenuImageState", "InProgress")
                                uploadMenuImagesToCloud((menuService as MenuServiceImpl).getMenuList(), 0)
                            } else {
                                log.info("SuccessFull -> uploadMealImagesToCloud -> No Image " + meal.getMealName())
                                uploadMealImagesToCloud(meals, imgCount)
                            }
                        }
                    }

                }
            } else {
                imgCount++
                if (imgCount == meals.size) {
                    log.info("SuccessFull -> ALL uploadMealImagesToCloud")
                    (settingsService as SettingsServiceImpl).insertOrUpdate("InitMealImageState", "Completed")
                    (settingsService as SettingsServiceImpl).insertOrUpdate("InitMenuImageState", "InProgress")
                    uploadMenuImagesToCloud((menuService as MenuServiceImpl).getMenuList(), 0)
                } else {
                    log.info("SuccessFull -> uploadMealImagesToCloud -> No Image " + meal.getMealName())
                    uploadMealImagesToCloud(meals, imgCount)
                }
            }
        }
        // An empty list skips the meal stage and starts the menu stage directly. With no signed-in
        // user and a non-empty list, nothing happens at all.
        if (meals.isEmpty()) {
            (settingsService as SettingsServiceImpl).insertOrUpdate("InitMealImageState", "Completed")
            (settingsService as SettingsServiceImpl).insertOrUpdate("InitMenuImageState", "InProgress")
            uploadMenuImagesToCloud((menuService as MenuServiceImpl).getMenuList(), 0)
        }
    }

    /**
     * Sets UpdateMealImageState to InProgress before any check, so it is written even with no
     * signed-in user. Only meals[0] is uploaded here; the remaining meals go on in a call of their
     * own, and Completed is written once the last meal is done or when the list is empty.
     */
    fun uploadMealImagesToCloudSingle(meals: ArrayList<Meal>) {
        (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateMealImageState", "InProgress")
        val mAuth = FirebaseAuth.getInstance()
        if (mAuth.getCurrentUser() != null && !meals.isEmpty()) {
            val masterMail: String = AppData.masterMail
            val documentSchema = db.collection(Constants.FireStoreCollections.VERSION.getDescription()).document(Constants.FireStoreCollections.USERS.getDescription()).collection(masterMail).document(Constants.FireStoreCollections.DB_TABLES.getDescription())
            db = FirebaseFirestore.getInstance()
            var imgCount = 0
            // imgCount is always 0 here, so after meals[0] finishes, the remaining meals are
            // copied into a new list and processed by a new call. Example: [m1, m2, m3] leads to
            // calls on [m2, m3] and then [m3]; finishing m3 alone makes imgCount equal the size 1
            // and writes Completed.
            val meal = meals.get(imgCount)
            if (meal.getMealImagesList() != null && meal.getMealImagesList().size > 0) {
                var j = 0
                val storageRef = FirebaseStorage.getInstance().getReference()
                for (mealImage in meal.getMealImagesList()!!) {
                    // Images without data count as finished and the continue skips their upload,
                    // so only images with bytes reach Storage.
                    if (mealImage.getImgData() == null) {
                        j++
                        if (j == meal.getMealImagesList()!!.size) {
                            imgCount++
                            if (imgCount == meals.size) {
                                (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateMealImageState", "Completed")
                            } else {
                                uploadMealImagesToCloudSingle(ArrayList(meals.subList(imgCount, meals.size)))
                            }
                        }
                        continue
                    }
                    val bitmap = BitmapFactory.decodeByteArray(mealImage.getImgData(), 0, mealImage.getImgData()!!.size)
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
                    val data = baos.toByteArray()
                    val mountainsRef = storageRef.child(masterMail + "/" + Constants.TableName.MEAL.getDescription() + "/" + meal.getId() + "/" + mealImage.getId())
                    val uploadTask = mountainsRef.putStream(ByteArrayInputStream(data))
                    // Counts the same way as the multi-meal version. The success that brings j to
                    // the image count starts the next step. Images go to the same storage paths as
                    // in uploadMealImagesToCloud.
                    uploadTask.addOnSuccessListener(OnSuccessListener {
                        j++
                        if (j == meal.getMealImagesList()!!.size) {
                            imgCount++
                            log.info("SuccessFull -> uploadMealImagesToCloud -> " + meal.getMealName())
                            if (imgCount == meals.size) {
                                log.info("SuccessFull -> ALL uploadMealImagesToCloud")
                                (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateMealImageState", "Completed")
                            } else {
                                uploadMealImagesToCloudSingle(ArrayList(meals.subList(imgCount, meals.size)))
                            }
                        }
                    })
                            .addOnFailureListener(
                                    OnFailureListener {
                                        // A failure is only logged, which leaves
                                        // UpdateMealImageState at InProgress and stops the chain
                                        // at this meal.
                                        log.error("uploadMealImagesToCloudSingle -> onFailure -> " + meal.getMealName(), it)
                                    })
                }
            } else {
                imgCount++
                if (imgCount == meals.size) {
                    log.info("SuccessFull -> ALL uploadMealImagesToCloud")
                    (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateMealImageState", "Completed")
                } else {
                    log.info("SuccessFull -> uploadMealImagesToCloud -> No Image " + meal.getMealName())
                    uploadMealImagesToCloudSingle(ArrayList(meals.subList(imgCount, meals.size)))
                }
            }
        }
        // An empty list is recorded as Completed straight after the InProgress written at the
        // start.
        if (meals.isEmpty()) {
            (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateMealImageState", "Completed")
        }
    }


    /**
     * Uploads the single image of menus[i] to <master mail>/MENU/<menu id> as JPEG at quality 50
     * and then continues with the next index; menus without image data are skipped. After the last
     * menu it records InitMenuImageState Completed and calls addUpdateActionComleted, which an
     * empty list also does at once. A failed upload is only logged and ends the chain.
     */
    fun uploadMenuImagesToCloud(menus: ArrayList<Menu>, i: Int) {
        val mAuth = FirebaseAuth.getInstance()
        if (mAuth.getCurrentUser() != null && !menus.isEmpty()) {
            val masterMail: String = AppData.masterMail
            val document_schema = db.collection(Constants.FireStoreCollections.VERSION.getDescription()).document(Constants.FireStoreCollections.USERS.getDescription()).collection(masterMail).document(Constants.FireStoreCollections.DB_TABLES.getDescription())
            db = FirebaseFirestore.getInstance()
            var imgCount = i
            val menu = menus.get(i)
            if (menu.getImgData() != null) {
                try {
                    val storageRef = FirebaseStorage.getInstance().getReference()
                    val bitmap = BitmapFactory.decodeByteArray(menu.getImgData(), 0, menu.getImgData()!!.size)
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
                    val data = baos.toByteArray()
                    val mountainsRef = storageRef.child(masterMail + "/" + Constants.TableName.MENU.getDescription() + "/" + menu.getId())
                    val uploadTask = mountainsRef.putStream(ByteArrayInputStream(data))
                    uploadTask.addOnSuccessListener(OnSuccessListener {
                        imgCount++
                        log.info("SuccessFull -> uploadMenuImagesToCloud -> " + menu.getMenuName())
                        // imgCount started at i, so after the increment it is the next index. The
                        // chain ends when it reaches the list size.
                        if (imgCount == menus.size) {
                            log.info("SuccessFull -> ALL uploadMenuImagesToCloud")
                            (settingsService as SettingsServiceImpl).insertOrUpdate("InitMenuImageState", "Completed")
                            addUpdateActionComleted()
                        } else {
                            uploadMenuImagesToCloud(menus, imgCount)
                        }
                    })
                            .addOnFailureListener(
                                    OnFailureListener {
                                        log.error("uploadMenuImagesToCloud -> onFailure -> " + menu.getMenuName(), it)
                                    })
                } catch (e: UnsupportedEncodingException) {
                    log.error("printStackTrace(): ", e.printStackTrace())
                }

            } else {
                imgCount++
                if (imgCount == menus.size) {
                    log.info("SuccessFull -> ALL uploadMenuImagesToCloud")
                    (settingsService as SettingsServiceImpl).insertOrUpdate("InitMenuImageState", "Completed")
                    addUpdateActionComleted()
                } else {
                    log.info("SuccessFull -> uploadMenuImagesToCloud -> No Image " + menu.getMenuName())
                    uploadMenuImagesToCloud(menus, imgCount)
                }
            }
        }
        if (menus.isEmpty()) {
            (settingsService as SettingsServiceImpl).insertOrUpdate("InitMenuImageState", "Completed")
            addUpdateActionComleted()
        }
    }


    /**
     * Uploads menusToUpload[0] and then stores its download link in the cloud menu document and,
     * while it still has a pending insert or update operation, in the local MENU row. The menu
     * object passed in is changed: its link is set and its image data, type and local path are
     * cleared before the cloud write.
     */
    fun uploadMenuImagesToCloudSingle(menusToUpload: ArrayList<Menu>) {
        (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateMenuImageState", "InProgress")
        val auth = FirebaseAuth.getInstance()
        if (auth.currentUser != null && !menusToUpload.isEmpty()) {
            val masterMail = AppData.masterMail
            val docVersionUser = db.collection(Constants.FireStoreCollections.VERSION.getDescription())
            val docUserMail = docVersionUser.document(Constants.FireStoreCollections.USERS.getDescription()).collection(masterMail)
            val docDbTables = docUserMail.document(Constants.FireStoreCollections.DB_TABLES.getDescription())
            db = FirebaseFirestore.getInstance()
            var ii = 0
            val currentMenu = menusToUpload[0]
            if (currentMenu.imgData != null) {
                try {
                    val firebaseStorage = FirebaseStorage.getInstance()
                    val storageRef = firebaseStorage.reference
                    val bitmap = BitmapFactory.decodeByteArray(currentMenu.imgData, 0, currentMenu.imgData.size)
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
                    val path = storageRef.child(masterMail + "/" + Constants.TableName.MENU.getDescription() + "/" + currentMenu.id)
                    val uploadTask = path.putStream(ByteArrayInputStream(baos.toByteArray()))
                    // Success runs in three steps: the upload, fetching its download URL, and
                    // writing the whole menu object to DB_TABLES/MENU/<id>. Only after that write
                    // succeeds is the operation marked PUSHED and the local row updated.
                    uploadTask.addOnSuccessListener { taskSnapshot ->
                        taskSnapshot.storage.downloadUrl.addOnSuccessListener { uri ->
                            currentMenu.imgWebLink = uri.toString()
                            currentMenu.imgData = null
                            currentMenu.imgType = ""
                            currentMenu.imgLocalPath = ""
                            val documentReferenceForUser = docDbTables.collection(Constants.TableName.MENU.getDescription()).document(currentMenu.id.toString())
                            val taskVoid = documentReferenceForUser.set(currentMenu)
                            taskVoid.addOnSuccessListener {
                                cloudOperationFirebaseService.updateOperationStateWithInput(currentMenu, Constants.CloudOperationState.PUSHED.getCode())
                                // store the web link on this menu's row when it still has a pending operation
                                val sqLiteDatabase = AppData.dbHelper.writableDatabase
                                var status = false
                                // Only this menu's row is selected, and only while it has an
                                // INSERTED or UPDATED cloud operation.
                                val query = "select TABLE_ROW_ID from CLOUD_OPERATIONS WHERE TABLE_NAME ='MENU' AND OPERATION_STATE IN ('INSERTED','UPDATED') AND TABLE_ROW_ID = ?"
                                val cursor = sqLiteDatabase.rawQuery(query, arrayOf(currentMenu.id.toString()))
                                val col = cursor.getColumnIndex("TABLE_ROW_ID")
                                // The ids are joined into an IN list closed with -1, which absorbs
                                // the trailing comma. Example: one matching operation row for menu
                                // 57 gives "(57, -1)", and two give "(57,57, -1)". The web link
                                // itself is bound as a parameter.
                                var menuIdList = "("
                                if (cursor.moveToFirst()) {
                                    status = true
                                    do {
                                        menuIdList += cursor.getInt(col)
                                        menuIdList += ","
                                    } while (cursor.moveToNext())
                                }
                                cursor.close()
                                // The local MENU row is changed only when the menu had a pending
                                // INSERTED or UPDATED operation. Otherwise only the cloud document
                                // holds the new link.
                                if (status) {
                                    menuIdList += " -1)"
                                    sqLiteDatabase.execSQL("UPDATE MENU SET IMG_DATA = null,IMG_TYPE = '',IMG_LOCAL_PATH = '',IMG_WEB_LINK = ? WHERE MENU_ID IN " + menuIdList, arrayOf<Any?>(currentMenu.imgWebLink))
                                }
                                // ii starts at 0, so it reaches the list size only for a one-menu
                                // list, which records UpdateMenuImageState Completed. With more
                                // menus the rest go through uploadMenuImagesToCloud from index 1,
                                // whose end writes InitMenuImageState Completed and calls
                                // addUpdateActionComleted.
                                ii++
                                if (ii == menusToUpload.size) {
                                    log.info("SuccessFull -> ALL uploadMenuImagesToCloud")
                                    (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateMenuImageState", "Completed")
                                } else {
                                    uploadMenuImagesToCloud(menusToUpload, ii)
                                }
                            }
                            // A failed document write marks the operation ERROR and ends the
                            // chain, leaving UpdateMenuImageState at InProgress.
                            taskVoid.addOnFailureListener { e ->
                                log.error("FailureReport : ", e)
                                cloudOperationFirebaseService.updateOperationStateWithInput(currentMenu, Constants.CloudOperationState.ERROR.getCode())
                            }
                        }
                    }
                    // A failed upload also marks the operation ERROR, and nothing more is written
                    // for this menu.
                    uploadTask.addOnFailureListener { exception ->
                        log.error("FailureReport -> SetMenuDataImageURL(todo 20 !ISA ERROR): ", exception)
                        cloudOperationFirebaseService.updateOperationStateWithInput(currentMenu, Constants.CloudOperationState.ERROR.getCode())
                    }
                } catch (e: UnsupportedEncodingException) {
                    log.error("printStackTrace(): ", e.printStackTrace().toString())
                }
            } else {
                // A menu without image data is counted as done and nothing is uploaded for it.
                ii++
                if (ii == menusToUpload.size) {
                    log.info("SuccessFull -> ALL uploadMenuImagesToCloud")
                    (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateMenuImageState", "Completed")
                } else {
                    log.info("SuccessFull -> uploadMenuImagesToCloud -> No Image " + currentMenu.menuName)
                    uploadMenuImagesToCloud(menusToUpload, ii)
                }
            }
        }
        // An empty list records Completed straight after the InProgress written at the start.
        if (menusToUpload.isEmpty()) {
            (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateMenuImageState", "Completed")
        }
    }

    /////////////////////////// uploadRestImagesToCloud   //////////////////////////////////////////////////
    fun uploadRestImagesToCloud(restaurantDataToUpload: RestaurantData) {
        // Uploads the restaurant image and then the banner, each as PNG under <master
        // mail>/RESTAURANT_DATA/Rest_Image/<id> and .../Rest_Banner/<id>, and writes the
        // restaurant document after each upload with the new download link and the image bytes
        // cleared. PNG is lossless, so the quality value 50 is ignored. It needs a signed-in user;
        // otherwise nothing happens.
        val auth = FirebaseAuth.getInstance()
        if (auth.currentUser != null) {
            val masterMail = AppData.masterMail
            val docVersionUser = db.collection(Constants.FireStoreCollections.VERSION.getDescription())
            val docUserMail = docVersionUser.document(Constants.FireStoreCollections.USERS.getDescription()).collection(masterMail)
            val docDbTables = docUserMail.document(Constants.FireStoreCollections.DB_TABLES.getDescription())
            db = FirebaseFirestore.getInstance()
            val firebaseStorage = FirebaseStorage.getInstance()
            val storageRef = firebaseStorage.reference

            if (restaurantDataToUpload.imgRest != null) {
                try {
                    val bitmap = BitmapFactory.decodeByteArray(restaurantDataToUpload.imgRest, 0, restaurantDataToUpload.imgRest.size)
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
                    val uploadTask = storageRef.child(masterMail + "/" + Constants.TableName.RESTAURANT_DATA.getDescription() + "/Rest_Image/" + restaurantDataToUpload.id)
                            .putStream(ByteArrayInputStream(baos.toByteArray()))
                    uploadTask.addOnSuccessListener { taskSnapshot ->
                        taskSnapshot.storage.downloadUrl.addOnSuccessListener { uri ->
                            restaurantDataToUpload.imgWebLink = uri.toString()
                            restaurantDataToUpload.imgRest = null
                            val documentReferenceForUser = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString())
                            val taskVoid = documentReferenceForUser.set(restaurantDataToUpload)
                            // The banner stage starts only after the first document write
                            // succeeds, so a failure there also stops the banner upload.
                            taskVoid.addOnSuccessListener {
                                // START   uploadBannerImages  //
                                if (restaurantDataToUpload.banner != null) {
                                    val bitmap = BitmapFactory.decodeByteArray(restaurantDataToUpload.banner, 0, restaurantDataToUpload.banner.size)
                                    val baos = ByteArrayOutputStream()
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
                                    val uploadTask = storageRef.child(masterMail + "/" + Constants.TableName.RESTAURANT_DATA.getDescription() + "/Rest_Banner/" + restaurantDataToUpload.id)
                                            .putStream(ByteArrayInputStream(baos.toByteArray()))
                                    uploadTask.addOnSuccessListener { taskSnapshot ->
                                        taskSnapshot.storage.downloadUrl.addOnSuccessListener { uri ->
                                            restaurantDataToUpload.bannerWeblink = uri.toString()
                                            restaurantDataToUpload.banner = null
                                            // The second write stores the same object again with
                                            // the banner link added, so the document ends up
                                            // holding both links.
                                            val taskVoid = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString()).set(restaurantDataToUpload)
                                            taskVoid.addOnSuccessListener {
                                                log.info("SuccessFull -> uploadRestImagesToCloud & uploadBannerImages")
                                            }
                                            taskVoid.addOnFailureListener { e ->
                                                log.error("FailureReport : ", e)
                                            }
                                        }
                                    }
                                    uploadTask.addOnFailureListener { exception ->
                                        log.error("FailureReport : ", exception)
                                    }
                                } else {
                                    // With no banner, the document is written again with an empty
                                    // banner link, which replaces any banner link stored before.
                                    restaurantDataToUpload.banner = null
                                    restaurantDataToUpload.bannerWeblink = ""
                                    val taskVoid = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString()).set(restaurantDataToUpload)
                                    taskVoid.addOnSuccessListener {
                                        log.info("SuccessFull -> NO Banner UploadImage ->uploadRestImagesToCloud(...) ")
                                    }
                                    taskVoid.addOnFailureListener { e ->
                                        log.error("FailureReport : ", e)
                                    }
                                }
                                // END  uploadBannerImages  //
                            }
                            taskVoid.addOnFailureListener { e ->
                                log.error("FailureReport : ", e)
                            }// SetRestaurantDataToCloud
                        }
                    }
                    uploadTask.addOnFailureListener { exception ->
                        log.error("FailureReport : ", exception)
                    }
                } catch (e: UnsupportedEncodingException) {
                    log.error("printStackTrace(): ", e.printStackTrace().toString())
                }
            } else {
                // Without image bytes, imgWebLink is set to "" and the document written below
                // carries that empty link. The banner then takes the same two paths as above.
                restaurantDataToUpload.imgRest = null
                restaurantDataToUpload.imgWebLink = ""
                // - START   uploadBannerImages  //
                if (restaurantDataToUpload.banner != null) {
                    val bitmap = BitmapFactory.decodeByteArray(restaurantDataToUpload.banner, 0, restaurantDataToUpload.banner.size)
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
                    val uploadTask = storageRef.child(masterMail + "/" + Constants.TableName.RESTAURANT_DATA.getDescription() + "/Rest_Banner/" + restaurantDataToUpload.id)
                            .putStream(ByteArrayInputStream(baos.toByteArray()))
                    uploadTask.addOnSuccessListener { taskSnapshot ->
                        taskSnapshot.storage.downloadUrl.addOnSuccessListener { uri ->
                            restaurantDataToUpload.bannerWeblink = uri.toString()
                            restaurantDataToUpload.banner = null
                            val taskVoid = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString()).set(restaurantDataToUpload)
                            taskVoid.addOnSuccessListener {
                                log.info("SuccessFull -> uploadRestImagesToCloud & uploadBannerImages")
                            }
                            taskVoid.addOnFailureListener { e ->
                                log.error("FailureReport : ", e)
                            }
                        }
                    }
                    uploadTask.addOnFailureListener { exception ->
                        log.error("FailureReport : ", exception)
                    }
                } else {
                    restaurantDataToUpload.banner = null
                    restaurantDataToUpload.bannerWeblink = ""
                    val taskVoid = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString()).set(restaurantDataToUpload)
                    taskVoid.addOnSuccessListener {
                        log.info("SuccessFull -> NO Banner UploadImage ->uploadRestImagesToCloud(...) ")
                    }
                    taskVoid.addOnFailureListener { e ->
                        log.error("FailureReport : ", e)
                    }
                }
                // - END  uploadBannerImages  //
            }
        }
    }

    /**
     * Same flow as uploadRestImagesToCloud, with progress kept in UpdateRestImageState. InProgress
     * is written at the start, even when no user is signed in. Completed is written at every end
     * of the flow, whether the write or upload there succeeded or failed.
     */
    fun uploadRestImagesToCloudSingle(restaurantDataToUpload: RestaurantData) {
        (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "InProgress")

        val auth = FirebaseAuth.getInstance()
        if (auth.currentUser != null) {
            val masterMail = AppData.masterMail
            val docVersionUser = db.collection(Constants.FireStoreCollections.VERSION.getDescription())
            val docUserMail = docVersionUser.document(Constants.FireStoreCollections.USERS.getDescription()).collection(masterMail)
            val docDbTables = docUserMail.document(Constants.FireStoreCollections.DB_TABLES.getDescription())
            db = FirebaseFirestore.getInstance()
            val firebaseStorage = FirebaseStorage.getInstance()
            val storageRef = firebaseStorage.reference

            if (restaurantDataToUpload.imgRest != null) {
                try {
                    val bitmap = BitmapFactory.decodeByteArray(restaurantDataToUpload.imgRest, 0, restaurantDataToUpload.imgRest.size)
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
                    val uploadTask = storageRef.child(masterMail + "/" + Constants.TableName.RESTAURANT_DATA.getDescription() + "/Rest_Image/" + restaurantDataToUpload.id)
                            .putStream(ByteArrayInputStream(baos.toByteArray()))                    // TaskSnapshot
                    uploadTask.addOnSuccessListener { taskSnapshot ->
                        taskSnapshot.storage.downloadUrl.addOnSuccessListener { uri ->
                            restaurantDataToUpload.imgWebLink = uri.toString()
                            restaurantDataToUpload.imgRest = null
                            val documentReferenceForUser = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString())
                            val taskVoid = documentReferenceForUser.set(restaurantDataToUpload)
                            // Completed is written only in the banner stage's own success and
                            // failure listeners, so the state stays InProgress until the second
                            // write or upload finishes.
                            taskVoid.addOnSuccessListener {
                                // START   uploadBannerImages  //
                                if (restaurantDataToUpload.banner != null) {
                                    val bitmap = BitmapFactory.decodeByteArray(restaurantDataToUpload.banner, 0, restaurantDataToUpload.banner.size)
                                    val baos = ByteArrayOutputStream()
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
                                    val uploadTask = storageRef.child(masterMail + "/" + Constants.TableName.RESTAURANT_DATA.getDescription() + "/Rest_Banner/" + restaurantDataToUpload.id)
                                            .putStream(ByteArrayInputStream(baos.toByteArray()))
                                    uploadTask.addOnSuccessListener { taskSnapshot ->
                                        taskSnapshot.storage.downloadUrl.addOnSuccessListener { uri ->
                                            restaurantDataToUpload.bannerWeblink = uri.toString()
                                            restaurantDataToUpload.banner = null
                                            val taskVoid = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString()).set(restaurantDataToUpload)
                                            taskVoid.addOnSuccessListener {
                                                log.info("SuccessFull -> uploadRestImagesToCloud & uploadBannerImages")
                                                // upload completed
                                                (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                                            }
                                            taskVoid.addOnFailureListener { e ->
                                                log.error("FailureReport : ", e)
                                                // upload completed
                                                (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                                            }
                                        }
                                    }
                                    uploadTask.addOnFailureListener { exception ->
                                        log.error("FailureReport : ", exception)
                                        // upload completed
                                        (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                                    }
                                } else {
                                    restaurantDataToUpload.banner = null
                                    restaurantDataToUpload.bannerWeblink = ""
                                    val taskVoid = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString()).set(restaurantDataToUpload)
                                    taskVoid.addOnSuccessListener {
                                        log.info("SuccessFull -> NO Banner UploadImage ->uploadRestImagesToCloud(...) ")
                                        // upload completed
                                        (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                                    }
                                    taskVoid.addOnFailureListener { e ->
                                        log.error("FailureReport : ", e)
                                        // upload completed
                                        (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                                    }
                                }
                                // END  uploadBannerImages  //
                            }
                            taskVoid.addOnFailureListener { e ->
                                log.error("FailureReport : ", e)
                                // upload completed
                                (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                            }// SetRestaurantDataToCloud
                        }
                    }

                    // This failure listener only logs, so after a failed restaurant-image upload
                    // UpdateRestImageState stays InProgress.
                    uploadTask.addOnFailureListener { exception ->
                        log.error("FailureReport : ", exception)
                    }
                } catch (e: UnsupportedEncodingException) {
                    log.error("printStackTrace(): ", e.printStackTrace().toString())
                }
            } else {
                // As in the non-single version, a missing restaurant image leaves an empty
                // imgWebLink in the document written below.
                restaurantDataToUpload.imgRest = null
                restaurantDataToUpload.imgWebLink = ""
                // - START   uploadBannerImages  //
                if (restaurantDataToUpload.banner != null) {
                    val bitmap = BitmapFactory.decodeByteArray(restaurantDataToUpload.banner, 0, restaurantDataToUpload.banner.size)
                    val baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos)
                    val uploadTask = storageRef.child(masterMail + "/" + Constants.TableName.RESTAURANT_DATA.getDescription() + "/Rest_Banner/" + restaurantDataToUpload.id)
                            .putStream(ByteArrayInputStream(baos.toByteArray()))
                    uploadTask.addOnSuccessListener { taskSnapshot ->
                        taskSnapshot.storage.downloadUrl.addOnSuccessListener { uri ->
                            restaurantDataToUpload.bannerWeblink = uri.toString()
                            restaurantDataToUpload.banner = null
                            val taskVoid = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString()).set(restaurantDataToUpload)
                            taskVoid.addOnSuccessListener {
                                log.info("SuccessFull -> uploadRestImagesToCloud & uploadBannerImages")
                                // upload completed
                                (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                            }
                            taskVoid.addOnFailureListener { e ->
                                log.error("FailureReport : ", e)
                                // upload completed
                                (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                            }
                        }
                    }
                    uploadTask.addOnFailureListener { exception ->
                        log.error("FailureReport : ", exception)
                        // upload completed
                        (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                    }
                } else {
                    restaurantDataToUpload.banner = null
                    restaurantDataToUpload.bannerWeblink = ""
                    val taskVoid = docDbTables.collection(Constants.TableName.RESTAURANT_DATA.getDescription()).document(restaurantDataToUpload.id.toString()).set(restaurantDataToUpload)
                    taskVoid.addOnSuccessListener {
                        log.info("SuccessFull -> NO Banner UploadImage ->uploadRestImagesToCloud(...) ")
                        // upload completed
                        (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                    }
                    taskVoid.addOnFailureListener { e ->
                        log.error("FailureReport : ", e)
                        // upload completed
                        (settingsService as SettingsServiceImpl).insertOrUpdate("UpdateRestImageState", "Completed")
                    }
                }
                // - END  uploadBannerImages  //
            }// Close:  if (restaurantDataToUpload.getImgRest() != null) {
        }
    }

    /**
     * Listens to the account's CLOUD_OPERATION collection for the operations sent after this device's
     * last sync time (SyncCheck keeps it in AppData.lastSyncDateMillis; the operations carry their time
     * in seconds) and hands each newly added one to getCloudOperationsListRealTimeLambda182Lambda180,
     * which applies it unless this device sent it. Returns null when no user is signed in or no master
     * mail is stored.
     */
    fun getCloudOperationsListRealTime(): ListenerRegistration? {
        // firebaseAuth is also passed to each operation, where a user delete compares the deleted
        // mail with the signed-in user's mail.
        val firebaseAuth = FirebaseAuth.getInstance()
        // The master mail comes from the stored mastermail setting and is copied into
        // AppData.masterMail, which the other cloud paths use to build their document paths.
        val masterMail = (settingsService as SettingsServiceImpl).getValue("mastermail")
        if (firebaseAuth.currentUser == null || masterMail.isNullOrEmpty()) {
            return null
        }
        AppData.masterMail = masterMail
        // This device's unique id is passed as both finalFirstCloudId and mySyncKey, so both
        // sync-version branches of the handler compare the sender's cloudId with it. Uploads stamp
        // the same id into cloudId.
        val mySyncKey = DeviceUtils.getInstance(context).generateUniqueID()
        val documentReference = db.collection(FireStoreCollections.VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(masterMail)
            .document(FireStoreCollections.DB_TABLES.description)
        // Only operations whose stateChangeTime is after the last sync are listened to. Operations
        // store seconds and lastSyncDateMillis holds milliseconds, hence the division. Example:
        // 90,500 ms gives a lower bound of 90, so an operation stamped 90 is excluded and one
        // stamped 91 is included. The bound is fixed when the listener is registered.
        return documentReference.collection(Constants.TableName.CLOUD_OPERATION.description)
            .whereGreaterThan("stateChangeTime", AppData.lastSyncDateMillis.get() / 1000)
            .addSnapshotListener { snapshots, firebaseError ->
                if (firebaseError != null || snapshots == null) {
                    log.error("Failure: getCloudOperationsListRealTime () " + firebaseError?.message)
                    return@addSnapshotListener
                }
                // Only ADDED changes are handled. The first snapshot lists every matching
                // operation as added, later snapshots only the new documents, and modified or
                // removed operations are ignored.
                val added = snapshots.documentChanges.filter { it.type == DocumentChange.Type.ADDED }
                // Shared by the operations of this snapshot: the last one applied sets the sync time.
                val syncCounter = Ref.ObjectRef<AtomicLong>()
                // Seeded with the current sync time, but overwritten with each operation's own
                // time before its handler runs.
                syncCounter.element = AtomicLong(AppData.lastSyncDateMillis.get())
                val syncDate = Ref.ObjectRef<Date>()
                val processedCount = Ref.IntRef()
                for (change in added) {
                    val operation = change.document
                    // stateChangeTime is in seconds and becomes milliseconds here. A missing field
                    // throws through !! inside the listener, outside the handler's catch.
                    syncCounter.element.set(operation.getLong("stateChangeTime")!! * 1000)
                    syncDate.element = Date(syncCounter.element.get())
                    // The count is raised before the call, so the handler for the n-th added
                    // operation sees n and the last one sees added.size. The operation number is
                    // the text after the last '-' of uuid, which uploads build as device id + "-"
                    // + local uuid: "A1-17" gives 17. tableRowId must parse as a Long.
                    processedCount.element++
                    getCloudOperationsListRealTimeLambda182Lambda180(
                        this, operation.getString("cloudId"), mySyncKey, mySyncKey,
                        operation.getString("uuid")!!.substringAfterLast('-').toLong(), operation.getString("tableName"),
                        operation.getLong("operationType")!!.toInt(), operation.getString("tableRowId")!!.toLong(),
                        syncCounter, documentReference, syncDate, added.size, processedCount,
                        firebaseAuth, null, firebaseError
                    )
                }
            }
    }

    /**
     * Reads the account's remote log request (the REMOTE_LOG_REQUEST document beside its tables);
     * CloudDataSyncRepositoryLambda26 (7) answers a request of the last two days with this device's
     * log archive, once per request time. A failed read frees the next check.
     */
    fun getRemoteLogRequest() {
        // The read result goes to SyncFunctionSuccessListener wrapping
        // CloudDataSyncRepositoryLambda26. AppData.masterMail must already be set, for example by
        // getCloudOperationsListRealTime.
        db.collection(FireStoreCollections.VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(AppData.masterMail)
            .document(FireStoreCollections.REMOTE_LOG_REQUEST.description)
            .get()
            .addOnSuccessListener(SyncFunctionSuccessListener(CloudDataSyncRepositoryLambda26(this, 7), 0))
            .addOnFailureListener { e ->
                log.error("getRemoteLogRequest -> " + e.message)
                AppData.isRemoteLogInProgress.set(false)
            }
    }

    // upload current waiting data
    fun uploadWaitingDataToCloud() {
        // Only one upload runs at a time: uploadWaitingDataToCloudLock is set here and cleared by
        // UploadWaitingDataCallback on every outcome. Each early return below goes through
        // callback.onFailureListener for that reason; returning without it would leave the lock
        // set and block every later upload.
        logger.method("uploadWaitingDataToCloud", "start -> Lock -> " + AppData.uploadWaitingDataToCloudLock.get(), false)

        val auth = FirebaseAuth.getInstance()

        // Without a signed-in user, or while another upload holds the lock, the call does nothing.
        if (auth.currentUser != null && !AppData.uploadWaitingDataToCloudLock.get()) {
            AppData.uploadWaitingDataToCloudLock.set(true)

            val callback = UploadWaitingDataCallback(this@CloudDataSyncRepository)
            // clean up completed and old operations, then hand the pending ones to the callback
            val serviceLog = cloudOperationFirebaseService.log
            serviceLog.info("createListForSendingOperation -> limit : {}", 100)
            // A missing operation service is reported as a failure, which releases the lock.
            if (cloudOperationFirebaseService.cloudOperationService == null) {
                callback.onFailureListener(IllegalStateException("cloudOperationService is null"))
                return
            }
            val writableDatabase = AppData.dbHelper.writableDatabase
            try {
                // Completed rows and old operations are deleted in one transaction. endTransaction
                // in the finally block commits only when setTransactionSuccessful was reached, so
                // a failure in either delete rolls both back.
                writableDatabase.beginTransaction()
                writableDatabase.execSQL("DELETE FROM CLOUD_OPERATIONS WHERE OPERATION_STATE = ?",
                        arrayOf<Any?>(Constants.CloudOperationState.COMPLETED.getCode()))
                CloudOperationsFirebaseSyncServiceImp.deleteOldOperations(writableDatabase)
                writableDatabase.setTransactionSuccessful()
            } catch (e: Exception) {
                serviceLog.error("DB cleanup error", e)
                callback.onFailureListener(e)
                return
            } finally {
                writableDatabase.endTransaction()
            }
            // A failed read of the pending rows releases the lock through onFailureListener, like
            // the other failures.
            val pendingOperations = try {
                cloudOperationFirebaseService.fetchPendingOperations(writableDatabase)
            } catch (e: Exception) {
                serviceLog.error("Fetch pending operations error", e)
                callback.onFailureListener(e)
                return
            }
            serviceLog.info("createListForSendingOperation -> success size: {}", pendingOperations.size)
            // Runs on the same thread. The callback starts the Firestore batch, and an empty list
            // only releases the lock.
            callback.onSuccessListener(pendingOperations)
        }
    }

    // Sends the pending operations to the cloud in one batch and releases the upload lock.
    private class UploadWaitingDataCallback(private val repository: CloudDataSyncRepository) {
        /**
         * Converts each pending row into its cloud form and writes them all in one Firestore
         * batch, which is stored completely or not at all.
         */
        fun onSuccessListener(listFromSQLite: ArrayList<CloudOperation>) {
            if (listFromSQLite.isEmpty()) {
                AppData.uploadWaitingDataToCloudLock.set(false)
                return
            }

            repository.log.info("start-> uploadWaitingDataToCloud ")
            val cloudOperations = ArrayList<CloudOperation>()

            for (item in listFromSQLite) {
                try {
                    // A null row id becomes an empty string in the cloud document.
                    var tableId = ""
                    if (item.tableRowId != null) {
                        tableId = item.tableRowId.toString()
                    }

                    // The "_Bill" part is removed from the table name, so an X_Bill table is sent
                    // as X. stateChangeTime goes from milliseconds to seconds, the unit the
                    // receiving listener filters on and multiplies back.
                    val tableName = item.tableName.toString().replace("_Bill", "")
                    val menuCloudOperation = CloudOperation(item.uuid, tableId, tableName, item.operationState, item.stateChangeTime?.div(1000))
                    // The other devices apply the operation by its type and skip it as their own by the device id.
                    menuCloudOperation.operationType = item.operationType
                    // The same id the receiving devices compare cloudId with, so this device later
                    // skips its own operations.
                    menuCloudOperation.cloudId = DeviceUtils.getInstance(repository.context).generateUniqueID()
                    // Each device numbers its operations from 1, so the key carries the device id.
                    menuCloudOperation.uuid = menuCloudOperation.cloudId + "-" + item.uuid

                    cloudOperations.add(menuCloudOperation)
                } catch (e: Exception) {
                    repository.log.error("Failure:", e)
                    AppData.uploadWaitingDataToCloudLock.set(false)
                    return
                }
            }//for

            val masterMail = AppData.masterMail
            val db = FirebaseFirestore.getInstance()
            val docVersionUser = db.collection(Constants.FireStoreCollections.VERSION.getDescription())
            val docUserMail = docVersionUser.document(Constants.FireStoreCollections.USERS.getDescription()).collection(masterMail)
            val docdbTables = docUserMail.document(Constants.FireStoreCollections.DB_TABLES.getDescription())

            // Each operation document is keyed by its uuid, so sending the same operation again
            // overwrites the earlier document instead of adding a new one. The local rows are set
            // to PROCESSING inside the batch function, while the batch is built and before its
            // commit result is known. The failure listener releases the lock and leaves those
            // states as they are.
            db.runBatch { batch ->
                // Add CloudOperations to the batch
                for (item in cloudOperations) {
                    val docRef = docdbTables.collection(Constants.TableName.CLOUD_OPERATION.getDescription()).document(item.uuid.toString())
                    batch.set(docRef, item)
                }
                // Update operation state for each CloudOperation
                listFromSQLite.forEach { cloudOperation ->
                    repository.cloudOperationFirebaseService.updateOperationStateWithInput(cloudOperation, Constants.CloudOperationState.PROCESSING.getCode())
                }
            }.addOnSuccessListener {
                // Batch write successful
                repository.log.info("Batch operation successful.")
                // A successful batch vibrates, at most once per 5 seconds, and releases the lock.
                repository.vibrate()
                AppData.uploadWaitingDataToCloudLock.set(false)
            }.addOnFailureListener { e ->
                // Batch write failed
                AppData.uploadWaitingDataToCloudLock.set(false)
                repository.log.error("Failure:", e)
            }
        }

        /**
         * Any failure before the batch releases the lock so that a later call can try again.
         */
        fun onFailureListener(exception: Exception) {
            AppData.uploadWaitingDataToCloudLock.set(false)
            repository.log.error("Failure:", exception)
        }
    }

    /**
     * Vibrates for one second at most once per 5 seconds, with AppData.lastSyncDateForVibrate
     * holding the earliest time of the next vibration. As in playBeep, the first call only arms
     * the throttle and does not vibrate. Example: successful batches at t, t+1 s and t+7 s vibrate
     * only at t+7 s, which moves the next allowed time to t+12 s.
     */
    fun vibrate() {
        if (AppData.lastSyncDateForVibrate.get() == 0L) {
            AppData.lastSyncDateForVibrate.set(System.currentTimeMillis() + 5000) // in firs start time is big
        }
        if (AppData.lastSyncDateForVibrate.get() < System.currentTimeMillis()) {
            // vibrate  (last times)
            AppData.lastSyncDateForVibrate.set(System.currentTimeMillis() + 5000) // 5 seconds
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Vibrate for 1000 milliseconds
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val effect = VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE)
                // Any vibration still running is cancelled first, so the new one-second effect
                // starts from the beginning.
                vibrator.cancel()
                vibrator.vibrate(effect)
            } else {
                //deprecated in API 26
                vibrator.vibrate(1000)
            }
        }
    }
}
