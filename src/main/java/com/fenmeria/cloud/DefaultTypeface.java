package com.fenmeria.cloud;

import android.content.res.Resources;
import android.graphics.Typeface;

import com.bupos.R;

/**
 * The app's default typeface (res/font, Android 8 and later).
 */
public final class DefaultTypeface {

    private DefaultTypeface() {
    }

    public static Typeface get(Resources resources) {
        return resources.getFont(R.font.default_font);
    }
}
