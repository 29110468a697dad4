/*
 * Holds one expense as plain fields with getters and setters and no logic, built either empty and
 * filled through the setters or in one step by the nine-argument constructor.
 */
package com.fenmeria.model;

import java.util.Date;

/**
 * An expense of the business (a row of EXPENSES or ARCHIVE_EXPENSES); typecode is the code of its
 * type; paymentStatus and notificationStatus hold its payment and notification state.
 */
public class Expense {

    private long id;
    private String name;
    private double amount;
    /**
     * The Date object is stored and returned as is, so a caller that changes the Date it passed in
     * or got back also changes this expense's date.
     */
    private Date date;
    private String note;
    /**
     * type and typecode are two separate fields; nothing here keeps them in step, so setting one
     * leaves the other unchanged.
     */
    private String type;
    private int typecode;
    private int paymentStatus;
    private int notificationStatus;

    public Expense() {
    }

    /**
     * Arguments follow field order; paymentStatus and notificationStatus are adjacent ints, so
     * passing them swapped compiles without error.
     */
    public Expense(long id, String name, double amount, Date date, String note, String type, int typecode,
                   int paymentStatus, int notificationStatus) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.date = date;
        this.note = note;
        this.type = type;
        this.typecode = typecode;
        this.paymentStatus = paymentStatus;
        this.notificationStatus = notificationStatus;
    }

    public double getAmount() {
        return amount;
    }

    public Date getDate() {
        return date;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public int getNotificationStatus() {
        return notificationStatus;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public String getType() {
        return type;
    }

    public int getTypecode() {
        return typecode;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNotificationStatus(int notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypecode(int typecode) {
        this.typecode = typecode;
    }
}
