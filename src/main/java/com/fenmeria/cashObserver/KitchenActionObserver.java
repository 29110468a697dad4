package com.fenmeria.cashObserver;

import com.fenmeria.model.Order;

/**
 * Told when an order changed in the cloud (kitchen side) and of kitchen actions.
 */
public interface KitchenActionObserver {

    /** order as it is now, orderBeforeUpdate as it was, operation the cloud operation code. */
    void onDataChangedFromCloud(Order order, Order orderBeforeUpdate, int operation);

    /** A kitchen action with its comment; screens without kitchen actions ignore it. */
    default void onKitchenActionRegistered(String action, String comment) {
    }

}
