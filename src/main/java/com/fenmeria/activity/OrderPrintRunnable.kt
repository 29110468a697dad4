/*
 * Prints the cart items of one order on the cash (receipt) printer, the kitchen printer, or both,
 * from a Runnable. `run` first splits `AppData.ORDER_CART_ITEM_LIST_FOR_PRINT` into a cash list
 * and a kitchen list using each meal's printer selection. It then works out which user history the
 * order belongs to and looks up that user's printer selection for each destination. Finally it
 * sends each list to the Ethernet, Bluetooth or USB printer named by `AppData.printerTypeCash` or
 * `AppData.printerTypeKitchen`. Shared state lives in `AppData`: printer handles, code pages, cut
 * flags, the USB device slots and `orderDataForPrint`, which receives a USB job when the
 * connection fails. Both activity types follow the same sequence, each reading its own services
 * and logger.
 */
package com.fenmeria.activity

import android.content.Context
import android.hardware.usb.UsbManager

import com.bupos.R
import com.fenmeria.activity.quickorder.OrderCartItem
import com.fenmeria.model.AppData
import com.fenmeria.model.Meal
import com.fenmeria.model.Order
import com.fenmeria.model.OrderDataForPrint
import com.fenmeria.model.ReposException
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PrinterSelectionServiceImpl
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.DeviceUtils
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.Util
import com.fenmeria.util.printer.BluetoothPrinter
import com.fenmeria.util.printer.PrinterServiceCash
import com.fenmeria.util.printer.PrinterServiceKitchen
import com.fenmeria.util.printer.USBPrinter
import com.fenmeria.util.printer.UsbReceiverCash
import com.fenmeria.util.printer.UsbRecieverKitchen

import java.util.ArrayList
import java.util.LinkedList

/**
 * Carries everything one print pass needs. `order` supplies the ids used for history and table
 * lookups, and `printCash` and `printKitchen` turn each destination on or off. `classId` picks
 * which concrete activity `activity` is cast to: 0 means CashierUserActivity and any other value
 * means ServiceUserActivity. The items themselves are read from
 * `AppData.ORDER_CART_ITEM_LIST_FOR_PRINT`, not from `order`, so the caller must fill that list
 * before this runs.
 */
