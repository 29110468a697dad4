package com.fenmeria.calculationManager;

import com.fenmeria.model.SaleTax;

/**
 * The sale tax on an amount, in currency units: taxAmount is what is added to the total (0 when
 * the tax is included in the price), taxAmountToDB what the order's tax stores (negative when the
 * tax is included in the price), taxAmountToShow what the screens show, and appliedSaleTax the sale
 * tax that was applied (null when none).
 */
public class TaxCalculationResult {

    public final double taxAmount;
    public final double taxAmountToDB;
    public final double taxAmountToShow;
    public final SaleTax appliedSaleTax;

    public TaxCalculationResult(double taxAmount, double taxAmountToDB, double taxAmountToShow, SaleTax appliedSaleTax) {
        this.taxAmount = taxAmount;
        this.taxAmountToDB = taxAmountToDB;
        this.taxAmountToShow = taxAmountToShow;
        this.appliedSaleTax = appliedSaleTax;
    }
}
