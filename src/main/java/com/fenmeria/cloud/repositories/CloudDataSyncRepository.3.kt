package com.fenmeria.cloud.repositories

import android.content.Context
import android.provider.Settings
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem.ContentOptions
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants.FireStoreCollections
import com.fenmeria.model.Constants.FlavorType
import com.fenmeria.model.Constants.RemoteLogUser
import com.fenmeria.model.SynchronsationActionState
import com.fenmeria.services.SettingsServiceImpl
import java.util.Date
import org.slf4j.Logger

class CloudDataSyncRepository(
    @JvmField val context: Context,
    @JvmField val log: Logger,
) {

    lateinit var db: FirebaseFirestore

    fun addSyncState(mail: String, syncState: String): Task<Void> {
        (getSettingsService() as SettingsServiceImpl).insertOrUpdate("synchorizedActionState", syncState)
        // Kitchen and waiter builds register under a suffixed device id
        val deviceName = if ("buposPlay" == FlavorType.KITCHEN.description || "buposPlay" == FlavorType.WAITER.description) {
            Settings.Secure.getString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID) + "_buposPlaySync"
        } else {
            Settings.Secure.getString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID)
        }

        val dataToSet = SynchronsationActionState(1L, syncState, deviceName.toString(), Date(System.currentTimeMillis()))
        // db must already be assigned, or this throws UninitializedPropertyAccessException. set
        // replaces the whole device document.
        val task = db.collection(FireStoreCollections.VERSION.description)
            .document(FireStoreCollections.USERS.description).collection(mail)
            .document(FireStoreCollections.CONNECTED_USERS.description).collection(mail)
            .document(deviceName)
            .set(dataToSet)
        return task
    }

    fun addUpdateActionComleted(): Task<Void>? {
        log.info("AKIN -> Thread : addUpdateActionComleted")
        // A null masterMail passes this check, but let then skips it and the method returns null.
        if (FirebaseAuth.getInstance().currentUser != null && AppData.masterMail != "") {
            AppData.masterMail?.let { mailAddress ->
                db = FirebaseFirestore.getInstance()
                val cloudDataSyncRepo = db.collection(FireStoreCollections.VERSION.description)
                    .document(FireStoreCollections.USERS.description).collection(mailAddress)
                    .document(FireStoreCollections.DB_TABLES.description)
                    .collection("SETTINGS")
                    .document("UPDATE_ACTION1")

                val hm = HashMap<String, String>()
                hm["cloud_updateaction"] = "Completed"
                return cloudDataSyncRepo.set(hm)
            }
        }
        return null
    }

    companion object {

        @JvmStatic
        @Throws(Exception::class)
        fun getRemoteLogUser(): String {
            // Throws when the flavor matches no branch, and the !! throws when a matched
            // description is null.
            return when ("buposPlay") {
                FlavorType.REPOS_PLAY_STORE.description -> RemoteLogUser.REPOS.description!!
                FlavorType.WAITER.description -> RemoteLogUser.WAITER.description!!
                FlavorType.KITCHEN.description -> RemoteLogUser.KITCHEN.description!!
                FlavorType.BUPOS_PLAY_STORE.description -> RemoteLogUser.MARKETPOS.description!!
                else -> throw Exception("Wrong Operation Cause -> " + "buposPlay")
            }
        }

        @JvmStatic
        fun isOptionsSame(
            keepSelectedCoddMappings: List<ContentOptions>?,
            contentOptions: List<ContentOptions>?,
        ): Boolean {
            // Compares both lists as multisets of propName: order is ignored but repeat counts
            // must match, e.g. [a, a, b] equals [b, a, a] but not [a, b, b]. A null or empty list
            // on either side always gives false.
            if (contentOptions == null || keepSelectedCoddMappings == null || contentOptions.size == 0 || keepSelectedCoddMappings.size == 0) {
                return false
            }
            val map1 = HashMap<String, Int>()
            for (option in keepSelectedCoddMappings) {
                val `val` = map1[option.propName]
                if (`val` == null) {
                    map1[option.propName] = 1
                } else {
                    map1[option.propName] = `val` + 1
                }
            }

            // A propName absent from the first list ends the check at once.
            for (option in contentOptions) {
                val `val` = map1[option.propName]
                if (`val` == null) {
                    return false
                }
                map1[option.propName] = `val` - 1
            }
            // Any nonzero count means a mismatch: positive when the first list has extra entries,
            // negative when the second does.
            val values = map1.values.iterator()
            while (values.hasNext()) {
                val matchingCount: Int = values.next()
                if (matchingCount != 0) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun notifySyncActivityObservers(message: String) {
            for (observer in AppData.mCloudSyncActivityObservers) {
                observer.onDataChangedFromCloudSync(message)
            }
        }


    }


}
