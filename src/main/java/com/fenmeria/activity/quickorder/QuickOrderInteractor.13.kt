package com.fenmeria.activity.quickorder

import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.zzcv
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.CustomerHistory
import com.fenmeria.model.Meal
import com.fenmeria.model.Menu
import com.fenmeria.model.Order.EditHistory
import com.fenmeria.model.Order.EditHistoryBuilder
import com.fenmeria.model.Order.OrderItem
import com.fenmeria.model.Order.OrderItem.OrderItemOption
import com.fenmeria.model.Order.OrderItem.OrderItemProduct
import com.fenmeria.model.Order.OrderItem.OrderItemProductBuilder
import com.fenmeria.model.Order.OrderItemBuilder
import com.fenmeria.model.Order.Payment
import com.fenmeria.model.Order.PaymentBuilder
import com.fenmeria.model.OrderBuilder
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.StockHistoryModel
import com.fenmeria.services.CustomerService
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.services.OrderService
import com.fenmeria.services.PocketOrderServiceImpl
import com.fenmeria.services.PropertyService
import com.fenmeria.services.StockHistoryServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.UserService
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import java.util.Date
import kotlin.math.max

/**
 * Saves edits to an existing order from the cart held in AppData, moving meal stock and recording
 * stock history and edit history. Every lateinit service must be assigned before updateOrder is
 * called; otherwise the call throws and ends in its outer catch.
 */
class QuickOrderInteractor {

    lateinit var tableService: TableService
    lateinit var mealService: MealService
    lateinit var stockHistoryService: StockHistoryServiceImpl
    lateinit var menuService: MenuService
    lateinit var orderService: OrderService
    lateinit var customerService: CustomerService
    lateinit var propertyService: PropertyService
    lateinit var userService: UserService
    lateinit var pocketOrderService: PocketOrderServiceImpl

    var discountAmount = 0.0

    companion object {
        @JvmField
        val logger = LoggerUtil(QuickOrderInteractor::class.java)
    }

