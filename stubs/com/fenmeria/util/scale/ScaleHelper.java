// Stand-in for the app's USB scale helper (a device): no scale is attached on this machine, so init()
// finds none and reports none; nothing is started or bound. Members as the settings screens and the
// USB broadcast handling call them.
package com.fenmeria.util.scale;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScaleHelper {

    public static final Logger log = LoggerFactory.getLogger(ScaleHelper.class);

    public Activity activity;
    public boolean isBound;
    public Intent bindingIntent = new Intent();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ServiceConnection serviceConnection;

    public ScaleHelper() {
    }

    public ScaleHelper(Activity activity) {
        this.activity = activity;
    }

    /** Looks for the scale: there is none here, so the serial service stays unconnected. */
    public void init() {
        SerialUsbService.SERVICE_CONNECTED = false;
        log.info("No USB connected");
    }
}
