/*
 * Copies one account's data from Firestore into the device's local database, running as an Android
 * foreground service. onStartCommand takes the service objects from the application component,
 * checks the stored master mail and this device's connected-user document, then starts the staged
 * download: downloadFromCloud_1 to _6 each empty local tables, record a sync state and start their
 * reads. The get...FromCloud readers query one collection each and hand documents to
 * insert...FromCloudToLocalDb converters, which rebuild models field by field for the local
 * services. Orders, expenses, pocket orders and stock histories are routed by the day boundaries
 * held in systemStatusService.
 */
package com.fenmeria.cloud.services

import android.app.Notification
import android.app.Service

import com.bupos.R
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cloud.repositories.CloudDataGetRepository
import com.fenmeria.cloud.repositories.CloudDataSyncRepository
import com.fenmeria.model.Constants
import com.fenmeria.model.Constants.DataOperationAction
import com.fenmeria.model.Constants.TableName
import com.fenmeria.model.Order
import com.fenmeria.model.OrderBuilder
import com.fenmeria.services.CloudOperationService
import com.fenmeria.services.CustomerService
import com.fenmeria.services.ExpenseService
import com.fenmeria.services.MealCategoryServiceImpl
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.services.OnlineSyncTableServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PlayStoreManagerServiceImpl
import com.fenmeria.services.PocketOrderServiceImpl
import com.fenmeria.services.PrinterSelectionService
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

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.internal.Ref

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.dao.OnlineSyncTableDaoImpl
import com.fenmeria.dao.PlayStoreManagerDaoImpl
import com.fenmeria.dao.UserLicenseDaoImp
import com.fenmeria.model.AppData
import com.fenmeria.util.Util
import com.fenmeria.model.Constants.FireStoreCollections
import com.fenmeria.model.Constants.FireStoreCollections.VERSION
import com.fenmeria.model.Customer
import com.fenmeria.model.CustomerHistory
import com.fenmeria.model.Expense
import com.fenmeria.model.Meal
import com.fenmeria.model.MealCategory
import com.fenmeria.model.MealHistory
import com.fenmeria.model.MealTable
import com.fenmeria.model.Menu
import com.fenmeria.model.MenuHistory
import com.fenmeria.model.Settings
import com.fenmeria.model.TableCategory
import com.fenmeria.services.CustomerServiceImpl
import com.fenmeria.services.MealServiceImpl
import com.google.firebase.firestore.DocumentSnapshot
import com.fenmeria.model.CourierOrder
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.services.ExpenseServiceImpl
import android.content.Context
import com.fenmeria.cloud.dagger.MainApplication
import java.util.Currency
import java.util.Locale
import com.fenmeria.dao.MenuDaoImpl
import com.fenmeria.model.LendingOrder
import com.fenmeria.model.MealTableHistory
import com.fenmeria.model.Property
import com.fenmeria.model.PropertyItem
import com.fenmeria.model.TableModel
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.model.Payment_Type
import com.fenmeria.model.PlayStoreManager
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.PrinterSelectionModel
import com.fenmeria.model.RecordOrder
import com.fenmeria.services.PrinterSelectionServiceImpl
import android.content.Intent
import android.os.IBinder
import com.fenmeria.model.RestaurantData
import com.fenmeria.model.Rezervation
import com.fenmeria.model.SaleTax
import com.fenmeria.model.StockHistoryModel
import com.fenmeria.model.UnitType
import com.fenmeria.model.User
import com.fenmeria.model.UserHistory
import com.fenmeria.model.UserLicense
import com.fenmeria.model.User_Auth
import com.fenmeria.model.SystemStatus
import com.fenmeria.services.RestaurantDataServiceImpl
import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.fenmeria.cloud.dagger.DaggerAppComponent

class GetCloudDataServiceForeground : Service() {
    @JvmField
    val log: Logger = LoggerFactory.getLogger(GetCloudDataServiceForeground::class.java)
    /**
     * Second logger, used where an exception is recorded together with a message and the
     * throwable, as in every fallback of insertGlobalSettingsFromCloudToLacalDb.
     */
    @JvmField
    val logger: LoggerUtil = LoggerUtil(GetCloudDataServiceForeground::class.java)
    /**
     * Firestore instance used by all readers in this class. onStartCommand fetches
     * FirebaseFirestore.getInstance again into a local variable, which for the default app is the
     * same instance.
     */
    @JvmField
    val db: FirebaseFirestore = FirebaseFirestore.getInstance()

    // Creates a thread-safe counter
    @JvmField
    val threadSafeFBReadCounter = AtomicInteger(0)

    /**
     * Holds the notification built last by showProgress or showMessage; each of those calls
     * replaces it and passes it to startForeground, so it reflects the latest progress text.
     */
    lateinit var notification: Notification

    /**
     * Like every lateinit service below, this is assigned in onStartCommand from the application
     * component. A method that touches one of them before onStartCommand has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tableService: TableService

    lateinit var settingsService : SettingsService

    lateinit var printerSelectionService : PrinterSelectionService

    lateinit var unitTypeService : UnitTypeServiceImpl

    lateinit var expenseService : ExpenseService

    lateinit var playStoreManagerService : PlayStoreManagerServiceImpl

    lateinit var userService: UserService

    lateinit var menuService: MenuService

    lateinit var onlineSyncTableService : OnlineSyncTableServiceImpl

    lateinit var systemStatusService : SystemStatusServiceImpl

    lateinit var userLicenseService : UserLicenseServiceImp

    lateinit var rezervationService : RezervationServiceImpl

    lateinit var tableCategoryService : TableCategoryServiceImpl

    lateinit var customerService : CustomerService

    lateinit var stockHistoryService : StockHistoryServiceImpl

    lateinit var mealCategoryService : MealCategoryServiceImpl

    lateinit var mealService : MealService

    /**
     * Declared as the interface but cast to OrderServiceImpl wherever insert, insertArchieveOrder,
     * getOrder, getArchiveOrder or the lending, courier and record inserts are used, so the
     * component must supply that implementation or those casts throw ClassCastException.
     */
    lateinit var orderService : OrderService

    lateinit var pocketOrderService: PocketOrderServiceImpl

    lateinit var restaurantService : RestaurantDataService

    lateinit var cloudOperationService : CloudOperationService

    /**
     * Built in onStartCommand with this service as its argument.
     */
    lateinit var cloudDataGetRepository : CloudDataGetRepository

    /**
     * Built in onStartCommand; every download stage calls its addSyncState and unwraps the
     * returned task with !!, so a null task ends that stage with a NullPointerException before any
     * local read starts.
     */
    lateinit var cloudDataSyncRepository : CloudDataSyncRepository

    companion object {

        @JvmStatic
        fun isKitchenFlavor(): Boolean {
            return "buposPlay" == Constants.FlavorType.KITCHEN.description
        }

        // Stores the order documents read from the cloud locally, then starts the next sync step
        fun handleOrdersSnapshot(
            gcForeground: GetCloudDataServiceForeground,
            bakeryKey: String,
            counter: Ref.IntRef,
            somethingChanged: Ref.BooleanRef,
            result: QuerySnapshot
        ) {
            // One try covers the whole snapshot: a failed cast or number parse in any document is
            // logged and ends the loop there, so the documents after it are not stored and the
            // next sync step is not started.
            try {
                // An empty snapshot goes straight to the next step: kitchen builds continue with
                // printer selections at progress 20 of 28, all other builds with pocket orders at
                // 16 of 28.
                if (result.size() == 0) {
                    gcForeground.log.info("SuccessFull -> getOrdersFromCloud - > NO DATA")
                    when (isKitchenFlavor()) {
                        true -> {
                            gcForeground.showProgress(
                                20,
                                LoginActivity.getStringResources().getString(R.string.syncSettings)
                            )
                            // Observers receive the name of the table about to be read before its
                            // reader starts.
                            notifyObservers(TableName.PRINTER_SELECTION.description)
                            gcForeground.getPrinterSelectionFromCloud(bakeryKey)
                        }
                        false -> {
                            gcForeground.showProgress(
                                16,
                                LoginActivity.getStringResources().getString(R.string.syncOrders)
                            )
                            notifyObservers(TableName.POCKET_ORDERS.description)
                            gcForeground.getPocketOrdersFromCloud(bakeryKey)
                        }
                    }
                    return
                }
                // Documents are decoded by hand from their raw maps rather than with toObject;
                // nested lists become OrderItem, Payment and EditHistory objects made with the
                // model builders.
                for (document in result) {
                    var orders: Order
                    val orderItemList: ArrayList<Order.OrderItem> = ArrayList()
                    val paymentList: ArrayList<Order.Payment> = ArrayList()
                    val orderEditHistoryList: ArrayList<Order.EditHistory> = ArrayList()
                    val data = document.data
                    var deliveryTime: Date? = null
                    // A missing orderItemList leaves the order with an empty item list; payments
                    // and edit history behave the same way further down.
                    if (data["orderItemList"] != null) {
                        // The cast throws ClassCastException if the field holds another type; the
                        // outer catch then stops the batch.
                        val orderItemArray = data["orderItemList"] as ArrayList<*>
                        for (orderItem in orderItemArray) {
                            val orderItemHashMap: Map<*, *> = orderItem as Map<*, *>

                            var completedDate: Date? = null
                            // completed is optional per item; when absent, completedDate stays
                            // null and the built item carries no completion time.
                            if (orderItemHashMap["completed"] != null) {
                                val orderItemTimestamp =
                                    orderItemHashMap["completed"] as com.google.firebase.Timestamp
                                completedDate = orderItemTimestamp.toDate()
                            }
                            val orderItemOptionList: ArrayList<Order.OrderItem.OrderItemOption> =
                                ArrayList()

                            val orderItemProductList: ArrayList<Order.OrderItem.OrderItemProduct> =
                                ArrayList()
                            // Numbers pass through toString and a parse, so a Firestore Long 3
                            // becomes "3" and then 3. A missing key becomes the text "null" and
                            // throws NumberFormatException, which ends the batch.
                            val ikram = Integer.parseInt(orderItemHashMap["ikram"].toString())
                            val itemId = orderItemHashMap["itemId"].toString().toLong()
                            val itemHistoryId = orderItemHashMap["itemHistoryId"].toString().toLong()
                            val orderId = orderItemHashMap["orderId"].toString().toLong()
                            val orderItemId = orderItemHashMap["orderItemId"].toString().toLong()
                            val paidQuantity =
                                Integer.parseInt(orderItemHashMap["paidQuantity"].toString())
                            val position =
                                Integer.parseInt(orderItemHashMap["position"].toString())
                            val printable =
                                Integer.parseInt(orderItemHashMap["printable"].toString())
                            // productOrigin is the one optional text of an item; it stays null
                            // when the key is absent.
                            val productOrigin =
                                if (orderItemHashMap["productOrigin"] != null)
                                    orderItemHashMap["productOrigin"].toString()
                                else null
                            val profit = orderItemHashMap["profit"].toString().toDouble()
                            val quantity = Integer.parseInt(orderItemHashMap["quantity"].toString())
                            val readyQuantity =
                                Integer.parseInt(orderItemHashMap["readyQuantity"].toString())
                            val type = Integer.parseInt(orderItemHashMap["type"].toString())
                            val zayi = Integer.parseInt(orderItemHashMap["zayi"].toString())

                            // Options are optional per item; without the list the item gets an
                            // empty option list.
                            if (orderItemHashMap["orderItemOptionList"] != null) {
                                val orderItemOptionArray =
                                    orderItemHashMap["orderItemOptionList"] as ArrayList<*>
                                for (orderItemOption in orderItemOptionArray) {
                                    val orderItemOptionHashMap: Map<*, *> =
                                        orderItemOption as Map<*, *>
                                    val position =
                                        Integer.parseInt(orderItemOptionHashMap["position"].toString())
                                    val priceable = Integer.parseInt(
                                        orderItemOptionHashMap["priceable"].toString()
                                    )
                                    val propItemId =
                                        orderItemOptionHashMap["propItemId"].toString().toLong()
                                    val propItemName =
                                        orderItemOptionHashMap["propItemName"].toString()
                                    val propName = orderItemOptionHashMap["propName"].toString()
                                    val propPrice =
                                        orderItemOptionHashMap["propPrice"].toString().toDouble()
                                    val propQuantity = Integer.parseInt(
                                        orderItemOptionHashMap["propQuantity"].toString()
                                    )
                                    val propType =
                                        Integer.parseInt(orderItemOptionHashMap["propType"].toString())

                                    // Each option gets id -1 and takes orderId and orderItemId
                                    // from the enclosing item, not from its own map.
                                    val orderItemOption = Order.OrderItem.OrderItemOptionBuilder()
                                        .id(-1)
                                        .orderId(orderId)
                                        .orderItemId(orderItemId)
                                        .propName(propName)
                                        .propQuantity(propQuantity)
                                        .priceable(priceable)
                                        .propPrice(propPrice)
                                        .position(position)
                                        .propType(propType)
                                        .propItemId(propItemId)
                                        .propItemName(propItemName)
                                        .build()
                                    orderItemOptionList.add(orderItemOption)
                                }
                            }

                            // Products are optional per item, read the same way as options.
                            if (orderItemHashMap["orderItemProductList"] != null) {
                                val orderItemProductArray =
                                    orderItemHashMap["orderItemProductList"] as ArrayList<*>
                                for (orderItemProduct in orderItemProductArray) {
                                    val orderItemProductHashMap: Map<*, *> =
                                        orderItemProduct as Map<*, *>
                                    val mealId =
                                        orderItemProductHashMap["mealId"].toString().toLong()
                                    val position =
                                        Integer.parseInt(orderItemProductHashMap["position"].toString())
                                    val propType =
                                        Integer.parseInt(orderItemProductHashMap["propType"].toString())
                                    val propItemId =
                                        orderItemProductHashMap["propItemId"].toString().toLong()
                                    val extraPrice =
                                        orderItemProductHashMap["extraPrice"].toString().toDouble()
                                    val mealHistoryId =
                                        orderItemProductHashMap["mealHistoryId"].toString().toLong()
                                    val propItemName =
                                        orderItemProductHashMap["propItemName"].toString()

                                    // Products also get id -1 and inherit the item's orderId and
                                    // orderItemId.
                                    val orderItemProduct =
                                        Order.OrderItem.OrderItemProductBuilder().id(-1).orderId(
                                            orderId
                                        ).orderItemId(orderItemId).mealId(mealId).position(position)
                                            .propType(propType).propItemId(propItemId).extraPrice(
                                                extraPrice
                                            ).mealHistoryId(mealHistoryId).propItemName(
                                                propItemName
                                            ).build()
                                    orderItemProductList.add(orderItemProduct)
                                }
                            }
                            // The item is assembled from the values parsed above together with its
                            // option and product lists.
                            val orderItem = Order.OrderItemBuilder()
                                .orderId(orderId)
                                .orderItemId(orderItemId)
                                .itemId(itemId)
                                .completed(completedDate)
                                .quantity(quantity)
                                .readyQuantity(readyQuantity)
                                .paidQuantity(paidQuantity)
                                .ikram(ikram)
                                .zayi(zayi)
                                .profit(profit)
                                .position(position)
                                .printable(printable)
                                .productOrigin(productOrigin)
                                .type(type)
                                .itemHistoryId(itemHistoryId)
                                .orderItemOptionList(orderItemOptionList)
                                .orderItemProductList(orderItemProductList)
                                .build()

                            orderItemList.add(orderItem)
                        }
                    }

                    // Payments are optional; each needs id, amount, paymentTypeCode, userName and
                    // orderId, the text fields being turned to text even when absent.
                    if (data["paymentList"] != null) {
                        val paymentArray = data["paymentList"] as ArrayList<*>
                        for (payment in paymentArray) {
                            val paymentHashMap: Map<*, *> =
                                payment as Map<*, *>
                            val id: Long =
                                paymentHashMap["id"].toString().toLong()
                            var amount = paymentHashMap["amount"].toString().toDouble()
                            // Payment amounts are held in hundredths in the cloud: 1250 becomes
                            // 12.5 here. The order total, discount and tax amounts use the same
                            // scale below, while profit and the item and option prices are taken
                            // unscaled.
                            amount = amount / 100
                            val paymentTypeCode =
                                paymentHashMap["paymentTypeCode"].toString().toLong()
                            val userName = paymentHashMap["userName"].toString()
                            val orderId =
                                paymentHashMap["orderId"].toString().toLong()

                            val payment = Order.PaymentBuilder()
                                .id(id)
                                .orderId(orderId)
                                .paymentTypeCode(paymentTypeCode)
                                .amount(amount)
                                .userName(userName)
                                .build()
                            paymentList.add(payment)
                        }
                    }

                    // Edit history entries are optional as a list, but each entry needs a
                    // completed Timestamp; a null there fails the cast and ends the batch through
                    // the catch.
                    if (data["editHistoryList"] != null) {
                        val orderEditHistoryHashMap = data["editHistoryList"] as ArrayList<*>
                        for (orderEditHistory in orderEditHistoryHashMap) {
                            val editHistoryHashMap: Map<*, *> =
                                orderEditHistory as Map<*, *>
                            val userHistoryId: Long =
                                editHistoryHashMap["userHistoryId"].toString().toLong()
                            val actionId =
                                Integer.parseInt(editHistoryHashMap["actionId"].toString())
                            val detailCode =
                                editHistoryHashMap["detailCode"].toString().toInt()
                            val id = editHistoryHashMap["id"].toString().toLong()
                            val orderId =
                                editHistoryHashMap["orderId"].toString().toLong()
                            val completed = editHistoryHashMap["completed"]
                                    as com.google.firebase.Timestamp
                            val completedSqlDate = completed.toDate()

                            val orderEditHistory = Order.EditHistoryBuilder()
                                .id(id)
                                .actionId(actionId)
                                .completed(completedSqlDate)
                                .detailCode(detailCode)
                                .userHistoryId(userHistoryId)
                                .orderId(orderId)
                                .build()
                            orderEditHistoryList.add(orderEditHistory)
                        }
                    }
                    // created and completed are required Timestamps on every order; a missing one
                    // fails the cast. localIPAddress is turned to text even when absent.
                    val orderId = data["id"].toString().toLong()
                    val userHistoryId = data["userHistoryId"].toString().toLong()
                    val orderSqlDate = data["created"] 
                            as com.google.firebase.Timestamp
                    val orderTimeStamp = orderSqlDate.toDate()
                    val orderCompletedSqlDate = data["completed"]
                            as com.google.firebase.Timestamp
                    val orderCompletedTimeStamp = orderCompletedSqlDate.toDate()
                    val localIPAddress = data["localIPAddress"].toString()
                    // orderNote is optional and stays null when the key is missing.
                    val orderNote = if (data["orderNote"] != null)
                        data["orderNote"].toString() else null
                    val orderState =
                        Integer.parseInt(data["orderState"].toString())
                    // Example: a stored totalAmount of 4599 gives 45.99 after the division below.
                    var totalAmount = data["totalAmount"].toString().toDouble()
                    totalAmount = totalAmount / 100
                    var discount: Order.Discount? = null
                    // A discount is built only when amount, percentage and reference are all
                    // present; otherwise the order keeps a null discount. Example: amount 500 and
                    // percentage 10 give 5.0 and 10.0.
                    if (data["discount"] != null) {
                        val discountHashMap =
                            data["discount"] as HashMap<*, *>
                        if (discountHashMap["amount"] != null && discountHashMap["percentage"] != null
                            && discountHashMap["reference"] != null) {
                            val amount = discountHashMap["amount"].toString().toDouble() / 100
                            val percentage = discountHashMap["percentage"].toString().toDouble()
                            val reference = discountHashMap["reference"].toString()

                            discount = Order.DiscountBuilder().amount(amount).percentage(percentage).reference(
                                reference
                            ).build()
                        }
                    }
                    var tax: Order.Tax? = null
                    // Tax follows the discount pattern: amount, percentage and taxName must all be
                    // present, and the amount is divided by 100.
                    if (data["tax"] != null) {
                        val taxHashMap =
                            data["tax"] as HashMap<*, *>
                        if (taxHashMap["amount"] != null && taxHashMap["percentage"] != null
                            && taxHashMap["taxName"] != null) {
                            val amount = taxHashMap["amount"].toString().toDouble() / 100
                            val percentage = taxHashMap["percentage"].toString().toDouble()
                            val taxName = taxHashMap["taxName"].toString()
                            tax = Order.TaxBuilder().amount(amount).percentage(percentage).taxName(
                                taxName
                            ).build()
                        }
                    }
                    // orderType, personCount, tableHistoryId and profit are required; profit is
                    // not scaled.
                    val orderType = Integer.parseInt(data["orderType"].toString())
                    val personCount = Integer.parseInt(data["personCount"].toString())
                    val tableHistoryId = data["tableHistoryId"].toString().toLong()
                    val profit = data["profit"].toString().toDouble()
                    // deliveryTime is optional and stays null when absent.
                    if (data["deliveryTime"] != null) {
                        val deliveryTimeStamp =  data["deliveryTime"] as com.google.firebase.Timestamp
                        deliveryTime = deliveryTimeStamp.toDate()
                    }

                    orders = OrderBuilder()
                        .id(orderId)
                        .userHistoryId(userHistoryId)
                        .created(orderTimeStamp)
                        .completed(orderCompletedTimeStamp)
                        .localIPAddress(localIPAddress)
                        .orderNote(orderNote)
                        .orderState(orderState)
                        .totalAmount(totalAmount)
                        .orderType(orderType)
                        .personCount(personCount)
                        .tableHistoryId(tableHistoryId)
                        .profit(profit)
                        .deliveryTime(deliveryTime)
                        .discount(discount)
                        .tax(tax)
                        .paymentList(paymentList)
                        .editHistoryList(orderEditHistoryList)
                        .orderItemList(orderItemList)
                        .build()
                    // Routing by creation time: with an end of day set, only orders created
                    // strictly after it go to the live table and the rest to the archive. Example:
                    // end of day 18:00, an order created 18:05 is live, one created 17:30 is
                    // archived.
                    if (gcForeground.systemStatusService.systemStatus.endOfDay != null) {
                        if (orderTimeStamp.time > gcForeground.systemStatusService.systemStatus.endOfDay.time)
                            (gcForeground.orderService as OrderServiceImpl).insert(orders, DataOperationAction.CLOUD.action)
                        else {
                            (gcForeground.orderService as OrderServiceImpl).insertArchieveOrder(orders)
                        }
                    }else {
                        // Without an end of day the start of day is the boundary, and with neither
                        // set every order is stored as live.
                        if (gcForeground.systemStatusService.systemStatus.startOfDay == null || orderTimeStamp.time > gcForeground.systemStatusService.systemStatus.startOfDay.time)
                            (gcForeground.orderService as OrderServiceImpl).insert(orders, DataOperationAction.CLOUD.action)
                        else {
                            (gcForeground.orderService as OrderServiceImpl).insertArchieveOrder(orders)
                        }
                    }
                    // counter is a Ref owned by the caller, so its value carries over between
                    // calls. The next step starts only when it equals this snapshot's size and
                    // somethingChanged is still false; if it did not begin at 0, the match comes
                    // at another document or not at all.
                    counter.element++
                    if (counter.element == result.size()) {
                        if (!somethingChanged.element) {
                            gcForeground.log.info("SuccessFull -> getOrdersFromCloud")

                            when (isKitchenFlavor()) {
                                true -> {
                                    gcForeground.showProgress(
                                        20,
                                        LoginActivity.getStringResources().getString(R.string.syncSettings)
                                    )
                                    notifyObservers(TableName.PRINTER_SELECTION.description)
                                    gcForeground.getPrinterSelectionFromCloud(bakeryKey)
                                }
                                false -> {
                                    gcForeground.showProgress(
                                        16,
                                        LoginActivity.getStringResources().getString(R.string.syncOrders)
                                    )
                                    notifyObservers(TableName.POCKET_ORDERS.description)
                                    gcForeground.getPocketOrdersFromCloud(bakeryKey)
                                }
                            }
                        }
                    }
                }

            } catch (ex: Exception) {
                gcForeground.log.error("getOrdersFromCloud ->" + ex.message, ex)
            }
        }

        /**
         * Calls onDataChangedFromCloudRefresh on each observer in
         * AppData.mCloudUserRefreshObservers, passing a table name, "DONE" or an event name
         * depending on the caller. It runs on the caller's thread, which for Firestore listeners
         * is the thread those listeners are delivered on.
         */
        @JvmStatic
        fun notifyObservers(refreshOutput: String) {
            for (observer in AppData.mCloudUserRefreshObservers) {
                observer.onDataChangedFromCloudRefresh(refreshOutput)
            }
        }
    }


