/*
 * Builds a tab row for a ViewPager: setViewPager fills the inner TabStrip with one equal-width
 * TextView per page and registers a PageListener. As the pager scrolls, the listener hands the
 * page and offset to the strip, which stores them and redraws the bar between the two tabs. The
 * listener also scrolls the row so that the current tab stays in view. Bar colours come either
 * from a TabColorizer or from a list cycled by position, whichever setter was called last.
 */
package com.fenmeria.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs above a ViewPager: one tab per page, titled by the adapter's page titles, with a
 * coloured bar under the selected tab that follows the pager as it scrolls. Tapping a tab shows
 * its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colours of the bar under a tab and of the divider after it.
     */
    public interface TabColorizer {

        /**
         * Colour of the bar while the tab at this position is selected; it is asked for again on
         * every draw.
         */
        int getIndicatorColor(int position);

        /**
         * A colorizer that leaves this out gets transparent dividers, which are invisible.
         */
        default int getDividerColor(int position) {
            return Color.TRANSPARENT;
        }
    }

    /**
     * Used until colours are set, and again when an empty or null list is passed.
     */
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
    private static final int TAB_PADDING_DP = 16;
    private static final int TAB_TEXT_SIZE_SP = 12;

    private final TabStrip tabStrip;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Makes the strip at least as wide as the scroll view, so the weighted tabs spread over
        // the full width when they fit.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Binds the tabs to the pager: builds one tab per page and follows the pager's scrolling.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared first, so calling this again rebuilds the row.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter leaves the row empty; setViewPager must be called again once
        // the adapter is set.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = createTabView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title gives an empty label, but the tab still takes its slot.
            tab.setText(title == null ? "" : title);
            final int position = i;
            // The lambda needs an effectively final value, so each tab keeps its own copy of the
            // changing i.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // Width 0 with weight 1 shares the strip equally: 4 tabs on a 1000 px strip get 250 px
            // each.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Draws the bar under the current page at once, before any scroll event arrives.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        // For example, 16 dp at density 2.0 gives 32 px; the cast truncates any fraction.
        int padding = (int) (TAB_PADDING_DP * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void scrollToTab(int tabIndex, float positionOffset) {
        int tabCount = tabStrip.getChildCount();
        // Ignores pages that have no tab, for example after the adapter's count changed once the
        // tabs were built.
        if (tabIndex < 0 || tabIndex >= tabCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        // Brings the tab's left edge, moved on by the part of the swipe already done, to the row's
        // start: left 300, width 200 and offset 0.5 give 400. HorizontalScrollView clamps this
        // value to its scroll range.
        int targetScrollX = selectedChild.getLeft() + (int) (positionOffset * selectedChild.getWidth());
        scrollTo(targetScrollX, 0);
    }

    private final class PageListener implements ViewPager.OnPageChangeListener {

        /**
         * The last state reported by the pager; it starts at 0, which is SCROLL_STATE_IDLE.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already moves the bar, so only a selection
            // made while idle is applied here; this keeps the bar from jumping ahead of a running
            // scroll.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0f);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    }

    /**
     * The row that holds the tab views and draws the bar under the selected one.
     */
    private static final class TabStrip extends LinearLayout {

        private static final int INDICATOR_HEIGHT_DP = 3;
        private static final int DIVIDER_WIDTH_DP = 1;

        private final Paint indicatorPaint = new Paint();
        private final Paint dividerPaint = new Paint();
        private final float density;
        private TabColorizer customTabColorizer;
        /**
         * Cycled by position: with colours {A, B}, tab 3 gets indicatorColors[3 % 2], which is B.
         */
        private int[] indicatorColors = {DEFAULT_INDICATOR_COLOR};
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this call neither the bar nor the
            // dividers would be drawn.
            setWillNotDraw(false);
            density = getResources().getDisplayMetrics().density;
            dividerPaint.setStrokeWidth(DIVIDER_WIDTH_DP * density);
        }

        void setCustomTabColorizer(TabColorizer tabColorizer) {
            customTabColorizer = tabColorizer;
            invalidate();
        }

        void setSelectedIndicatorColors(int... colors) {
            // Clearing the colorizer lets the given list take effect.
            customTabColorizer = null;
            indicatorColors = colors == null || colors.length == 0 ? new int[]{DEFAULT_INDICATOR_COLOR} : colors;
            invalidate();
        }

        void onPageScrolled(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        private int indicatorColor(int position) {
            if (customTabColorizer != null) {
                return customTabColorizer.getIndicatorColor(position);
            }
            return indicatorColors[position % indicatorColors.length];
        }

        private int dividerColor(int position) {
            return customTabColorizer != null ? customTabColorizer.getDividerColor(position) : Color.TRANSPARENT;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int childCount = getChildCount();
            // selectedPosition can point past the tabs, for example after a rebuild with fewer
            // pages; nothing is drawn then.
            if (childCount == 0 || selectedPosition >= childCount) {
                return;
            }
            int height = getHeight();
            View selected = getChildAt(selectedPosition);
            float left = selected.getLeft();
            float right = selected.getRight();
            int color = indicatorColor(selectedPosition);
            // In the middle of a swipe toward the next tab, the colour and both edges are
            // interpolated by the offset; the last tab has no next tab.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                int nextColor = indicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, selectionOffset);
                }
                View next = getChildAt(selectedPosition + 1);
                // For example, left 0, next left 200 and offset 0.25 give 50; at offset 1 the bar
                // sits exactly under the next tab.
                left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
                right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
            }
            indicatorPaint.setColor(color);
            canvas.drawRect(left, height - INDICATOR_HEIGHT_DP * density, right, height, indicatorPaint);

            // The dividers cover the middle half of the height, from a quarter down to three
            // quarters.
            int dividerTop = height / 4;
            // There is one divider at the right edge of every tab except the last.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                dividerPaint.setColor(dividerColor(i));
                canvas.drawLine(child.getRight(), dividerTop, child.getRight(), height - dividerTop, dividerPaint);
            }
        }

        /**
         * Takes the weighted mean of each channel, with ratio weighting color1; alpha is dropped
         * and the result is opaque. Red 255 and 0 at ratio 0.25 gives 63.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            float inverse = 1f - ratio;
            float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
            float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
            float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
