/*
 * One listener object serves several unrelated callbacks. It carries three untyped captured
 * values, and each callback casts them to the types it needs, so a callback fails with a
 * ClassCastException if the object was built with the wrong values. For preference changes, kind
 * chooses the handler: 6 handles the orientation-mode list, 7 handles a boolean checkbox toggle,
 * and any other value handles a user permission switch. The other callbacks forward a purchase
 * acknowledgment to BillingOperator, post an add-on load status to the UI thread, and save a
 * chosen currency locally and to the cloud queue.
 */
package com.fenmeria.activity.settings

import android.app.Activity
import android.view.View
import android.widget.Toast
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import androidx.work.impl.DispatchRunnable
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.bupos.R
import com.fenmeria.activity.ResourceAlertHelper
import com.fenmeria.activity.addons.AddonDiscoveryActivity
import com.fenmeria.activity.addons.AddonDiscoveryManager
import com.fenmeria.activity.usermanagement.UserManagementSettingsFragment
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.googlePlayBilling.service.BillingOperator
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Constants
import com.fenmeria.model.ReposException
import com.fenmeria.model.User_Auth
import com.fenmeria.services.CloudOperationServiceImpl
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.Util
import com.fenmeria.util.currency.CurrencyPicker
import com.fenmeria.util.currency.CurrencyPickerListener
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One class serving several callbacks over three captured values; [kind] selects the
 * preference-change handler.
 */
