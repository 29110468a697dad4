/*
 * Tests the restaurant data fragment inside a bare host whose whole content is a frame container.
 * openEditor sets the orientation flag, sizes the layout and opens the editor in splash-screen
 * mode. Saving writes the form through the restaurant data service, and the fragment then found in
 * the container shows the saved values. Another test seeds the record through the login's default
 * settings. It checks that the editor loads the dialling code, Instagram and WhatsApp values and
 * keeps the code when saving.
 */
package com.fenmeria.activity.general;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.activity.login.LoginInteractor;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.RestaurantData;
import com.fenmeria.services.RestaurantDataServiceImpl;
import com.fenmeria.util.ScreenOrientationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The restaurant data screen: the editor saves the form and the screen comes back showing it. */
@RunWith(AppTestRunner.class)
public class RestauranFragmentTest {

    /**
     * Kept as a field so a test can look up the fragment the container holds after saving.
     */
    private FragmentActivity host;

    private RestauranFragment openEditor() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        // The default orientation setting (tablet layouts) on a phone-sized screen.
        host.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("switch_screen_orientation", true).commit();
        // AppData.screenSize is static, so it is cleared before setScreenOrientaion runs.
        AppData.screenSize = null;
        ScreenOrientationManager.setScreenOrientaion(host);
        FrameLayout container = new FrameLayout(host);
        // The container gets the frame_container id because the editor is placed there and the
        // saved screen is looked up by that id.
        container.setId(R.id.frame_container);
        host.setContentView(container);

        RestauranFragment editor = new RestauranFragment();
        Bundle args = new Bundle();
        // The test below expects the fragment shown after saving to report isSplashMode as well.
        args.putBoolean("isSplashScreen", true);
        editor.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, editor).commitNow();
        return editor;
    }

    @Test
    public void savingTheEditorStoresTheRestaurantAndShowsItReadOnly() {
        RestauranFragment editor = openEditor();

        editor.name.setText("Deniz Lokantası");
        editor.adress.setText("Liman Cad. 4");
        editor.phoneNumber.setText("5550001122");
        editor.workingHours.setText("09-23");
        editor.website.setText("https://lokanta.example");
        editor.fabSave.performClick();
        // Idling the main looper runs what the save posted before the database and the container
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        RestaurantDataServiceImpl stored = new RestaurantDataServiceImpl();
        assertEquals("Deniz Lokantası", stored.getName());
        assertEquals("Liman Cad. 4", stored.getAdress());
        assertEquals("5550001122", stored.getPhoneNumber());
        assertEquals("09-23", stored.getWorkingHours());

        // The fragment is fetched again from the container rather than reusing editor, because
        // after saving the container may hold another instance.
        RestauranFragment shown = (RestauranFragment) host.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown.isSplashMode);
        assertEquals("Deniz Lokantası", ((TextView) shown.requireView().findViewById(R.id.txtRestaurantNameHolder)).getText().toString());
        assertEquals("Liman Cad. 4", shown.tvadress.getText().toString());
        // The phone line only has to end with a space and the number, so its start is left free.
        assertTrue(shown.tvphoneNumber.getText().toString().endsWith(" 5550001122"));
    }

    @Test
    public void theLoginGivesTheRestaurantTheDiallingCodeOfItsCountryWhichTheEditorLoadsAndSaves() {
        // In this setup, initDefaultSettings stores a record whose country code is "1". The
        // Instagram and WhatsApp values are then added and saved locally before the editor opens.
        new LoginInteractor().initDefaultSettings(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        RestaurantDataServiceImpl stored = new RestaurantDataServiceImpl();
        RestaurantData data = stored.getData();
        assertEquals("1", data.getCountryCode());
        data.setInstagram("denizlokanta");
        data.setWhatsapp("5550001122");
        stored.update(data, Constants.DataOperationAction.LOCALDB.getAction());

        RestauranFragment editor = openEditor();
        // The editor's country code picker is set from the stored code.
        assertEquals("1", editor.ccpPhone.getSelectedCountryCode());
        assertEquals("denizlokanta", editor.instagram.getText().toString());
        assertEquals("5550001122", editor.whatsapp.getText().toString());

        editor.name.setText("Deniz");
        editor.fabSave.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The code must still read "1" after a save that changed only the name.
        assertEquals("1", stored.getData().getCountryCode());
    }

    @Test
    public void theLogosAddAndDeleteButtonsShowTheirPictures() {
        RestauranFragment editor = openEditor();
        assertNotNull("add", editor.imgAddRestImage.getDrawable());
        assertNotNull("delete", editor.imgDeleteRestImage.getDrawable());
    }
}
