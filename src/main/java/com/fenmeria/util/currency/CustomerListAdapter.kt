/*
 * Adapts a fixed list of customers to a ListView, one single-text row each with name and phone two
 * spaces apart, a missing value shown as empty.
 */
package com.fenmeria.util.currency

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.fenmeria.model.Customer

/**
 * The customer picker's list: one row per customer, name and phone, as the picker shows them.
 */
class CustomerListAdapter(private val context: Context?, private val customers: List<Customer>) : BaseAdapter() {

    override fun getCount(): Int = customers.size

    override fun getItem(position: Int): Any = customers[position]

    /**
     * The row's position doubles as its id.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as it is; otherwise one is inflated with the given context or,
        // when that is null, the parent's.
        val view = convertView ?: LayoutInflater.from(context ?: parent!!.context).inflate(android.R.layout.simple_list_item_1, parent, false)
        val customer = customers[position]
        (view as TextView).text = (customer.name ?: "") + "  " + (customer.phone ?: "")
        return view
    }
}
