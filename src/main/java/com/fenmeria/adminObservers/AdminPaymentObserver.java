package com.fenmeria.adminObservers;

import com.fenmeria.model.PaymentPackage;

/**
 * Registered by the payment screen; told when a package's buy (or refresh) button is pressed.
 */
public interface AdminPaymentObserver {

    void onDataChanged(PaymentPackage paymentPackage, String paymentAction);
}
