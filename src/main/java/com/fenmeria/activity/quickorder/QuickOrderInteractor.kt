package com.fenmeria.activity.quickorder

import android.app.Activity
import android.app.AlertDialog
import android.text.InputFilter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.QuickOrderPresenter
import com.bupos.R
import com.fenmeria.activity.CashierUserActivityHelper
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.LoginActivity.stringResources
import com.fenmeria.activity.report.DialogCancelClickListener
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
import com.fenmeria.calculationManager.CalculationHelper
import com.fenmeria.model.Constants
import com.fenmeria.model.Meal
import com.fenmeria.model.Menu
import com.fenmeria.model.OrderBuilder
import com.fenmeria.model.TableModel
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PropertyServiceImpl
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserServiceImpl
import android.os.Build
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem.ContentOptions
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem.ContentProducts
import com.fenmeria.cloud.repositories.OnlineMarketRepository
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.services.SettingsServiceImpl
import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.Executors
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.StockHistoryModel
import kotlin.io.show
import com.fenmeria.model.CourierOrder
import com.fenmeria.model.CustomerHistory
import javax.inject.Inject
import android.content.Context
import android.hardware.usb.UsbManager
import com.fenmeria.model.MealTableHistory
import com.fenmeria.model.OrderDataForPrint
import com.fenmeria.model.ReposException
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.printer.BluetoothPrinter
import com.fenmeria.util.printer.PrinterServiceCash
import com.fenmeria.util.printer.PrinterServiceKitchen
import com.fenmeria.util.printer.USBPrinter
import com.fenmeria.util.printer.UsbReceiverCash
import com.fenmeria.util.printer.UsbRecieverKitchen
import java.util.Collections
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import java.net.URLEncoder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.fenmeria.model.RestaurantData
import com.fenmeria.model.User
import com.fenmeria.util.DynamicLinkUtil
import com.fenmeria.util.courierutil.SmsUtil
import com.fenmeria.util.courierutil.SmsUtilResultListener
import com.fenmeria.util.customerutil.CustomerPicker
import java.util.Objects
import java.util.concurrent.atomic.AtomicReference
import android.os.Handler
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import com.daimajia.androidanimations.library.Techniques
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.Order.EditHistory
import com.fenmeria.model.Order.EditHistoryBuilder
import com.fenmeria.model.Order.OrderItem
import com.fenmeria.model.Order.OrderItem.OrderItemOption
import com.fenmeria.model.Order.OrderItem.OrderItemProduct
import com.fenmeria.model.Order.OrderItem.OrderItemProductBuilder
import com.fenmeria.model.Order.OrderItemBuilder
import com.fenmeria.model.Order.Payment
import com.fenmeria.model.Order.PaymentBuilder
import kotlin.math.max
import com.fenmeria.model.Constants.DataOperationAction
import com.fenmeria.model.Order.OrderItem.OrderItemOptionBuilder

class QuickOrderInteractor {

    @JvmField val log: Logger = LoggerFactory.getLogger(QuickOrderInteractor::class.java)
    /**
     * Holds the services as lateinit properties that inject() fills from the application component.
     * Reading any of them before inject() has run throws UninitializedPropertyAccessException, so
     * callers other than getShareOrderData must call inject() first.
     */
    @Inject
    lateinit var userService: UserService
    @Inject
    lateinit var tableService: TableService
    @Inject
    lateinit var menuService: MenuService
    @Inject
    lateinit var customerService: CustomerService
    @Inject
    lateinit var orderService: OrderService
    @Inject
    lateinit var propertyService: PropertyService
    @Inject
    lateinit var mealService: MealService
    @Inject
    lateinit var settingsService: SettingsService
    lateinit var keyboardAmountService: KeyboardAmountServiceImpl
    @Inject
    lateinit var pocketOrderService: PocketOrderServiceImpl
    lateinit var printerSelectionCloudHelper: PrinterSelectionCloudHelper
    @Inject
    lateinit var restaurantDataService: RestaurantDataService
    lateinit var stockHistoryService: StockHistoryServiceImpl

    /**
     * Discount and profit values start at zero until they are set.
     */
    var discountPercentage: Double = 0.toDouble()
    var discountAmount: Double = 0.toDouble()
    /**
     * Running profit of the meals and menu components added by updateStock.
     */
    var orderProfit: Double = 0.toDouble()

    fun addExternalMoney(activity: FragmentActivity, presenter: QuickOrderPresenter) {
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
        btnCancel.setOnClickListener(DialogCancelClickListener(alertDialog, 6))
        alertDialog.show()
    }

