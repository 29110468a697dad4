package com.fenmeria.activity.quickorder

import android.app.Activity
import android.view.View

import com.fenmeria.activity.CashierUserActivity
import com.fenmeria.activity.ServiceUserActivity

/**
 * The settings row of the table QR dialog (classId 2): opens the cash register settings, where the
 * QR order type and paper size are kept (drawer position 2 on the cash register, 30 on the admin
 * screen).
 */
class TableQrSettingsClickListener(private val classId: Int, private val activity: Activity) : View.OnClickListener {

    override fun onClick(view: View) {
        when (activity) {
            is CashierUserActivity -> activity.displayView(2)
            is ServiceUserActivity -> activity.displayView(30)
        }
    }
}
