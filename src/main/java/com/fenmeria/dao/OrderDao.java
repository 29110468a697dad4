package com.fenmeria.dao;

import com.fenmeria.model.CourierOrder;
import com.fenmeria.model.LendingOrder;
import com.fenmeria.model.Order;
import com.fenmeria.model.RecordOrder;

import java.util.ArrayList;

/**
 * Data access for ORDERS and the tables that hang on an order. OrderDaoImpl is the
 * implementation.
 */
public interface OrderDao {

    void update(Order order, String token);

    Order getOrder(long orderId);

    ArrayList<Order> getOrderList();

    LendingOrder getLendingOrder(long id);

    RecordOrder getRecordOrder(long id);

    CourierOrder getCourierOrder(long id);

    LendingOrder getLendingOrderWithOrder(long orderId);
}
