/*
 * Runs one action for whatever object it wraps, chosen by that object's runtime type in a chain of
 * is checks where the first match wins and an unmatched object does nothing. ScaleDialog posts it
 * with runOnUiThread to refresh its weight text. Other branches show a toast, dismiss a dialog,
 * align table column widths, start a cloud image upload, set a list adapter, clear a chat input,
 * or print an online order to the cash and kitchen printers. Branches that touch views depend on
 * run being called on the main thread. The printing branch reads and writes shared AppData fields,
 * among them the USB ids, the printer objects and the pending print data.
 */
package com.fenmeria.util.scale

import android.app.Dialog
import android.app.AlertDialog
import com.fenmeria.activity.menumanagement.MenuManagementFragment
import com.fenmeria.activity.report.ReportDetailAdapter
import com.fenmeria.activity.report.ReportFragment
import com.fenmeria.chat.ChatActivity
import com.fenmeria.cloud.CreateAccountActivity
import android.widget.Toast
import com.bupos.R
import android.content.Context
import android.hardware.usb.UsbManager
import com.fenmeria.activity.onlineorders.OnlineOrdersFragment
import com.fenmeria.activity.quickorder.OrderCartItem
import com.fenmeria.model.AppData
import com.fenmeria.model.Meal
import com.fenmeria.model.OrderDataForPrint
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.ReposException
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.Util
import com.fenmeria.util.doubleprint.DoublePrintChecker
import com.fenmeria.util.printer.BluetoothPrinter
import com.fenmeria.util.printer.PrinterServiceCash
import com.fenmeria.util.printer.PrinterServiceKitchen
import com.fenmeria.util.printer.USBPrinter
import com.fenmeria.util.printer.UsbReceiverCash
import com.fenmeria.util.printer.UsbRecieverKitchen
import java.util.Date
import java.util.LinkedList
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.onlineorders.OnlineSettingsActivity
import com.fenmeria.activity.vtd.Opened_Table_Activity
import com.fenmeria.cloud.repositories.CloudDataSyncRepository
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.services.SettingsServiceImpl

/**
 * runnable holds a target of any type; a plain Runnable is run only when it matches none of the
 * app types checked before it.
 */
