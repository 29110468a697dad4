package com.android.billingclient.api;

/**
 * The app's own class that stands under this name (not the billing library's class): a holder of
 * one object, zza (the preferences the image cache writes to).
 */
public final class zzct {

    public final Object zza;

    public zzct(Object zza) {
        this.zza = zza;
    }
}
