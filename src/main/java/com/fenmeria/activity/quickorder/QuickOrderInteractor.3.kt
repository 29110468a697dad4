package com.fenmeria.activity.quickorder

import android.os.Build
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem.ContentOptions
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem.ContentProducts
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.services.MealService
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuService
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import java.util.ArrayList
import java.util.Date
import org.slf4j.Logger
import org.slf4j.LoggerFactory

// Handles quick orders: state checks for discounts, ikram and zayi, subscription
// gating, and the building of cart item lists for partial payment and for old orders.
class QuickOrderInteractor {
    var mealService: MealService? = null

    var menuService: MenuService? = null

    var settingsService: SettingsService? = null

    var orderService: OrderService? = null

    val log: Logger = LoggerFactory.getLogger(QuickOrderInteractor::class.java)
    /**
     * Returns -1 when the stored and current discount amounts are equal. A missing discount counts
     * as 0. Going from 0 to a value gives DISCOUNT_ADDED, and any other change, including back to
     * 0, gives DISCOUNT_EDITED.
     */
    fun checkDiscountState(order: Order): Int {
        var oldDiscount = 0.0
        oldDiscount = if ((orderService as OrderServiceImpl).getOrderDiscount(order.id) != null) (orderService as OrderServiceImpl).getOrderDiscount(order.id).amount else 0.0
        var newDiscount = 0.0
        newDiscount = if (order.discount != null) order.discount.amount else 0.0
        var stateCode = -1
        if (oldDiscount != newDiscount) {
            stateCode = if (oldDiscount == 0.0) {
                Constants.OrderDetailCode.DISCOUNT_ADDED.code
            } else {
                Constants.OrderDetailCode.DISCOUNT_EDITED.code
            }
        }
        return stateCode
    }

    /**
     * Compares the stored ikram total for the order with the total in ikramList, using the same
     * -1/ADDED/EDITED rule as the discount check. A null entry in the list throws.
     */
    fun checkIkramState(order: Order, ikramList: ArrayList<Order.OrderItem?>): Int {
        val orderItemList2 = (orderService as OrderServiceImpl).getOrderItemListByOrderId(order.id) as ArrayList<Order.OrderItem>
        var oldIkram = 0
        for (_o in orderItemList2) {
            oldIkram = oldIkram + _o.ikram
        }
        var newIkram = 0
        for (orderItem in ikramList) {
            newIkram = newIkram + orderItem!!.ikram
        }
        var stateCode = -1
        if (oldIkram != newIkram) {
            stateCode = if (oldIkram == 0) {
                Constants.OrderDetailCode.IKRAM_ADDED.code
            } else {
                Constants.OrderDetailCode.IKRAM_EDITED.code
            }
        }
        return stateCode
    }

