package com.fenmeria.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants

/**
 * Opened by the cashier screen's new-order and expense notices (extra "kitchenFragment" names the
 * screen to show): reopens the logged-in user's role screen on that screen, through the role
 * screen's own notification extra ("Type"), and closes.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = when (intent.getStringExtra("kitchenFragment")) {
            "isNewOnlineTableOrder" -> "Notification_TableOrder"
            "isNewOnlineOrder" -> "Notification_OnlineOrder"
            "isNewOnlineCashOrder" -> "Notification_OnlineCashOrder"
            "ExpiredExpensesFragment" -> "Notification_ExpenseReminder"
            else -> null
        }
        val roleScreen = if (AppData.user != null && AppData.user.roleCode == Constants.RoleCode.CASH_REGISTER.description) {
            CASHIER_SCREEN
        } else {
            SERVICE_SCREEN
        }
        val next = Intent()
        next.setClassName(this, roleScreen)
        if (type != null) {
            next.putExtra("Type", type)
        }
        startActivity(next)
        finish()
    }

    companion object {
        private const val CASHIER_SCREEN = "com.fenmeria.activity.CashierUserActivity"
        private const val SERVICE_SCREEN = "com.fenmeria.activity.ServiceUserActivity"
    }
}
