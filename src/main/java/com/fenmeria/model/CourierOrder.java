package com.fenmeria.model;

/**
 * The courier given an order: one row of COURIER_ORDER. userHistoryId is the courier's user
 * history id. An id of -1 marks a courier order that has no stored row yet.
 */
public class CourierOrder {

    private long id;
    private long orderId;
    private long userHistoryId;

    public CourierOrder() {
    }

    public CourierOrder(long id, long orderId, long userHistoryId) {
        this.id = id;
        this.orderId = orderId;
        this.userHistoryId = userHistoryId;
    }

    public long getId() {
        return id;
    }

    public long getOrderId() {
        return orderId;
    }

    public long getUserHistoryId() {
        return userHistoryId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setUserHistoryId(long userHistoryId) {
        this.userHistoryId = userHistoryId;
    }
}
