/*
 * Holds one recorded order as three plain values. The full constructor fills a row read back, and
 * the empty one with setters builds a new one.
 */
package com.fenmeria.model;

/**
 * An order kept on record with a state: one row of RECORD_ORDER.
 */
public class RecordOrder {

    private long id;
    private long orderId;
    /**
     * An int code that this class takes as given, with no range check.
     */
    private int state;

    public RecordOrder() {
    }

    public RecordOrder(long id, long orderId, int state) {
        this.id = id;
        this.orderId = orderId;
        this.state = state;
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
