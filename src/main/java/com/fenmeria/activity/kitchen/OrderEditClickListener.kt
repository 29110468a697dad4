package com.fenmeria.activity.kitchen

import android.content.DialogInterface

import com.bupos.R
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.activity.tableorders.TableOrdersInteractor
import com.fenmeria.activity.tableorders.TableOrdersPresenter
import com.fenmeria.model.Constants
import com.fenmeria.model.Order

/**
 * The order chosen to edit in the table order's "edit" list (key: the list position): the order
 * screen opens on it with TABLE_UPDATE, and back returns to the table orders screen. The listener
 * must be a TableOrdersPresenter.
 */
class OrderEditClickListener(
    private val orders: HashMap<Int, Order>,
    private val listener: TableOrdersInteractor.OnProcessFinishedListener
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val order = orders[which] ?: return
        val tableOrdersView = (listener as TableOrdersPresenter).tableOrdersView
        dialog.dismiss()
        val quickOrderFragment = QuickOrderFragment.newInstance(0, Constants.OrderActionType.TABLE_UPDATE.code,
            tableOrdersView.selectedtable.tableId, order.id)
        val transaction = tableOrdersView.requireActivity().supportFragmentManager.beginTransaction()
        transaction.addToBackStack(null)
        transaction.replace(R.id.frame_container, quickOrderFragment)
        transaction.commit()
    }
}
