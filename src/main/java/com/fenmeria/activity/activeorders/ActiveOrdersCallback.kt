package com.fenmeria.activity.activeorders

import android.os.Handler
import android.os.Message

/**
 * Callback of AppData.tableRefreshHandler while the orders review shows: a message from another
 * screen (table or order changes) refreshes the pages and the report bar.
 */
class ActiveOrdersCallback(private val fragment: ActiveOrdersFragment) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        if (!fragment.isAdded) {
            return false
        }
        fragment.adapter.notifyDataSetChanged()
        val tab = fragment.mTabs[fragment.mViewPager.currentItem]
        fragment.configureTxtPaymentInfo(fragment.mViewPager.currentItem, tab.mTitle.toString())
        return true
    }
}
