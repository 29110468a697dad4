package com.fenmeria.model;

/**
 * An order recorded as the customer's debt: one row of LENDING_ORDERS. state is a
 * Constants.LendingState code. An id of -1 marks a lending order that has no stored row yet.
 */
public class LendingOrder {

    private long id;
    private long customerHistoryId;
    private long orderId;
    private int state;
    private double debt;

    public LendingOrder() {
    }

    public LendingOrder(long id, long customerHistoryId, long orderId, int state, double debt) {
        this.id = id;
        this.customerHistoryId = customerHistoryId;
        this.orderId = orderId;
        this.state = state;
        this.debt = debt;
    }

    public long getCustomerHistoryId() {
        return customerHistoryId;
    }

    public double getDebt() {
        return debt;
    }

    public long getId() {
        return id;
    }

    public long getOrderId() {
        return orderId;
    }

    public int getState() {
        return state;
    }

    public void setCustomerHistoryId(long customerHistoryId) {
        this.customerHistoryId = customerHistoryId;
    }

    public void setDebt(double debt) {
        this.debt = debt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setState(int state) {
        this.state = state;
    }
}
