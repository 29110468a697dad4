package com.fenmeria.cloud.services

import com.fenmeria.model.AppData
import org.slf4j.LoggerFactory

/**
 * Runs local database work of a cloud account (userId) in one transaction: work runs inside it,
 * and onDone after it has been committed. When work throws, the transaction is rolled back and
 * onDone is not run.
 */
object CloudOperationLocalTransactionProcess {
    private val log = LoggerFactory.getLogger(CloudOperationLocalTransactionProcess::class.java)

    @JvmStatic
    fun runInTransaction(userId: String, work: Runnable?, onDone: Runnable?) {
        val database = AppData.dbHelper.writableDatabase
        database.beginTransaction()
        try {
            work?.run()
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            log.error("runInTransaction($userId)", e)
            return
        } finally {
            database.endTransaction()
        }
        onDone?.run()
    }
}
