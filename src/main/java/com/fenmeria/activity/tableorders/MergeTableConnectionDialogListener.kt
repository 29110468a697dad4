/*
 * Handles the two buttons of the connection-lost dialog that MergeTableFragment shows. One classId
 * calls navigateToQuickOrders on whichever of the three user activity types hosts the fragment.
 * The other checks the network again and either confirms with a toast or reopens the same dialog.
 */
package com.fenmeria.activity.tableorders

import android.content.DialogInterface
import android.widget.Toast
import com.bupos.R
import com.fenmeria.activity.CashierUserActivity
import com.fenmeria.activity.ServiceUserActivity
import com.fenmeria.activity.WaiterUserActivity
import com.fenmeria.util.Util

// classId 0 goes to quick orders, any other value retries the connection
class MergeTableConnectionDialogListener(private val fragment: MergeTableFragment, private val classId: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (classId) {
            0 -> {
                val activity = fragment.requireActivity()
                // An activity of any other type matches no branch, so the click then does nothing.
                when (activity){
                    is CashierUserActivity -> activity.navigateToQuickOrders()
                    is ServiceUserActivity -> activity.navigateToQuickOrders()
                    is WaiterUserActivity -> activity.navigateToQuickOrders()
                }
            }
            else -> {
                if (Util.isNetworkActive(fragment.requireContext())) {
                    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.connection_restored), Toast.LENGTH_SHORT).show()
                } else {
                    // The dialog is rebuilt on the UI thread and cannot be cancelled, so it keeps
                    // coming back until the network returns or quick orders is chosen.
                    fragment.requireActivity().runOnUiThread { fragment.showConnectionLostDialog() }
                }
            }
        }
    }
}
