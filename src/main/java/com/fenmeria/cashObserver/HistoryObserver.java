package com.fenmeria.cashObserver;

/**
 * Registered by the customer screen for changes of the customer's order history.
 */
public interface HistoryObserver {
}
