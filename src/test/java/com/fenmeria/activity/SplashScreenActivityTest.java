/*
 * Drives the app's launcher screen through its start-up paths under Robolectric and checks which
 * screen it starts next. The paths are a plain first launch, a relaunch with the notification
 * permission already granted, a first launch below Android 13, a pending account deletion, and a
 * refused notification prompt. Each test builds the splash from StartHost's launcher intent. It
 * then lets the main looper run and reads the next started screen from StartHost. The settings
 * preferences and granted permissions set up in one test are the inputs that choose the path.
 */
package com.fenmeria.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.StartHost;
import com.fenmeria.accountdeletion.AccountDeletionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * Application context used to read the expected strings and to write the settings preferences
     * that pick the start-up path.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherShowsTheSplashThenLoginOnceNotificationsAreAllowed() {
        Intent launch = StartHost.launcherIntent();
        // Checks that the launcher intent targets the splash itself, so the later assertions test
        // the real entry point.
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();

        TextView welcome = splash.findViewById(R.id.txtWelcome);
        // The welcome text is the three strings joined by newlines, in this order, so a change in
        // order or separator fails here.
        assertEquals(app.getString(R.string.loginmarketpos_1) + "\n" + app.getString(R.string.login_2) + "\n"
                + app.getString(R.string.loginmarketpos_3), welcome.getText().toString());

        // The login is only expected after StartHost.settle has run on the splash; asserting right
        // after setup would see no started screen yet.
        StartHost.settle(splash);
        Intent next = StartHost.nextStartedScreen();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aRelaunchAfterNotificationsWereDeniedThenAllowedReachesTheLogin() {
        // Denied on an earlier launch, then allowed in the system settings.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("isPOST_NOTIFICATIONS_Asked", true).apply();
        // Setting both the already-asked flag and the granted permission models a user who refused
        // once and later allowed notifications in settings.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, StartHost.launcherIntent()).setup().get();
        // Running the main looper 200 ms forward lets the splash's posted work run before the next
        // screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(LoginActivity.class.getName(), StartHost.nextStartedScreen().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFirstLaunchBelowAndroid13GoesOnWithoutAPrompt() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, StartHost.launcherIntent()).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        // S_V2 is API 32, one below Android 13 (API 33), the level where POST_NOTIFICATIONS
        // becomes a runtime permission. The lowered SDK is only in force while the looper runs the
        // splash's delayed step.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        } finally {
            // SDK_INT is a static field, so it is restored in finally; otherwise later tests in
            // the same run would see API 32.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        assertNotNull(StartHost.nextStartedScreen());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aPendingAccountDeletionOpensTheDeletionScreenInstead() {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("isAccountDeletionPending", true).apply();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, StartHost.launcherIntent()).setup().get();

        Intent next = StartHost.nextStartedScreen();
        assertEquals(AccountDeletionActivity.class.getName(), next.getComponent().getClassName());
        // A null welcome view shows the splash never set its own layout before handing over to the
        // deletion screen.
        assertNull(splash.findViewById(R.id.txtWelcome));
    }

    @Test
    public void refusedNotificationsShowTheDialogToEnableThemAndLoginWaits() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, StartHost.launcherIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        // Feeds the denial back through the real request code and permission array, as the system
        // would.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.askForEnableNotificationServiceTitle), shadowOf(dialog).getTitle().toString());
        // No started screen while the dialog is up means the login waits for the user's answer.
        assertNull(StartHost.nextStartedScreen());
    }
}
