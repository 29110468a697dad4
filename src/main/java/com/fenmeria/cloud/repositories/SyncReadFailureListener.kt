package com.fenmeria.cloud.repositories

import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.firestore.FirebaseFirestoreException

/**
 * Failure callback of a real-time sync read: the operation is not applied and is logged with the
 * call site (classId) and the listener's own error, if any.
 */
class SyncReadFailureListener(
    private val repository: CloudDataSyncRepository,
    private val firebaseError: FirebaseFirestoreException?,
    private val classId: Int
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        repository.log.error("Failure: getCloudOperationsListRealTime () " + (firebaseError?.message ?: ""), e)
    }
}
