/*
 * Runs a short-lived started service that decides whether to offer reopening the app. onCreate
 * registers a service channel, and onStartCommand then goes foreground with a status notification
 * and quits at once if the app's own process is already in the foreground. Otherwise it reads the
 * last user's role and an auto-open switch from the settings preferences, choosing the keys by
 * build flavor, and drops the foreground state. If auto-open is on, it posts a tap-to-open
 * notification for SplashScreenActivity. Every path ends with stopSelf and START_NOT_STICKY, so
 * the service does not linger or get restarted.
 */
package com.fenmeria.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fenmeria.activity.SplashScreenActivity;
import com.fenmeria.dao.AutoOpenerNotificationChannels;
import com.fenmeria.model.Constants;
import com.fenmeria.util.Util;
import com.fenmeria.util.ViewUtilsKt;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoOpenerService extends Service {

    public static final Logger log = LoggerFactory.getLogger(AutoOpenerService.class);
    /**
     * Binding is not supported; returning null means clients can only start this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger log = Util.log;
        // Notification channels exist only from Android O, so below that no channel is built or
        // registered.
        NotificationChannel notificationChannel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? AutoOpenerNotificationChannels.serviceChannel() : null;
        NotificationManager myNotificationManager = null;
        myNotificationManager = getSystemService(NotificationManager.class);
        if (myNotificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            myNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public int
    onStartCommand(Intent intent, int flags, int startId) {
        // Both notifications built by this service use this channel ID.
        String channelID = "RePOS AutoOpener Service";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan =
                    AutoOpenerNotificationChannels.foregroundChannel();
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(chan);
        }


        Notification notification = new NotificationCompat.Builder(this,channelID)
                .setContentTitle("RePOS/MarketPOS")
                .setContentText("AutoOpenerService is running...")
                .setSmallIcon(ViewUtilsKt.getSmallIconForNotification())
                .build();

        int notificationID = Constants.NotificationID.AUTO_OPENER_SERVICE_1.getCode();
        // From Q the helper passes an explicit foreground service type; older levels use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Api29Helper.startAutoOpenerForeground(this, notificationID, notification);
            log.info("startForeground({},{}) started",notificationID,notification);
        } else {
            startForeground(notificationID, notification);
            log.info("startForeground({},{}) started",notificationID,notification);
        }
        Log.i("AutoOpenerService", "AutoOpenerService is starting... ");
        {
            ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
                if (runningAppProcesses != null) {
                    String packageName = getApplicationContext().getPackageName();
                    for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                        // The match needs the process named after the package with foreground
                        // importance. In that case stopForeground(true) removes the status
                        // notification before the service stops itself.
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                && appProcess.processName.equals(packageName)) {
                            Log.i("AutoOpenerService", "AutoOpenerService is not being started, because repos is already in foreground. ");
                            this.stopForeground(true);
                            this.stopSelf();
                            return Service.START_NOT_STICKY;
                        }
                    }
                }
            }
        }
        boolean lastUserRole = false;
        boolean autoOpenPos = false;

        try {
            String role = "";
            // Each comparison tests a fixed literal against a flavor description, so repos is true
            // when any of the four descriptions equals it. The waiter and kitchen branches are
            // tried only when none of them do.
            boolean repos = "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription()) ||
                    "buposPlay".equals(Constants.FlavorType.REPOS.getDescription()) ||
                    "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()) ||
                    "buposPlay".equals(Constants.FlavorType.BUPOS.getDescription());
            if(repos){
                role = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("lastUserRole", String.valueOf(Constants.RoleCode.CASH_REGISTER.getDescription()));
            } else if ("buposPlay".equals(Constants.FlavorType.WAITER.getDescription())) {
                role = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("lastUserRoleWaiter", String.valueOf(Constants.RoleCode.WAITER.getDescription()));
            } else if ("buposPlay".equals(Constants.FlavorType.KITCHEN.getDescription())) {
                role = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getString("lastUserRoleKitchen", String.valueOf(Constants.RoleCode.KITCHEN.getDescription()));
            }
            // If no flavor branch matched, role stays empty and lastUserRole is false. For
            // example, when no lastUserRole is stored the default is the cash register code, so
            // lastUserRole becomes true, and if the switch is also unset autoOpenPos then becomes
            // true.
            lastUserRole = role.equals(String.valueOf(Constants.RoleCode.CASH_REGISTER.getDescription())) ||
                    role.equals(String.valueOf(Constants.RoleCode.KITCHEN.getDescription())) ||
                    role.equals(String.valueOf(Constants.RoleCode.WAITER.getDescription()));

            if(repos){
                autoOpenPos = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("switch_auto_opener", lastUserRole);
            } else if ("buposPlay".equals(Constants.FlavorType.WAITER.getDescription())) {
                autoOpenPos = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("switch_auto_opener_waiter", lastUserRole);
            } else if ("buposPlay".equals(Constants.FlavorType.KITCHEN.getDescription())) {
                autoOpenPos = getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("switch_auto_opener_kitchen", lastUserRole);
            }
            Log.i("AutoOpenerService", "AutoOpenerService is started! ");
        } catch (Throwable e) {
            // Any failure while reading preferences is only logged, and autoOpenPos keeps the
            // value it had reached, which is false unless the switch was already read.
            Log.e("AutoOpenerService", "AutoOpenerService couldn't be started! " + e.getMessage());
        }

        // The foreground state and its status notification are dropped before the optional
        // tap-to-open notification is posted.
        this.stopForeground(true);
        if (autoOpenPos) {
            Intent intentNotify = new Intent(this, SplashScreenActivity.class);
            intentNotify.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code equals the notification ID. FLAG_UPDATE_CURRENT makes a repeat run
            // reuse the existing pending intent with this intent's data, and FLAG_IMMUTABLE stops
            // the holder from changing it.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, Constants.NotificationID.AUTO_START_USER_NOTIFICATION.getCode(), intentNotify,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // Auto-cancel dismisses the notification once it is tapped. High priority asks for
            // prominent display on versions that use per-notification priority.
            Notification notificationOpen = new NotificationCompat.Builder(this, "RePOS AutoOpener Service")
                    .setContentTitle("RePOS/MarketPOS")
                    .setContentText("RePOS/MarketPOS hazir. Acmak icin dokunun.")
                    .setSmallIcon(ViewUtilsKt.getSmallIconForNotification())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH).build();

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                // Posting with the same ID replaces an earlier tap-to-open notification instead of
                // stacking another.
                notificationManager.notify(Constants.NotificationID.AUTO_START_USER_NOTIFICATION.getCode(), notificationOpen);
            }
        }
        this.stopSelf();
        return Service.START_NOT_STICKY;
    }

}
