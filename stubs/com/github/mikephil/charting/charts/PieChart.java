// Stand-in for MPAndroidChart's PieChart: draws the entries as slices of a ring around a hole
// with a centre text, each slice with its label and value (its share in percent when asked),
// and tells the listener which slice a tap selects.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import java.util.List;

/**
 * Lays out a ring from the entries' absolute values, starting at twelve o'clock, and remembers its
 * centre and radius so that taps can find a slice. Unlike the library's pie, it cannot be rotated,
 * draws no highlighted slice and has no transparent circle around the hole.
 */
public class PieChart extends Chart<PieData> {

    /** The hole's radius as a share of the pie's radius. */
    private static final float HOLE_RATIO = 0.5f;

    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK;
    private float centerTextSize = 12f;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private int holeColor = Color.WHITE;
    private boolean usePercentValues;

    // Where the pie was last drawn, for taps.
    private float centerX;
    private float centerY;
    private float radius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(CharSequence centerText) {
        this.centerText = centerText == null ? "" : centerText;
        invalidate();
    }

    public void setCenterTextColor(int centerTextColor) {
        this.centerTextColor = centerTextColor;
    }

    /** The size of the centre text, in dp. */
    public void setCenterTextSize(float centerTextSize) {
        this.centerTextSize = centerTextSize;
    }

    public void setEntryLabelColor(int entryLabelColor) {
        this.entryLabelColor = entryLabelColor;
    }

    /** The size of the slices' labels, in dp. */
    public void setEntryLabelTextSize(float entryLabelTextSize) {
        this.entryLabelTextSize = entryLabelTextSize;
    }

    public void setHoleColor(int holeColor) {
        this.holeColor = holeColor;
    }

    /** Shows each slice's value as its share of the total, in percent. */
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
        invalidate();
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = getData().getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            labels.add(set.getEntryForIndex(i).getLabel());
            colors.add(set.getColor(i));
        }
    }

    private float total(PieDataSet set) {
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getValue());
        }
        return total;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        PieDataSet set = getData().getDataSet();
        float total = total(set);
        if (total <= 0f) {
            return;
        }
        boolean outside = set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        centerX = area.centerX();
        centerY = area.centerY();
        radius = Math.min(area.width(), area.height()) / 2f * (outside ? 0.7f : 0.95f);
        if (radius <= 0f) {
            return;
        }
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        float gapAngle = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
        float angle = -90f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f * phaseX;
            float drawn = set.getEntryCount() > 1 ? sweep - gapAngle : sweep;
            if (drawn > 0f) {
                fillPaint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + (sweep - drawn) / 2f, drawn, true, fillPaint);
            }
            angle += sweep;
        }
        fillPaint.setColor(holeColor);
        canvas.drawCircle(centerX, centerY, radius * HOLE_RATIO, fillPaint);
        drawCenterText(canvas);
        drawSliceTexts(canvas, set, total, outside);
    }

    private void drawCenterText(Canvas canvas) {
        String[] lines = centerText.toString().split("\n");
        textPaint.setTextSize(dp(centerTextSize));
        textPaint.setColor(centerTextColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float lineHeight = textPaint.getFontSpacing();
        float y = centerY - lineHeight * (lines.length - 1) / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
        for (String line : lines) {
            canvas.drawText(line, centerX, y, textPaint);
            y += lineHeight;
        }
    }

    private void drawSliceTexts(Canvas canvas, PieDataSet set, float total, boolean outside) {
        float ringMiddle = radius * (1f + HOLE_RATIO) / 2f;
        float angle = -90f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getValue()) / total * 360f * phaseX;
            double middle = Math.toRadians(angle + sweep / 2f);
            angle += sweep;
            float cos = (float) Math.cos(middle);
            float sin = (float) Math.sin(middle);
            float shown = usePercentValues ? entry.getValue() / total * 100f : entry.getValue();
            String value = set.isDrawValuesEnabled() ? formatterOf(set).getPieLabel(shown, entry) : null;
            String label = entry.getLabel();
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Only the label moves out, on a leader line of fixed lengths. The value stays inside
            // the ring whatever its own position is set to, and the set's line-part lengths are
            // not read.
            if (outside && label != null && !label.isEmpty()) {
                float startX = centerX + cos * radius;
                float startY = centerY + sin * radius;
                float bendX = centerX + cos * radius * 1.15f;
                float bendY = centerY + sin * radius * 1.15f;
                float endX = bendX + (cos >= 0f ? dp(10f) : -dp(10f));
                linePaint.setColor(set.getValueLineColor());
                linePaint.setStrokeWidth(dp(1f));
                canvas.drawLine(startX, startY, bendX, bendY, linePaint);
                canvas.drawLine(bendX, bendY, endX, bendY, linePaint);
                textPaint.setTextSize(dp(entryLabelTextSize));
                textPaint.setColor(entryLabelColor);
                textPaint.setTextAlign(cos >= 0f ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(label, endX + (cos >= 0f ? dp(2f) : -dp(2f)),
                        bendY - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
                label = null;
            }
            float x = centerX + cos * ringMiddle;
            float y = centerY + sin * ringMiddle;
            textPaint.setTextAlign(Paint.Align.CENTER);
            if (label != null && !label.isEmpty()) {
                textPaint.setTextSize(dp(entryLabelTextSize));
                textPaint.setColor(entryLabelColor);
                canvas.drawText(label, x, value == null ? y : y - textPaint.descent(), textPaint);
                y += textPaint.getFontSpacing() / (value == null ? 2f : 1f);
            }
            if (value != null) {
                textPaint.setTextSize(dp(set.getValueTextSize()));
                textPaint.setColor(set.getValueTextColor());
                canvas.drawText(value, x, y - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            }
        }
    }

    /** A tap on a slice selects it; a tap beside the ring selects nothing. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getData() == null || radius <= 0f) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        // A drag does nothing here. By default the library's pie turns under the finger.
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        performClick();
        OnChartValueSelectedListener listener = getOnChartValueSelectedListener();
        if (listener == null) {
            return true;
        }
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        double distance = Math.hypot(dx, dy);
        PieDataSet set = getData().getDataSet();
        float total = total(set);
        if (distance < radius * HOLE_RATIO || distance > radius || total <= 0f) {
            listener.onNothingSelected();
            return true;
        }
        // The angle from twelve o'clock, clockwise, as the slices are laid out.
        float tapAngle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 90f + 360f) % 360f);
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getValue()) / total * 360f;
            if (tapAngle >= start && tapAngle < start + sweep) {
                // Every tap on a slice reports it again. In the library, a second tap on the same
                // slice clears the selection instead.
                listener.onValueSelected(entry, new Highlight(i, entry.getValue(), 0));
                return true;
            }
            start += sweep;
        }
        listener.onNothingSelected();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
