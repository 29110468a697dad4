package com.fenmeria.activity.quickorder

import androidx.fragment.app.FragmentActivity
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Customer
import com.fenmeria.model.Meal
import com.fenmeria.model.Menu
import com.fenmeria.model.Order
import com.fenmeria.model.OrderBuilder
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.StockHistoryModel
import com.fenmeria.services.MealService
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuService
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PocketOrderServiceImpl
import com.fenmeria.services.PropertyService
import com.fenmeria.services.PropertyServiceImpl
import com.fenmeria.services.StockHistoryServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import java.util.ArrayList
import java.util.Date

/**
 * Applies an edit to an existing courier order. It moves meal stock to match the new cart,
 * rebuilds the order items from AppData.ORDER_CART_ITEM_LIST, saves the order locally, refreshes
 * its pocket order and prints it.
 */
class QuickOrderInteractor {
    var userService: UserService? = null
    var orderService: OrderService? = null
    var menuService: MenuService? = null
    var mealService: MealService? = null
    var stockHistoryService: StockHistoryServiceImpl? = null
    var propertyService: PropertyService? = null
    var tableService: TableService? = null
    var pocketOrderService: PocketOrderServiceImpl? = null
    var discountAmount = 0.0

    /**
     * The stock passes read the stored order items through getOrderItemListByOrderId, so they must
     * run before the update below replaces those items; otherwise each edit would be compared
     * against itself.
     */
    fun editCourierOrder(data: OrderData, activity: FragmentActivity) {
        // The services are used through casts to their Impl classes, so they must hold those types
        // here or the casts throw ClassCastException.
        inject()
        var orderItemList = ArrayList<Order.OrderItem>()
        val orderEditHistoryList = ArrayList<Order.EditHistory>()
        var total = 0.0
        // -1 is used as the id of the new edit history rows and as orderItemId on menu products,
        // matching the -1 ids the builders get for new rows.
        val itemId: Long = -1
        val deliveryTime: Date? = null
        // One timestamp is shared by every item, edit history entry and the order itself, so they
        // all carry the same completion time.
        val completed = Date(System.currentTimeMillis())

        // Give stock back for order items that are no longer in the cart
        for (orderItem in (orderService as OrderServiceImpl).getOrderItemListByOrderId(data.getUpdatedOrderId())) {
            // Type 1 marks a single meal; any other type is a menu, whose stock lives on the meals
            // listed in orderItemItemProductList.
            if (orderItem.type == 1) {
                var isOrderAdded = true
                // The item counts as removed only when no meal in the cart has its id.
                for (orderCartItem in AppData.ORDER_CART_ITEM_LIST) {
                    if (Constants.productType.isMEAL(orderCartItem.orderProduct.type)) {
                        val m = orderCartItem.orderProduct
                                .`object` as Meal
                        val meal = (mealService as MealServiceImpl).getMeal(m.id!!)
                        if (meal.id == orderItem.itemId) {
                            isOrderAdded = false
                            break
                        }
                    }
                }
                if (isOrderAdded) {
                    val meal = (mealService as MealServiceImpl).getMeal(orderItem.itemId)
                    if (meal.stockNumber != null) {
                        // With minusStokState set, stock is moved even when it is zero or
                        // negative; without it, only stock above zero is touched.
                        if (AppData.minusStokState) {
                            // Stored quantities are in thousandths. For example, stock 4 with a
                            // stored 2500 gives 4 + 2.5 = 6.5, which is cut to 6.
                            meal.stockNumber = (meal.stockNumber.toInt() + orderItem.quantity / 1000.0).toInt()
                            (mealService as MealServiceImpl).updateStockInfo(meal, Constants.DataOperationAction.LOCALDB.action)

                            if (meal.stockNumber != null) {
                                val mealId = meal.id
                                val stockNumber = meal.stockNumber.toInt()
                                val date = Date(System.currentTimeMillis())
                                // Every stock change is followed by a history row holding the new
                                // stock level.
                                val stockHistory = StockHistoryModel(-1L, mealId, stockNumber, date)
                                stockHistoryService!!.insert(stockHistory, Constants.DataOperationAction.LOCALDB.action)
                            }
                            break
                        } else if (meal.stockNumber.toInt() > 0) {
                            meal.stockNumber = (meal.stockNumber.toInt() + orderItem.quantity / 1000.0).toInt()
                            (mealService as MealServiceImpl).updateStockInfo(meal, Constants.DataOperationAction.LOCALDB.action)

                            if (meal.stockNumber != null) {
                                val mealId = meal.id
                                val stockNumber = meal.stockNumber.toInt()
                                val date = Date(System.currentTimeMillis())
                                val stockHistory = StockHistoryModel(-1L, mealId, stockNumber, date)
                                stockHistoryService!!.insert(stockHistory, Constants.DataOperationAction.LOCALDB.action)
                            }
                            break
                        }
                    }
                }

            } else {
                var isOrderAdded = true
                for (orderCartItem in AppData.ORDER_CART_ITEM_LIST) {
                    if (Constants.productType.isMENU(orderCartItem.orderProduct.type)) {
                        val m = orderCartItem.orderProduct
                                .`object` as Menu
                        for (item in orderCartItem.orderContentDetail.contentItems) {
                            for (product in item.contentProducts) {
                                val meal = (mealService as MealServiceImpl).getMeal(product.meal.id!!)
                                if (meal.id == orderItem.itemId) {
                                    isOrderAdded = false
                                    break
                                }
                            }
                        }
                    }
                }
                if (isOrderAdded) {
                    // Each meal inside the removed menu gets back the menu line's quantity, not a
                    // per-product amount.
                    for (product in orderItem.orderItemProductList) {
                        val meal = (mealService as MealServiceImpl).getMeal(product.mealId)
                        if (meal != null && meal.stockNumber != null) {
                            if (AppData.minusStokState) {
                                meal.stockNumber = (meal.stockNumber.toInt() + orderItem.quantity / 1000.0).toInt()
                                (mealService as MealServiceImpl).updateStockInfo(meal, Constants.DataOperationAction.LOCALDB.action)

                                if (meal.stockNumber != null) {
                                    val mealId = meal.id
                                    val stockNumber = meal.stockNumber.toInt()
                                    val date = Date(System.currentTimeMillis())
                                    val stockHistory = StockHistoryModel(-1L, mealId, stockNumber, date)
                                    stockHistoryService!!.insert(stockHistory, Constants.DataOperationAction.LOCALDB.action)
                                }
                                break
                            } else if (meal.stockNumber.toInt() > 0) {
                                meal.stockNumber = (meal.stockNumber.toInt() + orderItem.quantity / 1000.0).toInt()
                                (mealService as MealServiceImpl).updateStockInfo(meal, Constants.DataOperationAction.LOCALDB.action)

                                if (meal.stockNumber != null) {
                                    val mealId = meal.id
                                    val stockNumber = meal.stockNumber.toInt()
                                    val date = Date(System.currentTimeMillis())
                                    val stockHistory = StockHistoryModel(-1L, mealId, stockNumber, date)
                                    stockHistoryService!!.insert(stockHistory, Constants.DataOperationAction.LOCALDB.action)
                                }
                                break
                            }
                        }
                    }
                }

            }
        }

        // Each cart line becomes one new order item. Stock moves only by the difference from what
        // the stored order already held.
        for (cartItem in AppData.ORDER_CART_ITEM_LIST) {
            if (Constants.productType.isMEAL(cartItem.orderProduct.type)) {// MEAL
                val optionItemList = ArrayList<Order.OrderItem.OrderItemOption>()
                val productItemList = ArrayList<Order.OrderItem.OrderItemProduct>()
                val meal = cartItem.orderProduct.`object` as Meal
                val m = (mealService as MealServiceImpl).getMeal(meal.id!!)
                try {
                    // Set once the stock of an item already in the order has been adjusted
                    var isStockUpdated = false
                    for (orderItem in (orderService as OrderServiceImpl).getOrderItemListByOrderId(data.getUpdatedOrderId())) {
                        if (orderItem.type == 1) {
                            if (m.stockNumber != null) {
                                if (AppData.minusStokState) {
                                    if (m.id == orderItem.itemId) {
                                        // Cart quantity is in units and the stored quantity is in
                                        // thousandths. For example, cart 3 against a stored 5000
                                        // returns 2 to stock, and cart 7 against 5000 takes 2
                                        // more.
                                        if (cartItem.quantity < orderItem.quantity / 1000.0) {
                                            m.stockNumber = (m.stockNumber.toInt() + orderItem.quantity / 1000.0 - cartItem.quantity).toInt()
                                        } else if (cartItem.quantity > orderItem.quantity / 1000.0) {
                                            m.stockNumber = (m.stockNumber.toInt() - (cartItem.quantity - orderItem.quantity / 1000.0)).toInt()
                                        }
                                        (mealService as MealServiceImpl).updateStockInfo(m, Constants.DataOperationAction.LOCALDB.action)
                                        if (m.stockNumber != null) {
                                            val mealId = m.id
                                            val stockNumber = m.stockNumber.toInt()
                                            val date = Date(System.currentTimeMillis())
                                            val stockHistory = StockHistoryModel(-1L, mealId, stockNumber, date)
                                            stockHistoryService!!.insert(stockHistory, Constants.DataOperationAction.LOCALDB.action)
                                        }
                                        isStockUpdated = true
                                        break
                                    }
                                } else if (m.stockNumber.toInt() > 0) {
                                    if (m.id == orderItem.itemId) {
                                        if (cartItem.quantity < orderItem.quantity / 1000.0) {
                                            m.stockNumber = (m.stockNumber.toInt() + orderItem.quantity / 1000.0 - cartItem.quantity).toInt()
                                        } else if (cartItem.quantity > orderItem.quantity / 1000.0) {
                                            m.stockNumber = (m.stockNumber.toInt() - (cartItem.quantity - orderItem.quantity / 1000.0)).toInt()
                                        }
                                        (mealService as MealServiceImpl).updateStockInfo(m, Constants.DataOperationAction.LOCALDB.action)
                                        if (m.stockNumber != null) {

                                            val mealId = m.id
                                            val stockNumber = m.stockNumber.toInt()
                                            val date = Date(System.currentTimeMillis())
                                            val stockHistory = StockHistoryModel(-1L, mealId, stockNumber, date)
                                            stockHistoryService!!.insert(stockHistory, Constants.DataOperationAction.LOCALDB.action)
                                        }
                                        isStockUpdated = true
                                        break
                                    }
                                }
                            }

                        }
                    }

                    // A newly added item takes its whole quantity from stock
                    if (!isStockUpdated && m.stockNumber != null) {
                        if (AppData.minusStokState) {
                            // Fractions of the cart quantity are dropped before subtracting, so
                            // 1.5 takes 1 from stock.
                            m.stockNumber = m.stockNumber.toInt() - cartItem.quantity.toInt()
                            (mealService as MealServiceImpl).updateStockInfo(m, Constants.DataOperationAction.LOCALDB.action)
                            val mealId = m.id
                            val stockInt = m.stockNumber.toInt()
                            val date = Date(System.currentTimeMillis())
                            val stockHistory = StockHistoryModel(-1L, mealId, stockInt, date)
                            stockHistoryService!!.insert(stockHistory, Constants.DataOperationAction.LOCALDB.action)
                        } else if (m.stockNumber.toInt() > 0) {
                            m.stockNumber = m.stockNumber.toInt() - cartItem.quantity.toInt()
                            (mealService as MealServiceImpl).updateStockInfo(m, Constants.DataOperationAction.LOCALDB.action)

                            if (m.stockNumber != null) {
                                val mealId = m.id
                                val stockNumber = m.stockNumber.toInt()
                                val date = Date(System.currentTimeMillis())
                                val stockHistory = StockHistoryModel(-1L, mealId, stockNumber, date)
                                stockHistoryService!!.insert(stockHistory, Constants.DataOperationAction.LOCALDB.action)
                            }
                        }
                    }
                } catch (e: Throwable) {
                    logger.recordException("editCourierOrder", Util.getErrorMsg(e), e)
                }


                if (cartItem.orderContentDetail.contentItems.size > 0) {
                    for (contentItem in cartItem.orderContentDetail.contentItems) {
                        if (contentItem.contentOptions.size > 0) {
                            for (option in contentItem.contentOptions) {
                                // An option is marked priceable (1) only when it carries a price
                                // above zero.
                                var priceable = 0
                                if (option.propPrice > 0) {
                                    priceable = 1
                                }
                                val itemOption = Order.OrderItem.OrderItemOptionBuilder()
                                        .id(-1L).orderItemId(-1L)
                                        .orderId(-1L).propItemId(contentItem.itemId)
                                        .propItemName(
                                                (propertyService as PropertyServiceImpl).getPropItem(contentItem.itemId).name)
                                        .position(cartItem.position).priceable(priceable)
                                        .propName(option.propName).propPrice(option.propPrice)
                                        .propQuantity((cartItem.quantity * 1000).toInt())
                                        .propType(option.propType).build()

                                optionItemList.add(itemOption)// Seçenekleri ekle
                            }
                        }
                    }
                }
                val productNoute = cartItem.productNote

                val printable = m.printable

                var profit = 0.0

                // Profit is zero when no purchase price is set. Otherwise the discount price is
                // used when it is above zero, else the list price. For example, price 20, purchase
                // 12 and quantity 2 give 16.
                profit = if (m.purchasePrice == 0.0) {
                    0.0 // Alış fiyatı sıfırsa kar 0'dır.
                } else {
                    if (m.discountPrice > 0.0) {
                        (m.discountPrice - m.purchasePrice) * cartItem.quantity
                    } else {
                        (m.price - m.purchasePrice) * cartItem.quantity
                    }
                }
                // The order's profit is the sum of the line profits, before the order discount is
                // taken off.
                total += profit
                val itemBuilder = Order.OrderItemBuilder().id(-1L).orderId(-1L)
                        .itemId(m.id).completed(completed).quantity((cartItem.quantity * 1000).toInt())
                        .readyQuantity((cartItem.readyquantity * 1000).toInt()).paidQuantity((cartItem.paidquantity * 1000).toInt())
                        .ikram(cartItem.ikramquantity.toInt() * 1000).zayi(cartItem.zayiquantity.toInt() * 1000).profit(profit)
                        .position(cartItem.position).printable(printable).productOrigin(productNoute)
                        .type(1)
                // Each item points at the meal's latest history id, tying the line to the meal
                // data as it stands at this edit.
                val orderItem = itemBuilder.itemHistoryId((mealService as MealServiceImpl).getMaxMealHistroyId(m.id))
                        .orderItemOptionList(optionItemList)
                        .orderItemProductList(productItemList).build()
                orderItemList.add(orderItem)// Siparişleri ekle

            } else {// MENU
                // A menu line's stock is handled per contained meal, and its profit is summed over
                // those meals.
                val menu = cartItem.orderProduct.`object` as Menu
                val optionItemList = ArrayList<Order.OrderItem.OrderItemOption>()
                val productItemList = ArrayList<Order.OrderItem.OrderItemProduct>()
                var profit = 0.0
                if (cartItem.orderContentDetail.contentItems.size > 0) {
                    for (contentItem in cartItem.orderContentDetail.contentItems) {
                        if (contentItem.contentProducts.size > 0) {
                            for (product in contentItem.contentProducts) {
                                val meal = (mealService as MealServiceImpl).getMeal(product.meal.id!!)

                                try {
                                    // Set once the stock of an item already in the order has been adjusted
                                    var isStockUpdated = false
                                    for (orderItem in (orderService as OrderServiceImpl).getOrderItemListByOrderId(data.getUpdatedOrderId())) {
                                        // Type 0 marks menu lines in the stored order; only those
                                        // are checked here for a matching meal id.
                                        if (orderItem.type == 0) {
                                            if (meal.stockNumber != null) {
                                                if (AppData.minusStokState) {
                                                    if (meal.id == orderItem.itemId) {
                                                        if (cartItem.quantity < orderItem.quantity / 1000.0) {
                                                            meal.stockNumber = (meal.stockNumber.toInt() + orderItem.quantity / 1000.0 - cartItem.quantity).toInt()
                                                        } else if (cartItem.quantity > orderItem.quantity / 1000.0) {
                                                            meal.stockNumber = (meal.stockNumber.toInt() - (cartItem.quantity - orderItem.quantity / 1000.0)).toInt()
                                                        }
                                                        (mealService as MealServiceImpl).updateStockInfo(meal, Constants.DataOperationAction.LOCALDB.action)
                                                        if (meal.stockNumber != null) {
                                                            val mealId = meal.id
                                                            val stockNumber = meal.stockNumber.toInt()
                                                            val date = Date(System.currentTimeMillis())
                                                            val stockHistory = StockHistoryModel(-1L, mealId, stockNumber, date)
                                                            stockHistoryService!!.insert(stockHistory, Constants.DataOperationAction.LOCALDB.action)
                                                        }
                                                        isStockUpdated = true
                                                        break
                                                    }
                                                } else if (meal.stockNumber.toInt() > 0) {
                                                    if (meal.id == orderItem.itemId) {
                                                        if (cartItem.quantity < orderItem.quantity / 1000.0) {
                                                            meal.stockNumber = (meal.stockNumber.toInt() + orderItem.quantity / 1000.0 - cartItem.quantity).toInt()
                                                        } else if (cartItem.quantity > orderItem.quantity / 1000.0) {
                                                            meal.stockNumber = (meal.stockNumber.toInt() - (cartItem.quantity - orderItem.quantity / 1000.0)).toInt()
                                                        }
                                                        (mealService as MealServiceImpl).updateStockInfo(meal, Constants.DataOperationAction.LOCALDB.action)
                                                        if (meal.stockNumber != null) {
                                                            val mealId = meal.id
                                                            val stockNumber = meal.stockNumber.toInt()
                                                            val date = Date(System.currentTimeMillis())
                                                            val stockHistory = StockHistoryModel(-1L, mealId, stockNumber, date)
                                                            stockHistoryService!!.insert(stockHistory, Constants.DataOperationAction.LOCALDB.action)
                                                        }
                                                        isStockUpdated = true
                                                        break
                                                    }
                                                }
                                            }

                                        }
                                    }

                                    // A newly added item takes its whole quantity from stock
                                    if (!isStockUpdated && meal.stockNumber != null) {
                                        if (AppData.minusStokState) {
                                            meal.stockNumber = meal.stockNumber.toInt() - cartItem.quantity.toInt()
                                            (mealService as MealServiceImpl).updateStockInfo(meal, Constants.DataOperationAction.LOCALDB.action)

                                            val mealId = meal.id
                                            val stockNumber = meal.stockNumber.toInt()
                                            val date = Date(System.currentTimeMillis())
                                            val stockHistory = StockHistoryModel(-1L, mealId, stockNumber, date)

                                            stockHistoryService!!.insert(stockHistory, Constants.DataOperationAction.LOCALDB.action)
                                        } else if (meal.stockNumber.toInt() > 0) {
                                            meal.stockNumber = meal.stockNumber.toInt() - cartItem.quantity.toInt()
                                            (mealService as MealServiceImpl).updateStockInfo(meal, Constants.DataOperationAction.LOCALDB.action)

                                            val mealId = meal.id
                                            val stockNumber = meal.stockNumber.toInt()
                                            val d = Date(System.currentTimeMillis())
                                            val stockHistory = StockHistoryModel(-1L, mealId, stockNumber, d)

                                            stockHistoryService!!.insert(stockHistory, Constants.DataOperationAction.LOCALDB.action)
                                        }
                                    }
                                } catch (e: Throwable) {
                                    logger.recordException("editCourierOrder", Util.getErrorMsg(e), e)
                                }


                                // A meal with no purchase price adds nothing to the menu's profit.
                                if (meal.purchasePrice != 0.0) {
                                    if (meal.discountPrice > 0.0) {
                                        profit += (meal.discountPrice - meal.purchasePrice) * cartItem.quantity
                                    } else {
                                        profit += (meal.price - meal.purchasePrice) * cartItem.quantity
                                    }
                                }

                                // One product row is added per chosen meal. It carries the meal's
                                // latest history id and the menu item's name.
                                val itemProduct = Order.OrderItem.OrderItemProductBuilder().id(-1).orderItemId(itemId)
                                        .orderId(-1)
                                        .propItemName(
                                                (menuService as MenuServiceImpl).getMenuItem(contentItem.itemId).name)
                                        .propItemId(contentItem.itemId).mealId(product.meal.id)
                                        .extraPrice(product.extraPrice).propType(0)
                                        .position(cartItem.position)
                                        .mealHistoryId(
                                                (mealService as MealServiceImpl).getMaxMealHistroyId(
                                                        product.meal.id)).build()
                                productItemList.add(itemProduct)
                            }

                        }
                        // Options are collected even when the content item has no products.
                        if (contentItem.contentOptions.size > 0)
                            for (option in contentItem.contentOptions) {
                                var priceable = 0
                                if (option.propPrice > 0) {
                                    priceable = 1
                                }

                                val itemOption = Order.OrderItem.OrderItemOptionBuilder()
                                        .id(-1L).orderItemId(-1L)

                                        .orderId(-1L).propItemId(contentItem.itemId)
                                        .propItemName(
                                                (menuService as MenuServiceImpl).getMenuItem(contentItem.itemId).name)
                                        .position(cartItem.position).priceable(priceable)
                                        .propName(option.propName).propPrice(option.propPrice)
                                        .propQuantity((cartItem.quantity * 1000).toInt())
                                        .propType(option.propType).build()

                                optionItemList.add(itemOption)// Seçenekleri ekle
                            }
                    }
                }
                total += profit
                val productNoute = cartItem.productNote

                // Menu lines are always marked printable (1), whereas meal lines copy the meal's
                // own printable flag.
                val itemBuilder = Order.OrderItemBuilder().id(-1L).orderId(-1L)
                        .itemId(menu.id).completed(completed).quantity((cartItem.quantity * 1000).toInt())
                        .readyQuantity((cartItem.readyquantity * 1000).toInt()).paidQuantity((cartItem.paidquantity * 1000).toInt())
                        .ikram(cartItem.ikramquantity.toInt() * 1000).zayi(cartItem.zayiquantity.toInt() * 1000).profit(profit)
                        .position(cartItem.position).printable(1).productOrigin(productNoute)
                        .type(0)
                val orderItem =
                        itemBuilder.itemHistoryId((menuService as MenuServiceImpl).getMaxMenuHistroyId(menu.id))
                                .orderItemOptionList(optionItemList)
                                .orderItemProductList(productItemList).build()
                orderItemList.add(orderItem)// Siparişleri ekle
            }
        }

        // The cart is emptied once its lines are copied into orderItemList; everything below works
        // only from that list.
        AppData.ORDER_CART_ITEM_LIST.clear()


        try {


            val order = (orderService as OrderServiceImpl).getOrder(data.getUpdatedOrderId())
            // Earlier edit entries are kept, and this edit is added to the end of them.
            orderEditHistoryList.addAll((orderService as OrderServiceImpl).getOrderEditHistoryList(order))



            // The entry is credited to the current user's latest history id, so AppData.user must
            // be set; the !! throws otherwise.
            val orderEdit = Order.EditHistoryBuilder()
                    .id(itemId).orderId(data.getUpdatedOrderId())
                    .userHistoryId(
                            (userService as UserServiceImpl).getMaxUserHistroyId(
                                    AppData.user!!.id))
                    .detailCode(Constants.OrderDetailCode.EDITED.code).completed(completed)
                    .actionId(Constants.Action.INSERT.code).build()

            orderEditHistoryList.add(orderEdit)

            // A separate IKRAM_ADDED entry is recorded only when isIkramAdded reports one.
            if (isIkramAdded()) {
                val orderIkramEdit = Order.EditHistoryBuilder()
                        .id(itemId).orderId(-1)
                        .userHistoryId(
                                (userService as UserServiceImpl).getMaxUserHistroyId(
                                        AppData.user!!.id))
                        .detailCode(Constants.OrderDetailCode.IKRAM_ADDED.code).completed(completed)
                        .actionId(Constants.Action.INSERT.code).build()

                orderEditHistoryList.add(orderIkramEdit)
            }

            val maxTableHistoryId: Long

            // A table order with a table chosen moves to that table's latest history id. A table
            // order without one keeps its old id, and any other order type gets -1.
            if (order.orderType == Constants.OrderType.TABLE_ORDER.code && data.getTable() != null) {
                val orderTableTemp = (tableService as TableServiceImpl).getMaxTableHistroyId(
                        data.getTable()!!.tableId)
                maxTableHistoryId = orderTableTemp
            } else {
                maxTableHistoryId = if (order.orderType == Constants.OrderType.TABLE_ORDER.code)
                    order.tableHistoryId
                else
                    -1
            }


            // Creator, creation time, state and type come from the stored order. Everything else
            // comes from this edit.
            val updatedOrder = OrderBuilder().id(data.getUpdatedOrderId())
                    .userHistoryId(order.userHistoryId).created(order.created).completed(completed)
                    .localIPAddress(AppData.localIPAddress).orderNote(data.getNote())
                    .orderState(order.orderState)
                    .totalAmount(AppData.price - AppData.discountAmount + AppData.taxAmount)
                    .orderType(order.orderType).personCount(0)
                    .tableHistoryId(maxTableHistoryId).profit(total - AppData.discountAmount)
                    .deliveryTime(deliveryTime).discount(data.discount).tax(data.getTax())
                    .paymentList(null).editHistoryList(orderEditHistoryList)
                    .orderItemList(orderItemList)
                    .action(Constants.Action.UPDATE)
                    .build()


            // This runs on the items before the update, with the same completion time the items
            // carry.
            checkOrderItemList(updatedOrder.id, completed, orderItemList)


            (orderService as OrderServiceImpl).update(updatedOrder, Constants.DataOperationAction.LOCALDB.action)// localde veriyi düzenliyoruz



            // A pocket order must already exist for this order id; its customer, address,
            // messenger and courier fields are read without a null check.
            val po = pocketOrderService!!.getPocketOrderFromOrderId(data.getUpdatedOrderId())

            // The pocket order is rebuilt, not edited in place. Its status is set back to
            // "Alındı", the first phone is selected, and its order is replaced by the updated one.
            val pocketOrder = PocketOrder()

            pocketOrder.customerHistory = po.customerHistory

            pocketOrder.customerAddressHistory = po.customerAddressHistory

            pocketOrder.customerHistoryId = po.customerHistoryId

            pocketOrder.status= "Alındı"

            pocketOrder.selectedPhone=1

            // The selected address is the history id of the address already on the pocket order.
            pocketOrder.selectedAddress = po.customerAddressHistory.hid

            pocketOrder.order = updatedOrder

            pocketOrder.messenger=po.messenger

            pocketOrder.orderId=po.orderId
            pocketOrder.courierid=po.courierid
            pocketOrderService!!.update(pocketOrder, Constants.DataOperationAction.LOCALDB.action)

            val customer=Customer(po.customerHistory.customerId,po.customerHistory.name,po.customerHistory.phone,po.customerHistory.email,po.customerHistory.note,po.customerHistory.countryCode,"")

            // Printing uses the rebuilt pocket order, so the printout shows the updated items.
            print(
                    activity,
                    data, null, updatedOrder, pocketOrder,"Order")





        } catch (e: Exception) {
            this.sendCommonException(e)
        }


    }

    companion object {
        @JvmField
        val logger = LoggerUtil(QuickOrderInteractor::class.java)
    }

}
