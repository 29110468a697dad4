/*
 * Opens currency settings dialogs when a preference is tapped: kind 0 shows a CurrencyPicker
 * fragment, and any other value shows a left/right symbol placement chooser. The clicked
 * preference argument is not used. The target given at construction is passed on to the picker
 * callback and to the placement OK listener.
 */
package com.fenmeria.activity.settings

import android.app.AlertDialog
import android.os.Bundle

import androidx.preference.Preference

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.CancelClickListener
import com.fenmeria.activity.LoginActivityCurrencyPlacementListener
import com.fenmeria.activity.kitchen.CurrencyPlacementOkListener
import com.fenmeria.model.AppData
import com.fenmeria.util.currency.CurrencyPicker

class CashUserSettingsPreferenceClickListener(
    private val fragment: CashUserSettingsFragment,
    private val target: Preference,
    private val kind: Int
) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {

        when (kind) {

            // Currency selection
            0 -> {
                // The picker is shown through the activity's fragment manager, so the fragment
                // must be attached or the !! throws.
                val fm = fragment.activity!!.supportFragmentManager
                val transaction = fm.beginTransaction()
                val title = LoginActivity.getStringResources()
                    .getString(R.string.currency_change)
                val picker = CurrencyPicker()
                val bundle = Bundle()
                // The title is passed in the picker's arguments bundle under the key dialogTitle.
                bundle.putString("dialogTitle", title)
                picker.arguments = bundle
                // The callback receives the fragment, the target preference and the picker itself.
                picker.listener =
                    SettingsMultiCallback(
                        fragment,
                        0,
                        target,
                        picker
                    )
                picker.show(transaction, "CURRENCY_PICKER")
            }

            // Currency symbol placement
            else -> {
                val currencyPlacementBuilder =
                    AlertDialog.Builder(fragment.activity)
                currencyPlacementBuilder.setTitle(
                    fragment.context!!.getString(R.string.currency_placement)
                )
                val placementOptions = arrayOf<CharSequence>(
                    fragment.context!!.getString(R.string.currency_on_the_left),
                    fragment.context!!.getString(R.string.currency_on_the_right)
                )

                // The current setting is pre-checked: row 0 is symbol on the left, row 1 on the
                // right.
                var checkedItem = 0
                if (!AppData.isSymbolOnLeft) checkedItem = 1

                // Row taps go to the placement listener; the OK listener receives the target
                // preference.
                currencyPlacementBuilder.setSingleChoiceItems(
                    placementOptions,
                    checkedItem,
                    LoginActivityCurrencyPlacementListener(
                        fragment,
                        11
                    )
                )
                currencyPlacementBuilder.setPositiveButton(
                    fragment.context!!.getString(R.string.ok),
                    CurrencyPlacementOkListener(
                        6,
                        fragment,
                        target
                    )
                )
                currencyPlacementBuilder.setNegativeButton(
                    fragment.context!!.getString(R.string.cancel),
                    CancelClickListener(9)
                )
                val currencyplacementdialog = currencyPlacementBuilder.create()
                currencyplacementdialog.show()
            }
        }
        // Returning true marks the click as handled for every kind.
        return true
    }
}
