/*
 * Runs the OK button of the customer delete dialogs. Kind 0 deletes the customer the detail screen
 * was opened for. Any other kind deletes every entry in AppData.selectedCustomerOperations. Each
 * delete goes through the activity's customerService, cast to CustomerServiceImpl, with the
 * LOCALDB action value. Afterwards the dialog is dismissed, the screen is cleared with cleanScreen
 * and a toast is shown.
 */
package com.fenmeria.activity.customermanagement

import android.app.AlertDialog
import android.view.View
import android.widget.Toast

import com.bupos.R
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Customer
import com.fenmeria.services.CustomerServiceImpl

/** Click handler of the delete dialogs; kind 0 deletes the shown customer, any other kind the selected ones. */
class CustomerDeleteConfirmClickListener(
    val activity: CustomerDetailActivity,
    val dialog: AlertDialog,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                activity.log.info("Button.setOnClickListener:deleteCustomerDialog->btnOk")
                // Stays 0 if no listed customer has the screen's id, and delete is then called
                // with 0.
                var id = 0L
                // the customer the screen was opened for, whatever its name field shows
                for (customer in (activity.customerService as CustomerServiceImpl).getCustomerListInfo() as ArrayList<Customer>) {
                    if (customer.id == activity.customers.id) {
                        id = customer.id
                    }
                }
                val customerService = activity.customerService as CustomerServiceImpl
                val action = Constants.DataOperationAction.LOCALDB.action
                customerService.delete(id, action)
                dialog.dismiss()
                activity.cleanScreen()
                Toast.makeText(activity, activity.getString(R.string.AddressToast2), Toast.LENGTH_SHORT).show()
                return
            }
            else -> {
                activity.log.info("Button.setOnClickListener:deleteMultiCustomerDialog->btnOk")
                // An empty selection deletes nothing, but the toast, the dismiss and cleanScreen
                // still run.
                for (customer in AppData.selectedCustomerOperations) {
                    val customerService = activity.customerService as CustomerServiceImpl
                    val id = customer.id
                    val action = Constants.DataOperationAction.LOCALDB.action
                    customerService.delete(id, action)
                }
                Toast.makeText(activity, activity.getString(R.string.AddressToast3), Toast.LENGTH_SHORT).show()
                dialog.dismiss()
                activity.cleanScreen()
                return
            }
        }
    }
}
