/*
 * Makes the same auto-open decision as AutoOpenerService, but as queued background work with no
 * foreground notification. onHandleWork exits early when the app's process is already in the
 * foreground. Otherwise it reads the last role and the auto-open switch from the settings
 * preferences and, when the switch is on, posts a tap-to-open notification for
 * SplashScreenActivity. Unlike the service, it reads only the unsuffixed preference keys and
 * treats only the cash register code as the role that turns auto-open on by default.
 */
package com.fenmeria.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.fenmeria.activity.SplashScreenActivity;
import com.fenmeria.dao.AutoOpenerNotificationChannels;
import com.fenmeria.model.Constants;
import com.fenmeria.util.ViewUtilsKt;

import java.util.List;

public class AutoOpenerServiceJobIntent extends JobIntentService {

    /**
     * JobIntentService runs this on a background thread, and the work ends when the method
     * returns, so no stopSelf call is needed.
     */
    @Override
    public void onHandleWork(Intent intent) {
        Log.i("AutoOpenerSerJobInt", "AutoOpenerService is starting... ");
        {
            ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
                if (runningAppProcesses != null) {
                    String packageName = getApplicationContext().getPackageName();
                    for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                && appProcess.processName.equals(packageName)) {
                            Log.i("AutoOpenerSerJobInt", "AutoOpenerService is not being started, because repos is already in foreground. ");
                            // Returning here ends the work without posting anything.
                            return;
                        }
                    }
                }
            }
        }
        boolean lastUserRole = false;
        boolean autoOpenPos = false;

        try{
            // Mode 0 is private mode. lastUserRole is true only if the stored role equals the cash
            // register code, and a missing role defaults to that code. A stored waiter or kitchen
            // code gives false, which then serves only as the switch's default.
            lastUserRole = getApplicationContext().getSharedPreferences("settings",0).getString("lastUserRole",String.valueOf(Constants.RoleCode.CASH_REGISTER.getDescription())).
                    equals(String.valueOf(Constants.RoleCode.CASH_REGISTER.getDescription()));
            autoOpenPos = getApplicationContext().getSharedPreferences("settings",0).getBoolean("switch_auto_opener",lastUserRole);
        }
        catch (Throwable e) {
            Log.e("AutoOpenerSerJobInt", "AutoOpenerService couldn't be started! " + e.getMessage());
        }

        if(autoOpenPos){
            // The channel is registered here before posting because this class has no onCreate to
            // do it; below O no channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel chan =
                        AutoOpenerNotificationChannels.openAppChannel();
                NotificationManager manager = getSystemService(NotificationManager.class);
                if (manager != null) {
                    manager.createNotificationChannel(chan);
                }
            }
            Intent intentNotify = new Intent(this, SplashScreenActivity.class);
            intentNotify.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_UPDATE_CURRENT reuses the pending intent for this request code with the new
            // intent data, and FLAG_IMMUTABLE keeps the holder from changing it.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, Constants.NotificationID.AUTO_START_USER_NOTIFICATION.getCode(), intentNotify,
                    PendingIntent.FLAG_IMMUTABLE |  PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(this, "RePOS AutoOpener Service")
                    .setContentTitle("RePOS/MarketPOS")
                    .setContentText("RePOS/MarketPOS hazir. Acmak icin dokunun.")
                    .setSmallIcon(ViewUtilsKt.getSmallIconForNotification())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH).build();

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                // This uses the same ID as the service's tap-to-open notification, so a
                // notification from either path replaces one from the other.
                notificationManager.notify(Constants.NotificationID.AUTO_START_USER_NOTIFICATION.getCode(), notification);
            }
        }
    }
}
