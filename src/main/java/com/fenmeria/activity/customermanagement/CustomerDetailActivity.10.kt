package com.fenmeria.activity.customermanagement

import android.app.AlertDialog
import android.graphics.drawable.Animatable
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cashObserver.CashActiveObserver
import com.fenmeria.cashObserver.CashCustomerAddressObserver
import com.fenmeria.cashObserver.HistoryObserver
import com.fenmeria.model.AppData
import com.fenmeria.model.Customer
import com.fenmeria.model.Order
import com.fenmeria.model.OrderMeal
import com.fenmeria.services.CustomerService
import com.fenmeria.services.OrderService
import org.slf4j.LoggerFactory

class CustomerDetailActivity : AppCompatActivity(), CashActiveObserver,
    HistoryObserver, CashCustomerAddressObserver{
    private val log = LoggerFactory.getLogger(CustomerDetailActivity::class.java)

    private lateinit var orderService: OrderService
    private lateinit var customerService: CustomerService

    private var isOrderDetailViewOpen:Boolean = false

    //Undercustomer informations components
    lateinit var llCustomerInformations: LinearLayout
    //Undercustomer orders components section

    lateinit var llOrderInformation : LinearLayout
    lateinit var llOrdersDetail : LinearLayout
    lateinit var llpayment : LinearLayout
    lateinit var llbackdetail : ConstraintLayout
    lateinit var llNoTickOrders: LinearLayout
    lateinit var btnTickOrderPayment: Button
    lateinit var rvCustomerTickOrdersList: RecyclerView
    lateinit var tvSelectedTickOrderCount: TextView
    lateinit var tvSelectedTickOrderTotalPrice: TextView
    private val tickOrderList = ArrayList<Order>()
    private var orderSelected:Order? = null
    private var selectedCustomer: Customer?=null
    var paymentMode : String? = null
    var selectedTickOrdersCount : Int = 0



     /**
      * Switches the screen to single-order detail, leaving lending selection mode and clearing
      * every selection flag. A null order only toggles the panels and does not open the detail
      * view.
      */
     override fun onDataChanged(order: Order?, orderMeals: List<OrderMeal>?) {
        paymentMode = "Single"
        log.info("CustomerDetailActivity-> onDataChanged(order,pocketOrder,orderMealList)")

        tvSelectedTickOrderCount.visibility = View.GONE
        tvSelectedTickOrderTotalPrice.visibility = View.GONE
        btnTickOrderPayment.tag = "Open Lending Selection Checkbox"
        btnTickOrderPayment.text = LoginActivity.getStringResources().getString(R.string.TakeBill)
        ((rvCustomerTickOrdersList.adapter)as CustomerOrdersAdapter).isCbLendingEnabled = false
        // The adapter must be a non-null CustomerOrdersAdapter, or the cast above throws.
        rvCustomerTickOrdersList.adapter?.notifyDataSetChanged()
        llNoTickOrders.visibility = if (tickOrderList.size==0) View.VISIBLE else View.GONE
        // Rebuilt so it holds exactly one false flag per loaded tick order id; entries for orders
        // no longer listed are dropped.
        AppData.historyOperations.clear()
        for(order in tickOrderList)
            AppData.historyOperations[order.id] = false

        llOrderInformation.visibility = View.VISIBLE
        llOrdersDetail.visibility = View.VISIBLE
        llpayment.visibility = View.GONE
        llCustomerInformations.visibility = View.GONE
        llbackdetail.visibility = View.VISIBLE
        if (order != null) {
            orderSelected = order
            // orderMeals must be an ArrayList or null, because any other List type makes this cast
            // throw.
            displayOrderDetail(order,orderMeals as ArrayList<OrderMeal>?)
            isOrderDetailViewOpen = true
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finishActivity()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reloads the customer's tick orders, shows a self-closing confirmation, and finishes the
     * activity once the dialog is dismissed.
     */
    fun orderCompleteDialog() {
        val dialogBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        val dialogView = layoutInflater.inflate(R.layout.dialog_ordercompleted, null)
        val tvMessage = dialogView.findViewById<TextView>(R.id.tvCompleted)
        val llbtn = dialogView.findViewById<LinearLayout>(R.id.llbtn)
        val llstat = dialogView.findViewById<LinearLayout>(R.id.llstat)
        val imgCompleted = dialogView.findViewById<ImageView>(R.id.imgCompleted)

        // With no adapter the list reset is skipped, but the dialog is still shown.
        if(rvCustomerTickOrdersList.adapter!=null)
        {
            ((rvCustomerTickOrdersList.adapter)as CustomerOrdersAdapter).isCbLendingEnabled = false
            btnTickOrderPayment.tag = "Open Lending Selection Checkbox"
            btnTickOrderPayment.text = LoginActivity.getStringResources().getString(R.string.TakeBill)

            tickOrderList.clear()
            val customerSelected = selectedCustomer
            if(customerSelected!=null)
            {
                // Both live and archived orders are gathered for every history of the customer.
                val customerHistoryList = getCustomerService().getCustomerAllHistoryList(customerSelected.id)
                for (customerHistory in customerHistoryList)
                {
                    tickOrderList.addAll((((rvCustomerTickOrdersList.adapter)as CustomerOrdersAdapter).getOrderService()).getCustomerOrderList(1,customerHistory.historyId))
                    tickOrderList.addAll((((rvCustomerTickOrdersList.adapter)as CustomerOrdersAdapter).getOrderService()).getArchiveCustomerOrderList(1,customerHistory.historyId))
                }
            }
            // Keys are kept and only the selections are cleared, so nothing stays marked after
            // payment.
            for (entry in AppData.historyOperations.entries)
                entry.setValue(false)


            if (tickOrderList.size==0)
                btnTickOrderPayment.visibility = View.GONE
            else
                btnTickOrderPayment.visibility = View.VISIBLE

            tvSelectedTickOrderCount.visibility = View.GONE
            tvSelectedTickOrderTotalPrice.visibility = View.GONE

            rvCustomerTickOrdersList.adapter?.notifyDataSetChanged()
            llNoTickOrders.visibility = if (tickOrderList.size==0) View.VISIBLE else View.GONE
            // Kept in step with the cleared flags above.
            selectedTickOrdersCount= 0
        }

        llbtn.visibility = View.GONE
        llstat.visibility = View.GONE
        try {
            tvMessage.text = "${(LoginActivity.getStringResources().getString(R.string.processcompleted))}"
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        dialogBuilder.setView(dialogView)
        val orderCompletedDialog = dialogBuilder.create()

        // Uses the calling thread's Looper, so this must run on the main thread.
        val handler = Handler()
        // Queued before the 100 ms show, so it runs first and the listener is in place before any
        // dismissal.
        handler.postDelayed({
            orderCompletedDialog.setOnDismissListener {
                finishActivity()
            }
        }, 100)

        // start the completion animation of the image, if it has one
        handler.postDelayed({
            val drawable = imgCompleted.drawable
            if (drawable is Animatable) {
                drawable.start()
            }
        }, 1000)

        // A dialog is never shown on a finishing activity. In that case nothing dismisses it, so
        // finishActivity is not called from here.
        if(!isFinishing)
        {
            handler.postDelayed({
                try {
                    orderCompletedDialog.show()
                }catch (e:Throwable)
                {
                    e.printStackTrace()
                }
            }, 100)
            // Auto-closes after about 2.4 s on screen, which fires the dismiss listener and
            // finishes the activity.
            handler.postDelayed({
                try {
                    orderCompletedDialog.dismiss()
                }catch (e:Throwable)
                {
                    e.printStackTrace()
                }
            }, 2500)
        }
    }

}
