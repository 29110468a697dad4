/*
 * Moves an open order from one table to another once the user confirms the change-table dialog, or
 * closes the dialog if they cancel. On confirm it loads the order with its items and edit history
 * from the previous table's order id. It re-points tables merged under the previous table to the
 * selected one, then clears the previous table. It then updates the order and marks the selected
 * table as holding it, writing each change to the local database. Finally it swaps in a fresh
 * TableOrdersFragment. The fragment's services must be OrderServiceImpl and TableServiceImpl, or
 * the casts throw ClassCastException.
 */
package com.fenmeria.activity.tableorders

import android.app.AlertDialog
import android.content.DialogInterface

import com.bupos.R
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.ReposException
import com.fenmeria.model.TableModel
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.TableServiceImpl

import kotlin.jvm.internal.Ref

/**
 * The dialog is held in a Ref so it can be assigned after this listener is built; the negative
 * button throws if it is still null.
 */
class ChangeTableConfirmClickListener(private val fragment: ChangeTableFragment, private val previousTableModel: TableModel, private val selectedTableModel: TableModel, private val dialog: Ref.ObjectRef<AlertDialog?>) : DialogInterface.OnClickListener {

    /**
     * selectedIndex is a DialogInterface button constant; any value other than positive or
     * negative is ignored.
     */
    override fun onClick(dialog: DialogInterface, selectedIndex: Int) {
        val logger = fragment.logger

        when (selectedIndex) {
            DialogInterface.BUTTON_POSITIVE -> {
                logger.userAction("MASA DEGISTIR onay popup TAMAM tiklandi")
                // Status and order id are read here because the previous table is reset further
                // down, after which these values are gone.
                val status = previousTableModel.statusCode
                val orderId = previousTableModel.orderId
                var order: Order? = null
                try {
                    order = (fragment.orderService as OrderServiceImpl).getOrder(previousTableModel.orderId)
                    if (order != null) {
                        order.orderItemList = (fragment.orderService as OrderServiceImpl).getOrderItemListByOrderId(order.id)
                        order.editHistoryList = (fragment.orderService as OrderServiceImpl).getOrderEditHistoryList(order)
                    }
                } catch (e: ReposException) {
                    e.printStackTrace()
                    // A repository failure ends the move before any table or order is written.
                    return
                }
                if (order == null) return
                val tableList: List<TableModel> = (fragment.tableService as TableServiceImpl).getTableList()
                var isExistsChildTables = false
                // Tables merged under the previous table are moved to the selected table
                for (tableModel in tableList) {
                    // The name check keeps the previous table out of the loop, since a master
                    // table may hold its own id as masterTableId.
                    if (tableModel.tableName != previousTableModel.tableName) {
                        if (previousTableModel.tableId == tableModel.masterTableId) {
                            tableModel.masterTableId = selectedTableModel.tableId
                            (fragment.tableService as TableServiceImpl).update(tableModel, Constants.DataOperationAction.LOCALDB.action)
                            isExistsChildTables = true
                        }
                    }
                }
                // The previous table is marked empty only after its child tables are re-pointed,
                // because the loop matches on its still-unchanged tableId.
                previousTableModel.statusCode = Constants.MealTableStatusCode.EMPTY.code
                previousTableModel.orderId = -1
                previousTableModel.masterTableId = 0
                (fragment.tableService as TableServiceImpl).update(previousTableModel, Constants.DataOperationAction.LOCALDB.action)
                // Stored amounts are divided by 100 before the update, for example a total of 2550
                // is saved as 25.5; discount and tax get the same scaling when present.
                order!!.totalAmount = order.totalAmount / 100.0
                if (order.discount != null) {
                    order.discount.amount = order.discount.amount / 100.0
                    order.discount = order.discount
                }
                if (order.tax != null) {
                    order.tax.amount = order.tax.amount / 100.0
                    order.tax = order.tax
                }
                // The order is linked to the highest table-history id of the selected table.
                order.tableHistoryId = (fragment.tableService as TableServiceImpl).getMaxTableHistroyId(selectedTableModel.tableId)
                order.action = Constants.Action.UPDATE
                (fragment.orderService as OrderServiceImpl).update(order, Constants.DataOperationAction.LOCALDB.action)
                if (isExistsChildTables) {
                    // If any child tables were moved, the selected table becomes its own master,
                    // matching the ids the children now point at.
                    selectedTableModel.masterTableId = selectedTableModel.tableId
                }
                selectedTableModel.orderId = orderId
                selectedTableModel.statusCode = status
                selectedTableModel.prevStatusCode = Constants.MealTableStatusCode.EMPTY.code
                (fragment.tableService as TableServiceImpl).update(selectedTableModel, Constants.DataOperationAction.LOCALDB.action)
                // The list fragment replaces the container without adding to the back stack.
                val tableOrdersFragment = TableOrdersFragment()
                val fragmentManager = fragment.requireActivity().supportFragmentManager
                val transactionMain = fragmentManager.beginTransaction()
                transactionMain.replace(R.id.frame_container, tableOrdersFragment)
                transactionMain.commit()
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                // On cancel nothing is written and the dialog is only dismissed.
                logger.userAction("MASA DEGISTIR onay popup VAZGEC tiklandi")
                (this.dialog.element ?: throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")).dismiss()
            }
        }
    }

}
