package com.fenmeria.cashObserver;

/**
 * Told of a new reading of the scale.
 */
public interface ScaleObserver {

    void onDataChanged(String data);

}
