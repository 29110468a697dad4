package com.fenmeria.cloud;

import android.content.res.Resources;
import android.graphics.Typeface;

/**
 * The app's default typeface, as DefaultTypeface gives it.
 */
public final class ServiceUtilExternalSyntheticApiModelOutline0 {

    private ServiceUtilExternalSyntheticApiModelOutline0() {
    }

    public static Typeface m(Resources resources) {
        return DefaultTypeface.get(resources);
    }
}
