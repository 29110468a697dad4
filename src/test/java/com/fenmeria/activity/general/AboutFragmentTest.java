package com.fenmeria.activity.general;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.model.Constants;
import com.fenmeria.model.RestaurantData;
import com.fenmeria.activity.vtd.Opened_Database_Activity;
import com.fenmeria.services.RestaurantDataServiceImpl;
import com.fenmeria.services.SettingsServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The about screen: the business's stored data, and the hidden database viewer behind the support password setting. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void aboutShowsTheRestaurantAndOnlyTheSupportPasswordOpensTheDatabaseViewer() {
        RestaurantData data = new RestaurantData();
        data.setName("Deniz Lokantası");
        data.setPhoneNumber("5550001122");
        new RestaurantDataServiceImpl().update(data, Constants.DataOperationAction.LOCALDB.getAction());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        AboutFragment about = new AboutFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, about).commitNow();
        View view = about.requireView();
        assertEquals(" : Deniz Lokantası", ((TextView) view.findViewById(R.id.edt_company_name)).getText().toString());
        assertEquals(" : 5550001122", ((TextView) view.findViewById(R.id.edt_company_telephone)).getText().toString());

        for (int i = 0; i < 5; i++) {
            view.findViewById(R.id.about_linearLayout).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.text_password)).setText("1234");
        dialog.findViewById(R.id.btnOk).performClick();

        assertEquals(host.getString(R.string.About_Wrong_Password), ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, view.findViewById(R.id.secret_button).getVisibility());

        new SettingsServiceImpl().insertOrUpdate("SUPPORT_PASSWORD", "destek-7319");
        for (int i = 0; i < 5; i++) {
            view.findViewById(R.id.about_linearLayout).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.text_password)).setText("destek-7319");
        dialog.findViewById(R.id.btnOk).performClick();
        view.findViewById(R.id.secret_button).performClick();
        assertEquals(Opened_Database_Activity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
