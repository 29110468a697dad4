package com.fenmeria.cashObserver;

/**
 * Told when the device's connection to the cloud goes up or down.
 */
public interface InternetConnectionObserver {

    /** state is true when connected, false when the connection was lost. */
    void onConnectionStateChanged(Boolean state);

}
