package com.fenmeria.activity.report

import android.view.View
import android.widget.AdapterView
import com.fenmeria.activity.activeorders.ActiveOrdersFragment
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants

/**
 * Sorting spinner. classId 1: the orders review; the entries of R.array.sortingTypes are newest
 * first, oldest first, by state and by amount. Choosing another entry sorts the pages again.
 */
class ReportFragmentSpinnerListener(private val target: Any, private val classId: Int) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (classId) {
            else -> {
                val fragment = target as ActiveOrdersFragment
                val selected = fragment.sortingTypes[position] ?: return
                if (selected == fragment.selectedSortingType) {
                    return
                }
                fragment.selectedSortingType = selected
                AppData.sortingType = when (position) {
                    0 -> Constants.SortingType.TIME_DEC.code
                    1 -> Constants.SortingType.TIME_INC.code
                    2 -> Constants.SortingType.ORDERSTATE_INC.code
                    else -> Constants.SortingType.AMOUNT_INC.code
                }
                fragment.clearScreen()
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
