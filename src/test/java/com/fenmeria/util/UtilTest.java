/*
 * Checks how Util formats and parses amounts. Grouping and separators follow the default locale,
 * fraction digits follow AppData.decimalDigits, and rounding is half up. The currency symbol or
 * code goes on the side AppData.isSymbolOnLeft names, and there are plain forms for quantities and
 * input, localized parsing, and the paid share of a cart line. All of these read static state, so
 * setUp fixes a US locale, two digits, and a dollar symbol and USD on the right. tearDown restores
 * the locale and the digit count that some tests change.
 */
package com.fenmeria.util;

import com.fenmeria.model.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * Amounts as the screens, receipts and messages show them: the locale's separators, the fraction
 * digits the settings ask for, and the currency on the side the settings name.
 */
public class UtilTest {

    /**
     * Tolerance for comparing doubles.
     */
    private static final double DELTA = 1e-9;

    private Locale savedLocale;

    @Before
    public void setUp() {
        savedLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        AppData.decimalDigits = 2;
        AppData.symbollocale = "$";
        AppData.currencyCode = "USD";
        AppData.isSymbolOnLeft = false;
    }

    @After
    public void tearDown() {
        Locale.setDefault(savedLocale);
        AppData.decimalDigits = 2;
    }

    @Test
    public void amountsGetGroupingAndTheSettingsFractionDigits() {
        // Worked: 12345.675 is grouped as 12,345 and its .675 rounds up to .68.
        assertEquals("12,345.68", Util.FormatDecimal(12345.675));
        assertEquals("0.10", Util.FormatDecimal(0.1));
        assertEquals("-4.50", Util.FormatDecimal(-4.5));
        AppData.decimalDigits = 0;
        // With zero fraction digits, 1234.5 rounds half up to 1,235.
        assertEquals("1,235", Util.FormatDecimal(1234.5));
        AppData.decimalDigits = 3;
        // Three fraction digits pad 2.5 to 2.500.
        assertEquals("2.500", Util.FormatDecimal(2.5));
    }

    @Test
    public void amountsFollowTheLocalesSeparators() {
        Locale.setDefault(Locale.GERMANY);
        assertEquals("12.345,68", Util.FormatDecimal(12345.675));
        // The no-grouping and input forms keep the German comma as the decimal point but drop
        // grouping.
        assertEquals("12345,68", Util.FormatDecimalNoGrouping(12345.675));
        assertEquals("1234,5", Util.FormatDecimalForInput(1234.5));
    }

    @Test
    public void roundingIsHalfUpOnTheDecimalValue() {
        // 2.675 is 2.67499999... as a double; it is rounded as the 2.675 the user sees.
        assertEquals(2.68, Util.FormatDecimalDouble(2.675), DELTA);
        // 1.005 likewise becomes 1.01, not 1.00.
        assertEquals(1.01, Util.FormatDecimalDouble(1.005), DELTA);
        AppData.decimalDigits = 0;
        // With zero fraction digits, 12.5 rounds up to 13.
        assertEquals(13.0, Util.FormatDecimalDouble(12.5), DELTA);
    }

    @Test
    public void theCurrencyStandsOnTheSideTheSettingsName() {
        // A space separates the symbol or code from the number, and both sides follow the setting;
        // the code form also groups 1000 as 1,000.00.
        assertEquals("12.50 $", Util.formatPriceWithCurrencySymbol(12.5));
        assertEquals("12.50 USD", Util.formatPriceWithCurrencyCode(12.5));
        AppData.isSymbolOnLeft = true;
        assertEquals("$ 12.50", Util.formatPriceWithCurrencySymbol(12.5));
        assertEquals("USD 1,000.00", Util.formatPriceWithCurrencyCode(1000));
    }

    @Test
    public void quantitiesAndInputsShowOnlyTheDigitsTheyHave() {
        // A zero fraction is dropped, so whole values show no separator, and the input form has no
        // grouping.
        assertEquals("2", Util.FormatDecimalForQuantity(2.0));
        assertEquals("2.5", Util.FormatDecimalForQuantity(2.5));
        assertEquals("12", Util.FormatDecimalForInput(12.0));
        assertEquals("1234.5", Util.FormatDecimalForInput(1234.5));
    }

    @Test
    public void typedAmountsAreReadWhicheverSeparatorIsUsed() {
        assertEquals(12.5, Util.parseLocalizedDouble("12,50"), DELTA);
        assertEquals(12.5, Util.parseLocalizedDouble("12.50"), DELTA);
        assertEquals(1234.5, Util.parseLocalizedDouble("1.234,5"), DELTA);
        assertEquals(1234.5, Util.parseLocalizedDouble("1,234.5"), DELTA);
        // Several dots can only be grouping, which gives 1234567.
        assertEquals(1234567.0, Util.parseLocalizedDouble("1.234.567"), DELTA);
        // Blank text reads as 0 rather than failing.
        assertEquals(0.0, Util.parseLocalizedDouble(" "), DELTA);
        // Digits from another script are read as digits too.
        assertEquals(12.0, Util.parseLocalizedDouble("\u0661\u0662"), DELTA);
    }

    @Test
    public void thePaidPartOfACartLineCountsOptionsAndAtMostTheLine() {
        // Worked: 2 paid of a line of 3, at 12.0 plus 1.5 in options, gives 2 × 13.5 = 27.0.
        assertEquals(27.0, Util.calculatePartialLineTotal(3, 2, 12.0, 1.5), DELTA);
        // A paid count of 5 is capped at the line's 3, giving 3 × 13.5 = 40.5.
        assertEquals(40.5, Util.calculatePartialLineTotal(3, 5, 12.0, 1.5), DELTA);
        // With none paid, the share is 0.
        assertEquals(0.0, Util.calculatePartialLineTotal(3, 0, 12.0, 1.5), DELTA);
    }
}
