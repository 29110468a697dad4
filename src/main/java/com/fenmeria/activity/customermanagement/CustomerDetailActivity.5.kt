package com.fenmeria.activity.customermanagement

import android.content.Intent
import android.util.Patterns
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.bupos.R
import com.fenmeria.activity.CashierUserActivity
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.ServiceUserActivity
import com.fenmeria.activity.activeorders.ActiveOrdersOrderDetailAdapter
import com.fenmeria.cashObserver.CashActiveObserver
import com.fenmeria.cashObserver.CashCustomerAddressObserver
import com.fenmeria.cashObserver.HistoryObserver
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.UserManager
import com.fenmeria.util.Util
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CustomerDetailActivity : AppCompatActivity(), CashActiveObserver, HistoryObserver, CashCustomerAddressObserver {

    @JvmField
    val log: Logger = LoggerFactory.getLogger(CustomerDetailActivity::class.java)
    @JvmField
    var selectedTickOrdersCount = 0
    lateinit var txt_active_orders_info: TextView
    lateinit var llbuttons: ConstraintLayout
    lateinit var lldebt: LinearLayout
    lateinit var tvSelectedTickOrderCount: TextView
    lateinit var tvSelectedTickOrderTotalPrice: TextView
    lateinit var txttotallend: TextView
    lateinit var llInvisible: ConstraintLayout
    lateinit var llbackdetail: ConstraintLayout
    lateinit var llEditHis: LinearLayout
    @JvmField
    var layoutgoneListView: ListView? = null
    lateinit var userService: UserService
    lateinit var orderService: OrderService

    @JvmField
    var debtAmount = 0.0

    fun displayOrderDetailInfo(
        orderItemList: ArrayList<*>,
        orderItemOptionList: ArrayList<*>,
        orderItemDetailList: ArrayList<*>,
        editHistories: ArrayList<Order.EditHistory>
    ) {
        log.info("CustomerDetailActivity-> displayOrderDetailInfo")
        // Clears rows from any earlier call first, so showing another order replaces the edit
        // history instead of appending to it.
        llEditHis.removeAllViews()
        val adapter = ActiveOrdersOrderDetailAdapter(this, orderItemList, orderItemOptionList, orderItemDetailList)
        layoutgoneListView?.adapter = adapter
        shareOrderDetailForm.setOrderItemList(orderItemList)
        shareOrderDetailForm.setOrderItemOptionList(orderItemOptionList)
        shareOrderDetailForm.setEditHistories(editHistories)
        // Each edit history becomes one horizontal row showing the date, a "*" separator, the
        // detail, and the user name in parentheses.
        for (i in 0 until editHistories.size) {
            val historyRow = LinearLayout(this)
            val tvDate = TextView(this)
            val tvSeparator = TextView(this)
            val tvDetail = TextView(this)
            val tvUser = TextView(this)
            tvDate.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            tvSeparator.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            tvDetail.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            tvUser.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            historyRow.orientation = LinearLayout.HORIZONTAL
            llEditHis.orientation = LinearLayout.VERTICAL
            llEditHis.addView(historyRow)
            historyRow.addView(tvDate)
            historyRow.addView(tvSeparator)
            historyRow.addView(tvDetail)
            historyRow.addView(tvUser)
            // "kk" gives hours 1-24, so midnight prints as 24 rather than 00. The formatted text
            // is split on its single space: index 0 is the date, index 1 the time.
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd kk:mm:ss")
            format.timeZone = TimeZone.getDefault()
            val completed = format.format(editHistories[i].completed)
            val completedDate = completed.split(" ").toTypedArray()[0]
            val completedTime = completed.split(" ").toTypedArray()[1]
            // The current time uses the same pattern, so "is it today" is a plain string
            // comparison of the date parts in the default time zone.
            val now = format.format(Date(System.currentTimeMillis()))
            // Entries from today show only the time with a "today" label
            if (now.split(" ").toTypedArray()[0] == completedDate) {
                tvDate.text = completedTime + " (" + LoginActivity.getStringResources().getString(R.string.report38) + ")"
            } else {
                tvDate.text = completed
            }
            tvSeparator.text = "*"
            tvDetail.text = editHistories[i].detail
            val userHistoryId = editHistories[i].userHistoryId
            tvUser.text = "( " + (userService as UserServiceImpl).getUserHistoryWithHID(userHistoryId).userName + " )"
            tvSeparator.setPadding(5, 0, 10, 0)
            tvDetail.setPadding(5, 0, 5, 0)
            tvDate.textSize = 11.0f
            tvSeparator.textSize = 11.0f
            tvDetail.textSize = 11.0f
            tvUser.textSize = 11.0f
        }
    }

    fun displaySelectionInfo() {
        try {
            // Both totals are reset before summing, so repeated calls recount from scratch rather
            // than adding to the previous result.
            debtAmount = 0.0
            selectedTickOrdersCount = 0
            run {
                val it = AppData.historyOperations.entries.iterator()
                while (it.hasNext()) {
                    val entry = it.next()
                    val Key: Long = entry.key
                    val Value: Boolean = entry.value
                    // Only entries whose value is true count as selected. Each one adds its
                    // lending order's debt; for example, two selected orders with debts 10.0 and
                    // 5.5 give a count of 2 and a total of 15.5.
                    if (Value) {
                        selectedTickOrdersCount += 1
                        val lendingOrderForDebt = (orderService as OrderServiceImpl).getLendingOrderWithOrder(Key)
                        debtAmount += lendingOrderForDebt.debt
                    }
                }
            }

            // AppData.isSymbolOnLeft decides whether the currency symbol comes before or after the
            // formatted amount.
            if (AppData.isSymbolOnLeft){
                txttotallend.text =  AppData.symbollocale + " " + Util.FormatDecimal(debtAmount)
            } else{
                txttotallend.text =  Util.FormatDecimal(debtAmount) + " " + AppData.symbollocale
            }


            // The total line is hidden only when the summed debt is exactly 0.0, which includes
            // the case of no selection.
            if (debtAmount == 0.0) {
                tvSelectedTickOrderTotalPrice.visibility = View.GONE
            } else {
                tvSelectedTickOrderTotalPrice.visibility = View.VISIBLE
                tvSelectedTickOrderTotalPrice.text = if (AppData.isSymbolOnLeft) LoginActivity.getStringResources().getString(R.string.Total) + ": " + AppData.symbollocale + " " + debtAmount else LoginActivity.getStringResources().getString(
                    R.string.Total
                ) + ": " + debtAmount + " " + AppData.symbollocale
            }
            if (selectedTickOrdersCount == 0) {
                tvSelectedTickOrderCount.visibility = View.GONE
                configureButtons(0, 2)
            } else {
                tvSelectedTickOrderCount.visibility = View.VISIBLE
                tvSelectedTickOrderCount.text = "$selectedTickOrdersCount " + LoginActivity.getStringResources().getString(R.string.Order) + " " + LoginActivity.getStringResources().getString(R.string.Selected)
                configureButtons(0, 2)
            }
            txt_active_orders_info.text = LoginActivity.getStringResources().getString(R.string.selecthistoryedit)

            llInvisible.visibility = View.INVISIBLE
            llbuttons.visibility = View.VISIBLE
            lldebt.visibility = View.VISIBLE
            llbackdetail.visibility = View.GONE

        } catch (ex: Throwable) {
            log.info("CustomerDetailActivity-> displaySelectionInfo error -> $ex")
        }
    }

    /**
     * Returns only the last web URL found in the text, or an empty string when nothing matches.
     */
    fun extractLinks(text: String): String {
        val matcher = Patterns.WEB_URL.matcher(text)
        var urlAddress: String = ""
        while (matcher.find()) {
            urlAddress = matcher.group()
            log.info("CustomerDetailActivity -> URL extracted: $urlAddress")
        }
        return urlAddress
    }
    /**
     * SERVICE and ADMIN both return to ServiceUserActivity, and every other role goes to
     * CashierUserActivity. Each path passes customerManagement=1.
     */
    fun finishActivity() {

        if(AppData.user != null){
            if(AppData.user!!.roleCode == Constants.RoleCode.SERVICE.description){
                val intent = Intent(this, ServiceUserActivity::class.java)
                intent.putExtra("customerManagement",1)
                startActivity(intent)
            }else if(AppData.user!!.roleCode == Constants.RoleCode.ADMIN.description){
                val intent = Intent(this, ServiceUserActivity::class.java)
                intent.putExtra("customerManagement",1)
                startActivity(intent)
            }else {
                val intent = Intent(this, CashierUserActivity::class.java)
                intent.putExtra("customerManagement",1)
                startActivity(intent)
            }
        }else{
            // When no user is cached, it is reloaded from UserManager and stored back in AppData
            // so later calls take the first branch.
            var user = UserManager.getInstance(this.applicationContext).user
            AppData.user = user
            if(user.roleCode == Constants.RoleCode.SERVICE.description){
                val intent = Intent(this, ServiceUserActivity::class.java)
                intent.putExtra("customerManagement",1)
                startActivity(intent)
            }else if(user.roleCode == Constants.RoleCode.ADMIN.description){
                val intent = Intent(this, ServiceUserActivity::class.java)
                intent.putExtra("customerManagement",1)
                startActivity(intent)
            }else {
                val intent = Intent(this, CashierUserActivity::class.java)
                intent.putExtra("customerManagement",1)
                startActivity(intent)
            }

        }

    }

}
