package com.fenmeria.activity.quickorder

import android.app.Activity
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.services.CustomerService
import com.fenmeria.services.KeyboardAmountServiceImpl
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.services.OrderService
import com.fenmeria.services.PocketOrderServiceImpl
import com.fenmeria.services.PropertyService
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.SettingsService
import com.fenmeria.services.StockHistoryServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.UserService
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import com.fenmeria.util.printer.PrinterSelectionCloudHelper
import kotlin.io.show

/**
 * Holds the services as lateinit properties that inject() fills from the application component.
 * Reading any of them before inject() has run throws UninitializedPropertyAccessException, so
 * callers other than getShareOrderData must call inject() first.
 */
class QuickOrderInteractor {

    lateinit var settingsService: SettingsService

    lateinit var keyboardAmountService: KeyboardAmountServiceImpl

    lateinit var orderService: OrderService

    lateinit var tableService: TableService

    lateinit var mealService: MealService

    lateinit var menuService: MenuService

    lateinit var userService: UserService

    lateinit var pocketOrderService: PocketOrderServiceImpl

    lateinit var customerService: CustomerService

    lateinit var propertyService: PropertyService

    lateinit var restaurantDataService: RestaurantDataService

    lateinit var stockHistoryService: StockHistoryServiceImpl

    lateinit var printerSelectionCloudHelper: PrinterSelectionCloudHelper

    companion object {
        @JvmField
        val logger = LoggerUtil(QuickOrderInteractor::class.java)
    }

    /**
     * Returns whether the subscription allows waiter table orders. When it does not, it also calls
     * show(...) with the activity, its inflater, settingsService and whether the current user has
     * the admin role code, so settingsService must already be injected on that path.
     */
    fun ensureWaiterTableOrderAllowed(activity: Activity?): Boolean {
        val subscriptionManagementService = SubscriptionManagementService()
        val isAllowed = subscriptionManagementService.isWaiterTableOrderAllowed()
        // The prompt is skipped for a null or finishing activity, but the result is still
        // returned, so callers must act on the return value rather than on whether anything was
        // shown.
        if (!isAllowed && activity != null && !activity.isFinishing) {
            show(activity,
                activity.layoutInflater,
                settingsService,
                AppData.user != null && AppData.user!!.roleCode == Constants.RoleCode.ADMIN.getDescription(),
                AppData.masterMail,
                true)
        }
        return isAllowed
    }