    /**
     * Empties the local tables before a fresh download, then checks the cloud's SYNC_TABLES
     * documents before starting the local transaction process. Kitchen builds keep meal
     * categories, table categories, customers, payment types, taxes, unit types and expenses. The
     * deletes run at once; the SYNC_TABLES check finishes later in its listener.
     */
    fun clearAllLocalDB(userId: String) {
        mealService.deleteAllMeals()
        mealService.deleteAllHistories()

        // Skip for kitchen flavor
        if (!isKitchenFlavor()) {
            mealCategoryService.deleteAllMealCategory()
        }

        menuService.deleteAllMenus()
        menuService.deleteAllHistories()
        tableService.deleteAllTable()
        tableService.deleteAllHistories()

        // Skip for kitchen flavor
        if (!isKitchenFlavor()) {
            tableCategoryService.deleteAllTableCategory()
        }

        userService.deleteAllUsers()
        userService.deleteAllHistories()

        // Skip for kitchen flavor
        if (!isKitchenFlavor()) {
            customerService.deleteAllCustomers()
            customerService.deleteAllHistories()
        }

        // Clear the local online sync table; a failure is only recorded
        val writableDatabase = AppData.dbHelper.writableDatabase
        // setTransactionSuccessful before endTransaction commits the delete; if execSQL throws,
        // endTransaction rolls it back, the error is recorded and the method continues with the
        // next deletes.
        writableDatabase.beginTransaction()
        try {
            writableDatabase.execSQL("DELETE FROM ONLINE_SYNC_TABLE")
            writableDatabase.setTransactionSuccessful()
        } catch (e: Throwable) {
            OnlineSyncTableDaoImpl.logger.recordException("deleteAllSynctables", Util.getErrorMsg(e), e)
        } finally {
            writableDatabase.endTransaction()
        }

        // Skip for kitchen flavor
        if (!isKitchenFlavor()) {
            settingsService.deleteAllPaymentTypes()
            settingsService.deleteAllSaleTax()
            unitTypeService.deleteAllUnitTypes()
        }

        cloudOperationService.deleteAllCloudOps()

        // Skip for kitchen flavor
        if (!isKitchenFlavor()) {
            expenseService.deleteAllExpenses()
            expenseService.deleteAllArchieveExpenses()
        }

        printerSelectionService.deleteAll()

        // getCloudDataType sets the scope: only GET_FULL removes orders and their related tables.
        // Kotlin's equals on a nullable receiver returns false for a missing setting, so a missing
        // value keeps local orders.
        if (settingsService.getValue("getCloudDataType").equals(Constants.GetCloudDataType.GET_FULL.description)) {
            // delete all orders
            orderService.deleteAllOrders()

            // Skip for kitchen flavor
            if (!isKitchenFlavor()) {
                orderService.deleteAllOrderTable()
                orderService.deleteAllLendingOrders()
                pocketOrderService.deleteAllPocketOrders()
                orderService.deleteAllCourierOrders()
                orderService.deleteAllRecordOrders()
            }

            // Skip for kitchen flavor
            if (!isKitchenFlavor()) {
                orderService.deleteAllArcieveOrders()
            }

            // Skip for kitchen flavor
            if (!isKitchenFlavor()) {
                rezervationService.deleteAllRezervation()
                stockHistoryService.deleteAllStokHistories()
            }
        }

        // Without a signed-in Firebase user the SYNC_TABLES check is skipped and no transaction
        // process is started; the local deletes above have already happened.
        val auth = FirebaseAuth.getInstance()
        // Get current user
        val currentUser = auth.currentUser
        if (currentUser != null) {
            var itemCount = 0
            var cancelProc = false

            // tables synctables
            val databaseTables = db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(Constants.FireStoreCollections.USERS.description).collection(userId)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
            // SYNC_TABLES under the account's DB_TABLES document holds one document per table with
            // TABLE_NAME, MAX_ID and optionally DB_VERSION.
            val documentMaxDatas = databaseTables.collection("SYNC_TABLES")

            val task = documentMaxDatas.get()
            task.addOnSuccessListener { querySnapshot ->
                //Retrieve the data of each document
                for (item in querySnapshot) {
                    itemCount++
                    log.info("DEVX -> Get data item:$item")
                    val tableName = item.getString("TABLE_NAME")
                    val maxId = item.getLong("MAX_ID")
                    val dbVersion = item.getLong("DB_VERSION")
                    // A document cancels the process when it lacks TABLE_NAME or MAX_ID, or
                    // carries a DB_VERSION different from Constants.FireStoreConstants.DB_VERSION;
                    // a missing DB_VERSION is accepted. The loop stops at the first such document,
                    // so itemCount counts up to and including it.
                    if (tableName == null || maxId == null
                        || (dbVersion != null && dbVersion.toInt() != Constants.FireStoreConstants.DB_VERSION)
                    ) {
                        log.info("DEVX -> cancel deleting local db of data item:$item")
                        cancelProc = true
                        break
                    }
                }
                log.info("DEVX -> SYNC_TABLES items read: $itemCount")

                // The transaction process starts only when no document cancelled it; an empty
                // SYNC_TABLES collection also starts it, since nothing then sets cancelProc.
                if (!cancelProc) {
                    CloudOperationLocalTransactionProcess.runInTransaction(userId, null, null)
                    log.info("DEVX -> OnLoadedByServiceListener online_sync_table data is not fine. started update of remote database")
                }
            }.addOnFailureListener { e ->
                cancelProc = true
                log.info("DEVX -> SYNC_TABLES could not be read: ${e.message}")
            }
        }
    }

    // Step 1 of the cloud download: clears meals, menus, tables and users, then records the sync state
    fun downloadFromCloud_1(
        userId: String
    ) {
        // Kitchen builds leave at once for startKitchenCloudDownload; stages 1 to 5 share this
        // check, so reaching any of them on such a build starts the meal-only download instead.
        if (isKitchenFlavor()) {
            startKitchenCloudDownload(userId)
            return
        }

        log.info("DEVX -> downloadFromCloud_1 : Start")

        // Local rows are removed before the sync state is written and before any read, so a failed
        // write or read leaves these tables empty until a later download.
        mealService.deleteAllMeals()
        mealCategoryService.deleteAllMealCategory()
        menuService.deleteAllMenus()
        tableService.deleteAllTable()
        tableCategoryService.deleteAllTableCategory()
        userService.deleteAllUsers()

        // The reads start only from this task's success listener; if writing the sync state fails,
        // no listener runs and the chain stops here without a log line.
        val task = cloudDataSyncRepository.addSyncState(
            userId,
            Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_1.toString()
        )

        task!!.addOnSuccessListener {
            // listOfNotNull drops the services that returned no registration, so only real
            // listener registrations are added to AppData.listenerRegistrations.
            val listenerRegistrations = listOfNotNull(
                menuService.getAllMenusFromCloud(userId),
                tableService.getAllTableFromCloud(userId),
                tableCategoryService.getAllTableCategoryFromCloud(userId),
                userService.getAllUsersFromCloud(userId)
            )
            // Store listeners for later cleanup
            AppData.listenerRegistrations.addAll(listenerRegistrations)
            // The stage's tables are read; their callback hands over to downloadFromCloud_2.
            GetCloudDataServiceForegroundCallback(this, userId, 9).invoke(null)
        }
    }

    // Step 2: customers, payment types, sale taxes, unit types and, on a full download, reservations
    fun downloadFromCloud_2(
        userId: String
    ) {
        if (isKitchenFlavor()) {
            startKitchenCloudDownload(userId)
            return
        }

        log.info("DEVX -> downloadFromCloud_2 : Start")

        // Customers, payment types, sale taxes and unit types are emptied on every run of this
        // stage, reservations only on GET_FULL.
        customerService.deleteAllCustomers()
        settingsService.deleteAllPaymentTypes()
        settingsService.deleteAllSaleTax()
        unitTypeService.deleteAllUnitTypes()
        if (settingsService.getValue("getCloudDataType").equals(Constants.GetCloudDataType.GET_FULL.description)) {
            rezervationService.deleteAllRezervation()
        }

        val task = cloudDataSyncRepository.addSyncState(
            userId,
            Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_2.toString()
        )

        task!!.addOnSuccessListener {
            // The reservation entry is null unless the download is GET_FULL, and listOfNotNull
            // removes it, so at most three listeners are registered on other downloads.
            val listenerRegistrations = listOfNotNull(
                customerService.getAllCustomersFromCloud(userId),
                settingsService.getAllSalesTaxFromCloud(userId),
                unitTypeService.getAllUnitTypesFromCloud(userId),
                if (settingsService.getValue("getCloudDataType")
                        .equals(Constants.GetCloudDataType.GET_FULL.description)
                ) rezervationService.getAllRezervationFromCloud(userId) else null
            )
            // Store listeners for later cleanup
            AppData.listenerRegistrations.addAll(listenerRegistrations)
            // The callback object is invoked right after the listeners are registered, not when
            // their data has arrived; 11 is passed to it as given.
            GetCloudDataServiceForegroundCallback(this, userId, 11).invoke(null)
        }
    }

    // Step 3: orders (on a full download), expenses and printer selections
    fun downloadFromCloud_3(
        userId: String
    ) {
        if (isKitchenFlavor()) {
            startKitchenCloudDownload(userId)
            return
        }

        log.info("DEVX -> downloadFromCloud_3 : Start")

        // Order tables, including pocket, courier, record, lending and archived orders, are
        // emptied only on a GET_FULL download; expenses and printer selections are emptied on
        // every run.
        if (settingsService.getValue("getCloudDataType").equals(Constants.GetCloudDataType.GET_FULL.description)) {
            orderService.deleteAllOrders()
            orderService.deleteAllOrderTable()
            orderService.deleteAllLendingOrders()
            pocketOrderService.deleteAllPocketOrders()
            orderService.deleteAllCourierOrders()
            orderService.deleteAllRecordOrders()
            orderService.deleteAllArcieveOrders()
        }

        expenseService.deleteAllExpenses()
        expenseService.deleteAllArchieveExpenses()

        printerSelectionService.deleteAll()

        val task = cloudDataSyncRepository.addSyncState(
            userId,
            Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_3.toString()
        )

        // Only the two expense reads start in this listener, one for live and one for archived
        // expenses, before the callback is invoked with 8.
        task!!.addOnSuccessListener {
            expenseService.getAllExpensesFromCloud(userId)
            expenseService.getAllArchieveExpensesFromCloud(userId)
            GetCloudDataServiceForegroundCallback(this, userId, 8).invoke(null)
        }
    }