    companion object {
        /**
         * Exposed as a static field so Java callers can read it without the Companion accessor.
         */
        @JvmField
        val logger = LoggerUtil(QuickOrderInteractor::class.java)

        fun checkForDoublePrint(activity: Activity, orderUUID: String) {
            DoublePrintChecker(activity, orderUUID).checkForDoublePrint()
        }

        fun confirmLendOrder(activity: Activity, selectedCustomer: Customer, orderData: OrderData, view: QuickOrderPresenter) {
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

            btnCancel.setOnClickListener(DialogCancelClickListener(alertDialog, 4))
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
                    .orderItemOptionList(orderItemOptionList as List<Order.OrderItem.OrderItemOption>?)
                    .orderItemProductList(orderItemProductList as List<Order.OrderItem.OrderItemProduct>?)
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

        // The options dialog's buttons (QuickOrderFragmentClickListener 12). Each closes the
        // options dialog first.

        fun onDiscountClick(dialog: AlertDialog, presenter: QuickOrderPresenter) {
            dialog.dismiss()
            val fragment = presenter.zza as QuickOrderFragment
            QuickOrderClickListener(fragment, 13).onClick(null)
        }

        fun onAddStackClick(dialog: AlertDialog, presenter: QuickOrderPresenter) {
            dialog.dismiss()
            val fragment = presenter.zza as QuickOrderFragment
            QuickOrderFragment.logger.userAction("SIPARISI BEKLEMEYE AL tiklandi")
            presenter.addOrdertoStack(fragment.getOrderData())
        }

        fun onGuestClick(presenter: QuickOrderPresenter, dialog: AlertDialog) {
            dialog.dismiss()
            val fragment = presenter.zza as QuickOrderFragment
            QuickOrderClickListener(fragment, 15).onClick(null)
        }

        fun onPrintClick(presenter: QuickOrderPresenter, dialog: AlertDialog) {
            dialog.dismiss()
            (presenter.zzb as QuickOrderInteractor).printCart(presenter, false)
        }

        fun onPrintKitchenClick(presenter: QuickOrderPresenter, dialog: AlertDialog) {
            dialog.dismiss()
            (presenter.zzb as QuickOrderInteractor).printCart(presenter, true)
        }
    }

    /*
     * Adds the current cart to an existing table order. The services are lateinit, so inject() must
     * fill them before any of them is touched; reading one earlier throws
     * UninitializedPropertyAccessException.
     */

    /**
     * Appends AppData.ORDER_CART_ITEM_LIST to order data.updatedOrderId at table tabledBId. It
     * returns without changes when the waiter check fails. Exceptions from either try block go to
     * sendCommonException and are not rethrown.
     */
    fun addTableOrder(presenter: QuickOrderPresenter, data: OrderData, activity: Activity, tabledBId: Long) {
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

                                    val orderItemProductBuilder = Order.OrderItem.OrderItemProductBuilder()
                                            .id(-1L)
                                            .orderItemId(-1L)
                                            .orderId(-1L)
                                            .propItemName((menuService as MenuServiceImpl).getMenuItem(orderItemContent.itemId).name)
                                            .propItemId(orderItemContent.itemId)
                                            .mealId(orderItemProductContent.meal.id)
                                            .extraPrice(orderItemProductContent.extraPrice)
                                            .propType(0)
                                            .position(item.position)
                                    val orderItemProduct = orderItemProductBuilder
                                            .mealHistoryId((mealService as MealServiceImpl).getMaxMealHistroyId(orderItemProductContent.meal.id))
                                            .build()
                                    orderItemProductList.add(orderItemProduct)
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
                                    val orderItemProductBuilder =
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
                                    val orderItemProduct =
                                            orderItemProductBuilder.mealHistoryId((mealService as MealServiceImpl).getMaxMealHistroyId(orderItemProductContent.meal.id)).build()
                                    orderItemProductList.add(orderItemProduct)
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
            var newNote = ""
            if (data.note != null)
                newNote = data.note
            orderNote += if (!newNote.isEmpty()) {
                if (orderNote.isEmpty())
                    newNote
                else
                    ", $newNote"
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

    // Handles quick orders: state checks for discounts, ikram and zayi, subscription
    // gating, and the building of cart item lists for partial payment and for old orders.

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
    fun checkIkramState(order: Order, ikramList: ArrayList<Order.OrderItem>): Int {
        val storedItemList = (orderService as OrderServiceImpl).getOrderItemListByOrderId(order.id) as ArrayList<Order.OrderItem>
        var oldIkram = 0
        for (_o in storedItemList) {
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
    fun checkZayiState(order: Order, zayiList: ArrayList<Order.OrderItem>): Int {
        val storedItemList = (orderService as OrderServiceImpl).getOrderItemListByOrderId(order.id) as ArrayList<Order.OrderItem>
        var oldZayi = 0
        for (_o in storedItemList) {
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
            orderCartItem.mainquantity = (orderItem.quantity - orderItem.ikram - orderItem.zayi) / 1000.0
            orderCartItem.quantity = orderItem.quantity / 1000.0
            orderCartItem.paidquantity = orderItem.paidQuantity / 1000.0
            orderCartItem.readyquantity = orderItem.readyQuantity / 1000.0
            orderCartItem.ikramquantity = orderItem.ikram / 1000.0
            orderCartItem.zayiquantity = orderItem.zayi / 1000.0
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

    /**
     * Builds one completed order from AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID. When
     * batchlistcheckstock is 1, the insert, dialog, background task and presenter callback are all
     * skipped, but checkOrderItemList still runs with orderId 0.
     */
    fun doPartialPayment(
        quickOrderPresenter: QuickOrderPresenter,
        data: OrderData,
        activity: FragmentActivity,
        batchlistcheckstock: Int
    ) {

        val mealsLowInStock = ArrayList<Meal>()
        val orderItems = ArrayList<Order.OrderItem>()
        val payments = ArrayList<Order.Payment>()
        val editHistories = ArrayList<Order.EditHistory>()
        val now = Date(System.currentTimeMillis())
        var totalProfit = 0.0

        // Stock for each meal is written to the local database inside this loop, before any order
        // is inserted.
        for (cartItem in AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID) {

            var profit: Double

            if (Constants.productType.isMEAL(cartItem.orderProduct.type)) {
                val optionList = ArrayList<Order.OrderItem.OrderItemOption>()
                val orderItemProductList = ArrayList<Order.OrderItem.OrderItemProduct>()

                val product = cartItem.orderProduct.`object` as Meal
                // Stock and prices come from the service's record, not from the Meal object held
                // by the cart item.
                val meal = (mealService as MealServiceImpl).getMeal(product.id)

                // Stock is reduced only when it is set and above zero. Null or zero stock is left
                // as it is.
                if (meal.stockNumber != null && meal.stockNumber.toInt() > 0) {

                    // The new stock is the old stock minus paidquantity, truncated to an Int. It
                    // can fall below zero when more is paid than is in stock. For example, stock 2
                    // with 3 paid gives -1.
                    meal.stockNumber = (meal.stockNumber.toInt() - cartItem.paidquantity).toInt()

                    (mealService as MealServiceImpl).updateStockInfo(meal, Constants.DataOperationAction.LOCALDB.action)

                }



                // A meal joins the low-stock list only when its alert is on, its stock is below
                // the critical level, and its stock is not zero. With critical 5, stock 3 is
                // listed, but stock 0 is not.
                if (meal.stockNumber != null && meal.criticalStockNumber != null)
                    if (meal.stockAlert != 0
                        && meal.stockNumber.toInt() < meal.criticalStockNumber.toInt() &&
                        meal.stockNumber.toInt() != 0
                    ) {
                        mealsLowInStock.add(meal)
                    }

                if (cartItem.orderContentDetail.contentItems.size > 0) {
                    for (contentItem in cartItem.orderContentDetail.contentItems ) {
                        if (contentItem.contentOptions.size > 0) {
                            for (contentOption in contentItem.contentOptions ) {
                                // An option counts as priceable (1) only when its price is above
                                // zero. Free and negative-priced options get 0.
                                var priceable = 0
                                if (contentOption.propPrice > 0)
                                    priceable = 1
                                // The option quantity follows the paid quantity only, in
                                // thousandths. For example, 1.5 paid gives 1500.
                                val option =
                                    Order.OrderItem.OrderItemOptionBuilder()
                                        .id(-1L)
                                        .orderItemId(-1L)
                                        .orderId(-1L)
                                        .propItemId(contentItem.itemId)
                                        .propItemName(
                                            (propertyService as PropertyServiceImpl).getPropItem(contentItem.itemId).name
                                        )
                                        .position(cartItem.position)
                                        .priceable(priceable)
                                        .propName(contentOption.propName)
                                        .propPrice(contentOption.propPrice)
                                        .propQuantity(
                                            (cartItem.paidquantity * 1000.0).toInt()
                                        )
                                        .propType(contentOption.propType)
                                        .build()
                                optionList.add(option)
                            }

                        }

                    }


                }

                var productOrigin: String?

                productOrigin = cartItem.productNote


                val printable = meal.printable

               // Profit is 0 when purchasePrice is 0. Otherwise a positive discountPrice replaces
               // price. For example, price 10, discount 8, purchase 5 and 2 paid gives (8 - 5) * 2
               // = 6.
               var mealprofitval = 0.0
                if (meal.purchasePrice != 0.0) {
                    if(meal.discountPrice > 0.0){
                        mealprofitval = (meal.discountPrice - meal.purchasePrice) * cartItem.paidquantity
                    }else{
                        mealprofitval = (meal.price - meal.purchasePrice) * cartItem.paidquantity
                    }
                }
                profit = mealprofitval

                totalProfit += profit

                // Quantities are stored in thousandths
                val orderItem = Order.OrderItemBuilder()
                    .id(-1L)
                    .orderId(-1L)
                    .itemId(meal.id)
                    .completed(now)
                    .quantity(
                        ((cartItem.paidquantity * 1000.0) +
                                (cartItem.ikramquantity * 1000.0) +  (cartItem.zayiquantity * 1000.0)).toInt()
                    )
                    .readyQuantity(0)
                    .paidQuantity((cartItem.paidquantity * 1000.0).toInt())
                    .ikram((cartItem.ikramquantity * 1000.0).toInt())
                    .zayi((cartItem.zayiquantity * 1000.0).toInt())
                    .profit(profit)
                    .position(cartItem.position)
                    .printable(printable)
                    .productOrigin(productOrigin)
                    .type(1)
                    .itemHistoryId((mealService as MealServiceImpl).getMaxMealHistroyId(meal.id))
                    .orderItemOptionList(optionList)
                    .orderItemProductList(orderItemProductList)
                    .build()
                orderItems.add(orderItem)


            } else {
                val menu = cartItem.orderProduct.`object` as Menu
                val optionList = ArrayList<Order.OrderItem.OrderItemOption>()

                val orderItemProductList = ArrayList<Order.OrderItem.OrderItemProduct>()
                if (cartItem.orderContentDetail.contentItems.size > 0) {
                    // Profit starts at 0 and grows with each content product. A menu with no
                    // content items keeps a profit of 0.
                    profit = 0.0
                    for (contentItem in cartItem.orderContentDetail.contentItems ) {
                        if (contentItem.contentProducts.size > 0) {
                            for (contentProduct in contentItem.contentProducts ) {
                                val mealforprofitcalculation = contentProduct.meal
                                var menuprofitval = 0.0
                                if (mealforprofitcalculation.purchasePrice != 0.0) {
                                    if(mealforprofitcalculation.discountPrice > 0.0){
                                        // Menu profit is summed over every content product and
                                        // multiplied by the cart item's quantity, not by
                                        // paidquantity.
                                        menuprofitval = (mealforprofitcalculation.discountPrice - mealforprofitcalculation.purchasePrice) * cartItem.quantity

                                    }else{
                                        menuprofitval = (mealforprofitcalculation.price - mealforprofitcalculation.purchasePrice) * cartItem.quantity
                                    }
                                }
                                profit = profit + menuprofitval
                                val orderItemProduct =
                                    Order.OrderItem.OrderItemProductBuilder()
                                        .id(-1L)
                                        .orderItemId(-1L)
                                        .orderId(-1L)
                                        .propItemId(contentItem.itemId)
                                        .propItemName(
                                            (menuService as MenuServiceImpl).getMenuItem(contentItem.itemId).name
                                        )
                                        .mealId(contentProduct.meal.id)
                                        .extraPrice(contentProduct.extraPrice)
                                        .propType(0)
                                        .position(cartItem.position)
                                        .mealHistoryId((mealService as MealServiceImpl).getMaxMealHistroyId(contentProduct.meal.id))
                                        .build()
                                orderItemProductList.add(orderItemProduct)


                            }
                        }

                        if (contentItem.contentOptions.size > 0) {
                            for (contentOption in contentItem.contentOptions ) {
                                var priceable = 0
                                if (contentOption.propPrice > 0)
                                    priceable = 1
                                val option =
                                    Order.OrderItem.OrderItemOptionBuilder()
                                        .id(-1L)
                                        .orderItemId(-1L)
                                        .orderId(-1L)
                                        .propItemId(contentItem.itemId)
                                        .propItemName(
                                            (menuService as MenuServiceImpl).getMenuItem(contentItem.itemId).name
                                        )
                                        .position(cartItem.position)
                                        .priceable(priceable)
                                        .propName(contentOption.propName)
                                        .propPrice(contentOption.propPrice)
                                        .propQuantity(
                                            (cartItem.paidquantity * 1000.0).toInt()
                                        )
                                        .propType(contentOption.propType)
                                        .build()
                                optionList.add(option)
                            }
                        }

                    }

                } else {
                    profit = 0.0
                }

                totalProfit += profit

                var productOrigin: String?

                productOrigin = cartItem.productNote

                // Menu items are always printable, while meals take the flag from the stored meal.
                // In the order items, type 0 marks a menu and type 1 marks a meal.
                val printable = 1

                // Quantities are stored in thousandths
                val orderItem = Order.OrderItemBuilder()
                    .id(-1L)
                    .orderId(-1L)
                    .itemId(menu.id)
                    .completed(now)
                    .quantity(
                        ((cartItem.paidquantity * 1000.0) +
                                (cartItem.ikramquantity * 1000.0) +  (cartItem.zayiquantity * 1000.0)).toInt()
                    )
                    .readyQuantity(0)
                    .paidQuantity((cartItem.paidquantity * 1000.0).toInt())
                    .ikram((cartItem.ikramquantity * 1000.0).toInt())
                    .zayi((cartItem.zayiquantity * 1000.0).toInt())
                    .profit(profit)
                    .productOrigin(productOrigin)
                    .position(cartItem.position)
                    .printable(printable)
                    .type(0)
                    .itemHistoryId((menuService as MenuServiceImpl).getMaxMenuHistroyId(menu.id))
                    .orderItemOptionList(optionList)
                    .orderItemProductList(orderItemProductList)
                    .build()
                orderItems.add(orderItem)

            }
        }


        val partial_payment_nocard = data.cashPaymentAmountPartial
        val partial_payment_withcard = data.creditPaymentAmountPartial
        val partial_payment_ticket = data.ticketPaymentAmountPartial
        val partial_payment_remainingAmount = data.remainingAmountPartial


        // With a cash amount present, the cash entry also absorbs any positive remaining amount.
        // For example, cash 50 with remaining 10 gives 60, and with remaining -5 gives 50. Card
        // and ticket entries are then added if they are nonzero.
        if (partial_payment_nocard != 0.0) {
            val cashPayment = Order.PaymentBuilder().userName(AppData.user.username).amount(
                partial_payment_nocard + Math.max(
                    0.0,
                    partial_payment_remainingAmount
                )
            )
            payments.add(
                cashPayment.paymentTypeCode(Constants.PaymentTypeCode.CASH)
                    .orderId(-1L)
                    .id(-1L)
                    .build()
            )
            if (partial_payment_withcard != 0.0) {
                val creditPayment = Order.PaymentBuilder()
                    .userName(AppData.user.username)
                    .amount(partial_payment_withcard)
                    .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD)
                    .orderId(-1L)
                    .id(-1L)
                    .build()
                payments.add(creditPayment)

            }
            if (partial_payment_ticket != 0.0) {
                val ticketPayment = Order.PaymentBuilder()
                // Ticket payments take their type code from AppData.payment_code rather than from
                // a fixed constant.
                payments.add(
                    ticketPayment.userName(AppData.user.username).amount(partial_payment_ticket)
                        .paymentTypeCode(AppData.payment_code)
                        .orderId(-1L)
                        .id(-1L)
                        .build()
                )
            }

        } else if (partial_payment_withcard != 0.0 && partial_payment_ticket == 0.0) {
            if (partial_payment_remainingAmount != 0.0) {
                val cashPayment = Order.PaymentBuilder().userName(AppData.user.username).amount(
                    partial_payment_nocard + Math.max(
                        0.0,
                        partial_payment_remainingAmount
                    )
                )
                payments.add(
                    cashPayment.paymentTypeCode(Constants.PaymentTypeCode.CASH)
                        .orderId(-1L)
                        .id(-1L)
                        .build()
                )
            }
            val creditPayment = Order.PaymentBuilder()
                .userName(AppData.user.username)
                .amount(partial_payment_withcard)
                .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD)
                .orderId(-1L)
                .id(-1L)
                .build()
            payments.add(creditPayment)
        } else if (partial_payment_withcard == 0.0 && partial_payment_ticket != 0.0) {

            if (partial_payment_remainingAmount != 0.0) {
                val cashPayment = Order.PaymentBuilder().userName(AppData.user.username).amount(
                    partial_payment_nocard + Math.max(
                        0.0,
                        partial_payment_remainingAmount
                    )
                )
                payments.add(
                    cashPayment.paymentTypeCode(Constants.PaymentTypeCode.CASH)
                        .orderId(-1L)
                        .id(-1L)
                        .build()
                )

            }


            val ticketPayment = Order.PaymentBuilder()
            payments.add(
                ticketPayment.userName(AppData.user.username).amount(partial_payment_ticket)
                    .paymentTypeCode(AppData.payment_code)
                    .orderId(-1L)
                    .id(-1L)
                    .build()
            )
        } else if (partial_payment_withcard != 0.0 && partial_payment_ticket != 0.0) {

            if (partial_payment_remainingAmount != 0.0) {
                val cashPayment = Order.PaymentBuilder().userName(AppData.user.username).amount(
                    partial_payment_nocard + Math.max(
                        0.0,
                        partial_payment_remainingAmount
                    )
                )
                payments.add(
                    cashPayment.paymentTypeCode(Constants.PaymentTypeCode.CASH)
                        .orderId(-1L)
                        .id(-1L)
                        .build()
                )

            }

            val creditPayment = Order.PaymentBuilder()
                .userName(AppData.user.username)
                .amount(partial_payment_withcard)
                .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD)
                .orderId(-1L)
                .id(-1L)
                .build()
            payments.add(creditPayment)

            val ticketPayment = Order.PaymentBuilder()
            payments.add(
                ticketPayment.userName(AppData.user.username).amount(partial_payment_ticket).paymentTypeCode(
                    AppData.payment_code
                )
                    .orderId(-1L)
                    .id(-1L)
                    .build()
            )
        }


        // Exactly one history entry is recorded, marking the order as completed through an insert,
        // under the current user's latest history id.
        val detail_builder = Order.EditHistoryBuilder()
            .id(-1L)
            .orderId(-1L)
            .userHistoryId((userService as UserServiceImpl).getMaxUserHistroyId(AppData.user.id))
            .detailCode(Constants.OrderDetailCode.ORDER_COMPLETED.code)
            .completed(now)
            .actionId(Constants.Action.INSERT.code)
        val editHistory = detail_builder.build()
        editHistories.add(editHistory)


        val table = data.table
        // The table history stays -1 unless this is a table order with a table set.
        var tableHistoryId = -1L
        if (AppData.orderType == Constants.OrderType.TABLE_ORDER.code && table != null) {
            tableHistoryId = (tableService as TableServiceImpl).getMaxTableHistroyId(table.tableId)
        }

            // The total is the partial price plus tax. The profit is the summed item profit minus
            // AppData.discountAmount. For example, 30 - 5 = 25.
            val order = OrderBuilder()
                .id(-1L)
                .userHistoryId((userService as UserServiceImpl).getMaxUserHistroyId(AppData.user.id))
                .created(now)
                .completed(now)
                .localIPAddress(AppData.localIPAddress)
                .orderNote(data.note)
                .orderState(Constants.OrderState.ORDER_COMPLETED.code)

                .totalAmount(AppData.partialprice + AppData.taxAmount)



                .orderType(AppData.orderType)
                .personCount(0)
                .tableHistoryId(tableHistoryId)
                .profit(totalProfit - AppData.discountAmount)
                .deliveryTime(null)
                .discount(null)
                .tax(data.tax)
                .paymentList(payments)
                .editHistoryList(editHistories)
                .orderItemList(orderItems)
                .action(Constants.Action.INSERT)
                .build()

            // Any exception from the insert, the dialog, submitting the task or checkOrderItemList
            // goes only to sendCommonException. Nothing in this method reverts the stock changes
            // already written in the loop.
            try {
                // Stays 0 when the insert is skipped, and that 0 is what checkOrderItemList
                // receives.
                var orderId: Long = 0
                if (batchlistcheckstock != 1) {
                    orderId = (orderService as OrderServiceImpl).insert(order, Constants.DataOperationAction.LOCALDB.action)
                    // The generated id is set on the order before the dialog and the background
                    // task receive it.
                    order.setId(orderId)

                    // The dialog's change is this payment's, not the whole-payment screen's.
                    QuickOrderFragment.remainingAmount = data.remainingAmountPartial
                    showOrderCompleteDialog(
                        activity,
                        order,
                        false,
                        "PartialPayment",
                        orderItems.size,
                        orderId,
                        mealsLowInStock
                    )

                    // Paid quantities become the main quantities of the items handed to the background task
                    val batchCartList = LinkedList<OrderCartItem>()
                    // The loop reads the same partial-paid list that was used to build the order
                    // items, so the task sees the same cart items in the same order.
                    for (cartItem in AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID) {
                        val quickOrderCartItem = OrderCartItem(cartItem)
                        quickOrderCartItem.mainquantity = quickOrderCartItem.paidquantity
                        batchCartList.add(quickOrderCartItem)
                    }

                    inject()
                    // PartialPaidTask runs on its own thread, so it may still be running when the
                    // presenter callback below fires.
                    val executor = Executors.newSingleThreadExecutor()
                    executor.submit(
                        PartialPaidTask(
                            this,
                            batchCartList,
                            order,
                            activity
                        )
                    )
                    // shutdown lets the submitted task finish but accepts no further tasks. The
                    // thread ends once the task completes.
                    executor.shutdown()


                    quickOrderPresenter.onSuccessCompletedOrderPartial(order)
                }

                checkOrderItemList(orderId, now, orderItems)
            } catch (e: Exception) {
                sendCommonException(e)
            }


        }

    /*
     * Applies an edit to an existing courier order. It moves meal stock to match the new cart,
     * rebuilds the order items from AppData.ORDER_CART_ITEM_LIST, saves the order locally, refreshes
     * its pocket order and prints it.
     */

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
                    // block. The count shown is quantity / 1000 with its fraction, so 1500
                    // displays as 1.5, as the amount uses.
                    if (!optionBuilder.toString().equals("")) {
                        if (AppData.isSymbolOnLeft) {
                            stringBuilder.append(mealOrMenuName).append("(")
                                .append(AppData.currencyCode).append(" ").append(mealOrMenuPrice)
                                .append(")").append(" x ")
                                .append(Util.FormatDecimalForQuantity((orderItem.quantity!!).toInt() / 1000.0)).append(" ")
                                .append(unitTypeName).append(" : ").append(amount).append(" ")
                                .append(AppData.currencyCode).append("\r\n")
                                .append(optionBuilder.toString())
                        } else {
                            stringBuilder.append(mealOrMenuName).append("(").append(mealOrMenuPrice)
                                .append(" ").append(AppData.currencyCode).append(")").append(" x ")
                                .append(Util.FormatDecimalForQuantity((orderItem.quantity!!).toInt() / 1000.0)).append(" ")
                                .append(unitTypeName).append(" : ").append(amount).append(" ")
                                .append(AppData.currencyCode).append("\r\n")
                                .append(optionBuilder.toString())
                        }
                    } else {
                        if (AppData.isSymbolOnLeft) {
                            stringBuilder.append(mealOrMenuName).append("(")
                                .append(AppData.currencyCode).append(" ").append(mealOrMenuPrice)
                                .append(")").append(" x ")
                                .append(Util.FormatDecimalForQuantity((orderItem.quantity!!).toInt() / 1000.0)).append(" ")
                                .append(unitTypeName).append(" : ").append(amount).append(" ")
                                .append(AppData.currencyCode).append("\r\n")
                        } else {
                            stringBuilder.append(mealOrMenuName).append("(").append(mealOrMenuPrice)
                                .append(" ").append(AppData.currencyCode).append(")").append(" x ")
                                .append(Util.FormatDecimalForQuantity((orderItem.quantity!!).toInt() / 1000.0)).append(" ")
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
                                .append(Util.FormatDecimalForQuantity((orderItem.quantity!!).toInt() / 1000.0)).append(" ")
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
                                .append(")").append(" x ").append(Util.FormatDecimalForQuantity((orderItem.quantity!!).toInt() / 1000.0))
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

    /**
     * Builds one order from AppData.ORDER_CART_ITEM_LIST and the payment amounts in data, then
     * stores it either as a pocket order or as a regular order. Stock is reduced and low-stock
     * meals are collected in mealList while the cart is walked, before anything is inserted.
     */
    fun insertOrder(presenter: QuickOrderPresenter, data: OrderData, activity: FragmentActivity, orderType: Int){
        // The injected services are lateinit, so this must run before any of them is touched;
        // reading one first throws UninitializedPropertyAccessException.
        inject()

        val mealList = ArrayList<Meal>()
        val orderItemList = ArrayList<Order.OrderItem>()
        val paymentList = ArrayList<Order.Payment>()
        val editHistoryList = ArrayList<Order.EditHistory>()
        var profit = 0.0
        // One timestamp is shared by every item, edit-history entry and the order itself, so they
        // all carry the same time.
        val dateTimeNow = System.currentTimeMillis()
        val orderTimeDate = Date(dateTimeNow)
        var eHistory: Order.EditHistory

        for (item in AppData.ORDER_CART_ITEM_LIST) {
            if (Constants.productType.isMEAL(item.orderProduct.type)) {

                var profitProduct = 0.0
                val orderItemOptionList = ArrayList<Order.OrderItem.OrderItemOption>()
                val orderItemProductList = ArrayList<Order.OrderItem.OrderItemProduct>()

                // The type check above is what makes this cast hold; a cart item whose object is
                // not a Meal would throw ClassCastException here.
                val meal = item.orderProduct.`object` as Meal
                val tempMeal = mealService.getMeal(meal.id)

                //reduction from product stock info
                if (tempMeal.stockNumber != null) {
                    if (AppData.minusStokState) { // Stock is reduced even if it starts below zero
                        // The result is truncated toward zero by toInt, so fractional quantities
                        // lose precision: 5 - 1.5 = 3.5 gives 3, and 1 - 1.5 = -0.5 gives 0.
                        tempMeal.stockNumber = (tempMeal.stockNumber!!.toDouble()- item.quantity).toInt()
                        mealService.updateStockInfo(tempMeal, Constants.DataOperationAction.LOCALDB.action)
                    }else {  // do not reduce below zero stock
                        // Only a positive stock is reduced, but a single line can still take it
                        // below zero: 2 - 3 stores -1.
                        if (tempMeal.stockNumber!!.toInt() > 0){
                            tempMeal.stockNumber = (tempMeal.stockNumber!!.toDouble()- item.quantity).toInt()
                            mealService.updateStockInfo(tempMeal, Constants.DataOperationAction.LOCALDB.action)
                        }
                    }
                }

                //Critic stock number alert for selected meal product
                if (tempMeal.stockNumber != null && tempMeal.criticalStockNumber != null && tempMeal.stockAlert != 0) {
                    if (AppData.minusStokState) { // Stock is reduced even if it starts below zero
                        // Without the non-zero test used in the other branch, a meal at zero or
                        // below still counts as under its critical level.
                        if (tempMeal.stockNumber!!.toInt() < tempMeal.criticalStockNumber!!.toInt()) {
                            mealList.add(tempMeal)
                        }
                    }else {// do not reduce below zero stock
                        // A stock of exactly 0 raises no alert here, while a negative stock does.
                        // The same meal can be added more than once if it appears in several cart
                        // lines.
                        if (tempMeal.stockNumber!!.toInt() < tempMeal.criticalStockNumber!!.toInt() && tempMeal.stockNumber!!.toInt() != 0) {
                            mealList.add(tempMeal)
                        }
                    }
                }

                if (item.orderContentDetail.contentItems.size > 0) {
                   for(contentItem in item.orderContentDetail.contentItems) {
                        if (contentItem.contentOptions.size > 0) {
                           for(contentItemOptions in contentItem.contentOptions) {
                               // Any option price that is zero or negative is stored as not
                               // priceable.
                               val priceable = if (contentItemOptions.propPrice > 0.0) 1 else 0

                               val orderItemOption =
                                   Order.OrderItem.OrderItemOptionBuilder().id(-1).orderItemId(-1).orderId(-1)
                                       .propItemId(
                                           contentItem.itemId
                                       ).propItemName(
                                           propertyService.getPropItem(contentItem.itemId).name
                                       ).position(item.position).priceable(priceable)
                                       .propName(
                                           contentItemOptions.propName
                                       ).propPrice(
                                           contentItemOptions.propPrice
                                       ).propQuantity(
                                           (item.quantity * 1000).toInt()
                                       )
                                       .propType(contentItemOptions.propType)
                                       .build()

                               orderItemOptionList.add(orderItemOption)
                            }
                        }
                    }
                }

                val printable = tempMeal.printable

                //Profit hesaplaması için.
                if (tempMeal.purchasePrice != 0.0) {
                     // Profit is counted only when a purchase price is set. The discount price
                     // replaces the list price when positive: price 10, purchase 6, quantity 2
                     // gives 8. With a discount price of 8 it gives 4.
                     profitProduct = if (tempMeal.discountPrice > 0) {
                         (tempMeal.discountPrice - tempMeal.purchasePrice) * item.quantity
                     }else{
                         (tempMeal.price - tempMeal.purchasePrice) * item.quantity
                     }
                    }
                profit += profitProduct

                val orderMealItem = Order.OrderItemBuilder().id(-1).orderId(-1).itemId(tempMeal.id)
                    .completed(orderTimeDate)
                    .quantity((item.quantity * 1000).toInt()).readyQuantity(0)
                    .paidQuantity(
                        (item.paidquantity * 1000).toInt()
                    )
                    .ikram((item.ikramquantity.toInt()) * 1000)
                    .zayi((item.zayiquantity.toInt()) * 1000)
                    .profit(profitProduct).position(item.position)
                    .printable(printable)
                    .productOrigin(item.productNote)
                    .type(1)
                    .itemHistoryId(mealService.getMaxMealHistroyId(tempMeal.id))
                    .orderItemOptionList(orderItemOptionList).orderItemProductList(orderItemProductList)
                    .build()

                orderItemList.add(orderMealItem)

            } else { // If the selected product is a Menu product //

                // Every cart item that is not a meal type is handled as a Menu.
                val mn = item.orderProduct.`object` as Menu
                val orderItemOptionList = ArrayList<Order.OrderItem.OrderItemOption>()
                val orderItemProductList = ArrayList<Order.OrderItem.OrderItemProduct>()
                var mealPrice = 0.0
                var menuProfit = 0.0
                var profitProduct = 0.0

                if (item.orderContentDetail.contentItems.size > 0) {
                    for(contentItem in item.orderContentDetail.contentItems){
                        if (contentItem.contentProducts.size > 0) {
                           for (contentProduct in contentItem.contentProducts){
                               //Get Meal Object
                               val tempMeal = mealService.getMeal(contentProduct.meal.id)

                               //Profit hesaplaması için.
                               if (tempMeal.purchasePrice != 0.0) {
                                   // Each content product adds its purchase price once, regardless
                                   // of the cart quantity. The quantity is applied to the whole
                                   // menu margin below.
                                   mealPrice += tempMeal.purchasePrice
                               }

                               //reduction from product stock info
                               if (tempMeal.stockNumber != null) {
                                   if (AppData.minusStokState) { // Stock is reduced even if it starts below zero
                                       tempMeal.stockNumber= (tempMeal.stockNumber!!.toDouble()- item.quantity).toInt()
                                       mealService.updateStockInfo(tempMeal, Constants.DataOperationAction.LOCALDB.action)
                                   }else {  // do not reduce below zero stock
                                       if (tempMeal.stockNumber!!.toInt() > 0) {
                                           tempMeal.stockNumber= (tempMeal.stockNumber!!.toDouble()- item.quantity).toInt()
                                           mealService.updateStockInfo(tempMeal, Constants.DataOperationAction.LOCALDB.action)
                                       }
                                   }
                               }

                               //Critic stock number alert for selected meal product
                               if (tempMeal.stockNumber != null && tempMeal.criticalStockNumber != null && tempMeal.stockAlert != 0) {
                                   if (AppData.minusStokState) { // Stock is reduced even if it starts below zero
                                       if (tempMeal.stockNumber!!.toInt() < tempMeal.criticalStockNumber!!.toInt()) {
                                           mealList.add(tempMeal)
                                       }
                                   }else { // do not reduce below zero stock
                                       if (tempMeal.stockNumber!!.toInt() < tempMeal.criticalStockNumber!!.toInt() && tempMeal.stockNumber!!.toInt() != 0) {
                                           mealList.add(tempMeal)
                                       }
                                   }
                               }

                               //Profit hesaplaması için.
                               if (tempMeal.purchasePrice != 0.0) {
                                   val price = if (tempMeal.discountPrice > 0) {
                                       tempMeal.discountPrice
                                   } else {
                                       tempMeal.price
                                   }
                                   val pp = price - tempMeal.purchasePrice
                                   if (pp > 0) {
                                       menuProfit = pp
                                   }
                               }

                               val orderItemProduct =
                                   Order.OrderItem.OrderItemProductBuilder().id(-1).orderItemId(-1).orderId(-1).propItemName(
                                       menuService.getMenuItem(contentItem.itemId).name
                                   )
                                       .propItemId(contentItem.itemId).mealId(contentProduct.meal.id)
                                       .extraPrice(contentProduct.extraPrice).propType(0)
                                       .mealHistoryId(mealService.getMaxMealHistroyId(contentProduct.meal.id))
                                       .position(item.position).build()

                               orderItemProductList.add(orderItemProduct)
                           }
                        }

                        if (contentItem.contentOptions.size > 0) {
                            for (contentOption in contentItem.contentOptions){
                                // Any option price that is zero or negative is stored as not
                                // priceable, as for meals.
                                val priceable = if (contentOption.propPrice > 0) 1 else 0

                                val orderItemOption =
                                    Order.OrderItem.OrderItemOptionBuilder().id(-1).orderItemId(-1).orderId(-1)
                                        .propItemId(contentItem.itemId).propItemName(
                                            menuService.getMenuItem(contentItem.itemId).name
                                        ).position(item.position)
                                        .priceable(priceable).propName(contentOption.propName).propPrice(
                                            contentOption.propPrice
                                        ).propQuantity((item.quantity * 1000).toInt())
                                        .propType(contentOption.propType).build()

                                orderItemOptionList.add(orderItemOption)
                            }
                        }

                    }

                    val price = if (mn.discountPrice > 0) {
                        mn.discountPrice
                    } else {
                        mn.price
                    }

                    // Menu profit is the menu price minus the summed purchase prices, times the
                    // quantity. For example, menu 20 with meals costing 6 and 4, quantity 2, gives
                    // 20. A menu with no content items keeps a profit of 0.
                    profitProduct = price - mealPrice
                    profitProduct *= item.quantity
                    profit += profitProduct

                }

                val orderMealItem = Order.OrderItemBuilder().id(-1).orderId(-1).itemId(mn.id)
                        .completed(orderTimeDate).quantity((item.quantity * 1000).toInt())
                        .readyQuantity(0).paidQuantity(item.paidquantity.toInt() * 1000)
                        .ikram(item.ikramquantity.toInt() * 1000).zayi(
                            item.zayiquantity.toInt() * 1000
                        ).profit(profitProduct).position(item.position).printable(1).productOrigin(
                            item.productNote
                        ).type(0).itemHistoryId(
                            menuService.getMaxMenuHistroyId(mn.id)
                        ).orderItemOptionList(orderItemOptionList).orderItemProductList(
                            orderItemProductList
                        ).build()
                orderItemList.add(orderMealItem)
            }
        } // End of for orderItemList

        /* Create Payments objects.
        When no amount was entered, a single cash payment of zero is recorded.
         */

        val cashPayment = data.cashPaymentAmount
        val creditPayment = data.creditPaymentAmount
        val ticketPayment = data.ticketPaymentAmount
        val remainingAmount = data.remainingAmoount

        // With all four amounts at zero, one zero cash payment is recorded, so the order still
        // carries a payment.
        if (cashPayment == 0.0 && creditPayment == 0.0 && ticketPayment == 0.0 && remainingAmount == 0.0) {
            paymentList.add(
                Order.PaymentBuilder().userName(AppData.user.username).amount(0.0)
                    .paymentTypeCode(Constants.PaymentTypeCode.CASH.code).orderId(-1).id(-1).build()
            )
        } else {
            // When cash is entered, any positive remaining amount is folded into the cash entry:
            // cash 50 with remaining 10 records 60, and with remaining -5 records 50.
            if (cashPayment != 0.0) {
                // a negative remaining amount is not added to the cash payment
                paymentList.add(
                    Order.PaymentBuilder().userName(AppData.user.username)
                        .amount(maxOf(0.0, remainingAmount) + cashPayment)
                        .paymentTypeCode(Constants.PaymentTypeCode.CASH.code).orderId(-1).id(-1).build()
                )

                if (creditPayment != 0.0) {
                    paymentList.add(
                        Order.PaymentBuilder().userName(AppData.user.username).amount(creditPayment)
                            .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code).orderId(-1).id(-1).build()
                    )
                }

                // Ticket payments take their type code from AppData.payment_code, not from a fixed
                // constant.
                if (ticketPayment != 0.0) {
                    paymentList.add(
                        Order.PaymentBuilder().userName(AppData.user.username).amount(ticketPayment)
                            .paymentTypeCode(AppData.payment_code).orderId(-1).id(-1).build()
                    )
                }
            } else if (creditPayment != 0.0 && ticketPayment == 0.0) {
                // Cash is 0 in this branch, so the cash entry equals the remaining amount. A
                // negative remaining amount still adds a cash entry of 0.
                if (remainingAmount != 0.0) {
                    paymentList.add(
                        Order.PaymentBuilder().userName(AppData.user.username)
                            .amount(maxOf(0.0, remainingAmount) + cashPayment)
                            .paymentTypeCode(Constants.PaymentTypeCode.CASH.code).orderId(-1).id(-1).build()
                    )
                }
                paymentList.add(
                    Order.PaymentBuilder().userName(AppData.user.username).amount(creditPayment)
                        .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code).orderId(-1).id(-1).build()
                )
            } else if (creditPayment == 0.0 && ticketPayment != 0.0) {
                if (remainingAmount != 0.0) {
                    paymentList.add(
                        Order.PaymentBuilder().userName(AppData.user.username)
                            .amount(maxOf(0.0, remainingAmount) + cashPayment)
                            .paymentTypeCode(Constants.PaymentTypeCode.CASH.code).orderId(-1).id(-1).build()
                    )
                }

                paymentList.add(
                    Order.PaymentBuilder().userName(AppData.user.username).amount(ticketPayment)
                        .paymentTypeCode(AppData.payment_code).orderId(-1).id(-1).build()
                )


            } else if (creditPayment != 0.0 && ticketPayment != 0.0) {
                if (remainingAmount != 0.0) {
                    paymentList.add(
                        Order.PaymentBuilder().userName(AppData.user.username)
                            .amount(maxOf(0.0, remainingAmount) + cashPayment)
                            .paymentTypeCode(Constants.PaymentTypeCode.CASH.code).orderId(-1).id(-1).build()
                    )
                }

                paymentList.add(
                    Order.PaymentBuilder().userName(AppData.user.username).amount(creditPayment)
                        .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code).orderId(-1).id(-1).build()
                )
                paymentList.add(
                    Order.PaymentBuilder().userName(AppData.user.username).amount(ticketPayment)
                        .paymentTypeCode(AppData.payment_code).orderId(-1).id(-1).build()
                )
            }
        }

        //Create Edit History Object.

        var detailCode: Int = 0


        // A new order of a table (not one paid at once) stays open, without payments, until it is
        // paid at the table.
        val openTableOrder = data.action == Constants.OrderActionType.TABLE_QUICK_ORDER.code
        if (AppData.isLendingOrder){
            detailCode = Constants.OrderDetailCode.SCHEDULED_AS_LENDING.code
        } else if (openTableOrder) {
            detailCode = Constants.OrderDetailCode.ORDER_ADDED.code
        } else {
            detailCode = Constants.OrderDetailCode.ORDER_COMPLETED.code
        }

        // The first history entry is always added. Its detail code marks a lending order or a
        // completed one.
        eHistory = Order.EditHistoryBuilder().id(-1).orderId(-1).userHistoryId(
            userService.getMaxUserHistroyId(AppData.user.id)
        )
            .detailCode(detailCode
            ).completed(orderTimeDate).actionId(Constants.Action.INSERT.code).build()
        editHistoryList.add(eHistory)

        // A discount entry is added only for a positive discount amount.
        if (AppData.discountAmount>0) {
            eHistory =
                Order.EditHistoryBuilder().id(-1).orderId(-1).userHistoryId(
                    userService.getMaxUserHistroyId(AppData.user.id)
                )
                    .detailCode(Constants.OrderDetailCode.DISCOUNT_ADDED.code).completed(
                        orderTimeDate
                    ).actionId(Constants.Action.INSERT.code).build()

            editHistoryList.add(eHistory)
        }

        if (isIkramAdded()) {
            eHistory =
                Order.EditHistoryBuilder().id(-1).orderId(-1).userHistoryId(
                    userService.getMaxUserHistroyId(AppData.user.id)
                )
                    .detailCode(Constants.OrderDetailCode.IKRAM_ADDED.code).completed(
                        orderTimeDate
                    ).actionId(Constants.Action.INSERT.code).build()

            editHistoryList.add(eHistory)
        }
        val table: TableModel? = data.table
        var tableId: Long = -1
        // Without a table order and a table, the table history id stays -1. This check reads
        // AppData.orderType, not the orderType argument.
        if (AppData.orderType == Constants.OrderType.TABLE_ORDER.code && table != null) {
            tableId = tableService.getMaxTableHistroyId(table.tableId)
        }

        var insertQuery = OrderBuilder().id(-1)
            .userHistoryId(userService.getMaxUserHistroyId(AppData.user.id)).created(
                orderTimeDate
            ).completed(orderTimeDate)
            .localIPAddress(AppData.localIPAddress).orderNote(data.note).orderState(
                if (openTableOrder) Constants.OrderState.ORDER_RECIEVED.code else Constants.OrderState.ORDER_COMPLETED.code
            )
            .totalAmount(AppData.price - AppData.discountAmount + AppData.taxAmount)
            .orderType(AppData.orderType)
            .personCount(
                0
            ).tableHistoryId(tableId)
            .profit(profit - AppData.discountAmount).deliveryTime(null).discount(data.discount).tax(data.tax)
            .paymentList(if (openTableOrder) ArrayList() else paymentList).editHistoryList(editHistoryList)
            .orderItemList(orderItemList).action(
                Constants.Action.INSERT
            ).build()

        try {
        var orderID :Long
            // The pocket path is chosen by the orderType argument and needs both a customer and an
            // address. Otherwise the order goes through the regular insert.
            if(orderType == Constants.OrderType.POCKET_ORDER.code && AppData.customer != null && AppData.customerAddress != null){


             var pocketOrder = PocketOrder()

                val customerHistoryId = customerService.getMaxCustomerHistroyId(AppData.customer.id)
                val hidCustomerInfoObj = CustomerHistory(
                    customerHistoryId,
                    AppData.customer.id,
                    AppData.customer.name,
                    AppData.customer.phone,
                    AppData.customer.email,
                    AppData.customer.note,
                    AppData.customer.countryCode,
                    AppData.customer.uid

                )

                val customerAddressHistoryId = customerService.getMaxCustomerAddressHistroyId(AppData.customerAddress.id)
                // The address history is linked to the customer's latest history id, the same id
                // used for the customer history above.
                val hidCustomerAddressObj = CustomerHistory.CustomerAddressHistory(
                    customerAddressHistoryId,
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


                pocketOrder.customerHistory = hidCustomerInfoObj
                pocketOrder.customerAddressHistory = hidCustomerAddressObj
                pocketOrder.customerHistoryId = customerService.getMaxCustomerHistroyId(AppData.customer.id)

                pocketOrder.status = "Alındı"  // Start with received
                pocketOrder.selectedPhone = 1 // Default phone number
                pocketOrder.selectedAddress = hidCustomerAddressObj.hid // Address selected
                pocketOrder.order = insertQuery // Associate order
                pocketOrder.messenger = data.courier // Kurye varsa

                     pocketOrder.apply {
                         // insertQuery.id is still -1 at this point; the stored id is only known
                         // after the insert below.
                         orderId = insertQuery.id
                         courierid = data.courierHistoryId
                     }


                    //Create POCKET ORDER
                orderID = pocketOrderService.insert(pocketOrder, Constants.DataOperationAction.LOCALDB.action)
                // The returned id replaces the -1 placeholder before the dialog, printing and the
                // presenter see the order.
                insertQuery.id = orderID

                // A courier order is created only when at least one payment was built.
                if(insertQuery.paymentList.size > 0){
                     orderService.insertCourierOrder(CourierOrder(-1,orderID,pocketOrder.courierid),
                            Constants.DataOperationAction.LOCALDB.action)
                }

                    val autoOrderPrint = "InsertOrder"
                    val orderItemListSize = orderItemList.size

                    showOrderCompleteDialog(activity,insertQuery,false,autoOrderPrint,orderItemListSize,orderID,mealList)

                    print(activity, data, null, insertQuery, pocketOrder,  "Order")

                }else{
                     // Stock changes above were already written to the local database. An
                     // exception from here on does not undo them; it only reaches
                     // sendCommonException.
                     orderID = orderService.insert(insertQuery, Constants.DataOperationAction.LOCALDB.action)
                    insertQuery.id = orderID

                    // The waiter rating count is increased only when this literal equals the
                    // WAITER flavor description.
                    if ("buposPlay" == Constants.FlavorType.WAITER.description)
                        increaseWaiterOrderCountForRating()

                    val autoOrderPrint = "InsertOrder"
                    val orderItemListSize = orderItemList.size

                    showOrderCompleteDialog(activity,insertQuery,false,autoOrderPrint,orderItemListSize,orderID,mealList)

                    // A table's order prints with the table's name.
                    print(activity, data, if (tableId > 0) (tableService as TableServiceImpl).getLastTableDataFromHistory(table!!.tableId) else null,
                        insertQuery, null,  "Order")
                }

            // The presenter is notified only after the insert, the dialog and printing all
            // succeed. Any exception skips this call and checkOrderItemList.
            presenter.onSuccessOrderCompleted(insertQuery,orderID)

            checkOrderItemList(orderID, orderTimeDate, orderItemList)

        } catch (e: Exception) {
        sendCommonException(e)
        }

    }

    /*
     * Drives receipt printing for a quick order. It splits the cart between the kitchen printer and
     * the cash printer, then sends each part over the configured Ethernet, Bluetooth or USB
     * connection. The service fields are lateinit and must be assigned before onPrintAction runs, or
     * the first access throws.
     */

    /**
     * Prints the kitchen and cash receipts for one order. It only returns once the chosen printers
     * have been written to or the job has been stored, so it blocks the calling thread. Kitchen
     * failures are logged and do not stop the cash receipt. The orderType strings are matched
     * exactly and are case-sensitive.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmOverloads
    fun onPrintAction(
        activity: Activity,
        data: OrderData,
        orderDataForPrint: MealTableHistory?,
        order: Order?,
        pOrder: PocketOrder?,
        orderType: String,
        cartItems: List<OrderCartItem>? = null
    ) {

        // Stores the sign-flipped amount globally. For example, a remainingAmoount of 12.5 becomes
        // -12.5 and 0 stays 0.
        AppData.remainingAmount = data.remainingAmoount * -1

        // Nothing is printed once the courier action is COMPLETE_ORDER. Every other action,
        // including none, falls through to the printing logic.
        if (data.courierAction != Constants.CourierStateActionType.COMPLETE_ORDER.code) {

            // Kitchen printing is skipped for requested orders and when the last edit was a bill request
            var isNotified: Boolean = orderType.equals("Requested")
            // For "Requested" orders isNotified starts true, so the kitchen block below never runs
            // for them. Other types only become notified when the order's last edit was an
            // ask-bill.
            if (!orderType.equals("Requested")) {
                if (order != null) {
                    try {
                        // Only a ReposException is caught here. Any other failure from this lookup
                        // or the cast escapes onPrintAction, because this code is outside the
                        // print try blocks.
                        val editHist = (orderService as OrderServiceImpl).getOrderEditHistoryList(order)
                        if (editHist.isNotEmpty()) {
                            // Only the newest entry decides. An ask-bill followed by any other
                            // edit prints the kitchen receipt again.
                            isNotified = editHist.get(editHist.size - 1).detailCode == Constants.OrderDetailCode.ASK_BILL.code
                        }
                    } catch (e: ReposException) {
                        log.error("QuickOrderInteractor ask bill action check error: ${e.message}")
                    }
                }
            }
            if (checkSubState()) {

                // A missing setting keeps whatever id AppData already holds. A stored value that
                // is not an integer throws NumberFormatException from toInt(), and nothing here
                // catches it.
                if (settingsService.getValue("usbCashProductId") != null)
                    AppData.usbCashProductId =
                        (settingsService as SettingsServiceImpl).getValue("usbCashProductId").toInt()
                if (settingsService.getValue("usbCashVendorId") != null)
                    AppData.usbCashVendorId =
                        (settingsService as SettingsServiceImpl).getValue("usbCashVendorId").toInt()
                if (settingsService.getValue("usbKitchenVendorId") != null)
                    AppData.usbKitchenVendorId =
                        (settingsService as SettingsServiceImpl).getValue("usbKitchenVendorId").toInt()
                if (settingsService.getValue("usbKitchenProductId") != null)
                    AppData.usbKitchenProductId =
                        (settingsService as SettingsServiceImpl).getValue("usbKitchenProductId").toInt()

                // These strings must match the when labels below character for character. A type
                // that matches neither list skips both receipts without any alert.
                if (AppData.printerTypeCash.equals("Ethernet Printer_Cash") || AppData.printerTypeKitchen.equals("Ethernet Printer_Kitchen")
                    || AppData.printerTypeCash.equals("Bluetooth Printer_Cash") || AppData.printerTypeKitchen.equals("Bluetooth_Printer_Kitchen")
                    || AppData.printerTypeCash.equals("USB Printer_Cash") || AppData.printerTypeKitchen.equals("USB Printer_Kitchen")
                ) {
                    var mealList: LinkedList<OrderCartItem> = LinkedList<OrderCartItem>()
                    var mealListCash: LinkedList<OrderCartItem> = LinkedList<OrderCartItem>()
                    var cartItemList: MutableList<OrderCartItem> = LinkedList<OrderCartItem>()
                    // The lines print() took when the print was asked for; without them
                    // "TableOrderAdd" prints from the separate print list, and every other type
                    // prints the full cart. Items are copied into a new list so the reverse below
                    // leaves the shared AppData lists in their order.
                    if (cartItems != null) {
                        cartItemList.addAll(cartItems)
                    } else if (orderType.equals("TableOrderAdd")) {
                        cartItemList.addAll(AppData.ORDER_CART_ITEM_LIST_FOR_PRINT)
                    } else {
                        cartItemList.addAll(AppData.ORDER_CART_ITEM_LIST)
                    }
                    // Receipts list items in reverse cart order, so a cart of A, B, C prints as C,
                    // B, A.
                    Collections.reverse(cartItemList)
                    // Split the cart into kitchen and cash receipts by each meal's printer selection
                    for (orderCartItem in cartItemList) {
                        // printerSelection 1 means cash only, 2 kitchen only, 3 both. Non-meal
                        // products always go to both receipts. When
                        // showNonPrinterProductInfoOnReceipt is set, every meal also lands on the
                        // cash receipt and only the kitchen side is filtered. Example: meals with
                        // selections 1, 2 and 3 give cash {1, 2, 3} and kitchen {2, 3}.
                        if (AppData.showNonPrinterProductInfoOnReceipt) {
                            if (Constants.productType.isMEAL(orderCartItem.orderProduct.type)) {
                                mealListCash.add(orderCartItem)
                                val meal = orderCartItem.orderProduct.`object` as Meal
                                if (meal.printerSelection == 2 || meal.printerSelection == 3) {
                                    mealList.add(orderCartItem)
                                }
                            } else {
                                mealListCash.add(orderCartItem)
                                mealList.add(orderCartItem)
                            }
                        } else {
                            // Without that flag, a meal whose printerSelection is anything other
                            // than 1, 2 or 3 goes on neither receipt.
                            if (Constants.productType.isMEAL(orderCartItem.orderProduct.type)) {
                                val meal = orderCartItem.orderProduct.`object` as Meal
                                if (meal.printerSelection == 1) {
                                    mealListCash.add(orderCartItem)
                                } else if (meal.printerSelection == 2) {
                                    mealList.add(orderCartItem)
                                } else if (meal.printerSelection == 3) {
                                    mealListCash.add(orderCartItem)
                                    mealList.add(orderCartItem)
                                }
                            } else {
                                mealListCash.add(orderCartItem)
                                mealList.add(orderCartItem)
                            }
                        }
                    }

                    // Prepare-order prints the kitchen receipt only, and send-to-distribution
                    // prints the cash receipt only. Any other action keeps both lists.
                    if (data.courierAction == Constants.CourierStateActionType.PREPARE_ORDER.code) {
                        mealListCash.clear()
                    } else if (data.courierAction == Constants.CourierStateActionType.SEND_TO_DISTRIBUTION.code) {
                        mealList.clear()
                    }

                    // The kitchen receipt needs at least one kitchen item and an order that is not
                    // already notified.
                    if (mealList.size > 0 && !isNotified) {
                        try {
                            when (AppData.printerTypeKitchen) {

                                "Ethernet Printer_Kitchen" -> {
                                    // isGoOn set to true means do not print, so the receipt goes
                                    // out only when it stays false. For "Payment" it prints only
                                    // if printing on payment is enabled and the user holds
                                    // TABLE_ORDERS_PRINT_WHEN_PAYMENT. Types other than "Payment"
                                    // and "Requested" always print.
                                    var isGoOn = false
                                    if (orderType.equals("Payment")) {
                                        if (AppData.isPrintEnableWhenPaymentKitchen) {
                                            isGoOn =
                                                !userService.isUserAuthorized(
                                                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code,
                                                    AppData.user.id
                                                )
                                        } else {
                                            isGoOn = true
                                        }
                                    }

                                    if (orderType.equals("Requested")) {
                                        if (AppData.isPrintEnableWhenRequestedKitchen) {
                                            isGoOn =
                                                !userService.isUserAuthorized(
                                                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code,
                                                    AppData.user.id
                                                )
                                        } else {
                                            isGoOn = true
                                        }
                                        if (AppData.isPrintEnableWhenOrderKitchen) {
                                            if (!userService.isUserAuthorized(
                                                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code,
                                                    AppData.user.id
                                                )
                                            ) {
                                                isGoOn = true
                                            }
                                        } else {
                                            isGoOn = true
                                        }
                                    }
                                    if (!isGoOn) {
                                        // With no order passed in, the receipt is built from the
                                        // order returned by maxOrderDate. Otherwise the order is
                                        // reloaded by id, so the printout reflects the stored
                                        // state rather than the caller's copy.
                                        val maxDateOrder: Order
                                        if (order == null) {
                                            maxDateOrder = (orderService as OrderServiceImpl).maxOrderDate
                                        }else{
                                            maxDateOrder = if (order.id > 0) (orderService as OrderServiceImpl).getOrder(order.id) else order
                                        }
                                        val restaurantData = (restaurantDataService as RestaurantDataServiceImpl).data
                                        // A missing printer object and a failed connect show the
                                        // same network alert, and the job is dropped.
                                        if (AppData.printerKitchen != null) {
                                            val KitchenPrinter = AppData.printerKitchen.connectKitchen()
                                            if (KitchenPrinter) {
                                                val printerService = PrinterServiceKitchen(AppData.printerKitchen)
                                                printerService.setCodePage(AppData.EthPrinterCodePageKitchen)
                                                printerService.printOrder(
                                                    mealList,
                                                    maxDateOrder.id,
                                                    maxDateOrder,
                                                    restaurantData,
                                                    orderDataForPrint,
                                                    menuService, propertyService
                                                )
                                                // This runs only after printOrder returns without
                                                // throwing, so a failed print leaves the kitchen
                                                // selection state untouched.
                                                printerSelectionCloudHelper.setKitchen(activity)
                                                // The paper is cut only after the content has been
                                                // sent, so the cut follows the last printed line.
                                                if (AppData.printCutEnableKitchen) {
                                                    printerService.cutPart()
                                                }
                                            } else {
                                                GuiUtil.showAlert(
                                                    activity,
                                                    LoginActivity.stringResources.getString(R.string.Printer_Error_Network)
                                                )
                                            }
                                        } else {
                                            GuiUtil.showAlert(
                                                activity,
                                                LoginActivity.stringResources.getString(R.string.Printer_Error_Network)
                                            )
                                        }
                                    }
                                }
                                "Bluetooth_Printer_Kitchen" -> {
                                    // The authorization rules are the same as in the Ethernet
                                    // branch. This branch has no null or connection check before
                                    // printing, so connection errors surface as exceptions and are
                                    // only logged by the catch below.
                                    var isGoOn = false
                                    if (orderType.equals("Payment")) {
                                        if (AppData.isPrintEnableWhenPaymentKitchen) {
                                            isGoOn =
                                                !userService.isUserAuthorized(
                                                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code,
                                                    AppData.user.id
                                                )
                                        } else {
                                            isGoOn = true
                                        }
                                    }

                                    if (orderType.equals("Requested")) {
                                        if (AppData.isPrintEnableWhenRequestedKitchen) {
                                            isGoOn =
                                                !userService.isUserAuthorized(
                                                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code,
                                                    AppData.user.id
                                                )
                                        } else {
                                            isGoOn = true
                                        }
                                        if (AppData.isPrintEnableWhenOrderKitchen) {
                                            if (!userService.isUserAuthorized(
                                                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code,
                                                    AppData.user.id
                                                )
                                            ) {
                                                isGoOn = true
                                            }
                                        } else {
                                            isGoOn = true
                                        }
                                    }
                                    if (!isGoOn) {
                                        val maxDateOrder: Order
                                        if(order == null){
                                            maxDateOrder = (orderService as OrderServiceImpl).maxOrderDate
                                    }else{
                                            maxDateOrder = if (order.id > 0) (orderService as OrderServiceImpl).getOrder(order.id) else order
                                    }
                                    val restaurantData = (restaurantDataService as RestaurantDataServiceImpl).data
                                        val printer = BluetoothPrinter()
                                        // The kitchen Bluetooth connection is reset before every
                                        // print, not reused from an earlier receipt.
                                        BluetoothPrinter.resetAndInitConnectionKitchen()
                                        printer.printOrderBluetoothPrinterKitchen(
                                            mealList,
                                            maxDateOrder.id,
                                            maxDateOrder,
                                            restaurantData,
                                            orderDataForPrint,
                                            menuService, propertyService
                                        )
                                        printerSelectionCloudHelper.setKitchen(activity)
                                        if (AppData.printCutEnableKitchen) {
                                            BluetoothPrinter.cutPartKitchen()
                                        }
                                    }
                                }
                                "USB Printer_Kitchen" -> {
                                    // The authorization rules are the same as in the Ethernet
                                    // branch.
                                    var isGoOn = false
                                    if (orderType.equals("Payment")) {
                                        if (AppData.isPrintEnableWhenPaymentKitchen) {
                                            isGoOn =
                                                !userService.isUserAuthorized(
                                                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code,
                                                    AppData.user.id
                                                )
                                        } else {
                                            isGoOn = true
                                        }
                                    }

                                    if (orderType.equals("Requested")) {
                                        if (AppData.isPrintEnableWhenRequestedKitchen) {
                                            isGoOn =
                                                !userService.isUserAuthorized(
                                                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code,
                                                    AppData.user.id
                                                )
                                        } else {
                                            isGoOn = true
                                        }
                                        if (AppData.isPrintEnableWhenOrderKitchen) {
                                            if (!userService.isUserAuthorized(
                                                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code,
                                                    AppData.user.id
                                                )
                                            ) {
                                                isGoOn = true
                                            }
                                        } else {
                                            isGoOn = true
                                        }
                                    }
                                    if (!isGoOn) {
                                        val maxDateOrder: Order
                                        if (order == null) {
                                            maxDateOrder = (orderService as OrderServiceImpl).maxOrderDate
                                        }else{
                                            maxDateOrder = if (order.id > 0) (orderService as OrderServiceImpl).getOrder(order.id) else order
                                        }
                                        val restaurantData = (restaurantDataService as RestaurantDataServiceImpl).data
                                        val usbManager =
                                            activity.getSystemService(Context.USB_SERVICE) as UsbManager

                                        val printerUsb = USBPrinter(usbManager, activity)
                                        // The device saved in shared preferences is preferred. The
                                        // vendor/product search runs only when none is saved. If
                                        // those ids were never loaded, the !! throws, and the
                                        // catch below logs it.
                                        AppData.usbPrinterKitchen =
                                            UsbRecieverKitchen().getFromSharedPreferences(activity)
                                        if (AppData.usbPrinterKitchen == null) {

                                            AppData.usbPrinterKitchen = printerUsb.search_device(
                                                AppData.usbKitchenVendorId!!,
                                                AppData.usbKitchenProductId!!
                                            )
                                        }
                                        if (AppData.usbPrinterKitchen != null) {
                                            // The connection is opened on a new USBPrinter
                                            // instance, not on the one used for the device search.
                                            val myUsbPrinter = USBPrinter(usbManager, activity)
                                            if (myUsbPrinter.connectKitchen()) {
                                                val printerService = PrinterServiceKitchen(myUsbPrinter)
                                                printerService.setCodePage(AppData.EthPrinterCodePageKitchen)
                                                printerService.printOrder(
                                                    mealList,
                                                    maxDateOrder.id,
                                                    maxDateOrder,
                                                    restaurantData,
                                                    orderDataForPrint,
                                                    menuService, propertyService
                                                )
                                                printerSelectionCloudHelper.setKitchen(activity)
                                                if (AppData.printCutEnableKitchen) {
                                                    printerService.cutPart()
                                                }
                                            } else {
                                                // A failed USB connect shows no alert. The job is
                                                // kept in the single AppData.orderDataForPrint slot
                                                // instead. The cash branch writes to the same slot,
                                                // so a later failure replaces an earlier pending
                                                // job.
                                                AppData.orderDataForPrint = OrderDataForPrint(
                                                    mealList,
                                                    maxDateOrder.id,
                                                    maxDateOrder,
                                                    restaurantData,
                                                    orderDataForPrint,
                                                    menuService, propertyService
                                                )
                                            }
                                        }else{
                                            GuiUtil.showAlert(
                                                activity,
                                                LoginActivity.stringResources.getString(R.string.Printer_Error_Network)
                                            )
                                        }
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            // Every Throwable from the kitchen branch is logged and swallowed, so
                            // the cash receipt below is still attempted.
                            logger.recordException("print", Util.getErrorMsg(e), e)
                        }
                    }
                    // The cash receipt does not check isNotified. It can print even when the
                    // kitchen receipt was skipped.
                    if (mealListCash.size > 0) {
                        try {
                            when (AppData.printerTypeCash) {
                                "Ethernet Printer_Cash" -> {
                                    // For the three table-order types, the cash receipt prints
                                    // only if print-on-order is enabled and the user holds
                                    // TABLE_ORDERS_PRINT_WHEN_ORDER.
                                    var isGoOn = false
                                    if (orderType.equals("TableOrder") || orderType.equals("TableOrderAdd") || orderType.equals(
                                            "TableOrderUpdate"
                                        )
                                    ) {
                                        if(AppData.isPrintEnableWhenOrderCash){
                                            isGoOn =
                                                !userService.isUserAuthorized(
                                                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code,
                                                    AppData.user.id
                                                )
                                        }else{
                                            isGoOn = true
                                        }
                                    }
                                    // The user must also hold AUTO_PRINT_QUICKORDER for any cash
                                    // receipt. Example: an authorized user on a "Payment" order
                                    // prints, while an unauthorized user never does, whatever the
                                    // order type.
                                    isGoOn = !userService.isUserAuthorized(Constants.UserAuthorizations.AUTO_PRINT_QUICKORDER.code, AppData.user.id) || isGoOn
                                    if (!isGoOn) {
                                        val maxDateOrder: Order
                                        if(order == null){
                                            maxDateOrder = (orderService as OrderServiceImpl).maxOrderDate
                                        }else{
                                            maxDateOrder = if (order.id > 0) (orderService as OrderServiceImpl).getOrder(order.id) else order
                                        }

                                        val restaurantData = (restaurantDataService as RestaurantDataServiceImpl).data
                                        // This logs the resolved order before any connection
                                        // attempt, so the entry appears even when printing then
                                        // fails.
                                        log.info("printedCashQuickOrder order :$maxDateOrder")
                                        if (AppData.printerCash != null) {
                                            val cashPrinter = AppData.printerCash.connectCash()
                                            if (cashPrinter) {
                                                val printerService = PrinterServiceCash(AppData.printerCash)
                                                printerService.setCodePage(AppData.EthPrinterCodePageCash)
                                                // Unlike the kitchen receipt, the cash receipt also
                                                // receives pOrder, which may be null.
                                                printerService.printOrder(
                                                    mealListCash,
                                                    maxDateOrder.id,
                                                    maxDateOrder,
                                                    restaurantData,
                                                    pOrder,
                                                    orderDataForPrint,
                                                    menuService, propertyService
                                                )
                                                // This runs only after a print that did not throw.
                                                printerSelectionCloudHelper.setCash(activity)
                                                if (AppData.printCutEnableCash) {
                                                    printerService.cutPart()

                                                }
                                            } else {
                                                GuiUtil.showAlert(
                                                    activity,
                                                    LoginActivity.stringResources.getString(R.string.Printer_Error_Network)
                                                )
                                            }
                                        } else {
                                            GuiUtil.showAlert(
                                                activity,
                                                LoginActivity.stringResources.getString(R.string.Printer_Error_Network)
                                            )
                                        }
                                    }
                                }
                                "USB Printer_Cash" -> {
                                    // The rules are the same as in the Ethernet cash branch.
                                    var isGoOn = false
                                    if (orderType.equals("TableOrder") || orderType.equals("TableOrderAdd") || orderType.equals(
                                            "TableOrderUpdate"
                                        )
                                    ) {
                                        if(AppData.isPrintEnableWhenOrderCash){
                                            isGoOn =
                                                !userService.isUserAuthorized(
                                                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code,
                                                    AppData.user.id
                                                )
                                        }else{
                                            isGoOn = true
                                        }
                                    }
                                    isGoOn = !userService.isUserAuthorized(Constants.UserAuthorizations.AUTO_PRINT_QUICKORDER.code, AppData.user.id) || isGoOn
                                    if (!isGoOn) {
                                        val maxDateOrder: Order
                                        if(order == null){
                                            maxDateOrder = (orderService as OrderServiceImpl).maxOrderDate
                                        }else{
                                            maxDateOrder = if (order.id > 0) (orderService as OrderServiceImpl).getOrder(order.id) else order
                                        }
                                        val restaurantData = (restaurantDataService as RestaurantDataServiceImpl).data
                                        val usbManager =
                                            activity.getSystemService(Context.USB_SERVICE) as UsbManager

                                        val printerUsb = USBPrinter(usbManager, activity)
                                        // The saved cash device is preferred, with the
                                        // vendor/product search as the fallback. Unset ids make
                                        // the !! throw, and the catch below logs it.
                                        AppData.usbPrinterCash =
                                            UsbReceiverCash().getFromSharedPreferences(activity)
                                        if (AppData.usbPrinterCash == null)
                                            AppData.usbPrinterCash = printerUsb.search_device(
                                                AppData.usbCashVendorId!!,
                                                AppData.usbCashProductId!!
                                            )
                                        if (AppData.usbPrinterCash != null) {
                                            val myUsbPrinter = USBPrinter(usbManager, activity)
                                            if (myUsbPrinter.connectCash()) {
                                                val printerService = PrinterServiceCash(myUsbPrinter)
                                                printerService.setCodePage(AppData.EthPrinterCodePageCash)
                                                printerService.printOrder(
                                                    mealListCash,
                                                    maxDateOrder.id,
                                                    maxDateOrder,
                                                    restaurantData,
                                                    pOrder,
                                                    orderDataForPrint, menuService, propertyService
                                                )
                                                printerSelectionCloudHelper.setCash(activity)
                                                if (AppData.printCutEnableCash) {
                                                    printerService.cutPart()
                                                }
                                            } else {
                                                // The failed cash job overwrites any pending kitchen
                                                // job in the same AppData slot.
                                                AppData.orderDataForPrint = OrderDataForPrint(
                                                    mealListCash,
                                                    maxDateOrder.id,
                                                    maxDateOrder,
                                                    restaurantData,
                                                    pOrder,
                                                    orderDataForPrint, menuService, propertyService
                                                )
                                            }
                                        } else {
                                            GuiUtil.showAlert(
                                                activity,
                                                LoginActivity.stringResources.getString(R.string.Printer_Error_Network)
                                            )
                                        }
                                    }
                                }
                                "Bluetooth Printer_Cash" -> {
                                    // The rules are the same as in the Ethernet cash branch. There
                                    // is no connection check here, so failures reach the catch
                                    // below.
                                    var isGoOn = false
                                    if (orderType.equals("TableOrder") || orderType.equals("TableOrderAdd") || orderType.equals(
                                            "TableOrderUpdate"
                                        )
                                    ) {
                                        if(AppData.isPrintEnableWhenOrderCash){
                                            isGoOn =
                                                !userService.isUserAuthorized(
                                                    Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code,
                                                    AppData.user.id
                                                )
                                        }else{
                                            isGoOn = true
                                        }
                                    }
                                    isGoOn = !userService.isUserAuthorized(Constants.UserAuthorizations.AUTO_PRINT_QUICKORDER.code, AppData.user.id) || isGoOn
                                    if (!isGoOn) {
                                        val maxDateOrder: Order
                                        if(order == null){
                                            maxDateOrder = (orderService as OrderServiceImpl).maxOrderDate
                                        }else{
                                            maxDateOrder = if (order.id > 0) (orderService as OrderServiceImpl).getOrder(order.id) else order
                                        }

                                        val restaurantData = (restaurantDataService as RestaurantDataServiceImpl).data
                                        val printer = BluetoothPrinter()
                                        // The cash Bluetooth connection is reset before every
                                        // print.
                                        BluetoothPrinter.resetAndInitConnectionCash()
                                        printer.printOrderBluetoothPrinterCash(
                                            mealListCash,
                                            maxDateOrder.id,
                                            maxDateOrder,
                                            restaurantData,
                                            pOrder,
                                            orderDataForPrint,
                                            menuService, propertyService
                                        )
                                        printerSelectionCloudHelper.setCash(activity)
                                        // The cut is sent only after the receipt body.
                                        if (AppData.printCutEnableCash)
                                            BluetoothPrinter.cutPartCash()
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            // Cash printing errors of any kind are logged and not rethrown, so the
                            // caller gets no signal that printing failed.
                            logger.recordException("print", Util.getErrorMsg(e), e)
                        }
                    }
                }
            }
        }
    }

    // Adds the quantities and prices of the new item to an equal cart item, or puts the new item
    // at the top of the cart and renumbers the positions when no equal item exists.
    fun mergeSameItems(cartItem: OrderCartItem) {
        // Stays false unless some cart entry absorbed the incoming item, and only then is the
        // incoming item left out of the list.
        var exist = false
        cartLoop@ for (item in AppData.ORDER_CART_ITEM_LIST) {
            // The incoming item's product type picks the branch. Each branch only compares against
            // cart entries of the same kind, type 1 for Meal and type 0 for Menu.
            if (Constants.productType.isMEAL(cartItem.orderProduct.type)) {
                val meal = cartItem.orderProduct.`object` as Meal
                // mealService is lateinit and this method never calls inject(), so the service
                // must already be set, or this throws UninitializedPropertyAccessException.
                val mealFromDb = (mealService as MealServiceImpl).getMeal(meal.id)

                if (item.orderProduct.type == 1) {
                    val oldMeal = item.orderProduct.`object` as Meal
                    if (mealFromDb.id == oldMeal.id) {
                        val oldContentItems = cartItem.orderContentDetail.contentItems
                        val newContentItems = item.orderContentDetail.contentItems
                        if (oldContentItems != null && newContentItems != null) {
                            // When both content lists are empty, the count check is skipped and
                            // the options check below decides the match.
                            if (oldContentItems.size != 0 || newContentItems.size != 0) {
                                // Counts each itemId as a multiset, so order does not matter.
                                // Incoming [A, A, B] against existing [A, B, A] leaves every count
                                // at 0 and matches. Against [A, B] it leaves A at 1 and does not
                                // match.
                                val checkMap = HashMap<Long, Int?>()

                                for (contentItem in oldContentItems) {
                                    val value = checkMap[contentItem.itemId]

                                    if (value == null) {
                                        checkMap[contentItem.itemId] = 1
                                    } else {
                                        checkMap[contentItem.itemId] = value + 1
                                    }
                                }

                                for (contentItem in newContentItems) {
                                    val value = checkMap[contentItem.itemId]
                                    if (value == null) {
                                        // This itemId is absent from the incoming item, so the
                                        // whole cart entry is skipped.
                                        continue@cartLoop
                                    } else {
                                        checkMap[contentItem.itemId] = value - 1
                                    }
                                }

                                var hasZero = false
                                for (value in checkMap.values) {
                                    if (value != 0) {
                                        hasZero = true
                                        break
                                    }
                                }

                                // Any count left non-zero means the two item lists differ, so this
                                // jumps to the next cart entry.
                                if (hasZero) {
                                    continue
                                }
                            }

                            var isNotMatch = false
                            // Each incoming content item is compared with the first existing item
                            // that has the same itemId. The scan stops at the first options
                            // mismatch. An item with no counterpart leaves the previous result
                            // unchanged.
                            for (contentItem in cartItem.orderContentDetail.contentItems) {

                                for (existingContentItem in item.orderContentDetail.contentItems) {
                                    if (contentItem.itemId == existingContentItem.itemId) {
                                        isNotMatch =
                                            !isOptionsSame(
                                                contentItem.contentOptions,
                                                existingContentItem.contentOptions
                                            )
                                        break
                                    }
                                }

                                if (isNotMatch) {
                                    break
                                }
                            }

                            // Merges into the first matching entry only and stops scanning. Every
                            // quantity and both prices are added together.
                            if (!isNotMatch) {
                                exist = true
                                item.quantity = item.quantity + cartItem.quantity
                                item.ikramquantity = item.ikramquantity + cartItem.ikramquantity
                                item.zayiquantity = item.zayiquantity + cartItem.zayiquantity
                                item.readyquantity = item.readyquantity + cartItem.readyquantity
                                item.mainquantity = item.mainquantity + cartItem.mainquantity
                                item.totalPrice = item.totalPrice + cartItem.totalPrice
                                // Throws NullPointerException if either discount total is null.
                                item.totaldiscountPrice = item.totaldiscountPrice!! + cartItem.totaldiscountPrice!!
                                break
                            }
                        }
                    }
                }
            } else {
                val menu = cartItem.orderProduct.`object` as Menu
                if (item.orderProduct.type == 0) {
                    val oldMenu = item.orderProduct.`object` as Menu
                    if (menu.id == oldMenu.id) {
                        val oldContentItems = cartItem.orderContentDetail.contentItems
                        val newContentItems = item.orderContentDetail.contentItems
                        var isContentItemsMatch: Boolean

                        if (oldContentItems != null && newContentItems != null) {
                            // For menus, an empty content list on either side never matches, so
                            // such items always get their own cart entry.
                            if (oldContentItems.size != 0 && newContentItems.size != 0) {
                                val checkMap = HashMap<Long, Int?>()
                                for (oldItem in oldContentItems) {
                                    val value = checkMap[oldItem.itemId]
                                    if (value == null) {
                                        checkMap[oldItem.itemId] = 1
                                    } else {
                                        checkMap[oldItem.itemId] = value + 1
                                    }
                                }

                                isContentItemsMatch = true
                                for (newItem in newContentItems) {
                                    val value = checkMap[newItem.itemId]
                                    if (value == null) {
                                        isContentItemsMatch = false
                                        break
                                    } else {
                                        checkMap[newItem.itemId] = value - 1
                                    }
                                }

                                if (isContentItemsMatch) {
                                    for (value in checkMap.values) {
                                        if (value != 0) {
                                            isContentItemsMatch = false
                                            break
                                        }
                                    }
                                }
                            } else {
                                isContentItemsMatch = false
                            }
                        } else {
                            isContentItemsMatch = false
                        }

                        if (isContentItemsMatch) {

                            var isContentProductsMatch = false

                            // Content products are compared by meal id, again as a multiset. An
                            // incoming item with no content products counts as matching.
                            for (oldItem in cartItem.orderContentDetail.contentItems) {
                                for (newItem in item.orderContentDetail.contentItems) {
                                    if (oldItem.itemId == newItem.itemId) {
                                        if (oldItem.contentProducts.size != 0) {
                                            val oldContentProducts = oldItem.contentProducts
                                            val newContentProducts = newItem.contentProducts
                                            var isProductMealsMatch: Boolean

                                            if (oldContentProducts != null && newContentProducts != null) {
                                                if (oldContentProducts.size == 0 || newContentProducts.size == 0) {
                                                    isProductMealsMatch = false
                                                } else {
                                                    val checkMap = HashMap<Long?, Int?>()

                                                    for (oldProduct in oldContentProducts) {
                                                        val value = checkMap[oldProduct.meal.id]
                                                        if (value == null) {
                                                            checkMap[oldProduct.meal.id] = 1
                                                        } else {
                                                            checkMap[oldProduct.meal.id] = value + 1
                                                        }
                                                    }

                                                    isProductMealsMatch = true
                                                    for (newProduct in newContentProducts) {
                                                        val value = checkMap[newProduct.meal.id]
                                                        if (value == null) {
                                                            isProductMealsMatch = false
                                                            break
                                                        } else {
                                                            checkMap[newProduct.meal.id] = value - 1
                                                        }
                                                    }

                                                    if (isProductMealsMatch) {
                                                        for (value in checkMap.values) {
                                                            if (value != 0) {
                                                                isProductMealsMatch = false
                                                                break
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                isProductMealsMatch = false
                                            }

                                            isContentProductsMatch = isProductMealsMatch
                                        } else if (oldItem.itemId == newItem.itemId && oldItem.contentProducts.size == 0) {
                                            isContentProductsMatch = true
                                        }

                                        break
                                    }
                                }

                                // The first content item whose products differ ends the check with
                                // isContentProductsMatch false.
                                if (!isContentProductsMatch) {
                                    break
                                }
                            }

                            // Same rule as for products, applied to options through isOptionsSame.
                            // An item with no options counts as matching.
                            var isContentOptionsMatch = false
                            for (oldItem in cartItem.orderContentDetail.contentItems) {
                                for (newItem in item.orderContentDetail.contentItems) {
                                    if (oldItem.itemId == newItem.itemId) {
                                        if (oldItem.contentOptions.size != 0) {
                                            isContentOptionsMatch = isOptionsSame(
                                                oldItem.contentOptions,
                                                newItem.contentOptions
                                            )
                                        } else if (oldItem.itemId == newItem.itemId && oldItem.contentOptions.size == 0) {
                                            isContentOptionsMatch = true
                                        }

                                        break
                                    }
                                }
                                if (!isContentOptionsMatch) {
                                    break
                                }
                            }

                            // Both products and options must match before the quantities and
                            // prices are added into this entry.
                            if (isContentProductsMatch && isContentOptionsMatch) {
                                exist = true
                                item.quantity = item.quantity + cartItem.quantity
                                item.ikramquantity = item.ikramquantity + cartItem.ikramquantity
                                item.zayiquantity = item.zayiquantity + cartItem.zayiquantity
                                item.readyquantity = item.readyquantity + cartItem.readyquantity
                                item.mainquantity = item.mainquantity + cartItem.mainquantity
                                item.totalPrice = item.totalPrice + cartItem.totalPrice
                                item.totaldiscountPrice = item.totaldiscountPrice!! + cartItem.totaldiscountPrice!!
                                break
                            }
                        }
                    }
                }
            }
        }

        if (!exist) {
            // The new item goes on top, and every position is rewritten to equal its list index. A
            // cart at positions 0 and 1 becomes 1 and 2, and the new item takes 0.
            AppData.ORDER_CART_ITEM_LIST.add(0, cartItem)
            var index = 0
            while (index < AppData.ORDER_CART_ITEM_LIST.size) {
                AppData.ORDER_CART_ITEM_LIST[index].position = index
                index++
            }
        }
    }

    fun print(
        activity: Activity,
        saleOrderData: OrderData,
        item: MealTableHistory?,
        parentOrder: Order,
        pocketOrderItem: PocketOrder?,
        qrValue: String
    ) {
        inject()
        // The lines are taken now: the screen empties the cart for the next order before the print
        // task runs.
        val cartItems = ArrayList(if (qrValue.equals("TableOrderAdd")) AppData.ORDER_CART_ITEM_LIST_FOR_PRINT else AppData.ORDER_CART_ITEM_LIST)
        // Printing runs on its own single thread, so this method returns before onPrintAction
        // finishes.
        val executor = Executors.newSingleThreadExecutor()
        executor.submit(
            Runnable {
                onPrintAction(
                    activity,
                    saleOrderData,
                    item,
                    parentOrder,
                    pocketOrderItem,
                    qrValue,
                    cartItems
                )
            }
        )
        // shutdown() still lets the submitted print task run to the end, but the executor takes no
        // further tasks.
        executor.shutdown()
    }

    fun selectSaleTax(activity: FragmentActivity, presenter: QuickOrderPresenter) {
        inject()
        val mAlertDialogBuilder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_sale_tax, null, false)
        mAlertDialogBuilder.setView(view)

        val list = view.findViewById<ListView>(R.id.lvSaleTaxList)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)

        val alertDialogDeviceSets = mAlertDialogBuilder.create()

        val taxList = (settingsService as SettingsServiceImpl).saleTaxList
        // values holds one label per tax, in taxList order, so a clicked row's position indexes
        // straight back into taxList.
        val values = arrayOfNulls<String>(taxList.size)

        alertDialogDeviceSets.setTitle(LoginActivity.getStringResources().getString(R.string.selectsaletax))

        var i = 0
        for (saleTax in taxList) {
            // Label is the name, then " %", then the percent. A tax named "VAT" with percent 18
            // shows as "VAT %18".
            values[i] = StringBuilder().append(saleTax.name).append(" %").append(saleTax.percent).toString()
            i++
        }
        val adapter = ArrayAdapter(activity, R.layout.my_textview_list_item, values)
        list.adapter = adapter
        list.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, row, position, id ->
                presenter.setSaleTax(taxList[position])
                alertDialogDeviceSets.dismiss()
            }
        // Cancel only closes the dialog, and the presenter gets no tax.
        btnCancel.setOnClickListener { alertDialogDeviceSets.dismiss() }
        alertDialogDeviceSets.show()
    }

    /**
     * The same exception is sent to both LoggerUtil and the slf4j logger, with the message built
     * by Util.getErrorMsg.
     */
    fun sendCommonException(e: Exception) {
        logger.recordException("sendCommonException", Util.getErrorMsg(e), e)
        log.error(Util.getErrorMsg(e), e)
    }

    /*
     * Builds the customer notification for a pocket order. The service fields are lateinit, so reading
     * any of them before inject() has run throws UninitializedPropertyAccessException.
     */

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
                                productsContent.append(productName).append("(").append(priceStr).append(")").append(" x ").append(Util.FormatDecimalForQuantity(orderItem.quantity!! / 1000.0)).append(" ").append(unitName).append(" : ").append(currencyAddedTotalAmountStr).append("\r\n")
                                productsContent.append(options.toString())
                            } else {
                                val priceStr = if (AppData.isSymbolOnLeft) AppData.currencyCode + " " + price else price.toString() + " " + AppData.currencyCode
                                val currencyAddedTotalAmountStr = totalAmountStr
                                productsContent.append(productName).append("(").append(priceStr).append(")").append(" x ").append(Util.FormatDecimalForQuantity(orderItem.quantity!! / 1000.0)).append(" ").append(unitName).append(" : ").append(currencyAddedTotalAmountStr).append("\r\n")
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
                                        productsContent.append(menuName).append("(").append(productPriceStr).append(")").append(" x ").append(Util.FormatDecimalForQuantity(orderItem.quantity!! / 1000.0)).append(" ").append(unitName).append(" : ").append(currencyAddedTotalAmountStr).append("\r\n")
                                        productsContent.append(options.toString())
                                    } else {
                                        val productPriceStr = if (AppData.isSymbolOnLeft) AppData.currencyCode + " " + productPrice
                                        else productPrice.toString() + " " + AppData.currencyCode

                                        val currencyAddedTotalAmountStr = totalAmountStr
                                        productsContent.append(menuName).append("(").append(productPriceStr).append(")").append(" x ").append(Util.FormatDecimalForQuantity(orderItem.quantity!! / 1000.0)).append(" ").append(unitName).append(" : ").append(currencyAddedTotalAmountStr).append("\r\n")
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
                        val jobToRunSms = com.fenmeria.model.SmsUtil.AsyncTaskNetGSM(content, smsPhoneNumber, activity)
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

    /*
     * Builds and sends the courier message for a delivery order and opens the customer picker. The
     * service fields are filled by inject(), so each public method calls it before touching them.
     */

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
        presenter: QuickOrderPresenter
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
                                    builderContent.append(Util.FormatDecimalForQuantity(orderItem.quantity / 1000.0))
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
                                    builderContent.append(Util.FormatDecimalForQuantity(orderItem.quantity / 1000.0))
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
                                        builderContent.append(Util.FormatDecimalForQuantity(orderItem.quantity / 1000.0))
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
                                        builderContent.append(Util.FormatDecimalForQuantity(orderItem.quantity / 1000.0))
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
                        orderPaymentList = (orderService as OrderServiceImpl).getOrderPaymentList(orderId) as List<Order.Payment>?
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
                                    OnlineMarketRepository.shopDomainSuffix(),
                                    ""
                                ).replace("www.", "") + ".dev" + OnlineMarketRepository.shopDomainSuffix() + "/courier/" + user.id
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
                        // has returned; it goes to the courier's phone.
                        dynamicLinkDetailsUtil.createShortLink(messageSMS)
                        dynamicLinkDetailsUtil.setOnResultListener(SmsUtilResultListener(this, user, customerName, customerPhone,
                            customerAddress, builderContent, messageTotal, paymentListStr, restaurantName, activity, 1))

                    } else if (AppData.selectedSmsOption!! == Constants.SMSOption.WHATSAPP.code!!) {
                        val dynamicLinkDetailsUtil = DynamicLinkUtil()
                        dynamicLinkDetailsUtil.createShortLink(messageSMS)
                        dynamicLinkDetailsUtil.setOnResultListener(SmsUtilResultListener(this, user, customerName, customerPhone,
                            customerAddress, builderContent, messageTotal, paymentListStr, restaurantName, activity, 2))

                    } else if (AppData.selectedSmsOption!! == Constants.SMSOption.DEVICE.code!!) {
                        val dynamicLinkDetailsUtil = DynamicLinkUtil()
                        dynamicLinkDetailsUtil.createShortLink(messageSMS)
                        dynamicLinkDetailsUtil.setOnResultListener(SmsUtilResultListener(this, user, customerName, customerPhone,
                            customerAddress, builderContent, messageTotal, paymentListStr, restaurantName, activity, 3))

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
     * customer and address in this call's local references, closes the dialog, makes the customer
     * the order's (AppData.customer) and goes on with the completion of the lending order.
     */
    fun showCustomerDialog(
        activity: FragmentActivity,
        presenter: QuickOrderPresenter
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
                if (customerHistory != null) {
                    AppData.customer = customerHistory
                    presenter.completeOrder()
                }
            } catch (exception: Exception) {
                sendCommonException(exception)
            }
        }
        // The dialog is added through the new transaction under the "CUSTOMER_PICKER" tag.
        dialog.show(ft, "CUSTOMER_PICKER")
    }

    // This section covers
    // the dialogs shown after a quick order is processed and the bookkeeping of order timings.

    /**
     * Lists every meal at or below its critical stock with its remaining and critical levels, then
     * continues with the double-print check once closed.
     */
    fun showDialogCriticalStatus(
        activity: Activity,
        actionOrder: String,
        criticalStockArr: List<Meal>
    ) {

        val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
        val inflater = activity.layoutInflater
        val dialogLayout: View
        dialogLayout = inflater.inflate(R.layout.dialog_critical, null)
        val linItem = dialogLayout.findViewById<LinearLayout>(R.id.productPiece)
        val imgCompleted = dialogLayout.findViewById<ImageView>(R.id.imgCompleted)
        val tvMain = dialogLayout.findViewById<TextView>(R.id.tvMain)
        val dialogOk = dialogLayout.findViewById<Button>(R.id.dialogOk)
        val goService = dialogLayout.findViewById<Button>(R.id.goService)
        val btnCancelAlert = dialogLayout.findViewById<Button>(R.id.btnCancelAlert)
        val tvNote = dialogLayout.findViewById<TextView>(R.id.tvNote)
        // Cash register and waiter roles cannot open the servicing screen from this dialog.
        if(AppData.user.roleCode == Constants.RoleCode.CASH_REGISTER.description || AppData.user.roleCode == Constants.RoleCode.WAITER.description){
            goService.visibility = View.GONE
        }
        builder.setView(dialogLayout)
        imgCompleted.background = ResourcesCompat.getDrawable(LoginActivity.stringResources, R.drawable.ic_check_circle, MainApplication.appContext.theme)

        for (item in criticalStockArr) {
            val tv = TextView(activity)
            val tvStockInfo = TextView(activity)

            tv.text = item.mealName
            tv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100)
            tv.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
            tv.textAlignment = View.TEXT_ALIGNMENT_GRAVITY
            tv.background = ResourcesCompat.getDrawable(LoginActivity.stringResources, R.drawable.blue_rounded_background, MainApplication.appContext.theme)
            tv.textSize = 8f
            tv.setTextAppearance(activity, R.style.fontForCriticalStockAlertName)
            tvStockInfo.setTextAppearance(activity, R.style.fontForCriticalStockAlertInfo)
            tvStockInfo.text = " " + LoginActivity.stringResources.getString(R.string.Remain) + ": " + item.stockNumber +
                    "\n " + LoginActivity.stringResources.getString(R.string.Critical_Level) + ": " + item.criticalStockNumber +
                    "\n \n"
            tvStockInfo.textSize = 14f

           linItem.addView(tv)
            linItem.addView(tvStockInfo)

        }

        tvNote.text = LoginActivity.stringResources.getString(R.string.criticaldialog1)
        tvMain.text =
                (LoginActivity.stringResources.getString(R.string.criticaldialog2) + "\n")
        tvMain.setTextColor(LoginActivity.stringResources.getColor(R.color.login_text_color))
        tvMain.textSize = 16f

        val dialog = builder.create()
        // Not cancelable, so only the buttons close it and each of them leads on to the
        // double-print check.
        dialog.setCancelable(false)
        Objects.requireNonNull(dialog.window)?.attributes?.windowAnimations = R.style.DialogAnimation
        // Cancel marks every listed meal as critical before continuing. OK continues without
        // changing the meals.
        btnCancelAlert.setOnClickListener {
            for (item in criticalStockArr) {
                item.critical = true
            }

            dialog.dismiss()
            checkForDoublePrint(activity, actionOrder)
        }
        dialogOk.setOnClickListener {
            dialog.dismiss()
            checkForDoublePrint(activity, actionOrder)
        }
        // Opens the servicing screen without dismissing this dialog or running the double-print
        // check.
        goService.setOnClickListener {
            val serviceActivity = Intent(activity, Servicing::class.java)
            activity.startActivity(serviceActivity)
        }
        // Handler() binds to the calling thread's Looper, so this must run on a thread with one.
        // The dialog appears one second later.
        Handler().postDelayed({ dialog.show() }, 1000)
    }

