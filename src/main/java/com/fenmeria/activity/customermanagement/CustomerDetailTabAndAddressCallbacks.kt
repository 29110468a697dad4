/*
 * Supplies the labels for the customer detail tab strip and reacts to a finished address
 * selection. TabLayoutMediator calls onConfigureTab for each tab position. onSelectionComplete
 * appends the chosen address to the shared AppData.updatedCustomerAddressList and rebinds the
 * activity's address list view to a fresh adapter over that list. Both kind branches run the same
 * steps, so kind has no effect.
 */
package com.fenmeria.activity.customermanagement

import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView

import com.bupos.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.fenmeria.model.AppData
import com.fenmeria.model.Customer

/** Configures the customer detail tabs and adds a newly selected address to the address list. */
class CustomerDetailTabAndAddressCallbacks(
    val kind: Int,
    val activity: CustomerDetailActivity
) : CustomerAddressListener, TabLayoutMediator.TabConfigurationStrategy {

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        when (position) {
            0 -> {
                // Inflated without a parent, so layout_ attributes on the root of custom_tab_text
                // are ignored.
                val inflate = LayoutInflater.from(AppData.context).inflate(R.layout.custom_tab_text, null)
                val textView = inflate.findViewById<TextView>(R.id.custom_tab_text_view)
                textView.text = activity.getString(R.string.Customer_Info)
                // Only the first tab uses a custom view, which lets its label wrap to three lines
                // and end in an ellipsis when it is longer.
                textView.maxLines = 3
                textView.ellipsize = TextUtils.TruncateAt.END
                tab.customView = inflate
                return
            }
            1 -> {
                tab.text = activity.getString(R.string.Orders)
                return
            }
            2 -> {
                tab.text = activity.getString(R.string.tick)
                return
            }
            3 -> {
                tab.text = activity.getString(R.string.vtd_dialog_edit)
                return
            }
            else -> return
        }
    }

    override fun onSelectionComplete(address: Customer.CustomerAddress) {
        when (kind) {
            1 -> {
                AppData.updatedCustomerAddressList.add(address)
                // A new adapter is built on every selection and handed the whole shared list,
                // including addresses added earlier.
                activity.customerAddresseAdapter = CustomerAddressesAdapter(activity, AppData.updatedCustomerAddressList)
                activity.mlistViewCustomerAddress.setAdapter(activity.customerAddresseAdapter)
                activity.customerAddresseAdapter.notifyDataSetChanged()
                return
            }
            else -> {
                AppData.updatedCustomerAddressList.add(address)
                activity.customerAddresseAdapter = CustomerAddressesAdapter(activity, AppData.updatedCustomerAddressList)
                activity.mlistViewCustomerAddress.setAdapter(activity.customerAddresseAdapter)
                activity.customerAddresseAdapter.notifyDataSetChanged()
                return
            }
        }
    }
}
