/*
 * Handles the USB broadcasts for one printer role, "cash" or "kitchen", with each subclass binding
 * the role to its AppData device field. Permission answers arrive through the broadcast that
 * USBPrinter.requestPermission asks for, and only grants go on to the printer observers. Attach
 * events go to the plug observers, and detaching the chosen device clears it. The role's chosen
 * device is stored in shared preferences under keys prefixed with the role, and
 * getFromSharedPreferences looks it up again among the attached devices.
 */
package com.fenmeria.util.printer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.fenmeria.cashObserver.PrinterPlugObserver;
import com.fenmeria.model.AppData;

import java.util.Objects;

/**
 * What the cash and the kitchen USB printer receivers share: the chosen device kept in shared
 * preferences, and the USB broadcasts. A plugged-in device is told to the plug observers ("cash"
 * or "kitchen"), a granted permission to the printer observers ("CashPermGranted",
 * "KitchenPermGranted"), and an unplugged chosen device is dropped from AppData.
 */
public abstract class UsbPrinterReceiver extends BroadcastReceiver {

    /**
     * USBPrinter uses these same keys when notifying directly, so observers see one set of values.
     */
    static final String CASH_PERMISSION_GRANTED = "CashPermGranted";
    static final String KITCHEN_PERMISSION_GRANTED = "KitchenPermGranted";
    static final String EXTRA_PRINTER_FOR = "printerFor";

    /**
     * The keys in this file are the role plus "DeviceName", "VendorId" or "ProductId"; for example
     * "cashVendorId".
     */
    private static final String PREFERENCES = "usbPrinters";

    /** "cash" or "kitchen": names this receiver's printer in shared preferences and broadcasts. */
    private final String printerFor;

    UsbPrinterReceiver(String printerFor) {
        this.printerFor = printerFor;
    }

    abstract UsbDevice getAppDataDevice();

    abstract void setAppDataDevice(UsbDevice device);

    /**
     * Adds the observer to AppData.mPrinterPlugObserver, once.
     */
    public void registerObserver(PrinterPlugObserver observer) {
        if (!AppData.mPrinterPlugObserver.contains(observer)) {
            AppData.mPrinterPlugObserver.add(observer);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (USBPrinter.ACTION_USB_PERMISSION.equals(action)) {
            String requestedFor = intent.getStringExtra(EXTRA_PRINTER_FOR);
            // An answer without the extra is accepted by either receiver; a different value means
            // the answer belongs to the other printer.
            if (requestedFor != null && !requestedFor.equals(printerFor)) {
                return;
            }
            // A missing grant extra counts as a denial.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                USBPrinter.log.info("USB permission granted for the " + printerFor + " printer");
                USBPrinter.notifyObservers("cash".equals(printerFor) ? CASH_PERMISSION_GRANTED
                        : KITCHEN_PERMISSION_GRANTED);
            } else {
                USBPrinter.log.info("USB permission denied for the " + printerFor + " printer");
            }
        } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            // The attached device isn't checked: every attach is passed on with this receiver's
            // role, over a snapshot of the observer list.
            for (PrinterPlugObserver observer : AppData.mPrinterPlugObserver.toArray(new PrinterPlugObserver[0])) {
                try {
                    observer.onDataChangedForUsbPlug(printerFor);
                } catch (Throwable e) {
                    USBPrinter.log.error("onDataChangedForUsbPlug(" + printerFor + ")", e);
                }
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            UsbDevice chosen = getAppDataDevice();
            // Devices are matched by device name, because the device from the broadcast is a
            // different object from the stored one. Unplugging any other device leaves the choice
            // as it is.
            if (device != null && chosen != null && Objects.equals(device.getDeviceName(), chosen.getDeviceName())) {
                USBPrinter.log.info("the " + printerFor + " USB printer was unplugged");
                setAppDataDevice(null);
            }
        }
    }

    /**
     * Keeps the device as this receiver's printer.
     */
    public void saveToSharedPreferences(UsbDevice device, Context context) {
        // Vendor and product id are stored with the name, so the device can still be found when it
        // comes back under a different name.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(printerFor + "DeviceName", device.getDeviceName())
                .putInt(printerFor + "VendorId", device.getVendorId())
                .putInt(printerFor + "ProductId", device.getProductId())
                .apply();
    }

    /**
     * The same as saveToSharedPreferences, with the arguments in the other order.
     */
    public void storeToSharedPreferences(Context context, UsbDevice device) {
        saveToSharedPreferences(device, context);
    }

    /**
     * Without the VendorId key, getFromSharedPreferences returns null afterwards.
     */
    public void removeFromSharedPreferences(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .remove(printerFor + "DeviceName")
                .remove(printerFor + "VendorId")
                .remove(printerFor + "ProductId")
                .apply();
    }

    /**
     * The kept device if it is attached now (the same device name, else the same vendor and
     * product id), or null.
     */
    public UsbDevice getFromSharedPreferences(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The VendorId key alone decides whether a device is stored.
        if (!preferences.contains(printerFor + "VendorId")) {
            return null;
        }
        String deviceName = preferences.getString(printerFor + "DeviceName", null);
        int vendorId = preferences.getInt(printerFor + "VendorId", -1);
        int productId = preferences.getInt(printerFor + "ProductId", -1);
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return null;
        }
        UsbDevice sameIds = null;
        // An exact name match wins even if it comes after other devices with the same ids.
        // Otherwise the first device with those ids is returned; for example, a printer plugged
        // back in under a new name is still found.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                if (Objects.equals(device.getDeviceName(), deviceName)) {
                    return device;
                }
                if (sameIds == null) {
                    sameIds = device;
                }
            }
        }
        return sameIds;
    }
}
