package com.fenmeria.activity.quickorder

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.bupos.R
import com.fenmeria.activity.LoginActivity.Companion.stringResources
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.SmsUtil
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.services.OrderService
import com.fenmeria.services.PocketOrderServiceImpl
import com.fenmeria.services.PropertyService
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import java.net.URLEncoder
import javax.inject.Inject

/**
 * Builds the customer notification for a pocket order. The service fields are lateinit, so reading
 * any of them before inject() has run throws UninitializedPropertyAccessException.
 */
class QuickOrderInteractor {
    companion object {
        @JvmField
        val logger = LoggerUtil(QuickOrderInteractor::class.java)
    }

    @Inject
    lateinit var orderService: OrderService
    @Inject
    lateinit var pocketOrderService: PocketOrderServiceImpl
    @Inject
    lateinit var menuService: MenuService
    @Inject
    lateinit var mealService: MealService
    @Inject
    lateinit var propertyService: PropertyService
    @Inject
    lateinit var settingsService: SettingsService
    @Inject
    lateinit var restaurantDataService: RestaurantDataService

    /*
     * Builds and sends the customer SMS, or WhatsApp or device message, for a pocket order.
     */
    fun sendCustomerSMS(activity: FragmentActivity, orderID: Long) {
        // Must run before the first service call below, because every service field is lateinit.
        inject()
        try {
            val order = orderService.getOrder(orderID)
            val pocketOrder = pocketOrderService.getPocketOrderFromOrderId(orderID)
            // If the order, the pocket order, or its customer or address history is missing,
            // nothing is sent and no alert is shown.
            if (order != null && pocketOrder != null && pocketOrder.customerHistory != null && pocketOrder.customerAddressHistory != null) {
                val orderItems = orderService.getOrderItemListByOrderId(orderID)
                val productsContent = StringBuilder()
                if (AppData.useOrderContentCustomerSMS) {
                    productsContent.append(stringResources.getString(R.string.pocketOrderdetail)).append(":").append("\n")
                    for (orderItem in orderItems) {
                        if (orderItem.type == 1) {
                            val mealHistory = mealService.getMealFromHistory(orderItem.itemId!!, orderItem.itemHistoryId!!)
                            val productName = mealHistory.mealName
                            // A positive discount price replaces the list price, both in the line
                            // text and in the total.
                            val price = if (mealHistory.discountPrice > 0) mealHistory.discountPrice else mealHistory.price
                            val unitName = mealHistory.unitTypeName
                            // Quantity is stored in thousandths, so 2500 becomes 2.5.
                            val orderAmount = orderItem.quantity!! / 1000.0
                            val options = StringBuilder()
                            var optionsTotal = 0.0
                            var addedOptionsSet: MutableList<String?> = ArrayList()
                            if (orderItem.orderItemOptionList != null && orderItem.orderItemOptionList!!.size > 0) {
                                var index = 0
                                for (itemOption in orderItem.orderItemOptionList!!) {
                                    val propItem = propertyService.getPropItem(itemOption.propItemId!!)
                                    val propItemName = propItem.name
                                    // A property name is printed as a header only the first time
                                    // it appears in this item. If the same name comes back after
                                    // another group, its options are listed under whichever header
                                    // came last.
                                    if (!addedOptionsSet.contains(propItemName)) {
                                        addedOptionsSet.add(propItemName)
                                        options.append("  *").append(propItemName).append("\n")
                                    }
                                    // The last option of an item is followed by a blank line,
                                    // which separates it from the next item.
                                    if (index == orderItem.orderItemOptionList!!.size - 1) {
                                        if (itemOption.propPrice > 0) {
                                            // Option prices are in hundredths and scale with the
                                            // amount: 250 at an amount of 2.5 adds 6.25.
                                            optionsTotal += itemOption.propPrice / 100.0 * orderAmount
                                            val getStringPrice = Util.formatPriceWithCurrencySymbol(itemOption.propPrice / 100.0)
                                            options.append("   ->" + itemOption.propName.toString() + "( " + getStringPrice + " )")
                                            options.append("\n\n")
                                        } else {
                                            options.append("   ->").append(itemOption.propName)
                                            options.append("\n\n")
                                        }
                                    } else {
                                        if (itemOption.propPrice > 0) {
                                            optionsTotal += itemOption.propPrice / 100.0 * orderAmount
                                            val getStringPrice = Util.formatPriceWithCurrencySymbol(itemOption.propPrice / 100.0)
                                            options.append("   ->" + itemOption.propName.toString() + " (" + getStringPrice + ")")
                                            options.append("\n")
                                        } else {
                                            options.append("   ->").append(itemOption.propName)
                                            options.append("\n")
                                        }
                                    }
                                    index++
                                }
                            }
                            // Example: a price of 12.0 times 2.5, plus 6.25 of options, gives
                            // 36.25 before FormatDecimal.
                            val roundedPriceTotal = Util.FormatDecimal(price * orderAmount + optionsTotal)
                            val totalAmountStr = if (AppData.isSymbolOnLeft) {
                                AppData.currencyCode + " " + roundedPriceTotal
                            } else {
                                roundedPriceTotal + " " + AppData.currencyCode
                            }
                            // The options block is appended only when at least one option line was
                            // built.
                            if (!options.toString().equals("")) {
                                val priceStr = if (AppData.isSymbolOnLeft) AppData.currencyCode + " " + price
                                else price.toString() + " " + AppData.currencyCode
                                val currencyAddedTotalAmountStr = totalAmountStr
                                productsContent.append(productName).append("(").append(priceStr).append(")").append(" x ").append(orderItem.quantity!! / 1000).append(" ").append(unitName).append(" : ").append(currencyAddedTotalAmountStr).append("\r\n")
                                productsContent.append(options.toString())
                            } else {
                                val priceStr = if (AppData.isSymbolOnLeft) AppData.currencyCode + " " + price else price.toString() + " " + AppData.currencyCode
                                val currencyAddedTotalAmountStr = totalAmountStr
                                productsContent.append(productName).append("(").append(priceStr).append(")").append(" x ").append(orderItem.quantity!! / 1000).append(" ").append(unitName).append(" : ").append(currencyAddedTotalAmountStr).append("\r\n")
                            }
                        } else {
                            val menuHistory = menuService.getMenuFromHistory(orderItem.itemId!!, orderItem.itemHistoryId!!)
                            val menuName = menuHistory.menuName
                            val unitName = menuHistory.unitTypeName
                            val productPrice = if (menuHistory.discountPrice > 0) menuHistory.discountPrice else menuHistory.price
                            val orderAmount = orderItem.quantity!! / 1000.0
                            val options = StringBuilder()
                            var addedOptionsSet: MutableList<String?> = ArrayList()
                            // Menu items list their chosen products first and then their options.
                            // Only option prices are added to optionsTotal; a product's extraPrice
                            // is only printed next to its name.
                            if (orderItem.orderItemOptionList != null || orderItem.orderItemProductList != null) {
                                if (orderItem.orderItemOptionList!!.size > 0 || orderItem.orderItemProductList!!.size > 0) {
                                    var index = 0
                                    for (itemProduct in orderItem.orderItemProductList!!) {
                                        var propItemName: String? = itemProduct.propItemName
                                        if (!addedOptionsSet.contains(propItemName)) {
                                            addedOptionsSet.add(propItemName)
                                            options.append("  *").append(propItemName).append("\n")
                                        }
                                        // The product name comes from the current meal record,
                                        // found by mealId, not from history.
                                        val product = mealService.getMeal(itemProduct.mealId!!)
                                        if (index == orderItem.orderItemProductList!!.size - 1) {
                                            if (itemProduct.extraPrice > 0) {
                                                val getStringPrice = Util.formatPriceWithCurrencySymbol(itemProduct.extraPrice / 100.0)
                                                options.append("     ->" + product.mealName.toString() + "( " + getStringPrice + " )")
                                                options.append("\n\n")
                                            } else {
                                                options.append("     ->").append(product.mealName)
                                                options.append("\n\n")
                                            }
                                        } else {
                                            if (itemProduct.extraPrice > 0) {
                                                val getStringPrice = Util.formatPriceWithCurrencySymbol(itemProduct.extraPrice / 100.0)
                                                options.append("     ->" + product.mealName.toString() + "( " + getStringPrice + " )")
                                                options.append("\n")
                                            } else {
                                                options.append("     ->").append(product.mealName)
                                                options.append("\n")
                                            }
                                        }
                                        index++
                                    }
                                    var optionsTotal = 0.0
                                    // The index is reset so that the last-option check counts
                                    // positions within the option list only.
                                    index = 0
                                    for (itemOption in orderItem.orderItemOptionList!!) {
                                        var propItemName: String? = itemOption.propItemName
                                        if (!addedOptionsSet.contains(propItemName)) {
                                            addedOptionsSet.add(propItemName)
                                            options.append("  *").append(propItemName).append("\n")
                                        }
                                        if (index == orderItem.orderItemOptionList!!.size - 1) {
                                            if (itemOption.propPrice > 0) {
                                                optionsTotal += itemOption.propPrice / 100.0 * orderAmount
                                                val getStringPrice = Util.formatPriceWithCurrencySymbol(itemOption.propPrice / 100.0)
                                                options.append("     ->" + itemOption.propName.toString() + "( " + getStringPrice + " )")
                                                options.append("\n\n")
                                            } else {
                                                options.append("     ->").append(itemOption.propName)
                                                options.append("\n\n")
                                            }
                                        } else {
                                            if (itemOption.propPrice > 0) {
                                                optionsTotal += itemOption.propPrice / 100.0 * orderAmount
                                                val getStringPrice = Util.formatPriceWithCurrencySymbol(itemOption.propPrice / 100.0)
                                                options.append("     ->" + itemOption.propName.toString() + "( " + getStringPrice + " )")
                                                options.append("\n")
                                            } else {
                                                options.append("     ->").append(itemOption.propName)
                                                options.append("\n")
                                            }
                                        }
                                        index++
                                    }

                                    // The menu price is scaled by the amount just like a meal
                                    // price, plus the summed option prices.
                                    val roundedPriceTotal = Util.FormatDecimal(productPrice * orderAmount + optionsTotal)
                                    val totalAmountStr = if (AppData.isSymbolOnLeft) {
                                        AppData.currencyCode + " " + roundedPriceTotal
                                    } else {
                                        roundedPriceTotal + " " + AppData.currencyCode
                                    }
                                    if (!options.toString().equals("")) {
                                        val productPriceStr = if (AppData.isSymbolOnLeft) AppData.currencyCode + " " + productPrice
                                        else productPrice.toString() + " " + AppData.currencyCode

                                        val currencyAddedTotalAmountStr = totalAmountStr
                                        productsContent.append(menuName).append("(").append(productPriceStr).append(")").append(" x ").append(orderItem.quantity!! / 1000).append(" ").append(unitName).append(" : ").append(currencyAddedTotalAmountStr).append("\r\n")
                                        productsContent.append(options.toString())
                                    } else {
                                        val productPriceStr = if (AppData.isSymbolOnLeft) AppData.currencyCode + " " + productPrice
                                        else productPrice.toString() + " " + AppData.currencyCode

                                        val currencyAddedTotalAmountStr = totalAmountStr
                                        productsContent.append(menuName).append("(").append(productPriceStr).append(")").append(" x ").append(orderItem.quantity!! / 1000).append(" ").append(unitName).append(" : ").append(currencyAddedTotalAmountStr).append("\r\n")
                                    }

                                }
                            }
                        }
                    }
                } else {
                    productsContent.append("")
                }
                // This counts order item rows, not summed quantities.
                val totalCount = orderItems.size.toString()
                var paymentList: List<Order.Payment>? = null
                // If the payment list cannot be loaded, the failure is logged and the message goes
                // out without the payment line.
                try {
                    paymentList = orderService.getOrderPaymentList(orderID)
                } catch (m: Throwable) {
                    logger.recordException("sendCustomerSMS", Util.getErrorMsg(m), m)
                }

                val paymentTypes = StringBuilder()
                if (paymentList != null) {
                    paymentTypes.append(stringResources.getString(R.string.paymentTypeSelected)).append(": ")
                    var index = 0
                    // Payment types are joined with commas and no trailing comma, for example
                    // "Cash,Card".
                    for (payment in paymentList) {
                        index++
                        if (index == paymentList.size) {
                            paymentTypes.append(payment.paymentType)
                        } else {
                            paymentTypes.append(payment.paymentType).append(",")
                        }
                    }
                }

                // The order total is stored in hundredths: 4550 becomes 45.5 before formatting.
                val formattedPriceAfter = Util.FormatDecimal(order.totalAmount.toDouble() / 100.0)
                val formattedMessage = if (AppData.isSymbolOnLeft) {
                    stringResources.getString(R.string.TotalUPCASE) + "(" + totalCount + ") :" + AppData.currencyCode + " " + formattedPriceAfter + "\r\n"
                } else {
                    stringResources.getString(R.string.TotalUPCASE) + "(" + totalCount + ") :" + formattedPriceAfter + " " + AppData.currencyCode + "\r\n"
                }
                val pocketOrderDetailHistory = pocketOrder.customerHistory
                var address: String? = pocketOrder.customerAddressHistory!!.address
                var smsPhoneNumber = pocketOrder.customerAddressHistory!!.phone
                // The cast fails with a ClassCastException if another RestaurantDataService
                // implementation is injected; the outer catch would then receive it.
                val restaurantData = (restaurantDataService as RestaurantDataServiceImpl).getData()
                var restaurantName = restaurantData.name

                // customerHistory was already checked for null above, so these !! cannot throw
                // here.
                var customerNameForMessage: String? = pocketOrderDetailHistory!!.name
                val countryCode = pocketOrderDetailHistory!!.countryCode
                // Only three channels are handled. Any other selectedSmsOption value builds
                // nothing and sends nothing.
                if (AppData.selectedSmsOption == Constants.SMSOption.NETGSM.code) {
                    var content: String
                    if (AppData.useOrderContentCustomerSMS) {
                        // These are two-character backslash-n sequences, not newline characters.
                        // productsContent still holds real "\n" and "\r\n" line breaks.
                        content = (stringResources.getString(R.string.pocketOrdermsg1) + " " + customerNameForMessage + ",\\n" + formattedMessage
                                + paymentTypes + "\\n" + stringResources.getString(R.string.addressSelected) + ":"
                                + address + "\\n\\n" + stringResources.getString(R.string.pocketOrderReceived) + ".\\n\\n\\n" + productsContent
                                + "\\n" + restaurantName + "\\n " + stringResources.getString(R.string.smsinfo) + " "
                                + (restaurantDataService as RestaurantDataServiceImpl).getData().phoneNumber)
                    } else {
                        content = (stringResources.getString(R.string.pocketOrdermsg1)
                                + " " + customerNameForMessage + ",\\n" + formattedMessage + paymentTypes + "\\n" + stringResources.getString(R.string.addressSelected) + ":"
                                + address + "\\n\\n" + stringResources.getString(R.string.pocketOrderReceived) + "\\n"
                                + restaurantName + "\\n " + stringResources.getString(R.string.smsinfo) + " "
                                + (restaurantDataService as RestaurantDataServiceImpl).getData().phoneNumber)
                    }
                    // The checks run in this order: verification first, then the count limit, then
                    // the country code. The counter only changes when all three pass.
                    if (!AppData.isCashRegisterSMSVerified) {
                        GuiUtil.showAlert(activity, stringResources.getString(R.string.settingsalertsms3))
                    } else if (AppData.smsCount > AppData.SMS_LIMIT) {
                        if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
                            GuiUtil.showAlert(activity, stringResources.getString(R.string.smscounterrormarketpos))
                        } else {
                            GuiUtil.showAlert(activity, stringResources.getString(R.string.smscounterror))
                        }

                    } else if (countryCode != "90") {
                        if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
                            GuiUtil.showAlert(activity, stringResources.getString(R.string.netgsmerrormarketpos))
                        } else {
                            GuiUtil.showAlert(activity, stringResources.getString(R.string.netgsmerror))
                        }
                    } else {
                        // The count is incremented and persisted before the task executes, so a
                        // send that later fails still counts toward the limit.
                        val jobToRunSms = SmsUtil.AsyncTaskNetGSM(content, smsPhoneNumber, activity)
                        AppData.smsCount++
                        settingsService.insertOrUpdate("CASH_REGISTER_SMS_COUNT ", AppData.smsCount.toString())
                        jobToRunSms.execute()
                    }
                } else if (AppData.selectedSmsOption == Constants.SMSOption.WHATSAPP.code) {
                    var content: String
                    if (AppData.useOrderContentCustomerSMS) {
                        content = (stringResources.getString(R.string.pocketOrdermsg1) + " " + customerNameForMessage + ",\r\n" + formattedMessage
                                + paymentTypes + "\r\n" + stringResources.getString(R.string.addressSelected) + ":"
                                + address + "\r\n\r\n" + stringResources.getString(R.string.pocketOrderReceived) + ".\r\n\r\n\r\n" + productsContent
                                + "\r\n" + restaurantName)
                    } else {
                        content = (stringResources.getString(R.string.pocketOrdermsg1)
                                + " " + customerNameForMessage + ",\r\n" + formattedMessage + paymentTypes + "\r\n" + stringResources.getString(R.string.addressSelected) + ":"
                                + address + "\r\n\r\n" + stringResources.getString(R.string.pocketOrderReceived) + "\r\n" + restaurantName)
                    }
                    // WhatsApp opens through a view intent on its public send URL.
                    val intent = Intent(Intent.ACTION_VIEW)
                    try {
                        // The number is "+" followed by the country code and phone. URLEncoder
                        // applies form encoding, so spaces in the text become "+".
                        intent.data = Uri.parse("http://api.whatsapp.com/send?phone=+" + countryCode + smsPhoneNumber + "&text=" + URLEncoder.encode(content, "UTF-8"))
                    } catch (e: Exception) {
                        sendCommonException(e)
                    }
                    // This call sits outside the inner try. If no activity can handle the intent,
                    // the outer catch receives the exception.
                    activity.startActivity(intent)
                } else if (AppData.selectedSmsOption == Constants.SMSOption.DEVICE.code) {
                    var content: String
                    if (AppData.useOrderContentCustomerSMS) {
                        content = (stringResources.getString(R.string.pocketOrdermsg1) + " " + customerNameForMessage + ",\n" + formattedMessage
                                + paymentTypes + "\n" + stringResources.getString(R.string.addressSelected) + ":"
                                + address + "\n\n" + stringResources.getString(R.string.pocketOrderReceived) + ".\n\n\n" + productsContent + "\n"
                                + restaurantName)
                    } else {
                        content = (stringResources.getString(R.string.pocketOrdermsg1)
                                + " " + customerNameForMessage + ",\n" + formattedMessage + paymentTypes + "\n" + stringResources.getString(R.string.addressSelected) + ":"
                                + address + "\n\n" + stringResources.getString(R.string.pocketOrderReceived) + "\n" + restaurantName)
                    }
                    // Without SMS support the user gets a toast and no intent is started.
                    if (AppData.issupportsms) {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            // The recipient and text are passed as the "address" and "sms_body"
                            // extras of the SMS composer intent. Any failure to start it shows a
                            // toast instead of reaching the outer catch.
                            intent.type = "vnd.android-dir/mms-sms"
                            intent.putExtra("address", "+$countryCode$smsPhoneNumber")
                            intent.putExtra("sms_body", content)
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            Toast.makeText(activity, stringResources.getString(R.string.pocketOrdermsgError), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(activity, stringResources.getString(R.string.nosupportsms), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } catch (e: Exception) {
            // Every other exception raised while building or sending ends up here, and the caller
            // gets no result either way.
            sendCommonException(e)
        }

    }

}