class OrderPrintRunnable(
    val activity: IdleStateCheckFragmentAppCompactActivity,
    val order: Order,
    val printCash: Boolean,
    val printKitchen: Boolean,
    val classId: Int
) : Runnable {

    /**
     * Performs the whole print pass synchronously in one call. Apart from the activity's logger
     * and the alerts it shows, it returns no result. Failures inside each destination's printing
     * block are caught and recorded, so a cash printer failure does not stop the kitchen attempt.
     * Errors raised before those blocks do escape `run`, for example a failing activity cast or an
     * exception from the item split or device id.
     */
    override fun run() {
        // Both arms run the same sequence of split, history lookup, cash print, then kitchen
        // print. They differ only in the activity type they cast to and the logger they use.
        when (classId) {
            0 -> {
                      // The cast is outside any try block, so a classId of 0 with an activity of
                      // another type throws ClassCastException out of `run`.
                      val activity = activity as CashierUserActivity
                      // The logger's `recordException` is called for any Throwable caught during
                      // cash or kitchen printing. ReposException from the history lookup goes to
                      // `CashierUserActivity.log` instead.
                      val logger = CashierUserActivity.logger
                      // Nothing is printed only when both settings read their "NO Printer" value.
                      // If just one destination has no printer, the pass continues, and that
                      // destination falls through every printer-type branch without printing.
                      if (!(AppData.printerTypeCash == "NO Printer_Cash" && AppData.printerTypeKitchen == "NO Printer_Kitchen")) {
                          // Both lists hold references to the same OrderCartItem objects, so one
                          // item can appear in both lists.
                          val kitchenItems = LinkedList<OrderCartItem>()
                          val cashItems = LinkedList<OrderCartItem>()
                          // Routing of a type 1 item depends on its meal's `printerSelection`.
                          // When `showNonPrinterProductInfoOnReceipt` is true, 1 goes to cash
                          // only, 2 and 3 go to both lists, and any other value goes to cash only.
                          // When it is false, 1 goes to cash, 2 to kitchen, 3 to both, and any
                          // other value to neither list. Items of any other type always go to both
                          // lists.
                          for (item in AppData.ORDER_CART_ITEM_LIST_FOR_PRINT) {
                              // With this flag on, every type 1 item reaches the cash list, so the
                              // receipt can list meals whose selection is kitchen only (2).
                              if (AppData.showNonPrinterProductInfoOnReceipt) {
                                  if (item.orderProduct.type == 1) {
                                      cashItems.add(item)
                                      // Type 1 is treated as a meal. The unchecked cast throws if
                                      // `object` holds something else, and this happens outside
                                      // the later try blocks.
                                      val meal = item.orderProduct.`object` as Meal
                                      // Example: a meal with `printerSelection` 2 lands in both
                                      // lists here, whereas with the flag off it would go to the
                                      // kitchen list alone.
                                      if (meal.printerSelection == 2 || meal.printerSelection == 3) {
                                          kitchenItems.add(item)
                                      }
                                  } else {
                                      // Items that are not type 1 carry no printer selection to
                                      // consult, so they are sent to both destinations under
                                      // either flag setting.
                                      cashItems.add(item)
                                      kitchenItems.add(item)
                                  }
                              } else {
                                  // Strict routing: each meal goes only where its selection
                                  // points. A value outside 1..3 leaves the item out of both
                                  // lists, and neither printer prints it.
                                  if (item.orderProduct.type == 1) {
                                      val meal = item.orderProduct.`object` as Meal
                                      if (meal.printerSelection == 1) {
                                          cashItems.add(item)
                                      } else if (meal.printerSelection == 2) {
                                          kitchenItems.add(item)
                                      } else if (meal.printerSelection == 3) {
                                          cashItems.add(item)
                                          kitchenItems.add(item)
                                      }
                                  } else {
                                      // Same as the other flag setting: items that are not meals
                                      // are printed on both the receipt and the kitchen ticket.
                                      cashItems.add(item)
                                      kitchenItems.add(item)
                                  }
                              }
                          }
                          // This id is compared with `connectedDeviceId` in a printer selection.
                          // Direct printing happens only on the device recorded in that selection,
                          // except for online cash orders.
                          val deviceId = DeviceUtils(activity).generateUniqueID()
                          // Becomes true only for the two "Online Cahs" markers. It lets cash
                          // printing skip the selected-type and device-id check further down.
                          var onlineOrder = false
                          // This is the fallback history id. If the lookup below throws
                          // ReposException before reassigning it, `order.userHistoryId` is used to
                          // find the printer selection.
                          var usetHistoryId = order.userHistoryId
                          // Stays null for online orders. A null list also keeps `askBill` at 0,
                          // so online orders never suppress the kitchen ticket.
                          var editHistoryList: ArrayList<*>? = null
                          try {
                              // `localIPAddress` doubles as an origin marker here. These three
                              // exact strings mark online orders, and any other value is treated
                              // as a locally edited order with edit history.
                              if (order.localIPAddress == "Online Cahs Table order" || order.localIPAddress == "Online Cahs Paket order" || order.localIPAddress == "Online order") {
                                  // For online orders the history id is the highest user history
                                  // id of the currently logged-in `AppData.user`, not the one
                                  // stored on the order.
                                  usetHistoryId = (activity.userService as UserServiceImpl).getMaxUserHistroyId(
                                      AppData.user.id
                                  )
                                  // "Online order" still counts as an online source for the
                                  // history id, but keeps `onlineOrder` false. Its cash print
                                  // therefore still requires a matching direct-printer selection
                                  // and device id.
                                  onlineOrder = order.localIPAddress != "Online order"
                              } else {
                                  // Local orders take the history from their edit list. The last
                                  // entry is treated as the latest edit, and both the history id
                                  // and the ask-bill check read it.
                                  editHistoryList =
                                      (activity.orderService as OrderServiceImpl).getOrderEditHistoryList(
                                          order
                                      )
                                  // Example: if the edit list ends with an entry whose
                                  // userHistoryId is 17, the printer selection is looked up for
                                  // the user of history 17.
                                  usetHistoryId =
                                      (editHistoryList[editHistoryList.size - 1] as Order.EditHistory).userHistoryId
                              }
                          } catch (e: ReposException) {
                              // Only ReposException is caught here. After it, printing still
                              // proceeds with whatever history id and edit list had been assigned
                              // up to that point.
                              CashierUserActivity.log.error(
                                  "ServiceUserActivity directPrintError  " + e.message
                              )
                          }
                          // Example: if the last edit entry's detailCode equals
                          // `OrderDetailCode.ASK_BILL.code`, askBill becomes 1 and the kitchen
                          // block below is skipped, while the cash block may still print.
                          var askBill = 0
                          // The emptiness check covers only this ask-bill read. The history-id
                          // read above already indexed the last entry.
                          if (editHistoryList != null && !editHistoryList.isEmpty()) {
                              askBill =
                                  if ((editHistoryList[editHistoryList.size - 1] as Order.EditHistory).detailCode == com.fenmeria.model.Constants.OrderDetailCode.ASK_BILL.code) 1 else 0
                          }

                          // An empty cash list skips this block entirely: no printer lookup,
                          // connection or alert happens.
                          if (cashItems.size > 0 && printCash) {
                              try {
                                  // The selection is per user and printer type. The user comes
                                  // from resolving `usetHistoryId` to a user history and reading
                                  // its `userId`. An exception anywhere in this lookup is caught
                                  // by the Throwable handler below.
                                  val printerSelectionCash = (activity.printerSelectionService as PrinterSelectionServiceImpl).getSelectionByUserIdAndType(
                                      com.fenmeria.model.Constants.PrinterType.CASH.code,(
                                      activity.userService as UserServiceImpl).getUserHistoryWithHID(
                                          usetHistoryId
                                      ).userId
                                  )
                                  // With no stored selection for this user and the CASH type,
                                  // nothing is printed and no alert is shown.
                                  if (printerSelectionCash != null) {
                                      // Online cash table and package orders skip the direct printer device check
                                      if (!onlineOrder) {
                                          // Two conditions must both hold: the user chose the
                                          // direct cash printer, and that choice was made on this
                                          // device. If either fails, the cash print is silently
                                          // skipped.
                                          if (printerSelectionCash.selectedPrinterType == "Direct Printer_Cash" && printerSelectionCash.connectedDeviceId == deviceId) {
                                              // `AppData.printerTypeCash` picks the transport. A
                                              // value matching none of the three branches prints
                                              // nothing and shows no alert.
                                              if (AppData.printerTypeCash == "Ethernet Printer_Cash") {
                                                  // Restaurant data and the table history for
                                                  // `order.tableHistoryId` are loaded before
                                                  // connecting. The receipt layout needs both, and
                                                  // either lookup can throw into the Throwable
                                                  // handler.
                                                  val rd = (activity.restaurantDataService as RestaurantDataServiceImpl).data
                                                  val mth =
                                                      (activity.tableService as TableServiceImpl).getTableHistoryWithHID(
                                                          order.tableHistoryId
                                                      )
                                                  // The Ethernet handle is shared through `AppData`.
                                                  // When it is missing, the user sees the same
                                                  // network-error alert as for a failed connection.
                                                  if (AppData.printerCash != null) {
                                                      // A connection must succeed before a
                                                      // PrinterServiceCash is built on the handle. A false
                                                      // return leads to the alert rather than an
                                                      // exception.
                                                      if (AppData.printerCash.connectCash()) {
                                                          PrinterServiceCash(AppData.printerCash).apply {
                                                              // The code page is set before `printOrder`, so the
                                                              // receipt text is encoded with
                                                              // `AppData.EthPrinterCodePageCash` from its first
                                                              // line.
                                                              setCodePage(AppData.EthPrinterCodePageCash)
                                                              // Every cash `printOrder` call in this class passes
                                                              // null as its fifth argument and the table history
                                                              // as its sixth.
                                                              printOrder(cashItems,order.id,order,rd,null,mth,activity.menuService,activity.propertyService)
                                                              // The cloud helper is updated only after
                                                              // `printOrder` returns. If printing throws, this
                                                              // call is skipped and the Throwable handler records
                                                              // the error.
                                                              activity.printerSelectionCloudHelper.setCash(activity)
                                                              // The cut command is sent last, only when
                                                              // `printCutEnableCash` is set, so the paper is cut
                                                              // below the finished receipt.
                                                              if (AppData.printCutEnableCash) {
                                                                  cutPart()
                                                              }
                                                          }

                                                      } else {
                                                          // The message text comes from LoginActivity's string
                                                          // resources under `Printer_Error_Network`. The same
                                                          // message is used for both the missing handle and
                                                          // the failed connection.
                                                          GuiUtil.showAlert(
                                                              activity,
                                                              LoginActivity.getStringResources().getString(
                                                                  R.string.Printer_Error_Network
                                                              )
                                                          )
                                                      }
                                                  } else {
                                                      GuiUtil.showAlert(
                                                          activity,
                                                          LoginActivity.getStringResources().getString(
                                                              R.string.Printer_Error_Network
                                                          )
                                                      )
                                                  }
                                              } else if (AppData.printerTypeCash == "Bluetooth Printer_Cash") {
                                                  // The Bluetooth path does no separate connection
                                                  // check: the connection is reset and printing starts
                                                  // at once. Any failure surfaces as a Throwable
                                                  // caught by the handler below.
                                                  val rd = (activity.restaurantDataService as RestaurantDataServiceImpl).data
                                                  val mth =
                                                      (activity.tableService as TableServiceImpl).getTableHistoryWithHID(
                                                          order.tableHistoryId
                                                      )
                                                  // Printing goes through a fresh BluetoothPrinter
                                                  // instance, while the connection reset and the cut
                                                  // are static calls on the class.
                                                  val bta = BluetoothPrinter()
                                                  // The cash connection is reset and re-initialised
                                                  // before each print, so a stale connection from an
                                                  // earlier job is not reused.
                                                  BluetoothPrinter.resetAndInitConnectionCash()
                                                  // The Bluetooth cash print receives the same item
                                                  // list and order data as the Ethernet path,
                                                  // including the null fifth argument.
                                                  bta.printOrderBluetoothPrinterCash(cashItems,order.id,order,rd,null,mth,activity.menuService,activity.propertyService)
                                                  activity.printerSelectionCloudHelper.setCash(activity)
                                                  // The cut is a static call on BluetoothPrinter and
                                                  // is made only when `printCutEnableCash` is on.
                                                  if (AppData.printCutEnableCash) {
                                                      BluetoothPrinter.cutPartCash()
                                                  }
                                              } else if (AppData.printerTypeCash == "USB Printer_Cash") {
                                                  // The USB path first resolves a device into
                                                  // `AppData.usbPrinterCash`, then connects through a
                                                  // USBPrinter instance obtained from the system
                                                  // UsbManager.
                                                  val rd = (activity.restaurantDataService as RestaurantDataServiceImpl).data
                                                  val mth =
                                                      (activity.tableService as TableServiceImpl).getTableHistoryWithHID(
                                                          order.tableHistoryId
                                                      )
                                                  val usbManager =
                                                      activity.getSystemService(Context.USB_SERVICE) as UsbManager
                                                  val usbPrinter =
                                                      USBPrinter.getInstance(usbManager, activity)
                                                  // The device remembered in shared preferences is
                                                  // tried first. The result overwrites
                                                  // `AppData.usbPrinterCash` on every run, so a stale
                                                  // value from an earlier pass is never reused
                                                  // directly.
                                                  AppData.usbPrinterCash =
                                                      UsbReceiverCash(0).getFromSharedPreferences(activity)
                                                  // If nothing was saved, the device is searched for
                                                  // by the configured cash vendor and product ids. A
                                                  // null result leads to the network-error alert
                                                  // below.
                                                  if (AppData.usbPrinterCash == null) AppData.usbPrinterCash =
                                                      usbPrinter.search_device(
                                                          AppData.usbCashVendorId,
                                                          AppData.usbCashProductId
                                                      )
                                                  if (AppData.usbPrinterCash != null) {
                                                      // A second `getInstance` call supplies the printer
                                                      // used for connecting and printing. It is given the
                                                      // same manager and activity as the first one.
                                                      val usbshowPrinter =
                                                          USBPrinter.getInstance(usbManager, activity)
                                                      // When the USB connection fails, no alert is shown.
                                                      // The job is parked in `AppData.orderDataForPrint`
                                                      // instead.
                                                      if (usbshowPrinter.connectCash()) {
                                                          // Same order of steps as the Ethernet path: set the
                                                          // code page, print, notify the cloud helper, then
                                                          // cut if enabled.
                                                          PrinterServiceCash(usbshowPrinter).apply {
                                                              setCodePage(AppData.EthPrinterCodePageCash)
                                                              printOrder(cashItems,order.id,order,rd,null,mth,activity.menuService,activity.propertyService)
                                                              activity.printerSelectionCloudHelper.setCash(activity)
                                                              if (AppData.printCutEnableCash) {
                                                                  cutPart()
                                                              }
                                                          }
                                                      } else {
                                                          // The arguments mirror the `printOrder` call above,
                                                          // so the parked job holds everything needed to print
                                                          // later. Nothing in this class reads it back.
                                                          AppData.orderDataForPrint = OrderDataForPrint(
                                                              cashItems,
                                                              order.id,
                                                              order,
                                                              rd,
                                                              null,
                                                              mth,
                                                              activity.menuService,
                                                              activity.propertyService
                                                          )
                                                      }
                                                  } else {
                                                      // Reached when neither shared preferences nor the
                                                      // vendor/product search produced a USB device.
                                                      GuiUtil.showAlert(
                                                          activity,
                                                          LoginActivity.getStringResources().getString(
                                                              R.string.Printer_Error_Network
                                                          )
                                                      )
                                                  }
                                              }
                                          }
                                      } else {
                                          // Online cash table and package orders come here. The
                                          // printer is chosen from `AppData.printerTypeCash`
                                          // alone, with no selected-type or device-id check, so
                                          // whichever device runs this prints the receipt.
                                          if (AppData.printerTypeCash == "Ethernet Printer_Cash") {
                                              val rd = (activity.restaurantDataService as RestaurantDataServiceImpl).data
                                              val mth =
                                                  (activity.tableService as TableServiceImpl).getTableHistoryWithHID(
                                                      order.tableHistoryId
                                                  )
                                              if (AppData.printerCash != null) {
                                                  if (AppData.printerCash.connectCash()) {

                                                      // Same sequence as the direct Ethernet path: the
                                                      // code page is set before printing, the cloud helper
                                                      // is notified after printing, and the cut is last.
                                                      PrinterServiceCash(AppData.printerCash).apply {
                                                          setCodePage(AppData.EthPrinterCodePageCash)
                                                          printOrder(cashItems,order.id,order,rd,null,mth,activity.menuService,activity.propertyService)
                                                          activity.printerSelectionCloudHelper.setCash(activity)
                                                          if (AppData.printCutEnableCash) {
                                                              cutPart()
                                                          }
                                                      }

                                                  } else {
                                                      GuiUtil.showAlert(
                                                          activity,
                                                          LoginActivity.getStringResources().getString(
                                                              R.string.Printer_Error_Network
                                                          )
                                                      )
                                                  }
                                              } else {
                                                  GuiUtil.showAlert(
                                                      activity,
                                                      LoginActivity.getStringResources().getString(
                                                          R.string.Printer_Error_Network
                                                      )
                                                  )
                                              }
                                          } else if (AppData.printerTypeCash == "Bluetooth Printer_Cash") {
                                              // Online Bluetooth receipts use the same reset,
                                              // print, notify and optional-cut sequence as the
                                              // direct path.
                                              val rd = (activity.restaurantDataService as RestaurantDataServiceImpl).data
                                              val mth =
                                                  (activity.tableService as TableServiceImpl).getTableHistoryWithHID(
                                                      order.tableHistoryId
                                                  )
                                              val bta = BluetoothPrinter()
                                              BluetoothPrinter.resetAndInitConnectionCash()
                                              bta.printOrderBluetoothPrinterCash(cashItems,order.id,order,rd,null,mth,activity.menuService,activity.propertyService)
                                              activity.printerSelectionCloudHelper.setCash(activity)
                                              if (AppData.printCutEnableCash) {
                                                  BluetoothPrinter.cutPartCash()
                                              }
                                          } else if (AppData.printerTypeCash == "USB Printer_Cash") {
                                              // The online USB path resolves the device the same
                                              // way: saved device first, then a vendor/product
                                              // search, then an alert if both give nothing.
                                              val rd = (activity.restaurantDataService as RestaurantDataServiceImpl).data
                                              val mth =
                                                  (activity.tableService as TableServiceImpl).getTableHistoryWithHID(
                                                      order.tableHistoryId
                                                  )
                                              val usbManager =
                                                  activity.getSystemService(Context.USB_SERVICE) as UsbManager
                                              val usbPrinter =
                                                  USBPrinter.getInstance(usbManager, activity)
                                              // The saved device is always re-read first,
                                              // replacing whatever `AppData.usbPrinterCash` held
                                              // before.
                                              AppData.usbPrinterCash =
                                                  UsbReceiverCash(0).getFromSharedPreferences(activity)
                                              if (AppData.usbPrinterCash == null) AppData.usbPrinterCash =
                                                  usbPrinter.search_device(
                                                      AppData.usbCashVendorId,
                                                      AppData.usbCashProductId
                                                  )
                                              if (AppData.usbPrinterCash != null) {
                                                  val usbshowPrinter =
                                                      USBPrinter.getInstance(usbManager, activity)
                                                  if (usbshowPrinter.connectCash()) {

                                                      PrinterServiceCash(usbshowPrinter).apply {
                                                          setCodePage(AppData.EthPrinterCodePageCash)
                                                          printOrder(cashItems,order.id,order,rd,null,mth,activity.menuService,activity.propertyService)
                                                          activity.printerSelectionCloudHelper.setCash(activity)
                                                          if (AppData.printCutEnableCash) {
                                                              cutPart()
                                                          }
                                                      }

                                                  } else {
                                                      // When the connection fails, the job is parked in
                                                      // `AppData.orderDataForPrint` rather than printed,
                                                      // and no alert is shown.
                                                      AppData.orderDataForPrint = OrderDataForPrint(
                                                          cashItems,
                                                          order.id,
                                                          order,
                                                          rd,
                                                          null,
                                                          mth,
                                                          activity.menuService,
                                                          activity.propertyService
                                                      )
                                                  }
                                              } else {
                                                  GuiUtil.showAlert(
                                                      activity,
                                                      LoginActivity.getStringResources().getString(
                                                          R.string.Printer_Error_Network
                                                      )
                                                  )
                                              }
                                          }
                                      }
                                  }
                              } catch (e: Throwable) {
                                  // Any Throwable from lookup, connection or printing ends the
                                  // cash attempt here. The error is recorded under the "print"
                                  // tag, and the kitchen block still runs.
                                  logger.recordException("print", Util.getErrorMsg(e),e)
                              }
                          }

                          // Three conditions must all hold: the kitchen list is non-empty, the
                          // caller asked for a kitchen print, and the latest edit is not an
                          // ask-bill entry. Example: a table that only requested the bill still
                          // gets a receipt but no new kitchen ticket.
                          if (kitchenItems.size > 0 && printKitchen && askBill == 0) {
                              try {
                                  // The lookup uses the KITCHEN type code and the same history id
                                  // as the cash lookup, so both destinations follow one user's
                                  // settings.
                                  val printerSelectionKitchen =(activity.printerSelectionService as PrinterSelectionServiceImpl).getSelectionByUserIdAndType(
                                      com.fenmeria.model.Constants.PrinterType.KITCHEN.code,( activity.userService as UserServiceImpl).getUserHistoryWithHID(
                                          usetHistoryId
                                      ).userId
                                  )
                                  // A missing kitchen selection skips kitchen printing without an
                                  // alert.
                                  if (printerSelectionKitchen != null) {
                                      // Kitchen printing has no online exception: it always
                                      // requires the direct kitchen printer to be selected for
                                      // this user on this very device.
                                      if (printerSelectionKitchen.selectedPrinterType == "Direct Printer_Kitchen" && printerSelectionKitchen.connectedDeviceId == deviceId) {
                                          // The kitchen transport is chosen by matching
                                          // `AppData.printerTypeKitchen` exactly against each
                                          // branch's string. A value that matches none prints
                                          // nothing.
                                          if (AppData.printerTypeKitchen == "Ethernet Printer_Kitchen") {
                                              val rd = (activity.restaurantDataService as RestaurantDataServiceImpl).data
                                              val mth =
                                                  (activity.tableService as TableServiceImpl).getTableHistoryWithHID(
                                                      order.tableHistoryId
                                                  )
                                              // The shared kitchen Ethernet handle must exist and
                                              // connect. Otherwise the user gets the network-error
                                              // alert.
                                              if (AppData.printerKitchen != null) {
                                                  if (AppData.printerKitchen.connectKitchen()) {

                                                      // PrinterServiceKitchen prints with the kitchen code
                                                      // page. Its `printOrder` takes no null argument
                                                      // before the table history, unlike the cash version.
                                                      PrinterServiceKitchen(AppData.printerKitchen).apply {
                                                          setCodePage(AppData.EthPrinterCodePageKitchen)
                                                          printOrder(kitchenItems,order.id,order,rd,mth,activity.menuService,activity.propertyService)
                                                          // The cloud helper receives the kitchen notification
                                                          // only after a successful kitchen print.
                                                          activity.printerSelectionCloudHelper.setKitchen(activity)
                                                          if (AppData.printCutEnableKitchen) {
                                                              cutPart()
                                                          }
                                                      }

                                                  } else {
                                                      GuiUtil.showAlert(
                                                          activity,
                                                          LoginActivity.getStringResources().getString(
                                                              R.string.Printer_Error_Network
                                                          )
                                                      )
                                                  }
                                              } else {
                                                  GuiUtil.showAlert(
                                                      activity,
                                                      LoginActivity.getStringResources().getString(
                                                          R.string.Printer_Error_Network
                                                      )
                                                  )
                                              }
                                          } else if (AppData.printerTypeKitchen == "Bluetooth_Printer_Kitchen") {
                                              // The Bluetooth kitchen path reads the same
                                              // restaurant data and table history as the other
                                              // transports, so a lookup failure here is caught by
                                              // the handler below.
                                              val rd = (activity.restaurantDataService as RestaurantDataServiceImpl).data
                                              val mth =
                                                  (activity.tableService as TableServiceImpl).getTableHistoryWithHID(
                                                      order.tableHistoryId
                                                  )
                                              val bta = BluetoothPrinter()
                                              // The kitchen connection is reset separately from
                                              // the cash connection before printing.
                                              BluetoothPrinter.resetAndInitConnectionKitchen()
                                              // The kitchen list goes to the Bluetooth kitchen
                                              // print method, followed by the kitchen cloud
                                              // notification.
                                              bta.printOrderBluetoothPrinterKitchen(kitchenItems,order.id,order,rd,mth,activity.menuService,activity.propertyService)
                                              activity.printerSelectionCloudHelper.setKitchen(activity)
                                          } else if (AppData.printerTypeKitchen == "USB Printer_Kitchen") {
                                              // The USB kitchen path uses its own device slot,
                                              // `AppData.usbPrinterKitchen`, and its own vendor
                                              // and product ids, separate from the cash printer's.
                                              val rd = (activity.restaurantDataService as RestaurantDataServiceImpl).data
                                              val mth =
                                                  (activity.tableService as TableServiceImpl).getTableHistoryWithHID(
                                                      order.tableHistoryId
                                                  )
                                              val usbManager =
                                                  activity.getSystemService(Context.USB_SERVICE) as UsbManager
                                              val usbPrinter =
                                                  USBPrinter.getInstance(usbManager, activity)
                                              // The saved kitchen device is read through
                                              // UsbRecieverKitchen and replaces the current slot
                                              // value before any search.
                                              AppData.usbPrinterKitchen =
                                                  UsbRecieverKitchen(0).getFromSharedPreferences(activity)
                                              // The search runs only when no saved kitchen device
                                              // was found. A null result ends in the alert below.
                                              if (AppData.usbPrinterKitchen == null) AppData.usbPrinterKitchen =
                                                  usbPrinter.search_device(
                                                      AppData.usbKitchenVendorId,
                                                      AppData.usbKitchenProductId
                                                  )
                                              if (AppData.usbPrinterKitchen != null) {
                                                  val usbshowPrinter =
                                                      USBPrinter.getInstance(usbManager, activity)
                                                  // A failed kitchen USB connection parks the job
                                                  // rather than alerting.
                                                  if (usbshowPrinter.connectKitchen()) {

                                                      // Printing starts only after the connection
                                                      // succeeds, using the kitchen code page and the
                                                      // optional kitchen cut.
                                                      PrinterServiceKitchen(usbshowPrinter).apply {
                                                          setCodePage(AppData.EthPrinterCodePageKitchen)
                                                          printOrder(kitchenItems,order.id,order,rd,mth,activity.menuService,activity.propertyService
                                                          )
                                                          activity.printerSelectionCloudHelper.setKitchen(activity)
                                                          if (AppData.printCutEnableKitchen) {
                                                              cutPart()
                                                          }
                                                      }

                                                  } else {
                                                      // The parked kitchen job uses the same
                                                      // `AppData.orderDataForPrint` slot as parked cash
                                                      // jobs, so a later park in the same slot replaces an
                                                      // earlier one.
                                                      AppData.orderDataForPrint =
                                                          OrderDataForPrint(
                                                              kitchenItems,
                                                              order.id,
                                                              order,
                                                              rd,
                                                              null,
                                                              mth,
                                                              activity.menuService,
                                                              activity.propertyService
                                                          )
                                                  }
                                              } else {
                                                  // Reached when the kitchen USB printer could be
                                                  // found neither in preferences nor by the
                                                  // vendor/product search.
                                                  GuiUtil.showAlert(
                                                      activity,
                                                      LoginActivity.getStringResources().getString(
                                                          R.string.Printer_Error_Network
                                                      )
                                                  )
                                              }
                                          }
                                      }
                                  }
                              } catch (e: Throwable) {
                                  // Kitchen print errors of any kind are recorded under the same
                                  // "print" tag and end the pass.
                                  logger.recordException("print", Util.getErrorMsg(e),e)
                              }
                          }
                      }
                              }

            else -> {
                // Every classId other than 0 lands here. The cast throws ClassCastException
                // outside any try block if the activity is not a ServiceUserActivity.
                val activity = activity as ServiceUserActivity
                        // From here on, errors are reported through ServiceUserActivity's logger
                        // and log, but the decisions match the classId 0 arm step by step.
                        val logger = ServiceUserActivity.logger
                        // The pass is skipped only when both printer types are set to their "NO
                        // Printer" values.
                        if (!(AppData.printerTypeCash == "NO Printer_Cash" && AppData.printerTypeKitchen == "NO Printer_Kitchen")) {
                            val kitchenItems = LinkedList<OrderCartItem>()
                            val cashItems = LinkedList<OrderCartItem>()
                            // Items are split with the same two rule sets as the cashier arm.
                            // Whether a meal reaches the receipt, the ticket or neither depends on
                            // `showNonPrinterProductInfoOnReceipt` and its `printerSelection` of
                            // 1, 2 or 3.
                            for (item in AppData.ORDER_CART_ITEM_LIST_FOR_PRINT) {
                                if (AppData.showNonPrinterProductInfoOnReceipt) {
                                    if (item.orderProduct.type == 1) {
                                        cashItems.add(item)
                                        val meal = item.orderProduct.`object` as Meal
                                        if (meal.printerSelection == 2 || meal.printerSelection == 3) {
                                            kitchenItems.add(item)
                                        }
                                    } else {
                                        cashItems.add(item)
                                        kitchenItems.add(item)
                                    }
                                } else {
                                    if (item.orderProduct.type == 1) {
                                        val meal = item.orderProduct.`object` as Meal
                                        if (meal.printerSelection == 1) {
                                            cashItems.add(item)
                                        } else if (meal.printerSelection == 2) {
                                            kitchenItems.add(item)
                                        } else if (meal.printerSelection == 3) {
                                            cashItems.add(item)
                                            kitchenItems.add(item)
                                        }
                                    } else {
                                        cashItems.add(item)
                                        kitchenItems.add(item)
                                    }
                                }
                            }
                            // This device's id is later matched against the selection's
                            // `connectedDeviceId`. Only online cash orders skip that match.
                            val deviceId = DeviceUtils(activity).generateUniqueID()
                            var onlineOrder = false
                            var usetHistoryId = order.userHistoryId
                            var editHistoryList: ArrayList<*>? = null
                            try {
                                // The three online markers are compared exactly, so any other
                                // `localIPAddress` value goes through the edit history.
                                if (order.localIPAddress == "Online Cahs Table order" || order.localIPAddress == "Online Cahs Paket order" || order.localIPAddress == "Online order") {
                                    usetHistoryId = (activity.userService as UserServiceImpl).getMaxUserHistroyId(
                                        AppData.user.id
                                    )
                                    onlineOrder = order.localIPAddress != "Online order"
                                } else {
                                    // For local orders the edit history drives both the history id
                                    // and the ask-bill check. Only ReposException is handled here.
                                    editHistoryList = (activity.orderService as OrderServiceImpl).getOrderEditHistoryList(order)
                                    usetHistoryId =
                                        (editHistoryList[editHistoryList.size - 1] as Order.EditHistory).userHistoryId
                                }
                            } catch (e: ReposException) {
                                ServiceUserActivity.log.error(
                                    "ServiceUserActivity directPrintError  " + e.message
                                )
                            }
                            // askBill stays 0 unless the last edit entry carries the ASK_BILL
                            // detail code. A value of 1 blocks only the kitchen ticket.
                            var askBill = 0
                            if (editHistoryList != null && !editHistoryList.isEmpty()) {
                                askBill =
                                    if ((editHistoryList[editHistoryList.size - 1] as Order.EditHistory).detailCode == com.fenmeria.model.Constants.OrderDetailCode.ASK_BILL.code) 1 else 0
                            }

                            // The cash block runs only with at least one cash item and `printCash`
                            // set.
                            if (cashItems.size > 0 && printCash) {
                                try {
                                    // The cash selection belongs to the user behind
                                    // `usetHistoryId`, resolved through that history record's
                                    // `userId`.
                                    val printerSelectionCash = (activity.printerSelectionService as PrinterSelectionServiceImpl).getSelectionByUserIdAndType(
                                        com.fenmeria.model.Constants.PrinterType.CASH.code,( activity.userService as UserServiceImpl).getUserHistoryWithHID(
                                            usetHistoryId
                                        ).userId
                                    )
                                    // Without a cash selection for that user, the receipt is not
                                    // printed and no message is shown.
                                    if (printerSelectionCash != null) {
                                        // Online cash table and package orders skip the direct printer device check
                                        if (!onlineOrder) {
                                            // Only orders with `onlineOrder` false reach this
                                            // check. The receipt prints only if the direct cash
                                            // printer was selected on this same device.
                                            if (printerSelectionCash.selectedPrinterType == "Direct Printer_Cash" && printerSelectionCash.connectedDeviceId == deviceId) {
                                                // Each transport branch loads restaurant data and
                                                // table history itself before touching the printer.
                                                if (AppData.printerTypeCash == "Ethernet Printer_Cash") {
                                                    val rd =(activity.restaurantDataService as RestaurantDataServiceImpl).data
                                                    val mth =
                                                        (activity.tableService as TableServiceImpl).getTableHistoryWithHID(
                                                            order.tableHistoryId
                                                        )
                                                    if (AppData.printerCash != null) {
                                                        if (AppData.printerCash.connectCash()) {
                                                            PrinterServiceCash(AppData.printerCash).apply {
                                                                setCodePage(
                                                                    AppData.EthPrinterCodePageCash)
                                                                printOrder(cashItems,order.id,order,rd,null,mth,activity.menuService,activity.propertyService)
                                                                activity.printerSelectionCloudHelper.setCash(activity)
                                                                if (AppData.printCutEnableCash) {
                                                                    cutPart()
                                                                }
                                                            }

                                                        } else {
                                                            GuiUtil.showAlert(
                                                                activity,
                                                                LoginActivity.getStringResources().getString(
                                                                    R.string.Printer_Error_Network
                                                                )
                                                            )
                                                        }
                                                    } else {
                                                        GuiUtil.showAlert(
                                                            activity,
                                                            LoginActivity.getStringResources().getString(
                                                                R.string.Printer_Error_Network
                                                            )
                                                        )
                                                    }
                                                } else if (AppData.printerTypeCash == "Bluetooth Printer_Cash") {
                                                    // Bluetooth cash printing resets the connection,
                                                    // prints, notifies the cloud helper, and cuts only
                                                    // if the cash cut flag is on.
                                                    val rd = (activity.restaurantDataService as RestaurantDataServiceImpl).data
                                                    val mth =
                                                        (activity.tableService as TableServiceImpl).getTableHistoryWithHID(
                                                            order.tableHistoryId
                                                        )
                                                    val bta = BluetoothPrinter()
                                                    BluetoothPrinter.resetAndInitConnectionCash()
                                                    bta.printOrderBluetoothPrinterCash(cashItems,order.id,order,rd,null,mth,activity.menuService,activity.propertyService)
                                                    activity.printerSelectionCloudHelper.setCash(activity)
                                                    if (AppData.printCutEnableCash) {
                                                        BluetoothPrinter.cutPartCash()
                                                    }
                                                } else if (AppData.printerTypeCash == "USB Printer_Cash") {
                                                    // USB cash printing: a saved device first, otherwise
                                                    // a search by the cash vendor and product ids, and
                                                    // an alert when neither finds one.
                                                    val rd = (activity.restaurantDataService as RestaurantDataServiceImpl).data
                                                    val mth =
                                                        (activity.tableService as TableServiceImpl).getTableHistoryWithHID(
                                                            order.tableHistoryId
                                                        )
                                                    val usbManager =
                                                        activity.getSystemService(Context.USB_SERVICE) as UsbManager
                                                    val usbPrinter =
                                                        USBPrinter.getInstance(usbManager, activity)
                                                    // The shared cash USB slot is refreshed from
                                                    // preferences on each run before it is used.
                                                    AppData.usbPrinterCash =
                                                        UsbReceiverCash(0).getFromSharedPreferences(activity)
                                                    if (AppData.usbPrinterCash == null) AppData.usbPrinterCash =
                                                        usbPrinter.search_device(
                                                            AppData.usbCashVendorId,
                                                            AppData.usbCashProductId
                                                        )
                                                    if (AppData.usbPrinterCash != null) {
                                                        val usbshowPrinter =
                                                            USBPrinter.getInstance(usbManager, activity)
                                                        if (usbshowPrinter.connectCash()) {
                                                            PrinterServiceCash(usbshowPrinter).apply {
                                                                setCodePage(AppData.EthPrinterCodePageCash)
                                                                printOrder(
                                                                    cashItems,
                                                                    order.id,
                                                                    order,
                                                                    rd,
                                                                    null,
                                                                    mth,
                                                                    activity.menuService,
                                                                    activity.propertyService
                                                                )
                                                                activity.printerSelectionCloudHelper.setCash(activity
                                                                )
                                                                if (AppData.printCutEnableCash) {
                                                                    cutPart()
                                                                }
                                                            }
                                                        } else {
                                                            // The parked cash job is built from the same
                                                            // arguments as the `printOrder` call it replaces.
                                                            AppData.orderDataForPrint = OrderDataForPrint(cashItems,order.id,order,rd,null,mth,activity.menuService,activity.propertyService)
                                                        }
                                                    } else {
                                                        GuiUtil.showAlert(
                                                            activity,
                                                            LoginActivity.getStringResources().getString(
                                                                R.string.Printer_Error_Network
                                                            )
                                                        )
                                                    }
                                                }
                                            }
                                        } else {
                                            // Online cash table and package orders print on
                                            // whatever cash transport this device is configured
                                            // for, with no selection type or device-id
                                            // requirement.
                                            if (AppData.printerTypeCash == "Ethernet Printer_Cash") {
                                                val rd = (activity.restaurantDataService as RestaurantDataServiceImpl).data
                                                val mth = (activity.tableService as TableServiceImpl)
                                                    .getTableHistoryWithHID(order.tableHistoryId)

                                                if (AppData.printerCash != null) {
                                                    if (AppData.printerCash.connectCash()) {

                                                        PrinterServiceCash(AppData.printerCash).apply {
                                                            setCodePage(AppData.EthPrinterCodePageCash)
                                                            printOrder(cashItems,order.id,order,rd,null,mth,activity.menuService,activity.propertyService)
                                                            activity.printerSelectionCloudHelper.setCash(activity)
                                                            if (AppData.printCutEnableCash) {
                                                                cutPart()
                                                            }
                                                        }

                                                    } else {
                                                        GuiUtil.showAlert(
                                                            activity,
                                                            LoginActivity.getStringResources().getString(
                                                                R.string.Printer_Error_Network
                                                            )
                                                        )
                                                    }
                                                } else {
                                                    GuiUtil.showAlert(
                                                        activity,
                                                        LoginActivity.getStringResources().getString(
                                                            R.string.Printer_Error_Network
                                                        )
                                                    )
                                                }
                                            } else if (AppData.printerTypeCash == "Bluetooth Printer_Cash") {
                                                // The online Bluetooth receipt follows the same
                                                // sequence as the direct one.
                                                val rd = (activity.restaurantDataService as RestaurantDataServiceImpl).data
                                                val mth =
                                                    (activity.tableService as TableServiceImpl).getTableHistoryWithHID(
                                                        order.tableHistoryId
                                                    )
                                                val bta = BluetoothPrinter()
                                                BluetoothPrinter.resetAndInitConnectionCash()
                                                bta.printOrderBluetoothPrinterCash(cashItems,order.id,order,rd,null,mth,activity.menuService,activity.propertyService)
                                                activity.printerSelectionCloudHelper.setCash(activity)
                                                if (AppData.printCutEnableCash) {
                                                    BluetoothPrinter.cutPartCash()
                                                }
                                            } else if (AppData.printerTypeCash == "USB Printer_Cash") {
                                                // The online USB receipt locates its device exactly
                                                // like the direct USB path.
                                                val rd = (activity.restaurantDataService as RestaurantDataServiceImpl).data
                                                val mth =
                                                    (activity.tableService as TableServiceImpl).getTableHistoryWithHID(
                                                        order.tableHistoryId
                                                    )
                                                val usbManager =
                                                    activity.getSystemService(Context.USB_SERVICE) as UsbManager
                                                val usbPrinter =
                                                    USBPrinter.getInstance(usbManager, activity)
                                                AppData.usbPrinterCash =
                                                    UsbReceiverCash(0).getFromSharedPreferences(activity)
                                                if (AppData.usbPrinterCash == null) AppData.usbPrinterCash =
                                                    usbPrinter.search_device(
                                                        AppData.usbCashVendorId,
                                                        AppData.usbCashProductId
                                                    )
                                                if (AppData.usbPrinterCash != null) {
                                                    val usbshowPrinter =
                                                        USBPrinter.getInstance(usbManager, activity)
                                                    if (usbshowPrinter.connectCash()) {

                                                        PrinterServiceCash(usbshowPrinter).apply {
                                                            setCodePage(AppData.EthPrinterCodePageCash)
                                                            printOrder(cashItems,order.id,order,rd,null,mth,activity.menuService,activity.propertyService)
                                                            activity.printerSelectionCloudHelper.setCash(activity)
                                                            if (AppData.printCutEnableCash) {
                                                                cutPart()
                                                            }
                                                        }

                                                    } else {
                                                        // The failed online USB connection stores the
                                                        // receipt job in the shared slot instead of showing
                                                        // an alert.
                                                        AppData.orderDataForPrint = OrderDataForPrint(
                                                            cashItems,
                                                            order.id,
                                                            order,
                                                            rd,
                                                            null,
                                                            mth,
                                                            activity.menuService,
                                                            activity.propertyService
                                                        )
                                                    }
                                                } else {
                                                    GuiUtil.showAlert(
                                                        activity,
                                                        LoginActivity.getStringResources().getString(
                                                            R.string.Printer_Error_Network
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                    }
                                } catch (e: Throwable) {
                                    // The Throwable is recorded and the kitchen block still runs
                                    // afterwards.
                                    logger.recordException("print", Util.getErrorMsg(e),e)
                                }
                            }

                            // An ask-bill order, an empty kitchen list or `printKitchen` false
                            // each prevent the kitchen ticket.
                            if (kitchenItems.size > 0 && printKitchen && askBill == 0) {
                                try {
                                    // The kitchen selection is read for the same user as the cash
                                    // selection, under the KITCHEN type code.
                                    val printerSelectionKitchen =(activity.printerSelectionService as PrinterSelectionServiceImpl).getSelectionByUserIdAndType(
                                        com.fenmeria.model.Constants.PrinterType.KITCHEN.code,
                                        (activity.userService as UserServiceImpl).getUserHistoryWithHID(
                                            usetHistoryId
                                        ).userId
                                    )
                                    if (printerSelectionKitchen != null) {
                                        // Kitchen tickets always need the direct kitchen printer
                                        // selected on this device, whatever the order's origin.
                                        if (printerSelectionKitchen.selectedPrinterType == "Direct Printer_Kitchen" && printerSelectionKitchen.connectedDeviceId == deviceId) {
                                            // Exact string comparison picks the kitchen transport.
                                            // Unmatched values print nothing.
                                            if (AppData.printerTypeKitchen == "Ethernet Printer_Kitchen") {
                                                val rd = (activity.restaurantDataService as RestaurantDataServiceImpl).data
                                                val mth =(activity.tableService as TableServiceImpl).getTableHistoryWithHID(
                                                        order.tableHistoryId
                                                    )
                                                if (AppData.printerKitchen != null) {
                                                    if (AppData.printerKitchen.connectKitchen()) {

                                                        PrinterServiceKitchen(AppData.printerKitchen).apply {
                                                            setCodePage(AppData.EthPrinterCodePageKitchen)
                                                            printOrder(kitchenItems,order.id,order,rd,mth,activity.menuService,activity.propertyService)
                                                            activity.printerSelectionCloudHelper.setKitchen(activity)
                                                            if (AppData.printCutEnableKitchen) {
                                                                cutPart()
                                                            }
                                                        }

                                                    } else {
                                                        GuiUtil.showAlert(
                                                            activity,
                                                            LoginActivity.getStringResources().getString(
                                                                R.string.Printer_Error_Network
                                                            )
                                                        )
                                                    }
                                                } else {
                                                    GuiUtil.showAlert(
                                                        activity,
                                                        LoginActivity.getStringResources().getString(
                                                            R.string.Printer_Error_Network
                                                        )
                                                    )
                                                }
                                            } else if (AppData.printerTypeKitchen == "Bluetooth_Printer_Kitchen") {
                                                // The Bluetooth kitchen ticket is sent without a cut
                                                // step, after the kitchen connection is reset.
                                                val rd =(activity.restaurantDataService as RestaurantDataServiceImpl).data
                                                val mth =
                                                    (activity.tableService as TableServiceImpl).getTableHistoryWithHID(
                                                        order.tableHistoryId
                                                    )
                                                val bta = BluetoothPrinter()
                                                BluetoothPrinter.resetAndInitConnectionKitchen()

                                                bta.printOrderBluetoothPrinterKitchen(kitchenItems,order.id,order,rd,mth,activity.menuService,activity.propertyService)
                                                activity.printerSelectionCloudHelper.setKitchen(activity)
                                            } else if (AppData.printerTypeKitchen == "USB Printer_Kitchen") {
                                                // The kitchen USB device is looked up the same way:
                                                // preferences first, then a search by the kitchen
                                                // vendor and product ids.
                                                val rd = (activity.restaurantDataService as RestaurantDataServiceImpl).data
                                                val mth =
                                                    (activity.tableService as TableServiceImpl).getTableHistoryWithHID(
                                                        order.tableHistoryId
                                                    )
                                                val usbManager =
                                                    activity.getSystemService(Context.USB_SERVICE) as UsbManager
                                                val usbPrinter =
                                                    USBPrinter.getInstance(usbManager, activity)
                                                // The preference value replaces the kitchen slot's
                                                // previous content on every run.
                                                AppData.usbPrinterKitchen =
                                                    UsbRecieverKitchen(0).getFromSharedPreferences(activity)
                                                if (AppData.usbPrinterKitchen == null) AppData.usbPrinterKitchen =
                                                    usbPrinter.search_device(
                                                        AppData.usbKitchenVendorId,
                                                        AppData.usbKitchenProductId
                                                    )
                                                if (AppData.usbPrinterKitchen != null) {
                                                    val usbshowPrinter =
                                                        USBPrinter.getInstance(usbManager, activity)
                                                    if (usbshowPrinter.connectKitchen()) {

                                                        PrinterServiceKitchen(usbshowPrinter).apply {
                                                            setCodePage(AppData.EthPrinterCodePageKitchen)
                                                            printOrder(
                                                                kitchenItems,
                                                                order.id,
                                                                order,
                                                                rd,
                                                                mth,
                                                                activity.menuService,
                                                                activity.propertyService
                                                            )
                                                            activity.printerSelectionCloudHelper.setKitchen(activity)
                                                            if (AppData.printCutEnableKitchen) {
                                                                cutPart()
                                                            }
                                                        }
                                                    } else {
                                                        // The kitchen job is parked in the same shared slot
                                                        // that cash jobs use, so each park overwrites the
                                                        // previous one.
                                                        AppData.orderDataForPrint = OrderDataForPrint(
                                                            kitchenItems,
                                                            order.id,
                                                            order,
                                                            rd,
                                                            null,
                                                            mth,
                                                            activity.menuService,
                                                            activity.propertyService
                                                        )
                                                    }
                                                } else {
                                                    GuiUtil.showAlert(
                                                        activity,
                                                        LoginActivity.getStringResources().getString(
                                                            R.string.Printer_Error_Network
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                    }
                                } catch (e: Throwable) {
                                    // Kitchen errors are recorded under "print", and `run` then
                                    // returns.
                                    logger.recordException("print", Util.getErrorMsg(e),e)
                                }
                            }
                        }
            }
        }
    }
}
