package com.fenmeria.activity.settings

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.preference.ListPreference
import androidx.preference.Preference

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.LoginActivityHelper
import com.fenmeria.cloud.FirebaseMsgServiceHelper
import com.fenmeria.cloud.repositories.CloudDataOperationRepository
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Constants
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util

import java.util.Date

/**
 * One instance is made per ListPreference of CashUserSettingsFragment. classId picks the handler:
 * 0 to 6 each have their own branch, and any other id falls through to the waiter notification
 * setting.
 */
class CashUserSettingsPreferenceListener : Preference.OnPreferenceChangeListener {
    private val fragment: CashUserSettingsFragment
    private val listPreference: ListPreference
    private val classId: Int

    constructor(fragment: CashUserSettingsFragment, listPreference: ListPreference, classId: Int) {
        this.fragment = fragment
        this.listPreference = listPreference
        this.classId = classId
    }

    /**
     * Returns true on every path, so the ListPreference always accepts the new value, even when
     * only the SMS verification dialog was opened and nothing was saved yet.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // classId selects which list preference of the fragment this listener handles
        when (classId) {
            0 -> {
                // Entries are matched by passing newValue's text and a string resource to
                // LoginActivityHelper.equalsResource. A value that matches no branch changes
                // nothing but is still accepted.
                if (LoginActivityHelper.equalsResource(R.string.smssettings1, newValue.toString())) {
                    AppData.selectedSmsOption = Constants.SMSOption.DEVICE.getCode()
                    FirebaseMsgServiceHelper.setSummary(R.string.smssettings1, listPreference)
                    // A failed write is only logged. AppData keeps the new option and the listener
                    // still returns true.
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
                    // When not yet verified, nothing is saved here and AppData.selectedSmsOption
                    // keeps its old value. The dialog takes over, and its cancel listener gets
                    // listPreference.
                    if (!AppData.isCashRegisterSMSVerified) {
                        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(
                                fragment.getActivity(),
                                R.style.AlertDialogTheme
                        )
                        // The !! throws if the fragment is no longer attached to an activity when
                        // the preference changes.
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
                        // Only the phone entry part is visible at first. llverify and txtverify
                        // are handed to the show listener, which holds them for a later step.
                        llverify.setVisibility(View.GONE)
                        // The positive button has no click listener of its own. The alert and all
                        // the dialog views go to CashUserSettingsVerifyShowListener, which runs
                        // once the dialog is shown.
                        alertDialog.setPositiveButton(
                                LoginActivity.getStringResources().getString(R.string.alertgo),
                                null
                        )
                        // The cancel listener and the show listener below both get code 1 in this
                        // branch. The branch for classId 1 passes 0 to both, so keep each pair
                        // matched.
                        alertDialog.setNegativeButton(
                                fragment.getString(android.R.string.cancel),
                                CashUserSettingsCancelListener(1, listPreference)
                        )
                        // Non-cancelable on both the builder and the created alert. Back and
                        // outside taps cannot close it, so it closes only through its buttons.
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
                        // Picks the summary only from the descriptions of two flavor constants
                        // compared with "buposPlay". The running build and newValue play no part
                        // in this choice.
                        FirebaseMsgServiceHelper.setSummary(
                                if (!"buposPlay".equals(
                                                Constants.FlavorType.BUPOS.getDescription()
                                        ) && !"buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())
                                ) R.string.smssettings2Verified else R.string.smssettings2Verifiedmarketpos,
                                listPreference
                        )
                        // This branch is reached only when the verified flag is already true. It
                        // then stores the selected SMS option directly, without the dialog.
                        AppData.selectedSmsOption = Constants.SMSOption.NETGSM.getCode()
                        try {
                            fragment.insertOrUpdate("CONFIG_PARAM_SMS_OPTION_SELECTED",
                                    AppData.selectedSmsOption.toString() + ""
                            )
                        } catch (e: Throwable) {
                            logger.recordException("onCreate", Util.getErrorMsg(e), e)
                        }
                        // Sets the flag in memory and also stores it under
                        // CASH_REGISTER_SMS_VERIFIED. Later selections of this option then skip
                        // the dialog.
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

            // Same as classId 0 but without the device option. Here a device entry falls through
            // every check and only returns true.
            1 -> {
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
                        // This branch passes 0 to both the cancel listener and the show listener,
                        // where classId 0 passes 1. Keep the two values in step.
                        alertDialog.setNegativeButton(
                                fragment.getString(android.R.string.cancel),
                                CashUserSettingsCancelListener(0, listPreference)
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

            2 -> {
                // A cast failure throws ClassCastException if newValue is not a String, and a
                // non-numeric value throws NumberFormatException. Either one escapes the listener.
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
                // This write is not wrapped in try, unlike the fragment.insertOrUpdate calls, so a
                // failure here stops the cloud operation from being queued.
                fragment.settingsService.insertOrUpdate(
                        "decimal_preference",
                        defaultValue.toString() + ""
                )
                // The operation row is inserted first with id -1L. The generated id returned by
                // insert is then passed to insertUpdateGlobalSettings so the settings upload
                // refers to that row.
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

            3 -> {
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
                // A new repository instance is made here, while the other branches use
                // fragment.cloudDataOperationRepository.
                val cloudDataOperationRepository: CloudDataOperationRepository =
                        CloudDataOperationRepository()
                // This runs even when newValue matched neither QR order option. In that case the
                // cloud operation carries the previous AppData.qrOrderType unchanged.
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

            4 -> {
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

            5 -> {
                if (LoginActivityHelper.equalsResource(R.string.settingpocketordersms0, newValue.toString())) {
                    // This setSummary overload also takes the selection index. That index matches
                    // the value stored in pocketOrdersmsselection.
                    FirebaseMsgServiceHelper.setSummary(
                            R.string.settingpocketordersms0,
                            listPreference,
                            0
                    )
                    AppData.pocketOrdersmsselection = 0
                } else if (LoginActivityHelper.equalsResource(R.string.settingpocketordersms1, newValue.toString())) {
                    FirebaseMsgServiceHelper.setSummary(
                            R.string.settingpocketordersms1,
                            listPreference,
                            1
                    )
                    AppData.pocketOrdersmsselection = 1
                } else if (LoginActivityHelper.equalsResource(R.string.settingpocketordersms2, newValue.toString())) {
                    FirebaseMsgServiceHelper.setSummary(
                            R.string.settingpocketordersms2,
                            listPreference,
                            2
                    )
                    AppData.pocketOrdersmsselection = 2
                }
                // This runs after any branch, so an unmatched value rewrites SMS_SELECTION with
                // the previous selection. It is not wrapped in try, so an error escapes the
                // listener.
                fragment.insertOrUpdate(
                        "SMS_SELECTION",
                        AppData.pocketOrdersmsselection.toString() + ""
                )
                return true
            }

            6 -> {
                // Only two entries map to defaultMenu: 0 and 1.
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
        }
        // any other id: waiter notification setting
        val cloudDataOperationRepository = fragment.cloudDataOperationRepository
        // The two waiter flags are kept mutually exclusive. Both are written locally, "related"
        // first, and both are then queued for the cloud.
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
            // Each flag gets its own CloudOperation row and its own genId. Reusing one id for both
            // settings would tie two uploads to a single operation.
            var cloudOperation = CloudOperation(
                    -1L,
                    Constants.TableName.SETTINGS.getDescription(),
                    Constants.GlobalSettings.notificationWaiterAll.getCode(),
                    Constants.CloudOperationType.UPDATE.getCode(),
                    Constants.CloudOperationState.WAITING.getCode(),
                    Date(System.currentTimeMillis()),
                    System.currentTimeMillis()
            )
            // The "all" operation is queued before the "related" one. Each timestamp comes from
            // its own System.currentTimeMillis call, so the two can differ.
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
            // This is the mirror of the "all" branch, with the flag values swapped and the same
            // write order.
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
        // Also reached when newValue matches neither notification entry. In that case nothing is
        // stored and the value is still accepted.
        return true
    }

    /**
     * The logger is looked up through CashUserSettingsFragment on every access, so this class
     * always logs through the fragment's logger.
     */
    companion object {
        private val logger: LoggerUtil
            get() = CashUserSettingsFragment.logger
    }
}