    // Step 4: meal, menu, table, user and customer histories, and stock histories on a full download
    fun downloadFromCloud_4(
        userId: String
    ) {
        if (isKitchenFlavor()) {
            startKitchenCloudDownload(userId)
            return
        }

        log.info("DEVX -> downloadFromCloud_4 : Start")

        // delete all histories
        mealService.deleteAllHistories()
        menuService.deleteAllHistories()
        tableService.deleteAllHistories()
        userService.deleteAllHistories()
        customerService.deleteAllHistories()
        // Stock histories are cleared here only on GET_FULL, matching the condition under which
        // they are read again below.
        if (settingsService.getValue("getCloudDataType").equals(Constants.GetCloudDataType.GET_FULL.description)) {
            stockHistoryService.deleteAllStokHistories()
        }

        val task = cloudDataSyncRepository.addSyncState(
            userId,
            Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_4.toString()
        )

        // The history readers are started one after another without waiting for each other; the
        // seven stock history kinds are requested only on GET_FULL, and the callback runs with 7
        // right after.
        task!!.addOnSuccessListener {
            mealService.getAllMealHistoriesFromCloud(userId)
            menuService.getAllMenuHistoriesFromCloud(userId)
            tableService.getAllTableHistoriesFromCloud(userId)
            userService.getAllUserHistoriesFromCloud(userId)
            customerService.getAllCustomerHistoriesFromCloud(userId)
            if (settingsService.getValue("getCloudDataType").equals(Constants.GetCloudDataType.GET_FULL.description)) {
                stockHistoryService.getAllWasteStockHistoriesFromCloud(userId)
                stockHistoryService.getAllUserStockHistoriesFromCloud(userId)
                stockHistoryService.getAllConsumeStockHistoriesFromCloud(userId)
                stockHistoryService.getAllSupplierStockHistoriesFromCloud(userId)
                stockHistoryService.getAllShrinkStockHistoriesFromCloud(userId)
                stockHistoryService.getAllAutoAdditionStockHistoriesFromCloud(userId)
                stockHistoryService.getAllAutoDeletionStockHistoriesFromCloud(userId)
            }
            GetCloudDataServiceForegroundCallback(this, userId, 7).invoke(null)
        }
    }

    // Step 5: Play Store subscriptions and user licenses
    fun downloadFromCloud_5(
        userId: String
    ) {
        if (isKitchenFlavor()) {
            startKitchenCloudDownload(userId)
            return
        }

        log.info("DEVX -> downloadFromCloud_5 : Start")

        // delete all
        val writableDatabase = AppData.dbHelper.writableDatabase
        // Unlike clearAllLocalDB, a failed delete is recorded and rethrown here, so the stage
        // stops before its sync state is written and the exception reaches this method's caller.
        writableDatabase.beginTransaction()
        try {
            writableDatabase.execSQL("DELETE FROM PLAY_SUBSCRIPTION_MANAGER")
            writableDatabase.setTransactionSuccessful()
        } catch (e: Throwable) {
            PlayStoreManagerDaoImpl.logger.recordException(
                "deleteAllPlayStoreManagers db error.",
                Util.getErrorMsg(e), e
            )
            throw e
        } finally {
            writableDatabase.endTransaction()
        }

        // USER_LICENSE is cleared in a second transaction on the writable database with the same
        // record-and-rethrow handling.
        val licenseDatabase = AppData.dbHelper.writableDatabase
        licenseDatabase.beginTransaction()
        try {
            licenseDatabase.execSQL("DELETE FROM USER_LICENSE")
            licenseDatabase.setTransactionSuccessful()
        } catch (e: Throwable) {
            UserLicenseDaoImp.logger.recordException("db error. delete: ", Util.getErrorMsg(e), e)
            throw e
        } finally {
            licenseDatabase.endTransaction()
        }

        val task = cloudDataSyncRepository.addSyncState(
            userId,
            Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_5.toString()
        )

        // Subscriptions and licenses are requested, then the callback runs with 10 without waiting
        // for them.
        task!!.addOnSuccessListener {
            playStoreManagerService.getAllPlayStoreManagersFromCloud(userId)
            userLicenseService.getAllUserLicensesFromCloud(userId)
            GetCloudDataServiceForegroundCallback(this, userId, 10).invoke(null)
        }
    }

    // Step 6: ONLINE_SYNC_TABLE, also run for the kitchen flavor
    fun downloadFromCloud_6(
        userId: String
    ) {
        // This stage has no kitchen check, so every build that reaches it reads the online sync
        // table from the cloud.
        log.info("DEVX -> downloadFromCloud_6 : Start")

        val task = cloudDataSyncRepository.addSyncState(
            userId,
            Constants.SynchorizedActionState.DOWNLOAD_FROM_CLOUD_6.toString()
        )

        task!!.addOnSuccessListener {
            // The no-cache read of the online sync table is started and the callback then runs
            // with 6 without waiting for it.
            onlineSyncTableService.getAllSyncTablesFromCloudNoCache(userId)
            // The download ends: the device's state becomes SYNCHRONIZED_LOCAL_TO_CLOUD.
            GetCloudDataServiceForegroundCallback(this, userId, 6).invoke(null)
        }
    }

    // Pulls the user's settings and each data table from Firestore into the local services.

