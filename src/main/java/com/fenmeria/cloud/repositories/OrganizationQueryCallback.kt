/*
 * Drives most of the domain registration as a chain of Firestore steps, where each success handler
 * builds the next callback with a new classId. Branch 1 follows verifyDomain: it checks that the
 * mail stored for the requested domain matches the typed one, then releases the previous domain if
 * there is one and rewrites the entry. The else branch checks whether a requested name is taken,
 * reports that through notifyObservers("domainexist"), or writes the entry, first freeing the
 * shop's current domain. Branches 0 and 2 delete the old organization document.
 */
package com.fenmeria.cloud.repositories

import android.app.ProgressDialog
import com.bupos.BuildConfig
import com.bupos.R
import com.google.firebase.firestore.QuerySnapshot
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cloud.models.DomainRequest
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.util.GuiUtil
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * Steps of the domain registration. Depending on [classId], [lookupKey] holds the mail to check,
 * the old domain to delete or the requested domain, [domainPart] the domain name or its suffix,
 * and [state] the suffix or the flag telling whether the domain is taken.
 */
class OrganizationQueryCallback(
    private val repository: OnlineMarketRepository,
    private val lookupKey: String,
    private val domainPart: String,
    private val dataSet: MutableMap<Int, DomainRequest>,
    private val dialog: ProgressDialog,
    private val state: Serializable?,
    private val classId: Int
) :
    Function1<Any?, Unit> {

    /**
     * Used by verifyDomain; maps its arguments onto the primary constructor and selects classId 1.
     */
    constructor(
        repository: OnlineMarketRepository,
        checkmail: String,
        domainName: String,
        dialog: ProgressDialog,
        dataSet: MutableMap<Int, DomainRequest>,
        suffix: String?
    ) : this(repository, checkmail, domainName, dataSet, dialog, suffix, 1)

    /**
     * Selects classId 3, which the when handles in its else branch, with the caller's BooleanRef
     * as state.
     */
    constructor(
        repository: OnlineMarketRepository,
        domainName: String,
        checkDomainexist: Ref.BooleanRef,
        dialog: ProgressDialog,
        dataSet: MutableMap<Int, DomainRequest>,
        suffix: String
    ) : this(repository, domainName, suffix, dataSet, dialog, checkDomainexist, 3)

    /**
     * result is a QuerySnapshot for branch 1 and the else branch, and the Void of a delete for 0
     * and 2; the QuerySnapshot casts throw if anything else arrives.
     */
    override fun invoke(result: Any?): Unit {
        when (classId) {
            0 -> {
                // Reached from the else branch after the old domain's "id/1" was deleted:
                // lookupKey is that old name, so its organization document goes next, and
                // OrganizationDeletedCallback 0 writes the new entry under domainPart.
                val suffix = state as String?
                repository.log.info("SuccessFull -> deletedOrganization")

                repository.db.collection("_ORGANIZATIONS").document(lookupKey).delete()
                    .addOnSuccessListener {
                        OrganizationDeletedCallback(
                            repository,
                            domainPart,
                            dataSet,
                            dialog,
                            suffix,
                            0
                        ).invoke(it)
                    }
                    .addOnFailureListener(
                        DomainFailureListener(
                            repository,
                            dialog,
                            1
                        )
                    )
            }
            1 -> {
                val checkmail = lookupKey
                val domainName = domainPart
                val suffix = state as String?
                var existemail: String = ""
                // With several documents the mail of the last one wins; with none, existemail
                // stays "" and only an empty checkmail matches. The cast throws if a document
                // lacks a string "email" field.
                for (document in result as QuerySnapshot) {
                    repository.log.info("_ORGANIZATIONS -> " + document.id + " => " + document.data)
                    existemail = document.data["email"] as String
                }


                // The comparison is exact, so mails differing only in letter case do not match and
                // end in the onlineMarketdomainerror4 alert.
                if (existemail.equals(checkmail)) {
                    if (AppData.onlinerestaurantDomain != "") {
                        // the domain registered before is released first
                        var basicUrl = ""


                        if (BuildConfig.FLAVOR.equals(Constants.FlavorType.BUPOS.getDescription()) || BuildConfig.FLAVOR.equals(
                                Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()
                            )
                        ) {
                            basicUrl =
                                (AppData.onlinerestaurantDomain.replace(OnlineMarketRepository.shopDomainSuffix(), "")).replace(
                                    "www.",
                                    ""
                                )
                        }else {
                            basicUrl =
                                (AppData.onlinerestaurantDomain.replace(".repos.shop", "")).replace(
                                    "www.",
                                    ""
                                )
                        }

                        // Deletes only the old domain's "id/1" entry; branch 2 then removes its
                        // organization document, and OrganizationDeletedCallback 3 writes the new
                        // entry.
                        repository.db.collection("_ORGANIZATIONS")
                            .document(basicUrl)
                            .collection("id")
                            .document("1").
                            delete().addOnSuccessListener {
                                OrganizationQueryCallback(
                                    repository,
                                    basicUrl,
                                    domainName,
                                    dataSet,
                                    dialog,
                                    suffix,
                                    2
                                ).invoke(it)
                            }
                            .addOnFailureListener(
                                DomainFailureListener(
                                    repository,
                                    dialog,
                                    4
                                )
                            )
                    }else {
                        // Without a current domain, the requested domain's own entry is deleted,
                        // then OrganizationDeletedCallback 1 deletes its organization document and
                        // 2 writes the fresh entry, so the entry ends up holding this device's
                        // request.
                        repository.db.collection("_ORGANIZATIONS")
                            .document(domainName)
                            .collection("id")
                            .document("1").
                            delete()
                            .addOnSuccessListener {
                                OrganizationDeletedCallback(
                                    repository,
                                    domainName,
                                    dataSet,
                                    dialog,
                                    suffix,
                                    1
                                ).invoke(it)
                            }
                            .addOnFailureListener(
                                DomainFailureListener(
                                    repository,
                                    dialog,
                                    5
                                )
                            )
                    }
                } else {
                    // Mail mismatch: the flow stops with error4, and clearing AppData.checkDomain
                    // leaves no name for a later confirmation dialog.
                    dialog.dismiss()
                    AppData.checkDomain = ""
                    GuiUtil.showAlert(
                        repository.context,
                        LoginActivity.getStringResources()
                            .getString(R.string.onlineMarketdomainerror4)
                    )
                }
            }
            2 -> {
                // Reached after branch 1 deleted the old domain's "id/1": deletes that old
                // organization document (lookupKey) and hands the new name (domainPart) to
                // OrganizationDeletedCallback 3.
                val suffix = state as String?
                repository.log.info("SuccessFull -> deletedOrganization")

                repository.db.collection("_ORGANIZATIONS").document(lookupKey).delete()
                    .addOnSuccessListener {
                        OrganizationDeletedCallback(
                            repository,
                            domainPart,
                            dataSet,
                            dialog,
                            suffix,
                            3
                        ).invoke(it)
                    }
                    .addOnFailureListener(
                        DomainFailureListener(
                            repository,
                            dialog,
                            7
                        )
                    )
            }
            else -> {
                // The BooleanRef belongs to the caller, so changes to element are visible there
                // too; this branch never resets it first, so a true already set stays true unless
                // the own-domain check below clears it.
                var checkDomainexist = (state as Ref.BooleanRef)
                val domainName = lookupKey
                val suffix = domainPart
                for (document in result as QuerySnapshot) {
                    repository.log.info("_ORGANIZATIONS -> " + document.id + " => " + document.data)
                    val lastDomain = document.data["domainName"]
                    // A document counts as taken when its "domainName" field equals the requested
                    // name exactly; the loop stops at the first match.
                    if (domainName.equals(lastDomain)) {

                        checkDomainexist.element = true
                        break
                    }
                }

                if (AppData.onlinerestaurantDomain != "") {
                    var basicUrl = ""
                    if (BuildConfig.FLAVOR.equals(Constants.FlavorType.BUPOS.getDescription()) || BuildConfig.FLAVOR.equals(
                            Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()
                        )
                    ) {
                        basicUrl =
                            (AppData.onlinerestaurantDomain.replace(OnlineMarketRepository.shopDomainSuffix(), "")).replace(
                                "www.",
                                ""
                            )
                    }else {
                        basicUrl =
                            (AppData.onlinerestaurantDomain.replace(".repos.shop", "")).replace(
                                "www.",
                                ""
                            )
                    }
                    // the own current domain does not count as taken
                    if (basicUrl.equals(AppData.checkDomain)) {
                        checkDomainexist.element = false
                    }
                }


                // Taken: the progress dialog closes and notifyObservers opens the mail
                // confirmation dialog, which restarts through verifyDomain and branch 1.
                if (checkDomainexist.element) {

                    dialog.dismiss()
                    OnlineMarketRepository.notifyObservers("domainexist")


                } else {


                    // First registration: the entry is written directly and DomainSavedCallback 0
                    // finishes; a failure goes to DomainFailureListener 11, which its else branch
                    // handles.
                    if (AppData.onlinerestaurantDomain == "") {

                        repository.db.collection("_ORGANIZATIONS").document(domainName)
                            .collection("id")
                            .document("1")
                            .set(dataSet.get(1)!!)
                            .addOnSuccessListener {

                                DomainSavedCallback(
                                        dialog,
                                        repository,
                                        domainName,
                                        suffix,
                                        0
                                ).invoke(it)
                            }.addOnCanceledListener(
                                    DomainCanceledListener(
                                            dialog,
                                            repository,
                                            0
                                    )
                            ).addOnFailureListener(DomainFailureListener(dialog, repository, 11))
                    }else {
                        var basicUrl = ""
                        if (BuildConfig.FLAVOR.equals(Constants.FlavorType.BUPOS.getDescription()) || BuildConfig.FLAVOR.equals(
                                Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()
                            )
                        ) {
                            basicUrl =
                                (AppData.onlinerestaurantDomain.replace(OnlineMarketRepository.shopDomainSuffix(), "")).replace(
                                    "www.",
                                    ""
                                )
                        }else {
                            basicUrl =
                                (AppData.onlinerestaurantDomain.replace(".repos.shop", "")).replace(
                                    "www.",
                                    ""
                                )
                        }

                        // Switching domains: the current domain's "id/1" is deleted first, then
                        // branch 0 deletes its organization document and
                        // OrganizationDeletedCallback 0 writes the new entry before
                        // DomainSavedCallback 1 stores it.
                        repository.db.collection("_ORGANIZATIONS")
                            .document(basicUrl)
                            .collection("id")
                            .document("1")
                            .delete()
                            .addOnSuccessListener {
                                OrganizationQueryCallback(
                                    repository,
                                    basicUrl,
                                    domainName,
                                    dataSet,
                                    dialog,
                                    suffix,
                                    0
                                ).invoke(it)
                            }
                            .addOnFailureListener(
                                DomainFailureListener(
                                    repository,
                                    dialog,
                                    10
                                )
                            )


                    }
                }
            }
        }

    }
}
