package com.fenmeria.cloud.repositories

import java.util.Date
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/**
 * Success callback of a real-time sync read (CloudDataSyncRepository's operation handler): hands
 * the rows read for one cloud operation to CloudDataSyncHandler, whose classId branch writes them
 * into the local table. classId names the call site, and with it the table and the operation.
 */
class SyncHandlerReadCallback : (Any?) -> Unit {
    private val repository: CloudDataSyncRepository
    private val itemId: Long
    private val syncDate: Ref.ObjectRef<Date>
    private val syncCounter: Ref.ObjectRef<AtomicLong>
    private val operationCount: Int
    private val processedCount: Ref.IntRef
    private val classId: Int

    constructor(
        repository: CloudDataSyncRepository, itemId: Long, syncDate: Ref.ObjectRef<Date>,
        syncCounter: Ref.ObjectRef<AtomicLong>, operationCount: Int, processedCount: Ref.IntRef, classId: Int
    ) {
        this.repository = repository
        this.itemId = itemId
        this.syncDate = syncDate
        this.syncCounter = syncCounter
        this.operationCount = operationCount
        this.processedCount = processedCount
        this.classId = classId
    }

    constructor(
        repository: CloudDataSyncRepository, syncDate: Ref.ObjectRef<Date>, syncCounter: Ref.ObjectRef<AtomicLong>,
        operationCount: Int, processedCount: Ref.IntRef, itemId: Long, classId: Int
    ) : this(repository, itemId, syncDate, syncCounter, operationCount, processedCount, classId)

    /** The play subscription update: the only call without a classId. */
    constructor(
        itemId: Long, repository: CloudDataSyncRepository, syncDate: Ref.ObjectRef<Date>,
        syncCounter: Ref.ObjectRef<AtomicLong>, operationCount: Int, processedCount: Ref.IntRef
    ) : this(repository, itemId, syncDate, syncCounter, operationCount, processedCount, 4)

    override fun invoke(result: Any?) {
        CloudDataSyncHandler(repository, classId, itemId, syncDate, syncCounter, operationCount, processedCount).invoke(result!!)
    }
}
