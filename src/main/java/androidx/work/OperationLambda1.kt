/*
 * Runs one deferred UI or printing action per instance, picking the branch from classId and
 * casting the five captured values to the types that branch expects. Branch 2 refreshes the setup
 * and store buttons of an addon detail view. Branch 3 finishes a kitchen report by opening a chat
 * screen or an email chooser. Every other classId prints a temporary quick order: it copies USB
 * vendor and product ids from settings into AppData, builds or loads the order, splits
 * AppData.ORDER_CART_ITEM_LIST into kitchen and cash lists, and sends one list to the Bluetooth,
 * Ethernet or USB printer that AppData names. Printer choice, connections and any parked print job
 * all live in shared AppData fields.
 */
package androidx.work

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.widget.Button
import android.widget.CheckBox
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.addons.AddonDiscoveryActivity
import com.fenmeria.activity.addons.AddonDiscoveryManager.AddonStatus
import com.fenmeria.activity.addons.AddonDiscoveryManager.AddonType
import com.fenmeria.activity.kitchen.KitchenReportDialog
import com.fenmeria.activity.kitchen.KitchenReportDialogCallback
import com.fenmeria.activity.quickorder.OrderCartItem
import com.fenmeria.activity.quickorder.OrderData
import com.fenmeria.activity.quickorder.QuickOrderInteractor
import com.fenmeria.chat.ChatActivity
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Meal
import com.fenmeria.model.Order
import com.fenmeria.model.OrderBuilder
import com.fenmeria.model.OrderDataForPrint
import com.fenmeria.model.PocketOrder
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import com.fenmeria.util.printer.BluetoothPrinter
import com.fenmeria.util.printer.PrinterServiceCash
import com.fenmeria.util.printer.PrinterServiceKitchen
import com.fenmeria.util.printer.USBPrinter
import com.fenmeria.util.printer.UsbReceiverCash
import com.fenmeria.util.printer.UsbRecieverKitchen
import java.util.Date
import java.util.LinkedList
import kotlin.ResultKt
import org.slf4j.Logger

