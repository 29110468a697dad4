/*
 * Checks the path the app takes after a boot. The boot-completed receiver must schedule a job, and
 * running the auto-opener work by hand must post the open notification, unless the last stored
 * user role is the waiter's. runAutoOpenerWork sets an empty list of running processes and calls
 * onHandleWork directly instead of waiting for the scheduler. It then returns the notification
 * posted under the auto-start id, or null if there is none.
 */
package com.fenmeria.app;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.fenmeria.activity.SplashScreenActivity;
import com.fenmeria.model.Constants;
import com.fenmeria.services.AutoOpenerServiceJobIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After boot the POS offers itself: a job is queued, and its work posts the "tap to open" notification. */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private Notification runAutoOpenerWork() {
        // An empty process list is set, so ActivityManager reports no running app processes
        // whenever the work asks for them.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        AutoOpenerServiceJobIntent work = Robolectric.buildService(AutoOpenerServiceJobIntent.class).create().get();
        work.onHandleWork(new Intent());
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Constants.NotificationID.AUTO_START_USER_NOTIFICATION.getCode());
    }

    @Test
    public void bootQueuesTheAutoOpenerJobAndACashRegisterGetsTheOpenNotification() {
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is found by its id, 2, among all pending jobs, so other pending jobs do not
        // matter.
        assertTrue(scheduler.getAllPendingJobs().stream().anyMatch(job -> job.getId() == 2));

        Notification open = runAutoOpenerWork();
        assertNotNull(open);
        // The notification's tap target is read from the shadow of its PendingIntent and must open
        // the splash screen.
        Intent target = shadowOf(open.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void aWaiterDeviceIsNotOpenedAutomaticallyUnlessSwitchedOn() {
        // commit writes synchronously, so the waiter role is stored before the work reads the
        // "settings" preferences.
        app.getSharedPreferences("settings", 0).edit()
                .putString("lastUserRole", String.valueOf(Constants.RoleCode.WAITER.getDescription())).commit();
        assertNull(runAutoOpenerWork());
    }
}
