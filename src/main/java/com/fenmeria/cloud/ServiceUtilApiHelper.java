package com.fenmeria.cloud;

import android.content.res.Resources;
import android.graphics.Typeface;

/**
 * The app's default typeface, as DefaultTypeface gives it.
 */
public final class ServiceUtilApiHelper {

    private ServiceUtilApiHelper() {
    }

    public static Typeface createTypeface(Resources resources) {
        return DefaultTypeface.get(resources);
    }
}
