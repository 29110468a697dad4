/*
 * Drives the cash and kitchen USB printers. When a printer lacks permission, initPrinter or a
 * connect asks the user, through a receiver registered for the permission broadcast. That receiver
 * tells the printer observers, and printAfterPermissionGranted then connects, prints the parked
 * job and cuts the paper. Each printer keeps its own connection, interface and bulk OUT endpoint:
 * connectCash or connectKitchen sets them, and closeCash or closeKitchen clears them. A write
 * before a successful connect returns false. getInstance hands out one shared instance and swaps
 * in the caller's manager and context on each call.
 */
package com.fenmeria.util.printer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.fenmeria.cashObserver.PrinterObserver;
import com.fenmeria.model.AppData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The cash and kitchen printers attached by USB (AppData.usbPrinterCash, AppData.usbPrinterKitchen).
 * Bytes go to the printer's bulk OUT endpoint through the Android USB API. A device this app may
 * not use yet gets a permission request; the answer reaches the printer observers as
 * "CashPermGranted" or "KitchenPermGranted".
 */
public class USBPrinter implements Printer {

    /**
     * Public because UsbPrinterReceiver logs through it.
     */
    public static final Logger log = LoggerFactory.getLogger(USBPrinter.class);

    /** The broadcast that carries the user's answer to a USB permission request. */
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    /**
     * Time limit in milliseconds for each bulk transfer in write.
     */
    private static final int WRITE_TIMEOUT_MS = 3000;
    /**
     * USB interface class code for printers; findPrinterInterface prefers an interface of this
     * class over any other interface with a bulk OUT endpoint.
     */
    private static final int USB_CLASS_PRINTER = 7;

    /**
     * Set only by getInstance; the connection fields on it survive later getInstance calls.
     */
    private static USBPrinter instance;
    /**
     * The receiver registered by the last permission request for each printer. It is kept so the
     * next request can unregister it first, leaving at most one registered per printer. Both
     * fields are read and written only under the class lock.
     */
    private static UsbPrinterReceiver permissionReceiverCash;
    private static UsbPrinterReceiver permissionReceiverKitchen;

    /**
     * Null when built with the no-argument constructor; search_device, initPrinter and canOpen
     * then return early.
     */
    private UsbManager usbManager;
    private Context context;

    /**
     * The three cash fields are set together by connectCash and cleared together by closeCash; a
     * null connection means the cash printer is not connected.
     */
    private UsbDeviceConnection connectionCash;
    private UsbInterface interfaceCash;
    private UsbEndpoint endpointCash;

    private UsbDeviceConnection connectionKitchen;
    private UsbInterface interfaceKitchen;
    private UsbEndpoint endpointKitchen;

    /**
     * A printer with no USB manager: used to register observers only.
     */
    public USBPrinter() {
    }

    public USBPrinter(UsbManager usbManager, Context context) {
        this.usbManager = usbManager;
        this.context = context;
    }

    /**
     * The shared printer, given the current manager and context.
     */
    public static synchronized USBPrinter getInstance(UsbManager usbManager, Context context) {
        // Later calls overwrite the manager and context, so canOpen asks for permission with the
        // most recent context.
        if (instance == null) {
            instance = new USBPrinter(usbManager, context);
        } else {
            instance.usbManager = usbManager;
            instance.context = context;
        }
        return instance;
    }

    /**
     * Adds the observer to AppData.mPrinterObserver, once.
     */
    public void registerObserver(PrinterObserver observer) {
        // The contains check keeps an observer from hearing the same key twice.
        if (!AppData.mPrinterObserver.contains(observer)) {
            AppData.mPrinterObserver.add(observer);
        }
    }

    /**
     * Tells every printer observer the answer of a permission request ("CashPermGranted", ...).
     */
    static void notifyObservers(String key) {
        // Iterates over a snapshot array, so observers added or removed during notification don't
        // change this pass. Each call is guarded, so one throwing observer doesn't stop the rest.
        for (PrinterObserver observer : AppData.mPrinterObserver.toArray(new PrinterObserver[0])) {
            try {
                observer.onDataChangedForPrinterPermission(key);
            } catch (Throwable e) {
                log.error("notifyObservers(" + key + ")", e);
            }
        }
    }

