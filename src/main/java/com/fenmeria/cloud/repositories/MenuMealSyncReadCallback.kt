/*
 * Stores the rows of one real-time sync read into the MENU or MEAL table, then advances the shared
 * sync progress and notifies the sync observers for the item. The first constructor fixes the
 * insert case, and the second takes the update kind as classId. classId picks both the table and
 * whether the write is an insert. The progress step runs even when storing fails.
 */
package com.fenmeria.cloud.repositories

import com.fenmeria.model.Constants.TableName
import java.util.Date
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/**
 * Success callback of a real-time sync read of a menu (insert, or update with classId 1) or a meal
 * update (classId 2): stores the rows, counts the operation as processed and tells the sync
 * observers.
 */
class MenuMealSyncReadCallback : (Any?) -> Unit {
    private val repository: CloudDataSyncRepository
    private val itemId: Long
    private val licenseCloudId: String?
    private val syncDate: Ref.ObjectRef<Date>
    /**
     * These Ref holders are shared with the other callbacks of one sync pass. Their elements are
     * read when invoke runs, not when the callback is built.
     */
    private val syncCounter: Ref.ObjectRef<AtomicLong>
    private val operationCount: Int
    private val processedCount: Ref.IntRef
    private val classId: Int

    /** Menu insert. */
    constructor(
        repository: CloudDataSyncRepository, itemId: Long, licenseCloudId: String?, syncDate: Ref.ObjectRef<Date>,
        syncCounter: Ref.ObjectRef<AtomicLong>, operationCount: Int, processedCount: Ref.IntRef
    ) {
        this.repository = repository
        this.itemId = itemId
        this.licenseCloudId = licenseCloudId
        this.syncDate = syncDate
        this.syncCounter = syncCounter
        this.operationCount = operationCount
        this.processedCount = processedCount
        this.classId = 0
    }

    /** Menu (1) or meal (2) update. */
    constructor(
        repository: CloudDataSyncRepository, licenseCloudId: String?, syncDate: Ref.ObjectRef<Date>,
        syncCounter: Ref.ObjectRef<AtomicLong>, operationCount: Int, processedCount: Ref.IntRef, itemId: Long, classId: Int
    ) {
        this.repository = repository
        this.itemId = itemId
        this.licenseCloudId = licenseCloudId
        this.syncDate = syncDate
        this.syncCounter = syncCounter
        this.operationCount = operationCount
        this.processedCount = processedCount
        // Any value but 2 writes to MENU, and a 0 passed here acts as an insert.
        this.classId = classId
    }

    override fun invoke(result: Any?) {
        // Example: classId 2 writes MEAL as an update, 1 writes MENU as an update and 0 writes
        // MENU as an insert.
        val table = if (classId == 2) TableName.MEAL.description else TableName.MENU.description
        try {
            CloudDataSyncTableWriter.write(repository, table, classId == 0, result)
        } catch (e: Exception) {
            // Only logged; the progress refresh and the observer notice still follow.
            repository.log.error("Failure: $table $itemId", e)
        }
        repository.refreshSyncDatenew(syncCounter.element, operationCount, processedCount.element)
        repository.notifySyncObservers(itemId, table)
    }
}
