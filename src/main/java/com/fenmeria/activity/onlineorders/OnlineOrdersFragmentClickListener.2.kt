package com.fenmeria.activity.onlineorders

import android.content.Intent
import android.view.View

import com.fenmeria.util.Util

import jxl.biff.drawing.Chart

import org.slf4j.Logger

// classId: 0 = cash payment, 1 = open online settings, otherwise = meal ticket payment
class OnlineOrdersFragmentClickListener(
    private val fragment: OnlineOrdersFragment,
    private val classId: Int
) :
    View.OnClickListener {

    override fun onClick(v: View) {
        val log: Logger = OnlineOrdersFragment.log
        when (classId) {
            0 -> {
                Chart.closeKeyboard(fragment.requireActivity())
                log.info("CashRegisterTableQuickOrder-> btnCashPayment.setOnClickListener")
                // Any Throwable here, including a missing selected order, is logged and shown
                // through Util instead of escaping the click handler.
                try {
                    fragment.setViewOnFocusCash()
                    // totalAmount is divided by 100.0 before splitting, so 1250 becomes 12.5,
                    // which splitValues spreads over the whole and decimal cash fields.
                    OnlineOrdersFragment.splitValues(
                        fragment.orderSelected.totalAmount / 100.0,
                        OnlineOrdersFragment.tvCashPaymentAmount,
                        OnlineOrdersFragment.tvCashPaymentAmountDecimal
                    )
                    // The ticket and credit fields are blanked so that only the cash fields hold
                    // the order total.
                    OnlineOrdersFragment.tvTicketPaymentAmount.setText("")
                    OnlineOrdersFragment.tvCreditPaymentAmount.setText("")
                    OnlineOrdersFragment.tvTicketPaymentAmountDecimal.setText("")
                    OnlineOrdersFragment.tvCreditPaymentAmountDecimal.setText("")
                    // Focus is cleared from all six amount fields, including the cash fields that
                    // were just filled.
                    OnlineOrdersFragment.tvCreditPaymentAmount.clearFocus()
                    OnlineOrdersFragment.tvCreditPaymentAmountDecimal.clearFocus()
                    OnlineOrdersFragment.tvCashPaymentAmount.clearFocus()
                    OnlineOrdersFragment.tvCashPaymentAmountDecimal.clearFocus()
                    OnlineOrdersFragment.tvTicketPaymentAmount.clearFocus()
                    OnlineOrdersFragment.tvTicketPaymentAmountDecimal.clearFocus()
                } catch (ex: Throwable) {
                    log.error("btnCashPayment error. " + Util.getErrorAndShowMsg(ex, fragment.requireActivity()))
                }
            }
            1 -> {
                fragment.startActivity(Intent(fragment.requireContext(), OnlineSettingsActivity::class.java))
            }
            else -> {
                Chart.closeKeyboard(fragment.requireActivity())
                log.info("CashRegisterTableQuickOrder-> btnMealPlugPayment.setOnClickListener")
                try {
                    fragment.setViewOnFocusTicket()
                    // Same conversion as the cash branch: 1250 becomes 12.5 across the ticket
                    // fields.
                    OnlineOrdersFragment.splitValues(
                        fragment.orderSelected.totalAmount / 100.0,
                        OnlineOrdersFragment.tvTicketPaymentAmount,
                        OnlineOrdersFragment.tvTicketPaymentAmountDecimal
                    )
                    // Cash and credit fields are blanked so that only the ticket fields hold the
                    // total.
                    OnlineOrdersFragment.tvCreditPaymentAmount.setText("")
                    OnlineOrdersFragment.tvCashPaymentAmount.setText("")
                    OnlineOrdersFragment.tvCreditPaymentAmountDecimal.setText("")
                    OnlineOrdersFragment.tvCashPaymentAmountDecimal.setText("")
                    OnlineOrdersFragment.tvCreditPaymentAmount.clearFocus()
                    OnlineOrdersFragment.tvCreditPaymentAmountDecimal.clearFocus()
                    OnlineOrdersFragment.tvCashPaymentAmount.clearFocus()
                    OnlineOrdersFragment.tvCashPaymentAmountDecimal.clearFocus()
                    OnlineOrdersFragment.tvTicketPaymentAmount.clearFocus()
                    OnlineOrdersFragment.tvTicketPaymentAmountDecimal.clearFocus()
                } catch (ex: Throwable) {
                    log.error("btnCreditPayment error. " + Util.getErrorAndShowMsg(ex, fragment.requireActivity()))
                }
            }
        }
    }

}
