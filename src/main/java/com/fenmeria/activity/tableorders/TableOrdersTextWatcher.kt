/*
 * Recomputes payment figures in a table-orders fragment as the user types into one of its amount
 * fields. Each instance is bound to one field by classId. onTextChanged maps that id to a payment
 * type (cash, credit or ticket) and to either the full-payment or the partial-payment group of
 * views. It then hands the integer and decimal views of that amount, plus the total, change and
 * remaining views, to the fragment's matching listener method. All payment state lives in the
 * fragment; the watcher holds only the fragment reference and the id, and logs through the
 * fragment's logger.
 */
package com.fenmeria.activity.tableorders

import android.text.Editable
import android.text.TextWatcher

import org.slf4j.Logger

/**
 * classId is fixed at construction and alone decides which views are passed on, so the id given
 * must match the field the watcher is attached to. Ids 0 to 10 have explicit branches, and any
 * other value falls into the partial cash branch.
 */
class TableOrdersTextWatcher(private val fragment: TableOrdersFragment, private val classId: Int) : TextWatcher {

    private fun afterTextChanged3(editable: Editable) {}

    override fun afterTextChanged(editable: Editable) {
        when (classId) {
        }

    }

    private fun beforeTextChanged3(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        when (classId) {

            else -> {}
        }

    }

    private fun afterTextChanged4(editable: Editable) {}

