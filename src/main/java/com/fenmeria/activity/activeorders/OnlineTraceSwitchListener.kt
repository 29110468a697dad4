package com.fenmeria.activity.activeorders

import android.app.AlertDialog
import android.widget.CompoundButton
import com.fenmeria.services.SettingsServiceImpl
import com.google.android.material.switchmaterial.SwitchMaterial

/**
 * Switch of the order trace dialog: stores IS_ONLINE_ORDER_TRACE_OPEN ("1" on, "0" off) and
 * reopens the dialog so it shows the layout of the new state.
 */
class OnlineTraceSwitchListener(
    private val fragment: ActiveOrdersFragment,
    private val switchOnline: SwitchMaterial,
    private val dialog: AlertDialog
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        (fragment.settingsService as SettingsServiceImpl).insertOrUpdate("IS_ONLINE_ORDER_TRACE_OPEN", if (switchOnline.isChecked) "1" else "0")
        dialog.dismiss()
        fragment.goOnlineTraceOrdersDialog()
    }
}
