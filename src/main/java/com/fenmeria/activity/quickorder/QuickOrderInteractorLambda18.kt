/*
 * Runs one of two deferred jobs as a Runnable, chosen by the classId that each constructor sets.
 * The QuickOrderInteractor job acts only on a button tagged "Freeze": it closes the dialog and
 * then either runs the double-print check or shows the critical-status dialog for the given meals.
 * The ActiveOrdersInteractor job loads USB printer ids from settings and splits a snapshot of the
 * shared cart into cash and kitchen lists. It then resolves the order id and sends each list to
 * the configured Bluetooth, Ethernet or USB printer, as the text command allows. The cart snapshot
 * is fixed when the object is built, while printer handles, USB ids and pending print data live in
 * AppData, which this job both reads and writes; cash printing always runs before kitchen
 * printing, each under its own error handler.
 */
package com.fenmeria.activity.quickorder

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.hardware.usb.UsbManager
import android.widget.Button
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.activeorders.ActiveOrdersInteractor
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Meal
import com.fenmeria.model.MealTableHistory
import com.fenmeria.model.Order
import com.fenmeria.model.OrderDataForPrint
import com.fenmeria.model.PocketOrder
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.Util
import com.fenmeria.util.doubleprint.DoublePrintChecker
import com.fenmeria.util.printer.BluetoothPrinter
import com.fenmeria.util.printer.PrinterServiceCash
import com.fenmeria.util.printer.PrinterServiceKitchen
import com.fenmeria.util.printer.USBPrinter
import com.fenmeria.util.printer.UsbReceiverCash
import com.fenmeria.util.printer.UsbRecieverKitchen
import java.util.LinkedList

