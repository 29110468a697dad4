/*
 * Settings screen for a cashier user, built on AndroidX preferences. It loads one of several
 * preference XML layouts and takes its services from the Dagger component, then binds each
 * preference to values held in AppData, the private "settings" SharedPreferences file and the
 * SETTINGS database table. Change listeners write the new choice back to those stores and, for
 * several options, to the cloud repository, and many then hand the final decision to
 * CashUserSettingsPreferenceListener with a numeric code. The fragment also acts as a printer and
 * USB plug observer: plug events open a device chooser or register USB receivers, and scale
 * messages check or uncheck the scale switch. onCreate calls inject and resetSettings before
 * filling summaries, so the lateinit preference fields are set before they are read.
 */
package com.fenmeria.activity.settings

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.database.sqlite.SQLiteDatabase
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.android.billingclient.api.QuickOrderPresenter
import com.bupos.R
import com.fenmeria.activity.CashierUserActivity
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.UserActivityHandler
import com.fenmeria.cashObserver.PrinterObserver
import com.fenmeria.cashObserver.PrinterPlugObserver
import com.fenmeria.cloud.dagger.AppComponent
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.repositories.CloudDataOperationRepository
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Constants.FlavorType
import com.fenmeria.model.Constants.SMSOption
import com.fenmeria.model.Constants.SubscriptionType
import com.fenmeria.model.Constants.UserAuthorizations
import com.fenmeria.model.Payment_Type
import com.fenmeria.model.SaleTax
import com.fenmeria.model.SmsUtil
import com.fenmeria.services.CallPopupService
import com.fenmeria.services.CloudOperationService
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.IOnBackPressed
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.SubnetUtil
import com.fenmeria.util.Util
import com.fenmeria.util.printer.DeviceListActivity
import com.fenmeria.util.printer.UsbReceiverCash
import com.fenmeria.util.printer.UsbRecieverKitchen
import com.fenmeria.util.scale.ScaleHelper
import com.fenmeria.util.scale.SerialUsbService
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.Objects

/**
 * The fragment is both a preference screen and a listener. AppData keeps it in the
 * printer-observer list, added in onCreate and removed in onDestroy, and in the plug-observer
 * list, which is cleared and refilled in onCreate. IOnBackPressed lets the host route the back key
 * to onBackPressed. Preference handling is split between lambdas written here and
 * CashUserSettingsPreferenceListener or CashUserSettingsPreferenceClickListener objects, each
 * created with this fragment and a numeric code.
 */