    // Builds the text used to share an order: its items with options/products, the total,
    // the selected payment types and the restaurant name.
    fun getShareOrderData(orderId: Long): String {
        // Stays empty if any step below throws, so callers receive "" rather than partial text on
        // failure.
        var textPart = ""
        var orderTotalAmountPart = ""

        // Runs before any service is read, because the services are lateinit and this method may
        // be the first use.
        inject()

        try {
            // The order must exist. The !! throws and the outer catch turns that into an empty
            // result.
            val order = orderService.getOrder(orderId)!!
            val orderItemList = orderService.getOrderItemListByOrderId(orderId)
            val orderItemListSize = orderItemList!!.size

            val stringBuilder = StringBuilder()
            stringBuilder.append(LoginActivity.getStringResources().getString(R.string.pocketOrderdetail))
            stringBuilder.append(":")
            stringBuilder.append("\n")

            for (orderItem in orderItemList) {

                var mealOrMenuName: String? = null
                var mealOrMenuPrice = 0.0
                var unitTypeName: String? = null
                var unitQuantity = 0.0

                // Type 1 items are read through mealService and every other type through
                // menuService, both by itemId and itemHistoryId.
                if (orderItem.type == 1) {
                    val meal = mealService.getMealFromHistory(orderItem.itemId, orderItem.itemHistoryId)
                    mealOrMenuName = meal.mealName
                    // A positive discountPrice replaces the list price, while zero or a negative
                    // value falls back to price.
                    mealOrMenuPrice = if (meal.discountPrice > 0) meal.discountPrice!! else meal.price!!
                    // Quantity is stored in thousandths, so 1500 gives 1.5 units.
                    unitQuantity = orderItem.quantity!!.toDouble() / 1000.0
                    unitTypeName = meal.unitTypeName
                } else {
                    val menu = menuService.getMenuFromHistory(orderItem.itemId, orderItem.itemHistoryId)
                    mealOrMenuName = menu.menuName
                    mealOrMenuPrice = if (menu.discountPrice > 0) menu.discountPrice!! else menu.price!!
                    unitQuantity = orderItem.quantity!!.toDouble() / 1000.0
                    unitTypeName = menu.unitTypeName
                }

                val optionBuilder = StringBuilder()
                var totalOptionPrice = 0.0
                if (orderItem.type == 1) {
                    val orderItemOptionList = ArrayList<String?>()
                    // Each distinct propItemName gets one "*name" header at its first occurrence.
                    // Later options with the same name only add "->" lines under it.
                    if (orderItem.orderItemOptionList != null && orderItem.orderItemOptionList!!.size > 0) {
                        var totalItem = 0
                        for (orderItemOption in orderItem.orderItemOptionList) {
                            totalItem++
                            val itemName = orderItemOption!!.propItemName
                            if (!orderItemOptionList.contains(itemName)) {
                                orderItemOptionList.add(itemName)
                                optionBuilder.append("  *$itemName").append("\n")
                            }
                            // The last option ends with a blank line to separate this item's block
                            // from the next item.
                            if (totalItem == orderItem.orderItemOptionList!!.size) {
                                if (orderItemOption.propPrice > 0) {
                                    // Priced options add to the line total scaled by the item's
                                    // quantity. Options priced at 0 or less are listed without a
                                    // price and add nothing.
                                    totalOptionPrice =
                                        totalOptionPrice + orderItemOption.propPrice / 100 * unitQuantity
                                    val formattedPrice =
                                        Util.formatPriceWithCurrencySymbol(orderItemOption.propPrice / 100.0)
                                    optionBuilder.append("   ->" + orderItemOption.propName + "( " + formattedPrice + " )")
                                        .append("\n\n")
                                } else {
                                    optionBuilder.append("   ->").append(orderItemOption.propName).append("\n\n")
                                }
                            } else {
                                if (orderItemOption.propPrice > 0) {
                                    totalOptionPrice =
                                        totalOptionPrice + orderItemOption.propPrice / 100 * unitQuantity
                                    val formattedPrice =
                                        Util.formatPriceWithCurrencySymbol(orderItemOption.propPrice / 100.0)
                                    optionBuilder.append("   ->" + orderItemOption.propName + "( " + formattedPrice + " )")
                                        .append("\n")
                                } else {
                                    optionBuilder.append("   ->").append(orderItemOption.propName).append("\n")
                                }
                            }
                        }
                    }

                    // Line total is unit price × quantity + option total. For example, price 10.0,
                    // quantity 2000 (2.0) and options 3.0 give 23.0. The currency code goes left
                    // or right according to isSymbolOnLeft.
                    var amount: String
                    if (AppData.isSymbolOnLeft) {
                        amount =
                            AppData.currencyCode + " " + Util.FormatDecimal(mealOrMenuPrice * unitQuantity + totalOptionPrice)
                    } else {
                        amount =
                            Util.FormatDecimal(mealOrMenuPrice * unitQuantity + totalOptionPrice) + " " + AppData.currencyCode
                    }

                    // Both branches build the same line, but the first also appends the option
                    // block. The count shown is quantity / 1000 in integer arithmetic, so 1500
                    // displays as 1 while the amount uses 1.5.
                    if (!optionBuilder.toString().equals("")) {
                        if (AppData.isSymbolOnLeft) {
                            stringBuilder.append(mealOrMenuName).append("(")
                                .append(AppData.currencyCode).append(" ").append(mealOrMenuPrice)
                                .append(")").append(" x ")
                                .append((orderItem.quantity!!).toInt() / 1000).append(" ")
                                .append(unitTypeName).append(" : ").append(amount).append(" ")
                                .append(AppData.currencyCode).append("\r\n")
                                .append(optionBuilder.toString())
                        } else {
                            stringBuilder.append(mealOrMenuName).append("(").append(mealOrMenuPrice)
                                .append(" ").append(AppData.currencyCode).append(")").append(" x ")
                                .append((orderItem.quantity!!).toInt() / 1000).append(" ")
                                .append(unitTypeName).append(" : ").append(amount).append(" ")
                                .append(AppData.currencyCode).append("\r\n")
                                .append(optionBuilder.toString())
                        }
                    } else {
                        if (AppData.isSymbolOnLeft) {
                            stringBuilder.append(mealOrMenuName).append("(")
                                .append(AppData.currencyCode).append(" ").append(mealOrMenuPrice)
                                .append(")").append(" x ")
                                .append((orderItem.quantity!!).toInt() / 1000).append(" ")
                                .append(unitTypeName).append(" : ").append(amount).append(" ")
                                .append(AppData.currencyCode).append("\r\n")
                        } else {
                            stringBuilder.append(mealOrMenuName).append("(").append(mealOrMenuPrice)
                                .append(" ").append(AppData.currencyCode).append(")").append(" x ")
                                .append((orderItem.quantity!!).toInt() / 1000).append(" ")
                                .append(unitTypeName).append(" : ").append(amount).append(" ")
                                .append(AppData.currencyCode).append("\r\n")
                        }
                    }
                } else {
                    // Menu items list their products first and then their options. Both share one
                    // name list, so a header name used by a product is not printed again for an
                    // option.
                    val orderItemOptionList = ArrayList<String?>()
                    if ((orderItem.orderItemOptionList != null || orderItem.orderItemProductList != null)
                        && (orderItem.orderItemOptionList!!.size > 0 || orderItem.orderItemProductList!!.size > 0)
                    ) {
                        var totalItem = 0
                        // Product extraPrice values are only displayed. The line amount below
                        // counts option prices only.
                        for (orderItemProduct in orderItem.orderItemProductList) {
                            totalItem++
                            val productItemName = orderItemProduct!!.propItemName

                            if (!orderItemOptionList.contains(productItemName)) {
                                orderItemOptionList.add(productItemName)
                                optionBuilder.append("  *$productItemName").append("\n")
                            }

                            // Each product resolves its meal by id. A missing meal throws, and the
                            // whole share text comes back empty.
                            val meal = mealService.getMeal(orderItemProduct.getMealId())!!
                            if (totalItem == orderItem.orderItemProductList!!.size) {
                                if (orderItemProduct.extraPrice > 0) {
                                    val formattedExtraPrice =
                                        Util.formatPriceWithCurrencySymbol(orderItemProduct.extraPrice / 100.0)
                                    optionBuilder.append("     ->").append(meal.getMealName()).append("( ")
                                        .append(formattedExtraPrice).append(" )").append("\n\n")
                                } else {
                                    optionBuilder.append("     ->").append(meal.getMealName()).append("\n\n")
                                }
                            } else {
                                if (orderItemProduct.extraPrice > 0) {
                                    val formattedExtraPrice =
                                        Util.formatPriceWithCurrencySymbol(orderItemProduct.extraPrice / 100.0)
                                    optionBuilder.append("     ->").append(meal.getMealName()).append("( ")
                                        .append(formattedExtraPrice).append(" )").append("\n\n")
                                } else {
                                    optionBuilder.append("     ->").append(meal.getMealName()).append("\n")
                                }
                            }
                        }

                        // The counter is reset so that the last-option check below counts options
                        // only, not products.
                        totalItem = 0
                        for (orderItemOption in orderItem.orderItemOptionList) {
                            totalItem++
                            val itemName = orderItemOption!!.propItemName
                            if (!orderItemOptionList.contains(itemName)) {
                                orderItemOptionList.add(itemName)
                                optionBuilder.append("  *$itemName").append("\n")
                            }

                            if (totalItem == orderItem.orderItemOptionList!!.size) {
                                if (orderItemOption.propPrice > 0) {
                                    totalOptionPrice =
                                        totalOptionPrice + orderItemOption.propPrice / 100 * unitQuantity
                                    val formattedPrice =
                                        Util.formatPriceWithCurrencySymbol(orderItemOption.propPrice / 100.0)
                                    optionBuilder.append("     ->").append(orderItemOption.propName).append("( ")
                                        .append(formattedPrice).append(" )").append("\n\n")
                                } else {
                                    optionBuilder.append("     ->").append(orderItemOption.propName).append("\n\n")
                                }
                            } else {
                                if (orderItemOption.propPrice > 0) {
                                    totalOptionPrice =
                                        totalOptionPrice + orderItemOption.propPrice / 100 * unitQuantity
                                    val formattedPrice =
                                        Util.formatPriceWithCurrencySymbol(orderItemOption.propPrice / 100.0)
                                    optionBuilder.append("     ->").append(orderItemOption.propName).append("( ")
                                        .append(formattedPrice).append(" )").append("\n")
                                } else {
                                    optionBuilder.append("     ->").append(orderItemOption.propName).append("\n")
                                }
                            }
                        }

                        var amount: String
                        if (AppData.isSymbolOnLeft) {
                            amount =
                                AppData.currencyCode + " " + Util.FormatDecimal(mealOrMenuPrice * unitQuantity + totalOptionPrice)
                        } else {
                            amount =
                                Util.FormatDecimal(mealOrMenuPrice * unitQuantity + totalOptionPrice) + " " + AppData.currencyCode
                        }

                        if (!optionBuilder.toString().equals("")) {
                            // Here the unit price string carries the currency code, and no extra
                            // code follows the amount.
                            var mealOrMenuPriceStr: String
                            if (AppData.isSymbolOnLeft) {
                                mealOrMenuPriceStr = AppData.currencyCode + " " + mealOrMenuPrice
                            } else {
                                mealOrMenuPriceStr = mealOrMenuPrice.toString() + " " + AppData.currencyCode
                            }

                            stringBuilder.append(mealOrMenuName).append("(").append(mealOrMenuPriceStr)
                                .append(")").append(" x ")
                                .append((orderItem.quantity!!).toInt() / 1000).append(" ")
                                .append(unitTypeName).append(" : ").append(amount).append("\r\n")
                                .append(optionBuilder.toString())
                        } else {
                            var mealOrMenuPriceStr: String
                            if (AppData.isSymbolOnLeft) {
                                mealOrMenuPriceStr = AppData.currencyCode + " " + mealOrMenuPrice
                            } else {
                                mealOrMenuPriceStr = mealOrMenuPrice.toString() + " " + AppData.currencyCode
                            }

                            stringBuilder.append(mealOrMenuName).append("(").append(mealOrMenuPriceStr)
                                .append(")").append(" x ").append((orderItem.quantity!!).toInt() / 1000)
                                .append(" ").append(unitTypeName).append(" : ").append(amount).append("\r\n")
                        }
                    }
                }
            }

            // This is the number of order item lines, not the sum of quantities. It is shown as
            // "Total(n)".
            val orderItemTextPart = orderItemListSize.toString()

            // A failure to load payments is only logged, and the text is still built without a
            // payment section.
            var orderPaymentList: List<Order.Payment?>? = null
            try {
                orderPaymentList = orderService.getOrderPaymentList(orderId)
            } catch (th: Throwable) {
                logger.recordException("getShareOrderData", Util.getErrorMsg(th), th)
            }

            val paymentTypeBuilder = StringBuilder()

            // A null list omits the payment section entirely. An empty list still prints the
            // header with no types.
            if (orderPaymentList != null) {

                paymentTypeBuilder.append(LoginActivity.getStringResources().getString(R.string.paymentTypeSelected))
                    .append(": ")

                var totalItem = 0
                // Payment types are comma-joined with no trailing comma, e.g. "Cash,Card".
                for (payment in orderPaymentList) {
                    totalItem++
                    if (totalItem == orderPaymentList.size) {
                        paymentTypeBuilder.append(payment!!.paymentType)
                    } else {
                        paymentTypeBuilder.append(payment!!.paymentType).append(",")
                    }
                }
            }


            // totalAmount is stored in hundredths, so 12345 is shown as 123.45.
            if (AppData.isSymbolOnLeft) {
                orderTotalAmountPart =
                    AppData.currencyCode + " " + Util.FormatDecimal((order.totalAmount!!).toDouble() / 100.0)
            } else {
                orderTotalAmountPart =
                    Util.FormatDecimal((order.totalAmount!!).toDouble() / 100.0) + " " + AppData.currencyCode
            }
            orderTotalAmountPart =
                LoginActivity.getStringResources().getString(R.string.TotalUPCASE) + "(" + orderItemTextPart + ") :" + orderTotalAmountPart + "\r\n"

            val restaurantData = restaurantDataService.data

            val restaurantName = restaurantData.name

            // Final layout is: item lines, a blank line, the total line, the payment types, a
            // newline, and the restaurant name.
            textPart = "$stringBuilder" +
                    "\n" +
                    orderTotalAmountPart + paymentTypeBuilder + "\n" + restaurantName
        } catch (exception: Exception) {
            // Any failure is reported and the partially built text is discarded, so the method
            // returns "".
            sendCommonException(exception)
        }

        return textPart
    }