// classId 0: freeze button handler of QuickOrderInteractor; classId 1: print job of ActiveOrdersInteractor
class QuickOrderInteractorLambda18 private constructor(
    private val classId: Int,
    private val interactor: Any,
    private val buttonOrOrder: Any?,
    private val dialogOrPocketOrder: Any?,
    private val text: String,
    private val listOrHistory: Any?,
    private val activity: Activity,
) : Runnable {
    // The shared cart as it is when the job is made, on the caller's thread: the caller may empty it then.
    private val cartCopy = LinkedList<OrderCartItem>(AppData.ORDER_CART_ITEM_LIST)

    /**
     * Builds the freeze-handler job (classId 0). The button, dialog and meal list go into the
     * Any-typed slots buttonOrOrder, dialogOrPocketOrder and listOrHistory, and run() casts them
     * back, so this slot order must match the casts there.
     */
    constructor(
        interactor: QuickOrderInteractor,
        button: Button,
        dialog: android.app.AlertDialog,
        s: String,
        list: List<*>,
        activity: Activity,
    ) : this(
        0,
        interactor,
        button,
        dialog,
        s,
        list,
        activity,
    )

    /**
     * Builds the print job (classId 1). The order goes in buttonOrOrder, the pocket order in
     * dialogOrPocketOrder, the history in listOrHistory and s in text; all three objects may be
     * null. The cart snapshot is taken here too, because the property initializer runs as part of
     * the primary constructor that both secondary constructors call.
     */
    constructor(
        interactor: ActiveOrdersInteractor,
        s: String,
        order: Order?,
        pocketOrder: PocketOrder?,
        mealTableHistory: MealTableHistory?,
        activity: Activity,
    ) : this(
        1,
        interactor,
        order,
        pocketOrder,
        s,
        mealTableHistory,
        activity,
    )

    /**
     * Dispatches on classId: 0 runs the freeze handler and any other value runs the print job.
     * Nothing is returned; all effects are dialogs, printer output and writes to AppData.
     */
    override fun run() {
        when (classId) {
            0 -> {
                val quickOrderInteractor = interactor as QuickOrderInteractor
                val button = buttonOrOrder as Button
                val dialog = dialogOrPocketOrder as android.app.AlertDialog
                // This cast only checks that the object is a List. Element types are erased, so a
                // non-Meal element would fail only where it is used as a Meal.
                val list = listOrHistory as List<Meal>
                // The job does nothing unless the button's tag equals "Freeze"; any other tag, or
                // no tag, makes it a no-op.
                if (button.tag == "Freeze") {
                    // The dialog is dismissed only while it is showing, and always before any
                    // follow-up dialog or check starts.
                    if (dialog.isShowing) dialog.dismiss()
                    val text = text
                    // "EnterPayment" goes straight to the double-print check, even when the meal
                    // list holds entries.
                    if (text == "EnterPayment") {
                        QuickOrderInteractor.checkForDoublePrint(
                            activity,
                            text,
                        )
                    } else if (list.isNotEmpty()) {
                        // For any other text, a non-empty meal list shows the critical-status
                        // dialog instead of the double-print check. Example: text "Print" with two
                        // meals lands here, and the same text with an empty list falls through to
                        // the branch below.
                        quickOrderInteractor.showDialogCriticalStatus(
                            activity,
                            text,
                            list,
                        )
                    } else {
                        // Reached with an empty meal list and any text other than "EnterPayment".
                        QuickOrderInteractor.checkForDoublePrint(
                            activity,
                            text,
                        )
                    }
                }
            }

            else -> {
                // A slot holding the wrong runtime type throws ClassCastException here, before any
                // printing. The nullable casts let the order, pocket order and history each be
                // null.
                val activeOrdersInteractor = interactor as ActiveOrdersInteractor
                val order = buttonOrOrder as Order?
                val pocketOrder = dialogOrPocketOrder as PocketOrder?
                val mealTableHistory = listOrHistory as MealTableHistory?
                val logger = ActiveOrdersInteractor.logger
                // The print job does anything only when at least one of these six exact
                // printer-type strings is set. Otherwise run() ends without reading settings or
                // touching printers. The kitchen Bluetooth string uses underscores, and the
                // kitchen when below matches that same spelling.
                if (AppData.printerTypeCash == "Ethernet Printer_Cash"
                    || AppData.printerTypeKitchen == "Ethernet Printer_Kitchen"
                    || AppData.printerTypeCash == "Bluetooth Printer_Cash"
                    || AppData.printerTypeKitchen == "Bluetooth_Printer_Kitchen"
                    || AppData.printerTypeCash == "USB Printer_Cash"
                    || AppData.printerTypeKitchen == "USB Printer_Kitchen"
                ) {
                    // The services are cast to their implementation classes. Any other
                    // implementation throws ClassCastException here, outside both try blocks, so
                    // no alert is shown.
                    val service = activeOrdersInteractor.settingsService as SettingsServiceImpl
                    val orderService = activeOrdersInteractor.orderService as OrderServiceImpl
                    val dataService =
                        activeOrdersInteractor.restaurantDataService
                                as RestaurantDataServiceImpl
                    // Each USB id is copied into AppData only when settings hold a value; a
                    // missing key keeps the earlier AppData value. toInt() on a non-numeric value
                    // throws NumberFormatException here, which no handler in run() catches.
                    if (service.getValue("usbCashProductId") != null) {
                        AppData.usbCashProductId =
                            service.getValue("usbCashProductId").toInt()
                    }
                    if (service.getValue("usbCashVendorId") != null) {
                        AppData.usbCashVendorId = service.getValue("usbCashVendorId").toInt()
                    }
                    // The kitchen ids feed search_device in the USB kitchen branch, and the cash
                    // ids loaded above feed the USB cash branch.
                    if (service.getValue("usbKitchenVendorId") != null) {
                        AppData.usbKitchenVendorId =
                            service.getValue("usbKitchenVendorId").toInt()
                    }
                    if (service.getValue("usbKitchenProductId") != null) {
                        AppData.usbKitchenProductId =
                            service.getValue("usbKitchenProductId").toInt()
                    }
                    // Iterates over the copy taken when the job was made, so later changes to
                    // AppData.ORDER_CART_ITEM_LIST do not affect this job.
                    val cartItems = cartCopy
                    var meal: Meal
                    var kitchenItems = LinkedList<OrderCartItem>()
                    // Both lists hold references to the same OrderCartItem objects, so one item
                    // can appear in both receipts.
                    val cashItems = LinkedList<OrderCartItem>()
                    // Every item is printed on the cash printer; meals go to the kitchen only with printer selection 2 or 3
                    for (orderCartItem in cartItems) {
                        // Only items whose product type passes isMEAL are cast to Meal below;
                        // every other type skips the printer-selection test.
                        if (Constants.productType.isMEAL(
                                orderCartItem.orderProduct.type
                            )
                        ) {
                            cashItems.add(orderCartItem)
                            // This loop runs outside both try blocks, so a product object that is
                            // not a Meal stops run() before anything prints.
                            meal = orderCartItem.orderProduct.`object` as Meal
                            // Example: a meal with printer selection 1 appears only on the cash
                            // receipt, while one with selection 2 or 3 also goes on the kitchen
                            // ticket.
                            if (meal.getPrinterSelection() == 2 || meal.getPrinterSelection() == 3) {
                                kitchenItems.add(orderCartItem)
                            }
                        } else {
                            // Non-meal items always go to both lists, whatever printer selection
                            // they carry.
                            cashItems.add(orderCartItem)
                            kitchenItems.add(orderCartItem)
                        }
                    }
                    // Because every cart item lands in cashItems, the size test is false only for
                    // an empty cart. "Print" and "PrintCash" enable this cash part, while
                    // "PrintKitchen" or any other text skips it.
                    if (cashItems.size > 0
                        && (text == "Print"
                                || text == "PrintCash")
                    ) {
                        // The try covers order lookup, printer setup and printing. A Throwable
                        // from any of them ends only the cash part, and the kitchen part below
                        // still runs.
                        try {
                            // A cash type not matched here, for example when only a kitchen type
                            // is set, prints nothing for cash and shows no alert.
                            when (AppData.printerTypeCash) {
                                "Bluetooth Printer_Cash" -> {
                                    // Resolves the order. A null order means the order whose id is
                                    // the current order count is fetched. A passed order with id
                                    // -1 gets the count as its id, and a count of -1 is replaced
                                    // by 1. Example: id -1 with count 42 becomes 42, id -1 with
                                    // count -1 becomes 1, and id 7 stays 7.
                                    val cashOrder = if (order == null) {
                                        orderService.getOrder(service.getOrderCount())
                                    } else {
                                        var orderCount = service.getOrderCount()
                                        if (order.id == -1L) {
                                            if (orderCount == -1L) {
                                                orderCount = 1
                                            }
                                            // This writes into the passed Order, so a kitchen
                                            // branch later in the same run finds the id already
                                            // set and keeps it.
                                            order.id = orderCount
                                        }
                                        order
                                    }
                                    val restaurantData = dataService.getData()
                                    // resetAndInitConnectionCash and cutPartCash are called on the
                                    // BluetoothPrinter type itself, while the receipt is printed
                                    // through the new instance created here.
                                    BluetoothPrinter().apply {
                                        BluetoothPrinter.resetAndInitConnectionCash()
                                        printOrderBluetoothPrinterCash(
                                            cashItems,
                                            cashOrder.id,
                                            cashOrder,
                                            restaurantData,
                                            pocketOrder,
                                            mealTableHistory,
                                            activeOrdersInteractor.menuService,
                                            activeOrdersInteractor.propertyService
                                        )
                                        // On this Bluetooth path the double-print check runs
                                        // before the optional cut; on the Ethernet and USB paths
                                        // it runs after the cut.
                                        DoublePrintChecker(activity, "active").checkForDoublePrint()
                                        if (AppData.printCutEnableCash) {
                                            BluetoothPrinter.cutPartCash()
                                        }
                                    }
                                }

                                "Ethernet Printer_Cash" -> {
                                    // Uses the same order resolution as the Bluetooth branch,
                                    // including the write to a passed order's id.
                                    val cashOrder = if (order == null) {
                                        orderService.getOrder(service.getOrderCount())
                                    } else {
                                        var orderCount = service.getOrderCount()
                                        if (order.id == -1L) {
                                            if (orderCount == -1L) {
                                                orderCount = 1
                                            }
                                            order.id = orderCount
                                        }
                                        order
                                    }
                                    val restaurantData = dataService.getData()
                                    // The resolved order is logged before any connection attempt,
                                    // so the entry exists even when the printer cannot be reached.
                                    activeOrdersInteractor.log.info(
                                        "printedCashQuickOrder order :" +
                                                cashOrder.toString(),
                                    )
                                    // A missing AppData.printerCash and a failed connectCash()
                                    // both show the same network-error alert. Neither throws, so
                                    // the catch below is not reached, and the double-print check
                                    // is skipped.
                                    if (AppData.printerCash != null) {
                                        if (AppData.printerCash!!.connectCash()) {
                                            // The code page is set before printing, so the receipt
                                            // text is encoded with AppData.EthPrinterCodePageCash.
                                            val printService = PrinterServiceCash(AppData.printerCash)
                                            printService.setCodePage(AppData.EthPrinterCodePageCash)
                                            printService.printOrder(
                                                cashItems,
                                                cashOrder.id,
                                                cashOrder,
                                                restaurantData,
                                                pocketOrder,
                                                mealTableHistory,
                                                activeOrdersInteractor.menuService,
                                                activeOrdersInteractor.propertyService
                                            )
                                            // The cut and the double-print check happen only after
                                            // printOrder returns normally; an exception skips both
                                            // and goes to the catch.
                                            if (AppData.printCutEnableCash) printService.cutPart()
                                            DoublePrintChecker(activity, "active").checkForDoublePrint()
                                        } else {
                                            GuiUtil.showAlert(
                                                activity, LoginActivity.getStringResources().getString(
                                                    R.string.Printer_Error_Network
                                                )
                                            )
                                        }
                                    } else {
                                        GuiUtil.showAlert(
                                            activity, LoginActivity.getStringResources().getString(
                                                R.string.Printer_Error_Network
                                            )
                                        )
                                    }
                                }

                                "USB Printer_Cash" -> {
                                    // Uses the same order resolution again; a failure later in
                                    // this branch still leaves a passed order's id updated.
                                    val cashOrder = if (order == null) {
                                        orderService.getOrder(service.getOrderCount())
                                    } else {
                                        var orderCount = service.getOrderCount()
                                        if (order.id == -1L) {
                                            if (orderCount == -1L) {
                                                orderCount = 1
                                            }
                                            order.id = orderCount
                                        }
                                        order
                                    }
                                    val restaurantData = dataService.getData()
                                    val usbManager =
                                        activity
                                            .getSystemService(Context.USB_SERVICE) as UsbManager
                                    val usbPrinter = USBPrinter(usbManager, activity)
                                    // Each run replaces AppData.usbPrinterCash with the device
                                    // stored in shared preferences. Only when that yields null is
                                    // a device searched for by the vendor and product ids loaded
                                    // from settings above.
                                    AppData.usbPrinterCash = UsbReceiverCash(0)
                                        .getFromSharedPreferences(activity)
                                    if (AppData.usbPrinterCash == null) {
                                        AppData.usbPrinterCash =
                                            usbPrinter.search_device(
                                                AppData.usbCashVendorId,
                                                AppData.usbCashProductId
                                            )
                                    }
                                    if (AppData.usbPrinterCash != null) {
                                        // The connection is opened on a fresh USBPrinter built
                                        // from the same manager. The device found above only
                                        // decides whether a connection is attempted.
                                        val usbPrinterTemp = USBPrinter(usbManager, activity)
                                        if (usbPrinterTemp.connectCash()) {
                                            val printService = PrinterServiceCash(usbPrinterTemp)
                                            printService.setCodePage(AppData.EthPrinterCodePageCash)
                                            printService.printOrder(
                                                cashItems,
                                                cashOrder.id,
                                                cashOrder,
                                                restaurantData,
                                                pocketOrder,
                                                mealTableHistory,
                                                activeOrdersInteractor.menuService,
                                                activeOrdersInteractor.propertyService
                                            )
                                            if (AppData.printCutEnableCash) printService.cutPart()
                                            DoublePrintChecker(activity, "active").checkForDoublePrint()
                                        } else {
                                            // When the USB connection fails, nothing prints and no
                                            // alert is shown. The full print data is stored in
                                            // AppData.orderDataForPrint instead, replacing any
                                            // value already held there.
                                            AppData.orderDataForPrint = OrderDataForPrint(
                                                cashItems,
                                                cashOrder.id,
                                                cashOrder,
                                                restaurantData,
                                                pocketOrder,
                                                mealTableHistory,
                                                activeOrdersInteractor.menuService,
                                                activeOrdersInteractor.propertyService
                                            )
                                        }
                                    } else {
                                        // Neither a stored nor a found device leads to the
                                        // network-error alert, and no print data is kept.
                                        GuiUtil.showAlert(
                                            activity, LoginActivity.getStringResources().getString(
                                                R.string.Printer_Error_Network
                                            )
                                        )
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            // Errors are recorded under the "print" key and the user is shown
                            // an alert.
                            logger.recordException("print", Util.getErrorMsg(e), e)
                            GuiUtil.showAlert(
                                activity, LoginActivity.getStringResources().getString(
                                    R.string.Printer_Error_Network
                                )
                            )
                        }
                    }
                    // A cart holding only meals whose printer selection is neither 2 nor 3 leaves
                    // this list empty, so no kitchen ticket prints even for "Print".
                    // "PrintKitchen" reaches this part after the cash part was skipped above.
                    if (kitchenItems.size > 0
                        && (text == "Print"
                                || text == "PrintKitchen")
                    ) {
                        try {
                            // The kitchen type is matched independently of the cash type, so one
                            // run can print the receipt and the ticket over different connections.
                            when (AppData.printerTypeKitchen) {
                                "Bluetooth_Printer_Kitchen" -> {
                                    // Uses the same order resolution. When a cash branch already
                                    // ran with a passed order, its id is no longer -1 and is kept.
                                    val kitchenOrder = if (order == null) {
                                        orderService.getOrder(service.getOrderCount())
                                    } else {
                                        var orderCount = service.getOrderCount()
                                        if (order.id == -1L) {
                                            if (orderCount == -1L) {
                                                orderCount = 1
                                            }
                                            order.id = orderCount
                                        }
                                        order
                                    }
                                    val restaurantData = dataService.getData()
                                    // The value of run is unused, so it acts like apply here.
                                    // Kitchen printing takes no pocket order and never calls the
                                    // double-print check.
                                    BluetoothPrinter().run {
                                        BluetoothPrinter.resetAndInitConnectionKitchen()
                                        printOrderBluetoothPrinterKitchen(
                                            kitchenItems,
                                            kitchenOrder.id,
                                            kitchenOrder,
                                            restaurantData,
                                            mealTableHistory,
                                            activeOrdersInteractor.menuService,
                                            activeOrdersInteractor.propertyService
                                        )
                                        // Cutting follows the separate kitchen flag,
                                        // printCutEnableKitchen, not the cash flag.
                                        if (AppData.printCutEnableKitchen) {
                                            BluetoothPrinter.cutPartKitchen()
                                        }
                                    }
                                }

                                "Ethernet Printer_Kitchen" -> {
                                    // Uses the same order resolution as the kitchen Bluetooth
                                    // branch.
                                    val kitchenOrder = if (order == null) {
                                        orderService.getOrder(service.getOrderCount())
                                    } else {
                                        var orderCount = service.getOrderCount()
                                        if (order.id == -1L) {
                                            if (orderCount == -1L) {
                                                orderCount = 1
                                            }
                                            order.id = orderCount
                                        }
                                        order
                                    }
                                    val restaurantData = dataService.getData()
                                    // As on the cash side, a missing handle and a failed
                                    // connectKitchen() give the same alert and never reach the
                                    // catch.
                                    if (AppData.printerKitchen != null) {
                                        if (AppData.printerKitchen!!.connectKitchen()) {
                                            // The kitchen service uses its own code page,
                                            // AppData.EthPrinterCodePageKitchen, set before
                                            // printing.
                                            val printService = PrinterServiceKitchen(AppData.printerKitchen)
                                            printService.setCodePage(AppData.EthPrinterCodePageKitchen)
                                            printService.printOrder(
                                                kitchenItems,
                                                kitchenOrder.id,
                                                kitchenOrder,
                                                restaurantData,
                                                mealTableHistory,
                                                activeOrdersInteractor.menuService,
                                                activeOrdersInteractor.propertyService
                                            )
                                            if (AppData.printCutEnableKitchen) printService.cutPart()
                                        } else {
                                            GuiUtil.showAlert(
                                                activity, LoginActivity.getStringResources().getString(
                                                    R.string.Printer_Error_Network
                                                )
                                            )
                                        }
                                    } else {
                                        GuiUtil.showAlert(
                                            activity, LoginActivity.getStringResources().getString(
                                                R.string.Printer_Error_Network
                                            )
                                        )
                                    }
                                }

                                "USB Printer_Kitchen" -> {
                                    // Uses the same order resolution again for the USB kitchen
                                    // path.
                                    val kitchenOrder = if (order == null) {
                                        orderService.getOrder(service.getOrderCount())
                                    } else {
                                        var orderCount = service.getOrderCount()
                                        if (order.id == -1L) {
                                            if (orderCount == -1L) {
                                                orderCount = 1
                                            }
                                            order.id = orderCount
                                        }
                                        order
                                    }
                                    val restaurantData = dataService.getData()
                                    val usbManager =
                                        activity
                                            .getSystemService(Context.USB_SERVICE) as UsbManager
                                    val usbPrinter = USBPrinter(usbManager, activity)
                                    // Looks up the device the same way as the cash side, through
                                    // UsbRecieverKitchen and the kitchen vendor and product ids.
                                    AppData.usbPrinterKitchen = UsbRecieverKitchen(0)
                                        .getFromSharedPreferences(activity)
                                    if (AppData.usbPrinterKitchen == null) {
                                        AppData.usbPrinterKitchen =
                                            usbPrinter.search_device(
                                                AppData.usbKitchenVendorId,
                                                AppData.usbKitchenProductId
                                            )
                                    }
                                    if (AppData.usbPrinterKitchen != null) {
                                        val usbPrinterTemp = USBPrinter(usbManager, activity)
                                        // As on the cash side, the connection is opened on a fresh
                                        // USBPrinter rather than on the device found above.
                                        if (usbPrinterTemp.connectKitchen()) {
                                            val printService = PrinterServiceKitchen(usbPrinterTemp)
                                            printService.setCodePage(AppData.EthPrinterCodePageKitchen)
                                            printService.printOrder(
                                                kitchenItems,
                                                kitchenOrder.id,
                                                kitchenOrder,
                                                restaurantData,
                                                mealTableHistory,
                                                activeOrdersInteractor.menuService,
                                                activeOrdersInteractor.propertyService
                                            )
                                            if (AppData.printCutEnableKitchen) printService.cutPart()
                                        } else {
                                            // A failed kitchen USB connection writes
                                            // AppData.orderDataForPrint. This overwrites any cash
                                            // data stored there earlier in the same run.
                                            AppData.orderDataForPrint = OrderDataForPrint(
                                                kitchenItems, kitchenOrder.id, kitchenOrder, restaurantData,
                                                mealTableHistory,
                                                activeOrdersInteractor.menuService,
                                                activeOrdersInteractor.propertyService
                                            )
                                        }
                                    } else {
                                        // Without a stored or found kitchen device, only the alert
                                        // is shown, and the cash part's result is left as it was.
                                        GuiUtil.showAlert(
                                            activity, LoginActivity.getStringResources().getString(
                                                R.string.Printer_Error_Network
                                            )
                                        )
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            // A kitchen failure is recorded and shown to the user. A cash receipt
                            // already printed in this run is not affected.
                            logger.recordException("print", Util.getErrorMsg(e), e)
                            GuiUtil.showAlert(
                                activity, LoginActivity.getStringResources().getString(
                                    R.string.Printer_Error_Network
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
