package com.fenmeria.cashObserver;

/**
 * Registered by the quick order screen for products added from the product dialog.
 */
public interface CashOrderProductObserver {
}
