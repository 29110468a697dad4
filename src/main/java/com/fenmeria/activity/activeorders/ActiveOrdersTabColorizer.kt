package com.fenmeria.activity.activeorders

import android.graphics.Color
import com.fenmeria.util.SlidingTabLayout

/** Tab colours of the orders review: each tab's own indicator colour, white dividers. */
class ActiveOrdersTabColorizer(private val fragment: ActiveOrdersFragment) : SlidingTabLayout.TabColorizer {
    override fun getIndicatorColor(position: Int): Int {
        return fragment.mTabs[position].mIndicatorColor
    }

    override fun getDividerColor(position: Int): Int {
        return Color.WHITE
    }
}
