/*
 * Checks the about fragment under Robolectric. A restaurant record saved before the fragment opens
 * must appear in its name and phone fields, and every value field must be the second of two
 * children in its row, after a label that is not empty. Five taps on the about layout open a
 * password dialog. A wrong password only shows a toast and leaves the secret button not visible.
 * Once the support password is stored, the right one lets the secret button start the database
 * viewer.
 */
package com.fenmeria.activity.general;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

/** The about screen: the business's stored data after their words, and the hidden database viewer behind the support password setting. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void aboutShowsTheRestaurantAndOnlyTheSupportPasswordOpensTheDatabaseViewer() {
        RestaurantData data = new RestaurantData();
        data.setName("Deniz Lokantası");
        data.setPhoneNumber("5550001122");
        // The record is saved first so it is already in the local database when commitNow builds
        // the fragment's view. The expected texts show each value comes after a space, a colon and
        // a space.
        new RestaurantDataServiceImpl().update(data, Constants.DataOperationAction.LOCALDB.getAction());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        AboutFragment about = new AboutFragment();
        // commitNow runs the transaction synchronously, so requireView on the next line finds the
        // inflated view instead of throwing.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, about).commitNow();
        View view = about.requireView();
        assertEquals(" : Deniz Lokantası", ((TextView) view.findViewById(R.id.edt_company_name)).getText().toString());
        assertEquals(" : 5550001122", ((TextView) view.findViewById(R.id.edt_company_telephone)).getText().toString());
        // Each value stands after its word, in a row of its own.
        int[] values = {R.id.edt_about_version, R.id.edt_about_compile_date, R.id.edt_first_compile_time, R.id.edt_dao_version,
                R.id.edt_device_name, R.id.edt_device_model, R.id.edt_android_version, R.id.edt_Ip_Adress, R.id.edt_screen_resulations,
                R.id.edt_storage, R.id.edt_company_name, R.id.edt_company_adress, R.id.edt_company_telephone, R.id.edt_company_workinghour,
                R.id.edt_company_website, R.id.edt_company_contact, R.id.about_our_website, R.id.edt_order_number, R.id.edt_sms_number};
        // A row with an extra child, with the value placed first, or with an empty label fails
        // here.
        for (int value : values) {
            ViewGroup row = (ViewGroup) view.findViewById(value).getParent();
            assertEquals(2, row.getChildCount());
            assertEquals(value, row.getChildAt(1).getId());
            assertNotEquals("", ((TextView) row.getChildAt(0)).getText().toString());
        }
        // One label is pinned to its string resource, so a row wired to the wrong string still
        // fails even though its text is not empty.
        assertEquals(host.getString(R.string.Device_Name), ((TextView) ((ViewGroup) view.findViewById(R.id.edt_device_name).getParent()).getChildAt(0)).getText().toString());

        for (int i = 0; i < 5; i++) {
            view.findViewById(R.id.about_linearLayout).performClick();
        }
        // The password dialog is shown through the main looper, so the looper is idled before the
        // latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.text_password)).setText("1234");
        dialog.findViewById(R.id.btnOk).performClick();

        assertEquals(host.getString(R.string.About_Wrong_Password), ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, view.findViewById(R.id.secret_button).getVisibility());

        // The fragment was created before this insert, so the right password working below shows
        // the value is read when the password is checked, not when the fragment opens.
        new SettingsServiceImpl().insertOrUpdate("SUPPORT_PASSWORD", "destek-7319");
        for (int i = 0; i < 5; i++) {
            view.findViewById(R.id.about_linearLayout).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.text_password)).setText("destek-7319");
        dialog.findViewById(R.id.btnOk).performClick();
        view.findViewById(R.id.secret_button).performClick();
        // The shadow records the started intent instead of launching it, and its component must
        // name the database viewer.
        assertEquals(Opened_Database_Activity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
