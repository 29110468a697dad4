package com.fenmeria.util.appMonitor;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Follows the whole app (the process, not one screen) between foreground and background, for the
 * log. Registered by the cashier screen on ProcessLifecycleOwner.
 */
public class AppLifecycleObserver implements DefaultLifecycleObserver {

    private static final Logger log = LoggerFactory.getLogger(AppLifecycleObserver.class);

    private final String screenName;

    public AppLifecycleObserver(Activity activity) {
        this.screenName = activity != null ? activity.getClass().getSimpleName() : "";
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        log.info("App in foreground (observer of " + screenName + ")");
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        log.info("App in background (observer of " + screenName + ")");
    }
}
