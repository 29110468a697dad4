/*
 * Drives the service-user settings fragment in a bare Robolectric activity and checks that changes
 * reach AppData, the SettingsService store and the preference summaries. openTheScreen runs before
 * each test; it commits the fragment synchronously and idles the main looper. Tests then act on
 * preferences directly or through the latest AlertDialog. The full-screen test reads its result
 * through LoginInteractor.initDefaultSettings, as a later login would.
 */
package com.fenmeria.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.activity.login.LoginInteractor;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Payment_Type;
import com.fenmeria.services.SettingsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The admin settings: screen options and the payment types offered. */
@RunWith(AppTestRunner.class)
public class ServiceUserSettingsFragmentTest {

    private SettingsService settings;
    private ServiceUserSettingsFragment fragment;
    private AppCompatActivity activity;

    /**
     * commitNow attaches the fragment at once, so findPreference works as soon as this returns;
     * the idle runs anything its creation posted.
     */
    @Before
    public void openTheScreen() {
        settings = AppData.mainApplication.component.getSettingsService();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        fragment = new ServiceUserSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void unlockingTheOrientationShowsTheLayoutChoiceAndTabletIsStored() {
        CheckBoxPreference lock = fragment.findPreference("switch_screen_orientation");
        ListPreference layout = fragment.findPreference("list_orientation_mode");
        // The lock starts ticked with the layout list hidden, so both changes below come from the
        // one click.
        assertTrue(lock.isChecked());
        assertFalse(layout.isVisible());

        lock.performClick();
        assertFalse(lock.isChecked());
        assertEquals("false", settings.getValue("switch_screen_orientation"));
        assertTrue(layout.isVisible());

        // Index 1 of R.array.orientation_modes is the tablet entry; the listener must accept it.
        String tablet = fragment.getResources().getStringArray(R.array.orientation_modes)[1];
        assertTrue(layout.callChangeListener(tablet));
        assertTrue(AppData.isTabletMode);
        assertEquals("true", settings.getValue("orientation_mode_tablet"));
        assertEquals(tablet, layout.getSummary().toString());
    }

    @Test
    public void aPaymentTypeTurnedOffIsStoredAndTheLastOneCannotBeTurnedOff() {
        String local = Constants.DataOperationAction.LOCALDB.getAction();
        // the device's own meal ticket ("Yemek fişi") and one added type
        Payment_Type card = new Payment_Type();
        card.setName("Card");
        card.setEnabled(1);
        settings.insertPaymentType(card, local);

        Preference paymentTypes = fragment.findPreference("payment_types_admin");
        paymentTypes.performClick();
        // the rows are laid out, which puts the stored states on them
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Rows are found by their shown text, so the test does not depend on the list's order.
        int ticketRow = rowOf(dialog, "Yemek fişi");
        int cardRow = rowOf(dialog, "Card");

        // Ticket off: allowed, Card is still on.
        shadowOf(dialog).clickOnItem(ticketRow);
        // Card off as well: refused, its row is checked again.
        shadowOf(dialog).clickOnItem(cardRow);
        // The refused row is expected to be checked again, since unchecking it would leave no type
        // on.
        assertTrue(dialog.getListView().isItemChecked(cardRow));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Only the two named types are checked; any other stored type is ignored.
        for (Payment_Type type : settings.getPaymentTypeListAll()) {
            if (type.getName().equals("Yemek fişi")) {
                assertEquals(0, type.getEnabled());
            } else if (type.getName().equals("Card")) {
                assertEquals(1, type.getEnabled());
            }
        }
        // The summary is expected to list only the enabled types, here just "Card".
        assertEquals("Card", paymentTypes.getSummary().toString());
    }

    /**
     * Scans the rows by their items' toString. A missing name throws an AssertionError naming it,
     * instead of returning an index such as -1.
     */
    private static int rowOf(AlertDialog dialog, String name) {
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (name.equals(dialog.getListView().getItemAtPosition(i).toString())) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void fullScreenTickedByTheAdminTakesEffectAtTheNextLogin() {
        ((CheckBoxPreference) fragment.findPreference("switch_full_screen_enable")).performClick();
        // Full screen, ticked on the screen, is expected to be read back into
        // AppData.isImmerseModeEnable by the login's settings load.
        new LoginInteractor().initDefaultSettings(activity);
        assertTrue(AppData.isImmerseModeEnable);
    }
}
