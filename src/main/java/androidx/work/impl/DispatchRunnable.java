/*
 * Prints a quick order to the kitchen and cash printers, or refreshes an addon setup screen,
 * depending on which body the classId field selects. All inputs arrive as four untyped constructor
 * arguments that run() casts back to the types its body expects. In the print body the cart items
 * are split into a kitchen list and a cash list. Each non-empty list is then sent to the printer
 * type configured for that destination, over Ethernet, Bluetooth or USB. Printer state and
 * settings are read from and written to the static fields of AppData, so this body shares that
 * state with the rest of the app.
 */
package androidx.work.impl;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.view.View;


import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.addons.AddonDiscoveryActivity;
import com.fenmeria.activity.addons.AddonDiscoveryManager.AddonStatus;
import com.fenmeria.activity.addons.AddonDiscoveryManager.AddonType;
import com.fenmeria.activity.quickorder.OrderCartItem;
import com.fenmeria.activity.quickorder.QuickOrderInteractor;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderDataForPrint;
import com.fenmeria.model.RestaurantData;
import com.fenmeria.util.GuiUtil;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;
import com.fenmeria.util.printer.BluetoothPrinter;
import com.fenmeria.util.printer.Printer;
import com.fenmeria.util.printer.PrinterServiceCash;
import com.fenmeria.util.printer.PrinterServiceKitchen;
import com.fenmeria.util.printer.USBPrinter;
import com.fenmeria.util.printer.UsbReceiverCash;
import com.fenmeria.util.printer.UsbRecieverKitchen;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*
 * classIds 0 to 3 (work-runtime's rescheduling, datatransport's scheduler, Crashlytics' metadata and
 * Firestore's query, with their two constructors) are those libraries' private internals and stand in
 * DispatchRunnableLibraryBranches.java, out of the build.
 */
public final class DispatchRunnable implements Runnable {
    // Selects which captured body run() executes
    public final int classId;
    /**
     * The four arguments have no fixed meaning of their own; run() casts each to a different type
     * depending on classId, so a caller must pass them in the order the selected body expects.
     */
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    /**
     * Stores the values unchanged; nothing is checked here, so a wrong type or null only shows up
     * as a ClassCastException or NullPointerException when run() executes.
     */
    public DispatchRunnable(Object arg0, Object arg1, Object arg2, Object arg3, int classId) {
        this.classId = classId;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    /**
     * Executes only the body chosen by classId and returns; there is no loop or retry, so every
     * print attempt or screen refresh happens once per run.
     */
    @Override // java.lang.Runnable
    public final void run() {
        // Only the value 4 has its own case, and every other classId falls to the quick-order
        // print body.
        switch (this.classId) {
            case 4:
                AddonDiscoveryActivity addonDiscoveryActivity = (AddonDiscoveryActivity) this.arg0;
                AddonType type = (AddonType) this.arg1;
                View view = (View) this.arg2;
                AddonStatus status = (AddonStatus) this.arg3;
                // The activity state is checked when the runnable executes, not when it was built.
                // If the user has left setup, opened a different addon type, or the view has been
                // detached (getParent() is null), no progress is applied.
                if (addonDiscoveryActivity.showingSetup && addonDiscoveryActivity.currentDetailType == type && view.getParent() != null) {
                    addonDiscoveryActivity.applySetupProgress(view, status);
                    return;
                }
                return;
            default:
                // Expects arg0 to be the interactor, arg1 a LinkedList of OrderCartItem, arg2 the
                // order just placed and arg3 the Activity used for system services and alerts.
                QuickOrderInteractor quickOrderInteractor = (QuickOrderInteractor) this.arg0;
                LinkedList cartItems = (LinkedList) this.arg1;
                Order order = (Order) this.arg2;
                Activity activity = (Activity) this.arg3;
                LoggerUtil logger = QuickOrderInteractor.logger;
                // When checkSubState() returns false, nothing below runs and no printing is
                // attempted.
                if (quickOrderInteractor.checkSubState()) {
                    // Copies the stored USB vendor and product ids into AppData before any USB
                    // search uses them. parseInt runs outside every try block, so a non-numeric
                    // stored value throws NumberFormatException out of run() and stops all
                    // printing.
                    if (quickOrderInteractor.settingsService.getValue("usbCashProductId") != null) {
                        AppData.usbCashProductId = Integer.parseInt(quickOrderInteractor.settingsService.getValue("usbCashProductId"));
                    }
                    if (quickOrderInteractor.settingsService.getValue("usbCashVendorId") != null) {
                        AppData.usbCashVendorId = Integer.parseInt(quickOrderInteractor.settingsService.getValue("usbCashVendorId"));
                    }
                    if (quickOrderInteractor.settingsService.getValue("usbKitchenVendorId") != null) {
                        AppData.usbKitchenVendorId = Integer.parseInt(quickOrderInteractor.settingsService.getValue("usbKitchenVendorId"));
                    }
                    if (quickOrderInteractor.settingsService.getValue("usbKitchenProductId") != null) {
                        AppData.usbKitchenProductId = Integer.parseInt(quickOrderInteractor.settingsService.getValue("usbKitchenProductId"));
                    }
                    // Printing only proceeds when at least one of the two destinations has one of
                    // the six listed type names. The kitchen Bluetooth name uses underscores where
                    // the others use spaces, so the names must match exactly as written.
                    if (AppData.printerTypeCash.equals("Ethernet Printer_Cash") || AppData.printerTypeKitchen.equals("Ethernet Printer_Kitchen") || AppData.printerTypeCash.equals("Bluetooth Printer_Cash") || AppData.printerTypeKitchen.equals("Bluetooth_Printer_Kitchen") || AppData.printerTypeCash.equals("USB Printer_Cash") || AppData.printerTypeKitchen.equals("USB Printer_Kitchen")) {
                        // Each cart item can be added to both lists, to one, or to neither; the
                        // same OrderCartItem object is then shared by both lists.
                        LinkedList kitchenItems = new LinkedList();
                        LinkedList cashItems = new LinkedList();
                        Iterator iterator = cartItems.iterator();
                        while (iterator.hasNext()) {
                            OrderCartItem orderCartItem = (OrderCartItem) iterator.next();
                            // With the flag set, a meal always goes to the cash list and also to
                            // the kitchen list when its printer selection is 2 or 3. For example,
                            // a meal with selection 2 lands on both receipts, and a meal with
                            // selection 1 only on the cash one. Non-meal products always go to
                            // both lists.
                            if (AppData.showNonPrinterProductInfoOnReceipt) {
                                if (Constants.productType.isMEAL(orderCartItem.orderProduct.type)) {
                                    cashItems.add(orderCartItem);
                                    Meal meal = (Meal) orderCartItem.orderProduct.object;
                                    if (meal.getPrinterSelection() == 2 || meal.getPrinterSelection() == 3) {
                                        kitchenItems.add(orderCartItem);
                                    }
                                } else {
                                    cashItems.add(orderCartItem);
                                    kitchenItems.add(orderCartItem);
                                }
                            } else if (Constants.productType.isMEAL(orderCartItem.orderProduct.type)) {
                                // With the flag clear, the meal's selection alone decides: 1 means
                                // cash only, 2 kitchen only, 3 both. Any other value leaves the
                                // meal off both lists, so it is never printed.
                                Meal meal = (Meal) orderCartItem.orderProduct.object;
                                if (meal.getPrinterSelection() == 1) {
                                    cashItems.add(orderCartItem);
                                } else if (meal.getPrinterSelection() == 2) {
                                    kitchenItems.add(orderCartItem);
                                } else if (meal.getPrinterSelection() == 3) {
                                    cashItems.add(orderCartItem);
                                    kitchenItems.add(orderCartItem);
                                }
                            } else {
                                cashItems.add(orderCartItem);
                                kitchenItems.add(orderCartItem);
                            }
                        }
                        // The kitchen list prints before the cash list. Each has its own try
                        // block, so an exception on the kitchen side is logged and the cash
                        // receipt is still attempted.
                        if (kitchenItems.size() > 0) {
                            try {
                                String kitchenPrinterType = AppData.printerTypeKitchen;
                                int kitchenPrinterTypeHash = kitchenPrinterType.hashCode();
                                // Branch choice compares the type name's hashCode with fixed
                                // constants and then confirms the exact name with equals. A
                                // kitchen type that passes neither pair of checks prints nothing
                                // here and raises no alert.
                                if (kitchenPrinterTypeHash != -1369425778) {
                                    if (kitchenPrinterTypeHash != 1809350166) {
                                        if (kitchenPrinterTypeHash == 1931647363 && kitchenPrinterType.equals("USB Printer_Kitchen")) {
                                            // The order is re-read from the order service by id,
                                            // and that stored copy, not the passed-in object,
                                            // supplies the id and contents for the receipt.
                                            Order storedOrder = quickOrderInteractor.orderService.getOrder(order.getId());
                                            RestaurantData data = quickOrderInteractor.restaurantDataService.getData();
                                            UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
                                            try {
                                                USBPrinter searchingPrinter = new USBPrinter(usbManager, activity);
                                                UsbRecieverKitchen usbRecieverKitchen = new UsbRecieverKitchen(0);
                                                // A USB device saved in shared preferences takes
                                                // priority. Only when none is stored does the code
                                                // search by the vendor and product ids loaded above.
                                                // Either way the result replaces
                                                // AppData.usbPrinterKitchen.
                                                AppData.usbPrinterKitchen = usbRecieverKitchen.getFromSharedPreferences(activity);
                                                if (AppData.usbPrinterKitchen == null) {
                                                    AppData.usbPrinterKitchen = searchingPrinter.search_device(AppData.usbKitchenVendorId, AppData.usbKitchenProductId);
                                                }
                                                if (AppData.usbPrinterKitchen == null) {
                                                    // The alert reuses the network printer error text
                                                    // even though this is the USB path.
                                                    GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.Printer_Error_Network));
                                                } else {
                                                    USBPrinter usbPrinter = new USBPrinter(usbManager, activity);
                                                    // A separate USBPrinter from the one used for
                                                    // searching makes the connection. If connecting
                                                    // succeeds, it prints the kitchen list with the
                                                    // configured code page and cuts the paper only when
                                                    // kitchen cutting is enabled.
                                                    if (usbPrinter.connectKitchen()) {
                                                        PrinterServiceKitchen printerServiceKitchen = new PrinterServiceKitchen(usbPrinter);
                                                        printerServiceKitchen.setCodePage(AppData.EthPrinterCodePageKitchen);
                                                        printerServiceKitchen.printOrder(kitchenItems, Long.valueOf(storedOrder.getId()), storedOrder, data, null, quickOrderInteractor.menuService, quickOrderInteractor.propertyService);
                                                        if (AppData.printCutEnableKitchen) {
                                                            printerServiceKitchen.cutPart();
                                                        }
                                                    } else {
                                                        // On a failed USB connection the job is not dropped.
                                                        // It is stored in AppData.orderDataForPrint,
                                                        // replacing any job already held there, and no alert
                                                        // is shown.
                                                        AppData.orderDataForPrint = new OrderDataForPrint(kitchenItems, Long.valueOf(storedOrder.getId()), storedOrder, data, null, quickOrderInteractor.menuService, quickOrderInteractor.propertyService);
                                                    }
                                                }
                                            } catch (Throwable e) {
                                                // Logs under the same "printPartial" tag as the
                                                // outer handlers, so USB failures in this block
                                                // never reach the outer catch.
                                                logger.recordException("printPartial", Util.getErrorMsg(e), e);
                                            }
                                        }
                                    } else if (kitchenPrinterType.equals("Ethernet Printer_Kitchen")) {
                                        Order storedOrder = quickOrderInteractor.orderService.getOrder(order.getId());
                                        RestaurantData data = quickOrderInteractor.restaurantDataService.getData();
                                        // Uses the shared kitchen printer already held in AppData.
                                        // A null printer and a failed connect both produce the
                                        // same alert, and unlike the USB path neither stores the
                                        // job for later.
                                        Printer printer = AppData.printerKitchen;
                                        if (printer == null) {
                                            GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.Printer_Error_Network));
                                        } else if (printer.connectKitchen()) {
                                            PrinterServiceKitchen printerServiceKitchen = new PrinterServiceKitchen(AppData.printerKitchen);
                                            printerServiceKitchen.setCodePage(AppData.EthPrinterCodePageKitchen);
                                            printerServiceKitchen.printOrder(kitchenItems, Long.valueOf(storedOrder.getId()), storedOrder, data, null, quickOrderInteractor.menuService, quickOrderInteractor.propertyService);
                                            if (AppData.printCutEnableKitchen) {
                                                printerServiceKitchen.cutPart();
                                            }
                                        } else {
                                            GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.Printer_Error_Network));
                                        }
                                    }
                                } else if (kitchenPrinterType.equals("Bluetooth_Printer_Kitchen")) {
                                    Order storedOrder = quickOrderInteractor.orderService.getOrder(order.getId());
                                    RestaurantData data = quickOrderInteractor.restaurantDataService.getData();
                                    // Bluetooth has no null or connect check here: the static
                                    // kitchen connection is reset and initialised, then the print
                                    // is attempted directly. Any failure surfaces as an exception
                                    // caught by the outer handler.
                                    BluetoothPrinter bluetoothPrinter = new BluetoothPrinter();
                                    BluetoothPrinter.resetAndInitConnectionKitchen();
                                    bluetoothPrinter.printOrderBluetoothPrinterKitchen(kitchenItems, Long.valueOf(storedOrder.getId()), storedOrder, data, null, quickOrderInteractor.menuService, quickOrderInteractor.propertyService);
                                    if (AppData.printCutEnableKitchen) {
                                        BluetoothPrinter.cutPartKitchen();
                                    }
                                }
                            } catch (Throwable e) {
                                // Catches Throwable, so errors as well as exceptions from the
                                // kitchen branches are logged without ending run(). The cash block
                                // below then still executes.
                                logger.recordException("printPartial", Util.getErrorMsg(e), e);
                            }
                        }
                        // Cash printing follows the same pattern as kitchen printing but uses the
                        // cash settings, printer fields and cut flag. The cash print calls also
                        // pass one more null argument than the kitchen ones.
                        if (cashItems.size() > 0) {
                            try {
                                String cashPrinterType = AppData.printerTypeCash;
                                int cashPrinterTypeHash = cashPrinterType.hashCode();
                                // As with the kitchen type, a cash type name reaches a branch only
                                // when its hash matches the constant tested and it equals the name
                                // checked there. Any other value prints no cash receipt.
                                if (cashPrinterTypeHash != 1069267457) {
                                    if (cashPrinterTypeHash != 1757683124) {
                                        if (cashPrinterTypeHash == 2042378442 && cashPrinterType.equals("Bluetooth Printer_Cash")) {
                                            Order storedOrder = quickOrderInteractor.orderService.getOrder(order.getId());
                                            RestaurantData data = quickOrderInteractor.restaurantDataService.getData();
                                            BluetoothPrinter bluetoothPrinter = new BluetoothPrinter();
                                            // Resets the static Bluetooth cash connection before
                                            // every print, so each receipt starts from a fresh
                                            // connection attempt.
                                            BluetoothPrinter.resetAndInitConnectionCash();
                                            bluetoothPrinter.printOrderBluetoothPrinterCash(cashItems, Long.valueOf(storedOrder.getId()), storedOrder, data, null, null, quickOrderInteractor.menuService, quickOrderInteractor.propertyService);
                                            if (AppData.printCutEnableCash) {
                                                BluetoothPrinter.cutPartCash();
                                            }
                                        }
                                    } else if (cashPrinterType.equals("USB Printer_Cash")) {
                                        Order storedOrder = quickOrderInteractor.orderService.getOrder(order.getId());
                                        RestaurantData data = quickOrderInteractor.restaurantDataService.getData();
                                        UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
                                        try {
                                            USBPrinter searchingPrinter = new USBPrinter(usbManager, activity);
                                            UsbReceiverCash usbReceiverCash = new UsbReceiverCash(0);
                                            // Same order as the kitchen USB path: a device saved
                                            // in shared preferences first, then a search by the
                                            // cash vendor and product ids. The result replaces
                                            // AppData.usbPrinterCash.
                                            AppData.usbPrinterCash = usbReceiverCash.getFromSharedPreferences(activity);
                                            if (AppData.usbPrinterCash == null) {
                                                AppData.usbPrinterCash = searchingPrinter.search_device(AppData.usbCashVendorId, AppData.usbCashProductId);
                                            }
                                            if (AppData.usbPrinterCash == null) {
                                                GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.Printer_Error_Network));
                                            } else {
                                                USBPrinter usbPrinter = new USBPrinter(usbManager, activity);
                                                // If the cash USB connection fails, the cash job is
                                                // kept in AppData.orderDataForPrint. This overwrites
                                                // any kitchen job saved there earlier in the same
                                                // run.
                                                if (usbPrinter.connectCash()) {
                                                    PrinterServiceCash printerServiceCash = new PrinterServiceCash(usbPrinter);
                                                    printerServiceCash.setCodePage(AppData.EthPrinterCodePageCash);
                                                    printerServiceCash.printOrder(cashItems, Long.valueOf(storedOrder.getId()), storedOrder, data, null, null, quickOrderInteractor.menuService, quickOrderInteractor.propertyService);
                                                    if (AppData.printCutEnableCash) {
                                                        printerServiceCash.cutPart();
                                                    }
                                                } else {
                                                    AppData.orderDataForPrint = new OrderDataForPrint(cashItems, Long.valueOf(storedOrder.getId()), storedOrder, data, null, null, quickOrderInteractor.menuService, quickOrderInteractor.propertyService);
                                                }
                                            }
                                        } catch (Throwable e) {
                                            logger.recordException("printPartial", Util.getErrorMsg(e), e);
                                        }
                                    }
                                } else if (cashPrinterType.equals("Ethernet Printer_Cash")) {
                                    Order storedOrder = quickOrderInteractor.orderService.getOrder(order.getId());
                                    RestaurantData data = quickOrderInteractor.restaurantDataService.getData();
                                    // Only the Ethernet cash path logs the stored order through
                                    // the interactor's own logger before printing.
                                    quickOrderInteractor.log.info("printedCashQuickOrder order :" + storedOrder.toString());
                                    Printer printer = AppData.printerCash;
                                    // A missing shared cash printer and a failed connect give the
                                    // same alert. In both cases the receipt is not kept for a
                                    // later attempt.
                                    if (printer == null) {
                                        GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.Printer_Error_Network));
                                    } else if (printer.connectCash()) {
                                        PrinterServiceCash printerServiceCash = new PrinterServiceCash(AppData.printerCash);
                                        printerServiceCash.setCodePage(AppData.EthPrinterCodePageCash);
                                        printerServiceCash.printOrder(cashItems, Long.valueOf(storedOrder.getId()), storedOrder, data, null, null, quickOrderInteractor.menuService, quickOrderInteractor.propertyService);
                                        if (AppData.printCutEnableCash) {
                                            printerServiceCash.cutPart();
                                        }
                                    } else {
                                        GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.Printer_Error_Network));
                                    }
                                }
                            } catch (Throwable e) {
                                // Any throwable from the cash branches is recorded with the
                                // "printPartial" tag, and run() then returns normally.
                                logger.recordException("printPartial", Util.getErrorMsg(e), e);
                            }
                        }
                    }
                    return;
                }
                return;
        }
    }
}
