/*
 * Checks CalculationHelper's two entry points without Android: calculateOrderAmounts turns an
 * order's stored hundredths into currency units, and calculateTaxAmount works out the sale tax for
 * a given amount. The order tests show that a positive stored tax is added on top of the price. A
 * negative stored tax marks tax already included in it, which is shown as a positive amount but
 * left out of the total. The tax tests cover added tax, included tax read from a settings service,
 * and the two cases that give no tax.
 */
package com.fenmeria.calculationManager;

import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.model.SaleTax;
import com.fenmeria.services.SettingsService;

import org.junit.Test;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The order amounts and the sale tax, as the payment screens read them: currency units out of
 * the hundredths an order stores.
 */
public class CalculationHelperTest {

    /**
     * Tolerance for the double results, since a value such as 10620 / 100 need not come out as
     * exactly 106.2.
     */
    private static final double DELTA = 1e-9;

    @Test
    public void orderWithDiscountAndAddedTax() {
        Order order = new Order();
        order.setTotalAmount(10620);
        order.setDiscount(new Order.DiscountBuilder().amount(1000).build());
        order.setTax(new Order.TaxBuilder().amount(1620).percentage(18).taxName("VAT").build());

        // Traced with the numbers above: the total is 10620 / 100 = 106.2 and the tax is 1620 /
        // 100 = 16.2. The discount is 1000 / 100 = 10.0, and the subtotal is 106.2 - 16.2 + 10.0 =
        // 100.0.
        OrderAmountsResult result = CalculationHelper.calculateOrderAmounts(order);

        assertEquals(100.0, result.subtotal, DELTA);
        assertEquals(10.0, result.discountAmount, DELTA);
        assertEquals(16.2, result.taxAmount, DELTA);
        assertEquals(106.2, result.totalAmount, DELTA);
    }

    @Test
    public void taxIncludedInThePriceIsNotPartOfTheSubtotal() {
        Order order = new Order();
        order.setTotalAmount(5000);
        // The negative amount marks the tax as already in the price: 400 hundredths show as a tax
        // of 4.0, while the subtotal and the total both stay at 50.0.
        order.setTax(new Order.TaxBuilder().amount(-400).percentage(8).taxName("VAT").build());

        OrderAmountsResult result = CalculationHelper.calculateOrderAmounts(order);

        assertEquals(50.0, result.subtotal, DELTA);
        assertEquals(0.0, result.discountAmount, DELTA);
        assertEquals(4.0, result.taxAmount, DELTA);
        assertEquals(50.0, result.totalAmount, DELTA);
    }

    @Test
    public void orderWithoutDiscountOrTax() {
        Order order = new Order();
        order.setTotalAmount(2550);

        OrderAmountsResult result = CalculationHelper.calculateOrderAmounts(order);

        assertEquals(25.5, result.subtotal, DELTA);
        assertEquals(0.0, result.taxAmount, DELTA);
        assertEquals(25.5, result.totalAmount, DELTA);
    }

    @Test
    public void taxAddedToTheDiscountedAmount() {
        Order order = new Order();
        order.setTax(new Order.TaxBuilder().amount(0).percentage(18).taxName("VAT").build());

        // Tax added to a discounted amount of 90.0 at 18%: 90.0 * 0.18 = 16.2, the same figure for
        // the computed, stored and shown amounts.
        TaxCalculationResult result = CalculationHelper.calculateTaxAmount(order, 90.0, null, false, true);

        assertEquals(16.2, result.taxAmount, DELTA);
        assertEquals(16.2, result.taxAmountToDB, DELTA);
        assertEquals(16.2, result.taxAmountToShow, DELTA);
    }

    @Test
    public void taxIncludedInThePriceIsItsShareOfTheAmount() {
        Order order = new Order();
        order.setTax(new Order.TaxBuilder().amount(0).percentage(8).taxName("VAT").build());
        SaleTax included = new SaleTax();
        included.setName("VAT");
        included.setPercent(8);
        included.setType(Constants.SaleTaxType.INCLUDED_IN_PRICE.getCode());
        // A dynamic proxy stands in for SettingsService: getSaleTaxWithName returns the 8%
        // included tax, and every other method returns null.
        SettingsService settings = (SettingsService) Proxy.newProxyInstance(SettingsService.class.getClassLoader(),
                new Class<?>[]{SettingsService.class},
                (proxy, method, args) -> "getSaleTaxWithName".equals(method.getName()) ? included : null);

        // Included tax on 108.0 at 8% is 108.0 - 108.0 / 1.08 = 8.0. Nothing is added (taxAmount
        // 0), the stored value is negative (-8.0, the same sign as the order stored in the second
        // test), and the shown value is positive.
        TaxCalculationResult result = CalculationHelper.calculateTaxAmount(order, 108.0, settings, false, true);

        assertEquals(0.0, result.taxAmount, DELTA);
        assertEquals(-8.0, result.taxAmountToDB, DELTA);
        assertEquals(8.0, result.taxAmountToShow, DELTA);
    }

    @Test
    public void noTaxWhenCancelledOrNoneOnTheOrder() {
        Order order = new Order();
        order.setTax(new Order.TaxBuilder().amount(0).percentage(18).taxName("VAT").build());

        // The first call passes true as the fourth argument, the case the test names cancelled;
        // the second passes an order that has no tax set at all.
        TaxCalculationResult cancelled = CalculationHelper.calculateTaxAmount(order, 90.0, null, true, false);
        TaxCalculationResult none = CalculationHelper.calculateTaxAmount(new Order(), 90.0, null, false, true);

        assertEquals(0.0, cancelled.taxAmount, DELTA);
        assertNull(cancelled.appliedSaleTax);
        assertEquals(0.0, none.taxAmountToDB, DELTA);
    }
}
