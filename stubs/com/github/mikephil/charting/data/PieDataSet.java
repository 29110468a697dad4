// Stand-in for MPAndroidChart's PieDataSet: the slices of a pie, with the gap between them and
// where their labels go.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    /** Where a slice's label is drawn: on the slice, or outside it at the end of a line. */
    public enum ValuePosition {
        INSIDE_SLICE,
        OUTSIDE_SLICE
    }

    private float sliceSpace;
    private ValuePosition xValuePosition = ValuePosition.INSIDE_SLICE;
    private int valueLineColor = Color.BLACK;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** The gap between two slices, in dp. */
    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setXValuePosition(ValuePosition xValuePosition) {
        this.xValuePosition = xValuePosition;
    }

    public ValuePosition getXValuePosition() {
        return xValuePosition;
    }

    /** The colour of the line from a slice to a label drawn outside it. */
    public void setValueLineColor(int valueLineColor) {
        this.valueLineColor = valueLineColor;
    }

    public int getValueLineColor() {
        return valueLineColor;
    }
}
