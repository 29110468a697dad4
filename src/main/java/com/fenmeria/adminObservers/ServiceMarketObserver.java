package com.fenmeria.adminObservers;

import com.fenmeria.googlePlayBilling.model.BillingProduct;

/**
 * Told when a store product changed.
 */
public interface ServiceMarketObserver {

    void onDataChanged(BillingProduct product);

}