// Runs one of several actions, chosen by classId, on the captured values. classIds 0 (work-runtime's traced
// operation) and 1 (Firestore's client start) are those libraries' private internals and stand in
// OperationLambda1LibraryBranches.kt, out of the build.
public class `OperationKt$$ExternalSyntheticLambda1`(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val classId: Int,
) : Runnable {

    /**
     * Builds a branch 3 instance and reorders the arguments so that message lands in second and
     * intent in third, the slots that run() casts them from. For example, (callback, intent, box,
     * "text", caseType) is stored as first=callback, second="text", third=intent, fourth=box,
     * fifth=caseType, with classId 3.
     */
    constructor(
        dialogCallback: KitchenReportDialogCallback,
        intent: Intent?,
        checkBox: CheckBox,
        message: String,
        caseType: IntArray,
    ) : this(dialogCallback, message, intent, checkBox, caseType, 3)

    /**
     * Each branch casts by position, so a value stored in the wrong slot for its classId throws
     * ClassCastException here rather than at construction.
     */
    public override fun run() {
        when (classId) {
            2 -> {
                val addonDiscoveryActivity = first as AddonDiscoveryActivity
                val type = second as AddonType
                val openSetupButton = third as Button
                val storeButton = fourth as Button
                val data = fifth as AddonStatus

                // The update goes ahead only while the same addon's detail view is still open, the
                // setup view is not showing, and the button is still attached to a parent. A run
                // that arrives after the user has moved on therefore leaves the screen alone.
                if (addonDiscoveryActivity.showingDetail && !addonDiscoveryActivity.showingSetup &&
                    addonDiscoveryActivity.currentDetailType == type && openSetupButton.parent != null) {
                    // The buttons are set up from the state carried in the captured AddonStatus,
                    // not from a fresh lookup.
                    addonDiscoveryActivity.configureDetailActions(
                        openSetupButton,
                        storeButton,
                        type,
                        data.state
                    )
                }
            }
            3 -> {
                val dialogCallback = first as KitchenReportDialogCallback
                val subject = second as String
                val sendEmailIntent = third as Intent?
                val chkBoxAppOnline = fourth as CheckBox
                // A single-slot holder; only element 0 is read, and the value 1 sends isOneri=true
                // to the chat screen.
                val caseSorunOneriType = fifth as IntArray

                val kitchenReportDialog = dialogCallback.outer
                val isOnline = chkBoxAppOnline.isChecked
                val caseType = caseSorunOneriType[0]

                val activity = kitchenReportDialog.activity

                // The progress dialog is closed first, so it goes away even when there is no
                // intent and nothing else happens.
                val progressDialog = kitchenReportDialog.progressDialog
                if (progressDialog != null) {
                    progressDialog.dismiss()
                }

                // A null intent ends this branch right after the dialog is dismissed.
                if (sendEmailIntent != null) {
                    try {
                        // The online checkbox chooses the path: when checked, the report goes to
                        // the in-app chat with the message as an extra; when unchecked, the email
                        // intent goes through a chooser.
                        if (isOnline) {
                            run {
                                val chatIntent = Intent(
                                    activity!!.applicationContext,
                                    ChatActivity::class.java
                                )
                                chatIntent.putExtra("sorunOneriMsg", subject)
                                chatIntent.putExtra("isOneri", caseType == 1)

                                // The isChatScreen setting is written as "NO" before the chat
                                // activity starts.
                                kitchenReportDialog.settingsService.insertOrUpdate("isChatScreen", "NO")

                                activity.startActivity(chatIntent)
                            }
                        } else {
                            // The chooser gets an empty title; if no app can handle the email
                            // intent, ActivityNotFoundException is thrown and caught below.
                            activity.startActivity(
                                Intent.createChooser(
                                  sendEmailIntent,
                                    ""
                                )
                            )
                        }
                    } catch (e: ActivityNotFoundException) {

                        // The fallback is posted to the UI thread, and only the exception message
                        // is logged.
                        activity!!.runOnUiThread(`ListenableFutureKt$$ExternalSyntheticLambda1`(kitchenReportDialog, 28))
                        KitchenReportDialog.log.error(e.message)
                    }
                }
            }
            else -> {
                // Every classId other than 2 and 3 lands here, so the captured values must be in
                // the quick order layout: interactor, orderData, print type code, activity, and an
                // optional pocket order.
                var interactor = first as QuickOrderInteractor
                var orderData = second as OrderData
                var printOrderType = third as Int
                var activity = fourth as Activity
                var selectedPocketOrder = fifth as PocketOrder?

                var order: Order

                val logger: LoggerUtil = QuickOrderInteractor.logger
                val log: Logger = interactor.log

                // The four USB ids are copied from settings into AppData before any printing,
                // because the USB branches below search for a device by these AppData values. A
                // missing key leaves the previous AppData value in place.
                if (interactor.settingsService.getValue("usbCashProductId") != null) {
                    AppData.usbCashProductId = interactor.settingsService.getValue("usbCashProductId").toInt()
                }
                if (interactor.settingsService.getValue("usbCashVendorId") != null) {
                    AppData.usbCashVendorId = interactor.settingsService.getValue("usbCashVendorId").toInt()
                }
                if (interactor.settingsService.getValue("usbKitchenVendorId") != null) {
                    AppData.usbKitchenVendorId =
                        interactor.settingsService.getValue("usbKitchenVendorId").toInt()
                }
                if (interactor.settingsService.getValue("usbKitchenProductId") != null) {
                    AppData.usbKitchenProductId =
                        interactor.settingsService.getValue("usbKitchenProductId").toInt()
                }
                // Nothing is printed unless the cash or kitchen printer type equals one of these
                // six strings, though the USB ids above are still copied. The strings must match
                // the when labels below exactly; the kitchen Bluetooth label, for example, is
                // "Bluetooth_Printer_Kitchen" in both places.
                if (AppData.printerTypeCash == "Ethernet Printer_Cash" || AppData.printerTypeKitchen == "Ethernet Printer_Kitchen"
                    || AppData.printerTypeCash == "Bluetooth Printer_Cash" || AppData.printerTypeKitchen == "Bluetooth_Printer_Kitchen"
                    || AppData.printerTypeCash == "USB Printer_Cash" || AppData.printerTypeKitchen == "USB Printer_Kitchen") {

                    // Scales the discount in place on the shared orderData, so 2.5 becomes 250.0,
                    // and any later reader of this object sees the scaled amount.
                    if (orderData.discount != null) {
                        orderData.discount.amount = orderData.discount.amount * 100.0
                    }

                    log?.info("QuickOrder -> printTempOrder -> id: " + orderData.updatedOrderId)

                    // A temporary order id; replaced by the stored order when one is being updated
                    var id = -1L;


                    // The total comes from AppData amounts scaled by 100. For example, price 20.0,
                    // discount 2.5 and tax 1.0 give (20.0 - 2.5 + 1.0) * 100 = 1850.0.
                    order = OrderBuilder().id(id).created(Date()).orderNote(orderData.note).orderType(AppData.orderType)
                        .discount(orderData.discount).tax(orderData.tax).totalAmount((AppData.price - AppData.discountAmount + AppData.taxAmount) * 100.0).build()
                    // When an existing order is being updated, the stored order replaces the one
                    // built above, including its id and totals. A load failure is logged and
                    // rethrown as RuntimeException outside the print try blocks, so it escapes
                    // run().
                    if (orderData.updatedOrderId != -1L) {
                        try {
                            order = interactor.orderService.getOrder(orderData.updatedOrderId)
                        } catch (e: Throwable) {
                            log?.error("QuickOrder -> printTempOrder ERROR -> id: " + orderData.updatedOrderId + Util.getErrorMsg(e))
                            throw RuntimeException(e)
                        }

                    }




                    // Both lists are filled in a single pass over the cart, and an item may go
                    // into both, one, or (for a meal with an unlisted printerSelection) neither.
                    var orderedCartItemListForKitchen = LinkedList<OrderCartItem?>()
                    var orderedCartItemListForCash = LinkedList<OrderCartItem?>()
                    for (orderCartItem in AppData.ORDER_CART_ITEM_LIST) {
                        // With this flag on, every meal also goes on the cash receipt and reaches
                        // the kitchen only when printerSelection is 2 or 3. A meal with selection
                        // 1 is therefore cash only, and selection 2 is cash and kitchen.
                        if (AppData.showNonPrinterProductInfoOnReceipt)
                        {
                            if (Constants.productType.isMEAL(orderCartItem.orderProduct.type))
                            {
                                orderedCartItemListForCash.add(orderCartItem);
                                val mealObjectForKitchen = orderCartItem.orderProduct.`object` as Meal;
                                if (mealObjectForKitchen.printerSelection == 2 || mealObjectForKitchen.printerSelection == 3) {
                                    orderedCartItemListForKitchen.add(orderCartItem);
                                }
                            }
                            else
                            {
                                orderedCartItemListForCash.add(orderCartItem);
                                orderedCartItemListForKitchen.add(orderCartItem);
                            }
                        }
                        else
                        {
                            // With the flag off, printerSelection alone routes a meal: 1 is cash
                            // only, 2 is kitchen only, 3 is both, and any other value drops the
                            // meal from both lists. Non-meal items always go to both lists.
                            if (Constants.productType.isMEAL(orderCartItem.orderProduct.type))
                            {
                                val mealObjectForKitchen = orderCartItem.orderProduct.`object` as Meal
                                if (mealObjectForKitchen.printerSelection == 1) {
                                    orderedCartItemListForCash.add(orderCartItem);
                                } else if (mealObjectForKitchen.printerSelection == 2) {
                                    orderedCartItemListForKitchen.add(orderCartItem);
                                } else if (mealObjectForKitchen.printerSelection == 3) {
                                    orderedCartItemListForCash.add(orderCartItem);
                                    orderedCartItemListForKitchen.add(orderCartItem);
                                }
                            }
                            else
                            {
                                orderedCartItemListForCash.add(orderCartItem);
                                orderedCartItemListForKitchen.add(orderCartItem);
                            }
                        }

                    }


                    // The kitchen list prints only when it is non-empty and printOrderType equals
                    // the kitchen code; an empty list skips printing silently.
                    if (orderedCartItemListForKitchen.size > 0 && printOrderType == Constants.PrinterType.KITCHEN.code) {
                        try {
                            when (AppData.printerTypeKitchen) {
                                "Bluetooth_Printer_Kitchen" -> {
                                    // Restaurant data is fetched inside the try, so a failure
                                    // there is caught below and reported like a printer error.
                                    val restaurantData = interactor.restaurantDataService.getData()
                                    val bluetoothPrinterForKitchen = BluetoothPrinter()
                                    // The kitchen Bluetooth connection is reset and initialised
                                    // before every print, and the paper is cut only when
                                    // AppData.printCutEnableKitchen is set.
                                    BluetoothPrinter.resetAndInitConnectionKitchen()
                                    bluetoothPrinterForKitchen.printOrderBluetoothPrinterKitchen(
                                        orderedCartItemListForKitchen, order.getId(),
                                        order,
                                        restaurantData,
                                        null,
                                        interactor.menuService,
                                        interactor.propertyService
                                    )
                                    if (AppData.printCutEnableKitchen) {
                                        BluetoothPrinter.cutPartKitchen()
                                    }
                                }
                                "Ethernet Printer_Kitchen" -> {
                                    val restaurantData = interactor.restaurantDataService.getData()
                                    // A missing Ethernet printer and a failed connection both end
                                    // in the same network error alert, and nothing is printed.
                                    if (AppData.printerKitchen != null) {
                                        if (AppData.printerKitchen.connectKitchen()) {
                                            val printerServiceKitchen = PrinterServiceKitchen(
                                              AppData.printerKitchen
                                            )
                                            // The code page is set before printOrder, so the
                                            // receipt text uses the configured kitchen encoding.
                                            printerServiceKitchen.setCodePage(AppData.EthPrinterCodePageKitchen)
                                            printerServiceKitchen.printOrder(
                                                orderedCartItemListForKitchen, order.getId(),
                                                order, restaurantData, null, interactor.menuService,
                                                interactor.propertyService
                                            )
                                            if (AppData.printCutEnableKitchen) {
                                                printerServiceKitchen.cutPart()
                                            }
                                        } else {
                                            GuiUtil.showAlert(
                                                activity,
                                                LoginActivity.getStringResources()
                                                    .getString(R.string.Printer_Error_Network)
                                            )
                                        }
                                    } else {
                                        GuiUtil.showAlert(
                                            activity,
                                            LoginActivity.getStringResources()
                                                .getString(R.string.Printer_Error_Network)
                                        )
                                    }
                                }
                                "USB Printer_Kitchen" -> {
                                    val restaurantData = interactor.restaurantDataService.getData()
                                    val usbManager = activity.getSystemService(Context.USB_SERVICE) as UsbManager
                                    val usbPrinterForKitchen: USBPrinter = USBPrinter(usbManager, activity)
                                    // The kitchen USB device is first restored from shared
                                    // preferences; only if that yields null is it searched by the
                                    // vendor and product ids loaded at the top.
                                    AppData.usbPrinterKitchen = UsbRecieverKitchen(0).getFromSharedPreferences(activity)
                                    if (AppData.usbPrinterKitchen == null) {
                                        AppData.usbPrinterKitchen = usbPrinterForKitchen.search_device(AppData.usbKitchenVendorId, AppData.usbKitchenProductId)
                                    }
                                    if (AppData.usbPrinterKitchen != null) {
                                        // Connecting uses a new USBPrinter, separate from the one
                                        // used for the device search above.
                                        val usbPrinter = USBPrinter(
                                            usbManager, activity
                                        )
                                        if (usbPrinter.connectKitchen()) {
                                            val printerServiceKitchen = PrinterServiceKitchen(
                                                usbPrinter
                                            )
                                            printerServiceKitchen.setCodePage(AppData.EthPrinterCodePageKitchen)
                                            printerServiceKitchen.printOrder(
                                                orderedCartItemListForKitchen, order.getId(),
                                                order, restaurantData, null, interactor.menuService,
                                                interactor.propertyService
                                            )
                                            if (AppData.printCutEnableKitchen) {
                                                printerServiceKitchen.cutPart()
                                            }
                                        } else {
                                            // When the USB connection fails, the whole print job
                                            // is stored in AppData.orderDataForPrint instead of
                                            // being printed, and no alert is shown.
                                            AppData.orderDataForPrint =
                                                OrderDataForPrint(
                                                    orderedCartItemListForKitchen, order.getId(), order,
                                                    restaurantData, null, interactor.menuService,
                                                    interactor.propertyService
                                                )
                                        }
                                    } else {
                                        GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.Printer_Error_Network))
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                           // Any failure in the kitchen path is recorded under "printTempOrder"
                           // and then shown to the user as a network error alert.
                           logger.recordException("printTempOrder",Util.getErrorMsg(e),e)
                           GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.Printer_Error_Network))
                        }
                    }

                    // Mirrors the kitchen path for the cash list, with two differences: it
                    // requires the cash code, and it passes selectedPocketOrder to the printer,
                    // which may be null.
                    if (orderedCartItemListForCash.size > 0 && printOrderType == Constants.PrinterType.CASH.code) {
                        try {
                            when (AppData.printerTypeCash) {
                                "Bluetooth Printer_Cash" -> {
                                    val restaurantData =
                                        interactor.restaurantDataService.getData()
                                    val bluetoothPrinterKitchen =
                                        BluetoothPrinter()
                                    BluetoothPrinter.resetAndInitConnectionCash()
                                    bluetoothPrinterKitchen.printOrderBluetoothPrinterCash(
                                        orderedCartItemListForCash, order.getId(),
                                        order, restaurantData, selectedPocketOrder, null,
                                        interactor?.menuService, interactor?.propertyService
                                    )
                                    if (AppData.printCutEnableCash) {
                                        BluetoothPrinter.cutPartCash()
                                    }
                                }
                                "Ethernet Printer_Cash" -> {
                                    val restaurantData =
                                        interactor.restaurantDataService.getData()
                                    // The order is logged before the Ethernet connection is tried,
                                    // so it appears in the log even when printing fails.
                                    log?.info("printedCashQuickOrder order :" + order.toString())
                                    if (AppData.printerCash != null) {
                                        if (AppData.printerCash.connectCash()) {
                                            val printerServiceCash =
                                                PrinterServiceCash(
                                                    AppData.printerCash
                                                )
                                            printerServiceCash.setCodePage(AppData.EthPrinterCodePageCash)
                                            printerServiceCash.printOrder(
                                                orderedCartItemListForCash, order.getId(),
                                                order, restaurantData, selectedPocketOrder, null,
                                                interactor.menuService, interactor.propertyService
                                            )
                                            if (AppData.printCutEnableCash) {
                                                printerServiceCash.cutPart()
                                            }
                                        } else {
                                            GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.Printer_Error_Network))
                                        }
                                    } else {
                                        GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.Printer_Error_Network))
                                    }
                                }
                                "USB Printer_Cash" -> {
                                    val restaurantData =
                                        interactor.restaurantDataService.getData()
                                    val usbManager =
                                        activity.getSystemService(Context.USB_SERVICE) as UsbManager
                                    val usbPrinterForCash =
                                        USBPrinter(usbManager, activity)


                                    // Uses the same lookup order as the kitchen USB path: shared
                                    // preferences first, then a search by the cash vendor and
                                    // product ids.
                                    AppData.usbPrinterCash = UsbReceiverCash(0).getFromSharedPreferences(activity)
                                    if (AppData.usbPrinterCash == null) {
                                        AppData.usbPrinterCash = usbPrinterForCash.search_device(AppData.usbCashVendorId,
                                            AppData.usbCashProductId
                                        )
                                    }
                                    if (AppData.usbPrinterCash != null) {
                                        val usbPrinter = USBPrinter(
                                            usbManager, activity
                                        )
                                        if (usbPrinter.connectCash()) {
                                            val printerServiceCash = PrinterServiceCash(
                                                usbPrinter
                                            )
                                            printerServiceCash.setCodePage(AppData.EthPrinterCodePageCash)
                                            printerServiceCash.printOrder(
                                                orderedCartItemListForCash, order.getId(),
                                                order, restaurantData, selectedPocketOrder,
                                                null, interactor.menuService, interactor.propertyService
                                            )
                                            if (AppData.printCutEnableCash) {
                                                printerServiceCash.cutPart()
                                            }
                                        } else {
                                            // A failed cash USB connection stores the job,
                                            // including the pocket order, in the same
                                            // AppData.orderDataForPrint slot that the kitchen path
                                            // uses.
                                            AppData.orderDataForPrint =
                                                OrderDataForPrint(
                                                    orderedCartItemListForCash, order.getId(), order,
                                                    restaurantData, selectedPocketOrder, null,
                                                    interactor.menuService, interactor.propertyService
                                                )
                                        }
                                    } else {
                                        GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.Printer_Error_Network))
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                          // Unlike the kitchen path, a cash print failure is only recorded; the
                          // user sees no alert.
                          logger.recordException("printTempOrder",Util.getErrorMsg(e),e)
                        }
                    }

                }


            }
        }


    }


}
