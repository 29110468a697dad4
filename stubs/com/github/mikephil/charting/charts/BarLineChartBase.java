// Stand-in for MPAndroidChart's BarLineChartBase: what bar and line charts share: an x axis, a
// y axis on each side, grid lines and labels, and a window over the x range that shows at most
// the visible range set and is dragged sideways to reach the rest.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.List;

/**
 * Lays out and draws the frame shared by bar and line charts: each draw fixes the x window from
 * the data's range, the visible range and the dragged start, then stretches the y range to include
 * zero with a tenth of headroom. It then clips to the content rectangle and lets drawData map
 * values through px and py. Unlike the library's chart, it never zooms.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;

    /** The x value at the left edge of the window. */
    private float windowStart = -Float.MAX_VALUE;
    private float lastTouchX;

    // Set on each draw, read by the value-to-pixel mapping.
    private final RectF content = new RectF();
    private float viewXMin;
    private float viewXMax;
    private float viewYMin;
    private float viewYMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Shows at most this much of the x range at once; the rest is reached by dragging. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        this.visibleXRangeMaximum = maxXRange > 0f ? maxXRange : Float.MAX_VALUE;
        invalidate();
    }

    /** Moves the window back to the start of the x range. */
    public void fitScreen() {
        // The library's fitScreen also undoes any zoom; this stub has no zoom, so it only moves
        // the window back to the start.
        windowStart = -Float.MAX_VALUE;
        invalidate();
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        // This flag and the pinch flag are only stored and never read. In the library, pinching or
        // double tapping scales the chart, but this view never scales.
        this.scaleEnabled = scaleEnabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setPinchZoom(boolean pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    @Override
    protected void onDataChanged() {
        windowStart = -Float.MAX_VALUE;
    }

    /** The room the data needs left of its smallest and right of its largest x value. */
    protected float xPadding() {
        return 0f;
    }

    /** Draws the data; px and py map values into the content rectangle. */
    protected abstract void drawData(Canvas canvas);

    protected float px(float x) {
        return content.left + (x - viewXMin) / (viewXMax - viewXMin) * content.width();
    }

    protected float py(float y) {
        return content.bottom - (y - viewYMin) / (viewYMax - viewYMin) * content.height();
    }

    protected boolean isInWindow(float x) {
        return x >= viewXMin - 1e-3f && x <= viewXMax + 1e-3f;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (IDataSet<? extends Entry> set : getData().getDataSets()) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                labels.add(set.getLabel());
                colors.add(set.getColor());
            }
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        T data = getData();
        float fullMin = data.getXMin() - xPadding();
        float fullMax = data.getXMax() + xPadding();
        if (fullMax <= fullMin) {
            fullMin -= 0.5f;
            fullMax += 0.5f;
        }
        float range = Math.min(visibleXRangeMaximum, fullMax - fullMin);
        windowStart = Math.max(fullMin, Math.min(windowStart, fullMax - range));
        viewXMin = windowStart;
        viewXMax = windowStart + range;

        viewYMin = Math.min(0f, data.getYMin());
        viewYMax = Math.max(0f, data.getYMax());
        float spanY = viewYMax - viewYMin;
        if (spanY == 0f) {
            spanY = 1f;
        }
        viewYMax += spanY * 0.1f;
        if (viewYMin < 0f) {
            viewYMin -= spanY * 0.1f;
        }

        float offset = dp(4f);
        float leftRoom = yLabelRoom(axisLeft);
        float rightRoom = yLabelRoom(axisRight);
        float xRoom = xLabelRoom();
        content.set(area.left + leftRoom + offset, area.top + offset, area.right - rightRoom - offset,
                area.bottom - offset);
        if (xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            content.top += xRoom;
        } else if (xAxis.isEnabled()) {
            content.bottom -= xRoom;
        }
        if (content.width() <= 0f || content.height() <= 0f) {
            return;
        }

        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas);

        canvas.save();
        canvas.clipRect(content.left, area.top, content.right, content.bottom);
        drawData(canvas);
        canvas.restore();
    }

    private float yLabelRoom(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        textPaint.setTextSize(dp(axis.getTextSize()));
        float widest = 0f;
        for (float value : yLabelValues(axis)) {
            widest = Math.max(widest, textPaint.measureText(axis.getValueFormatter().getAxisLabel(value, axis)));
        }
        return widest + dp(4f);
    }

    private float xLabelRoom() {
        if (!xAxis.isDrawLabelsEnabled()) {
            return 0f;
        }
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        float height = textPaint.getFontSpacing();
        float angle = xAxis.getLabelRotationAngle();
        if (angle == 0f) {
            return height + dp(4f);
        }
        float widest = 0f;
        T data = getData();
        float end = Math.min(data.getXMax() + xPadding(), data.getXMin() + 1000f);
        for (float x = (float) Math.floor(data.getXMin() - xPadding()); x <= end; x += 1f) {
            widest = Math.max(widest, textPaint.measureText(xAxis.getValueFormatter().getAxisLabel(x, xAxis)));
        }
        double radians = Math.toRadians(angle);
        return (float) (Math.abs(widest * Math.sin(radians)) + Math.abs(height * Math.cos(radians))) + dp(4f);
    }

    private float[] yLabelValues(YAxis axis) {
        int count = Math.max(axis.getLabelCount(), 2);
        float step = niceStep((viewYMax - viewYMin) / (count - 1), axis);
        float first = (float) Math.ceil(viewYMin / step) * step;
        int n = 0;
        for (float v = first; v <= viewYMax + step * 1e-3f; v += step) {
            n++;
        }
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            values[i] = first + i * step;
        }
        return values;
    }

    /** A label step at least raw, on 1, 2 or 5 times a power of ten, and no finer than granularity. */
    private static float niceStep(float raw, AxisBase axis) {
        if (raw <= 0f || Float.isNaN(raw) || Float.isInfinite(raw)) {
            raw = 1f;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double normalized = raw / magnitude;
        double nice = normalized <= 1 ? 1 : normalized <= 2 ? 2 : normalized <= 5 ? 5 : 10;
        float step = (float) (nice * magnitude);
        if (axis.isGranularityEnabled() && step < axis.getGranularity()) {
            step = axis.getGranularity();
        }
        return step;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float lineX = left ? content.left : content.right;
        // Only the left axis draws grid lines here, at its own label values. In the library the
        // right axis also draws its grid lines when they are enabled.
        if (axis.isDrawGridLinesEnabled() && left) {
            linePaint.setColor(Color.LTGRAY);
            linePaint.setStrokeWidth(dp(0.5f));
            for (float value : yLabelValues(axis)) {
                canvas.drawLine(content.left, py(value), content.right, py(value), linePaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            linePaint.setColor(axis.getAxisLineColor());
            linePaint.setStrokeWidth(dp(1f));
            canvas.drawLine(lineX, content.top, lineX, content.bottom, linePaint);
        }
        if (axis.isDrawLabelsEnabled()) {
            textPaint.setTextSize(dp(axis.getTextSize()));
            textPaint.setColor(axis.getTextColor());
            textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float textX = left ? lineX - dp(4f) : lineX + dp(4f);
            float middle = (textPaint.ascent() + textPaint.descent()) / 2;
            for (float value : yLabelValues(axis)) {
                canvas.drawText(axis.getValueFormatter().getAxisLabel(value, axis), textX, py(value) - middle, textPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float lineY = top ? content.top : content.bottom;
        float range = viewXMax - viewXMin;
        float step = range / xAxis.getLabelCount();
        if (xAxis.isGranularityEnabled()) {
            float granularity = xAxis.getGranularity() > 0f ? xAxis.getGranularity() : 1f;
            step = Math.max(1f, (float) Math.ceil(step / granularity)) * granularity;
        } else {
            step = niceStep(step, xAxis);
        }
        float first = (float) Math.ceil(viewXMin / step) * step;
        if (xAxis.isDrawGridLinesEnabled()) {
            linePaint.setColor(Color.LTGRAY);
            linePaint.setStrokeWidth(dp(0.5f));
            for (float x = first; x <= viewXMax + step * 1e-3f; x += step) {
                canvas.drawLine(px(x), content.top, px(x), content.bottom, linePaint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            linePaint.setColor(xAxis.getAxisLineColor());
            linePaint.setStrokeWidth(dp(1f));
            canvas.drawLine(content.left, lineY, content.right, lineY, linePaint);
        }
        if (!xAxis.isDrawLabelsEnabled()) {
            return;
        }
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setColor(xAxis.getTextColor());
        float angle = xAxis.getLabelRotationAngle();
        for (float x = first; x <= viewXMax + step * 1e-3f; x += step) {
            String label = xAxis.getValueFormatter().getAxisLabel(x, xAxis);
            if (label == null || label.isEmpty()) {
                continue;
            }
            float anchorY = top ? lineY - dp(4f) : lineY + dp(4f) - textPaint.ascent();
            if (angle == 0f) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, px(x), top ? anchorY : anchorY, textPaint);
            } else {
                // A turned label ends at its tick, so it hangs below (or above) the axis.
                textPaint.setTextAlign(angle < 0f ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.save();
                float pivotY = top ? lineY - dp(4f) : lineY + dp(4f);
                canvas.rotate(angle, px(x), pivotY);
                canvas.drawText(label, px(x), pivotY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
                canvas.restore();
            }
        }
    }

    /**
     * A drag moves the window by the finger's travel, scaled to the visible range, and stops at
     * once on release with no fling. A tap highlights nothing. By default the library highlights
     * the touched value and tells the selection listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnabled || getData() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (content.width() > 0f) {
                    float dx = event.getX() - lastTouchX;
                    windowStart = viewXMin - dx / content.width() * (viewXMax - viewXMin);
                    lastTouchX = event.getX();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
