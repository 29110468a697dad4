package com.fenmeria.activity.quickorder

import android.app.Activity
import android.app.AlertDialog
import android.text.InputFilter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.zzcv
import com.bupos.R
import com.fenmeria.activity.CashierUserActivityHelper
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.report.DismissDialogClickListener
import com.fenmeria.cloud.AddMoneyClickListener
import com.fenmeria.cloud.FirebaseMsgServiceHelper
import com.fenmeria.model.AppData
import com.fenmeria.model.Customer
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
import com.fenmeria.util.DecimalDigitsInputFilter
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import com.fenmeria.util.doubleprint.DoublePrintChecker
import com.fenmeria.util.printer.PrinterSelectionCloudHelper
import java.util.Date
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class QuickOrderInteractor {

    val log: Logger = LoggerFactory.getLogger(QuickOrderInteractor::class.java)
    var userService: UserService? = null
    var tableService: TableService? = null
    var menuService: MenuService? = null
    var customerService: CustomerService? = null
    var orderService: OrderService? = null
    var propertyService: PropertyService? = null
    var mealService: MealService? = null
    var settingsService: SettingsService? = null
    var keyboardAmountService: KeyboardAmountServiceImpl? = null
    var pocketOrderService: PocketOrderServiceImpl? = null
    var printerSelectionCloudHelper: PrinterSelectionCloudHelper? = null
    var restaurantDataService: RestaurantDataService? = null
    var stockHistoryService: StockHistoryServiceImpl? = null

    /**
     * Discount and profit values start at zero until they are set.
     */
    var discountPercentage: Double = 0.toDouble()
    var discountAmount: Double = 0.toDouble()
    var orderProfit: Double = 0.toDouble()

    fun addExternalMoney(activity: FragmentActivity, presenter: zzcv) {
        // Services are injected before the dialog is built, because the confirm listener receives
        // this instance.
        inject()

        val dialogBuilder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)

        val dialogView = FirebaseMsgServiceHelper.inflateView(activity, R.layout.dialog_addmoney, null, dialogBuilder)
        val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)

        val btnConfirm = dialogView.findViewById<Button>(R.id.confirm_button)
        val btnCancel = dialogView.findViewById<Button>(R.id.btncancel)
        val txtdesc = dialogView.findViewById<EditText>(R.id.txtdesc)
        val txtamount = dialogView.findViewById<EditText>(R.id.txtamount)
        // Typed amounts are limited to the app's configured number of decimal digits.
        txtamount.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(AppData.decimalDigits))
        txtMessage.text = CashierUserActivityHelper.buildCheckOut(R.string.ok, btnConfirm, R.string.cancel, btnCancel, R.string.addmoney)
        val alertDialog = dialogBuilder.create()

        btnConfirm.setOnClickListener(AddMoneyClickListener(this, txtamount, txtdesc, presenter, activity, alertDialog, 6))
        btnCancel.setOnClickListener(DismissDialogClickListener(alertDialog, 6))
        alertDialog.show()
    }

    companion object {
        val logger = LoggerUtil(QuickOrderInteractor::class.java)

        fun checkForDoublePrint(activity: Activity, orderUUID: String) {
            DoublePrintChecker(activity, orderUUID).checkForDoublePrint()
        }

        fun confirmLendOrder(activity: Activity, selectedCustomer: Customer, orderData: OrderData, view: zzcv) {
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            val dialogView = activity.layoutInflater.inflate(R.layout.dialog_2button, null)
            builder.setView(dialogView)
            val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
            val btnConfirm = dialogView.findViewById<Button>(R.id.confirm_button)
            val btnCancel = dialogView.findViewById<Button>(R.id.cancel_button)
            btnConfirm.text = LoginActivity.stringResources.getString(R.string.ok)
            btnCancel.text = LoginActivity.stringResources.getString(R.string.cancel)
            val ticketPaymentAmount: Double = orderData.ticketPaymentAmount
            // The paid figure is cash plus credit. The ticket amount is shown separately as the
            // remaining amount.
            val totalSpent = orderData.cashPaymentAmount + orderData.creditPaymentAmount
            // The currency symbol goes before or after each amount depending on the locale
            // setting.
            if (AppData.isSymbolOnLeft)
                txtMessage.setText(
                        LoginActivity.stringResources.getString(R.string.customername) + " " + selectedCustomer.getName() + "\n" + LoginActivity.stringResources.getString(R.string.Total_Paid) + " : " + AppData.symbollocale + " " + Util.FormatDecimal(totalSpent) + "\n" + LoginActivity.stringResources.getString(R.string.Remain) + " : "
                                + AppData.symbollocale + " " + Util.FormatDecimal(ticketPaymentAmount)
                                + "\n"
                                + "\n"
                                + LoginActivity.stringResources.getString(R.string.confirmlendorder)
                )
            else
                txtMessage.setText(
                        LoginActivity.stringResources.getString(R.string.customername) + " " + selectedCustomer.getName()
                                + "\n"
                                + LoginActivity.stringResources.getString(R.string.Total_Paid) + " : "
                                + Util.FormatDecimal(totalSpent) + " " + AppData.symbollocale
                                + "\n"
                                + LoginActivity.stringResources.getString(R.string.Remain) + " : "
                                + Util.FormatDecimal(ticketPaymentAmount) + " " + AppData.symbollocale
                                + "\n"
                                + "\n"
                                + LoginActivity.stringResources.getString(R.string.confirmlendorder)
                )
            val alertDialog = builder.create()
            btnConfirm.setOnClickListener(ConfirmLendClickListener(alertDialog, view, 1))

            btnCancel.setOnClickListener(DismissDialogClickListener(alertDialog, 4))
            alertDialog.show()

        }

        // Quantities are stored as thousandths
        fun creatOrderItem(
                itemId: Long,
                productId: Long,
                itemCompleted: Date,
                productMainQuantity: Double,
                productReadyQuantity: Double,
                productPaidQuantity: Double,
                productIkramQuantity: Double,
                productZayiQuantity: Double,
                productProfit: Double,
                productPosition: Int,
                productOrigin: String,
                categoryId: Long,
                orderItemOptionList: ArrayList<*>?,
                orderItemProductList: ArrayList<*>?
        ): Order.OrderItem {
            // Each quantity is cut to a whole number before scaling, so a fractional amount loses
            // its fraction. For example, 2.5 becomes 2 and is stored as 2000, not 2500. Whole
            // quantities above 2147483 overflow Int once multiplied by 1000.
            return FirebaseMsgServiceHelper.newOrderItemBuilder(itemId, -1L)
                    .itemId(productId)
                    .completed(itemCompleted)
                    .quantity(productMainQuantity.toInt() * 1000)
                    .readyQuantity(productReadyQuantity.toInt() * 1000)
                    .paidQuantity(productPaidQuantity.toInt() * 1000)
                    .ikram(productIkramQuantity.toInt() * 1000)
                    .zayi(productZayiQuantity.toInt() * 1000)
                    .profit(productProfit)
                    .position(productPosition)
                    .printable(1)
                    .productOrigin(productOrigin)
                    .type(0)
                    .itemHistoryId(categoryId)
                    .orderItemOptionList(orderItemOptionList)
                    .orderItemProductList(orderItemProductList)
                    .build()
        }

        fun getDurationBreakdown(millis: Long): String {
            // Negative durations, and durations under one second such as 999 ms, both produce "-".
            if (millis < 0) {
                return "-"
            }
            val days = MILLISECONDS.toDays(millis)
            // Each modulo keeps only the remainder inside the next larger unit. For example,
            // 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second.
            val hours = MILLISECONDS.toHours(millis) % 24
            val minutes = MILLISECONDS.toMinutes(millis) % 60
            val remainedSeconds = MILLISECONDS.toSeconds(millis) % 60
            // Leading units that are zero are left out of the text. Zero units after the first
            // non-zero one are still shown.
            return if (days > 0) {
                String.format("%d " + LoginActivity.stringResources.getString(R.string.marketremain2) + " %d " + LoginActivity.stringResources.getString(R.string.Time) + " %d " + LoginActivity.stringResources.getString(R.string.minute) + " %d " + LoginActivity.stringResources.getString(R.string.second), days, hours, minutes, remainedSeconds)
            } else if (hours > 0) {
                String.format("%d " + LoginActivity.stringResources.getString(R.string.Time) + " %d " + LoginActivity.stringResources.getString(R.string.minute) + " %d " + LoginActivity.stringResources.getString(R.string.second), hours, minutes, remainedSeconds)
            } else if (minutes > 0) {
                String.format(" %d " + LoginActivity.stringResources.getString(R.string.minute) + " %d " + LoginActivity.stringResources.getString(R.string.second) + "", minutes, remainedSeconds)
            } else if (remainedSeconds > 0) {
                String.format(" %d " + "" + LoginActivity.stringResources.getString(R.string.second), remainedSeconds)
            } else {
                "-"
            }
        }

        fun getTotalPrice() {
            // The total is reset before summing, so calling this again recomputes the total and
            // never adds to an old one.
            AppData.price = 0.0
            for (i in 0 until AppData.ORDER_CART_ITEM_LIST.size) {
                // The discounted unit price is used only when the line has a positive total
                // discount. The option price is added per unit before multiplying. For example,
                // unit 10, options 2 and quantity 3 give 36.
                if (AppData.ORDER_CART_ITEM_LIST[i].totaldiscountPrice > 0) {
                    AppData.price = AppData.price + (AppData.ORDER_CART_ITEM_LIST[i].unitdiscountPrice + AppData.ORDER_CART_ITEM_LIST[i].unitoptionPrice) * AppData.ORDER_CART_ITEM_LIST[i].mainquantity
                } else {
                    AppData.price = AppData.price + (AppData.ORDER_CART_ITEM_LIST[i].unitPrice + AppData.ORDER_CART_ITEM_LIST[i].unitoptionPrice) * AppData.ORDER_CART_ITEM_LIST[i].mainquantity
                }
            }
        }

        fun isIkramAdded(): Boolean {
            var ikramAdded = false
            for (testedOrderItem in AppData.ORDER_CART_ITEM_LIST) {
                // The quantity is truncated, so an ikram quantity below 1 counts as not added. The
                // loop stops at the first line that has one. An empty cart returns false.
                ikramAdded = testedOrderItem.ikramquantity.toInt() > 0
                if (ikramAdded) {
                    break
                }
            }
            return ikramAdded
        }

        fun setupUnauthorizedButton(button: Button, activity: FragmentActivity) {
            // The button stays enabled and is only dimmed, so a tap still reaches the listener
            // instead of being ignored.
            button.alpha = 0.5f
            button.isEnabled = true
            button.setOnClickListener(UnauthorizedClickListener(0, activity))
        }

        // True when both lists hold the same option names with the same counts
        fun isOptionsSame(itemOptionList: List<OrderContentDetail.ContentItem.ContentOptions>?, testedItemOptionList: List<OrderContentDetail.ContentItem.ContentOptions>?): Boolean {
            if (itemOptionList == null || testedItemOptionList == null) return false
            // When both lists are empty, the method returns false rather than true. A null list is
            // also never the same as another list.
            if (itemOptionList.isNotEmpty() && testedItemOptionList.isNotEmpty()) {
                // This counts the option names of the first list. Each matching name in the second
                // list then decrements its count.
                val optionsMap = HashMap<Any?, Int>()
                for (itemOption in itemOptionList) {
                    val count = optionsMap[itemOption.propName]
                    if (count == null)
                        optionsMap[itemOption.propName] = 1
                    else
                        optionsMap[itemOption.propName] = count + 1
                }

                for (testedItemOption in testedItemOptionList) {
                    // A name that is missing from the first list fails at once, so the counts
                    // never go below zero for an unknown name.
                    val value = optionsMap[testedItemOption.propName] ?: return false
                    optionsMap[testedItemOption.propName] = value - 1
                }
                // Every count must end at exactly zero. A leftover positive count means the first
                // list had more of a name, and a negative count means the second list had more.
                // For example, [A, A, B] against [A, B, B] ends with A=1 and B=-1, so the result
                // is false.
                var allZero = true

                for (v in optionsMap.values) {
                    if (v != 0) {
                        allZero = false
                        break
                    }
                }
                return allZero
            }
            return false
        }
    }
}
