package com.fenmeria.activity.stockmanagement;

/**
 * One meal category tab of StockStatusFragment: its title and indicator colour.
 */
public final class StockStatusFragment$SamplePagerItem {
    public final CharSequence title;
    public final int color;

    StockStatusFragment$SamplePagerItem(CharSequence title, int color) {
        this.title = title;
        this.color = color;
    }

    public CharSequence getTitle() {
        return title;
    }
}
