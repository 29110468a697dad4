/*
 * Binds a list of strings to index rows in a RecyclerView, one TextView per row, and passes each
 * row click to the CustomerManagementFragment's onItemClicked along with the clicked holder.
 * Callers fill the public dataList, and every entry must be a non-null String because binding
 * casts it.
 */
package com.fenmeria.activity.customermanagement

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView

import com.bupos.R

class CustomerManagementSortAlphabetAdapter(val listener: CustomerManagementFragment,val dragListener: CustomerManagementFragment): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Public and mutable; getItemCount reads its size directly, so the adapter must be notified
     * after it changes.
     */
    var dataList: ArrayList<Any?> = ArrayList()

    class ViewHolder(view: View): RecyclerView.ViewHolder(view){
        val tvIndex: TextView = view.findViewById(R.id.tvIndex)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Returning the position makes every row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_index, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(@NonNull holder: RecyclerView.ViewHolder, position: Int) {
        // A null or non-String entry throws here.
        val dataModel = dataList[position] as String
        val listener: CustomerManagementFragment? = listener
        (holder as ViewHolder).tvIndex.text = dataModel

        holder.itemView.setOnClickListener{
            listener?.onItemClicked(holder)
        }


    }

}
