/*
 * Filters an Order down to its kitchen lines and prints them on the kitchen printer type that
 * AppData names. printOrder keeps each line that isKitchenItem accepts and converts it with
 * toCartItem. It then takes the Ethernet, Bluetooth or USB branch, all of which read shared
 * AppData state: the printer objects, the code page and the cut flag. After a print, each branch
 * calls printerSelectionCloudHelper.setKitchen. Printer-unreachable alerts are posted to the UI
 * thread by showNetworkError, and any Throwable inside printOrder is logged by the companion
 * logger instead of reaching the caller.
 */
package com.fenmeria.activity.kitchen

import android.content.Context
import android.hardware.usb.UsbManager
import com.bupos.R
import com.fenmeria.activity.KitchenUserActivity
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.quickorder.OrderCartItem
import com.fenmeria.activity.quickorder.OrderContentDetail
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem.ContentOptions
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem.ContentProducts
import com.fenmeria.activity.quickorder.OrderProduct
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.OrderDataForPrint
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.MenuService
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.UserService
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import com.fenmeria.util.printer.BluetoothPrinter
import com.fenmeria.util.printer.PrinterSelectionCloudHelper
import com.fenmeria.util.printer.PrinterServiceKitchen
import com.fenmeria.util.printer.USBPrinter
import com.fenmeria.util.printer.UsbRecieverKitchen
import java.util.LinkedList

/**
 * Prints an order that reached the kitchen device on the kitchen printer chosen in the settings
 * (AppData.printerTypeKitchen: Ethernet, Bluetooth or USB), the way the cashier screen prints
 * its kitchen tickets (OrderPrintRunnable): only the lines made in the kitchen go on the ticket.
 * A USB printer that can't be reached yet keeps the job in AppData.orderDataForPrint.
 */
