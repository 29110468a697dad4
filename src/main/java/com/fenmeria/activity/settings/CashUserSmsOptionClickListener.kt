/*
 * Applies an SMS option choice from a dialog. It marks an SMS change as waiting, maps the current
 * AppData.selectedSmsOption to a Constants.SMSOption code, and updates the preference summary
 * through FirebaseMsgServiceHelper. It then closes the dialog. Either kind runs the same steps,
 * and the tapped index does not change the result.
 */
package com.fenmeria.activity.settings

import android.content.DialogInterface

import androidx.preference.ListPreference

import com.bupos.R
import com.fenmeria.cloud.FirebaseMsgServiceHelper
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants

class CashUserSmsOptionClickListener(
    private val kind: Int,
    private val preference: ListPreference
) : DialogInterface.OnClickListener {

    /**
     * Only stored options 0 and 2 are handled: 0 becomes the device code and 2 the WhatsApp code,
     * each with its summary; any other value leaves the option and summary as they were.
     */
    override fun onClick(dialog: DialogInterface, index: Int) {
        when (kind) {

            0 -> {
                // Set on every click, including values the switch below ignores.
                AppData.isSmsWaiting = true
                when (AppData.selectedSmsOption) {
                    0 -> {
                        AppData.selectedSmsOption = Constants.SMSOption.DEVICE.code
                        FirebaseMsgServiceHelper.setSmsSummary(
                            R.string.smssettings1,
                            preference,
                            0
                        )
                    }
                    2 -> {
                        AppData.selectedSmsOption = Constants.SMSOption.WHATSAPP.code
                        FirebaseMsgServiceHelper.setSmsSummary(
                            R.string.smssettings3,
                            preference,
                            2
                        )
                    }
                }
                // The dialog closes in every case.
                dialog.dismiss()
            }

            else -> {
                AppData.isSmsWaiting = true
                when (AppData.selectedSmsOption) {
                    0 -> {
                        AppData.selectedSmsOption = Constants.SMSOption.DEVICE.code
                        FirebaseMsgServiceHelper.setSmsSummary(
                            R.string.smssettings1,
                            preference,
                            0
                        )
                    }
                    2 -> {
                        AppData.selectedSmsOption = Constants.SMSOption.WHATSAPP.code
                        FirebaseMsgServiceHelper.setSmsSummary(
                            R.string.smssettings3,
                            preference,
                            2
                        )
                    }
                }
                dialog.dismiss()
            }
        }
    }
}
