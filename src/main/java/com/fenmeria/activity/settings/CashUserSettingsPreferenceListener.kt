package com.fenmeria.activity.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.hardware.usb.UsbDevice
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.preference.CheckBoxPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.TwoStatePreference

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Constants
import com.fenmeria.model.Payment_Type
import com.fenmeria.model.SaleTax

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet

class CashUserSettingsPreferenceListener(
    val fragment: CashUserSettingsFragment,
    val classId: Int
) : Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * One listener serves many preferences, and classId picks the branch. Returning true lets the
     * framework store newValue in the preference. Returning false leaves the stored value as it
     * was, so branches that return false must set the checkbox or list state themselves.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        when (classId) {
            0 -> {
                // currentEntriespayment is a static set shared through the fragment. It is cleared
                // and refilled so it mirrors only the latest selection.
                val currentEntries = CashUserSettingsFragment.currentEntriespayment
                if (preference is MultiSelectListPreference) {
                    currentEntries.clear()
                    val list = ArrayList(newValue as HashSet<String>)
                    currentEntries.addAll(list)
                    for (payment_Type in fragment.settingsService.paymentTypeList as ArrayList<Payment_Type>) {
                        // Payment types with enabled == 3 are never touched by this selection. All
                        // other types are enabled only if their name is in the new set, and each
                        // is written to the local database.
                        if (payment_Type.enabled != 3) {
                            if (currentEntries.contains(payment_Type.name)) {
                                payment_Type.enabled = 1
                            } else {
                                payment_Type.enabled = 0
                            }
                            val action =
                                Constants.DataOperationAction.LOCALDB.action
                            fragment.settingsService.updatePaymentType(payment_Type, action)
                        }
                    }
                    // The summary is built from the same new values that were just applied, so it
                    // shows the accepted selection.
                    fragment.multiSelectListPreferencePaymentType.summary =
                        TextUtils.join(", ", fragment.getSummaryListFromValueListPayment(list))
                }
                return true
            }
            1 -> {
                val cloudDataOperationRepository = fragment.cloudDataOperationRepository

                if (newValue.toString() == LoginActivity.getStringResources().getString(R.string.Order_Number_Type_Default)) {
                    fragment.settingsService.insertOrUpdate(
                        Constants.PrinterNumberState.PRINTER_NUMBER_STATE.description,
                        Constants.PrinterNumberState.DEFAULT.description
                    )
                    fragment.orderNumberTypeSelection.setTitle(
                        LoginActivity.getStringResources().getString(R.string.Order_Number_Type_Default)
                    )
                    fragment.orderNumberTypeSelection.setValueIndex(0)

                    // The cloud operation is queued first because its generated id links the
                    // settings write below to that queued UPDATE.
                    val cloudId: Long = fragment.cloudOperationService.insert(
                        CloudOperation(
                            -1,
                            Constants.TableName.SETTINGS.description,
                            Constants.GlobalSettings.orderNumberType.getCode(),
                            Constants.CloudOperationType.UPDATE.code,
                            Constants.CloudOperationState.WAITING.code,
                            Date(System.currentTimeMillis()),
                            System.currentTimeMillis()
                        )
                    )

                    // Uses cloudId from the queued operation, so this call must stay after the
                    // insert.
                    cloudDataOperationRepository.insertUpdateGlobalSettings(
                        Constants.GlobalSettingsName.orderNumberType.getName(),
                        Constants.PrinterNumberState.DEFAULT.description,
                        cloudId
                    )
                } else if (newValue.toString() == LoginActivity.getStringResources().getString(R.string.Order_Number_Type_Initial)) {
                    val builder: AlertDialog.Builder =
                        AlertDialog.Builder(fragment.activity, R.style.AlertDialogTheme)
                    // The view is inflated from the application context, while the dialog itself
                    // uses the fragment's activity with AlertDialogTheme.
                    val sview = LayoutInflater.from(MainApplication.appContext).inflate(
                        R.layout.dialog_order_initial_number, null
                    )
                    builder.setView(sview)
                    val tvHeader: TextView = sview.findViewById(R.id.tvOrderNumberInitValue)
                    val etInitialValue: EditText = sview.findViewById(R.id.etOrderNumberInitValue)
                    val btnConfirm: Button = sview.findViewById(R.id.btnConfirm)
                    val btnCancel: Button = sview.findViewById(R.id.btnCancel)

                    tvHeader.text = LoginActivity.getStringResources().getString(R.string.order_number_init_value_header)
                    // The field starts with the current initial value, so confirming without edits
                    // keeps it, as long as it is a four-digit number.
                    etInitialValue.setText(AppData.printerOrderNumberInitialValue.toString())
                    btnConfirm.setText(LoginActivity.getStringResources().getString(R.string.ok))
                    btnCancel.setText(LoginActivity.getStringResources().getString(R.string.cancel))

                    val dialog: AlertDialog = builder.create()
                    btnConfirm.setOnClickListener(
                        View.OnClickListener {
                            var valueOfPrinterOrderNumberInitVal = 0
                            if(etInitialValue.text.toString().isNotEmpty())
                                valueOfPrinterOrderNumberInitVal= etInitialValue.text.toString().toInt()
                            // The check accepts exactly four digits above zero, so only 1000 to
                            // 9999 pass. Leading zeros are lost by toInt(), so "0123" becomes 123,
                            // has three digits and is rejected. "-123" has four characters but
                            // fails the sign check. Empty input stays 0 and is rejected.
                            if(valueOfPrinterOrderNumberInitVal.toString().length == 4
                                && valueOfPrinterOrderNumberInitVal > 0){
                                fragment.settingsService.insertOrUpdate(
                                    AppData.PRINTER_ORDER_NUMBER_INITIAL_VALUE,
                                    "$valueOfPrinterOrderNumberInitVal"
                                )
                                AppData.printerOrderNumberInitialValue = valueOfPrinterOrderNumberInitVal

                                fragment.orderNumberTypeSelection.setTitle(R.string.Order_Number_Type_Initial)
                                fragment.orderNumberTypeSelection.setValueIndex(1)

                                val cloudId: Long = fragment.cloudOperationService.insert(
                                    CloudOperation(
                                        -1,
                                        Constants.TableName.SETTINGS.description,
                                        Constants.GlobalSettings.orderNumberType.getCode(),
                                        Constants.CloudOperationType.UPDATE.code,
                                        Constants.CloudOperationState.WAITING.code,
                                        Date(System.currentTimeMillis()),
                                        System.currentTimeMillis()
                                    )
                                )

                                cloudDataOperationRepository.insertUpdateGlobalSettings(
                                    Constants.GlobalSettingsName.orderNumberType.getName(),
                                    Constants.PrinterNumberState.INITIAL.description,
                                    cloudId
                                )
                                // The dialog closes only after a valid value is stored. An invalid
                                // value keeps it open and shows a toast.
                                dialog.dismiss()
                            }else{
                                Toast.makeText(
                                    fragment.activity,
                                    R.string.order_number_init_value_error,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    )

                    btnCancel.setOnClickListener {
                        dialog.dismiss()
                    }

                    dialog.show()
                } else {
                    fragment.settingsService.insertOrUpdate(
                        Constants.PrinterNumberState.PRINTER_NUMBER_STATE.description,
                        Constants.PrinterNumberState.DEFAULT.description
                    )
                    fragment.orderNumberTypeSelection.setTitle(
                        LoginActivity.getStringResources().getString(R.string.Order_Number_Type_Default)
                    )
                    fragment.orderNumberTypeSelection.setValueIndex(0)

                    val cloudId: Long = fragment.cloudOperationService.insert(
                        CloudOperation(
                            -1,
                            Constants.TableName.SETTINGS.description,
                            Constants.GlobalSettings.orderNumberType.getCode(),
                            Constants.CloudOperationType.UPDATE.code,
                            Constants.CloudOperationState.WAITING.code,
                            Date(System.currentTimeMillis()),
                            System.currentTimeMillis()
                        )
                    )

                    cloudDataOperationRepository.insertUpdateGlobalSettings(
                        Constants.GlobalSettingsName.orderNumberType.getName(),
                        Constants.PrinterNumberState.DEFAULT.description,
                        cloudId
                    )
                }

                // This returns before the Initial dialog is answered, so the return value cannot
                // depend on what the user enters there.
                return true
            }
            2 -> {
                val editor = fragment.settings.edit()
                // isChecked still holds the old state here because the change is not applied yet.
                // The branch flips it by hand and returns false so the framework does not flip it
                // a second time.
                if ((preference as CheckBoxPreference).isChecked) {
                    preference.isChecked = false
                    AppData.isSaleTaxEnable = false
                    fragment.settingsService.insertOrUpdate(
                        "isSaleTaxEnable",
                        "false"
                    )
                    editor.putBoolean("switch_saletax", false)
                } else {
                    preference.setChecked(true)
                    AppData.isSaleTaxEnable = true
                    fragment.settingsService.insertOrUpdate(
                        "isSaleTaxEnable",
                        "true"
                    )
                    editor.putBoolean("switch_saletax", true)
                }
                editor.apply()

                // This runs after the local and SharedPreferences writes, so the queued value
                // matches what was just stored. The same order is used for the other sale tax
                // flags.
                val cloudId: Long = fragment.cloudOperationService.insert(
                    CloudOperation(
                        -1,
                        Constants.TableName.SETTINGS.description,
                        Constants.GlobalSettings.isSaleTaxEnable.getCode(),
                        Constants.CloudOperationType.UPDATE.code,
                        Constants.CloudOperationState.WAITING.code,
                        Date(System.currentTimeMillis()),
                        System.currentTimeMillis()
                    )
                )

                fragment.cloudDataOperationRepository.insertUpdateGlobalSettings(
                    Constants.GlobalSettingsName.isSaleTaxEnable.getName(),
                    AppData.isSaleTaxEnable.toString(),
                    cloudId
                )

                // This is called last so dependent preferences follow the new
                // AppData.isSaleTaxEnable value.
                fragment.updateSaleTaxDependentStates(AppData.isSaleTaxEnable)

                return false
            }
            3 -> {
                val currentEntries = CashUserSettingsFragment.currentEntriespaymentonline
                if (preference is MultiSelectListPreference) {
                    val list = ArrayList(newValue as HashSet<String>)
                    // Online payment types need between one and three selections. Anything outside
                    // that range shows a toast and changes nothing in the database.
                    if (list.size > 3) {
                        Toast.makeText(
                            fragment.activity,
                            LoginActivity.getStringResources().getString(R.string.paymenttypessettingonlineerror1),
                            Toast.LENGTH_SHORT
                        ).show()
                        // A rejected selection puts back a copy of the last accepted set, not the
                        // shared static set itself. That way later clear() and addAll() calls on
                        // currentEntries do not change the preference's own values.
                        val entries = HashSet(currentEntries)
                        fragment.multiSelectListPreferencePaymentTypeOnline.values = entries
                    } else if (list.size < 1) {
                        val entries = HashSet(currentEntries)
                        fragment.multiSelectListPreferencePaymentTypeOnline.values = entries
                        Toast.makeText(
                            fragment.activity,
                            LoginActivity.getStringResources().getString(R.string.paymenttypessettingonlineerror2),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        currentEntries.clear()
                        currentEntries.addAll(list)

                        // Unlike the offline list, this loop walks every payment type and has no
                        // enabled == 3 exception. Each type's onlineEnabled is set from membership
                        // in the accepted set.
                        for (payment_Type in fragment.settingsService.paymentTypeListAll as ArrayList<Payment_Type>) {
                            if (currentEntries.contains(payment_Type.name)) {
                                payment_Type.onlineEnabled = 1
                            } else {
                                payment_Type.onlineEnabled = 0
                            }
                            val action =
                                Constants.DataOperationAction.LOCALDB.action
                            fragment.settingsService.updatePaymentType(payment_Type, action)
                        }
                        fragment.multiSelectListPreferencePaymentTypeOnline.summary = TextUtils.join(
                            ", ",
                            fragment.getSummaryListFromValueListPaymentAll(list)
                        )
                        fragment.refreshPaymentProcess()
                    }
                }
                // This always returns false, so the framework never stores newValue itself. Only
                // the values set by this branch, or the ones put back on rejection, reach the
                // preference.
                return false
            }
            4 -> {
                val editor = fragment.settings.edit()
                if ((preference as CheckBoxPreference).isChecked) {
                    preference.isChecked = false
                    AppData.isSaleTaxAutomatic = false
                    fragment.settingsService.insertOrUpdate(
                        "isSaleTaxAutomatic",
                        "false"
                    )
                    editor.putBoolean("switch_saletax_autoadded", false)
                } else {
                    preference.setChecked(true)
                    AppData.isSaleTaxAutomatic = true
                    fragment.settingsService.insertOrUpdate(
                        "isSaleTaxAutomatic",
                        "true"
                    )
                    editor.putBoolean("switch_saletax_autoadded", true)
                }
                editor.apply()

                val cloudId: Long = fragment.cloudOperationService.insert(
                    CloudOperation(
                        -1,
                        Constants.TableName.SETTINGS.description,
                        Constants.GlobalSettings.isSaleTaxAutomatic.getCode(),
                        Constants.CloudOperationType.UPDATE.code,
                        Constants.CloudOperationState.WAITING.code,
                        Date(System.currentTimeMillis()),
                        System.currentTimeMillis()
                    )
                )

                fragment.cloudDataOperationRepository.insertUpdateGlobalSettings(
                    Constants.GlobalSettingsName.isSaleTaxAutomatic.getName(),
                    AppData.isSaleTaxAutomatic.toString(),
                    cloudId
                )
                return false
            }
            5 -> {
                val editor = fragment.settings.edit()
                if ((preference as CheckBoxPreference).isChecked) {
                    preference.isChecked = false
                    AppData.isSaleTaxDeletable = false
                    fragment.settingsService.insertOrUpdate(
                        "isSaleTaxDeletable",
                        "false"
                    )
                    editor.putBoolean("switch_saletax_deletable", false)
                } else {
                    preference.setChecked(true)
                    AppData.isSaleTaxDeletable = true
                    fragment.settingsService.insertOrUpdate(
                        "isSaleTaxDeletable",
                        "true"
                    )
                    editor.putBoolean("switch_saletax_deletable", true)
                }
                editor.apply()

                val cloudId: Long = fragment.cloudOperationService.insert(
                    CloudOperation(
                        -1,
                        Constants.TableName.SETTINGS.description,
                        Constants.GlobalSettings.isSaleTaxDeletable.getCode(),
                        Constants.CloudOperationType.UPDATE.code,
                        Constants.CloudOperationState.WAITING.code,
                        Date(System.currentTimeMillis()),
                        System.currentTimeMillis()
                    )
                )

                fragment.cloudDataOperationRepository.insertUpdateGlobalSettings(
                    Constants.GlobalSettingsName.isSaleTaxDeletable.getName(),
                    AppData.isSaleTaxDeletable.toString(),
                    cloudId
                )
                return false
            }
            7 -> {
                for (saleTax in fragment.settingsService.saleTaxList as ArrayList<SaleTax>) {
                    // At most one sale tax ends up enabled: the one whose name equals the chosen
                    // value. If no name matches, every tax is set to 0.
                    if (newValue.toString() == saleTax.name) {
                        saleTax.setEnable(1)
                    } else {
                        saleTax.setEnable(0)
                    }
                    fragment.settingsService.updateSaleTax(
                        saleTax, Constants.DataOperationAction.LOCALDB.action
                    )
                }

                fragment.configDefaultSaleTaxes()
                return true
            }
            9 -> {
                val editor = fragment.settings.edit()
                if ((preference as CheckBoxPreference).isChecked) {
                    // Only the SharedPreferences value and the checkbox change here. No database
                    // or cloud write is made for this setting.
                    editor.putBoolean("screen_saver", false)
                    preference.setChecked(false)
                } else {
                    editor.putBoolean("screen_saver", true)
                    preference.setChecked(true)
                }
                editor.apply()
                return false
            }
            10 -> {
                val editor = fragment.settings.edit()
                if ((preference as CheckBoxPreference).isChecked) {
                    editor.putBoolean("switch_password", false)
                    preference.setChecked(false)
                } else {
                    editor.putBoolean("switch_password", true)
                    preference.setChecked(true)
                }
                editor.apply()
                return false
            }
            12 -> {
                if (preference is MultiSelectListPreference) {
                    val currentEntries2 = CashUserSettingsFragment.currentEntriesNotificationWaiterToRepos
                    currentEntries2.clear()
                    val list = ArrayList(newValue as HashSet<String>)
                    currentEntries2.addAll(list)
                    // Each flag is true only if the selected set holds the exact localized string.
                    // The entry values of this list must therefore match these string resources.
                    AppData.notificationOnInsertWaiter = currentEntries2.contains(
                        LoginActivity.getStringResources().getString(R.string.notification_on_insert)
                    )
                    AppData.notificationOnUpdateWaiter = currentEntries2.contains(
                        LoginActivity.getStringResources().getString(R.string.notification_on_update)
                    )
                    AppData.notificationOnRequestWaiter = currentEntries2.contains(
                        LoginActivity.getStringResources().getString(R.string.notification_on_request)
                    )
                    fragment.multiSelectListPreferenceNotificationWaiterToRepos.summary =
                        TextUtils.join(
                            ", ", fragment.getSummaryListFromValueNotification(
                                R.array.notification_waiter_to_repos_entries,
                                list
                            )
                        )
                    // The stored names repeat the AppData field names and are written after the
                    // summary update.
                    fragment.storeConfigParameterPaymenTypesToDB(
                        "notificationOnInsertWaiter",
                        AppData.notificationOnInsertWaiter
                    )
                    fragment.storeConfigParameterPaymenTypesToDB(
                        "notificationOnUpdateWaiter",
                        AppData.notificationOnUpdateWaiter
                    )
                    fragment.storeConfigParameterPaymenTypesToDB(
                        "notificationOnRequestWaiter",
                        AppData.notificationOnRequestWaiter
                    )
                    CashUserSettingsFragment.log.info("notificationOnInsertWaiter -> ${AppData.notificationOnInsertWaiter}")
                    CashUserSettingsFragment.log.info("notificationOnUpdateWaiter -> ${AppData.notificationOnUpdateWaiter}")
                    CashUserSettingsFragment.log.info("notificationOnRequestWaiter -> ${AppData.notificationOnRequestWaiter}")
                }

                return true
            }
            13 -> {
                if (preference is MultiSelectListPreference) {
                    val currentEntries2 = CashUserSettingsFragment.currentEntriesNotificationKitchenToRepos
                    currentEntries2.clear()
                    val list = ArrayList(newValue as HashSet<String>)
                    currentEntries2.addAll(list)
                    // As with the waiter list, the flags come from membership of the localized
                    // resource strings in the new selection.
                    AppData.notificationOnReadyPartial = currentEntries2.contains(
                        LoginActivity.getStringResources().getString(R.string.notification_on_ready_partial)
                    )
                    AppData.notificationOnReadyAll = currentEntries2.contains(
                        LoginActivity.getStringResources().getString(R.string.notification_on_ready_all)
                    )
                    fragment.multiSelectListPreferenceNotificationKitchenToRepos.summary =
                        TextUtils.join(
                            ", ", fragment.getSummaryListFromValueNotification(
                                R.array.notification_kitchen_to_repos_entries,
                                list
                            )
                        )
                    fragment.storeConfigParameterPaymenTypesToDB(
                        "notificationOnReadyPartial",
                        AppData.notificationOnReadyPartial
                    )
                    fragment.storeConfigParameterPaymenTypesToDB(
                        "notificationOnReadyAll",
                        AppData.notificationOnReadyAll
                    )
                    CashUserSettingsFragment.log.info("notificationOnReadyPartial -> ${AppData.notificationOnReadyPartial}")
                    CashUserSettingsFragment.log.info("notificationOnReadyAll -> ${AppData.notificationOnReadyAll}")
                }

                return true
            }
            14 -> {
                if (preference is MultiSelectListPreference) {
                    val currentEntries2 = CashUserSettingsFragment.currentEntriesNotificationTypeSettings
                    currentEntries2.clear()
                    val list = ArrayList(newValue as HashSet<String>)
                    currentEntries2.addAll(list)
                    // Sound, vibration and detail are independent, so any mix, including none, is
                    // stored.
                    AppData.notificationWithSound = currentEntries2.contains(
                        LoginActivity.getStringResources().getString(R.string.notification_type_sound)
                    )
                    AppData.notificationWithVibration = currentEntries2.contains(
                        LoginActivity.getStringResources().getString(R.string.notification_type_vibrate)
                    )
                    AppData.notificationWithDetail = currentEntries2.contains(
                        LoginActivity.getStringResources().getString(R.string.notification_type_detail)
                    )
                    fragment.multiSelectListPreferenceNotificationTypeSettings.summary =
                        TextUtils.join(
                            ", ", fragment.getSummaryListFromValueNotification(
                                R.array.notification_type_settings_entries,
                                list
                            )
                        )
                    fragment.storeConfigParameterPaymenTypesToDB(
                        "notificationWithSound",
                        AppData.notificationWithSound
                    )
                    fragment.storeConfigParameterPaymenTypesToDB(
                        "notificationWithVibration",
                        AppData.notificationWithVibration
                    )
                    fragment.storeConfigParameterPaymenTypesToDB(
                        "notificationWithDetail",
                        AppData.notificationWithDetail
                    )
                    CashUserSettingsFragment.log.info("notificationWithSound -> ${AppData.notificationWithSound}")
                    CashUserSettingsFragment.log.info("notificationWithVibration -> ${AppData.notificationWithVibration}")
                    CashUserSettingsFragment.log.info("notificationWithDetail -> ${AppData.notificationWithDetail}")
                }
                return true
            }
            15 -> {
                val editor = fragment.settings.edit()
                if ((preference as CheckBoxPreference).isChecked) {
                    // An unchecked box means the app's own keyboard, and a checked box means the
                    // default Android keyboard, as AppData.useDefaultAndroidKeyboard follows.
                    editor.putBoolean("switch_keyboard", false) //Android - Repos keyboard
                    preference.setChecked(false)
                    AppData.useDefaultAndroidKeyboard = false
                } else {
                    editor.putBoolean("switch_keyboard", true) //Default - Android keyboard
                    preference.setChecked(true)
                    AppData.useDefaultAndroidKeyboard = true
                }
                editor.apply()
                return false
            }
            16 -> {
                // The local val shadows the parameter and narrows it once, so the branch below
                // uses TwoStatePreference methods directly.
                val preference: TwoStatePreference = preference as CheckBoxPreference
                if (preference.isChecked) {
                    CashUserSettingsFragment.log.info("switch_scale changed to OFF")
                    preference.setChecked(false)
                    // Turning the scale off drops the held device and marks the next enable as a
                    // first initialisation.
                    AppData.isScaleFirstInit = true
                    AppData.isScaleEnabled = false
                    AppData.usbScale = null
                    fragment.settingsService.insertOrUpdate(
                        "SCALE_ENABLED",
                        false.toString()
                    )
                } else {
                    CashUserSettingsFragment.log.info("switch_scale changed to ON")
                    // Enabling never calls setChecked in this branch. It only records the chosen
                    // device and SCALE_ENABLED. With no device listed, or when the dialog is
                    // dismissed, nothing is written.
                    if (fragment.getUsbDevicesListForScale().isEmpty()) {
                        Toast.makeText(
                            fragment.activity,
                            LoginActivity.getStringResources().getString(R.string.nousbdevice),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        val selectLocationBuilder =
                            AlertDialog.Builder(fragment.activity)
                        selectLocationBuilder.setTitle(
                            LoginActivity.getStringResources().getString(R.string.selectscale)
                        )
                        val usbDeviceMap = HashMap<Int, UsbDevice>()
                        val items = ArrayList<String?>()
                        var counter = 0
                        for (usbDevice in fragment.getUsbDevicesListForScale() as ArrayList<UsbDevice>) {
                            // Devices with no product name are listed under their device name, so
                            // every list row has a label.
                            if (usbDevice.productName != null) {
                                items.add(usbDevice.productName)
                            } else {
                                items.add(usbDevice.deviceName)
                            }
                            // Keys follow list order, so the index the dialog reports maps
                            // straight back to the device. For example, with devices [A, B] a tap
                            // on row 1 selects B.
                            usbDeviceMap[counter] = usbDevice
                            counter++
                        }
                        selectLocationBuilder.setItems(
                            items.toTypedArray(),
                            DialogInterface.OnClickListener { dialog, item ->
                                fragment.selectedUSBDeviceForScale = usbDeviceMap[item]!!
                                fragment.settingsService.insertOrUpdate(
                                    "SCALE_ENABLED",
                                    true.toString()
                                )
                            }
                        )
                        val alert: AlertDialog = selectLocationBuilder.create()
                        alert.show()
                    }
                }
                return false
            }
            17 -> {
                val editor = fragment.settings.edit()
                if ((preference as CheckBoxPreference).isChecked) {
                    editor.putBoolean("switch_screen_orientation", false)
                    preference.setChecked(false)
                } else {
                    editor.putBoolean("switch_screen_orientation", true)
                    preference.setChecked(true)
                }
                editor.apply()
                return false
            }
            18 -> {
                if (preference is MultiSelectListPreference) {
                    val currentEntries2 = CashUserSettingsFragment.currentEntriesSMSOptions
                    currentEntries2.clear()
                    val list = ArrayList(newValue as HashSet<String>)
                    currentEntries2.addAll(list)
                    // Each SMS trigger is on only when its localized option string is in the
                    // selection. Options not selected are stored as false.
                    AppData.isSendSMSWhenCustomerAdded = currentEntries2.contains(
                        LoginActivity.getStringResources().getString(R.string.sms_optionsetting1)
                    )
                    AppData.isSendSMSWhenOrderAccepted = currentEntries2.contains(
                        LoginActivity.getStringResources().getString(R.string.sms_optionsetting2)
                    )
                    AppData.isSendSMSWhenOrderOnDelivery = currentEntries2.contains(
                        LoginActivity.getStringResources().getString(R.string.sms_optionsetting3)
                    )
                    AppData.isSendSMSWhenOrderCanceled = currentEntries2.contains(
                        LoginActivity.getStringResources().getString(R.string.sms_optionsetting4)
                    )

                    fragment.multiSelectListPreferenceSMSOption.summary = TextUtils.join(
                        ", ", fragment.getSummaryListFromValueSMSOptions(list)
                    )
                    fragment.storeConfigParameterPaymenTypesToDB(
                        "isSendSMSWhenCustomerAdded",
                        AppData.isSendSMSWhenCustomerAdded
                    )
                    fragment.storeConfigParameterPaymenTypesToDB(
                        "isSendSMSWhenOrderAccepted",
                        AppData.isSendSMSWhenOrderAccepted
                    )
                    fragment.storeConfigParameterPaymenTypesToDB(
                        "isSendSMSWhenOrderOnDelivery",
                        AppData.isSendSMSWhenOrderOnDelivery
                    )
                    fragment.storeConfigParameterPaymenTypesToDB(
                        "isSendSMSWhenOrderCanceled",
                        AppData.isSendSMSWhenOrderCanceled
                    )

                    CashUserSettingsFragment.log.info("isSendSMSWhenCustomerAdded -> ${AppData.isSendSMSWhenCustomerAdded}")
                    CashUserSettingsFragment.log.info("isSendSMSWhenOrderAccepted -> ${AppData.isSendSMSWhenOrderAccepted}")
                    CashUserSettingsFragment.log.info("isSendSMSWhenOrderOnDelivery -> ${AppData.isSendSMSWhenOrderOnDelivery}")
                    CashUserSettingsFragment.log.info("isSendSMSWhenOrderCanceled -> ${AppData.isSendSMSWhenOrderCanceled}")
                }

                return true
            }
            19 -> {
                val editor = fragment.settings.edit()
                if ((preference as CheckBoxPreference).isChecked) {
                    preference.setChecked(false)
                    editor.putBoolean("switch_info_courier_sms", false)
                    AppData.useOrderContentCourierSMS = false
                } else {
                    preference.setChecked(true)
                    editor.putBoolean("switch_info_courier_sms", true)
                    AppData.useOrderContentCourierSMS = true
                }
                editor.apply()
                return false
            }
            else -> {
                // Every classId without its own branch comes here, and it writes the customer SMS
                // flag. The preference must be a CheckBoxPreference, or the cast throws
                // ClassCastException.
                val editor = fragment.settings.edit()
                if ((preference as CheckBoxPreference).isChecked) {
                    preference.setChecked(false)
                    AppData.useOrderContentCustomerSMS = false
                    editor.putBoolean("switch_info_customer_sms", false)
                } else {
                    preference.setChecked(true)
                    AppData.useOrderContentCustomerSMS = true
                    editor.putBoolean("switch_info_customer_sms", true)
                }
                editor.apply()
                return false
            }
        }
    }

    /**
     * Returning true marks the click as handled. Branches that only open a list dialog return
     * false.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (classId) {
            6 -> {
                fragment.selectSaleTax()
                return false
            }
            8 -> {
                val builder: AlertDialog.Builder =
                    AlertDialog.Builder(fragment.context, R.style.AlertDialogTheme)
                val sview = LayoutInflater.from(fragment.context).inflate(
                    R.layout.dialog_2button, null
                )
                builder.setView(sview)
                val txtMessage: TextView = sview.findViewById(R.id.txtMessage)
                val btnOk: Button = sview.findViewById(R.id.confirm_button)
                val btnCancel: Button = sview.findViewById(R.id.cancel_button)
                txtMessage.text = LoginActivity.getStringResources().getString(R.string.tutorial_settings_summmary)
                btnOk.text = LoginActivity.getStringResources().getString(R.string.ok)
                btnCancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
                val dialog: android.app.AlertDialog = builder.create()
                // The dialog cannot be closed by back or by tapping outside, only by its buttons.
                dialog.setCancelable(false)
                // OK starts the tutorial but does not call dismiss on this dialog.
                btnOk.setOnClickListener { view: View? ->
                    fragment.startTutorial()
                }

                btnCancel.setOnClickListener {
                    dialog.dismiss()
                }

                dialog.show()
                return true
            }
            else -> {
                val builder: AlertDialog.Builder =
                    AlertDialog.Builder(fragment.activity, R.style.AlertDialogTheme)
                builder.setTitle(
                    LoginActivity.getStringResources().getString(R.string.paymenttypesedit)
                )
                val payment_TypeMap = HashMap<Int, Payment_Type>()
                val paymenttypes = ArrayList<String?>()
                var counter = 0
                for (payment_Type in fragment.settingsService.paymentTypeListEditable as ArrayList<Payment_Type>) {
                    // The payment type held in AppData.payment_type is left out of the editable
                    // list.
                    if (AppData.payment_type != payment_Type.name) {
                        paymenttypes.add(payment_Type.name)
                        // counter moves only for listed types, so map keys stay equal to dialog
                        // row positions. For example, with [A, B, C] and payment_type B, the rows
                        // are [A, C] and the map is {0: A, 1: C}.
                        payment_TypeMap[counter] = payment_Type
                        counter++
                    }
                }
                builder.setItems(
                    paymenttypes.toTypedArray(),
                    DialogInterface.OnClickListener { dialog, item ->
                        fragment.selectedPayment_Type = payment_TypeMap[item]!!
                        fragment.deleteorEditPaymetType()
                    }
                )
                val alert: AlertDialog = builder.create()
                alert.show()
                return false
            }
        }
    }
}
