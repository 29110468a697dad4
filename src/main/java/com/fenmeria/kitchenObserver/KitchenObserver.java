package com.fenmeria.kitchenObserver;

import com.fenmeria.model.Order;
import com.fenmeria.model.Order.OrderItem;

import java.util.List;

/**
 * Told when a kitchen order or its items changed.
 */
public interface KitchenObserver {

    void onDataChanged(Order order, List<OrderItem> orderItemList);

}
