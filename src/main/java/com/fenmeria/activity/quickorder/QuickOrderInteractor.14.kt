package com.fenmeria.activity.quickorder

import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Constants.DataOperationAction
import com.fenmeria.model.Meal
import com.fenmeria.model.Menu
import com.fenmeria.model.Order.OrderItem
import com.fenmeria.model.Order.OrderItemBuilder
import com.fenmeria.model.Order.OrderItem.OrderItemOption
import com.fenmeria.model.Order.OrderItem.OrderItemOptionBuilder
import com.fenmeria.model.Order.OrderItem.OrderItemProduct
import com.fenmeria.model.Order.OrderItem.OrderItemProductBuilder
import com.fenmeria.model.StockHistoryModel
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.services.OrderService
import com.fenmeria.services.PropertyService
import com.fenmeria.services.StockHistoryServiceImpl
import java.util.ArrayList
import java.util.Date

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Turns the cart held in AppData into order items for an edited order and keeps meal stock and
 * stock history in step with the change.
 */
class QuickOrderInteractor {

    val log: Logger = LoggerFactory.getLogger(QuickOrderInteractor::class.java)
    lateinit var stockHistoryService: StockHistoryServiceImpl
    lateinit var mealService: MealService
    lateinit var orderService: OrderService
    lateinit var propertyService: PropertyService
    lateinit var menuService: MenuService
    /**
     * Running profit of the meals and menu components added by updateStock.
     */
    var orderProfit = 0.0

