// Stand-in for TrueTime (com.github.instacart:truetime-android is not served): the device's own clock, with no network
// time lookup; initialize() only records that the time is ready.
package com.instacart.library.truetime;

import android.content.Context;

import java.io.IOException;

public class TrueTime {

    public static final TrueTime INSTANCE = new TrueTime();

    private static volatile boolean initialized;

    /** The NTP host the app names; the stand-in asks no host. */
    public String _ntpHost;

    public static boolean isInitialized() {
        return initialized;
    }

    public TrueTime withSharedPreferencesCache(Context context) {
        return this;
    }

    public TrueTime withLoggingEnabled() {
        return this;
    }

    public TrueTime withConnectionTimeout() {
        return this;
    }

    public void initialize() throws IOException {
        initialized = true;
    }
}
