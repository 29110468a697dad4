package com.fenmeria.cashObserver;

/**
 * Told when a network printer connects or disconnects.
 */
public interface PrinterConObserver {

    /** connected is the printer's state, printerKey 1 for the cash printer and 2 for the kitchen printer. */
    void onUserDataChanged(boolean connected, int printerKey);

}
