package com.fenmeria.model;

/**
 * One line of a payment summary: the payment type's name and the amount paid with it.
 */
public class PriceInfo {

    private String paymentType;
    private double paymentAmount;

    public PriceInfo(String paymentType, double paymentAmount) {
        this.paymentType = paymentType;
        this.paymentAmount = paymentAmount;
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentAmount(double paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }
}
