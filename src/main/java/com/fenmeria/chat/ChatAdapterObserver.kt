package com.fenmeria.chat

import android.app.Activity

import androidx.recyclerview.widget.RecyclerView

import com.bupos.R

/**
 * Watches the chat's message list. classId 0: when messages arrive, the list scrolls to the last
 * one, so the newest message stays in view.
 */
class ChatAdapterObserver(private val activity: Activity, private val classId: Int) : RecyclerView.AdapterDataObserver() {

    override fun onChanged() {
        scrollToLast()
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        scrollToLast()
    }

    private fun scrollToLast() {
        when (classId) {
            0 -> {
                val recyclerView = activity.findViewById<RecyclerView>(R.id.messageRecyclerView) ?: return
                val count = recyclerView.adapter?.itemCount ?: 0
                if (count > 0) {
                    recyclerView.scrollToPosition(count - 1)
                }
            }
        }
    }
}