class SettingsMultiCallback(
    @JvmField val first: Any?,
    @JvmField val kind: Int,
    @JvmField val second: Any?,
    @JvmField val third: Any?
) : AddonDiscoveryManager.SetupProgressCallback,
    Preference.OnPreferenceChangeListener,
    AcknowledgePurchaseResponseListener,
    CurrencyPickerListener {

    /**
     * For this callback, first must be the Purchase, second the Activity and third the
     * SubscriptionManagementService. The billing result is passed on unchanged.
     */
    override fun onAcknowledgePurchaseResponse(result: BillingResult) {
        BillingOperator.onPurchaseAcknowledged(
            first as Purchase,
            second as Activity,
            third as SubscriptionManagementService,
            result
        )
    }

    override fun onLoaded(releaseManager: AddonDiscoveryManager.AddonStatus) {
        val activity: Activity = first as AddonDiscoveryActivity
        val addonType = second as AddonDiscoveryManager.AddonType
        val view = third as View
        // The status is wrapped in a DispatchRunnable and run through runOnUiThread, so the work
        // on the view happens on the activity's UI thread.
        activity.runOnUiThread(DispatchRunnable(activity, addonType, view, releaseManager, 4))
    }

    /**
     * Returning true lets the framework store newValue. Returning false keeps the preference's
     * current state.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        return when (kind) {
            6 -> {
                val serviceUserSettingsFragment = first as ServiceUserSettingsFragment
                val orientationModes = second as Array<String>
                val listPreference = third as ListPreference
                // Only an exact string match with orientationModes[1] selects tablet mode; any
                // other value falls back to orientationModes[0]. For example, choosing the second
                // entry sets isTabletMode to true and makes that entry the summary.
                if (newValue.toString() == orientationModes[1]) {
                    AppData.isTabletMode = true
                    listPreference.setSummary(orientationModes[1])
                } else {
                    AppData.isTabletMode = false
                    listPreference.setSummary(orientationModes[0])
                }
                val settingsServiceImpl = serviceUserSettingsFragment.settingsService as SettingsServiceImpl
                // The flag is saved as the text "true" or "false" under orientation_mode_tablet.
                settingsServiceImpl.insertOrUpdate("orientation_mode_tablet", AppData.isTabletMode.toString())
                true
            }
            7 -> {
                val serviceUserSettingsFragment = first as ServiceUserSettingsFragment
                val key = second as String
                val atomicBoolean = third as AtomicBoolean
                val editor = serviceUserSettingsFragment.settings.edit()
                val checkBoxPreference: TwoStatePreference = preference as CheckBoxPreference
                // isChecked still holds the state from before the click, so the code inverts it by
                // hand. The new state goes to the SharedPreferences editor, the settings service
                // and the AtomicBoolean, and the checkbox is then set from the AtomicBoolean.
                if (checkBoxPreference.isChecked) {
                    editor.putBoolean(key, false)
                    (serviceUserSettingsFragment.settingsService as SettingsServiceImpl).insertOrUpdate(key, "false")
                    atomicBoolean.set(false)
                    checkBoxPreference.setChecked(atomicBoolean.get())
                } else {
                    editor.putBoolean(key, true)
                    (serviceUserSettingsFragment.settingsService as SettingsServiceImpl).insertOrUpdate(key, "true")
                    atomicBoolean.set(true)
                    checkBoxPreference.setChecked(atomicBoolean.get())
                }
                // apply commits the editor's single boolean to SharedPreferences without waiting
                // for the write to finish.
                editor.apply()
                // When the screen-orientation switch is on, the orientation mode list is hidden.
                // When it is off, the list is shown. Nothing changes if that preference is not
                // found.
                if (key == "switch_screen_orientation") {
                    val orientationModePreference: Preference? =
                        serviceUserSettingsFragment.findPreference<ListPreference>("list_orientation_mode")
                    if (orientationModePreference != null) {
                        if (atomicBoolean.get()) {
                            orientationModePreference.setVisible(false)
                        } else {
                            orientationModePreference.setVisible(true)
                        }
                    }
                }
                // Returning false stops the framework from applying newValue a second time,
                // because setChecked has already set the state. For example, an unchecked box
                // becomes checked, "true" is stored, and the method returns false.
                false
            }
            else -> {
                val userManagementSettingsFragment = first as UserManagementSettingsFragment
                // When userAuth is null, nothing is updated and the change is accepted.
                val userAuth = second as User_Auth?
                val dependencyKey = third as String?
                if (userAuth != null) {
                    // The switch value becomes 1 when on and 0 when off.
                    val enabled = if (newValue as Boolean) 1 else 0
                    userAuth.setEnabled(enabled)
                    // On ReposException the error is recorded, the permission is restored and
                    // false is returned. The toast and dependency update are skipped.
                    try {
                        (userManagementSettingsFragment.userService as UserServiceImpl).updateAuth(userAuth, Constants.DataOperationAction.LOCALDB.action)
                        // A length of 0 is Toast.LENGTH_SHORT. The message ends with the
                        // preference title.
                        Toast.makeText(userManagementSettingsFragment.context, userManagementSettingsFragment.getString(R.string.auth_updated_messagee) + " " + preference.title, 0).show()
                        userManagementSettingsFragment.handleDependency(dependencyKey, enabled != 0)
                    } catch (e: ReposException) {
                        UserManagementSettingsFragment.logger.recordException("setupUserAuthPreferences", Util.getErrorMsg(e), e)
                        // 1 - enabled undoes the earlier change, so 1 goes back to 0 and 0 goes
                        // back to 1, before the change is rejected.
                        userAuth.setEnabled(1 - enabled)
                        return false
                    }
                }
                true
            }
        }
    }

    /**
     * AppData is updated first, and the settings service then saves both keys. Next the summary is
     * rebuilt and two UPDATE cloud operations are queued in the WAITING state. The value returned
     * by each insert is passed to the matching insertUpdateGlobalSettings call, and the picker is
     * dismissed last.
     */
    fun onSelectCurrency(currencyCode: String, symbollocale: String) {
        val cashUserSettingsFragment = first as CashUserSettingsFragment
        val preference = second as Preference
        val currencyPicker = third as CurrencyPicker
        AppData.symbollocale = symbollocale
        AppData.currencyCode = currencyCode
        val settingsServiceImpl = cashUserSettingsFragment.settingsService as SettingsServiceImpl
        settingsServiceImpl.insertOrUpdate("currencyCode", currencyCode)
        val settingsServiceImpl2 = cashUserSettingsFragment.settingsService as SettingsServiceImpl
        settingsServiceImpl2.insertOrUpdate("symbollocale", AppData.symbollocale)
        val builder = StringBuilder()
        // The summary is built from the currency_summary text and a space, followed by the code,
        // another space and the symbol, for example "EUR €" at the end.
        ResourceAlertHelper.appendResourceString(builder, " ", R.string.currency_summary)
        preference.setSummary(builder.append(AppData.currencyCode).append(" ").append(AppData.symbollocale).toString())
        // Each cloud operation records the settings table, the setting's code, the UPDATE type,
        // the WAITING state and the current time in two forms. currencyCode and symbollocale each
        // get their own operation.
        val cloudOperation = CloudOperation(-1L, Constants.TableName.SETTINGS.description, Constants.GlobalSettings.currencyCode.code, Constants.CloudOperationType.UPDATE.code, Constants.CloudOperationState.WAITING.code, Date(System.currentTimeMillis()), System.currentTimeMillis())
        val cloudOperationServiceImpl = cashUserSettingsFragment.cloudOperationService as CloudOperationServiceImpl
        val insert = cloudOperationServiceImpl.insert(cloudOperation)
        val cloudOperation2 = CloudOperation(-1L, Constants.TableName.SETTINGS.description, Constants.GlobalSettings.symbollocale.code, Constants.CloudOperationType.UPDATE.code, Constants.CloudOperationState.WAITING.code, Date(System.currentTimeMillis()), System.currentTimeMillis())
        val cloudOperationServiceImpl2 = cashUserSettingsFragment.cloudOperationService as CloudOperationServiceImpl
        val insert2 = cloudOperationServiceImpl2.insert(cloudOperation2)
        val cloudDataOperationRepository = cashUserSettingsFragment.cloudDataOperationRepository
        // Each global setting is sent with its current AppData value and the insert result of its
        // own cloud operation.
        cloudDataOperationRepository.insertUpdateGlobalSettings(Constants.GlobalSettingsName.currencyCode.getName(), AppData.currencyCode, insert)
        cloudDataOperationRepository.insertUpdateGlobalSettings(Constants.GlobalSettingsName.symbollocale.getName(), AppData.symbollocale, insert2)
        // The picker closes only after every write has run, so an exception earlier in the method
        // leaves it open.
        currencyPicker.dismiss()
    }

    /** The currency picker's choice (kind 0 of the cash settings' currency preference). */
    override fun onSelectCurrency(name: String, code: String, symbol: String, flagDrawableResID: Int) {
        // The name and flag are not used. The code becomes currencyCode, and the symbol is stored
        // as symbollocale.
        onSelectCurrency(code, symbol)
    }
}
