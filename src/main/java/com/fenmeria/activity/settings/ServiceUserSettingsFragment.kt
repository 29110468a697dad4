package com.fenmeria.activity.settings

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.general.FragmentMultiChoiceListener
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Payment_Type
import com.fenmeria.services.SettingsService
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The admin's settings (admin screen, drawer position 29): screen orientation lock, screen
 * layout (phone or tablet), full screen, and the payment types offered at the cash register.
 * The check boxes and the layout list are handled by SettingsMultiCallback (kinds 7 and 6), the
 * payment type dialog by FragmentMultiChoiceListener.
 */
class ServiceUserSettingsFragment : PreferenceFragmentCompat() {
    lateinit var settingsService: SettingsService

    /** The "settings" preferences file the check boxes are kept in. */
    lateinit var settings: SharedPreferences

    /** Shown while a Bluetooth printer connects; the shared handler (classId 15) closes it. */
    @JvmField
    var mBluetoothConnectProgressDialog: ProgressDialog? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.admin_preferences)
        settingsService = AppData.mainApplication.component.getSettingsService()
        settings = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)

        // The orientation lock is on and full screen off until changed, as on the other screens.
        for (key in arrayOf("switch_screen_orientation", "switch_full_screen_enable")) {
            val checkBox = findPreference<CheckBoxPreference>(key) ?: continue
            val state = AtomicBoolean(settings.getBoolean(key, key == "switch_screen_orientation"))
            checkBox.isChecked = state.get()
            checkBox.onPreferenceChangeListener = SettingsMultiCallback(this, 7, key, state)
        }

        val orientationModes: Array<String> = resources.getStringArray(R.array.orientation_modes)
        val orientationMode = findPreference<ListPreference>("list_orientation_mode")
        if (orientationMode != null) {
            val current = orientationModes[if (AppData.isTabletMode) 1 else 0]
            orientationMode.value = current
            orientationMode.summary = current
            // The layout list is hidden while the orientation is locked.
            orientationMode.isVisible = !settings.getBoolean("switch_screen_orientation", true)
            orientationMode.onPreferenceChangeListener = SettingsMultiCallback(this, 6, orientationModes, orientationMode)
        }

        val paymentTypes = findPreference<Preference>("payment_types_admin")
        if (paymentTypes != null) {
            paymentTypes.summary = enabledPaymentTypeNames().joinToString(", ")
            paymentTypes.setOnPreferenceClickListener {
                showPaymentTypesDialog(it)
                true
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v: View = super.onCreateView(inflater, container, savedInstanceState)
        v.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.White))
        v.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        v.setPadding(0, 0, 0, 0)
        return v
    }

    /** Payment types that can be switched, off ones included (the debt type is fixed and never listed). */
    private fun switchablePaymentTypes(): List<Payment_Type> =
        settingsService.paymentTypeListEditable

    private fun enabledPaymentTypeNames(): List<String> =
        switchablePaymentTypes().filter { it.enabled == 1 }.map { it.name }

    /**
     * Lets the admin pick the payment types offered; at least one stays picked
     * (FragmentMultiChoiceListener refuses to clear the last one). OK stores each type as enabled
     * (1) or not (0) and refreshes the app's payment type list.
     */
    fun showPaymentTypesDialog(preference: Preference) {
        val types = switchablePaymentTypes()
        val names: Array<CharSequence> = types.map { it.name as CharSequence }.toTypedArray()
        val checked = BooleanArray(types.size) { types[it].enabled == 1 }
        val selected = HashSet<String>(enabledPaymentTypeNames())
        val builder = AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
        builder.setTitle(LoginActivity.getStringResources().getString(R.string.selectpaymenttype))
        builder.setMultiChoiceItems(names, checked, FragmentMultiChoiceListener(this, names, selected))
        builder.setPositiveButton(LoginActivity.getStringResources().getString(R.string.ok)) { dialog, _ ->
            for (type in types) {
                type.enabled = if (selected.contains(type.name)) 1 else 0
                settingsService.updatePaymentType(type, Constants.DataOperationAction.LOCALDB.action)
            }
            AppData.paymentTypeList = settingsService.paymentTypeListSelectable
            preference.summary = enabledPaymentTypeNames().joinToString(", ")
            dialog.dismiss()
        }
        builder.setNegativeButton(LoginActivity.getStringResources().getString(R.string.cancel)) { dialog, _ ->
            dialog.dismiss()
        }
        builder.create().show()
    }
}