    fun showOrderCompleteDialog(activity: Activity, order: Order?, decreaseStock: Boolean, actionOrder: String, totalQuantity: Int, mealIType: Long, criticalStockArr: ArrayList<Meal>?) {
          // A value of 2 skips both the summary and the timing statistics and goes straight to the
          // follow-up step. 0 shows the full dialog, and any other value shows a toast.
          if (AppData.orderSummarySelectionVal != 2) {

              log.info("orderCompleteDialog Action ->$actionOrder")
              var counter = 0
            if (!actionOrder.equals("EnterPayment") && !actionOrder.equals("PartialPayment")) {
                // Keeps a completion time that was already recorded and only stamps the current
                // time when none is set, so a repeated call does not move the end of the order.
                if (AppData.orderCompletedTime == 0L) {
                    AppData.orderCompletedTime = System.currentTimeMillis()
                }
                // A zero start time means no start was recorded, so no duration can be measured.
                // counter is set to 1 instead, which hides the statistics panel below.
                if (AppData.orderStartedTime != 0L) {
                    log.info("orderCompleteDialog AppData.orderCompletedTime : " + AppData.orderCompletedTime)

                    log.info("orderCompleteDialog AppData.orderStartedTime : " + AppData.orderStartedTime)

                    AppData.statcurrentOrderTime = AppData.orderCompletedTime - AppData.orderStartedTime
                    log.info("orderCompleteDialog AppData.statcurrentOrderTime : " + AppData.statcurrentOrderTime)

                    try {
                        AppData.ordercount = (settingsService as SettingsServiceImpl).getOrderCount()
                    } catch (e: Throwable) {
                        logger.recordException("showOrderCompleteDialog", Util.getErrorMsg(e), e)
                    }

                    try {
                        // Stored values are strings parsed with toLong. If the key is missing, the
                        // in-memory value is written as the stored value. A parse or lookup
                        // failure is logged and the in-memory value stays.
                        if ((settingsService as SettingsServiceImpl).getValue("statFastOrderTime") != null) {
                            AppData.statFastOrderTime = (settingsService as SettingsServiceImpl).getValue("statFastOrderTime")!!.toLong()
                        } else {
                            (settingsService as SettingsServiceImpl).insertOrUpdate("statFastOrderTime", AppData.statFastOrderTime.toString())
                        }
                        log.info("orderCompleteDialog AppData.statFastOrderTime : " + AppData.statFastOrderTime)

                    } catch (e: Throwable) {
                        logger.recordException("showOrderCompleteDialog", Util.getErrorMsg(e), e)
                    }
                    try {
                        if ((settingsService as SettingsServiceImpl).getValue("statavgOrderTime") != null) {
                            AppData.statavgOrderTime = (settingsService as SettingsServiceImpl).getValue("statavgOrderTime")!!.toLong()
                        } else {
                            (settingsService as SettingsServiceImpl).insertOrUpdate("statavgOrderTime", AppData.statavgOrderTime.toString())
                        }
                        log.info("orderCompleteDialog AppData.statavgOrderTime : " + AppData.statavgOrderTime)

                    } catch (e: Throwable) {
                        logger.recordException("showOrderCompleteDialog", Util.getErrorMsg(e), e)
                    }

                    // A stored best time of zero means no fastest order yet, so this order's
                    // duration seeds it.
                    if (AppData.statFastOrderTime == 0L) {
                        AppData.statFastOrderTime = AppData.orderCompletedTime - AppData.orderStartedTime
                        (settingsService as SettingsServiceImpl).insertOrUpdate("statFastOrderTime", AppData.statFastOrderTime.toString())
                        log.info("orderCompleteDialog AppData.statFastOrderTime : " + AppData.statFastOrderTime)

                    }


                    if (AppData.statcurrentOrderTime < AppData.statFastOrderTime) {
                        AppData.statFastOrderTime = AppData.statcurrentOrderTime
                        (settingsService as SettingsServiceImpl).insertOrUpdate("statFastOrderTime", AppData.statFastOrderTime.toString())
                        log.info("orderCompleteDialog AppData.statFastOrderTime : " + AppData.statFastOrderTime)

                    }
                    if (actionOrder.equals("TABLE_ORDERS_INSERT") ||
                            actionOrder.equals("InsertOrder")) {
                        // Insert actions divide by ordercount as if it already counts this order,
                        // e.g. average 60000 ms, ordercount 4, current 20000 ms gives
                        // (60000*3+20000)/4 = 50000 ms. Other actions weight the stored average by
                        // the full count. Long division truncates, and ordercount must be non-zero
                        // here or the division throws.
                        AppData.statavgOrderTime = (AppData.statavgOrderTime * (AppData.ordercount - 1) + AppData.statcurrentOrderTime) / AppData.ordercount
                    } else
                        AppData.statavgOrderTime = (AppData.statavgOrderTime * AppData.ordercount + AppData.statcurrentOrderTime) / AppData.ordercount
                    log.info("orderCompleteDialog AppData.statavgOrderTime : " + AppData.statavgOrderTime)

                    (settingsService as SettingsServiceImpl).insertOrUpdate("statavgOrderTime", AppData.statavgOrderTime.toString())
                    // Both timestamps go back to zero so the next order starts its own
                    // measurement. A second call for the same order then takes the counter == 1
                    // path.
                    AppData.orderCompletedTime = 0L
                    AppData.orderStartedTime = 0L
                } else {
                    counter = 1
                }
            }

            if (AppData.orderSummarySelectionVal == 0) {

                  val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                  val inflater = activity.layoutInflater
                  val dialogLayout: View
                  dialogLayout = inflater.inflate(R.layout.dialog_ordercompleted, null)
                  val imgCompleted = dialogLayout.findViewById<ImageView>(R.id.imgCompleted)
                  val tvCompleted = dialogLayout.findViewById<TextView>(R.id.tvCompleted)
                  val tvTableName = dialogLayout.findViewById<TextView>(R.id.tvTableName)
                  val txtstatmealcount = dialogLayout.findViewById<TextView>(R.id.txtstatmealcount)
                  val txtstatordercount = dialogLayout.findViewById<TextView>(R.id.txtstatordercount)

                  val txtstatordertime = dialogLayout.findViewById<TextView>(R.id.txtstatordertime)
                  val txtstatavgordertime = dialogLayout.findViewById<TextView>(R.id.txtstatavgordertime)
                  val txtstatsavedtime = dialogLayout.findViewById<TextView>(R.id.txtstatsavedtime)
                  val txtstatticket = dialogLayout.findViewById<TextView>(R.id.txtstatticket)
                  val summaryNeverShowAgain = dialogLayout.findViewById<CheckBox>(R.id.summaryNeverShowAgain)
                  val llbtn = dialogLayout.findViewById<LinearLayout>(R.id.llbtn)
                  val llstat = dialogLayout.findViewById<LinearLayout>(R.id.llstat)
                  // Payment actions, salesman inserts and orders without a start time show no
                  // buttons or statistics.
                  if (actionOrder.equals("EnterPayment") ||counter == 1 ||
                                  actionOrder.equals("PartialPayment") ||
                                  actionOrder.equals("InsertOrderSalesman")) {

                          llbtn.visibility = View.GONE
                          llstat.visibility = View.GONE
                      }
                  val btncancel = dialogLayout.findViewById<Button>(R.id.btncancel)

                  val btnshare = dialogLayout.findViewById<Button>(R.id.btnshare)
                  btncancel.tag = "Freeze"
                  txtstatordercount.text = AppData.ordercount.toString()
                  // Fixed 0.08 per order, e.g. 25 orders show 2.00 followed by the mt string.
                  txtstatticket.text = Util.FormatDecimal(0.08 * AppData.ordercount) + LoginActivity.stringResources.getString(R.string.mt)
                  txtstatmealcount.text = totalQuantity.toString()


                  // Counts 45000 ms per order, e.g. 10 orders give 450000 ms, which is seven and a
                  // half minutes.
                  txtstatsavedtime.text = getDurationBreakdown(AppData.ordercount * 45000L)
                  txtstatordertime.text = getDurationBreakdown(AppData.statcurrentOrderTime)
                  // Cleared right after display so a later dialog does not show this order's
                  // duration again.
                  AppData.statcurrentOrderTime = 0
                  txtstatavgordertime.text = getDurationBreakdown(AppData.statavgOrderTime)

                  // order must be non-null here. The !! throws otherwise, and from this point on
                  // order is used without null checks.
                  if (order?.tableHistoryId!! > 0) {
                      try {
                          AppData.lastTableName = (tableService as TableServiceImpl).getTableHistoryWithHID(order.tableHistoryId).tableName
                      } catch (e: Throwable) {
                          logger.recordException("showOrderCompleteDialog", Util.getErrorMsg(e), e)
                      }


                      tvTableName.visibility = View.VISIBLE
                      tvTableName.setText(LoginActivity.stringResources.getString(R.string.tableName) + " " + AppData.lastTableName)
                  } else {
                      tvTableName.visibility = View.GONE
                  }
                  if (actionOrder.equals("TABLE_ORDERS_INSERT")) {
                      val total = order.totalAmount
                      order.totalAmount = total
                      Log.i("TOTAL_AMOUNT_2026", "total amount=" + order.totalAmount)
                      if (order.discount != null) {
                          val discount = order.discount!!.amount
                          val discountF = order.discount
                          // The discount object is changed in place, so anyone holding this order
                          // afterwards sees the scaled amount, e.g. 1500 becomes 15.0. Running
                          // this twice on the same order scales it again.
                          discountF!!.amount = discount / 100.0
                          order.discount = discountF
                      }
                  }
                  summaryNeverShowAgain.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                      if (isChecked) {
                          // Setting 2 makes every later call skip the summary. Unchecking the box
                          // does not set it back.
                          AppData.orderSummarySelectionVal = 2

                      }
                  }
                  // Waiters never see the buttons or statistics, whatever the action.
                  if (AppData.user.roleCode == Constants.RoleCode.WAITER.description) {
                      llbtn.visibility=View.GONE
                      llstat.visibility=View.GONE
                  }
                  if (order.paymentList != null) {
                      val sb = StringBuilder()
                      if (decreaseStock) {
                          for (pay in order.paymentList!!) {
                              if (actionOrder.equals("UpdateOrder")) {
                                  // For updates that decrease stock, payment amounts are divided
                                  // by 100 for display only, e.g. 2550 is shown as 25.50. The
                                  // stored payment is unchanged.
                                  val discount = pay.amount / 100.0
                                  sb.append(pay.paymentType).append(": ").append(Util.formatPriceWithCurrencySymbol(discount)).append("\n")
                              } else {
                                  val amount = pay.amount

                                  sb.append(pay.paymentType).append(": ").append(Util.formatPriceWithCurrencySymbol(amount)).append("\n")
                              }
                          }
                      } else {
                          for (pay in order.paymentList!!) {
                              val amount = pay.amount
                              sb.append(pay.paymentType).append(": ").append(Util.formatPriceWithCurrencySymbol(amount)).append("\n")
                          }
                      }
                      // A negative remaining amount means the customer overpaid. It is shown
                      // negated as change, e.g. -5.0 is shown as 5.00.
                      if (QuickOrderFragment.remainingAmount < 0) {
                          sb.append(LoginActivity.stringResources.getString(R.string.Change)).append(": ").append(Util.formatPriceWithCurrencySymbol(-QuickOrderFragment.remainingAmount)).append("\n")
                      }
                      val ss = (LoginActivity.stringResources.getString(R.string.mealTableOrderComplete) + "\n\n"+LoginActivity.stringResources.getString(R.string.order_complete_dialog_total) +  Util.formatPriceWithCurrencySymbol(order.totalAmount) + "\n" + sb)
                      tvCompleted.text = ss
                  } else {

                      val ss: String = (LoginActivity.stringResources.getString(R.string.mealTableOrderComplete) + "\n\n" + LoginActivity.stringResources.getString(R.string.order_complete_dialog_total) +  Util.formatPriceWithCurrencySymbol(order.totalAmount) + "\n")
                      tvCompleted.text = ss
                    }

                    builder.setView(dialogLayout)
                  val dialog = builder.create()

                      btncancel.setOnClickListener { v: View? ->
                          btncancel.visibility = View.INVISIBLE
                          dialog.dismiss()
                          // EnterPayment never shows the critical stock dialog in any branch of
                          // this method.
                          if (actionOrder.equals("EnterPayment")) {
                              checkForDoublePrint(activity, actionOrder)
                              return@setOnClickListener
                          }
                          if (criticalStockArr != null && criticalStockArr.size > 0) {
                              showDialogCriticalStatus(activity, actionOrder, criticalStockArr)
                          } else {
                              checkForDoublePrint(activity, actionOrder)
                          }
                      }
                  // The table name is looked up again before sharing. The shared text is the last
                  // shopping cart order, not built from the order argument.
                  btnshare.setOnClickListener { v: View? ->

                      try {
                          if (order.tableHistoryId > 0) {
                              AppData.lastTableName = (tableService as TableServiceImpl).getTableHistoryWithHID(order.tableHistoryId).tableName
                          }
                      } catch (e: Throwable) {
                          logger.recordException("showOrderCompleteDialog", Util.getErrorMsg(e), e)
                      }
                      val intent = Intent(Intent.ACTION_SEND)
                      val shareBody = SpannableStringBuilder()
                      try {
                          shareBody.append(AppData.lastShoppingCartOrder).append("\n")
                      } catch (e: Throwable) {
                          logger.recordException("showOrderCompleteDialog", Util.getErrorMsg(e), e)
                      }

                      intent.type = "text/plain"
                      intent.putExtra(Intent.EXTRA_TEXT, shareBody.toString())
                      activity.startActivity(intent)

                  }

                  Objects.requireNonNull(dialog.window)?.attributes?.windowAnimations = R.style.DialogAnimation
                  val handler = Handler()
                // The dialog opens 100 ms later and only if the activity is not finishing. The
                // icon animation runs at 1000 ms, and the dialog closes by itself at 2500 ms.
                handler.postDelayed({ if (!activity.isFinishing) dialog.show() }, 100)
                   handler.postDelayed({ Util.runAnimationPop(activity, imgCompleted, Techniques.FadeInDown) }, 1000)
                   // Same follow-up as the close button: EnterPayment goes to the double-print
                   // check, and a non-empty critical list opens the critical stock dialog first.
                   handler.postDelayed({
                      btncancel.visibility = View.INVISIBLE
                      dialog.dismiss()
                      if (actionOrder.equals("EnterPayment")) {
                          checkForDoublePrint(activity, actionOrder)
                          return@postDelayed
                      }
                      if (criticalStockArr != null && criticalStockArr.size > 0) {
                          showDialogCriticalStatus(activity, actionOrder, criticalStockArr)
                      } else {
                          checkForDoublePrint(activity, actionOrder)

                      }
                  }, 2500)
              } else {
                val message = StringBuilder()
                var s = ""
                if (order?.tableHistoryId!! > 0) {
                    try {
                        AppData.lastTableName = (tableService as TableServiceImpl).getTableHistoryWithHID(order.tableHistoryId).tableName
                    } catch (e: Throwable) {
                        logger.recordException("showOrderCompleteDialog", Util.getErrorMsg(e), e)
                    }
                    // Table names longer than three characters are cut to their first three, e.g.
                    // "Terrace" becomes "Ter".
                    if ((AppData.lastTableName).length > 3) {
                        s = LoginActivity.stringResources.getString(R.string.table) + ": " + AppData.lastTableName.substring(0, 3)
                    } else {
                        s = LoginActivity.stringResources.getString(R.string.table) + ": " + AppData.lastTableName
                    }
                } else  s = ""

                  if (order.paymentList != null) {
                      val currency = StringBuilder()
                      if (decreaseStock) {
                          for (pay in order.paymentList!!) {
                              currency.append(pay.paymentType).append(": ").append(Util.formatPriceWithCurrencySymbol(pay.amount)).append("\n")
                          }
                      } else {
                          for (pay in order.paymentList!!) {
                              currency.append(pay.paymentType).append(": ").append(Util.formatPriceWithCurrencySymbol(pay.amount)).append("\n")
                          }
                      }
                      // The symbol goes before or after the amount depending on the locale
                      // setting. With a payment list the symbol is separated by spaces, and
                      // without one it is attached directly.
                      if (AppData.isSymbolOnLeft) {
                    message.append(LoginActivity.stringResources.getString(R.string.mealTableOrderComplete) + " " + s + "\n" + LoginActivity.stringResources.getString(R.string.Total) + ": " + AppData.symbollocale + " " + Util.FormatDecimal(order.totalAmount) + " " + currency)
                      } else {
                    message.append(LoginActivity.stringResources.getString(R.string.mealTableOrderComplete) + " " + s + "\n" + LoginActivity.stringResources.getString(R.string.Total) + ": " + Util.FormatDecimal(order.totalAmount) + " " + AppData.symbollocale + " " + currency)
                      }
                  } else {
                      if (AppData.isSymbolOnLeft) {
                message.append(LoginActivity.stringResources.getString(R.string.mealTableOrderComplete) + " " + s + "\n" +  LoginActivity.stringResources.getString(R.string.Total) + ": " + AppData.symbollocale + Util.FormatDecimal(order.totalAmount))
                      } else {
                message.append(LoginActivity.stringResources.getString(R.string.mealTableOrderComplete) + " " + s + "\n" +  LoginActivity.stringResources.getString(R.string.Total) + ": " + Util.FormatDecimal(order.totalAmount) + AppData.symbollocale)
                      }
                  }
                  Toast.makeText(activity, message.toString(), Toast.LENGTH_LONG).show()
                  if(actionOrder.equals("EnterPayment")){
                      checkForDoublePrint(activity, actionOrder)
                      return
                  }

                // criticalStockArr must be non-null on this path and in the skip path below. The
                // !! throws otherwise, unlike the dialog path, which checks for null.
                if (criticalStockArr!!.size > 0) {
                      showDialogCriticalStatus(activity, actionOrder, criticalStockArr)
                  } else {
                      checkForDoublePrint(activity, actionOrder)

                  }
              }
          }else{
            if (actionOrder.equals("EnterPayment")) {
                checkForDoublePrint(activity, actionOrder)

            } else if(criticalStockArr!!.size>0){ showDialogCriticalStatus(activity, actionOrder, criticalStockArr)
            }else{
                checkForDoublePrint(activity, actionOrder)

            }
          }

