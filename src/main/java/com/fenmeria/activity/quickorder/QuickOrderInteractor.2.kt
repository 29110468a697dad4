package com.fenmeria.activity.quickorder

import android.app.Activity
import com.android.billingclient.api.zzcv
import com.fenmeria.calculationManager.CalculationHelper
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Meal
import com.fenmeria.model.Menu
import com.fenmeria.model.Order
import com.fenmeria.model.OrderBuilder
import com.fenmeria.model.TableModel
import com.fenmeria.services.MealService
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuService
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PropertyService
import com.fenmeria.services.PropertyServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import java.util.Date

/**
 * Adds the current cart to an existing table order. The services are lateinit, so inject() must
 * fill them before any of them is touched; reading one earlier throws
 * UninitializedPropertyAccessException.
 */
class QuickOrderInteractor {
    lateinit var orderService: OrderService
    lateinit var mealService: MealService
    lateinit var menuService: MenuService
    lateinit var userService: UserService
    lateinit var tableService: TableService
    lateinit var propertyService: PropertyService
    lateinit var settingsService: SettingsService

    /**
     * Appends AppData.ORDER_CART_ITEM_LIST to order data.updatedOrderId at table tabledBId. It
     * returns without changes when the waiter check fails. Exceptions from either try block go to
     * sendCommonException and are not rethrown.
     */
    fun addTableOrder(presenter: zzcv, data: OrderData, activity: Activity, tabledBId: Long) {
        var totalPay: Double
        // Must run before the waiter check and the first service call, because every service field
        // is lateinit.
        inject()
        // Check if waiter is allowed to add orders before proceeding
        if (!ensureWaiterTableOrderAllowed(activity)) {
            return // Exit early if addition is blocked
        }
        try {
            (tableService as TableServiceImpl).getTable(tabledBId)
            val order = (orderService as OrderServiceImpl).getOrder(data.updatedOrderId)
            val orderId = order.id
            // Loads the stored items onto the order, so the helpers given `order` below see its
            // current items.
            order.orderItemList = (orderService as OrderServiceImpl).getOrderItemListByOrderId(orderId)
            val orderItemList = ArrayList<Order.OrderItem>()
            var propItemTypePrice = false
            var profit = 0.0
            val lowStockMealList = ArrayList<Meal>()
            // This first pass is the only place stock is reduced. It builds orderItemList from the
            // new cart lines only, and that list goes into updatedOrder for printing and the
            // presenter. The second pass below builds the list that is saved and never touches
            // stock.
            for (item in AppData.ORDER_CART_ITEM_LIST) {
                if (Constants.productType.isMEAL(item.orderProduct.type)) {

                    val orderItemOptionList = ArrayList<Order.OrderItem.OrderItemOption>()
                    val orderItemProductList = ArrayList<Order.OrderItem.OrderItemProduct>()
                    val newMeal = item.orderProduct.`object` as Meal
                    val meal = (mealService as MealServiceImpl).getMeal(newMeal.id)

                    // When minusStokState is set, stock is always reduced and may go negative.
                    // Otherwise it is reduced only while it is above zero, but it can still drop
                    // below zero: stock 2, quantity 3 gives -1. The result is truncated to Int:
                    // stock 5, quantity 1.5 gives 3.5, stored as 3.
                    if (meal.stockNumber != null) {
                        if (AppData.minusStokState) {
                            meal.stockNumber = (meal.stockNumber!! - item.quantity).toInt()
                            (mealService as MealServiceImpl).updateStockInfo(meal, Constants.DataOperationAction.LOCALDB.action)
                        } else if (meal.stockNumber > 0) {
                            meal.stockNumber = (meal.stockNumber!! - item.quantity).toInt()
                            (mealService as MealServiceImpl).updateStockInfo(meal, Constants.DataOperationAction.LOCALDB.action)
                        }
                    }
                    // A meal is reported only when stockAlert is nonzero and both stock numbers
                    // are set. Without minusStokState, a stock of exactly 0 is not reported.
                    // Nothing checks for duplicates, so a meal can appear once for each cart line
                    // or menu that reduced it.
                    if (meal.stockNumber != null && meal.criticalStockNumber != null && meal.stockAlert != 0) {
                        if (AppData.minusStokState) {
                            if (meal.stockNumber < meal.criticalStockNumber) {
                                lowStockMealList.add(meal)
                            }
                        } else {
                            if (meal.stockNumber < meal.criticalStockNumber && meal.stockNumber != 0) {
                                lowStockMealList.add(meal)
                            }
                        }
                    }

                    val contentItems = item.orderContentDetail.contentItems
                    if (contentItems.size > 0) {
                        for (contentItem in contentItems!!) {
                            if (contentItem.contentOptions.size > 0) {
                                for (contentOptions in contentItem.contentOptions) {
                                    // Reassigned for every option, so each option's priceable flag
                                    // depends only on its own propPrice being above zero.
                                    propItemTypePrice = contentOptions.propPrice > 0
                                    val builder = Order.OrderItem.OrderItemOptionBuilder()
                                            .id(-1L)
                                            .orderItemId(-1L)
                                            .orderId(-1L)
                                            .propItemId(contentItem.itemId)

                                    val propItem = (propertyService as PropertyServiceImpl).getPropItem(contentItem.itemId)
                                    val orderItemOption = builder.propItemName(propItem.name)
                                            .position(item.position)
                                            .priceable(if (propItemTypePrice) 1 else 0)
                                            .propName(contentOptions.propName)
                                            .propPrice(contentOptions.propPrice)
                                            .propQuantity((item.quantity * 1000).toInt().toInt())
                                            .propType(contentOptions.propType)
                                            .build()
                                    orderItemOptionList.add(orderItemOption)
                                }
                            }
                        }
                    }
                    val productOrigin = item.productNote
                    val printable = meal.printable
                    // Profit for a meal line is (discountPrice if above zero, else price, minus
                    // purchasePrice) times quantity. It is 0 when purchasePrice is 0. Example:
                    // price 50, no discount, purchase 30, quantity 2 gives 40.
                    totalPay = if (meal.purchasePrice != 0.0)
                        (if (meal.discountPrice > 0)
                            (meal.discountPrice - meal.purchasePrice) * item.quantity
                        else
                            (meal.price - meal.purchasePrice) * item.quantity)
                    else
                        0.0
                    // ikram and zayi are truncated with toInt before scaling, so 1.5 is stored as
                    // 1000, not 1500. Quantity and paidQuantity keep the fraction.
                    val orderItemBuilder = Order.OrderItemBuilder()
                            .orderId(-1L)
                            .orderItemId(-1L)
                            .itemId(meal.id)
                            .completed(Date(System.currentTimeMillis()))
                            .quantity((item.quantity * 1000).toInt().toInt())
                            .readyQuantity(0)
                            .paidQuantity((item.paidquantity * 1000).toInt())
                            .ikram(item.ikramquantity.toInt() * 1000)
                            .zayi(item.zayiquantity.toInt() * 1000)
                            .profit(totalPay)
                            .position(item.position)
                            .printable(printable)
                            .productOrigin(productOrigin)
                            .type(1)
                    val orderItem = orderItemBuilder
                            .itemHistoryId((mealService as MealServiceImpl).getMaxMealHistroyId(meal.id))
                            .orderItemOptionList(orderItemOptionList)
                            .orderItemProductList(orderItemProductList)
                            .build()
                    orderItemList.add(orderItem)
                } else {
                    val menu = item.orderProduct.`object` as Menu
                    val orderItemOptionList = ArrayList<Order.OrderItem.OrderItemOption>()
                    val orderItemProductList = ArrayList<Order.OrderItem.OrderItemProduct>()
                    // Reset for each menu line, then summed over every meal inside that menu.
                    profit = 0.0
                    val orderItemContentList = item.orderContentDetail.contentItems
                    if (orderItemContentList.size > 0) {
                        for (orderItemContent in orderItemContentList) {
                            val orderItemProductContents = orderItemContent.contentProducts
                            if (orderItemProductContents.size > 0) {
                                for (orderItemProductContent in orderItemProductContents) {
                                    // Menuye ait yemeklerin stoklarını azalt.
                                    val mealOfMenu = orderItemProductContent.meal
                                    // Each meal inside a menu loses stock by the menu line's
                                    // quantity, under the same negative-stock rule as single
                                    // meals.
                                    val mealFromDb = (mealService as MealServiceImpl).getMeal(mealOfMenu.id)
                                    if (mealFromDb.stockNumber != null) {
                                        if (AppData.minusStokState) {
                                            mealFromDb.stockNumber = (mealFromDb.stockNumber!! - item.quantity).toInt()
                                            (mealService as MealServiceImpl).updateStockInfo(mealFromDb, Constants.DataOperationAction.LOCALDB.action)
                                        } else if (mealFromDb.stockNumber > 0) {
                                            mealFromDb.stockNumber = (mealFromDb.stockNumber!! - item.quantity).toInt()
                                            (mealService as MealServiceImpl).updateStockInfo(mealFromDb, Constants.DataOperationAction.LOCALDB.action)
                                        }
                                    }
                                    if (mealFromDb.stockNumber != null && mealFromDb.criticalStockNumber != null && mealFromDb.stockAlert != 0) {
                                        if (AppData.minusStokState) {
                                            if (mealFromDb.stockNumber < mealFromDb.criticalStockNumber) {
                                                lowStockMealList.add(mealFromDb)
                                            }
                                        } else {
                                            if (mealFromDb.stockNumber < mealFromDb.criticalStockNumber && mealFromDb.stockNumber != 0) {
                                                lowStockMealList.add(mealFromDb)
                                            }
                                        }
                                    }
                                    // Profit değişkenini elde et.
                                    if (mealFromDb.purchasePrice != 0.0) {
                                        // This pass uses the stored meal's prices. The second pass
                                        // uses the meal object carried in the cart, so the two
                                        // profit figures can differ if the two copies differ.
                                        profit += if (mealFromDb.discountPrice > 0)
                                            (mealFromDb.discountPrice - mealFromDb.purchasePrice) * item.quantity
                                        else
                                            (mealFromDb.price - mealFromDb.purchasePrice) * item.quantity
                                    }

                                    val orderItemProduct = Order.OrderItem.OrderItemProductBuilder()
                                            .id(-1L)
                                            .orderItemId(-1L)
                                            .orderId(-1L)
                                            .propItemName((menuService as MenuServiceImpl).getMenuItem(orderItemContent.itemId).name)
                                            .propItemId(orderItemContent.itemId)
                                            .mealId(orderItemProductContent.meal.id)
                                            .extraPrice(orderItemProductContent.extraPrice)
                                            .propType(0)
                                            .position(item.position)
                                    val orderItemProduct1 = orderItemProduct
                                            .mealHistoryId((mealService as MealServiceImpl).getMaxMealHistroyId(orderItemProductContent.meal.id))
                                            .build()
                                    orderItemProductList.add(orderItemProduct1)
                                }
                            }
                            val orderItemPropContents = orderItemContent.contentOptions
                            if (orderItemPropContents.size > 0) {
                                for (orderItemPropContent in orderItemPropContents) {
                                    propItemTypePrice = orderItemPropContent.propPrice > 0
                                    val builder = Order.OrderItem.OrderItemOptionBuilder()
                                            .id(-1L)
                                            .orderItemId(-1L)
                                            .orderId(-1L)
                                            .propItemId(orderItemContent.itemId)
                                    val orderItemOptionBuilder =
                                            builder.propItemName((menuService as MenuServiceImpl).getMenuItem(orderItemContent.itemId).name)
                                                    .position(item.position)
                                                    .priceable(if (propItemTypePrice) 1 else 0)
                                                    .propName(orderItemPropContent.propName)
                                                    .propPrice(orderItemPropContent.propPrice)
                                                    .propQuantity((item.quantity * 1000).toInt())
                                                    .propType(orderItemPropContent.propType)
                                    val orderItemOption = orderItemOptionBuilder.build()
                                    orderItemOptionList.add(orderItemOption)
                                }
                            }
                        }
                    }
                    val productOrigin = item.productNote
                    // Menu lines are always printable 1 and type 0. Meal lines take printable from
                    // the meal and use type 1.
                    val printable = 1
                    val p_type = 0
                    val orderItemBuilder =
                            Order.OrderItemBuilder()
                                    .orderId(-1L)
                                    .orderItemId(-1L)
                                    .itemId(menu.id)
                                    .completed(Date(System.currentTimeMillis()))
                                    .quantity((item.quantity * 1000).toInt())
                                    .readyQuantity(0)
                                    .paidQuantity((item.paidquantity * 1000).toInt())
                                    .ikram(item.ikramquantity.toInt() * 1000)
                                    .zayi(item.zayiquantity.toInt() * 1000)
                                    .profit(profit)
                                    .position(item.position)
                                    .printable(printable)
                                    .productOrigin(productOrigin)
                                    .type(p_type)
                    val itemHistoryId = (menuService as MenuServiceImpl).getMaxMenuHistroyId(menu.id)
                    val orderItem = orderItemBuilder
                            .itemHistoryId(itemHistoryId)
                            .orderItemOptionList(orderItemOptionList)
                            .orderItemProductList(orderItemProductList)
                            .build()
                    orderItemList.add(orderItem)
                }
            }
            // newTax takes data.tax's amount before the line below changes it. A Double is passed
            // by value, so the later change does not reach newTax.
            var newTax: Order.Tax? = null
            if (data.tax != null && order.tax != null) {
                newTax = Order.TaxBuilder().amount(data.tax!!.amount)
                        .percentage(data.tax!!.percentage)
                        .taxName(data.tax!!.taxName)
                        .build()
                // The stored amount is divided by 100 and added to the new tax amount: stored 1250
                // and new 3.0 give 15.5. The saved order later uses this combined data.tax. A tax
                // is set only when both the request and the stored order carry one.
                data.tax!!.amount = order.tax!!.amount / 100 + data.tax!!.amount
            }
            var updOrder =
                    OrderBuilder()
                            .id(data.updatedOrderId)
                            .userHistoryId((userService as UserServiceImpl).getMaxUserHistroyId(AppData.user.id))
                            .created(Date(System.currentTimeMillis()))
                            .created(Date(System.currentTimeMillis()))
                            .localIPAddress(AppData.localIPAddress)
                            .orderNote(data.note)
                            .orderState(Constants.OrderState.ORDER_RECIEVED.code)
                            .totalAmount(if (order.tax == null) AppData.price - AppData.discountAmount else AppData.price - AppData.discountAmount + AppData.taxAmount)
                            .orderType(Constants.OrderType.TABLE_ORDER.code)
                            .personCount(AppData.personCount)
                            .tableHistoryId((tableService as TableServiceImpl).getMaxTableHistroyId(tabledBId))
                            .profit(0.0)
                            .deliveryTime(null) // There is no delivery time here
                            .discount(null)
                            .tax(newTax)
                            .paymentList(null)
                            .editHistoryList(null)
                            .orderItemList(orderItemList)
                            .action(Constants.Action.UPDATE)
                            .build()
            // Holds the first order object, because updOrder is reassigned further down. Printing
            // and the presenter receive this one, which carries only the new cart lines.
            val updatedOrder = updOrder

            val addOrderItemList = ArrayList<Order.OrderItem>()
            val editHistoryList = (orderService as OrderServiceImpl).getOrderEditHistoryList(order)
            // One timestamp shared by the edit history entries and the saved items, so they all
            // match.
            val now = Date(System.currentTimeMillis())
            // Keeps the order's original creation time and falls back to now only when none is
            // stored.
            var detail: Date? = now
            if (order.created != null) {
                detail = order.created
            }
            // The print list is rebuilt from the cart before the old order's items are brought in,
            // so only the newly added lines are printed.
            AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.clear()
            for (cartItem in AppData.ORDER_CART_ITEM_LIST) {
                AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.add(OrderCartItem(cartItem))
            }
            //copy old order items to shopping cart.
            createOrderCartItemListFromOldOrder(order)
            //merge the same order items
            for (oci in AppData.ORDER_CART_ITEM_LIST_OLD_ORDER) {
                mergeSameItems(oci)
            }
            // Profit of the whole order, summed over all cart items
            var totalProfit = 0.0
            // Second pass: builds the full item list that is saved, taking readyQuantity from each
            // cart item. It also sums totalProfit across meal and menu lines. Stock is not touched
            // here.
            for (item in AppData.ORDER_CART_ITEM_LIST) {
                if (Constants.productType.isMEAL(item.orderProduct.type)) {
                    val newOrderItemOptionList = ArrayList<Order.OrderItem.OrderItemOption>()
                    val newOrderItemProductList = ArrayList<Order.OrderItem.OrderItemProduct>()
                    val newOPNew = item.orderProduct.`object` as Meal
                    val meal = (mealService as MealServiceImpl).getMeal(newOPNew.id)

                    val contentItems = item.orderContentDetail.contentItems
                    if (contentItems.size > 0) {
                        for (contentItem in contentItems!!) {
                            if (contentItem.contentOptions.size > 0) {
                                for (contentOptions in contentItem.contentOptions) {
                                    propItemTypePrice = contentOptions.propPrice > 0
                                    val builder = Order.OrderItem.OrderItemOptionBuilder()
                                            .id(-1L)
                                            .orderItemId(-1L)
                                            .orderId(-1L)
                                            .propItemId(contentItem.itemId)

                                    val propItem = (propertyService as PropertyServiceImpl).getPropItem(contentItem.itemId)
                                    val orderItemOption = builder.propItemName(propItem.name)
                                            .position(item.position)
                                            .priceable(if (propItemTypePrice) 1 else 0)
                                            .propName(contentOptions.propName)
                                            .propPrice(contentOptions.propPrice)
                                            .propQuantity((item.quantity * 1000).toInt().toInt())
                                            .propType(contentOptions.propType)
                                            .build()
                                    newOrderItemOptionList.add(orderItemOption)
                                }
                            }
                        }
                    }

                    val productOrigin = item.productNote
                    val printable = meal.printable
                    totalPay = if (meal.purchasePrice != 0.0)
                        (if (meal.discountPrice > 0)
                            (meal.discountPrice - meal.purchasePrice) * item.quantity
                        else
                            (meal.price - meal.purchasePrice) * item.quantity)
                    else
                        0.0
                    // Every line's profit is added to totalProfit, which is later reduced by the
                    // discount amount.
                    totalProfit += totalPay
                    val orderItemBuilder = Order.OrderItemBuilder()
                            .orderId(-1L)
                            .orderItemId(-1L)
                            .itemId(meal.id)
                            .completed(now)
                            .quantity((item.quantity * 1000).toInt().toInt())
                            .readyQuantity((item.readyquantity * 1000).toInt().toInt())
                            .paidQuantity((item.paidquantity * 1000).toInt().toInt())
                            .ikram(item.ikramquantity.toInt() * 1000)
                            .zayi(item.zayiquantity.toInt() * 1000)
                            .profit(totalPay)
                            .position(item.position)
                            .printable(printable)
                            .productOrigin(productOrigin)
                            .type(1)

                    val orderItem = orderItemBuilder.itemHistoryId((mealService as MealServiceImpl).getMaxMealHistroyId(meal.id))
                            .orderItemOptionList(newOrderItemOptionList)
                            .orderItemProductList(newOrderItemProductList)
                            .build()
                    addOrderItemList.add(orderItem)
                } else {
                    val newOPNew = item.orderProduct.`object` as Menu
                    val orderItemOptionList = ArrayList<Order.OrderItem.OrderItemOption>()
                    val orderItemProductList = ArrayList<Order.OrderItem.OrderItemProduct>()
                    profit = 0.0
                    val orderItemContentList = item.orderContentDetail.contentItems
                    if (orderItemContentList.size > 0) {
                        for (orderItemContent in orderItemContentList) {
                            val orderItemProductContents =
                                    orderItemContent.contentProducts
                            if (orderItemProductContents.size > 0) {
                                for (orderItemProductContent in orderItemProductContents) {
                                    // Profit değişkenini elde et.
                                    val mealOfMenu = orderItemProductContent.meal
                                    // A component meal with purchasePrice 0 adds nothing to the
                                    // menu's profit.
                                    if (mealOfMenu.purchasePrice != 0.0) {
                                        profit += if (mealOfMenu.discountPrice > 0)
                                            (mealOfMenu.discountPrice - mealOfMenu.purchasePrice) * item.quantity
                                        else
                                            (mealOfMenu.price - mealOfMenu.purchasePrice) * item.quantity
                                    }
                                    val orderItemProduct =
                                            Order.OrderItem.OrderItemProductBuilder()
                                                    .id(-1L)
                                                    .orderItemId(-1L)
                                                    .orderId(-1L)
                                                    .propItemName((menuService as MenuServiceImpl).getMenuItem(orderItemContent.itemId).name)
                                                    .propItemId(orderItemContent.itemId)
                                                    .mealId(orderItemProductContent.meal.id)
                                                    .extraPrice(orderItemProductContent.extraPrice)
                                                    .propType(0)
                                                    .position(item.position)
                                    val orderItemProduct1 =
                                            orderItemProduct.mealHistoryId((mealService as MealServiceImpl).getMaxMealHistroyId(orderItemProductContent.meal.id)).build()
                                    orderItemProductList.add(orderItemProduct1)
                                }
                            }
                            val orderItemPropContents = orderItemContent.contentOptions
                            if (orderItemPropContents.size > 0) {
                                for (orderItemPropContent in orderItemPropContents) {
                                    propItemTypePrice = orderItemPropContent.propPrice > 0
                                    val builder = Order.OrderItem.OrderItemOptionBuilder()
                                            .id(-1L)
                                            .orderItemId(-1L)
                                            .orderId(-1L)
                                            .propItemId(orderItemContent.itemId)
                                    val orderItemOption = builder.propItemName((menuService as MenuServiceImpl).getMenuItem(orderItemContent.itemId).name)
                                            .position(item.position)
                                            .priceable(if (propItemTypePrice) 1 else 0)
                                            .propName(orderItemPropContent.propName)
                                            .propPrice(orderItemPropContent.propPrice)
                                            .propQuantity((item.quantity * 1000).toInt())
                                            .propType(orderItemPropContent.propType)
                                            .build()
                                    orderItemOptionList.add(orderItemOption)
                                }
                            }
                        }
                    }
                    totalProfit += profit
                    val productOrigin = item.productNote
                    val printable = 1
                    val orderItemBuilder =
                            Order.OrderItemBuilder()
                                    .orderId(-1L)
                                    .orderItemId(-1L)
                                    .itemId(newOPNew.id)
                                    .completed(now)
                                    .quantity((item.quantity * 1000).toInt().toInt())
                                    .readyQuantity((item.readyquantity * 1000).toInt().toInt())
                                    .paidQuantity((item.paidquantity * 1000).toInt().toInt())
                                    .ikram(item.ikramquantity.toInt() * 1000)
                                    .zayi(item.zayiquantity.toInt() * 1000)
                                    .profit(profit)
                                    .position(item.position)
                                    .printable(printable)
                                    .productOrigin(productOrigin)
                                    .type(0)
                    val itemHistoryId = (menuService as MenuServiceImpl).getMaxMenuHistroyId(newOPNew.id)
                    val orderItem = orderItemBuilder.itemHistoryId(itemHistoryId)
                            .orderItemOptionList(orderItemOptionList)
                            .orderItemProductList(orderItemProductList)
                            .build()
                    addOrderItemList.add(orderItem)
                }
            }

            getTotalPrice()
            var orderHistory =
                    Order.EditHistoryBuilder()
                            .id(-1L)
                            .orderId(data.updatedOrderId)
                            .userHistoryId((userService as UserServiceImpl).getMaxUserHistroyId(AppData.user.id))
                            .detailCode(Constants.OrderDetailCode.ORDER_ADDED.code)
                            .completed(now)
                            .actionId(Constants.Action.UPDATE.code)
                            .build()
            // ORDER_ADDED is always recorded. Discount, ikram and zayi entries are added only when
            // their checks report a change.
            editHistoryList.add(orderHistory)

            if (checkDiscountState(order) == Constants.OrderDetailCode.DISCOUNT_ADDED.code) {
                orderHistory =
                        Order.EditHistoryBuilder()
                                .id(-1L)
                                .orderId(data.updatedOrderId)
                                .userHistoryId((userService as UserServiceImpl).getMaxUserHistroyId(AppData.user.id))
                                .detailCode(Constants.OrderDetailCode.DISCOUNT_ADDED.code)
                                .completed(now)
                                .actionId(Constants.Action.INSERT.code)
                                .build()
                editHistoryList.add(orderHistory)
            }
            // An ikram change is recorded as IKRAM_ADDED with INSERT or IKRAM_EDITED with UPDATE,
            // never both. The zayi block below follows the same rule.
            if (checkIkramState(order, addOrderItemList) == Constants.OrderDetailCode.IKRAM_ADDED.code) {
                orderHistory =
                        Order.EditHistoryBuilder()
                                .id(-1L)
                                .orderId(data.updatedOrderId)
                                .userHistoryId((userService as UserServiceImpl).getMaxUserHistroyId(AppData.user.id))
                                .detailCode(Constants.OrderDetailCode.IKRAM_ADDED.code)
                                .completed(now)
                                .actionId(Constants.Action.INSERT.code)
                                .build()
                editHistoryList.add(orderHistory)
            } else if (checkIkramState(order, addOrderItemList) == Constants.OrderDetailCode.IKRAM_EDITED.code) {
                orderHistory =
                        Order.EditHistoryBuilder()
                                .id(-1L)
                                .orderId(data.updatedOrderId)
                                .userHistoryId((userService as UserServiceImpl).getMaxUserHistroyId(AppData.user.id))
                                .detailCode(Constants.OrderDetailCode.IKRAM_EDITED.code)
                                .completed(now)
                                .actionId(Constants.Action.UPDATE.code)
                                .build()
                editHistoryList.add(orderHistory)
            }
            if (checkZayiState(order, addOrderItemList) == Constants.OrderDetailCode.ZAYI_ADDED.code) {
                orderHistory =
                        Order.EditHistoryBuilder()
                                .id(-1L)
                                .orderId(data.updatedOrderId)
                                .userHistoryId((userService as UserServiceImpl).getMaxUserHistroyId(AppData.user.id))
                                .detailCode(Constants.OrderDetailCode.ZAYI_ADDED.code)
                                .completed(now)
                                .actionId(Constants.Action.INSERT.code)
                                .build()
                editHistoryList.add(orderHistory)
            } else if (checkZayiState(order, addOrderItemList) == Constants.OrderDetailCode.ZAYI_EDITED.code) {
                orderHistory =
                        Order.EditHistoryBuilder()
                                .id(-1L)
                                .orderId(data.updatedOrderId)
                                .userHistoryId(
                                        (userService as UserServiceImpl).getMaxUserHistroyId(AppData.user.id)
                                )
                                .detailCode(Constants.OrderDetailCode.ZAYI_EDITED.code)
                                .completed(now)
                                .actionId(Constants.Action.UPDATE.code)
                                .build()
                editHistoryList.add(orderHistory)
            }

            // The stored discount amount is divided by 100: 500 becomes 5.0. The AppData discount
            // fields are set from it; with no discount they become 0.0 and an empty reference.
            val discount = if (order.discount == null) null else Order.DiscountBuilder().amount(order.discount!!.amount / 100).percentage(order.discount!!.percentage).reference(order.discount!!.reference).build()
            AppData.discount = discount
            AppData.discountAmount = if (discount == null) 0.0 else discount.amount

            AppData.discountPerc = if (discount == null) 0.0 else discount.percentage
            AppData.discountRef = if (discount == null) "" else discount.reference
            // The new total is price minus discount. Tax is added only if the stored order already
            // had one.
            var newTotal = AppData.price - AppData.discountAmount
            if (order.tax != null) {
                val tempOrder = Order()
                // The tax is recalculated on a temporary order with amount 0 and the stored name
                // and percentage. The stored discount is attached only when its amount is above
                // zero.
                tempOrder.tax = Order.TaxBuilder().amount(0.0).taxName(order.tax!!.taxName).percentage(order.tax!!.percentage).build()
                if (order.discount != null && order.discount!!.amount > 0)
                    tempOrder.discount = order.discount
                newTotal += CalculationHelper.calculateTaxAmount(tempOrder, newTotal, settingsService, AppData.isSaleTaxCanceled, AppData.isSaleTaxSelected).taxAmount
            }

            // Notes are joined with ", ": "no onion" and "extra bread" give "no onion, extra
            // bread". When both notes are empty the saved note is null.
            var orderNote = ""
            if (order.orderNote != null)
                orderNote = order.orderNote!!
            var orderNote2 = ""
            if (data.note != null)
                orderNote2 = data.note
            orderNote += if (!orderNote2.isEmpty()) {
                if (orderNote.isEmpty())
                    orderNote2
                else
                    ", $orderNote2"
            } else
                ""

            val newOrderNote: String? = if (orderNote.isEmpty()) null else orderNote
            // The order that is saved: it has the full merged item list, the accumulated edit
            // history, the recalculated total and the original creation time.
            updOrder = OrderBuilder()
                    .id(data.updatedOrderId)
                    .userHistoryId((userService as UserServiceImpl).getMaxUserHistroyId(AppData.user.id))
                    .created(detail)
                    .completed(now)
                    .localIPAddress(AppData.localIPAddress)
                    .orderNote(newOrderNote)
                    .orderState(Constants.OrderState.ORDER_RECIEVED.code)
                    .totalAmount(newTotal)
                    .orderType(Constants.OrderType.TABLE_ORDER.code)
                    .personCount(AppData.personCount)
                    .tableHistoryId((tableService as TableServiceImpl).getMaxTableHistroyId(tabledBId))
                    .profit(totalProfit - AppData.discountAmount)
                    .deliveryTime(null) // There is no delivery time here
                    .discount(discount)
                    .tax(if (order.tax == null) null else data.tax)
                    .paymentList(null)
                    .editHistoryList(editHistoryList)
                    .orderItemList(addOrderItemList)
                    .action(Constants.Action.UPDATE)
                    .build()
            checkOrderItemList(updOrder.id, now, addOrderItemList)
            // Stock changes from the first pass are already written and stay written if anything
            // in this block throws. In that case the presenter is not told of success.
            try {
                (orderService as OrderServiceImpl).update(updOrder, Constants.DataOperationAction.LOCALDB.action)
                val tableInfo = (tableService as TableServiceImpl).getTable(tabledBId)
                // The table is set to ORDER_RECIEVE and its other fields are kept. The ONLINE
                // order type is kept, and any other type becomes NORMAL.
                if (tableInfo.tableordertype == Constants.TableOrderType.ONLINE.code)
                    (tableService as TableServiceImpl).update(TableModel(tableInfo.tableId, Constants.MealTableStatusCode.ORDER_RECIEVE.code, tableInfo.isEnabled.toInt(), tableInfo.tableName, tableInfo.tableDetail, tableInfo.prevStatusCode, tableInfo.masterTableId, tableInfo.orderId, tableInfo.tableCategoryId, Constants.TableOrderType.ONLINE.code, tableInfo.actionState), Constants.DataOperationAction.LOCALDB.action)
                else
                    (tableService as TableServiceImpl).update(TableModel(tableInfo.tableId, Constants.MealTableStatusCode.ORDER_RECIEVE.code, tableInfo.isEnabled.toInt(), tableInfo.tableName, tableInfo.tableDetail, tableInfo.prevStatusCode, tableInfo.masterTableId, tableInfo.orderId, tableInfo.tableCategoryId, Constants.TableOrderType.NORMAL.code, tableInfo.actionState), Constants.DataOperationAction.LOCALDB.action)

                // Prints the first order object, which holds only the new lines, with the latest
                // table data from history.
                print(activity, data, (tableService as TableServiceImpl).getLastTableDataFromHistory(tabledBId), updatedOrder, null, "TableOrderAdd")
                // The count passed is the size of the full saved item list, not of updatedOrder's
                // item list.
                presenter.onSuccessTableOrderUpdated(updatedOrder, addOrderItemList.size, updatedOrder.id, lowStockMealList)
            } catch (e: Exception) {
                sendCommonException(e)
            }
        } catch (e: Exception) {
            sendCommonException(e)
        }


    }

}
