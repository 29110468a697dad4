package com.fenmeria.cloud

import com.google.firebase.firestore.QuerySnapshot
import com.fenmeria.cloud.services.GetCloudDataServiceForeground
import com.fenmeria.model.CourierOrder
import com.fenmeria.model.Expense
import com.fenmeria.model.LendingOrder
import com.fenmeria.model.Order
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.PrinterSelectionModel
import com.fenmeria.model.RecordOrder
import com.fenmeria.util.Util
import kotlin.jvm.internal.Ref

/**
 * Order stage of the cloud download: receives, in this order, the orders, pocket, record, courier
 * and lending orders, the expenses and the printer selections, stores them, and starts the next
 * stage (downloadFromCloud_4). idGetType tells how the orders were chosen
 * (Constants.CloudDataIdGetType), which decides how the archive-order marker moves.
 */
class OrderArchiveCallback(
    private val foreground: GetCloudDataServiceForeground,
    private val idGetType: Ref.IntRef,
    private val userId: String
) : (Any?) -> Unit {

    override fun invoke(o: Any?) {
        try {
            val snapshots = o as List<*>
            for ((round, item) in snapshots.withIndex()) {
                val qs = item as QuerySnapshot
                for (document in qs.documents) {
                    try {
                        when (round) {
                            0 -> foreground.insertOrderFromCloudToLocalDb(document.toObject(Order::class.java)!!, idGetType.element)
                            1 -> foreground.insertPocketOrderFromCloudToLocalDb(document.toObject(PocketOrder::class.java)!!)
                            2 -> foreground.insertRecordOrderFromCloudToLocalDb(document.toObject(RecordOrder::class.java)!!)
                            3 -> foreground.insertCourierOrderFromCloudToLocalDb(document.toObject(CourierOrder::class.java)!!)
                            4 -> foreground.insertLendingOrderFromCloudToLocalDb(document.toObject(LendingOrder::class.java)!!)
                            5 -> foreground.insertExpenseFromCloudToLocalDb(document.toObject(Expense::class.java)!!)
                            6 -> foreground.insertPrinterSelectionFromCloudToLocalDb(document.toObject(PrinterSelectionModel::class.java)!!)
                        }
                    } catch (e: Exception) {
                        foreground.logger.recordException("Error -> OrderArchiveCallback($round)", Util.getErrorMsg(e), e)
                    }
                }
                foreground.threadSafeFBReadCounter.getAndAdd(qs.size())
            }
            foreground.log.info("OKAN Successfull -> downloadFromCloud_3(${foreground.threadSafeFBReadCounter.get()}) : End")
            foreground.downloadFromCloud_4(userId)
        } catch (e: Exception) {
            foreground.log.error("downloadFromCloud_3 ->" + Util.getErrorMsg(e))
        }
    }
}
