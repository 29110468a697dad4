package com.fenmeria.activity.customermanagement

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cashObserver.CashActiveObserver
import com.fenmeria.cashObserver.CashCustomerAddressObserver
import com.fenmeria.cashObserver.HistoryObserver
import com.fenmeria.model.Constants
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CustomerDetailActivity : AppCompatActivity(), CashActiveObserver, HistoryObserver,
    CashCustomerAddressObserver {

    @JvmField
    val log: Logger = LoggerFactory.getLogger(CustomerDetailActivity::class.java)

    @JvmField
    val tickOrderList: ArrayList<Any> = ArrayList()

    @JvmField
    var debtAmount = 0.0
    @JvmField
    var cashPaymentAmount = 0.0
    @JvmField
    var creditPaymentAmount = 0.0
    @JvmField
    var cashPaymentAmountforMulti = 0.0
    @JvmField
    var creditPaymentAmountforMulti = 0.0

    lateinit var llDisRef: LinearLayout
    lateinit var llgoneDistotal: LinearLayout
    lateinit var llgoneDis: LinearLayout
    lateinit var llgoneTax: LinearLayout
    lateinit var llTableID: LinearLayout
    lateinit var llPersonCount: LinearLayout
    lateinit var llbackdetail: ConstraintLayout
    lateinit var llInvisible: ConstraintLayout
    lateinit var llbuttons: ConstraintLayout
    lateinit var llpayment: LinearLayout
    lateinit var llOrdersDetail: LinearLayout
    lateinit var llShareDetail: LinearLayout
    lateinit var lldebt: LinearLayout
    lateinit var llOrderNote: LinearLayout
    lateinit var llOrderInfo: LinearLayout
    lateinit var llAddAddress: LinearLayout
    lateinit var llccp: LinearLayout
    lateinit var llButtonsCancelAdd: LinearLayout
    lateinit var llbuttonsbot: LinearLayout
    lateinit var txt_active_orders_info: TextView
    lateinit var imgshare: ImageView
    lateinit var btnAddCustomer: Button
    lateinit var btnCancel: Button
    lateinit var btnUpdate: Button
    lateinit var btnTick: Button
    lateinit var btnTickOrderPayment: Button
    lateinit var btnEditCustomer: Button
    @JvmField
    var selectedTickOrdersCount = 0
    lateinit var tvSelectedTickOrderTotalPrice: TextView
    lateinit var tvSelectedTickOrderCount: TextView
    lateinit var imgWhatsapp: AppCompatImageView
    lateinit var imgPhone: AppCompatImageView
    lateinit var imgMail: AppCompatImageView
    lateinit var imgGoogleMap: AppCompatImageView
    lateinit var imgSendSms: ImageView
    lateinit var imgAddAddress: ImageButton

    fun clearScreen() {
        log.info("CustomerDetailActivity-> clearScreen")
        llOrderNote.visibility = View.INVISIBLE
        // Removing these rows detaches them from llOrderInfo, so they must be added back before
        // they can show again.
        llOrderInfo.removeView(llDisRef)
        llOrderInfo.removeView(llTableID)
        llOrderInfo.removeView(llPersonCount)
        llDisRef.visibility = View.INVISIBLE
        llgoneDistotal.visibility = View.INVISIBLE
        llgoneDis.visibility = View.INVISIBLE
        llgoneTax.visibility = View.INVISIBLE
        // The label depends only on whether the literal "buposPlay" matches one of these three
        // flavor descriptions. Any other case shows the sale label.
        if ("buposPlay" == Constants.FlavorType.REPOS.description ||
            "buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description ||
            "buposPlay" == Constants.FlavorType.WAITER.description
        )
            txt_active_orders_info.text = LoginActivity.getStringResources().getString(R.string.Order_Info)
        else
            txt_active_orders_info.text = LoginActivity.getStringResources().getString(R.string.Sale_Info)
        llInvisible.visibility = View.INVISIBLE
        llpayment.visibility = View.GONE
        llOrdersDetail.visibility = View.VISIBLE
        llShareDetail.visibility = View.GONE
        llbuttons.visibility = View.GONE
        lldebt.visibility = View.INVISIBLE
        llbackdetail.visibility = View.VISIBLE
        // Amounts and the selection count return to zero so totals from the previous order do not
        // carry into the next one.
        debtAmount = 0.0
        cashPaymentAmount = 0.0
        creditPaymentAmount = 0.0
        cashPaymentAmountforMulti = 0.0
        creditPaymentAmountforMulti = 0.0
        tvSelectedTickOrderTotalPrice.visibility = View.GONE
        tvSelectedTickOrderCount.visibility = View.GONE
        selectedTickOrdersCount = 0

        // Detail mode with status 2, so the payment button comes back at once if tickOrderList
        // still holds entries, since this method does not clear that list.
        configureButtons(0, 2)
    }

    fun configureAndShowDeleteCustomerDialog() {
        var title = ""

        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        val dialogView = layoutInflater.inflate(R.layout.dialog_2button, null)
        builder.setView(dialogView)

        val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
        val btnOk = dialogView.findViewById<Button>(R.id.confirm_button)
        val btnCancel = dialogView.findViewById<Button>(R.id.cancel_button)

        btnOk.text = LoginActivity.getStringResources().getString(R.string.ok)
        btnCancel.text = LoginActivity.getStringResources().getString(R.string.cancel)

        // The dialog is built before the listeners are set so each click handler can close this
        // same dialog.
        val alertDialog = builder.create()

        // The button tag picks the delete action. With any other tag the message stays empty, OK
        // does nothing and the cancel path gets an empty title.
        if (btnAddCustomer.tag == "Delete Customer") {
            title = "deleteCustomerDialog"
            txtMessage.text = this.getString(R.string.areYouSureDeleteCustomer)
            btnOk.setOnClickListener {
                deleteSingleCustomerID(alertDialog)
            }
        } else if (btnAddCustomer.tag == "Delete Multi Customer") {
            title = "deleteMultiCustomerDialog"
            txtMessage.text = this.getString(R.string.areYouSureDeleteMultiCustomer)
            btnOk.setOnClickListener {
                deleteCustomerList(alertDialog)
            }
        }
        btnCancel.setOnClickListener {
            removeButtonClickLock(
                title,
                alertDialog
            )
        }
        alertDialog.show()
    }

    // id 0: detail mode, where status picks the bottom buttons; id 1: add-customer mode
    fun configureButtons(id: Int, status: Int?) {
        // Both containers are emptied first because a view that already has a parent cannot be
        // added again; this lets any mode switch reuse the same buttons.
        llButtonsCancelAdd.removeAllViews()
        llbuttonsbot.removeAllViews()
        llbuttonsbot.addView(btnCancel)
        // Cancel is always shown. An id other than 0 or 1 leaves only Cancel, and a null status
        // falls to the add-and-update branch.
        when (id) {
            0 -> {
                when (status) {
                    0 -> {
                        llbuttonsbot.addView(btnEditCustomer)
                    }

                    1 -> {
                        llbuttonsbot.addView(btnTick)
                    }

                    2 -> {
                        // The payment button appears only while tickOrderList holds at least one
                        // entry.
                        if (tickOrderList.size != 0) {
                            llbuttonsbot.addView(btnTickOrderPayment)
                        } else {
                            llbuttonsbot.removeView(btnTickOrderPayment)
                        }
                    }

                    else -> {
                        llButtonsCancelAdd.addView(btnAddCustomer)
                        llButtonsCancelAdd.addView(btnUpdate)

                    }
                }
            }

            1 -> {
                llButtonsCancelAdd.addView(btnAddCustomer)
            }
        }
    }

    fun configureCustomerContactListeners() {
        // Any throw, such as a view not yet assigned, is only logged. Listeners after the failing
        // line are then left unset.
        runCatching {
            log.info("CustomerDetailActivity -> configureCustomerContactListeners()")
            imgWhatsapp
                .setOnClickListener { sendCustomMessageWhatsapp() }
            imgPhone
                .setOnClickListener { doPhoneCallWithCustomer() }
            imgMail
                .setOnClickListener { sendEmailToCustomer() }
            imgGoogleMap
                .setOnClickListener { showCustomerOnGoogleMaps() }
            imgshare
                .setOnClickListener { shareCustomerDetailInfoWithOtherWays() }
            imgSendSms
                .setOnClickListener { sendCustomMessageSMS() }
            llccp
                .setOnClickListener { clickPhoneCountryCode() }
            llAddAddress
                .setOnClickListener { goAddCustomerAddressScreen() }
            imgAddAddress
                .setOnClickListener { goAddCustomerAddressScreen() }
        }.onFailure {
            log.error("CustomerDetailActivity -> configureCustomerContactListeners() -> error -> " + it.message)
        }
    }
}
