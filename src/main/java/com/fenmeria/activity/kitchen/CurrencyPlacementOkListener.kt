package com.fenmeria.activity.kitchen

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.preference.Preference
import com.bupos.R
import com.fenmeria.activity.settings.CashUserSettingsFragment
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Constants
import com.fenmeria.services.CloudOperationServiceImpl
import com.fenmeria.services.SettingsServiceImpl
import java.util.Date

/**
 * OK of the currency symbol placement dialog of the cash settings (classId 6): the checked row
 * (0 left, 1 right) becomes AppData.isSymbolOnLeft, is stored as "isSymbolOnLeft", shown in the
 * preference's summary as the screen builds it, and sent to the cloud's global settings like the
 * currency itself.
 */
class CurrencyPlacementOkListener(
    val classId: Int,
    val fragment: CashUserSettingsFragment,
    val preference: Preference
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val checked = (dialog as AlertDialog).listView.checkedItemPosition
        AppData.isSymbolOnLeft = checked != 1
        (fragment.settingsService as SettingsServiceImpl).insertOrUpdate("isSymbolOnLeft", AppData.isSymbolOnLeft.toString())
        val displayText = if (AppData.isSymbolOnLeft) {
            fragment.getString(R.string.currency_on_the_left)
        } else {
            fragment.getString(R.string.currency_on_the_right)
        }
        preference.summary = fragment.getString(R.string.currency_placement_summary) + ": " + displayText
        val insert = (fragment.cloudOperationService as CloudOperationServiceImpl).insert(
            CloudOperation(
                -1L,
                Constants.TableName.SETTINGS.description,
                Constants.GlobalSettings.isSymbolOnLeft.code,
                Constants.CloudOperationType.UPDATE.code,
                Constants.CloudOperationState.WAITING.code,
                Date(System.currentTimeMillis()),
                System.currentTimeMillis()
            )
        )
        fragment.cloudDataOperationRepository.insertUpdateGlobalSettings("isSymbolOnLeft", AppData.isSymbolOnLeft.toString(), insert)
        dialog.dismiss()
    }
}