    /**
     * The counter is kept as a string setting. A missing value starts it at 1, and a stored value
     * that is not an integer makes toInt() throw. settingsService must be injected first.
     */
    fun increaseWaiterOrderCountForRating() {
        if (settingsService.getValue("ORDER_COUNT_FOR_RATING") != null) {
            var orderCount = settingsService.getValue("ORDER_COUNT_FOR_RATING")!!.toInt()
            settingsService.insertOrUpdate("ORDER_COUNT_FOR_RATING", (orderCount + 1).toString())
        } else {
            settingsService.insertOrUpdate("ORDER_COUNT_FOR_RATING", 1.toString())
        }
    }

    /**
     * Pulls every service from the application component. Calling this again replaces the held
     * references and creates a new PrinterSelectionCloudHelper.
     */
    fun inject() {
        orderService = AppData.mainApplication.component.orderService
        customerService = AppData.mainApplication.component.customerService
        settingsService = AppData.mainApplication.component.settingsService
        tableService = AppData.mainApplication.component.tableService
        mealService = AppData.mainApplication.component.mealService
        menuService = AppData.mainApplication.component.menuService
        pocketOrderService = AppData.mainApplication.component.pocketOrderService
        restaurantDataService = AppData.mainApplication.component.restaurantDataService
        userService = AppData.mainApplication.component.userService
        keyboardAmountService = AppData.mainApplication.component.keyboardAmountService
        propertyService = AppData.mainApplication.component.propertyService
        stockHistoryService = AppData.mainApplication.component.stockHistoryService

        AppData.mainApplication.component.cloudOperationService
        printerSelectionCloudHelper = PrinterSelectionCloudHelper()
    }


}
