/*
 * Offers the cashier a kept second copy of an order's receipt or kitchen ticket and prints it
 * after confirmation. checkForDoublePrint reads the shared static AppData flags and copies, then
 * shows a two-button dialog. Either button clears both kept copies, but only OK passes the copies
 * captured before clearing to print, on a one-off background thread. print sends the cash copy
 * first and then the kitchen copy, through printCash or printKitchen. Each picks a Bluetooth,
 * Ethernet or USB path from the printer-type string in AppData.
 */
package com.fenmeria.util.doubleprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.widget.Button;
import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.OrderDataForPrint;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.printer.BluetoothPrinter;
import com.fenmeria.util.printer.PrinterServiceCash;
import com.fenmeria.util.printer.PrinterServiceKitchen;
import com.fenmeria.util.printer.USBPrinter;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * After an order is printed: when double printing waits for the cashier (isDoublePrintCashWait /
 * isDoublePrintKitchenWait), the kept second copy (AppData.secondPrintDataCash / Kitchen) is
 * printed once the cashier confirms, on the printer type set for it. Without a kept copy nothing
 * happens.
 */
public final class DoublePrintChecker {

    private static final LoggerUtil logger = new LoggerUtil(DoublePrintChecker.class);

    /**
     * Hosts the dialog and supplies the USB system service; when null, checkForDoublePrint returns
     * at once.
     */
    private final Activity activity;
    /**
     * Used only to tag the failure that print logs.
     */
    private final String orderUUID;

    public DoublePrintChecker(Activity activity, String orderUUID) {
        this.activity = activity;
        this.orderUUID = orderUUID;
    }

