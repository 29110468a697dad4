package com.fenmeria.model;

/**
 * An amount the account owes for its licence. state 0 marks a debt that is still open.
 */
public class DebtModel {

    private double amount;
    private int state;

    public DebtModel() {
    }

    public double getAmount() {
        return amount;
    }

    public int getState() {
        return state;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setState(int state) {
        this.state = state;
    }
}
