/*
 * Holds one table reservation as plain fields. customerHistoryId and tableHistoryId point at the
 * customer and table records, and the full constructor fills a row read back.
 */
package com.fenmeria.model;

import java.util.Date;

/**
 * A table reservation: the customer and table records it is for and its date and time.
 */
public class Rezervation {

    private long id;
    private long customerHistoryId;
    private long tableHistoryId;
    private String note;
    /**
     * A single Date carries both the day and the time. It is held by reference, so changing the
     * passed Date later also changes this reservation.
     */
    private Date date;

    public Rezervation() {
    }

    /**
     * customerHistoryId and tableHistoryId are adjacent longs, so swapping them compiles and links
     * the reservation to the wrong records.
     */
    public Rezervation(long id, long customerHistoryId, long tableHistoryId, String note, Date date) {
        this.id = id;
        this.customerHistoryId = customerHistoryId;
        this.tableHistoryId = tableHistoryId;
        this.note = note;
        this.date = date;
    }

    public long getCustomerHistoryId() {
        return customerHistoryId;
    }

    public Date getDate() {
        return date;
    }

    public long getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public long getTableHistoryId() {
        return tableHistoryId;
    }

    public void setCustomerHistoryId(long customerHistoryId) {
        this.customerHistoryId = customerHistoryId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTableHistoryId(long tableHistoryId) {
        this.tableHistoryId = tableHistoryId;
    }
}
