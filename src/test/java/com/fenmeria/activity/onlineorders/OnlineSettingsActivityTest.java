package com.fenmeria.activity.onlineorders;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.fenmeria.cloud.repositories.DomainSavedCallback;
import com.fenmeria.cloud.repositories.OnlineMarketRepository;
import com.fenmeria.model.AppData;
import com.fenmeria.services.SettingsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web shop settings: the shop's open, busy and closed state is switched from its tiles. */
@RunWith(RobolectricTestRunner.class)
public class OnlineSettingsActivityTest {

    @Test
    public void theStateTilesOpenAndCloseTheShopAndStoreTheState() {
        SettingsService settings = AppData.mainApplication.component.getSettingsService();
        settings.insertOrUpdate("ONLINE_RESTAURANT_DOMAIN", "lokanta.repos.shop");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineSettingsActivity.class);
        intent.putExtra("State", 1);
        OnlineSettingsActivity activity = Robolectric.buildActivity(OnlineSettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        OnlineSettingsActivity.SettingsFragment fragment = (OnlineSettingsActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(com.bupos.R.id.frame_container);
        assertEquals("lokanta.repos.shop", fragment.txtDomain.getText().toString());
        assertEquals(View.VISIBLE, fragment.llrestStates.getVisibility());

        fragment.llbusyinner.performClick();
        assertEquals("Busy", settings.getValue("ONLINE_RESTAURANT_STATE"));
        assertEquals("true", settings.getValue("ONLINE_ORDERS"));
        assertTrue(fragment.switchOnline.isChecked());

        fragment.imgClose.performClick();
        assertEquals("Closed", settings.getValue("ONLINE_RESTAURANT_STATE"));
        assertEquals("false", settings.getValue("ONLINE_ORDERS"));
        assertEquals("false", AppData.isOnlineOrderActive);
        assertFalse(fragment.switchOnline.isChecked());
    }

    @Test
    public void aSavedDomainPutsTheShopOnlineOnTheSettingsScreen() {
        SettingsService settings = AppData.mainApplication.component.getSettingsService();
        settings.insertOrUpdate("ONLINE_RESTAURANT_DOMAIN", "");
        AppData.isOnlineOrderActive = "false";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineSettingsActivity.class);
        intent.putExtra("State", 1);
        OnlineSettingsActivity activity = Robolectric.buildActivity(OnlineSettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        OnlineSettingsActivity.SettingsFragment fragment = (OnlineSettingsActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(com.bupos.R.id.frame_container);
        assertEquals(View.INVISIBLE, fragment.llrestStates.getVisibility());

        // The domain registration's last step: the domain is saved and the screen is told.
        OnlineMarketRepository repository = new OnlineMarketRepository(activity);
        new DomainSavedCallback(new ProgressDialog(activity), repository, "lokanta", ".repos.shop", 0).invoke(null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("www.lokanta.repos.shop", settings.getValue("ONLINE_RESTAURANT_DOMAIN"));
        assertEquals("www.lokanta.repos.shop", fragment.txtDomain.getText().toString());
        assertEquals(View.VISIBLE, fragment.llrestStates.getVisibility());
        assertTrue(fragment.switchOnline.isChecked());
        assertEquals("true", settings.getValue("ONLINE_ORDERS"));
    }
}
