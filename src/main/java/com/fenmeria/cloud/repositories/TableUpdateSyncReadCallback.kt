package com.fenmeria.cloud.repositories

import com.fenmeria.model.Constants.TableName
import java.util.Date
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/**
 * Success callback of a real-time sync update read whose rows are found by the read itself (the
 * settings and system status documents, or a query by id): writes them into the local table, then
 * counts the operation as processed and tells the sync observers. classId names the table.
 */
class TableUpdateSyncReadCallback(
    private val repository: CloudDataSyncRepository,
    private val syncDate: Ref.ObjectRef<Date>,
    private val syncCounter: Ref.ObjectRef<AtomicLong>,
    private val operationCount: Int,
    private val processedCount: Ref.IntRef,
    private val classId: Int
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        val table = when (classId) {
            0 -> TableName.REZERVATION.description
            1 -> TableName.USER_LICENSE.description
            2 -> TableName.PRINTER_SELECTION.description
            3 -> TableName.USER_AUTHORIZATIONS.description
            4 -> TableName.POCKET_ORDERS.description
            5 -> TableName.LENDING_ORDERS.description
            6 -> TableName.RECORD_ORDERS.description
            7 -> TableName.COURIER_ORDERS.description
            8 -> TableName.RESTAURANT_DATA.description
            9 -> TableName.PAYMENT_TYPE.description
            10 -> TableName.SALE_TAX.description
            11 -> TableName.UNIT_TYPE.description
            12 -> TableName.SETTINGS.description
            else -> TableName.SYSTEM_STATUS.description
        }
        try {
            CloudDataSyncTableWriter.write(repository, table, false, result)
        } catch (e: Exception) {
            repository.log.error("Failure: $table", e)
        }
        repository.refreshSyncDatenew(syncCounter.element, operationCount, processedCount.element)
        repository.notifySyncObservers(syncCounter.element.get(), table)
    }
}
