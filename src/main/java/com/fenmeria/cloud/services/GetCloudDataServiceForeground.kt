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

/**
 * Android service whose fields hold the services and repositories used while pulling cloud data
 * into local storage. Every lateinit field must be assigned before any sync step reads it, or
 * Kotlin throws UninitializedPropertyAccessException.
 */
class GetCloudDataServiceForeground : Service() {
    @JvmField
    val log: Logger = LoggerFactory.getLogger(GetCloudDataServiceForeground::class.java)
    /**
     * A second logger next to the SLF4J one. Both are created per instance and tagged with this
     * class.
     */
    @JvmField
    val logger: LoggerUtil = LoggerUtil(GetCloudDataServiceForeground::class.java)
    @JvmField
    val db: FirebaseFirestore = FirebaseFirestore.getInstance()

    // Creates a thread-safe counter
    @JvmField
    val threadSafeFBReadCounter = AtomicInteger(0)

    lateinit var notification: Notification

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

    lateinit var orderService : OrderService

    lateinit var pocketOrderService: PocketOrderServiceImpl

    lateinit var restaurantService : RestaurantDataService

    lateinit var cloudOperationService : CloudOperationService

    lateinit var cloudDataGetRepository : CloudDataGetRepository

    lateinit var cloudDataSyncRepository : CloudDataSyncRepository

