/*
 * Gathers the ready-made texts and item lists of one order detail screen so that a share message
 * can be built from them. Every field is set one by one through setters, with no formatting, so
 * each getter returns exactly what was stored and the text must already carry its label. Fields
 * that are never set stay null. Code that joins them with string concatenation would print "null",
 * so it must skip or replace them.
 */
package com.fenmeria.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts of an order detail screen, kept to build the message that shares the order. Each
 * text already holds its label, for example "Note: no onion".
 */
public class ShareOrderDetailForm {

    private String title;
    private String created;
    private String orderState;
    private String orderuser;
    private String type;
    private String tableName;
    private String note;
    private String courier;
    private String address;
    private String discountRef;
    /**
     * subtotal, discount and totalPrice are already formatted text, not numbers, so nothing here
     * can add them up or check that the total matches the subtotal less the discount.
     */
    private String subtotal;
    private String discount;
    private String totalPrice;
    /**
     * A single string, so the payment lines must be joined before they are stored here.
     */
    private String priceInfo;
    /**
     * Kept by reference: the List passed to setOrderItemList is the one returned, so editing the
     * order's items after the form is built also changes what is shared.
     */
    private List<Order.OrderItem> orderItemList;
    /**
     * Typed ArrayList<?>, so elements can be read only as Object and nothing but null can be
     * added. Callers must cast each element to the option type they expect.
     */
    private ArrayList<?> orderItemOptionList;
    /**
     * The order's edit entries, held by reference like the item list and null until they are set.
     */
    private List<Order.EditHistory> editHistories;

    public ShareOrderDetailForm() {
    }

    public String getAddress() {
        return address;
    }

    public String getCourier() {
        return courier;
    }

    public String getCreated() {
        return created;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDiscountRef() {
        return discountRef;
    }

    public List<Order.EditHistory> getEditHistories() {
        return editHistories;
    }

    public String getNote() {
        return note;
    }

    public List<Order.OrderItem> getOrderItemList() {
        return orderItemList;
    }

    public ArrayList<?> getOrderItemOptionList() {
        return orderItemOptionList;
    }

    public String getOrderState() {
        return orderState;
    }

    public String getOrderuser() {
        return orderuser;
    }

    public String getPriceInfo() {
        return priceInfo;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getType() {
        return type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCourier(String courier) {
        this.courier = courier;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDiscountRef(String discountRef) {
        this.discountRef = discountRef;
    }

    public void setEditHistories(List<Order.EditHistory> editHistories) {
        this.editHistories = editHistories;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOrderItemList(List<Order.OrderItem> orderItemList) {
        this.orderItemList = orderItemList;
    }

    public void setOrderItemOptionList(ArrayList<?> orderItemOptionList) {
        this.orderItemOptionList = orderItemOptionList;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public void setOrderuser(String orderuser) {
        this.orderuser = orderuser;
    }

    public void setPriceInfo(String priceInfo) {
        this.priceInfo = priceInfo;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setType(String type) {
        this.type = type;
    }
}
