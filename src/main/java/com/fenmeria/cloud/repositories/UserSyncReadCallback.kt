package com.fenmeria.cloud.repositories

import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.model.Constants.TableName
import java.util.Date
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/**
 * Success callback of a real-time sync user update read: stores the user, counts the operation as
 * processed and tells the sync observers.
 */
class UserSyncReadCallback(
    private val repository: CloudDataSyncRepository,
    private val itemId: Long,
    private val firebaseAuth: FirebaseAuth,
    private val syncDate: Ref.ObjectRef<Date>,
    private val syncCounter: Ref.ObjectRef<AtomicLong>,
    private val operationCount: Int,
    private val processedCount: Ref.IntRef
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        try {
            CloudDataSyncTableWriter.write(repository, TableName.USER.description, false, result)
        } catch (e: Exception) {
            repository.log.error("Failure: USER $itemId", e)
        }
        repository.refreshSyncDatenew(syncCounter.element, operationCount, processedCount.element)
        repository.notifySyncObservers(itemId, TableName.USER.description)
    }
}