    companion object {

        /**
         * The result depends only on whether the KITCHEN flavor description equals this fixed
         * literal. It never changes while the app runs, so every call returns the same value.
         */
        @JvmStatic
        fun isKitchenFlavor(): Boolean {
            return "buposPlay" == Constants.FlavorType.KITCHEN.description
        }

        // Stores the order documents read from the cloud locally, then starts the next sync step
        private fun handleOrdersSnapshot(
            gcForeground: GetCloudDataServiceForeground,
            bakeryKey: String,
            counter: Ref.IntRef,
            somethingChanged: Ref.BooleanRef,
            result: QuerySnapshot
        ) {
            // Any exception below, including a failed parse or cast, is logged once and ends the
            // whole method. The remaining documents are then skipped and no next sync step is
            // started from here.
            try {
                // An empty snapshot never enters the loop, so the end-of-batch check there cannot
                // fire. The next step has to be started here instead.
                if (result.size() == 0) {
                    gcForeground.log.info("SuccessFull -> getOrdersFromCloud - > NO DATA")
                    // Kitchen builds skip pocket orders and go straight to printer selection at
                    // 20% progress. Other builds continue with pocket orders at 16%. The same
                    // branch repeats after the last document.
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
                    return
                }
                // Each document becomes one Order with its items, payments and edit history. The
                // local lists are created inside the loop, so nothing carries over between
                // documents.
                for (document in result) {
                    var orders: Order
                    val orderItemList: ArrayList<Order.OrderItem> = ArrayList()
                    val paymentList: ArrayList<Order.Payment> = ArrayList()
                    val orderEditHistoryList: ArrayList<Order.EditHistory> = ArrayList()
                    val data = document.data
                    var deliveryTime: Date? = null
                    if (data["orderItemList"] != null) {
                        // Firestore returns a nested array as a list of maps. Each element is cast
                        // to Map, and a non-map element throws.
                        val orderItemArray = data["orderItemList"] as ArrayList<*>
                        for (orderItem in orderItemArray) {
                            val orderItemHashMap: Map<*, *> = orderItem as Map<*, *>

                            var completedDate: Date? = null
                            // An item's completed time is optional and stays null when absent.
                            if (orderItemHashMap["completed"] != null) {
                                val orderItemTimestamp =
                                    orderItemHashMap["completed"] as com.google.firebase.Timestamp
                                completedDate = orderItemTimestamp.toDate()
                            }
                            val orderItemOptionList: ArrayList<Order.OrderItem.OrderItemOption> =
                                ArrayList()

                            val orderItemProductList: ArrayList<Order.OrderItem.OrderItemProduct> =
                                ArrayList()
                            // Firestore returns whole numbers as Long, so each value goes through
                            // toString before Integer.parseInt or toLong. A missing key becomes
                            // the text "null" and throws NumberFormatException.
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
                            // The null check keeps a missing productOrigin as null rather than the
                            // text "null".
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

                                    // Options get id -1 instead of a cloud value. They stay tied
                                    // to their item only through the parent's orderId and
                                    // orderItemId.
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

                                    // Products follow the same rule as options: id -1, linked by
                                    // the parent item's orderId and orderItemId.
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

                    if (data["paymentList"] != null) {
                        val paymentArray = data["paymentList"] as ArrayList<*>
                        for (payment in paymentArray) {
                            val paymentHashMap: Map<*, *> =
                                payment as Map<*, *>
                            val id: Long =
                                paymentHashMap["id"].toString().toLong()
                            // Payment amounts are stored in hundredths, for example 1250 becomes
                            // 12.5.
                            var amount = paymentHashMap["amount"].toString().toDouble()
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
                            // Unlike item timestamps, an edit history entry must have completed. A
                            // missing value fails the cast and aborts the method.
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
                    // The id, userHistoryId, created, completed and the numeric order fields are
                    // required. Any one of them missing aborts the method.
                    val orderId = data["id"].toString().toLong()
                    val userHistoryId = data["userHistoryId"].toString().toLong()
                    val orderSqlDate = data["created"] 
                            as com.google.firebase.Timestamp
                    val orderTimeStamp = orderSqlDate.toDate()
                    val orderCompletedSqlDate = data["completed"]
                            as com.google.firebase.Timestamp
                    val orderCompletedTimeStamp = orderCompletedSqlDate.toDate()
                    val localIPAddress = data["localIPAddress"].toString()
                    // orderNote is guarded so that a missing note stays null.
                    val orderNote = if (data["orderNote"] != null)
                        data["orderNote"].toString() else null
                    val orderState =
                        Integer.parseInt(data["orderState"].toString())
                    // The total is stored in hundredths, for example 4599 becomes 45.99.
                    var totalAmount = data["totalAmount"].toString().toDouble()
                    totalAmount = totalAmount / 100
                    var discount: Order.Discount? = null
                    // A discount is built only when amount, percentage and reference are all
                    // present; otherwise it stays null. Only the amount is scaled: amount 500 and
                    // percentage 10 become 5.0 and 10.0.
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
                    // Tax follows the same rule as discount: all three keys are required, and only
                    // the amount is divided by 100.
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
                    val orderType = Integer.parseInt(data["orderType"].toString())
                    val personCount = Integer.parseInt(data["personCount"].toString())
                    val tableHistoryId = data["tableHistoryId"].toString().toLong()
                    val profit = data["profit"].toString().toDouble()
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
                    // If endOfDay is set, orders created strictly after it go to the live orders;
                    // otherwise they go to the archive. Without endOfDay, startOfDay is the
                    // cut-off. An order created exactly at the cut-off is archived.
                    if (gcForeground.systemStatusService.systemStatus.endOfDay != null) {
                        // The cast requires orderService to be an OrderServiceImpl. Any other
                        // implementation throws ClassCastException, which is caught below.
                        if (orderTimeStamp.time > gcForeground.systemStatusService.systemStatus.endOfDay.time)
                            (gcForeground.orderService as OrderServiceImpl).insert(orders, DataOperationAction.CLOUD.action)
                        else {
                            (gcForeground.orderService as OrderServiceImpl).insertArchieveOrder(orders)
                        }
                    }else {
                        if (orderTimeStamp.time > gcForeground.systemStatusService.systemStatus.startOfDay.time)
                            (gcForeground.orderService as OrderServiceImpl).insert(orders, DataOperationAction.CLOUD.action)
                        else {
                            (gcForeground.orderService as OrderServiceImpl).insertArchieveOrder(orders)
                        }
                    }
                    // The counter must start at 0. The next step starts only once it equals the
                    // snapshot size, which means after the last document is stored.
                    counter.element++
                    if (counter.element == result.size()) {
                        // When somethingChanged is true, this method starts no further step even
                        // after the last document.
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
    }


}
