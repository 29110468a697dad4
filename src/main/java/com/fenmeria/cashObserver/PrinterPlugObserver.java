package com.fenmeria.cashObserver;

/**
 * Told when a USB printer is plugged in or out.
 */
public interface PrinterPlugObserver {

    void onDataChangedForUsbPlug(String key);

}
