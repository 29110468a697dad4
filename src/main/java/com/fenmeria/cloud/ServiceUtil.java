package com.fenmeria.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts the app's background services.
 */
public final class ServiceUtil {

    private static final ServiceUtil INSTANCE = new ServiceUtil();

    private ServiceUtil() {
    }

    public static ServiceUtil getInstance() {
        return INSTANCE;
    }

    /** Starts the service class, as a foreground service from Android 8 on. */
    public void startMyService(Context context, Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
