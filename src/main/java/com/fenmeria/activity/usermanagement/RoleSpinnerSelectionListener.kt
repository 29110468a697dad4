/*
 * Shows or hides the waiter-license block on the user-management fragment when a role is picked.
 * This happens only in the REPOS and REPOS_PLAY_STORE flavors, and only when the selected role is
 * WAITER; every other case hides the block. Any throwable is logged, with the message that
 * Util.getErrorAndShowMsg returns, and is not propagated.
 */
package com.fenmeria.activity.usermanagement

import android.view.View
import android.widget.AdapterView
import com.bupos.BuildConfig
import com.fenmeria.model.Constants
import com.fenmeria.util.Util

class RoleSpinnerSelectionListener(private val fragment: UserManagementFragment) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        UserManagementFragment.log.info("AdminUserFragment-> onCreateView -> spnRole.setOnItemSelectedListener -> onItemSelected")
        try {
            UserManagementFragment.log.info("Spinner.setOnClickListener:showDialog->spnRole")
            UserManagementFragment.logger.method("onItemSelected", "showDialog->spnRole", false)
            fragment.spnRole.getSelectedItemPosition()
            if (Constants.FlavorType.REPOS_PLAY_STORE.getDescription() == BuildConfig.FLAVOR || Constants.FlavorType.REPOS.getDescription() == BuildConfig.FLAVOR) {
                // The role is matched by the selected item's string form, so a spinner entry must
                // equal the WAITER description exactly.
                val role = fragment.spnRole.getSelectedItem().toString()
                if (Constants.Role.WAITER.getDescription() == role) {
                    fragment.llUserLicense.setVisibility(View.VISIBLE)
                    // The checkbox state is loaded for the fragment's currently selected user, so
                    // userSelected should be set before the spinner fires.
                    fragment.setWaiterLicenseCbxSettings(fragment.userSelected)
                } else {
                    fragment.hideWaiterLicenseCbx()
                }
            } else {
                fragment.hideWaiterLicenseCbx()
            }
            // Every branch that finishes without an exception ends with the spinner activated and
            // fully opaque.
            fragment.spnRole.setActivated(true)
            fragment.spnRole.setAlpha(1f)
        } catch (e: Throwable) {
            UserManagementFragment.log.error(
                "spnMealCategory error. " + Util.getErrorAndShowMsg(
                    e,
                    fragment.getActivity()
                )
            )
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
