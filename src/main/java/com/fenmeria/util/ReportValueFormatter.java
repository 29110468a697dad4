package com.fenmeria.util;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * The value labels and axis labels of the report charts: amounts and counts in the app's number
 * format (its decimal digits and separators).
 */
public class ReportValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return Util.FormatDecimal(value);
    }
}
