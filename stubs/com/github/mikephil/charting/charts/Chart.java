// Stand-in for MPAndroidChart's Chart: the view all charts share. It keeps the data, the legend
// and the description, runs the x animation and draws the legend, the description and a
// "no data" text; each chart draws its data in drawChart.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";

    protected static final ValueFormatter DEFAULT_VALUE_FORMATTER = new ValueFormatter() {
    };

    private T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectionListener;
    private ValueAnimator animator;
    /** The share of the x range drawn so far while animating, 1 when not animating. */
    protected float phaseX = 1f;

    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        fillPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Removes the data; the chart then shows its "no data" text. */
    public void clear() {
        data = null;
        invalidate();
    }

    /** Tells the chart its data changed, so it measures it again on the next draw. */
    public void notifyDataSetChanged() {
        onDataChanged();
    }

    /** Called when the data was set or changed. */
    protected void onDataChanged() {
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    protected OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return selectionListener;
    }

    /** Draws the data from left to right over durationMillis. */
    public void animateX(int durationMillis) {
        animateX(durationMillis, Easing.Linear);
    }

    public void animateX(int durationMillis, Easing.EasingFunction easing) {
        if (animator != null) {
            animator.cancel();
        }
        phaseX = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(animation -> {
            phaseX = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** The formatter a data set asks for, or the plain one. */
    protected static ValueFormatter formatterOf(IDataSet<?> set) {
        return set.getValueFormatter() == null ? DEFAULT_VALUE_FORMATTER : set.getValueFormatter();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12f));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, area.centerX(), area.centerY(), textPaint);
            return;
        }
        drawLegend(canvas, area);
        drawDescription(canvas, area);
        drawChart(canvas, area);
    }

    /** Draws the data inside area, which the legend and the description have left free. */
    protected abstract void drawChart(Canvas canvas, RectF area);

    /** Adds the legend's items: one label and colour per series, or per slice of a pie. */
    protected abstract void collectLegend(List<String> labels, List<Integer> colors);

    /** Draws the legend at its side of area and takes the room it uses from area. */
    private void drawLegend(Canvas canvas, RectF area) {
        if (!legend.isEnabled()) {
            return;
        }
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegend(labels, colors);
        if (labels.isEmpty()) {
            return;
        }
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(legend.getTextColor());
        float form = dp(8f);
        float gap = dp(6f);
        float lineHeight = Math.max(textPaint.getFontSpacing(), form);
        boolean horizontal = legend.getOrientation() == Legend.LegendOrientation.HORIZONTAL;
        float[] widths = new float[labels.size()];
        float total = 0f;
        float widest = 0f;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) == null ? "" : labels.get(i);
            widths[i] = form + gap / 2 + textPaint.measureText(label);
            total += widths[i] + (i > 0 ? gap * 2 : 0f);
            widest = Math.max(widest, widths[i]);
        }
        float blockWidth = horizontal ? total : widest;
        float blockHeight = horizontal ? lineHeight : lineHeight * labels.size();
        float left;
        switch (legend.getHorizontalAlignment()) {
            case RIGHT:
                left = area.right - blockWidth - gap;
                break;
            case CENTER:
                left = area.centerX() - blockWidth / 2;
                break;
            default:
                left = area.left + gap;
                break;
        }
        float top;
        switch (legend.getVerticalAlignment()) {
            case TOP:
                top = area.top;
                area.top += blockHeight + gap;
                break;
            case CENTER:
                top = area.centerY() - blockHeight / 2;
                break;
            default:
                top = area.bottom - blockHeight;
                area.bottom -= blockHeight + gap;
                break;
        }
        float x = left;
        float y = top;
        for (int i = 0; i < labels.size(); i++) {
            fillPaint.setColor(colors.get(i));
            float formTop = y + (lineHeight - form) / 2;
            canvas.drawRect(x, formTop, x + form, formTop + form, fillPaint);
            String label = labels.get(i) == null ? "" : labels.get(i);
            canvas.drawText(label, x + form + gap / 2, y + lineHeight / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            if (horizontal) {
                x += widths[i] + gap * 2;
            } else {
                y += lineHeight;
            }
        }
    }

    /** Draws the description in the lower right corner and takes its line from area. */
    private void drawDescription(Canvas canvas, RectF area) {
        String text = description.getText();
        if (!description.isEnabled() || text == null || text.isEmpty()) {
            return;
        }
        textPaint.setTextSize(dp(description.getTextSize()));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(description.getTextColor());
        canvas.drawText(text, area.right, area.bottom - textPaint.descent(), textPaint);
        area.bottom -= textPaint.getFontSpacing();
    }
}
