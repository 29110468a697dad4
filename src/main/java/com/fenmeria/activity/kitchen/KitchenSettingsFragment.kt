package com.fenmeria.activity.kitchen

import android.app.ProgressDialog
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.bupos.R
import com.fenmeria.activity.settings.KitchenPrinterPreferencesChildFragment
import com.fenmeria.model.AppData
import com.fenmeria.util.IOnBackPressed
import com.fenmeria.util.SubnetUtil

/**
 * The kitchen screen's settings (drawer position 2): screen options, and the kitchen printer,
 * whose settings open in the screen's frame.
 */
class KitchenSettingsFragment : PreferenceFragmentCompat(), IOnBackPressed {

    /** Shown while a Bluetooth printer connects; the screen's handler closes it. */
    @JvmField
    var mBluetoothConnectProgressDialog: ProgressDialog? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The screen options are kept in the "settings" file, where the login reads them.
        preferenceManager.sharedPreferencesName = "settings"
        setPreferencesFromResource(R.xml.kitchen_preferences, rootKey)
        // The device's own address, which a network printer must share a subnet with.
        AppData.localIPAddress = SubnetUtil.getLocalIPv4Address()?.hostAddress ?: ""
        findPreference<Preference>("kitchenPrinterSettings")?.setOnPreferenceClickListener {
            parentFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, KitchenPrinterPreferencesChildFragment())
                .addToBackStack(null)
                .commit()
            true
        }
    }

    override fun onBackPressed(): Boolean = true
}
