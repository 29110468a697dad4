package com.fenmeria.cloud;

import android.content.res.Resources;
import android.graphics.Typeface;

import com.bupos.R;

/**
 * The app's default typeface (res/font, Android 8 and later).
 */
public final class ServiceUtil$$ExternalSyntheticApiModelOutline0 {

    private ServiceUtil$$ExternalSyntheticApiModelOutline0() {
    }

    public static Typeface m(Resources resources) {
        return resources.getFont(R.font.default_font);
    }
}
