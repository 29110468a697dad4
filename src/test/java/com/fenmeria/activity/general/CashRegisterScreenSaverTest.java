package com.fenmeria.activity.general;

import android.content.Context;

import com.fenmeria.model.Constants;
import com.fenmeria.model.RestaurantData;
import com.fenmeria.services.RestaurantDataServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The idle screen saver shows the restaurant and alternates between app promotions and social links.
 * (The views of each mode are not checked: the layout step reaches kotlin.math.MathKt, an app class
 * that the test host loads outside its Android sandbox.)
 */
@RunWith(RobolectricTestRunner.class)
public class CashRegisterScreenSaverTest {

    @Test
    public void theSaverShowsTheRestaurantAndTheNextStartShowsTheOtherMode() {
        RestaurantData data = new RestaurantData();
        data.setName("Deniz Lokantası");
        new RestaurantDataServiceImpl().update(data, Constants.DataOperationAction.LOCALDB.getAction());

        CashRegisterScreenSaver first = Robolectric.buildActivity(CashRegisterScreenSaver.class).setup().get();
        assertEquals("Deniz Lokantası", first.tvRestName.getText().toString());
        assertEquals(Constants.ScreenSaverMode.FIRST_PAIR_OF_APPS.getCode(), first.screenSaverMode);
        assertEquals(Constants.ScreenSaverMode.SOCIAL_MEDIA.getCode(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("screenSaverMode", -1));

        CashRegisterScreenSaver second = Robolectric.buildActivity(CashRegisterScreenSaver.class).setup().get();
        assertEquals(Constants.ScreenSaverMode.SOCIAL_MEDIA.getCode(), second.screenSaverMode);
        assertEquals(Constants.ScreenSaverMode.FIRST_PAIR_OF_APPS.getCode(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("screenSaverMode", -1));
    }
}
