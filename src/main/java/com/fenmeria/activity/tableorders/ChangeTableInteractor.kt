package com.fenmeria.activity.tableorders

import android.app.AlertDialog
import android.view.View

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.AppData
import com.fenmeria.model.TableModel

import kotlin.jvm.internal.Ref

/**
 * A table chosen on the change-table screen: asks to move the order of the table the screen was
 * opened for to it. ChangeTableConfirmClickListener does the move or closes the question.
 */
class ChangeTableInteractor {

    fun changeTable(position: Int, view: View, selectedTableModel: TableModel) {
        val fragment = AppData.mChangeTableObserver.firstOrNull() as? ChangeTableFragment ?: return
        val previousTableModel = fragment.tableService.getTable(fragment.previousTableId.toLong()) ?: return
        fragment.logger.userAction("MASA DEGISTIR: ${previousTableModel.tableName} > ${selectedTableModel.tableName} (${position})")
        val dialog = Ref.ObjectRef<AlertDialog?>()
        val listener = ChangeTableConfirmClickListener(fragment, previousTableModel, selectedTableModel, dialog)
        val builder = AlertDialog.Builder(view.context, R.style.AlertDialogTheme)
        builder.setTitle(LoginActivity.getStringResources().getString(R.string.tableorders_change_table))
        builder.setMessage(previousTableModel.tableName + " > " + selectedTableModel.tableName)
        builder.setPositiveButton(LoginActivity.getStringResources().getString(R.string.ok), listener)
        builder.setNegativeButton(LoginActivity.getStringResources().getString(R.string.cancel), listener)
        dialog.element = builder.create()
        dialog.element!!.show()
    }
}
