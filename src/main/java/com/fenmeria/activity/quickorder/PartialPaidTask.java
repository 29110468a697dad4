package com.fenmeria.activity.quickorder;

import android.app.Activity;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Order;

import java.util.LinkedList;

/**
 * Prints the lines of a partial payment (the paid quantities), on its own thread.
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
        AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.clear();
        AppData.ORDER_CART_ITEM_LIST_FOR_PRINT.addAll(paidItems);
        interactor.onPrintAction(activity, new OrderData(), null, order, null, "TableOrderAdd");
    }
}
