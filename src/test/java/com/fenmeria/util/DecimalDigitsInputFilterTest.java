/*
 * Drives DecimalDigitsInputFilter the way an amount field calls it, appending one typed string to
 * the existing text. It checks the limits: at most eight integer digits, no more fraction digits
 * than the constructor allows, and no letters. It also checks parseInputDouble on amounts typed
 * with either separator. The default locale and AppData.decimalDigits are static, so setUp pins
 * them to US and 2 and tearDown restores the locale.
 */
package com.fenmeria.util;

import android.text.SpannedString;

import com.fenmeria.model.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Amount fields: what a typed character does to the text (null keeps it, "" refuses it, any
 * other text replaces it).
 */
public class DecimalDigitsInputFilterTest {

    private Locale savedLocale;

    @Before
    public void setUp() {
        savedLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        AppData.decimalDigits = 2;
    }

    @After
    public void tearDown() {
        Locale.setDefault(savedLocale);
    }

    private static CharSequence type(DecimalDigitsInputFilter filter, String before, String typed) {
        // Replaces the empty range at the end of the old text, as typing at the end does; the
        // source range covers the whole typed string.
        return filter.filter(typed, 0, typed.length(), new SpannedString(before), before.length(), before.length());
    }

    @Test
    public void digitsAndOneSeparatorWithinTheLimitsAreKept() {
        DecimalDigitsInputFilter filter = new DecimalDigitsInputFilter(2);
        assertNull(type(filter, "", "1"));
        assertNull(type(filter, "12", "."));
        assertNull(type(filter, "12.", "5"));
        // 12.50 has two fraction digits, which is the filter's limit of 2.
        assertNull(type(filter, "12.5", "0"));
    }

    @Test
    public void aThirdFractionDigitIsRefused() {
        DecimalDigitsInputFilter filter = new DecimalDigitsInputFilter(2);
        // 12.501 would have three fraction digits, so the character is refused with an empty
        // string.
        assertEquals("", type(filter, "12.50", "1").toString());
    }

    @Test
    public void moreThanEightIntegerDigitsAreRefused() {
        DecimalDigitsInputFilter filter = new DecimalDigitsInputFilter(2);
        // Typing here would make nine integer digits, so it is refused.
        assertEquals("", type(filter, "12345678", "9").toString());
    }

    @Test
    public void anEighthIntegerDigitIsKept() {
        DecimalDigitsInputFilter filter = new DecimalDigitsInputFilter(2);
        // Eight integer digits is the upper bound, so this digit is kept.
        assertNull(type(filter, "1234567", "8"));
    }

    @Test
    public void lettersAreRefused() {
        DecimalDigitsInputFilter filter = new DecimalDigitsInputFilter(2);
        assertEquals("", type(filter, "12", "a").toString());
    }

    @Test
    public void typedAmountsAreReadWithEitherSeparator() {
        // Worked: a comma followed by two digits is read as the decimal point (12.5); in 1.234,5
        // the dot groups and the comma is the decimal point (1234.5); a comma followed by exactly
        // three digits is read as grouping (1000.0).
        assertEquals(12.5, DecimalDigitsInputFilter.parseInputDouble("12,50"), 1e-9);
        assertEquals(1234.5, DecimalDigitsInputFilter.parseInputDouble("1.234,5"), 1e-9);
        assertEquals(1000.0, DecimalDigitsInputFilter.parseInputDouble("1,000"), 1e-9);
    }
}
