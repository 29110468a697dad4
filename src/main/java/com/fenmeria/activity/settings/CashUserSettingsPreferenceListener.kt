/*
 * Turns changes and clicks on the cash-user settings screen into stored settings. Each instance is
 * bound to one preference through classId, and a when over that id picks the branch. Branches
 * write the static AppData fields and persist through the fragment's settingsService,
 * insertOrUpdate, storeConfigParameterPaymenTypesToDB or its SharedPreferences editor, and several
 * also queue a CloudOperation whose returned id goes to insertUpdateGlobalSettings. Checkbox
 * branches flip the box themselves and return false, while ListPreference branches return true.
 * Dialog branches (order number start value, SMS verification, USB scale, payment type edit) save
 * in their callbacks, after the listener has returned.
 */
package com.fenmeria.activity.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.hardware.usb.UsbDevice
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.TwoStatePreference

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.LoginActivityHelper
import com.fenmeria.activity.report.ClickHandler
import com.fenmeria.cloud.FirebaseMsgServiceHelper
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.repositories.CloudDataOperationRepository
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Constants
import com.fenmeria.model.Payment_Type
import com.fenmeria.model.SaleTax
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet

/**
 * Listener for the preferences of CashUserSettingsFragment; classId picks the handler.
 * With a ListPreference, one instance is made per ListPreference of CashUserSettingsFragment and
 * the constructor stores 100 + classId: 0 to 6 each have their own branch (100 to 106), and any
 * other id falls through to the waiter notification setting.
 */
