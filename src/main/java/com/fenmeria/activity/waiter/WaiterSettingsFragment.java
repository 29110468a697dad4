/*
 * Builds the waiter settings screen and ties each preference to shared static state in AppData,
 * saving changes to the "settings" SharedPreferences file, to the SETTINGS table through
 * insertOrUpdate, or through SettingsService. Bluetooth printer setup runs through
 * onActivityResult. Request 2 opens DeviceListActivity, and its pick comes back as request 1,
 * which saves the address and connects an RFCOMM socket on a background thread. USB printer setup
 * starts in onDataChangedForUsbPlug, which this fragment receives after onCreate registers it as a
 * PrinterPlugObserver. That method either registers a receiver to wait for a device or shows a
 * picker that saves the chosen device and starts USBPrinter. The scale checkbox lists attached USB
 * devices and hands the chosen one to scaleHelper.
 */
package com.fenmeria.activity.waiter;

import static com.fenmeria.activity.LoginActivity.getStringResources;
import static com.fenmeria.model.AppData.bluetoothprinterdiviceNameCash;
import static com.fenmeria.model.AppData.bluetoothprinterdiviceNameKitchen;
import static com.fenmeria.model.AppData.bluetoothprinterdiviceaddressCash;
import static com.fenmeria.model.AppData.bluetoothprinterdiviceaddressKitchen;
import static com.fenmeria.model.AppData.dbHelper;
import static com.fenmeria.model.AppData.isImmerseModeEnable;
import static com.fenmeria.model.AppData.isPrintEnableWhenOrderCash;
import static com.fenmeria.model.AppData.isPrintEnableWhenOrderKitchen;
import static com.fenmeria.model.AppData.isPrintEnableWhenPaymentCash;
import static com.fenmeria.model.AppData.isPrintEnableWhenPaymentKitchen;
import static com.fenmeria.model.AppData.isPrintEnableWhenRequestedCash;
import static com.fenmeria.model.AppData.isPrintEnableWhenRequestedKitchen;
import static com.fenmeria.model.AppData.isScaleEnabled;
import static com.fenmeria.model.AppData.isScaleFirstInit;
import static com.fenmeria.model.AppData.mBluetoothAdapter;
import static com.fenmeria.model.AppData.mBluetoothDeviceCash;
import static com.fenmeria.model.AppData.mBluetoothDeviceKitchen;
import static com.fenmeria.model.AppData.mBluetoothSocketCash;
import static com.fenmeria.model.AppData.mBluetoothSocketKitchen;
import static com.fenmeria.model.AppData.mainApplication;
import static com.fenmeria.model.AppData.notificationWithDetail;
import static com.fenmeria.model.AppData.notificationWithSound;
import static com.fenmeria.model.AppData.notificationWithVibration;
import static com.fenmeria.model.AppData.orderSummarySelectionVal;
import static com.fenmeria.model.AppData.printerTypeCash;
import static com.fenmeria.model.AppData.printerTypeKitchen;
import static com.fenmeria.model.AppData.scaleHelper;
import static com.fenmeria.model.AppData.selectedPrinter;
import static com.fenmeria.model.AppData.usbCashProductId;
import static com.fenmeria.model.AppData.usbCashVendorId;
import static com.fenmeria.model.AppData.usbKitchenProductId;
import static com.fenmeria.model.AppData.usbKitchenVendorId;
import static com.fenmeria.model.AppData.usbPrinterCash;
import static com.fenmeria.model.AppData.usbPrinterKitchen;
import static com.fenmeria.model.AppData.usbScale;
import static com.fenmeria.model.AppData.usbScaleProductId;
import static com.fenmeria.model.AppData.usbScaleVendorId;
import static com.fenmeria.model.AppData.useDefaultAndroidKeyboard;
import static com.fenmeria.util.Util.getErrorMsg;
import static java.util.Objects.requireNonNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.bupos.R;
import com.fenmeria.activity.WaiterUserActivity;
import com.fenmeria.activity.UserActivityHandler;
import com.fenmeria.activity.general.TableRezervationFragment$$ExternalSyntheticLambda3;
import com.fenmeria.activity.settings.CashPrinterPreferencesChildFragment;
import com.fenmeria.activity.settings.KitchenPrinterPreferencesChildFragment;
import com.fenmeria.cashObserver.PrinterPlugObserver;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.UserService;
import com.fenmeria.util.IOnBackPressed;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;
import com.fenmeria.util.printer.DeviceListActivity;
import com.fenmeria.util.printer.USBPrinter;
import com.fenmeria.util.printer.UsbReceiverCash;
import com.fenmeria.util.printer.UsbRecieverKitchen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves its host as the back-press handler and the USB plug observer. Right after onCreate, this
 * instance is the only entry in AppData.mPrinterPlugObserver, so plug events for either printer
 * role come back to onDataChangedForUsbPlug.
 */
