package com.fenmeria.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView whose rows take the height of their tallest cell, so cards of different heights in
 * one row line up and none is cut off.
 */
public class AutoGridView extends GridView {

    private int numColumns = 1;

    public AutoGridView(Context context) {
        super(context);
    }

    public AutoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        equalizeRowHeights();
    }

    /**
     * Gives every visible cell of a row the height of the tallest cell in that row.
     */
    private void equalizeRowHeights() {
        int columns = getNumColumns() > 0 ? getNumColumns() : numColumns;
        ListAdapter adapter = getAdapter();
        if (columns <= 1 || adapter == null) {
            return;
        }
        int childCount = getChildCount();
        int first = getFirstVisiblePosition();
        int start = 0;
        // Rows are counted from the adapter's first item, so the first visible row may be partial.
        int offset = first % columns;
        if (offset != 0) {
            start = columns - offset;
            equalize(0, Math.min(start, childCount));
        }
        for (int i = start; i < childCount; i += columns) {
            equalize(i, Math.min(i + columns, childCount));
        }
    }

    private void equalize(int from, int to) {
        int maxHeight = 0;
        for (int i = from; i < to; i++) {
            View child = getChildAt(i);
            child.setMinimumHeight(0);
            child.measure(MeasureSpec.makeMeasureSpec(child.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        for (int i = from; i < to; i++) {
            View child = getChildAt(i);
            if (child.getHeight() != maxHeight) {
                child.setMinimumHeight(maxHeight);
                child.getLayoutParams().height = maxHeight;
                child.requestLayout();
            }
        }
    }
}
