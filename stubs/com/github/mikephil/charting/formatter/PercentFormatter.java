// Stand-in for MPAndroidChart's PercentFormatter: shows a value as a percentage, one decimal.
// Given the pie chart, it adds the percent sign only while the chart shows shares in percent.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import java.util.Locale;

public class PercentFormatter extends ValueFormatter {

    private final PieChart pieChart;

    public PercentFormatter() {
        this(null);
    }

    public PercentFormatter(PieChart pieChart) {
        this.pieChart = pieChart;
    }

    @Override
    public String getFormattedValue(float value) {
        return String.format(Locale.getDefault(), "%.1f %%", value);
    }

    @Override
    public String getPieLabel(float value, PieEntry pieEntry) {
        if (pieChart != null && !pieChart.isUsePercentValuesEnabled()) {
            return String.format(Locale.getDefault(), "%.1f", value);
        }
        return getFormattedValue(value);
    }
}
