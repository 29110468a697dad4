package com.fenmeria.cloud;

import android.content.res.Resources;
import android.graphics.Typeface;

/**
 * The app's default typeface, as ServiceUtil$$ExternalSyntheticApiModelOutline0 gives it.
 */
public final class ServiceUtilApiHelper {

    private ServiceUtilApiHelper() {
    }

    public static Typeface createTypeface(Resources resources) {
        return ServiceUtil$$ExternalSyntheticApiModelOutline0.m(resources);
    }
}
