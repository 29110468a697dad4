package com.fenmeria.activity.activeorders

import android.content.DialogInterface

/**
 * Printer choice for reprinting the selected order: the first option prints on the cash printer,
 * the second on the kitchen printer.
 */
class ActiveOrdersPrinterSelectionListener(
    private val fragment: ActiveOrdersFragment,
    private val options: Array<String>,
    private val classId: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (which == 0) {
            fragment.activeOrdersPresenter.createOrderCartItemListFromOrder(fragment.orderForDeletion, "PrintCash")
        } else {
            fragment.activeOrdersPresenter.createOrderCartItemListFromOrder(fragment.orderForDeletion, "PrintKitchen")
        }
    }
}
