package com.fenmeria.cloud.repositories

import com.fenmeria.model.Constants
import com.fenmeria.model.Constants.TableName
import java.util.Date
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref

/**
 * Success callback of a real-time sync read (CloudDataSyncRepository's operation handler): writes
 * the rows read for one cloud operation into the local table, then counts the operation as
 * processed and tells the sync observers. classId names the call site, and with it the table and
 * the operation.
 */
class CloudDataSyncRepositoryLambda68 : (Any?) -> Unit {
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
        val table: String
        var insert = true
        when (classId) {
            0 -> table = TableName.REZERVATION.description
            1 -> {
                // DAYEND: the day is closed here for the user who closed it on the other device.
                repository.systemStatusService.endOfDay(itemId, Constants.DataOperationAction.CLOUD.action)
                finish(TableName.SYSTEM_STATUS.description)
                return
            }
            2 -> table = TableName.STOCK_HISTORY.description
            3 -> table = TableName.PLAY_SUBSCRIPTION_MANAGER.description
            4 -> { table = TableName.PLAY_SUBSCRIPTION_MANAGER.description; insert = false }
            5 -> {
                repository.playStoreManagerService.deleteById(itemId, Constants.DataOperationAction.CLOUD.action)
                finish(TableName.PLAY_SUBSCRIPTION_MANAGER.description)
                return
            }
            6 -> table = TableName.USER_LICENSE.description
            7 -> table = TableName.MENU_HISTORY.description
            8 -> table = TableName.MEALTABLE.description
            9 -> { table = TableName.MEALTABLE.description; insert = false }
            10 -> table = TableName.TABLECATEGORY.description
            11 -> { table = TableName.TABLECATEGORY.description; insert = false }
            12 -> table = TableName.MEAL_TABLE_HISTORY.description
            13 -> table = TableName.USER.description
            14 -> table = TableName.USER_AUTHORIZATIONS.description
            15 -> table = TableName.USER_HISTORY.description
            16 -> table = TableName.CUSTOMERS.description
            17 -> { table = TableName.CUSTOMERS.description; insert = false }
            18 -> table = TableName.CUSTOMER_HISTORY.description
            19 -> table = TableName.POCKET_ORDERS.description
            20 -> table = TableName.MEAL_CATEGORY.description
            21 -> table = TableName.LENDING_ORDERS.description
            22 -> table = TableName.RECORD_ORDERS.description
            23 -> table = TableName.COURIER_ORDERS.description
            24 -> table = TableName.EXPENSES.description
            25 -> { table = TableName.EXPENSES.description; insert = false }
            26 -> { table = TableName.MEAL_CATEGORY.description; insert = false }
            27 -> table = TableName.PAYMENT_TYPE.description
            else -> table = TableName.SALE_TAX.description
        }
        try {
            CloudDataSyncTableWriter.write(repository, table, insert, result)
        } catch (e: Exception) {
            repository.log.error("Failure: $table $itemId", e)
        }
        finish(table)
    }

    private fun finish(table: String) {
        repository.refreshSyncDatenew(syncCounter.element, operationCount, processedCount.element)
        repository.notifySyncObservers(itemId, table)
    }
}