    fun getCloudSettings(userId: String) {
        // Both CLOUD_VERSION and CLOUD_INTERFACE live in the SETTINGS collection under the
        // account's DB_TABLES document. Each is mapped to Settings with !!, so a missing document
        // throws inside its listener, while a failed read ends the service through finishProgram.
        val collectionReference = db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description)
            .collection(userId).document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.SETTINGS.description)
        val cloudVersionRef = collectionReference
            .document(FireStoreCollections.CLOUD_VERSION.description)
        cloudVersionRef.get().addOnSuccessListener { querySnapshot ->
            val settings: Settings =
                querySnapshot.toObject(Settings::class.java)!!
        }.addOnFailureListener { e ->
            finishProgram()
        }
        // The interface document is read in parallel with the version document; neither listener
        // waits for the other.
        collectionReference.document(FireStoreCollections.CLOUD_INTERFACE.description)
            .get().addOnSuccessListener { querySnapshot ->
                val settings: Settings =
                    querySnapshot.toObject(Settings::class.java)!!
            }.addOnFailureListener { e -> finishProgram() }
    }

    fun getGlobalSettings(userId: String) {
        // Reads the GlOBAL_SETTINGS document from the same SETTINGS collection; a failed read
        // stops the service, and a document that maps to null throws at the !! inside the
        // listener.
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.SETTINGS.description)
            .document(FireStoreCollections.GlOBAL_SETTINGS.description)
            .get()
            .addOnSuccessListener { querySnapshot ->
                val settings: Settings =
                    querySnapshot.toObject(Settings::class.java)!!
            }
            .addOnFailureListener { e ->
                finishProgram()
            }
    }

    /**
     * Reads the ORDER collection and saves each document that maps to an Order through
     * orderService.saveOrder; documents that map to null are skipped.
     */
    fun getOrdersFromCloud(userId: String) {
        //flags
        val orderSaved = IntArray(1)
        val isError = BooleanArray(1)
        //execution
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.ORDER.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        // The flag is reset for each document and set by saveOrder's error
                        // callback; the check after the call sees it only if saveOrder runs that
                        // callback before returning.
                        isError[0] = false
                        val order = doc.toObject(
                            Order::class.java
                        )
                        if (order != null) {
                            orderService.saveOrder(order, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                orderSaved[0]++
                            }
                        } else {
                        }
                    }
                } else {

                }
            }.addOnFailureListener { e ->
                isError[0] = true
                // Only a failed read stops the service here; an empty or fully read collection
                // leaves it running.
                finishProgram()
            }
    }

    /**
     * Same pattern as getOrdersFromCloud for the CUSTOMERS collection, saving through
     * customerService.saveCustomer.
     */
    fun getCustomersfromCloud(userId: String) {
        val customerSaved = IntArray(1)
        val isError = BooleanArray(1)
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.CUSTOMERS.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        val customer = doc.toObject(
                            Customer::class.java
                        )
                        if (customer != null) {
                            customerService.saveCustomer(customer, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                customerSaved[0]++
                            }
                        } else {
                        }
                    }
                } else {

                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }

    /**
     * Local customer histories are deleted before the read starts, so a failed read leaves none.
     * The cast requires the component's customer service to be CustomerServiceImpl.
     */
    fun getCustomerHistoriesFromCloud(userId: String) {
        (customerService as CustomerServiceImpl).deleteAllHistories()
        val customerHisSaved = IntArray(1)
        val isError = BooleanArray(1)
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.CUSTOMER_HISTORY.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        val customerHistory =
                            doc.toObject(
                                CustomerHistory::class.java
                            )
                        if (customerHistory != null) {
                            customerService.saveCustomerHistory(customerHistory, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                customerHisSaved[0]++
                            }
                        } else {
                        }
                    }
                } else {

                }
            }
            .addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }

    /**
     * Reads the EXPENSES collection and saves each mapped Expense through
     * expenseService.saveExpense.
     */
    fun getExpensesfromCloud(userId: String) {
        //flags
        val saved = IntArray(1)
        val isError = BooleanArray(1)
        //execution
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.EXPENSES.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        val expense = doc.toObject(
                            Expense::class.java
                        )
                        if (expense != null) {
                            expenseService.saveExpense(expense) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {
                        }
                    }
                    // finishProgram also runs after a successful loop and on an empty collection,
                    // so this read ends the service whatever it finds.
                    finishProgram()
                } else {

                    finishProgram()
                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }

    /**
     * Table categories are saved here through mealService.saveTableCategory rather than through
     * tableCategoryService.
     */
    fun getMealTableCatsCloud(userId: String) {
        val tableCatSaved = IntArray(1)
        val isError = BooleanArray(1)
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.TABLECATEGORY.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        val tableCat = doc.toObject(
                            TableCategory::class.java
                        )
                        if (tableCat != null) {
                            mealService.saveTableCategory(tableCat, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                tableCatSaved[0]++
                            }
                        } else {
                        }
                    }
                } else {

                }
            }
            .addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }

    /**
     * Reads the MEALTABLE collection and saves each mapped table through mealService.saveTable
     * with both flags set to true.
     */
    fun getMealTablesfromCloud(userId: String) {
        //flags
        val saved = IntArray(1)
        val isError = BooleanArray(1)
        //execution
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.MEALTABLE.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        val mealTable = doc.toObject(MealTable::class.java)
                        if (mealTable != null) {
                            mealService.saveTable(
                                mealTable,
                                true,
                                true
                            ) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {
                        }
                    }
                } else {

                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }

    }

    /**
     * Reads LENDING_ORDERS; each mapped document is converted and stored by
     * insertLendingOrderFromCloudToLocalDb.
     */
    fun getLendingOrdersFromCloud(userId: String) {
        val isError = BooleanArray(1)
        val saved = IntArray(1)
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.LENDING_ORDERS.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        // Each lending order document is stored as a local lending order.
                        val data = doc.toObject(
                            LendingOrder::class.java
                        )
                        if (data != null) {
                            // The converter throws when a field does not parse; the catch turns
                            // that into the error flag, so the remaining documents are still read.
                            try {
                                insertLendingOrderFromCloudToLocalDb(data)
                            } catch (e: Exception) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {
                        }
                    }
                } else {

                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }

    /**
     * Same pattern for COURIER_ORDERS, converted by insertCourierOrderFromCloudToLocalDb.
     */
    fun getCourierOrdersFromCloud(userId: String) {
        val isError = BooleanArray(1)
        val saved = IntArray(1)
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.COURIER_ORDERS.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        // Each courier order document is stored as a local courier order.
                        val data = doc.toObject(
                            CourierOrder::class.java
                        )
                        if (data != null) {
                            // A failing document only sets the flag; the loop continues with the
                            // next courier order.
                            try {
                                insertCourierOrderFromCloudToLocalDb(data)
                            } catch (e: Exception) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {
                        }
                    }
                } else {

                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }

    /**
     * Reads MEAL_CATEGORY and saves each mapped category through mealService.saveCategory.
     */
    fun getMealCatsFromCloud(userId: String) {
        val isError = BooleanArray(1)
        val saved = IntArray(1)
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.MEAL_CATEGORY.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        val data = doc.toObject(
                            MealCategory::class.java
                        )
                        if (data != null) {
                            mealService.saveCategory(data, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {

                        }
                    }
                } else {

                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }

    /**
     * Reads MENU and saves each mapped Menu through menuService.saveMenu; only a failed read stops
     * the service.
     */
    fun getMenusFromCloud(userId: String) {
        val isError = BooleanArray(1)
        val saved = IntArray(1)
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.MENU.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        val data = doc.toObject(Menu::class.java)
                        if (data != null) {
                            menuService.saveMenu(data, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {
                        }
                    }
                } else {

                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }

    /**
     * Reads MEAL and saves each mapped Meal through mealService.saveMeal.
     */
    fun getMealsFromCloud(userId: String) {
        //flags
        val saved = IntArray(1)
        val isError = BooleanArray(1)
        //execution
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.MEAL.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        val data = doc.toObject(Meal::class.java)
                        if (data != null) {
                            mealService.saveMeal(
                                data,
                                true
                            ) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {
                        }
                    }
                    // finishProgram runs after the loop, on an empty collection and on failure, so
                    // the service stops once this read is done; startKitchenCloudDownload relies
                    // on this read as the kitchen download's only step.
                    finishProgram()
                } else {
                    finishProgram()
                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }

    }

    /**
     * Local meal histories are deleted before the read, so a failed read leaves none; the cast
     * needs MealServiceImpl.
     */
    fun getMealHistoriesFromCloud(userId: String) {
        (mealService as MealServiceImpl).deleteAllHistories()
        //flags
        val saved = IntArray(1)
        val isError = BooleanArray(1)
        //execution
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.MEAL_HISTORY.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        val data = doc.toObject(MealHistory::class.java)
                        if (data != null) {
                            mealService.saveMealHistory(data, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {
                        }
                    }
                    // As with meals and expenses, this read ends the service on success, on an
                    // empty collection and on failure.
                    finishProgram()
                } else {
                    finishProgram()
                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }

    }

    /**
     * Unlike the meal history reader, existing menu histories are not deleted before this read; it
     * also ends the service in every outcome.
     */
    fun getMenuHistoriesFromCloud(userId: String) {
        //flags
        val saved = IntArray(1)
        val isError = BooleanArray(1)
        //execution
        db.collection(VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(userId)
            .document(FireStoreCollections.DB_TABLES.description)
            .collection(TableName.MENU_HISTORY.description)
            .get()
            .addOnSuccessListener { queryDocumentSnapshots ->
                if (!queryDocumentSnapshots.isEmpty) {
                    val list = queryDocumentSnapshots.documents
                    for (doc in list) {
                        isError[0] = false
                        val itemHistory = doc.toObject(MenuHistory::class.java)
                        if (itemHistory != null) {
                            menuService.saveMenuHistory(itemHistory, true) {
                                isError[0] = true
                            }
                            if (isError[0]) {
                            } else {
                                saved[0]++
                            }
                        } else {
                        }
                    }
                    finishProgram()
                } else {
                    finishProgram()
                }
            }.addOnFailureListener { e ->
                isError[0] = true
                finishProgram()
            }
    }


    // Function to get PocketOrders from Cloud
    fun getPocketOrdersFromCloud(firebaseId: String) {
        // The local count and in-progress flag live only inside this call; the shared progress of
        // the import is kept in mutexManager instead.
        var totalPocketOrders = 0
        var isPocketOrdersAlreadyInProgress = false
        // The path here is VERSION, then firebaseId as a document, USERS, DB_TABLES and the enum's
        // name, a layout different from the VERSION, USERS, userId, DB_TABLES paths of the readers
        // above.
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.POCKET_ORDERS.name)
                .get()
                .addOnSuccessListener { result ->
                    isPocketOrdersAlreadyInProgress = true
                    for (document in result) {
                        // toObject with !! throws inside the listener if a document cannot be
                        // mapped; the loop then stops and the step count is not raised for this
                        // table.
                        insertPocketOrderFromCloudToLocalDb(document.toObject(PocketOrder::class.java)!!)
                        totalPocketOrders++
                    }
                    isPocketOrdersAlreadyInProgress = false
                    // The shared step count rises by one on success and on failure alike, so
                    // whatever watches mutexManager sees this table as finished either way; the !!
                    // needs the count to hold a value already.
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isPocketOrdersAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    // Function to get PrinterSelection from Cloud
    fun getPrinterSelectionFromCloud(firebaseId: String) {
        // Same pattern as getPocketOrdersFromCloud for PRINTER_SELECTION, converting each document
        // with insertPrinterSelectionFromCloudToLocalDb.
        var totalPrinterSelections = 0
        var isPrinterSelectionsAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.PRINTER_SELECTION.name)
                .get()
                .addOnSuccessListener { result ->
                    isPrinterSelectionsAlreadyInProgress = true
                    for (document in result) {
                        insertPrinterSelectionFromCloudToLocalDb(document.toObject(PrinterSelectionModel::class.java)!!)
                        totalPrinterSelections++
                    }
                    isPrinterSelectionsAlreadyInProgress = false
                    // One step is counted whether the read succeeds or fails.
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isPrinterSelectionsAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    // Function to get RecordOrders from Cloud
    fun getRecordOrdersFromCloud(firebaseId: String) {
        // Same pattern for RECORD_ORDERS, converting each document with
        // insertRecordOrderFromCloudToLocalDb.
        var totalRecordOrders = 0
        var isRecordOrdersAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.RECORD_ORDERS.name)
                .get()
                .addOnSuccessListener { result ->
                    isRecordOrdersAlreadyInProgress = true
                    for (document in result) {
                        insertRecordOrderFromCloudToLocalDb(document.toObject(RecordOrder::class.java)!!)
                        totalRecordOrders++
                    }
                    isRecordOrdersAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isRecordOrdersAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    // Function to get all Rest data from Cloud
    fun getRestDataFromCloud(firebaseId: String) {
        // Reads RESTAURANT_DATA with the same path layout as the pocket order reader; each
        // document updates the local restaurant data.
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.RESTAURANT_DATA.name)
                .get()
                .addOnSuccessListener { result ->
                    for (document in result) {
                        insertRestDataFromCloudToLocalDb(document.toObject(RestaurantData::class.java)!!)
                    }
                    // nextCallCheckCondition(true) raises the same step count that the sibling
                    // readers raise directly, on success and on failure.
                    nextCallCheckCondition(true)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    nextCallCheckCondition(true)
                }
    }

    // Function to get all Rezervations data from Cloud
    fun getRezervationsFromCloud(firebaseId: String) {
        // Same pattern for REZERVATION, converting each document with
        // insertRezervationFromCloudToLocalDb.
        var totalRezervations = 0
        var isRezervationAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.REZERVATION.name)
                .get()
                .addOnSuccessListener { result ->
                    isRezervationAlreadyInProgress = true
                    for (document in result) {
                        insertRezervationFromCloudToLocalDb(document.toObject(Rezervation::class.java)!!)
                        totalRezervations++
                    }
                    isRezervationAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isRezervationAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    // Function to get all sale Tax data from Cloud
    fun getSaleTaxFromCloud(firebaseId: String) {
        // Same pattern for SALE_TAX, converting each document with
        // insertSaleTaxFromCloudToLocalDb.
        var totalAddedSaleTax = 0
        var isSaleTaxAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.SALE_TAX.name)
                .get()
                .addOnSuccessListener { result ->
                    isSaleTaxAlreadyInProgress = true
                    for (document in result) {
                        insertSaleTaxFromCloudToLocalDb(document.toObject(SaleTax::class.java)!!)
                        totalAddedSaleTax++
                    }
                    isSaleTaxAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isSaleTaxAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    // Function to get all Stock histories data from Cloud
    fun getStockHistoriesFromCloud(firebaseId: String) {
        // Same pattern for STOCK_HISTORY; the converter may decide not to store an entry.
        var effectedStockHistoryRows = 0
        var isStockHistoryAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.STOCK_HISTORY.name)
                .get()
                .addOnSuccessListener { result ->
                    isStockHistoryAlreadyInProgress = true
                    for (document in result) {
                        // Every document is counted here, including those that
                        // insertStockHistoryFromCloudToLocalDb drops for falling on or before the
                        // day boundary.
                        insertStockHistoryFromCloudToLocalDb(document.toObject(StockHistoryModel::class.java)!!)
                        effectedStockHistoryRows++
                    }
                    isStockHistoryAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isStockHistoryAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    // Function to get all systemStatus data from Cloud
    fun getSystemStatusFromCloud(firebaseId: String) {
        // Same pattern for SYSTEM_STATUS.
        var totalInsertedRecordStatus = 0
        var isSystemStatusesAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.SYSTEM_STATUS.name)
                .get()
                .addOnSuccessListener { result ->
                    isSystemStatusesAlreadyInProgress = true
                    for (document in result) {
                        // Each document replaces the current system status, so with several
                        // documents the last one read stays. Order, expense, pocket order and
                        // stock routing read their day boundaries from this status at insert time,
                        // so the result of those inserts depends on whether it is in place first.
                        insertSystemStatusFromCloudToLocalDb(document.toObject(SystemStatus::class.java)!!)
                        totalInsertedRecordStatus++
                    }
                    isSystemStatusesAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isSystemStatusesAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    /**
     * Local table histories are deleted before the read starts, so a failed read leaves none; the
     * cast needs TableServiceImpl.
     */
    fun getTableHistoriesFromCloud(firebaseId: String) {
        // delete MealTableHistories permanently.
        (tableService as TableServiceImpl).deleteAllHistories()
        var insertedTableHistoryInProgress = 0
        var isTableHistoryInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.MEAL_TABLE_HISTORY.name)
                .get()
                .addOnSuccessListener { result ->
                    isTableHistoryInProgress = true
                    for (document in result) {
                        insertMealTableHistoryFromCloudToLocalDb(document.toObject(MealTableHistory::class.java)!!)
                        insertedTableHistoryInProgress++
                    }
                    isTableHistoryInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isTableHistoryInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    /**
     * Same pattern for UNIT_TYPE, converting each document with insertUnitTypeFromCloudToLocalDb.
     */
    fun getUnitTypesFromCloud(firebaseId: String) {
        var insertedUnitTypesInProgress = 0
        var isUnitTypesInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.UNIT_TYPE.name)
                .get()
                .addOnSuccessListener { result ->
                    isUnitTypesInProgress = true
                    for (document in result) {
                        insertUnitTypeFromCloudToLocalDb(document.toObject(UnitType::class.java)!!)
                        insertedUnitTypesInProgress++
                    }
                    isUnitTypesInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isUnitTypesInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    // Function to get all UserAuths from Cloud
    fun getUserAuthsFromCloud(firebaseId: String) {
        // Same pattern for USER_AUTHORIZATIONS, converting each document with
        // insertUserAuthFromCloudToLocalDb.
        var insertedUserAuthCounter = 0
        var isUserAuthAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.USER_AUTHORIZATIONS.name)
                .get()
                .addOnSuccessListener { result ->
                    isUserAuthAlreadyInProgress = true
                    for (document in result) {
                        insertUserAuthFromCloudToLocalDb(document.toObject(User_Auth::class.java)!!)
                        insertedUserAuthCounter++
                    }
                    isUserAuthAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isUserAuthAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    /**
     * Local user histories are deleted before the read, so a failed read leaves none; the cast
     * needs UserServiceImpl.
     */
    fun getUserHistoriesFromCloud(firebaseId: String) {
        // delete UserHistories permanently.
        (userService as UserServiceImpl).deleteAllHistories()
        var insertedUserHistoryCounter = 0
        var isUserHistoryAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.USER_HISTORY.name)
                .get()
                .addOnSuccessListener { result ->
                    isUserHistoryAlreadyInProgress = true
                    for (document in result) {
                        insertUserHistoryFromCloudToLocalDb(document.toObject(UserHistory::class.java)!!)
                        insertedUserHistoryCounter++
                    }
                    isUserHistoryAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isUserHistoryAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    // Function to get Users from Cloud
    fun getUsersFromCloud(firebaseId: String) {
        // Same pattern for USER, converting each document with insertUserFromCloudToLocalDb.
        var insertedUserCounter = 0
        var isUserAlreadyInProgress = false
        db.collection(Constants.FireStoreCollections.VERSION.description)
                .document(firebaseId)
                .collection(Constants.FireStoreCollections.USERS.description)
                .document(Constants.FireStoreCollections.DB_TABLES.description)
                .collection(Constants.TableName.USER.name)
                .get()
                .addOnSuccessListener { result ->
                    isUserAlreadyInProgress = true
                    for (document in result) {
                        insertUserFromCloudToLocalDb(document.toObject(User::class.java)!!)
                        insertedUserCounter++
                    }
                    isUserAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
                .addOnFailureListener { exception ->
                    log.error(Constants.MessageTypes.ERROR.name, exception.message)
                    isUserAlreadyInProgress = false
                    mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
                }
    }

    fun insertCloudInterfaceFromCloudToLacalDb(document: DocumentSnapshot) {
        // A document without interface_version changes nothing and only logs success.
        if (document["interface_version"] != null) {
            val cloudInterfaceVersionInCloud = document["interface_version"].toString()
            (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "cloudappversion",
                    cloudInterfaceVersionInCloud
            )
            // Cloud interface versions below 216 require a local upgrade
            val cloudInterfaceVersion = cloudInterfaceVersionInCloud.toInt()
            // Example: "215" stores localUpgradeRequired as true, "216" and "300" store false. A
            // non-numeric version throws NumberFormatException after cloudappversion has already
            // been saved.
            if (cloudInterfaceVersion < "216".toInt()) {
                (settingsService as SettingsServiceImpl).insertOrUpdate("localUpgradeRequired", "true")
            } else {
                (settingsService as SettingsServiceImpl).insertOrUpdate("localUpgradeRequired", "false")
            }
        }
        log.info("SuccessFull -> getCloudInterface")
    }

    /**
     * Only id, orderId and userHistoryId are copied; each passes through toString and toLong, so a
     * missing value throws NumberFormatException and the courier reader counts that document as
     * failed.
     */
    fun insertCourierOrderFromCloudToLocalDb(courierOrderFromCloud: CourierOrder) {
        val courierOrder = CourierOrder()
        courierOrder.id = courierOrderFromCloud.id.toString().toLong()
        courierOrder.orderId = courierOrderFromCloud.orderId.toString().toLong()
        courierOrder.userHistoryId = courierOrderFromCloud.userHistoryId.toString().toLong()
        (orderService as OrderServiceImpl).insertCourierOrder(courierOrder, Constants.DataOperationAction.CLOUD.action);
    }

    /*
     * Copies customers, customer histories and expenses that arrived from the cloud into local
     * copies and stores them in the local database.
     */

    fun insertCustomerFromCloudToLocalDb(customer: Customer) {

        // The local customer is rebuilt field by field; missing name, phone and uid become empty
        // text, while missing email, index and note stay null.
        val customerLocal = Customer()
        customerLocal.id = customer.id.toString().toLong()

        if (customer.name != null) {
            customerLocal.name = customer.name!!
        } else {
            customerLocal.name = ""
        }

        // countryCode is required: the !! throws NullPointerException if the cloud customer has
        // none, and nothing is inserted.
        customerLocal.countryCode = customer.countryCode!!

        if (customer.phone != null) {
            customerLocal.phone = customer.phone!!
        } else {
            customerLocal.phone = ""
        }

        if (customer.email != null) {
            customerLocal.email = customer.email!!
        } else {
            customerLocal.email = null
        }

        if (customer.index != null) {
            customerLocal.index = customer.index!!
        } else {
            customerLocal.index = null
        }

        if (customer.note != null) {
            customerLocal.note = customer.note!!
        } else {
            customerLocal.note = null
        }

        if (customer.uid != null) {
            customerLocal.uid = customer.uid!!
        } else {
            customerLocal.uid = ""
        }

        // Address fields pass through toString, so a missing title, address, phone or country code
        // is stored as the text "null"; only the description falls back to empty text. addressType
        // must parse as an Int.
        if (customer.customerAddressList != null) {
            val customerAddressLocalList = ArrayList<Customer.CustomerAddress>()
            for (customerAddress in customer.customerAddressList) {
                val customerAddressLocal = Customer.CustomerAddress()
                customerAddressLocal.id = customerAddress.id.toString().toLong()
                customerAddressLocal.customerId = customerAddress.customerId.toString().toLong()
                customerAddressLocal.addressType = customerAddress.addressType.toString().toInt()
                customerAddressLocal.addressTitle = customerAddress.addressTitle.toString()
                customerAddressLocal.address = customerAddress.address.toString()
                if (customerAddress.addressDescription != null) {
                    customerAddressLocal.addressDescription = customerAddress.addressDescription.toString()
                } else {
                    customerAddressLocal.addressDescription = ""
                }
                customerAddressLocal.phone = customerAddress.phone.toString()
                customerAddressLocal.countryCode = customerAddress.countryCode.toString()

                customerAddressLocalList.add(customerAddressLocal)
            }
            customerLocal.customerAddressList = customerAddressLocalList
        }

        (customerService as CustomerServiceImpl).insert(
            customerLocal, Constants.DataOperationAction.CLOUD.action
        )
    }

    /**
     * Rebuilds a customer history like the customer converter, with one difference: a missing uid
     * stays null instead of becoming empty text.
     */
    fun insertCustomerHistoryFromCloudToLocalDb(customerHistory: CustomerHistory) {

        val customerHistoryLocal = CustomerHistory()

        customerHistoryLocal.historyId = customerHistory.historyId.toString().toLong()
        customerHistoryLocal.customerId = customerHistory.customerId.toString().toLong()

        if (customerHistory.name != null) {
            customerHistoryLocal.name = customerHistory.name.toString()
        } else {
            customerHistoryLocal.name = ""
        }

        if (customerHistory.phone != null) {
            customerHistoryLocal.phone = customerHistory.phone.toString()
        } else {
            customerHistoryLocal.phone = ""
        }

        // countryCode is not checked here; a missing one is stored as the text "null" rather than
        // throwing.
        customerHistoryLocal.countryCode = customerHistory.countryCode.toString()

        if (customerHistory.email != null) {
            customerHistoryLocal.email = customerHistory.email!!
        } else {
            customerHistoryLocal.email = null
        }

        if (customerHistory.note != null) {
            customerHistoryLocal.note = customerHistory.note!!
        } else {
            customerHistoryLocal.note = null
        }

        if (customerHistory.uid != null) {
            customerHistoryLocal.uid = customerHistory.uid!!
        } else {
            customerHistoryLocal.uid = null
        }

        if (customerHistory.customerAddressHistoryList != null) {
            val customerAddressHistoryLocalList =
                ArrayList<CustomerHistory.CustomerAddressHistory>()
            for (customerAddressHistory in customerHistory.customerAddressHistoryList) {
                val customerAddressHistoryLocal = CustomerHistory.CustomerAddressHistory()

                // Each address history needs hid, customerAddressId, customerHistoryId and
                // customerId that parse as Long, or the whole history fails with
                // NumberFormatException.
                customerAddressHistoryLocal.hid = customerAddressHistory.hid.toString().toLong()
                customerAddressHistoryLocal.customerAddressId =
                    customerAddressHistory.customerAddressId.toString().toLong()
                customerAddressHistoryLocal.customerHistoryId =
                    customerAddressHistory.customerHistoryId.toString().toLong()
                customerAddressHistoryLocal.customerId = customerAddressHistory.customerId.toString().toLong()
                customerAddressHistoryLocal.addressType = customerAddressHistory.addressType.toString().toInt()
                customerAddressHistoryLocal.addressTitle = customerAddressHistory.addressTitle.toString()
                customerAddressHistoryLocal.address = customerAddressHistory.address.toString()
                if (customerAddressHistory.addressDescription != null) {
                    customerAddressHistoryLocal.addressDescription =
                        customerAddressHistory.addressDescription.toString()
                } else {
                    customerAddressHistoryLocal.addressDescription = ""
                }
                customerAddressHistoryLocal.phone = customerAddressHistory.phone.toString()
                customerAddressHistoryLocal.countryCode = customerAddressHistory.countryCode.toString()

                customerAddressHistoryLocalList.add(customerAddressHistoryLocal)
            }
            customerHistoryLocal.customerAddressHistoryList = customerAddressHistoryLocalList
        }

        (customerService as CustomerServiceImpl).insertCustomerHistory(customerHistoryLocal)
    }

    /**
     * Rebuilds an expense and stores it as live or archived. Missing name and note become empty
     * text, the date may be null, and amount, typecode, paymentStatus and notificationStatus must
     * parse.
     */
    fun insertExpenseFromCloudToLocalDb(expense: Expense) {

        val expenseLocal = Expense()
        expenseLocal.id = expense.id.toString().toLong()

        if (expense.name != null) {
            expenseLocal.name = expense.name!!
        } else {
            expenseLocal.name = ""
        }

        val date: Date? = if (expense.date != null) expense.date else null
        expenseLocal.date = date

        expenseLocal.amount = expense.amount.toString().toDouble()

        if (expense.note != null) {
            expenseLocal.note = expense.note!!
        } else {
            expenseLocal.note = ""
        }

        // type is required; the !! throws NullPointerException when the cloud expense has none.
        expenseLocal.type = expense.type!!

        expenseLocal.typecode = expense.typecode.toString().toInt()

        expenseLocal.paymentStatus = expense.paymentStatus.toString().toInt()

        expenseLocal.notificationStatus = expense.notificationStatus.toString().toInt()

        // Expenses dated after the current day boundary go to the live table, older ones to the archive
        if (date != null) {
            // With an end of day at 18:00, an expense dated 18:00:01 is live and one dated exactly
            // 18:00 is archived, because the test is strictly greater.
            if (systemStatusService.systemStatus.endOfDay != null) {
                if (date.time > systemStatusService.systemStatus.endOfDay.time) {//tarih kontrolleri yapılıyor
                    (expenseService as ExpenseServiceImpl).insert(
                        expenseLocal, Constants.DataOperationAction.CLOUD.action
                    )
                } else {
                    (expenseService as ExpenseServiceImpl).insertArchive(expenseLocal)
                }
            } else {
                // When no end of day is set, the start of day is the boundary instead. For
                // example, with a start of day at 08:00, an expense at 07:59 is archived and one
                // at 08:01 goes live. With no day started on the account every expense is a live one.
                if (systemStatusService.systemStatus.startOfDay == null || date.time > systemStatusService.systemStatus.startOfDay.time) {
                    (expenseService as ExpenseServiceImpl).insert(
                        expenseLocal, Constants.DataOperationAction.CLOUD.action
                    )
                } else {
                    (expenseService as ExpenseServiceImpl).insertArchive(expenseLocal)
                }
            }
        } else {
            (expenseService as ExpenseServiceImpl).insert(
                expenseLocal, Constants.DataOperationAction.CLOUD.action
            )
        }
    }

    // Global settings: this section
    // copies the global settings found in a cloud document snapshot into AppData and the
    // local settings database, and then reports that the cloud update is done.

    fun insertGlobalSettingsFromCloudToLacalDb(dataObject: DocumentSnapshot) {
        // Each key is handled on its own: an absent key leaves AppData and the stored setting
        // unchanged, a value that casts to String is kept, and a value of another type, such as a
        // Firestore boolean or number, fails the cast so the catch stores a default. A failure in
        // one key does not stop the others.
        if (dataObject.get("symbollocale") != null) {
            try {
                AppData.symbollocale =
                    dataObject.get("symbollocale") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "symbollocale",
                    AppData.symbollocale
                )
            } catch (e: Exception) {
                // Fall back to the device currency, or to US dollars if that is unavailable
                val currency: Currency = try {
                    // Only a NullPointerException from the device locale switches to en-US; the
                    // fallback then stores that currency's symbol and records the original cast
                    // error.
                    Currency.getInstance(Locale.getDefault())
                } catch (npe: NullPointerException) {
                    log.error("Error -> globalSettingsData symbollocale" + Util.getErrorMsg(e))
                    Currency.getInstance(Locale("en", "US"))
                }
                AppData.symbollocale = currency.symbol
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "symbollocale",
                    AppData.symbollocale
                )
                logger.recordException("Error -> globalSettingsData symbollocale", Util.getErrorMsg(e), e)
            }
        }
        if (dataObject.get("currencyCode") != null) {
            try {
                AppData.currencyCode =
                    dataObject.get("currencyCode") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate("currencyCode", AppData.currencyCode)
            } catch (e: Exception) {
                // Same fallback for the currency code: the device locale's code, or the en-US code
                // when that lookup throws a NullPointerException.
                val currencyCode: String = try {
                    Currency.getInstance(Locale.getDefault()).currencyCode
                } catch (npe: NullPointerException) {
                    log.error("Error -> globalSettingsData currencyCode" + Util.getErrorMsg(e))
                    Currency.getInstance(Locale("en", "US"))
                        .currencyCode
                }
                AppData.currencyCode = currencyCode
                (settingsService as SettingsServiceImpl).insertOrUpdate("currencyCode", AppData.currencyCode)
                logger.recordException("Error -> globalSettingsData currencyCode", Util.getErrorMsg(e), e)
            }
        }
        // toBoolean accepts "true" in any letter case; other text such as "yes" gives false in
        // AppData while the raw text is still stored in the setting. A non-String value stores
        // "true".
        if (dataObject.get("isCashEnable") != null) {
            try {
                val isCashEnable = dataObject.get("isCashEnable") as String
                AppData.isCashEnable = isCashEnable.toBoolean()
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "CONFIG_PARAM_CASH_PAYMENT_ENABLE",
                    isCashEnable
                )
            } catch (e: Exception) {
                AppData.isCashEnable = true
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "CONFIG_PARAM_CASH_PAYMENT_ENABLE",
                    "true"
                )
                logger.recordException("Error -> globalSettingsData isCashEnable", Util.getErrorMsg(e), e)
            }
        }
        // Same handling as the cash flag; the fallback enables card payments.
        if (dataObject.get("isCreditCardEnable") != null) {
            try {
                val isCreditCardEnable = dataObject.get("isCreditCardEnable") as String
                AppData.isCreditCardEnable = isCreditCardEnable.toBoolean()
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "CONFIG_PARAM_CREDITCARD_PAYMENT_ENABLE",
                    isCreditCardEnable
                )
            } catch (e: Exception) {
                AppData.isCreditCardEnable = true
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "CONFIG_PARAM_CREDITCARD_PAYMENT_ENABLE",
                    "true"
                )
                logger.recordException("Error -> globalSettingsData isCreditCardEnable", Util.getErrorMsg(e), e)
            }
        }
        // Same handling for ticket payments, also enabled by the fallback.
        if (dataObject.get("isTicketEnable") != null) {
            try {
                val isTicketEnable = dataObject.get("isTicketEnable") as String
                AppData.isTicketEnable = isTicketEnable.toBoolean()
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "CONFIG_PARAM_TICKET_PAYMENT_ENABLE",
                    isTicketEnable
                )
            } catch (e: Exception) {
                AppData.isTicketEnable = true
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "CONFIG_PARAM_TICKET_PAYMENT_ENABLE",
                    "true"
                )
                logger.recordException("Error -> globalSettingsData isTicketEnable", Util.getErrorMsg(e), e)
            }
        }
        // toString then toInt, so a stored number 10 becomes 10, while "10.5" or non-numeric text
        // falls back to a level of 5.
        if (dataObject.get("maxDiscountLevel") != null) {
            try {
                AppData.cashRegisterDiscountLevel =
                    dataObject.get("maxDiscountLevel").toString().toInt()
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "CASH_REGISTER_MAX_DISCOUNT_LEVEL",
                    AppData.cashRegisterDiscountLevel.toString()
                )
            } catch (e: Exception) {
                AppData.cashRegisterDiscountLevel = 5
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "CASH_REGISTER_MAX_DISCOUNT_LEVEL",
                    AppData.cashRegisterDiscountLevel.toString()
                )
                logger.recordException("Error -> globalSettingsData maxDiscountLevel", Util.getErrorMsg(e), e)
            }
        }

        // A non-String printer message is replaced with a text from the app's string resources,
        // read through LoginActivity.
        if (dataObject.get("printerMsg") != null) {
            try {
                AppData.printerMsg = dataObject.get("printerMsg") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "PRINTER_MESSAGE",
                    AppData.printerMsg
                )
            } catch (e: Exception) {
                AppData.printerMsg = LoginActivity.getStringResources().getString(R.string.EthernetPrinter_Alert8)
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "PRINTER_MESSAGE",
                    AppData.printerMsg
                )
                logger.recordException("Error -> globalSettingsData printerMsg", Util.getErrorMsg(e), e)
            }
        }
        // printerUseSingleLine is kept as text in AppData; the fallback is "true".
        if (dataObject.get("printerUseSingleLine") != null) {
            try {
                AppData.printerUseSingleLine = dataObject.get("printerUseSingleLine") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "PRINTER_USE_SINGLE_LINE",
                    AppData.printerUseSingleLine
                )
            } catch (e: Exception) {
                AppData.printerUseSingleLine = "true"
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "PRINTER_USE_SINGLE_LINE",
                    AppData.printerUseSingleLine
                )
                logger.recordException("Error -> globalSettingsData printerUseSingleLine", Util.getErrorMsg(e), e)
            }
        }
        // The centering flag follows the boolean pattern with a fallback of true.
        if (dataObject.get("isPrinterMessageCentered") != null) {
            try {
                val isPrinterMessageCentered = dataObject.get("isPrinterMessageCentered") as String
                AppData.isPrinterMessageCentered = isPrinterMessageCentered.toBoolean()
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "IS_PRINTER_MSG_CENTERED",
                    isPrinterMessageCentered
                )
            } catch (e: Exception) {
                AppData.isPrinterMessageCentered = true
                (settingsService as SettingsServiceImpl).insertOrUpdate("IS_PRINTER_MSG_CENTERED", "true")
                logger.recordException("Error -> globalSettingsData isPrinterMessageCentered", Util.getErrorMsg(e), e)
            }
        }
        // A present businessTypeName that is not a String is only recorded; AppData and
        // BUSINESS_NAME keep their earlier values.
        if (dataObject.get("businessTypeName") != null) {
            try {
                AppData.businessTypeName = dataObject.get("businessTypeName") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "BUSINESS_NAME",
                    AppData.businessTypeName
                )
            } catch (e: Exception) {
                logger.recordException("Error -> globalSettingsData businessTypeName", Util.getErrorMsg(e), e)
            }
        } else {
            // Without a cloud value, the business name follows the build flavor
            try {
                // REPOS builds store "REPOS", BUPOS builds store "MARKETPOS", and any other flavor
                // leaves BUSINESS_NAME unchanged.
                if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.REPOS.description) {
                    (settingsService as SettingsServiceImpl).insertOrUpdate("BUSINESS_NAME", "REPOS")
                } else if ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.BUPOS.description) {
                    (settingsService as SettingsServiceImpl).insertOrUpdate("BUSINESS_NAME", "MARKETPOS")
                }
            } catch (e: Exception) {
                logger.recordException("Error -> globalSettingsData businessTypeName", Util.getErrorMsg(e), e)
            }
        }

        if (dataObject.get("decimal_preference") != null) {
            try {
                val decimalPref = dataObject.get("decimal_preference") as String
                // Examples: "true" gives 2 digits, "false" gives 0 and "3" gives 3; text such as
                // "two" throws and the catch stores 2.
                AppData.decimalDigits = when (decimalPref) {
                    "true" -> {
                        2
                    }
                    "false" -> {
                        0
                    }
                    else -> {
                        decimalPref.toInt()
                    }
                }
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "decimal_preference",
                    AppData.decimalDigits.toString()
                )
            } catch (e: Exception) {
                AppData.decimalDigits = 2
                (settingsService as SettingsServiceImpl).insertOrUpdate("decimal_preference", "2")
                logger.recordException("Error -> globalSettingsData decimal_preference", Util.getErrorMsg(e),e)
            }
        }

        if (dataObject.get("isSaleTaxEnable") != null) {
            try {
                val isSaleTaxEnable = dataObject.get("isSaleTaxEnable") as String
                AppData.isSaleTaxEnable = isSaleTaxEnable.toBoolean()
                // The sale tax flags are also written to the "settings" SharedPreferences; if
                // MainApplication.appContext is null the safe calls skip that write and only
                // AppData and the database change. apply commits the preferences in the
                // background.
                val sharedPref = MainApplication.appContext?.getSharedPreferences(
                    "settings",
                    Context.MODE_PRIVATE
                )
                with(sharedPref?.edit()) {
                    this?.putBoolean("switch_saletax", AppData.isSaleTaxEnable)
                    this?.apply()
                }
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "isSaleTaxEnable",
                    isSaleTaxEnable
                )
            } catch (e: Exception) {
                AppData.isSaleTaxEnable = false
                val sharedPref =
                    MainApplication.appContext?.getSharedPreferences(
                        "settings",
                        Context.MODE_PRIVATE
                    )
                with(sharedPref?.edit()) {
                    this?.putBoolean("switch_saletax", AppData.isSaleTaxEnable)
                    this?.apply()
                }
                (settingsService as SettingsServiceImpl).insertOrUpdate("isSaleTaxEnable", "false")
                logger.recordException("Error -> globalSettingsData switch_saletax", Util.getErrorMsg(e), e)
            }
        }
        // Same double write for the automatic tax flag, with true as the fallback.
        if (dataObject.get("isSaleTaxAutomatic") != null) {
            try {
                val isSaleTaxAutomatic = dataObject.get("isSaleTaxAutomatic") as String
                AppData.isSaleTaxAutomatic = isSaleTaxAutomatic.toBoolean()
                val sharedPref =
                    MainApplication.appContext?.getSharedPreferences(
                        "settings",
                        Context.MODE_PRIVATE
                    )
                with(sharedPref?.edit()) {
                    this?.putBoolean("switch_saletax_autoadded", AppData.isSaleTaxAutomatic)
                    this?.apply()
                }
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "isSaleTaxAutomatic",
                    isSaleTaxAutomatic
                )
            } catch (e: Exception) {
                AppData.isSaleTaxAutomatic = true
                val sharedPref =
                    MainApplication.appContext?.getSharedPreferences(
                        "settings",
                        Context.MODE_PRIVATE
                    )
                with(sharedPref?.edit()) {
                    this?.putBoolean("switch_saletax_autoadded", AppData.isSaleTaxAutomatic)
                    this?.apply()
                }
                (settingsService as SettingsServiceImpl).insertOrUpdate("isSaleTaxAutomatic", "true")
                logger.recordException("Error -> globalSettingsData isSaleTaxAutomatic", Util.getErrorMsg(e), e)
            }
        }

        // Same double write for the deletable tax flag, with true as the fallback.
        if (dataObject.get("isSaleTaxDeletable") != null) {
            try {
                val isSaleTaxDeletable = dataObject.get("isSaleTaxDeletable") as String
                AppData.isSaleTaxDeletable = isSaleTaxDeletable.toBoolean()
                val sharedPref =
                    MainApplication.appContext?.getSharedPreferences(
                        "settings",
                        Context.MODE_PRIVATE
                    )
                with(sharedPref?.edit()) {
                    this?.putBoolean("switch_saletax_deletable", AppData.isSaleTaxDeletable)
                    this?.apply()
                }
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "isSaleTaxDeletable",
                    isSaleTaxDeletable
                )
            } catch (e: Exception) {
                AppData.isSaleTaxDeletable = true
                val sharedPref =
                    MainApplication.appContext?.getSharedPreferences(
                        "settings",
                        Context.MODE_PRIVATE
                    )
                with(sharedPref?.edit()) {
                    this?.putBoolean("switch_saletax_deletable", AppData.isSaleTaxDeletable)
                    this?.apply()
                }
                (settingsService as SettingsServiceImpl).insertOrUpdate("isSaleTaxDeletable", "true")
                logger.recordException("Error -> globalSettingsData isSaleTaxDeletable", Util.getErrorMsg(e), e)
            }
        }


        // The notify-all-waiters flag falls back to true, the related-waiter flag below to false.
        if(dataObject.get("notificationWaiterAll") != null) {
            try {
                val notificationWaiterAll = dataObject.get("notificationWaiterAll") as String
                AppData.notificationWaiterAll = notificationWaiterAll.toBoolean()
                (settingsService as SettingsServiceImpl).insertOrUpdate("notificationWaiterAll", notificationWaiterAll)
            }
            catch (e : Exception){
                AppData.notificationWaiterAll = true
                (settingsService as SettingsServiceImpl).insertOrUpdate("notificationWaiterAll", "true")
                logger.recordException("Error -> globalSettingsData notificationWaiterAll", Util.getErrorMsg(e), e)
            }
        }
        if(dataObject.get("notificationWaiterRelated") != null) {
            try {
                val notificationWaiterRelated = dataObject.get("notificationWaiterRelated") as String
                AppData.notificationWaiterRelated = notificationWaiterRelated.toBoolean()
                (settingsService as SettingsServiceImpl).insertOrUpdate("notificationWaiterRelated", notificationWaiterRelated)
            }
            catch (e : Exception){
                AppData.notificationWaiterRelated = false
                (settingsService as SettingsServiceImpl).insertOrUpdate("notificationWaiterRelated", "false")
                logger.recordException("Error -> globalSettingsData notificationWaiterRelated", Util.getErrorMsg(e), e)
            }
        }

        // The day-end-on-master flag falls back to false when the value is not a String.
        if(dataObject.get("isDayEndOnMaster") != null) {
            try {
                val isDayEndOnMaster = dataObject.get("isDayEndOnMaster") as String
                AppData.isDayEndOnMaster = isDayEndOnMaster.toBoolean()
                (settingsService as SettingsServiceImpl).insertOrUpdate("isDayEndOnMaster", isDayEndOnMaster)
            }
            catch (e : Exception){
                AppData.isDayEndOnMaster = false
                (settingsService as SettingsServiceImpl).insertOrUpdate("isDayEndOnMaster", "false")
                logger.recordException("Error -> globalSettingsData isDayEndOnMaster", Util.getErrorMsg(e), e)
            }
        }


        // A non-String language value is replaced with the device's default language code.
        if (dataObject.get("webLanguage") != null) {
            try {
                val webLanguage = dataObject.get("webLanguage") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "webLanguage", webLanguage
                )
            } catch (e: Exception) {
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "webLanguage", Locale.getDefault().language
                )
                logger.recordException("Error -> globalSettingsData webLanguage", Util.getErrorMsg(e), e)
            }
        }

        if (dataObject.get("systemLanguage") != null) {
            try {
                val systemLanguage = dataObject.get("systemLanguage") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "systemLanguage", systemLanguage
                )
            } catch (e: Exception) {
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "systemLanguage", Locale.getDefault().language
                )
                logger.recordException("Error -> globalSettingsData systemLanguage", Util.getErrorMsg(e), e)
            }
        }

        // The online order flag is kept as text in AppData; a non-String value stores "false".
        if(dataObject.get("onlineOrders") != null){
            try {
                AppData.isOnlineOrderActive = dataObject.get("onlineOrders") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "ONLINE_ORDERS", AppData.isOnlineOrderActive
                )
            }catch (e : Exception){
                AppData.isOnlineOrderActive  = "false"
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "ONLINE_ORDERS",  "false"
                )
                logger.recordException("Error -> globalSettingsData onlineOrders", Util.getErrorMsg(e),e)
            }
        }

        // The online restaurant state is kept as text, with "Closed" as the fallback.
        if(dataObject.get("onlineRestaurantState") != null){
            try {
                AppData.onlinerestaurantState = dataObject.get("onlineRestaurantState") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "ONLINE_RESTAURANT_STATE", AppData.onlinerestaurantState
                )
            }catch (e : Exception){
                AppData.onlinerestaurantState  = "Closed"
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "ONLINE_RESTAURANT_STATE",  "Closed"
                )
                logger.recordException("Error -> globalSettingsData onlineRestaurantState", Util.getErrorMsg(e),e)
            }
        }

        if(dataObject.get("onlineRestaurantDomain") != null){
            try {
                AppData.onlinerestaurantDomain = dataObject.get("onlineRestaurantDomain") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "ONLINE_RESTAURANT_DOMAIN", AppData.onlinerestaurantDomain
                )
            }catch (e : Exception){
                AppData.onlinerestaurantDomain  = ""
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "ONLINE_RESTAURANT_DOMAIN",  ""
                )
                logger.recordException("Error -> globalSettingsData onlineRestaurantDomain", Util.getErrorMsg(e),e)
            }
        }

        // The QR order type is kept as text, with ONLINE_TABLE_ORDER_SHOW_MENU as the fallback.
        if(dataObject.get("qrOrderType") != null){
            try {
                AppData.qrOrderType = dataObject.get("qrOrderType") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "QR_ORDER_TYPE", AppData.qrOrderType
                )
            }catch (e : Exception){
                AppData.qrOrderType  = "ONLINE_TABLE_ORDER_SHOW_MENU"
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "QR_ORDER_TYPE",  AppData.qrOrderType
                )
                logger.recordException("Error -> globalSettingsData qrOrderType", Util.getErrorMsg(e),e)
            }
        }

        // The start value is stored as text without parsing, so a numeric Firestore value fails
        // the String cast and "0" is stored.
        if(dataObject.get("orderNumberStartValue") != null){
            try {
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                        "PRINTER_ORDER_NUMBER_INITIAL_VALUE", (dataObject.get("orderNumberStartValue") as String)
                )
            }catch (e : Exception){
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "PRINTER_ORDER_NUMBER_INITIAL_VALUE",  "0"
                )
                logger.recordException("Error -> globalSettingsData orderNumberStartValue", Util.getErrorMsg(e),e)
            }
        }

        // The number type goes under the PRINTER_NUMBER_STATE key, with the DEFAULT description as
        // its fallback.
        if(dataObject.get("orderNumberType") != null){
            try {
                val orderNumberType = dataObject.get("orderNumberType") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    Constants.PrinterNumberState.PRINTER_NUMBER_STATE.description, orderNumberType
                )
            }catch (e : Exception){
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    Constants.PrinterNumberState.PRINTER_NUMBER_STATE.description,  Constants.PrinterNumberState.DEFAULT.description
                )
                logger.recordException("Error -> globalSettingsData orderNumberType", Util.getErrorMsg(e),e)
            }
        }

        // The symbol side flag follows the boolean pattern with false as the fallback.
        if(dataObject.get("isSymbolOnLeft") != null){
            try {
                val isSymbolOnLeft = dataObject.get("isSymbolOnLeft") as String
                AppData.isSymbolOnLeft = isSymbolOnLeft.toBoolean()
                (settingsService as SettingsServiceImpl).insertOrUpdate("isSymbolOnLeft", isSymbolOnLeft)
            }catch (e : Exception){
                AppData.isSymbolOnLeft = false
                (settingsService as SettingsServiceImpl).insertOrUpdate("isSymbolOnLeft", "false")
                logger.recordException("Error -> globalSettingsData isSymbolOnLeft", Util.getErrorMsg(e),e)
            }
        }

        // Reaching here marks the cloud update as completed and no longer required, removes the
        // foreground notification and stops the service. stopSelf does not end this method, so
        // observers still receive "DONE" after it.
        log.info("SuccessFull -> insertGlobalSettings")
        (settingsService as SettingsServiceImpl).insertOrUpdate(
            "CloudUpdateState",
            Constants.ProgressState.Completed.code
        )
        (settingsService as SettingsServiceImpl).insertOrUpdate("cloudUpdateRequired", "false")
        stopForeground(true)
        stopSelf()
        notifyObservers("DONE")
    }

    // This section holds the
    // routines that copy records received from the cloud into the local database.

    fun insertLendingOrderFromCloudToLocalDb(lendingOrder: LendingOrder) {

        val lendingOrder1 = LendingOrder()
        // String templates turn each value into text before parsing, so 7 becomes "7" and then 7;
        // a null becomes "null" and throws NumberFormatException, which the lending reader catches
        // and counts as an error.
        lendingOrder1.id = "${lendingOrder.id}".toLong()
        lendingOrder1.orderId = "${lendingOrder.orderId}".toLong()
        lendingOrder1.customerHistoryId = "${lendingOrder.customerHistoryId}".toLong()
        lendingOrder1.state = "${lendingOrder.state}".toInt()
        lendingOrder1.debt = "${lendingOrder.debt}".toDouble()

        (orderService as OrderServiceImpl).insertLendingOrder(lendingOrder1, Constants.DataOperationAction.CLOUD.action)

    }

    fun insertMealCatFromCloudToDb(category: MealCategory) {

        val category1 = MealCategory()
        // The cast throws if the category name is null; position and id must parse as Int and
        // Long.
        category1.categoryName = category.categoryName as String
        category1.categoryPosition = "${category.categoryPosition}".toInt()
        category1.id = "${category.id}".toLong()

        mealCategoryService.insert(category1, Constants.DataOperationAction.CLOUD.action)
    }

    fun insertMealFromCloudToLocalDb(meal: Meal) {

        val meal1: Meal = Meal()

        meal1.categoryId = "${meal.categoryId}".toLong()
        // Missing values get defaults: category name "-", critical stock 50, description empty,
        // unit type the localized Piece text; a missing stock number stays null.
        if (meal.categoryName != null)
            meal1.categoryName = meal.categoryName as String
        else
            meal1.categoryName = "-"
        if (meal.criticalStockNumber != null)
            meal1.criticalStockNumber = meal.criticalStockNumber.toString().toInt()
        else
            meal1.criticalStockNumber = 50
        if (meal.description != null)
            meal1.description = meal.description as String
        else
            meal1.description = ""
        meal1.enabled = "${meal.enabled}".toInt()
        meal1.id = "${meal.id}".toLong()
        // kitchenName is set to empty text whatever the cloud meal holds.
        meal1.kitchenName = ""
        // mealName and mealQr are required: the casts throw when either is null.
        meal1.mealName = meal.mealName as String
        meal1.mealQr = meal.mealQr as String
        meal1.online_enabled = "${meal.online_enabled}".toInt()
        meal1.price = "${meal.price}".toDouble()
        meal1.discountPrice = "${meal.discountPrice}".toDouble()
        meal1.prepareTime = "${meal.prepareTime}".toInt()
        meal1.printable = "${meal.printable}".toInt()
        meal1.printerSelection = "${meal.printerSelection}".toInt()
        meal1.purchasePrice = "${meal.purchasePrice}".toDouble()
        meal1.stockAlert = "${meal.stockAlert}".toInt()
        if (meal.stockNumber != null)
            meal1.stockNumber = meal.stockNumber.toString().toInt()
        else
            meal1.stockNumber = null

        if (meal.unitTypeName != null)
            meal1.unitTypeName = meal.unitTypeName as String
        else
            meal1.unitTypeName = LoginActivity.getStringResources().getString(R.string.Piece)

        // Images are not copied; the meal starts with an empty image list.
        meal1.mealImagesList = ArrayList()

        // Property items and their property lists are rebuilt one level at a time; a missing
        // propertyList leaves that item without properties, and a missing item list leaves the
        // meal's propertyItems as set by Meal().
        if (meal.propertyItems != null) {
            val properties = ArrayList<PropertyItem>()
            for (item in meal.propertyItems) {
                val propertyItem = PropertyItem()
                propertyItem.id = "${item.id}".toLong()
                propertyItem.mealId = "${item.mealId}".toLong()
                propertyItem.name = item.name.toString()
                propertyItem.position = "${item.position}".toInt()
                propertyItem.type = "${item.type}".toInt()
                if (item.propertyList != null) {
                    val itemProperties = ArrayList<Property>()
                    for (itemProperty in item.propertyList) {
                        val property = Property()
                        property.id = "${itemProperty.id}".toLong()
                        property.mealId = "${itemProperty.mealId}".toLong()
                        property.price = itemProperty.price.toString().toDouble()
                        property.priceable = "${itemProperty.priceable}".toInt()
                        property.propItemId = "${itemProperty.propItemId}".toLong()
                        property.propName = itemProperty.propName.toString()
                        property.type = "${itemProperty.type}".toInt()

                        itemProperties.add(property)
                    }
                    propertyItem.propertyList = itemProperties
                }

                properties.add(propertyItem)
            }
            meal1.propertyItems = properties

        }



        (mealService as MealServiceImpl).insert(meal1, Constants.DataOperationAction.CLOUD.action)
    }

    fun insertMealHistoryFromCloudToDb(mealHistory: MealHistory) {
        val mealHistory1 = MealHistory()

        // historyId and mealId must parse; a missing meal name or unit type name becomes empty
        // text.
        mealHistory1.historyId = "${mealHistory.historyId}".toLong()
        mealHistory1.mealId = "${mealHistory.mealId}".toLong()
        if(mealHistory.mealName!=null)
            mealHistory1.mealName = mealHistory.mealName.toString()
        else
            mealHistory1.mealName = ""
        // price, discountPrice and purchasePrice are copied as they are, with no division by 100.
        mealHistory1.price = "${mealHistory.price}".toDouble()
        mealHistory1.discountPrice = "${mealHistory.discountPrice}".toDouble()
        mealHistory.purchasePrice
        mealHistory1.purchasePrice = "${mealHistory.purchasePrice}".toDouble()
        if(mealHistory.unitTypeName!=null)
            mealHistory1.unitTypeName = mealHistory.unitTypeName.toString()
        else
            mealHistory1.unitTypeName = ""

        mealHistory1.printerSelection = "${mealHistory.printerSelection}".toInt()

        (mealService as MealServiceImpl).insertMealHistory(mealHistory1)
    }

    fun insertMealTableCatFromCloudToLocalDb(tableCategory: TableCategory) {
        val tableCategory1 = TableCategory()
        // The category name cast throws on null; id and position must parse.
        tableCategory1.tableCategoryId = "${tableCategory.tableCategoryId}".toLong()
        tableCategory1.tableCategoryName = tableCategory.tableCategoryName as String
        tableCategory1.tableCategoryPosition = "${tableCategory.tableCategoryPosition}".toInt()

        tableCategoryService.insert(tableCategory1, Constants.DataOperationAction.CLOUD.action)
    }

    fun insertMealTableFromCloudToLocalDb(tableModel: TableModel) {
        val tableModel1 = TableModel()
        tableModel1.tableId = "${tableModel.tableId}".toLong()
        // tableName and tableDetail must be non-null Strings, or the casts throw; prevStatus may
        // be null.
        tableModel1.tableName = tableModel.tableName as String
        tableModel1.tableDetail = tableModel.tableDetail as String
        tableModel1.statusCode = "${tableModel.statusCode}".toInt()
        if (tableModel.prevStatus != null)
            tableModel1.prevStatus = tableModel.prevStatus as String
        else
            tableModel1.prevStatus = null
        // isEnabled, the ids, the status codes and the order type must parse from text.
        tableModel1.isEnabled = tableModel.isEnabled.toString().toInt()
        tableModel1.masterTableId = "${tableModel.masterTableId}".toLong()
        tableModel1.orderId = "${tableModel.orderId}".toLong()
        tableModel1.prevStatusCode = "${tableModel.prevStatusCode}".toInt()
        tableModel1.rezervationStatus = "${tableModel.rezervationStatus}".toInt()
        tableModel1.tableCategoryId = "${tableModel.tableCategoryId}".toLong()
        tableModel1.tableordertype = "${tableModel.tableordertype}".toInt()
        tableModel.actionState
        tableModel1.actionState = "${tableModel.actionState}".toInt()

        (tableService as TableServiceImpl).insert(tableModel1, Constants.DataOperationAction.CLOUD.action)
    }

    fun insertMealTableHistoryFromCloudToLocalDb(mealTableHistory: MealTableHistory) {
        // tableName is passed on as it is and may be null; the other three values are parsed from
        // text.
        val mealTableHistory1 = MealTableHistory("${mealTableHistory.historyId}".toLong(), "${mealTableHistory.tableId}".toLong(), mealTableHistory.tableName, "${mealTableHistory.tableOrderType}".toInt())

        (tableService as TableServiceImpl).insertTableHistory(mealTableHistory1)
    }

    fun insertMenuFromCloudToDb(menu: Menu) {
        val menu1 = Menu()

        // description falls back to empty text, imgData is cleared, and a missing unitTypeName
        // becomes empty text.
        menu1.menuId = "${menu.menuId}".toLong()
        menu1.menuName = menu.menuName.toString()
        menu1.menuPrice = "${menu.menuPrice}".toDouble()
        menu1.description = menu.description ?: ""
        menu1.imgData = null
        menu1.enabled = "${menu.enabled}".toInt()
        menu1.online_enabled = "${menu.online_enabled}".toInt()
        menu1.discountPrice = "${menu.discountPrice}".toDouble()
        menu1.prepare_time = "${menu.prepare_time}".toInt()
        menu1.categoryId = "${menu.categoryId}".toLong()
        if (menu.unitTypeName != null)
            menu1.unitTypeName = menu.unitTypeName.toString()
        else
            menu1.unitTypeName = ""

        // Menu items are rebuilt with their option and product lists; each nested id, price and
        // number must parse, and a missing nested list leaves the item without it.
        if (menu.menuItemList != null) {
            val menuItems = ArrayList<Menu.Menu_Item>()
            for (item in menu.menuItemList) {
                val menuItem = Menu.Menu_Item()
                menuItem.menuId = "${item.menuId}".toLong()
                menuItem.menuItemId = "${item.menuItemId}".toLong()
                menuItem.name = item.name.toString()
                menuItem.type = "${item.type}".toInt()
                menuItem.position = "${item.position}".toInt()
                menuItem.maxSelection = "${item.maxSelection}".toInt()
                menuItem.minSelection = "${item.minSelection}".toInt()
                menuItem.connectedItemPos = "${item.connectedItemPos}".toInt()
                if (item.menuOptionsList != null) {
                    val menuOptions = ArrayList<Menu.Menu_Item.Menu_Options>()
                    for (itemOption in item.menuOptionsList) {
                        val menuOption = Menu.Menu_Item.Menu_Options()
                        menuOption.menuId = "${itemOption.menuId}".toLong()
                        menuOption.menuItemId = "${itemOption.menuItemId}".toLong()
                        menuOption.menuOptionId = "${itemOption.menuOptionId}".toLong()
                        menuOption.name = itemOption.name.toString()
                        menuOption.extraPrice = "${itemOption.extraPrice}".toDouble()
                        menuOption.type = "${itemOption.type}".toInt()

                        menuOptions.add(menuOption)
                    }
                    menuItem.menuOptionsList = menuOptions
                }


                if (item.menuProductsList != null) {
                    val menuProducts = ArrayList<Menu.Menu_Item.Menu_Products>()
                    for (itemProduct in item.menuProductsList) {
                        val menuProduct = Menu.Menu_Item.Menu_Products()
                        menuProduct.menuId = "${itemProduct.menuId}".toLong()
                        menuProduct.menuItemId = "${itemProduct.menuItemId}".toLong()
                        menuProduct.menuProductId = "${itemProduct.menuProductId}".toLong()
                        menuProduct.mealId = "${itemProduct.mealId}".toLong()
                        menuProduct.extraPrice = "${itemProduct.extraPrice}".toDouble()

                        menuProducts.add(menuProduct)
                    }
                    menuItem.menuProductsList = menuProducts
                }

                menuItems.add(menuItem)
            }
            menu1.menuItemList = menuItems
        }

        (menuService as MenuServiceImpl).insert(menu1, Constants.DataOperationAction.CLOUD.action)
    }

    /**
     * Stored through the DAO reached by two casts, so the menu service must be MenuServiceImpl and
     * its menuDao a MenuDaoImpl.
     */
    fun insertMenuHistoryFromCloudToLocalDb(menuHistory: MenuHistory) {
        val menuHistory1 = MenuHistory()
        // historyId, menuId, price and discountPrice must parse; a missing unitTypeName becomes
        // empty text.
        menuHistory1.historyId = "${menuHistory.historyId}".toLong()
        menuHistory1.menuId = "${menuHistory.menuId}".toLong()
        menuHistory1.menuName = menuHistory.menuName.toString()
        menuHistory1.price = "${menuHistory.price}".toDouble()
        menuHistory1.historyId = "${menuHistory.historyId}".toLong()
        menuHistory1.discountPrice = "${menuHistory.discountPrice}".toDouble()
        if (menuHistory.unitTypeName != null)
            menuHistory1.unitTypeName = menuHistory.unitTypeName.toString()
        else
            menuHistory1.unitTypeName = ""

        ((menuService as MenuServiceImpl).menuDao as MenuDaoImpl).insertMenuHistory(menuHistory1)
    }

    // Copies records received from the cloud (orders, payment types, Play Store manager data,
    // pocket orders, printer selections and record orders) into the local database.

    fun insertOrderFromCloudToLocalDb(cloudOrder: Order, state: Int)
	{
        // Rebuilds a mapped cloud Order through the builders, scales money from hundredths,
        // updates the LAST_CLOUD_ARCHIVE_ORDER_ID setting according to state, and routes the order
        // to the live or archive table.
        var order=Order()
		var orderItems: MutableList<Order.OrderItem> = ArrayList()
		var payments: MutableList<Order.Payment> = ArrayList()
		var editHistorys: MutableList<Order.EditHistory> = ArrayList()

        if(cloudOrder.orderItemList!=null)
        {
            for(cioi in cloudOrder.orderItemList)
            {
                var oi=Order.OrderItem.OrderItemBuilder()
                var completed:Date?=null
                if(cioi.completed!=null)
                    completed=cioi.completed
                // Item numbers pass through toString and a parse; a missing value throws
                // NumberFormatException and nothing is stored.
                var ikram=cioi.ikram.toString().toInt()
                var itemId=cioi.itemId.toString().toLong()
                var itemHistoryId=cioi.itemHistoryId.toString().toLong()
                var orderId=cioi.orderId.toString().toLong()
                var orderItemId=cioi.orderItemId.toString().toLong()
                var paidQuantity=cioi.paidQuantity.toString().toInt()
                var position=cioi.position.toString().toInt()
                var printable=cioi.printable.toString().toInt()
                var productOrigin:String?=null
                if(cioi.productOrigin!=null)
                    productOrigin=cioi.productOrigin.toString()
                var profit=cioi.profit.toString().toDouble()
                var quantity=cioi.quantity.toString().toInt()
                var readyQuantity=cioi.readyQuantity.toString().toInt()
                var type=cioi.type.toString().toInt()
                var zayi=cioi.zayi.toString().toInt()
                var orderItemOptions: MutableList<Order.OrderItem.OrderItemOption> = ArrayList()
                if(cioi.orderItemOptionList!=null)
                {
                    for(cop in cioi.orderItemOptionList)
                    {
                        // Options are rebuilt with id -1 and take their orderId and orderItemId
                        // from the enclosing item.
                        orderItemOptions.add(Order.OrderItem.OrderItemOptionBuilder()
                                .id(-1L)
                                .orderId(orderId)
                                .orderItemId(orderItemId)
                                .position(cop.position.toString().toInt())
                                .priceable(cop.priceable.toString().toInt())
                                .propItemId(cop.propItemId.toString().toLong())
                                .propItemName(cop.propItemName.toString())
                                .propName(cop.propName.toString())
                                .propPrice(cop.propPrice.toString().toDouble())
                                .propQuantity(cop.propQuantity.toString().toInt())
                                .propType(cop.propType.toString().toInt())
                                .build())
                    }
                }
                var orderItemProducts: MutableList<Order.OrderItem.OrderItemProduct> = ArrayList()
                if(cioi.orderItemProductList!=null)
                {
                    for(cop in cioi.orderItemProductList)
                    {
                        // Products are rebuilt the same way, with id -1 and the item's ids.
                        orderItemProducts.add(Order.OrderItem.OrderItemProductBuilder()
                                .id(-1L)
                                .orderId(orderId)
                                .orderItemId(orderItemId)
                                .mealId(cop.mealId.toString().toLong())
                                .position(cop.position.toString().toInt())
                                .propType(cop.propType.toString().toInt())
                                .propItemId(cop.propItemId.toString().toLong())
                                .extraPrice(cop.extraPrice.toString().toDouble())
                                .mealHistoryId(cop.mealHistoryId.toString().toLong())
                                .propItemName(cop.propItemName.toString())
                                .build())
                    }
                }
                // The builder's id takes both the order id and the item id in one call.
                oi.id(orderId,orderItemId)
                        .itemId(itemId)
                        .completed(completed)
                        .quantity(quantity)
                        .readyQuantity(readyQuantity)
                        .paidQuantity(paidQuantity)
                        .ikram(ikram)
                        .zayi(zayi)
                        .profit(profit)
                        .position(position)
                        .printable(printable)
                        .productOrigin(productOrigin)
                        .type(type)
                        .itemHistoryId(itemHistoryId)
                        .orderItemOptionList(orderItemOptions)
                        .orderItemProductList(orderItemProducts)
                orderItems.add(oi.build())
            }
        }
        if(cloudOrder.paymentList!=null)
        {
            for(cp in cloudOrder.paymentList)
            {
                var p=Order.PaymentBuilder()
                var id=cp.id.toString().toLong()
                // Example: 1999 becomes 19.99. The order total, discount and tax amounts are
                // scaled the same way below; profit is not.
                var amount = cp.amount.toString().toDouble()/100
                var paymentTypeCode=cp.paymentTypeCode.toString().toLong()
                var userName=cp.userName.toString()
                var orderId=cp.orderId.toString().toLong()
                p.id(id).orderId(orderId).paymentTypeCode(paymentTypeCode).amount(amount).userName(userName)
                payments.add(p.build())
            }
        }

        if(cloudOrder.editHistoryList!=null)
        {
            for(ceh in cloudOrder.editHistoryList)
            {
                var eh=Order.EditHistoryBuilder()
                var userHistoryId=ceh.userHistoryId.toString().toLong()
                var actionId=ceh.actionId.toString().toInt()
                var detailCode=ceh.detailCode.toString().toInt()
                var id=ceh.id.toString().toLong()
                var orderId=ceh.orderId.toString().toLong()
                // The edit's completed time is taken as it is and may be null here.
                var completed=ceh.completed
                eh.id(id)
                        .actionId(actionId)
                        .completed(completed)
                        .detailCode(detailCode)
                        .userHistoryId(userHistoryId)
                        .orderId(orderId)
                editHistorys.add(eh.build())
            }
        }
        var id=cloudOrder.id.toString().toLong()
        var userHistoryId=cloudOrder.userHistoryId.toString().toLong()
        var created=cloudOrder.created
        var completed=cloudOrder.completed
        var localIPAddress:String?=null
        if(cloudOrder.localIPAddress!=null)
        {
            localIPAddress=cloudOrder.localIPAddress.toString()
        }
        val oo= OrderBuilder()
        var orderNote:String?=null
        if(cloudOrder.orderNote!=null)
        {
           orderNote=cloudOrder.orderNote.toString()
        }
        var orderState=cloudOrder.orderState.toString().toInt()
        var totalAmount=cloudOrder.totalAmount.toString().toDouble()/100
        var discount:Order.Discount?=null
        // Only reference is required for a discount; an amount or percentage that is null turns
        // into "null" and throws NumberFormatException.
        if(cloudOrder.discount!=null)
        {
            var amount=cloudOrder.discount.amount
            var percentage=cloudOrder.discount.percentage
            if(cloudOrder.discount.reference!=null)
            {
                var amount1=amount.toString().toDouble()/100
                var reference1=cloudOrder.discount.reference.toString()
                var percentage1=percentage.toString().toDouble()
                discount= Order.DiscountBuilder().amount(amount1).percentage(percentage1).reference(reference1).build()
            }
        }
        var tax: Order.Tax? =null
        // Only taxName is required for a tax; its amount is divided by 100 and its percentage is
        // kept as is.
        if(cloudOrder.tax!=null)
        {
            var amount=cloudOrder.tax.amount
            var percentage=cloudOrder.tax.percentage
            if(cloudOrder.tax.taxName!=null)
            {
                tax= Order.TaxBuilder().amount(amount.toString().toDouble()/100).percentage(percentage.toString().toDouble()).taxName(cloudOrder.tax.taxName.toString()).build()
            }
        }
        var orderType=cloudOrder.orderType.toString().toInt()
        var personCount=cloudOrder.personCount.toString().toInt()
        var tableHistoryId=cloudOrder.tableHistoryId.toString().toLong()
        var profit=cloudOrder.profit.toString().toDouble()
        var deliveryTime:Date?=null
        if(cloudOrder.deliveryTime!=null)
            deliveryTime=cloudOrder.deliveryTime
        oo.id(id).userHistoryId(userHistoryId).created(created).completed(completed)
                .localIPAddress(localIPAddress).orderNote(orderNote).orderState(orderState)
                .totalAmount(totalAmount).orderType(orderType).personCount(personCount).tableHistoryId(tableHistoryId)
                .profit(profit).deliveryTime(deliveryTime).discount(discount).tax(tax).paymentList(payments)
                .editHistoryList(editHistorys).orderItemList(orderItems)
        order = oo.build()
        // Example with the stored value at "0": a FIRST_ID order with id 500 stores "500", a later
        // FIRST_ID order with id 501 leaves it at 500, a LAST_ID order with id 900 stores "900",
        // and TIMEOUT_STATE resets the value to "0" and clears LAST_CLOUD_ORDER_GET_STATE.
        if(state == Constants.CloudDataIdGetType.TIMEOUT_STATE.code )
        {
            (settingsService as SettingsServiceImpl).insertOrUpdate("LAST_CLOUD_ARCHIVE_ORDER_ID","0")
            (settingsService as SettingsServiceImpl).insertOrUpdate("LAST_CLOUD_ORDER_GET_STATE", null)
        }else if((settingsService as SettingsServiceImpl).getValue("LAST_CLOUD_ARCHIVE_ORDER_ID")=="0" && state == Constants.CloudDataIdGetType.FIRST_ID.code)
        {
            (settingsService as SettingsServiceImpl).insertOrUpdate("LAST_CLOUD_ARCHIVE_ORDER_ID",id.toString())
        }else if(state == Constants.CloudDataIdGetType.LAST_ID.code)
        {
            (settingsService as SettingsServiceImpl).insertOrUpdate("LAST_CLOUD_ARCHIVE_ORDER_ID",id.toString())
        }

        // Route by creation time against the end of day when it is set, else against the start of
        // day. Only a strictly later time goes to the live table; an equal or earlier time goes to
        // the archive. With no day started on the account every order is a live one.
        if(systemStatusService.systemStatus.endOfDay!=null)
        {
            if(created.time > systemStatusService.systemStatus.endOfDay.time)
            {
                (orderService as OrderServiceImpl).insert(order, Constants.DataOperationAction.CLOUD.getAction())
            }else
            {
                (orderService as OrderServiceImpl).insertArchieveOrder(order)
            }
        }else{
            if(systemStatusService.systemStatus.startOfDay == null || created.time> systemStatusService.systemStatus.startOfDay.time)
            {
                (orderService as OrderServiceImpl).insert(order, Constants.DataOperationAction.CLOUD.getAction())
            }else
            {
                (orderService as OrderServiceImpl).insertArchieveOrder(order)
            }
        }
    }

    /**
     * id and enabled must parse; a missing name becomes empty text.
     */
    fun insertPaymentTypeFromCloudToLocalDb(cloudPayment_Type: Payment_Type)
    {
        var insertable= Payment_Type()

        var id= cloudPayment_Type.id.toString().toLong()
        var enabled= cloudPayment_Type.enabled.toString().toInt()

        insertable.id=id
        insertable.enabled=enabled

        if(cloudPayment_Type.name!=null)
        {
            var name= cloudPayment_Type.name
            insertable.name=name
        }else{
            insertable.name=""
        }

        (settingsService as SettingsServiceImpl).insertPaymentType(insertable, Constants.DataOperationAction.CLOUD.getAction())
    }

    fun insertPlayStoreManagerFromCloudToLocalDb(cloudPlayStoreModel: PlayStoreManager)
    {
        var insertable= PlayStoreManager()
        // Missing emails, SKU or number are stored as the text "null", since they pass through
        // toString.
        insertable.id=cloudPlayStoreModel.id.toString().toLong()
        insertable.subscriptionType= cloudPlayStoreModel.subscriptionType.toString().toInt()
        insertable.purchasedEmail= cloudPlayStoreModel.purchasedEmail.toString()
        insertable.masterMail= cloudPlayStoreModel.masterMail.toString()

        // The three purchase dates are optional and stay null when absent.
        var purchasedDate: Date? =null
        if(cloudPlayStoreModel.purchasedDate !=null)
            purchasedDate= cloudPlayStoreModel.purchasedDate
        var purchaseUpdateDate: Date? =null
        if(cloudPlayStoreModel.purchaseUpdateDate !=null)
            purchaseUpdateDate= cloudPlayStoreModel.purchaseUpdateDate
        var purchaseEndDate: Date? =null
        if(cloudPlayStoreModel.purchaseEndDate !=null)
            purchaseEndDate= cloudPlayStoreModel.purchaseEndDate
        insertable.purchasedDate = purchasedDate
        insertable.purchaseUpdateDate = purchaseUpdateDate
        insertable.purchaseEndDate = purchaseEndDate
        insertable.subscriptionSku= cloudPlayStoreModel.subscriptionSku.toString()
        insertable.gbaNumber= cloudPlayStoreModel.gbaNumber.toString()
        playStoreManagerService.insert(insertable, Constants.DataOperationAction.CLOUD.getAction())
    }

    fun insertPocketOrderFromCloudToLocalDb(cloudPocketOrder:PocketOrder)
    {
        var insertablePocketOrder= PocketOrder()

        var id = 0L
        // ids, selectedAddress and selectedPhone must parse; messenger and status are copied as
        // they are.
        id=cloudPocketOrder.id.toString().toLong()

        insertablePocketOrder.id=id

        var customerHistoryId= cloudPocketOrder.customerHistoryId.toString().toLong()
        insertablePocketOrder.customerHistoryId=customerHistoryId

        var orderId = cloudPocketOrder.orderId.toString().toLong()
        insertablePocketOrder.orderId=orderId

        var messenger= cloudPocketOrder.messenger
        insertablePocketOrder.messenger=messenger

        var status= cloudPocketOrder.status
        insertablePocketOrder.status=status

        var selectedAddress = cloudPocketOrder.selectedAddress.toString().toLong()
        insertablePocketOrder.selectedAddress=selectedAddress

        var selectedPhone = cloudPocketOrder.selectedPhone.toString().toInt()
        insertablePocketOrder.selectedPhone=selectedPhone

        // A pocket order takes the table of its parent order, judged by that order's created time.
        // The live orders are searched first, then the archive. If the order is in neither,
        // nothing is inserted. With no day started on the account it goes to the live table.
        if(systemStatusService.systemStatus.endOfDay!=null)
        {
            // getOrder is called twice in each branch, once for the null test and once for the
            // created time, so every pocket order costs two lookups. Example: end of day 18:00 and
            // a parent order created 19:00 gives a live pocket order.
            if((orderService as OrderServiceImpl).getOrder(insertablePocketOrder.orderId)!=null)
            {
                if((orderService as OrderServiceImpl).getOrder(insertablePocketOrder.orderId).created.time>systemStatusService.systemStatus.endOfDay.time)
                {
                    pocketOrderService.insertOnlyPocketOrder(insertablePocketOrder)
                }else{

                    pocketOrderService.insertOnlyArchivePocketOrder(insertablePocketOrder)
                }
            }else{
                if((orderService as OrderServiceImpl).getArchiveOrder(insertablePocketOrder.orderId)!=null)
                {
                    // An archived parent created after the boundary still sends its pocket order
                    // to the live table, because only the created time decides.
                    if((orderService as OrderServiceImpl).getArchiveOrder(insertablePocketOrder.orderId).created.time>systemStatusService.systemStatus.endOfDay.time)
                    {
                        pocketOrderService.insertOnlyPocketOrder(insertablePocketOrder)
                    }else{

                        pocketOrderService.insertOnlyArchivePocketOrder(insertablePocketOrder)
                    }
                }
            }
        }else{
            if((orderService as OrderServiceImpl).getOrder(insertablePocketOrder.orderId)!=null)
            {
                if(systemStatusService.systemStatus.startOfDay == null || (orderService as OrderServiceImpl).getOrder(insertablePocketOrder.orderId).created.time>systemStatusService.systemStatus.startOfDay.time)
                {
                    pocketOrderService.insertOnlyPocketOrder(insertablePocketOrder)
                }else{

                    pocketOrderService.insertOnlyArchivePocketOrder(insertablePocketOrder)
                }
            }else{
                if((orderService as OrderServiceImpl).getArchiveOrder(insertablePocketOrder.orderId)!=null)
                {
                    if(systemStatusService.systemStatus.startOfDay == null || (orderService as OrderServiceImpl).getArchiveOrder(insertablePocketOrder.orderId).created.time>systemStatusService.systemStatus.startOfDay.time)
                    {
                        pocketOrderService.insertOnlyPocketOrder(insertablePocketOrder)
                    }else{

                        pocketOrderService.insertOnlyArchivePocketOrder(insertablePocketOrder)
                    }
                }
            }
        }
    }



    fun insertPrinterSelectionFromCloudToLocalDb(cloudPrinterSelection : PrinterSelectionModel)
    {
        val insertablePrinterSelection=PrinterSelectionModel()
        val id= cloudPrinterSelection.id.toString().toLong()
        insertablePrinterSelection.id=id
        val userId= cloudPrinterSelection.userId.toString().toLong()
        insertablePrinterSelection.userId=userId
        val deviceId= cloudPrinterSelection.deviceId.toString()
        insertablePrinterSelection.deviceId=deviceId

        // A missing connected device id becomes empty text and a missing connected user id becomes
        // -1.
        var connectedDeviceId: String? = ""
        if(cloudPrinterSelection.connectedDeviceId!=null)
            connectedDeviceId= cloudPrinterSelection.connectedDeviceId.toString()
        insertablePrinterSelection.connectedDeviceId=connectedDeviceId

        var connectedUserId: Long? = -1L
        if(cloudPrinterSelection.connectedUserId!=null)
            connectedUserId= cloudPrinterSelection.connectedUserId.toString().toLong()
        insertablePrinterSelection.connectedUserId=connectedUserId

        var selectedTime: Date? = null
        if(cloudPrinterSelection.selectedTime!=null)
            selectedTime= cloudPrinterSelection.selectedTime
        insertablePrinterSelection.selectedTime=selectedTime
        // deviceName and selectedPrinterType pass through toString, so missing values are stored
        // as "null"; type must parse as an Int.
        val deviceName= cloudPrinterSelection.deviceName.toString()
        insertablePrinterSelection.deviceName=deviceName
        val type= cloudPrinterSelection.type.toString().toInt()
        insertablePrinterSelection.type=type
        val selectedPrinterType = cloudPrinterSelection.selectedPrinterType.toString()
        insertablePrinterSelection.selectedPrinterType=selectedPrinterType

        (printerSelectionService as PrinterSelectionServiceImpl).insertOrUpdateSelection(insertablePrinterSelection, Constants.DataOperationAction.CLOUD.getAction())

    }

    fun insertRecordOrderFromCloudToLocalDb(cloudRecordOrder: RecordOrder)
    {
        var insertable= RecordOrder()
        // Only id, orderId and state are copied; each must parse.
        var id=cloudRecordOrder.id.toString().toLong()
        insertable.id=id
        var orderId=cloudRecordOrder.orderId.toString().toLong()
        insertable.orderId=orderId
        var state=cloudRecordOrder.state.toString().toInt()
        insertable.state=state
        (orderService as OrderServiceImpl).insertRecordOrder(insertable, Constants.DataOperationAction.CLOUD.getAction())
    }


    fun insertRestDataFromCloudToLocalDb(restData:RestaurantData){

        val newRestData = RestaurantData()
        // The id is parsed as an Int; missing texts become empty, countryCode is required by its
        // cast, and both images are cleared. The row is written through update, not insert.
        newRestData.id =  restData.getId().toString().toInt()
        newRestData.adress =  if (restData.adress != null)  restData.adress else ""
        newRestData.name =  if (restData.name != null)  restData.name else ""
        newRestData.countryCode =  restData.countryCode as String
        newRestData.phoneNumber =  if (restData.phoneNumber != null)  restData.phoneNumber else ""
        newRestData.instagram =  if (restData.instagram != null)  restData.instagram else ""
        newRestData.whatsapp =  if (restData.whatsapp != null)  restData.whatsapp else ""
        newRestData.webSite =  if (restData.webSite != null)  restData.webSite else ""
        newRestData.workinghours =  if (restData.workinghours != null)  restData.workinghours else ""
        newRestData.mail =  if (restData.mail != null)  restData.mail else ""
        newRestData.banner =  null
        newRestData.imgRest =  null
        (restaurantService as RestaurantDataServiceImpl).update(newRestData, Constants.DataOperationAction.CLOUD.action)
    }

    fun insertRezervationFromCloudToLocalDb(cloudRezervation : Rezervation){

        // The date is taken as it is; a missing note becomes empty text.
        val date = cloudRezervation.date
        val note = if (cloudRezervation.note != null) cloudRezervation.note else ""
        val rezervation = Rezervation(
            cloudRezervation.id.toString().toLong(), cloudRezervation.customerHistoryId.toString().toLong(),
            cloudRezervation.tableHistoryId.toString().toLong(), note, date )
        rezervationService.insert(rezervation, Constants.DataOperationAction.CLOUD.action)
    }
    fun insertSaleTaxFromCloudToLocalDb(cloudSaleTax : SaleTax){



        val newTax = SaleTax()
        // id, percent, type and enable must parse; a missing name becomes empty text.
        newTax.id = cloudSaleTax.getId().toString().toLong()
        newTax.name = if (cloudSaleTax.name != null) cloudSaleTax.name else ""
        newTax.percent = cloudSaleTax.percent.toString().toDouble()
        newTax.type = cloudSaleTax.type.toString().toInt()
        newTax.enable = cloudSaleTax.enable.toString().toInt()
        (settingsService as SettingsServiceImpl).insertSaleTax(newTax, Constants.DataOperationAction.CLOUD.action )
    }
    fun insertStockHistoryFromCloudToLocalDb(stockModel: StockHistoryModel){

        val newStock = StockHistoryModel()
        newStock.id = stockModel.id.toString().toLong()
        newStock.mealId = stockModel.mealId.toString().toLong()
        newStock.stockQuantity = stockModel.stockQuantity.toString().toInt()
        newStock.stockUpdateDate = if (stockModel.stockUpdateDate != null) stockModel.stockUpdateDate else null

        // Only entries created after the end of day (or, if none, the start of day) are stored
        if (systemStatusService.systemStatus.endOfDay != null){
            // The test compares the entry's id with the boundary's epoch milliseconds; entries
            // that fail it are not stored at all, unlike orders and expenses, which go to an
            // archive. Example: boundary 5000 with id 5001 stores the entry, id 4999 or 5000 drops
            // it.
            if (newStock.id > systemStatusService.systemStatus.endOfDay.time){
                stockHistoryService.insert(newStock, Constants.DataOperationAction.CLOUD.action )
            }
        }else{
            if (systemStatusService.systemStatus.startOfDay == null || newStock.id > systemStatusService.systemStatus.startOfDay.time){
                stockHistoryService.insert(newStock, Constants.DataOperationAction.CLOUD.action )
            }
        }
    }
    fun insertUnitTypeFromCloudToLocalDb(unitType : UnitType){


        val newUnitType = UnitType()
        newUnitType.id = unitType.id.toString().toLong()
        // A missing unit name becomes empty text; the id must parse.
        newUnitType.unitName = if (unitType.getUnitName() != null)  unitType.getUnitName() else ""
        unitTypeService.insert(newUnitType, Constants.DataOperationAction.CLOUD.action)
    }
    fun insertUserAuthFromCloudToLocalDb(cloudUserAuth: User_Auth){


        val newUserAuth = User_Auth()
        // id, enabled, authCode and userId must all parse from text.
        newUserAuth.id = cloudUserAuth.id.toString().toLong()
        newUserAuth.enabled = cloudUserAuth.enabled.toString().toInt()
        newUserAuth.authCode = cloudUserAuth.authCode.toString().toInt()
        newUserAuth.userId = cloudUserAuth.userId.toString().toLong()
        (userService as UserServiceImpl).insertAuth(newUserAuth, Constants.DataOperationAction.CLOUD.action)
    }
    fun insertUserFromCloudToLocalDb(cloudUser: User){
        val newUser = User()
        newUser.enabled = cloudUser.enabled.toString().toInt()
        // Missing password, role, phone, country code and mail become empty text; username is
        // required by its cast and roleCode must parse.
        newUser.password = if (cloudUser.password != null) cloudUser.password else ""
        newUser.id = cloudUser.id.toString().toLong()
        newUser.role = if (cloudUser.role != null) cloudUser.role else ""
        newUser.roleCode = cloudUser.roleCode.toString().toInt()
        newUser.username = cloudUser.username as String
        newUser.phone = if (cloudUser.phone != null) cloudUser.phone else ""
        newUser.country_code = if (cloudUser.country_code != null) cloudUser.country_code else ""
        newUser.mail = if (cloudUser.mail != null) cloudUser.mail else ""

        (userService as UserServiceImpl).insert(newUser, Constants.DataOperationAction.CLOUD.action)
    }
    fun insertUserHistoryFromCloudToLocalDb(cloudUserHistory: UserHistory){


        // The two branches differ only in the mail argument: the cloud mail as text, or null when
        // it is missing. A missing userName is stored as the text "null".
        if (cloudUserHistory.mail != null){
            val userHistory = UserHistory(cloudUserHistory.historyId.toString().toLong(),
                cloudUserHistory.userId.toString().toLong(), cloudUserHistory.userName.toString(),
                cloudUserHistory.roleCode.toString().toInt(), cloudUserHistory.mail.toString())
            (userService as UserServiceImpl).insertUserHistory(userHistory)
        }else{
            val userHistory = UserHistory(cloudUserHistory.historyId.toString().toLong(),
                cloudUserHistory.userId.toString().toLong(), cloudUserHistory.userName.toString(),
                cloudUserHistory.roleCode.toString().toInt(),null)
            (userService as UserServiceImpl).insertUserHistory(userHistory)
        }



    }
    fun insertUserLicenseFromCloudToLocalDb(cloudUserLicense : UserLicense){

        val newUserLicense = UserLicense()
        // ids, role code and licenseActive must parse; userName and SKU pass through toString.
        newUserLicense.id = cloudUserLicense.id.toString().toLong()
        newUserLicense.userId = cloudUserLicense.userId.toString().toLong()
        newUserLicense.userName = cloudUserLicense.userName.toString()
        newUserLicense.userRoleCode = cloudUserLicense.userRoleCode.toString().toInt()
        newUserLicense.subscriptionManagerSku = cloudUserLicense.subscriptionManagerSku.toString()
        newUserLicense.licenseActive = cloudUserLicense.licenseActive.toString().toInt()
        userLicenseService.insert(newUserLicense, Constants.DataOperationAction.CLOUD.action)

    }


    /**
     * Returns null, so the service cannot be bound and works only through start commands.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each service is taken from the Dagger component with !!, so a missing component or
        // service throws here, before any cloud work or notification.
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

        // Both repositories receive this service when created.
        cloudDataSyncRepository = CloudDataSyncRepository(this@GetCloudDataServiceForeground)
        cloudDataGetRepository = CloudDataGetRepository(this@GetCloudDataServiceForeground)

        val masterMail = (settingsService as SettingsServiceImpl).getValue("mastermail")
        AppData.masterMail = masterMail

        // A missing or empty master mail stops the service at once: observers receive
        // MASTER_MAIL_MISSING and START_NOT_STICKY is returned before any notification is shown.
        if (masterMail == null || masterMail.isEmpty()) {
            log.warn("GetCloudDataServiceForeground: masterMail is null or empty, cannot proceed with Firestore operations")
            notifyObservers("MASTER_MAIL_MISSING")
            stopSelf()
            return START_NOT_STICKY
        }
        // Progress starts at 0 of 28.
        showProgress(
            0,
            LoginActivity.getStringResources().getString(R.string.checkSyncData)
        )

        // The status is set to UPTODATE and the update marked in progress before the device check;
        // only a found device document moves cloudstatus to ISGETTINGUPDATES.
        AppData.cloudstatus = Constants.ConnectedDeviceState.UPTODATE.state
        (settingsService as SettingsServiceImpl).insertOrUpdate("CloudUpdateState", Constants.ProgressState.InProgress.code)
        (settingsService as SettingsServiceImpl).insertOrUpdate("cloudstatus", Constants.ConnectedDeviceState.UPTODATE.state)

        val mail: String = AppData.masterMail
        log.info("TOMAS getCloudDataServiceForeground : checkSynchronsationState -> *RUN")
        val db = FirebaseFirestore.getInstance()
        // ANDROID_ID names this device's document; kitchen and waiter builds append a suffix, so
        // their document differs from that of another build on the same device.
        var deviceName: String = android.provider.Settings.Secure.getString(contentResolver, android.provider.Settings.Secure.ANDROID_ID)
        if (("buposPlay" == Constants.FlavorType.KITCHEN.description)
            || ("buposPlay" == Constants.FlavorType.WAITER.description)){
            deviceName = deviceName + "_buposPlaySync"
        }
        // The path is VERSION / USERS / mail / CONNECTED_USERS / signed-in mail / deviceName, where
        // the online service files this device's record (the owner's devices: mail again).
        val docRef = db.collection(Constants.FireStoreCollections.VERSION.description)
            .document(Constants.FireStoreCollections.USERS.description)
            .collection(mail)
            .document(Constants.FireStoreCollections.CONNECTED_USERS.description)
            .collection(FirebaseAuth.getInstance().currentUser?.email ?: mail).document(deviceName)

        docRef.get().addOnSuccessListener { document ->
            if (document != null && document.exists() && document.data != null) {
                // A document without a host name field ends the listener without starting the
                // download, stopping the service or notifying observers.
                if (document.get(Constants.ConnectedDeviceHostName.hostname.name) == null)
                    return@addOnSuccessListener
                (settingsService as SettingsServiceImpl).insertOrUpdate("cloudstatus", Constants.ConnectedDeviceState.ISGETTINGUPDATES.state)
                (settingsService as SettingsServiceImpl).insertOrUpdate("CloudUpdateState", Constants.ProgressState.InProgress.code)
                log.info("GetCloudDataServiceForeground -> checkSynchronsationState")
                startGettingUpdatesFromCloud(mail)
            } else {
                // A missing device document sends TerminatePocketPos to observers; the service
                // itself is not stopped here.
                notifyObservers(Constants.CloudEventType.TerminatePocketPos.name)
            }
        }.addOnFailureListener { e ->
            log.error("GetCloudDataServiceForeground -> device document read failed: " + e.message)
            // A failed read of the device document stops the service through finishProgram.
            finishProgram()
        }


        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed; the work continues only through the listeners started above.
        return START_NOT_STICKY

    }


    fun showMessage(message: String) {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist from Android 8 (API 26); creating a channel again with an existing id
        // does not change its importance, so these settings take effect on first creation.
        val CHANNEL_ID = Constants.NotificationChannelsID.REPOS_GET_CLOUD_DATA_SERVICE.code
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val importance = NotificationManager.IMPORTANCE_LOW;
            // the channel id doubles as the channel name shown in the system settings
            val notificationChannel = NotificationChannel(CHANNEL_ID,  CHANNEL_ID, importance)
            notificationChannel.description = "application/vnd.android.package-archive"
            notificationChannel.enableLights(true)
            notificationChannel.vibrationPattern = longArrayOf(0)
            notificationChannel.lightColor = Color.GRAY
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Only REPOS and BUPOS builds post this notification and call startForeground; on other
        // flavors the method does neither.
        if ("buposPlay" == (Constants.FlavorType.REPOS_PLAY_STORE).description || "buposPlay" == (Constants.FlavorType.REPOS).description) {
            notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.repos)
                .setColor(0x335C87BA)
                .setContentTitle(applicationContext.getString(R.string.syncsavecloud))
                .setContentText(message)
                .setAutoCancel(true)
                .build()
            // Each flavor uses its own notification id, so the two builds do not share a
            // notification slot.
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




    fun showProgress(progress: Int, message: String) {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val CHANNEL_ID = Constants.NotificationChannelsID.REPOS_GET_CLOUD_DATA_SERVICE.code
        // The progress channel uses the same id as showMessage's channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val importance = NotificationManager.IMPORTANCE_LOW;
            // the channel id doubles as the channel name shown in the system settings
            val notificationChannel = NotificationChannel(CHANNEL_ID,CHANNEL_ID, importance)
            notificationChannel.description = "application/vnd.android.package-archive"
            notificationChannel.enableLights(true)
            notificationChannel.vibrationPattern = longArrayOf(0)
            notificationChannel.lightColor = Color.GRAY
            // Setting the vibration pattern to null and the sound to null overrides the pattern
            // set above, so the channel is silent when first created.
            notificationChannel.setVibrationPattern(null)
            notificationChannel.setSound(null, null)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // setProgress uses 28 as the maximum, so the values callers pass map as 16 of 28 (about
        // 57%) and 20 of 28 (about 71%).
        if ("buposPlay" == (Constants.FlavorType.REPOS_PLAY_STORE).description || "buposPlay" == (Constants.FlavorType.REPOS).description) {
            notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.repos)
                .setColor(0x335C87BA)
                .setContentTitle(applicationContext.getString(R.string.userDataSystemOpenedRepos))
                .setContentText(message).setSilent(true)
                .setProgress(28, progress, false)
                .build()
            // Each of the four flavors posts under its own notification id; a flavor matching none
            // of the branches gets no notification and no startForeground call.
            val CLOUDDATA_NOTIFICATION_ID = Constants.NotificationID.GET_CLOUD_DATA_99.code
            notificationManager.notify(CLOUDDATA_NOTIFICATION_ID, notification)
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
     * Progress is set to 1 of 28 and observers get the MEAL table name before getMealsFromCloud
     * starts; that reader calls finishProgram when it ends, so on kitchen builds the download ends
     * after meals.
     */
    fun startKitchenCloudDownload(masterMail: String) {
        log.info("GetCloudDataServiceForeground -> startKitchenCloudDownload")
        showProgress(1, LoginActivity.getStringResources().getString(R.string.syncMeals))
        notifyObservers(Constants.TableName.MEAL.description)
        getMealsFromCloud(masterMail)

    }

    /** Finished table fetches of the download under way. */
    val mutexManager = DataImportMutexManager()

    /** Counts one more finished fetch when the step is done. */
    fun nextCallCheckCondition(stepDone: Boolean) {
        // With false nothing changes; the !! requires the count to hold a value already, or it
        // throws NullPointerException.
        if (stepDone) {
            mutexManager.dataImportStepCount.value = mutexManager.dataImportStepCount.value!!.plus(1)
        }
    }

    /** Ends the download after a failed read: the service leaves the foreground and stops. */
    fun finishProgram() {
        log.info("GetCloudDataServiceForeground -> finishProgram")
        // stopForeground(true) also removes the progress notification before stopSelf asks the
        // system to destroy the service.
        stopForeground(true)
        stopSelf()
    }

    /**
     * Downloads the account's tables, stage by stage (downloadFromCloud_1 to 6): each stage empties
     * its local tables, records its sync state and reads its tables, and the stage's callback
     * starts the next one. The first stage reads meals, meal categories, menus, tables, table
     * categories, users and user authorizations; the settings come with the fifth.
     */
    fun startGettingUpdatesFromCloud(masterMail: String) {
        log.info("GetCloudDataServiceForeground -> startGettingUpdatesFromCloud")
        // masterMail is the account id placed in every stage's Firestore paths.
        downloadFromCloud_1(masterMail)
    }

    fun insertSystemStatusFromCloudToLocalDb(systemStatus: SystemStatus) {
        // The cloud status object is handed to systemStatusService as it is, without the
        // field-by-field copy the other converters make; routing reads endOfDay and startOfDay
        // from it at insert time.
        systemStatusService.setSystemStatus(systemStatus)
    }
}

