package com.fenmeria.adminObservers;

/**
 * Registered by the payment screen for refreshed payments.
 */
public interface PaymentRefreshObserver {
}
