package com.fenmeria.cloud.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.bupos.R
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.models.CloudUserBuilder
import com.fenmeria.cloud.repositories.CloudDataSyncRepository
import com.fenmeria.dao.MealDaoImpl
import com.fenmeria.dao.MenuDaoImpl
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.CustomerServiceImpl
import com.fenmeria.services.ExpenseServiceImpl
import com.fenmeria.services.MealCategoryServiceImpl
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PocketOrderServiceImpl
import com.fenmeria.services.PrinterSelectionServiceImpl
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.services.RezervationServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.StockHistoryServiceImpl
import com.fenmeria.services.SystemStatusServiceImpl
import com.fenmeria.services.TableCategoryServiceImpl
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UnitTypeServiceImpl
import com.fenmeria.services.UserLicenseServiceImp
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.getSmallIconForNotification
import java.util.Collections
import kotlin.jvm.internal.Ref
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Foreground service that puts this device's local tables into the cloud store under the master
 * account (VERSION/USERS/<master mail>/DB_TABLES/<table>/<row id>), so that the account's other
 * devices can download them. Started from the cloud check of the splash screen with the extra
 * "state": "saveAll" first writes the global settings and then the tables; "saveCloud1" writes the
 * tables only. The tables are followed by the SYNC_TABLES record of each table and the account's
 * cloud users; once all of it is stored the account's sync state becomes
 * SYNCHRONIZED_LOCAL_TO_CLOUD and the login screen opens.
 */
class SaveCloudDataServiceForeground : Service() {
    @JvmField
    val log: Logger = LoggerFactory.getLogger(SaveCloudDataServiceForeground::class.java)

    lateinit var settingsService: SettingsService

    lateinit var cloudDataSyncRepository: CloudDataSyncRepository

    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        settingsService = SettingsServiceImpl()
        cloudDataSyncRepository = CloudDataSyncRepository(this)
        showMessage(applicationContext.getString(R.string.syncsavecloud))

        val masterMail = masterMail()
        if (masterMail.isNullOrEmpty()) {
            log.warn("SaveCloudDataServiceForeground: no master mail, nothing is saved")
            stopForeground(true)
            stopSelf()
            return START_NOT_STICKY
        }
        AppData.masterMail = masterMail
        (settingsService as SettingsServiceImpl).insertOrUpdate("CloudUpdateState", Constants.ProgressState.InProgress.code)

