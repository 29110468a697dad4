/*
 * Covers the idle screen saver activity, which alternates its mode between starts through an int
 * stored under "screenSaverMode" in the "settings" shared preferences. Each start shows the mode
 * it reads there and writes the other mode back for the next start. Results therefore depend on
 * how many activities a test has already started, and a test's first start shows the app-pair
 * mode.
 */
package com.fenmeria.activity.general;

import android.content.Context;

import com.bupos.R;
import com.fenmeria.model.Constants;
import com.fenmeria.model.RestaurantData;
import com.fenmeria.services.RestaurantDataServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The idle screen saver shows the restaurant and alternates between app promotions and social links. */
@RunWith(com.fenmeria.AppTestRunner.class)
public class CashRegisterScreenSaverTest {

    @Test
    public void theSaverShowsTheRestaurantAndTheNextStartShowsTheOtherMode() {
        RestaurantData data = new RestaurantData();
        data.setName("Deniz Lokantası");
        new RestaurantDataServiceImpl().update(data, Constants.DataOperationAction.LOCALDB.getAction());

        CashRegisterScreenSaver first = Robolectric.buildActivity(CashRegisterScreenSaver.class).setup().get();
        // The name comes from the record stored just above, read when the activity is set up.
        assertEquals("Deniz Lokantası", first.tvRestName.getText().toString());
        assertEquals(Constants.ScreenSaverMode.FIRST_PAIR_OF_APPS.getCode(), first.screenSaverMode);
        // Right after the first start, the stored mode has already switched to social media, ready
        // for the next start.
        assertEquals(Constants.ScreenSaverMode.SOCIAL_MEDIA.getCode(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("screenSaverMode", -1));

        CashRegisterScreenSaver second = Robolectric.buildActivity(CashRegisterScreenSaver.class).setup().get();
        assertEquals(Constants.ScreenSaverMode.SOCIAL_MEDIA.getCode(), second.screenSaverMode);
        assertEquals(Constants.ScreenSaverMode.FIRST_PAIR_OF_APPS.getCode(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("screenSaverMode", -1));
    }

    @Test
    public void theAppModeShowsTheTwoAppsAndTheSocialModeOnlyItsLinksInWords() {
        CashRegisterScreenSaver apps = Robolectric.buildActivity(CashRegisterScreenSaver.class).setup().get();
        // isShown needs every ancestor to be visible as well, so this checks that the app rows are
        // really on screen and the Facebook row is not.
        assertTrue(apps.llApp1.isShown() && apps.llApp2.isShown() && !apps.llFacebook.isShown());

        // This is the test's second start, so it opens in social-media mode because the first
        // start wrote that mode.
        CashRegisterScreenSaver social = Robolectric.buildActivity(CashRegisterScreenSaver.class).setup().get();
        assertFalse(social.llApp1.isShown() || social.llApp2.isShown());
        assertEquals("Bizi takip edin", social.tvScreenSaver1.getText().toString());
        // The expected string names the three links in order, each ending with a newline. A
        // visible app label in this layout would change it and fail.
        assertEquals("Facebook\nWeb sitemiz\nInstagram\n", com.fenmeria.activity.ScreenTextsTest.shownTexts(social.llSocialScreenSaverMode));
    }

    @Test
    public void theFacebookLinkWithNeitherItsAppNorABrowserSaysSo() {
        // This first start is discarded. It only flips the stored mode so the next activity opens
        // in social-media mode with its Facebook row.
        Robolectric.buildActivity(CashRegisterScreenSaver.class).setup();
        CashRegisterScreenSaver social = Robolectric.buildActivity(CashRegisterScreenSaver.class).setup().get();
        // With activity checking on, starting an intent that no activity can resolve throws. This
        // is the same as a device with neither the Facebook app nor a browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        social.llFacebook.performClick();
        ShadowLooper.idleMainLooper();

        // The click must catch that failure and show the no-activity toast instead of crashing.
        // Idling the main looper first runs anything the click posted.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noActivityFoundError), ShadowToast.getTextOfLatestToast());
    }
}
