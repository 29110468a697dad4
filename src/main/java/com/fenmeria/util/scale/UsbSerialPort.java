package com.fenmeria.util.scale;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A serial port on a USB device of the communications (CDC ACM) class, through the Android USB
 * API: the line settings go out as CDC control requests, and the bytes read from the bulk IN
 * endpoint go to a callback, on a thread of the caller's choosing.
 */
public class UsbSerialPort {

    /** Receives the bytes read from the port. */
    public interface ReadCallback {
        void onReceivedData(byte[] data);
    }

    private static final Logger log = LoggerFactory.getLogger(UsbSerialPort.class);
    private static final int USB_CLASS_CDC_DATA = 10;
    private static final int CDC_REQUEST_TYPE = 0x21;
    private static final int CDC_SET_LINE_CODING = 0x20;
    private static final int CDC_SET_CONTROL_LINE_STATE = 0x22;
    private static final int CONTROL_TIMEOUT_MS = 1000;
    private static final int READ_TIMEOUT_MS = 500;

    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private UsbInterface controlInterface;
    private UsbInterface dataInterface;
    private UsbEndpoint inEndpoint;
    private volatile boolean open;
    private volatile Thread readThread;

    public UsbSerialPort(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    /**
     * Claims the device's interfaces and sets the line to the baud rate, 8 data bits, no parity
     * and one stop bit.
     *
     * @return false when the device has no serial data interface or can't be claimed
     */
    public boolean open(int baudRate) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && controlInterface == null) {
                controlInterface = usbInterface;
            }
            UsbEndpoint in = findBulkIn(usbInterface);
            if (in != null && (dataInterface == null || usbInterface.getInterfaceClass() == USB_CLASS_CDC_DATA)) {
                dataInterface = usbInterface;
                inEndpoint = in;
            }
        }
        if (dataInterface == null || !connection.claimInterface(dataInterface, true)) {
            log.error("open: no serial data interface on " + device.getDeviceName());
            return false;
        }
        if (controlInterface != null && controlInterface != dataInterface) {
            connection.claimInterface(controlInterface, true);
        }
        int controlIndex = controlInterface != null ? controlInterface.getId() : dataInterface.getId();
        byte[] lineCoding = {
                (byte) (baudRate & 0xff), (byte) ((baudRate >> 8) & 0xff),
                (byte) ((baudRate >> 16) & 0xff), (byte) ((baudRate >> 24) & 0xff),
                0, 0, 8};
        connection.controlTransfer(CDC_REQUEST_TYPE, CDC_SET_LINE_CODING, 0, controlIndex,
                lineCoding, lineCoding.length, CONTROL_TIMEOUT_MS);
        // DTR and RTS on, so the device starts sending.
        connection.controlTransfer(CDC_REQUEST_TYPE, CDC_SET_CONTROL_LINE_STATE, 0x03, controlIndex,
                null, 0, CONTROL_TIMEOUT_MS);
        open = true;
        return true;
    }

    private static UsbEndpoint findBulkIn(UsbInterface usbInterface) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                    && endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                return endpoint;
            }
        }
        return null;
    }

    /**
     * Reads until the port is closed, handing each chunk to the callback. Runs on the calling
     * thread.
     */
    public void readLoop(ReadCallback callback) {
        readThread = Thread.currentThread();
        byte[] buffer = new byte[Math.max(inEndpoint.getMaxPacketSize(), 64)];
        try {
            while (open && !Thread.currentThread().isInterrupted()) {
                long start = System.nanoTime();
                int count = connection.bulkTransfer(inEndpoint, buffer, buffer.length, READ_TIMEOUT_MS);
                if (count > 0) {
                    byte[] data = new byte[count];
                    System.arraycopy(buffer, 0, data, 0, count);
                    callback.onReceivedData(data);
                } else if (count < 0 && System.nanoTime() - start < READ_TIMEOUT_MS * 1000000L) {
                    log.warn("readLoop: bulk transfer failed on " + device.getDeviceName());
                    try {
                        Thread.sleep(READ_TIMEOUT_MS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        } finally {
            readThread = null;
        }
    }

    /**
     * Stops reading and gives the device back.
     */
    public void close() {
        open = false;
        Thread thread = readThread;
        if (thread != null) {
            thread.interrupt();
        }
        release();
    }

    /**
     * Like close, and waits for the read loop to end first.
     */
    public void syncClose() {
        open = false;
        Thread thread = readThread;
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join(READ_TIMEOUT_MS * 2L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        release();
    }

    private void release() {
        if (dataInterface != null) {
            connection.releaseInterface(dataInterface);
        }
        if (controlInterface != null && controlInterface != dataInterface) {
            connection.releaseInterface(controlInterface);
        }
        connection.close();
    }
}