    public void checkForDoublePrint() {
        // A copy counts only when both its double-print flag and its wait flag are set; e.g.
        // isDoublePrintCash true with isDoublePrintCashWait false gives null here even if
        // secondPrintDataCash holds data.
        final OrderDataForPrint cash = AppData.isDoublePrintCash && AppData.isDoublePrintCashWait ? AppData.secondPrintDataCash : null;
        final OrderDataForPrint kitchen = AppData.isDoublePrintKitchen && AppData.isDoublePrintKitchenWait ? AppData.secondPrintDataKitchen : null;
        // A finishing activity cannot host a dialog, so nothing is shown and the kept copies stay
        // in AppData.
        if ((cash == null && kitchen == null) || activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        android.view.View view = activity.getLayoutInflater().inflate(R.layout.dialog_2button, null);
        builder.setView(view);
        TextView txtMessage = view.findViewById(R.id.txtMessage);
        Button btnOk = view.findViewById(R.id.confirm_button);
        Button btnCancel = view.findViewById(R.id.cancel_button);
        // The cash question is shown whenever a cash copy exists, so with both copies pending the
        // text names cash while OK prints both.
        txtMessage.setText(LoginActivity.getStringResources().getString(cash != null ? R.string.doublePrintAskCash : R.string.doublePrintAskKitchen));
        btnOk.setText(LoginActivity.getStringResources().getString(R.string.ok));
        btnCancel.setText(LoginActivity.getStringResources().getString(R.string.cancel));
        // Built before the listeners are set because both lambdas capture it to dismiss it.
        AlertDialog dialog = builder.create();
        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            // Clearing the shared copies means a later checkForDoublePrint finds nothing to offer;
            // the print still gets the data through the captured cash and kitchen locals.
            AppData.secondPrintDataCash = null;
            AppData.secondPrintDataKitchen = null;
            // Printer I/O runs off the UI thread; shutdown lets the submitted task finish and then
            // ends the thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(() -> print(cash, kitchen));
            executor.shutdown();
        });
        // Cancel drops both kept copies too, so the question is not asked again for them.
        btnCancel.setOnClickListener(v -> {
            AppData.secondPrintDataCash = null;
            AppData.secondPrintDataKitchen = null;
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Both prints share one try block, so a failure in the cash print also skips the kitchen
     * print.
     */
    private void print(OrderDataForPrint cash, OrderDataForPrint kitchen) {
        try {
            if (cash != null) {
                printCash(cash);
            }
            if (kitchen != null) {
                printKitchen(kitchen);
            }
        } catch (Throwable e) {
            // Catching Throwable keeps a failure on the background thread from going unrecorded.
            logger.recordException("checkForDoublePrint(" + orderUUID + ")", e.getMessage(), e);
        }
    }

    private void printCash(OrderDataForPrint data) {
        // The printer code gets a new list holding the same items, not data's own list.
        LinkedList<?> items = new LinkedList<>(data.orderItemDataList);
        // The branch is picked by an exact match on AppData.printerTypeCash; any other value
        // prints nothing.
        if ("Bluetooth Printer_Cash".equals(AppData.printerTypeCash)) {
            BluetoothPrinter.resetAndInitConnectionCash();
            new BluetoothPrinter().printOrderBluetoothPrinterCash(items, data.printDateTime, data.createdOrder, data.restaurantData,
                    data.pocketOrder, data.mealTableHistory, data.menuService, data.restaurantProperties);
        } else if ("Ethernet Printer_Cash".equals(AppData.printerTypeCash)) {
            // Prints only when the shared Ethernet printer exists and connectCash reports success;
            // otherwise the copy is dropped without a log entry.
            if (AppData.printerCash != null && AppData.printerCash.connectCash()) {
                PrinterServiceCash service = new PrinterServiceCash(AppData.printerCash);
                service.setCodePage(AppData.EthPrinterCodePageCash);
                service.printOrder(items, data.printDateTime, data.createdOrder, data.restaurantData, data.pocketOrder,
                        data.mealTableHistory, data.menuService, data.restaurantProperties);
            }
        } else if ("USB Printer_Cash".equals(AppData.printerTypeCash) && AppData.usbPrinterCash != null) {
            // usbPrinterCash only gates this branch; printing goes through a new USBPrinter built
            // from the system UsbManager.
            USBPrinter printer = new USBPrinter((UsbManager) activity.getSystemService(Context.USB_SERVICE), activity);
            if (printer.connectCash()) {
                PrinterServiceCash service = new PrinterServiceCash(printer);
                service.setCodePage(AppData.EthPrinterCodePageCash);
                service.printOrder(items, data.printDateTime, data.createdOrder, data.restaurantData, data.pocketOrder,
                        data.mealTableHistory, data.menuService, data.restaurantProperties);
            }
        }
    }

    private void printKitchen(OrderDataForPrint data) {
        // Same copy and dispatch as printCash, keyed on printerTypeKitchen with the kitchen
        // connect and code page; the kitchen ticket takes no pocketOrder.
        LinkedList<?> items = new LinkedList<>(data.orderItemDataList);
        if ("Bluetooth_Printer_Kitchen".equals(AppData.printerTypeKitchen)) {
            BluetoothPrinter.resetAndInitConnectionKitchen();
            new BluetoothPrinter().printOrderBluetoothPrinterKitchen(items, data.printDateTime, data.createdOrder, data.restaurantData,
                    data.mealTableHistory, data.menuService, data.restaurantProperties);
        } else if ("Ethernet Printer_Kitchen".equals(AppData.printerTypeKitchen)) {
            if (AppData.printerKitchen != null && AppData.printerKitchen.connectKitchen()) {
                PrinterServiceKitchen service = new PrinterServiceKitchen(AppData.printerKitchen);
                service.setCodePage(AppData.EthPrinterCodePageKitchen);
                service.printOrder(items, data.printDateTime, data.createdOrder, data.restaurantData,
                        data.mealTableHistory, data.menuService, data.restaurantProperties);
            }
        } else if ("USB Printer_Kitchen".equals(AppData.printerTypeKitchen) && AppData.usbPrinterKitchen != null) {
            USBPrinter printer = new USBPrinter((UsbManager) activity.getSystemService(Context.USB_SERVICE), activity);
            if (printer.connectKitchen()) {
                PrinterServiceKitchen service = new PrinterServiceKitchen(printer);
                service.setCodePage(AppData.EthPrinterCodePageKitchen);
                service.printOrder(items, data.printDateTime, data.createdOrder, data.restaurantData,
                        data.mealTableHistory, data.menuService, data.restaurantProperties);
            }
        }
    }
}
