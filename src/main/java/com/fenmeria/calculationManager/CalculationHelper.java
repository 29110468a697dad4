package com.fenmeria.calculationManager;

import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.model.SaleTax;
import com.fenmeria.services.SettingsService;
import com.fenmeria.util.Util;

/**
 * The tax, discount and total arithmetic of orders.
 *
 * An order stores its total, its discount's amount and its tax's amount in hundredths of the
 * currency unit. The total is subtotal - discount + tax when the tax is added to the price; a tax
 * included in the price is stored negative and is not added to the total.
 */
public final class CalculationHelper {

    private CalculationHelper() {
    }

    /**
     * The amounts of a stored order, in currency units. For a total of 10620, a discount of 1000
     * and an added tax of 1620 the subtotal is 100.00, the discount 10.00, the tax 16.20 and the
     * total 106.20.
     */
    public static OrderAmountsResult calculateOrderAmounts(Order order) {
        if (order == null) {
            return new OrderAmountsResult(0.0, 0.0, 0.0, 0.0);
        }
        double total = order.getTotalAmount() / 100.0;
        double discount = order.getDiscount() != null ? order.getDiscount().getAmount() / 100.0 : 0.0;
        double storedTax = order.getTax() != null ? order.getTax().getAmount() / 100.0 : 0.0;
        // Only a tax added to the price is part of the total; an included one (negative) is not.
        double addedTax = Math.max(0.0, storedTax);
        double subtotal = Util.FormatDecimalDouble(total - addedTax + discount);
        return new OrderAmountsResult(subtotal, Util.FormatDecimalDouble(discount),
                Util.FormatDecimalDouble(Math.abs(storedTax)), Util.FormatDecimalDouble(total));
    }

    /**
     * The sale tax of the order's tax (its name and percentage) on amount, which is the total after
     * the discount. The sale tax of that name (or the default one) tells whether the tax is added
     * to the price or included in it. No tax is calculated when the sale tax was cancelled on the
     * screen or the order has none; isSaleTaxSelected (a tax was chosen on the screen) does not
     * change the amounts, the order already carries the chosen tax.
     */
    public static TaxCalculationResult calculateTaxAmount(Order order, double amount, SettingsService settingsService,
                                                          boolean isSaleTaxCanceled, boolean isSaleTaxSelected) {
        if (isSaleTaxCanceled || order == null || order.getTax() == null) {
            return new TaxCalculationResult(0.0, 0.0, 0.0, null);
        }
        Order.Tax tax = order.getTax();
        SaleTax saleTax = null;
        if (settingsService != null) {
            saleTax = settingsService.getSaleTaxWithName(tax.getTaxName());
            if (saleTax == null) {
                saleTax = settingsService.getDefaultSaletax();
            }
        }
        double rate = tax.getPercentage();
        boolean included = saleTax != null && saleTax.getType() == Constants.SaleTaxType.INCLUDED_IN_PRICE.getCode();
        double taxAmount = Util.FormatDecimalDouble(rate * Math.max(0.0, amount) / (included ? 100.0 + rate : 100.0));
        if (included) {
            return new TaxCalculationResult(0.0, -taxAmount, taxAmount, saleTax);
        }
        return new TaxCalculationResult(taxAmount, taxAmount, taxAmount, saleTax);
    }
}
