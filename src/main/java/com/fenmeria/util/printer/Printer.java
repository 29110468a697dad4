package com.fenmeria.util.printer;

/**
 * A connection to the cash printer and the kitchen printer. Each side is connected, written to
 * and closed on its own; the write methods return whether the bytes were sent.
 */
public interface Printer {

    boolean connectCash();

    boolean connectKitchen();

    void closeCash();

    void closeKitchen();

    boolean writeCash(byte[] bytesToWrite);

    boolean writeKitchen(byte[] bytesToWrite);
}
