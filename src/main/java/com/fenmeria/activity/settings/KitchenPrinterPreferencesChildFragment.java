/*
 * Drives the kitchen-printer settings screen. It lets the user pick how the kitchen printer is
 * reached (none, USB, Ethernet, Bluetooth, or direct printing through another device's printer),
 * keeps that choice in the static fields of AppData and in the SETTINGS table, and publishes it
 * through PrinterSelectionCloudHelper. onCreate injects the services, registers this fragment with
 * the USB plug, printer and connection observer lists, and then calls initSettings, which copies
 * stored values into the preference widgets and attaches one listener per preference. Later work
 * arrives through those listeners, through onActivityResult for the Bluetooth enable and device
 * pickers, and through observer callbacks for USB permission, USB plug events and Ethernet
 * connection status. Each of these updates the shared AppData state and the preference summaries,
 * and updatePreferenceStates enables or greys out the dependent options.
 */
package com.fenmeria.activity.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.UserActivityHandler;
import com.fenmeria.activity.waiter.WaiterSettingsFragment;
import com.fenmeria.cashObserver.PrinterConObservable;
import com.fenmeria.cashObserver.PrinterConObserver;
import com.fenmeria.cashObserver.PrinterObserver;
import com.fenmeria.cashObserver.PrinterPlugObserver;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.cloud.repositories.CloudDataOperationRepository;
import com.fenmeria.cloud.services.SubscriptionManagementService;
import com.fenmeria.model.AppData;
import com.fenmeria.model.CloudOperation;
import com.fenmeria.model.Constants;
import com.fenmeria.model.PrinterSelectionModel;
import com.fenmeria.model.User;
import com.fenmeria.services.CloudOperationService;
import com.fenmeria.services.PlayStoreHistoryService;
import com.fenmeria.services.PrinterSelectionService;
import com.fenmeria.services.RestaurantDataService;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.UserService;
import com.fenmeria.util.GuiUtil;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;
import com.fenmeria.util.printer.Activity_Ethernet;
import com.fenmeria.util.printer.BluetoothPrinter;
import com.fenmeria.util.printer.DeviceListActivity;
import com.fenmeria.util.printer.PrinterSelectionCloudHelper;
import com.fenmeria.util.printer.PrinterServiceKitchen;
import com.fenmeria.util.printer.USBPrinter;
import com.fenmeria.util.printer.UsbReceiverCash;
import com.fenmeria.util.printer.UsbRecieverKitchen;
import com.fenmeria.util.scale.ScaleHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KitchenPrinterPreferencesChildFragment extends PreferenceFragmentCompat implements PrinterConObserver, PrinterObserver, PrinterPlugObserver
{

    /**
     * Both are looked up in initSettings and later rewritten by the change listeners and dialog
     * callbacks, so every callback that touches them assumes initSettings has already run.
     */
    ListPreference printerSelectionKitchen, orderNumberTypeSelection;
    /**
     * Fetched again from the activity at the start of each USB method rather than cached once, so
     * those methods need the fragment to be attached.
     */
    private UsbManager mUsbManager;
    /**
     * Holds the plug receiver that showPlugUSBDeviceKitchen registers on the application context;
     * every place that unregisters it also sets it to null, so a second unregister is skipped.
     */
    private UsbRecieverKitchen mUsbKitchenReceiver;
    /**
     * Unregistered and reset to null before the kitchen USB flow registers its own receiver; each
     * unregister is guarded by a null check.
     */
    private UsbReceiverCash mUsbCashReceiver;
    /**
     * Set in onCreate to the Activity_Ethernet singleton, which is created there if it does not
     * exist yet.
     */
    private PrinterConObservable mUserDataRepository;
    /**
     * Kept as a field so onCharCodeConfirmed can refresh its summary after the dialog saves a new
     * code page.
     */
    Preference changeKitchenPrinterCharCode;
    /**
     * The double-print checkbox; its listener also shows or hides the wait option held in the next
     * field.
     */
    Preference switch_double_print_kitchen;
    /**
     * Ends up holding the wait-mode checkbox after initSettings; toggleDoublePrintKitchen
     * null-checks it before changing its visibility.
     */
    Preference switch_double_print_kitchen_wait;
    /**
     * Request code for DeviceListActivity. onActivityResult matches it, and the Bluetooth-enable
     * path reuses the literal 1, which is the same value.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request code for the system dialog that turns Bluetooth on; its result opens the device list
     * in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    private static final int PERMISSION_READ_PHONE_REQUEST_CODE = 201;
    /**
     * The plain logger records progress messages, while the LoggerUtil instance below records
     * caught exceptions together with the method name.
     */
    public static final Logger log = LoggerFactory.getLogger(KitchenPrinterPreferencesChildFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(KitchenPrinterPreferencesChildFragment.class);
    /**
     * Requested together in the Ethernet branch when ACCESS_WIFI_STATE is not yet granted; that
     * branch then stops, so the user has to choose Ethernet again after granting.
     */
    private static final String[] wifi_PERMISSIONS = {
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE
    };
    /**
     * Becomes "true" or "false" in onCreate from the admin subscription check; if that check
     * throws, it keeps its initial value.
     */
    String subscriber = "";

    /**
     * The private "settings" SharedPreferences file. onCreate opens it before calling
     * initSettings, which reads and edits it, so it must never be used before onCreate.
     */
    private SharedPreferences settings;

    /**
     * These service fields are filled by inject(), which pulls each one from the application
     * component, rather than by an injector acting on this fragment.
     */
    @Inject
    SettingsService settingsService;
    @Inject
    RestaurantDataService restaurantDataService;
    @Inject
    UserService userService;
    @Inject
    PrinterSelectionService printerSelectionService;
    @Inject
    PlayStoreHistoryService playStoreHistoryService;
    @Inject
    CloudOperationService cloudOperationService;
    /**
     * Created in inject(); each change of kitchen printer type ends with setKitchen or
     * setKitchenDirect on it so the selection is published.
     */
    private PrinterSelectionCloudHelper printerSelectionCloudHelper;
    /**
     * Shown while a Bluetooth connect thread runs. It is public, and no method in this class
     * dismisses it.
     */
    public ProgressDialog mBluetoothConnectProgressDialog;
    /**
     * Set to "WiFi" just before Activity_Ethernet is launched from either Ethernet entry point.
     */
    public String ConnectType = "";
    /**
     * Sent as the "PN" extra when the no-network dialog's button launches Activity_Ethernet.
     */
    private final String PrinterName = "";

    /**
     * Used by toggleSingleLine to push the single-line setting as a global setting, tied to a
     * queued cloud operation id.
     */
    private CloudDataOperationRepository cloudDataOperationRepository = new CloudDataOperationRepository();

    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_MESSAGE = 125;
    /**
     * Request code for the Android 12+ Bluetooth runtime permission request made in the Bluetooth
     * branch of onPrinterTypeChanged.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_BT = 126;
    /**
     * Receives the result of the Bluetooth connection attempt (0 connected, 1 failed)
     */
    private final Handler mHandler = new UserActivityHandler(this, 14);

    /**
     * Returns the saved cash and kitchen USB devices that are attached right now. A saved device
     * counts as attached only when an attached device has both the same device name and the same
     * product id. Example: the saved cash device is "A"/pid 5, the saved kitchen device is "B"/pid
     * 9, and only "A"/pid 5 is plugged in; the result holds just the cash device. The list
     * contains the objects read from shared preferences, not the live ones returned by
     * getDeviceList.
     */
    public ArrayList<UsbDevice> getUsbDevicesFromSharedPref() {
        UsbRecieverKitchen usbRecieverKitchen = new UsbRecieverKitchen();
        UsbReceiverCash cashUsbReceiver = new UsbReceiverCash();
        ArrayList<UsbDevice> usbDeviceList = new ArrayList<>();
        // getActivity() must be non-null here; once the fragment is detached this line throws
        // before the try block is entered.
        mUsbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        try {
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            boolean isCashOneConnected = false;
            boolean isKitchenOneConnected = false;
            // Either lookup can yield null when nothing was saved for that role; the null checks
            // in the loop below handle that case.
            UsbDevice cashUsbDevice = cashUsbReceiver.getFromSharedPreferences(getActivity());
            UsbDevice kitchenUsbDevice = usbRecieverKitchen.getFromSharedPreferences(getActivity());
            // Scans every attached device so that both saved roles can be matched in a single
            // pass; the flags only ever flip from false to true.
            for (UsbDevice device : deviceList.values()) {
                //Cash
                if (cashUsbDevice != null && Objects.equals(cashUsbDevice.getDeviceName(), device.getDeviceName())) {
                    if (cashUsbDevice.getProductId() == device.getProductId()) {
                        isCashOneConnected = true;
                    }
                }
                if (kitchenUsbDevice != null && Objects.equals(kitchenUsbDevice.getDeviceName(), device.getDeviceName())) {
                    if (kitchenUsbDevice.getProductId() == device.getProductId()) {
                        isKitchenOneConnected = true;
                    }
                }
            }
            // When both saved roles are attached, they are compared with each other before the
            // list is filled.
            if (isCashOneConnected && isKitchenOneConnected) {
                // The same physical device saved for both roles (same name and product id)
                // produces an empty list rather than one entry.
                if (Objects.equals(cashUsbDevice.getDeviceName(), kitchenUsbDevice.getDeviceName()) && cashUsbDevice.getProductId() == (kitchenUsbDevice.getProductId())) {
                    return usbDeviceList;
                } else {
                    usbDeviceList.add(cashUsbDevice);
                    usbDeviceList.add(kitchenUsbDevice);
                    return usbDeviceList;
                }
            } else {
                // With exactly one role attached, only that saved device is added; with neither
                // attached, the list stays empty.
                if (isCashOneConnected) {
                    usbDeviceList.add(cashUsbDevice);
                }

                if (isKitchenOneConnected) {
                    usbDeviceList.add(kitchenUsbDevice);
                }
            }
        } catch (Exception e) {
            // Any failure, for example while reading the saved devices, is logged, and whatever
            // was added so far is returned.
            logger.recordException("getUsbDevicesFromSharedPref", Util.getErrorMsg(e), e);
        }

        return usbDeviceList;
    }


    /**
     * Only logs the name and address of each bonded device. It needs AppData.mBluetoothAdapter to
     * be set; both callers assign the adapter or reach this point after Bluetooth was enabled.
     */
    private void ListPairedDevices() {
        Set<BluetoothDevice> mPairedDevices = AppData.mBluetoothAdapter.getBondedDevices();
        if (mPairedDevices.size() > 0) {
            for (BluetoothDevice mDevice : mPairedDevices) {
                log.info("PairedDevices: " + mDevice.getName() + "  " + mDevice.getAddress());
            }
        }
    }

    /**
     * Copies the stored kitchen-printer state into the preference widgets and into AppData, then
     * attaches one change or click listener per preference. onCreate calls it once, after inject()
     * and after the settings file is opened, because it reads both. Most values come from
     * settingsService or AppData; the business-info flag comes from the settings file.
     */
    public void initSettings() {
        printerSelectionKitchen = (ListPreference) findPreference("printerSelectionKitchen");
        // WAITER kullanıyorsa adisyon yazıcısınında şartsız bluetoothu desteklemesi lazım
        if (Objects.equals(Constants.FlavorType.WAITER.getDescription(), "buposPlay")) {
            // For the waiter flavor, the entries and entry values are both reloaded from the same
            // kitchen printer array, so the displayed text and the stored value are identical
            // strings.
            printerSelectionKitchen.setEntries(LoginActivity.getStringResources().getStringArray(R.array.printerSelectionKitchen));
            printerSelectionKitchen.setEntryValues(LoginActivity.getStringResources().getStringArray(R.array.printerSelectionKitchen));
            // A stored direct-print choice is dropped when no user of the branch has a recent
            // kitchen printer selection; the choice becomes none and is republished.
            if (!isConnectedPrinterExist() && Objects.equals(AppData.printerTypeKitchen, "Direct Printer_Kitchen")) {
                AppData.printerTypeKitchen = "NO Printer_Kitchen";
                printerSelectionCloudHelper.setKitchen(getContext());
            }
        }
        // A first summary taken from the current entry; the switch below replaces it for every
        // known type.
        printerSelectionKitchen.setSummary(printerSelectionKitchen.getEntry());
        // Value indexes used throughout this class: 0 none, 1 USB, 2 Ethernet, 3 Bluetooth, 4
        // direct. The default branch also catches "USB Printer_Kitchen" and any unknown string,
        // selects USB, and leaves the option widgets in the enabled state they have in XML.
        switch (AppData.printerTypeKitchen) {
            case "Ethernet Printer_Kitchen": {
                // The options are enabled only when a network printer object exists and
                // connectKitchen() reports true; the summary below asks connectKitchen() again.
                updatePreferenceStates(AppData.printerKitchen != null && AppData.printerKitchen.connectKitchen());
                if (AppData.printerKitchen != null) {
                    if (AppData.printerKitchen.connectKitchen()) {
                        printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.Ethernet_Printer_Connected));
                    } else {
                        printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.Ethernet_Printer_NotConnected));
                    }
                } else {
                    printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.Ethernet_Printer_NotConnected));
                }
                printerSelectionKitchen.setValueIndex(2);
                break;
            }
            case "NO Printer_Kitchen": {
                printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.None_Printer));
                printerSelectionKitchen.setValueIndex(0);
                updatePreferenceStates(false);
                break;
            }
            case "Bluetooth_Printer_Kitchen": {
                // The options are enabled only while the kitchen Bluetooth socket exists and
                // reports connected; the summary shows the stored device name whether or not it is
                // connected.
                updatePreferenceStates(isBluetoothKitchenPrinterConnected());
                printerSelectionKitchen.setSummary(" " + LoginActivity.getStringResources().getString(R.string.Bluetooth_Printer) + AppData.bluetoothprinterdiviceNameKitchen);
                printerSelectionKitchen.setValueIndex(3);
                break;
            }
            case "Direct Printer_Kitchen": {
                updatePreferenceStates(false);
                // The summary shows the chosen source device's name when one was stored by
                // showKitchenPrinterListDialog; both cases select index 4.
                if (settingsService.getValue("Cashier_Direct_Printer_Kitchen") != null) {
                    printerSelectionKitchen.setSummary(" - " +
                            LoginActivity.getStringResources().getString(R.string.Cashier_Direct_Printer_Kitchen) + settingsService.getValue("Cashier_Direct_Printer_Kitchen"));
                    printerSelectionKitchen.setValueIndex(4);
                } else {
                    printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.Cashier_Direct_Printer_Kitchen));
                    printerSelectionKitchen.setValueIndex(4);
                }
                break;
            }
            default: {
                printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.Usb_Printer));
                printerSelectionKitchen.setValueIndex(1);
                break;
            }
        }
        log.info(getString(R.string.Printer_Selection) + " " + AppData.printerTypeKitchen + " idi");
        // Registered after the initial selection is applied, so the setValueIndex calls above do
        // not trigger onPrinterTypeChanged.
        printerSelectionKitchen.setOnPreferenceChangeListener(this::onPrinterTypeChanged);
        log.info(getString(R.string.Printer_Selection) + " " + AppData.printerTypeKitchen + " idi");

        // Empties the shared AppData option map each time this screen initialises.
        AppData.printerOptionsMap.clear();

        /*update length*/
        ListPreference printLengthKitchen = (ListPreference) findPreference("printLengthKitchen");
        // Only the exact string "48" selects the wide format; any other stored value, such as
        // "40", falls to 33 characters. A missing value defaults to 48 and stores "48", so later
        // loads take the first branch.
        if (settingsService.getValue("KITCHEN_PRINTER_LENGTH") != null) {
            if (settingsService.getValue("KITCHEN_PRINTER_LENGTH").equals("48")) {
                AppData.printLenghtKitchen = 48;
                printLengthKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.bigPrinterLength));
                printLengthKitchen.setValueIndex(1);
            } else {
                printLengthKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.smallPrinterLength));
                AppData.printLenghtKitchen = 33;
                printLengthKitchen.setValueIndex(0);
            }
        } else {
            printLengthKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.bigPrinterLength));
            AppData.printLenghtKitchen = 48;
            printLengthKitchen.setValueIndex(1);
            try {
                settingsService.insertOrUpdate("KITCHEN_PRINTER_LENGTH", "48");
            } catch (Throwable e) {
                logger.recordException("initSettings", Util.getErrorMsg(e), e);
            }
        }
        // The listener receives the ListPreference itself, so onPrinterLengthChanged can update
        // its summary directly.
        printLengthKitchen.setOnPreferenceChangeListener((preference, o) -> onPrinterLengthChanged(printLengthKitchen, preference, o));

