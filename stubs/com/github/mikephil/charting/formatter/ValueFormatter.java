// Stand-in for MPAndroidChart's ValueFormatter: turns a chart value into the text drawn for it.
// Subclasses override getFormattedValue, or the variant for axis labels or pie slices.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.PieEntry;
import java.util.Locale;

public abstract class ValueFormatter {

    /** The text for a value: whole numbers without decimals, others with one. */
    public String getFormattedValue(float value) {
        if (value == Math.rint(value) && !Float.isInfinite(value)) {
            return String.format(Locale.getDefault(), "%.0f", value);
        }
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    /** The text of an axis label at value. */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    /** The text of a pie slice's value; value is its share in percent when the chart says so. */
    public String getPieLabel(float value, PieEntry pieEntry) {
        return getFormattedValue(value);
    }
}
