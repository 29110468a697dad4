package com.fenmeria.util.printer;

import android.hardware.usb.UsbDevice;

import com.fenmeria.model.AppData;

/**
 * USB broadcasts and the kept device for the kitchen printer (AppData.usbPrinterKitchen).
 */
public class UsbRecieverKitchen extends UsbPrinterReceiver {

    public UsbRecieverKitchen() {
        super("kitchen");
    }

    /**
     * The int is accepted as the callers pass it and not used.
     */
    public UsbRecieverKitchen(int unused) {
        this();
    }

    @Override
    UsbDevice getAppDataDevice() {
        return AppData.usbPrinterKitchen;
    }

    @Override
    void setAppDataDevice(UsbDevice device) {
        AppData.usbPrinterKitchen = device;
    }
}
