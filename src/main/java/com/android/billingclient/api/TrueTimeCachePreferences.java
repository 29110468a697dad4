package com.android.billingclient.api;

/**
 * The app's own class that stands in this package (not a billing library class): a holder of
 * one object, zza (the preferences the TrueTime cache writes to).
 */
public final class TrueTimeCachePreferences {

    public final Object zza;

    public TrueTimeCachePreferences(Object zza) {
        this.zza = zza;
    }
}
