// Stand-in for MPAndroidChart's ILineDataSet: what a line chart reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;
import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {

    float getLineWidth();

    float getCircleRadius();

    int getCircleColor();

    boolean isDrawCircleHoleEnabled();

    DashPathEffect getDashPathEffect();

    float getFormLineWidth();

    DashPathEffect getFormLineDashEffect();

    float getFormSize();
}
