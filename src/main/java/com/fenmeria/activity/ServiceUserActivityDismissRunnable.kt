/*
 * Runnable that closes a ProgressDialog and logs the user out. It sets AppData.isLogoutForAdmin,
 * stores "false" under the "remember_" key for the current username through PreferenceServiceImpl,
 * and starts LoginActivity. The classId branches run identical steps, so every id gives the same
 * result.
 */
package com.fenmeria.activity

import android.app.ProgressDialog
import android.content.Intent

import com.fenmeria.model.AppData
import com.fenmeria.services.PreferenceServiceImpl

class ServiceUserActivityDismissRunnable(
    private val progressDialog: ProgressDialog,
    private val activityRef: ServiceUserActivity,
    private val classId: Int
) : Runnable {

    override fun run() {
        when (classId) {
            0 -> {
                val activity = activityRef
                val logger = ServiceUserActivity.log
                progressDialog.dismiss()
                // The flag is set before the preference write, so it stays set even if the write
                // throws.
                AppData.isLogoutForAdmin = true
                // Reading AppData.user.username and writing the preference both happen inside the
                // try. Any throwable from either is caught and logged at info level only, the
                // stored value stays unchanged, and LoginActivity still starts.
                try {
                    logger.info("Settings Auto_login to false... ")
                    PreferenceServiceImpl(0).put(
                        activity,
                        "remember_" + AppData.user.username,
                        "false",
                        null
                    )
                } catch (t: Throwable) {
                    logger.info("Settings Auto_login to false is failed.")
                }
                activity.startActivity(Intent(activity, LoginActivity::class.java))
            }
            else -> {
                // Same steps as classId 0. Every other id lands here.
                val activity = activityRef
                val logger = ServiceUserActivity.log
                progressDialog.dismiss()
                AppData.isLogoutForAdmin = true
                try {
                    logger.info("Settings Auto_login to false... ")
                    PreferenceServiceImpl(0).put(
                        activity,
                        "remember_" + AppData.user.username,
                        "false",
                        null
                    )
                } catch (t: Throwable) {
                    logger.info("Settings Auto_login to false is failed.")
                }
                activity.startActivity(Intent(activity, LoginActivity::class.java))
            }
        }
    }
}
