package com.fenmeria.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformer of the login carousel: the page in the middle is shown at full size, its
 * neighbours smaller and fainter the farther they are from the middle.
 */
public class CarouselPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.7f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }
}
