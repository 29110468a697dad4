package com.fenmeria.activity.quickorder

import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.zzcv
import com.bupos.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.RestaurantData
import com.fenmeria.model.User
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PocketOrderServiceImpl
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.util.DynamicLinkUtil
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import com.fenmeria.util.courierutil.SmsUtil
import com.fenmeria.util.customerutil.CustomerPicker
import java.util.Objects
import java.util.concurrent.atomic.AtomicReference

/**
 * Builds and sends the courier message for a delivery order and opens the customer picker. The
 * service fields are filled by inject(), so each public method calls it before touching them.
 */
class QuickOrderInteractor() {

    companion object {
        @JvmField
        val logger = LoggerUtil(QuickOrderInteractor::class.java)
    }

    /**
     * lateinit: reading any of these before inject() has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var orderService: OrderService
    lateinit var pocketOrderService: PocketOrderServiceImpl
    lateinit var restaurantDataService: RestaurantDataService
    lateinit var mealService: MealService
    lateinit var menuService: MenuService

    /**
     * Sends the order summary and courier link over the configured channel. Nothing is sent if the
     * user has no phone, no Firebase user is signed in, the order or pocket order is missing, or
     * the pocket order lacks customer or address history. In all these cases the method returns
     * silently.
     */
    fun sendKuryeSMS(
        activity: FragmentActivity,
        user: User,
        orderId: Long,
        presenter: zzcv
    ) {
        // Must run first, because every service used below is a lateinit field.
        inject()
        val auth = FirebaseAuth.getInstance()
        // A null or empty phone, or a signed-out Firebase session, ends the call with no message
        // and no error.
        if (user.phone != null && user.phone != "" && (auth.currentUser != null)) {
            try {
                // The cast requires the OrderServiceImpl implementation. Any other implementation
                // throws ClassCastException, which is handed to sendCommonException by the outer
                // catch.
                val order = (orderService as OrderServiceImpl).getOrder(orderId)
                val pocketOrder = pocketOrderService.getPocketOrderFromOrderId(orderId)
                // Both histories are dereferenced further down to fill the customer name, country
                // code, address and phone, so they must be present here.
                if (order != null && pocketOrder != null && pocketOrder!!.customerHistory!=null && pocketOrder.customerAddressHistory!=null) {
                    val orderItems = (orderService as OrderServiceImpl).getOrderItemListByOrderId(orderId)

                    val builderContent = StringBuilder()
                    // The flag is compared to true so that a null value counts as off. When it is
                    // off, the item lines are left empty and only the total, payment and link
                    // parts carry content.
                    if (AppData.useOrderContentCourierSMS == true) {
                        val baseFormat =
                            LoginActivity.getStringResources().getString(R.string.pocketOrderdetail)
                        builderContent.append(baseFormat)
                        builderContent.append(":")
                        builderContent.append("\n")
                        for (orderItem in orderItems) {
                            // Items of type 1 are looked up as meals in meal history. Every other
                            // type goes through menu history.
                            if (orderItem.type == 1) {

                                val mealHistory = mealService.getMealFromHistory(
                                    orderItem.itemId!!,
                                    orderItem.itemHistoryId!!
                                )
                                val itemName = mealHistory.mealName
                                var itemPrice: Double
                                // A positive discount price replaces the list price. A zero or
                                // negative one is ignored.
                                if (mealHistory.discountPrice > 0) {
                                    itemPrice = mealHistory.discountPrice
                                } else {
                                    itemPrice = mealHistory.price
                                }

                                val mealName = itemName
                                val mealPrice = itemPrice
                                // Quantity is stored in thousandths, so 1500 becomes 1.5 units
                                // here.
                                val mealQuantity = orderItem.quantity / 1000.0
                                var mealTotal: Double = 0.0
                                val selectedOptions = StringBuilder()
                                val list = ArrayList<String>()
                                if (orderItem!!.orderItemOptionList != null && orderItem!!.orderItemOptionList.size > 0) {
                                    var count = 0
                                    for (orderItemOption in orderItem!!.orderItemOptionList) {
                                        val propItemName = orderItemOption.propItemName
                                        // Each option group name is printed once, as "  *name", at
                                        // its first occurrence, no matter how many options of that
                                        // group follow.
                                        if (!list.contains(propItemName)) {

                                            list.add(propItemName)
                                            selectedOptions.append("  *")
                                            selectedOptions.append(propItemName)
                                            selectedOptions.append("\n")
                                        }
                                        // The last option of the item ends with a blank line,
                                        // which separates this item's block from the next item.
                                        if (count == orderItem!!.orderItemOptionList.size - 1) {

                                            if (orderItemOption.propPrice > 0) {
                                                // Option prices are in hundredths and scale with
                                                // quantity. For example, propPrice 250 with quantity
                                                // 2000 adds 2.5 × 2 = 5.0.
                                                mealTotal =
                                                    mealTotal + orderItemOption.propPrice / 100.0 * mealQuantity
                                                val optionPriceStr = Util.formatPriceWithCurrencySymbol(
                                                    orderItemOption.propPrice / 100.0
                                                )

                                                selectedOptions.append(
                                                    "   ->" + orderItemOption.propName + "( " + optionPriceStr + " )"
                                                )
                                                selectedOptions.append("\n\n")
                                            } else {
                                                selectedOptions.append("   ->")
                                                selectedOptions.append(orderItemOption.propName)
                                                selectedOptions.append("\n\n")
                                            }

                                        } else {

                                            if (orderItemOption.propPrice > 0) {
                                                mealTotal =
                                                    mealTotal + orderItemOption.propPrice / 100.0 * mealQuantity
                                                val optionPriceStr = Util.formatPriceWithCurrencySymbol(
                                                    orderItemOption.propPrice / 100.0
                                                )

                                                selectedOptions.append(
                                                    "   ->" + orderItemOption.propName + "( " + optionPriceStr + " )"
                                                )
                                                selectedOptions.append("\n")
                                            } else {
                                                selectedOptions.append("   ->")
                                                selectedOptions.append(orderItemOption.propName)
                                                selectedOptions.append("\n")
                                            }

                                        }
                                        count++
                                    }

                                }

                                // The base price is added after the options. For example, a price
                                // of 12.0 at quantity 2000 plus the 5.0 of options gives 29.0.
                                mealTotal = mealTotal + (mealPrice * mealQuantity)
                                val mealTotalStr = Util.FormatDecimal(mealTotal)
                                // isSymbolOnLeft decides whether the currency code goes before or
                                // after the amount. It must be set, or the !! throws.
                                val mealTotalSS: String =
                                    if (AppData.isSymbolOnLeft!!) {
                                        AppData.currencyCode + " " + mealTotalStr
                                    } else {
                                        mealTotalStr + " " + AppData.currencyCode
                                    }

                                // The option block is appended under the item line only when at
                                // least one option produced text.
                                if (!selectedOptions!!.toString().equals("")) {
                                    var itemPricePrint: String = ""
                                    var itemTotalPrint: String = ""
                                    if (AppData.isSymbolOnLeft!!) {
                                        itemPricePrint =
                                            AppData.currencyCode + " " + itemPrice.toString()
                                        itemTotalPrint =
                                            AppData.currencyCode + " " + mealTotalSS.toString()
                                    } else {
                                        itemPricePrint =
                                            itemPrice.toString() + " " + AppData.currencyCode
                                        itemTotalPrint =
                                            mealTotalSS.toString() + " " + AppData.currencyCode
                                    }
                                    builderContent.append(mealName)
                                    builderContent.append("(")
                                    builderContent.append(itemPricePrint)
                                    builderContent.append(")")
                                    builderContent.append(" x ")
                                    builderContent.append(orderItem.quantity / 1000)
                                    builderContent.append(" ")
                                    builderContent.append(mealHistory.unitTypeName)
                                    builderContent.append(" : ")
                                    builderContent.append(itemTotalPrint)
                                    builderContent.append("\r\n")
                                    builderContent.append(selectedOptions.toString())
                                } else {

                                    var itemPricePrint: String = ""
                                    var itemTotalPrint: String = ""
                                    if (AppData.isSymbolOnLeft!!) {
                                        itemPricePrint =
                                            AppData.currencyCode + " " + itemPrice.toString()
                                        itemTotalPrint =
                                            AppData.currencyCode + " " + mealTotalSS.toString()
                                    } else {
                                        itemPricePrint =
                                            itemPrice.toString() + " " + AppData.currencyCode
                                        itemTotalPrint =
                                            mealTotalSS.toString() + " " + AppData.currencyCode
                                    }
                                    builderContent.append(mealName)
                                    builderContent.append("(")
                                    builderContent.append(itemPricePrint)
                                    builderContent.append(")")
                                    builderContent.append(" x ")
                                    builderContent.append(orderItem.quantity / 1000)
                                    builderContent.append(" ")
                                    builderContent.append(mealHistory.unitTypeName)
                                    builderContent.append(" : ")
                                    builderContent.append(itemTotalPrint)
                                    builderContent.append("\r\n")

                                }
                            } else {
                                //menu
                                val menuHistory = menuService.getMenuFromHistory(
                                    orderItem.itemId!!,
                                    orderItem.itemHistoryId!!
                                )
                                val itemName = menuHistory.menuName
                                var itemPrice: Double
                                if (menuHistory.discountPrice > 0) {
                                    itemPrice = menuHistory.discountPrice
                                } else {
                                    itemPrice = menuHistory.price
                                }

                                val mealName = itemName
                                val mealPrice = itemPrice
                                val mealQuantity = orderItem.quantity / 1000.0
                                var mealTotal: Double = 0.0
                                val selectedOptions = StringBuilder()
                                val list = ArrayList<String>()

                                // A menu line is only written when it has products or options
                                if ((orderItem!!.orderItemOptionList != null || orderItem!!.orderItemProductList != null) &&
                                    (orderItem!!.orderItemOptionList.size > 0 || orderItem!!.orderItemProductList.size > 0)
                                ) {

                                    var count = 0
                                    for (orderItemProduct in orderItem!!.orderItemProductList) {
                                        val propItemName = orderItemProduct.propItemName
                                        if (!list.contains(propItemName)) {

                                            list.add(propItemName)
                                            selectedOptions.append("  *")
                                            selectedOptions.append(propItemName)
                                            selectedOptions.append("\n")
                                        }

                                        // The meal name comes from the current meal record for
                                        // mealId, not from meal history.
                                        val meal = mealService.getMeal(orderItemProduct.mealId!!)

                                        if (count == orderItem!!.orderItemProductList.size - 1) {

                                            // extraPrice is in hundredths and is shown next to the
                                            // product name. For example, 150 is shown as the
                                            // formatted price of 1.5.
                                            if (orderItemProduct.extraPrice > 0) {
                                                val optionPriceStr =
                                                    Util.formatPriceWithCurrencySymbol(orderItemProduct.extraPrice / 100.0)

                                                selectedOptions.append(
                                                    "     ->" + meal.mealName + "( " + optionPriceStr + " )"
                                                )
                                                selectedOptions.append("\n\n")
                                            } else {
                                                selectedOptions.append("     ->")
                                                selectedOptions.append(meal.mealName)
                                                selectedOptions.append("\n\n")
                                            }




                                        } else {


                                            if (orderItemProduct.extraPrice > 0) {
                                                val optionPriceStr =
                                                    Util.formatPriceWithCurrencySymbol(orderItemProduct.extraPrice / 100.0)

                                                selectedOptions.append(
                                                    "     ->" + meal.mealName + "( " + optionPriceStr + " )"
                                                )
                                                selectedOptions.append("\n")
                                            } else {
                                                selectedOptions.append("     ->")
                                                selectedOptions.append(meal.mealName)
                                                selectedOptions.append("\n")
                                            }

                                        }
                                        count++
                                    }


                                    // The counter is reset so that the last option, not the last
                                    // product, gets the trailing blank line.
                                    count = 0
                                    for (orderItemOption in orderItem!!.orderItemOptionList) {
                                        val propItemName = orderItemOption.propItemName
                                        if (!list.contains(propItemName)) {

                                            list.add(propItemName)
                                            selectedOptions.append("  *")
                                            selectedOptions.append(propItemName)
                                            selectedOptions.append("\n")
                                        }

                                        if (count == orderItem!!.orderItemOptionList.size - 1) {
                                            if (orderItemOption.propPrice > 0) {
                                                // Menu option prices follow the same
                                                // hundredths-times-quantity rule as meal options.
                                                mealTotal =
                                                    mealTotal + orderItemOption.propPrice / 100.0 * mealQuantity
                                                val optionPriceStr =
                                                    Util.formatPriceWithCurrencySymbol(orderItemOption.propPrice / 100.0)
                                                selectedOptions.append(
                                                    "     ->" + orderItemOption.propName + "( " + optionPriceStr + " )"
                                                )
                                                selectedOptions.append("\n\n")
                                            } else {
                                                selectedOptions.append("     ->")
                                                selectedOptions.append(orderItemOption.propName)
                                                selectedOptions.append("\n\n")
                                            }
                                        } else {
                                            if (orderItemOption.propPrice > 0) {
                                                mealTotal =
                                                    mealTotal + orderItemOption.propPrice / 100.0 * mealQuantity
                                                val optionPriceStr =
                                                    Util.formatPriceWithCurrencySymbol(orderItemOption.propPrice / 100.0)
                                                selectedOptions.append(
                                                    "     ->" + orderItemOption.propName + "( " + optionPriceStr + " )"
                                                )
                                                selectedOptions.append("\n")
                                            } else {
                                                selectedOptions.append("     ->")
                                                selectedOptions.append(orderItemOption.propName)
                                                selectedOptions.append("\n")
                                            }
                                        }
                                        count++
                                    }

                                    mealTotal = mealTotal + (mealPrice * mealQuantity)
                                    val mealTotalStr = Util.FormatDecimal(mealTotal)
                                    val mealTotalSS: String = if (AppData.isSymbolOnLeft!!) {
                                        AppData.currencyCode + " " + mealTotalStr
                                    } else {
                                        mealTotalStr + " " + AppData.currencyCode
                                    }

                                    if (!selectedOptions.toString().equals("")) {
                                        var itemPricePrint: String = ""
                                        var itemTotalPrint: String = ""
                                        if (AppData.isSymbolOnLeft!!) {
                                            itemPricePrint =
                                                AppData.currencyCode + " " + itemPrice.toString()
                                            itemTotalPrint =
                                                AppData.currencyCode + " " + mealTotalSS.toString()
                                        } else {
                                            itemPricePrint =
                                                itemPrice.toString() + " " + AppData.currencyCode
                                            itemTotalPrint =
                                                mealTotalSS.toString() + " " + AppData.currencyCode
                                        }
                                        builderContent.append(mealName)
                                        builderContent.append("(")
                                        builderContent.append(itemPricePrint)
                                        builderContent.append(")")
                                        builderContent.append(" x ")
                                        builderContent.append(orderItem.quantity / 1000)
                                        builderContent.append(" ")
                                        builderContent.append(menuHistory.unitTypeName)
                                        builderContent.append(" : ")
                                        builderContent.append(itemTotalPrint)
                                        builderContent.append("\r\n")
                                        builderContent.append(selectedOptions.toString())
                                    } else {

                                        var itemPricePrint: String = ""
                                        var itemTotalPrint: String = ""
                                        if (AppData.isSymbolOnLeft!!) {
                                            itemPricePrint =
                                                AppData.currencyCode + " " + itemPrice.toString()
                                            itemTotalPrint =
                                                AppData.currencyCode + " " + mealTotalSS.toString()
                                        } else {
                                            itemPricePrint =
                                                itemPrice.toString() + " " + AppData.currencyCode
                                            itemTotalPrint =
                                                mealTotalSS.toString() + " " + AppData.currencyCode
                                        }
                                        builderContent.append(mealName)
                                        builderContent.append("(")
                                        builderContent.append(itemPricePrint)
                                        builderContent.append(")")
                                        builderContent.append(" x ")
                                        builderContent.append(orderItem.quantity / 1000)
                                        builderContent.append(" ")
                                        builderContent.append(menuHistory.unitTypeName)
                                        builderContent.append(" : ")
                                        builderContent.append(itemTotalPrint)
                                        builderContent.append("\r\n")
                                    }
                                }

                            }


                        }

                    } else {
                        builderContent.append("")
                    }
                    // This counts order lines, not summed quantities. Two lines of 3 units each
                    // give "2".
                    val orderItemCountStr = orderItems.size.toString()

                    var orderPaymentList: List<Order.Payment>?

                    try {
                        // A failure while reading payments is logged, and the message is still
                        // sent, just without the payment part.
                        orderPaymentList = (orderService as OrderServiceImpl).getOrderPaymentList(orderId)
                    } catch (throwable: Throwable) {
                        logger.recordException("sendKuryeSMS", Util.getErrorMsg(throwable), throwable)
                        orderPaymentList = null
                    }

                    val paymentListStr = StringBuilder()
                    // When payments are unavailable, the payment part stays an empty string.
                    if (orderPaymentList != null) {
                        var count = 0
                        paymentListStr.append(LoginActivity.getStringResources().getString(R.string.paymentTypeSelected))
                        paymentListStr.append(": ")
                        // Payment types are joined with commas and no trailing comma. For example,
                        // cash and card give "cash,card".
                        for (payment in orderPaymentList) {
                            count++
                            if (count == orderPaymentList.size) {
                                paymentListStr.append(payment.paymentType)
                            } else {
                                paymentListStr.append(payment.paymentType)
                                paymentListStr.append(",")
                            }
                        }
                    }

                    // The order total is stored in hundredths. For example, 12550 becomes 125.5
                    // before formatting.
                    val totalAmount = Util.FormatDecimal((order.totalAmount / 100.0))
                    val messageTotal: String
                    if (AppData.isSymbolOnLeft!!) {
                        messageTotal = LoginActivity.getStringResources().getString(R.string.TotalUPCASE) + "(" + orderItemCountStr + ") :" + AppData.currencyCode + " " + totalAmount + "\r\n"
                    } else {
                        messageTotal = LoginActivity.getStringResources().getString(R.string.TotalUPCASE) + "(" + orderItemCountStr + ") :" + totalAmount + " " + AppData.currencyCode + "\r\n"
                    }

                    val firebaseUser = auth.currentUser
                    // This throws NullPointerException if the session ended after the check above.
                    // The outer catch handles it.
                    val userEmail = Objects.requireNonNull<FirebaseUser>(firebaseUser).email

                    val messageSMS: String

                    // Dev users get the courier link on the development subdomain of the flavor's shop domain
                    if (AppData.isDevUser!!) {
                        // The development host is picked by comparing the literal "buposPlay" with
                        // the two flavor descriptions. A match means the shop-two host is used.
                        if ("buposPlay".equals(Constants.FlavorType.BUPOS.description) || "buposPlay".equals(
                                Constants.FlavorType.BUPOS_PLAY_STORE.description
                            )
                        ) {
                            messageSMS =
                                "https://" + AppData.onlinerestaurantDomain!!.replace(
                                    ".shop-two.example",
                                    ""
                                ).replace("www.", "") + ".dev.shop-two.example/courier/" + user.id
                        } else {
                            messageSMS =
                                "https://" + AppData.onlinerestaurantDomain!!.replace(
                                    ".shop-one.example",
                                    ""
                                ).replace("www.", "") + ".dev.shop-one.example/courier/" + user.id
                        }

                    } else {
                        messageSMS =
                            "https://" + AppData.onlinerestaurantDomain!!.replace("www.", "") + "/courier/" + user.id
                    }

                    val customerInfo = pocketOrder.customerHistory
                    val customerAddress = pocketOrder.customerAddressHistory.address
                    val customerPhone = pocketOrder.customerAddressHistory.phone
                    // The cast requires RestaurantDataServiceImpl. A different implementation
                    // throws here and is caught below.
                    val restaurantData: RestaurantData =
                        (restaurantDataService as RestaurantDataServiceImpl).getData()
                    // These are read into locals before the async callbacks, so the callbacks use
                    // the values as they were at this point.
                    val customerName: String = customerInfo.name
                    val customerCountryCode: String = customerInfo.countryCode
                    val restaurantName: String = restaurantData!!.name
                    // Exactly one channel is used, chosen by the stored option code. A code
                    // matching none of the three branches sends nothing.
                    if (AppData.selectedSmsOption!! == Constants.SMSOption.NETGSM.code!!) {
                        val dynamicLinkDetailsUtil = DynamicLinkUtil()
                        // A short link is requested for the courier URL. The message itself is
                        // sent only when the listener fires, so the send happens after this method
                        // has returned.
                        dynamicLinkDetailsUtil.createShortLink(messageSMS)
                        dynamicLinkDetailsUtil.setOnResultListener(object :
                            DynamicLinkUtil.OnResultListener {
                            override fun onResult(status: Boolean, title: String, url: String) {
                                val smsUtil = SmsUtil()
                                // The callback's title argument is passed in the link position of
                                // the message. builderContent is read here, at callback time.
                                smsUtil.sendUpdateMessageNetgsm(
                                    customerName,
                                    customerPhone,
                                    customerAddress,
                                    builderContent.toString(),
                                    title,
                                    messageTotal,
                                    paymentListStr.toString(),
                                    restaurantName,
                                    activity
                                )
                            }

                        })

                    } else if (AppData.selectedSmsOption!! == Constants.SMSOption.WHATSAPP.code!!) {
                        val dynamicLinkDetailsUtil = DynamicLinkUtil()
                        dynamicLinkDetailsUtil.createShortLink(messageSMS)
                        dynamicLinkDetailsUtil.setOnResultListener(object :
                            DynamicLinkUtil.OnResultListener {
                            override fun onResult(status: Boolean, title: String, url: String) {
                                val smsUtil = SmsUtil()
                                // The WhatsApp option goes through sendSms, with the same
                                // arguments as the other channels.
                                smsUtil.sendSms(
                                    customerName,
                                    customerPhone,
                                    customerAddress,
                                    builderContent.toString(),
                                    title,
                                    messageTotal,
                                    paymentListStr.toString(),
                                    restaurantName,
                                    activity
                                )
                            }

                        })

                    } else if (AppData.selectedSmsOption!! == Constants.SMSOption.DEVICE.code!!) {
                        val dynamicLinkDetailsUtil = DynamicLinkUtil()
                        dynamicLinkDetailsUtil.createShortLink(messageSMS)
                        dynamicLinkDetailsUtil.setOnResultListener(object :
                            DynamicLinkUtil.OnResultListener {
                            override fun onResult(status: Boolean, title: String, url: String) {
                                val smsUtil = SmsUtil()
                                // The device channel takes one extra trailing flag, passed as
                                // false here.
                                smsUtil.sendUpdateMessageDevice(
                                    customerName,
                                    customerPhone,
                                    customerAddress,
                                    builderContent.toString(),
                                    title,
                                    messageTotal,
                                    paymentListStr.toString(),
                                    restaurantName,
                                    activity,false
                                )
                            }

                        })

                    }

                }
            } catch (exception: Exception) {
                // Any exception from building or dispatching the message is routed to
                // sendCommonException and is not rethrown. Exceptions raised inside the link
                // callbacks run later and are not caught here.
                this@QuickOrderInteractor.sendCommonException(exception)
            }
        }
    }

