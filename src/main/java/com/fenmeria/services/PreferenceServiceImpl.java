package com.fenmeria.services;

import android.content.Context;

/**
 * Writes single values into the app's shared preferences: the "settings" file unless a file name
 * is given, opened with the mode the service was made with (private by default).
 */
public final class PreferenceServiceImpl {

    private static final String DEFAULT_FILE = "settings";

    private final int mode;

    public PreferenceServiceImpl() {
        this(Context.MODE_PRIVATE);
    }

    public PreferenceServiceImpl(int mode) {
        this.mode = mode;
    }

    /** Stores the value under the key, in the named file or, with no name, in "settings". */
    public final void put(Context context, String key, String value, String fileName) {
        context.getSharedPreferences(fileName == null ? DEFAULT_FILE : fileName, mode).edit().putString(key, value).apply();
    }
}
