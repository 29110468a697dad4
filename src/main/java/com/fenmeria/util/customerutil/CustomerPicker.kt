/*
 * Builds a dialog in code whose customer list is loaded from the customer service each time it is
 * created and narrowed by the search field. customerList holds every customer and
 * selectedCustomerList the filtered copy on screen; a tapped row is looked up in the latter so
 * positions match. For type 0 with two or more addresses the same dialog swaps to an address list
 * and reports the tapped address; otherwise it reports the customer with its first address, or
 * null when it has none. Create it through newInstance, since onCreateDialog requires the type and
 * title arguments.
 */
package com.fenmeria.util.customerutil

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.AppData
import com.fenmeria.model.Customer

/**
 * Dialog to pick a customer (searchable by name or phone) and, for a delivery (type 0), one of the
 * customer's addresses. The pick goes to listener with the customer, the address (or null) and
 * the position tapped.
 */
class CustomerPicker : DialogFragment() {

    /** Told the picked customer and address. */
    fun interface Listener {
        fun onCustomerPicked(customer: Customer?, customerAddress: Customer.CustomerAddress?, index: Int)
    }

    @JvmField
    var listener: Listener? = null
    @JvmField
    var customerList = ArrayList<Customer>()
    @JvmField
    var selectedCustomerList = ArrayList<Customer>()
    @JvmField
    var adapter: BaseAdapter? = null
    lateinit var mlistViewCustomer: ListView
    lateinit var mlistViewCustomerAddress: ListView

    /**
     * 0 selects the delivery behaviour with an address choice; any other value reports the
     * customer directly.
     */
    private var type = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        type = requireArguments().getInt("type")
        val title = requireArguments().getString("title")
        val context = requireActivity()
        customerList = AppData.mainApplication.component.customerService.getCustomerListInfo()
        // A copy, so filtering replaces this list and never changes customerList.
        selectedCustomerList = ArrayList(customerList)

        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        val header = TextView(context)
        header.text = title
        val search = EditText(context)
        search.hint = LoginActivity.getStringResources().getString(R.string.Hint_Search_Tablet)
        mlistViewCustomer = ListView(context)
        mlistViewCustomerAddress = ListView(context)
        mlistViewCustomerAddress.visibility = android.view.View.GONE
        container.addView(header)
        container.addView(search)
        container.addView(mlistViewCustomer)
        container.addView(mlistViewCustomerAddress)

        // Must run after mlistViewCustomer is assigned above, since showCustomers sets its
        // adapter.
        showCustomers()
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The query is trimmed and lower-cased; names are compared lower-cased and phones
                // as stored, so " Ann " matches Annabel and 555 matches any phone containing it.
                val text = s.toString().trim().lowercase()
                selectedCustomerList = ArrayList(customerList.filter {
                    text.isEmpty() || (it.name ?: "").lowercase().contains(text) || (it.phone ?: "").contains(text)
                })
                showCustomers()
            }
        })
        mlistViewCustomer.setOnItemClickListener { _, _, position, _ ->
            val customer = selectedCustomerList[position]
            val addresses = customer.customerAddressList
            // One address needs no choice, so the address list appears only from two addresses up.
            if (type == 0 && addresses != null && addresses.size > 1) {
                mlistViewCustomer.visibility = android.view.View.GONE
                mlistViewCustomerAddress.visibility = android.view.View.VISIBLE
                mlistViewCustomerAddress.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1,
                    addresses.map { (it.addressTitle ?: "") + "\n" + (it.address ?: "") })
                // Here the index passed on is the address's position, not the customer's.
                mlistViewCustomerAddress.setOnItemClickListener { _, _, addressPosition, _ ->
                    listener?.onCustomerPicked(customer, addresses[addressPosition], addressPosition)
                }
            } else {
                val address = if (addresses != null && addresses.isNotEmpty()) addresses[0] else null
                // Here the index is the customer's position in the filtered list.
                listener?.onCustomerPicked(customer, address, position)
            }
        }
        return AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setView(container)
            .setNegativeButton(LoginActivity.getStringResources().getString(R.string.cancel)) { d, _ -> d.dismiss() }
            .create()
    }

    private fun showCustomers() {
        // A fresh adapter is built for each filter change and also kept in the adapter field.
        val list = ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1,
            selectedCustomerList.map { (it.name ?: "") + "  " + (it.phone ?: "") })
        adapter = list
        mlistViewCustomer.adapter = list
    }

    companion object {
        @JvmStatic
        fun newInstance(type: Int, title: String): CustomerPicker {
            val picker = CustomerPicker()
            val args = Bundle()
            args.putInt("type", type)
            args.putString("title", title)
            picker.arguments = args
            return picker
        }
    }
}
