package com.fenmeria.activity.usermanagement

import android.os.Bundle
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.bupos.R
import com.fenmeria.activity.settings.SettingsMultiCallback
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.User_Auth
import com.fenmeria.services.UserService
import com.fenmeria.util.LoggerUtil

/**
 * The authorizations of one user as check boxes, in UserManagementSettings. The user is the one
 * whose id the activity's intent carries as "userId". Each box is one
 * Constants.UserAuthorizations code; a change is stored at once by SettingsMultiCallback (its
 * user-permission branch), which then calls [handleDependency].
 */
class UserManagementSettingsFragment : PreferenceFragmentCompat() {
    lateinit var userService: UserService

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        userService = AppData.mainApplication.component.getUserService()
        val screen = preferenceManager.createPreferenceScreen(requireContext())
        preferenceScreen = screen
        setupUserAuthPreferences(requireActivity().intent.getLongExtra("userId", -1L))
    }

    /** One check box per authorization, checked when the user has it. */
    fun setupUserAuthPreferences(userId: Long) {
        logger.method("setupUserAuthPreferences", "start", false)
        val titles = resources.getStringArray(R.array.user_authorizations)
        for (auth in Constants.UserAuthorizations.values()) {
            val enabled = userService.isUserAuthorized(auth.code, userId)
            val checkBox = CheckBoxPreference(requireContext())
            checkBox.key = auth.name
            checkBox.title = titles[auth.ordinal]
            checkBox.isPersistent = false
            checkBox.isChecked = enabled
            preferenceScreen.addPreference(checkBox)
            val userAuth = User_Auth(0L, userId, auth.code, if (enabled) 1 else 0)
            checkBox.onPreferenceChangeListener = SettingsMultiCallback(this, 8, userAuth, null)
        }
    }

    /** Enables or disables the preference that depends on a changed authorization, if any. */
    fun handleDependency(dependencyKey: String?, enabled: Boolean) {
        if (dependencyKey == null) {
            return
        }
        findPreference<Preference>(dependencyKey)?.isEnabled = enabled
    }

    companion object {
        @JvmField
        val logger = LoggerUtil(UserManagementSettingsFragment::class.java)
    }
}