    private fun beforeTextChanged4(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    private fun afterTextChanged5(editable: Editable) {}

    private fun beforeTextChanged5(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    private fun afterTextChanged6(editable: Editable) {}

    private fun beforeTextChanged6(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    private fun afterTextChanged7(editable: Editable) {}

    private fun beforeTextChanged7(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    private fun afterTextChanged8(editable: Editable) {}

    private fun beforeTextChanged8(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    private fun afterTextChanged9(editable: Editable) {}

    private fun beforeTextChanged9(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    private fun afterTextChanged10(editable: Editable) {}

    private fun beforeTextChanged10(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    private fun afterTextChanged11(editable: Editable) {}

    private fun beforeTextChanged11(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    private fun afterTextChanged12(editable: Editable) {}

    private fun beforeTextChanged12(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    private fun afterTextChanged13(editable: Editable) {}

    private fun beforeTextChanged13(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    private fun afterTextChanged14(editable: Editable) {}

    private fun beforeTextChanged14(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    /**
     * The branch is chosen from classId, not from charSequence. The typed text and the start,
     * before and count values are never read, so the fragment has to read the views itself. The
     * integer and decimal fields of one payment type pair up. For example, ids 7 and 8 both call
     * checkTextChangeListener with tvCreditPaymentAmount, tvCreditPaymentAmountDecimal and CREDIT,
     * so an edit to either half triggers the same recompute.
     */
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        when (classId) {
            0 -> {
                log.info("CashRegisterTableQuickOrder-> tvCashPaymentAmount")
                // A non-null tag on the view this id is bound to skips both the recompute and the
                // log. Here that view is the integer cash field; the tag of its decimal partner is
                // not checked.
                if (fragment.tvCashPaymentAmount.tag == null) {
                    fragment.checkTextChangeListener(
                        fragment.tvCashPaymentAmount,
                        fragment.tvCashPaymentAmountDecimal,
                        CASH,
                        fragment.tvTotalPayment,
                        fragment.tvChangePayment,
                        fragment.tvRemainPayment
                    )
                    // Reads the fragment-wide cashPaymentAmount after the listener returns, so the
                    // log shows whatever value it holds at that point.
                    log.info("CashRegisterTableQuickOrder-> tvCashPaymentAmount:${TableOrdersFragment.cashPaymentAmount}")
                }
            }
            // Id 1 watches the decimal half of the partial cash amount. Its integer half is
            // handled by the else branch below, and both branches send the same arguments.
            1 -> {
                if (fragment.tvCashPaymentAmountDecimalPartial.tag == null) {
                    // Partial branches call checkTextChangeListenerPartial with the Partial total,
                    // change and remaining views. This keeps the partial-payment figures apart
                    // from the full-payment views used by ids 0 and 6 to 10.
                    fragment.checkTextChangeListenerPartial(
                        fragment.tvCashPaymentAmountPartial,
                        fragment.tvCashPaymentAmountDecimalPartial,
                        CASH,
                        fragment.tvTotalPaymentPartial,
                        fragment.tvChangePaymentPartial,
                        fragment.tvRemainPaymentPartial
                    )
                    log.info("QuickOrderFragment-> tvCashPaymentAmountDecimalPartial:${TableOrdersFragment.cashPaymentAmountPartial}")
                }
            }
            // Ids 2 and 3 are the integer and decimal halves of the partial credit amount and pass
            // identical arguments.
            2 -> {
                if (fragment.tvCreditPaymentAmountPartial.tag == null) {
                    fragment.checkTextChangeListenerPartial(
                        fragment.tvCreditPaymentAmountPartial,
                        fragment.tvCreditPaymentAmountDecimalPartial,
                        CREDIT,
                        fragment.tvTotalPaymentPartial,
                        fragment.tvChangePaymentPartial,
                        fragment.tvRemainPaymentPartial
                    )
                    log.info("QuickOrderFragment-> tvCreditPaymentAmountPartial:${TableOrdersFragment.creditPaymentAmountPartial}")
                }
            }
            // Same call as id 2; only the view whose tag is checked differs, so each half can be
            // suppressed on its own.
            3 -> {
                if (fragment.tvCreditPaymentAmountDecimalPartial.tag == null) {
                    fragment.checkTextChangeListenerPartial(
                        fragment.tvCreditPaymentAmountPartial,
                        fragment.tvCreditPaymentAmountDecimalPartial,
                        CREDIT,
                        fragment.tvTotalPaymentPartial,
                        fragment.tvChangePaymentPartial,
                        fragment.tvRemainPaymentPartial
                    )
                    log.info("QuickOrderFragment-> tvCreditPaymentAmountPartial:${TableOrdersFragment.creditPaymentAmountPartial}")
                }
            }
            // Ids 4 and 5 are the integer and decimal halves of the partial ticket amount, sent
            // with the TICKET code.
            4 -> {
                if (fragment.tvTicketPaymentAmountPartial.tag == null) {
                    fragment.checkTextChangeListenerPartial(
                        fragment.tvTicketPaymentAmountPartial,
                        fragment.tvTicketPaymentAmountDecimalPartial,
                        TICKET,
                        fragment.tvTotalPaymentPartial,
                        fragment.tvChangePaymentPartial,
                        fragment.tvRemainPaymentPartial
                    )
                    log.info("QuickOrderFragment-> tvTicketPaymentAmountPartial:${TableOrdersFragment.ticketPaymentAmountPartial}")
                }
            }
            5 -> {
                if (fragment.tvTicketPaymentAmountDecimalPartial.tag == null) {
                    fragment.checkTextChangeListenerPartial(
                        fragment.tvTicketPaymentAmountPartial,
                        fragment.tvTicketPaymentAmountDecimalPartial,
                        TICKET,
                        fragment.tvTotalPaymentPartial,
                        fragment.tvChangePaymentPartial,
                        fragment.tvRemainPaymentPartial
                    )
                    log.info("QuickOrderFragment-> tvTicketPaymentAmountDecimalPartial:${TableOrdersFragment.ticketPaymentAmountPartial}")
                }
            }
            // Id 6 is the decimal counterpart of id 0 in the full-payment group. Unlike id 0, it
            // writes no log line before the tag check.
            6 -> {
                if (fragment.tvCashPaymentAmountDecimal.tag == null) {
                    fragment.checkTextChangeListener(
                        fragment.tvCashPaymentAmount,
                        fragment.tvCashPaymentAmountDecimal,
                        CASH,
                        fragment.tvTotalPayment,
                        fragment.tvChangePayment,
                        fragment.tvRemainPayment
                    )
                    log.info("CashRegisterTableQuickOrder-> tvCashPaymentAmountDecimal:${TableOrdersFragment.cashPaymentAmount}")
                }
            }
            // Ids 7 and 8 cover the full-payment credit amount and use the unsuffixed total,
            // change and remaining views.
            7 -> {
                if (fragment.tvCreditPaymentAmount.tag == null) {
                    fragment.checkTextChangeListener(
                        fragment.tvCreditPaymentAmount,
                        fragment.tvCreditPaymentAmountDecimal,
                        CREDIT,
                        fragment.tvTotalPayment,
                        fragment.tvChangePayment,
                        fragment.tvRemainPayment
                    )
                    log.info("QuickOrderFragment-> tvCreditPaymentAmount:${TableOrdersFragment.creditPaymentAmount}")
                }
            }
            8 -> {
                if (fragment.tvCreditPaymentAmountDecimal.tag == null) {
                    fragment.checkTextChangeListener(
                        fragment.tvCreditPaymentAmount,
                        fragment.tvCreditPaymentAmountDecimal,
                        CREDIT,
                        fragment.tvTotalPayment,
                        fragment.tvChangePayment,
                        fragment.tvRemainPayment
                    )
                    log.info("QuickOrderFragment-> tvCreditPaymentAmountDecimal:${TableOrdersFragment.creditPaymentAmount}")
                }
            }
            // Ids 9 and 10 cover the full-payment ticket amount, split into integer and decimal
            // views like the other types.
            9 -> {
                if (fragment.tvTicketPaymentAmount.tag == null) {
                    fragment.checkTextChangeListener(
                        fragment.tvTicketPaymentAmount,
                        fragment.tvTicketPaymentAmountDecimal,
                        TICKET,
                        fragment.tvTotalPayment,
                        fragment.tvChangePayment,
                        fragment.tvRemainPayment
                    )
                    log.info("QuickOrderFragment-> tvTicketPaymentAmount:${TableOrdersFragment.ticketPaymentAmount}")
                }
            }
            10 -> {
                if (fragment.tvTicketPaymentAmountDecimal.tag == null) {
                    fragment.checkTextChangeListener(
                        fragment.tvTicketPaymentAmount,
                        fragment.tvTicketPaymentAmountDecimal,
                        TICKET,
                        fragment.tvTotalPayment,
                        fragment.tvChangePayment,
                        fragment.tvRemainPayment
                    )
                    log.info("QuickOrderFragment-> tvTicketPaymentAmountDecimal:${TableOrdersFragment.ticketPaymentAmount}")
                }
            }
            else -> {
                // Catch-all for every id outside 0 to 10, for example 11 or -1, and bound to the
                // integer half of the partial cash amount. A new id meant for another field needs
                // its own branch, or it lands here.
                log.info("CashRegisterTableQuickOrder-> tvCashPaymentAmountPartial")
                if (fragment.tvCashPaymentAmountPartial.tag == null) {
                    fragment.checkTextChangeListenerPartial(
                        fragment.tvCashPaymentAmountPartial,
                        fragment.tvCashPaymentAmountDecimalPartial,
                        CASH,
                        fragment.tvTotalPaymentPartial,
                        fragment.tvChangePaymentPartial,
                        fragment.tvRemainPaymentPartial
                    )
                    log.info("QuickOrderFragment-> tvCashPaymentAmountPartial:${TableOrdersFragment.cashPaymentAmountPartial}")
                }
            }
        }

    }

    companion object {
        // Payment type codes passed to the fragment's change listeners
        private const val CASH = 1
        /**
         * Each code is passed as the third argument to the fragment's listener methods, alongside
         * the views of the matching payment type.
         */
        private const val CREDIT = 2
        private const val TICKET = 3

        /**
         * A getter with no backing field, so every log call reads TableOrdersFragment.log at that
         * moment. As a result, this watcher writes to the same logger as the fragment.
         */
        private val log: Logger
            get() = TableOrdersFragment.log
    }

}
