package com.fenmeria.model;

/**
 * Links an order taken by a remote user to the order number it has on the main device: one row
 * of REMOTE_USER_ORDERS.
 */
public class RemoteUserOrder {

    private long id;
    private long remoteOrderId;
    private long realOrderId;

    public RemoteUserOrder(long id, long remoteOrderId, long realOrderId) {
        this.id = id;
        this.remoteOrderId = remoteOrderId;
        this.realOrderId = realOrderId;
    }

    public long getRealOrderId() {
        return realOrderId;
    }
}
