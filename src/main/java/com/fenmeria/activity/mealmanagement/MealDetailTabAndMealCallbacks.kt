/*
 * Supplies tab titles for MealDetailActivity's TabLayoutMediator, plus a completion callback that
 * refreshes the activity with a chosen meal. Positions 0, 1 and 2 get the main info, content and
 * images titles, and any other position keeps the tab's existing text. In onSelectionComplete
 * every classId takes the same path, and a null meal throws at !!.
 */
package com.fenmeria.activity.mealmanagement

import android.content.Context
import com.bupos.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.fenmeria.model.Meal

class MealDetailTabAndMealCallbacks(
    private val mealDetailActivity: MealDetailActivity,
    private val classId: Int
) : TabLayoutMediator.TabConfigurationStrategy {

    fun onSelectionComplete(meal: Meal?) {
        when (classId) {
            1 -> {
                mealDetailActivity.refreshData(meal!!)
            }

            2 -> {
                mealDetailActivity.refreshData(meal!!)
            }

            else -> {
                mealDetailActivity.refreshData(meal!!)
            }
        }
    }

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val context: Context = this.mealDetailActivity
        when (position) {
            0 -> {
                tab.text = context.getString(R.string.maininfo)
            }

            1 -> {
                tab.text = context.getString(R.string.mealContent)
            }

            2 -> {
                tab.text = context.getString(R.string.mealImages)
            }
        }
    }
}
