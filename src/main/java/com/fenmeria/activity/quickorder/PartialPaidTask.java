package com.fenmeria.activity.quickorder;

import android.app.Activity;

import com.fenmeria.model.Order;

import java.util.LinkedList;

/**
 * Prints the lines of a partial payment (the paid quantities) as the order of a full payment is
 * printed: its receipt and its kitchen ticket, on its own thread.
 */
public final class PartialPaidTask implements Runnable {

    private final QuickOrderInteractor interactor;
    private final LinkedList<OrderCartItem> paidItems;
    private final Order order;
    private final Activity activity;

    public PartialPaidTask(QuickOrderInteractor interactor, LinkedList<OrderCartItem> paidItems, Order order, Activity activity) {
        this.interactor = interactor;
        this.paidItems = paidItems;
        this.order = order;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The receipt's lines are the paid part of each line: its quantity and its total.
        for (OrderCartItem item : paidItems) {
            item.quantity = item.mainquantity;
            item.totalPrice = item.unitPrice * item.mainquantity;
        }
        interactor.onPrintAction(activity, new OrderData(), null, order, null, "Order", paidItems);
    }
}
