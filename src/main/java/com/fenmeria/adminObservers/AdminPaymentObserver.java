package com.fenmeria.adminObservers;

/**
 * Registered by the payment screen.
 */
public interface AdminPaymentObserver {
}
