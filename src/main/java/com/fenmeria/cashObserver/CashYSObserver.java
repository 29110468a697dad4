package com.fenmeria.cashObserver;

/**
 * Registered for changes of the online platform's orders.
 */
public interface CashYSObserver {
}
