/*
 * Drives the waiter settings fragment inside a bare AppCompat activity under Robolectric and
 * checks what its preferences write to the settings service. The first test hands a
 * notification-type choice straight to the preference's change listener. The second follows the
 * cash printer entry into the printer settings child fragment, where it answers the Bluetooth
 * enable request and then the device picker as a user would. It then waits for the connection
 * toast before reading the stored printer type and address. Both tests share open(), which sets
 * the logged-in user and attaches the fragment.
 */
package com.fenmeria.activity.waiter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.activity.login.LoginInteractor;
import com.fenmeria.activity.settings.CashPrinterPreferencesChildFragment;
import com.fenmeria.activity.settings.CashUserSettingsFragment;
import com.fenmeria.model.AppData;
import com.fenmeria.services.SettingsService;
import com.fenmeria.util.printer.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waiter drawer 2: the notification types the waiter picks are stored in the settings; the waiter's printer is chosen. */
@RunWith(AppTestRunner.class)
public class WaiterSettingsFragmentTest {

    /**
     * Set by open(); the tests read strings, fragments and started activities through it.
     */
    private AppCompatActivity activity;

    /**
     * Sets user 1 as the logged-in user before the fragment exists and applies the app theme
     * before anything is inflated. It adds the fragment over the content view with commitNow, so
     * the fragment is attached when the call returns, then runs queued main-looper work so
     * findPreference finds the built preferences.
     */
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

        // The key names the multi-select preference; findPreference returns null for an unknown
        // key, and the next line would then fail with a NullPointerException.
        MultiSelectListPreference types = settings.findPreference("notification_type_settings");
        // callChangeListener passes the set to the preference's listener as if the user had ticked
        // only the sound entry; the stored flags and the summary below are what that listener
        // produced.
        types.callChangeListener(new HashSet<>(Collections.singleton(activity.getString(R.string.notification_type_sound))));

        SettingsService stored = AppData.mainApplication.component.getSettingsService();
        // Each type has its own key and is stored as the string "true" or "false", so the unticked
        // vibration type is written as "false" rather than left out.
        assertEquals("true", stored.getValue("notificationWithSound"));
        assertEquals("false", stored.getValue("notificationWithVibration"));
        assertEquals(activity.getString(R.string.notification_type_sound), types.getSummary().toString());
    }

    @Test
    public void theWaitersCashPrinterEntryOpensThePrinterSettingsWhereAPairedBluetoothPrinterIsChosen() throws Exception {
        // The permissions are granted first so the Bluetooth calls made from the printer screen
        // are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CashUserSettingsFragment.PERMISSIONS_BLUETOOTH_12);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // One bonded device with a fixed address is made the adapter's only paired device, so the
        // picker list below has a single entry at position 0.
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(paired).setName("BT Yazıcı");
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        // With the adapter off, choosing the Bluetooth printer first has to ask for Bluetooth to
        // be turned on, which the assertion below expects.
        adapter.disable();
        WaiterSettingsFragment settings = open();
        // Runs on the same activity after the fragment is attached, so the default settings are in
        // place before the printer screen is opened.
        new LoginInteractor().initDefaultSettings(activity);
        ((Preference) settings.findPreference("cashPrinterSettings")).performClick();
        // Runs the transaction that the click queued, so findFragmentById returns the printer
        // fragment that replaced the waiter settings.
        activity.getSupportFragmentManager().executePendingTransactions();
        CashPrinterPreferencesChildFragment printer = (CashPrinterPreferencesChildFragment)
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ((ListPreference) printer.findPreference("printerSelectionCash")).callChangeListener(printer.getString(R.string.Bluetooth_Printer));

        // the waiter lets Bluetooth be turned on, then taps the paired printer
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // The adapter is turned on before the OK result is delivered, so the code that handles
        // that result finds Bluetooth on and starts the device picker.
        adapter.enable();
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is built from the very intent the app started, so whatever it sends back is
        // returned to the request code the app is waiting on.
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        ListView list = devices.findViewById(R.id.paired_devices);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The picker's result code and intent are passed back to the waiter's activity, just as
        // the system would pass them after the picker finishes.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        // Polls for the "device connected" toast with up to 50 rounds of a 50 ms sleep followed by
        // a main-looper idle, which is about 2.5 seconds in all. This leaves time for work done
        // off the main thread to post its result.
        for (int i = 0; i < 50 && !activity.getString(R.string.deviceconnected).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(activity.getString(R.string.deviceconnected), ShadowToast.getTextOfLatestToast());
        SettingsService stored = AppData.mainApplication.component.getSettingsService();
        // The cash printer type and the picked device's address are the two settings the flow must
        // leave behind.
        assertEquals("Bluetooth Printer_Cash", stored.getValue("PRINTER_TYPE_CASH"));
        assertEquals("00:11:22:33:44:55", stored.getValue("CONFIG_PARAM_PRINTER_BLUETOOTH_ADD_CASH"));
    }
}
