package com.fenmeria.model;

/**
 * A payment type the cashier can choose: one row of PAYMENT_TYPE. enabled 3 marks a type that is
 * recorded as the customer's debt; onlineEnabled 1 offers the type for online orders.
 */
public class Payment_Type {

    private long id;
    private String name;
    private int enabled;
    private int onlineEnabled;

    public Payment_Type() {
    }

    public int getEnabled() {
        return enabled;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOnlineEnabled() {
        return onlineEnabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnlineEnabled(int onlineEnabled) {
        this.onlineEnabled = onlineEnabled;
    }
}
