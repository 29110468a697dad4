package com.fenmeria.activity.waiter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.MultiSelectListPreference;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.model.AppData;
import com.fenmeria.services.SettingsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

/** Job 42 (waiter drawer 2): the notification types the waiter picks are stored in the settings. */
@RunWith(AppTestRunner.class)
public class WaiterSettingsFragmentTest {

    @Test
    public void thePickedNotificationTypesAreStored() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        WaiterSettingsFragment settings = new WaiterSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        ShadowLooper.idleMainLooper();

        MultiSelectListPreference types = settings.findPreference("notification_type_settings");
        types.callChangeListener(new HashSet<>(Collections.singleton(activity.getString(R.string.notification_type_sound))));

        SettingsService stored = AppData.mainApplication.component.getSettingsService();
        assertEquals("true", stored.getValue("notificationWithSound"));
        assertEquals("false", stored.getValue("notificationWithVibration"));
        assertEquals(activity.getString(R.string.notification_type_sound), types.getSummary().toString());
    }
}
