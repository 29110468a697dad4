/*
 * Collects the values of an Order through chained setters and hands them all to the Order
 * constructor in one call. Each setter stores its argument in the matching field and returns the
 * same builder, so calls can be chained in any order, and a later call for the same value replaces
 * the earlier one. Fields never set keep Java defaults until build reads them.
 */
package com.fenmeria.model;

import java.util.Date;
import java.util.List;

/**
 * Builds an Order. Values not given keep their defaults: 0, or null for dates, texts, lists,
 * discount, tax and action.
 */
public class OrderBuilder {

    /**
     * The three long ids start at 0, so an order built without them carries 0 rather than a
     * missing marker.
     */
    private long id;
    private long userHistoryId;
    private Date created;
    private Date completed;
    private String localIPAddress;
    private String orderNote;
    /**
     * Any int is stored as given; the builder does not check the state or type against known
     * codes.
     */
    private int orderState;
    private double totalAmount;
    private int orderType;
    private int personCount;
    private long tableHistoryId;
    private double profit;
    private Date deliveryTime;
    private Order.Discount discount;
    private Order.Tax tax;
    /**
     * Each list is held by reference, so changes the caller makes to it before build are seen by
     * the built order.
     */
    private List<Order.Payment> paymentList;
    private List<Order.EditHistory> editHistoryList;
    private List<Order.OrderItem> orderItemList;
    private Constants.Action action;

    /**
     * Like every setter here, this only overwrites the field, so null is accepted and clears an
     * earlier action.
     */
    public OrderBuilder action(Constants.Action action) {
        this.action = action;
        return this;
    }

    /**
     * Arguments are positional and several neighbours share a type (three longs, three ints, two
     * doubles), so a swapped pair would still compile; keep this order in step with the Order
     * constructor. Fields are not reset afterwards, so a second call yields another Order with the
     * same values.
     */
    public Order build() {
        return new Order(id, userHistoryId, created, completed, localIPAddress, orderNote, orderState, totalAmount,
                orderType, personCount, tableHistoryId, profit, deliveryTime, discount, tax, paymentList,
                editHistoryList, orderItemList, action);
    }

    public OrderBuilder completed(Date completed) {
        this.completed = completed;
        return this;
    }

    public OrderBuilder created(Date created) {
        this.created = created;
        return this;
    }

    public OrderBuilder deliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
        return this;
    }

    public OrderBuilder discount(Order.Discount discount) {
        this.discount = discount;
        return this;
    }

    public OrderBuilder editHistoryList(List<Order.EditHistory> editHistoryList) {
        this.editHistoryList = editHistoryList;
        return this;
    }

    public OrderBuilder id(long id) {
        this.id = id;
        return this;
    }

    public OrderBuilder localIPAddress(String localIPAddress) {
        this.localIPAddress = localIPAddress;
        return this;
    }

    public OrderBuilder orderItemList(List<Order.OrderItem> orderItemList) {
        this.orderItemList = orderItemList;
        return this;
    }

    public OrderBuilder orderNote(String orderNote) {
        this.orderNote = orderNote;
        return this;
    }

    public OrderBuilder orderState(int orderState) {
        this.orderState = orderState;
        return this;
    }

    public OrderBuilder orderType(int orderType) {
        this.orderType = orderType;
        return this;
    }

    public OrderBuilder paymentList(List<Order.Payment> paymentList) {
        this.paymentList = paymentList;
        return this;
    }

    public OrderBuilder personCount(int personCount) {
        this.personCount = personCount;
        return this;
    }

    public OrderBuilder profit(double profit) {
        this.profit = profit;
        return this;
    }

    public OrderBuilder tableHistoryId(long tableHistoryId) {
        this.tableHistoryId = tableHistoryId;
        return this;
    }

    public OrderBuilder tax(Order.Tax tax) {
        this.tax = tax;
        return this;
    }

    public OrderBuilder totalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
        return this;
    }

    public OrderBuilder userHistoryId(long userHistoryId) {
        this.userHistoryId = userHistoryId;
        return this;
    }
}
