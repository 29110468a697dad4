package com.fenmeria.activity.quickorder

import android.app.Activity
import android.content.Context
import android.hardware.usb.UsbManager
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Meal
import com.fenmeria.model.MealTableHistory
import com.fenmeria.model.Order
import com.fenmeria.model.OrderDataForPrint
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.ReposException
import com.fenmeria.services.MenuService
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PropertyService
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import com.fenmeria.util.printer.BluetoothPrinter
import com.fenmeria.util.printer.PrinterSelectionCloudHelper
import com.fenmeria.util.printer.PrinterServiceCash
import com.fenmeria.util.printer.PrinterServiceKitchen
import com.fenmeria.util.printer.USBPrinter
import com.fenmeria.util.printer.UsbReceiverCash
import com.fenmeria.util.printer.UsbRecieverKitchen
import java.util.Collections
import java.util.LinkedList

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Drives receipt printing for a quick order. It splits the cart between the kitchen printer and
 * the cash printer, then sends each part over the configured Ethernet, Bluetooth or USB
 * connection. The service fields are lateinit and must be assigned before onPrintAction runs, or
 * the first access throws.
 */
class QuickOrderInteractor {
    lateinit var orderService: OrderService
    lateinit var propertyService: PropertyService
    lateinit var restaurantDataService: RestaurantDataService
    lateinit var userService: UserService
    lateinit var menuService: MenuService
    lateinit var settingsService: SettingsService
    lateinit var printerSelectionCloudHelper: PrinterSelectionCloudHelper
    val log: Logger = LoggerFactory.getLogger(QuickOrderInteractor::class.java)

    companion object {
        val logger = LoggerUtil(QuickOrderInteractor::class.java)
    }

    /**
     * Prints the kitchen and cash receipts for one order. It only returns once the chosen printers
     * have been written to or the job has been stored, so it blocks the calling thread. Kitchen
     * failures are logged and do not stop the cash receipt. The orderType strings are matched
     * exactly and are case-sensitive.
     */
    @Suppress("UNCHECKED_CAST")
    fun onPrintAction(
        activity: Activity,
        data: OrderData,
        orderDataForPrint: MealTableHistory,
        order: Order?,
        pOrder: PocketOrder?,
        orderType: String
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
                    var mealList: MutableList<OrderCartItem> = LinkedList<OrderCartItem>()
                    var mealListCash: MutableList<OrderCartItem> = LinkedList<OrderCartItem>()
                    var cartItemList: MutableList<OrderCartItem> = LinkedList<OrderCartItem>()
                    // "TableOrderAdd" prints from the separate print list, and every other type
                    // prints the full cart. Items are copied into a new list so the reverse below
                    // leaves the shared AppData lists in their order.
                    if (orderType.equals("TableOrderAdd")) {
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
                                            maxDateOrder = (orderService as OrderServiceImpl).getOrder(order.id)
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
                                            maxDateOrder = (orderService as OrderServiceImpl).getOrder(order.id)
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
                                            maxDateOrder = (orderService as OrderServiceImpl).getOrder(order.id)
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
                                            maxDateOrder = (orderService as OrderServiceImpl).getOrder(order.id)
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
                                            maxDateOrder = (orderService as OrderServiceImpl).getOrder(order.id)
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
                                            maxDateOrder = (orderService as OrderServiceImpl).getOrder(order.id)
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
}
