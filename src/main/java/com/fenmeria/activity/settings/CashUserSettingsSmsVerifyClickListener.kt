/*
 * Runs the two-step SMS verification behind a settings dialog, with AppData.isSmsWaiting deciding
 * the step each click takes. While it is true, a click checks the phone number, makes a six-digit
 * code, sends it by SMS and swaps the phone row for the code row. Once it is false, a click
 * compares the typed code with AppData.smsVerificationCode. A match marks the cash register as
 * verified, stores the prefixed number into the restaurant data and persists both through the
 * fragment. A mismatch shows an error and sets the flag back to true.
 */
package com.fenmeria.activity.settings

import android.app.AlertDialog
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.ListPreference
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.SmsUtil
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.util.Util
import java.security.SecureRandom
import kotlin.math.pow

/**
 * Holds the views of one open dialog plus the preference whose title changes after verification;
 * all state that outlives a click lives in AppData, not here.
 */
class CashUserSettingsSmsVerifyClickListener(
    private val fragment: CashUserSettingsFragment,
    private val phoneInput: EditText,
    private val statusText: TextView,
    private val prefixText: TextView,
    private val phoneLayout: LinearLayout,
    private val codeLayout: LinearLayout,
    private val codeInput: EditText,
    private val dialog: AlertDialog,
    private val preference: ListPreference,
    private val classId: Int,
) : android.view.View.OnClickListener {

    /**
     * No value is returned; the result is the change to AppData, the dialog views and, on a
     * matching code, the stored settings.
     */
    override fun onClick(view: android.view.View) {
        val _dialog = dialog
        val _preference = preference
        val _phoneInput = phoneInput
        val _statusText = statusText
        val _prefixText = prefixText
        val _phoneLayout = phoneLayout
        val _codeLayout = codeLayout
        val _codeInput = codeInput
        // classId 0 and every other value run the same steps. The 0 branch dismisses the dialog
        // before clearing isSmsWaiting and ends with an explicit return, while the other branch
        // clears the flag first.
        when (classId) {
            0 -> {
                CashUserSettingsFragment.log.info("Button.setOnClickListener:SmsVerify->btnVerify")
                //Mesaj yollayacağız

                if (AppData.isSmsWaiting) {
                    // Only input that is non-empty and at least 10 characters long moves on, so a
                    // 9-character number stays on the phone step.
                    if (_phoneInput.text.toString() != "" && _phoneInput.text.toString().length >= 10) {
                        _statusText.setText(R.string.settingsalertsms4)
                        val min = 5
                        val max = 9
                        // v is 10^5 = 100000, so nextInt(9 * 100000) gives 0..899999 and adding v
                        // gives 100000..999999, a code of exactly six digits.
                        val v = 10.0.pow(min.toDouble()).toInt()
                        AppData.smsVerificationCode = SecureRandom().nextInt(max * v) + v

                        // Kept in AppData until a matching code arrives, then copied into
                        // restaurantData.phoneNumber; it includes the prefix text, unlike the
                        // number handed to the send call.
                        AppData.phoneUpdate = _prefixText.text.toString() + _phoneInput.text.toString()
                        val sb = StringBuilder()
                        // The marketpos message text is used when either flavor description equals
                        // "buposPlay", and the plain verify text is used otherwise.
                        if (Constants.FlavorType.BUPOS.description == "buposPlay"
                                || Constants.FlavorType.BUPOS_PLAY_STORE.description == "buposPlay") {

                            // The code is appended right after the fixed link text with no
                            // separator, so the code is the last part of the message.
                            sb.append(LoginActivity.getStringResources().getString(R.string.verifyMessagemarketpos))
                                    .append(" ")
                                    .append("\\nhttp://info.vendor.example")
                                    .append(AppData.smsVerificationCode)
                        } else {
                            sb.append(LoginActivity.getStringResources().getString(R.string.verifyMessage))
                                    .append(" ")
                                    .append("\\nhttp://info.vendor.example")
                                    .append(AppData.smsVerificationCode)
                        }


                        // The send call gets only the raw phone input without the prefix, and the
                        // layout switch below runs as soon as this call returns.
                        SmsUtil.AsyncTaskNetGSM(sb.toString(), _phoneInput.text.toString(), fragment.activity).execute()

                        // Hiding the phone row and showing the code row, together with clearing
                        // isSmsWaiting, sends the next click to the code check.
                        _phoneLayout.visibility = android.view.View.GONE
                        _codeLayout.visibility = android.view.View.VISIBLE
                        AppData.isSmsWaiting = false
                    } else {
                        // A failed length check leaves the layouts unchanged and keeps the flag
                        // true, so the user can correct the number and click again.
                        _phoneInput.error = LoginActivity.getStringResources().getText(R.string.PhoneError)
                        AppData.isSmsWaiting = true
                    }

                } else {
                    //kod girilmişse
                    if (_codeInput.text.toString() == AppData.smsVerificationCode.toString()) {
                        // The dialog is closed before any storing, so an exception caught below
                        // leaves the user with no on-screen error.
                        _dialog.dismiss()
                        AppData.isSmsWaiting = false
                        AppData.isCashRegisterSMSVerified = true
                        AppData.selectedSmsOption = Constants.SMSOption.NETGSM.code
                        // Persists the verified flag under CASH_REGISTER_SMS_VERIFIED so that
                        // AppData.isCashRegisterSMSVerified is not the only record of it.
                        fragment.storeConfigParameterPaymenTypesToDB("CASH_REGISTER_SMS_VERIFIED", AppData.isCashRegisterSMSVerified)
                        // Takes the service's current data object and writes the pending prefixed
                        // phone number into it before the local update further down.
                        AppData.restaurantData = (fragment.restaurantDataService as RestaurantDataServiceImpl).data
                        AppData.restaurantData.phoneNumber = AppData.phoneUpdate
                        if (Constants.FlavorType.BUPOS.description == "buposPlay"
                                || Constants.FlavorType.BUPOS_PLAY_STORE.description == "buposPlay") {
                            _preference.setTitle(R.string.smssettings2Verifiedmarketpos)
                        } else {
                            _preference.setTitle(R.string.smssettings2Verified)
                        }
                        // Each store step has its own try block, so a failure saving the SMS
                        // option still lets the restaurant-data update run, and both failures are
                        // only logged.
                        try {
                            fragment.insertOrUpdate("CONFIG_PARAM_SMS_OPTION_SELECTED", AppData.selectedSmsOption.toString())
                        } catch (ex: Throwable) {
                            CashUserSettingsFragment.logger.recordException("onCreate", Util.getErrorMsg(ex), ex)
                        }
                        try {
                            // Copies the banner from the service's data again right before the
                            // local-database update, so the saved record carries the service's
                            // banner.
                            AppData.restaurantData.banner = (fragment.restaurantDataService as RestaurantDataServiceImpl).data.banner
                            (fragment.restaurantDataService as RestaurantDataServiceImpl).update(AppData.restaurantData, Constants.DataOperationAction.LOCALDB.action)
                        } catch (ex: Throwable) {
                            CashUserSettingsFragment.logger.recordException("onCreate", Util.getErrorMsg(ex), ex)
                        }
                    } else {
                        // A wrong code sets the flag back to true while the code row stays
                        // visible. The next click then takes the sending branch, reads the number
                        // still in phoneInput and sends a new code.
                        AppData.isSmsWaiting = true
                        // Red status text marks the mismatch, and the colour stays red for later
                        // status text set by setText.
                        _statusText.setTextColor(LoginActivity.getStringResources().getColor(R.color.DarkRed))
                        _statusText.text = LoginActivity.getStringResources().getString(R.string.settingsalertsms5)
                    }
                }
                // Ends handling for classId 0 so control never reaches the shared branch.
                return
            }
            else -> {
                // Same steps as the classId 0 branch, used for every other classId.
                CashUserSettingsFragment.log.info("Button.setOnClickListener:SmsVerify->btnVerify")
                //Mesaj yollayacağız

                if (AppData.isSmsWaiting) {
                    if (_phoneInput.text.toString() != "" && _phoneInput.text.toString().length >= 10) {
                        _statusText.setText(R.string.settingsalertsms4)
                        val min = 5
                        val max = 9
                        val v = 10.0.pow(min.toDouble()).toInt()
                        // Same 100000..999999 range as above, and each send replaces the code
                        // stored in AppData.
                        AppData.smsVerificationCode = SecureRandom().nextInt(max * v) + v

                        AppData.phoneUpdate = _prefixText.text.toString() + _phoneInput.text.toString()
                        val sb = StringBuilder()
                        if (Constants.FlavorType.BUPOS.description == "buposPlay"
                                || Constants.FlavorType.BUPOS_PLAY_STORE.description == "buposPlay") {
                            sb.append(LoginActivity.getStringResources().getString(R.string.verifyMessagemarketpos))
                                    .append(" ")
                                    .append("\\nhttp://info.vendor.example")
                                    .append(AppData.smsVerificationCode)
                        } else {
                            sb.append(LoginActivity.getStringResources().getString(R.string.verifyMessage))
                                    .append(" ")
                                    .append("\\nhttp://info.vendor.example")
                                    .append(AppData.smsVerificationCode)
                        }

                        // As above, only the unprefixed input is passed to the sender.
                        SmsUtil.AsyncTaskNetGSM(sb.toString(), _phoneInput.text.toString(), fragment.activity).execute()

                        _phoneLayout.visibility = android.view.View.GONE
                        _codeLayout.visibility = android.view.View.VISIBLE
                        AppData.isSmsWaiting = false
                    } else {
                        _phoneInput.error = LoginActivity.getStringResources().getText(R.string.PhoneError)
                        AppData.isSmsWaiting = true
                    }

                } else {
                    //kod girilmişse
                    if (_codeInput.text.toString() == AppData.smsVerificationCode.toString()) {
                        // Here the flag is cleared before the dismiss, the reverse of the order in
                        // the classId 0 branch.
                        AppData.isSmsWaiting = false
                        _dialog.dismiss()
                        AppData.isCashRegisterSMSVerified = true
                        AppData.selectedSmsOption = Constants.SMSOption.NETGSM.code
                        fragment.storeConfigParameterPaymenTypesToDB("CASH_REGISTER_SMS_VERIFIED", AppData.isCashRegisterSMSVerified)
                        AppData.restaurantData = (fragment.restaurantDataService as RestaurantDataServiceImpl).data
                        AppData.restaurantData.phoneNumber = AppData.phoneUpdate
                        if (Constants.FlavorType.BUPOS.description == "buposPlay"
                                || Constants.FlavorType.BUPOS_PLAY_STORE.description == "buposPlay") {
                            _preference.setTitle(R.string.smssettings2Verifiedmarketpos)
                        } else {
                            _preference.setTitle(R.string.smssettings2Verified)
                        }
                        try {
                            fragment.insertOrUpdate("CONFIG_PARAM_SMS_OPTION_SELECTED", AppData.selectedSmsOption.toString())
                        } catch (ex: Throwable) {
                            // The tag "onCreate" is passed to the logger even though this runs
                            // from a click.
                            CashUserSettingsFragment.logger.recordException("onCreate", Util.getErrorMsg(ex), ex)
                        }
                        try {
                            AppData.restaurantData.banner = (fragment.restaurantDataService as RestaurantDataServiceImpl).data.banner
                            (fragment.restaurantDataService as RestaurantDataServiceImpl).update(AppData.restaurantData, Constants.DataOperationAction.LOCALDB.action)
                        } catch (ex: Throwable) {
                            CashUserSettingsFragment.logger.recordException("onCreate", Util.getErrorMsg(ex), ex)
                        }
                    } else {
                        // Same mismatch handling as above: the next click sends a fresh code to
                        // the current phone input.
                        AppData.isSmsWaiting = true
                        _statusText.setTextColor(LoginActivity.getStringResources().getColor(R.color.DarkRed))
                        _statusText.text = LoginActivity.getStringResources().getString(R.string.settingsalertsms5)
                    }
                }
            }
        }
    }

}