/*char code*/
        changeKitchenPrinterCharCode = findPreference("changeKitchenPrinterCharCode");
        changeKitchenPrinterCharCode.setOnPreferenceClickListener(
                preference -> onCharCodeClicked(preference));

        // Read straight from SETTINGS and shown as the summary without checking; a missing key
        // leaves both AppData and the summary null.
        AppData.EthPrinterCodePageKitchen = settingsService.getValue("ETH_PRINTER__CODE_PAGE_KITCHEN");
        changeKitchenPrinterCharCode.setSummary(AppData.EthPrinterCodePageKitchen);
/*Eng Langguage*/
        Preference KitchenLenguage = findPreference("switch_language_kitchen");
        ((CheckBoxPreference) KitchenLenguage).setChecked(AppData.printEngCharsKitchen);
        // The checkbox shows AppData.printEngCharsKitchen; the toggle flips that flag and the
        // widget itself.
        KitchenLenguage.setOnPreferenceChangeListener((preference, o) ->
                toggleLanguageKitchen(preference, o));

        /*Font size*/
        ListPreference fontSizeKitchen = (ListPreference) findPreference("printfontsizekitchen");
        fontSizeKitchen.setSummary(fontSizeKitchen.getEntry());

        // TXT_NORMAL stays as the fallback when the stored list value matches none of the five
        // size labels. Mapping: size5 → TXT_SMALL, size1 → TXT_NORMAL, size2 → TXT_2HEIGHT, size3
        // → TXT_2WIDTH, size4 → TXT_4SQUARE.
        AppData.printFontSizeKitchen = "TXT_NORMAL";
        // The starting size comes from the ListPreference's own stored value, while
        // onFontSizeChanged also writes PRINT_FONT_SIZE_KITCHEN to SETTINGS; the listener returns
        // true, so both stores receive the new value.
        if (getResources().getString(R.string.printfontsize5).equals(fontSizeKitchen.getValue())) {
            AppData.printFontSizeKitchen = "TXT_SMALL";
            fontSizeKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.printfontsize5));
        } else if (getResources().getString(R.string.printfontsize1).equals(fontSizeKitchen.getValue())) {
            AppData.printFontSizeKitchen = "TXT_NORMAL";
            fontSizeKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.printfontsize1));
        } else if (getResources().getString(R.string.printfontsize2).equals(fontSizeKitchen.getValue())) {
            AppData.printFontSizeKitchen = "TXT_2HEIGHT";
            fontSizeKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.printfontsize2));
        } else if (getResources().getString(R.string.printfontsize3).equals(fontSizeKitchen.getValue())) {
            AppData.printFontSizeKitchen = "TXT_2WIDTH";
            fontSizeKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.printfontsize3));
        } else if (getResources().getString(R.string.printfontsize4).equals(fontSizeKitchen.getValue())) {
            AppData.printFontSizeKitchen = "TXT_4SQUARE";
            fontSizeKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.printfontsize4));
        }
        fontSizeKitchen.setOnPreferenceChangeListener((preference, o) ->
                onFontSizeChanged(fontSizeKitchen, preference, o));

        /*Single line*/
        Preference singleLineKitchen = findPreference("switch_PrinterSingleLine");
        ((CheckBoxPreference) singleLineKitchen).setChecked(AppData.printerUseSingleLine.equals("true"));
        singleLineKitchen.setOnPreferenceChangeListener((preference, o) ->
                toggleSingleLine(preference, o));

        /*Test print button*/
        Preference testPrintKitchen = findPreference("testPrintKitchen");
        testPrintKitchen.setOnPreferenceClickListener(
                preference -> onTestPrintClicked(preference)
        );
        /*Print type selection*/
        orderNumberTypeSelection = (ListPreference) findPreference("orderNumberTypeSelection");
        orderNumberTypeSelection.setSummary(orderNumberTypeSelection.getEntry());

        /*update print settings ui*/
        if (settingsService.getValue(Constants.PrinterNumberState.PRINTER_NUMBER_STATE.getDescription()) == null) {
            settingsService.insertOrUpdate(Constants.PrinterNumberState.PRINTER_NUMBER_STATE.getDescription(), Constants.PrinterNumberState.DEFAULT.getDescription());
        }

        String orderNumberState = settingsService.getValue(Constants.PrinterNumberState.PRINTER_NUMBER_STATE.getDescription());
        // ADJUSTABLE shows the saved start value in the summary and selects index 1, and DEFAULT
        // selects index 0; any other stored string leaves the entry-based summary set above.
        switch (orderNumberState) {
            case "ADJUSTABLE":
                orderNumberTypeSelection.setSummary("(" + LoginActivity.getStringResources().getString(R.string.Order_Number_Type_Initial) + Long.toString(AppData.printerOrderNumberInitialValue) + ")");
                orderNumberTypeSelection.setValueIndex(1);
                break;
            case "DEFAULT":
                orderNumberTypeSelection.setSummary(LoginActivity.getStringResources().getString(R.string.Order_Number_Type_Default));
                orderNumberTypeSelection.setValueIndex(0);
                break;
            default:
                break;
        }
        log.info("Cash User Settings orderNumberTypeSelection -> " + settingsService.getValue(Constants.PrinterNumberState.PRINTER_NUMBER_STATE.getDescription()));
        orderNumberTypeSelection.setOnPreferenceChangeListener((preference, o) -> onOrderNumberTypeChanged(preference, o));

        /*print business info*/
        SharedPreferences.Editor editor = settings.edit();
        // Runs only when the layout lacks the preference; the false written here reaches disk only
        // when a later listener applies this editor.
        if (findPreference("switch_PrintBusinessInfoKitchen") == null) {
            editor.putBoolean("switch_PrintBusinessInfoKitchen", false);
        }
        Preference KitcheninfoPrint = findPreference("switch_PrintBusinessInfoKitchen");

        // The business-info flag is read from the settings file, not from SETTINGS, and AppData
        // mirrors it so printing code sees the same value.
        if (settings.getBoolean("switch_PrintBusinessInfoKitchen", false)) {
            if (KitcheninfoPrint != null) {
                ((CheckBoxPreference) KitcheninfoPrint).setChecked(true);
            }
            AppData.isPrintBusinessInfoKitchen = true;
        } else {
            if (KitcheninfoPrint != null) {
                ((CheckBoxPreference) KitcheninfoPrint).setChecked(false);
            }
            AppData.isPrintBusinessInfoKitchen = false;
        }
        if (KitcheninfoPrint != null) {
            KitcheninfoPrint.setOnPreferenceChangeListener((preference, o) -> toggleBusinessInfoKitchen(editor, preference, o));
        }

        /*print order note*/
        Preference switch_PrintNoteKitchen = findPreference("switch_PrintNoteKitchen");
        // Both the check state and the summary follow AppData.allowOrderNoteKitchen;
        // toggleNoteKitchen later keeps the two in step.
        if (AppData.allowOrderNoteKitchen) {
            ((CheckBoxPreference) switch_PrintNoteKitchen).setChecked(true);
            ((CheckBoxPreference) switch_PrintNoteKitchen).setSummary(LoginActivity.getStringResources().getString(R.string.Printer_Note_SummaryOn));
        } else {
            ((CheckBoxPreference) switch_PrintNoteKitchen).setChecked(false);
            ((CheckBoxPreference) switch_PrintNoteKitchen).setSummary(LoginActivity.getStringResources().getString(R.string.Printer_Note_SummaryOff));
        }
        switch_PrintNoteKitchen.setOnPreferenceChangeListener((preference, o) ->
                toggleNoteKitchen(preference, o));


        /*double print kitchen*/
        switch_double_print_kitchen = findPreference("switch_double_print_kitchen");
        ((CheckBoxPreference) switch_double_print_kitchen).setChecked(AppData.isDoublePrintKitchen);
        // At load time an enabled double print shows the wait or direct wording, depending on the
        // wait flag. After a toggle, toggleDoublePrintKitchen shows the generic on wording
        // instead.
        if (AppData.isDoublePrintKitchen) {
            if (AppData.isDoublePrintKitchenWait) {
                ((CheckBoxPreference) switch_double_print_kitchen).setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_Wait));
            } else {
                ((CheckBoxPreference) switch_double_print_kitchen).setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_Direct));
            }
        } else {
            ((CheckBoxPreference) switch_double_print_kitchen).setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_SummaryOff));
        }
        switch_double_print_kitchen_wait = findPreference("switch_double_print_kitchen");
        switch_double_print_kitchen.setOnPreferenceChangeListener((preference, o) ->
                toggleDoublePrintKitchen(editor, preference, o));

        /*double print kitchen wait*/
        switch_double_print_kitchen_wait = findPreference("switch_double_print_kitchen_wait");
        ((CheckBoxPreference) switch_double_print_kitchen_wait).setChecked(AppData.isDoublePrintKitchenWait);
        if (AppData.isDoublePrintKitchenWait) {
            ((CheckBoxPreference) switch_double_print_kitchen_wait).setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_Wait));
        } else {
            ((CheckBoxPreference) switch_double_print_kitchen_wait).setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_Direct));
        }
        switch_double_print_kitchen_wait = findPreference("switch_double_print_kitchen_wait");

        ((CheckBoxPreference) switch_double_print_kitchen_wait).setChecked(AppData.isDoublePrintKitchenWait);
        ((CheckBoxPreference) switch_double_print_kitchen_wait).setSummary(AppData.isDoublePrintKitchenWait ? LoginActivity.getStringResources().getString(R.string.switch_double_print_Wait) : LoginActivity.getStringResources().getString(R.string.switch_double_print_Direct));

        // The wait option is meaningful only with double printing, so it starts hidden when double
        // printing is off; toggleDoublePrintKitchen shows and hides it later.
        if (!AppData.isDoublePrintKitchen)
            switch_double_print_kitchen_wait.setVisible(false);

        switch_double_print_kitchen_wait.setOnPreferenceChangeListener((preference, o) ->
                toggleDoublePrintKitchenWait(editor, preference, o));

        /*cut option*/
        Preference cutOptions = findPreference("switch_printer_cut_option_kitchen");
        // Stored as a "true"/"false" string in SETTINGS; any other value, including a missing key,
        // counts as off.
        String isCutOn = settingsService.getValue("PRINTER_CUT_OPTION_KITCHEN");
        if ("true".equals(isCutOn)) {
            ((CheckBoxPreference) cutOptions).setChecked(true);
            AppData.printCutEnableKitchen = true;
        } else {
            ((CheckBoxPreference) cutOptions).setChecked(false);
            AppData.printCutEnableKitchen = false;
        }
        // Unlike the toggles above, this listener returns true, so the checkbox applies and stores
        // the new value itself; the lambda only mirrors it to SETTINGS and AppData.
        cutOptions.setOnPreferenceChangeListener((preference, o) -> {
            boolean isCutEnable = (boolean) o;
            settingsService.insertOrUpdate("PRINTER_CUT_OPTION_KITCHEN", isCutEnable ? "true" : "false");
            AppData.printCutEnableKitchen = (isCutEnable);
            return true;
        });


    }

    /**
     * Needs both a socket and an open connection; a socket that was created but never connected
     * counts as disconnected.
     */
    private boolean isBluetoothKitchenPrinterConnected() {
        return AppData.mBluetoothSocketKitchen != null && AppData.mBluetoothSocketKitchen.isConnected();
    }

    /**
     * Handles a choice in the printer-type list by comparing the new value with the localised
     * label of each type. Every path returns true, so the list keeps the chosen value even when a
     * branch resets the summary to none. Work that needs the user, such as picking a USB or
     * Bluetooth device, continues later in dialogs, observer callbacks or onActivityResult.
     */
    private boolean onPrinterTypeChanged(Preference preference, Object newValue) {
        if (getString(R.string.None_Printer).equals(newValue.toString())) {
            AppData.printerTypeKitchen = "NO Printer_Kitchen";
            // Choosing none greys out the options, closes any network printer and closes the
            // kitchen Bluetooth socket before storing the new type.
            updatePreferenceStates(false);
            if (AppData.printerKitchen != null) {
                AppData.printerKitchen.closeKitchen();
            }
            // Since the kitchen type is already none at this point, the whole Bluetooth adapter is
            // switched off unless the cash printer uses Bluetooth.
            disconnectBlutoothPrinter(2);
            printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.None_Printer));
            try {
                insertOrUpdate("PRINTER_TYPE_KITCHEN", AppData.printerTypeKitchen);
            } catch (Throwable e) {
                logger.recordException("initSettings", Util.getErrorMsg(e), e);
            }
            printerSelectionCloudHelper.setKitchen(getContext());
            log.info("Printer yok seçildi");

        } else if (getString(R.string.Usb_Printer).equals(newValue.toString())) {
            // The USB type is not stored here. It is stored only in
            // onDataChangedForPrinterPermission, after a device has been picked and connected.
            updatePreferenceStates(false);
            boolean isSub = false;
            // The subscription and order-count gate applies only to the flavors whose description
            // matches the compared constant; the final else goes straight to device discovery.
            if (Objects.equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription(), "buposPlay")) {
                // Counted before the subscription check and outside any try; a database error
                // thrown by getOrderCount propagates out of this listener.
                long orderCount = getOrderCount();

                // Any failure of the subscription check is treated as no subscription, which sends
                // the flow through the order-count limit.
                try {
                    SubscriptionManagementService subscriptionService = new SubscriptionManagementService();
                    boolean isActive = subscriptionService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode());

                    if (isActive) {
                        isSub = true;
                    }
                } catch (Throwable e) {
                    isSub = false;
                    log.error("checkSub UI -> Subscription service error", e);
                }

                if (isSub) {
                    if (AppData.printerKitchen != null) {
                        AppData.printerKitchen.closeKitchen();
                    }
                    // With no printer-class device attached, a plug receiver is registered and the
                    // user is asked to connect one; otherwise the user picks from the list.
                    if (checkAndGetUSBDevicesList().size() == 0) {
                        showPlugUSBDeviceKitchen();
                    } else {
                        showUSBDialogKitchen();
                    }

                } else {
                    // The limit is strict: with limit L, L orders are still allowed and L + 1 are
                    // blocked. A blocked choice shows an alert and resets the list to none without
                    // storing anything.
                    if (orderCount > Constants.ORDERSIZELIMITPLAYSTORE) {
                        // OLD_SUB only chooses which alert text is shown; both paths block the
                        // selection the same way.
                        if ("true".equals(settingsService.getValue("OLD_SUB"))) {
                            GuiUtil.showAlert(getActivity(), getString(R.string.ordersizealertendedsub));
                        } else {
                            GuiUtil.showAlert(getActivity(), getString(R.string.ordersizealert));
                        }
                        printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.None_Printer));
                        printerSelectionKitchen.setValueIndex(0);
                    } else {
                        if (AppData.printerKitchen != null) {
                            AppData.printerKitchen.closeKitchen();
                        }
                        if (checkAndGetUSBDevicesList().size() == 0) {
                            showPlugUSBDeviceKitchen();
                        } else {
                            showUSBDialogKitchen();
                        }

                    }
                }

            } else if (Objects.equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription(), "buposPlay")) {
                long orderCount = getOrderCount();
                try {
                    SubscriptionManagementService subscriptionService = new SubscriptionManagementService();
                    boolean isActive = subscriptionService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode());

                    if (isActive) {
                        isSub = true;
                    }
                } catch (Throwable e) {
                    isSub = false;
                    log.error("checkSub UI -> Subscription service error", e);
                }
                if (isSub) {
                    if (AppData.printerKitchen != null) {
                        AppData.printerKitchen.closeKitchen();
                    }
                    if (checkAndGetUSBDevicesList().size() == 0) {
                        showPlugUSBDeviceKitchen();
                    } else {
                        showUSBDialogKitchen();
                    }
                } else {
                    if (orderCount > Constants.ORDERSIZELIMITPLAYSTORE) {
                        if ("true".equals(settingsService.getValue("OLD_SUB"))) {
                            GuiUtil.showAlert(getActivity(), getString(R.string.ordersizealertendedsub));
                        } else {
                            GuiUtil.showAlert(getActivity(), getString(R.string.ordersizealert));
                        }
                        printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.None_Printer));
                        printerSelectionKitchen.setValueIndex(0);
                    } else {
                        if (AppData.printerKitchen != null) {
                            AppData.printerKitchen.closeKitchen();
                        }
                        if (checkAndGetUSBDevicesList().size() == 0) {
                            showPlugUSBDeviceKitchen();
                        } else {
                            showUSBDialogKitchen();
                        }

                    }
                }
            } else {
                if (AppData.printerKitchen != null) {
                    AppData.printerKitchen.closeKitchen();
                }
                if (checkAndGetUSBDevicesList().size() == 0) {
                    showPlugUSBDeviceKitchen();
                } else {
                    showUSBDialogKitchen();
                }
            }
        } else if (getString(R.string.Bluetooth_Printer).equals(newValue.toString())) {
            // Options stay greyed out until a Bluetooth connection succeeds; the connect helpers
            // do not re-enable them here.
            updatePreferenceStates(false);
            AtomicBoolean inProgress = new AtomicBoolean(false);
            // bluetooth yetkilerini kontrol ediyor
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ArrayList<String> bluetoothPermissions = new ArrayList<>();
                for (String str : PERMISSIONS_BLUETOOTH_12) {
                    if (ContextCompat.checkSelfPermission(getContext(), str) != PackageManager.PERMISSION_GRANTED) {
                        bluetoothPermissions.add(str);
                    }
                }
                if (!bluetoothPermissions.isEmpty()) {
                    ActivityCompat.requestPermissions(getActivity(), bluetoothPermissions.toArray(new String[0]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_BT);
                    inProgress.set(true);
                }
            }
            // Runs only when no permission request is pending. Each path below stores the
            // Bluetooth type before any device is connected, so a failed connection later resets
            // it to none.
            if (!inProgress.get()) {
                boolean isSub = false;
                if (Objects.equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription(), "buposPlay")) {
                    long orderCount = getOrderCount();

                    try {
                        SubscriptionManagementService subscriptionService = new SubscriptionManagementService();
                        boolean isActive = subscriptionService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode());

                        if (isActive) {
                            isSub = true;
                        }
                    } catch (Throwable e) {
                        isSub = false;
                        log.error("checkSub UI -> Subscription service error", e);
                    }

                    if (isSub) {
                        AppData.printerTypeKitchen = "Bluetooth_Printer_Kitchen";
                        if (AppData.printerKitchen != null) {
                            AppData.printerKitchen.closeKitchen();
                        }
                        printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.Bluetooth_Printer));
                        try {
                            insertOrUpdate("PRINTER_TYPE_KITCHEN", AppData.printerTypeKitchen);
                        } catch (Throwable e) {
                            logger.recordException("initSettings", Util.getErrorMsg(e), e);
                        }
                        log.info("Printer bluetooth seçildi");


                        // Re-read on every choice so that a device without Bluetooth is detected
                        // here and only a short message is shown.
                        AppData.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // If the adapter is null, then Bluetooth is not supported
                        if (AppData.mBluetoothAdapter == null) {
                            Toast.makeText(getActivity(), R.string.noBluetooth, Toast.LENGTH_SHORT).show();
                        } else {

                            // If BT is not on, request that it be enabled.
                            if (!AppData.mBluetoothAdapter.isEnabled()) {
                                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                // Remembers that the kitchen printer asked to enable Bluetooth;
                                // onActivityResult passes this key to the device list once
                                // Bluetooth is on.
                                AppData.selectedPrinter = 2;

                                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                            } else {
                                // Bluetooth is already on, so the device list opens straight away.
                                // Its result comes back under REQUEST_CONNECT_DEVICE with the
                                // address and the printerKey extra.
                                ListPairedDevices();
                                Intent connectIntent = new Intent(getActivity(),
                                        DeviceListActivity.class);
                                Bundle bundle = new Bundle();
                                // Key 2 identifies the kitchen printer throughout this class, as
                                // in disconnectBlutoothPrinter(2) and onUserDataChanged.
                                bundle.putInt("printerKey", 2);
                                connectIntent.putExtras(bundle);
                                startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                            }
                        }

                    } else {
                        if (orderCount > Constants.ORDERSIZELIMITPLAYSTORE) {
                            if ("true".equals(settingsService.getValue("OLD_SUB"))) {
                                GuiUtil.showAlert(getActivity(), getString(R.string.ordersizealertendedsub));
                            } else {
                                GuiUtil.showAlert(getActivity(), getString(R.string.ordersizealert));
                            }
                            printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.None_Printer));
                            printerSelectionKitchen.setValueIndex(0);
                        } else {
                            AppData.printerTypeKitchen = "Bluetooth_Printer_Kitchen";
                            if (AppData.printerKitchen != null) {
                                AppData.printerKitchen.closeKitchen();
                            }
                            printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.Bluetooth_Printer));
                            try {
                                insertOrUpdate("PRINTER_TYPE_KITCHEN", AppData.printerTypeKitchen);
                            } catch (Throwable e) {
                                logger.recordException("initSettings", Util.getErrorMsg(e), e);
                            }
                            log.info("Printer bluetooth seçildi");


                            AppData.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            // If the adapter is null, then Bluetooth is not supported
                            if (AppData.mBluetoothAdapter == null) {
                                Toast.makeText(getActivity(), R.string.noBluetooth, Toast.LENGTH_SHORT).show();
                            } else {

                                // If BT is not on, request that it be enabled.
                                if (!AppData.mBluetoothAdapter.isEnabled()) {
                                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    AppData.selectedPrinter = 2;

                                    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                                } else {
                                    ListPairedDevices();
                                    Intent connectIntent = new Intent(getActivity(),
                                            DeviceListActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("printerKey", 2);
                                    connectIntent.putExtras(bundle);
                                    startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                                }
                            }

                        }
                    }

                } else if (Objects.equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription(), "buposPlay")) {
                    long orderCount = getOrderCount();
                    try {
                        SubscriptionManagementService subscriptionService = new SubscriptionManagementService();
                        boolean isActive = subscriptionService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode());

                        if (isActive) {
                            isSub = true;
                        }
                    } catch (Throwable e) {
                        isSub = false;
                        log.error("checkSub UI -> Subscription service error", e);
                    }
                    if (isSub) {
                        AppData.printerTypeKitchen = "Bluetooth_Printer_Kitchen";
                        if (AppData.printerKitchen != null) {
                            AppData.printerKitchen.closeKitchen();
                        }
                        printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.Bluetooth_Printer));
                        try {
                            insertOrUpdate("PRINTER_TYPE_KITCHEN", AppData.printerTypeKitchen);
                        } catch (Throwable e) {
                            logger.recordException("initSettings", Util.getErrorMsg(e), e);
                        }
                        log.info("Printer bluetooth seçildi");


                        AppData.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // If the adapter is null, then Bluetooth is not supported
                        if (AppData.mBluetoothAdapter == null) {
                            Toast.makeText(getActivity(), R.string.noBluetooth, Toast.LENGTH_SHORT).show();
                        } else {

                            // If BT is not on, request that it be enabled.
                            if (!AppData.mBluetoothAdapter.isEnabled()) {
                                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                AppData.selectedPrinter = 2;

                                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                            } else {
                                ListPairedDevices();
                                Intent connectIntent = new Intent(getActivity(),
                                        DeviceListActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("printerKey", 2);
                                connectIntent.putExtras(bundle);
                                startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                            }
                        }

                    } else {
                        if (orderCount > Constants.ORDERSIZELIMITPLAYSTORE) {
                            if ("true".equals(settingsService.getValue("OLD_SUB"))) {
                                GuiUtil.showAlert(getActivity(), getString(R.string.ordersizealertendedsub));
                            } else {
                                GuiUtil.showAlert(getActivity(), getString(R.string.ordersizealert));
                            }
                            printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.None_Printer));
                            printerSelectionKitchen.setValueIndex(0);
                        } else {
                            AppData.printerTypeKitchen = "Bluetooth_Printer_Kitchen";
                            if (AppData.printerKitchen != null) {
                                AppData.printerKitchen.closeKitchen();
                            }
                            printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.Bluetooth_Printer));
                            try {
                                insertOrUpdate("PRINTER_TYPE_KITCHEN", AppData.printerTypeKitchen);
                            } catch (Throwable e) {
                                logger.recordException("initSettings", Util.getErrorMsg(e), e);
                            }
                            log.info("Printer bluetooth seçildi");


                            AppData.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            // If the adapter is null, then Bluetooth is not supported
                            if (AppData.mBluetoothAdapter == null) {
                                Toast.makeText(getActivity(), R.string.noBluetooth, Toast.LENGTH_SHORT).show();
                            } else {

                                // If BT is not on, request that it be enabled.
                                if (!AppData.mBluetoothAdapter.isEnabled()) {
                                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    AppData.selectedPrinter = 2;

                                    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                                } else {
                                    ListPairedDevices();
                                    Intent connectIntent = new Intent(getActivity(),
                                            DeviceListActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("printerKey", 2);
                                    connectIntent.putExtras(bundle);
                                    startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                                }
                            }

                        }
                    }
                } else {
                    AppData.printerTypeKitchen = "Bluetooth_Printer_Kitchen";
                    if (AppData.printerKitchen != null) {
                        AppData.printerKitchen.closeKitchen();
                    }
                    printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.Bluetooth_Printer));
                    try {
                        insertOrUpdate("PRINTER_TYPE_KITCHEN", AppData.printerTypeKitchen);
                    } catch (Throwable e) {
                        logger.recordException("initSettings", Util.getErrorMsg(e), e);
                    }
                    log.info("Printer bluetooth seçildi");


                    AppData.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // If the adapter is null, then Bluetooth is not supported
                    if (AppData.mBluetoothAdapter == null) {
                        Toast.makeText(getActivity(), R.string.noBluetooth, Toast.LENGTH_SHORT).show();
                    } else {

                        // If BT is not on, request that it be enabled.
                        if (!AppData.mBluetoothAdapter.isEnabled()) {
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            AppData.selectedPrinter = 2;

                            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                        } else {
                            ListPairedDevices();
                            Intent connectIntent = new Intent(getActivity(),
                                    DeviceListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("printerKey", 2);
                            connectIntent.putExtras(bundle);
                            startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                        }
                    }
                }
                // Publishes the type after whichever path ran, including a path blocked by the
                // order limit.
                printerSelectionCloudHelper.setKitchen(getContext());
            } else {
                // Reached when permissions were just requested. The kitchen type falls back to
                // none, the kitchen socket is closed, and the user must choose Bluetooth again
                // after granting.
                AppData.printerTypeKitchen = "NO Printer_Kitchen";
                disconnectBlutoothPrinter(2);
                printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.None_Printer));
                printerSelectionCloudHelper.setKitchen(getContext());
            }
        } else if (getString(R.string.Ethernet_Printer).equals(newValue.toString())) {
            updatePreferenceStates(false);
            // Any kitchen Bluetooth connection is closed before the network printer is set up;
            // with the type not yet Bluetooth, this can also switch the adapter off.
            disconnectBlutoothPrinter(2);

            // A network printer needs a known local IP address; without one, only an alert is
            // shown and the stored type is unchanged.
            if (AppData.localIPAddress == null || AppData.localIPAddress.equals("")) {
                GuiUtil.showAlert(getActivity(), getString(R.string.EthernetPrinter_Alert9));
            } else {
                if (AppData.printerKitchen != null) {
                    AppData.printerKitchen.closeKitchen();
                }
                printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.Ethernet_Printer));
                log.info("Printer Ethernet seçildi");

                // A local request code; no result handler in this class checks it.
                int PERMISSION_ALL = 100;

                // kablosuz ağı kontrol ediyor
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(getActivity(), wifi_PERMISSIONS, PERMISSION_ALL);

                } else {
                    if (Objects.equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription(), "buposPlay")) {
                        long orderCount = getOrderCount();
                        boolean isSub = false;
                        try {
                            SubscriptionManagementService subscriptionService = new SubscriptionManagementService();
                            boolean isActive = subscriptionService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode());

                            if (isActive) {
                                isSub = true;
                            }
                        } catch (Throwable e) {
                            isSub = false;
                            log.error("checkSub UI -> Subscription service error", e);
                        }

                        if (isSub) {
                            // The Ethernet type is not stored in this method; showEthernetDialog
                            // only launches the connection screen.
                            showEthernetDialog();
                        } else {
                            if (orderCount > Constants.ORDERSIZELIMITPLAYSTORE) {
                                if ("true".equals(settingsService.getValue("OLD_SUB"))) {
                                    GuiUtil.showAlert(getActivity(), getString(R.string.ordersizealertendedsub));
                                } else {
                                    GuiUtil.showAlert(getActivity(), getString(R.string.ordersizealert));
                                }
                                printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.None_Printer));
                                printerSelectionKitchen.setValueIndex(0);
                            } else {
                                showEthernetDialog();
                            }
                        }

                    } else if (Objects.equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription(), "buposPlay")) {
                        long orderCount = getOrderCount();
                        boolean isSub = false;
                        try {
                            SubscriptionManagementService subscriptionService = new SubscriptionManagementService();
                            boolean isActive = subscriptionService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode());

                            if (isActive) {
                                isSub = true;
                            }
                        } catch (Throwable e) {
                            isSub = false;
                            log.error("checkSub UI -> Subscription service error", e);
                        }
                        if (isSub) {
                            showEthernetDialog();
                        } else {
                            if (orderCount > Constants.ORDERSIZELIMITPLAYSTORE) {
                                if ("true".equals(settingsService.getValue("OLD_SUB"))) {
                                    GuiUtil.showAlert(getActivity(), getString(R.string.ordersizealertendedsub));
                                } else {
                                    GuiUtil.showAlert(getActivity(), getString(R.string.ordersizealert));
                                }
                                printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.None_Printer));
                                printerSelectionKitchen.setValueIndex(0);
                            } else {
                                showEthernetDialog();
                            }
                        }
                    } else {
                        showEthernetDialog();
                    }
                }
            }
        } else if (getString(R.string.Cashier_Direct_Printer_Kitchen).equals(newValue.toString())) {
            updatePreferenceStates(false);
            // Direct printing needs the DIRECT_PRINT right for the logged-in user; AppData.user
            // must be set.
            boolean canDirectPrint = userService.isUserAuthorized(Constants.UserAuthorizations.DIRECT_PRINT.getCode(), AppData.user.getId());
            if (!canDirectPrint) {
                GuiUtil.showAlert(getContext(), getString(R.string.direct_print_auth_error));
                // The refusal resets AppData and the widget to none but does not write
                // PRINTER_TYPE_KITCHEN, so the stored type stays as it was.
                AppData.printerTypeKitchen = "NO Printer_Kitchen";
                printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.None_Printer));
                printerSelectionKitchen.setValueIndex(0);
                return true;
            }
            AppData.printerTypeKitchen = "Direct Printer_Kitchen";
            if (AppData.printerKitchen != null) {
                AppData.printerKitchen.closeKitchen();
            }
            // Stored before the device list opens; if the user then cancels the list, only AppData
            // and the widget return to none.
            insertOrUpdate("PRINTER_TYPE_KITCHEN", AppData.printerTypeKitchen);
            // Called after the type becomes direct, so the adapter is switched off unless the cash
            // printer uses Bluetooth.
            disconnectBlutoothPrinter(2);

            printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.Cashier_Direct_Printer_Kitchen));
            printerSelectionKitchen.setValueIndex(4);
            showKitchenPrinterListDialog();
        }
        return true;
    }

    /**
     * Maps the chosen label to a line width: the big label gives 48 characters and the small one
     * 33. An unmatched label changes nothing, and true is still returned.
     */
    private boolean onPrinterLengthChanged(ListPreference printLengthKitchen, Preference preference, Object newValue) {
        if (getResources().getString(R.string.bigPrinterLength).equals(newValue.toString())) {
            printLengthKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.bigPrinterLength));
            AppData.printLenghtKitchen = 48;
            try {
                settingsService.insertOrUpdate("KITCHEN_PRINTER_LENGTH", "48");
            } catch (Throwable e) {
                logger.recordException("initSettings", Util.getErrorMsg(e), e);
            }
            log.info("Printer Length Kitchen büyük (80mm) seçildi");

        } else if (getResources().getString(R.string.smallPrinterLength).equals(newValue.toString())) {
            printLengthKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.smallPrinterLength));
            AppData.printLenghtKitchen = 33;
            try {
                settingsService.insertOrUpdate("KITCHEN_PRINTER_LENGTH", "33");
            } catch (Throwable e) {
                logger.recordException("initSettings", Util.getErrorMsg(e), e);
            }
            log.info("Printer Length Kitchen  küçük (58mm) seçildi");

        }
        return true;
    }

    /**
     * Flips the flag based on the checkbox's current state and ignores newValue. It returns false
     * so the framework does not apply the value a second time, because the checkbox was already
     * updated here.
     */
    private boolean toggleLanguageKitchen(Preference preference, Object newValue) {
        SharedPreferences.Editor editor = settings.edit();
        if (((CheckBoxPreference) preference).isChecked()) {
            editor.putBoolean("switch_language_kitchen", false);
            ((CheckBoxPreference) preference).setChecked(false);
            AppData.printEngCharsKitchen = false;
        } else {
            editor.putBoolean("switch_language_kitchen", true);
            ((CheckBoxPreference) preference).setChecked(true);
            AppData.printEngCharsKitchen = true;
        }
        editor.apply();
        return false;
    }

    /**
     * Opens the code-page dialog; returning false leaves the click unconsumed, so any default
     * click handling still runs.
     */
    private boolean onCharCodeClicked(Preference preference) {
        updateKitchenPrinterCharCode();
        return false;
    }

    /**
     * Flips double printing from the current check state, writes it through the shared editor, and
     * shows the wait option only while double printing is on. Returns false for the same reason as
     * the other manual toggles.
     */
    private boolean toggleDoublePrintKitchen(SharedPreferences.Editor editor, Preference preference, Object newValue) {
        if (((CheckBoxPreference) preference).isChecked()) {
            editor.putBoolean("switch_double_print_kitchen", false);
            ((CheckBoxPreference) preference).setChecked(false);
            AppData.isDoublePrintKitchen = false;
            ((CheckBoxPreference) preference).setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_SummaryOff));
            if (switch_double_print_kitchen_wait != null)
                switch_double_print_kitchen_wait.setVisible(false);
        } else {
            editor.putBoolean("switch_double_print_kitchen", true);
            ((CheckBoxPreference) preference).setChecked(true);
            AppData.isDoublePrintKitchen = true;
            ((CheckBoxPreference) preference).setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_SummaryOn));
            if (switch_double_print_kitchen_wait != null)
                switch_double_print_kitchen_wait.setVisible(true);
        }
        editor.apply();
        return false;
    }

    /**
     * Maps the chosen label to a print size token and stores it under PRINT_FONT_SIZE_KITCHEN.
     * Store failures are only logged, so AppData and the summary still change; an unmatched label
     * stores nothing.
     */
    private boolean onFontSizeChanged(ListPreference fontSizeKitchen, Preference preference, Object newValue) {
        if (getResources().getString(R.string.printfontsize5).equals(newValue.toString())) {
            AppData.printFontSizeKitchen = "TXT_SMALL";
            fontSizeKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.printfontsize5));
            try {
                insertOrUpdate("PRINT_FONT_SIZE_KITCHEN", AppData.printFontSizeKitchen);
            } catch (Throwable e) {
                logger.recordException("initSettings", Util.getErrorMsg(e), e);
            }
        } else if (getResources().getString(R.string.printfontsize1).equals(newValue.toString())) {
            AppData.printFontSizeKitchen = "TXT_NORMAL";
            fontSizeKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.printfontsize1));
            try {
                insertOrUpdate("PRINT_FONT_SIZE_KITCHEN", AppData.printFontSizeKitchen);
            } catch (Throwable e) {
                logger.recordException("initSettings", Util.getErrorMsg(e), e);
            }
        } else if (getResources().getString(R.string.printfontsize2).equals(newValue.toString())) {
            AppData.printFontSizeKitchen = "TXT_2HEIGHT";
            fontSizeKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.printfontsize2));
            try {
                insertOrUpdate("PRINT_FONT_SIZE_KITCHEN", AppData.printFontSizeKitchen);
            } catch (Throwable e) {
                logger.recordException("initSettings", Util.getErrorMsg(e), e);
            }
        } else if (getResources().getString(R.string.printfontsize3).equals(newValue.toString())) {
            AppData.printFontSizeKitchen = "TXT_2WIDTH";
            fontSizeKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.printfontsize3));
            try {
                insertOrUpdate("PRINT_FONT_SIZE_KITCHEN", AppData.printFontSizeKitchen);
            } catch (Throwable e) {
                logger.recordException("initSettings", Util.getErrorMsg(e), e);
            }
        } else if (getResources().getString(R.string.printfontsize4).equals(newValue.toString())) {
            AppData.printFontSizeKitchen = "TXT_4SQUARE";
            fontSizeKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.printfontsize4));
            try {
                insertOrUpdate("PRINT_FONT_SIZE_KITCHEN", AppData.printFontSizeKitchen);
            } catch (Throwable e) {
                logger.recordException("initSettings", Util.getErrorMsg(e), e);
            }
        }
        return true;
    }

    /**
     * Writes the single-line flag to AppData, SETTINGS and the settings file, then queues it for
     * the cloud. The operation row is inserted first because its returned id links the
     * global-settings update to that queued operation.
     */
    private boolean toggleSingleLine(Preference preference, Object newValue) {
        SharedPreferences.Editor editor = settings.edit();
        if (((CheckBoxPreference) preference).isChecked()) {
            ((CheckBoxPreference) preference).setChecked(false);
            AppData.printerUseSingleLine = "false";
            settingsService.insertOrUpdate("PRINTER_USE_SINGLE_LINE", "false");
            editor.putBoolean("switch_PrinterSingleLine", false);
        } else {
            ((CheckBoxPreference) preference).setChecked(true);
            AppData.printerUseSingleLine = "true";
            settingsService.insertOrUpdate("PRINTER_USE_SINGLE_LINE", "true");
            editor.putBoolean("switch_PrinterSingleLine", true);
        }
        editor.apply();
        // The new operation starts in the WAITING state with the current time; -1L is passed as
        // its id.
        long opId = cloudOperationService.insert(new CloudOperation(-1L, Constants.TableName.SETTINGS.getDescription(), Constants.GlobalSettings.printerUseSingleLine.getCode(), Constants.CloudOperationType.UPDATE.getCode(), Constants.CloudOperationState.WAITING.getCode(), new Date(System.currentTimeMillis()), System.currentTimeMillis()));
        cloudDataOperationRepository.insertUpdateGlobalSettings(Constants.GlobalSettingsName.printerUseSingleLine.getName(), AppData.printerUseSingleLine, opId);
        return false;
    }

    /**
     * Prints a test page on whichever kitchen printer type is active. Network, Bluetooth and USB
     * each use their own path; none and direct only show an alert. Returns true in every case.
     */
    private boolean onTestPrintClicked(Preference preference) {
        if ("Ethernet Printer_Kitchen".equals(AppData.printerTypeKitchen)) {

            if (AppData.printerKitchen != null) {

                // Uses the code page currently shown in the char-code preference, so a test print
                // checks that setting too.
                PrinterServiceKitchen printerService = new PrinterServiceKitchen(AppData.printerKitchen);
                printerService.setCodePage(AppData.EthPrinterCodePageKitchen);
                printerService.printTestPage(getActivity());

            } else {
                GuiUtil.showAlert(getActivity(), getString(R.string.Settings_Alert2));
            }
        } else if ("Bluetooth_Printer_Kitchen".equals(AppData.printerTypeKitchen)) {
            new BluetoothPrinter();
            Context activity = getActivity();
            Logger printerLog = BluetoothPrinter.log;
            printerLog.info("printTestPageKitchen");
            try {
                // The static kitchen stream is taken from the socket when one exists; if the
                // socket is missing, the stream is not replaced.
                if (AppData.mBluetoothSocketKitchen != null) {
                    BluetoothPrinter.osKitchen = AppData.mBluetoothSocketKitchen.getOutputStream();
                } else {
                    printerLog.info("AppData.mBluetoothSocketKitchen is NULL");
                }
            } catch (IOException e) {
                printerLog.error("BluetoothPrinter -> printTestPageKitchen(Activity activity) -> Error", e);
            }
            if (BluetoothPrinter.osKitchen != null) {
                // Each test line has Turkish characters replaced and is encoded with change2PC857
                // before writing; a failed write is logged and the next line is still tried.
                for (String line : activity.getResources().getStringArray(R.array.testPageKitchen)) {
                    try {
                        BluetoothPrinter.osKitchen.write(BluetoothPrinter.change2PC857(2, BluetoothPrinter.clearTurkishChars(line)));
                    } catch (IOException e) {
                        printerLog.error("BluetoothPrinter -> printTestPageKitchen(Activity activity) -> Error", e);
                    }
                }
            } else {
                printerLog.info("os is NULL");
            }
            BluetoothPrinter.cutPartKitchen();
        } else if ("USB Printer_Kitchen".equals(AppData.printerTypeKitchen)) {
            UsbManager usbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
            USBPrinter mUSBPrinter = USBPrinter.getInstance(usbManager, getActivity());

            // The saved device is preferred; if there is none, the device is searched for by the
            // stored vendor and product ids. If both fail, nothing is printed and no message is
            // shown.
            AppData.usbPrinterKitchen = new UsbRecieverKitchen().getFromSharedPreferences(getActivity());
            if (AppData.usbPrinterKitchen == null) {
                AppData.usbPrinterKitchen = mUSBPrinter.search_device(AppData.usbKitchenVendorId, AppData.usbKitchenProductId);
            }
            if (AppData.usbPrinterKitchen != null) {
                USBPrinter connectedPrinterKitchen = USBPrinter.getInstance(usbManager, getActivity());
                connectedPrinterKitchen.connectKitchen();
                PrinterServiceKitchen printerServiceCash = new PrinterServiceKitchen(connectedPrinterKitchen);
                printerServiceCash.printTestPage(getActivity());
            }
        } else {
            GuiUtil.showAlert(getActivity(), getString(R.string.Settings_Alert2));
        }
        return true;
    }

    /**
     * DEFAULT is stored at once. The start-value choice stores nothing until a dialog button is
     * pressed, and both of its buttons switch the state to ADJUSTABLE. Any other label falls back
     * to DEFAULT.
     */
    private boolean onOrderNumberTypeChanged(Preference preference, Object newValue) {
        if (getResources().getString(R.string.Order_Number_Type_Default).equals(newValue.toString())) {
            settingsService.insertOrUpdate(Constants.PrinterNumberState.PRINTER_NUMBER_STATE.getDescription(), Constants.PrinterNumberState.DEFAULT.getDescription());
            orderNumberTypeSelection.setSummary(LoginActivity.getStringResources().getString(R.string.Order_Number_Type_Default));
            orderNumberTypeSelection.setValueIndex(0);


        } else if (getResources().getString(R.string.Order_Number_Type_Initial).equals(newValue.toString())) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
            // Inflated from the application context while the dialog itself uses the activity with
            // the alert theme.
            LayoutInflater layoutInflater = LayoutInflater.from(MainApplication.appContext);
            @SuppressLint("InflateParams")
            View dialogView = layoutInflater.inflate(R.layout.dialog_order_initial_number, null);
            dialogBuilder.setView(dialogView);

            TextView textViewHeader = dialogView.findViewById(R.id.tvOrderNumberInitValue);
            EditText editTextInitValue = dialogView.findViewById(R.id.etOrderNumberInitValue);
            Button buttonConfirm = dialogView.findViewById(R.id.btnConfirm);
            Button buttonClose = dialogView.findViewById(R.id.btnCancel);

            textViewHeader.setText(LoginActivity.getStringResources().getString(R.string.order_number_init_value_header));
            // Prefilled with the current start value, so confirming without editing stores the
            // same number again.
            editTextInitValue.setText(String.valueOf(AppData.printerOrderNumberInitialValue));
            buttonConfirm.setText(LoginActivity.getStringResources().getString(R.string.ok));
            buttonClose.setText(LoginActivity.getStringResources().getString(R.string.cancel));

            AlertDialog dialog = dialogBuilder.create();
            buttonConfirm.setOnClickListener(v -> onInitialNumberConfirmed(editTextInitValue, dialog, v));
            buttonClose.setOnClickListener(v -> onInitialNumberReset(dialog, v));
            dialog.show();


        } else {
            settingsService.insertOrUpdate(Constants.PrinterNumberState.PRINTER_NUMBER_STATE.getDescription(), Constants.PrinterNumberState.DEFAULT.getDescription());
            orderNumberTypeSelection.setSummary(LoginActivity.getStringResources().getString(R.string.Order_Number_Type_Default));
            orderNumberTypeSelection.setValueIndex(0);
        }
        return true;
    }

    /**
     * Static because it only needs the shared editor from initSettings. It flips the business-info
     * flag from the current check state and returns false, like the other manual toggles.
     */
    private static boolean toggleBusinessInfoKitchen(SharedPreferences.Editor editor, Preference preference, Object newValue) {
        if (((CheckBoxPreference) preference).isChecked()) {
            editor.putBoolean("switch_PrintBusinessInfoKitchen", false);
            ((CheckBoxPreference) preference).setChecked(false);
            AppData.isPrintBusinessInfoKitchen = false;
        } else {
            editor.putBoolean("switch_PrintBusinessInfoKitchen", true);
            ((CheckBoxPreference) preference).setChecked(true);
            AppData.isPrintBusinessInfoKitchen = true;

        }
        editor.apply();
        return false;
    }

    /**
     * Stores the note flag under the key "switch_PrintNoteKitchen" in SETTINGS, not in the
     * settings file, and keeps the summary text in step with the check state.
     */
    private boolean toggleNoteKitchen(Preference preference, Object newValue) {
        if (((CheckBoxPreference) preference).isChecked()) {
            ((CheckBoxPreference) preference).setChecked(false);
            ((CheckBoxPreference) preference).setSummary(LoginActivity.getStringResources().getString(R.string.Printer_Note_SummaryOff));
            settingsService.insertOrUpdate("switch_PrintNoteKitchen", "false");
            AppData.allowOrderNoteKitchen = false;
        } else {
            ((CheckBoxPreference) preference).setChecked(true);
            ((CheckBoxPreference) preference).setSummary(LoginActivity.getStringResources().getString(R.string.Printer_Note_SummaryOn));
            settingsService.insertOrUpdate("switch_PrintNoteKitchen", "true");
            AppData.allowOrderNoteKitchen = true;

        }
        return false;
    }

    /**
     * Flips wait mode in AppData and the settings file. Its summary toggles between the wait and
     * direct wording that initSettings also uses.
     */
    private static boolean toggleDoublePrintKitchenWait(SharedPreferences.Editor editor, Preference preference, Object newValue) {
        if (((CheckBoxPreference) preference).isChecked()) {
            editor.putBoolean("switch_double_print_kitchen_wait", false);
            AppData.isDoublePrintKitchenWait = false;
            ((CheckBoxPreference) preference).setChecked(false);
            ((CheckBoxPreference) preference).setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_Direct));
        } else {
            editor.putBoolean("switch_double_print_kitchen_wait", true);
            AppData.isDoublePrintKitchenWait = true;
            ((CheckBoxPreference) preference).setChecked(true);
            ((CheckBoxPreference) preference).setSummary(LoginActivity.getStringResources().getString(R.string.switch_double_print_Wait));
        }
        editor.apply();
        return false;
    }

    /**
     * Start value for adjustable order numbers, taken from the dialog text. Empty or non-numeric
     * text, or a value that fits a long but not an int, such as "3000000000", fails to parse; the
     * dialog then stays open with a message and nothing is saved. A negative entry such as "-5" sets AppData to 0, but the raw
     * "-5" is still written to SETTINGS.
     */
    private void onInitialNumberConfirmed(EditText editTextInitValue, AlertDialog dialog, View v) {
        String orderNum = editTextInitValue.getText().toString();
        try {
            long numVal = Long.parseLong(orderNum);
            AppData.printerOrderNumberInitialValue = numVal >= 0 ? Integer.parseInt(orderNum) : 0;
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), R.string.order_number_init_value_error, Toast.LENGTH_SHORT).show();
            return;
        }
        settingsService.insertOrUpdate("PRINTER_ORDER_NUMBER_INITIAL_VALUE", orderNum);
        settingsService.insertOrUpdate(Constants.PrinterNumberState.PRINTER_NUMBER_STATE.getDescription(), Constants.PrinterNumberState.ADJUSTABLE.getDescription());
        orderNumberTypeSelection.setSummary("(" + LoginActivity.getStringResources().getString(R.string.Order_Number_Type_Initial) + Long.toString(AppData.printerOrderNumberInitialValue) + ")");
        orderNumberTypeSelection.setValueIndex(1);
        dialog.dismiss();
    }

    /**
     * The cancel button of the start-value dialog. It still selects ADJUSTABLE and stores a start
     * value of 0 rather than restoring the previous state.
     */
    private void onInitialNumberReset(AlertDialog dialog, View v) {
        AppData.printerOrderNumberInitialValue = 0;
        settingsService.insertOrUpdate("PRINTER_ORDER_NUMBER_INITIAL_VALUE", "0");
        settingsService.insertOrUpdate(Constants.PrinterNumberState.PRINTER_NUMBER_STATE.getDescription(), Constants.PrinterNumberState.ADJUSTABLE.getDescription());
        orderNumberTypeSelection.setSummary("(" + LoginActivity.getStringResources().getString(R.string.Order_Number_Type_Initial) + Long.toString(AppData.printerOrderNumberInitialValue) + ")");
        orderNumberTypeSelection.setValueIndex(1);
        dialog.dismiss();
    }

    /**
     * Reports whether any cashier, admin or waiter user has a kitchen printer selection other than
     * none that checkTimeDiff still accepts. It keeps scanning after the first match.
     */
    private boolean isConnectedPrinterExist() {
        ArrayList<User> cashierUserList = userService.getUserList(Constants.RoleCode.CASH_REGISTER.getDescription());
        ArrayList<User> adminUserList = userService.getUserList(Constants.RoleCode.ADMIN.getDescription());
        ArrayList<User> waiterUserList = userService.getUserList(Constants.RoleCode.SERVICE.getDescription());
        boolean isKitchenPrinterExist = false;
        for (User cashierUser : cashierUserList) {
            Long userId = cashierUser.getId();
            PrinterSelectionModel model = printerSelectionService.getSelectionByUserIdAndType(Constants.PrinterType.KITCHEN.getCode(), userId);
            if (model != null && !Objects.equals(model.getSelectedPrinterType(), "NO Printer_Kitchen") && checkTimeDiff(model.getSelectedTime())) {
                isKitchenPrinterExist = true;
            }
        }
        for (User adminUser : adminUserList) {
            Long userId = adminUser.getId();
            PrinterSelectionModel model = printerSelectionService.getSelectionByUserIdAndType(Constants.PrinterType.KITCHEN.getCode(), userId);
            if (model != null && !Objects.equals(model.getSelectedPrinterType(), "NO Printer_Kitchen") && checkTimeDiff(model.getSelectedTime())) {
                isKitchenPrinterExist = true;
            }
        }
        for (User waiterUser : waiterUserList) {
            Long userId = waiterUser.getId();
            PrinterSelectionModel model = printerSelectionService.getSelectionByUserIdAndType(Constants.PrinterType.KITCHEN.getCode(), userId);
            if (model != null && !Objects.equals(model.getSelectedPrinterType(), "NO Printer_Kitchen") && checkTimeDiff(model.getSelectedTime())) {
                isKitchenPrinterExist = true;
            }
        }
        return isKitchenPrinterExist;
    }

    /**
     * Offers the kitchen printers of other devices as a direct-print target. Selections come from
     * cashier, admin and waiter users, filtered like isConnectedPrinterExist. With none left, a
     * warning resets the choice to none. Otherwise the picked device's name is stored, and its
     * device and user ids are published through setKitchenDirect.
     */
    private void showKitchenPrinterListDialog() {

        log.info("KitchenPrinterPreferencesChildFragment -> showKitchenPrinterListDialog");
        ArrayList<PrinterSelectionModel> printerSelectionModels;
        ArrayList<User> cashierUserList = userService.getUserList(Constants.RoleCode.CASH_REGISTER.getDescription());
        ArrayList<User> adminUserList = userService.getUserList(Constants.RoleCode.ADMIN.getDescription());
        ArrayList<User> waiterUserList = userService.getUserList(Constants.RoleCode.SERVICE.getDescription());
        printerSelectionModels = new ArrayList<>();

        for (User cashierUser : cashierUserList) {
            Long userId = cashierUser.getId();
            PrinterSelectionModel model = printerSelectionService.getSelectionByUserIdAndType(Constants.PrinterType.KITCHEN.getCode(), userId);
            if (model != null && !Objects.equals(model.getSelectedPrinterType(), "NO Printer_Kitchen") && checkTimeDiff(model.getSelectedTime())) {
                printerSelectionModels.add(model);
            }
        }
        for (User adminUser : adminUserList) {
            Long userId = adminUser.getId();
            PrinterSelectionModel model = printerSelectionService.getSelectionByUserIdAndType(Constants.PrinterType.KITCHEN.getCode(), userId);
            if (model != null && !Objects.equals(model.getSelectedPrinterType(), "NO Printer_Kitchen") && checkTimeDiff(model.getSelectedTime())) {
                printerSelectionModels.add(model);
            }
        }
        for (User waiterUser : waiterUserList) {
            Long userId = waiterUser.getId();
            PrinterSelectionModel model = printerSelectionService.getSelectionByUserIdAndType(Constants.PrinterType.KITCHEN.getCode(), userId);
            if (model != null && !Objects.equals(model.getSelectedPrinterType(), "NO Printer_Kitchen") && checkTimeDiff(model.getSelectedTime())) {
                printerSelectionModels.add(model);
            }
        }

        // Aynı deviceid'ye sahip olanları ele
        HashMap<String, PrinterSelectionModel> uniqueModels = new HashMap<>();
        for (PrinterSelectionModel model : printerSelectionModels) {
            String deviceId = model.getDeviceId();
            if (!uniqueModels.containsKey(deviceId)) {
                uniqueModels.put(deviceId, model);
            }
        }

        printerSelectionModels.clear();
        // The list order now follows the HashMap's iteration order, not user order; the names and
        // the which index below are both taken from this reordered list, so they stay aligned.
        printerSelectionModels.addAll(uniqueModels.values());
        if (printerSelectionModels.isEmpty()) {
            log.info("KitchenPrinterPreferencesChildFragment -> showKitchenPrinterListDialog printerSelectionModels.isEmpty");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(LoginActivity.getStringResources().getString(R.string.multipleOperationTextInfo))
                    .setMessage(LoginActivity.getStringResources().getString(R.string.direct_print_warn))
                    .setIcon(R.drawable.dialog_printer_warning_icon)
                    .setPositiveButton(LoginActivity.getStringResources().getString(R.string.ok), (dialog, which) -> {
                        // Only AppData and the widget are reset here; the direct type that
                        // onPrinterTypeChanged already stored is not rewritten.
                        AppData.printerTypeKitchen = "NO Printer_Kitchen";
                        printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.None_Printer));
                        printerSelectionKitchen.setValueIndex(0);
                        printerSelectionCloudHelper.setKitchen(getContext());
                        log.info("KitchenPrinterPreferencesChildFragment -> showKitchenPrinterListDialog -> AlertDialog dismissed");
                        dialog.dismiss();
                    }).setCancelable(false);
            AlertDialog messageModal = builder.create();
            // The icon view can be found only after the dialog is shown, so its click handler is
            // attached in the show listener.
            messageModal.setOnShowListener(dialogInterface -> {
                // the info icon opens the help center
                ImageView icon = (ImageView) messageModal.findViewById(android.R.id.icon);
                if (icon != null) {
                    icon.setOnClickListener(v -> openHelpCenter());
                }
            });
            messageModal.show();
            return;
        }

        log.info("KitchenPrinterPreferencesChildFragment -> showKitchenPrinterListDialog printerSelectionModels.size " + printerSelectionModels.size());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(LoginActivity.getStringResources().getString(R.string.selectdevicecashier));


        // şubedeki cihazları göster
        ArrayList<String> deviceNames = new ArrayList<>();
        for (PrinterSelectionModel model : printerSelectionModels) {
            deviceNames.add(model.getDeviceName());
        }

        // Any error while storing the choice is logged and the dialog still closes; AppData may
        // then already say direct while the cloud update failed.
        builder.setItems(getStringArray(deviceNames), (dialog, which) -> {
            try {
                AppData.printerTypeKitchen = "Direct Printer_Kitchen";
                printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.Cashier_Direct_Printer_Kitchen) + " - " + printerSelectionModels.get(which).getDeviceName());
                log.info("KitchenPrinterPreferencesChildFragment -> showKitchenPrinterListDialog selectedDevice > " + printerSelectionModels.get(which).getDeviceName());
                settingsService.insertOrUpdate("Cashier_Direct_Printer_Kitchen", printerSelectionModels.get(which).getDeviceName());
                printerSelectionCloudHelper.setKitchenDirect(getContext(), printerSelectionModels.get(which).getDeviceId(), printerSelectionModels.get(which).getUserId());
            } catch (Throwable e) {
                log.error("KitchenPrinterPreferencesChildFragment -> showKitchenPrinterListDialog -> ", e);
            }
        });
        // Cancelling the list (back key or outside tap) resets the choice to none and publishes
        // it.
        builder.setOnCancelListener(dialog -> {
            AppData.printerTypeKitchen = "NO Printer_Kitchen";
            printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.None_Printer));
            printerSelectionKitchen.setValueIndex(0);
            printerSelectionCloudHelper.setKitchen(getContext());
            log.info("KitchenPrinterPreferencesChildFragment -> showKitchenPrinterListDialog -> Dialog dismissed");
        });
        AlertDialog selectDeviceModal = builder.create();
        selectDeviceModal.show();
    }

    /**
     * printercase 1 closes the cash socket and any other value closes the kitchen one. Before
     * that, if neither printer type is Bluetooth, the whole adapter is disabled. Example: kitchen
     * switching to USB with the cash printer on USB disables the adapter; with the cash printer on
     * Bluetooth it stays on.
     */
    private void disconnectBlutoothPrinter(int printercase) {
        if (AppData.printerTypeKitchen.equals("Bluetooth_Printer_Kitchen")
                || AppData.printerTypeCash.equals("Bluetooth Printer_Cash")) {
            //Bluetooth printera geçerken
        } else {
            if (AppData.mBluetoothAdapter != null) {
                AppData.mBluetoothAdapter.disable();
            }
        }
        try {
            if (printercase == 1) {
                if (AppData.mBluetoothSocketCash != null)
                    AppData.mBluetoothSocketCash.close();
            } else {
                if (AppData.mBluetoothSocketKitchen != null)
                    AppData.mBluetoothSocketKitchen.close();
            }

        } catch (Exception e) {
            logger.recordException("disconnectBlutoothPrinter", Util.getErrorMsg(e), e);
        }
    }

    /**
     * Lists the attached USB devices that expose at least one printer-class interface, each once,
     * however many such interfaces it has. With no devices attached, the list is empty. Any exception is logged and the
     * list built so far is returned.
     */
    public ArrayList<UsbDevice> checkAndGetUSBDevicesList() {
        // Example: two attached devices, one with a class-7 interface and one without, give a list
        // of one. The break stops the search once a device has shown a class-7 interface.
        ArrayList<UsbDevice> usbDeviceList = new ArrayList<>();
        mUsbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        try {
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            // A single attached device is checked directly, with no fallback; a device without
            // interfaces simply yields an empty list.
            if (deviceList.size() == 1) {
                Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
                while (deviceIterator.hasNext()) {
                    UsbDevice device = deviceIterator.next();
                    UsbInterface intf;
                    for (int i = 0; i < device.getInterfaceCount(); i++) {
                        intf = device.getInterface(i);
                        if (intf.getInterfaceClass() == 7) {  //Printer Interface Class code is 7
                            usbDeviceList.add(device);
                            break;
                        }
                    }
                }
            } else if (deviceList.size() > 1) {
                for (UsbDevice device : deviceList.values()) {
                    int interfaceCount = device.getInterfaceCount();
                    // a device without interfaces: fall back to the saved devices
                    if (interfaceCount == 0) {
                        // A zero-interface device anywhere in a multi-device list replaces the
                        // whole scan with the saved devices, dropping matches already found.
                        return getUsbDevicesFromSharedPref();
                    }
                    UsbInterface intf;
                    for (int i = 0; i < device.getInterfaceCount(); i++) {
                        intf = device.getInterface(i);
                        if (intf.getInterfaceClass() == 7) {  //Printer Interface Class code is 7
                            usbDeviceList.add(device);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.recordException("checkAndGetUSBDevicesList", Util.getErrorMsg(e), e);
        }

        return usbDeviceList;
    }


    /**
     * Sets up the screen in a fixed order: services are injected before the preference XML is
     * loaded, and observers are registered and the settings file opened before initSettings runs,
     * since initSettings uses all of them. The subscription flag and the category titles are
     * prepared in between.
     */
    @Override
    public void onCreate(Bundle bundle) {
        log.info("KitchenhRegisterSettingsFragment-> onCreate Started");
        super.onCreate(bundle);
        inject();
        addPreferencesFromResource(R.xml.kitchen_printer_preferences);
        new UsbReceiverCash();
        // register as the only USB plug observer
        AppData.mPrinterPlugObserver.clear();
        AppData.mPrinterPlugObserver.add(this);
        // Registers this fragment with the kitchen USB receiver so plug and permission events can
        // reach onDataChangedForUsbPlug and onDataChangedForPrinterPermission.
        new UsbRecieverKitchen().registerObserver(this);
        settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        try {
            // A thrown check is only logged and leaves subscriber unchanged.
            subscriber = new SubscriptionManagementService().isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode()) ? "true" : "false";
        } catch (Throwable e) {
            logger.recordException("onCreate", Util.getErrorMsg(e), e);
        }
        PreferenceCategory basicCategory = (PreferenceCategory) findPreference("PrinterOptionsKitchen_Basic");
        PreferenceCategory receiptCategory = (PreferenceCategory) findPreference("PrinterOptionsKitchen_Receipt");
        // Each category title gets the kitchen label appended, for example "Basic" becomes "Basic
        // (Kitchen)", and this happens on every creation.
        if (basicCategory != null) {
            basicCategory.setTitle(basicCategory.getTitle() + " (" + LoginActivity.getStringResources().getString(R.string.Printer_Kitchen) + ")");
        }
        if (receiptCategory != null) {
            receiptCategory.setTitle(receiptCategory.getTitle() + " (" + LoginActivity.getStringResources().getString(R.string.Printer_Kitchen) + ")");
        }
        // Creates the Ethernet connection object if it is missing and empties the connection
        // observers.
        if (Activity_Ethernet.INSTANCE == null) {
            Activity_Ethernet.INSTANCE = new Activity_Ethernet();
            AppData.M_PRINTER_CON_OBSERVERS.clear();
        }
        mUserDataRepository = Activity_Ethernet.INSTANCE;
        // register as the only printer connection observer
        AppData.M_PRINTER_CON_OBSERVERS.clear();
        AppData.M_PRINTER_CON_OBSERVERS.add(this);
        new ScaleHelper();
        // Appended without clearing; onDestroy removes it again.
        AppData.mPrinterObserver.add(this);
        // Runs last because it reads services, the settings file and the loaded preferences.
        initSettings();
    }

    /**
     * Pulls each service from the application's component by casting it to the generated Dagger
     * class, so every service used in initSettings is set first. It also creates the helper that
     * publishes printer selections.
     */
    private void inject() {
        AppComponent component = AppData.mainApplication.component;
        settingsService = ((DaggerAppComponent) component).getSettingsService();
        playStoreHistoryService = ((DaggerAppComponent) component).getPlayStoreHistoryService();
        restaurantDataService = ((DaggerAppComponent) component).getRestaurantDataService();
        userService = ((DaggerAppComponent) component).getUserService();
        printerSelectionService = ((DaggerAppComponent) component).getPrinterSelectionService();
        cloudOperationService = ((DaggerAppComponent) component).getCloudOperationService();
        printerSelectionCloudHelper = new PrinterSelectionCloudHelper();
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Preferences are added in onCreate
    }

    /**
     * Handles the USB permission callback, reacting only to "KitchenPermGranted". A successful
     * connect makes USB the stored kitchen type and enables the options; a failed connect clears
     * the chosen device and shows an error, leaving the stored type untouched.
     */
    @Override
    public void onDataChangedForPrinterPermission(String Key) {

        if (Key.equals("KitchenPermGranted")) {
            mUsbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
            USBPrinter mUSBPrinter = USBPrinter.getInstance(mUsbManager, getActivity());
            boolean isUsbKitchenCon = mUSBPrinter.connectKitchen();

            if (isUsbKitchenCon) {
                updatePreferenceStates(true);

                // The type is set before disconnectBlutoothPrinter runs, so that call switches the
                // adapter off unless the cash printer uses Bluetooth.
                AppData.printerTypeKitchen = "USB Printer_Kitchen";
                if (AppData.printerKitchen != null) {
                    AppData.printerKitchen.closeKitchen();
                }
                disconnectBlutoothPrinter(2);
                printerSelectionKitchen.setSummary(LoginActivity.getStringResources().getString(R.string.Usb_Printer));
                try {
                    insertOrUpdate("PRINTER_TYPE_KITCHEN", AppData.printerTypeKitchen);
                } catch (Throwable e) {
                    logger.recordException("onDataChangedForPrinterPermission", Util.getErrorMsg(e), e);
                }
                log.info("Printer usb seçildi");
            } else {
                updatePreferenceStates(false);

                AppData.usbPrinterKitchen = null;
                GuiUtil.showAlert(getActivity(), getString(R.string.usbconnecterror));
            }

        }
    }


    /**
     * Handles a USB plug event by role. "kitchen" drops the cash receiver and runs discovery
     * again, which either re-registers the kitchen receiver or shows the picker. "cash" only drops
     * the kitchen receiver. Other keys are ignored.
     */
    @Override
    public void onDataChangedForUsbPlug(String key) {

        if (key.equals("kitchen")) {
            if (mUsbCashReceiver != null) {
                AppData.mainApplication.unregisterReceiver(mUsbCashReceiver);
                mUsbCashReceiver = null;
            }

            if (checkAndGetUSBDevicesList().size() == 0) {
                showPlugUSBDeviceKitchen();
            } else {
                showUSBDialogKitchen();
            }

        } else if (key.equals("cash")) {
            if (mUsbKitchenReceiver != null) {
                AppData.mainApplication.unregisterReceiver(mUsbKitchenReceiver);
                mUsbKitchenReceiver = null;
            }
        }
    }

    /**
     * Unregisters both USB receivers and removes this fragment from the connection and printer
     * observer lists. The plug observer list is left as is; onCreate clears it on the next
     * creation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mUsbCashReceiver != null) {
                AppData.mainApplication.unregisterReceiver(mUsbCashReceiver);
                mUsbCashReceiver = null;
            }
            if (mUsbKitchenReceiver != null) {
                AppData.mainApplication.unregisterReceiver(mUsbKitchenReceiver);
                mUsbKitchenReceiver = null;
            }
        } catch (Exception e) {
            log.error("KitchenPrinterPrefrencesChildFragment -> onDestroy -> unregisterReceiver -> ", e);
        }

        AppData.M_PRINTER_CON_OBSERVERS.remove(this);
        AppData.mPrinterObserver.remove(this);
    }

    /**
     * Scans again and maps each row index to its device so the click handler can find the device.
     * Product names may be null, and such rows show empty.
     */
    private void showUSBDialogKitchen() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(LoginActivity.getStringResources().getString(R.string.selectusbprinter));
        HashMap<Integer, UsbDevice> usbDeviceMap = new HashMap<>();
        ArrayList<String> deviceNames = new ArrayList<>();
        int index = 0;
        for (UsbDevice device : checkAndGetUSBDevicesList()) {
            deviceNames.add(device.getProductName());
            usbDeviceMap.put(index, device);
            index++;
        }
        builder.setItems(getStringArray(deviceNames), (dialog, which) -> onUsbDeviceSelected(usbDeviceMap, dialog, which));
        builder.create().show();
    }

    /**
     * Stores the picked device in AppData, in SETTINGS as product and vendor ids, and in the
     * receiver's saved slot. It then stops listening for plug events and asks USBPrinter to set
     * the device up for the kitchen role. The type itself is stored only after a
     * KitchenPermGranted callback connects successfully.
     */
    private void onUsbDeviceSelected(HashMap<Integer, UsbDevice> usbDeviceMap, DialogInterface dialog, int which) {
        UsbDevice device = usbDeviceMap.get(which);

        mUsbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        AppData.usbPrinterKitchen = device;
        AppData.usbKitchenProductId = device.getProductId();
        AppData.usbKitchenVendorId = device.getVendorId();
        settingsService.insertOrUpdate("usbKitchenProductId", String.valueOf(AppData.usbKitchenProductId));
        settingsService.insertOrUpdate("usbKitchenVendorId", String.valueOf(AppData.usbKitchenVendorId));
        new UsbRecieverKitchen().saveToSharedPreferences(device, getActivity());
        try {
            if (mUsbKitchenReceiver != null) {
                AppData.mainApplication.unregisterReceiver(mUsbKitchenReceiver);
                mUsbKitchenReceiver = null;
            }
        } catch (Exception e) {
            log.error("KitchenPrinterPreferencesChildFragment -> showUSBDialogKitchen -> ", e);
        }

        USBPrinter mUSBPrinter = USBPrinter.getInstance(mUsbManager, getActivity());
        mUSBPrinter.initPrinter(getActivity(), "Kitchen");
    }

    /**
     * Stores the entered code page exactly as typed, including an empty string, with no
     * validation.
     */
    private void onCharCodeConfirmed(EditText editTextKitchenCharCode, AlertDialog dialog, View v) {
        String charCode = editTextKitchenCharCode.getText().toString();
        AppData.EthPrinterCodePageKitchen = charCode;
        settingsService.insertOrUpdate("ETH_PRINTER__CODE_PAGE_KITCHEN", charCode);
        changeKitchenPrinterCharCode.setSummary(AppData.EthPrinterCodePageKitchen);
        dialog.dismiss();
    }

    private static void onCharCodeCloseClicked(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /** The printer list's help icon as the shared click handler calls it (ClickHandler 13). */
    public static void onPrinterButtonClick(KitchenPrinterPreferencesChildFragment fragment, View view) {
        // Delegates to the private method, which picks the help page for the flavor and language.
        fragment.openHelpCenter();
    }

    /**
     * Chooses one of two help sites by flavor. Turkish gets a dedicated Turkish search path, and
     * every other language passes its code as a query parameter. If no app can open the page, the
     * error is only logged.
     */
    private void openHelpCenter() {
        String languageTag = Locale.getDefault().getLanguage();
        String url;
        if (Objects.equals(Constants.FlavorType.BUPOS.getDescription(), "buposPlay") || Objects.equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription(), "buposPlay")) {
            if (languageTag.equals("tr")) {
                url = "https://helpdesk-b.example/tr/?s=yazıcı";
            } else {
                url = "https://helpdesk-b.example/?s=printer&lang=" + languageTag;
            }
        } else {
            if (languageTag.equals("tr")) {
                url = "https://helpdesk-a.example/tr/?s=yazıcı";
            } else {
                url = "https://helpdesk-a.example/?s=printer&lang=" + languageTag;
            }
        }
        Intent housekeepersIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(housekeepersIntent);
        } catch (ActivityNotFoundException e) {
            log.error(e.getMessage());
        }
    }

    /**
     * Shows the same no-device alert that showPlugUSBDeviceKitchen ends with, without registering
     * a receiver.
     */
    private void showNoUSBDevice() {
        GuiUtil.showAlert(getActivity(), getString(R.string.nousbdevice));
    }

    /**
     * Waits for a kitchen printer to be plugged in. It drops any cash receiver, clears the saved
     * kitchen device, and registers a new kitchen receiver on the application context for the
     * permission action and attach/detach. The alert then asks the user to connect the printer.
     */
    private void showPlugUSBDeviceKitchen() {
        try {
            if (mUsbCashReceiver != null) {
                AppData.mainApplication.unregisterReceiver(mUsbCashReceiver);
                mUsbCashReceiver = null;
            }
        } catch (Exception e) {
            log.error("CashUserSettingsFrament -> showPlugUSBDeviceKitchen -> ", e);
        }
        IntentFilter mUsbFilterCash = new IntentFilter("com.android.example.USB_PERMISSION");
        mUsbKitchenReceiver = new UsbRecieverKitchen();
        mUsbFilterCash.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        mUsbFilterCash.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        mUsbKitchenReceiver.removeFromSharedPreferences(getActivity());
        // From API 34, a context-registered receiver for non-system broadcasts needs an explicit
        // export flag; the custom permission action is such a broadcast.
        if (Build.VERSION.SDK_INT > 33) {
            AppData.mainApplication.registerReceiver(mUsbKitchenReceiver, mUsbFilterCash, Context.RECEIVER_EXPORTED);
        } else {
            AppData.mainApplication.registerReceiver(mUsbKitchenReceiver, mUsbFilterCash);
        }
        GuiUtil.showAlert(getActivity(), getString(R.string.nousbdevice));
    }

    /**
     * Edits when table orders are printed; key 1 reads the cash flags and any other key reads the
     * kitchen flags. Rights the user lacks grey out a checkbox: print-on-order is forced checked,
     * and the other two are forced unchecked. The forced states only change the display, because
     * the temporary values that are saved still hold the AppData values.
     */
    private void showTableOrderPrintsDialog(int printerKey, Preference preference) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        @SuppressLint("InflateParams")
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_tableprintsettings, null);
        dialogBuilder.setView(dialogView);

        Button buttonConfirm = dialogView.findViewById(R.id.confirm_button);
        Button buttonClose = dialogView.findViewById(R.id.cancel_button);
        CheckBox cbxPrintWhenOrder = dialogView.findViewById(R.id.cbxPrintWhenOrder);
        CheckBox cbxPrintWhenRequest = dialogView.findViewById(R.id.cbxPrintWhenRequest);
        CheckBox cbxPrintWhenPayment = dialogView.findViewById(R.id.cbxPrintWhenPayment);

        buttonConfirm.setText(LoginActivity.getStringResources().getString(R.string.ok));
        buttonClose.setText(LoginActivity.getStringResources().getString(R.string.cancel));

        // Mutable holders captured by the click lambdas; each checkbox click copies its new state
        // in, and the confirm button reads them.
        AtomicBoolean printWhenOrderTemp = new AtomicBoolean();
        AtomicBoolean printWhenRequestedTemp = new AtomicBoolean();
        AtomicBoolean printWhenPaymentTemp = new AtomicBoolean();
        if (printerKey == 1) {
            printWhenOrderTemp.set(AppData.isPrintEnableWhenOrderCash);
            printWhenRequestedTemp.set(AppData.isPrintEnableWhenRequestedCash);
            printWhenPaymentTemp.set(AppData.isPrintEnableWhenPaymentCash);
            cbxPrintWhenOrder.setChecked(AppData.isPrintEnableWhenOrderCash);
            cbxPrintWhenRequest.setChecked(AppData.isPrintEnableWhenRequestedCash);
            cbxPrintWhenPayment.setChecked(AppData.isPrintEnableWhenPaymentCash);
        } else {
            printWhenOrderTemp.set(AppData.isPrintEnableWhenOrderKitchen);
            printWhenRequestedTemp.set(AppData.isPrintEnableWhenRequestedKitchen);
            printWhenPaymentTemp.set(AppData.isPrintEnableWhenPaymentKitchen);
            cbxPrintWhenOrder.setChecked(AppData.isPrintEnableWhenOrderKitchen);
            cbxPrintWhenRequest.setChecked(AppData.isPrintEnableWhenRequestedKitchen);
            cbxPrintWhenPayment.setChecked(AppData.isPrintEnableWhenPaymentKitchen);
        }

        if (!userService.isUserAuthorized(Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.getCode(), AppData.user.getId())) {
            cbxPrintWhenOrder.setEnabled(false);
            cbxPrintWhenOrder.setButtonTintList(ColorStateList.valueOf(LoginActivity.getStringResources().getColor(R.color.reposGray)));
            cbxPrintWhenOrder.setTextColor(LoginActivity.getStringResources().getColor(R.color.reposGray));
            cbxPrintWhenOrder.setText(cbxPrintWhenOrder.getText().toString() + "\n(" + LoginActivity.getStringResources().getString(R.string.no_auth) + ")");
            cbxPrintWhenOrder.setChecked(true);
        }
        if (!userService.isUserAuthorized(Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.getCode(), AppData.user.getId())) {
            cbxPrintWhenRequest.setEnabled(false);
            cbxPrintWhenRequest.setButtonTintList(ColorStateList.valueOf(LoginActivity.getStringResources().getColor(R.color.reposGray)));
            cbxPrintWhenRequest.setTextColor(LoginActivity.getStringResources().getColor(R.color.reposGray));
            cbxPrintWhenRequest.setText(cbxPrintWhenRequest.getText().toString() + "\n(" + LoginActivity.getStringResources().getString(R.string.no_auth) + ")");
            cbxPrintWhenRequest.setChecked(false);
        }
        if (!userService.isUserAuthorized(Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.getCode(), AppData.user.getId())) {
            cbxPrintWhenPayment.setEnabled(false);
            cbxPrintWhenPayment.setButtonTintList(ColorStateList.valueOf(LoginActivity.getStringResources().getColor(R.color.reposGray)));
            cbxPrintWhenPayment.setTextColor(LoginActivity.getStringResources().getColor(R.color.reposGray));
            cbxPrintWhenPayment.setText(cbxPrintWhenPayment.getText().toString() + "\n(" + LoginActivity.getStringResources().getString(R.string.no_auth) + ")");
            cbxPrintWhenPayment.setChecked(false);
        }

        cbxPrintWhenOrder.setOnClickListener(v -> onOrderCheckChanged(printWhenOrderTemp, cbxPrintWhenOrder, v));
        cbxPrintWhenRequest.setOnClickListener(v -> onRequestCheckChanged(printWhenRequestedTemp, cbxPrintWhenRequest, v));
        cbxPrintWhenPayment.setOnClickListener(v -> onPaymentCheckChanged(printWhenPaymentTemp, cbxPrintWhenPayment, v));

        AlertDialog dialog = dialogBuilder.create();
        buttonConfirm.setOnClickListener(v -> onTableOrderPrintsConfirmed(printerKey, printWhenOrderTemp, printWhenRequestedTemp, printWhenPaymentTemp, dialog, v));
        buttonClose.setOnClickListener(v -> onTableOrderPrintsCloseClicked(dialog, v));
        dialog.show();
    }

    private static void onPaymentCheckChanged(AtomicBoolean isPrintEnableWhenPaymentKitchenTemp, CheckBox cbxPrintWhenPayment, View v) {
        isPrintEnableWhenPaymentKitchenTemp.set(cbxPrintWhenPayment.isChecked());
    }

    private static void onRequestCheckChanged(AtomicBoolean isPrintEnableWhenRequestedKitchenTemp, CheckBox cbxPrintWhenRequest, View v) {
        isPrintEnableWhenRequestedKitchenTemp.set(cbxPrintWhenRequest.isChecked());
    }

    private static void onOrderCheckChanged(AtomicBoolean isPrintEnableWhenOrderKitchenTemp, CheckBox cbxPrintWhenOrder, View v) {
        isPrintEnableWhenOrderKitchenTemp.set(cbxPrintWhenOrder.isChecked());
    }

    /**
     * Saves only for key 2: the three kitchen flags go to AppData and SETTINGS. It then rebuilds
     * the waiter screen's kitchen print list with an entry for each enabled flag the user is
     * authorised for. For key 1 it only closes the dialog.
     */
    private void onTableOrderPrintsConfirmed(int printerKey, AtomicBoolean temp1, AtomicBoolean temp2, AtomicBoolean temp3, AlertDialog dialog, View v) {
        if (printerKey == 2) {
            AppData.isPrintEnableWhenOrderKitchen = temp1.get();
            AppData.isPrintEnableWhenRequestedKitchen = temp2.get();
            AppData.isPrintEnableWhenPaymentKitchen = temp3.get();
            storeConfigParameterPaymenTypesToDB("PRINT_WHEN_ORDER_KITCHEN", AppData.isPrintEnableWhenOrderKitchen);
            storeConfigParameterPaymenTypesToDB("PRINT_WHEN_REQUESETED_KITCHEN", AppData.isPrintEnableWhenRequestedKitchen);
            storeConfigParameterPaymenTypesToDB("PRINT_WHEN_PAYMENT_KITCHEN", AppData.isPrintEnableWhenPaymentKitchen);
            log.info("isPrintEnableWhenOrderKitchen -> " + AppData.isPrintEnableWhenOrderKitchen);
            log.info("isPrintEnableWhenRequestedKitchen -> " + AppData.isPrintEnableWhenRequestedKitchen);
            log.info("isPrintEnableWhenPaymentKitchen -> " + AppData.isPrintEnableWhenPaymentKitchen);
            // The static list is cleared first so it holds only the entries added below; an error
            // while adding is logged and leaves it partly filled.
            WaiterSettingsFragment.currentEntriesprintkitchen.clear();
            try {
                if (AppData.isPrintEnableWhenOrderKitchen) {
                    boolean isAuthorized = userService.isUserAuthorized(Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.getCode(), AppData.user.getId());
                    if (isAuthorized) {
                        WaiterSettingsFragment.currentEntriesprintkitchen.add(LoginActivity.getStringResources().getString(R.string.print_types_selection1));
                    }
                }
                if (AppData.isPrintEnableWhenRequestedKitchen) {
                    boolean isAuthorized = userService.isUserAuthorized(Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.getCode(), AppData.user.getId());
                    if (isAuthorized) {
                        WaiterSettingsFragment.currentEntriesprintkitchen.add(LoginActivity.getStringResources().getString(R.string.print_types_selection2));
                    }
                }
                if (AppData.isPrintEnableWhenPaymentKitchen) {
                    boolean isAuthorized = userService.isUserAuthorized(Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.getCode(), AppData.user.getId());
                    if (isAuthorized) {
                        WaiterSettingsFragment.currentEntriesprintkitchen.add(LoginActivity.getStringResources().getString(R.string.print_types_selection3));
                    }
                }
            } catch (Throwable e) {
                logger.recordException("showPrintTableDialog", Util.getErrorMsg(e), e);
            }

        }
        dialog.dismiss();
    }

    private static void onTableOrderPrintsCloseClicked(AlertDialog dialog, View v) {

        dialog.dismiss();
    }

    /**
     * Handles the network printer connection status for key 2 only: connected enables the options
     * and shows the connected text, and disconnected greys them out.
     */
    @Override
    public void onUserDataChanged(boolean status, int printerKey) {
        if (printerKey == 2) {
            ListPreference printerSelection = (ListPreference) findPreference("printerSelectionKitchen");
            if (status) {

                updatePreferenceStates(true);
                printerSelection.setSummary(LoginActivity.getStringResources().getString(R.string.Ethernet_Printer_Connected));
            } else {
                updatePreferenceStates(false);
                printerSelection.setSummary(LoginActivity.getStringResources().getString(R.string.Ethernet_Printer_NotConnected));
            }
        }
    }

    /**
     * Missing preferences are skipped, so the same layout update works on screens that leave out
     * some of them.
     */
    private void setPreferenceLayout(Preference preference, int layoutResource, boolean enabled) {
        if (preference != null) {
            preference.setEnabled(enabled);
            preference.setLayoutResource(layoutResource);
        }
    }

    /**
     * Sets the enabled state and layout of twelve option preferences, using four layout families:
     * normal, big, switch and bottom item. All of them share one disabled layout except the
     * switches, which have their own.
     */
    public final void updatePreferenceStates(boolean isEnabled) {
        int enabledLayout = isEnabled ? R.layout.preference_normal : R.layout.preference_disabled;
        int enabledSwitchLayout = isEnabled ? R.layout.preference_switch_big : R.layout.preference_switch_disable;
        int enabledBigLayout = isEnabled ? R.layout.preference_normal_big : R.layout.preference_disabled;
        int enableBottomLayout = isEnabled ? R.layout.preference_normal_bottom_item : R.layout.preference_disabled;
        setPreferenceLayout((ListPreference) findPreference("printLengthKitchen"), enabledLayout, isEnabled);
        setPreferenceLayout(findPreference("changeKitchenPrinterCharCode"), enabledBigLayout, isEnabled);
        setPreferenceLayout((CheckBoxPreference) findPreference("switch_language_kitchen"), enabledSwitchLayout, isEnabled);
        setPreferenceLayout((ListPreference) findPreference("printfontsizekitchen"), enabledBigLayout, isEnabled);
        setPreferenceLayout((CheckBoxPreference) findPreference("switch_PrinterSingleLine"), enabledSwitchLayout, isEnabled);
        setPreferenceLayout(findPreference("testPrintKitchen"), enableBottomLayout, isEnabled);
        setPreferenceLayout((ListPreference) findPreference("orderNumberTypeSelection"), enabledLayout, isEnabled);
        setPreferenceLayout((CheckBoxPreference) findPreference("switch_PrintBusinessInfoKitchen"), enabledSwitchLayout, isEnabled);
        setPreferenceLayout((CheckBoxPreference) findPreference("switch_PrintNoteKitchen"), enabledSwitchLayout, isEnabled);
        setPreferenceLayout((CheckBoxPreference) findPreference("switch_double_print_kitchen"), enabledSwitchLayout, isEnabled);
        setPreferenceLayout((CheckBoxPreference) findPreference("switch_double_print_kitchen_wait"), enabledSwitchLayout, isEnabled);
        setPreferenceLayout((CheckBoxPreference) findPreference("switch_printer_cut_option_kitchen"), enabledSwitchLayout, isEnabled);
    }



    /**
     * Handles the Bluetooth device-list result and the Bluetooth-enable result. Other request
     * codes, including 4 from the Ethernet screen, have no case and are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    Bundle bundle = data.getExtras();
                    // The picker returns the chosen address and echoes the printerKey it was
                    // opened with; both branches below set the kitchen device and socket.
                    String address = bundle.getString("DeviceAddress");
                    int printerKey = bundle.getInt("printerKey");

                    if (printerKey == 1) {
                        // Get the BLuetoothDevice object
                        log.info("Coming incoming address " + address);
                        try {
                            // An address the adapter rejects throws here. The catch then resets
                            // the kitchen printer to none and sends message 1, and because the
                            // device is now null no connect thread starts.
                            AppData.mBluetoothDeviceKitchen = AppData.mBluetoothAdapter.getRemoteDevice(address);
                            AppData.bluetoothprinterdiviceaddressKitchen = address;
                            insertOrUpdate("CONFIG_PARAM_PRINTER_BLUETOOTH_ADD_KITCHEN", address);
                        } catch (Throwable e) {
                            log.info("CouldNotConnectToSocket", e);
                            AppData.mBluetoothDeviceKitchen = null;
                            closeSocket(AppData.mBluetoothSocketKitchen);
                            AppData.bluetoothprinterdiviceaddressKitchen = "";
                            AppData.bluetoothprinterdiviceNameKitchen = "";
                            AppData.printerTypeKitchen = "NO Printer_Kitchen";
                            try {
                                insertOrUpdate("PRINTER_TYPE_KITCHEN", "NO Printer_Kitchen");
                            } catch (Throwable e1) {
                                logger.recordException("onActivityResult", Util.getErrorMsg(e1), e1);
                            }
                            mHandler.sendEmptyMessage(1);
                        }
                        if (AppData.mBluetoothDeviceKitchen != null) {

                            // Not cancellable by the user; the blocking socket connect runs on a
                            // new thread so the UI thread stays free.
                            mBluetoothConnectProgressDialog = ProgressDialog.show(getActivity(), LoginActivity.getStringResources().getString(R.string.connecting),
                                    AppData.mBluetoothDeviceKitchen.getName() + " : " + AppData.mBluetoothDeviceKitchen.getAddress(), true, false);
                            Thread connectThread = new Thread(() -> {
                                connectBluetoothKitchenDevice();
                            });
                            connectThread.start();


                        }

                    } else {
                        log.info("Coming incoming address " + address);
                        try {
                            AppData.mBluetoothDeviceKitchen = AppData.mBluetoothAdapter.getRemoteDevice(address);
                            AppData.bluetoothprinterdiviceaddressKitchen = address;
                            insertOrUpdate("CONFIG_PARAM_PRINTER_BLUETOOTH_ADD_KITCHEN", address);
                        } catch (Throwable e) {
                            log.info("CouldNotConnectToSocket", e);
                            AppData.mBluetoothDeviceKitchen = null;
                            closeSocket(AppData.mBluetoothSocketKitchen);
                            AppData.bluetoothprinterdiviceaddressKitchen = "";
                            AppData.bluetoothprinterdiviceNameKitchen = "";
                            AppData.printerTypeKitchen = "NO Printer_Kitchen";
                            try {
                                insertOrUpdate("PRINTER_TYPE_KITCHEN", "NO Printer_Kitchen");
                            } catch (Throwable e1) {
                                logger.recordException("onActivityResult", Util.getErrorMsg(e1), e1);
                            }
                            mHandler.sendEmptyMessage(1);
                        }
                        if (AppData.mBluetoothDeviceKitchen != null) {

                            mBluetoothConnectProgressDialog = ProgressDialog.show(getActivity(), LoginActivity.getStringResources().getString(R.string.connecting),
                                    AppData.mBluetoothDeviceKitchen.getName() + " : " + AppData.mBluetoothDeviceKitchen.getAddress(), true, false);
                            Thread connectThread = new Thread(() -> {
                                connectBluetoothKitchenDeviceRetry();
                            });
                            connectThread.start();


                        }

                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so open the device list
                    ListPairedDevices();
                    Intent connectIntent = new Intent(getActivity(), DeviceListActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes on the key saved before Bluetooth was enabled; the literal request
                    // code 1 equals REQUEST_CONNECT_DEVICE, so the result comes back to the case
                    // above.
                    bundle.putInt("printerKey", AppData.selectedPrinter);
                    connectIntent.putExtras(bundle);
                    startActivityForResult(connectIntent, 1);
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Toast.makeText(getActivity(), R.string.needblueper, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Null-safe close; a failed close is only logged, so callers continue with their reset.
     */
    private void closeSocket(BluetoothSocket socket) {

        try {
            if (socket != null) {
                socket.close();
                log.info("SocketClosed");
            }
        } catch (IOException e) {
            log.info("CouldNotCloseSocket");
        }
    }

    /**
     * Runtime permissions needed for Bluetooth on Android 12 and later, checked one by one in
     * onPrinterTypeChanged.
     */
    static final String[] PERMISSIONS_BLUETOOTH_12 = {
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    /**
     * The button of the no-network warning: it closes the warning and still opens the network
     * printer screen for the kitchen key.
     */
    private void onEthernetDialogConfirmed(AlertDialog dialog, View v) {
        dialog.dismiss();
        ConnectType = "WiFi";

        Intent connectIntent = new Intent(getActivity(),
                Activity_Ethernet.class);
        Bundle bundle = new Bundle();
        bundle.putInt("printerKey", 2);
        bundle.putString("PN", PrinterName);
        connectIntent.putExtras(bundle);
        startActivityForResult(connectIntent, 4);
    }

    /**
     * Runs on the worker thread started in onActivityResult. It opens an insecure RFCOMM socket
     * with the app's UUID, cancels discovery first because discovery slows connecting, and
     * connects. Message 0 is sent before the device name is stored. An IOException resets the
     * kitchen printer to none and sends message 1; other exceptions are not caught.
     */
    private void connectBluetoothKitchenDevice() {
        try {
            AppData.mBluetoothDeviceKitchen.getUuids();
            UUID uuid = Util.getUUID();
            AppData.mBluetoothSocketKitchen = AppData.mBluetoothDeviceKitchen.createInsecureRfcommSocketToServiceRecord(uuid);
            AppData.mBluetoothAdapter.cancelDiscovery();
            AppData.mBluetoothSocketKitchen.connect();
            mHandler.sendEmptyMessage(0);
            AppData.bluetoothprinterdiviceNameKitchen = AppData.mBluetoothDeviceKitchen.getName();
            insertOrUpdate("CONFIG_PARAM_PRINTER_BLUETOOTH_NAME_KITCHEN", AppData.bluetoothprinterdiviceNameKitchen);
        } catch (IOException e) {
            log.info("CouldNotConnectToSocket", e);
            closeSocket(AppData.mBluetoothSocketKitchen);
            AppData.bluetoothprinterdiviceaddressKitchen = "";
            AppData.bluetoothprinterdiviceNameKitchen = "";
            AppData.printerTypeKitchen = "NO Printer_Kitchen";
            try {
                insertOrUpdate("PRINTER_TYPE_KITCHEN", "NO Printer_Kitchen");
            } catch (Throwable e1) {
                logger.recordException("onActivityResult", Util.getErrorMsg(e1), e1);
            }
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Has the same steps and messages as connectBluetoothKitchenDevice; onActivityResult runs it
     * when printerKey is not 1.
     */
    private void connectBluetoothKitchenDeviceRetry() {
        try {
            AppData.mBluetoothDeviceKitchen.getUuids();
            UUID uuid = Util.getUUID();
            AppData.mBluetoothSocketKitchen = AppData.mBluetoothDeviceKitchen.createInsecureRfcommSocketToServiceRecord(uuid);
            AppData.mBluetoothAdapter.cancelDiscovery();
            AppData.mBluetoothSocketKitchen.connect();
            mHandler.sendEmptyMessage(0);
            AppData.bluetoothprinterdiviceNameKitchen = AppData.mBluetoothDeviceKitchen.getName();
            insertOrUpdate("CONFIG_PARAM_PRINTER_BLUETOOTH_NAME_KITCHEN", AppData.bluetoothprinterdiviceNameKitchen);
        } catch (IOException e) {
            log.info("CouldNotConnectToSocket", e);
            closeSocket(AppData.mBluetoothSocketKitchen);
            AppData.bluetoothprinterdiviceaddressKitchen = "";
            AppData.bluetoothprinterdiviceNameKitchen = "";
            AppData.printerTypeKitchen = "NO Printer_Kitchen";
            try {
                insertOrUpdate("PRINTER_TYPE_KITCHEN", "NO Printer_Kitchen");
            } catch (Throwable e1) {
                logger.recordException("onActivityResult", Util.getErrorMsg(e1), e1);
            }
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Sums the ORDERS and ARCHIVE_ORDERS row counts; for example, 30 open and 25 archived give 55.
     * Errors are logged and rethrown, and callers do not catch them.
     */
    private long getOrderCount() {
        AppData.dbHelper.getWritableDatabase();
        long orderCount = 0;
        try {
            orderCount = DatabaseUtils.queryNumEntries(AppData.dbHelper.getWritableDatabase(), "ORDERS");
            orderCount += DatabaseUtils.queryNumEntries(AppData.dbHelper.getWritableDatabase(), "ARCHIVE_ORDERS");
        } catch (Throwable e) {
            log.error("db error. getOrderCount: ", e);
            throw e;
        }
        return orderCount;
    }

    /**
     * Copies the list into a String[] with the same order and length; an empty list gives an empty
     * array.
     */
    public static String[] getStringArray(ArrayList<String> stringList) {
        Object[] objectList = stringList.toArray();
        String[] stringArray = Arrays.copyOf(objectList, objectList.length, String[].class);
        return stringArray;
    }

    /**
     * Entries and values come from the same array, so each matching value is returned as itself,
     * in array order. Example: values ["b", "a"] against array ["a", "b", "c"] give ["a", "b"]; a
     * value repeated in the input appears twice.
     */
    private List<String> getSummaryListFromValueListPrint(List<String> values) {
        String[] entries = getResources().getStringArray(R.array.print_types_selection);
        String[] entryValues = getResources().getStringArray(R.array.print_types_selection);
        ArrayList<String> summaries = new ArrayList<>();
        for (int i = 0; i < entryValues.length; i++) {
            for (String value : values) {
                if (entryValues[i].equals(value)) {
                    summaries.add(entries[i]);
                }
            }
        }
        return summaries;
    }

    /**
     * Opens the network printer screen straight away when a network is active. Otherwise it shows
     * a warning whose only button opens the same screen, so the user can still continue.
     */
    private void showEthernetDialog() {
        if (isNetworkActive()) {

            ConnectType = "WiFi";

            Intent connectIntent = new Intent(getActivity(),
                    Activity_Ethernet.class);
            Bundle bundle = new Bundle();
            bundle.putInt("printerKey", 2);
            bundle.putString("PN", "");

            connectIntent.putExtras(bundle);
            startActivityForResult(connectIntent, 4);

        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(requireContext());
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme);
            @SuppressLint("InflateParams")
            View dialogView = layoutInflater.inflate(R.layout.dialog_1button, null);
            dialogBuilder.setView(dialogView);

            TextView textViewMessage = dialogView.findViewById(R.id.txtMessage);
            Button buttonClose = dialogView.findViewById(R.id.confirm_button);

            buttonClose.setText(LoginActivity.getStringResources().getString(R.string.ok));
            textViewMessage.setText(getString(R.string.EthernetPrinter_Alert10));

            AlertDialog dialog = dialogBuilder.create();
            dialog.setCancelable(false);
            buttonClose.setOnClickListener(v -> onEthernetDialogConfirmed(dialog, v));
            dialog.show();
        }
    }


    private Boolean isNetworkActive() {
        Context c = MainApplication.appContext;
        // Checks against the application context, so the result does not depend on this fragment
        // being attached.
        return Util.isNetworkActive(MainApplication.get().getApplicationContext());
    }

    /**
     * Lets the user edit the kitchen code page, prefilled with the current value; confirm stores
     * it and cancel only closes the dialog.
     */
    private void updateKitchenPrinterCharCode() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        LayoutInflater layoutInflater = LayoutInflater.from(MainApplication.appContext);
        @SuppressLint("InflateParams")
        View dialogView = layoutInflater.inflate(R.layout.dialog_printer_char_code, null);
        dialogBuilder.setView(dialogView);

        TextView textViewHeader = dialogView.findViewById(R.id.tvChangeCharCode);
        EditText editTextKitchenCharCode = dialogView.findViewById(R.id.etPrinterCharCode);
        Button buttonConfirm = dialogView.findViewById(R.id.btnConfirm);
        Button buttonClose = dialogView.findViewById(R.id.btnCancel);

        textViewHeader.setText(LoginActivity.getStringResources().getString(R.string.char_code_for_kitchen_printer));
        editTextKitchenCharCode.setText(AppData.EthPrinterCodePageKitchen);
        buttonConfirm.setText(LoginActivity.getStringResources().getString(R.string.ok));
        buttonClose.setText(LoginActivity.getStringResources().getString(R.string.cancel));

        AlertDialog dialog = dialogBuilder.create();
        buttonConfirm.setOnClickListener(v -> onCharCodeConfirmed(editTextKitchenCharCode, dialog, v));
        buttonClose.setOnClickListener(v -> onCharCodeCloseClicked(dialog, v));
        dialog.show();
    }

    /**
     * Stores a flag as "true"/"false" and swallows any error after logging it, so one failed key
     * does not stop the next.
     */
    private void storeConfigParameterPaymenTypesToDB(String key, boolean value) {
        try {
            insertOrUpdate(key, value ? "true" : "false");
            log.info("Param set to DB (" + value + ")");
        } catch (Throwable e) {
            log.error("storeConfigParameterToDB error. ", e);
        }
    }

    /**
     * Replaces a SETTINGS row by deleting every row with this name and inserting one new row, in
     * one transaction. On failure the transaction ends without success, so the old row stays, and
     * the error is rethrown to the caller.
     */
    public void insertOrUpdate(String name, String value) {
        SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
        String[] args = {name, value};
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM SETTINGS WHERE NAME = ?", new String[]{name});
            db.execSQL("INSERT INTO SETTINGS (NAME, VALUE) VALUES (?, ?)", args);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            log.error("db error. insertOrUpdate: ", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Decides whether a printer selection is recent enough; a null time always fails. Normal users
     * are measured in whole days with a limit of 3, and dev users in whole minutes with a limit of
     * 5. Example: 3 days 23 hours counts as 3 and passes, while 4 days fails. A time in the future
     * gives a negative difference and passes.
     */
    private boolean checkTimeDiff(Date time) {
        if (time != null) {
            Date currentTime = new Date(System.currentTimeMillis());
            long crossedTime = currentTime.getTime() - time.getTime();

            // test environment
            boolean devUser = AppData.isDevUser;

            long criticalLimit = devUser ? TimeUnit.MILLISECONDS.toMinutes(crossedTime) : TimeUnit.MILLISECONDS.toDays(crossedTime);
            long limit = devUser ? 5 : 3;

            if (criticalLimit > limit) {
                return false;
            }
            return true;
        }
        return false;
    }
}
