package com.fenmeria.cashObserver;

import com.fenmeria.model.Order;

/**
 * Told when an order changed in the cloud (waiter side) and of waiter actions.
 */
public interface WaiterActionObserver {

    /** order as it is now, orderBeforeUpdate as it was, operation the cloud operation code. */
    void onDataChangedFromCloud(Order order, Order orderBeforeUpdate, int operation);

    /** A waiter action; screens without waiter actions ignore it. */
    default void onWaiterActionCalled(Object ref, float cmd) {
    }

    /** A waiter action chosen from a popup, with its filter text; ignored by default. */
    default void onWaiterActionCalledbyPopup(String cmd, CharSequence filterText) {
    }

}