public class WaiterSettingsFragment extends PreferenceFragmentCompat implements IOnBackPressed, PrinterPlugObserver {
    public final static Logger log = LoggerFactory.getLogger(WaiterSettingsFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(WaiterSettingsFragment.class);
    /**
     * Runtime Bluetooth permissions. onRequestPermissionsResult checks them again when the request
     * code is 126.
     */
    public static final String[] PERMISSIONS_BLUETOOTH_12 = {"android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT"};
    /**
     * Opened in onCreate from the "settings" file. The full-screen and keyboard listeners write
     * their flags here, and the auto-opener and orientation checkboxes read their start state from
     * it.
     */
    public SharedPreferences settings;
    /**
     * Fetched again from the activity's USB_SERVICE each time a device list is built or a device
     * is picked, so it can be null until one of those paths runs.
     */
    public UsbManager mUsbManager;
    /**
     * Shown indeterminate and not cancelable, just before a Bluetooth connect thread starts, with
     * the device name and address as its message.
     */
    public ProgressDialog mBluetoothConnectProgressDialog;
    /**
     * Bound in onCreate to the checkbox with key "switch_scale". The code casts it, so the XML
     * must declare it as a CheckBoxPreference.
     */
    public Preference switch_scale;
    /**
     * Taken from the Dagger component in onCreate. Both services are null before onCreate runs.
     */
    public SettingsService settingsService;
    public UserService userService;

    /**
     * Static, so every instance of this fragment shares them. onCreate clears and refills both
     * print lists with the labels of the print moments that are enabled and authorized: one list
     * for the cash printer, one for the kitchen printer.
     */
    public static final ArrayList currentEntriesprint = new ArrayList();
    public static final ArrayList currentEntriesprintkitchen = new ArrayList();
    /**
     * Holds the localized notification labels that are selected now. The notification listener and
     * onCreate rebuild it from scratch each time.
     */
    public static final ArrayList currentEntriesNotificationTypeSettings = new ArrayList();

    /**
     * Found in onCreate by the key "notification_type_settings". Its summary and values are kept
     * in step with the three notification flags.
     */
    public MultiSelectListPreference multiSelectListPreferenceNotificationTypeSettings;
    /**
     * Each receiver is non-null only while it is registered with mainApplication. Every path that
     * unregisters one also sets it to null, so nothing is unregistered twice.
     */
    public UsbReceiverCash mUsbCashReceiver;
    public UsbRecieverKitchen mUsbKitchenReceiver;
    /**
     * The Bluetooth connect threads send empty message 0 to it after a socket connects and empty
     * message 1 after a connect fails.
     */
    public final UserActivityHandler mHandler = new UserActivityHandler(this, 16);

    /**
     * Accepts null. An IOException from close is logged and swallowed, so the failure paths in
     * onActivityResult can go on to reset the printer state.
     */
    public static void closeSocket(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
                log.info("SocketClosed");
            } catch (IOException e) {
                log.info("CouldNotCloseSocket");
            }
        }
    }

    /**
     * Resolves the last user in two steps: getLastUserName reads the name from SETTINGS, then the
     * USER row with that USER_NAME is loaded. Returns null if no name is stored or no row matches.
     * Any error is logged and rethrown, and the cursor is closed in every case.
     */
    public static User getLastUser(){
        log.info("WaiterRegisterSettingsFragment-> getLastUser");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            String userLastName = getLastUserName();

            if (userLastName == null) {
                return null;
            }
            cursor = db.rawQuery("SELECT ID, ROLE, PASSWORD, ENABLED ,PHONE ,COUNTRY_CODE,MAIL FROM USER WHERE USER_NAME=?",
                    new String[]{userLastName});

            // Only the first matching row is used. Further rows with the same USER_NAME are
            // ignored.
            if (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("ID"));
                String password = cursor.getString(cursor.getColumnIndex("PASSWORD"));
                int role = cursor.getInt(cursor.getColumnIndex("ROLE"));
                int enabled = cursor.getInt(cursor.getColumnIndex("ENABLED"));
                String phone = cursor.getString(cursor.getColumnIndex("PHONE"));
                String countryCode = cursor.getString(cursor.getColumnIndex("COUNTRY_CODE"));
                String mail = cursor.getString(cursor.getColumnIndex("MAIL"));

                // The user name comes from the SETTINGS lookup, not from the USER row. The query
                // does not select that column.
                return new User(id, userLastName, password, role, enabled,phone,countryCode,mail);
            }
            return null;

        } catch (Throwable e) {
            log.error("db error. getUser: " + getErrorMsg(e));
            // The error is rethrown after logging, so callers must handle it. onCreate catches it
            // and carries on.
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads VALUE for NAME "LAST_USERNAME" from SETTINGS and returns the first row's value, or
     * null if there is no row. Try-with-resources closes the cursor even when the method returns
     * early or rethrows.
     */
    public static String getLastUserName(){
        log.info("WaiterRegisterSettingsFragment-> getLastUserName");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT VALUE FROM SETTINGS WHERE NAME=?",
                new String[]{"LAST_USERNAME"})) {

                if (cursor.moveToNext()) {
                    return cursor.getString(cursor.getColumnIndex("VALUE"));
                }
                return null;
        } catch (Throwable e) {
            log.error("db error. getValue: " + getErrorMsg(e));
            throw e;
        }
    }

    /**
     * Upsert by delete-then-insert in one transaction. If the name already has two rows, both are
     * deleted and one new row is inserted, so a successful call leaves exactly one row for the
     * name. Any failure rolls back, leaves the old rows in place and rethrows.
     */
    public void insertOrUpdate(String name, String value) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] args = {name, value};
        // Without the transaction, a failed insert after a successful delete would leave the name
        // with no row at all.
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM SETTINGS WHERE NAME = ?", new String[]{name});
            db.execSQL("INSERT INTO SETTINGS (NAME, VALUE) VALUES (?, ?)", args);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            log.error("db error. insertOrUpdate: " + getErrorMsg(e));
            throw e;
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // rolls back both statements.
            db.endTransaction();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        if (ScreenOrientationManager.isScreenSetForTablet == false) {
            addPreferencesFromResource(R.xml.waiter_preferences);
        }
        else {
            addPreferencesFromResource(R.xml.waiter_preferences_big);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        log.info("onConfigurationChanged -> setScreenOrientaion");
        ScreenOrientationManager.setScreenOrientaion(requireActivity());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        log.info("onPause -> setScreenOrientaion");
        ScreenOrientationManager.setScreenOrientaion(requireActivity());
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(getStringResources().getColor(R.color.White));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        view.setPadding(0, 0, 0, 0);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mUsbCashReceiver != null) {
                mainApplication.unregisterReceiver(mUsbCashReceiver);
                mUsbCashReceiver = null;
            }
            if (mUsbKitchenReceiver != null) {
                mainApplication.unregisterReceiver(mUsbKitchenReceiver);
                mUsbKitchenReceiver = null;
            }
        } catch (Exception ex) {
            log.info("WaiterSettingsFragment -> onDestroy -> unregisterReceiver -> " + ex);
        }
    }

    @Override
    public boolean onBackPressed() {
        startActivity(new Intent(getContext(), WaiterUserActivity.class));
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 126 is handled. Any other code is ignored.
        if (requestCode == 126) {
            Context context = mainApplication.getApplicationContext();
            // Stops at the first Bluetooth permission that is not granted; the result is not used further
            for (String permission : PERMISSIONS_BLUETOOTH_12) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }
        }
    }

    /**
     * Lists every attached USB device for the scale picker, with no class filter. A device is
     * added once, however many interfaces it has; a device with none is left out. Errors are
     * logged and the partial list is returned.
     */
    public ArrayList getUsbDevicesListForScale() {
        ArrayList devices = new ArrayList();
        mUsbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        try {
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            for (UsbDevice device : deviceList.values()) {
                if (device.getInterfaceCount() > 0) {
                    devices.add(device);
                }
            }
        } catch (Exception ex) {

            String errorMsg = getErrorMsg(ex);
            logger.recordException("getUsbDevicesListForScale", errorMsg, ex);
        }
        return devices;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String deviceaddress = bundle.getString("DeviceAddress");
                    int printerkey = bundle.getInt("printerKey");
                    // printerKey 1 selects the cash printer. Any other value, for example 2, takes
                    // the kitchen branch.
                    if (printerkey == 1) {
                        log.info("Coming incoming address " + deviceaddress);
                        try {
                            // getRemoteDevice rejects a malformed address by throwing. The catch
                            // below then resets the cash printer to "NO Printer_Cash" and saves
                            // that type.
                            mBluetoothDeviceCash = mBluetoothAdapter.getRemoteDevice(deviceaddress);
                            bluetoothprinterdiviceaddressCash = deviceaddress;
                            // The address is saved at once, before any connection is tried. The
                            // device name is saved only after connect() succeeds.
                            insertOrUpdate("CONFIG_PARAM_PRINTER_BLUETOOTH_ADD_CASH", bluetoothprinterdiviceaddressCash);
                        } catch (Throwable e) {
                            log.info("CouldNotConnectToSocket", e);
                            closeSocket(mBluetoothSocketCash);
                            bluetoothprinterdiviceaddressCash = "";
                            bluetoothprinterdiviceNameCash = "";
                            printerTypeCash = "NO Printer_Cash";
                            try {
                                insertOrUpdate("PRINTER_TYPE_CASH", printerTypeCash);
                            } catch (Throwable ex) {
                                logger.recordException("onActivityResult", getErrorMsg(ex), ex);
                            }

                            mHandler.sendEmptyMessage(1);
                        }
                        // The connect attempt happens only if a cash device is set. Its name and
                        // address label the progress dialog.
                        if (mBluetoothDeviceCash != null) {
                            mBluetoothConnectProgressDialog = ProgressDialog.show(getActivity(),
                                    getStringResources().getString(R.string.connecting),
                                    mBluetoothDeviceCash.getName() + " : " + mBluetoothDeviceCash.getAddress(), true, false);
                            // BluetoothSocket.connect blocks, so it runs off the main thread.
                            // Results reach the UI side only through mHandler.
                            Thread mBlutoothConnectThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mBluetoothDeviceCash.getUuids();
                                        UUID uuid = Util.getUUID();
                                        mBluetoothSocketCash = mBluetoothDeviceCash.createInsecureRfcommSocketToServiceRecord(uuid);
                                        // Discovery is cancelled before connecting because an
                                        // active discovery slows down or disturbs the RFCOMM
                                        // connection.
                                        mBluetoothAdapter.cancelDiscovery();
                                        mBluetoothSocketCash.connect();
                                        // Message 0 is sent right after the connection, before the
                                        // device name is read and saved.
                                        mHandler.sendEmptyMessage(0);
                                        bluetoothprinterdiviceNameCash = mBluetoothDeviceCash.getName();
                                        insertOrUpdate("CONFIG_PARAM_PRINTER_BLUETOOTH_NAME_CASH", bluetoothprinterdiviceNameCash);
                                    } catch (IOException eConnectException) {
                                        log.info("CouldNotConnectToSocket", eConnectException);
                                        closeSocket(mBluetoothSocketCash);
                                        bluetoothprinterdiviceaddressCash = "";
                                        bluetoothprinterdiviceNameCash = "";
                                        printerTypeCash = "NO Printer_Cash";
                                        try {
                                            insertOrUpdate("PRINTER_TYPE_CASH", printerTypeCash);
                                        } catch (Throwable e) {
                                            logger.recordException("onActivityResult", getErrorMsg(e), e);
                                        }

                                        mHandler.sendEmptyMessage(1);
                                    }
                                }
                            });
                            mBlutoothConnectThread.start();
                        }
                    } else {
                        // Mirrors the cash branch for the kitchen printer, with the KITCHEN
                        // setting names and "NO Printer_Kitchen" as the reset type.
                        log.info("Coming incoming address " + deviceaddress);
                        try {

                            mBluetoothDeviceKitchen = mBluetoothAdapter.getRemoteDevice(deviceaddress);
                            bluetoothprinterdiviceaddressKitchen = deviceaddress;
                            insertOrUpdate("CONFIG_PARAM_PRINTER_BLUETOOTH_ADD_KITCHEN", bluetoothprinterdiviceaddressKitchen);
                        } catch (Throwable e) {
                            log.info("CouldNotConnectToSocket", e);
                            closeSocket(mBluetoothSocketKitchen);
                            bluetoothprinterdiviceaddressKitchen = "";
                            bluetoothprinterdiviceNameKitchen = "";
                            printerTypeKitchen = "NO Printer_Kitchen";
                            try {
                                insertOrUpdate("PRINTER_TYPE_KITCHEN", printerTypeKitchen);
                            } catch (Throwable ex) {
                                logger.recordException("onActivityResult", getErrorMsg(ex), ex);
                            }
                            mHandler.sendEmptyMessage(1);

                        }
                        // The connect attempt happens only if a kitchen device is set. Its name
                        // and address label the progress dialog.
                        if (mBluetoothDeviceKitchen != null) {
                            mBluetoothConnectProgressDialog = ProgressDialog.show(getActivity(),
                                    getStringResources().getString(R.string.connecting),
                                    mBluetoothDeviceKitchen.getName() + " : " + mBluetoothDeviceKitchen.getAddress(), true, false);
                            // Same background connect as the cash branch, but it fills the kitchen
                            // socket and saves the kitchen name.
                            Thread mBlutoothConnectThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mBluetoothDeviceKitchen.getUuids();
                                        UUID uuid = Util.getUUID();
                                        mBluetoothSocketKitchen = mBluetoothDeviceKitchen.createInsecureRfcommSocketToServiceRecord(uuid);
                                        mBluetoothAdapter.cancelDiscovery();
                                        mBluetoothSocketKitchen.connect();
                                        mHandler.sendEmptyMessage(0);
                                        bluetoothprinterdiviceNameKitchen = mBluetoothDeviceKitchen.getName();
                                        insertOrUpdate("CONFIG_PARAM_PRINTER_BLUETOOTH_NAME_KITCHEN", bluetoothprinterdiviceNameKitchen);
                                    } catch (IOException eConnectException) {
                                        log.info("CouldNotConnectToSocket", eConnectException);
                                        closeSocket(mBluetoothSocketKitchen);
                                        bluetoothprinterdiviceaddressKitchen = "";
                                        bluetoothprinterdiviceNameKitchen = "";
                                        printerTypeKitchen = "NO Printer_Kitchen";
                                        try {
                                            insertOrUpdate("PRINTER_TYPE_KITCHEN", printerTypeKitchen);
                                        } catch (Throwable e) {
                                            logger.recordException("onActivityResult", getErrorMsg(e), e);
                                        }

                                        mHandler.sendEmptyMessage(1);
                                    }
                                }
                            });
                            mBlutoothConnectThread.start();
                        }
                    }
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {

                    // Bonded devices are only logged here. The choice itself is made in
                    // DeviceListActivity.
                    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

                    if (pairedDevices.size() > 0) {
                        for (BluetoothDevice bt : pairedDevices) {
                            log.info("PairedDevices: " + bt.getName() + "  " + bt.getAddress());
                        }
                    }

                    Intent startDeviceListActivity = new Intent(getActivity(), DeviceListActivity.class);
                    Bundle bundle = new Bundle();
                    // selectedPrinter goes out as "printerKey" and returns in the result, so case
                    // 1 knows whether the pick was for cash (1) or kitchen.
                    bundle.putInt("printerKey", selectedPrinter);
                    startDeviceListActivity.putExtras(bundle);
                    startActivityForResult(startDeviceListActivity, 1);

                } else {
                    // Any result other than OK shows the needblueper toast and opens no device
                    // list.
                    Toast.makeText(getActivity(), R.string.needblueper, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onDataChangedForUsbPlug(String plugFor) {
        if (plugFor.equals("cash")) {
            if (mUsbKitchenReceiver != null) {
                mainApplication.unregisterReceiver(mUsbKitchenReceiver);
                mUsbKitchenReceiver = null;
            }
            ArrayList usbDevicesList = checkAndGetUSBDevicesList();
            // Zero devices means wait for a plug event. One or more devices means the picker, even
            // when only one device is listed.
            switch (usbDevicesList.size()) {
                case 0:
                    try {
                        if (mUsbKitchenReceiver != null) {
                            mainApplication.unregisterReceiver(mUsbKitchenReceiver);
                            mUsbKitchenReceiver = null;
                        }
                    } catch (Exception ex) {
                        log.info("CashUserSettingsFrament -> showPlugUSBDeviceKitchen -> " + ex);
                    }

                    // Listens for the USB permission action plus the system attach and detach
                    // broadcasts.
                    IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
                    mUsbCashReceiver = new UsbReceiverCash(0);
                    filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                    filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                    // The stored cash device is cleared before waiting, so a device plugged in
                    // later is not confused with the old one.
                    mUsbCashReceiver.removeFromSharedPreferences(getActivity());
                    // Above SDK 33 (Android 14 and later), a receiver registered at runtime must
                    // state whether it is exported, so the three-argument overload is used there.
                    if (Build.VERSION.SDK_INT > 33) {
                        mainApplication.registerReceiver(mUsbCashReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        mainApplication.registerReceiver(mUsbCashReceiver, filter);
                    }
                    Toast.makeText(getActivity(), R.string.nousbdevice, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getStringResources().getString(R.string.selectusbprinter));
                    int index = 0;
                    // Maps dialog row index to device. Rows and map keys are filled in the same
                    // loop, so row i always picks device i.
                    final HashMap<Integer, UsbDevice> positionMap = new HashMap<Integer, UsbDevice>();
                    final ArrayList ttt = new ArrayList();
                    for (UsbDevice usbDevice : (ArrayList<UsbDevice>) checkAndGetUSBDevicesList()) {
                        ttt.add(usbDevice.getProductName());
                        positionMap.put(index, usbDevice);
                        index++;
                    }
                    final Object[] strings = ttt.toArray();
                    // setItems needs a String[], so the Object[] from toArray is copied into a
                    // String array.
                    builder.setItems(Arrays.copyOf(strings, strings.length, String[].class), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            UsbDevice tempUsbDevice = positionMap.get(which);
                            mUsbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
                            usbPrinterCash = tempUsbDevice;
                            usbCashProductId = usbPrinterCash.getProductId();
                            usbCashVendorId = usbPrinterCash.getVendorId();
                            // The product and vendor IDs are saved through SettingsService, and
                            // the whole device goes to SharedPreferences, where
                            // getUsbDevicesFromSharedPref can match it later.
                            settingsService.insertOrUpdate("usbCashProductId", String.valueOf(usbCashProductId));
                            settingsService.insertOrUpdate("usbCashVendorId", String.valueOf(usbCashVendorId));
                            UsbReceiverCash usbReceiverCash = new UsbReceiverCash(0);
                            usbReceiverCash.saveToSharedPreferences(tempUsbDevice, getActivity());

                            // A device has been chosen, so the cash receiver that was waiting for
                            // a plug event is no longer needed.
                            try {
                                if (mUsbCashReceiver != null) {
                                    mainApplication.unregisterReceiver(mUsbCashReceiver);
                                    mUsbCashReceiver = null;
                                }
                            } catch (Exception ex) {
                                log.info("WaiterUserSettingsFragment -> showUSBDialogCash -> " + ex);
                            }
                            // Hands the chosen device to the shared USBPrinter instance, started
                            // in the "Cash" role.
                            USBPrinter usbPrinter = USBPrinter.getInstance(mUsbManager, getActivity());
                            usbPrinter.initPrinter(getActivity(), "Cash");
                        }
                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                    break;
            }
        } else if (plugFor.equals("kitchen")) {
            // Mirrors the cash branch: the cash receiver is removed first, and the kitchen
            // receiver, the kitchen IDs and the "Kitchen" role are used instead.
            if (mUsbCashReceiver != null) {
                mainApplication.unregisterReceiver(mUsbCashReceiver);
                mUsbCashReceiver = null;
            }
            ArrayList usbDevicesList = checkAndGetUSBDevicesList();
            switch (usbDevicesList.size()) {
                case 0:
                    try {
                        if (mUsbCashReceiver != null) {
                            mainApplication.unregisterReceiver(mUsbCashReceiver);
                            mUsbCashReceiver = null;
                        }
                    } catch (Exception ex) {
                        log.info("CashUserSettingsFrament -> showPlugUSBDeviceKitchen -> " + ex);
                    }

                    IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
                    mUsbKitchenReceiver = new UsbRecieverKitchen(0);
                    filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                    filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                    mUsbKitchenReceiver.removeFromSharedPreferences(getActivity());
                    if (Build.VERSION.SDK_INT > 33) { // android 33 == 13
                        mainApplication.registerReceiver(mUsbKitchenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        mainApplication.registerReceiver(mUsbKitchenReceiver, filter);
                    }

                    Toast.makeText(getActivity(), R.string.nousbdevice, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getStringResources().getString(R.string.selectusbprinter));
                    int index = 0;
                    final HashMap<Integer, UsbDevice> positionMap = new HashMap<Integer, UsbDevice>();
                    final ArrayList ttt = new ArrayList();
                    for (UsbDevice usbDevice : (ArrayList<UsbDevice>) checkAndGetUSBDevicesList()) {
                        ttt.add(usbDevice.getProductName());
                        positionMap.put(index, usbDevice);
                        index++;
                    }
                    final Object[] strings = ttt.toArray();
                    builder.setItems(Arrays.copyOf(strings, strings.length, String[].class), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The tapped row index gives the device. The kitchen IDs are saved
                            // through SettingsService and the device is saved to
                            // SharedPreferences.
                            UsbDevice tempUsbDevice = positionMap.get(which);
                            mUsbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
                            usbPrinterKitchen = tempUsbDevice;
                            usbKitchenProductId = usbPrinterKitchen.getProductId();
                            usbKitchenVendorId = usbPrinterKitchen.getVendorId();
                            settingsService.insertOrUpdate("usbKitchenProductId", String.valueOf(usbKitchenProductId));
                            settingsService.insertOrUpdate("usbKitchenVendorId", String.valueOf(usbKitchenVendorId));
                            UsbRecieverKitchen usbReceiverKitchen = new UsbRecieverKitchen(0);
                            usbReceiverKitchen.saveToSharedPreferences(tempUsbDevice, getActivity());
                            try {
                                if (mUsbKitchenReceiver != null) {
                                    mainApplication.unregisterReceiver(mUsbKitchenReceiver);
                                    mUsbKitchenReceiver = null;
                                }
                            } catch (Exception ex) {
                                log.info("WaiterUserSettingsFragment -> showUSBDialogKitchen -> " + ex);
                            }
                            USBPrinter usbPrinter = USBPrinter.getInstance(mUsbManager, getActivity());
                            usbPrinter.initPrinter(getActivity(), "Kitchen");
                        }
                    });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                    break;
            }
        }

    }

    /**
     * With exactly one attached device, it is added once for each of its interfaces whose class is
     * 7, so a device with two such interfaces appears twice. With several devices, the same rule
     * applies, except that a device with zero interfaces stops the scan and the saved-device
     * lookup is returned instead. No devices, or an error, gives the list built so far.
     */
    public ArrayList checkAndGetUSBDevicesList() {
        ArrayList devices = new ArrayList();
        mUsbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        try {
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            if (deviceList.size() == 1) {
                for (UsbDevice device : deviceList.values()) {
                    for (int i = 0; i < device.getInterfaceCount(); i++) {
                        UsbInterface usbInterface = device.getInterface(i);
                        int usbClass = usbInterface.getInterfaceClass();
                        if (usbClass == 7) {
                            devices.add(device);
                        }
                    }
                }
            } else if (deviceList.size() > 1) {
                for (UsbDevice device : deviceList.values()) {
                    // Devices found before this point are discarded. The result comes only from
                    // matching the saved cash and kitchen devices.
                    if (device.getInterfaceCount() == 0) {
                        return getUsbDevicesFromSharedPref();
                    }
                    for (int i = 0; i < device.getInterfaceCount(); i++) {
                        UsbInterface usbInterface = device.getInterface(i);
                        int usbClass = usbInterface.getInterfaceClass();
                        if (usbClass == 7) {
                            devices.add(device);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            String errorMsg = getErrorMsg(ex);
            logger.recordException("checkAndGetUSBDevicesList", errorMsg, ex);
        }
        return devices;
    }

    /**
     * Checks the saved cash and kitchen devices against the attached devices, matching on device
     * name plus product ID. It returns both saved devices, one of them, or none. If both roles
     * saved the same device and it is attached, the list is empty, so the plug handler takes its
     * wait path. Errors are logged and the list built so far is returned.
     */
    private ArrayList getUsbDevicesFromSharedPref() {
        ArrayList tmpDevices = new ArrayList();
        boolean isCashDeviceInUsb = false;
        boolean isKitchenInUsb = false;
        UsbRecieverKitchen usbReceiverKitchen = new UsbRecieverKitchen(0);
        UsbReceiverCash usbReceiverCash = new UsbReceiverCash(0);
        mUsbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        try {
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            UsbDevice cashDevice = usbReceiverCash.getFromSharedPreferences(getActivity());
            UsbDevice kitchenDevice = usbReceiverKitchen.getFromSharedPreferences(getActivity());
            for (UsbDevice device : deviceList.values()) {
                if (cashDevice != null) {
                    if (Objects.equals(cashDevice.getDeviceName(), device.getDeviceName())
                            && cashDevice.getProductId() == device.getProductId()) {
                        isCashDeviceInUsb = true;
                    }
                }
                if (kitchenDevice != null) {
                    if (Objects.equals(kitchenDevice.getDeviceName(), device.getDeviceName())
                            && kitchenDevice.getProductId() == device.getProductId()) {
                        isKitchenInUsb = true;
                    }
                }
            }
            // Example: cash and kitchen were both saved as the same device name with product ID 5,
            // and that device is attached. The result is empty and no picker is shown.
            if (isCashDeviceInUsb && isKitchenInUsb
                    && Objects.equals(cashDevice.getDeviceName(), kitchenDevice.getDeviceName())
                    && cashDevice.getProductId() == kitchenDevice.getProductId()) {
                return tmpDevices;
            }
            if (isCashDeviceInUsb && isKitchenInUsb) {
                tmpDevices.add(cashDevice);
                tmpDevices.add(kitchenDevice);
            } else if (isCashDeviceInUsb) {
                tmpDevices.add(cashDevice);

            } else if (isKitchenInUsb) {
                tmpDevices.add(kitchenDevice);
            }
        } catch (Exception ex) {
            String errorMsg = getErrorMsg(ex);
            logger.recordException("getUsbDevicesFromSharedPref", errorMsg, ex);
        }
        return tmpDevices;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String sourceClass = "WaiterRegisterSettingsFragment-> ";
        String sourceMethod = "onCreate";
        log.info(sourceClass + sourceMethod + " Started");

        // super.onCreate runs onCreatePreferences, which inflates the XML. Every findPreference
        // call below depends on this call coming first.
        super.onCreate(savedInstanceState);
        AppComponent daggerAppComponent = mainApplication.component;
        requireNonNull(daggerAppComponent);
        this.settingsService = daggerAppComponent.getSettingsService();
        AppComponent daggerAppComponent1 = mainApplication.component;
        requireNonNull(daggerAppComponent1);
        daggerAppComponent1.getRestaurantDataService();
        AppComponent daggerAppComponent2 = mainApplication.component;
        requireNonNull(daggerAppComponent2);
        this.userService = daggerAppComponent2.getUserService();

        new UsbReceiverCash(0);
        // The shared observer list is emptied and this instance added, so this fragment is the
        // only entry before the kitchen receiver's registerObserver call.
        ArrayList<PrinterPlugObserver> printerPlugObservers = AppData.mPrinterPlugObserver;
        printerPlugObservers.clear();
        printerPlugObservers.add(this);
        new UsbRecieverKitchen(0).registerObserver(this);
        Context context = getActivity();
        // The flags below live in the "settings" file, not in the default
        // preference store.
        settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        log.info("WaiterSettingsFragment-> resetSettings");
        switch_scale = findPreference("switch_scale");
        ((CheckBoxPreference) switch_scale).setChecked(isScaleEnabled);
        // Returns false, so the framework never flips the checkbox itself; the code sets it by
        // hand. Turning off clears the scale, marks it for a fresh first init and saves
        // SCALE_ENABLED false. Turning on lists USB devices and opens a picker; choosing one
        // stores its IDs and calls scaleHelper.init.
        switch_scale.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                CheckBoxPreference checkbox = (CheckBoxPreference) preference;
                // The listener runs before the change takes effect, so isChecked() still shows the
                // old state: checked means the user is turning the scale off.
                if (checkbox.isChecked()) {
                    // switch to off
                    log.info("switch_scale.setOnPreferenceChangeListene");

                    checkbox.setChecked(false);
                    isScaleFirstInit = true;
                    isScaleEnabled = false;
                    usbScale = null;
                    settingsService.insertOrUpdate("SCALE_ENABLED", String.valueOf(false));
                } else {//switch to on
                    ArrayList usbDevices = getUsbDevicesListForScale();
                    if (usbDevices.size() == 0) {
                        Toast.makeText(getActivity(), R.string.nousbdevice, Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getStringResources().getString(R.string.selectscale));
                        final HashMap<Integer, UsbDevice> positionMap = new HashMap<Integer, UsbDevice>();
                        int index = 0;
                        final ArrayList ttt = new ArrayList();
                        // A device without a product name is shown by its device name, so no
                        // dialog row is left blank.
                        for (UsbDevice usbDevice : (ArrayList<UsbDevice>) getUsbDevicesListForScale()) {
                            if (usbDevice.getProductName() == null) {
                                ttt.add(usbDevice.getDeviceName());
                            } else {
                                ttt.add(usbDevice.getProductName());
                            }
                            positionMap.put(index, usbDevice);
                            index++;
                        }
                        final Object[] strings = ttt.toArray();
                        builder.setItems(Arrays.copyOf(strings, strings.length, String[].class), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The tapped row index gives the device. Its product and vendor
                                // IDs go into AppData before scaleHelper.init runs.
                                UsbDevice tempUsbDevice = positionMap.get(which);
                                mUsbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
                                usbScale = tempUsbDevice;
                                usbScaleProductId = usbScale.getProductId();
                                usbScaleVendorId = usbScale.getVendorId();
                                scaleHelper.init();
                            }
                        });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                }
                return false;
            }
        });
        // A database failure here is only logged, so the screen still opens.
        try {
            User lastUser = getLastUser();
            log.info("AUTO BA\u015eLATMA Waiter lastUser :> " + lastUser);
            if (lastUser != null) {
                String.valueOf(getLastUser().getRoleCode()).equals(String.valueOf(Constants.RoleCode.WAITER.getDescription()));
            }
        } catch (Throwable e) {
            log.error("Error while getting last user.");
        }
        // Both this checkbox and the orientation checkbox below may be missing from the layout, so
        // both are null-checked. This one starts unchecked when the file has no value.
        Preference switch_auto_opener_waiter = findPreference("switch_auto_opener_waiter");
        if(switch_auto_opener_waiter != null){
            ((CheckBoxPreference)switch_auto_opener_waiter).setChecked(settings.getBoolean("switch_auto_opener_waiter", false));
        }
        if (switch_auto_opener_waiter != null) {
            switch_auto_opener_waiter.setOnPreferenceChangeListener(new TableRezervationFragment$$ExternalSyntheticLambda3(16, this,
                    "switch_auto_opener_waiter"));
        }
        Preference switch_full_screen_enable = findPreference("switch_full_screen_enable");
        ((CheckBoxPreference) switch_full_screen_enable).setChecked(isImmerseModeEnable);
        // Flips the stored flag and the in-memory flag together, then returns false so the
        // framework does not flip the checkbox a second time.
        switch_full_screen_enable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = settings.edit();
                CheckBoxPreference checkbox = (CheckBoxPreference) preference;
                if (checkbox.isChecked()) {
                    // switch to off
                    editor.putBoolean("switch_full_screen_enable", false);
                    checkbox.setChecked(false);
                    isImmerseModeEnable = false;
                } else {//switch to on
                    editor.putBoolean("switch_full_screen_enable", true);
                    checkbox.setChecked(true);
                    isImmerseModeEnable = true;
                }
                // apply() writes the change to disk in the background. The AppData flag already
                // changed above.
                editor.apply();
                return false;
            }
        });
        Preference switch_screen_orientation = findPreference("switch_screen_orientation");
        if (switch_screen_orientation != null) {
            ((CheckBoxPreference)switch_screen_orientation).setChecked(settings.getBoolean("switch_screen_orientation", true));
        }
        if (switch_screen_orientation != null) {
            switch_screen_orientation.setOnPreferenceChangeListener(new TableRezervationFragment$$ExternalSyntheticLambda3(16, this,
                    "switch_screen_orientation"));
        }

        Preference switch_keyboard = findPreference("switch_keyboard");
        ((CheckBoxPreference) switch_keyboard).setChecked(useDefaultAndroidKeyboard);
        switch_keyboard.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences.Editor editor = settings.edit();
                CheckBoxPreference checkbox = (CheckBoxPreference) preference;
                if (checkbox.isChecked()) {
                    // switch to off
                    editor.putBoolean("switch_keyboard", false);
                    checkbox.setChecked(false);
                    useDefaultAndroidKeyboard = false;
                } else {//switch to on
                    editor.putBoolean("switch_keyboard", true);
                    checkbox.setChecked(true);
                    useDefaultAndroidKeyboard = true;
                }
                editor.apply();
                return false;
            }
        });
        multiSelectListPreferenceNotificationTypeSettings = findPreference("notification_type_settings");
        multiSelectListPreferenceNotificationTypeSettings.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the HashSet of selected values, copied into a list. Each flag is
                // true if its localized label is in the list. For example, {sound, detail} gives
                // sound true, vibration false and detail true. Returning true lets the preference
                // keep the new set.
                if (preference instanceof MultiSelectListPreference) {
                    currentEntriesNotificationTypeSettings.clear();
                    List entries = new ArrayList((HashSet) newValue);
                    currentEntriesNotificationTypeSettings.addAll(entries);
                    notificationWithSound = currentEntriesNotificationTypeSettings.contains(getStringResources().getString(R.string.notification_type_sound));
                    notificationWithVibration = currentEntriesNotificationTypeSettings.contains(getStringResources().getString(R.string.notification_type_vibrate));
                    notificationWithDetail = currentEntriesNotificationTypeSettings.contains(getStringResources().getString(R.string.notification_type_detail));

                    ArrayList summaries = getSummaryListFromValueNotification(entries);
                    multiSelectListPreferenceNotificationTypeSettings.setSummary(TextUtils.join(", ", summaries));

                    // Each flag is saved to the SETTINGS table as "true" or "false". A failed
                    // write is logged, and the remaining writes still run.
                    storeConfigParameterPaymenTypesToDB("notificationWithSound", notificationWithSound);
                    storeConfigParameterPaymenTypesToDB("notificationWithVibration", notificationWithVibration);
                    storeConfigParameterPaymenTypesToDB("notificationWithDetail", notificationWithDetail);

                    log.info("notificationWithSound -> " + notificationWithSound);
                    log.info("notificationWithVibration -> " + notificationWithVibration);
                    log.info("notificationWithDetail -> " + notificationWithDetail);
                }
                return true;
            }
        });

        // The cash and kitchen printers' settings open in this screen's frame.
        for (String key : new String[]{"cashPrinterSettings", "kitchenPrinterSettings"}) {
            Preference printerSettings = findPreference(key);
            if (printerSettings != null) {
                printerSettings.setOnPreferenceClickListener(preference -> {
                    // Replaces this fragment in its own container, since getId() is the container
                    // id it was added with. addToBackStack lets Back return to this screen.
                    getParentFragmentManager().beginTransaction()
                            .replace(getId(), key.equals("cashPrinterSettings")
                                    ? new CashPrinterPreferencesChildFragment() : new KitchenPrinterPreferencesChildFragment())
                            .addToBackStack(null)
                            .commit();
                    return true;
                });
            }
        }

        // The labels and values arrays are parallel. The loop finds the index whose value text
        // equals orderSummarySelectionVal. For example, values {"0","1","2"} with selection 2 give
        // index 2, set the value to "2" and show label[2]. If nothing matches, the index stays 0
        // and the stored value is left unchanged.
        final String[] orderoptionsitens = getResources().getStringArray(R.array.ordersummaryinfoarray);
        final String[] productoptvals = getResources().getStringArray(R.array.ordersummaryinfoval);
        int optid = 0;
        ListPreference orderoptions = (ListPreference) findPreference("ordersummaryinfo");
        for (int i = 0; i < productoptvals.length; i++) {
            String optval = productoptvals[i];
            if (optval.equals(orderSummarySelectionVal + "")) {
                optid = i;
                orderoptions.setValue(optval);
            }
        }

        String selectedOption = orderoptionsitens[optid];
        orderoptions.setSummary(selectedOption);
        orderoptions.setOnPreferenceChangeListener(new TableRezervationFragment$$ExternalSyntheticLambda3(15, this, orderoptionsitens));
        // The cash list gets one label per print moment that is both enabled and authorized for
        // AppData.user, in the fixed order order, requested, payment. An exception, for example if
        // AppData.user is null, skips the remaining checks and is logged.
        currentEntriesprint.clear();
        try {
            if (isPrintEnableWhenOrderCash) {
                boolean isAuthorized = this.userService.isUserAuthorized(Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.getCode(), AppData.user.getId());
                if (isAuthorized) {
                    currentEntriesprint.add(getStringResources().getString(R.string.print_types_selection1));

                }
            }
            if (isPrintEnableWhenRequestedCash) {
                boolean isAuthorized = this.userService.isUserAuthorized(Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.getCode(), AppData.user.getId());
                if (isAuthorized) {
                    currentEntriesprint.add(getStringResources().getString(R.string.print_types_selection2));
                }
            }
            if (isPrintEnableWhenPaymentCash) {
                boolean isAuthorized = this.userService.isUserAuthorized(Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.getCode(), AppData.user.getId());
                if (isAuthorized) {
                    currentEntriesprint.add(getStringResources().getString(R.string.print_types_selection3));
                }
            }
        } catch (Throwable ex) {
            logger.recordException("onCreate", getErrorMsg(ex), ex);
        }
        // Uses the same authorization codes as the cash list, but tests the kitchen enable flags.
        currentEntriesprintkitchen.clear();
        try {
            if (isPrintEnableWhenOrderKitchen) {
                boolean isAuthorized = this.userService.isUserAuthorized(Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.getCode(), AppData.user.getId());
                if (isAuthorized) {
                    currentEntriesprintkitchen.add(getStringResources().getString(R.string.print_types_selection1));
                }
            }
            if (isPrintEnableWhenRequestedKitchen) {
                boolean isAuthorized = this.userService.isUserAuthorized(Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.getCode(), AppData.user.getId());
                if (isAuthorized) {
                    currentEntriesprintkitchen.add(getStringResources().getString(R.string.print_types_selection2));
                }
            }
            if (isPrintEnableWhenPaymentKitchen) {
                boolean isAuthorized = this.userService.isUserAuthorized(Constants.UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.getCode(), AppData.user.getId());
                if (isAuthorized) {
                    currentEntriesprintkitchen.add(getStringResources().getString(R.string.print_types_selection3));
                }
            }
        } catch (Throwable ex) {
            logger.recordException("onCreate", getErrorMsg(ex), ex);
        }

        // Rebuilds the selection from the three flags so that the dialog opens with the current
        // choices checked and the summary matches them.
        currentEntriesNotificationTypeSettings.clear();
        try {
            if (notificationWithSound) {
                currentEntriesNotificationTypeSettings.add(getStringResources().getString(R.string.notification_type_sound));
            }
            if (notificationWithVibration) {
                currentEntriesNotificationTypeSettings.add(getStringResources().getString(R.string.notification_type_vibrate));
            }
            if (notificationWithDetail) {
                currentEntriesNotificationTypeSettings.add(getStringResources().getString(R.string.notification_type_detail));
            }

        } catch (Throwable ex) {
            logger.recordException("initNotifications", getErrorMsg(ex), ex);
        }
        ArrayList summaries = getSummaryListFromValueNotification(currentEntriesNotificationTypeSettings);
        multiSelectListPreferenceNotificationTypeSettings.setSummary(TextUtils.join(", ", summaries));
        // The preference stores a Set, so the list is wrapped in a HashSet before setValues.
        HashSet set = new HashSet(currentEntriesNotificationTypeSettings);
        multiSelectListPreferenceNotificationTypeSettings.setValues(set);

        log.info("notificationWithSound -> " + notificationWithSound);
        log.info("notificationWithVibration -> " + notificationWithVibration);
        log.info("notificationWithDetail -> " + notificationWithDetail);

    }

    /**
     * Saves the flag to the SETTINGS table as the text "true" or "false". Errors are logged and
     * not rethrown, so callers never see a failure.
     */
    public void storeConfigParameterPaymenTypesToDB(String configParameter, boolean value) {
        try {
            insertOrUpdate(configParameter, value ? "true" : "false");
            log.info("Param set to DB (" + value + ")");
        } catch (Throwable ex) {
            log.error("storeConfigParameterToDB error. " + getErrorMsg(ex));
        }
    }

    /**
     * Walks the resource array in order and adds the entry at index i once for each selected value
     * that equals value i. The result therefore follows resource order, not selection order, and a
     * value selected twice appears twice. Selected values not in the array are dropped.
     */
    public ArrayList getSummaryListFromValueNotification(List selectedValues) {
        String[] NOTIFICATION_TYPE_ENTRIES = getResources().getStringArray(R.array.notification_type_settings_entries);
        String[] NOTIFICATION_TYPE_VALUES = getResources().getStringArray(R.array.notification_type_settings_entries);
        ArrayList entries = new ArrayList();
        for (int i = 0; i < NOTIFICATION_TYPE_VALUES.length; i++) {
            String value = NOTIFICATION_TYPE_VALUES[i];
            for (Object j : selectedValues) {
                if (value.equals(j)) {
                    entries.add(NOTIFICATION_TYPE_ENTRIES[i]);
                }
            }
        }

        // No selection gives a single "closed" label, so the summary is never empty. A non-empty
        // selection with no known values gives an empty list.
        if (selectedValues.size() == 0) {
            entries.add(getStringResources().getString(R.string.closed));
        }
        return entries;
    }


}
