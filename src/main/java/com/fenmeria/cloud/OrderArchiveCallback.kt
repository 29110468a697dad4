package com.fenmeria.cloud

import com.bupos.R
import com.google.firebase.firestore.QuerySnapshot
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cloud.services.GetCloudDataServiceForeground
import com.fenmeria.model.Constants
import com.fenmeria.model.CourierOrder
import com.fenmeria.model.Expense
import com.fenmeria.model.LendingOrder
import com.fenmeria.model.Order
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.PrinterSelectionModel
import com.fenmeria.model.RecordOrder
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.Util
import kotlin.jvm.internal.Ref

/**
 * Order stage of the cloud download (progress 15 to 20): receives, in this order, the orders,
 * pocket, record, courier and lending orders, the expenses and the printer selections, stores each
 * document (a failed one is recorded and skipped), and then starts the next stage
 * (downloadFromCloud_4). idGetType tells how the orders were chosen
 * (Constants.CloudDataIdGetType): it decides how the archive-order marker moves and whether the
 * orders read leave LAST_CLOUD_ORDER_GET_STATE as AVAILABLE_ORDER_DATA or NOT_AVAILABLE_ORDER_DATA
 * (a TIMEOUT_STATE read clears it).
 *
 * The same step is also written as branch 3 of CreateAccountActivityLambda46 (its constructor takes
 * these three arguments); that class is not in the build yet, as it needs CreateAccountActivity.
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
                when (round) {
                    0 -> step(15, R.string.syncOrders, Constants.TableName.ORDER)
                    1 -> step(16, R.string.syncOrders, Constants.TableName.POCKET_ORDERS)
                    2 -> step(17, R.string.syncOrders, Constants.TableName.RECORD_ORDERS)
                    3 -> step(18, R.string.syncOrders, Constants.TableName.COURIER_ORDERS)
                    4 -> step(19, R.string.syncOrders, Constants.TableName.LENDING_ORDERS)
                    5 -> step(20, R.string.syncExpenses, Constants.TableName.EXPENSES)
                    6 -> step(20, R.string.syncExpenses, Constants.TableName.PRINTER_SELECTION)
                }
                if (round == 0) {
                    val state = if (idGetType.element == Constants.CloudDataIdGetType.TIMEOUT_STATE.code) null
                    else if (qs.size() == 0) Constants.LastCloudOrderGetState.NOT_AVAILABLE_ORDER_DATA.description
                    else Constants.LastCloudOrderGetState.AVAILABLE_ORDER_DATA.description
                    (foreground.settingsService as SettingsServiceImpl).insertOrUpdate("LAST_CLOUD_ORDER_GET_STATE", state)
                }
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
                if (round == 6) {
                    foreground.log.info("OKAN Successfull -> downloadFromCloud_3(${foreground.threadSafeFBReadCounter.get()}) : End")
                    foreground.downloadFromCloud_4(userId)
                }
            }
        } catch (e: Exception) {
            foreground.log.error("downloadFromCloud_3 ->" + Util.getErrorMsg(e))
        }
    }

    private fun step(progress: Int, message: Int, table: Constants.TableName) {
        foreground.showProgress(progress, LoginActivity.getStringResources().getString(message))
        GetCloudDataServiceForeground.notifyObservers(table.description)
    }
}
