// Stand-in for MPAndroidChart's YAxis: a vertical value axis, on the left or the right side of
// a chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
