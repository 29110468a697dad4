/*
 * Tests for KitchenSettingsFragment in a bare AppCompatActivity. open sets user 1 as AppData.user
 * and runs the login's initDefaultSettings. It then adds the fragment to a container with the
 * fragment_container id. Clicking the kitchen printer entry puts
 * KitchenPrinterPreferencesChildFragment into that same container, where the tests look it up. The
 * tests call preference change listeners directly and check the settings table and static AppData
 * fields.
 */
package com.fenmeria.activity.kitchen;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.activity.login.LoginInteractor;
import com.fenmeria.activity.settings.KitchenPrinterPreferencesChildFragment;
import com.fenmeria.model.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Kitchen drawer, settings: the kitchen printer entry opens the printer settings, where the paper width picked is stored. */
@RunWith(AppTestRunner.class)
public class KitchenSettingsFragmentTest {

    /**
     * Kept as a field because the tests look up the printer fragment and string resources on the
     * same activity that open built.
     */
    private AppCompatActivity activity;

    private KitchenSettingsFragment open() {
        // User 1 from the user service is made the logged-in user before the fragment is created.
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The login loads the printer settings before the kitchen screen opens.
        new LoginInteractor().initDefaultSettings(activity);
        // The theme is set before the content view is set and the fragment's views are inflated.
        activity.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(activity);
        // The container must carry this id, because the printer fragment is later looked up with
        // findFragmentById on it.
        container.setId(R.id.fragment_container);
        activity.setContentView(container);
        KitchenSettingsFragment settings = new KitchenSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, settings).commitNow();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    @Test
    public void thePaperWidthPickedInTheKitchenPrinterSettingsIsStored() {
        KitchenSettingsFragment settings = open();

        ((Preference) settings.findPreference("kitchenPrinterSettings")).performClick();
        // Runs the fragment transaction the click posted, so the printer fragment is in place
        // before the lookup.
        ShadowLooper.idleMainLooper();
        KitchenPrinterPreferencesChildFragment printer = (KitchenPrinterPreferencesChildFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListPreference width = printer.findPreference("printLengthKitchen");
        // callChangeListener runs the preference's listener as if this value had been picked,
        // without setting the ListPreference's own value.
        width.callChangeListener(activity.getString(R.string.smallPrinterLength));

        // Picking smallPrinterLength stores "33" in the settings table and also sets the static
        // AppData.printLenghtKitchen to 33.
        assertEquals("33", AppData.mainApplication.component.getSettingsService().getValue("KITCHEN_PRINTER_LENGTH"));
        assertEquals(33, AppData.printLenghtKitchen);
    }

    @Test
    public void anEmptyStartNumberConfirmedInTheKitchenPrinterSettingsIsRefusedWithTheAppsMessage() {
        KitchenSettingsFragment settings = open();
        ((Preference) settings.findPreference("kitchenPrinterSettings")).performClick();
        ShadowLooper.idleMainLooper();
        KitchenPrinterPreferencesChildFragment printer = (KitchenPrinterPreferencesChildFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListPreference numbering = printer.findPreference("orderNumberTypeSelection");
        // Choosing the initial-value numbering opens a dialog that asks for the start number.
        numbering.callChangeListener(activity.getString(R.string.Order_Number_Type_Initial));
        android.app.AlertDialog initial = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) initial.findViewById(R.id.etOrderNumberInitValue)).setText("");
        // The start number field was cleared just before this confirm.
        initial.findViewById(R.id.btnConfirm).performClick();

        // The empty value is refused: the dialog stays open, the app's error toast is shown, and
        // the stored start value stays "0".
        assertTrue(initial.isShowing());
        assertEquals(activity.getString(R.string.order_number_init_value_error), ShadowToast.getTextOfLatestToast());
        assertEquals("0", AppData.mainApplication.component.getSettingsService().getValue("PRINTER_ORDER_NUMBER_INITIAL_VALUE"));
    }

    @Test
    public void fullScreenTickedInTheKitchenSettingsTakesEffectAtTheNextLogin() {
        ((CheckBoxPreference) open().findPreference("switch_full_screen_enable")).performClick();
        // The ticked full-screen setting reaches AppData.isImmerseModeEnable only when
        // initDefaultSettings loads the settings again, as it does at the next login.
        new LoginInteractor().initDefaultSettings(activity);
        assertTrue(AppData.isImmerseModeEnable);
    }
}
