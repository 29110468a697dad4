package com.fenmeria.util.printer;

import android.hardware.usb.UsbDevice;

import com.fenmeria.model.AppData;

/**
 * USB broadcasts and the kept device for the cash printer (AppData.usbPrinterCash).
 */
public class UsbReceiverCash extends UsbPrinterReceiver {

    public UsbReceiverCash() {
        super("cash");
    }

    /**
     * The int is accepted as the callers pass it and not used.
     */
    public UsbReceiverCash(int unused) {
        this();
    }

    @Override
    UsbDevice getAppDataDevice() {
        return AppData.usbPrinterCash;
    }

    @Override
    void setAppDataDevice(UsbDevice device) {
        AppData.usbPrinterCash = device;
    }
}
