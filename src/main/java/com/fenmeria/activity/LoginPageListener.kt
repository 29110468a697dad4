package com.fenmeria.activity

import androidx.viewpager.widget.ViewPager
import com.fenmeria.activity.activeorders.ActiveOrdersFragment

/**
 * Page changes of a pager. classId 1: the orders review; the selected tab is kept in
 * mViewPagerPosition, the open detail is closed and the report bar shows the totals of the tab.
 */
class LoginPageListener(private val target: Any, private val classId: Int) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        when (classId) {
            else -> {
                val fragment = target as ActiveOrdersFragment
                fragment.mViewPagerPosition = position
                fragment.clearScreen()
                fragment.configureTxtPaymentInfo(position, fragment.mTabs[position].mTitle.toString())
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
