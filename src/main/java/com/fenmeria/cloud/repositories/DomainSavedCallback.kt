/*
 * Finishes a successful domain registration once document "1" under the domain's organization has
 * been written. It closes the progress dialog, shows the success alert, stores the full domain in
 * AppData and in the ONLINE_RESTAURANT_DOMAIN setting, then updates the settings screens through
 * OnlineMarketRepository.notifyObservers("domain"). The classId only decides whether
 * AppData.checkDomain is cleared.
 */
package com.fenmeria.cloud.repositories

import android.app.ProgressDialog
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.AppData
import com.fenmeria.util.GuiUtil

class DomainSavedCallback(
    private val dialog: ProgressDialog,
    private val repository: OnlineMarketRepository,
    private val domainName: String,
    private val suffix: String?,
    private val classId: Int
) : Function1<Void?, Unit> {
    /**
     * result is the Void of the Firestore write and is ignored; each addOnSuccessListener lambda
     * in the registration chain calls this method directly.
     */
    override fun invoke(result: Void?): Unit {
        // Ids 0 and 1 come from the availability path of OrganizationQueryCallback and keep
        // AppData.checkDomain; 2 and 3 (else) come from the mail-confirmed path and clear it.
        when (classId) {
            0 -> {
                dialog.dismiss()
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources()
                        .getString(R.string.onlineMarketdomainsuccess)
                )
                AppData.onlinerestaurantDomain = "www." + domainName + suffix

                repository.settingsService.insertOrUpdate(
                    "ONLINE_RESTAURANT_DOMAIN",
                    AppData.onlinerestaurantDomain
                )
                // Must come after the assignment and insertOrUpdate above, because notifyObservers
                // reads AppData.onlinerestaurantDomain and uploads the stored
                // ONLINE_RESTAURANT_DOMAIN value.
                OnlineMarketRepository.notifyObservers("domain")
            }
            1 -> {
                dialog!!.dismiss()
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources()
                        .getString(R.string.onlineMarketdomainsuccess)
                )
                AppData.onlinerestaurantDomain = "www." + domainName + suffix

                repository.settingsService.insertOrUpdate(
                    "ONLINE_RESTAURANT_DOMAIN",
                    AppData.onlinerestaurantDomain
                )
                OnlineMarketRepository.notifyObservers("domain")
            }
            2 -> {
                dialog.dismiss()
                AppData.checkDomain = ""

                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources()
                        .getString(R.string.onlineMarketdomainsuccess)
                )
                AppData.onlinerestaurantDomain = "www." + domainName + suffix

                repository.settingsService.insertOrUpdate(
                    "ONLINE_RESTAURANT_DOMAIN",
                    AppData.onlinerestaurantDomain
                )
                OnlineMarketRepository.notifyObservers("domain")
            }
            else -> {
                dialog!!.dismiss()
                AppData.checkDomain = ""

                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources()
                        .getString(R.string.onlineMarketdomainsuccess)
                )
                AppData.onlinerestaurantDomain = "www." + domainName + suffix

                repository.settingsService.insertOrUpdate(
                    "ONLINE_RESTAURANT_DOMAIN",
                    AppData.onlinerestaurantDomain
                )
                OnlineMarketRepository.notifyObservers("domain")
            }
        }
    }
}