        if (intent?.getStringExtra("state") == "saveAll") {
            addCloudGlobalSettings(masterMail)
        } else {
            uploadToCloud1()
        }
        return START_NOT_STICKY
    }

    /** The account the data belongs to: the stored master mail, else the signed-in user's mail. */
    private fun masterMail(): String? {
        val stored = (settingsService as SettingsServiceImpl).getValue("mastermail")
        if (!stored.isNullOrEmpty()) {
            return stored
        }
        return FirebaseAuth.getInstance().currentUser?.email
    }

    private fun dbTables(masterMail: String): DocumentReference =
        db.collection(Constants.FireStoreCollections.VERSION.description)
            .document(Constants.FireStoreCollections.USERS.description)
            .collection(masterMail)
            .document(Constants.FireStoreCollections.DB_TABLES.description)

    /**
     * Writes the settings shared by the account's devices (GLOBAL_SETTINGS, one field per setting
     * that has a value here); on success the tables follow (SaveCloudDataSuccessCallback,
     * classId 1).
     */
    private fun addCloudGlobalSettings(masterMail: String) {
        val fields = HashMap<String, Any>()
        for (setting in Constants.GlobalSettingsName.values()) {
            val value = (settingsService as SettingsServiceImpl).getValue(setting.getName())
            if (value != null) {
                fields[setting.getName()] = value
            }
        }
        dbTables(masterMail).collection(Constants.TableName.SETTINGS.description)
            .document(Constants.FireStoreCollections.GlOBAL_SETTINGS.description)
            .set(fields)
            .addOnSuccessListener(SyncSuccessListener(SaveCloudDataSuccessCallback(this, 1), 0))
            .addOnFailureListener { e ->
                log.error("Error -> addCloudGlobalSettings", e)
                showMessage(applicationContext.getString(R.string.errorsavecloud))
                stopForeground(false)
                stopSelf()
            }
    }

    /**
     * Writes every local table, the day status and the cloud's version documents, then the
     * SYNC_TABLES records and the cloud users. When every write has succeeded,
     * SaveCloudDataSuccessCallback (classId 0) marks the account as synchronized. A failed SYNC_TABLES or cloud-user write shows the error and stops the service.
     */
    fun uploadToCloud1() {
        val masterMail = masterMail() ?: return
        val tables = dbTables(masterMail)
        val tasks = ArrayList<Task<*>>()
        val counts = LinkedHashMap<String, Long>()

        fun <T> put(table: Constants.TableName, rows: List<T>, id: (T) -> Long) {
            var maxId = 0L
            for (row in rows) {
                val rowId = id(row)
                maxId = maxOf(maxId, rowId)
                tasks.add(tables.collection(table.description).document(rowId.toString()).set(row as Any))
            }
            counts[table.description] = maxId
        }

        val meals = MealServiceImpl().allMealsAdmin
        put(Constants.TableName.MEAL, meals) { it.id }
        put(Constants.TableName.MEAL_CATEGORY, MealCategoryServiceImpl().mealCategoryList) { it.id }
        put(Constants.TableName.MENU, MenuServiceImpl().menuList) { it.id }
        put(Constants.TableName.MEALTABLE, TableServiceImpl().tableList) { it.tableId }
        put(Constants.TableName.TABLECATEGORY, TableCategoryServiceImpl().tableCategoryList) { it.tableCategoryId }
        put(Constants.TableName.USER, UserServiceImpl().userList) { it.id }
        put(Constants.TableName.USER_AUTHORIZATIONS, UserServiceImpl().userAuthList) { it.id }
        put(Constants.TableName.CUSTOMERS, CustomerServiceImpl().customerListInfo) { it.id }
        put(Constants.TableName.PAYMENT_TYPE, (settingsService as SettingsServiceImpl).paymentTypeListAll) { it.id }
        put(Constants.TableName.SALE_TAX, (settingsService as SettingsServiceImpl).saleTaxList) { it.id }
        put(Constants.TableName.UNIT_TYPE, UnitTypeServiceImpl().getunitTypeList()) { it.id }
        put(Constants.TableName.REZERVATION, RezervationServiceImpl().rezervationList) { it.id }
        put(Constants.TableName.USER_LICENSE, UserLicenseServiceImp().userLicenseList) { it.id }
        // The history rows the orders and stock name, under their history ids, as the download reads them back.
        fun <T> rowsOf(idQuery: String, read: (Long) -> T): List<T> {
            val rows = ArrayList<T>()
            AppData.dbHelper.writableDatabase.rawQuery(idQuery, null).use { while (it.moveToNext()) rows.add(read(it.getLong(0))) }
            return rows
        }
        put(Constants.TableName.MEAL_HISTORY, rowsOf("SELECT HID FROM MEAL_HISTORY ORDER BY HID", MealDaoImpl()::getMealHistoryWithHID)) { it.historyId }
        put(Constants.TableName.STOCK_HISTORY, meals.flatMap { StockHistoryServiceImpl().getStockHistoryList(it.id) }) { it.id }
        put(Constants.TableName.MENU_HISTORY, rowsOf("SELECT HID FROM MENU_HISTORY ORDER BY HID", MenuDaoImpl()::getMenuHistoryWithHID)) { it.historyId }
        put(Constants.TableName.MEAL_TABLE_HISTORY, rowsOf("SELECT HID FROM MEAL_TABLE_HISTORY ORDER BY HID", TableServiceImpl()::getTableHistoryWithHID)) { it.historyId }
        put(Constants.TableName.USER_HISTORY, rowsOf("SELECT HID FROM USER_HISTORY ORDER BY HID", UserServiceImpl()::getUserHistoryWithHID)) { it.historyId }
        put(Constants.TableName.CUSTOMER_HISTORY, rowsOf("SELECT DISTINCT ID FROM CUSTOMER_HISTORY ORDER BY ID", CustomerServiceImpl()::getCustomerAllHistoryList).flatten()) { it.historyId }
        val orderService = AppData.mainApplication.component!!.orderService as OrderServiceImpl
        // Whole orders, with their items, payments and edit history, as the live sync sends them.
        put(Constants.TableName.ORDER, orderService.orderList.map { orderService.orderDao.getOrder(it.id) }) { it.id }
        put(Constants.TableName.RECORD_ORDERS, orderService.recordOrderList) { it.id }
        put(Constants.TableName.COURIER_ORDERS, orderService.courierOrderList) { it.id }
        // The customers' debts (in units, as the download stores them back in hundredths), the delivery orders with their
        // address, courier and order, the expenses and the printer selections, each under its own id.
        put(Constants.TableName.LENDING_ORDERS, rowsOf("SELECT ID FROM LENDING_ORDERS ORDER BY ID", orderService.orderDao::getLendingOrder)) { it.id }
        put(Constants.TableName.POCKET_ORDERS, rowsOf("SELECT DISTINCT ORDER_ID FROM POCKET_ORDERS ORDER BY ID", PocketOrderServiceImpl()::getPocketOrderWithOrder)) { it.id }
        put(Constants.TableName.EXPENSES, ExpenseServiceImpl().expenseList) { it.id }
        put(Constants.TableName.PRINTER_SELECTION, rowsOf("SELECT DISTINCT USER_ID FROM PRINTER_SELECTION ORDER BY USER_ID") { userId ->
            Constants.PrinterType.values().mapNotNull { PrinterSelectionServiceImpl().getSelectionByUserIdAndType(it.code, userId) }
        }.flatten()) { it.id }
        put(Constants.TableName.PLAY_SUBSCRIPTION_MANAGER, (AppData.mainApplication.component!! as DaggerAppComponent).playStoreManagerService!!.playStoreManagerList) { it.id }
        val restaurantData = RestaurantDataServiceImpl().data
        if (restaurantData != null) {
            put(Constants.TableName.RESTAURANT_DATA, listOf(restaurantData)) { it.id.toLong() }
        }
        // The day status once a day has started, in the document the account's devices read it from.
        val systemStatus = SystemStatusServiceImpl().systemStatus
        if (systemStatus.startOfDay != null) {
            put(Constants.TableName.SYSTEM_STATUS, listOf(systemStatus)) { 1L }
        }
        // The cloud's version and interface documents, which a downloading device reads beside the
        // global settings; the interface is the one this upload records locally (216).
        val settingsDocuments = tables.collection(Constants.TableName.SETTINGS.description)
        val cloudVersion = HashMap<String, Any>()
        (settingsService as SettingsServiceImpl).getValue("lastCloudVersion")?.let { cloudVersion["lastCloudVersion"] = it }
        tasks.add(settingsDocuments.document(Constants.FireStoreCollections.CLOUD_VERSION.description).set(cloudVersion))
        tasks.add(settingsDocuments.document(Constants.FireStoreCollections.CLOUD_INTERFACE.description)
            .set(Collections.singletonMap("interface_version", "216")))

        val syncFailed = Ref.BooleanRef()
        val syncTables = addSyncTables(tables, counts)
        syncTables.addOnFailureListener(SaveCloudDataFailureListener(this, syncFailed, 0))
        tasks.add(syncTables)
        val cloudUsers = initCloudUsers(masterMail)
        cloudUsers.addOnFailureListener(SaveCloudDataFailureListener(this, syncFailed, 1))
        tasks.add(cloudUsers)

        log.info("uploadToCloud1 -> ${tasks.size} writes")
        Tasks.whenAllSuccess<Any>(tasks).addOnSuccessListener(SyncSuccessListener(SaveCloudDataSuccessCallback(this, 0), 1))
            .addOnFailureListener { e ->
                if (!syncFailed.element) {
                    log.error("Error -> uploadToCloud1", e)
                    showMessage(applicationContext.getString(R.string.errorsavecloud))
                    stopForeground(false)
                    stopSelf()
                }
            }
    }

    /**
     * One SYNC_TABLES document per table: its name, its highest row id and the local database
     * version, which a device checks before it replaces its tables with the cloud's.
     */
    private fun addSyncTables(tables: DocumentReference, counts: Map<String, Long>): Task<Void> {
        val writes = ArrayList<Task<Void>>()
        for ((table, maxId) in counts) {
            val data = HashMap<String, Any>()
            data["TABLE_NAME"] = table
            data["MAX_ID"] = maxId
            data["DB_VERSION"] = Constants.FireStoreConstants.DB_VERSION.toLong()
            writes.add(tables.collection("SYNC_TABLES").document(table).set(data))
        }
        return Tasks.whenAll(writes)
    }

    /**
     * The account's users that have a mail become cloud users (VERSION/CLOUD_USERS/<user mail>),
     * so that they can sign in on the account's other devices.
     */
    private fun initCloudUsers(masterMail: String): Task<Void> {
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val writes = ArrayList<Task<Void>>()
        for (user in UserServiceImpl().userList) {
            // The business's own admin user, which has no mail of its own, is the account owner's.
            val owner = user.roleCode == Constants.RoleCode.SERVICE.description || user.roleCode == Constants.RoleCode.ADMIN.description
            val mail = if (user.mail.isNullOrEmpty() && owner) masterMail else user.mail
            if (mail == null || mail == "") {
                continue
            }
            val cloudUser = CloudUserBuilder.Builder()
                .deviceId(deviceId)
                .remoteMail(masterMail)
                .userId(user.id)
                .userMail(mail)
                .role(user.roleCode)
                .roleName(user.role)
                .build()
            // Keyed by role as the sign-in reads them: 1 service or admin, 2 cash register, 3
            // waiter, 4 kitchen, 5 any other.
            val roleKey = when (user.roleCode) {
                Constants.RoleCode.SERVICE.description, Constants.RoleCode.ADMIN.description -> 1
                Constants.RoleCode.CASH_REGISTER.description -> 2
                Constants.RoleCode.WAITER.description -> 3
                Constants.RoleCode.KITCHEN.description -> 4
                else -> 5
            }
            writes.add(db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(Constants.FireStoreCollections.CLOUD_USERS.description)
                .collection(mail)
                .document(roleKey.toString())
                .set(cloudUser))
        }
        return Tasks.whenAll(writes)
    }

    /** Shows the message in the sync channel and keeps the service in the foreground with it. */
    fun showMessage(message: String) {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channelId = Constants.NotificationChannelsID.REPOS_GET_CLOUD_DATA_SERVICE.code
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW)
            )
        }
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(getSmallIconForNotification())
            .setContentTitle(applicationContext.getString(R.string.syncsavecloud))
            .setContentText(message)
            .setAutoCancel(true)
            .build()
        val notificationId = Constants.NotificationID.GET_CLOUD_DATA_2.code
        notificationManager.notify(notificationId, notification)
        startForeground(notificationId, notification)
    }
}
