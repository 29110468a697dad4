package com.fenmeria.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The identity of this device, as the cloud records and the order history name it.
 */
public class DeviceUtils {

    private static final String PREFERENCES = "device_utils";
    private static final String KEY_DEVICE_ID = "device_id";

    private static DeviceUtils instance;

    private final Context context;

    public DeviceUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The foreground service that keeps the device in step with the cloud (com.fenmeria.cloud.services). */
    private static final String ONLINE_SERVICE = "com.fenmeria.cloud.services.OnlineSystemServiceForeground";

    /** The class of the online system service that the role screens start. */
    public static Class<?> generateOnlineServiceClass() {
        try {
            return Class.forName(ONLINE_SERVICE);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("The online system service is missing: " + ONLINE_SERVICE, e);
        }
    }

    public static synchronized DeviceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceUtils(context);
        }
        return instance;
    }

    /**
     * The device's id: its ANDROID_ID, the id the rest of the app reads too; where the system
     * gives none, a random id made once and kept in the app's preferences.
     */
    @SuppressLint("HardwareIds")
    public String generateUniqueID() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty()) {
            return androidId;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_DEVICE_ID, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_ID, stored).apply();
        }
        return stored;
    }
}