    /**
     * Brings meal stock in line with the edited cart for order data.updatedOrderId and returns the
     * items to store for it. The first loop gives back stock for stored lines that are no longer
     * in the cart. The second loop moves stock for each cart item and builds its OrderItem.
     * data.updatedOrderId and AppData.ORDER_CART_ITEM_LIST must be non-null, or this throws before
     * anything is written.
     */
    fun updateStock(data: OrderData, date: Date): ArrayList<OrderItem> {
        // Runs before any lateinit service is read, because reading one that was never assigned
        // throws.
        inject()
        val orderItems = ArrayList<OrderItem>()
        var exist: Boolean
        // Give back the stock of items of the stored order that are no longer in the cart
        for (oI in orderService.getOrderItemListByOrderId(data.updatedOrderId!!)) {
            // Type 1 is what this method writes for single meals. Every other stored type is
            // looked for among the meals inside menu cart items.
            if (oI.type!! != 1) {
                exist = false
                for (newOrderCartItem in AppData.ORDER_CART_ITEM_LIST!!) {
                    if (Constants.productType.isMENU(newOrderCartItem.orderProduct.type!!)) {
                        val menu = newOrderCartItem.orderProduct.`object` as Menu?
                        if (newOrderCartItem.orderContentDetail!!.contentItems!!.size > 0) {
                            for (cI in newOrderCartItem.orderContentDetail!!.contentItems!!) {
                                if (cI.contentProducts!!.size > 0) {
                                    for (cP in cI.contentProducts!!) {
                                        if (mealService.getMeal(cP.meal!!.id!!).id == oI.itemId) {
                                            exist = true
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Only stored lines missing from the cart reach here. Lines still in the cart are
                // settled by the second loop through the difference in quantity.
                if (!exist) {
                    for (oIP in oI.orderItemProductList!!) {
                        val meal = mealService.getMeal(oIP.mealId!!)
                        if (meal != null) {
                            if (meal.stockNumber != null) {
                                if (AppData.minusStokState) {
                                    // Gives the stored quantity back to stock, scaled down from
                                    // thousandths and truncated by toInt. For example, 1500 stored
                                    // with stock 3 gives 4.5, saved as 4.
                                    meal.stockNumber = (oI.quantity!! / 1000.0 + meal.stockNumber!!).toInt()
                                    mealService.updateStockInfo(meal, DataOperationAction.LOCALDB.action!!)
                                    if (meal.stockNumber != null) {
                                        // Each stock write is followed by a history row holding
                                        // the new count and the current time.
                                        val model = StockHistoryModel(
                                            stockHistoryId = -1,
                                            stockMealId = meal.id,
                                            stockCount = meal.stockNumber!!,
                                            stockStockHistoryDay = Date(System.currentTimeMillis()))
                                        stockHistoryService.insert(model, DataOperationAction.LOCALDB.action!!)
                                    }
                                    break
                                } else {
                                    if (meal.stockNumber!! > 0) {
                                        meal.stockNumber = (oI.quantity!! / 1000.0 + meal.stockNumber!!).toInt()
                                        mealService.updateStockInfo(meal, DataOperationAction.LOCALDB.action!!)
                                        if (meal.stockNumber != null) {
                                            val model = StockHistoryModel(
                                                stockHistoryId = -1,
                                                stockMealId = meal.id,
                                                stockCount = meal.stockNumber!!,
                                                stockStockHistoryDay = Date(System.currentTimeMillis()))
                                            stockHistoryService.insert(model, DataOperationAction.LOCALDB.action!!)
                                        }
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                exist = false
                for (newOrderCartItem in AppData.ORDER_CART_ITEM_LIST!!) {
                    if (Constants.productType.isMEAL(newOrderCartItem.orderProduct.type!!)) {
                        val meal = newOrderCartItem.orderProduct.`object` as Meal?
                        if (mealService.getMeal(meal!!.id!!).id == oI.itemId) {
                            exist = true
                            break
                        }
                    }
                }
                if (!exist) {
                    val meall = mealService.getMeal(oI.itemId!!)
                    if (meall.stockNumber != null) {
                        if (AppData.minusStokState) {
                            meall.stockNumber = (oI.quantity!! / 1000.0 + meall.stockNumber!!).toInt()
                            mealService.updateStockInfo(meall, DataOperationAction.LOCALDB.action!!)
                            if (meall.stockNumber != null) {
                                val model = StockHistoryModel(
                                    stockHistoryId = -1,
                                    stockMealId = meall.id,
                                    stockCount = meall.stockNumber!!,
                                    stockStockHistoryDay = Date(System.currentTimeMillis()))
                                stockHistoryService.insert(model, DataOperationAction.LOCALDB.action!!)
                            }
                            break
                        } else {
                            if (meall.stockNumber!! > 0) {
                                meall.stockNumber = (oI.quantity!! / 1000.0 + meall.stockNumber!!).toInt()
                                mealService.updateStockInfo(meall, DataOperationAction.LOCALDB.action!!)
                                if (meall.stockNumber != null) {
                                    val model = StockHistoryModel(
                                        stockHistoryId = -1,
                                        stockMealId = meall.id,
                                        stockCount = meall.stockNumber!!,
                                        stockStockHistoryDay = Date(System.currentTimeMillis()))
                                    stockHistoryService.insert(model, DataOperationAction.LOCALDB.action!!)
                                }
                                break
                            }
                        }
                    }
                }
            }
        }
        // Adjust the stock for the cart contents and build the order items
        for (orderCartItem in AppData.ORDER_CART_ITEM_LIST!!) {
            if (Constants.productType.isMEAL(orderCartItem.orderProduct!!.type!!)) {
                val orderItemOptionList = ArrayList<OrderItemOption>()
                // Stays empty for a single meal. Only menu lines carry products.
                val orderItemProductList = ArrayList<OrderItemProduct>()
                var meal = orderCartItem.orderProduct!!.`object` as Meal?
                meal = mealService.getMeal(meal!!.id!!)
                try {
                    var exist = false
                    // The stored lines of the order are fetched again for each cart item.
                    for (oI in orderService.getOrderItemListByOrderId(data.updatedOrderId!!)) {
                        if (oI.type!! == 1) {
                            if (meal.stockNumber != null) {
                                if (AppData.minusStokState) {
                                    if (meal.id!! == oI.itemId) {
                                        exist = true
                                        // Stored quantities are thousandths, so they are divided
                                        // by 1000 before comparing with the cart. Only the
                                        // difference moves the stock: stored 2000 (2.0), cart 3.0
                                        // and stock 10 give 10 - (3 - 2) = 9, while cart 1.0 gives
                                        // 10 + 2 - 1 = 11. Equal quantities leave the number as it
                                        // is but still write it and a history row.
                                        if (orderCartItem.quantity < oI.quantity!! / 1000.0) {
                                            meal.stockNumber = (oI.quantity!! / 1000.0 + meal.stockNumber!! - orderCartItem.quantity).toInt()
                                        } else if (orderCartItem.quantity > oI.quantity!! / 1000.0) {
                                            meal.stockNumber = (meal.stockNumber!! - (orderCartItem.quantity - oI.quantity!! / 1000.0)).toInt()
                                        }
                                        mealService.updateStockInfo(meal, DataOperationAction.LOCALDB.action!!)
                                        if (meal.stockNumber != null) {
                                            val model = StockHistoryModel(
                                                stockHistoryId = -1,
                                                stockMealId = meal.id,
                                                stockCount = meal.stockNumber!!,
                                                stockStockHistoryDay = Date(System.currentTimeMillis()))
                                            stockHistoryService.insert(model, DataOperationAction.LOCALDB.action!!)
                                        }
                                        break
                                    }
                                } else {
                                    if (meal.stockNumber!! > 0 && meal.id!! == oI.itemId) {
                                        exist = true
                                        if (orderCartItem.quantity < oI.quantity!! / 1000.0) {
                                            meal.stockNumber = (oI.quantity!! / 1000.0 + meal.stockNumber!! - orderCartItem.quantity).toInt()
                                        } else if (orderCartItem.quantity > oI.quantity!! / 1000.0) {
                                            meal.stockNumber = (meal.stockNumber!! - (orderCartItem.quantity - oI.quantity!! / 1000.0)).toInt()
                                        }
                                        mealService.updateStockInfo(meal, DataOperationAction.LOCALDB.action!!)
                                        if (meal.stockNumber != null) {
                                            val model = StockHistoryModel(
                                                stockHistoryId = -1,
                                                stockMealId = meal.id,
                                                stockCount = meal.stockNumber!!,
                                                stockStockHistoryDay = Date(System.currentTimeMillis()))
                                            stockHistoryService.insert(model, DataOperationAction.LOCALDB.action!!)
                                        }
                                        break
                                    }
                                }
                            }
                        }
                    }
                    // When minusStokState is on, stock changes even at zero or below. When it is
                    // off, stock changes only while it is above zero, and the result can still go
                    // negative (5 - 7 = -2). A null stockNumber is never touched.
                    if (!exist && meal.stockNumber != null) {
                        if (AppData.minusStokState) {
                            // With no stored line to compare against, the full cart quantity is
                            // taken, cut to whole units first: 1.5 removes 1.
                            meal.stockNumber = meal.stockNumber!! - orderCartItem.quantity.toInt()
                            mealService.updateStockInfo(meal, DataOperationAction.LOCALDB.action!!)
                            val model = StockHistoryModel(
                                stockHistoryId = -1,
                                stockMealId = meal.id,
                                stockCount = meal.stockNumber!!,
                                stockStockHistoryDay = Date(System.currentTimeMillis()))
                            stockHistoryService.insert(model, DataOperationAction.LOCALDB.action!!)
                        } else {
                            if (meal.stockNumber!! > 0) {
                                meal.stockNumber = meal.stockNumber!! - orderCartItem.quantity.toInt()
                                mealService.updateStockInfo(meal, DataOperationAction.LOCALDB.action!!)
                                val model = StockHistoryModel(
                                    stockHistoryId = -1,
                                    stockMealId = meal.id,
                                    stockCount = meal.stockNumber!!,
                                    stockStockHistoryDay = Date(System.currentTimeMillis()))
                                stockHistoryService.insert(model, DataOperationAction.LOCALDB.action!!)
                            }
                        }
                    }
                } catch (e: Throwable) {
                    log.error("updateStock():" + e.message)
                }
                // Option names for a single meal come from propertyService, and the !! throws if
                // the property item is missing.
                if (orderCartItem.orderContentDetail!!.contentItems!!.size > 0) {
                    for (cI in orderCartItem.orderContentDetail!!.contentItems!!) {
                        if (cI.contentOptions!!.size > 0) {
                            for (pI in cI.contentOptions!!) {
                                // An option is marked priceable (1) only when its price is above
                                // zero.
                                val ispriceable = if (pI.propPrice > 0) 1 else 0
                                val orderItemOption = OrderItemOptionBuilder()
                                    .id(-1L)
                                    .orderItemId(-1L)
                                    .orderId(data.updatedOrderId)
                                    .propItemId(cI.itemId)
                                    .propItemName(propertyService.getPropItem(cI.itemId!!)!!.name)
                                    .position(orderCartItem.position)
                                    .priceable(ispriceable)
                                    .propName(pI.propName)
                                    .propPrice(pI.propPrice)
                                    .propQuantity((orderCartItem.quantity * 1000).toInt())
                                    .propType(pI.propType)
                                    .build()
                                orderItemOptionList.add(orderItemOption)
                            }
                        }
                    }
                }
                val productNote = orderCartItem.productNote
                val printable = meal.printable
                var profit = 0.0
                // Profit is counted only when a purchase price is set. The discount price is used
                // when it is above zero. For example, price 12, purchase 8 and quantity 2 give (12
                // - 8) * 2 = 8.
                if (meal.purchasePrice != 0.0) {
                    profit = if (meal.discountPrice > 0) {
                        (meal.discountPrice - meal.purchasePrice) * orderCartItem.quantity
                    } else {
                        (meal.price - meal.purchasePrice) * orderCartItem.quantity
                    }
                }
                // orderProfit is only added to here and never reset by this method, so repeated
                // calls on one instance keep summing.
                orderProfit += profit
                val orderItem = OrderItemBuilder()
                        .orderId(data.updatedOrderId)
                        .orderItemId(-1.toLong())
                        .itemId(meal.id)
                        .completed(date)
                        .quantity((orderCartItem.quantity * 1000).toInt())
                        .readyQuantity((orderCartItem.readyquantity * 1000).toInt())
                        .paidQuantity((orderCartItem.paidquantity * 1000).toInt())
                        .ikram(orderCartItem.ikramquantity.toInt() * 1000)
                        .zayi(orderCartItem.zayiquantity.toInt() * 1000)
                        .profit(profit)
                        .position(orderCartItem.position)
                        .printable(printable)
                        .productOrigin(productNote)
                        .type(1)
                        .itemHistoryId(mealService.getMaxMealHistroyId(meal.id!!))
                        .orderItemOptionList(orderItemOptionList)
                        .orderItemProductList(orderItemProductList)
                        .build()
                orderItems.add(orderItem)
            } else {
                // Every cart item that is not a meal is handled as a menu. The cast throws if its
                // object is some other non-null type.
                val menu = orderCartItem.orderProduct!!.`object` as Menu?
                val orderItemOptionList = ArrayList<OrderItemOption>()
                val orderItemProductList = ArrayList<OrderItemProduct>()
                var menuProfit = 0.0
                if (orderCartItem.orderContentDetail!!.contentItems!!.size > 0) {
                    for (cI in orderCartItem.orderContentDetail!!.contentItems!!) {
                        if (cI.contentProducts!!.size > 0) {
                            for (cP in cI.contentProducts!!) {
                                val meall = mealService.getMeal(cP.meal!!.id!!)
                                try {
                                    var exist = false
                                    for (oI in orderService.getOrderItemListByOrderId(data.updatedOrderId!!)) {
                                        // For menu contents, only stored lines of type 0 are
                                        // compared, and each content meal moves by the menu's cart
                                        // quantity.
                                        if (oI.type!! == 0) {
                                            if (meall.stockNumber != null) {
                                                if (AppData.minusStokState) {
                                                    if (meall.id!! == oI.itemId) {
                                                        exist = true
                                                        if (orderCartItem.quantity < oI.quantity!! / 1000.0) {
                                                            meall.stockNumber = (oI.quantity!! / 1000.0 + meall.stockNumber!! - orderCartItem.quantity).toInt()
                                                        } else if (orderCartItem.quantity > oI.quantity!! / 1000.0) {
                                                            meall.stockNumber = (meall.stockNumber!! - (orderCartItem.quantity - oI.quantity!! / 1000.0)).toInt()
                                                        }
                                                        mealService.updateStockInfo(meall, DataOperationAction.LOCALDB.action!!)
                                                        if (meall.stockNumber != null) {
                                                            val model = StockHistoryModel(
                                                                stockHistoryId = -1,
                                                                stockMealId = meall.id,
                                                                stockCount = meall.stockNumber!!,
                                                                stockStockHistoryDay = Date(System.currentTimeMillis()))
                                                            stockHistoryService.insert(model, DataOperationAction.LOCALDB.action!!)
                                                        }
                                                        break
                                                    }
                                                } else {
                                                    if (meall.stockNumber!! > 0 && meall.id!! == oI.itemId) {
                                                        exist = true
                                                        if (orderCartItem.quantity < oI.quantity!! / 1000.0) {
                                                            meall.stockNumber = (oI.quantity!! / 1000.0 + meall.stockNumber!! - orderCartItem.quantity).toInt()
                                                        } else if (orderCartItem.quantity > oI.quantity!! / 1000.0) {
                                                            meall.stockNumber = (meall.stockNumber!! - (orderCartItem.quantity - oI.quantity!! / 1000.0)).toInt()
                                                        }
                                                        mealService.updateStockInfo(meall, DataOperationAction.LOCALDB.action!!)
                                                        if (meall.stockNumber != null) {
                                                            val model = StockHistoryModel(
                                                                stockHistoryId = -1,
                                                                stockMealId = meall.id,
                                                                stockCount = meall.stockNumber!!,
                                                                stockStockHistoryDay = Date(System.currentTimeMillis()))
                                                            stockHistoryService.insert(model, DataOperationAction.LOCALDB.action!!)
                                                        }
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (!exist && meall.stockNumber != null) {
                                        if (AppData.minusStokState) {
                                            meall.stockNumber = meall.stockNumber!! - orderCartItem.quantity.toInt()
                                            mealService.updateStockInfo(meall, DataOperationAction.LOCALDB.action!!)
                                            val model = StockHistoryModel(
                                                stockHistoryId = -1,
                                                stockMealId = meall.id,
                                                stockCount = meall.stockNumber!!,
                                                stockStockHistoryDay = Date(System.currentTimeMillis()))
                                            stockHistoryService.insert(model, DataOperationAction.LOCALDB.action!!)
                                        } else {
                                            if (meall.stockNumber!! > 0) {
                                                meall.stockNumber = meall.stockNumber!! - orderCartItem.quantity.toInt()
                                                mealService.updateStockInfo(meall, DataOperationAction.LOCALDB.action!!)
                                                val model = StockHistoryModel(
                                                    stockHistoryId = -1,
                                                    stockMealId = meall.id,
                                                    stockCount = meall.stockNumber!!,
                                                    stockStockHistoryDay = Date(System.currentTimeMillis()))
                                                stockHistoryService.insert(model, DataOperationAction.LOCALDB.action!!)
                                            }
                                        }
                                    }
                                } catch (e: Throwable) {
                                    log.error("updateStock():" + e.message)
                                }
                                var profit = 0.0
                                if (meall.purchasePrice != 0.0) {
                                    profit = if (meall.discountPrice > 0) {
                                        (meall.discountPrice - meall.purchasePrice) * orderCartItem.quantity
                                    } else {
                                        (meall.price - meall.purchasePrice) * orderCartItem.quantity
                                    }
                                }
                                // Each component's profit goes both into menuProfit, which is
                                // passed for this menu line, and into the running orderProfit.
                                menuProfit += profit
                                orderProfit += profit
                                orderItemProductList.add(
                                    OrderItemProductBuilder()
                                        .id(-1.toLong())
                                        .orderItemId(-1.toLong())
                                        .orderId(data.updatedOrderId)
                                        .propItemId(cI.itemId)
                                        .propItemName(menuService.getMenuItem(cI.itemId!!)!!.name)
                                        .mealId(cP.meal!!.id)
                                        .propType(0)
                                        .extraPrice(cP.extraPrice)
                                        .position(orderCartItem.position)
                                        .mealHistoryId(mealService.getMaxMealHistroyId(cP.meal!!.id!!))
                                        .build())
                            }
                        }
                        // Option names for menu contents come from menuService, and the !! throws
                        // if the menu item is missing.
                        if (cI.contentOptions!!.size > 0) {
                            for (pI in cI.contentOptions!!) {
                                val ispriceable = if (pI.propPrice > 0) 1 else 0
                                val orderItemOption = OrderItemOptionBuilder()
                                    .id(-1L)
                                    .orderItemId(-1L)
                                    .orderId(data.updatedOrderId)
                                    .propItemId(cI.itemId)
                                    .propItemName(menuService.getMenuItem(cI.itemId!!)!!.name)
                                    .position(orderCartItem.position)
                                    .priceable(ispriceable)
                                    .propName(pI.propName)
                                    .propPrice(pI.propPrice)
                                    .propQuantity((orderCartItem.quantity * 1000).toInt())
                                    .propType(pI.propType)
                                    .build()
                                orderItemOptionList.add(orderItemOption)
                            }
                        }
                    }
                }
                val productNote = orderCartItem.productNote
                // The menu quantity is truncated here: 1.5 is passed as 1.0.
                orderItems.add(creatOrderItem(data.updatedOrderId,
                    menu!!.id,
                    date,
                    orderCartItem.quantity.toInt().toDouble(),
                    orderCartItem.readyquantity,
                    orderCartItem.paidquantity,
                    orderCartItem.ikramquantity,
                    orderCartItem.zayiquantity,
                    menuProfit,
                    orderCartItem.position,
                    productNote,
                    menuService.getMaxMenuHistroyId(menu.id!!),
                    orderItemOptionList,
                    orderItemProductList))
            }
        }
        return orderItems
    }
}
