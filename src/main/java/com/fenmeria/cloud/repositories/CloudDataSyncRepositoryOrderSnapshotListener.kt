/*
 * Turns Firestore order snapshots into local Order records and then tells observers and the
 * notification manager about them. The constructor used picks one of two paths through invoke. The
 * first path inserts orders whose sync id is not yet stored locally, choosing the live or archive
 * table from the system status day boundaries. The second path rewrites orders that already exist
 * locally, after deleting their stored edit history. Both paths read each document's nested order
 * items, options, products, payments and edit history with the same keys, dividing payment, total,
 * discount and tax amounts by 100. Sync time, sync counter and last-sync values come from the
 * caller through shared Kotlin Ref holders, and all database, logging and observer work goes
 * through the CloudDataSyncRepository passed in.
 */
package com.fenmeria.cloud.repositories

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.google.firebase.Timestamp
import com.google.firebase.firestore.QuerySnapshot
import com.fenmeria.dao.OrderDaoImpl
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.OrderBuilder
import com.fenmeria.services.CloudOperationServiceImpl
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.Util
import java.util.Date
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/**
 * Implements Function1 so an instance can be passed wherever a function taking a nullable
 * QuerySnapshot and returning Unit is expected. The caller builds it with one of the two
 * constructors, and the snapshot delivery then calls invoke once per snapshot.
 */
class CloudDataSyncRepositoryOrderSnapshotListener : Function1<QuerySnapshot?, Unit> {
    /**
     * Selects the branch in invoke. The first constructor sets 0, which takes the insert path. The
     * second sets 1, which falls to the else branch and takes the update path. No other value is
     * assigned in this class.
     */
    private var classId: Int
    /**
     * Nullable only because of how the field is declared. Both constructors assign it, and every
     * use dereferences it with !!.
     */
    private var repository: CloudDataSyncRepository? = null
    /**
     * A single id for the whole listener. The insert path uses it to test both order tables, and
     * both paths pass it to notifySyncObservers. It is not compared with the ids inside the
     * documents.
     */
    private var syncId: Long = 0L
    /**
     * Shared holder from the caller. Its element is read with !! before each refreshSyncDatenew
     * call, so a null holder there throws NullPointerException.
     */
    var lastSyncDate: Ref.ObjectRef<*>? = null
    /**
     * Its element is cast to AtomicLong wherever it is read. The same AtomicLong is handed to
     * refreshSyncDatenew, and its get() value is what isNotificationTimeout is checked against. A
     * holder with any other element type throws ClassCastException at the first such read.
     */
    var syncTimeRef: Ref.ObjectRef<*>? = null
    /**
     * The insert path passes this to refreshSyncDatenew. The update path passes it to
     * PushOrderNotificationManager.createNotification instead.
     */
    private var operationType = 0
    /**
     * The counter's element is read each time refreshSyncDatenew is called. The value passed is
     * therefore whatever the caller's IntRef holds at that moment, not the value it held at
     * construction.
     */
    var syncCounter: Ref.IntRef? = null
    /**
     * Used the opposite way to operationType. The insert path passes it to createNotification, and
     * the update path passes it to refreshSyncDatenew.
     */
    private var syncType = 0

    /**
     * Builds a listener for the insert path. The second constructor takes the same kinds of values
     * in a different parameter order, and the two are told apart by the position of the Long and
     * the Ref arguments.
     */
    constructor(
        _repository: CloudDataSyncRepository,
        _syncId: Long,
        _lastSyncDate: Ref.ObjectRef<*>?,
        _syncTimeRef: Ref.ObjectRef<*>?,
        _operationType: Int,
        _syncCounter: Ref.IntRef?,
        _syncType: Int
    ) {
        // Zero routes invoke to the branch that inserts orders not yet found locally.
        classId = 0
        repository = _repository
        syncId = _syncId
        lastSyncDate = _lastSyncDate
        syncTimeRef = _syncTimeRef
        operationType = _operationType
        syncCounter = _syncCounter
        syncType = _syncType
    }

    // In this form the first reference carries the sync time and the second one the last sync date.
    constructor(
        _repository: CloudDataSyncRepository,
        _syncTimeRef: Ref.ObjectRef<*>?,
        _operationType: Int,
        _lastSyncDate: Ref.ObjectRef<*>?,
        _syncType: Int,
        _syncCounter: Ref.IntRef?,
        _syncId: Long
    ) {
        // One routes invoke to the else branch, which updates orders that already exist locally.
        classId = 1
        repository = _repository
        syncTimeRef = _syncTimeRef
        operationType = _operationType
        lastSyncDate = _lastSyncDate
        syncType = _syncType
        syncCounter = _syncCounter
        syncId = _syncId
    }

