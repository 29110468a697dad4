// Stand-in for MPAndroidChart's BarChart: draws each entry as a bar of the data's bar width,
// centred on its x value, with its value above it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lets the x range end at the outer edges of the first and last bars instead of their centres. */
    public void setFitBars(boolean fitBars) {
        this.fitBars = fitBars;
        invalidate();
    }

    @Override
    protected float xPadding() {
        BarData data = getData();
        return fitBars && data != null ? data.getBarWidth() / 2f : 0.5f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        BarData data = getData();
        float half = data.getBarWidth() / 2f;
        for (BarDataSet set : data.getDataSets()) {
            int shown = Math.round(set.getEntryCount() * phaseX);
            for (int i = 0; i < shown; i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float x = entry.getX();
                if (!isInWindow(x - half) && !isInWindow(x + half)) {
                    continue;
                }
                float top = py(Math.max(entry.getY(), 0f));
                float bottom = py(Math.min(entry.getY(), 0f));
                fillPaint.setColor(set.getColor(i));
                canvas.drawRect(px(x - half), top, px(x + half), bottom, fillPaint);
                if (set.isDrawValuesEnabled()) {
                    textPaint.setTextSize(dp(set.getValueTextSize()));
                    textPaint.setColor(set.getValueTextColor());
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    String text = formatterOf(set).getFormattedValue(entry.getY());
                    float textY = entry.getY() >= 0f ? top - dp(2f) : bottom - textPaint.ascent() + dp(2f);
                    canvas.drawText(text, px(x), textY, textPaint);
                }
            }
        }
    }
}
