/*
 * Stores the rows of one meal read during real-time sync into the MEAL table as an insert. It then
 * advances the shared sync progress and notifies the sync observers for that meal id. Progress and
 * notice run whether or not the store succeeds.
 */
package com.fenmeria.cloud.repositories

import com.google.firebase.firestore.FirebaseFirestoreException
import com.fenmeria.model.Constants.TableName
import java.util.Date
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/**
 * Success callback of a real-time sync meal insert read: stores the meal, counts the operation as
 * processed and tells the sync observers.
 */
class MealInsertSyncReadCallback(
    private val repository: CloudDataSyncRepository,
    private val itemId: Long,
    private val licenseCloudId: String?,
    private val syncDate: Ref.ObjectRef<Date>,
    private val syncCounter: Ref.ObjectRef<AtomicLong>,
    private val operationCount: Int,
    private val processedCount: Ref.IntRef,
    private val firebaseError: FirebaseFirestoreException?
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        // A failed store is only logged, so the progress step and the observer notice below still
        // run and the operation counts as processed.
        try {
            CloudDataSyncTableWriter.write(repository, TableName.MEAL.description, true, result)
        } catch (e: Exception) {
            repository.log.error("Failure: MEAL $itemId", e)
        }
        repository.refreshSyncDatenew(syncCounter.element, operationCount, processedCount.element)
        repository.notifySyncObservers(itemId, TableName.MEAL.description)
    }
}