    fun checkOrderItemList(orderId: Long, orderDate: Date, orderItemList: ArrayList<*>) {
        var _date: Long = 0
        // Date.toInstant needs API 26, so on older devices the logged epoch value stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            _date = orderDate.toInstant().toEpochMilli()
        }
        if (orderItemList.isEmpty()) {
            log.error("Order($orderId,$orderDate)orderItems is EMPTY")
        } else {
            log.info("Order($orderId, $orderDate/$_date, ${orderItemList.size})")
        }
    }

    fun checkSubState(): Boolean {
        var mayIContinue: Boolean
        inject()
        // Table orders are decided by ensureWaiterTableOrderAllowed alone, before any flavor or
        // subscription check.
        if (AppData.orderType == Constants.OrderType.TABLE_ORDER.code) {
            return ensureWaiterTableOrderAllowed(null)
        } else {
            mayIContinue = false
        }
        // If any flavor description equals "buposPlay", the subscription and order-count checks
        // are skipped and the result is true.
        if ("buposPlay" == Constants.FlavorType.BUPOS.description ||
            "buposPlay" == Constants.FlavorType.REPOS.description ||
            "buposPlay" == Constants.FlavorType.KITCHEN.description ||
            "buposPlay" == Constants.FlavorType.WAITER.description) {
            mayIContinue = true
        } else {
            // A failing subscription lookup is logged and leaves mayIContinue false. The
            // order-count check below can still allow it.
            try {
                val subscriptionManagementService =  SubscriptionManagementService()
                val activeSubscription = subscriptionManagementService
                    .isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.code)
                mayIContinue = activeSubscription
            } catch (ex: Throwable) {
                log.error("checkSubState -> Subscription service error", ex)
            }
            // While the order count is at or below the limit, continuing is allowed whatever the
            // subscription state.
            if ((settingsService as SettingsServiceImpl).orderCount <= Constants.ORDERSIZELIMITPLAYSTORE) {
                mayIContinue = true
            }
        }
        return mayIContinue
    }

    /**
     * Same rule as checkIkramState, applied to zayi totals.
     */
    fun checkZayiState(order: Order, zayiList: ArrayList<Order.OrderItem?>): Int {
        val orderItemList2 = (orderService as OrderServiceImpl).getOrderItemListByOrderId(order.id) as ArrayList<Order.OrderItem>
        var oldZayi = 0
        for (_o in orderItemList2) {
            oldZayi = oldZayi + _o.zayi
        }
        var newZayi = 0
        for (orderItem in zayiList) {
            newZayi = newZayi + orderItem!!.zayi
        }
        var stateCode = -1
        if (oldZayi != newZayi) {
            stateCode = if (oldZayi == 0) {
                Constants.OrderDetailCode.ZAYI_ADDED.code
            } else {
                Constants.OrderDetailCode.ZAYI_EDITED.code
            }
        }
        return stateCode
    }

    /**
     * Rebuilds ORDER_CART_ITEM_LIST_PARTIAL from the cart. Items that already have a partial
     * payment at the same position keep only the unpaid part. For example, mainquantity 3 with 1
     * paid becomes quantity 2, and the totals are recomputed for 2.
     */
    fun createOrderCartItemListForPartialPayment(isPayment: Boolean) {
        inject()
        AppData.ORDER_CART_ITEM_LIST_PARTIAL.clear()
        if (AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.size != 0) {
            for (oci in AppData.ORDER_CART_ITEM_LIST) {
                val newOci = OrderCartItem(oci)
                for (ociPartial in AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID) {
                    if (newOci.position == ociPartial.position) {
                        newOci.paidquantity = ociPartial.paidquantity
                        val _qty: Double = newOci.mainquantity - newOci.paidquantity
                        newOci.quantity = _qty
                        newOci.mainquantity = _qty
                        newOci.totalPrice = newOci.unitPrice * newOci.mainquantity
                        newOci.totaldiscountPrice = newOci.unitdiscountPrice * newOci.mainquantity
                        // The remaining part carries no ikram or zayi.
                        newOci.ikramquantity = 0.0
                        newOci.zayiquantity = 0.0
                        // paidquantity is reset only when something is left. A fully paid item
                        // keeps it, but the check below drops it anyway.
                        if (newOci.mainquantity != 0.0) {
                            newOci.paidquantity = 0.0
                        }
                    }
                }
                // Items with nothing left to pay are never added.
                if (newOci.mainquantity > 0) {
                    AppData.ORDER_CART_ITEM_LIST_PARTIAL.add(newOci)
                }
            }
        } else {
            for (oci in AppData.ORDER_CART_ITEM_LIST) {
                val newOci = OrderCartItem(oci)
                newOci.paidquantity = 0.0
                if (newOci.mainquantity > 0) {
                    AppData.ORDER_CART_ITEM_LIST_PARTIAL.add(newOci)
                }
            }
        }
        // For a payment, the main cart is replaced by the unpaid items.
        if (isPayment) {
            AppData.ORDER_CART_ITEM_LIST.clear()
            AppData.ORDER_CART_ITEM_LIST.addAll(AppData.ORDER_CART_ITEM_LIST_PARTIAL)
        }
    }

    fun createOrderCartItemListFromOldOrder(order: Order) {
        inject()
        AppData.ORDER_CART_ITEM_LIST_OLD_ORDER.clear()
        // If the order carries no items, they are loaded by order id.
        val orderItemList = if (order.orderItemList.size == 0) (orderService as OrderServiceImpl).getOrderItemListByOrderId(order.id) else order.orderItemList
        for (orderItem in orderItemList as List<Order.OrderItem>) {
            val orderCartItem = OrderCartItem()
            val orderContentDetail = OrderContentDetail()
            val orderProduct = OrderProduct()
            // Type 1 is a meal. Any other type is treated as a menu.
            if (orderItem.type == 1) {
                orderProduct.type = 1
                orderProduct.`object` = (mealService as MealServiceImpl).getMeal(orderItem.itemId)
            } else {
                orderProduct.type = 0
                orderProduct.`object` = (menuService as MenuServiceImpl).getMenu(orderItem.itemId)
            }
            val contentItemArrayList = ArrayList<ContentItem>()

            // Builds one content item per distinct propItemId, taking products first and then
            // options, in the order they are first seen.
            for (_oipl in orderItem.orderItemProductList) {
                val _contentItem = ContentItem()
                _contentItem.itemId = _oipl.propItemId
                var match = false
                for (element in contentItemArrayList) {
                    if (element.itemId == _contentItem.itemId) {
                        match = true
                        break
                    }
                }
                if (!match) {
                    contentItemArrayList.add(_contentItem)
                }
            }
            for (_oipl in orderItem.orderItemOptionList) {
                val _contentItem = ContentItem()
                _contentItem.itemId = _oipl.propItemId
                var match = false
                for (element in contentItemArrayList) {
                    if (element.itemId == _contentItem.itemId) {
                        match = true
                        break
                    }
                }
                if (!match) {
                    contentItemArrayList.add(_contentItem)
                }
            }
            // Each content item collects the options and products whose propItemId matches its
            // own.
            for (contentItem in contentItemArrayList) {
                var contentOptions: ArrayList<ContentOptions>
                var contentProducts: ArrayList<ContentProducts>
                contentOptions = ArrayList()
                for (_oipl in orderItem.orderItemOptionList) {
                    if (contentItem.itemId == _oipl.propItemId) {
                        val tempContentOption = ContentOptions()
                        tempContentOption.propName = _oipl.propName
                        if (orderItem.type == 1) {
                            tempContentOption.propPrice = _oipl.propPrice
                        } else {
                            tempContentOption.propPrice = _oipl.propPrice
                        }
                        tempContentOption.propType = _oipl.propType
                        contentOptions.add(tempContentOption)
                    }
                }
                contentItem.contentOptions = contentOptions
                contentProducts = ArrayList()
                for (_oipl in orderItem.orderItemProductList) {
                    if (contentItem.itemId == _oipl.propItemId) {
                        val tempContentProduct = ContentProducts()
                        tempContentProduct.extraPrice = _oipl.extraPrice
                        tempContentProduct.meal = (mealService as MealServiceImpl).getMeal(_oipl.mealId)
                        contentProducts.add(tempContentProduct)
                    }
                }
                contentItem.contentProducts = contentProducts
            }
            orderContentDetail.contentItems = contentItemArrayList
            orderCartItem.orderProduct = orderProduct
            orderCartItem.orderContentDetail = orderContentDetail
            orderCartItem.position = orderItem.position
            // Quantities are stored scaled by 1000. mainquantity leaves out ikram and zayi, while
            // quantity below keeps them, so quantity 3000 with ikram 1000 gives mainquantity 2.0
            // and quantity 3.0.
            orderCartItem.mainquantity = ((orderItem.quantity - orderItem.ikram - orderItem.zayi) / 1000).toDouble()
            orderCartItem.quantity = (orderItem.quantity / 1000).toDouble()
            orderCartItem.paidquantity = (orderItem.paidQuantity / 1000).toDouble()
            orderCartItem.readyquantity = (orderItem.readyQuantity / 1000).toDouble()
            orderCartItem.ikramquantity = (orderItem.ikram / 1000).toDouble()
            orderCartItem.zayiquantity = (orderItem.zayi / 1000).toDouble()
            if (orderItem.type == 1) {
                val mealHistory = (mealService as MealServiceImpl).getMealFromHistory(orderItem.itemId, orderItem.itemHistoryId)
                var optionPrice = 0.0
                for (orderItemOption in orderItem.orderItemOptionList) {
                    // Option prices are stored in hundredths, so a propPrice of 250 adds 2.5.
                    optionPrice += (orderItemOption.propPrice / 100.0)
                }
                // The price comes from the item's history entry, so the total uses the price at
                // order time. It is multiplied by the full quantity, ikram and zayi included. For
                // example, price 12.0 and quantity 1500 give 18.0.
                orderCartItem.totalPrice = mealHistory.price * orderItem.quantity / 1000.0
                orderCartItem.totaldiscountPrice = mealHistory.discountPrice * orderItem.quantity / 1000.0
                orderCartItem.unitPrice = mealHistory.price
                orderCartItem.unitdiscountPrice = mealHistory.discountPrice
                orderCartItem.unitoptionPrice = optionPrice
                val quantity = orderItem.quantity
            } else {
                val menuHistory = (menuService as MenuServiceImpl).getMenuFromHistory(orderItem.itemId, orderItem.itemHistoryId)
                var optionPrice = 0.0
                for (orderItemOption in orderItem.orderItemOptionList) {
                    optionPrice += (orderItemOption.propPrice / 100.0)
                }
                // Menus also add each product's extraPrice to the option price. Meals count only
                // their options.
                for (productOption in orderItem.orderItemProductList) {
                    optionPrice += (productOption.extraPrice / 100.0)
                }
                orderCartItem.totalPrice = menuHistory.price * orderItem.quantity / 1000.0
                orderCartItem.totaldiscountPrice = menuHistory.discountPrice * orderItem.quantity / 1000.0
                orderCartItem.unitPrice = menuHistory.price
                orderCartItem.unitdiscountPrice = menuHistory.discountPrice
                orderCartItem.unitoptionPrice = optionPrice
                val quantity = orderItem.quantity
            }
            AppData.ORDER_CART_ITEM_LIST_OLD_ORDER.add(orderCartItem)
        }
    }
}
