/*
 * Runs one of two deferred jobs: notifying cloud sync observers, or writing one global setting to
 * Firestore. Each constructor fixes classId and fills the shared fields with different types. run
 * casts those fields back according to classId. The write job does nothing when no Firebase user
 * is signed in. Its outcome goes to GlobalSettingWriteSuccessCallback through listener id 28, or
 * to CloudOperationFailureListener.
 */
package com.fenmeria.cloud.repositories

import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.cashObserver.CloudSyncObserver
import com.fenmeria.cloud.services.GlobalSettingWriteSuccessCallback
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.util.Util

// `classId` 0 notifies sync observers, 1 writes a global setting to the cloud.
class CloudDataSyncRepositoryLambda267 : Runnable {
    /**
     * classId is set only by the constructors, so the casts in run match the types each
     * constructor stored.
     */
    val classId: Int
    val owner: Any
    val key: String
    val payload: Any
    val time: Long

    constructor(repository: CloudDataOperationRepository, key: String, value: String, time: Long) {
        this.classId = 1
        this.owner = repository
        this.key = key
        this.payload = value
        this.time = time
    }

    constructor(observers: List<*>, userId: String, syncTime: Long, repository: CloudDataSyncRepository) {
        this.classId = 0
        this.owner = observers
        this.key = userId
        this.time = syncTime
        this.payload = repository
    }

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (classId) {
            0 -> {
                val observers = owner as List<CloudSyncObserver>
                val userId: String = key
                val syncTime: Long = time
                val repository = payload as CloudDataSyncRepository
                for (observer in observers) {
                    // Each observer gets its own try. A Throwable from one observer is logged and
                    // the remaining observers are still notified.
                    try {
                        observer.onDataChangedFromCloudSync(syncTime, userId)
                    } catch (err: Throwable) {
                        repository.log.error("notifySyncObservers error. " + Util.getErrorMsg(err))
                    }
                }
            }

            else -> {
                val repository = owner as CloudDataOperationRepository
                val value = payload as String
                val instance = FirebaseAuth.getInstance()
                // With no signed-in user, nothing is written and neither listener runs.
                if (instance.currentUser != null) {
                    val masterMail = repository.settingsService.getValue("mastermail")
                    // AppData.masterMail is refreshed from settings before it names the user's
                    // collection in the document path.
                    AppData.masterMail = masterMail
                    val reference = repository.db.collection(Constants.FireStoreCollections.VERSION.description)
                        .document(Constants.FireStoreCollections.USERS.description)
                        .collection(masterMail)
                        .document(Constants.FireStoreCollections.DB_TABLES.description)
                        .collection(Constants.TableName.SETTINGS.description)
                        .document(Constants.FireStoreCollections.GlOBAL_SETTINGS.description)
                    // Firestore update changes only the field named by key, and it fails if the
                    // global settings document does not exist. In both cases `time` is passed on
                    // to the listeners.
                    reference.update(key, value)
                        .addOnSuccessListener(
                            SyncReadSuccessListener(
                                GlobalSettingWriteSuccessCallback(repository, key, time, 21), 28
                            )
                        )
                        .addOnFailureListener(CloudOperationFailureListener(repository, time, 0))
                }
            }
        }
    }
}
