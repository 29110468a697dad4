/*
 * Continues the domain registration after an organization document or its "id/1" entry has been
 * deleted. Depending on classId it either deletes the organization document named id next, or
 * writes the prepared DomainRequest from dataSet as _ORGANIZATIONS/id/id/1 and hands the result to
 * DomainSavedCallback with a matching id. In every call shown here, id is the newly requested
 * domain name.
 */
package com.fenmeria.cloud.repositories

import android.app.ProgressDialog
import com.fenmeria.cloud.models.DomainRequest

class OrganizationDeletedCallback(
    private val repository: OnlineMarketRepository,
    private val id: String,
    private val dataSet: MutableMap<Int, DomainRequest>,
    private val dialog: ProgressDialog,
    private val suffix: String?,
    private val classId: Int
) :
    Function1<Void?, Unit> {
    override fun invoke(result: Void?): Unit {
        // Branch 1 comes from the mail-confirmed path without a current domain: it removes the
        // whole organization document and re-enters with 2, which writes the entry. Branches 0 and
        // 3 (else) write the entry directly after OrganizationQueryCallback removed the previous
        // domain's organization.
        when (classId) {
            0 -> {
                repository.log.info("SuccessFull -> deletedOrganization")

                // Writing needs dataSet entry 1 from verifyDomain, and the !! throws if it is
                // absent; a Firestore set without merge replaces any existing document "1" as a
                // whole.
                repository.db.collection("_ORGANIZATIONS").document(id).collection("id")
                    .document("1").
                    set(dataSet.get(1)!!)
                    .addOnSuccessListener {
                        DomainSavedCallback(dialog, repository, id, suffix, 1).invoke(it)
                    }
                    .addOnCanceledListener(DomainCanceledListener(dialog, repository, 1))
                    .addOnFailureListener(DomainFailureListener(dialog, repository, 3))

            }
            1 -> {
                repository.log.info("SuccessFull -> deletedOrganization")

                repository.db.collection("_ORGANIZATIONS").document(id).delete()
                    .addOnSuccessListener {
                        OrganizationDeletedCallback(repository, id, dataSet, dialog, suffix, 2).invoke(it)
                    }
                    .addOnFailureListener(DomainFailureListener(repository, dialog, 6))
            }
            2 -> {
                repository.log.info("SuccessFull -> deletedOrganization")

                repository.db.collection("_ORGANIZATIONS").document(id).collection("id")
                    .document("1")
                    .set(dataSet.get(1)!!)
                    .addOnSuccessListener {
                        DomainSavedCallback(dialog, repository, id, suffix, 2).invoke(it)
                    }
                    .addOnCanceledListener(DomainCanceledListener(dialog, repository, 2))
                    .addOnFailureListener(DomainFailureListener(dialog, repository, 8))

            }
            else ->{
                repository.log.info("SuccessFull -> deletedOrganization")

                repository.db.collection("_ORGANIZATIONS").document(id).collection("id")
                    .document("1")
                    .set(dataSet.get(1)!!)
                    .addOnSuccessListener {
                        DomainSavedCallback(dialog, repository, id, suffix, 3).invoke(it)
                    }
                    .addOnCanceledListener(DomainCanceledListener(dialog, repository, 3))
                    .addOnFailureListener(DomainFailureListener(dialog, repository, 9))
            }
        }
    }
}
