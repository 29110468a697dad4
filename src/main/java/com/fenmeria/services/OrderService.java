/*
 * Declares the order operations: reads of single orders, order lists and their items, payments,
 * discounts and edit history; writes that take an action string; bulk deletes for each order
 * table; and counts of active orders and the users serving them.
 */
package com.fenmeria.services;

import com.fenmeria.model.CourierOrder;
import com.fenmeria.model.LendingOrder;
import com.fenmeria.model.Order;
import com.fenmeria.model.RecordOrder;
import com.fenmeria.model.RemoteUserOrder;
import com.fenmeria.model.ReposException;
import com.fenmeria.model.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The orders: their items, payments, edit history, the lending (debt) and courier orders and the
 * archive. The save methods store a record that came from the cloud and call onError when it
 * can't be stored.
 */
public interface OrderService {

    /**
     * Declared to throw ReposException, unlike getArchiveOrder, so callers must handle it.
     */
    Order getOrder(long orderId) throws ReposException;

    Order getArchiveOrder(long orderId);

    Order getMaxOrderDate();

    ArrayList<Order> getOrderList();

    ArrayList<Order> getOrderList(int tabIndex);

    /**
     * The paging overload takes long indexes and a date, while the overload above takes an int tab
     * index.
     */
    ArrayList<Order> getOrderList(long lastIndex, long tabIndex, int sort, Date date);

    ArrayList<Order> getCustomerOrderList(int type, long customerHistoryId);

    ArrayList<Order> getArchiveCustomerOrderList(int type, long customerHistoryId);

    ArrayList<Order.OrderItem> getOrderItemListByOrderId(long orderId);

    ArrayList<Order.OrderItem> getOrderItemListByProductId(long productId);

    ArrayList<Order.EditHistory> getOrderEditHistoryList(Order order);

    /**
     * Unlike the archive variant below, this one is declared to throw ReposException.
     */
    ArrayList<Order.Payment> getOrderPaymentList(long orderId) throws ReposException;

    ArrayList<Order.Payment> getArchiveOrderPaymentListByOrder(long orderId);

    Order.Discount getOrderDiscount(long orderId);

    RemoteUserOrder getRemoteUserOrder(long orderId);

    LendingOrder getLendingOrderWithOrder(long orderId);

    boolean isWaiterLicenceEnable();

    long insert(Order order, String action);

    /**
     * The only write here declared to throw ReposException; insert returns a long and the other
     * writes return nothing.
     */
    void update(Order order, String action) throws ReposException;

    void delete(Order order, String action);

    void deleteOrderOnDb(long orderId, String action);

    void updateOrderState(long orderId, int orderState, Order.EditHistory editHistory, String action);

    void updateOrderItem(Order.OrderItem orderItem, String action);

    void updateOrderItemList(String action, ArrayList<Order.OrderItem> orderItems);

    void setOrderEditHistoryList(Order order, int detailCode);

    void clearDiscount(Order order, String action);

    /**
     * The second list is typed with a wildcard, so a list of any element type can be passed
     * without a cast.
     */
    void addOrderPayment(List<Order.Payment> paymentList, List<?> existingPaymentList);

    void insertLendingOrder(LendingOrder lendingOrder, String action);

    void cleanLendingOrder(String action, long orderId, long paymentTypeId);

    void cleanLendingOrderArchive(long orderId, long paymentTypeId);

    void insertCourierOrder(CourierOrder courierOrder, String action);

    void insertRecordOrder(RecordOrder recordOrder, String action);

    void deleteAllOrders();

    void deleteAllOrderTable();

    void deleteAllLendingOrders();

    void deleteAllCourierOrders();

    void deleteAllRecordOrders();

    void deleteAllArcieveOrders();

    /**
     * Follows the same isCloud and onError shape as the menu service's save methods.
     */
    void saveOrder(Order order, boolean isCloud, Runnable onError);

    long getActiveOrderCount();

    ArrayList<User> getActiveServiceUserList();

    ArrayList<String> getWaiterUserNameListForThePayedAndActiveOrder();

}