    /**
     * Handles one snapshot. A null snapshot throws NullPointerException on both paths once its
     * documents are iterated. The only case that never touches it is the insert path when the sync
     * id is already stored, where only the sync date is refreshed. An exception from any document
     * stops the loop, so later documents in the same snapshot are not handled.
     */
    override fun invoke(documentSnapshots: QuerySnapshot?) {
        when (classId) {
            0 -> {  /////// ORDER SNAPSHOTLISTENER
                // The order must be absent from both the live ORDER table and the ARCHIVE_ORDERS
                // table under this listener's syncId. If either table already has it, no document
                // is parsed and only refreshSyncDatenew runs. This keeps a repeated snapshot from
                // inserting the same order twice.
                if (!repository!!.isDataExists(
                        Constants.TableName.ORDER.description,
                        syncId
                    ) && !repository!!.isDataExists(
                        Constants.TableName.ARCHIVE_ORDERS.description,
                        syncId
                    )
                ) {
                    // Each document becomes one Order. The three lists below are created fresh per
                    // document, so nothing from a previous document carries over.
                    for (queryDocumentSnapshot in documentSnapshots!!) {
                        val orderItemList: MutableList<Order.OrderItem> = ArrayList()
                        val paymentList: MutableList<Order.Payment> = ArrayList()
                        val editHistoryList: MutableList<Order.EditHistory?> =
                            ArrayList<Order.EditHistory?>()
                        // getData is dereferenced with !!, so a document without data throws here.
                        val orderMapData = queryDocumentSnapshot!!.getData()
                        // The nullable casts let missing lists through to this point, but the
                        // loops below iterate them with !!. A document lacking orderItemList,
                        // paymentList or editHistoryList therefore throws NullPointerException.
                        val orderItemMapListData = orderMapData!!["orderItemList"] as ArrayList<*>?
                        val paymentMapListData = orderMapData!!["paymentList"] as ArrayList<*>?
                        val editHistoryListData = orderMapData!!["editHistoryList"] as ArrayList<*>?
                        for (mapOI in orderItemMapListData!!) {
                            // Every numeric field below is read through toString and then toInt,
                            // toLong or Double.valueOf. A stored integer 5 or a string "5" both
                            // give 5. A stored double 5.0 gives "5.0", and toInt on that throws
                            // NumberFormatException. A missing key gives the text "null", which
                            // also fails to parse.
                            val orderItemMap = mapOI as Map<String, Any?>
                            // Item completion is optional and stays null when the key is absent.
                            // When present, it must be a Firestore Timestamp, which is converted
                            // to java.util.Date.
                            var completed: Date? = null
                            if (orderItemMap!!["completed"] != null) {
                                completed = (orderItemMap["completed"] as Timestamp).toDate()
                            }
                            val ikram = (orderItemMap["ikram"].toString()).toInt()
                            val itemId = orderItemMap["itemId"].toString().toLong()
                            val itemHistoryId = orderItemMap["itemHistoryId"].toString().toLong()
                            val orderItemOrderId = orderItemMap["orderId"].toString().toLong()
                            val orderItemOrderItemId = orderItemMap["orderItemId"].toString().toLong()
                            val paidQuantity = (orderItemMap["paidQuantity"].toString()).toInt()
                            val position = (orderItemMap["position"].toString()).toInt()
                            val printable = (orderItemMap["printable"].toString()).toInt()
                            // The only optional text field on an item. Absent means null, never
                            // the string "null".
                            val productOrigin = if (orderItemMap["productOrigin"] != null) orderItemMap["productOrigin"].toString() else null
                            // Item profit is parsed as a double but is not divided by 100, unlike
                            // payment, total, discount and tax amounts.
                            val profit = (java.lang.Double.valueOf(orderItemMap["profit"].toString()))
                            val quantity = (orderItemMap["quantity"].toString()).toInt()
                            val readyQuantity =
                                (orderItemMap["readyQuantity"].toString()).toInt()
                            val type = (orderItemMap["type"].toString()).toInt()
                            val zayi = (orderItemMap["zayi"].toString()).toInt()
                            val orderItemOptionList: MutableList<Order.OrderItem.OrderItemOption> =
                                ArrayList<Order.OrderItem.OrderItemOption>()
                            // Options are optional and an absent list yields an empty one. Each
                            // option gets id -1L, and its orderId and orderItemId come from the
                            // parent item map, not from the option map.
                            if (orderItemMap["orderItemOptionList"] != null) {
                                for (mapOIO in orderItemMap["orderItemOptionList"] as ArrayList<*>) {
                                    val orderItemOptionMap = mapOIO as Map<String, Any?>
                                    // Option fields are all required. Text fields use toString, so
                                    // a missing propName or propItemName becomes the literal text
                                    // "null" instead of failing.
                                    val OIOPosition = (orderItemOptionMap!!["position"].toString()).toInt()
                                    val priceable = (orderItemOptionMap!!["priceable"].toString()).toInt()
                                    val propItemId = orderItemOptionMap["propItemId"].toString().toLong()
                                    val propItemName = orderItemOptionMap["propItemName"].toString()
                                    val propName = orderItemOptionMap["propName"].toString()
                                    // Option price is kept as read, without the division by 100
                                    // used for amounts.
                                    val propPrice = (java.lang.Double.valueOf(orderItemOptionMap["propPrice"].toString()))
                                    val propQuantity = (orderItemOptionMap["propQuantity"].toString()).toInt()
                                    val propType = (orderItemOptionMap["propType"].toString()).toInt()
                                    orderItemOptionList.add(
                                        Order.OrderItem.OrderItemOptionBuilder()
                                            .id(-1L)
                                            .orderId(
                                                orderItemOrderId)
                                            .orderItemId(orderItemOrderItemId)
                                            .propName(
                                                propName)
                                            .propQuantity(
                                                propQuantity)
                                            .priceable(priceable)
                                            .propPrice(propPrice)
                                            .position(OIOPosition)
                                            .propType(propType)
                                            .propItemId(
                                                propItemId)
                                            .propItemName(propItemName)
                                            .build())
                                }
                            }
                            // Products follow the same rule as options: optional list, id -1L, and
                            // parent order and item ids copied from the enclosing item.
                            val orderItemProductList: MutableList<Order.OrderItem.OrderItemProduct> =
                                ArrayList<Order.OrderItem.OrderItemProduct>()
                            if (orderItemMap["orderItemProductList"] != null) {
                                for (mapOIO in orderItemMap["orderItemProductList"] as ArrayList<*>) {
                                    val orderItemProductMap = mapOIO as Map<String, Any?>
                                    val OrderItemProductMealId = orderItemProductMap!!["mealId"].toString().toLong()
                                    val OrderItemProductPosition = (orderItemProductMap!!["position"].toString()).toInt()
                                    val OrderItemProductPropType = (orderItemProductMap!!["propType"].toString()).toInt()
                                    val OrderItemProductPropItemId = orderItemProductMap!!["propItemId"].toString()
                                        .toLong()
                                    // extraPrice is kept unscaled, like propPrice.
                                    val OrderItemProductExtraPrice = (java.lang.Double.valueOf(orderItemProductMap!!["extraPrice"].toString()))
                                    // The variable is named MealObjectId but holds the value of
                                    // the mealHistoryId key, and is passed to mealHistoryId on the
                                    // builder.
                                    val OrderItemProductMealObjectId = orderItemProductMap!!["mealHistoryId"].toString()
                                        .toLong()
                                    val OrderItemProductPropItemName = orderItemProductMap!!["propItemName"].toString()
                                    orderItemProductList.add(
                                        Order.OrderItem.OrderItemProductBuilder()
                                            .id(-1L)
                                            .orderId(
                                                orderItemOrderId)
                                            .orderItemId(
                                                orderItemOrderItemId)
                                            .mealId(
                                                OrderItemProductMealId)
                                            .position(
                                                OrderItemProductPosition)
                                            .propType(
                                                OrderItemProductPropType)
                                            .propItemId(
                                                OrderItemProductPropItemId)
                                            .extraPrice(
                                                OrderItemProductExtraPrice)
                                            .mealHistoryId(
                                                OrderItemProductMealObjectId)
                                            .propItemName(OrderItemProductPropItemName)
                                            .build())
                                }
                            }
                            // The item builder receives no id call, unlike options and products,
                            // which are given -1L.
                            orderItemList.add(Order.OrderItemBuilder()
                                .orderId(
                                    orderItemOrderId)
                                .orderItemId(orderItemOrderItemId)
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
                                .orderItemOptionList(orderItemOptionList)
                                .orderItemProductList(orderItemProductList)
                                .build())
                        }
                        // Payments are required as a list but may be empty. An empty list decides
                        // below that the order is inserted live and logged as a new order.
                        for (mapP in paymentMapListData!!) {
                            val paymentMap = mapP as Map<String, Any?>
                            // Despite its name, this variable holds the payment's own id from the
                            // "id" key and is passed to PaymentBuilder.id.
                            val orderItemOrderId = paymentMap!!["id"].toString().toLong()
                            // Amounts are divided by 100, so a stored 1250 becomes 12.5 here.
                            val amount = (java.lang.Double.valueOf(paymentMap!!["amount"].toString())).toDouble() / 100
                            val paymentTypeCode = paymentMap["paymentTypeCode"].toString().toLong()
                            // A missing userName becomes the text "null" through toString.
                            val userName = paymentMap["userName"].toString()
                            val paymentOrderId = paymentMap["orderId"].toString().toLong()
                            paymentList.add(Order.PaymentBuilder()
                                .id(orderItemOrderId)
                                .orderId(paymentOrderId)
                                .paymentTypeCode(paymentTypeCode)
                                .amount(amount)
                                .userName(userName)
                                .build())
                        }
                        // Each edit history entry is required to have all its keys. Its completed
                        // value must be a Timestamp, so a missing one throws on the cast.
                        for (mapEH in editHistoryListData!!) {
                            val editHistoryMap = mapEH as Map<String, Any?>
                            val userHistoryId = editHistoryMap!!["userHistoryId"].toString().toLong()
                            val actionId = (editHistoryMap!!["actionId"].toString()).toInt()
                            val detailCode = (editHistoryMap!!["detailCode"].toString()).toInt()
                            val id = editHistoryMap!!["id"].toString().toLong()
                            val editHistoryOrderId = editHistoryMap!!["orderId"].toString().toLong()
                            val completed = (editHistoryMap["completed"] as Timestamp).toDate()
                            editHistoryList.add(Order.EditHistoryBuilder()
                                .id(id)
                                .actionId(actionId)
                                .completed(completed)
                                .detailCode(detailCode)
                                .userHistoryId(
                                    userHistoryId)
                                .orderId(
                                    editHistoryOrderId)
                                .build())
                        }
                        // The order's own id, which the later getOrder lookups and observer
                        // notifications use.
                        val orderId = orderMapData!!["id"].toString()
                            .toLong()
                        val userHistoryId = orderMapData!!["userHistoryId"].toString()
                            .toLong()
                        // Unlike item completion, both created and completed are required on the
                        // order itself, so a missing one throws on the Timestamp cast. created
                        // also drives the archive cutoff below.
                        val created = (orderMapData!!["created"] as Timestamp).toDate()
                        val completed = (orderMapData!!["completed"] as Timestamp).toDate()
                        // localIPAddress stays null when absent. Its text is compared later
                        // against three fixed values to tell online orders apart.
                        var localIPAddress: String? = null
                        if (orderMapData!!["localIPAddress"] != null) {
                            localIPAddress = orderMapData!!["localIPAddress"].toString()
                        }
                        var orderNote: String? = null
                        if (orderMapData!!["orderNote"] != null) {
                            orderNote = orderMapData!!["orderNote"].toString()
                        }
                        val orderState = (orderMapData!!["orderState"].toString()).toInt()
                        // A stored total of 4590 becomes 45.9.
                        val totalAmount = (java.lang.Double.valueOf(orderMapData!!["totalAmount"].toString())).toDouble() / 100
                        // A discount is built only when amount, percentage and reference are all
                        // present. A map with any one of them missing leaves discount null instead
                        // of failing. The amount is divided by 100, while the percentage is kept
                        // as stored, so 10 stays 10.0.
                        var discount: Order.Discount? = null
                        if (orderMapData!!["discount"] != null) {
                            // The nested map must be a HashMap for this cast to succeed.
                            val discountMapData = orderMapData!!["discount"] as HashMap<String, Any>
                            if (discountMapData["amount"] != null && discountMapData["percentage"] != null && discountMapData["reference"] != null) {
                                val amountDiscount = (java.lang.Double.valueOf(discountMapData["amount"].toString())).toDouble() / 100
                                val percentageDiscount = (java.lang.Double.valueOf(discountMapData["percentage"].toString())).toDouble()
                                val refetence = discountMapData["reference"].toString()
                                discount = Order.DiscountBuilder()
                                    .amount(amountDiscount)
                                    .percentage(percentageDiscount)
                                    .reference(refetence)
                                    .build()
                            }
                        }
                        // Tax follows the same rule as discount: all of amount, percentage and
                        // taxName must be present, amount is divided by 100, and the percentage is
                        // not scaled.
                        var tax: Order.Tax? = null
                        if (orderMapData!!["tax"] != null) {
                            val taxMapData = orderMapData!!["tax"] as HashMap<String, Any>
                            if (taxMapData["amount"] != null && taxMapData["percentage"] != null && taxMapData["taxName"] != null) {
                                val amountTax = (java.lang.Double.valueOf(taxMapData["amount"].toString())).toDouble() / 100
                                val percentageTax = (java.lang.Double.valueOf(taxMapData["percentage"].toString())).toDouble()
                                val taxName = taxMapData["taxName"].toString()
                                tax = Order.TaxBuilder()
                                    .amount(amountTax)
                                    .percentage(percentageTax)
                                    .taxName(taxName)
                                    .build()
                            }
                        }
                        val orderType = (orderMapData!!["orderType"].toString()).toInt()
                        val personCount =
                            (orderMapData!!["personCount"].toString()).toInt()
                        // Read from the tableHistoryId key and stored through tableHistoryId on
                        // the builder. The log messages also print it.
                        val tableObjectId = (orderMapData!!["tableHistoryId"].toString()).toLong()
                        // Order-level profit is parsed as a double without scaling.
                        val profit = (java.lang.Double.valueOf(orderMapData!!["profit"].toString())).toDouble()
                        // Delivery time is optional and stays null when the key is absent.
                        var deliveryTime: Date? = null
                        if (orderMapData!!["deliveryTime"] != null) {
                            deliveryTime = (orderMapData!!["deliveryTime"] as Timestamp).toDate()
                        }
                        // Action INSERT marks this object as a new order for the service calls
                        // that follow.
                        val ucretliBirun: Order = OrderBuilder()
                            .id(orderId)
                            .userHistoryId(userHistoryId)
                            .created(created)
                            .completed(completed)
                            .localIPAddress(
                                localIPAddress)
                            .orderNote(orderNote)
                            .orderState(orderState)
                            .totalAmount(totalAmount)
                            .orderType(orderType)
                            .personCount(personCount)
                            .tableHistoryId(
                                tableObjectId)
                            .profit(profit)
                            .deliveryTime(
                                deliveryTime)
                            .discount(discount)
                            .tax(tax)
                            .paymentList(paymentList)
                            .editHistoryList(editHistoryList)
                            .orderItemList(orderItemList)
                            .action(Constants.Action.INSERT)
                            .build()

                        // Only orders with at least one payment can go to the archive. The cutoff
                        // is endOfDay when it is set, otherwise startOfDay (none before the first
                        // start of day, when the order is inserted live). For example, with
                        // endOfDay at 18:00, an order created at 17:59 or exactly 18:00 is
                        // archived and one created at 18:01 is inserted live.
                        if (ucretliBirun.paymentList.size > 0) {
                            if (repository!!.systemStatusService!!.systemStatus!!.endOfDay != null) {
                                // The comparison is inclusive on milliseconds since the epoch, so
                                // created exactly at the cutoff counts as archived.
                                if (created.time <= repository!!.systemStatusService!!.systemStatus!!.endOfDay.time) {
                                    (repository!!.orderService as OrderServiceImpl).insertArchieveOrder(
                                        ucretliBirun
                                    )
                                    // An archived order skips the rest of this iteration: the
                                    // table state check, the sync date refresh,
                                    // notifySyncObservers and every notification below. The loop
                                    // then moves to the next document.
                                    continue
                                } else {
                                    (repository!!.orderService as OrderServiceImpl).insert(
                                        ucretliBirun,
                                        Constants.DataOperationAction.CLOUD.action
                                    )
                                }
                            } else {
                                // With no endOfDay, a null startOfDay sends the order to the live
                                // insert. Both system status references are dereferenced with !!
                                // before either date is read.
                                if (repository!!.systemStatusService!!.systemStatus!!.startOfDay != null && created.time <= repository!!.systemStatusService!!.systemStatus!!.startOfDay.time) {
                                    (repository!!.orderService as OrderServiceImpl).insertArchieveOrder(
                                        ucretliBirun
                                    )
                                    // Same skip as the endOfDay branch: an archived order triggers
                                    // no refresh and no observer or push notification.
                                    continue
                                } else {
                                    (repository!!.orderService as OrderServiceImpl).insert(
                                        ucretliBirun,
                                        Constants.DataOperationAction.CLOUD.action
                                    )
                                }
                            }
                        } else {
                            // Orders with no payments are always inserted live, whatever the day
                            // boundaries, and are first recorded as a remote user action using the
                            // order id and the table history id.
                            repository!!.logger!!.remoteUserAction(
                                ucretliBirun.id,
                                "MASA(" + ucretliBirun.tableHistoryId.toString() + ") YENI SIPARIS EKLENDI"
                            )
                            (repository!!.orderService as OrderServiceImpl).insert(
                                ucretliBirun,
                                Constants.DataOperationAction.CLOUD.action
                            )
                        }
                        // Runs for each live-inserted order. When checkForTableState returns an
                        // order, that order is updated locally with the CLOUD action, read back
                        // with its items, edit history and payments, and queued as a cloud UPDATE
                        // operation.
                        val orderToUpdateFromInsert: Order? = repository!!.checkForTableState(ucretliBirun)
                        if (orderToUpdateFromInsert != null) {
                            (repository!!.orderService as OrderServiceImpl).update(
                                orderToUpdateFromInsert,
                                Constants.DataOperationAction.CLOUD.action
                            )
                            // A new CloudDataOperationRepository is created for each order that
                            // needs the follow-up update.
                            val cloudDataOperationRepository = CloudDataOperationRepository()
                            // The reloaded order is required to exist, and the !! throws if
                            // getOrder returns null for the id just updated.
                            val orderToUpdate: Order? = (repository!!.orderService as OrderServiceImpl).getOrder(orderToUpdateFromInsert.id)!!
                            orderToUpdate!!.setOrderItemList(
                                (repository!!.orderService as OrderServiceImpl).getOrderItemListByOrderId(
                                    orderToUpdateFromInsert.id
                                )
                            )
                            orderToUpdate.setEditHistoryList(
                                (repository!!.orderService as OrderServiceImpl).getOrderEditHistoryList(
                                    orderToUpdateFromInsert
                                )
                            )
                            // Payments are read by order id and cast to a List of Order.Payment
                            // before being set on the reloaded order.
                            orderToUpdate.setPaymentList(
                                (repository!!.orderService as OrderServiceImpl).getOrderPaymentList(
                                    orderToUpdateFromInsert.id
                                ) as List<Order.Payment>
                            )

                            // The CloudOperation row is inserted first, with id -1L, the ORDER
                            // table name, the order id, type UPDATE, state WAITING and the current
                            // time. The insert's return value is passed to insertUpdateOrder along
                            // with the fully reloaded order.
                            cloudDataOperationRepository.insertUpdateOrder(
                                orderToUpdate,
                                (repository!!.cloudOperationService as CloudOperationServiceImpl).insert(
                                    CloudOperation(
                                        -1L,
                                        Constants.TableName.ORDER.description,
                                        orderToUpdateFromInsert.id,
                                        Constants.CloudOperationType.UPDATE.code,
                                        Constants.CloudOperationState.WAITING.code,
                                        Date(System.currentTimeMillis()),
                                        System.currentTimeMillis()
                                    )
                                )
                            )
                        }
                        lastSyncDate!!.element
                        // Runs once per live-inserted document with operationType. The AtomicLong
                        // is passed as the same object the caller holds, not as a copy of its
                        // value.
                        this.repository!!.refreshSyncDatenew(
                            syncTimeRef!!.element as AtomicLong,
                            operationType,
                            syncCounter!!.element
                        )
                        // Tells sync observers about the ORDER table after each live insert, using
                        // the listener's syncId.
                        repository!!.notifySyncObservers(syncId, Constants.TableName.ORDER.description)
                        // Looks up the user history of the order's creator. When none is found,
                        // the role-based notifications are skipped, but the flavor-based
                        // notification further down still runs.
                        if ((repository!!.userService as UserServiceImpl).getUserHistoryWithHID(ucretliBirun.userHistoryId) != null) {
                            // Despite its name, this holds the roleCode of the user history, which
                            // is compared against role descriptions below.
                            val username =
                                (repository!!.userService as UserServiceImpl).getUserHistoryWithHID(ucretliBirun.userHistoryId).roleCode

                            // Every order whose creator history is found gets a QUICKORDER_INSERT
                            // event here, before any role or time check. The order is the one read
                            // back from the database.
                            val order = (repository!!.orderService as OrderServiceImpl).getOrder(orderId)
                            repository!!.notifyObservers(
                                order,
                                null,
                                Constants.CloudRequestType.QUICKORDER_INSERT.getCode()
                            )
                            // Waiter and kitchen orders add a second event if
                            // isNotificationTimeout returns false for the sync time with 30000.
                            // Type 3 gets INSERT_TABLE_ORDER, and any other type gets
                            // QUICKORDER_INSERT again, so those observers see it twice.
                            if (username == Constants.RoleCode.WAITER.description || username == Constants.RoleCode.KITCHEN.description) {
                                if (!repository!!.isNotificationTimeout(
                                        (syncTimeRef!!.element as AtomicLong).get(),
                                        30000L
                                    )
                                ) {
                                    if (ucretliBirun.orderType == 3) {
                                        repository!!.notifyObservers(
                                            (repository!!.orderService as OrderServiceImpl).getOrder(
                                                orderId
                                            ), null,
                                            Constants.CloudRequestType.INSERT_TABLE_ORDER.getCode()
                                        )
                                    } else {
                                        repository!!.notifyObservers(
                                            (repository!!.orderService as OrderServiceImpl).getOrder(
                                                orderId
                                            ), null,
                                            Constants.CloudRequestType.QUICKORDER_INSERT.getCode()
                                        )
                                    }
                                }
                            } else if (ucretliBirun.localIPAddress == "Online Cahs Table order" || ucretliBirun.localIPAddress == "Online Cahs Paket order" || ucretliBirun.localIPAddress == "Online order") {
                                // Reached only for other roles whose localIPAddress exactly
                                // matches one of the three fixed strings. These follow the same
                                // 30000 check and the same type 3 choice as waiter and kitchen
                                // orders.
                                if (!repository!!.isNotificationTimeout(
                                        (syncTimeRef!!.element as AtomicLong).get(),
                                        30000L
                                    )
                                ) {
                                    if (ucretliBirun.orderType == 3) {
                                        repository!!.notifyObservers(
                                            (repository!!.orderService as OrderServiceImpl).getOrder(
                                                orderId
                                            ), null,
                                            Constants.CloudRequestType.INSERT_TABLE_ORDER.getCode()
                                        )
                                    } else {
                                        repository!!.notifyObservers(
                                            (repository!!.orderService as OrderServiceImpl).getOrder(
                                                orderId
                                            ), null,
                                            Constants.CloudRequestType.QUICKORDER_INSERT.getCode()
                                        )
                                    }
                                }
                            }
                        }
                        // Push notification uses a separate check with 900000 against the same
                        // sync time. It runs whether or not a user history was found.
                        if (!repository!!.isNotificationTimeout(
                                (syncTimeRef!!.element as AtomicLong).get(),
                                900000L
                            )
                        ) {
                            // The first branch runs only when none of the four flavor descriptions
                            // equals "buposPlay". Otherwise only order types 4, 6, 2 and 3 produce
                            // anything, and any other type gets no push notification.
                            if (Constants.FlavorType.REPOS.description != "buposPlay" &&
                                Constants.FlavorType.REPOS_PLAY_STORE.description != "buposPlay" &&
                                Constants.FlavorType.BUPOS.description != "buposPlay" &&
                                Constants.FlavorType.BUPOS_PLAY_STORE.description != "buposPlay"
                            ) {
                                // Notification is created with syncType, followed by a warning to
                                // observers and a kitchen QUICKORDER_INSERT event that has no
                                // previous order.
                                PushOrderNotificationManager.getInstance(repository!!.context).createNotification(ucretliBirun, syncType)
                                repository!!.notifyObserverNotificationWarn()
                                repository!!.notifyObserversKitchen(
                                    ucretliBirun, null,
                                    Constants.CloudRequestType.QUICKORDER_INSERT.getCode()
                                )
                            } else if (ucretliBirun.orderType == 4) {
                                // Type 4 notifies activity observers through the static method. A
                                // system notification is created only while
                                // AppData.isActivityActive is false.
                                CloudDataSyncRepository.notifySyncActivityObservers("newonlineorder")
                                if (!AppData.isActivityActive) {
                                    repository!!.createnNotification("Online_Order", "")
                                }
                            } else if (ucretliBirun.orderType == 6) {
                                // Type 6 mirrors type 4 with its own event text and notification
                                // name.
                                CloudDataSyncRepository.notifySyncActivityObservers("newonlinecashorder")
                                if (!AppData.isActivityActive) {
                                    repository!!.createnNotification("Online_Cash_Order", "")
                                }
                            } else if (ucretliBirun.orderType == 2 || ucretliBirun.orderType == 3) {
                                // Types 2 and 3 get a push notification and a warning, but no
                                // kitchen event, unlike the first branch.
                                PushOrderNotificationManager.getInstance(repository!!.context).createNotification(ucretliBirun, syncType)
                                repository!!.notifyObserverNotificationWarn()
                            }
                        }
                    }
                } else {
                    // Already stored locally, so no document is parsed and the snapshot may even
                    // be null. Only the sync date is refreshed, once for the whole snapshot, with
                    // operationType.
                    lastSyncDate!!.element
                    this.repository!!.refreshSyncDatenew(
                        syncTimeRef!!.element as AtomicLong,
                        operationType,
                        syncCounter!!.element
                    )
                }
            }

            else -> {
                // ORDER START and ORDER END bracket the whole update pass. Per-document steps log
                // ORDER INIT and ORDER UPDATE in between.
                repository!!.log!!.info("ORDER START")
                // Update path: each document is matched to a local order by its id, and documents
                // with no local match only refresh the sync date.
                for (queryDocumentSnapshot in documentSnapshots!!) {
                    repository!!.log!!.info("ORDER INIT")
                    val orderItemList: MutableList<Order.OrderItem> = ArrayList()
                    val paymentList: MutableList<Order.Payment> = ArrayList()
                    val editHistoryList: MutableList<Order.EditHistory?> =
                        ArrayList<Order.EditHistory?>()
                    val orderMapData = queryDocumentSnapshot!!.getData()
                    // A missing or non-numeric id throws NumberFormatException here, before the
                    // existence check.
                    val newOrder =
                        (repository!!.orderService as OrderServiceImpl).getOrder(orderMapData!!["id"].toString().toLong())

                    // newOrder is read before the update below runs. It then reloads its item list
                    // from the database and is passed as the second argument of the update
                    // notifications.
                    if (newOrder != null) {
                        // From here the parsing uses the same keys, nullability and scaling as the
                        // insert path. A change to a key or to the division by 100 has to be made
                        // in both places to keep inserts and updates consistent.
                        val orderItemMapListData =
                            orderMapData!!["orderItemList"] as ArrayList<*>?
                        val paymentMapListData = orderMapData!!["paymentList"] as ArrayList<*>?
                        val editHistoryListData = orderMapData!!["editHistoryList"] as ArrayList<*>?
                        newOrder.orderItemList = (repository!!.orderService as OrderServiceImpl).getOrderItemListByOrderId(
                            newOrder.id
                        )

                        //////////////////////  ORDER TABLE ELEMANLARI ATANIYOR /////////////////////////////////////////
                        for (mapOI in orderItemMapListData!!) {
                            val orderItemMap = mapOI as Map<String, Any?>
                            var completed: Date? = null
                            if (orderItemMap!!["completed"] != null) {
                                completed = (orderItemMap["completed"] as Timestamp).toDate()
                            }
                            val ikram = (orderItemMap["ikram"].toString()).toInt()
                            val itemId = orderItemMap["itemId"].toString().toLong()
                            val itemHistoryId = orderItemMap["itemHistoryId"].toString().toLong()
                            val orderItemOrderId = orderItemMap["orderId"].toString().toLong()
                            val orderItemOrderItemId = orderItemMap["orderItemId"].toString().toLong()
                            val paidQuantity = (orderItemMap["paidQuantity"].toString()).toInt()
                            val position = (orderItemMap["position"].toString()).toInt()
                            val printable = (orderItemMap["printable"].toString()).toInt()
                            // Optional, as in the insert path: absent means null.
                            val productOrigin = if (orderItemMap["productOrigin"] != null) orderItemMap["productOrigin"].toString() else null
                            val profit = (java.lang.Double.valueOf(orderItemMap["profit"].toString()))
                            val quantity = (orderItemMap["quantity"].toString()).toInt()
                            val readyQuantity =
                                (orderItemMap["readyQuantity"].toString()).toInt()
                            val type = (orderItemMap["type"].toString()).toInt()
                            val zayi = (orderItemMap["zayi"].toString()).toInt()
                            val orderItemOptionList: MutableList<Order.OrderItem.OrderItemOption> =
                                ArrayList<Order.OrderItem.OrderItemOption>()
                            if (orderItemMap["orderItemOptionList"] != null) {
                                // Options again get id -1L, with parent order and item ids taken
                                // from the enclosing item map.
                                for (mapOIO in orderItemMap["orderItemOptionList"] as ArrayList<*>) {
                                    val orderItemOptionMap = mapOIO as Map<String, Any?>
                                    val OIOPosition = (orderItemOptionMap!!["position"].toString()).toInt()
                                    val priceable = (orderItemOptionMap!!["priceable"].toString()).toInt()
                                    val propItemId = orderItemOptionMap["propItemId"].toString().toLong()
                                    val propItemName = orderItemOptionMap["propItemName"].toString()
                                    val propName = orderItemOptionMap["propName"].toString()
                                    val propPrice = (java.lang.Double.valueOf(orderItemOptionMap["propPrice"].toString()))
                                    val propQuantity = (orderItemOptionMap["propQuantity"].toString()).toInt()
                                    val propType = (orderItemOptionMap["propType"].toString()).toInt()
                                    orderItemOptionList.add(
                                        Order.OrderItem.OrderItemOptionBuilder()
                                            .id(-1L)
                                            .orderId(
                                                orderItemOrderId)
                                            .orderItemId(orderItemOrderItemId)
                                            .propName(
                                                propName)
                                            .propQuantity(
                                                propQuantity)
                                            .priceable(priceable)
                                            .propPrice(propPrice)
                                            .position(OIOPosition)
                                            .propType(propType)
                                            .propItemId(
                                                propItemId)
                                            .propItemName(propItemName)
                                            .build())
                                }
                            }
                            val orderItemProductList: MutableList<Order.OrderItem.OrderItemProduct> =
                                ArrayList<Order.OrderItem.OrderItemProduct>()
                            if (orderItemMap["orderItemProductList"] != null) {
                                // Products again get id -1L, with mealHistoryId read into the
                                // variable named MealObjectId.
                                for (mapOIO in orderItemMap["orderItemProductList"] as ArrayList<*>) {
                                    val orderItemProductMap = mapOIO as Map<String, Any?>
                                    val OrderItemProductMealId = orderItemProductMap!!["mealId"].toString().toLong()
                                    val OrderItemProductPosition = (orderItemProductMap!!["position"].toString()).toInt()
                                    val OrderItemProductPropType = (orderItemProductMap!!["propType"].toString()).toInt()
                                    val OrderItemProductPropItemId = orderItemProductMap!!["propItemId"].toString()
                                        .toLong()
                                    val OrderItemProductExtraPrice = (java.lang.Double.valueOf(orderItemProductMap!!["extraPrice"].toString()))
                                    val OrderItemProductMealObjectId = orderItemProductMap!!["mealHistoryId"].toString()
                                        .toLong()
                                    val OrderItemProductPropItemName = orderItemProductMap!!["propItemName"].toString()

                                    orderItemProductList.add(Order.OrderItem.OrderItemProductBuilder()
                                        .id(-1L)
                                        .orderId(
                                            orderItemOrderId)
                                        .orderItemId(
                                            orderItemOrderItemId)
                                        .mealId(
                                            OrderItemProductMealId)
                                        .position(
                                            OrderItemProductPosition)
                                        .propType(
                                            OrderItemProductPropType)
                                        .propItemId(
                                            OrderItemProductPropItemId)
                                        .extraPrice(
                                            OrderItemProductExtraPrice)
                                        .mealHistoryId(
                                            OrderItemProductMealObjectId)
                                        .propItemName(OrderItemProductPropItemName)
                                        .build())
                                }
                            }
                            orderItemList.add(Order.OrderItemBuilder()
                                .orderId(
                                    orderItemOrderId)
                                .orderItemId(orderItemOrderItemId)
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
                                .orderItemOptionList(orderItemOptionList)
                                .orderItemProductList(orderItemProductList)
                                .build())
                        }
                        // Payment amounts are divided by 100 here too, so 1250 becomes 12.5.
                        for (mapP in paymentMapListData!!) {
                            val paymentMap = mapP as Map<String, Any?>
                            val orderItemOrderId = paymentMap!!["id"].toString().toLong()
                            val amount = (java.lang.Double.valueOf(paymentMap!!["amount"].toString())).toDouble() / 100
                            val paymentTypeCode = paymentMap["paymentTypeCode"].toString().toLong()
                            val userName = paymentMap["userName"].toString()
                            val paymentOrderId = paymentMap["orderId"].toString().toLong()
                            paymentList.add(Order.PaymentBuilder()
                                .id(orderItemOrderId)
                                .orderId(paymentOrderId)
                                .paymentTypeCode(paymentTypeCode)
                                .amount(amount)
                                .userName(userName)
                                .build())
                        }

                        // Edit history entries parsed here are attached to the updated order. The
                        // rows already stored for this order are deleted just before the update
                        // call.
                        for (mapEH in editHistoryListData!!) {
                            val editHistoryMap = mapEH as Map<String, Any?>
                            val userHistoryId = editHistoryMap!!["userHistoryId"].toString().toLong()
                            val actionId = (editHistoryMap!!["actionId"].toString()).toInt()
                            val detailCode = (editHistoryMap!!["detailCode"].toString()).toInt()
                            val id = editHistoryMap!!["id"].toString().toLong()
                            val editHistoryOrderId = editHistoryMap!!["orderId"].toString().toLong()
                            val completed = (editHistoryMap["completed"] as Timestamp).toDate()
                            editHistoryList.add(Order.EditHistoryBuilder()
                                .id(id)
                                .actionId(actionId)
                                .completed(completed)
                                .detailCode(detailCode)
                                .userHistoryId(
                                    userHistoryId)
                                .orderId(
                                    editHistoryOrderId)
                                .build())
                        }
                        // The same id used for the lookup above is parsed again for the builder
                        // and for the SQL delete.
                        val orderId = orderMapData!!["id"].toString()
                            .toLong()
                        val userHistoryId = orderMapData!!["userHistoryId"].toString()
                            .toLong()
                        val created = (orderMapData!!["created"] as Timestamp).toDate()
                        val completed = (orderMapData!!["completed"] as Timestamp).toDate()
                        var localIPAddress: String? = null
                        if (orderMapData!!["localIPAddress"] != null) {
                            localIPAddress = orderMapData!!["localIPAddress"].toString()
                        }
                        var orderNote: String? = null
                        if (orderMapData!!["orderNote"] != null) {
                            orderNote = orderMapData!!["orderNote"].toString()
                        }
                        val orderState = (orderMapData!!["orderState"].toString()).toInt()
                        // The same division by 100 applies to totalAmount, discount amount and tax
                        // amount on this path.
                        val totalAmount = (java.lang.Double.valueOf(orderMapData!!["totalAmount"].toString())).toDouble() / 100
                        var discount: Order.Discount? = null
                        if (orderMapData!!["discount"] != null) {
                            val discountMapData = orderMapData!!["discount"] as HashMap<String, Any>
                            if (discountMapData["amount"] != null && discountMapData["percentage"] != null && discountMapData["reference"] != null) {
                                val amountDiscount = (java.lang.Double.valueOf(discountMapData["amount"].toString())).toDouble() / 100
                                val percentageDiscount = (java.lang.Double.valueOf(discountMapData["percentage"].toString())).toDouble()
                                val refetence = discountMapData["reference"].toString()
                                discount = Order.DiscountBuilder()
                                    .amount(amountDiscount)
                                    .percentage(percentageDiscount)
                                    .reference(refetence)
                                    .build()
                            }
                        }

                        var tax: Order.Tax? = null
                        if (orderMapData!!["tax"] != null) {
                            val taxMapData = orderMapData!!["tax"] as HashMap<String, Any>
                            if (taxMapData["amount"] != null && taxMapData["percentage"] != null && taxMapData["taxName"] != null) {
                                val amountTax = (java.lang.Double.valueOf(taxMapData["amount"].toString())).toDouble() / 100
                                val percentageTax = (java.lang.Double.valueOf(taxMapData["percentage"].toString())).toDouble()
                                val taxName = taxMapData["taxName"].toString()
                                tax = Order.TaxBuilder()
                                    .amount(amountTax)
                                    .percentage(percentageTax)
                                    .taxName(taxName)
                                    .build()
                            }
                        }
                        val orderType = (orderMapData!!["orderType"].toString()).toInt()
                        val personCount =
                            (orderMapData!!["personCount"].toString()).toInt()
                        val tableObjectId = (orderMapData!!["tableHistoryId"].toString()).toLong()
                        val profit = (java.lang.Double.valueOf(orderMapData!!["profit"].toString())).toDouble()
                        var deliveryTime: Date? = null
                        if (orderMapData!!["deliveryTime"] != null) {
                            deliveryTime = (orderMapData!!["deliveryTime"] as Timestamp).toDate()
                        }
                        // Action UPDATE marks this object for the service update call that
                        // follows.
                        val ucretliBirun: Order = OrderBuilder()
                            .id(orderId)
                            .userHistoryId(userHistoryId)
                            .created(created)
                            .completed(completed)
                            .localIPAddress(
                                localIPAddress)
                            .orderNote(orderNote)
                            .orderState(orderState)
                            .totalAmount(totalAmount)
                            .orderType(orderType)
                            .personCount(personCount)
                            .tableHistoryId(
                                tableObjectId)
                            .profit(profit)
                            .deliveryTime(
                                deliveryTime)
                            .discount(discount)
                            .tax(tax)
                            .paymentList(paymentList)
                            .editHistoryList(editHistoryList)
                            .orderItemList(orderItemList)
                            .action(Constants.Action.UPDATE)
                            .build()

                        // Every matched order is recorded as a remote user action with its id and
                        // table history id before any database change.
                        repository!!.logger!!.remoteUserAction(
                            ucretliBirun.id,
                            "MASA(" + ucretliBirun.tableHistoryId.toString() + ") SIPARIS GUNCELLENDI"
                        )
                        // Old edit history rows of this order are removed before the update
                        (repository!!.orderService as OrderServiceImpl).orderDao as OrderDaoImpl
                        // Opens the shared database helper directly, bypassing the order DAO, for
                        // a single delete in its own transaction.
                        val writableDatabase: SQLiteDatabase = AppData.dbHelper.writableDatabase
                        writableDatabase.beginTransaction()
                        try {
                            // orderId is a Long, so only digits reach the SQL text; for example,
                            // 42 gives DELETE FROM ORDER_EDIT_HISTORY WHERE ORDER_ID = 42.
                            writableDatabase.execSQL("DELETE FROM ORDER_EDIT_HISTORY WHERE ORDER_ID = " + orderId)
                            // This transaction commits on its own, before and apart from the
                            // update call that follows.
                            writableDatabase.setTransactionSuccessful()
                        } catch (e: Throwable) {
                            OrderDaoImpl.log.error("db error. clearOldEditHistory: " + Util.getErrorMsg(e))
                            // The error is logged and rethrown. Because success was not marked,
                            // endTransaction rolls the delete back, and the exception ends invoke
                            // for this and all later documents.
                            throw e
                        } finally {
                            // Runs on both success and failure. The delete commits only when
                            // setTransactionSuccessful was reached.
                            writableDatabase.endTransaction()
                        }
                        (repository!!.orderService as OrderServiceImpl).update(
                            ucretliBirun,
                            Constants.DataOperationAction.CLOUD.action
                        )
                        // Logged only after the service update returns.
                        repository!!.log!!.info("ORDER UPDATE")
                        // Kitchen flavor check: these notifications apply only when the KITCHEN
                        // description equals "buposPlay". The check against the sync time uses
                        // 900000.
                        if (
                            Constants.FlavorType.KITCHEN.description == "buposPlay"
                        ) {
                            if (!repository!!.isNotificationTimeout(
                                    (syncTimeRef!!.element as AtomicLong).get(),
                                    900000L
                                )
                            ) {
                                // The warning is sent whenever the check passes, even for orders
                                // whose state is ORDER_COMPLETED.
                                repository!!.notifyObserverNotificationWarn()
                                // A completed order gets no push notification and no kitchen
                                // event. Any other state gets both, with newOrder as the previous
                                // order.
                                if (ucretliBirun.orderState != Constants.OrderState.ORDER_COMPLETED.code) {

                                    // The update path passes operationType to createNotification,
                                    // while the insert path passes syncType.
                                    PushOrderNotificationManager.getInstance(repository!!.context).createNotification(ucretliBirun, operationType)
                                    Log.d("OrderDebug", "order bulundu: id=" + ucretliBirun.id + ", type=" + ucretliBirun.orderType);
                                    Log.d("OrderDebug", "operationType = " + operationType);
                                    repository!!.notifyObserversKitchen(ucretliBirun, newOrder, Constants.CloudRequestType.UPDATE_TABLE_ORDER.getCode())
                                }
                                else {
                                    Log.d("OrderDebug", "Sipari\u015f tamamlanm\u0131\u015f, mutfa\u011fa bildirim g\u00f6nderilmedi. id=" + ucretliBirun.id,);
                                }
                            }
                        } else {
                            // For other flavors, the push notification and warning depend only on
                            // the check with 3600000, with no check on order state.
                            if (!repository!!.isNotificationTimeout((syncTimeRef!!.element as AtomicLong).get(), 3600000L)) {
                                PushOrderNotificationManager.getInstance(repository!!.context).createNotification(
                                    ucretliBirun,
                                    operationType
                                )
                                repository!!.notifyObserverNotificationWarn()
                            }
                        }

                        lastSyncDate!!.element
                        // Refreshed once per matched document, using syncType, before the edit
                        // history decides which observer event to send.
                        this.repository!!.refreshSyncDatenew(
                            syncTimeRef!!.element as AtomicLong,
                            syncType,
                            syncCounter!!.element
                        )
                        // Sync observers are told about the ORDER table for each matched document,
                        // before the edit history is read.
                        repository!!.notifySyncObservers(
                            syncId,
                            Constants.TableName.ORDER.description
                        )
                        // The last edit history entry decides which event is sent
                        val editHistories =
                            (repository!!.orderService as OrderServiceImpl).getOrderEditHistoryList(
                                ucretliBirun
                            )
                        // The list is read back through the service after the update and the
                        // delete above. An empty list falls to the plain update event at the end.
                        if (editHistories.size > 0) {
                            // The cast keeps the element nullable, and a null last element takes
                            // the plain update event without any role check.
                            val orderEditHistory: Order.EditHistory? = editHistories[editHistories.size - 1] as Order.EditHistory?
                            if (orderEditHistory != null) {
                                // When no user history matches the last entry's userHistoryId, no
                                // observer event is sent for this order.
                                if ((repository!!.userService as UserServiceImpl).getUserHistoryWithHID(orderEditHistory.userHistoryId) != null) {
                                    if ((repository!!.userService as UserServiceImpl).getUserHistoryWithHID(orderEditHistory.userHistoryId).roleCode == Constants.RoleCode.WAITER.description) {
                                        // A waiter edit outside the 60000 check sends nothing at
                                        // all, not even the plain update event.
                                        if (!repository!!.isNotificationTimeout(
                                                (syncTimeRef!!.element as AtomicLong).get(),
                                                60000L
                                            )
                                        ) {
                                            // A waiter's last action decides the event.
                                            // ORDER_COMPLETED sends PAYMENT and ASK_BILL sends
                                            // REQUESTEDPAYMENT, and each ends the iteration so the
                                            // type-based update event is not also sent.
                                            if (orderEditHistory.detailCode == Constants.OrderDetailCode.ORDER_COMPLETED.code) {
                                                repository!!.notifyObservers(
                                                    (repository!!.orderService as OrderServiceImpl).getOrder(
                                                        orderId
                                                    ), null,
                                                    Constants.CloudRequestType.PAYMENT.getCode()
                                                )
                                                continue
                                            }
                                            else if (orderEditHistory.detailCode == Constants.OrderDetailCode.ASK_BILL.code) {
                                                repository!!.notifyObservers(
                                                    (repository!!.orderService as OrderServiceImpl).getOrder(
                                                        orderId
                                                    ), null,
                                                    Constants.CloudRequestType.REQUESTEDPAYMENT.getCode()
                                                )
                                                continue
                                            }
                                            // A waiter edit that is neither completion nor a bill
                                            // request falls through here. Type 3 orders get
                                            // UPDATE_TABLE_ORDER, and any other type gets
                                            // QUICKORDER_UPDATE, both with newOrder as the
                                            // previous order.
                                            if (ucretliBirun.orderType == 3) {
                                                repository!!.notifyObservers(
                                                    (repository!!.orderService as OrderServiceImpl).getOrder(
                                                        orderId
                                                    ), newOrder,
                                                    Constants.CloudRequestType.UPDATE_TABLE_ORDER.code
                                                )
                                            } else {
                                                repository!!.notifyObservers(
                                                    (repository!!.orderService as OrderServiceImpl).getOrder(
                                                        orderId
                                                    ), newOrder,
                                                    Constants.CloudRequestType.QUICKORDER_UPDATE.getCode()
                                                )
                                            }
                                        }
                                    } else {
                                        // Non-waiter edits produce an event only for orders whose
                                        // localIPAddress exactly matches one of the three fixed
                                        // strings. Any other order ends the iteration with no
                                        // event.
                                        if (!(ucretliBirun.localIPAddress == "Online Cahs Table order" || ucretliBirun.localIPAddress == "Online Cahs Paket order" || ucretliBirun.localIPAddress == "Online order")) {
                                            continue
                                        }
                                        // Online orders also need isNotificationTimeout to return
                                        // false with 30000; otherwise the iteration ends without
                                        // an event.
                                        if (repository!!.isNotificationTimeout(
                                                (syncTimeRef!!.element as AtomicLong).get(),
                                                30000L
                                            )
                                        ) {
                                            continue
                                        }
                                        // The same type 3 choice as the waiter path, with newOrder
                                        // passed as the previous order.
                                        if (ucretliBirun.orderType == 3) {
                                            repository!!.notifyObservers(
                                                (repository!!.orderService as OrderServiceImpl).getOrder(
                                                    orderId
                                                ), newOrder,
                                                Constants.CloudRequestType.UPDATE_TABLE_ORDER.code
                                            )
                                        } else {
                                            repository!!.notifyObservers(
                                                (repository!!.orderService as OrderServiceImpl).getOrder(
                                                    orderId
                                                ), newOrder,
                                                Constants.CloudRequestType.QUICKORDER_UPDATE.getCode()
                                            )
                                        }

                                    }
                                }
                            } else {
                                // A null last entry sends the type-based update event directly,
                                // with no role or time check.
                                if (ucretliBirun.orderType == 3) {
                                    repository!!.notifyObservers(
                                        (repository!!.orderService as OrderServiceImpl).getOrder(orderId),
                                        newOrder,
                                        Constants.CloudRequestType.UPDATE_TABLE_ORDER.code
                                    )
                                } else {
                                    repository!!.notifyObservers(
                                        (repository!!.orderService as OrderServiceImpl).getOrder(
                                            orderId
                                        ), newOrder,
                                        Constants.CloudRequestType.QUICKORDER_UPDATE.getCode()
                                    )
                                }
                            }
                        } else {
                            // With no edit history stored, the same type-based update event is
                            // sent unconditionally.
                            if (ucretliBirun.orderType == 3) {
                                repository!!.notifyObservers(
                                    (repository!!.orderService as OrderServiceImpl).getOrder(
                                        orderId
                                    ), newOrder,
                                    Constants.CloudRequestType.UPDATE_TABLE_ORDER.code
                                )
                            } else {
                                repository!!.notifyObservers(
                                    (repository!!.orderService as OrderServiceImpl).getOrder(
                                        orderId
                                    ), newOrder,
                                    Constants.CloudRequestType.QUICKORDER_UPDATE.getCode()
                                )
                            }
                        }
                    } else {
                        // A document whose id has no local order is not inserted here; only the
                        // sync date is refreshed with syncType, once per such document.
                        lastSyncDate!!.element
                        this.repository!!.refreshSyncDatenew(
                            syncTimeRef!!.element as AtomicLong,
                            syncType,
                            syncCounter!!.element
                        )
                    }
                }
                // Logged after the loop finishes. An exception from any document skips this line.
                repository!!.log!!.info("ORDER END")
            }
        }
        /////// ORDER SNAPSHOTLISTENER SONU
    }
}
