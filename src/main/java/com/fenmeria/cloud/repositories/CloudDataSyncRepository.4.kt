package com.fenmeria.cloud.repositories

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.services.CloudDevicesSyncAndStatusServiceImp
import com.fenmeria.cloud.services.CloudOperationsFirebaseSyncServiceImp
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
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
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.services.OrderService
import com.fenmeria.services.PropertyService
import com.fenmeria.services.TableService
import com.fenmeria.util.DeviceUtils
import java.util.Date
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Merges two orders that ended up on the same table into one order, using the local table state to
 * find the second order.
 */
class CloudDataSyncRepository {

    val log: Logger = LoggerFactory.getLogger(this.javaClass)
    /**
     * Each service is read once, when the object is built, and component!! throws if the
     * application component is not ready yet.
     */
    val tableService: TableService = AppData.mainApplication.component!!.tableService
    val orderService: OrderService = AppData.mainApplication.component!!.orderService
    lateinit var propertyService: PropertyService
    val mealService: MealService = AppData.mainApplication.component!!.mealService
    val menuService: MenuService = AppData.mainApplication.component!!.menuService

    // Merges an incoming order into the order already open on its table and rebuilds the
    // merged items, edit history and totals. Returns null when there is nothing to merge.
    fun checkForTableState(ordernewontable: Order): Order? {
        // Both -1 and 0 mean the order has no table history, so such orders are never merged.
        if (ordernewontable.tableHistoryId != -1L && ordernewontable.tableHistoryId != 0L) {
            // An unknown table history id also ends in a null result.
            if (tableService.getTableHistoryWithHID(ordernewontable.tableHistoryId) != null) {
                val orderNewonLocal: Order?
                val checkTable =
                    tableService.getTable(tableService.getTableHistoryWithHID(ordernewontable.tableHistoryId).tableId)
                log.info("CloudDataSyncRepository -> checkForTableState ordernewontable(cloud) Order ID > " + ordernewontable.id)
                log.info("CloudDataSyncRepository -> checkForTableState ordernewontable(cloud) History_ID > " + ordernewontable.tableHistoryId)
                log.info("CloudDataSyncRepository -> checkForTableState checkTable(local table) : > " + checkTable)
                // A merge happens only when the table already points at another order (-1 means
                // none) and the incoming order is not completed.
                if (checkTable != null && checkTable.orderId != -1L && checkTable.orderId != ordernewontable.id
                    && ordernewontable.orderState != Constants.OrderState.ORDER_COMPLETED.code
                ) {
                    // The order fetched by id gets its item list loaded separately, because the
                    // merge reads orderItemList.
                    orderNewonLocal = orderService.getOrder(checkTable.orderId)
                    if (orderNewonLocal != null) {
                        orderNewonLocal.orderItemList =
                            orderService.getOrderItemListByOrderId(orderNewonLocal.id)

                        val oldOrder: Order
                        val newOrder: Order
                        // The order with the larger id is taken as the newer one. The older order
                        // keeps its id and history, and the newer one is deleted further down.
                        if (orderNewonLocal.id > ordernewontable.id) {
                            oldOrder = ordernewontable
                            newOrder = orderNewonLocal
                        } else {
                            oldOrder = orderNewonLocal
                            newOrder = ordernewontable
                        }
                        // The older order's edit history is kept, and one ORDER_ADDED entry is
                        // appended to it below.
                        val oldOrderEditHistoryList =
                            orderService.getOrderEditHistoryList(oldOrder)

                        val created: Date
                        val nowDate = Date(System.currentTimeMillis())

                        // If the older order has no creation date, the time of the merge is used
                        // instead.
                        if (null == oldOrder.created) {
                            created = nowDate
                        } else {
                            created = oldOrder.created
                        }

                        var total = 0.0
                        val orderCartOldOrderList = createOrderCartItemListFromOldOrder(oldOrder)
                        // Items of the older order are merged into this list in place. It then
                        // holds the merged cart that the items, totals and positions below are
                        // built from.
                        val orderCartNewOrderList = createOrderCartItemListFromOldOrder(newOrder)
                        var isExistIt: Boolean
                        // Each item of the older order is added onto a matching item of the newer order,
                        // or put at the front of the newer order when none matches
                        for (nn in orderCartOldOrderList) {
                            isExistIt = false
                            for (mm in orderCartNewOrderList) {
                                // Type 1 is a meal and type 0 is a menu. A meal is compared only
                                // with meals and a menu only with menus.
                                if (nn.orderProduct.type == 1) {
                                    val meal = nn.orderProduct.`object` as Meal
                                    if (mm.orderProduct.type == 1) {
                                        if (meal.id == (mm.orderProduct.`object` as Meal).id) {
                                            val options1 = nn.orderContentDetail.contentItems
                                            val options2 = mm.orderContentDetail.contentItems
                                            // If either side has no content list, the items never
                                            // match, and the older item is added as a separate
                                            // line.
                                            if (null != options1 && null != options2) {
                                                var exist = true
                                                // Two empty lists count as equal here. When the
                                                // sizes differ, the per-id tallies add up to the
                                                // size difference, so they can never all be zero.
                                                // For example, ids [a, a, b] against [a, b] leave a
                                                // at 1. Meals with different content counts are
                                                // therefore never merged.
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
                                                if (exist) {
                                                    // The first content item with the same id decides for each item
                                                    for (item1 in nn.orderContentDetail.contentItems) {
                                                        for (item2 in mm.orderContentDetail.contentItems) {
                                                            if (item1.itemId == item2.itemId) {
                                                                // Every item1 that finds a partner with the same id
                                                                // overwrites exist, so only the last such item1
                                                                // decides. Within one item1, a later item2 with the
                                                                // same id can still turn the result to true.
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

                                                if (exist) {
                                                    // Quantities and totals are added onto the newer
                                                    // order's item, and that item's unit prices are
                                                    // kept.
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
                                    val menu = nn.orderProduct.`object` as Menu
                                    if (mm.orderProduct.type == 0) {
                                        if (menu.id == (mm.orderProduct.`object` as Menu).id) {
                                            val options =
                                                nn.orderContentDetail.contentItems
                                            val options2 =
                                                mm.orderContentDetail.contentItems
                                            if (null != options && null != options2) {
                                                // Unlike the meal path, a menu with an empty content
                                                // list on either side never merges.
                                                if (options.size != 0 && options2.size != 0) {
                                                    // Both sides must hold the same ids the same number
                                                    // of times, in any order. For example, [x, y]
                                                    // matches [y, x], but [x, x] does not match [x, y].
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
                                                        for (item1 in nn.orderContentDetail.contentItems) {
                                                            for (item2 in mm.orderContentDetail.contentItems) {
                                                                if (item1.itemId == item2.itemId) {
                                                                    // Only item1's content products are checked for
                                                                    // emptiness. If item1 has none, the products of
                                                                    // item2 are not looked at.
                                                                    if (item1.contentProducts.size != 0) {
                                                                        isContentProductSame = true
                                                                        val contentProduct1 =
                                                                            item1.contentProducts
                                                                        val contentProduct2 =
                                                                            item2.contentProducts
                                                                        if (null != contentProduct1 && null != contentProduct2) {

                                                                            if (contentProduct1.size != 0 && contentProduct2.size != 0) {
                                                                                // Meal ids are compared as counts, so [m1, m2]
                                                                                // matches [m2, m1] but not [m1, m1].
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
                                                                    // Only the first item2 with the same id is compared
                                                                    // for each item1.
                                                                    break
                                                                }
                                                            }
                                                            // The first content item whose products differ stops
                                                            // the check.
                                                            if (isContentProductSame) continue
                                                            else break
                                                        }
                                                        if (isContentProductSame) {
                                                            var isOptedSame = false
                                                            // The first content item with the same id decides for each item
                                                            for (item1 in nn.orderContentDetail.contentItems) {
                                                                for (item2 in mm.orderContentDetail.contentItems) {
                                                                    if (item1.itemId == item2.itemId) {
                                                                        // An item1 with no options counts as the same
                                                                        // without looking at item2's options. As in the meal
                                                                        // path, each item1 overwrites isOptedSame, so the
                                                                        // last one decides.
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

                            if (!isExistIt) {
                                // Unmatched older items are put at the front, and positions are
                                // renumbered from 0. Because each one is inserted at index 0,
                                // unmatched older items A then B end up in the order [B, A, newer
                                // items...].
                                orderCartNewOrderList.add(0, nn)
                                for (s in orderCartNewOrderList.indices) {
                                    orderCartNewOrderList[s].position = s
                                }
                            }
                        }

                        // The items are rebuilt from the merged cart. The ids -1 mean the rows are
                        // not stored yet.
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
                                                // An option counts as priceable only when its price
                                                // is above zero.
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
                                // A purchase price of 0 gives no profit. Otherwise profit is
                                // (discount price if above 0, else price, minus purchase price)
                                // times quantity. For example, price 10, discount 8, purchase 5
                                // and quantity 2 give (8 - 5) * 2 = 6.
                                profit = if (meal.purchasePrice == 0.0) {
                                    0.0
                                } else {
                                    if (meal.discountPrice > 0) (meal.discountPrice - meal.purchasePrice) * orderCartItem.quantity else (meal.price - meal.purchasePrice) * orderCartItem.quantity
                                }
                                // total collects profit, not sales. It becomes the merged order's
                                // profit.
                                total += profit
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
                                val menu = orderCartItem.orderProduct.`object` as Menu
                                val productOptionList: MutableList<OrderItemOption> =
                                    ArrayList()
                                val orderItemProductList: MutableList<OrderItemProduct> =
                                    ArrayList()
                                var profit = 0.0
                                if (orderCartItem.orderContentDetail.contentItems.size > 0) {
                                    for (propItem in orderCartItem.orderContentDetail.contentItems) {
                                        if (propItem.contentProducts.size > 0) {
                                            // Each meal chosen inside the menu becomes an
                                            // OrderItemProduct row, priced only by its extraPrice.
                                            for (meal in propItem.contentProducts) {

                                                val mealx: Meal = meal.meal

                                                // Menu profit is the sum over the meals inside it,
                                                // using the same formula as a single meal. Meals
                                                // with a purchase price of 0 add nothing, and the
                                                // menu's own price is not used.
                                                if (((mealx.purchasePrice != 0.0))) {
                                                    profit += if (mealx.discountPrice > 0) (mealx.discountPrice - mealx.purchasePrice) * orderCartItem.quantity else (mealx.price - mealx.purchasePrice) * orderCartItem.quantity
                                                }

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

                        // The total is worked out again from the merged cart. It uses the unit
                        // discount price when the line has a discount total above 0, and the unit
                        // price otherwise. For example, unit price 12, option price 2 and main
                        // quantity 3 give (12 + 2) * 3 = 42.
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
                        oldOrderEditHistoryList.add(orderEditHistoryBuilder)

                        // The merged order keeps the older order's id, user, address, note and
                        // table history. Its state goes back to received, the person count comes
                        // from AppData, and delivery, discount, tax and payments are left null.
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

                        // Only the local database copy of the newer order is deleted. Its items
                        // now live in the merged order that is returned.
                        orderService.deleteOrderOnDb(
                            newOrder.id,
                            Constants.DataOperationAction.LOCALDB.action
                        )
                        // The table is pointed at the surviving older order's id before it is
                        // saved locally.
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
                        // The cast throws if the component is not a DaggerAppComponent, and each
                        // !! below throws if that service is missing. The values read here are not
                        // kept.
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
                        // The merged order is not saved here. Only the delete and the table update
                        // above reach the local database.
                        return orderBuilder
                    }
                }
            }
        }
        // Null covers: no table history, unknown history, a table with no order or with this same
        // order, a completed incoming order, or a local order that cannot be loaded.
        return null
    }
}