        return
    }

    /*
     * Saves edits to an existing order from the cart held in AppData, moving meal stock and recording
     * stock history and edit history. Every lateinit service must be assigned before updateOrder is
     * called; otherwise the call throws and ends in its outer catch.
     */

    /*Restores the stock of items removed from the order, adjusts the stock of the cart items and saves the edited order*/
    fun updateOrder(presenter: QuickOrderPresenter, data: OrderData, activity: FragmentActivity, orderType: Int) {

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
            var itemList = ArrayList<Meal>()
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

            // Amounts stay in units: orderService.update stores them in hundredths. The branches
            // below compare exactly against 0.0.
            var cashAmount = data.cashPaymentAmount
            var creditAmount = data.creditPaymentAmount
            var ticketAmount = data.ticketPaymentAmount
            var remainingAmount = data.remainingAmoount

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

            val oldNote = if (order.orderNote != null)
                order.orderNote
            else
                ""
            val newNote = if (data.note != null)
                data.note
            else
                ""
            // The old and new notes are joined. "A" and "B" give "A, B", an empty old note gives
            // just "B", and two empty notes give null rather than "".
            val joinedNote = oldNote + if (newNote!!.isNotEmpty()) if (oldNote!!.isEmpty()) newNote else ", $newNote" else ""
            val orderNote = if (joinedNote.isEmpty()) null else joinedNote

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

    /*
     * Turns the cart held in AppData into order items for an edited order and keeps meal stock and
     * stock history in step with the change.
     */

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

    fun onMoneyClick(activity: FragmentActivity, presenter: QuickOrderPresenter, dialog: AlertDialog) {
        dialog.dismiss()
        addExternalMoney(activity, presenter)
    }

    fun onSaleTaxClick(dialog: AlertDialog, presenter: QuickOrderPresenter, activity: FragmentActivity) {
        dialog.dismiss()
        selectSaleTax(activity, presenter)
    }

    /**
     * Prints the cart before it is paid: the cash receipt, or with kitchen the kitchen ticket
     * (only the cart's lines, as for items added to a table order).
     */
    fun printCart(presenter: QuickOrderPresenter, kitchen: Boolean) {
        val fragment = presenter.zza as QuickOrderFragment
        val activity = fragment.requireActivity()
        val data = fragment.getOrderData()
        val now = Date()
        // Built as the printer reads a stored order: its total, discount and tax in hundredths.
        val discount = data.discount
        val tax = data.tax
        val order = OrderBuilder().id(-1).created(now).completed(now).orderNote(data.note)
            .totalAmount((AppData.price - AppData.discountAmount + AppData.taxAmount) * 100)
            .orderType(AppData.orderType)
            .discount(if (discount == null) null else Order.Discount(discount.reference, discount.amount * 100, discount.percentage))
            .tax(if (tax == null) null else Order.Tax(tax.taxName, tax.amount * 100, tax.percentage))
            .orderItemList(ArrayList()).paymentList(ArrayList()).build()
        if (kitchen) {
            AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.clear()
            AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.addAll(AppData.ORDER_CART_ITEM_LIST)
            print(activity, data, null, order, null, "TableOrderAdd")
        } else {
            print(activity, data, null, order, null, "Requested")
        }
    }

    /** The online menu (digital menu / catalog) of the restaurant in the browser. */
    fun openDigitalMenu(activity: Activity) {
        val domain = AppData.onlinerestaurantDomain
        if (domain.isNullOrEmpty()) {
            GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.qo_digital_menu_none))
            return
        }
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://" + domain.replace("www.", ""))))
    }

    /** The online menu's link, shared through the app the user picks. */
    fun shareDigitalMenu(activity: Activity) {
        val domain = AppData.onlinerestaurantDomain
        if (domain.isNullOrEmpty()) {
            GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.qo_digital_menu_none))
            return
        }
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://" + domain.replace("www.", ""))
        activity.startActivity(Intent.createChooser(shareIntent, LoginActivity.getStringResources().getString(R.string.shareAppChooseOne)))
    }

    /** The online settings screen, where the online menu is set up. */
    fun generateDigitalMenu(activity: Activity) {
        val intent = Intent()
        intent.setClassName(activity, "com.fenmeria.activity.onlineorders.OnlineSettingsActivity")
        activity.startActivity(intent)
    }

    fun showDigitalMenuHelp(activity: Activity) {
        GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.qo_digital_menu_help))
    }
}
