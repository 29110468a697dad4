/*
 * Handles a failed Firestore step of the domain registration: every branch closes the progress
 * dialog and shows the same generic domain error alert, so the flow stops there. The classId
 * chosen at the call site only changes the log text and whether AppData.checkDomain is reset. The
 * callers here pass ids 1 to 11 from OnlineMarketRepository, OrganizationQueryCallback and
 * OrganizationDeletedCallback; 11, like any value without its own branch, falls to the else
 * branch.
 */
package com.fenmeria.cloud.repositories

import android.app.ProgressDialog
import com.bupos.R
import com.google.android.gms.tasks.OnFailureListener
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.AppData
import com.fenmeria.util.GuiUtil

class DomainFailureListener(
    private val dialog: ProgressDialog,
    private val repository: OnlineMarketRepository,
    private val classId: Int,
) :
    OnFailureListener {

    /**
     * Same as the primary constructor with the first two arguments swapped; callers use both
     * orders, and the differing parameter types let the compiler pick the matching one.
     */
    constructor(
        repository: OnlineMarketRepository,
        dialog: ProgressDialog,
        classId: Int
    ) : this(dialog, repository, classId)

    /**
     * The exception only feeds the log line: branches that log "$e" print its toString, while the
     * insertDomain branches print e.message, which is logged as "null" when the exception has no
     * message.
     */
    override fun onFailure(e: Exception) {
        // The ids map to call sites: 2 is the first lookup in verifyDomain; 1, 4, 5, 7 and 10 are
        // deletions in OrganizationQueryCallback; 6 is the organization deletion in
        // OrganizationDeletedCallback; 3, 8, 9 and 11 are the writes of document "1".
        when (classId) {
            0 -> {
                repository.log.info("Error checkDomain: $e")
                dialog.dismiss()
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources()
                        .getString(R.string.onlineMarketdomainerror)
                )
            }
            1 -> {
                repository.log.info("Error -> deletedOrganization -> Exception : $e")
                dialog.dismiss()
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources()
                        .getString(R.string.onlineMarketdomainerror)
                )
            }
            2 -> {
                repository.log.info("Error checkDomain: $e")
                dialog.dismiss()
                // Ids 2, 4, 6, 7 and 8 also clear AppData.checkDomain, the value the "domainexist"
                // confirmation dialog in OnlineMarketRepository.notifyObservers passes back to
                // verifyDomain.
                AppData.checkDomain=""
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources()
                        .getString(R.string.onlineMarketdomainerror)
                )
            }
            3 -> {
                dialog.dismiss()
                repository.log.info("insertDomain Error -> " + e.message)
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources().getString(R.string.onlineMarketdomainerror)
                )
            }
            4 -> {
                repository.log.info("Error -> deletedOrganization -> Exception : $e")
                dialog.dismiss()
                AppData.checkDomain=""
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources()
                        .getString(R.string.onlineMarketdomainerror)
                )
            }
            5 -> {
                repository.log.info("Error -> deletedOrganization -> Exception : $e")
                dialog.dismiss()
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources()
                        .getString(R.string.onlineMarketdomainerror)
                )
            }
            6 -> {
                repository.log.info("Error -> deletedOrganization -> Exception : $e")
                dialog.dismiss()
                AppData.checkDomain=""
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources()
                        .getString(R.string.onlineMarketdomainerror)
                )
            }
            7 -> {
                repository.log.info("Error -> deletedOrganization -> Exception : $e")
                dialog.dismiss()
                AppData.checkDomain=""
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources()
                        .getString(R.string.onlineMarketdomainerror)
                )
            }
            8 -> {
                dialog.dismiss()
                AppData.checkDomain=""
                repository.log.info("insertDomain Error -> " + e.message)
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources().getString(R.string.onlineMarketdomainerror)
                )
            }
            9 -> {
                dialog.dismiss()
                repository.log.info("insertDomain Error -> " + e.message)
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources().getString(R.string.onlineMarketdomainerror)
                )
            }
            10 -> {
                repository.log.info("Error -> deletedOrganization -> Exception : $e")
                dialog.dismiss()
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources()
                        .getString(R.string.onlineMarketdomainerror)
                )
            }
            else -> {
                // Reached by id 11, the first-time write in the availability branch of
                // OrganizationQueryCallback, and by any other id without its own branch.
                dialog.dismiss()
                repository.log.info("insertDomain Error -> " + e.message)
                GuiUtil.showAlert(
                    repository.context,
                    LoginActivity.getStringResources().getString(R.string.onlineMarketdomainerror)
                )
            }
        }

    }
}
