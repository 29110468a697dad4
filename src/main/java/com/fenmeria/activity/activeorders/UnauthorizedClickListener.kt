package com.fenmeria.activity.activeorders

import android.content.Context
import android.view.View
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.util.GuiUtil

/**
 * A dimmed button of the order detail. 0: the order is cancelled, 1: the order is still open on
 * its table, 2: the user lacks the authorization.
 */
class UnauthorizedClickListener(private val context: Context, private val classId: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val message = when (classId) {
            0 -> R.string.activeorders_order_cancelled
            1 -> R.string.activeorders_order_open_on_table
            else -> R.string.noAuthorization
        }
        GuiUtil.showAlert(context, LoginActivity.getStringResources().getString(message))
    }
}
