/*
 * Wraps platform calls that exist only on newer Android levels, each as a one-line static method,
 * so callers can keep them behind a version check. AutoOpenerService, for instance, calls
 * startAutoOpenerForeground only when the SDK is at least Q. The class is abstract and has no
 * instance members, so it is used only through its static methods. Most methods pass their
 * arguments straight through, while the startForeground wrappers add a fixed foreground service
 * type.
 */
package com.fenmeria.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ssl.SSLSockets;
import android.view.View;
import android.view.Window;
import android.view.inspector.InspectionCompanion;
import android.view.inspector.PropertyMapper;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.fenmeria.cloud.services.OnlineSystemServiceForeground;

import java.util.concurrent.Executor;

import javax.net.ssl.SSLSocket;

public abstract class Api29Helper {
    public static void clearNotificationDelegate(NotificationManager notificationManager) {
        // Passing null removes any delegate set earlier, which undoes setGmsNotificationDelegate.
        notificationManager.setNotificationDelegate((String) null);
    }

    public static int mapIconPadding(PropertyMapper propertyMapper, int i) {
        return propertyMapper.mapInt("iconPadding", i);
    }

    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static InspectionCompanion.UninitializedPropertyMapException newUninitializedPropertyMapException() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }

    public static void setTransitionVisibility(int i, View view) {
        view.setTransitionVisibility(i);
    }

    public static void setGmsNotificationDelegate(NotificationManager notificationManager) {
        notificationManager.setNotificationDelegate("com.google.android.gms");
    }

    public static void disableNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }

    /**
     * The third argument of startForeground is the foreground service type bitmask. These wrappers
     * differ only in the service they start and the fixed type value they pass.
     */
    public static void startTransferForeground(TransferService transferService, int i, Notification notification) {
        transferService.startForeground(i, notification, 1);
    }

    public static void startOnlineForeground(OnlineSystemServiceForeground onlineSystemServiceForeground, int i, Notification notification) {
        onlineSystemServiceForeground.startForeground(i, notification, 1);
    }

    public static void startAutoOpenerForeground(AutoOpenerService autoOpenerService, int i, Notification notification) {
        autoOpenerService.startForeground(i, notification, 17);
    }

    public static void startConnectivityForeground(InternetConnectivityService internetConnectivityService, int i, Notification notification) {
        internetConnectivityService.startForeground(i, notification, 16);
    }

    public static void startRezervationForeground(RezervationControllerService rezervationControllerService, int i, Notification notification) {
        rezervationControllerService.startForeground(i, notification, 1);
    }

    public static void setUseSessionTickets(SSLSocket sSLSocket) {
        SSLSockets.setUseSessionTickets(sSLSocket, true);
    }

    /**
     * The platform overload takes the flags and executor before the connection, so the arguments
     * are reordered here. Connection callbacks run on the given executor, and the result says
     * whether binding was started.
     */
    public static boolean bindServiceWithExecutor(Context context, Intent intent, ServiceConnection serviceConnection, int i, Executor executor) {
        return context.bindService(intent, i, executor, serviceConnection);
    }
}
