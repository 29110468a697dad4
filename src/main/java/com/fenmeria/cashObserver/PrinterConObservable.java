package com.fenmeria.cashObserver;

/**
 * Tells the registered PrinterConObservers of a network printer's state.
 */
public interface PrinterConObservable {

    void notifyObservers();

}
