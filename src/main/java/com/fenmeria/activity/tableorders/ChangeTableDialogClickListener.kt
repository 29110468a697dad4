/*
 * Handles the buttons of the connection or quick-order dialog shown from ChangeTableFragment. With
 * classId 0 it sends the user to quick orders, but only for cashier, service or waiter activities.
 * Any other classId rechecks the network, then shows a toast if it is up or shows the
 * server-connection dialog again on the UI thread if it is not.
 */
package com.fenmeria.activity.tableorders

import android.content.DialogInterface
import android.widget.Toast

import com.bupos.R
import com.fenmeria.activity.CashierUserActivity
import com.fenmeria.activity.ServiceUserActivity
import com.fenmeria.activity.WaiterUserActivity
import com.fenmeria.util.Util
import com.fenmeria.util.scale.ScaleDialog

class ChangeTableDialogClickListener(
    private val fragment: ChangeTableFragment,
    private val classId: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Activities of other types match no branch, so the click does nothing for them.
        when (classId) {
            0 -> when (val activity = fragment.requireActivity()) {
                is CashierUserActivity -> activity.navigateToQuickOrders()
                is ServiceUserActivity -> activity.navigateToQuickOrders()
                is WaiterUserActivity -> activity.navigateToQuickOrders()
            }
            else -> {
                // If the network is still down, the same problem dialog is shown again, with the
                // fragment passed along so its next click comes back here.
                if (Util.isNetworkActive(fragment.requireContext())) {
                    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.connection_restored), Toast.LENGTH_SHORT).show()
                } else {
                    fragment.requireActivity().runOnUiThread {
                        ScaleDialog.showFiscalPrinterProblemDialog(
                            fragment.requireContext(),
                            fragment.resources.getString(
                                R.string.server_no_connection
                            ), fragment.resources.getString(R.string.turkish_quick_order), fragment
                        )
                    }
                }
            }
        }
    }
}
