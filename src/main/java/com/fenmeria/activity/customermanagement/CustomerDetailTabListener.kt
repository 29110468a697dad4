package com.fenmeria.activity.customermanagement

import android.view.View
import com.bupos.R
import com.google.android.material.tabs.TabLayout
import com.fenmeria.model.AppData

class CustomerDetailTabListener(private val activity: CustomerDetailActivity) : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The screen's tabs are the orders, the lending orders and the customer's form; each gets its
        // buttons: edit, the lending payment (2), delete and update (any other status).
        activity.llCustomerInfo.visibility = if (tab!=null&&tab.position==2)View.GONE else View.VISIBLE
        activity.configureButtons(0, when (tab?.position) { 1 -> 2; 2 -> 3; else -> 0 })
        // The lending tab returns before the reset, so its lending selection, counters and button
        // state stay as they were.
        if (tab?.position == 1) {
            return
        }
        // A null adapter skips the whole reset.
        val adapter = activity.rvCustomerTickOrdersList.adapter as CustomerOrdersAdapter?
        if(adapter != null){
            adapter.isCbLendingEnabled = false
            // The tag marks the button's mode; this puts it back to opening the selection
            // checkboxes.
            activity.btnTickOrderPayment.tag = "Open Lending Selection Checkbox"
            activity.btnTickOrderPayment.setText(R.string.TakeBill)
            // Clear every selection flag kept for the tick orders
            for (entry in AppData.historyOperations.entries)
                entry.setValue(false)
            activity.tvSelectedTickOrderCount.visibility = View.GONE
            activity.tvSelectedTickOrderTotalPrice.visibility = View.GONE
            activity.selectedTickOrdersCount = 0
            // Redraws rows after the flags are cleared.
            adapter.notifyDataSetChanged()
            activity.llNoTickOrders.visibility = if (activity.tickOrderList.size == 0) View.VISIBLE else View.GONE
        }

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }
}