    /*Restores the stock of items removed from the order, adjusts the stock of the cart items and saves the edited order*/
    fun updateOrder(presenter: zzcv, data: OrderData, activity: FragmentActivity, orderType: Int) {

        try {

            // The order is loaded once here and serves as the pre-edit state until it is rebuilt
            // below.
            var order = orderService.getOrder(data!!.updatedOrderId)
            var orderItemList = ArrayList<OrderItem>()
            var paymentList = ArrayList<Payment>()
            // The rows, the edit entries and the order's completed time all share this one
            // timestamp. Stock history rows take their own time.
            var d = Date(System.currentTimeMillis())
            var totalProfit = 0.0
            var itemList = ArrayList<OrderItem>()
            for (item in orderService.getOrderItemListByOrderId(data!!.updatedOrderId)) {
                // The first pass restores stock for order rows that are no longer in the cart.
                // Rows still in the cart are skipped here because the second pass moves their
                // stock by the quantity difference, and restoring them as well would count them
                // twice. Type 1 rows are meals and the rest are menus.
                if (item.type == 1) {
                    var isSabitStokState = 0
                    for (cartItem in AppData.ORDER_CART_ITEM_LIST) {
                        if (Constants.productType.isMEAL(cartItem.orderProduct.type)) {
                            var meal = cartItem.orderProduct.`object` as Meal
                            var m = mealService.getMeal(meal.id)
                            if (m.id == item.itemId) {
                                isSabitStokState = 1
                                break
                            }
                        }
                    }
                    if (isSabitStokState == 0) {
                        var meal = mealService.getMeal(item.itemId)
                        if (meal.stockNumber != null) {
                            if (AppData.minusStokState) {
                                // The removed quantity is added in units and then truncated toward
                                // zero. A stock of 5 with a quantity of 1500 gives 6.5, which is
                                // stored as 6.
                                meal.stockNumber =
                                    (meal.stockNumber.toDouble() + (item.quantity / 1000.0)).toInt()
                                val action = Constants.DataOperationAction.LOCALDB

                                // Each stock change is written to the local database, and a
                                // history row then records the new count with -1 as its id.
                                mealService!!.updateStockInfo(meal, action.action)
                                if (meal.stockNumber != null) {
                                    var ish: StockHistoryModel? = StockHistoryModel(
                                        -1, meal.id, meal.stockNumber, Date(
                                            System.currentTimeMillis()
                                        )
                                    )
                                    stockHistoryService.insert(ish, action.action)
                                }
                                break
                            } else {
                                // Without AppData.minusStokState, stock at zero or below is never
                                // restored.
                                if (meal.stockNumber.toInt() > 0) {
                                    meal.stockNumber =
                                        (meal.stockNumber.toDouble() + (item.quantity / 1000.0)).toInt()
                                    val action = Constants.DataOperationAction.LOCALDB

                                    mealService!!.updateStockInfo(meal, action.action)
                                    if (meal.stockNumber != null) {
                                        var ish: StockHistoryModel? = StockHistoryModel(
                                            -1, meal.id, meal.stockNumber, Date(
                                                System.currentTimeMillis()
                                            )
                                        )
                                        stockHistoryService.insert(ish, action.action)
                                    }
                                    break
                                }
                            }
                        }

                    }

                } else {
                    var isSabitStokState = 0
                    for (cartItem in AppData.ORDER_CART_ITEM_LIST) {
                        if (Constants.productType.isMENU(cartItem.orderProduct.type)) {
                            var menu = (cartItem.orderProduct.`object` as Menu)
                            var saveList: ArrayList<OrderContentDetail.ContentItem> =
                                ArrayList<OrderContentDetail.ContentItem>()
                            var actualList: ArrayList<OrderContentDetail.ContentItem> =
                                ArrayList<OrderContentDetail.ContentItem>()
                            if (cartItem.orderContentDetail.contentItems.size > 0) {
                                for (contentItem in cartItem.orderContentDetail.contentItems) {
                                    if (contentItem.contentProducts.size > 0) {
                                        for (products in contentItem.contentProducts) {
                                            var meal = mealService.getMeal(products.meal.id)
                                            if (meal.id == item.itemId) {
                                                isSabitStokState = 1
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // A removed menu row puts the menu row's quantity back onto the stock of its
                    // product meals.
                    if (isSabitStokState == 0) {
                        for (product in item.orderItemProductList) {
                            var meal = mealService.getMeal(product.mealId)
                            if (meal != null) {

                                if (meal.stockNumber != null) {
                                    if (AppData.minusStokState) {
                                        meal.stockNumber =
                                            (meal.stockNumber.toDouble() + (item.quantity / 1000.0)).toInt()
                                        val action = Constants.DataOperationAction.LOCALDB

                                        mealService!!.updateStockInfo(meal, action.action)
                                        if (meal.stockNumber != null) {
                                            var ish: StockHistoryModel? = StockHistoryModel(
                                                -1,
                                                meal.id,
                                                meal.stockNumber,
                                                Date(System.currentTimeMillis())
                                            )
                                            stockHistoryService.insert(ish, action.action)
                                        }
                                        break
                                    } else {
                                        if (meal.stockNumber.toInt() > 0) {
                                            meal.stockNumber = (meal.stockNumber.toDouble()
                                                    + (item.quantity / 1000.0)).toInt()
                                            val action =
                                                Constants.DataOperationAction.LOCALDB

                                            mealService!!.updateStockInfo(
                                                meal,
                                                action.action
                                            )
                                            if (meal.stockNumber != null) {
                                                var ish: StockHistoryModel? = StockHistoryModel(
                                                    -1,
                                                    meal.id,
                                                    meal.stockNumber,
                                                    Date(System.currentTimeMillis())
                                                )
                                                stockHistoryService.insert(ish, action.action)
                                            }
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            var mealProfit: Double = 0.0
            for (cartItem in AppData.ORDER_CART_ITEM_LIST) {
                if (Constants.productType.isMEAL(cartItem.orderProduct.type)) {
                    var orderItemOptionList = ArrayList<OrderItemOption>()
                    var cartItem = cartItem
                    var orderItemProductList = ArrayList<OrderItemProduct>()
                    val meal = cartItem.orderProduct.`object` as Meal
                    // This is reset for each cart row, so one meal's profit never carries over
                    // into the next row.
                    mealProfit = 0.0
                    var m = mealService.getMeal(meal.id)
                    // Stock failures are logged and swallowed, so the order row, its profit and
                    // the save further down still go ahead.
                    try {
                        // A meal already in the order changes the stock by the quantity difference, a new one by its whole quantity
                        var isFound = false
                        for (item in orderService.getOrderItemListByOrderId(data!!.updatedOrderId)) {
                            if (item.type == 1) {
                                if (m.stockNumber != null) {
                                    if (AppData.minusStokState) {
                                        if (m.id == item.itemId) {
                                            // Stored quantities are thousandths, so item.quantity
                                            // / 1000.0 is the old amount in units. Only the
                                            // difference moves the stock. With an old quantity of
                                            // 3000, a cart quantity of 5.0 takes 2 off and a cart
                                            // quantity of 1.0 puts 2 back. Equal amounts leave the
                                            // count unchanged, but it is still written and a
                                            // history row is still added.
                                            if (cartItem.quantity < (item.quantity / 1000.0))
                                                m.stockNumber =
                                                    (m.stockNumber.toDouble() + (item.quantity / 1000.0) - cartItem.quantity).toInt()
                                            else if (cartItem.quantity > (item.quantity / 1000.0))
                                                m.stockNumber =
                                                    (m.stockNumber.toDouble() - (cartItem.quantity - (item.quantity / 1000.0))).toInt()
                                            val action = Constants.DataOperationAction.LOCALDB
                                            mealService!!.updateStockInfo(m, action.action)
                                            if (m.stockNumber != null) {
                                                var ish: StockHistoryModel? = StockHistoryModel(
                                                    -1,
                                                    m.id,
                                                    m.stockNumber,
                                                    Date(System.currentTimeMillis())
                                                )
                                                stockHistoryService.insert(ish, action.action)
                                            }
                                            isFound = true
                                            break
                                        }
                                    } else {
                                        if (m.stockNumber.toInt() > 0) {
                                            if (m.id == item.itemId) {
                                                if (cartItem.quantity < (item.quantity / 1000.0))
                                                    m.stockNumber =
                                                        (m.stockNumber.toDouble() + (item.quantity / 1000.0) - cartItem.quantity).toInt()
                                                else if (cartItem.quantity > (item.quantity / 1000.0))
                                                    m.stockNumber =
                                                        (m.stockNumber.toDouble() - (cartItem.quantity - (item.quantity / 1000.0))).toInt()
                                                val action = Constants.DataOperationAction.LOCALDB
                                                mealService!!.updateStockInfo(m, action.action)
                                                if (m.stockNumber != null) {
                                                    var ish: StockHistoryModel? = StockHistoryModel(
                                                        -1,
                                                        m.id,
                                                        m.stockNumber,
                                                        Date(System.currentTimeMillis())
                                                    )
                                                    stockHistoryService.insert(ish, action.action)
                                                }
                                                isFound = true
                                                break
                                            }

                                        }
                                    }
                                }

                            }
                        }
                        // isFound stays false when no old row matched. It also stays false when
                        // the stock was 0 or below without AppData.minusStokState, and in that
                        // case the branch below skips as well.
                        if (!isFound && m.stockNumber != null) {
                            if (AppData.minusStokState) {
                                // A meal that was not in the old order takes its whole cart
                                // quantity, with the fraction cut off first, so a quantity of 2.5
                                // takes 2.
                                m.stockNumber =
                                    m.stockNumber.toInt() - cartItem.quantity.toInt()
                                val action =
                                    Constants.DataOperationAction.LOCALDB
                                mealService!!.updateStockInfo(m, action.action)
                                var ish: StockHistoryModel? = StockHistoryModel(
                                    -1,
                                    m.id,
                                    m.stockNumber,
                                    Date(System.currentTimeMillis())
                                )
                                stockHistoryService.insert(ish, action.action)
                            } else {
                                if (m.stockNumber.toInt() > 0) {
                                    m.stockNumber =
                                        m.stockNumber.toInt() - cartItem.quantity.toInt()
                                    val action =
                                        Constants.DataOperationAction.LOCALDB
                                    mealService!!.updateStockInfo(m, action.action)
                                    var ish: StockHistoryModel? = StockHistoryModel(
                                        -1,
                                        m.id,
                                        m.stockNumber,
                                        Date(System.currentTimeMillis())
                                    )
                                    stockHistoryService.insert(ish, action.action)
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        logger.recordException("updateOrder", Util.getErrorMsg(e), e)
                    }
                    // A purchase price of 0.0 leaves the profit at 0. Otherwise discountPrice,
                    // when above 0, replaces price. For example, a price of 10, a purchase price
                    // of 6 and a quantity of 2 give 8.
                    if (m.purchasePrice != 0.0) {

                        if (m.discountPrice > 0) {
                            mealProfit =
                                ((m.discountPrice - m.purchasePrice) * cartItem.quantity)
                        } else {
                            mealProfit =
                                ((m.price - m.purchasePrice) * cartItem.quantity)
                        }

                    }
                    totalProfit += mealProfit
                    // Options are copied for each content item. Meal rows take the item name from
                    // propertyService, and menu rows take it from menuService.
                    if (cartItem.orderContentDetail.contentItems.size > 0) {
                        for (contentItem in cartItem.orderContentDetail.contentItems) {
                            if (contentItem.contentOptions.size > 0) {
                                for (options in contentItem.contentOptions) {
                                    // An option counts as priceable only when its price is above
                                    // 0.0. Its quantity follows the cart row in thousandths.
                                    var isPriceable = 1
                                    if (options.propPrice <= 0.0) {
                                        isPriceable = 0
                                    }
                                    var optionBuilder =
                                        OrderItem.OrderItemOptionBuilder()
                                            .id(-1).orderItemId(-1).orderId(-1).propItemId(
                                                contentItem.itemId
                                            ).propItemName(
                                                propertyService.getPropItem(
                                                    contentItem.itemId
                                                ).name
                                            ).position(
                                                cartItem.position
                                            ).priceable(isPriceable).propName(
                                                options.propName
                                            )
                                            .propPrice(options.propPrice).propQuantity(
                                                (cartItem.quantity * 1000.0).toInt()
                                            ).propType(options.propType)
                                    orderItemOptionList.add(optionBuilder.build())
                                }
                            }
                        }
                    }
                    var productNote = cartItem.productNote

                    // Quantities go back to thousandths, so 2.5 becomes 2500. ikram and zayi are
                    // cut to whole units before scaling, so 1.5 becomes 1000. itemHistoryId ties
                    // the row to the meal's latest history entry.
                    orderItemList.add(
                        OrderItemBuilder().orderId(-1).orderItemId(-1).itemId(
                            m.id
                        ).completed(d).quantity((cartItem.quantity * 1000.0).toInt())
                            .readyQuantity((cartItem.readyquantity * 1000.0).toInt())
                            .paidQuantity((cartItem.paidquantity * 1000.0).toInt())
                            .ikram(
                                cartItem.ikramquantity!!
                                    .toInt() * 1000
                            )
                            .zayi(
                                cartItem.zayiquantity!!.toInt() * 1000
                            ).profit(mealProfit)
                            .position(cartItem.position)
                            .printable(m.printable).productOrigin(productNote).type(1).itemHistoryId(
                                mealService.getMaxMealHistroyId(
                                    m.id
                                )
                            ).orderItemOptionList(
                                orderItemOptionList
                            )
                            .orderItemProductList(orderItemProductList).build()
                    )

                } else {
                    var menuProfit = 0.0
                    var menu = (cartItem.orderProduct.`object` as Menu)
                    var orderItemOptionList = ArrayList<OrderItemOption>()
                    var orderItemProductList = ArrayList<OrderItemProduct>()
                    if (cartItem.orderContentDetail.contentItems.size > 0) {
                        for (contentItem in cartItem.orderContentDetail.contentItems) {
                            if (contentItem.contentProducts.size > 0) {
                                for (products in contentItem.contentProducts) {
                                    // The product's meal follows the same rule as the meal branch.
                                    // It moves by the difference when an old row matched,
                                    // otherwise by the whole menu cart quantity.
                                    var meal = mealService.getMeal(products.meal.id)
                                    try {
                                        // A product already in the order changes the stock by the quantity difference, a new one by its whole quantity
                                        var isFound = false
                                        for (item in orderService.getOrderItemListByOrderId(data.updatedOrderId)) {

                                            if (item.type == 0) {
                                                if (meal.stockNumber != null) {
                                                    if (AppData.minusStokState) {
                                                        if (meal.id == item.itemId) {
                                                            if (cartItem.quantity < (item.quantity / 1000.0))
                                                                meal.stockNumber =
                                                                    (meal.stockNumber.toDouble() + (item.quantity / 1000.0) - cartItem.quantity).toInt()
                                                            else if (cartItem.quantity > (item.quantity / 1000.0))
                                                                meal.stockNumber =
                                                                    (meal.stockNumber.toDouble() - (cartItem.quantity - (item.quantity / 1000.0))).toInt()
                                                            val action =
                                                                Constants.DataOperationAction.LOCALDB
                                                            mealService!!.updateStockInfo(
                                                                meal,
                                                                action.action
                                                            )
                                                            if (meal.stockNumber != null) {
                                                                var ish: StockHistoryModel? =
                                                                    StockHistoryModel(
                                                                        -1,
                                                                        meal.id,
                                                                        meal.stockNumber,
                                                                        Date(System.currentTimeMillis())
                                                                    )
                                                                stockHistoryService.insert(
                                                                    ish,
                                                                    action.action
                                                                )
                                                            }
                                                            isFound = true
                                                            break
                                                        }
                                                    } else {
                                                        if (meal.stockNumber.toInt() > 0) {

                                                            if (meal.id == item.itemId) {
                                                                if (cartItem.quantity < (item.quantity / 1000.0))
                                                                    meal.stockNumber =
                                                                        (meal.stockNumber.toDouble() + (item.quantity / 1000.0) - cartItem.quantity).toInt()
                                                                else if (cartItem.quantity > (item.quantity / 1000.0))
                                                                    meal.stockNumber =
                                                                        (meal.stockNumber.toDouble() - (cartItem.quantity - (item.quantity / 1000.0))).toInt()
                                                                val action =
                                                                    Constants.DataOperationAction.LOCALDB
                                                                mealService!!.updateStockInfo(
                                                                    meal,
                                                                    action.action
                                                                )
                                                                if (meal.stockNumber != null) {
                                                                    var ish: StockHistoryModel? =
                                                                        StockHistoryModel(
                                                                            -1,
                                                                            meal.id,
                                                                            meal.stockNumber,
                                                                            Date(System.currentTimeMillis())
                                                                        )
                                                                    stockHistoryService.insert(
                                                                        ish,
                                                                        action.action
                                                                    )
                                                                }
                                                                isFound = true
                                                                break
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (!isFound && meal.stockNumber != null) {
                                            if (AppData.minusStokState) {
                                                meal.stockNumber =
                                                    meal.stockNumber.toInt() - cartItem.quantity.toInt()
                                                val action =
                                                    Constants.DataOperationAction.LOCALDB
                                                mealService!!.updateStockInfo(
                                                    meal,
                                                    action.action
                                                )
                                                var ish: StockHistoryModel? =
                                                    StockHistoryModel(
                                                        -1,
                                                        meal.id,
                                                        meal.stockNumber,
                                                        Date(System.currentTimeMillis())
                                                    )
                                                stockHistoryService.insert(
                                                    ish,
                                                    action.action
                                                )
                                            } else {
                                                if (meal.stockNumber.toInt() > 0) {
                                                    meal.stockNumber =
                                                        meal.stockNumber.toInt() - cartItem.quantity.toInt()
                                                    val action =
                                                        Constants.DataOperationAction.LOCALDB
                                                    mealService!!.updateStockInfo(
                                                        meal,
                                                        action.action
                                                    )
                                                    var ish: StockHistoryModel? =
                                                        StockHistoryModel(
                                                            -1,
                                                            meal.id,
                                                            meal.stockNumber,
                                                            Date(System.currentTimeMillis())
                                                        )
                                                    stockHistoryService.insert(
                                                        ish,
                                                        action.action
                                                    )
                                                }
                                            }
                                        }
                                    } catch (e: Throwable) {
                                        logger.recordException("updateOrder", Util.getErrorMsg(e), e)
                                    }

                                    // Each product's profit is scaled by the menu's cart quantity.
                                    // The sum becomes the menu row's profit and is also added to
                                    // totalProfit.
                                    var productProfit = 0.0
                                    if (meal.purchasePrice != 0.0) {
                                        if (meal.discountPrice > 0) {
                                            productProfit =
                                                ((meal.discountPrice - meal.purchasePrice) * cartItem.quantity)
                                        } else {
                                            productProfit =
                                                ((meal.price - meal.purchasePrice) * cartItem.quantity)
                                        }

                                    }
                                    menuProfit += productProfit
                                    totalProfit += productProfit
                                    var orderItemProductBuilder =
                                        OrderItemProductBuilder().id(
                                            -1
                                        ).orderItemId(-1)
                                            .orderId(-1).propItemId(contentItem.itemId)
                                            .propItemName(
                                                menuService.getMenuItem(contentItem.itemId).name
                                            ).mealId(products.meal.id)
                                            .extraPrice(products.extraPrice).propType(
                                                0
                                            ).position(
                                                cartItem.position
                                            ).mealHistoryId(
                                                mealService.getMaxMealHistroyId(products.meal.id)
                                            )
                                    orderItemProductList.add(orderItemProductBuilder.build())
                                }
                            }
                            if (contentItem.contentOptions.size > 0) {
                                for (options in contentItem.contentOptions) {
                                    var isPriceable = 1
                                    if (options.propPrice <= 0.0) {
                                        isPriceable = 0
                                    }
                                    var optionBuilder =
                                        OrderItem.OrderItemOptionBuilder()
                                            .id((-1).toLong()).orderItemId((-1).toLong()).orderId(
                                                (-1).toLong()
                                            ).propItemId(
                                                contentItem.itemId
                                            ).propItemName(
                                                menuService.getMenuItem(
                                                    contentItem.itemId
                                                ).name
                                            ).position(
                                                cartItem.position
                                            ).priceable(isPriceable).propName(
                                                options.propName
                                            )
                                            .propPrice(options.propPrice).propQuantity(
                                                (cartItem.quantity * 1000.0).toInt()
                                            ).propType(options.propType)
                                    orderItemOptionList.add(optionBuilder.build())
                                }
                            }
                        }
                    }
                    var productNote = cartItem.productNote
                    // Menu rows are always printable and of type 0. Their profit is the sum over
                    // their products, and their history id is the menu's latest.
                    orderItemList.add(
                        OrderItemBuilder().orderId(-1).orderItemId(-1).itemId(
                            menu.id
                        ).completed(d).quantity((cartItem.quantity * 1000.0).toInt())
                            .readyQuantity((cartItem.readyquantity * 1000.0).toInt())
                            .paidQuantity((cartItem.paidquantity * 1000.0).toInt())
                            .ikram(
                                cartItem.ikramquantity!!
                                    .toInt() * 1000
                            )
                            .zayi(
                                cartItem.zayiquantity!!.toInt() * 1000
                            ).profit(menuProfit)
                            .position(cartItem.position)
                            .printable(1).productOrigin(productNote).type(0).itemHistoryId(
                                menuService.getMaxMenuHistroyId(menu.id)
                            ).orderItemOptionList(
                                orderItemOptionList
                            )
                            .orderItemProductList(orderItemProductList).build()
                    )
                }
            }

            // Amounts are multiplied by 100 before they are stored, so 12.5 becomes 1250.0. The
            // branches below compare exactly against 0.0.
            var cashAmount = data.cashPaymentAmount * 100
            var creditAmount = data.creditPaymentAmount * 100
            var ticketAmount = data.ticketPaymentAmount * 100
            var remainingAmount = data.remainingAmoount * 100

            // When every amount is zero, a single cash payment of 0.0 is still added, so this case
            // never leaves the list empty.
            if (cashAmount == 0.0 && creditAmount == 0.0 && ticketAmount == 0.0 && remainingAmount == 0.0) {
                paymentList.add(
                    PaymentBuilder().userName(AppData.user.username).amount(0.0).paymentTypeCode(
                        Constants.PaymentTypeCode.CASH.code
                    )
                        .orderId(-1).id(-1).build()
                )
            } else if (cashAmount != 0.0) {
                // The remaining amount joins the cash row only when it is positive, because max
                // clamps a negative amount to 0.
                paymentList.add(
                    PaymentBuilder().userName(AppData.user.username).amount(
                        cashAmount + max(
                            0.0,
                            remainingAmount
                        )
                    ).paymentTypeCode(
                        Constants.PaymentTypeCode.CASH.code
                    ).orderId(-1).id(-1).build()
                )
                if (creditAmount != 0.0) {
                    paymentList.add(
                        PaymentBuilder().userName(AppData.user.username).amount(creditAmount)
                            .paymentTypeCode(
                                Constants.PaymentTypeCode.CREDIT_CARD.code
                            )
                            .orderId(-1).id(-1).build()
                    )
                }
                if (ticketAmount != 0.0) {
                    // Ticket payments take their type code from AppData.payment_code rather than
                    // from a fixed constant.
                    paymentList.add(
                        PaymentBuilder().userName(AppData.user.username).amount(ticketAmount)
                            .paymentTypeCode(
                                AppData.payment_code
                            )
                            .orderId(-1).id(-1).build()
                    )
                }
            } else if (cashAmount == 0.0 && creditAmount != 0.0 && ticketAmount == 0.0) {
                // cashAmount is 0.0 here, so this cash row holds only the positive part of the
                // remaining amount. A negative remaining amount adds a row of 0.0.
                if (remainingAmount != 0.0) {
                    paymentList.add(
                        PaymentBuilder().userName(AppData.user.username).amount(
                            cashAmount + max(
                                0.0,
                                remainingAmount
                            )
                        ).paymentTypeCode(
                            Constants.PaymentTypeCode.CASH.code
                        ).orderId(-1).id(-1).build()
                    )
                }

                paymentList.add(
                    PaymentBuilder().userName(AppData.user.username).amount(creditAmount)
                        .paymentTypeCode(
                            Constants.PaymentTypeCode.CREDIT_CARD.code
                        )
                        .orderId(-1).id(-1).build()
                )
            } else if (cashAmount == 0.0 && creditAmount == 0.0 && ticketAmount != 0.0) {
                if (remainingAmount != 0.0) {
                    paymentList.add(
                        PaymentBuilder().userName(AppData.user.username).amount(
                            cashAmount + max(
                                0.0,
                                remainingAmount
                            )
                        ).paymentTypeCode(
                            Constants.PaymentTypeCode.CASH.code
                        ).orderId(-1).id(-1).build()
                    )
                }

                paymentList.add(
                    PaymentBuilder().userName(AppData.user.username).amount(ticketAmount)
                        .paymentTypeCode(
                            AppData.payment_code
                        )
                        .orderId(-1).id(-1).build()
                )
            } else if (creditAmount != 0.0 && ticketAmount != 0.0) {
                if (remainingAmount != 0.0) {
                    paymentList.add(
                        PaymentBuilder().userName(AppData.user.username).amount(
                            cashAmount + max(
                                0.0,
                                remainingAmount
                            )
                        ).paymentTypeCode(
                            Constants.PaymentTypeCode.CASH.code
                        ).orderId(-1).id(-1).build()
                    )
                }

                paymentList.add(
                    PaymentBuilder().userName(AppData.user.username).amount(creditAmount)
                        .paymentTypeCode(
                            Constants.PaymentTypeCode.CREDIT_CARD.code
                        )
                        .orderId(-1).id(-1).build()
                )

                paymentList.add(
                    PaymentBuilder().userName(AppData.user.username).amount(ticketAmount)
                        .paymentTypeCode(
                            AppData.payment_code
                        )
                        .orderId(-1).id(-1).build()
                )
            }


            // Earlier edit entries are copied so the saved list keeps them. This edit's entries
            // are appended after them.
            var editHistoryList = ArrayList<EditHistory>()
            if (orderService.getOrder(data.updatedOrderId) != null) {
                editHistoryList =
                    ArrayList(orderService.getOrderEditHistoryList(orderService.getOrder(data.updatedOrderId)))
            }

            // Every edit adds an EDITED entry under the current user's latest history id.
            editHistoryList.add(
                EditHistoryBuilder().id(-1).orderId(-1).userHistoryId(
                    userService.getMaxUserHistroyId(AppData.user.id)
                )
                    .detailCode(Constants.OrderDetailCode.EDITED.code).completed(d).actionId(
                        Constants.Action.UPDATE.code
                    ).build()
            )

            // These checks read the order as it was loaded before the edit. order is replaced by
            // the rebuilt one further down, so they must stay above that reassignment to see the
            // pre-edit values.
            if (checkDiscountState(order) == Constants.OrderDetailCode.DISCOUNT_ADDED.code) {
                editHistoryList.add(
                    EditHistoryBuilder().id(-1).orderId(-1).userHistoryId(
                        userService.getMaxUserHistroyId(AppData.user.id)
                    )
                        .detailCode(Constants.OrderDetailCode.DISCOUNT_ADDED.code).completed(d)
                        .actionId(
                            Constants.Action.INSERT.code
                        ).build()
                )

            }

            // ikram gets at most one entry: ADDED as an insert or EDITED as an update. When the
            // first result is not ADDED, the check is called a second time.
            if (checkIkramState(order, orderItemList) == Constants.OrderDetailCode.IKRAM_ADDED.code)
                editHistoryList.add(
                    EditHistoryBuilder().id(-1).orderId(-1).userHistoryId(
                        userService.getMaxUserHistroyId(AppData.user.id)
                    )
                        .detailCode(Constants.OrderDetailCode.IKRAM_ADDED.code).completed(d)
                        .actionId(
                            Constants.Action.INSERT.code
                        ).build()
                )
            else if (checkIkramState(order, orderItemList) == Constants.OrderDetailCode.IKRAM_EDITED.code) {
                editHistoryList.add(
                    EditHistoryBuilder().id(-1).orderId(-1).userHistoryId(
                        userService.getMaxUserHistroyId(AppData.user.id)
                    )
                        .detailCode(Constants.OrderDetailCode.IKRAM_EDITED.code).completed(d)
                        .actionId(
                            Constants.Action.UPDATE.code
                        ).build()
                )
            }


            // zayi follows the same pattern as ikram: ADDED is inserted, EDITED is updated, and
            // anything else adds nothing.
            if (checkZayiState(order, orderItemList) == Constants.OrderDetailCode.ZAYI_ADDED.code) {
                editHistoryList.add(
                    EditHistoryBuilder().id(-1).orderId(-1).userHistoryId(
                        userService.getMaxUserHistroyId(AppData.user.id)
                    )
                        .detailCode(Constants.OrderDetailCode.ZAYI_ADDED.code).completed(d)
                        .actionId(
                            Constants.Action.INSERT.code
                        ).build()
                )
            } else if (checkZayiState(order, orderItemList) == Constants.OrderDetailCode.ZAYI_EDITED.code) {
                editHistoryList.add(
                    EditHistoryBuilder().id(-1).orderId(-1).userHistoryId(
                        userService.getMaxUserHistroyId(AppData.user.id)
                    )
                        .detailCode(Constants.OrderDetailCode.ZAYI_EDITED.code).completed(d)
                        .actionId(
                            Constants.Action.UPDATE.code
                        ).build()
                )
            }


            // -1 stands for no table. That covers any order that is not a table order, and a table
            // order with no table set.
            val tableHistoryId =
                if (orderType == Constants.OrderType.TABLE_ORDER.code && data.table != null)
                    tableService!!.getMaxTableHistroyId(data.table!!.tableId) else -1L

            val orderNote1 = if (order.orderNote != null)
                order.orderNote
            else
                ""
            val orderNote2 = if (data.note != null)
                data.note
            else
                ""
            // The old and new notes are joined. "A" and "B" give "A, B", an empty old note gives
            // just "B", and two empty notes give null rather than "".
            var orderNote = orderNote1 + if (orderNote2!!.isNotEmpty()) if (orderNote1!!.isEmpty()) orderNote2 else ", $orderNote2" else ""
            orderNote = if (orderNote.isEmpty()) null else orderNote

            // The rebuilt order keeps id, userHistoryId and created from the loaded order and
            // stamps completed with d. The total is price - discount + tax, so 100 - 10 + 8 gives
            // 98. The profit also subtracts the discount.
            order = OrderBuilder().id(data.updatedOrderId).userHistoryId(
                order.userHistoryId
            )
                .created(order.created).completed(d).localIPAddress(
                    AppData.localIPAddress
                ).orderNote(orderNote).orderState(
                    Constants.OrderState.EDITED.code
                ).totalAmount(AppData.price - AppData.discountAmount + AppData.taxAmount)
                .orderType(AppData.orderType).personCount(0).tableHistoryId(tableHistoryId)
                .profit(totalProfit - AppData.discountAmount).deliveryTime(null).discount(data.discount)
                .tax(data.tax)
                .paymentList(paymentList).editHistoryList(editHistoryList).orderItemList(
                    orderItemList
                ).action(Constants.Action.UPDATE).build()
            // This runs before the save, with the same timestamp and the newly built rows.
            checkOrderItemList(order.id, d!!, orderItemList)

            // Save and UI errors go to sendCommonException. onSuccessOrderUpdated is reached only
            // after orderService.update returns without throwing.
            try {
                val action = Constants.DataOperationAction.LOCALDB

                orderService.update(order, action.action)

                // An order of type 1 with both a customer and an address also stores a pocket
                // order. Otherwise only the dialog, print and presenter steps run.
                if (orderType == 1) {
                    if (AppData.customer != null && AppData.customerAddress != null) {

                        var pocketOrder = pocketOrderService!!.getPocketOrderFromOrderId(
                            data.updatedOrderId)

                        // When this order has no pocket order yet, a new one is created with id
                        // -1.
                        if (pocketOrder == null) {
                            pocketOrder = PocketOrder()
                            pocketOrder.id = -1
                        }

                        // The customer and the address are stored as snapshots under their latest
                        // history ids. They are linked through customerHistoryId and
                        // selectedAddress.
                        val ch = CustomerHistory(
                            customerService.getMaxCustomerHistroyId(
                                AppData.customer.id
                            ), AppData.customer.id, AppData.customer.name,
                            AppData.customer.phone, AppData.customer.email, AppData.customer.note,
                            AppData.customer.countryCode, AppData.customer.uid
                        )
                        val cah = CustomerHistory.CustomerAddressHistory(
                            customerService.getMaxCustomerAddressHistroyId(
                                AppData.customerAddress.id
                            ),
                            customerService.getMaxCustomerHistroyId(AppData.customer.id),
                            AppData.customerAddress.id,
                            AppData.customerAddress.customerId,
                            AppData.customerAddress.phone,
                            AppData.customerAddress.addressType,
                            AppData.customerAddress.addressTitle,
                            AppData.customerAddress.address,
                            AppData.customerAddress.addressDescription,
                            AppData.customerAddress.countryCode
                        )
                        pocketOrder.customerHistory = ch
                        pocketOrder.customerAddressHistory = cah
                        pocketOrder.customerHistoryId =
                            customerService.getMaxCustomerHistroyId(AppData.customer.id)
                        pocketOrder.status = "Alındı"
                        pocketOrder.selectedPhone = 1
                        pocketOrder.selectedAddress = cah.hid
                        pocketOrder.order = order
                        pocketOrder.messenger = data.courier
                        pocketOrder.orderId = data.updatedOrderId
                        pocketOrder.courierid = data.courierHistoryId

                        pocketOrderService.update(pocketOrder, action.action)


                        // The dialog, print and presenter steps run in this order in every branch.
                        // Only this branch passes the pocket order to print.
                        showOrderCompleteDialog(activity, order, true, "UpdateOrder",orderItemList.size,data.updatedOrderId,itemList)
                        print(activity,data,null,order,pocketOrder,"UpdateOrder")
                        presenter.onSuccessOrderUpdated(order, data.updatedOrderId)
                    } else {

                        showOrderCompleteDialog(activity, order, true, "UpdateOrder",orderItemList.size,data.updatedOrderId,itemList)
                        print(activity,data,null,order,null,"UpdateOrder")
                        presenter.onSuccessOrderUpdated(order, data.updatedOrderId)

                    }
                } else {

                    showOrderCompleteDialog(activity, order, true, "UpdateOrder",orderItemList.size,data.updatedOrderId,itemList)
                    print(activity,data,null,order,null,"UpdateOrder")
                    presenter.onSuccessOrderUpdated(order, data.updatedOrderId)

                }


            } catch (e: Exception) {
                sendCommonException(e)
            }
        } catch (e: Exception) {
            // This outer catch covers loading, both stock passes, row building and payment
            // building. It does not catch Errors thrown outside the stock blocks.
            sendCommonException(e)
        }
    }
}
