/*
 * Carries one save or pay request as a plain bean: the screen fills it through setters and the
 * interactors read it back. It holds no logic beyond the default order id, and no setter checks or
 * links one field to another.
 */
package com.fenmeria.activity.quickorder;

import com.fenmeria.model.Order;
import com.fenmeria.model.TableModel;

/**
 * What the order screens hand to the interactors when an order is saved or paid: the action
 * (Constants.OrderActionType), the order being updated (-1 for a new one), note, table, tax,
 * discount, the amounts paid by cash, card and ticket with the remaining amount (also for a
 * partial payment), and the courier's action and id.
 */
public class OrderData {

    private int action;
    private long updatedOrderId;
    private String note;
    private TableModel table;
    private Order tableOrder;
    /**
     * Tax and discount start null; a reader must handle an OrderData where they were never set.
     */
    private Order.Tax tax;
    private Order.Discount discount;
    /**
     * All amounts start at 0. Nothing here checks that cash, card, ticket and remaining add up to
     * the order total.
     */
    private double cashPaymentAmount;
    private double creditPaymentAmount;
    private double ticketPaymentAmount;
    private double remainingAmoount;
    /**
     * The partial amounts live in their own fields, so setting them leaves the full-payment
     * amounts untouched and the other way round.
     */
    private double cashPaymentAmountPartial;
    private double creditPaymentAmountPartial;
    private double ticketPaymentAmountPartial;
    private double remainingAmountPartial;
    private int courierAction;
    /**
     * Defaults to 0, unlike updatedOrderId, which defaults to -1.
     */
    private long courierHistoryId;
    private String courier;

    public OrderData() {
        // -1 marks a new order. Updating order 42 needs setUpdatedOrderId(42) before the data is
        // handed over; otherwise it goes out as a new order.
        this.updatedOrderId = -1L;
    }

    public int getAction() {
        return action;
    }

    public double getCashPaymentAmount() {
        return cashPaymentAmount;
    }

    public double getCashPaymentAmountPartial() {
        return cashPaymentAmountPartial;
    }

    public String getCourier() {
        return courier;
    }

    public int getCourierAction() {
        return courierAction;
    }

    public long getCourierHistoryId() {
        return courierHistoryId;
    }

    public double getCreditPaymentAmount() {
        return creditPaymentAmount;
    }

    public double getCreditPaymentAmountPartial() {
        return creditPaymentAmountPartial;
    }

    public Order.Discount getDiscount() {
        return discount;
    }

    public String getNote() {
        return note;
    }

    public double getRemainingAmoount() {
        return remainingAmoount;
    }

    public double getRemainingAmountPartial() {
        return remainingAmountPartial;
    }

    public TableModel getTable() {
        return table;
    }

    public Order getTableOrder() {
        return tableOrder;
    }

    public Order.Tax getTax() {
        return tax;
    }

    public double getTicketPaymentAmount() {
        return ticketPaymentAmount;
    }

    public double getTicketPaymentAmountPartial() {
        return ticketPaymentAmountPartial;
    }

    /**
     * Returns -1 until a setter has given it an id.
     */
    public long getUpdatedOrderId() {
        return updatedOrderId;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCashPaymentAmount(double cashPaymentAmount) {
        this.cashPaymentAmount = cashPaymentAmount;
    }

    public void setCashPaymentAmountPartial(double cashPaymentAmountPartial) {
        this.cashPaymentAmountPartial = cashPaymentAmountPartial;
    }

    public void setCourier(String courier) {
        this.courier = courier;
    }

    public void setCourierAction(int courierAction) {
        this.courierAction = courierAction;
    }

    public void setCourierHistoryId(long courierHistoryId) {
        this.courierHistoryId = courierHistoryId;
    }

    public void setCreditPaymentAmount(double creditPaymentAmount) {
        this.creditPaymentAmount = creditPaymentAmount;
    }

    public void setCreditPaymentAmountPartial(double creditPaymentAmountPartial) {
        this.creditPaymentAmountPartial = creditPaymentAmountPartial;
    }

    public void setDiscount(Order.Discount discount) {
        this.discount = discount;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Stores the remaining full-payment amount as given; it is not computed from the three payment
     * amounts.
     */
    public void setRemainingAmoount(double remainingAmoount) {
        this.remainingAmoount = remainingAmoount;
    }

    /**
     * Like the full remaining amount, stored as given and never derived from the partial payment
     * amounts.
     */
    public void setRemainingAmountPartial(double remainingAmountPartial) {
        this.remainingAmountPartial = remainingAmountPartial;
    }

    public void setTable(TableModel table) {
        this.table = table;
    }

    public void setTableOrder(Order tableOrder) {
        this.tableOrder = tableOrder;
    }

    public void setTax(Order.Tax tax) {
        this.tax = tax;
    }

    public void setTicketPaymentAmount(double ticketPaymentAmount) {
        this.ticketPaymentAmount = ticketPaymentAmount;
    }

    public void setTicketPaymentAmountPartial(double ticketPaymentAmountPartial) {
        this.ticketPaymentAmountPartial = ticketPaymentAmountPartial;
    }

    /**
     * Any value is accepted, including -1, which turns the data back into a new order.
     */
    public void setUpdatedOrderId(long updatedOrderId) {
        this.updatedOrderId = updatedOrderId;
    }
}
