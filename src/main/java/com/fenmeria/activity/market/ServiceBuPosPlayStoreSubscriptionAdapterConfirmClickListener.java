package com.fenmeria.activity.market;

import android.app.AlertDialog;
import android.view.View;

import com.fenmeria.adminObservers.ServiceMarketObserver;
import com.fenmeria.googlePlayBilling.model.BillingProduct;
import com.fenmeria.model.AppData;

import java.util.ArrayList;

/**
 * Confirm of the warning shown before buying while an admin subscription is active (mode 0:
 * store flavor adapter, 1: POS flavor adapter): the dialog closes and the market observers start
 * the store purchase of the product.
 */
public final class ServiceBuPosPlayStoreSubscriptionAdapterConfirmClickListener implements View.OnClickListener {
    public final Object adapter;
    public final BillingProduct billingProduct;
    public final AlertDialog alertDialog;
    public final int mode;

    public ServiceBuPosPlayStoreSubscriptionAdapterConfirmClickListener(Object adapter, BillingProduct billingProduct,
                                                                        AlertDialog alertDialog, int mode) {
        this.adapter = adapter;
        this.billingProduct = billingProduct;
        this.alertDialog = alertDialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        alertDialog.dismiss();
        for (ServiceMarketObserver observer : new ArrayList<>(AppData.mServiceMarketObserver)) {
            observer.onDataChanged(billingProduct);
        }
    }
}
