/*
 * Checks that starting OnlineSystemServiceForeground returns START_STICKY and puts the service in
 * the foreground with a notification titled by the onlineSystemOpened string. It also checks that
 * a second start on the same instance still returns START_STICKY.
 */
package com.fenmeria.cloud.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import com.bupos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The online system service that the role screens start runs in the foreground with its ongoing
 * notification, and a second start does not set it up again.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineSystemServiceForegroundTest {

    @Test
    public void startedServiceRunsInTheForeground() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineSystemServiceForeground.class);
        // create() only runs onCreate, so onStartCommand is called directly below to capture the
        // flag it returns.
        ServiceController<OnlineSystemServiceForeground> controller = Robolectric.buildService(OnlineSystemServiceForeground.class, intent).create();
        OnlineSystemServiceForeground service = controller.get();

        // START_STICKY makes the system recreate the service after killing it, which keeps the
        // online system running.
        assertEquals(Service.START_STICKY, service.onStartCommand(intent, 0, 1));

        // The shadow keeps the notification passed to startForeground; null here would mean the
        // service never entered the foreground.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.onlineSystemOpened),
                shadowOf(notification).getContentTitle().toString());
        // Start id 2 stands for a repeat start from another screen against the already running
        // instance.
        assertEquals(Service.START_STICKY, service.onStartCommand(intent, 0, 2));
    }
}