class ScaleDialogRunnable(private val runnable: Any) : Runnable {
    override fun run() {
        if (runnable is OnlineSettingsActivity.SettingsFragment) {
            // Uses the same no-activity error text as the MenuManagementFragment and
            // CreateAccountActivity branches; the fragment needs an attached activity for
            // requireActivity.
            Toast.makeText(
                runnable.requireActivity(),
                LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                Toast.LENGTH_LONG
            ).show()
        } else if (runnable is Dialog) {
            // ScaleDialog is a DialogFragment rather than a Dialog, so it does not stop here and
            // reaches its own branch further down.
            runnable.dismiss()
        } else if (runnable is Opened_Table_Activity) {
            // Each column becomes as wide as the wider of its header cell and body cell, index by
            // index, so headerTextViews must hold at least as many views as childrenTextViews.
            for (i in runnable.childrenTextViews.indices) {
                val width = runnable.headerTextViews[i].width
                val childWidth = runnable.childrenTextViews[i]
                    .measuredWidth
                // For example, a header of 120 and a body of 90 widen the body to 120, while a
                // header of 80 and a body of 100 widen the header to 100; the body side reads
                // measuredWidth, so those views must already be measured.
                if (childWidth < width) {
                    runnable.childrenTextViews[i].width = width
                } else {
                    runnable.headerTextViews[i].width = childWidth
                }
            }
        } else if (runnable is CloudDataSyncRepository) {
            // The state setting is written before the upload starts; any failure, including a
            // failed cast to either service implementation, is only logged, and the setting is not
            // reset here.
            try {
                (runnable.settingsService as SettingsServiceImpl)
                    .insertOrUpdate("InitRestImageState", "InProgress")
                val restaurantDataService = runnable.restaurantService
                // The restaurant data read from the service becomes the input of the image upload.
                val message = (restaurantDataService as RestaurantDataServiceImpl).data
                runnable.uploadRestImagesToCloud(message)
            } catch (er: Throwable) {
                runnable.log.info("startUploadImages Error ->" + er.message)
            }
        } else if (runnable is OnlineOrdersFragment) {
            // The companion logger records both the pocket-order lookup failure and the printing
            // failures below.
            val logger = OnlineOrdersFragment.logger
            // Each stored USB id replaces the AppData value only when present, and toInt needs
            // decimal integer text; the USB device search further down uses these ids.
            if ((runnable.settingsService as SettingsServiceImpl).getValue("usbCashProductId") != null) {
                AppData.usbCashProductId = (runnable
                    .settingsService as SettingsServiceImpl)
                    .getValue("usbCashProductId").toInt()
            }
            if ((runnable.settingsService as SettingsServiceImpl).getValue("usbCashVendorId") != null) {
                AppData.usbCashVendorId = (runnable
                    .settingsService as SettingsServiceImpl)
                    .getValue("usbCashVendorId").toInt()
            }
            if ((runnable.settingsService as SettingsServiceImpl).getValue("usbKitchenVendorId") != null) {
                AppData.usbKitchenVendorId = (runnable
                    .settingsService as SettingsServiceImpl)
                    .getValue("usbKitchenVendorId").toInt()
            }
            if ((runnable.settingsService as SettingsServiceImpl).getValue("usbKitchenProductId") != null) {
                AppData.usbKitchenProductId = (runnable
                    .settingsService as SettingsServiceImpl)
                    .getValue("usbKitchenProductId").toInt()
            }
            // Runs before the cart loop below, which reads AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.
            runnable
                .createQuickList(runnable.orderSelected)
            var pocketOrder: PocketOrder? = null
            // A failed lookup is logged and printing goes on with pocketOrder left null; only the
            // cash printouts receive the pocket order.
            try {
                pocketOrder = runnable.pocketOrderService
                    .getPocketOrderFromOrderId(runnable.orderSelected.id)
            } catch (ex: ReposException) {
                logger.recordException("printOrder", Util.getErrorMsg(ex), ex)
            }
            // Printing is skipped only when both printer types hold their NO Printer markers; the
            // double-print check at the end runs in either case.
            if (!AppData.printerTypeCash.equals("NO Printer_Cash")
                || !AppData.printerTypeKitchen
                    .equals("NO Printer_Kitchen")
            ) {
                val printOrderCartItemListCash = LinkedList<OrderCartItem>()
                val printOrderCartItemListKitchen = LinkedList<OrderCartItem>()
                // Meals (type 1) are routed by printerSelection, with 1 going to cash, 2 to
                // kitchen, 3 to both and any other value to neither; every item of another type
                // goes to both. For example, a meal with selection 2 plus one other item gives a
                // cash list of one and a kitchen list of two.
                for (orderCartItem in AppData.ORDER_CART_ITEM_LIST_FOR_PRINT) {
                    val orderProduct = orderCartItem.orderProduct
                    if (orderProduct.type == 1) { // meal
                        val meal = orderProduct.`object` as Meal
                        if (meal.printerSelection == 1) printOrderCartItemListCash.add(
                            orderCartItem
                        ) else if (meal.printerSelection == 2) printOrderCartItemListKitchen
                            .add(orderCartItem) else if (meal.printerSelection == 3
                        ) {
                            printOrderCartItemListCash.add(orderCartItem)
                            printOrderCartItemListKitchen.add(orderCartItem)
                        }
                    } else {
                        printOrderCartItemListCash.add(orderCartItem)
                        printOrderCartItemListKitchen.add(orderCartItem)
                    }
                }
                // Each list prints inside its own try, so a cash failure is logged and does not
                // stop kitchen printing.
                if (printOrderCartItemListCash.size > 0) {
                    try {
                        // A cash type that matches none of the three names, such as the NO Printer
                        // marker, prints nothing even though the list was built.
                        when (AppData.printerTypeCash) {
                            "Ethernet Printer_Cash" -> {
                                val message = (runnable
                                    .restaurantDataService as RestaurantDataServiceImpl).data
                                // Ethernet printing uses the shared AppData.printerCash, and an
                                // unset printer and a failed connect both end in the same network
                                // error alert.
                                if (AppData.printerCash != null) {
                                    if (AppData.printerCash.connectCash()) {
                                        val printerService =
                                            PrinterServiceCash(
                                                AppData.printerCash
                                            )
                                        printerService
                                            .setCodePage(AppData.EthPrinterCodePageCash)
                                        printerService
                                            .printOrder(
                                                printOrderCartItemListCash, runnable
                                                    .orderSelected.id,
                                                runnable.orderSelected, message, pocketOrder, null,
                                                runnable.menuService, runnable.propertyService
                                            )
                                        if (AppData.printCutEnableCash) {
                                            printerService.cutPart()
                                        }
                                    } else {
                                        GuiUtil.showAlert(
                                            runnable
                                                .requireActivity(),
                                            LoginActivity.getStringResources().getString(
                                                R.string.Printer_Error_Network
                                            )
                                        )
                                    }
                                } else {
                                    GuiUtil.showAlert(
                                        runnable.requireActivity(),
                                        LoginActivity.getStringResources().getString(R.string.Printer_Error_Network)
                                    )
                                }
                            }
                            "Bluetooth Printer_Cash" -> {
                                val message = (runnable
                                    .restaurantDataService as RestaurantDataServiceImpl).data
                                val printer = BluetoothPrinter()
                                // The cash connection is reset before every Bluetooth print, and
                                // no connect result is checked, so a failure shows up only as an
                                // exception caught below.
                                BluetoothPrinter.resetAndInitConnectionCash()
                                printer.printOrderBluetoothPrinterCash(
                                    printOrderCartItemListCash, runnable.orderSelected.id,
                                    runnable.orderSelected, message, pocketOrder, null,
                                    runnable.menuService, runnable.propertyService
                                )
                                if (AppData.printCutEnableCash) {
                                    BluetoothPrinter.cutPartCash()
                                }
                            }
                            "USB Printer_Cash" -> {
                                val message = (runnable
                                    .restaurantDataService as RestaurantDataServiceImpl).data
                                // USB access goes through the system UsbManager of the fragment's
                                // activity, which must be attached.
                                val mUsbManager =
                                    runnable
                                        .requireActivity()
                                        .getSystemService(Context.USB_SERVICE) as UsbManager
                                val usbs = USBPrinter
                                    .getInstance(mUsbManager, runnable.requireActivity())
                                // A printer saved in shared preferences takes priority; the ids
                                // loaded from settings at the top of this branch are used for the
                                // search only when none is saved.
                                AppData.usbPrinterCash = UsbReceiverCash(0)
                                    .getFromSharedPreferences(runnable.getActivity())
                                // if no cash printer is saved, search for the device
                                if (AppData.usbPrinterCash == null) {
                                    AppData.usbPrinterCash = usbs.search_device(
                                        AppData.usbCashVendorId,
                                        AppData.usbCashProductId
                                    )
                                }
                                if (AppData.usbPrinterCash != null) {
                                    // The same getInstance call as usbs, and connectCash decides
                                    // between printing now and keeping the job.
                                    val printer = USBPrinter
                                        .getInstance(
                                            mUsbManager, runnable
                                                .requireActivity()
                                        )
                                    if (printer.connectCash()) {
                                        val printerService =
                                            PrinterServiceCash(
                                                printer
                                            )
                                        printerService
                                            .setCodePage(AppData.EthPrinterCodePageCash)
                                        printerService
                                            .printOrder(
                                                printOrderCartItemListCash, runnable
                                                    .orderSelected.id,
                                                runnable.orderSelected, message, pocketOrder, null,
                                                runnable.menuService, runnable.propertyService
                                            )
                                        if (AppData.printCutEnableCash) {
                                            printerService.cutPart()
                                        }
                                    } else {
                                        // A failed USB connect shows no alert and keeps the whole
                                        // print job in AppData.orderDataForPrint, whereas a device
                                        // that was not found shows the network alert.
                                        AppData.orderDataForPrint = OrderDataForPrint(
                                            printOrderCartItemListCash, runnable
                                                .orderSelected.id,
                                            runnable.orderSelected, message, pocketOrder, null,
                                            runnable.menuService, runnable.propertyService
                                        )
                                    }
                                } else {
                                    GuiUtil.showAlert(
                                        runnable.requireActivity(),
                                        LoginActivity.getStringResources().getString(
                                            R.string.Printer_Error_Network
                                        )
                                    )
                                }
                            }
                        }
                    } catch (ex: Throwable) {
                        logger.recordException(
                            "printOrder",
                            Util.getErrorMsg(ex), ex
                        )
                    }
                }
                if (printOrderCartItemListKitchen.size > 0) {
                    try {
                        // Kitchen types are matched by exact string against three names of their
                        // own, and any other value prints nothing.
                        if (AppData.printerTypeKitchen.equals("Ethernet Printer_Kitchen")) {
                            val message = (runnable
                                .restaurantDataService as RestaurantDataServiceImpl).data
                            // Follows the Ethernet cash pattern using AppData.printerKitchen and
                            // connectKitchen, and no pocket order is passed to kitchen printouts.
                            if (AppData.printerKitchen != null) {
                                if (AppData.printerKitchen
                                        .connectKitchen()
                                ) {
                                    val printerService =
                                        PrinterServiceKitchen(
                                            AppData.printerKitchen
                                        )
                                    printerService
                                        .setCodePage(AppData.EthPrinterCodePageKitchen)
                                    printerService
                                        .printOrder(
                                            printOrderCartItemListKitchen, runnable
                                                .orderSelected.id,
                                            runnable.orderSelected, message, null, runnable.menuService,
                                            runnable.propertyService
                                        )
                                    if (AppData.printCutEnableKitchen) {
                                        printerService.cutPart()
                                    }
                                } else {
                                    GuiUtil.showAlert(
                                        runnable
                                            .requireActivity(), LoginActivity.getStringResources().getString(
                                            R.string.Printer_Error_Network
                                        )
                                    )
                                }
                            } else {
                                GuiUtil.showAlert(
                                    runnable
                                        .requireActivity(), LoginActivity.getStringResources().getString(
                                        R.string.Printer_Error_Network
                                    )
                                )
                            }
                        } else if (AppData.printerTypeKitchen.equals("Bluetooth_Printer_Kitchen")) {
                            val message = (runnable
                                .restaurantDataService as RestaurantDataServiceImpl).data
                            val printer = BluetoothPrinter()
                            // Reset before each kitchen Bluetooth print, as on the cash side.
                            BluetoothPrinter.resetAndInitConnectionKitchen()
                            printer.printOrderBluetoothPrinterKitchen(
                                printOrderCartItemListKitchen, runnable
                                    .orderSelected.id,
                                runnable.orderSelected, message, null, runnable.menuService, runnable
                                    .propertyService
                            )
                        } else if (AppData.printerTypeKitchen.equals("USB Printer_Kitchen")) {
                            val message = (runnable
                                .restaurantDataService as RestaurantDataServiceImpl).data
                            val mUsbManager =
                                runnable
                                    .requireActivity()
                                    .getSystemService(Context.USB_SERVICE) as UsbManager
                            val usbs = USBPrinter
                                .getInstance(mUsbManager, runnable.requireActivity())
                            // The saved kitchen printer comes first, and otherwise the device is
                            // searched for by the kitchen ids.
                            AppData.usbPrinterKitchen = UsbRecieverKitchen(0)
                                .getFromSharedPreferences(runnable.getActivity())
                            if (AppData.usbPrinterKitchen == null) {
                                AppData.usbPrinterKitchen = usbs.search_device(
                                    AppData.usbKitchenVendorId,
                                    AppData.usbKitchenProductId
                                )
                            }
                            if (AppData.usbPrinterKitchen != null) {
                                val printer = USBPrinter
                                    .getInstance(
                                        mUsbManager, runnable
                                            .requireActivity()
                                    )
                                if (printer.connectKitchen()) {
                                    val printerService =
                                        PrinterServiceKitchen(
                                            printer
                                        )
                                    printerService
                                        .setCodePage(AppData.EthPrinterCodePageKitchen)
                                    printerService
                                        .printOrder(
                                            printOrderCartItemListKitchen, runnable
                                                .orderSelected.id,
                                            runnable.orderSelected, message, null, runnable.menuService,
                                            runnable.propertyService
                                        )
                                    if (AppData.printCutEnableKitchen) {
                                        printerService.cutPart()
                                    }
                                } else {
                                    // Writes the same AppData.orderDataForPrint field as the cash
                                    // USB branch, so when both connects fail in one run the
                                    // kitchen job is the one left there.
                                    AppData.orderDataForPrint =
                                        OrderDataForPrint(
                                            printOrderCartItemListKitchen, runnable
                                                .orderSelected.id,
                                            runnable.orderSelected, message, null, null,
                                            runnable.menuService,
                                            runnable.propertyService
                                        )
                                }
                            } else {
                                GuiUtil.showAlert(
                                    runnable
                                        .requireActivity(), LoginActivity.getStringResources().getString(
                                        R.string.Printer_Error_Network
                                    )
                                )
                            }
                        }
                    } catch (ex: Throwable) {
                        // Logged under the same "printOrder" tag as cash failures.
                        logger.recordException(
                            "printOrder",
                            Util.getErrorMsg(ex), ex
                        )
                    }
                }
            }
            // Runs after printing whether or not any printer was configured, tagged "online".
            val doublePrintChecker = DoublePrintChecker(runnable.requireActivity(), "online")
            doublePrintChecker.checkForDoublePrint()
        } else if (runnable is ScaleDialog) {
            // Builds the same text as ScaleDialog.onViewCreated: with a weight of "0.250" and a
            // price of 12.0, the weight line shows the formatted 0.250 KG and the price line the
            // formatted 3.0, added only when the price is above zero.
            var message = LoginActivity.getStringResources().getString(
                R.string.totalwieght
            ) + " :\n"
            message = message + Util.FormatDecimal(runnable.weight!!.toDouble()) + " KG "
            var messages = LoginActivity.getStringResources().getString(
                R.string.TotalPrice
            ) + " \n"
            messages = messages + Util.formatPriceWithCurrencySymbol(
                AppData.currentSelectedProductPrice * runnable.weight!!.toDouble()
            )
            if (AppData.currentSelectedProductPrice > 0.0) {
                message += "\n$messages"
            }
            runnable.mTime.text = message
        } else if (runnable is MenuManagementFragment) {
            Toast.makeText(
                runnable.requireActivity(),
                LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                Toast.LENGTH_LONG
            ).show()
        } else if (runnable is ReportDetailAdapter) {
            // Attaches the wrapped adapter to ReportFragment's shared list view, which must
            // already be set.
            ReportFragment.lstReport!!.adapter = runnable
        } else if (runnable is ChatActivity) {
            val binding = runnable.binding
            binding.messageEditText.setText("")
        } else if (runnable is CreateAccountActivity) {
            Toast.makeText(
                runnable,
                LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                Toast.LENGTH_LONG
            ).show()
        } else if (runnable is Runnable) {
            // Fallback for any other Runnable, reached only when none of the types above matched;
            // an object of any other type is ignored.
            runnable.run()
        }
        // The other branches of this switch (those of app classes or members not in the tree, and
        // those that reach grpc internals) stand in
        // ScaleDialogRunnableLibraryBranches.kt, which stays out of the build.
    }

}
