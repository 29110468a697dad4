package com.fenmeria.cashObserver;

import com.fenmeria.model.Order;

import java.util.List;

/**
 * Told when an active order is chosen, with its items.
 */
public interface CashActiveObserver {

    void onDataChanged(Order order, List<Object> dataList);

}
