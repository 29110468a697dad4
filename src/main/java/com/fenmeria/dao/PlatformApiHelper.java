/*
 * Static wrappers around Android platform calls: building and tuning NotificationChannel objects,
 * registering broadcast receivers with an explicit export flag, starting a foreground service,
 * building a vibration effect and copying a file. The channel factories return unregistered
 * channels, which callers then adjust with the setter helpers. Android applies most channel
 * settings only if they are set before the channel is submitted to NotificationManager.
 */
package com.fenmeria.dao;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.os.VibrationEffect;
import android.provider.Settings;

import com.fenmeria.cloud.services.OnlineSystemServiceForeground;
import com.fenmeria.services.CallPopupService;
import com.fenmeria.services.PaymentExpireService;
import com.fenmeria.util.printer.DeviceListActivity;

import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;

public abstract class PlatformApiHelper {
    /**
     * This factory and the next two share the ID "RePOS AutoOpener Service". The system keeps one
     * channel per ID for an app, so whichever is registered first creates it. Later registrations
     * under that ID can rename it or lower its importance but cannot raise it.
     */
    public static NotificationChannel createDataSyncChannel() {
        return new NotificationChannel("RePOS AutoOpener Service", "Data Sync Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel createRePosChannel() {
        return new NotificationChannel("RePOS AutoOpener Service", "RePOS Channel", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel createRePosHighChannel() {
        return new NotificationChannel("RePOS AutoOpener Service", "RePOS Channel", NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel createConnectedDeviceChannel() {
        return new NotificationChannel("ConnectedDeviceServiceChannel", "Connected Device Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void setKitchenDescription(NotificationChannel kitchenChannel) {
        kitchenChannel.setDescription("Kitchen Notifications");
    }

    public static void setWaiterDescription(NotificationChannel waiterChannel) {
        waiterChannel.setDescription("Waiter Notifications");
    }

    public static void setMarketPosDescription(NotificationChannel marketPosChannel) {
        marketPosChannel.setDescription("MarketPOS Notifications");
    }

    public static void setUsbSerialDescription(NotificationChannel usbSerialChannel) {
        usbSerialChannel.setDescription("Notification for USB Serial Foreground Service");
    }

    public static NotificationChannel createReposNotificationsChannel(String s) {
        return new NotificationChannel(s, "Repos Notifications", NotificationManager.IMPORTANCE_MAX);
    }

    public static NotificationChannel createNotificationChannel(String channelId) {
        return new NotificationChannel(channelId, "Notification", NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * Overload of createDataSyncChannel that takes the channel ID from the caller instead of using
     * the fixed one.
     */
    public static NotificationChannel createDataSyncChannel(String channelId) {
        return new NotificationChannel(channelId, "Data Sync Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void disableBadge(NotificationChannel notificationChannel) {
        notificationChannel.setShowBadge(false);
    }

    public static NotificationChannel createChannel(String channelId, String channelName) {
        return new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void setPublicLockscreenVisibility(NotificationChannel notificationChannel) {
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static void disableLights(NotificationChannel kdsJobChannel) {
        kdsJobChannel.enableLights(false);
    }

    /**
     * Returns what Context.registerReceiver returns: the first sticky broadcast matching the
     * filter, or null. RECEIVER_EXPORTED lets broadcasts from other apps reach the receiver. The
     * RECEIVER_NOT_EXPORTED helpers below accept only the app's own broadcasts and system
     * broadcasts.
     */
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        return context.registerReceiver(broadcastReceiver, filter,Context.RECEIVER_EXPORTED);
    }

    /**
     * One-shot vibration lasting 1000 ms at the device's default strength.
     */
    public static VibrationEffect createVibrationEffect() {
        return VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE);
    }


    public static void doNothing() {

    }

    /**
     * The started service must call startForeground soon after it starts, or the system treats it
     * as failing to start in time.
     */
    public static void startForegroundService(Activity activity, Intent intent) {
        activity.startForegroundService(intent);
    }

    /**
     * The receiver is kept private to the app and stays tied to the activity, so it must be
     * unregistered before the activity is destroyed or it is reported as leaked.
     */
    public static void registerActivityReceiver(Activity activity, BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        activity.registerReceiver(broadcastReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
    }

    public static void disableVibration(NotificationChannel c) {
        c.enableVibration(false);
    }

    public static void setDefaultSound(NotificationChannel c, AudioAttributes audioAttributes) {
        // Replaces the channel sound with the system's default notification sound, played with the
        // caller's audio attributes.
        c.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes);
    }

    /**
     * This helper and the next two register a private receiver on a specific service, while
     * registerDeviceListReceiver below registers an exported one.
     */
    public static void registerServiceReceiver(OnlineSystemServiceForeground onlineSystemServiceForeground, BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        onlineSystemServiceForeground.registerReceiver(broadcastReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerCallPopupReceiver(CallPopupService callPopupService, BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        callPopupService.registerReceiver(broadcastReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerPaymentExpireReceiver(PaymentExpireService paymentExpireService, BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        paymentExpireService.registerReceiver(broadcastReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerDeviceListReceiver(DeviceListActivity deviceListActivity, BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        deviceListActivity.registerReceiver(broadcastReceiver, filter,Context.RECEIVER_EXPORTED);
    }

    /**
     * Files.copy throws checked IOExceptions, for example when the target exists and
     * REPLACE_EXISTING is not among the options. sneakyThrow passes them on unchanged without this
     * method declaring them.
     */
    public static void copyFile(Path source, Path target, CopyOption[] copyOptions) {
        try {
            Files.copy(source, target, copyOptions);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked and the caught Throwable is thrown as is.
        throw (T) thrown;
    }
}
