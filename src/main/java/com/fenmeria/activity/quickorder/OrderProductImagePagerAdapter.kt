/*
 * Feeds a ViewPager one page per image byte array, decoding each array into a bitmap when the
 * pager requests its position. Each page's view doubles as the key the pager tracks:
 * instantiateItem adds and returns it, destroyItem removes it, and isViewFromObject matches them
 * by identity.
 */
package com.fenmeria.activity.quickorder

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bupos.R
import com.fenmeria.util.ScreenOrientationManager

class OrderProductImagePagerAdapter(val mealImageList: List<ByteArray>) : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return mealImageList.size
    }

    override fun instantiateItem(pager: ViewGroup, position: Int): Any {
        val rowView = if (!ScreenOrientationManager.isScreenSetForTablet) {
            LayoutInflater.from(pager.context)
                .inflate(R.layout.meal_image_item_order, pager, false)
        } else {
            LayoutInflater.from(pager.context)
                .inflate(R.layout.meal_image_item_order, pager, false)
        }
        val imgView = rowView.findViewById<View>(R.id.imageView) as ImageView
        // Decodes the whole array from offset 0 on every instantiation; nothing is cached here, so
        // a page destroyed and recreated is decoded again.
        imgView.setImageBitmap(
            BitmapFactory.decodeByteArray(
                mealImageList[position],
                0,
                mealImageList[position].size
            )
        )
        // The adapter must attach the page to the container itself before returning it as the key.
        pager.addView(rowView)
        return rowView
    }


    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
