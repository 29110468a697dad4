package com.fenmeria.dao;

import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * Receiver registration for API 34 and above, where a receiver must say whether other apps may
 * reach it (callers check Build.VERSION.SDK_INT first).
 */
public abstract class NotExportedReceiverRegistrar {

    /**
     * Registers a receiver that only this app and the system can reach, like PlatformApiHelper's
     * registerServiceReceiver. Returns a matching sticky broadcast, or null.
     */
    public static android.content.Intent registerReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        return context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
