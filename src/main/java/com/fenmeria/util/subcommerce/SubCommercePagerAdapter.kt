package com.fenmeria.util.subcommerce

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter

/**
 * The pages of the sub-commerce dialog (ReviewRating.dialogSubCommerce): four offers, one per
 * page, in the order of the subcom1..subcom4 counters the dialog advances. orderCount is the
 * shop's order count when the dialog was built.
 */
class SubCommercePagerAdapter(val orderCount: Long) : PagerAdapter() {

    override fun getCount(): Int = PAGE_COUNT

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = FrameLayout(container.context)
        page.tag = position
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    companion object {
        const val PAGE_COUNT = 4
    }
}