class CashUserSettingsFragment :
    PreferenceFragmentCompat(),
    IOnBackPressed,
    PrinterObserver,
    PrinterPlugObserver {
    /**
     * The service fields are assigned by inject(). Because they are lateinit, reading them before
     * onCreatePreferences or onCreate has run throws UninitializedPropertyAccessException. Many
     * calls cast settingsService and userService to SettingsServiceImpl and UserServiceImpl, so
     * the component has to supply those concrete types.
     */
    lateinit var userService: UserService
    /**
     * These receivers are registered on the application context in onDataChangedForUsbPlug when no
     * usable USB device is attached. The cash and kitchen receivers are kept apart so that
     * choosing one printer type unregisters the other. onDestroy unregisters whichever receivers
     * remain and nulls the fields.
     */
    var mUsbCashReceiver: UsbReceiverCash? = null
    var mUsbKitchenReceiver: UsbRecieverKitchen? = null
    /**
     * Set in onActivityResult when a Bluetooth printer is picked; a background thread dismisses it
     * about one second later.
     */
    var mBluetoothConnectProgressDialog: ProgressDialog? = null
    /**
     * Reassigned from the system USB service at the start of each device scan, so an attached
     * activity is needed at that point.
     */
    lateinit var mUsbManager: UsbManager
    lateinit var settingsService: SettingsService
    lateinit var restaurantDataService: RestaurantDataService
    lateinit var cloudOperationService: CloudOperationService
    /**
     * The private "settings" SharedPreferences file, assigned in onCreate before resetSettings
     * runs. The switch listeners and initial checkbox states in resetSettings read and write it,
     * so touching it earlier throws.
     */
    lateinit var settings: SharedPreferences
    /**
     * Print-moment labels for the cash printer, filled in onCreate when the FlavorType comparison
     * matches a REPOS description. A label is added only when its AppData flag is on and the
     * current user holds the matching authorization.
     */
    val currentEntriesprint = ArrayList<String>()
    /**
     * The kitchen-printer counterpart of currentEntriesprint, built from the kitchen flags with
     * the same authorization checks.
     */
    val currentEntriesprintkitchen = ArrayList<String>()
    /**
     * The scale checkbox, kept as a field so that onDataChangedForPrinterPermission and the switch
     * listener can check or uncheck it after a permission or connection result.
     */
    var switch_scale: Preference? = null
    /**
     * These multi-select and list preferences are looked up in resetSettings. The three
     * notification ones are assigned only in its REPOS branch, and onCreate reads them under the
     * same condition, so the two conditions have to stay in step.
     */
    lateinit var multiSelectListPreferenceNotificationKitchenToRepos: MultiSelectListPreference
    lateinit var multiSelectListPreferenceNotificationTypeSettings: MultiSelectListPreference
    lateinit var multiSelectListPreferencePaymentTypeOnline: MultiSelectListPreference
    lateinit var multiSelectListPreferencePaymentType: MultiSelectListPreference
    lateinit var multiSelectListPreferenceNotificationWaiterToRepos: MultiSelectListPreference
    lateinit var multiSelectListPreferenceSMSOption: MultiSelectListPreference
    lateinit var orderNumberTypeSelection: ListPreference
    /**
     * The sale-tax preferences are found in onCreatePreferences and stay null if the loaded XML
     * lacks the key. updateSaleTaxDependentStates skips nulls, while resetSettings dereferences
     * them with !!.
     */
    var switchSaleTax: CheckBoxPreference? = null
    var switchSaleTaxAutoAdded: CheckBoxPreference? = null
    var switchSaleTaxDeletable: CheckBoxPreference? = null
    var editSaleTaxPreference: Preference? = null
    var defaultSaletax: ListPreference? = null
    /**
     * Pushes changed settings to the cloud. Listeners call it after they update AppData, or they
     * pass it the new values directly.
     */
    val cloudDataOperationRepository = CloudDataOperationRepository()

    /**
     * Reapplies the orientation chosen by ScreenOrientationManager before the default handling, so
     * that orientation is set again on each configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        log.info("onConfigurationChanged -> setScreenOrientaion")
        ScreenOrientationManager.setScreenOrientaion(requireActivity())
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Handles the results of three permission requests by their code. Instead of reading
     * grantResults, it re-checks each permission with checkSelfPermission, so a permission granted
     * earlier also counts. Code 124 comes from the caller-ID switch and code 125 concerns
     * SEND_SMS. Code 126 follows the scale switch request; its result changes no state here,
     * because the switch listener already put the box back, so the user toggles it again after
     * granting.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        if (requestCode == 124) {
            val context: Context = AppData.mainApplication.applicationContext
            for (permission in PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        permission,
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // The first missing phone permission ends the loop. The switch is unchecked
                    // (!! requires the key in the layout), the stored value is reset to false,
                    // AppData.callReceiverState is cleared, and the method returns without
                    // starting the service.
                    val switchPreference: CheckBoxPreference? =
                        findPreference("switch_caller_id") as CheckBoxPreference?
                    switchPreference!!.isChecked = false
                    val editor: SharedPreferences.Editor = settings.edit()
                    editor.putBoolean("switch_caller_id", false)
                    editor.apply()
                    AppData.callReceiverState = false
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                    return
                }
            }
            // Reached only when the loop found both phone permissions granted. The service is
            // started through activity!! with the fragment's context, so the fragment must still
            // be attached.
            AppData.callReceiverState = true
            activity!!.startService(
                Intent(
                    this.context,
                    CallPopupService::class.java,
                ),
            )
        } else if (requestCode == 125) {
            val context: Context = AppData.mainApplication.applicationContext
            for (permission in PERMISSION_MESSAGE) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        permission,
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Same pattern for SMS: a missing SEND_SMS unchecks switch_send_message and
                    // clears AppData.sendMessageEnable. The editor is applied with no change put
                    // into it, so no stored value is reset here.
                    val switchPreference: CheckBoxPreference? =
                        findPreference("switch_send_message") as CheckBoxPreference?
                    switchPreference!!.isChecked = false
                    val editor: SharedPreferences.Editor = settings.edit()
                    editor.apply()
                    AppData.sendMessageEnable = false
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                    return
                }
            }
            AppData.sendMessageEnable = true
        } else if (requestCode == 126) {
            val context: Context = AppData.mainApplication.applicationContext
            for (permission in PERMISSIONS_BLUETOOTH_12) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        permission,
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    break
                }
            }
        }
    }

    /**
     * Stores one settings value in the SETTINGS table as a delete followed by an insert inside one
     * transaction, so after a successful call exactly one row holds the name. Example:
     * insertOrUpdate("ORDER_SUMMARY_DIALOG_NEVER_SHOW_AGAIN", "2") removes every row with that
     * NAME, then inserts the pair (that name, "2"). If either statement throws, the error is
     * logged and rethrown to the caller.
     */
    fun insertOrUpdate(
        parameter: String?,
        value: String?,
    ) {
        val db: SQLiteDatabase = AppData.dbHelper.writableDatabase
        val args = arrayOf(parameter, value)
        // The transaction keeps the delete and the insert together; without it, a failed insert
        // would leave the setting deleted.
        db.beginTransaction()
        try {
            db.execSQL(
                "DELETE FROM SETTINGS WHERE NAME = ?",
                arrayOf(parameter),
            )
            db.execSQL("INSERT INTO SETTINGS (NAME, VALUE) VALUES (?, ?)", args)
            db.setTransactionSuccessful()
        } catch (t: Throwable) {
            log.error("db error. insertOrUpdate: ", t)
            throw t
        } finally {
            // endTransaction in finally closes the transaction on both paths. It commits only if
            // setTransactionSuccessful ran, so a thrown error rolls back the delete as well.
            db.endTransaction()
        }
    }

    /**
     * Builds the list of USB devices offered as printers. It first scans the attached devices for
     * interfaces of class 7 and returns those found. If, among several devices, one reports zero
     * interfaces, the scan result is dropped; the list is instead built from the cash and kitchen
     * devices saved in SharedPreferences that are still attached, matched by deviceName and
     * productId. With nothing attached, the first phase returns an empty list.
     * onDataChangedForUsbPlug calls this twice, once for the size check and once to fill the
     * dialog.
     */
    fun checkAndGetUSBDevicesList(): ArrayList<UsbDevice> {
        val usbDevicesForScale: ArrayList<UsbDevice> = ArrayList<UsbDevice>()
        // Search for USB devices with Printer interface and return device if found
        mUsbManager = requireActivity().getSystemService(Context.USB_SERVICE) as UsbManager
        // a device without interfaces among several makes the list come from the saved printers
        var useSavedDevices = false
        try {
            val deviceList: HashMap<String?, UsbDevice?> = mUsbManager.deviceList
            // A single attached device contributes one entry per class-7 interface it has, so a
            // device with two such interfaces is added twice.
            if (deviceList.size == 1) {
                for (device in deviceList.values) {
                    for (iIndex in 0 until device!!.interfaceCount) {
                        val usbInterface = device.getInterface(iIndex)
                        if (usbInterface.interfaceClass == 7) {
                            usbDevicesForScale.add(device)
                        }
                    }
                }
            } else if (deviceList.size > 1) {
                for (device in deviceList.values) {
                    // One zero-interface device switches to the saved-device path at once, and
                    // devices already added to usbDevicesForScale are discarded. Example: device A
                    // (with a class-7 interface) followed by B (no interfaces) gives the
                    // saved-device list, not [A]. The HashMap's iteration order decides which
                    // device comes first.
                    if (device!!.interfaceCount == 0) {
                        useSavedDevices = true
                        break
                    }
                    for (iIndex in 0 until device.interfaceCount) {
                        val usbInterface = device.getInterface(iIndex)
                        if (usbInterface.interfaceClass == 7) {
                            usbDevicesForScale.add(device)
                        }
                    }
                }
            }
            if (!useSavedDevices) {
                return usbDevicesForScale
            }
        } catch (e: Exception) {
            logger.recordException("checkAndGetUSBDevicesList", Util.getErrorMsg(e), e)
            return usbDevicesForScale
        }
        // Here these receiver objects are used only to read the saved cash and kitchen devices.
        val kitchenDevice = UsbRecieverKitchen(0)
        val cashDevice = UsbReceiverCash(0)
        val usbDevicesListWithOutScale: ArrayList<UsbDevice> = ArrayList()
        var cashDeviceStatus = false
        var kichenDeviceStatus = false

        mUsbManager = requireActivity().getSystemService(Context.USB_SERVICE) as UsbManager
        try {
            val deviceList: HashMap<String?, UsbDevice?> = mUsbManager.getDeviceList()
            // Both saved devices are read once and then matched against every attached device. A
            // saved device counts as present when an attached one has the same deviceName and
            // productId.
            val cashDeviceFromSharedPref: UsbDevice? =
                cashDevice.getFromSharedPreferences(activity)
            val kitchenDeviceFromSharedPref: UsbDevice? =
                kitchenDevice.getFromSharedPreferences(activity)
            for (device in deviceList.values) {
                if (cashDeviceFromSharedPref != null) {
                    if (cashDeviceFromSharedPref.deviceName == device!!.deviceName) {
                        if (cashDeviceFromSharedPref.productId == device.productId) {
                            cashDeviceStatus = true
                        }
                    }
                }
                if (kitchenDeviceFromSharedPref != null) {
                    if (kitchenDeviceFromSharedPref.deviceName == device!!.deviceName) {
                        if (kitchenDeviceFromSharedPref.productId == device.productId) {
                            kichenDeviceStatus = true
                        }
                    }
                }
            }

            if (cashDeviceStatus && kichenDeviceStatus) {
                // If both saved entries point at the same attached device, an empty list is
                // returned rather than listing that device once.
                if (cashDeviceFromSharedPref!!.deviceName == kitchenDeviceFromSharedPref!!
                        .deviceName &&
                    cashDeviceFromSharedPref.productId == kitchenDeviceFromSharedPref.productId
                ) {
                    return usbDevicesListWithOutScale
                } else {
                    // Two different saved devices are both attached: the cash device goes first,
                    // then the kitchen device.
                    usbDevicesListWithOutScale.add(cashDeviceFromSharedPref)
                    usbDevicesListWithOutScale.add(kitchenDeviceFromSharedPref)
                    return usbDevicesListWithOutScale
                }
            } else if (cashDeviceStatus) {
                usbDevicesListWithOutScale.add(cashDeviceFromSharedPref!!)
                return usbDevicesListWithOutScale
            } else if (kichenDeviceStatus) {
                usbDevicesListWithOutScale.add(kitchenDeviceFromSharedPref!!)
                return usbDevicesListWithOutScale
            } else {
                return usbDevicesListWithOutScale
            }
        } catch (e: Exception) {
            logger.recordException("getUsbDevicesFromSharedPref", Util.getErrorMsg(e), e)
            return usbDevicesListWithOutScale
        }
    }

    /**
     * Fills the default-sale-tax list from SettingsServiceImpl.saleTaxList, using each tax name as
     * both entry and value. enabledTax ends as the index of the last tax with enable == 1, or 0
     * when none is enabled. Example: "Tax 8%" with enable 0 and "Tax 18%" with enable 1 give index
     * 1; if getDefaultSaletax returns that tax, the summary reads "Tax 18". When getDefaultSaletax
     * returns null, the entries are set but neither the summary nor the selection changes.
     * defaultSaletax has to be found first, as it is dereferenced with !!.
     */
    fun configDefaultSaleTaxes() {
        val saleTaxList: List<SaleTax> =
            (this.settingsService as SettingsServiceImpl).saleTaxList
        val saleTaxListNames: MutableList<String> = mutableListOf()
        var enabledTax = 0
        for (i in saleTaxList.indices) {
            saleTaxListNames.add(saleTaxList[i].name)
            if (saleTaxList[i].enable == 1) {
                enabledTax = i
            }
        }
        val saleTaxListCharArray: Array<CharSequence> =
            saleTaxListNames.toTypedArray<CharSequence>()
        this.defaultSaletax!!.entries = saleTaxListCharArray
        this.defaultSaletax!!.entryValues = saleTaxListCharArray
        val saleTax = (settingsService as SettingsServiceImpl).getDefaultSaletax()
        if (saleTax != null) {
            // The summary drops every "%" from the name while the entry values keep it, so the
            // summary text and the selected value can differ.
            this.defaultSaletax!!.summary = saleTax!!.getName().replace("%", "")
            this.defaultSaletax!!.setValueIndex(enabledTax)
        }
    }

    /**
     * Runs inside super.onCreate, before the rest of onCreate. It loads one preference XML, chosen
     * by comparing "buposPlay" with FlavorType descriptions and by the tablet flag. Later code
     * looks up keys with !!, so one of the two branches has to load a layout. It then injects
     * services, caches the sale-tax preferences and ties their visibility to the sale-tax
     * checkbox.
     */
    override fun onCreatePreferences(
        savedInstanceState: Bundle?,
        rootKey: String?,
    ) {
        if ("buposPlay" == FlavorType.BUPOS.description ||
            "buposPlay" == FlavorType.BUPOS_PLAY_STORE.description
        ) {
            // isScreenSetForTablet is the flag set by the orientation switch in resetSettings, so
            // changing that switch changes which layout the next creation loads.
            if (!ScreenOrientationManager.isScreenSetForTablet) {
                addPreferencesFromResource(R.xml.cash_register_preference_bupos)
            } else {
                addPreferencesFromResource(R.xml.cash_register_preference_bupos_tablet)
            }
        } else if ("buposPlay" == FlavorType.REPOS.description ||
            "buposPlay" == FlavorType.REPOS_PLAY_STORE.description
        ) {
            if (!ScreenOrientationManager.isScreenSetForTablet) {
                addPreferencesFromResource(R.xml.cash_register_preferences)
            } else {
                addPreferencesFromResource(R.xml.cash_register_preferences_tablet)
            }
        }
        // This injection comes before the one in onCreate, which runs only after super.onCreate
        // returns.
        inject()
        switchSaleTax = findPreference("switch_saletax") as CheckBoxPreference?
        switchSaleTaxAutoAdded = findPreference("switch_saletax_autoadded") as CheckBoxPreference?
        switchSaleTaxDeletable = findPreference("switch_saletax_deletable") as CheckBoxPreference?
        editSaleTaxPreference = findPreference("edit_saletax")
        defaultSaletax = findPreference("defaultSaletax") as ListPreference?

        val switchSaleTax = this.switchSaleTax
        if (switchSaleTax != null) {
            // The listener fires when any key in this screen's SharedPreferences changes and
            // re-reads the checkbox, so the dependent preferences follow the sale-tax box even
            // when another key changed.
            switchSaleTax.preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener {
                    _,
                    _,
                ->
                updateSaleTaxDependentStates(switchSaleTax.isChecked)
            }
            // Sets the initial visibility from the checkbox's persisted state; resetSettings later
            // overwrites the box with AppData.isSaleTaxEnable and applies visibility again.
            updateSaleTaxDependentStates(switchSaleTax.isChecked)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // super.onCreateView returns the list container; it is stretched to fill its parent
        // with no padding on a white background.
        val v: View = super.onCreateView(inflater, container, savedInstanceState)!!
        v.setBackgroundColor(stringResources.getColor(R.color.White))
        v.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        v.setPadding(0, 0, 0, 0)
        return v
    }

    /**
     * Undoes the registrations: it drops this fragment from AppData.mPrinterObserver and
     * unregisters the USB receivers still held. unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered; the catch logs it, and a failure on the cash receiver
     * skips the kitchen one.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppData.mPrinterObserver.remove(this)
        try {
            if (mUsbCashReceiver != null) {
                AppData.mainApplication.unregisterReceiver(mUsbCashReceiver)
                mUsbCashReceiver = null
            }
            if (mUsbKitchenReceiver != null) {
                AppData.mainApplication.unregisterReceiver(mUsbKitchenReceiver)
                mUsbKitchenReceiver = null
            }
        } catch (e: Exception) {
            log.error("CashUserSettingsFragment -> onDestroy -> unregisterReceiver -> ", e)
        }
    }

    /**
     * Handles two results. Code 1 returns from DeviceListActivity with "DeviceAddress" and
     * "printerKey": key 1 configures the cash printer and any other key the kitchen printer. The
     * address is resolved through the Bluetooth adapter, kept in AppData and stored in SETTINGS.
     * Code 2 is checked against RESULT_OK; on success it logs the bonded devices and starts
     * DeviceListActivity under code 1, so the choice comes back through the first branch.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // data and its extras are dereferenced with !!, so a RESULT_OK without them
                // throws.
                val extras = data!!.extras
                val address = extras!!.getString("DeviceAddress")
                val printerKey = extras.getInt("printerKey")
                if (printerKey == 1) {
                    log.info("Coming incoming address $address")
                    try {
                        // getRemoteDevice throws IllegalArgumentException for a malformed address.
                        // The catch then closes the cash socket, clears the cash address and name,
                        // marks the type "NO Printer_Cash" in AppData and SETTINGS, and posts
                        // message 1 to mHandler.
                        AppData.mBluetoothDeviceCash = AppData.mBluetoothAdapter.getRemoteDevice(address)
                        AppData.bluetoothprinterdiviceaddressCash = address
                        insertOrUpdate("CONFIG_PARAM_PRINTER_BLUETOOTH_ADD_CASH", address)
                    } catch (t: Throwable) {
                        log.info("CouldNotConnectToSocket", t)
                        closeSocket(AppData.mBluetoothSocketCash)
                        AppData.bluetoothprinterdiviceaddressCash = ""
                        AppData.bluetoothprinterdiviceNameCash = ""
                        AppData.printerTypeCash = "NO Printer_Cash"
                        try {
                            insertOrUpdate("PRINTER_TYPE_CASH", "NO Printer_Cash")
                        } catch (e: Throwable) {
                            logger.recordException(
                                "onActivityResult",
                                Util.getErrorMsg(e),
                                e,
                            )
                        }
                        // Message 1 goes to the UserActivityHandler created with code 13.
                        mHandler.sendEmptyMessage(1)
                    }
                    // The dialog appears whenever a cash device is set in AppData after the try,
                    // showing its name and address. The last argument false makes it
                    // non-cancelable by the user, and a background thread dismisses it after about
                    // one second.
                    if (AppData.mBluetoothDeviceCash != null) {
                        mBluetoothConnectProgressDialog =
                            ProgressDialog.show(
                                activity,
                                stringResources.getString(R.string.connecting),
                                AppData.mBluetoothDeviceCash!!.name + " : " + AppData.mBluetoothDeviceCash!!.address,
                                true,
                                false,
                            )
                        Thread {
                            try {
                                Thread.sleep(1000)
                            } catch (ignored: Exception) {
                            }
                            mBluetoothConnectProgressDialog?.dismiss()
                        }.start()
                    }
                } else {
                    log.info("Coming incoming address $address")
                    try {
                        // Kitchen counterpart of the branch above, using the kitchen socket,
                        // address and name and the "NO Printer_Kitchen" type.
                        AppData.mBluetoothDeviceKitchen = AppData.mBluetoothAdapter.getRemoteDevice(address)
                        AppData.bluetoothprinterdiviceaddressKitchen = address
                        insertOrUpdate("CONFIG_PARAM_PRINTER_BLUETOOTH_ADD_KITCHEN", address)
                    } catch (t: Throwable) {
                        log.info("CouldNotConnectToSocket", t)
                        closeSocket(AppData.mBluetoothSocketKitchen)
                        AppData.bluetoothprinterdiviceaddressKitchen = ""
                        AppData.bluetoothprinterdiviceNameKitchen = ""
                        AppData.printerTypeKitchen = "NO Printer_Kitchen"
                        try {
                            insertOrUpdate("PRINTER_TYPE_KITCHEN", "NO Printer_Kitchen")
                        } catch (e: Throwable) {
                            logger.recordException(
                                "onActivityResult",
                                Util.getErrorMsg(e),
                                e,
                            )
                        }
                        mHandler.sendEmptyMessage(1)
                    }
                    if (AppData.mBluetoothDeviceKitchen != null) {
                        mBluetoothConnectProgressDialog =
                            ProgressDialog.show(
                                activity,
                                stringResources.getString(R.string.connecting),
                                AppData.mBluetoothDeviceKitchen!!.name + " : " +
                                    AppData.mBluetoothDeviceKitchen!!.address,
                                true,
                                false,
                            )
                        Thread {
                            try {
                                Thread.sleep(1000)
                            } catch (ignored: Exception) {
                            }
                            mBluetoothConnectProgressDialog?.dismiss()
                        }.start()
                    }
                }
            }
        } else if (requestCode == 2) {
            // A result other than RESULT_OK shows the needblueper toast and ends here without
            // opening the device list.
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(
                    activity,
                    R.string.needblueper,
                    Toast.LENGTH_SHORT,
                ).show()
                return
            }
            // Bonded devices are only logged here; the chooser itself is DeviceListActivity.
            val pairedDevices: MutableSet<BluetoothDevice?> = AppData.mBluetoothAdapter.getBondedDevices()
            if (pairedDevices.size > 0) {
                for (device in pairedDevices) {
                    log.info("PairedDevices: " + device!!.name + "  " + device.address)
                }
            }
            val serverIntent = Intent(activity, DeviceListActivity::class.java)
            val extraParams = Bundle()
            // AppData.selectedPrinter is passed as printerKey, and the code-1 branch reads
            // printerKey from the returned extras to choose between the cash and kitchen printer.
            extraParams.putInt("printerKey", AppData.selectedPrinter)
            serverIntent.putExtras(extraParams)
            startActivityForResult(serverIntent, 1)
        }
    }

    /**
     * Prepares the fragment's state, then fills summaries and selections. super.onCreate runs
     * onCreatePreferences, so the XML is loaded by the time it returns. inject, the default
     * payment type and the settings file are set next because resetSettings uses them, and
     * resetSettings assigns the lateinit preference fields that the rest of this method reads.
     * After that the method builds the static label lists from AppData flags and pushes them into
     * the multi-select preferences.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        log.info("CashRegisterSettingsFragment-> onCreate Started")
        super.onCreate(savedInstanceState)
        inject()
        UsbReceiverCash(0)
        // The plug-observer list is cleared before this fragment is added, so after creation this
        // instance is the list's sole entry. The printer-observer list is appended to instead and
        // cleaned up in onDestroy.
        val obs: MutableList<PrinterPlugObserver> = AppData.mPrinterPlugObserver
        obs.clear()
        obs.add(this)
        val usbRecieverKitchen: UsbRecieverKitchen = UsbRecieverKitchen(0)
        usbRecieverKitchen.registerObserver(this)
        ScaleHelper()
        AppData.mPrinterObserver.add(this)
        // The subscription check's result is not used here. An exception from the check itself is
        // logged by the inner catch; one from creating the service is recorded by the outer catch.
        try {
            val subscriptionManagementService = SubscriptionManagementService()
            try {
                subscriptionManagementService.isActiveSubscriptionExist(SubscriptionType.ADMIN.code)
            } catch (t: Throwable) {
                log.error("SUB-DEBUG -> Subscription service check FAILED", t)
            }
        } catch (t: Throwable) {
            logger.recordException("onCreate", Util.getErrorMsg(t), t)
        }
        try {
            // Reads DEFAULT_PAYMENT_TYPE, falling back to an empty string when the row is missing.
            // resetSettings uses AppData.payment_type to keep the default type out of the payment
            // multi-select, so this has to come first.
            if ((settingsService as SettingsServiceImpl).getValue("DEFAULT_PAYMENT_TYPE") != null) {
                AppData.payment_type =
                    (settingsService as SettingsServiceImpl).getValue("DEFAULT_PAYMENT_TYPE")
            } else {
                AppData.payment_type = ""
            }
        } catch (e: Throwable) {
            logger.recordException("onCreate", Util.getErrorMsg(e), e)
        }
        settings = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        // The local IPv4 address is looked up twice; a null result stores an empty string.
        AppData.localIPAddress =
            if (SubnetUtil.getLocalIPv4Address() != null) {
                SubnetUtil.getLocalIPv4Address()!!.hostAddress
            } else {
                ""
            }
        log.info("setLocalIpAddress->" + AppData.localIPAddress)
        // resetSettings must run before the code below. It assigns
        // multiSelectListPreferenceSMSOption, the payment and notification multi-selects and other
        // lateinit fields that are read next.
        resetSettings()
        if ("buposPlay" == FlavorType.REPOS_PLAY_STORE.description ||
            "buposPlay" == FlavorType.REPOS.description
        ) {
            currentEntriesprint.clear()
            try {
                // A print moment is listed when its AppData flag is on and isUserAuthorized grants
                // the matching TABLE_ORDERS_PRINT_* code to AppData.user. An exception stops the
                // remaining checks for this list and is recorded.
                if (AppData.isPrintEnableWhenOrderCash &&
                    (userService as UserServiceImpl).isUserAuthorized(
                        UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code,
                        AppData.user.id,
                    )
                ) {
                    currentEntriesprint.add(
                        stringResources.getString(R.string.print_types_selection1),
                    )
                }
                if (AppData.isPrintEnableWhenRequestedCash &&
                    (userService as UserServiceImpl).isUserAuthorized(
                        UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code,
                        AppData.user.id,
                    )
                ) {
                    currentEntriesprint.add(
                        stringResources.getString(R.string.print_types_selection2),
                    )
                }
                if (AppData.isPrintEnableWhenPaymentCash &&
                    (userService as UserServiceImpl).isUserAuthorized(
                        UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code,
                        AppData.user.id,
                    )
                ) {
                    currentEntriesprint.add(
                        stringResources.getString(R.string.print_types_selection3),
                    )
                }
            } catch (t: Throwable) {
                logger.recordException("onCreate", Util.getErrorMsg(t), t)
            }
        }

        // One SMS label is added per AppData flag that is on, in the fixed order customer added,
        // accepted, on delivery, canceled. The summary follows the order of the
        // sms_optionsetting_entries array, and the same labels become the checked values, so they
        // must equal the entry values in that array.
        currentEntriesSMSOptions.clear()
        try {
            if (AppData.isSendSMSWhenCustomerAdded) {
                currentEntriesSMSOptions.add(stringResources.getString(R.string.sms_optionsetting1))
            }
            if (AppData.isSendSMSWhenOrderAccepted) {
                currentEntriesSMSOptions.add(stringResources.getString(R.string.sms_optionsetting2))
            }
            if (AppData.isSendSMSWhenOrderOnDelivery) {
                currentEntriesSMSOptions.add(stringResources.getString(R.string.sms_optionsetting3))
            }
            if (AppData.isSendSMSWhenOrderCanceled) {
                currentEntriesSMSOptions.add(stringResources.getString(R.string.sms_optionsetting4))
            }
        } catch (e: Throwable) {
            logger.recordException("onCreate", Util.getErrorMsg(e), e)
        }
        multiSelectListPreferenceSMSOption.setSummary(
            TextUtils.join(
                ", ",
                getSummaryListFromValueSMSOptions(
                    currentEntriesSMSOptions,
                ),
            ),
        )
        // setValues takes a Set, which drops duplicates and does not keep order; the summary is
        // built separately in array order.
        val currentEntriesSMSOptionsSet = HashSet(currentEntriesSMSOptions)
        multiSelectListPreferenceSMSOption.setValues(currentEntriesSMSOptionsSet)
        log.info("isSendSMSWhenCustomerAdded -> " + AppData.isSendSMSWhenCustomerAdded)
        log.info("isSendSMSWhenOrderAccepted -> " + AppData.isSendSMSWhenOrderAccepted)
        log.info("isSendSMSWhenOrderOnDelivery -> " + AppData.isSendSMSWhenOrderOnDelivery)
        log.info("isPrintEnableWhenPaymentCash -> " + AppData.isPrintEnableWhenPaymentCash)

        // Notification lists are built only under the REPOS comparison, the same condition under
        // which resetSettings assigned these preferences.
        if ("buposPlay" == FlavorType.REPOS.description ||
            "buposPlay" == FlavorType.REPOS_PLAY_STORE.description
        ) {
            currentEntriesNotificationWaiterToRepos.clear()
            try {
                if (AppData.notificationOnInsertWaiter) {
                    currentEntriesNotificationWaiterToRepos.add(
                        stringResources.getString(R.string.notification_on_insert),
                    )
                }
                if (AppData.notificationOnUpdateWaiter) {
                    currentEntriesNotificationWaiterToRepos.add(
                        stringResources.getString(R.string.notification_on_update),
                    )
                }
                if (AppData.notificationOnRequestWaiter) {
                    currentEntriesNotificationWaiterToRepos.add(
                        stringResources.getString(R.string.notification_on_request),
                    )
                }
            } catch (t: Throwable) {
                logger.recordException("initNotifications", Util.getErrorMsg(t), t)
            }

            // getSummaryListFromValueNotification returns the "closed" label when nothing is
            // selected, so an empty set shows that word instead of a blank summary.
            multiSelectListPreferenceNotificationWaiterToRepos.setSummary(
                TextUtils.join(
                    ", ",
                    getSummaryListFromValueNotification(
                        R.array.notification_waiter_to_repos_entries,
                        currentEntriesNotificationWaiterToRepos,
                    ),
                ),
            )
            val currentEntriesNotificationWaiterReposSet =
                HashSet(currentEntriesNotificationWaiterToRepos)
            multiSelectListPreferenceNotificationWaiterToRepos.setValues(
                currentEntriesNotificationWaiterReposSet,
            )
            log.info("notificationOnInsertWaiter -> " + AppData.notificationOnInsertWaiter)
            log.info("notificationOnUpdateWaiter -> " + AppData.notificationOnUpdateWaiter)
            log.info("notificationOnRequestWaiter -> " + AppData.notificationOnRequestWaiter)

            // init notification_kitchen_to_repos
            currentEntriesNotificationKitchenToRepos.clear()
            try {
                if (AppData.notificationOnReadyPartial) {
                    currentEntriesNotificationKitchenToRepos.add(
                        stringResources.getString(R.string.notification_on_ready_partial),
                    )
                }
                if (AppData.notificationOnReadyAll) {
                    currentEntriesNotificationKitchenToRepos.add(
                        stringResources.getString(R.string.notification_on_ready_all),
                    )
                }
            } catch (t: Throwable) {
                logger.recordException("initNotifications", Util.getErrorMsg(t), t)
            }
            multiSelectListPreferenceNotificationKitchenToRepos.setSummary(
                TextUtils.join(
                    ", ",
                    getSummaryListFromValueNotification(
                        R.array.notification_kitchen_to_repos_entries,
                        currentEntriesNotificationKitchenToRepos,
                    ),
                ),
            )
            val currentEntriesNotificationKitchenToReposSet =
                HashSet(currentEntriesNotificationKitchenToRepos)
            multiSelectListPreferenceNotificationKitchenToRepos.setValues(
                currentEntriesNotificationKitchenToReposSet,
            )
            log.info("notificationOnReadyPartial -> " + AppData.notificationOnReadyPartial)
            log.info("notificationOnReadyAll -> " + AppData.notificationOnReadyAll)

            // init notification_type_settings
            currentEntriesNotificationTypeSettings.clear()
            try {
                if (AppData.notificationWithSound) {
                    currentEntriesNotificationTypeSettings.add(
                        stringResources.getString(R.string.notification_type_sound),
                    )
                }
                if (AppData.notificationWithVibration) {
                    currentEntriesNotificationTypeSettings.add(
                        stringResources.getString(R.string.notification_type_vibrate),
                    )
                }
                if (AppData.notificationWithDetail) {
                    currentEntriesNotificationTypeSettings.add(
                        stringResources.getString(R.string.notification_type_detail),
                    )
                }
            } catch (t: Throwable) {
                logger.recordException("initNotifications", Util.getErrorMsg(t), t)
            }
            multiSelectListPreferenceNotificationTypeSettings.setSummary(
                TextUtils.join(
                    ", ",
                    getSummaryListFromValueNotification(
                        R.array.notification_type_settings_entries,
                        currentEntriesNotificationTypeSettings,
                    ),
                ),
            )
            val currentEntriesNotificationTypeSettingsSet =
                HashSet(currentEntriesNotificationTypeSettings)
            multiSelectListPreferenceNotificationTypeSettings.setValues(
                currentEntriesNotificationTypeSettingsSet,
            )
            log.info("notificationWithSound -> " + AppData.notificationWithSound)
            log.info("notificationWithVibration -> " + AppData.notificationWithVibration)
            log.info("notificationWithDetail -> " + AppData.notificationWithDetail)
        }

        if ("buposPlay" == FlavorType.REPOS.description ||
            "buposPlay" == FlavorType.REPOS_PLAY_STORE.description
        ) {
            // Kitchen print moments use the same authorization codes as the cash list, combined
            // with the kitchen flags from AppData.
            currentEntriesprintkitchen.clear()
            try {
                if (AppData.isPrintEnableWhenOrderKitchen &&
                    (userService as UserServiceImpl).isUserAuthorized(
                        UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_ORDER.code,
                        AppData.user.id,
                    )
                ) {
                    currentEntriesprintkitchen.add(stringResources.getString(R.string.print_types_selection1))
                }
                if (AppData.isPrintEnableWhenRequestedKitchen &&
                    (userService as UserServiceImpl).isUserAuthorized(
                        UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_REQUESTED.code,
                        AppData.user.id,
                    )
                ) {
                    currentEntriesprintkitchen.add(stringResources.getString(R.string.print_types_selection2))
                }
                if (AppData.isPrintEnableWhenPaymentKitchen &&
                    (userService as UserServiceImpl).isUserAuthorized(
                        UserAuthorizations.TABLE_ORDERS_PRINT_WHEN_PAYMENT.code,
                        AppData.user.id,
                    )
                ) {
                    currentEntriesprintkitchen.add(stringResources.getString(R.string.print_types_selection3))
                }
            } catch (t: Throwable) {
                logger.recordException("onCreate", Util.getErrorMsg(t), t)
            }
        }
        // The payment multi-select shows as checked every type returned by
        // getPaymentTypeListSelectable, and the summary lists those names in that method's order.
        currentEntriespayment.clear()
        for (payment_type in (settingsService as SettingsServiceImpl).getPaymentTypeListSelectable()) {
            currentEntriespayment.add(payment_type.name)
        }
        multiSelectListPreferencePaymentType.setSummary(
            TextUtils.join(
                ", ",
                getSummaryListFromValueListPayment(
                    currentEntriespayment,
                ),
            ),
        )
        val currentEntriespaymentSet = HashSet(currentEntriespayment)
        multiSelectListPreferencePaymentType.setValues(currentEntriespaymentSet)
        // The online payment multi-select is filled from getPaymentTypeOnlineEnabled and
        // summarized against the same list.
        currentEntriespaymentonline.clear()
        for (payment_type in (settingsService as SettingsServiceImpl).getPaymentTypeOnlineEnabled()) {
            currentEntriespaymentonline.add(payment_type.name)
        }
        multiSelectListPreferencePaymentTypeOnline.setSummary(
            TextUtils.join(
                ", ",
                getSummaryListFromValueListPaymentAll(
                    currentEntriespaymentonline,
                ),
            ),
        )
        val currentEntriespaymentOnlineSet = HashSet(currentEntriespaymentonline)
        multiSelectListPreferencePaymentTypeOnline.setValues(currentEntriespaymentOnlineSet)
    }

    /**
     * Resolved from LoginActivity on each access. The listeners compare labels against these
     * resources, so values stored in the preferences must come from the same strings.
     */
    private val stringResources: Resources
        get() = LoginActivity.getStringResources()

    /**
     * Looks up each preference on the screen and binds it: it sets entries, the initial value and
     * the summary from AppData, the SETTINGS table or the settings file, then installs a change
     * listener. Listeners that return a CashUserSettingsPreferenceListener result let that object
     * decide whether the change is kept. Lookups use !! for keys the loaded layout has to hold, so
     * a missing key throws here. Called from onCreate after settings and AppData.payment_type are
     * set.
     */
    fun resetSettings() {
        log.info("CashRegisterSettingsFragment-> resetSettings")
        // payment types

        multiSelectListPreferencePaymentType =
            findPreference<Preference>("paymenttypessetting") as MultiSelectListPreference

        // Entries exclude the default payment type and types with enabled == 3. Example: Cash
        // (enabled 1), Card (enabled 0) and Voucher (enabled 3), with Cash as default, give the
        // entries [Card]. refreshPaymentProcess applies the same filter.
        val paymentTypeList: List<Payment_Type> =
            (settingsService as SettingsServiceImpl).getPaymentTypeList()
        val paymentTypeListMultiselect: MutableList<String> = ArrayList<String>()
        for (p in paymentTypeList) {
            if (AppData.payment_type != p.name) { // default payment type
                if (p.enabled != 3) {
                    paymentTypeListMultiselect.add(p.name)
                }
            }
        }

        val paymentTypeListCharSequence: Array<CharSequence> =
            paymentTypeListMultiselect.toTypedArray<CharSequence>()
        multiSelectListPreferencePaymentType.setEntries(paymentTypeListCharSequence)
        multiSelectListPreferencePaymentType.setEntryValues(paymentTypeListCharSequence)
        // The listener sets the values and summary first, then sends the selection to the cloud,
        // and returns what listener code 0 returns. The values are already on the preference
        // whatever that result is.
        multiSelectListPreferencePaymentType.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                val storeValues: MutableSet<String> = newValue as MutableSet<String>
                (preference as MultiSelectListPreference).values = storeValues
                currentEntriespayment.clear()
                for (s in storeValues) {
                    currentEntriespayment.add(s)
                }
                (preference as MultiSelectListPreference).summary =
                    TextUtils.join(", ", getSummaryListFromValueListPayment(currentEntriespayment))

                cloudDataOperationRepository.updateSettingsParapPaymentSelectedForCloudTx(
                    currentEntriespayment,
                )

                // The payment types are enabled or disabled in the database as selected.
                CashUserSettingsPreferenceListener(this, 0).onPreferenceChange(preference, newValue)
            }

        // The online list offers every type from getPaymentTypeListAll, without the default-type
        // or enabled filters.
        multiSelectListPreferencePaymentTypeOnline =
            findPreference<Preference>("paymenttypessettingonline") as MultiSelectListPreference

        val paymentTypeListAll: List<Payment_Type> =
            (settingsService as SettingsServiceImpl).getPaymentTypeListAll()
        val paymentTypeListMultiselectAll: MutableList<String> = ArrayList<String>()
        for (p in paymentTypeListAll) {
            paymentTypeListMultiselectAll.add(p.name)
        }

        val paymentTypeListCharSequenceAll: Array<CharSequence> =
            paymentTypeListMultiselectAll.toTypedArray<CharSequence>()

        multiSelectListPreferencePaymentTypeOnline.entries = paymentTypeListCharSequenceAll

        multiSelectListPreferencePaymentTypeOnline.entryValues = paymentTypeListCharSequenceAll

        // One to three online payment types, kept in the database and sent to the cloud.
        multiSelectListPreferencePaymentTypeOnline.onPreferenceChangeListener =
            CashUserSettingsPreferenceListener(this, 3)

        // paymenttypesedit must exist in the layout, as it is dereferenced with !!.
        val paymenttypesEdit: Preference? = findPreference("paymenttypesedit") as Preference?
        // The list of editable payment types; a chosen one opens its edit dialog.
        paymenttypesEdit!!.onPreferenceClickListener =
            CashUserSettingsPreferenceListener(this, 11)

        // The menu, notification, kitchen-to-waiter, tutorial and QR preferences are bound only
        // under the REPOS comparison.
        if ("buposPlay" == FlavorType.REPOS_PLAY_STORE.description ||
            "buposPlay" == FlavorType.REPOS.description
        ) {
            val menuType: ListPreference? = findPreference("menusettings") as ListPreference?
            menuType!!.setSummary(menuType!!.entry)
            // AppData.defaultMenu 0 selects the first entry; any other value selects the second,
            // so 1 and 5 both give index 1.
            if (AppData.defaultMenu == 0) {
                menuType!!.summary = stringResources.getString(R.string.menusettings1)
                menuType!!.setValueIndex(0)
            } else {
                menuType!!.summary = stringResources.getString(R.string.tableOrderInfo)
                menuType!!.setValueIndex(1)
            }
            // This summary pattern maps the chosen value to its entry label by index. newValue has
            // to be one of the entryValues, because an unknown value gives index -1 and
            // entries[-1] throws. The listener returns true and stores nothing else.
            menuType!!.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    val listPref: ListPreference = preference as ListPreference
                    val idx: Int = listPref.findIndexOfValue(newValue as String)
                    val value: String = listPref.entries[idx] as String
                    preference.summary = value
                    true
                }
            // The waiter-notification listener rebuilds three AppData flags from scratch: it
            // clears them, then sets one for each selected label that equals its resource string.
            // Example: selecting the insert and request labels gives insert true, update false and
            // request true, with the summary in array order. The flags are then written to the
            // settings file as notification_on_insertWaiter, notification_on_updateWaiter and
            // notification_on_requestWaiter.
            multiSelectListPreferenceNotificationWaiterToRepos =
                findPreference<Preference>("notification_waiter_to_repos") as MultiSelectListPreference
            multiSelectListPreferenceNotificationWaiterToRepos
                .setOnPreferenceChangeListener { preference, newValue ->
                    val storeValues: MutableSet<String> = newValue as MutableSet<String>
                    (preference as MultiSelectListPreference).values = storeValues
                    currentEntriesNotificationWaiterToRepos.clear()
                    AppData.notificationOnInsertWaiter = false
                    AppData.notificationOnUpdateWaiter = false
                    AppData.notificationOnRequestWaiter = false
                    for (strValue in storeValues) {
                        if (strValue == stringResources.getString(R.string.notification_on_insert)) {
                            AppData.notificationOnInsertWaiter = true
                            log.info(
                                "multiSelectListPreference added -> " +
                                    stringResources.getString(R.string.notification_on_insert),
                            )
                            currentEntriesNotificationWaiterToRepos.add(strValue)
                        }
                        if (strValue == stringResources.getString(R.string.notification_on_update)) {
                            AppData.notificationOnUpdateWaiter = true
                            log.info(
                                "multiSelectListPreference added -> " +
                                    stringResources.getString(R.string.notification_on_update),
                            )
                            currentEntriesNotificationWaiterToRepos.add(strValue)
                        }
                        if (strValue == stringResources.getString(R.string.notification_on_request)) {
                            AppData.notificationOnRequestWaiter = true
                            log.info(
                                "multiSelectListPreference added -> " +
                                    stringResources.getString(R.string.notification_on_request),
                            )
                            currentEntriesNotificationWaiterToRepos.add(strValue)
                        }
                    }
                    (preference as MultiSelectListPreference).summary = TextUtils.join(
                        ", ",
                        getSummaryListFromValueNotification(
                            R.array.notification_waiter_to_repos_entries,
                            currentEntriesNotificationWaiterToRepos,
                        ),
                    )
                    val editor: SharedPreferences.Editor = settings.edit()
                    editor.putBoolean(
                        "notification_on_insertWaiter",
                        AppData.notificationOnInsertWaiter,
                    )
                    editor.putBoolean(
                        "notification_on_updateWaiter",
                        AppData.notificationOnUpdateWaiter,
                    )
                    editor.putBoolean(
                        "notification_on_requestWaiter",
                        AppData.notificationOnRequestWaiter,
                    )
                    editor.apply()
                    log.info("notificationOnInsertWaiter -> " + AppData.notificationOnInsertWaiter)
                    log.info("notificationOnUpdateWaiter -> " + AppData.notificationOnUpdateWaiter)
                    log.info("notificationOnRequestWaiter -> " + AppData.notificationOnRequestWaiter)
                    true
                }
            // Same rebuild for the kitchen notifications: the ready-partial and ready-all flags,
            // saved as notification_on_readyPartial and notification_on_readyAll.
            multiSelectListPreferenceNotificationKitchenToRepos =
                findPreference<Preference>("notification_kitchen_to_repos") as MultiSelectListPreference
            multiSelectListPreferenceNotificationKitchenToRepos
                .setOnPreferenceChangeListener { preference, newValue ->
                    val storeValues: MutableSet<String> = newValue as MutableSet<String>
                    (preference as MultiSelectListPreference).values = storeValues
                    currentEntriesNotificationKitchenToRepos.clear()
                    AppData.notificationOnReadyPartial = false
                    AppData.notificationOnReadyAll = false

                    for (strValue in storeValues) {
                        if (strValue == stringResources.getString(R.string.notification_on_ready_partial)) {
                            AppData.notificationOnReadyPartial = true
                            log.info(
                                "multiSelectListPreference added -> " +
                                    stringResources.getString(R.string.notification_on_ready_partial),
                            )
                            currentEntriesNotificationKitchenToRepos.add(strValue)
                        }
                        if (strValue == stringResources.getString(R.string.notification_on_ready_all)) {
                            AppData.notificationOnReadyAll = true
                            log.info(
                                "multiSelectListPreference added -> " +
                                    stringResources.getString(R.string.notification_on_ready_all),
                            )
                            currentEntriesNotificationKitchenToRepos.add(strValue)
                        }
                    }
                    (preference as MultiSelectListPreference).summary = TextUtils.join(
                        ", ",
                        getSummaryListFromValueNotification(
                            R.array.notification_kitchen_to_repos_entries,
                            currentEntriesNotificationKitchenToRepos,
                        ),
                    )
                    val editor: SharedPreferences.Editor = settings.edit()
                    editor.putBoolean(
                        "notification_on_readyPartial",
                        AppData.notificationOnReadyPartial,
                    )
                    editor.putBoolean("notification_on_readyAll", AppData.notificationOnReadyAll)
                    editor.apply()
                    log.info("notificationOnReadyPartial -> " + AppData.notificationOnReadyPartial)
                    log.info("notificationOnReadyAll -> " + AppData.notificationOnReadyAll)
                    true
                }
            // Same rebuild for the notification style: the sound, vibration and detail flags,
            // saved as notificationWithSound, notificationWithVibration and
            // notificationWithDetail.
            multiSelectListPreferenceNotificationTypeSettings =
                findPreference<Preference>("notification_type_settings") as MultiSelectListPreference
            multiSelectListPreferenceNotificationTypeSettings
                .setOnPreferenceChangeListener { preference, newValue ->
                    val storeValues: MutableSet<String> = newValue as MutableSet<String>
                    (preference as MultiSelectListPreference).values = storeValues
                    currentEntriesNotificationTypeSettings.clear()
                    AppData.notificationWithSound = false
                    AppData.notificationWithVibration = false
                    AppData.notificationWithDetail = false
                    for (strValue in storeValues) {
                        if (strValue == stringResources.getString(R.string.notification_type_sound)) {
                            AppData.notificationWithSound = true
                            log.info(
                                "multiSelectListPreference added -> " +
                                    stringResources.getString(R.string.notification_type_sound),
                            )
                            currentEntriesNotificationTypeSettings.add(strValue)
                        }
                        if (strValue == stringResources.getString(R.string.notification_type_vibrate)
                        ) {
                            AppData.notificationWithVibration = true
                            log.info(
                                "multiSelectListPreference added -> " +
                                    stringResources.getString(R.string.notification_type_vibrate),
                            )
                            currentEntriesNotificationTypeSettings.add(strValue)
                        }
                        if (strValue == stringResources.getString(R.string.notification_type_detail)
                        ) {
                            AppData.notificationWithDetail = true
                            log.info(
                                "multiSelectListPreference added -> " +
                                    stringResources.getString(R.string.notification_type_detail),
                            )
                            currentEntriesNotificationTypeSettings.add(strValue)
                        }
                    }
                    (preference as MultiSelectListPreference).summary = TextUtils.join(
                        ", ",
                        getSummaryListFromValueNotification(
                            R.array.notification_type_settings_entries,
                            currentEntriesNotificationTypeSettings,
                        ),
                    )
                    val editor: SharedPreferences.Editor = settings.edit()
                    editor.putBoolean("notificationWithSound", AppData.notificationWithSound)
                    editor.putBoolean(
                        "notificationWithVibration",
                        AppData.notificationWithVibration,
                    )
                    editor.putBoolean("notificationWithDetail", AppData.notificationWithDetail)
                    editor.apply()
                    log.info("notificationWithSound -> " + AppData.notificationWithSound)
                    log.info("notificationWithVibration -> " + AppData.notificationWithVibration)
                    log.info("notificationWithDetail -> " + AppData.notificationWithDetail)

                    true
                }
            // The stored value sets the two waiter flags in AppData as a pair, one true and one
            // false. A value matching neither label leaves both flags and the summary unchanged.
            // The change listener below updates only the summary.
            val settingsNotificationKitchenToWaiter: ListPreference? =
                findPreference<Preference>("notification_kitchen_to_waiter") as ListPreference
            if (settingsNotificationKitchenToWaiter!!.value ==
                stringResources.getString(R.string.notification_waiter_all)
            ) {
                AppData.notificationWaiterAll = true
                AppData.notificationWaiterRelated = false
                settingsNotificationKitchenToWaiter!!.summary =
                    stringResources.getString(R.string.notification_waiter_all)
            } else if (settingsNotificationKitchenToWaiter.value ==
                stringResources.getString(R.string.notification_waiter_related)
            ) {
                AppData.notificationWaiterAll = false
                AppData.notificationWaiterRelated = true
                settingsNotificationKitchenToWaiter!!.summary =
                    stringResources.getString(R.string.notification_waiter_related)
            }
            settingsNotificationKitchenToWaiter!!.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    val listPref: ListPreference = preference as ListPreference
                    val idx: Int = listPref.findIndexOfValue(newValue as String)
                    val value: String = listPref.entries[idx] as String
                    preference.summary = value
                    true
                }
        }

        // switch_keyboard must exist in the layout.
        val switchKeyboard: CheckBoxPreference? = findPreference("switch_keyboard") as CheckBoxPreference?
        switchKeyboard!!.isChecked = AppData.useDefaultAndroidKeyboard
        // The AppData flag changes before listener code 15 is asked, so the flag changes even if
        // that listener rejects the value.
        switchKeyboard!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                AppData.useDefaultAndroidKeyboard = newValue as Boolean
                CashUserSettingsPreferenceListener(this, 15).onPreferenceChange(preference, newValue)
            }
        // switch_scale may be missing from the layout; both blocks below are skipped in that case.
        switch_scale = findPreference("switch_scale") as CheckBoxPreference?
        if (switch_scale != null) {
            (switch_scale as CheckBoxPreference?)!!.isChecked = AppData.isScaleEnabled
        }
        if (switch_scale != null) {
            // When AppData.isApiLevelMoreThan31 is set, changing the scale switch needs both
            // Bluetooth permissions. If they are granted, turning the switch on stores
            // SCALE_ENABLED "true" with the scale's product and vendor IDs, and turning it off
            // stores "false". If they are not, the permissions are requested with code 126, the
            // box is set back and false is returned, so the change is refused until the user tries
            // again.
            switch_scale!!.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    if (AppData.isApiLevelMoreThan31) {
                        // The loop ends false at the first denied permission and true only if both
                        // were granted. Example: SCAN granted and CONNECT denied gives true, then
                        // false, so the permissions are requested.
                        var grantBluetoothScan = false
                        for (perm: String in PERMISSIONS_BLUETOOTH_12) {
                            if (ContextCompat.checkSelfPermission(
                                    requireActivity().getApplicationContext(),
                                    perm,
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                                grantBluetoothScan = false
                                break
                            } else {
                                grantBluetoothScan = true
                            }
                        }
                        if (grantBluetoothScan) {
                            if (newValue as Boolean) {
                                AppData.isScaleEnabled = true
                                (this.settingsService as SettingsServiceImpl).insertOrUpdate(
                                    "SCALE_ENABLED",
                                    true.toString(),
                                )
                                // Enabling the scale reads IDs from AppData.usbScale; with no
                                // scale plugged in, the stored IDs stay.
                                AppData.usbScaleProductId = (AppData.usbScale?.getProductId() ?: AppData.usbScaleProductId)
                                AppData.usbScaleVendorId = (AppData.usbScale?.getVendorId() ?: AppData.usbScaleVendorId)
                                log.info(
                                    "Event is ChangeListener. VID {}, PID {}",
                                    Integer.toHexString(AppData.usbScaleVendorId),
                                    Integer.toHexString(
                                        AppData.usbScaleProductId,
                                    ),
                                )
                                (this.settingsService as SettingsServiceImpl).insertOrUpdate(
                                    "usbScaleProductId",
                                    AppData.usbScaleProductId.toString(),
                                )
                                (this.settingsService as SettingsServiceImpl).insertOrUpdate(
                                    "usbScaleVendorId",
                                    AppData.usbScaleVendorId.toString(),
                                )
                            } else {
                                AppData.isScaleEnabled = false
                                (this.settingsService as SettingsServiceImpl).insertOrUpdate(
                                    "SCALE_ENABLED",
                                    false.toString(),
                                )
                            }
                        } else {
                            requestPermissions(
                                PERMISSIONS_BLUETOOTH_12,
                                126,
                            )
                            // The previous state is the opposite of newValue; setting it
                            // explicitly keeps the checkbox in line with the refused change.
                            if (newValue as Boolean) {
                                (switch_scale as CheckBoxPreference?)!!.isChecked = false
                            } else {
                                (switch_scale as CheckBoxPreference?)!!.isChecked = true
                            }
                            return@OnPreferenceChangeListener false
                        }
                    } else {
                        // When that API flag is not set, no permission is checked and the change
                        // is applied directly, writing the same stored keys.
                        if (newValue as Boolean) {
                            AppData.isScaleEnabled = true
                            (this.settingsService as SettingsServiceImpl).insertOrUpdate(
                                "SCALE_ENABLED",
                                true.toString(),
                            )
                            AppData.usbScaleProductId = (AppData.usbScale?.getProductId() ?: AppData.usbScaleProductId)
                            AppData.usbScaleVendorId = (AppData.usbScale?.getVendorId() ?: AppData.usbScaleVendorId)
                            log.info("Event is ChangeListener. ")
                            (this.settingsService as SettingsServiceImpl).insertOrUpdate(
                                "usbScaleProductId",
                                AppData.usbScaleProductId.toString(),
                            )
                            (this.settingsService as SettingsServiceImpl).insertOrUpdate(
                                "usbScaleVendorId",
                                AppData.usbScaleVendorId.toString(),
                            )
                        } else {
                            AppData.isScaleEnabled = false
                            (this.settingsService as SettingsServiceImpl).insertOrUpdate(
                                "SCALE_ENABLED",
                                false.toString(),
                            )
                        }
                    }
                    true
                }
        }
        // The SMS-options listener clears the four AppData send flags, sets the ones whose label
        // was chosen, and rebuilds currentEntriesSMSOptions and the summary. It persists the four
        // flags through updateSMSOptionSelected, then returns listener code 18's answer. Example:
        // choosing labels one and three sets customer-added and on-delivery to true and the other
        // two to false.
        multiSelectListPreferenceSMSOption = findPreference<Preference>("sms_options") as MultiSelectListPreference
        multiSelectListPreferenceSMSOption.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                val storeValues: MutableSet<String> = newValue as MutableSet<String>
                (preference as MultiSelectListPreference).values = storeValues
                currentEntriesSMSOptions.clear()
                AppData.isSendSMSWhenCustomerAdded = false
                AppData.isSendSMSWhenOrderAccepted = false
                AppData.isSendSMSWhenOrderOnDelivery = false
                AppData.isSendSMSWhenOrderCanceled = false
                for (strValue in storeValues) {
                    if (strValue == stringResources.getString(R.string.sms_optionsetting1)) {
                        AppData.isSendSMSWhenCustomerAdded = true
                        log.info(
                            "multiSelectListPreference added -> " +
                                stringResources.getString(R.string.sms_optionsetting1),
                        )
                        currentEntriesSMSOptions.add(strValue)
                    }
                    if (strValue == stringResources.getString(R.string.sms_optionsetting2)) {
                        AppData.isSendSMSWhenOrderAccepted = true
                        log.info(
                            "multiSelectListPreference added -> " +
                                stringResources.getString(R.string.sms_optionsetting2),
                        )
                        currentEntriesSMSOptions.add(strValue)
                    }
                    if (strValue == stringResources.getString(R.string.sms_optionsetting3)) {
                        AppData.isSendSMSWhenOrderOnDelivery = true
                        log.info(
                            "multiSelectListPreference added -> " +
                                stringResources.getString(R.string.sms_optionsetting3),
                        )
                        currentEntriesSMSOptions.add(strValue)
                    }
                    if (strValue == stringResources.getString(R.string.sms_optionsetting4)) {
                        AppData.isSendSMSWhenOrderCanceled = true
                        log.info(
                            "multiSelectListPreference added -> " +
                                stringResources.getString(R.string.sms_optionsetting4),
                        )
                        currentEntriesSMSOptions.add(strValue)
                    }
                }
                log.info("currentEntrieSMSOptions -> $currentEntriesSMSOptions")
                (preference as MultiSelectListPreference).summary = TextUtils.join(
                    ", ",
                    getSummaryListFromValueSMSOptions(currentEntriesSMSOptions),
                )

                (this.settingsService as SettingsServiceImpl).updateSMSOptionSelected(
                    AppData.isSendSMSWhenCustomerAdded,
                    AppData.isSendSMSWhenOrderAccepted,
                    AppData.isSendSMSWhenOrderOnDelivery,
                    AppData.isSendSMSWhenOrderCanceled,
                )
                log.info("isSendSMSWhenCustomerAdded -> " + AppData.isSendSMSWhenCustomerAdded)
                log.info("isSendSMSWhenOrderAccepted -> " + AppData.isSendSMSWhenOrderAccepted)
                log.info("isSendSMSWhenOrderOnDelivery -> " + AppData.isSendSMSWhenOrderOnDelivery)
                log.info("isSendSMSWhenOrderCanceled -> " + AppData.isSendSMSWhenOrderCanceled)
                CashUserSettingsPreferenceListener(this, 18).onPreferenceChange(preference, newValue)
            }
        // switch_info_courier_sms must exist. Its listener updates AppData and calls the cloud
        // repository before listener code 19 decides.
        val isUseOrderContentCourierSMS =
            findPreference("switch_info_courier_sms") as CheckBoxPreference?
        isUseOrderContentCourierSMS!!.isChecked = AppData.useOrderContentCourierSMS
        isUseOrderContentCourierSMS!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                AppData.useOrderContentCourierSMS = newValue as Boolean
                cloudDataOperationRepository.updateSettingsIsUseOrderContentCourierSMS()
                CashUserSettingsPreferenceListener(this, 19).onPreferenceChange(preference, newValue)
            }
        // Same steps for the customer content switch, with code 20.
        val isUseOrderContentCustomerSMS =
            findPreference("switch_info_customer_sms") as CheckBoxPreference?
        isUseOrderContentCustomerSMS!!.isChecked = AppData.useOrderContentCustomerSMS
        isUseOrderContentCustomerSMS!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                AppData.useOrderContentCustomerSMS = newValue as Boolean
                cloudDataOperationRepository.updateSettingsIsUseOrderContentCustomerSMS()
                CashUserSettingsPreferenceListener(this, 20).onPreferenceChange(preference, newValue)
            }
        // A countryCode row in SETTINGS overrides AppData.countryCode; without one, the existing
        // AppData value is used below.
        if ((settingsService as SettingsServiceImpl).getValue("countryCode") != null) {
            AppData.countryCode =
                (settingsService as SettingsServiceImpl).getValue("countryCode")
        }

        // The SMS provider list depends on AppData.issupportsms, the country and the FlavorType
        // comparison. With country "TR", this branch offers SMSOption.NETGSM and WhatsApp;
        // otherwise it offers WhatsApp alone. The stored AppData.selectedSmsOption picks the index
        // and summary and is rewritten as the matching SMSOption code.
        if (!AppData.issupportsms) {
            val smsSettings: ListPreference? = findPreference("smssettings") as ListPreference?

            log.info("AppData.countryCode -> " + AppData.countryCode)

            if (AppData.countryCode == "TR") {
                if ("buposPlay" == FlavorType.BUPOS.description ||
                    "buposPlay" == FlavorType.BUPOS_PLAY_STORE.description
                ) {
                    smsSettings!!.entries =
                        stringResources.getStringArray(R.array.smssettingsarraywithoutsmsmarketpos)
                    smsSettings!!.entryValues =
                        stringResources.getStringArray(R.array.smssettingsarraywithoutsmsmarketpos)
                } else {
                    smsSettings!!.entries =
                        stringResources.getStringArray(R.array.smssettingsarraywithoutsms)
                    smsSettings!!.entryValues =
                        stringResources.getStringArray(R.array.smssettingsarraywithoutsms)
                }
                // Example: in TR, a selectedSmsOption of 2 selects index 1 with the smssettings3
                // summary. A value of 1 selects index 0 with a verified or unverified summary,
                // depending on AppData.isCashRegisterSMSVerified. Other values leave the list's
                // own value.
                if (AppData.selectedSmsOption == 1) {
                    AppData.selectedSmsOption = SMSOption.NETGSM.code
                    smsSettings!!.setValueIndex(0)
                    if (AppData.isCashRegisterSMSVerified) {
                        if ("buposPlay" == FlavorType.BUPOS.description ||
                            "buposPlay" == FlavorType.BUPOS_PLAY_STORE.description
                        ) {
                            smsSettings!!.summary =
                                stringResources.getString(R.string.smssettings2Verifiedmarketpos)
                        } else {
                            smsSettings!!.summary =
                                stringResources.getString(R.string.smssettings2Verified)
                        }
                    } else {
                        if ("buposPlay" == FlavorType.BUPOS.description ||
                            "buposPlay" == FlavorType.BUPOS_PLAY_STORE.description
                        ) {
                            smsSettings!!.summary =
                                stringResources.getString(R.string.smssettings2Unverifiedmarketpos)
                        } else {
                            smsSettings!!.summary =
                                stringResources.getString(R.string.smssettings2Unverified)
                        }
                    }
                } else if (AppData.selectedSmsOption == 2) {
                    AppData.selectedSmsOption = SMSOption.WHATSAPP.code
                    smsSettings!!.setValueIndex(1)
                    smsSettings!!.summary = stringResources.getString(R.string.smssettings3)
                }
            } else {
                smsSettings!!.entries =
                    stringResources.getStringArray(R.array.smssettingsarrayUniversalwithoutsms)
                smsSettings!!.entryValues =
                    stringResources.getStringArray(R.array.smssettingsarrayUniversalwithoutsms)
                // Outside TR only option 2 is mapped here; other stored options keep the
                // preference's own value and summary.
                if (AppData.selectedSmsOption == 2) {
                    AppData.selectedSmsOption = SMSOption.WHATSAPP.code
                    smsSettings!!.setValueIndex(0)
                    smsSettings!!.summary = stringResources.getString(R.string.smssettings3)
                }
            }
            // Without SMS support the list has no device entry (listener 101).
            smsSettings!!.onPreferenceChangeListener = CashUserSettingsPreferenceListener(this, smsSettings, 1)
        } else {
            // With SMS support, both the country from SmsUtil.getUserCountry and
            // AppData.countryCode count: the universal list is used only when neither is "TR".
            // Example: a device country of "TR" and a stored "DE" still give the full list, where
            // options 0, 1 and 2 map to indexes 0, 1 and 2.
            val smsSettings: ListPreference? = findPreference("smssettings") as ListPreference?
            val countryCodeValue: String = SmsUtil.getUserCountry(AppData.mainApplication)
            log.info("countryCodeValue -> $countryCodeValue")
            if (countryCodeValue != "TR" && AppData.countryCode != "TR") {
                smsSettings!!.entries =
                    stringResources.getStringArray(R.array.smssettingsarrayUniversal)
                smsSettings!!.entryValues =
                    stringResources.getStringArray(R.array.smssettingsarrayUniversal)
                // In the universal list, option 0 maps to index 0 and option 2 to index 1; option
                // 1 is not mapped.
                if (AppData.selectedSmsOption == 0) {
                    AppData.selectedSmsOption = SMSOption.DEVICE.code
                    smsSettings!!.setValueIndex(0)
                    smsSettings!!.summary = stringResources.getString(R.string.smssettings1)
                } else if (AppData.selectedSmsOption == 2) {
                    AppData.selectedSmsOption = SMSOption.WHATSAPP.code
                    smsSettings!!.setValueIndex(1)
                    smsSettings!!.summary = stringResources.getString(R.string.smssettings3)
                }
            } else {
                if ("buposPlay" == FlavorType.BUPOS.description ||
                    "buposPlay" == FlavorType.BUPOS_PLAY_STORE.description
                ) {
                    smsSettings!!.entries =
                        stringResources.getStringArray(R.array.smssettingsarraymarketpos)
                    smsSettings!!.entryValues =
                        stringResources.getStringArray(R.array.smssettingsarraymarketpos)
                } else {
                    smsSettings!!.entries =
                        stringResources.getStringArray(R.array.smssettingsarray)
                    smsSettings!!.entryValues =
                        stringResources.getStringArray(R.array.smssettingsarray)
                }
                if (AppData.selectedSmsOption == 0) {
                    AppData.selectedSmsOption = SMSOption.DEVICE.code
                    smsSettings!!.setValueIndex(0)
                    smsSettings!!.summary = stringResources.getString(R.string.smssettings1)
                } else if (AppData.selectedSmsOption == 1) {
                    AppData.selectedSmsOption = SMSOption.NETGSM.code
                    smsSettings!!.setValueIndex(1)
                    if (AppData.isCashRegisterSMSVerified) {
                        if ("buposPlay" == FlavorType.BUPOS.description ||
                            "buposPlay" == FlavorType.BUPOS_PLAY_STORE.description
                        ) {
                            smsSettings!!.summary =
                                stringResources.getString(R.string.smssettings2Verifiedmarketpos)
                        } else {
                            smsSettings!!.summary =
                                stringResources.getString(R.string.smssettings2Verified)
                        }
                    } else {
                        if ("buposPlay" == FlavorType.BUPOS.description ||
                            "buposPlay" == FlavorType.BUPOS_PLAY_STORE.description
                        ) {
                            smsSettings!!.summary =
                                stringResources.getString(R.string.smssettings2Unverifiedmarketpos)
                        } else {
                            smsSettings!!.summary =
                                stringResources.getString(R.string.smssettings2Unverified)
                        }
                    }
                } else if (AppData.selectedSmsOption == 2) {
                    AppData.selectedSmsOption = SMSOption.WHATSAPP.code
                    smsSettings!!.setValueIndex(2)
                    smsSettings!!.summary = stringResources.getString(R.string.smssettings3)
                }
            }
            // Device, NetGSM (verified by a code first) or WhatsApp (listener 100).
            smsSettings!!.onPreferenceChangeListener = CashUserSettingsPreferenceListener(this, smsSettings, 0)
        }

        // orderNumberTypeSelection
        orderNumberTypeSelection = findPreference<Preference>("orderNumberTypeSelection") as ListPreference
        // The entry label serves as the first summary; the branches below replace it when the
        // stored state is known.
        orderNumberTypeSelection.setSummary(orderNumberTypeSelection.getEntry())
        // errorMsg holds the settings key of the printer number state. If no row exists under that
        // key, the DEFAULT description is written first, so the getValue below finds a row.
        val errorMsg: String = Constants.PrinterNumberState.PRINTER_NUMBER_STATE.getDescription()
        if (((settingsService) as (SettingsServiceImpl)).getValue(
                errorMsg,
            ) == null
        ) {
            (this.settingsService as SettingsServiceImpl).insertOrUpdate(
                Constants.PrinterNumberState.PRINTER_NUMBER_STATE.getDescription(),
                Constants.PrinterNumberState.DEFAULT.getDescription(),
            )
        }
        val orderNumberState: String = (settingsService as SettingsServiceImpl).getValue(
            Constants.PrinterNumberState.PRINTER_NUMBER_STATE.description,
        )
        // The stored text is compared with the literals DEFAULT and ADJUSTABLE. ADJUSTABLE appends
        // the initial number in parentheses and selects index 1; an initial value of 1000, for
        // example, gives the initial-type label followed by "(1000)". Any other text keeps the
        // entry label set above.
        if (orderNumberState == "DEFAULT") {
            orderNumberTypeSelection.setSummary(
                stringResources.getString(
                    (R.string.Order_Number_Type_Default),
                ),
            )
            orderNumberTypeSelection.setValueIndex(0)
        } else if (orderNumberState == "ADJUSTABLE") {
            orderNumberTypeSelection.setSummary(
                stringResources.getString(
                    (R.string.Order_Number_Type_Initial),
                ) +
                    "(" + AppData.printerOrderNumberInitialValue.toString() + ")",
            )
            orderNumberTypeSelection.setValueIndex(1)
        }

        log.info(
            "Cash User Settings orderNumberTypeSelection -> " +
                (
                    (settingsService) as (
                        SettingsServiceImpl
                    )
                ).getValue(Constants.PrinterNumberState.PRINTER_NUMBER_STATE.description),
        )

        // The default number, or a four-digit initial value asked in a dialog.
        orderNumberTypeSelection.onPreferenceChangeListener = CashUserSettingsPreferenceListener(this, 1)
        // Currency Dialog
        val changeCurrency: Preference? = findPreference("change_currency")
        // The currency summary joins the label, AppData.currencyCode and AppData.symbollocale, for
        // example the label followed by ": USD $". change_currency must exist; its clicks go to
        // CashUserSettingsPreferenceClickListener with code 0.
        changeCurrency!!.setSummary(
            (stringResources.getString(R.string.currency_summary) + ": " + AppData.currencyCode) +
                " " + AppData.symbollocale,
        )
        changeCurrency!!.onPreferenceClickListener =
            CashUserSettingsPreferenceClickListener(this, changeCurrency, 0)

        // currency symbol placement
        val symbolPlacementPref: Preference? = findPreference("currency_symbol_placement")
        // The symbol-placement row is optional. When it is present, its summary names left or
        // right according to AppData.isSymbolOnLeft, and clicks go to click-listener code 1.
        if (symbolPlacementPref != null) {
            val isOnLeft: Boolean = AppData.isSymbolOnLeft
            val displayText: String =
                if (isOnLeft) {
                    getContext()!!.getString(R.string.currency_on_the_left)
                } else {
                    getContext()!!.getString(R.string.currency_on_the_right)
                }

            symbolPlacementPref.setSummary(
                getContext()!!.getString(R.string.currency_placement_summary) + ": " + displayText,
            )

            symbolPlacementPref.onPreferenceClickListener =
                CashUserSettingsPreferenceClickListener(this, symbolPlacementPref, 1)
        }

        // decimal places
        val decimalDigitsPref: ListPreference? =
            findPreference("decimal_preference") as ListPreference?
        if (decimalDigitsPref != null) {
            // Summary suffixes exist for 0, 2 and 3 decimal digits. Any other count, such as 1,
            // shows the bare label, while setValue still receives its string.
            var summary: String = getContext()!!.getString(R.string.decimal_preference_summary)
            val decimalDigits: Int = AppData.decimalDigits
            if (decimalDigits == 0) {
                summary += ": " + getContext()!!.getString(R.string.decimal_off)
            } else if (decimalDigits == 2) {
                summary += ": " + getContext()!!.getString(R.string.decimal_two_digits)
            } else if (decimalDigits == 3) {
                summary += ": " + getContext()!!.getString(R.string.decimal_three_digits)
            }

            decimalDigitsPref.setSummary(summary)
            decimalDigitsPref.setValue(AppData.decimalDigits.toString())
            // The listener sets the summary to the chosen entry, then lets listener code 2,
            // created with this list, decide whether the value is kept.
            decimalDigitsPref.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    val listPref: ListPreference = preference as ListPreference
                    val idx: Int = listPref.findIndexOfValue(newValue as String)
                    val value: String = listPref.entries[idx] as String
                    preference.summary = value
                    CashUserSettingsPreferenceListener(this, listPref, 2).onPreferenceChange(preference, newValue)
                }
        }

        // saletaxoption
        this.switchSaleTax!!.isChecked = AppData.isSaleTaxEnable
        // Turning sale tax on or off sets AppData and calls updateSalesTaxInfoForCloudTx. It then
        // copies the new state into emptyReceiptIsAllowed of every tax in AppData.allSaleTaxList
        // and AppData.saleTaxList, saving each tax to the cloud and through
        // updateReceiptAllowedCash. Finally it shows or hides the dependent preferences and
        // returns listener code 2's answer.
        this.switchSaleTax!!
            .onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                AppData.isSaleTaxEnable = (newValue as Boolean)
                cloudDataOperationRepository.updateSalesTaxInfoForCloudTx()

                // A tax object present in both lists is updated twice with the same value.
                for (s: SaleTax in AppData.allSaleTaxList) {
                    s.emptyReceiptIsAllowed = newValue
                    cloudDataOperationRepository.updateSaleTaxReceiptAllowed(s)
                    (settingsService as SettingsServiceImpl).updateReceiptAllowedCash(
                        s.id,
                        newValue,
                    )
                }
                for (s: SaleTax in AppData.saleTaxList) {
                    s.emptyReceiptIsAllowed = newValue
                    cloudDataOperationRepository.updateSaleTaxReceiptAllowed(s)
                    (settingsService as SettingsServiceImpl).updateReceiptAllowedCash(
                        s.id,
                        newValue,
                    )
                }
                updateSaleTaxDependentStates(newValue)
                CashUserSettingsPreferenceListener(this, 2).onPreferenceChange(preference, newValue)
            }

        // The auto-added and deletable switches follow the same steps: set the AppData flag, call
        // updateSalesTaxInfoForCloudTx, and return the answer of listener code 4 or 5.
        this.switchSaleTaxAutoAdded!!.isChecked = AppData.isSaleTaxAutomatic
        this.switchSaleTaxAutoAdded!!
            .onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                AppData.isSaleTaxAutomatic = (newValue as Boolean)
                cloudDataOperationRepository.updateSalesTaxInfoForCloudTx()
                CashUserSettingsPreferenceListener(this, 4).onPreferenceChange(preference, newValue)
            }

        this.switchSaleTaxDeletable!!.isChecked = AppData.isSaleTaxDeletable
        this.switchSaleTaxDeletable!!
            .onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                AppData.isSaleTaxDeletable = (newValue as Boolean)
                cloudDataOperationRepository.updateSalesTaxInfoForCloudTx()
                CashUserSettingsPreferenceListener(this, 5).onPreferenceChange(preference, newValue)
            }

        // The edit row passes the click to listener code 6 but returns true itself, so the click
        // counts as handled whatever that call returns.
        this.editSaleTaxPreference!!.onPreferenceClickListener =
            Preference.OnPreferenceClickListener { preference ->
                CashUserSettingsPreferenceListener(this, 6).onPreferenceClick(preference)
                true
            }

        // defaultSaletax is looked up again here and filled by configDefaultSaleTaxes before its
        // listener is set.
        this.defaultSaletax = findPreference("defaultSaletax") as ListPreference?
        configDefaultSaleTaxes()

        // Visibility now follows AppData.isSaleTaxEnable, the value just put on the checkbox.
        updateSaleTaxDependentStates(AppData.isSaleTaxEnable)

        // Choosing a default tax sets enable 0 on every tax in AppData.saleTaxList and enable 1 on
        // each tax whose name equals the choice, so two taxes with the same name would both be
        // enabled. Example: choosing "Tax 18%" from "Tax 8%" and "Tax 18%" gives enables 0 and 1.
        // The result is sent to the cloud and to updateDefaultSaleTax, and the summary shows the
        // chosen name as is, with its "%" kept.
        this.defaultSaletax!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                val name: String = newValue as String
                for (s in AppData.saleTaxList) {
                    s!!.setEnable(0)
                    if (s!!.getName() == name) {
                        s!!.setEnable(1)
                    }
                }
                cloudDataOperationRepository.updateSalesTaxInfoForCloudTx()
                (settingsService as SettingsServiceImpl).updateDefaultSaleTax()
                preference.setSummary(newValue)
                CashUserSettingsPreferenceListener(this, 7).onPreferenceChange(preference, newValue)
            }

        // The orientation switch defaults to on. On stores true, sets tablet mode and lets the
        // system choose the orientation; off stores false, clears tablet mode and forces
        // landscape. onCreatePreferences reads the tablet flag to pick the layout.
        val screenOrientation: CheckBoxPreference? =
            findPreference("switch_screen_orientation") as CheckBoxPreference?
        if (screenOrientation != null) {
            screenOrientation!!.setChecked(
                settings.getBoolean("switch_screen_orientation", true),
            )
        }
        if (screenOrientation != null) {
            screenOrientation!!.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    if (newValue as Boolean) {
                        val editor: SharedPreferences.Editor = settings.edit()
                        editor.putBoolean("switch_screen_orientation", newValue)
                        editor.apply()
                        ScreenOrientationManager.isScreenSetForTablet = true
                        activity!!.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
                        )
                    } else {
                        val editor: SharedPreferences.Editor = settings.edit()
                        editor.putBoolean("switch_screen_orientation", newValue)
                        editor.apply()
                        ScreenOrientationManager.isScreenSetForTablet = false
                        activity!!.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                        )
                    }
                    CashUserSettingsPreferenceListener(this, 17).onPreferenceChange(preference, newValue)
                }
        }

        // REPOS-only rows follow. The tutorial reset sets AppData.isTutorialEnable and shows a
        // toast; nothing is stored in this file.
        if ("buposPlay" == FlavorType.REPOS.description ||
            "buposPlay" == FlavorType.REPOS_PLAY_STORE.description
        ) {
            val tutorialReset: Preference? = findPreference("tutorialreset") as Preference?

            tutorialReset!!.onPreferenceClickListener =
                Preference.OnPreferenceClickListener { preference ->
                    AppData.isTutorialEnable = true
                    val mToast: Toast = Toast.makeText(
                        requireActivity(),
                        "Tutorial will start with next login.",
                        Toast.LENGTH_SHORT,
                    )
                    mToast.show()
                    true
                }
            // The QR order type is read from the QR_ORDER_TYPE row into AppData; a value matching
            // neither literal leaves the list as it is.
            val mMenuType: ListPreference? = findPreference("qrorderselection") as ListPreference?
            AppData.qrOrderType = (settingsService as SettingsServiceImpl).getValue("QR_ORDER_TYPE")
            if (AppData.qrOrderType == "ONLINE_TABLE_ORDER_OPEN") {
                mMenuType!!.summary = stringResources.getString(R.string.qrorderoption1)
                mMenuType!!.setValueIndex(0)
            } else if (AppData.qrOrderType == "ONLINE_TABLE_ORDER_SHOW_MENU") {
                mMenuType!!.summary = stringResources.getString(R.string.qrorderoption2)
                mMenuType!!.setValueIndex(1)
            }

            mMenuType!!.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    val listPref: ListPreference = preference as ListPreference
                    val idx: Int = listPref.findIndexOfValue(newValue as String)
                    val value: String = listPref.entries[idx] as String
                    preference.summary = value
                    true
                }
            val qrPrinter: ListPreference? = findPreference("qrsizeselection") as ListPreference?
            qrPrinter!!.setSummary(qrPrinter!!.getEntry())
            // AppData.qrSize starts at "A5" and changes only when the stored value equals the A6
            // or A7 label. The change listener updates the summary, not qrSize.
            AppData.qrSize = "A5"
            if (qrPrinter!!.getValue() ==
                stringResources.getString(R.string.qrsizetype5)
            ) {
                AppData.qrSize = "A5"
                qrPrinter!!.summary = stringResources.getString(R.string.qrsizetype5)
            } else if (qrPrinter!!.getValue() ==
                stringResources.getString(R.string.qrsizetype6)
            ) {
                AppData.qrSize = "A6"
                qrPrinter!!.summary = stringResources.getString(R.string.qrsizetype6)
            } else if (qrPrinter!!.getValue() ==
                stringResources.getString(R.string.qrsizetype7)
            ) {
                AppData.qrSize = "A7"
                qrPrinter!!.summary = stringResources.getString(R.string.qrsizetype7)
            }
            qrPrinter!!.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { preference, newValue ->
                    val listPref: ListPreference = preference as ListPreference
                    val idx: Int = listPref.findIndexOfValue(newValue as String)
                    val value: String = listPref.entries[idx] as String
                    preference.summary = value
                    true
                }
        }
        // Caller ID, kept as switch_caller_id in the "settings" file the login reads. Turning it
        // on asks for the phone permissions (124), whose result starts CallPopupService.
        val switchCallerId: CheckBoxPreference? = findPreference("switch_caller_id") as CheckBoxPreference?
        switchCallerId?.isChecked = settings.getBoolean("switch_caller_id", false)
        // The switch value is written before the permission result arrives. If a permission is
        // then denied, onRequestPermissionsResult writes false back and unchecks the box. Turning
        // the switch off stops CallPopupService and clears AppData.callReceiverState.
        switchCallerId?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                settings.edit().putBoolean("switch_caller_id", newValue as Boolean).apply()
                if (newValue) {
                    requestPermissions(PERMISSIONS, 124)
                } else {
                    AppData.callReceiverState = false
                    requireActivity().stopService(Intent(requireContext(), CallPopupService::class.java))
                }
                true
            }
        // The cash printer's settings open in this screen's frame.
        findPreference<Preference>("cashPrinterSettings")?.setOnPreferenceClickListener {
            // id is this fragment's own id, which for a fragment added to a container is that
            // container's view id. replace therefore puts the child fragment in the same
            // container, and the back-stack entry brings this screen back.
            parentFragmentManager.beginTransaction()
                .replace(id, CashPrinterPreferencesChildFragment())
                .addToBackStack(null)
                .commit()
            true
        }
        // Under either REPOS description the settings_caller_id preference is removed from the
        // screen.
        if ("buposPlay" == FlavorType.REPOS.description) {
            val preferenceScreen: PreferenceScreen? =
                findPreference("preference_screen") as PreferenceScreen?
            preferenceScreen!!.removePreference(findPreference<Preference>("settings_caller_id")!!)
        } else if ("buposPlay" == FlavorType.REPOS_PLAY_STORE.description) {
            val preferenceScreen: PreferenceScreen? =
                findPreference("preference_screen") as PreferenceScreen?
            preferenceScreen!!.removePreference(findPreference<Preference>("settings_caller_id")!!)
        }

        // A pocket-order SMS selection of 0, 1 or 2 picks the matching index and summary. The
        // listener updates the summary and returns listener code 5's answer for this list.
        val smsTypePocketOrder: ListPreference? =
            findPreference("settingpocketordersms") as ListPreference?
        smsTypePocketOrder!!.summary = smsTypePocketOrder!!.entry
        if (AppData.pocketOrdersmsselection == 0) {
            smsTypePocketOrder!!.summary =
                stringResources.getString(R.string.settingpocketordersms0)
            smsTypePocketOrder!!.setValueIndex(0)
        } else if (AppData.pocketOrdersmsselection == 1) {
            smsTypePocketOrder!!.summary =
                stringResources.getString(R.string.settingpocketordersms1)
            smsTypePocketOrder!!.setValueIndex(1)
        } else if (AppData.pocketOrdersmsselection == 2) {
            smsTypePocketOrder!!.summary =
                stringResources.getString(R.string.settingpocketordersms2)
            smsTypePocketOrder!!.setValueIndex(2)
        }
        smsTypePocketOrder!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                val listPref: ListPreference = preference as ListPreference
                val idx: Int = listPref.findIndexOfValue(newValue as String)
                val value: String = listPref.entries[idx] as String
                preference.summary = value
                CashUserSettingsPreferenceListener(this, listPref, 5).onPreferenceChange(preference, newValue)
            }
        // category_oto_day_start_end is removed whatever layout was loaded, so the !! requires
        // every layout to contain it.
        val preferenceScreen: PreferenceScreen? =
            findPreference("preference_screen") as PreferenceScreen?
        preferenceScreen!!.removePreference(findPreference<PreferenceCategory>("category_oto_day_start_end")!!)
        // The screen-saver and password switches default to on and are kept in the settings file
        // as screen_saver and switch_password. The password switch also mirrors its state into
        // AppData.isPasswordEnable before listener code 10 decides.
        val screenSaver: CheckBoxPreference? = findPreference("switch_screen_saver") as CheckBoxPreference?
        screenSaver!!.setChecked(settings.getBoolean("screen_saver", true))
        screenSaver!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                val editor: SharedPreferences.Editor = settings.edit()
                editor.putBoolean("screen_saver", (newValue as Boolean))
                editor.apply()
                CashUserSettingsPreferenceListener(this, 9).onPreferenceChange(preference, newValue)
            }
        val password: CheckBoxPreference? = findPreference("switch_password") as CheckBoxPreference?
        password!!.setChecked(settings.getBoolean("switch_password", true))
        password!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                val editor: SharedPreferences.Editor = settings.edit()
                editor.putBoolean("switch_password", (newValue as Boolean))
                editor.apply()
                if (newValue) {
                    AppData.isPasswordEnable = true
                } else {
                    AppData.isPasswordEnable = false
                }
                CashUserSettingsPreferenceListener(this, 10).onPreferenceChange(preference, newValue)
            }

        // The screen-saver time is stored in milliseconds under editText_time and defaults to
        // 300000 (5 × 60000). The loop finds the option whose value string equals it; with no
        // match, timeIndex stays 0 and the first label is shown, though the value is untouched.
        // Example: a stored 600000 matching values[2] selects it and shows options[2]. The option
        // and value arrays must have the same length and order.
        val screenSaverSeconds: Array<String> = resources.getStringArray(R.array.screenSaverOptions)
        val screenSaverSecondsValues: Array<String> = resources.getStringArray(R.array.screenSaverValues)
        val screen_time: ListPreference? = findPreference("screen_saver_time_list") as ListPreference?
        val time: Long = settings.getLong("editText_time", (5 * 60000).toLong()) // 5 minute
        var timeIndex: Int = 0
        for (i in screenSaverSecondsValues.indices) {
            if (screenSaverSecondsValues[i] == time.toString() + "") {
                screen_time!!.value = screenSaverSecondsValues[i]
                timeIndex = i
            }
        }
        screen_time!!.summary = screenSaverSeconds[timeIndex]
        screen_time!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                val editor: SharedPreferences.Editor = settings.edit()
                // The chosen value string is stored as a Long, so the values array must hold plain
                // numbers.
                editor.putLong("editText_time", (newValue as String).toLong())
                editor.apply()
                val idx: Int = screen_time!!.findIndexOfValue(newValue)
                val time: String = screenSaverSeconds[idx]
                screen_time!!.summary = time
                true
            }

        // The order summary uses the same index pattern with AppData.orderSummarySelectionVal. The
        // listener keeps the index in AppData and passes it to the cloud call, but writes the
        // value string to ORDER_SUMMARY_DIALOG_NEVER_SHOW_AGAIN. Example: choosing the value at
        // index 1 sets orderSummarySelectionVal to 1.
        val orderSummaryInfoList: Array<String> =
            resources.getStringArray(R.array.ordersummaryinfoarray)
        val orderSummaryInfoListValues: Array<String> =
            resources.getStringArray(R.array.ordersummaryinfoval)
        val orderSummaryList: ListPreference? = findPreference("ordersummaryinfo") as ListPreference?
        var listIndex: Int = 0
        for (i in orderSummaryInfoListValues.indices) {
            if (orderSummaryInfoListValues[i] == AppData.orderSummarySelectionVal.toString() + "") {
                orderSummaryList!!.value = orderSummaryInfoListValues[i]
                listIndex = i
            }
        }
        orderSummaryList!!.summary = orderSummaryInfoList[listIndex]
        orderSummaryList!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                val idx: Int = orderSummaryList!!.findIndexOfValue(newValue as String)
                val orderSummary: String = orderSummaryInfoList[idx]
                orderSummaryList!!.summary = orderSummary
                AppData.orderSummarySelectionVal = idx
                insertOrUpdate("ORDER_SUMMARY_DIALOG_NEVER_SHOW_AGAIN", newValue)
                cloudDataOperationRepository.updateSettingsORDER_SUMMARY_INFO(idx)
                true
            }
    }

    /**
     * Sets the orientation from ScreenOrientationManager again when the fragment pauses, for
     * example after the orientation switch changed it.
     */
    override fun onPause() {
        log.info("onPause -> setScreenOrientaion")
        ScreenOrientationManager.setScreenOrientaion(requireActivity())
        super.onPause()
    }

    /**
     * Opens CashierUserActivity and returns true, so the host treats the back key as consumed.
     */
    override fun onBackPressed(): Boolean {
        startActivity(Intent(context, CashierUserActivity::class.java))
        return true
    }

    /**
     * Called by the USB receivers with "cash" or "kitchen". It first unregisters the other
     * printer's receiver, then checks for usable devices. If there are any, a dialog lists their
     * product names and stores the chosen device for this printer type. If there are none, it
     * clears the stored device, registers a receiver for the USB permission, attach and detach
     * actions, and shows the nousbdevice toast.
     */
    override fun onDataChangedForUsbPlug(str: String) {
        if (str == "cash") {
            if (mUsbKitchenReceiver != null) {
                AppData.mainApplication.unregisterReceiver(mUsbKitchenReceiver)
                mUsbKitchenReceiver = null
            }
            if (checkAndGetUSBDevicesList().size != 0) {
                val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(activity)
                dialogBuilder.setTitle(stringResources.getString(R.string.selectusbprinter))
                // Dialog positions map to devices through indexValue. The list comes from a second
                // scan, so it shows the devices attached at that moment.
                val indexValue: MutableMap<Int, UsbDevice> = HashMap()
                var index: Int = 0
                val listForDialog: MutableList<String?> = ArrayList<String?>()
                for (usbDevice in checkAndGetUSBDevicesList()) {
                    listForDialog.add(usbDevice.productName)
                    indexValue[index] = usbDevice
                    index++
                }
                val nameArray: Array<String?> = listForDialog.toTypedArray()
                dialogBuilder.setItems(
                    nameArray,
                    DialogInterface.OnClickListener { dialog, which ->
                        Objects.requireNonNull(indexValue[which])?.let {
                            UsbReceiverCash(0).storeToSharedPreferences(
                                activity,
                                it,
                            )
                        }
                    },
                )
                val deviceSelectorDialog1: AlertDialog = dialogBuilder.create()
                deviceSelectorDialog1.show()
            } else {
                try {
                    if (mUsbKitchenReceiver != null) {
                        AppData.mainApplication.unregisterReceiver(mUsbKitchenReceiver)
                        mUsbKitchenReceiver = null
                    }
                } catch (e: Exception) {
                    log.error("CashUserSettingsFrament -> showPlugUSBDeviceKitchen -> ", e)
                }
                // The receiver is registered for the USB permission action string plus device
                // attach and detach, so it receives those broadcasts.
                val filter: IntentFilter = IntentFilter("com.android.example.USB_PERMISSION")
                mUsbCashReceiver = UsbReceiverCash(0)
                filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
                (mUsbCashReceiver as UsbReceiverCash).removeFromSharedPreferences(activity)
                // From API 34 up, the receiver is registered with RECEIVER_EXPORTED, because that
                // platform level requires an explicit exported flag on context-registered
                // receivers; older levels use the plain call.
                if (Build.VERSION.SDK_INT > 33) {
                    AppData.mainApplication.registerReceiver(
                        mUsbCashReceiver,
                        filter,
                        Context.RECEIVER_EXPORTED,
                    )
                } else {
                    AppData.mainApplication.registerReceiver(mUsbCashReceiver, filter)
                }

                Toast.makeText(
                    activity,
                    R.string.nousbdevice,
                    Toast.LENGTH_SHORT,
                ).show()
            }
        } else if (str == "kitchen") {
            // Kitchen counterpart: the cash receiver is dropped and the choice is stored through
            // UsbRecieverKitchen.
            if (mUsbCashReceiver != null) {
                AppData.mainApplication.unregisterReceiver(mUsbCashReceiver)
                mUsbCashReceiver = null
            }
            if (checkAndGetUSBDevicesList().size != 0) {
                val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(activity)
                dialogBuilder.setTitle(stringResources.getString(R.string.selectusbprinter))
                val indexValue: MutableMap<Int, UsbDevice> = HashMap()
                var index: Int = 0
                val listForDialog: MutableList<String?> = ArrayList<String?>()
                for (usbDevice in checkAndGetUSBDevicesList()) {
                    listForDialog.add(usbDevice.productName)
                    indexValue[index] = usbDevice
                    index++
                }
                val nameArray: Array<String?> = listForDialog.toTypedArray()
                dialogBuilder.setItems(
                    nameArray,
                    DialogInterface.OnClickListener { dialog, which ->
                        Objects.requireNonNull(indexValue[which])?.let {
                            UsbRecieverKitchen(0).storeToSharedPreferences(
                                activity,
                                it,
                            )
                        }
                    },
                )
                val deviceSelectorDialog: AlertDialog = dialogBuilder.create()
                deviceSelectorDialog.show()
            } else {
                try {
                    if (mUsbCashReceiver != null) {
                        AppData.mainApplication.unregisterReceiver(mUsbCashReceiver)
                        mUsbCashReceiver = null
                    }
                } catch (e: Exception) {
                    log.error("CashUserSettingsFrament -> showPlugUSBDeviceKitchen -> ", e)
                }
                val filter: IntentFilter = IntentFilter("com.android.example.USB_PERMISSION")
                mUsbKitchenReceiver = UsbRecieverKitchen(0)
                filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
                (mUsbKitchenReceiver as UsbRecieverKitchen).removeFromSharedPreferences(activity)
                if (Build.VERSION.SDK_INT > 33) {
                    AppData.mainApplication.registerReceiver(
                        mUsbKitchenReceiver,
                        filter,
                        Context.RECEIVER_EXPORTED,
                    )
                } else {
                    AppData.mainApplication.registerReceiver(mUsbKitchenReceiver, filter)
                }

                Toast.makeText(
                    activity,
                    R.string.nousbdevice,
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }
    // scale

    override fun onDataChangedForPrinterPermission(str: String) {
        // Reacts to the printer-observer message "ScalePermGranted". If SerialUsbService reports
        // connected, the scale is enabled in AppData and SETTINGS with the current product and
        // vendor IDs, and the switch is checked. Otherwise the toast is shown when
        // AppData.fragmentPos is 2, AppData.usbScale is cleared, the scale is disabled and the
        // switch is unchecked. Other messages are only logged.
        log.info("onDataChangedForPrinterPermission:{}", str)
        if (str == "ScalePermGranted") {
            if (SerialUsbService.SERVICE_CONNECTED == true) {
                AppData.isScaleEnabled = true
                (this.settingsService as SettingsServiceImpl).insertOrUpdate(
                    "SCALE_ENABLED",
                    true.toString(),
                )

                // The elvis operator keeps the last known IDs when AppData.usbScale is null. The
                // IDs are written to SETTINGS as decimal strings while the log shows them in hex.
                AppData.usbScaleProductId = (AppData.usbScale?.getProductId() ?: AppData.usbScaleProductId)
                AppData.usbScaleVendorId = (AppData.usbScale?.getVendorId() ?: AppData.usbScaleVendorId)

                log.info(
                    "SerialUsbService is SERVICE_CONNECTED. " +
                        "VID {}, PID {}",
                    Integer.toHexString(AppData.usbScaleVendorId),
                    Integer.toHexString(AppData.usbScaleProductId),
                )

                (this.settingsService as SettingsServiceImpl).insertOrUpdate(
                    "usbScaleProductId",
                    AppData.usbScaleProductId.toString(),
                )
                (this.settingsService as SettingsServiceImpl).insertOrUpdate(
                    "usbScaleVendorId",
                    AppData.usbScaleVendorId.toString(),
                )
                (switch_scale as CheckBoxPreference?)?.isChecked = AppData.isScaleEnabled
                if (AppData.scaleHelper != null) {
                    log.info("Settings-scaleHelper is NOT NULL")
                }
            } else {
                if (AppData.fragmentPos == 2) {
                    Toast.makeText(
                        activity,
                        R.string.usbconnecterror,
                        Toast.LENGTH_SHORT,
                    ).show()
                }
                AppData.usbScale = null
                AppData.isScaleEnabled = false
                (this.settingsService as SettingsServiceImpl).insertOrUpdate(
                    "SCALE_ENABLED",
                    false.toString(),
                )
                (switch_scale as CheckBoxPreference?)?.isChecked = false
                log.info("SerialUsbService is NOT SERVICE_CONNECTED")
            }
        }
    }

    /**
     * Handler created with code 13; onActivityResult posts message 1 to it when a Bluetooth
     * address cannot be used.
     */
    val mHandler = UserActivityHandler(this, 13)

    /**
     * Shows or hides the auto-added, deletable, edit and default-tax rows together, skipping any
     * row missing from the layout. Called from the shared-preference listener, from the sale-tax
     * switch listener and during setup.
     */
    fun updateSaleTaxDependentStates(enabled: Boolean) {
        listOf(
            switchSaleTaxAutoAdded, this.switchSaleTaxDeletable,
            this.editSaleTaxPreference, this.defaultSaletax,
        ).forEach { pref: Preference? ->
            if (pref != null) {
                pref.setVisible(enabled)
            }
        }
    }

    /**
     * Opens a dialog listing the sale taxes from getSaleTaxList. Clicks on a tax go to a
     * QuickOrderPresenter built with this fragment, code 14 and the dialog; the add button goes to
     * CashUserSettingsTaxClickListener with code 1, and cancel dismisses the dialog. An empty list
     * shows the tvNoSaleTax view. The dialog is created before the adapter so that both click
     * handlers can hold it.
     */
    fun selectSaleTax() {
        val saleTaxListAlert: AlertDialog
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(activity, R.style.AlertDialogTheme)
        val viewInflated: View =
            LayoutInflater.from(activity).inflate(R.layout.dialog_select_sale_tax_settings, null)

        builder.setView(viewInflated)
        val searchListView: ListView =
            viewInflated.findViewById(R.id.lvSaleTaxList)
        val cancelButton: Button =
            viewInflated.findViewById(R.id.btnCancel)
        val addButton: Button =
            viewInflated.findViewById(R.id.btnAdd)
        val selectSaleTax: TextView =
            viewInflated.findViewById(R.id.tvSelectSaleTax)
        val noSaleTaxFound: TextView =
            viewInflated.findViewById(R.id.tvNoSaleTax)

        saleTaxListAlert = builder.create()
        val saleTaxList: List<SaleTax> =
            (this.settingsService as SettingsServiceImpl).getSaleTaxList()
        // The list from getSaleTaxList is cast to ArrayList, so it must be one at runtime.
        val adapterSaleTaxList: SelectSaleTaxListAdapter =
            SelectSaleTaxListAdapter(requireActivity(), saleTaxList as ArrayList<*>)
        adapterSaleTaxList.onTaxClickListener =
            QuickOrderPresenter(
                this,
                14,
                saleTaxListAlert,
                false,
            )
        searchListView.adapter = adapterSaleTaxList
        searchListView.emptyView = noSaleTaxFound

        // The add dialog opens on top of the list, which closes once a tax is saved.
        addButton.setOnClickListener(CashUserSettingsTaxClickListener(this, saleTaxListAlert, 1))
        cancelButton.setOnClickListener {
            saleTaxListAlert.dismiss()
        }

        saleTaxListAlert.show()
    }

    /**
     * Rebuilds both payment multi-selects after payment types change. The checked values are the
     * selectable types with enabled == 1, and the entries use the same default-type and enabled !=
     * 3 filter as resetSettings. The online list gets all types as entries and the online-enabled
     * ones as values and summary. Finally AppData.paymentTypeList is refreshed from
     * getPaymentTypeListSelectable.
     */
    fun refreshPaymentProcess() {
        currentEntriespayment.clear()
        for (payment_type in (settingsService as SettingsServiceImpl).getPaymentTypeListSelectable()) {
            if (payment_type.enabled == 1) {
                currentEntriespayment.add(payment_type.name)
            }
        }
        val currentEntriespaymentSet = HashSet(currentEntriespayment)
        // multiSelectListPreferencePaymentType must already have been assigned by resetSettings
        // when this runs.
        multiSelectListPreferencePaymentType!!.values = currentEntriespaymentSet
        multiSelectListPreferencePaymentType!!.summary = TextUtils.join(
            ", ",
            getSummaryListFromValueListPayment(
                currentEntriespayment,
            ),
        )
        // payment types
        val paymentTypeList: List<Payment_Type> =
            (settingsService as SettingsServiceImpl).getPaymentTypeList()
        val paymentTypeListMultiselect: MutableList<String> = ArrayList<String>()
        for (p in paymentTypeList) {
            if (AppData.payment_type != p.name) { // default payment type
                if (p.enabled != 3) {
                    paymentTypeListMultiselect.add(p.name)
                }
            }
        }

        val paymentTypeListCharSequence: Array<CharSequence> =
            paymentTypeListMultiselect.toTypedArray<CharSequence>()
        multiSelectListPreferencePaymentType!!.setEntries(paymentTypeListCharSequence)
        multiSelectListPreferencePaymentType!!.setEntryValues(paymentTypeListCharSequence)

        currentEntriespaymentonline.clear()
        for (payment_type in (settingsService as SettingsServiceImpl).getPaymentTypeOnlineEnabled()) {
            currentEntriespaymentonline.add(payment_type.name)
        }
        multiSelectListPreferencePaymentTypeOnline.setSummary(
            TextUtils.join(
                ", ",
                getSummaryListFromValueListPaymentAll(
                    currentEntriespaymentonline,
                ),
            ),
        )

        val paymentTypeListAll: List<Payment_Type> =
            (settingsService as SettingsServiceImpl).getPaymentTypeListAll()
        val paymentTypeListMultiselectAll: MutableList<String> = ArrayList<String>()
        for (p in paymentTypeListAll) {
            paymentTypeListMultiselectAll.add(p.name)
        }

        val paymentTypeListCharSequenceAll: Array<CharSequence> =
            paymentTypeListMultiselectAll.toTypedArray<CharSequence>()

        multiSelectListPreferencePaymentTypeOnline.entries = paymentTypeListCharSequenceAll

        multiSelectListPreferencePaymentTypeOnline.entryValues = paymentTypeListCharSequenceAll

        val currentEntriespaymentOnlineSet = HashSet(currentEntriespaymentonline)
        multiSelectListPreferencePaymentTypeOnline.setValues(currentEntriespaymentOnlineSet)
        AppData.paymentTypeList = (this.settingsService as SettingsServiceImpl).getPaymentTypeListSelectable()
    }

    /**
     * Stores a boolean setting as "true" or "false". Unlike insertOrUpdate, a failure here is
     * logged and swallowed, so callers continue.
     */
    fun storeConfigParameterPaymenTypesToDB(paramName: String, paramValue: Boolean) {
        try {
            insertOrUpdate(paramName, if (paramValue) "true" else "false")
            log.info("Param set to DB ($paramValue)")
        } catch (t: Throwable) {
            log.error("storeConfigParameterToDB error. ", t)
        }
    }

    /**
     * Returns the names in valueList that match a selectable payment type, in the order of
     * getPaymentTypeListSelectable, so the summary order does not depend on the order of
     * selection. Example: selectable [Cash, Card, Voucher] and valueList [Voucher, Cash] give
     * [Cash, Voucher]. Names missing from the list are dropped, and a name repeated in valueList
     * appears twice.
     */
    fun getSummaryListFromValueListPayment(valueList: List<String>): ArrayList<String> {
        val paymentTypeList: List<Payment_Type> =
            (this.settingsService as SettingsServiceImpl).getPaymentTypeListSelectable()
        val summaryList: ArrayList<String> = ArrayList()
        for (p in paymentTypeList) {
            for (i in valueList) {
                if (i == p.name) {
                    summaryList.add(p.name)
                }
            }
        }
        return summaryList
    }

    /**
     * Same matching against getPaymentTypeOnlineEnabled, so a selected online type that is not
     * enabled there is left out of the summary.
     */
    fun getSummaryListFromValueListPaymentAll(valueList: List<String>): ArrayList<String> {
        val paymentTypeList: List<Payment_Type> =
            (this.settingsService as SettingsServiceImpl).getPaymentTypeOnlineEnabled()
        val summaryList: ArrayList<String> = ArrayList()
        for (p in paymentTypeList) {
            for (i in valueList) {
                if (i == p.name) {
                    summaryList.add(p.name)
                }
            }
        }
        return summaryList
    }

    /**
     * Maps selected values to labels using one resource array for both, so each label is the value
     * itself and the result follows the array's order. Example: array [A, B, C] and values [C, A]
     * give [A, C]. An empty valueList gives the single "closed" label, whereas values that are
     * absent from the array give an empty list.
     */
    fun getSummaryListFromValueNotification(
        entriesId: Int,
        valueList: List<String>,
    ): ArrayList<String> {
        val summaryArray: Array<String> =
            resources.getStringArray(entriesId)
        val valueArray: Array<String> =
            resources.getStringArray(entriesId)
        val summaryList: ArrayList<String> = ArrayList()
        for (i in valueArray.indices) {
            for (valueSelected in valueList) {
                if (valueArray[i] == valueSelected) {
                    summaryList.add(summaryArray[i])
                }
            }
        }
        if (valueList.size == 0) {
            summaryList.add(LoginActivity.getStringResources().getString(R.string.closed))
        }

        return summaryList
    }

    /**
     * Same mapping for the SMS options array, without the empty fallback, so no selection gives an
     * empty summary.
     */
    fun getSummaryListFromValueSMSOptions(valueList: List<String>): ArrayList<String> {
        val summaryArray: Array<String> =
            resources.getStringArray(R.array.sms_optionsetting_entries)
        val valueArray: Array<String> =
            resources.getStringArray(R.array.sms_optionsetting_entries)
        val summaryList: ArrayList<String> = ArrayList()
        for (i in valueArray.indices) {
            for (valueSelected in valueList) {
                if (valueArray[i] == valueSelected) {
                    summaryList.add(summaryArray[i])
                }
            }
        }
        return summaryList
    }

    // scale
    fun getUsbDevicesListForScale(): ArrayList<UsbDevice> {
        // Lists the attached USB devices that report at least one interface, whatever its class.
        // Errors are recorded and the devices collected so far are returned.
        val usbDevicesForScale: ArrayList<UsbDevice> = ArrayList<UsbDevice>()
        mUsbManager = requireActivity().getSystemService(Context.USB_SERVICE) as UsbManager
        try {
            val deviceList: HashMap<String?, UsbDevice?> = mUsbManager.deviceList
            for (device in deviceList.values) {
                if (device!!.getInterfaceCount() > 0) {
                    usbDevicesForScale.add(device)
                }
            }
        } catch (e: Exception) {
            logger.recordException("getUsbDevicesListForScale", Util.getErrorMsg(e), e)
        }
        return usbDevicesForScale
    }

    /**
     * Fills the service fields from the application's Dagger component. requireNonNull throws if
     * the component is missing, and the cast requires the generated DaggerAppComponent type. The
     * play-store-history service is fetched but not kept.
     */
    fun inject() {
        val appComponent: AppComponent =
            Objects.requireNonNull(AppData.mainApplication.component)
        val daggerAppComponent = appComponent as DaggerAppComponent
        this.settingsService = daggerAppComponent.getSettingsService()
        daggerAppComponent.getPlayStoreHistoryService()
        this.restaurantDataService = daggerAppComponent.getRestaurantDataService()
        this.userService = daggerAppComponent.getUserService()
        this.cloudOperationService = daggerAppComponent.getCloudOperationService()
    }

    /**
     * Static state shared by every instance: the loggers, the label lists that the listeners
     * rebuild, and the permission arrays. Each list is cleared before it is refilled, so a new
     * fragment replaces what an earlier one left.
     */
    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(CashUserSettingsFragment::class.java)

        /**
         * This LoggerUtil is tagged with LoginActivity's class, not with this fragment's.
         */
        @JvmField
        val logger = LoggerUtil(
            LoginActivity::class.java,
        )

        /**
         * Names of the payment types currently checked, rebuilt by the payment listener, by
         * onCreate and by refreshPaymentProcess.
         */
        @JvmField
        val currentEntriespayment: ArrayList<String> = ArrayList()

        @JvmField
        val currentEntriesSMSOptions: ArrayList<String> = ArrayList()

        @JvmField
        val currentEntriespaymentonline: ArrayList<String> = ArrayList()

        @JvmField
        val currentEntriesNotificationWaiterToRepos: ArrayList<String> = ArrayList()

        @JvmField
        val currentEntriesNotificationKitchenToRepos: ArrayList<String> = ArrayList()

        @JvmField
        val currentEntriesNotificationTypeSettings: ArrayList<String> = ArrayList()

        /**
         * Phone permissions requested with code 124 by the caller-ID switch.
         */
        @JvmField
        val PERMISSIONS =
            arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG,
            )

        /**
         * SEND_SMS, checked for result code 125.
         */
        @JvmField
        val PERMISSION_MESSAGE = arrayOf(Manifest.permission.SEND_SMS)

        /**
         * Bluetooth permissions requested with code 126 by the scale switch.
         */
        @JvmField
        val PERMISSIONS_BLUETOOTH_12 =
            arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
            )

        /**
         * Closes a Bluetooth socket if one is given. A null socket is ignored, and an IOException
         * on close is logged rather than thrown.
         */
        @JvmStatic
        fun closeSocket(socket: BluetoothSocket?) {
            if (socket != null) {
                try {
                    socket.close()
                    log.info("SocketClosed")
                } catch (ex: IOException) {
                    log.info("CouldNotCloseSocket")
                }
            }
        }
    }
}
