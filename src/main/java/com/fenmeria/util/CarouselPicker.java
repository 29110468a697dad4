/*
 * A ViewPager that shows several pages at once by giving them a negative page margin, so
 * neighbouring pages overlap into view, with child clipping and fading edges turned off so they
 * are drawn. The margin is derived in onMeasure from the measured width and divisor, which the
 * constructor reads from a dimension resource chosen by the items_visible attribute. setAdapter
 * keeps every page alive off screen.
 */
package com.fenmeria.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bupos.R;

public class CarouselPicker extends ViewPager implements View.OnClickListener {
    public float divisor;
    public int itemsVisible = 3;

    public CarouselPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CarouselPicker);
            itemsVisible = a.getInteger(R.styleable.CarouselPicker_items_visible, itemsVisible);
            // Only 3, 5 and 7 have matching dimension resources; any other count falls back to a
            // divisor of 3.
            switch (itemsVisible) {
                case 3:
                    TypedValue typedValue3 = new TypedValue();
                    getResources().getValue(R.dimen.three_items, typedValue3, true);
                    divisor = typedValue3.getFloat();
                    break;

                case 5:
                    TypedValue typedValue5 = new TypedValue();
                    getResources().getValue(R.dimen.five_items, typedValue5, true);
                    divisor = typedValue5.getFloat();
                    break;

                case 7:
                    TypedValue typedValue7 = new TypedValue();
                    getResources().getValue(R.dimen.seven_items, typedValue7, true);
                    divisor = typedValue7.getFloat();
                    break;

                default:
                    divisor = 3;
            }
            a.recycle();
        }
        setPageTransformer(false, new CarouselPageTransformer());
        setClipChildren(false);
        setFadingEdgeLength(0);

    }

    @Override
    public final void onClick(View v) {
        setPageTransformer(false, new CarouselPageTransformer());
        setClipChildren(false);
        setFadingEdgeLength(0);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Find biggest child
        int height = 0;
        // Each child is measured with unconstrained height to find its natural height; the tallest
        // one then fixes the pager's own height exactly.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) height = h;
        }
        // After measuring, the page margin is the negative width over divisor: a pager 900 px wide
        // with divisor 3 gets a margin of -300 px, so adjacent pages overlap by 300 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // set pageMargin
        setPageMargin((int) (-getMeasuredWidth() / divisor));
    }

    @Override
    public void setAdapter(final PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Keeping as many off-screen pages as there are items means no card is destroyed while
        // scrolling, as overlapping neighbours must stay drawn.
        setOffscreenPageLimit(adapter.getCount());
    }

}
