package com.fenmeria.dao;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The notification channels of the auto-opener service (API 26 and above; callers check
 * Build.VERSION.SDK_INT first). All three use the channel ID the service's notifications are
 * built with, the same ones PlatformApiHelper makes; the first one registered decides the
 * importance.
 */
public abstract class AutoOpenerNotificationChannels {

    /** The service's own channel, made when it is created. */
    public static NotificationChannel serviceChannel() {
        return new NotificationChannel("RePOS AutoOpener Service", "Data Sync Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
    }

    /** The channel of the service's foreground notification. */
    public static NotificationChannel foregroundChannel() {
        return new NotificationChannel("RePOS AutoOpener Service", "RePOS Channel", NotificationManager.IMPORTANCE_DEFAULT);
    }

    /** The channel of the notification that opens the app, at high importance. */
    public static NotificationChannel openAppChannel() {
        return new NotificationChannel("RePOS AutoOpener Service", "RePOS Channel", NotificationManager.IMPORTANCE_HIGH);
    }
}
