package com.fenmeria.cashObserver;

import com.fenmeria.activity.quickorder.OrderCartItem;

import java.util.List;

/**
 * Told when the paid part of a partial payment changed.
 */
public interface CashPartialObserver {

    void onDataChanged(List<OrderCartItem> paidItems);

}
