// Stand-in for MPAndroidChart's LineChart: draws each data set as a line through its points,
// dashed when asked, with a circle at each point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws each set as straight segments through its first entries in order, how many being set by
 * the x animation, with no cubic or stepped mode and no fill. The circle's hole is always white
 * and half the circle's radius, whatever hole colour or radius the set asks for.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : getData().getDataSets()) {
            int shown = Math.round(set.getEntryCount() * phaseX);
            if (shown == 0) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < shown; i++) {
                Entry entry = set.getEntryForIndex(i);
                if (i == 0) {
                    path.moveTo(px(entry.getX()), py(entry.getY()));
                } else {
                    path.lineTo(px(entry.getX()), py(entry.getY()));
                }
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(dp(set.getLineWidth()));
            linePaint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(path, linePaint);
            linePaint.setPathEffect(null);

            float radius = dp(set.getCircleRadius());
            for (int i = 0; i < shown; i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = px(entry.getX());
                float y = py(entry.getY());
                if (radius > 0f) {
                    fillPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, radius, fillPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        fillPaint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, radius / 2f, fillPaint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    textPaint.setTextSize(dp(set.getValueTextSize()));
                    textPaint.setColor(set.getValueTextColor());
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(formatterOf(set).getFormattedValue(entry.getY()), x, y - radius - dp(3f), textPaint);
                }
            }
        }
    }
}
