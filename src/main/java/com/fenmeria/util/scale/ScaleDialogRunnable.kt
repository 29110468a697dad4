package com.fenmeria.util.scale

import android.app.Dialog
import android.widget.Toast
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.onlineorders.OnlineSettingsActivity
import com.fenmeria.activity.vtd.Opened_Table_Activity
import com.fenmeria.cloud.repositories.CloudDataSyncRepository
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.services.SettingsServiceImpl

/**
 * Dispatches on the runtime type of the wrapped object. The order of the is-checks matters:
 * anything that is a Runnable and is not matched by an earlier branch is simply run at the
 * Runnable branch. The branches after that one are reached only by types that are not Runnable.
 * Unmatched types do nothing.
 */
class ScaleDialogRunnable(private val runnable: Any) : Runnable {
    override fun run() {
        if (runnable is OnlineSettingsActivity.SettingsFragment) {
            Toast.makeText(
                runnable.requireActivity(),
                LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                Toast.LENGTH_LONG
            ).show()
        } else if (runnable is Dialog) {
            runnable.dismiss()
        } else if (runnable is Opened_Table_Activity) {
            // Iterates over children rather than headers, so headerTextViews must have at least as
            // many entries.
            for (i in runnable.childrenTextViews.indices) {
                val width = runnable.headerTextViews[i].width
                val childWidth = runnable.childrenTextViews[i]
                    .measuredWidth
                if (childWidth < width) {
                    runnable.childrenTextViews[i].width = width
                } else {
                    runnable.headerTextViews[i].width = childWidth
                }
            }
        } else if (runnable is CloudDataSyncRepository) {
            // The state is marked InProgress before the upload starts. Any failure is only logged
            // at info level, and the state is left as set.
            try {
                (runnable.settingsService as SettingsServiceImpl)
                    .insertOrUpdate("InitRestImageState", "InProgress")
                val restaurantDataService = runnable.restaurantService
                val message = (restaurantDataService as RestaurantDataServiceImpl).data
                runnable.uploadRestImagesToCloud(message)
            } catch (er: Throwable) {
                runnable.log.info("startUploadImages Error ->" + er.message)
            }
        } else if (runnable is Runnable) {
            // Only types not matched by an earlier branch reach here, so ScaleDialog and the other
            // specific types never take this path.
            runnable.run()
        }
        // The other branches of this switch (the scale dialog's, those of app classes or members
        // not in the build yet, and those that reach grpc internals) stand in
        // ScaleDialogRunnableLibraryBranches.kt, which stays out of the build.
    }

}
