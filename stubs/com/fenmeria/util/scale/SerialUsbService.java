// Stand-in for the app's USB serial scale service (a device): it finds no scale on this machine (the
// USB device list here is empty), so it never connects and no weight reading is sent. Members as the
// settings screens and the USB broadcast handling call them.
package com.fenmeria.util.scale;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialUsbService extends Service {

    public static final Logger log = LoggerFactory.getLogger(SerialUsbService.class);
    public static boolean SERVICE_CONNECTED = false;

    /** Where the service's errors are recorded: the log here. */
    public static final class CrashlyticsLog {
        public static void recordException(String method, String message, Throwable throwable) {
            log.error(method + ": " + message, throwable);
        }
    }

    public Handler mHandler;
    public UsbManager usbManager;
    public UsbDeviceConnection connection;
    public UsbSerialPort serialPort;
    public BroadcastReceiver usbReceiver;
    public boolean serialPortConnected;

    @Override
    public void onCreate() {
        super.onCreate();
        usbManager = (UsbManager) getSystemService(USB_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The attached device with these ids, or null. */
    public UsbDevice search_device(int vendorId, int productId) {
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                return device;
            }
        }
        return null;
    }

    /** Opens no port: no scale here. */
    public void findSerialPortDevice() {
        log.info("No USB connected");
    }
}
