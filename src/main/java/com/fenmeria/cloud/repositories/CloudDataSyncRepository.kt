package com.fenmeria.cloud.repositories

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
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

/**
 * Construction throws if AppData.mainApplication.component is not a DaggerAppComponent, or if any
 * getter used below returns null. Callers get no partly built repository.
 */
class CloudDataSyncRepository(val context: Context) {
    val log: Logger = LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
    val logger = LoggerUtil(CloudDataSyncRepository::class.java)
    var db: FirebaseFirestore = FirebaseFirestore.getInstance()
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * This runs before any service is fetched. A null ANDROID_ID throws NullPointerException here,
     * before later initializers run. The string itself is not kept.
     */
    init {
        FirebaseDatabase.getInstance()
        // The device id must be available
        Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )!!
    }

    var channelId: String = Constants.NotificationChannelsID.REPOS_CLOUD_DATA_SYNC.getCode()

    //region Services
    val mealService: MealService =
        ((AppData.mainApplication.component as DaggerAppComponent).getMealService())!!
    val mealCategoryService: MealCategoryServiceImpl =
        ((AppData.mainApplication.component as DaggerAppComponent).getMealCategoryService())!!
    val customerService: CustomerService =
        ((AppData.mainApplication.component as DaggerAppComponent).getCustomerService())!!
    val tableService: TableService =
        ((AppData.mainApplication.component as DaggerAppComponent).getTableService())!!

    /**
     * The result is discarded. Only the non-null check matters here: construction fails if the
     * component returns null for this service. Init blocks and property initializers run in source
     * order, so this check runs after tableService and before restaurantService.
     */
    init {
        ((AppData.mainApplication.component as DaggerAppComponent).getOnlineSyncTableService())!!
    }

    val restaurantService: RestaurantDataService =
        ((AppData.mainApplication.component as DaggerAppComponent).getRestaurantDataService())!!
    val propertyService: PropertyService =
        ((AppData.mainApplication.component as DaggerAppComponent).getPropertyService())!!
    val userService: UserService =
        ((AppData.mainApplication.component as DaggerAppComponent).getUserService())!!
    val settingsService: SettingsService =
        ((AppData.mainApplication.component as DaggerAppComponent).getSettingsService())!!
    val tableCategoryService: TableCategoryServiceImpl =
        ((AppData.mainApplication.component as DaggerAppComponent).getTableCategoryService())!!
    val rezervationService: RezervationServiceImpl =
        ((AppData.mainApplication.component as DaggerAppComponent).getRezervationService())!!
    val orderService: OrderService =
        ((AppData.mainApplication.component as DaggerAppComponent).getOrderService())!!
    val pocketOrderService: PocketOrderServiceImpl =
        ((AppData.mainApplication.component as DaggerAppComponent).getPocketOrderService())!!
    val cloudOperationService: CloudOperationService =
        ((AppData.mainApplication.component as DaggerAppComponent).getCloudOperationService())!!
    val menuService: MenuService =
        ((AppData.mainApplication.component as DaggerAppComponent).getMenuService())!!
    val expenseService: ExpenseService =
        ((AppData.mainApplication.component as DaggerAppComponent).getExpenseService())!!
    val printerSelectionService: PrinterSelectionService =
        ((AppData.mainApplication.component as DaggerAppComponent).getPrinterSelectionService())!!
    val unitTypeService: UnitTypeServiceImpl =
        ((AppData.mainApplication.component as DaggerAppComponent).getUnitTypeService())!!
    val systemStatusService: SystemStatusServiceImpl =
        ((AppData.mainApplication.component as DaggerAppComponent).getSystemStatusService())!!
    val stockHistoryService: StockHistoryServiceImpl =
        ((AppData.mainApplication.component as DaggerAppComponent).getStockHistoryService())!!
    val playStoreManagerService: PlayStoreManagerServiceImpl =
        ((AppData.mainApplication.component as DaggerAppComponent).getPlayStoreManagerService())!!
    val userLicenseService: UserLicenseServiceImp =
        ((AppData.mainApplication.component as DaggerAppComponent).getUserLicenseService())!!
    /**
     * These three are created directly, not taken from the component, so each repository holds its
     * own instances.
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
        // Firestore accepts settings only before the instance is first used, and throws
        // IllegalStateException after that. The instance from getInstance() is shared, so offline
        // persistence applies across the app, and this block must stay ahead of any Firestore call
        // made while this class is built.
        db.setFirestoreSettings(settings)

        sdfToken.timeZone = TimeZone.getDefault()
    }
    //endregion

    // Maps a global settings code to its settings name, or "" when unknown
    private fun getGlobalSettingsName(code: Int): String {
        // Branches are checked in order, so if two settings share a code, the first name listed
        // wins. Any code not listed maps to "", which callers must treat as unknown.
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
}
