package com.fenmeria.cashObserver;

/**
 * Told when a background service changed data the cash screen shows.
 */
public interface CashRefreshObserver {

    void onDataChangedFromService();

    /** A refresh request by name (for example "CHECK_USER"); ignored by default. */
    default void onCashRefreshCalled(String todo) {
    }

}
