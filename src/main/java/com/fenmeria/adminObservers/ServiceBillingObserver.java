package com.fenmeria.adminObservers;

/**
 * Told when the billing connection changed.
 */
public interface ServiceBillingObserver {

    void onBillingChanged(Boolean connected);

}
