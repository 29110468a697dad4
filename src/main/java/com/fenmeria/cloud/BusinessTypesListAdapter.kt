/*
 * Shows each business type as a single-choice row with its localized name and keeps the pick in
 * AppData, where the confirm button reads it. Every getView recomputes the checked state from
 * AppData.businessType, so the list view keeps no selection of its own. Rows that are recycled
 * while scrolling therefore always show the stored pick.
 */
package com.fenmeria.cloud

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import com.bupos.R
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants

/**
 * The business types of a new account's picker, one checkable row each; tapping a row picks the
 * type (AppData.businessType, its ordinal, and AppData.businessTypeName, its name).
 */
class BusinessTypesListAdapter(
    private val activity: Activity,
    private val types: ArrayList<Constants.BusinessTypesName>
) : ArrayAdapter<Constants.BusinessTypesName>(activity, android.R.layout.simple_list_item_single_choice, types) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The root of the platform's single-choice row layout is a CheckedTextView, so this cast
        // holds.
        val row = super.getView(position, convertView, parent) as CheckedTextView
        val type = types[position]
        // This replaces the text that the base adapter set from the enum's toString with the
        // type's string resource.
        row.text = activity.getString(
            when (type) {
                Constants.BusinessTypesName.RESTAURANT -> R.string.business_type_restaurant
                Constants.BusinessTypesName.CAFE -> R.string.business_type_cafe
                Constants.BusinessTypesName.BAR -> R.string.business_type_bar
                Constants.BusinessTypesName.FAST_FOOD -> R.string.business_type_fast_food
                Constants.BusinessTypesName.MARKET -> R.string.business_type_market
                Constants.BusinessTypesName.OTHER -> R.string.business_type_other
            }
        )
        // For example, after CAFE is tapped its ordinal is stored, and only the CAFE row matches
        // on the next pass. The initial -1 (nothing picked) checks no row.
        row.isChecked = AppData.businessType == type.ordinal
        row.setOnClickListener {
            AppData.businessType = type.ordinal
            AppData.businessTypeName = type.name
            // Redrawing all rows unchecks the row that was picked before.
            notifyDataSetChanged()
        }
        return row
    }
}
