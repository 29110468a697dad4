/*
 * Holds a delivery order row. The id fields (orderId, customerHistoryId, selectedAddress,
 * courierid) link it to other records, and three object fields carry those records once they are
 * loaded. Ids and objects are set separately and nothing keeps them in step, so setting
 * customerHistory does not change customerHistoryId.
 */
package com.fenmeria.model;

/**
 * A delivery order: a row of POCKET_ORDERS that ties an order to the customer, the chosen address
 * and phone, the courier and the delivery status. customerHistory, customerAddressHistory and
 * order are filled in when the pocket order is read with them.
 */
public class PocketOrder {

    private long id;
    private long orderId;
    private long customerHistoryId;
    private String messenger;
    /**
     * status and messenger are free strings, and no set of allowed values is enforced here.
     */
    private String status;
    private long selectedAddress;
    /**
     * An int, unlike the long ids around it, so a value beyond the int range cannot be stored.
     */
    private int selectedPhone;
    private long courierid;
    /**
     * Stays null until setCustomerHistory is called, so code that read only the row must use
     * customerHistoryId instead of this field.
     */
    private CustomerHistory customerHistory;
    private CustomerHistory.CustomerAddressHistory customerAddressHistory;
    /**
     * Like customerHistory, this is null until setOrder is called; orderId is the link that is
     * always present in the row.
     */
    private Order order;

    public PocketOrder() {
    }

    public long getCourierid() {
        return courierid;
    }

    public CustomerHistory.CustomerAddressHistory getCustomerAddressHistory() {
        return customerAddressHistory;
    }

    public CustomerHistory getCustomerHistory() {
        return customerHistory;
    }

    public long getCustomerHistoryId() {
        return customerHistoryId;
    }

    public long getId() {
        return id;
    }

    public String getMessenger() {
        return messenger;
    }

    public Order getOrder() {
        return order;
    }

    public long getOrderId() {
        return orderId;
    }

    public long getSelectedAddress() {
        return selectedAddress;
    }

    public int getSelectedPhone() {
        return selectedPhone;
    }

    public String getStatus() {
        return status;
    }

    public void setCourierid(long courierid) {
        this.courierid = courierid;
    }

    public void setCustomerAddressHistory(CustomerHistory.CustomerAddressHistory customerAddressHistory) {
        this.customerAddressHistory = customerAddressHistory;
    }

    public void setCustomerHistory(CustomerHistory customerHistory) {
        this.customerHistory = customerHistory;
    }

    public void setCustomerHistoryId(long customerHistoryId) {
        this.customerHistoryId = customerHistoryId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessenger(String messenger) {
        this.messenger = messenger;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setSelectedAddress(long selectedAddress) {
        this.selectedAddress = selectedAddress;
    }

    public void setSelectedPhone(int selectedPhone) {
        this.selectedPhone = selectedPhone;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
