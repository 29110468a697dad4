package com.fenmeria.cashObserver;

/**
 * Told when the user granted (or not) the permission a printer or scale needs.
 */
public interface PrinterObserver {

    void onDataChangedForPrinterPermission(String data);

}
