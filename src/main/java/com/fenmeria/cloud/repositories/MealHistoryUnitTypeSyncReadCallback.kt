package com.fenmeria.cloud.repositories

import com.fenmeria.model.Constants.TableName
import java.util.Date
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/**
 * Success callback of a real-time sync insert read of a meal history (classId 0) or a unit type
 * (classId 1): stores the rows, counts the operation as processed and tells the sync observers.
 */
class MealHistoryUnitTypeSyncReadCallback(
    private val repository: CloudDataSyncRepository,
    private val itemId: Long,
    private val syncDate: Ref.ObjectRef<Date>,
    private val syncCounter: Ref.ObjectRef<AtomicLong>,
    private val operationCount: Int,
    private val processedCount: Ref.IntRef,
    private val classId: Int
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        val table = if (classId == 0) TableName.MEAL_HISTORY.description else TableName.UNIT_TYPE.description
        try {
            CloudDataSyncTableWriter.write(repository, table, true, result)
        } catch (e: Exception) {
            repository.log.error("Failure: $table $itemId", e)
        }
        repository.refreshSyncDatenew(syncCounter.element, operationCount, processedCount.element)
        repository.notifySyncObservers(itemId, table)
    }
}