    /**
     * The attached device with the given vendor and product id, or null.
     */
    public UsbDevice search_device(int vendorId, int productId) {
        if (usbManager == null) {
            return null;
        }
        // When two attached devices share the ids, the first one the map yields is returned.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                return device;
            }
        }
        log.info("search_device: no USB device v:" + Integer.toHexString(vendorId) + "/p:"
                + Integer.toHexString(productId));
        return null;
    }

    /**
     * Makes the chosen cash ("Cash") or kitchen ("Kitchen") printer usable: the observers hear at
     * once when permission is already there, otherwise the user is asked.
     */
    public void initPrinter(Context context, String printerFor) {
        // The match is exact and case-sensitive, so any other value selects the kitchen printer;
        // for example, "cash" picks the kitchen printer.
        boolean cash = "Cash".equals(printerFor);
        UsbDevice device = cash ? AppData.usbPrinterCash : AppData.usbPrinterKitchen;
        if (device == null || usbManager == null) {
            log.info("initPrinter(" + printerFor + "): no USB printer");
            return;
        }
        // With permission already there, observers get the same key the receiver would send after
        // a grant, so callers handle both cases in one place.
        if (usbManager.hasPermission(device)) {
            notifyObservers(cash ? UsbPrinterReceiver.CASH_PERMISSION_GRANTED
                    : UsbPrinterReceiver.KITCHEN_PERMISSION_GRANTED);
        } else {
            requestPermission(context, device, cash);
        }
    }

    private void requestPermission(Context context, UsbDevice device, boolean cash) {
        // The application context is used for registering, unregistering and the PendingIntent
        // alike, because a receiver has to be unregistered on the context it was registered on.
        Context appContext = context.getApplicationContext();
        synchronized (USBPrinter.class) {
            UsbPrinterReceiver receiver = cash ? new UsbReceiverCash() : new UsbRecieverKitchen();
            UsbPrinterReceiver old = cash ? permissionReceiverCash : permissionReceiverKitchen;
            if (old != null) {
                try {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
                    // registered; that case is only logged.
                    appContext.unregisterReceiver(old);
                } catch (IllegalArgumentException e) {
                    log.info("requestPermission: receiver was not registered");
                }
            }
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            // Newer Android versions require an export flag on receivers registered at runtime.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(receiver, filter);
            }
            if (cash) {
                permissionReceiverCash = receiver;
            } else {
                permissionReceiverKitchen = receiver;
            }
        }
        Intent intent = new Intent(ACTION_USB_PERMISSION);
        // The package makes the broadcast explicit to this app, so it reaches the non-exported
        // receiver.
        intent.setPackage(appContext.getPackageName());
        // Both receivers listen for the same action; this extra lets each one ignore answers meant
        // for the other printer.
        intent.putExtra(UsbPrinterReceiver.EXTRA_PRINTER_FOR, cash ? "cash" : "kitchen");
        // From Android 12 a mutability flag is required, and UsbManager must be able to add the
        // device and the grant result to the intent.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        // Request codes 1 and 2 keep the two PendingIntents apart. With one code, the second
        // request would match the first, since extras are ignored when PendingIntents are
        // compared, and would get back the first intent with its "cash" or "kitchen" extra.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, cash ? 1 : 2, intent, flags);
        log.info("requestPermission for " + device.getProductName());
        usbManager.requestPermission(device, pendingIntent);
    }

    @Override
    public boolean connectCash() {
        // Closing first drops any earlier connection, so on failure the cash fields stay null.
        closeCash();
        UsbDevice device = AppData.usbPrinterCash;
        if (!canOpen(device, true)) {
            return false;
        }
        UsbDeviceConnection connection = usbManager.openDevice(device);
        UsbInterface usbInterface = findPrinterInterface(device);
        UsbEndpoint endpoint = usbInterface == null ? null : findBulkOut(usbInterface);
        // Forced claiming detaches a kernel driver bound to the interface. On any failure the
        // opened connection is closed, so no handle stays open.
        if (connection == null || endpoint == null || !connection.claimInterface(usbInterface, true)) {
            log.error("connectCash: cannot open " + device.getProductName());
            if (connection != null) {
                connection.close();
            }
            return false;
        }
        // The fields are set only once opening, the interface lookup and the claim have all
        // succeeded.
        connectionCash = connection;
        interfaceCash = usbInterface;
        endpointCash = endpoint;
        return true;
    }

    @Override
    public boolean connectKitchen() {
        // Same steps as connectCash, on the kitchen fields.
        closeKitchen();
        UsbDevice device = AppData.usbPrinterKitchen;
        if (!canOpen(device, false)) {
            return false;
        }
        UsbDeviceConnection connection = usbManager.openDevice(device);
        UsbInterface usbInterface = findPrinterInterface(device);
        UsbEndpoint endpoint = usbInterface == null ? null : findBulkOut(usbInterface);
        if (connection == null || endpoint == null || !connection.claimInterface(usbInterface, true)) {
            log.error("connectKitchen: cannot open " + device.getProductName());
            if (connection != null) {
                connection.close();
            }
            return false;
        }
        connectionKitchen = connection;
        interfaceKitchen = usbInterface;
        endpointKitchen = endpoint;
        return true;
    }

    /**
     * A device can be opened when it is set and this app may use it; without permission the user
     * is asked, and the connect fails for now.
     */
    private boolean canOpen(UsbDevice device, boolean cash) {
        if (device == null || usbManager == null) {
            log.info("USB printer (" + (cash ? "cash" : "kitchen") + ") is not set");
            return false;
        }
        if (!usbManager.hasPermission(device)) {
            // Instances without a context only return false. Otherwise the grant comes back
            // through the receiver, and printAfterPermissionGranted retries the connect.
            if (context != null) {
                requestPermission(context, device, cash);
            }
            return false;
        }
        return true;
    }

    /**
     * The device's printer-class interface, else the first interface with a bulk OUT endpoint.
     */
    private static UsbInterface findPrinterInterface(UsbDevice device) {
        UsbInterface fallback = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            // An interface with no bulk OUT endpoint is skipped, even if it has the printer class.
            if (findBulkOut(usbInterface) == null) {
                continue;
            }
            if (usbInterface.getInterfaceClass() == USB_CLASS_PRINTER) {
                return usbInterface;
            }
            // Keeps the first usable interface. For example, interfaces [vendor class with bulk
            // OUT, printer class with bulk OUT] give the printer one, [vendor class with bulk OUT]
            // gives the vendor one, and none with bulk OUT gives null.
            if (fallback == null) {
                fallback = usbInterface;
            }
        }
        return fallback;
    }

    /**
     * Returns the first bulk OUT endpoint in endpoint order, or null.
     */
    private static UsbEndpoint findBulkOut(UsbInterface usbInterface) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                    && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                return endpoint;
            }
        }
        return null;
    }

    @Override
    public void closeCash() {
        if (connectionCash != null) {
            // The claimed interface is released before the connection is closed.
            connectionCash.releaseInterface(interfaceCash);
            connectionCash.close();
        }
        // The fields are cleared even when nothing was connected, so repeated calls have no
        // further effect.
        connectionCash = null;
        interfaceCash = null;
        endpointCash = null;
    }

    @Override
    public void closeKitchen() {
        if (connectionKitchen != null) {
            connectionKitchen.releaseInterface(interfaceKitchen);
            connectionKitchen.close();
        }
        connectionKitchen = null;
        interfaceKitchen = null;
        endpointKitchen = null;
    }

    @Override
    public boolean writeCash(byte[] bytesToWrite) {
        return write(connectionCash, endpointCash, bytesToWrite, "writeCash");
    }

    @Override
    public boolean writeKitchen(byte[] bytesToWrite) {
        return write(connectionKitchen, endpointKitchen, bytesToWrite, "writeKitchen");
    }

    /**
     * Sends the bytes in pieces; true when every byte went out.
     */
    private static boolean write(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] bytes, String what) {
        // An empty array skips the loop and returns true.
        if (connection == null || endpoint == null || bytes == null) {
            log.info(what + ": not connected");
            return false;
        }
        // Chunk size is 64 packets, with packets counted as at least 64 bytes. For example, a max
        // packet of 64 gives 4096, 512 gives 32768, and 8 is raised to 64 and gives 4096. With
        // 4096-byte chunks, 10000 bytes go out as 4096, 4096 and 1808.
        int chunk = Math.max(endpoint.getMaxPacketSize(), 64) * 64;
        int offset = 0;
        while (offset < bytes.length) {
            int length = Math.min(chunk, bytes.length - offset);
            int sent = connection.bulkTransfer(endpoint, bytes, offset, length, WRITE_TIMEOUT_MS);
            // Zero or a negative count ends the write with false; bytes already sent have reached
            // the printer.
            if (sent <= 0) {
                log.error(what + ": bulk transfer failed");
                return false;
            }
            // Advancing by the count actually sent means a partial transfer is followed by the
            // remainder, not by the next full chunk.
            offset += sent;
        }
        return true;
    }

    /**
     * Prints the job parked in AppData.orderDataForPrint once the USB permission for its printer
     * is granted (key "CashPermGranted" or "KitchenPermGranted", as the printer observers get
     * it), on its own thread; the slot is emptied when the printer takes the job. Other keys and
     * an empty slot do nothing.
     */
    public static void printAfterPermissionGranted(Context context, String key) {
        // The job is read once, so the thread prints this job even if the slot changes meanwhile.
        final com.fenmeria.model.OrderDataForPrint data = AppData.orderDataForPrint;
        if (context == null || data == null) {
            return;
        }
        final boolean cash = UsbPrinterReceiver.CASH_PERMISSION_GRANTED.equals(key);
        if (!cash && !UsbPrinterReceiver.KITCHEN_PERMISSION_GRANTED.equals(key)) {
            return;
        }
        // This also replaces the shared instance's manager and context with the ones given here.
        final USBPrinter usbPrinter = getInstance((UsbManager) context.getSystemService(Context.USB_SERVICE), context);
        // Each bulk transfer can block for up to WRITE_TIMEOUT_MS, so the job runs on a new
        // thread.
        new Thread(() -> {
            try {
                if (cash) {
                    // When the connect fails, the job stays parked and a later grant can print it.
                    if (usbPrinter.connectCash()) {
                        PrinterServiceCash service = new PrinterServiceCash(usbPrinter);
                        service.setCodePage(AppData.EthPrinterCodePageCash);
                        service.printOrder(data.orderItemDataList, data.printDateTime, data.createdOrder, data.restaurantData,
                                data.pocketOrder, data.mealTableHistory, data.menuService, data.restaurantProperties);
                        if (AppData.printCutEnableCash) {
                            service.cutPart();
                        }
                        // Reached only if printOrder returned without throwing; a throw leaves the
                        // job parked.
                        AppData.orderDataForPrint = null;
                    }
                } else if (usbPrinter.connectKitchen()) {
                    PrinterServiceKitchen service = new PrinterServiceKitchen(usbPrinter);
                    service.setCodePage(AppData.EthPrinterCodePageKitchen);
                    service.printOrder(data.orderItemDataList, data.printDateTime, data.createdOrder, data.restaurantData,
                            data.mealTableHistory, data.menuService, data.restaurantProperties);
                    if (AppData.printCutEnableKitchen) {
                        service.cutPart();
                    }
                    AppData.orderDataForPrint = null;
                }
            } catch (Throwable e) {
                // Any failure is logged, and the thread then ends.
                log.error("printAfterPermissionGranted(" + key + ")", e);
            }
        }).start();
    }
}
