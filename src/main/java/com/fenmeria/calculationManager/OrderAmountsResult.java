package com.fenmeria.calculationManager;

/**
 * The amounts of a stored order in currency units: subtotal (before discount and tax), discount,
 * tax (its absolute value) and the total the order is to be paid for.
 */
public class OrderAmountsResult {

    public final double subtotal;
    public final double discountAmount;
    public final double taxAmount;
    public final double totalAmount;

    public OrderAmountsResult(double subtotal, double discountAmount, double taxAmount, double totalAmount) {
        this.subtotal = subtotal;
        this.discountAmount = discountAmount;
        this.taxAmount = taxAmount;
        this.totalAmount = totalAmount;
    }
}
