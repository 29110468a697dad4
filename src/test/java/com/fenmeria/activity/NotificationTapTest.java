/*
 * Follows a tapped table-order notification. The login screen, given the Message extra and a
 * remembered service user, starts the service user screen. Building that screen from the same
 * intent must put a TableOrdersFragment in its frame container. Static user state is cleared
 * first, as in the login tests, and a fixed ANDROID_ID is set in secure settings before any screen
 * is built.
 */
package com.fenmeria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.StartHost;
import com.fenmeria.activity.tableorders.TableOrdersFragment;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tapped table-order notification goes through the login to the table orders screen of the remembered user. */
@RunWith(AppTestRunner.class)
public class NotificationTapTest {

    @Test
    public void aTableOrderNotificationOpensTheTableOrdersScreen() {
        Context app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        UserManager.instance = null;
        AppData.mCarouselObserver.clear();
        AppData.user = null;
        AppData.changeUser = false;
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("remember_" + Constants.Role.SERVICE.getDescription(), "true").commit();

        Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("Message", "Notification_TableOrder")).setup();
        // Builds the screen from the intent that the login started, so it gets the Message extra.
        ServiceUserActivity screen = Robolectric.buildActivity(ServiceUserActivity.class, StartHost.nextStartedScreen()).setup().get();
        // Idles so the fragment transaction posted while the screen starts is committed.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof TableOrdersFragment);
    }
}
