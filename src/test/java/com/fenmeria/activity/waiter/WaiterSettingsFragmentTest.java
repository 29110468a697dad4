package com.fenmeria.activity.waiter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.activity.login.LoginInteractor;
import com.fenmeria.activity.settings.CashPrinterPreferencesChildFragment;
import com.fenmeria.model.AppData;
import com.fenmeria.services.SettingsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 42 (waiter drawer 2): the notification types the waiter picks are stored in the settings. */
@RunWith(AppTestRunner.class)
public class WaiterSettingsFragmentTest {

    private AppCompatActivity activity;

    private WaiterSettingsFragment open() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        WaiterSettingsFragment settings = new WaiterSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    @Test
    public void thePickedNotificationTypesAreStored() {
        WaiterSettingsFragment settings = open();

        MultiSelectListPreference types = settings.findPreference("notification_type_settings");
        types.callChangeListener(new HashSet<>(Collections.singleton(activity.getString(R.string.notification_type_sound))));

        SettingsService stored = AppData.mainApplication.component.getSettingsService();
        assertEquals("true", stored.getValue("notificationWithSound"));
        assertEquals("false", stored.getValue("notificationWithVibration"));
        assertEquals(activity.getString(R.string.notification_type_sound), types.getSummary().toString());
    }

    @Test
    public void theWaitersCashPrinterEntryOpensThePrinterSettings() {
        WaiterSettingsFragment settings = open();
        // the login has loaded the printer settings
        new LoginInteractor().initDefaultSettings(activity);
        ((Preference) settings.findPreference("cashPrinterSettings")).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof CashPrinterPreferencesChildFragment);
    }
}
