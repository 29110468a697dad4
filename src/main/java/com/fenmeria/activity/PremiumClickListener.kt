package com.fenmeria.activity

import android.content.Intent
import android.view.View
import com.fenmeria.activity.market.ServiceMarketActivity

/** The drawer header's premium banner on the cashier screen: opens the subscription market. */
class PremiumClickListener(private val activity: CashierUserActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.startActivity(Intent(activity, ServiceMarketActivity::class.java))
    }
}