    /**
     * Shows the customer picker on the activity's fragment manager. A pick stores the chosen
     * customer and address in this call's local references and closes the dialog.
     */
    fun showCustomerDialog(
        activity: FragmentActivity,
        presenter: zzcv
    ) {
        // Runs inject() before the dialog opens, the same as the send path.
        inject()
        // These references are local to this call, so a value set by the listener is visible only
        // through them.
        val listener = AtomicReference<Any?>()
        val dialogCustomer = AtomicReference<Any?>()
        val fm = activity.supportFragmentManager
        val ft = fm.beginTransaction()
        val dialog: CustomerPicker =
            CustomerPicker.newInstance(1, LoginActivity.getStringResources().getString(R.string.selectCustomer))
        // Errors while storing the pick or dismissing the dialog are handed to
        // sendCommonException. Without that, the exception would escape into the dialog's
        // callback.
        dialog.listener = CustomerPicker.Listener { customerHistory, customerAddressHistory, index ->
            try {
                dialogCustomer.set(customerHistory)
                listener.set(customerAddressHistory)
                dialog.dismiss()
            } catch (exception: Exception) {
                sendCommonException(exception)
            }
        }
        // The dialog is added through the new transaction under the "CUSTOMER_PICKER" tag.
        dialog.show(ft, "CUSTOMER_PICKER")
    }

}
