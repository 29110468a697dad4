package com.fenmeria.cashObserver;

/**
 * Registered by the customer screen for changes of the customer's addresses.
 */
public interface CashCustomerAddressObserver {
}
