/*
 * Reports a canceled domain write to the user: each branch closes the progress dialog, logs the
 * cancellation and shows the generic domain error alert, so the registration ends with no domain
 * saved. The classId from the caller only decides whether AppData.checkDomain is also cleared.
 */
package com.fenmeria.cloud.repositories

import android.app.ProgressDialog
import com.bupos.R
import com.google.android.gms.tasks.OnCanceledListener
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.AppData
import com.fenmeria.util.GuiUtil

class DomainCanceledListener(
    private val dialog: ProgressDialog,
    private val repository: OnlineMarketRepository,
    private val classId: Int,
) :
    OnCanceledListener {
    /**
     * Runs when the Task it is attached to is canceled instead of completing; the document writes
     * in OrganizationDeletedCallback and OrganizationQueryCallback attach it next to their success
     * and failure handlers, using ids 0 to 3.
     */
    override fun onCanceled() {
        // Branches 0 and 1 keep AppData.checkDomain; branch 2 and every other value clear it, so a
        // later confirmation dialog, which passes AppData.checkDomain to verifyDomain, no longer
        // has the requested name.
        when (classId) {
            0 -> {
                dialog.dismiss()
                repository.log.info("insertDomain Error -> ")
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources()
                        .getString(R.string.onlineMarketdomainerror)
                )
            }
            1 -> {
                dialog!!.dismiss()
                repository.log.info("insertDomain Error -> ")
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources()
                        .getString(R.string.onlineMarketdomainerror)
                )
            }
            2 -> {
                dialog.dismiss()
                AppData.checkDomain = ""
                repository.log.info("insertDomain Error -> ")
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources()
                        .getString(R.string.onlineMarketdomainerror)
                )
            }
            else -> {
                dialog.dismiss()
                AppData.checkDomain = ""
                repository.log.info("insertDomain Error -> ")
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources()
                        .getString(R.string.onlineMarketdomainerror)
                )
            }
        }
    }
}