class CashUserSettingsPreferenceListener(
    val fragment: CashUserSettingsFragment,
    val classId: Int
) : Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Only the secondary constructor assigns this, and only the branches for ids 100 and above
     * read it. A listener built with the primary constructor must therefore never carry an id of
     * 100 or more, or the first read throws UninitializedPropertyAccessException.
     */
    private lateinit var listPreference: ListPreference

    /**
     * The shift by 100 keeps ListPreference listeners apart from the checkbox and multi-select ids
     * below 100. For example classId 3 becomes 103 (QR order type), and classId 7 becomes 107,
     * which lands in the open range branch further down.
     */
    constructor(fragment: CashUserSettingsFragment, listPreference: ListPreference, classId: Int) : this(fragment, 100 + classId) {
        this.listPreference = listPreference
    }

    /**
     * One listener serves many preferences, and classId picks the branch. Returning true lets the
     * framework store newValue in the preference. Returning false leaves the stored value as it
     * was, so branches that return false must set the checkbox or list state themselves.
     * For the ListPreference ids (100 and up):
     * Returns true on every path, so the ListPreference always accepts the new value, even when
     * only the SMS verification dialog was opened and nothing was saved yet.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // classId is fixed at construction, so an instance always takes the same branch. The
        // preference argument does not choose the branch; it is only cast or type-checked inside
        // it.
        when (classId) {
            0 -> {
                // This list is held in the fragment's companion and is cleared and refilled in
                // place, so any code holding the same list object sees the new entries.
                val currentEntries = CashUserSettingsFragment.currentEntriespayment
                if (preference is MultiSelectListPreference) {
                    currentEntries.clear()
                    // The cast needs the framework to pass a HashSet; any other Set type throws
                    // ClassCastException here. Copying into an ArrayList fixes one iteration
                    // order, which is used both for the shared list and for the summary.
                    val list = ArrayList(newValue as HashSet<String>)
                    currentEntries.addAll(list)
                    for (payment_Type in fragment.settingsService.paymentTypeList as ArrayList<Payment_Type>) {
                        // Types whose enabled value is 3 are skipped and never written back. The
                        // rest become 1 when their name is in the selection and 0 otherwise, each
                        // written with the LOCALDB action. Example: selection {A} with types A(0),
                        // B(1), C(3) gives A=1, B=0, C unchanged, and two updatePaymentType calls.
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
                    // The summary is rebuilt from the new values through the fragment's lookup and
                    // joined with a comma and a space.
                    fragment.multiSelectListPreferencePaymentType.summary =
                        TextUtils.join(", ", fragment.getSummaryListFromValueListPayment(list))
                }
                // True lets the framework store the new set as the preference value, the same set
                // just written to the payment types.
                return true
            }
            1 -> {
                // Read once and captured by the confirm lambda below, so the dialog path and the
                // direct paths use the same repository instance.
                val cloudDataOperationRepository = fragment.cloudDataOperationRepository

                // The choice is matched against localized resource text, so entry values must
                // equal these strings in the current language. A value matching neither Default
                // nor Initial takes the last branch, which writes the same Default state.
                if (newValue.toString() == LoginActivity.getStringResources().getString(R.string.Order_Number_Type_Default)) {
                    fragment.settingsService.insertOrUpdate(
                        Constants.PrinterNumberState.PRINTER_NUMBER_STATE.description,
                        Constants.PrinterNumberState.DEFAULT.description
                    )
                    fragment.orderNumberTypeSelection.setSummary(
                        LoginActivity.getStringResources().getString(R.string.Order_Number_Type_Default)
                    )
                    // Index 0 is set together with the Default summary, and the fallback branch
                    // below uses the same pair, so list selection and summary agree.
                    fragment.orderNumberTypeSelection.setValueIndex(0)

                    // Queues an UPDATE in WAITING state for the orderNumberType setting of the
                    // SETTINGS table, stamped with the current time both as a Date and in
                    // milliseconds. It must run before the repository call, which takes the id
                    // this insert returns.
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

                    // The cloud side receives the DEFAULT description, the same value just written
                    // to the local settings store.
                    cloudDataOperationRepository.insertUpdateGlobalSettings(
                        Constants.GlobalSettingsName.orderNumberType.getName(),
                        Constants.PrinterNumberState.DEFAULT.description,
                        cloudId
                    )
                } else if (newValue.toString() == LoginActivity.getStringResources().getString(R.string.Order_Number_Type_Initial)) {
                    // Nothing is saved on this path until the user confirms; the dialog collects a
                    // start number, and every write happens in the confirm handler.
                    val builder: AlertDialog.Builder =
                        AlertDialog.Builder(fragment.activity, R.style.AlertDialogTheme)
                    // Inflated with no parent, so the layout is attached only through setView on
                    // the builder.
                    val sview = LayoutInflater.from(MainApplication.appContext).inflate(
                        R.layout.dialog_order_initial_number, null
                    )
                    builder.setView(sview)
                    val tvHeader: TextView = sview.findViewById(R.id.tvOrderNumberInitValue)
                    val etInitialValue: EditText = sview.findViewById(R.id.etOrderNumberInitValue)
                    val btnConfirm: Button = sview.findViewById(R.id.btnConfirm)
                    val btnCancel: Button = sview.findViewById(R.id.btnCancel)

                    tvHeader.text = LoginActivity.getStringResources().getString(R.string.order_number_init_value_header)
                    // Pre-filled with the current start number from AppData, so confirming without
                    // edits saves it again, provided it passes the check below.
                    etInitialValue.setText(AppData.printerOrderNumberInitialValue.toString())
                    btnConfirm.setText(LoginActivity.getStringResources().getString(R.string.ok))
                    btnCancel.setText(LoginActivity.getStringResources().getString(R.string.cancel))

                    // Created before the handlers are set because both of them need the dialog:
                    // confirm dismisses it and cancel receives it.
                    val dialog: AlertDialog = builder.create()
                    btnConfirm.setOnClickListener(
                        View.OnClickListener {
                            // An empty field leaves the value at 0, which fails the check below,
                            // so an empty confirm shows the error toast instead of saving.
                            var valueOfPrinterOrderNumberInitVal = 0
                            if(etInitialValue.text.toString().isNotEmpty())
                                valueOfPrinterOrderNumberInitVal= etInitialValue.text.toString().toInt()
                            // Only positive numbers with exactly four digits pass. Examples:
                            // "1000" and "9999" pass; "0999" parses to 999, three digits, and
                            // fails; "12345" fails; "-123" has four characters but is not above 0,
                            // so it fails too.
                            if(valueOfPrinterOrderNumberInitVal.toString().length == 4
                                && valueOfPrinterOrderNumberInitVal > 0){
                                // The start value is stored under its own key and mirrored in
                                // AppData, then the numbering state is switched, so both settings
                                // change together on a valid confirm.
                                fragment.settingsService.insertOrUpdate(
                                    "PRINTER_ORDER_NUMBER_INITIAL_VALUE",
                                    "$valueOfPrinterOrderNumberInitVal"
                                )
                                AppData.printerOrderNumberInitialValue = valueOfPrinterOrderNumberInitVal
                                fragment.settingsService.insertOrUpdate(
                                    Constants.PrinterNumberState.PRINTER_NUMBER_STATE.description,
                                    Constants.PrinterNumberState.ADJUSTABLE.description
                                )

                                // Summary and index 1 are applied only after a valid value has
                                // been saved.
                                fragment.orderNumberTypeSelection.setSummary(R.string.Order_Number_Type_Initial)
                                fragment.orderNumberTypeSelection.setValueIndex(1)

                                // Same queued-update pattern as the Default path, created here
                                // when the user confirms, which is after onPreferenceChange has
                                // already returned.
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
                                // The dialog closes only on success; after a rejected value it
                                // stays open with the toast so the number can be corrected.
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

                    // Cancel keeps the initial-value numbering, starting at 0.
                    btnCancel.setOnClickListener(CashUserSettingsTaxClickListener(fragment, dialog, 0))

                    // show returns at once, and the method goes on to return true while the dialog
                    // is still open, so the framework stores the Initial entry before the user
                    // confirms or cancels.
                    dialog.show()
                } else {
                    // Fallback for values that are neither Default nor Initial: it repeats the
                    // Default path exactly, state, summary, index 0 and the queued cloud update.
                    fragment.settingsService.insertOrUpdate(
                        Constants.PrinterNumberState.PRINTER_NUMBER_STATE.description,
                        Constants.PrinterNumberState.DEFAULT.description
                    )
                    fragment.orderNumberTypeSelection.setSummary(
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

                return true
            }
            2 -> {
                // The editor gathers the SharedPreferences change; apply below commits it
                // asynchronously, after the local settings store has already been written.
                val editor = fragment.settings.edit()
                // isChecked still holds the state from before the click when this listener runs,
                // so a checked box means sale tax is being turned off. The box, AppData, the
                // settings store and the switch_saletax key all receive the same new value.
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

                // Cloud update for isSaleTaxEnable; the value sent is read back from AppData, so
                // it is the state just set in whichever branch ran.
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

                // Runs last, after every store holds the new value, so the dependent preferences
                // are updated from the final state.
                fragment.updateSaleTaxDependentStates(AppData.isSaleTaxEnable)

                return false
            }
            3 -> {
                // Shared set of online payment names. It stays unchanged when the new selection is
                // rejected, so it is the state the preference is rolled back to.
                val currentEntries = CashUserSettingsFragment.currentEntriespaymentonline
                if (preference is MultiSelectListPreference) {
                    val list = ArrayList(newValue as HashSet<String>)
                    // Between one and three online payment types must remain selected. Example:
                    // picking four shows the first error and restores the old values; clearing all
                    // restores them and shows the second error; picking two writes both to the
                    // payment types.
                    if (list.size > 3) {
                        Toast.makeText(
                            fragment.activity,
                            LoginActivity.getStringResources().getString(R.string.paymenttypessettingonlineerror1),
                            Toast.LENGTH_SHORT
                        ).show()
                        // A new HashSet copy is given to the preference, so later clear and addAll
                        // calls on the shared list do not alter the set the preference holds.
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

                        // Unlike the offline branch, this loops over paymentTypeListAll with no
                        // skip for enabled 3; every type gets onlineEnabled 1 or 0 and is written
                        // with the LOCALDB action.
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
                        // Called after every type is written, so the refresh reads the new
                        // onlineEnabled values.
                        fragment.refreshPaymentProcess()
                    }
                }
                // False on every path, so the framework does not store newValue itself; in the
                // rejected cases the values were reset above.
                return false
            }
            4 -> {
                // Same toggle pattern as sale tax enable: the old isChecked decides the new value,
                // which goes to the box, AppData, the settings store and the
                // switch_saletax_autoadded key, then to a queued cloud update. No dependent
                // preferences are refreshed here.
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
                // Same toggle pattern for isSaleTaxDeletable, with the switch_saletax_deletable
                // key and its own cloud code. As with the automatic flag, no dependent states are
                // refreshed.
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
                // Makes the chosen tax the only enabled one: each tax whose name equals newValue
                // gets 1, every other gets 0, and each is written back. Example: taxes T1, T2, T3
                // with newValue T2 give 0, 1, 0; a value matching no name leaves all at 0, and two
                // taxes with the same name would both be enabled.
                for (saleTax in fragment.settingsService.saleTaxList as ArrayList<SaleTax>) {
                    if (newValue.toString() == saleTax.name) {
                        saleTax.setEnable(1)
                    } else {
                        saleTax.setEnable(0)
                    }
                    fragment.settingsService.updateSaleTax(
                        saleTax, Constants.DataOperationAction.LOCALDB.action
                    )
                }

                // Runs after the loop so the fragment works from the final enable flags of all
                // taxes.
                fragment.configDefaultSaleTaxes()
                return true
            }
            9 -> {
                // The screen saver flag lives only in SharedPreferences: this branch writes
                // neither AppData, the settings store nor the cloud. The old isChecked decides the
                // new value, as in the other toggles.
                val editor = fragment.settings.edit()
                if ((preference as CheckBoxPreference).isChecked) {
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
                // Same device-only toggle for the switch_password key, with no AppData field,
                // settings store or cloud write.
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
                    // The flags come from the selected display strings, so entry values must be
                    // the localized texts of these resources. Example: selecting only the
                    // on-update text gives insert false, update true, request false; an empty
                    // selection turns all three off.
                    val currentEntries2 = CashUserSettingsFragment.currentEntriesNotificationWaiterToRepos
                    currentEntries2.clear()
                    val list = ArrayList(newValue as HashSet<String>)
                    currentEntries2.addAll(list)
                    AppData.notificationOnInsertWaiter = currentEntries2.contains(
                        LoginActivity.getStringResources().getString(R.string.notification_on_insert)
                    )
                    AppData.notificationOnUpdateWaiter = currentEntries2.contains(
                        LoginActivity.getStringResources().getString(R.string.notification_on_update)
                    )
                    AppData.notificationOnRequestWaiter = currentEntries2.contains(
                        LoginActivity.getStringResources().getString(R.string.notification_on_request)
                    )
                    // The summary is mapped through the waiter entries array; the kitchen and type
                    // branches below pass their own arrays.
                    fragment.multiSelectListPreferenceNotificationWaiterToRepos.summary =
                        TextUtils.join(
                            ", ", fragment.getSummaryListFromValueNotification(
                                R.array.notification_waiter_to_repos_entries,
                                list
                            )
                        )
                    // All three flags are stored on every change, including those that kept their
                    // old value.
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
                    // Same pattern as the waiter notifications, with two flags for partial and
                    // full readiness, each derived from its localized text.
                    val currentEntries2 = CashUserSettingsFragment.currentEntriesNotificationKitchenToRepos
                    currentEntries2.clear()
                    val list = ArrayList(newValue as HashSet<String>)
                    currentEntries2.addAll(list)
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
                    // Notification style flags; sound, vibration and detail are each on or off
                    // independently of the others.
                    val currentEntries2 = CashUserSettingsFragment.currentEntriesNotificationTypeSettings
                    currentEntries2.clear()
                    val list = ArrayList(newValue as HashSet<String>)
                    currentEntries2.addAll(list)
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
                // The keyboard choice is stored in SharedPreferences and mirrored in AppData, with
                // no settings store or cloud write.
                val editor = fragment.settings.edit()
                if ((preference as CheckBoxPreference).isChecked) {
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
                // The local val shadows the parameter so the dialog callback below can call
                // setChecked on it; the cast throws ClassCastException if any non-checkbox
                // preference is bound to id 16.
                val preference: TwoStatePreference = preference as CheckBoxPreference
                if (preference.isChecked) {
                    // Turning off drops the chosen USB device and marks the scale for first
                    // initialization again; only SCALE_ENABLED false is stored, not the device.
                    CashUserSettingsFragment.log.info("switch_scale changed to OFF")
                    preference.setChecked(false)
                    AppData.isScaleFirstInit = true
                    AppData.isScaleEnabled = false
                    AppData.usbScale = null
                    fragment.settingsService.insertOrUpdate(
                        "SCALE_ENABLED",
                        false.toString()
                    )
                } else {
                    CashUserSettingsFragment.log.info("switch_scale changed to ON")
                    // Enabling checks the box only once a device is chosen, and then records
                    // that device and SCALE_ENABLED. With no device listed, or when the dialog is
                    // dismissed, nothing is written.
                    if (fragment.getUsbDevicesListForScale().isEmpty()) {
                        Toast.makeText(
                            fragment.activity,
                            LoginActivity.getStringResources().getString(R.string.nousbdevice),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // getUsbDevicesListForScale is called a second time here, so the rows come
                        // from this second list and not from the one checked for emptiness.
                        val selectLocationBuilder =
                            AlertDialog.Builder(fragment.activity)
                        selectLocationBuilder.setTitle(
                            LoginActivity.getStringResources().getString(R.string.selectscale)
                        )
                        // Keys are row positions: counter rises by one per device, so row 0 is the
                        // first device listed. Each row shows productName, or deviceName when the
                        // product name is null.
                        val usbDeviceMap = HashMap<Int, UsbDevice>()
                        val items = ArrayList<String?>()
                        var counter = 0
                        for (usbDevice in fragment.getUsbDevicesListForScale() as ArrayList<UsbDevice>) {
                            if (usbDevice.productName != null) {
                                items.add(usbDevice.productName)
                            } else {
                                items.add(usbDevice.deviceName)
                            }
                            usbDeviceMap[counter] = usbDevice
                            counter++
                        }
                        // item is the tapped row position, which is a key of usbDeviceMap built
                        // from the same list, so the lookup finds that row's device. The box is
                        // checked only inside this callback.
                        selectLocationBuilder.setItems(
                            items.toTypedArray(),
                            DialogInterface.OnClickListener { dialog, item ->
                                AppData.usbScale = usbDeviceMap[item]!!
                                AppData.isScaleEnabled = true
                                preference.setChecked(true)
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
                // False on every path, so the box changes only through the setChecked calls above,
                // including the later one in the dialog callback.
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
                    // Four SMS triggers, each true when its localized option text is among the
                    // selected values.
                    val currentEntries2 = CashUserSettingsFragment.currentEntriesSMSOptions
                    currentEntries2.clear()
                    val list = ArrayList(newValue as HashSet<String>)
                    currentEntries2.addAll(list)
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

                    // The summary uses the SMS option lookup; then each of the four flags is
                    // stored separately.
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
                // Courier SMS content toggle: SharedPreferences and AppData only, decided by the
                // old isChecked.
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
            // classId 100 and up selects which list preference of the fragment this listener handles
            100 -> {
                // Device option: AppData, the summary and CONFIG_PARAM_SMS_OPTION_SELECTED change
                // at once, with no verification. A failing write is caught and logged, and the
                // method still returns true.
                if (LoginActivityHelper.equalsResource(R.string.smssettings1, newValue.toString())) {
                    AppData.selectedSmsOption = Constants.SMSOption.DEVICE.getCode()
                    FirebaseMsgServiceHelper.setSummary(R.string.smssettings1, listPreference)
                    try {
                        fragment.insertOrUpdate("CONFIG_PARAM_SMS_OPTION_SELECTED",
                                AppData.selectedSmsOption.toString() + ""
                        )
                    } catch (e: Throwable) {
                        logger.recordException("onCreate", Util.getErrorMsg(e), e)
                    }
                } else if (LoginActivityHelper.equalsResource(R.string.smssettings2, newValue.toString())
                        || LoginActivityHelper.equalsResource(R.string.smssettings2marketpos, newValue.toString()
                )
                ) {
                    // Both variant texts of this option lead here. Without a verified cash
                    // register a verification dialog opens and nothing is stored on this path;
                    // with one, the option is saved at once.
                    if (!AppData.isCashRegisterSMSVerified) {
                        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(
                                fragment.getActivity(),
                                R.style.AlertDialogTheme
                        )
                        // !! throws NullPointerException when the fragment is not attached to an
                        // activity.
                        val inflater: LayoutInflater = fragment.getActivity()!!.getLayoutInflater()
                        val dialogView: View = inflater.inflate(R.layout.dialog_sms_verify, null)
                        val llphone: LinearLayout = dialogView.findViewById<View>(R.id.llphone) as LinearLayout
                        val llverify: LinearLayout = dialogView.findViewById<View>(R.id.llverify) as LinearLayout
                        val txtphone: EditText = dialogView.findViewById<View>(R.id.txtphone) as EditText
                        val txtverify: EditText = dialogView.findViewById<View>(R.id.txtVerify) as EditText
                        val tvMsg: TextView = dialogView.findViewById<View>(R.id.tvMsg) as TextView
                        val tvcode: TextView = dialogView.findViewById<View>(R.id.code) as TextView
                        alertDialog.setView(dialogView)
                        tvMsg.setText(
                                LoginActivity.getStringResources().getString(R.string.settingsalertsms3).toString() + "\n\n" + LoginActivity.getStringResources()
                                        .getString(R.string.settingsalertsms3cont)
                        )
                        // The dialog opens on the phone step: the verify section is hidden and
                        // only the phone section and message are visible.
                        llverify.setVisibility(View.GONE)
                        // The positive button gets no click handler here; the dialog and its views
                        // are handed to CashUserSettingsVerifyShowListener when it is shown.
                        alertDialog.setPositiveButton(
                                LoginActivity.getStringResources().getString(R.string.alertgo),
                                null
                        )
                        // Cancel is handled by CashUserSmsOptionClickListener with 1 and the list
                        // preference; the verify listener below receives the same 1, and id 101
                        // passes 0 to both.
                        alertDialog.setNegativeButton(
                                fragment.getString(android.R.string.cancel),
                                CashUserSmsOptionClickListener(1, listPreference)
                        )
                        // Cancelable is turned off on the builder and again on the dialog, so back
                        // press or an outside touch cannot close it; only its buttons can.
                        alertDialog.setCancelable(false)
                        val alert: AlertDialog = alertDialog.create()
                        alert.setOnShowListener(
                                CashUserSettingsVerifyShowListener(
                                        fragment,
                                        txtphone,
                                        tvMsg,
                                        tvcode,
                                        llphone,
                                        llverify,
                                        txtverify,
                                        alert,
                                        listPreference,
                                        1
                                )
                        )
                        alert.setCancelable(false)
                        alert.show()
                    } else {
                        // The summary resource is picked by comparing a fixed literal with two
                        // flavor descriptions: when it equals neither, the first text is used,
                        // otherwise the second.
                        FirebaseMsgServiceHelper.setSummary(
                                if (!"buposPlay".equals(
                                                Constants.FlavorType.BUPOS.getDescription()
                                        ) && !"buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())
                                ) R.string.smssettings2Verified else R.string.smssettings2Verifiedmarketpos,
                                listPreference
                        )
                        AppData.selectedSmsOption = Constants.SMSOption.NETGSM.getCode()
                        try {
                            fragment.insertOrUpdate("CONFIG_PARAM_SMS_OPTION_SELECTED",
                                    AppData.selectedSmsOption.toString() + ""
                            )
                        } catch (e: Throwable) {
                            logger.recordException("onCreate", Util.getErrorMsg(e), e)
                        }
                        // This path stores CASH_REGISTER_SMS_VERIFIED true as well, after the SMS
                        // option code has been saved.
                        AppData.isCashRegisterSMSVerified = true
                        fragment.storeConfigParameterPaymenTypesToDB("CASH_REGISTER_SMS_VERIFIED", true)
                    }
                } else if (LoginActivityHelper.equalsResource(R.string.smssettings3, newValue.toString())) {
                    // The third option needs no verification and is saved like the device option.
                    AppData.selectedSmsOption = Constants.SMSOption.WHATSAPP.getCode()
                    FirebaseMsgServiceHelper.setSummary(R.string.smssettings3, listPreference)
                    try {
                        fragment.insertOrUpdate("CONFIG_PARAM_SMS_OPTION_SELECTED",
                                AppData.selectedSmsOption.toString() + ""
                        )
                    } catch (e: Throwable) {
                        logger.recordException("onCreate", Util.getErrorMsg(e), e)
                    }
                }
                return true
            }

            101 -> {
                // Same handling as id 100 but with no device option; a value matching none of
                // these texts leaves every setting as it was and still returns true.
                if (LoginActivityHelper.equalsResource(R.string.smssettings2, newValue.toString())
                        || LoginActivityHelper.equalsResource(R.string.smssettings2marketpos, newValue.toString()
                )
                ) {
                    if (!AppData.isCashRegisterSMSVerified) {
                        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(
                                fragment.getActivity(),
                                R.style.AlertDialogTheme
                        )
                        val inflater: LayoutInflater = fragment.getActivity()!!.getLayoutInflater()
                        val dialogView: View = inflater.inflate(R.layout.dialog_sms_verify, null)
                        val llphone: LinearLayout = dialogView.findViewById<View>(R.id.llphone) as LinearLayout
                        val llverify: LinearLayout = dialogView.findViewById<View>(R.id.llverify) as LinearLayout
                        val txtphone: EditText = dialogView.findViewById<View>(R.id.txtphone) as EditText
                        val txtverify: EditText = dialogView.findViewById<View>(R.id.txtVerify) as EditText
                        val tvMsg: TextView = dialogView.findViewById<View>(R.id.tvMsg) as TextView
                        val tvcode: TextView = dialogView.findViewById<View>(R.id.code) as TextView
                        alertDialog.setView(dialogView)
                        tvMsg.setText(
                                LoginActivity.getStringResources().getString(R.string.settingsalertsms3).toString() + "\n\n" + LoginActivity.getStringResources()
                                        .getString(R.string.settingsalertsms3cont)
                        )
                        llverify.setVisibility(View.GONE)
                        alertDialog.setPositiveButton(
                                LoginActivity.getStringResources().getString(R.string.alertgo),
                                null
                        )
                        alertDialog.setNegativeButton(
                                fragment.getString(android.R.string.cancel),
                                CashUserSmsOptionClickListener(0, listPreference)
                        )
                        alertDialog.setCancelable(false)
                        val alert: AlertDialog = alertDialog.create()
                        alert.setOnShowListener(
                                CashUserSettingsVerifyShowListener(
                                        fragment,
                                        txtphone,
                                        tvMsg,
                                        tvcode,
                                        llphone,
                                        llverify,
                                        txtverify,
                                        alert,
                                        listPreference,
                                        0
                                )
                        )
                        alert.setCancelable(false)
                        alert.show()
                    } else {
                        AppData.selectedSmsOption = Constants.SMSOption.NETGSM.getCode()
                        FirebaseMsgServiceHelper.setSummary(
                                if (!"buposPlay".equals(
                                                Constants.FlavorType.BUPOS.getDescription()
                                        ) && !"buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())
                                ) R.string.smssettings2Verified else R.string.smssettings2Verifiedmarketpos,
                                listPreference
                        )
                        try {
                            fragment.insertOrUpdate("CONFIG_PARAM_SMS_OPTION_SELECTED",
                                    AppData.selectedSmsOption.toString() + ""
                            )
                        } catch (e: Throwable) {
                            logger.recordException("onCreate", Util.getErrorMsg(e), e)
                        }
                        AppData.isCashRegisterSMSVerified = true
                        fragment.storeConfigParameterPaymenTypesToDB("CASH_REGISTER_SMS_VERIFIED", true)
                    }
                } else if (LoginActivityHelper.equalsResource(R.string.smssettings3, newValue.toString())) {
                    AppData.selectedSmsOption = Constants.SMSOption.WHATSAPP.getCode()
                    FirebaseMsgServiceHelper.setSummary(R.string.smssettings3, listPreference)
                    try {
                        fragment.insertOrUpdate("CONFIG_PARAM_SMS_OPTION_SELECTED",
                                AppData.selectedSmsOption.toString() + ""
                        )
                    } catch (e: Throwable) {
                        logger.recordException("onCreate", Util.getErrorMsg(e), e)
                    }
                }
                return true
            }

            102 -> {
                // newValue must be a numeric String: a non-numeric string throws
                // NumberFormatException and a non-String throws ClassCastException, both before
                // any state changes.
                val defaultValue: Int = Integer.parseInt(newValue as String)
                AppData.decimalDigits = defaultValue
                val stringBuilder: StringBuilder = StringBuilder(
                        fragment.getContext()!!.getString(R.string.decimal_preference_summary)
                )
                // Only 0, 2 and 3 get a suffix. For example, "3" gives "<summary>: <three digits
                // text>", while "1" leaves just the base summary text. decimalDigits is still set
                // to the parsed value in every case.
                if (defaultValue == 0) {
                    stringBuilder.append(": ")
                            .append(fragment.getContext()!!.getString(R.string.decimal_off))
                } else if (defaultValue == 2) {
                    stringBuilder.append(": ")
                            .append(fragment.getContext()!!.getString(R.string.decimal_two_digits))
                } else if (defaultValue == 3) {
                    stringBuilder.append(": ")
                            .append(fragment.getContext()!!.getString(R.string.decimal_three_digits))
                }
                listPreference.setSummary(stringBuilder.toString())
                // The same digit string goes to the local settings store and, through the queued
                // operation below, to the decimalPreference cloud setting.
                fragment.settingsService.insertOrUpdate(
                        "decimal_preference",
                        defaultValue.toString() + ""
                )
                val cloudOperation = CloudOperation(
                        -1L,
                        Constants.TableName.SETTINGS.getDescription(),
                        Constants.GlobalSettings.decimalPreference.getCode(),
                        Constants.CloudOperationType.UPDATE.getCode(),
                        Constants.CloudOperationState.WAITING.getCode(),
                        Date(System.currentTimeMillis()),
                        System.currentTimeMillis()
                )
                val genId: Long = fragment.cloudOperationService.insert(cloudOperation)
                fragment.cloudDataOperationRepository.insertUpdateGlobalSettings(
                        Constants.GlobalSettingsName.decimalPreference.getName(),
                        defaultValue.toString() + "",
                        genId
                )
                return true
            }

            103 -> {
                if (LoginActivityHelper.equalsResource(R.string.qrorderoption1, newValue.toString())) {
                    AppData.qrOrderType = "ONLINE_TABLE_ORDER_OPEN"
                    FirebaseMsgServiceHelper.setSummary(R.string.qrorderoption1, listPreference)
                    try {
                        fragment.insertOrUpdate("QR_ORDER_TYPE", AppData.qrOrderType)
                    } catch (e: Throwable) {
                        logger.recordException("onCreate", Util.getErrorMsg(e), e)
                    }
                } else if (LoginActivityHelper.equalsResource(R.string.qrorderoption2, newValue.toString())) {
                    AppData.qrOrderType = "ONLINE_TABLE_ORDER_SHOW_MENU"
                    FirebaseMsgServiceHelper.setSummary(R.string.qrorderoption2, listPreference)
                    try {
                        fragment.insertOrUpdate("QR_ORDER_TYPE", AppData.qrOrderType)
                    } catch (e: Throwable) {
                        logger.recordException("onCreate", Util.getErrorMsg(e), e)
                    }
                }
                // A new CloudDataOperationRepository is built here rather than using the
                // fragment's instance that the other branches use.
                val cloudDataOperationRepository: CloudDataOperationRepository =
                        CloudDataOperationRepository()
                // Runs whatever matched above: if newValue matched neither option, the cloud still
                // gets an update carrying the unchanged AppData.qrOrderType.
                val cloudOperation = CloudOperation(
                        -1L,
                        Constants.TableName.SETTINGS.getDescription(),
                        Constants.GlobalSettings.qrOrderType.getCode(),
                        Constants.CloudOperationType.UPDATE.getCode(),
                        Constants.CloudOperationState.WAITING.getCode(),
                        Date(System.currentTimeMillis()),
                        System.currentTimeMillis()
                )
                val genId: Long = fragment.cloudOperationService.insert(cloudOperation)
                cloudDataOperationRepository.insertUpdateGlobalSettings(
                        Constants.GlobalSettingsName.qrOrderType.getName(), AppData.qrOrderType, genId
                )
                return true
            }

            104 -> {
                // QR size is kept only locally, in AppData and QR_SIZE, with no cloud operation.
                // Example: the qrsizetype6 text sets "A6"; an unmatched value changes nothing.
                if (LoginActivityHelper.equalsResource(R.string.qrsizetype5, newValue.toString())) {
                    AppData.qrSize = "A5"
                    FirebaseMsgServiceHelper.setSummary(R.string.qrsizetype5, listPreference)
                    try {
                        fragment.insertOrUpdate("QR_SIZE", AppData.qrSize)
                    } catch (e: Throwable) {
                        logger.recordException("onCreate", Util.getErrorMsg(e), e)
                    }
                } else if (LoginActivityHelper.equalsResource(R.string.qrsizetype6, newValue.toString())) {
                    AppData.qrSize = "A6"
                    FirebaseMsgServiceHelper.setSummary(R.string.qrsizetype6, listPreference)
                    try {
                        fragment.insertOrUpdate("QR_SIZE", AppData.qrSize)
                    } catch (e: Throwable) {
                        logger.recordException("onCreate", Util.getErrorMsg(e), e)
                    }
                } else if (LoginActivityHelper.equalsResource(R.string.qrsizetype7, newValue.toString())) {
                    AppData.qrSize = "A7"
                    FirebaseMsgServiceHelper.setSummary(R.string.qrsizetype7, listPreference)
                    try {
                        fragment.insertOrUpdate("QR_SIZE", AppData.qrSize)
                    } catch (e: Throwable) {
                        logger.recordException("onCreate", Util.getErrorMsg(e), e)
                    }
                }
                return true
            }

            105 -> {
                if (LoginActivityHelper.equalsResource(R.string.settingpocketordersms0, newValue.toString())) {
                    // setSmsSummary also takes the selection index. That index matches
                    // the value stored in pocketOrdersmsselection.
                    FirebaseMsgServiceHelper.setSmsSummary(
                            R.string.settingpocketordersms0,
                            listPreference,
                            0
                    )
                    AppData.pocketOrdersmsselection = 0
                } else if (LoginActivityHelper.equalsResource(R.string.settingpocketordersms1, newValue.toString())) {
                    FirebaseMsgServiceHelper.setSmsSummary(
                            R.string.settingpocketordersms1,
                            listPreference,
                            1
                    )
                    AppData.pocketOrdersmsselection = 1
                } else if (LoginActivityHelper.equalsResource(R.string.settingpocketordersms2, newValue.toString())) {
                    FirebaseMsgServiceHelper.setSmsSummary(
                            R.string.settingpocketordersms2,
                            listPreference,
                            2
                    )
                    AppData.pocketOrdersmsselection = 2
                }
                // Runs outside any try and after all three checks, so an unmatched value stores
                // the previous selection again, and a failing write propagates out of the
                // listener.
                fragment.insertOrUpdate(
                        "SMS_SELECTION",
                        AppData.pocketOrdersmsselection.toString() + ""
                )
                return true
            }

            106 -> {
                // Default menu becomes 0 or 1 from the matching text and is stored locally only;
                // an unmatched value changes nothing.
                if (LoginActivityHelper.equalsResource(R.string.menusettings1, newValue.toString())) {
                    AppData.defaultMenu = 0
                    FirebaseMsgServiceHelper.setSummary(R.string.menusettings1, listPreference)
                    try {
                        fragment.insertOrUpdate("DEFAULT_MENU", AppData.defaultMenu.toString() + "")
                    } catch (e: Throwable) {
                        logger.recordException("onCreate", Util.getErrorMsg(e), e)
                    }
                } else if (LoginActivityHelper.equalsResource(R.string.tableOrderInfo, newValue.toString())) {
                    AppData.defaultMenu = 1
                    FirebaseMsgServiceHelper.setSummary(R.string.tableOrderInfo, listPreference)
                    try {
                        fragment.insertOrUpdate("DEFAULT_MENU", AppData.defaultMenu.toString() + "")
                    } catch (e: Throwable) {
                        logger.recordException("onCreate", Util.getErrorMsg(e), e)
                    }
                }
                return true
            }
            in 107..Int.MAX_VALUE -> {
                // any other id: waiter notification setting
                val cloudDataOperationRepository = fragment.cloudDataOperationRepository
                // The two waiter flags are kept opposite: choosing all sets related false, and the
                // other option does the reverse. Both flags are stored locally, then both are
                // queued as separate cloud updates, all first and related second, each with its
                // own operation id.
                if (LoginActivityHelper.equalsResource(R.string.notification_waiter_all, newValue.toString())) {
                    AppData.notificationWaiterAll = true
                    AppData.notificationWaiterRelated = false
                    FirebaseMsgServiceHelper.setSummary(R.string.notification_waiter_all, listPreference)
                    fragment.storeConfigParameterPaymenTypesToDB(
                            "notificationWaiterRelated",
                            AppData.notificationWaiterRelated
                    )
                    fragment.storeConfigParameterPaymenTypesToDB(
                            "notificationWaiterAll",
                            AppData.notificationWaiterAll
                    )
                    // cloudOperation and genId are reused for the second update; each insert
                    // returns a new id that is passed on before the variable is overwritten.
                    var cloudOperation = CloudOperation(
                            -1L,
                            Constants.TableName.SETTINGS.getDescription(),
                            Constants.GlobalSettings.notificationWaiterAll.getCode(),
                            Constants.CloudOperationType.UPDATE.getCode(),
                            Constants.CloudOperationState.WAITING.getCode(),
                            Date(System.currentTimeMillis()),
                            System.currentTimeMillis()
                    )
                    var genId: Long = fragment.cloudOperationService.insert(cloudOperation)
                    cloudDataOperationRepository.insertUpdateGlobalSettings(
                            Constants.GlobalSettingsName.notificationWaiterAll.getName(),
                            AppData.notificationWaiterAll.toString() + "",
                            genId
                    )
                    cloudOperation = CloudOperation(
                            -1L,
                            Constants.TableName.SETTINGS.getDescription(),
                            Constants.GlobalSettings.notificationWaiterRelated.getCode(),
                            Constants.CloudOperationType.UPDATE.getCode(),
                            Constants.CloudOperationState.WAITING.getCode(),
                            Date(System.currentTimeMillis()),
                            System.currentTimeMillis()
                    )
                    genId = fragment.cloudOperationService.insert(cloudOperation)
                    cloudDataOperationRepository.insertUpdateGlobalSettings(
                            Constants.GlobalSettingsName.notificationWaiterRelated.getName(),
                            AppData.notificationWaiterRelated.toString() + "",
                            genId
                    )
                } else if (LoginActivityHelper.equalsResource(
                                R.string.notification_waiter_related,
                                newValue.toString()
                        )
                ) {
                    // Mirror of the branch above with the two flags swapped; the same four writes
                    // run in the same order.
                    AppData.notificationWaiterAll = false
                    AppData.notificationWaiterRelated = true
                    FirebaseMsgServiceHelper.setSummary(
                            R.string.notification_waiter_related,
                            listPreference
                    )
                    fragment.storeConfigParameterPaymenTypesToDB(
                            "notificationWaiterRelated",
                            AppData.notificationWaiterRelated
                    )
                    fragment.storeConfigParameterPaymenTypesToDB(
                            "notificationWaiterAll",
                            AppData.notificationWaiterAll
                    )
                    var cloudOperation = CloudOperation(
                            -1L,
                            Constants.TableName.SETTINGS.getDescription(),
                            Constants.GlobalSettings.notificationWaiterAll.getCode(),
                            Constants.CloudOperationType.UPDATE.getCode(),
                            Constants.CloudOperationState.WAITING.getCode(),
                            Date(System.currentTimeMillis()),
                            System.currentTimeMillis()
                    )
                    var genId: Long = fragment.cloudOperationService.insert(cloudOperation)
                    cloudDataOperationRepository.insertUpdateGlobalSettings(
                            Constants.GlobalSettingsName.notificationWaiterAll.getName(),
                            AppData.notificationWaiterAll.toString() + "",
                            genId
                    )
                    cloudOperation = CloudOperation(
                            -1L,
                            Constants.TableName.SETTINGS.getDescription(),
                            Constants.GlobalSettings.notificationWaiterRelated.getCode(),
                            Constants.CloudOperationType.UPDATE.getCode(),
                            Constants.CloudOperationState.WAITING.getCode(),
                            Date(System.currentTimeMillis()),
                            System.currentTimeMillis()
                    )
                    genId = fragment.cloudOperationService.insert(cloudOperation)
                    cloudDataOperationRepository.insertUpdateGlobalSettings(
                            Constants.GlobalSettingsName.notificationWaiterRelated.getName(),
                            AppData.notificationWaiterRelated.toString() + "",
                            genId
                    )
                }
                return true
            }
            else -> {
                // Reached by every id below 100 without a branch above, for example 6, 8, 11 or
                // 20, and by negative ids. It toggles customer SMS content through
                // SharedPreferences and AppData, like the courier toggle.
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
     * Click handling uses the same classId: 6 and 8 have their own branches and every other id
     * opens the payment type picker. Returning true reports the click as handled, false lets the
     * preference go on with its own click handling.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (classId) {
            6 -> {
                // The fragment runs the tax selection; false leaves the click unhandled for the
                // preference.
                fragment.selectSaleTax()
                return false
            }
            8 -> {
                // Asks for confirmation first; OK is handed to ClickHandler with code 12 and
                // cancel only dismisses.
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
                dialog.setCancelable(false)
                // The OK handler gets only the fragment and code, not this dialog.
                btnOk.setOnClickListener(ClickHandler(fragment, 12))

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
                    // The type named in AppData.payment_type is left out, and counter advances
                    // only for listed types, so map keys match row positions. Example: editable A,
                    // B, C with B excluded gives A at row 0 and C at row 1.
                    if (AppData.payment_type != payment_Type.name) {
                        paymenttypes.add(payment_Type.name)
                        payment_TypeMap[counter] = payment_Type
                        counter++
                    }
                }
                // The chosen row opens the edit dialog of that payment type.
                builder.setItems(
                    paymenttypes.toTypedArray(),
                    CashUserSettingsDialogClickListener(fragment, payment_TypeMap as HashMap<Any?, *>, 1)
                )
                val alert: AlertDialog = builder.create()
                alert.show()
                return false
            }
        }
    }

    companion object {
        /**
         * A getter, so every use reads the fragment's logger at that moment instead of keeping a
         * copy.
         */
        private val logger: LoggerUtil
            get() = CashUserSettingsFragment.logger
    }
}
