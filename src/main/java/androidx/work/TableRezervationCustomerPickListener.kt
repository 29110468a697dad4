/*
 * Handles a customer picked for a table reservation. It loads that customer by id, stores the
 * customer and address in the shared references and in AppData.customer, then opens a dialog with
 * a spinner of enabled tables. Back reopens the reservation dialog with only the date, OK reopens
 * it with the customer, address and chosen spinner position, and Cancel just closes the dialog.
 * The keyboard is then closed and the picker is dismissed.
 */
package androidx.work

import android.app.AlertDialog
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import com.bupos.R
import com.fenmeria.activity.general.TableRezervationFragment
import com.fenmeria.model.AppData
import com.fenmeria.model.Customer
import com.fenmeria.util.customerutil.CustomerPicker
import com.fenmeria.util.customerutil.CustomerPickerListener
import java.io.Serializable
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.atomic.AtomicReference
import jxl.biff.drawing.Chart

// The captured values are read according to the interface method that is invoked. Its other two
// interfaces (in-app messaging's campaign fetch and work-runtime's operation future) reach the
// libraries' private internals and stand in TableRezervationCustomerPickListenerLibraryBranches.kt, out of the build.
public class TableRezervationCustomerPickListener(
    val first: Any,
    val second: Any,
    val third: Serializable,
    val fourth: Any,
    val fifth: Any,
) : CustomerPickerListener {

    override fun onSelectCustomer(
        id: Long,
        customerAddress: Customer.CustomerAddress?,
    ) {

        // The five captured values are cast by position; the Serializable third slot is read as an
        // AtomicReference to the address.
        val tableRezervationFragment = first as TableRezervationFragment
        var customerRef = second as AtomicReference<Customer?>
        var customerAddressRef = third as AtomicReference<Customer.CustomerAddress?>
        var rezDate = fourth as Date
        var customerPicker = fifth as CustomerPicker

        // The customer is loaded once by id and written to the reference and to AppData.customer.
        // The local copy taken next is what the OK button later passes on, even if the reference
        // changes afterwards.
        customerRef.set(tableRezervationFragment.customerService.getCustomer(id))
        customerAddressRef.set(customerAddress)
        AppData.customer = customerRef.get()
        var customer = customerRef.get()
        val selectTableRezervationDialogBuilder = AlertDialog.Builder(tableRezervationFragment.requireContext(), R.style.AlertDialogTheme)
        // inflate the table selection dialog
        val layoutInflater = tableRezervationFragment.layoutInflater
        val contentViewDialog = layoutInflater.inflate(R.layout.dialog_select_table_rezervation, null)

        val btnBack = contentViewDialog.findViewById<View>(R.id.btnBack) as Button
        val btnCancel = contentViewDialog.findViewById<View>(R.id.btnCancel) as Button
        val btnOk = contentViewDialog.findViewById<View>(R.id.btnOk) as Button
        val spnSelectTable = contentViewDialog.findViewById<View>(R.id.spnSelectTable) as Spinner

        selectTableRezervationDialogBuilder.setView(contentViewDialog)

        var spinnerTableList = ArrayList<String?>()
        var tableList = tableRezervationFragment.tableService.tableList

        // Only tables with isEnabled == 1 are listed, so spinner positions count enabled tables
        // only. For example, tables A (enabled), B (disabled) and C (enabled) give [A, C], and
        // picking C yields position 1, while C is at index 2 in tableList.
        for (tableModel in tableList) {
            if (tableModel.isEnabled == 1) {
                spinnerTableList.add(tableModel.tableName)
            }
        }

        val spinnerTableAdapter = ArrayAdapter(
            tableRezervationFragment.requireActivity()!!,
            R.layout.spinner_item, spinnerTableList
        )


        spinnerTableAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spnSelectTable.adapter = spinnerTableAdapter

        val selectTableRezervationDialog = selectTableRezervationDialogBuilder.create()

        // Cancel only closes the dialog; the customer stays set in the references and in
        // AppData.customer.
        btnCancel.setOnClickListener { selectTableRezervationDialog.dismiss() }
        btnBack.setOnClickListener {
            // Back reopens the reservation dialog with the date alone and a null address.
            tableRezervationFragment.showAddOrUpdateTableRezervationDialog(rezDate, null)
            selectTableRezervationDialog.dismiss()
        }

        btnOk.setOnClickListener {

            // Passes the raw spinner position, an index into the enabled-only list and not into
            // tableList.
            tableRezervationFragment.showAddOrUpdateTableRezervationDialog(rezDate, customerAddress, customer, null, spnSelectTable.selectedItemPosition)
            selectTableRezervationDialog.dismiss()


        }
        selectTableRezervationDialog.show()

        Chart.closeKeyboard(tableRezervationFragment.requireActivity())
        // The picker is dismissed only after the table dialog is shown and the keyboard is closed.
        customerPicker.dismiss()
    }
}
