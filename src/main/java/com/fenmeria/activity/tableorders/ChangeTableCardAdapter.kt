/*
 * Displays tables as cards in a grid, each with a short label built from the table name, its
 * detail text and an optional highlight. getView derives the label from the digits and letters in
 * the name using checkTableName. It colors the card by comparing that label with selectedTableName
 * and sends card taps to ChangeTableInteractor with the position and the table.
 */
package com.fenmeria.activity.tableorders

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.TableModel
import com.fenmeria.util.LoggerUtil

import java.util.Locale

import org.slf4j.LoggerFactory

class ChangeTableCardAdapter(
    private val context: Context, private val tableModelList: java.util.ArrayList<*>
) : BaseAdapter() {
    private val logger = LoggerUtil(ChangeTableCardAdapter::class.java)
    /**
     * Compared with the card's short label, not the full table name. While it is empty, card
     * colors are left untouched, so a recycled card keeps its previous color.
     */
    var selectedTableName = ""

    override fun getCount(): Int {
        return tableModelList.size
    }

    override fun getItem(position: Int): Any {
        return tableModelList[position]
    }

    /**
     * Item ids are the table ids, so the list must hold only TableModel entries.
     */
    override fun getItemId(position: Int): Long {
        val tableModel = tableModelList[position] as TableModel
        return tableModel.tableId.toLong()
    }

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: Holder
        val view: View
        if (convertView == null) {
            val mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = mInflater.inflate(R.layout.fragment_tableorder_mergetable_item, null)
            holder = Holder()
            holder.tvTableName = view.findViewById(R.id.tableName)
            holder.tvTableDetail = view.findViewById(R.id.tableDetail)
            holder.tableSelectInfo = view.findViewById(R.id.tableSelectInfo)
            holder.cardView = view.findViewById(R.id.cardview_id)
            view.tag = holder
        } else {
            holder = convertView.tag as Holder
            view = convertView
        }
        val tableModelObj = tableModelList[position] as TableModel
        val tableName = tableModelObj.tableName
        holder.tableSelectInfo!!.text = ""
        // Label rules by example. With no digits and more than one character, Bar becomes BA, and
        // a single character a becomes A. With digits and letters, T12 stays T12 and t-5b becomes
        // T5, the uppercased first character plus all digits. With digits only, 12 stays 12.
        val filterTableNameForColor = checkTableName(tableModelObj.tableName)
        if (filterTableNameForColor == "" && tableModelObj.tableName.length > 1) {
            holder.tvTableName!!.text = tableModelObj.tableName.substring(0, 2)
                .uppercase(Locale.getDefault())
        } else if (filterTableNameForColor == "") {
            holder.tvTableName!!.text = tableModelObj.tableName.uppercase(Locale.getDefault())
        } else {
            val filterTableAlphabet = StringBuilder()
            val arr = tableName.toCharArray()
            for (i in arr.indices) {
                // Keeps ASCII letters only; '{' and '[' are the characters just after 'z' and 'Z'.
                if (arr[i] >= 'a' && arr[i] < '{' || arr[i] >= 'A' && arr[i] < '[') {
                    filterTableAlphabet.append(arr[i])
                }
            }
            if (filterTableAlphabet.toString() == "") {
                holder.tvTableName!!.text = checkTableName(tableModelObj.tableName)
            } else {
                // The prefix is the name's first character, uppercased, whether or not it is a
                // letter.
                val tableTypeAlphabet = tableName.substring(0, 1).uppercase(Locale.getDefault())
                holder.tvTableName!!.text = tableTypeAlphabet + checkTableName(tableModelObj.tableName)
            }
        }
        holder.tvTableDetail!!.text = tableModelObj.tableDetail
        if (selectedTableName != "") {
            val backgroundColor: Int
            backgroundColor = if (selectedTableName == holder.tvTableName!!.text.toString()) {
                LoginActivity.getStringResources().getColor(R.color.RowSelection)
            } else {
                LoginActivity.getStringResources().getColor(R.color.RowOdd)
            }
            holder.cardView!!.setCardBackgroundColor(backgroundColor)
        }
        // The listener is set on every bind, so a tap reports this position and table even on a
        // recycled card.
        holder.cardView!!.setOnClickListener { v: View -> ChangeTableInteractor().changeTable(position, v, tableModelObj) }
        return view
    }

    companion object {
        private val log = LoggerFactory.getLogger(ChangeTableCardAdapter::class.java)

        @JvmStatic
        fun checkTableName(input: String): String {
            return input.toCharArray().filter { it.isDigit() }.joinToString("")
        }
    }

}