class KitchenPrint(
    private val activity: KitchenUserActivity,
    private val orderService: OrderService,
    private val userService: UserService,
    private val tableService: TableService,
    private val restaurantDataService: RestaurantDataService,
    private val menuService: MenuService,
    private val printerSelectionCloudHelper: PrinterSelectionCloudHelper
) {

    /**
     * Returns without printing when printing is switched off or the type is the "NO
     * Printer_Kitchen" value; a type matching none of the three branches below also prints
     * nothing.
     */
    fun printOrder(order: Order, printEnabled: Boolean) {
        if (!printEnabled || AppData.printerTypeKitchen == "NO Printer_Kitchen") {
            return
        }
        try {
            val kitchenItems = LinkedList<OrderCartItem>()
            // A null orderItemList counts as empty, so such an order ends at the empty check
            // below.
            for (orderItem in order.orderItemList ?: emptyList()) {
                if (isKitchenItem(orderItem)) {
                    kitchenItems.add(toCartItem(orderItem))
                }
            }
            // An order with no kitchen lines sends nothing to any printer, so no empty ticket
            // comes out.
            if (kitchenItems.isEmpty()) {
                return
            }
            val propertyService = AppData.mainApplication.component.propertyService
            // The cast to RestaurantDataServiceImpl throws for any other implementation; the catch
            // at the end logs that as a print failure.
            val rd = (restaurantDataService as RestaurantDataServiceImpl).data
            val mth = tableService.getTableHistoryWithHID(order.tableHistoryId)
            when (AppData.printerTypeKitchen) {
                "Ethernet Printer_Kitchen" -> {
                    // The Ethernet printer must exist and connect before anything is printed;
                    // otherwise the user gets the network alert and the job is dropped.
                    if (AppData.printerKitchen != null && AppData.printerKitchen.connectKitchen()) {
                        PrinterServiceKitchen(AppData.printerKitchen).apply {
                            setCodePage(AppData.EthPrinterCodePageKitchen)
                            printOrder(kitchenItems, order.id, order, rd, mth, menuService, propertyService)
                            printerSelectionCloudHelper.setKitchen(activity)
                            // The cut is sent only after the order and setKitchen, so the paper is
                            // cut below the finished ticket.
                            if (AppData.printCutEnableKitchen) {
                                cutPart()
                            }
                        }
                    } else {
                        showNetworkError()
                    }
                }
                "Bluetooth_Printer_Kitchen" -> {
                    // The Bluetooth connection is reset before every print, and this branch prints
                    // without checking a connection result first.
                    BluetoothPrinter.resetAndInitConnectionKitchen()
                    BluetoothPrinter().printOrderBluetoothPrinterKitchen(kitchenItems, order.id, order, rd, mth, menuService, propertyService)
                    printerSelectionCloudHelper.setKitchen(activity)
                }
                "USB Printer_Kitchen" -> {
                    val usbManager = activity.getSystemService(Context.USB_SERVICE) as UsbManager
                    val usbPrinter = USBPrinter.getInstance(usbManager, activity)
                    // A device saved in shared preferences is tried first; only when none is saved
                    // is the USB bus searched by the configured vendor and product ids.
                    AppData.usbPrinterKitchen = UsbRecieverKitchen(0).getFromSharedPreferences(activity)
                    if (AppData.usbPrinterKitchen == null) {
                        AppData.usbPrinterKitchen = usbPrinter.search_device(AppData.usbKitchenVendorId, AppData.usbKitchenProductId)
                    }
                    if (AppData.usbPrinterKitchen != null) {
                        if (usbPrinter.connectKitchen()) {
                            PrinterServiceKitchen(usbPrinter).apply {
                                setCodePage(AppData.EthPrinterCodePageKitchen)
                                printOrder(kitchenItems, order.id, order, rd, mth, menuService, propertyService)
                                printerSelectionCloudHelper.setKitchen(activity)
                                if (AppData.printCutEnableKitchen) {
                                    cutPart()
                                }
                            }
                        } else {
                            // A device that was found but would not connect has the whole job
                            // stored in AppData for a later print, and no alert is shown; only a
                            // device that can't be found at all raises the alert.
                            AppData.orderDataForPrint =
                                OrderDataForPrint(kitchenItems, order.id, order, rd, null, mth, menuService, propertyService)
                        }
                    } else {
                        showNetworkError()
                    }
                }
            }
        } catch (e: Throwable) {
            // Catching Throwable means a printer or lookup failure never stops the kitchen screen;
            // it is only recorded.
            logger.recordException("printOrder", Util.getErrorMsg(e), e)
        }
    }

    /**
     * Posts the alert to the UI thread, so printOrder may call it from any thread.
     */
    private fun showNetworkError() {
        activity.runOnUiThread {
            GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.Printer_Error_Network))
        }
    }

    /** A meal printed in the kitchen (selection 2 or 3); every item of another type. */
    private fun isKitchenItem(orderItem: Order.OrderItem): Boolean {
        if (orderItem.type != 1) {
            return true
        }
        // A meal id that no longer resolves to a meal is left off the ticket instead of failing.
        val meal = (AppData.mainApplication.component.mealService as MealServiceImpl).getMeal(orderItem.itemId) ?: return false
        return meal.printerSelection == Constants.MealPrinterSelection.KITCHEN_PRINTER.code ||
            meal.printerSelection == Constants.MealPrinterSelection.CASH_AND_KITCHEN_PRINTER.code
    }

    /** The order line as a cart line, with its products and options, as the printer reads it. */
    private fun toCartItem(orderItem: Order.OrderItem): OrderCartItem {
        val mealService = AppData.mainApplication.component.mealService as MealServiceImpl
        val cartItem = OrderCartItem()
        val orderProduct = OrderProduct()
        if (orderItem.type == 1) {
            orderProduct.type = 1
            orderProduct.`object` = mealService.getMeal(orderItem.itemId)
        } else {
            orderProduct.type = 0
            orderProduct.`object` = (menuService as MenuServiceImpl).getMenu(orderItem.itemId)
        }
        val contentItems: MutableList<ContentItem> = ArrayList()
        // The LinkedHashSet merges the prop item ids of products and options, with product ids
        // first, in first-seen order. For example, products with ids 5 and 7 plus an option with
        // id 5 give two ContentItems, 5 then 7, and the option is attached to 5.
        val propItemIds = LinkedHashSet<Long>()
        orderItem.orderItemProductList.forEach { propItemIds.add(it.propItemId) }
        orderItem.orderItemOptionList.forEach { propItemIds.add(it.propItemId) }
        for (propItemId in propItemIds) {
            val contentItem = ContentItem()
            contentItem.itemId = propItemId
            val options: MutableList<ContentOptions> = ArrayList()
            for (option in orderItem.orderItemOptionList) {
                if (option.propItemId == propItemId) {
                    val contentOption = ContentOptions()
                    contentOption.propName = option.propName
                    contentOption.propPrice = option.propPrice
                    contentOption.propType = option.propType
                    options.add(contentOption)
                }
            }
            contentItem.contentOptions = options
            val products: MutableList<ContentProducts> = ArrayList()
            for (product in orderItem.orderItemProductList) {
                if (product.propItemId == propItemId) {
                    val contentProduct = ContentProducts()
                    contentProduct.extraPrice = product.extraPrice
                    contentProduct.meal = mealService.getMeal(product.mealId)
                    products.add(contentProduct)
                }
            }
            contentItem.contentProducts = products
            contentItems.add(contentItem)
        }
        val contentDetail = OrderContentDetail()
        contentDetail.contentItems = contentItems
        cartItem.orderProduct = orderProduct
        cartItem.orderContentDetail = contentDetail
        cartItem.position = orderItem.position
        // Quantities are divided by 1000.0. For example, quantity 2500 with ikram 500 and zayi 0
        // gives mainquantity 2.0 and quantity 2.5.
        cartItem.mainquantity = (orderItem.quantity - orderItem.ikram - orderItem.zayi) / 1000.0
        cartItem.quantity = orderItem.quantity / 1000.0
        cartItem.paidquantity = orderItem.paidQuantity / 1000.0
        cartItem.readyquantity = orderItem.readyQuantity / 1000.0
        cartItem.ikramquantity = orderItem.ikram / 1000.0
        cartItem.zayiquantity = orderItem.zayi / 1000.0
        return cartItem
    }

    companion object {
        @JvmField
        val logger = LoggerUtil(KitchenPrint::class.java)
    }
}
