package com.fenmeria.activity

import android.content.Intent
import android.view.View
import com.fenmeria.cloud.AccountProfileActivity

/** The drawer header's user row on the cashier screen: opens the account profile. */
class ProfileClickListener(private val activity: CashierUserActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.startActivity(Intent(activity.applicationContext, AccountProfileActivity::class.java))
    }
}
