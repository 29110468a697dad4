/*
 * Posts the announcement held in DoubleHelper's static title and content as a notification with a
 * large picture. The caller must fill those fields and load the image before calling
 * sendNotification. The service allows no binding, because onBind returns null. On Android 8 and
 * later the channel is created first, since a notification posted to a channel that does not exist
 * is not shown there.
 */
package com.fenmeria.cloud;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;

import jxl.biff.DoubleHelper;

/**
 * Shows the app's announcements (DoubleHelper.title, content and imageUrl) as notifications.
 * A plain service: no push messaging library is used.
 */
public class FirebaseMsgService extends Service {

    private static final String CHANNEL_ID = "app_messages";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Posts the current announcement with its loaded image; a tap opens the login screen. */
    public void sendNotification(Bitmap image) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs on every call; creating a channel with an id that already exists keeps that
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Android 12 and later require a mutability flag on pending intents. With request code 0,
        // every announcement uses this same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_badge)
                .setContentTitle(DoubleHelper.title)
                .setContentText(DoubleHelper.content)
                .setLargeIcon(image)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The id is the current time cut to an int, so each announcement gets its own notification
        // instead of replacing the last one.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
