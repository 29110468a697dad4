/*
 * Keeps the online-order payment screen's remaining, change and total labels in step with what the
 * user types into the cash, credit and ticket amount fields. Each edit flows through
 * onTextChanged. It returns early when the edited view's tag is set or no order is selected.
 * Otherwise it hands the whole and decimal text of one payment kind to fragment.mergeValues,
 * recomputes the shared static remainingAmoount from the order total and the three static payment
 * amounts, and writes the labels. A negative remainder is shown as change, a positive one as still
 * owed, and zero as dashes in both labels; the before and after callbacks do nothing for any id.
 */
package com.fenmeria.activity.onlineorders

import android.text.Editable
import android.text.TextWatcher
import com.fenmeria.model.AppData
import com.fenmeria.util.Util

/**
 * Watches one of six payment amount fields, chosen by fieldId. Ids 0 to 2 react to the decimal part of
 * cash, credit and ticket, and ids 3, 4 and any other value react to the whole part of the same
 * three. Every id recomputes the remaining and change amounts from all three payment totals.
 */
class OnlineOrdersPaymentAmountWatcher (
    private val fragment: OnlineOrdersFragment,
    private val fieldId: Int
) : TextWatcher {

    /**
     * Does nothing for every fieldId: each listed case and the else branch yield Unit, so no work
     * is deferred until after the edit.
     */
    override fun afterTextChanged(editable: Editable) = when (this.fieldId) {
        0, 1, 2, 3 -> Unit
        4 -> Unit
        5 -> Unit
        6 -> Unit
        7 -> Unit
        8 -> Unit
        else -> Unit
    }

    /**
     * Also a no-op for every fieldId. The watcher keeps no state from before an edit, so each
     * onTextChanged pass recomputes from the fields' current text alone.
     */
    override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int): Unit = when (this.fieldId) {
        0, 1, 2, 3 -> Unit
        4 -> Unit
        5 -> Unit
        6 -> Unit
        7 -> Unit
        8 -> Unit
        else -> Unit
    }

    /**
     * Runs on every change to the watched field's text. Results go to shared state:
     * OnlineOrdersFragment's static payment amounts and remainingAmoount, plus the fragment's
     * three label views, so the most recent recompute decides what they show.
     */
    override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
        // Ids 5 to 8, which the two no-op callbacks list, fall into the else branch here and are
        // handled as the ticket whole-part field, like any other unmatched id.
        when (this.fieldId) {
            0 -> {
                // A non-null tag on the cash decimal view stops the update before any shared state
                // changes, so code that tags the view can set its text without triggering a
                // recompute.
                if (OnlineOrdersFragment.tvCashPaymentAmountDecimal.getTag() != null) return
                // With no selected order there is no total to subtract from, so nothing is
                // recomputed and the labels keep their previous text.
                if (fragment.orderSelected == null) return
                // Passes the whole and decimal text of the cash pair with kind 1; credit uses 2
                // and ticket 3. The lines below read cashPaymentAmount, creditPaymentAmount and
                // ticketPaymentAmount straight after, so they rely on this call having brought
                // those amounts up to date.
                fragment.mergeValues(OnlineOrdersFragment.tvCashPaymentAmount.getText()
                    .toString(), OnlineOrdersFragment.tvCashPaymentAmountDecimal.getText()
                    .toString(), 1)
                // totalAmount is divided by 100.0 to put it in the same unit as the payment
                // amounts. Example: totalAmount 2550 gives 25.50; with cash 20.00, credit 10.00
                // and ticket 0, the remainder is 25.50 - 30.00 = -4.50.
                OnlineOrdersFragment.remainingAmoount = Util.FormatDecimalDouble(fragment.orderSelected.totalAmount / 100.0 - (OnlineOrdersFragment.cashPaymentAmount + OnlineOrdersFragment.creditPaymentAmount + OnlineOrdersFragment.ticketPaymentAmount))
                // The three cases are chosen from the value FormatDecimalDouble returned, not from
                // the raw difference, so the exact 0.0 test below compares that returned value.
                if (OnlineOrdersFragment.remainingAmoount < 0) {
                    // Overpayment: the sign is flipped so change shows a positive amount, e.g. a
                    // remainder of -4.50 is passed as 4.50, while the remaining label shows a
                    // dash.
                    fragment.tvChangePayment.text = "" + Util.formatPriceWithCurrencySymbol(-OnlineOrdersFragment.remainingAmoount)
                    fragment.tvRemainPayment.text = "-"
                    // Called only when change is owed; the zero and positive cases call
                    // checkTabletPaymentScreenBotNoChange instead.
                    fragment.checkTabletPaymentScreenBotNoRemain()
                } else if (OnlineOrdersFragment.remainingAmoount == 0.0) {
                    // Exact payment: both labels show a dash.
                    fragment.tvRemainPayment.text = "-"
                    fragment.tvChangePayment.text = "-"
                    fragment.checkTabletPaymentScreenBotNoChange()
                } else {
                    // Underpayment: the still-owed amount is shown and change is a dash, e.g. a
                    // 25.50 total with 20.00 paid passes 5.50.
                    fragment.tvRemainPayment.text = "" + Util.formatPriceWithCurrencySymbol(OnlineOrdersFragment.remainingAmoount)
                    fragment.tvChangePayment.text = "-"
                    fragment.checkTabletPaymentScreenBotNoChange()
                }
                // Total paid is the sum of the three payment amounts, independent of the order
                // total, so it exceeds the order total whenever change is due.
                fragment.tvTotalPayment.text = "" + Util.formatPriceWithCurrencySymbol(OnlineOrdersFragment.cashPaymentAmount + OnlineOrdersFragment.creditPaymentAmount + OnlineOrdersFragment.ticketPaymentAmount)
                // Logs the cash amount after the recompute, so it records the value the labels
                // were built from.
                OnlineOrdersFragment.log.info("CashRegisterTableQuickOrder-> tvCashPaymentAmount:" + OnlineOrdersFragment.cashPaymentAmount)
            }
            1 -> {
                // Credit decimal branch: same guard scheme as cash, checked on the credit decimal
                // view's tag.
                if (OnlineOrdersFragment.tvCreditPaymentAmountDecimal.getTag() != null) return
                if (fragment.orderSelected == null) return
                // Kind 2 selects the credit pair; the calculation that follows matches the cash
                // branch.
                fragment.mergeValues(OnlineOrdersFragment.tvCreditPaymentAmount.getText()
                    .toString(), OnlineOrdersFragment.tvCreditPaymentAmountDecimal.getText()
                    .toString(), 2)
                OnlineOrdersFragment.remainingAmoount = Util.FormatDecimalDouble(fragment.orderSelected.totalAmount / 100.0 - (OnlineOrdersFragment.cashPaymentAmount + OnlineOrdersFragment.creditPaymentAmount + OnlineOrdersFragment.ticketPaymentAmount))
                if (OnlineOrdersFragment.remainingAmoount < 0) {
                    // Unlike the cash decimal branch, which formats through
                    // Util.formatPriceWithCurrencySymbol, this branch builds the text itself:
                    // symbol, space, FormatDecimal output when isSymbolOnLeft is true, otherwise
                    // FormatDecimal output, space, symbol.
                    if (AppData.isSymbolOnLeft) {
                        fragment.tvChangePayment.text = "" + AppData.symbollocale + " " + Util.FormatDecimal(-OnlineOrdersFragment.remainingAmoount)
                    } else {
                        fragment.tvChangePayment.text = "" + Util.FormatDecimal(-OnlineOrdersFragment.remainingAmoount) + " " + AppData.symbollocale
                    }
                    fragment.tvRemainPayment.text = "-"
                    fragment.checkTabletPaymentScreenBotNoRemain()
                } else if (OnlineOrdersFragment.remainingAmoount == 0.0) {
                    fragment.tvRemainPayment.text = "-"
                    fragment.tvChangePayment.text = "-"
                    fragment.checkTabletPaymentScreenBotNoChange()
                } else {
                    // Same symbol placement rule, applied to the still-owed amount.
                    if (AppData.isSymbolOnLeft) {
                        fragment.tvRemainPayment.text = "" + AppData.symbollocale + " " + Util.FormatDecimal(OnlineOrdersFragment.remainingAmoount)
                    } else {
                        fragment.tvRemainPayment.text = "" + Util.FormatDecimal(OnlineOrdersFragment.remainingAmoount) + " " + AppData.symbollocale
                    }
                    fragment.tvChangePayment.text = "-"
                    fragment.checkTabletPaymentScreenBotNoChange()
                }
                // Builds the total-paid label with the same symbol placement; the run block only
                // scopes the StringBuilder.
                run {
                    val sb = StringBuilder()
                    if (AppData.isSymbolOnLeft) {
                        sb.append(AppData.symbollocale).append(" ")
                            .append(Util.FormatDecimal(OnlineOrdersFragment.cashPaymentAmount + OnlineOrdersFragment.creditPaymentAmount + OnlineOrdersFragment.ticketPaymentAmount))
                    } else {
                        sb.append(Util.FormatDecimal(OnlineOrdersFragment.cashPaymentAmount + OnlineOrdersFragment.creditPaymentAmount + OnlineOrdersFragment.ticketPaymentAmount)).append(" ")
                            .append(AppData.symbollocale)
                    }
                    fragment.tvTotalPayment.text = sb.toString()
                }
                // Logs the credit amount once the labels are written.
                OnlineOrdersFragment.log.info("CashRegisterTableQuickOrder-> tvCreditPaymentAmount:" + OnlineOrdersFragment.creditPaymentAmount)
            }
            2 -> {
                // Ticket decimal branch, guarded by the ticket decimal view's tag.
                if (OnlineOrdersFragment.tvTicketPaymentAmountDecimal.getTag() != null) return
                if (fragment.orderSelected == null) return
                // Kind 3 selects the ticket pair.
                fragment.mergeValues(OnlineOrdersFragment.tvTicketPaymentAmount.getText()
                    .toString(), OnlineOrdersFragment.tvTicketPaymentAmountDecimal.getText()
                    .toString(), 3)
                // Same remainder formula: all three amounts are summed, so which field triggered
                // the recompute does not change the result.
                OnlineOrdersFragment.remainingAmoount = Util.FormatDecimalDouble(fragment.orderSelected.totalAmount / 100.0 - (OnlineOrdersFragment.cashPaymentAmount + OnlineOrdersFragment.creditPaymentAmount + OnlineOrdersFragment.ticketPaymentAmount))
                if (OnlineOrdersFragment.remainingAmoount < 0) {
                    if (AppData.isSymbolOnLeft) {
                        fragment.tvChangePayment.text = "" + AppData.symbollocale + " " + Util.FormatDecimal(-OnlineOrdersFragment.remainingAmoount)
                    } else {
                        fragment.tvChangePayment.text = "" + Util.FormatDecimal(-OnlineOrdersFragment.remainingAmoount) + " " + AppData.symbollocale
                    }
                    fragment.tvRemainPayment.text = "-"
                    fragment.checkTabletPaymentScreenBotNoRemain()
                } else if (OnlineOrdersFragment.remainingAmoount == 0.0) {
                    fragment.tvRemainPayment.text = "-"
                    fragment.tvChangePayment.text = "-"
                    fragment.checkTabletPaymentScreenBotNoChange()
                } else {
                    if (AppData.isSymbolOnLeft) {
                        fragment.tvRemainPayment.text = "" + AppData.symbollocale + " " + Util.FormatDecimal(OnlineOrdersFragment.remainingAmoount)
                    } else {
                        fragment.tvRemainPayment.text = "" + Util.FormatDecimal(OnlineOrdersFragment.remainingAmoount) + " " + AppData.symbollocale
                    }
                    fragment.tvChangePayment.text = "-"
                    fragment.checkTabletPaymentScreenBotNoChange()
                }
                run {
                    val sb = StringBuilder()
                    if (AppData.isSymbolOnLeft) {
                        sb.append(AppData.symbollocale).append(" ")
                            .append(Util.FormatDecimal(OnlineOrdersFragment.cashPaymentAmount + OnlineOrdersFragment.creditPaymentAmount + OnlineOrdersFragment.ticketPaymentAmount))
                    } else {
                        sb.append(Util.FormatDecimal(OnlineOrdersFragment.cashPaymentAmount + OnlineOrdersFragment.creditPaymentAmount + OnlineOrdersFragment.ticketPaymentAmount)).append(" ")
                            .append(AppData.symbollocale)
                    }
                    fragment.tvTotalPayment.text = sb.toString()
                }
                OnlineOrdersFragment.log.info("CashRegisterTableQuickOrder-> tvTicketPaymentAmount:" + OnlineOrdersFragment.ticketPaymentAmount)
            }
            3 -> {
                // Cash whole-part branch. This log line runs before both guards, so it is written
                // even when the tag or a missing order stops the update, and this branch writes no
                // amount log at the end.
                OnlineOrdersFragment.log.info("CashRegisterTableQuickOrder-> tvCashPaymentAmount")
                // Guarded by the whole-part cash view's tag rather than the decimal one, so each
                // view of the pair can be suppressed on its own.
                if (OnlineOrdersFragment.tvCashPaymentAmount.getTag() != null) return
                if (fragment.orderSelected == null) return
                // Merges the same cash pair with kind 1 as the decimal branch does, so editing
                // either view of the pair feeds the same cash amount.
                fragment.mergeValues(OnlineOrdersFragment.tvCashPaymentAmount.getText()
                    .toString(), OnlineOrdersFragment.tvCashPaymentAmountDecimal.getText()
                    .toString(), 1)
                // Negative remainder means change, zero means settled, positive means still owed,
                // as in the branches above.
                OnlineOrdersFragment.remainingAmoount = Util.FormatDecimalDouble(fragment.orderSelected.totalAmount / 100.0 - (OnlineOrdersFragment.cashPaymentAmount + OnlineOrdersFragment.creditPaymentAmount + OnlineOrdersFragment.ticketPaymentAmount))
                if (OnlineOrdersFragment.remainingAmoount < 0) {
                    if (AppData.isSymbolOnLeft) {
                        fragment.tvChangePayment.text = "" + AppData.symbollocale + " " + Util.FormatDecimal(-OnlineOrdersFragment.remainingAmoount)
                    } else {
                        fragment.tvChangePayment.text = "" + Util.FormatDecimal(-OnlineOrdersFragment.remainingAmoount) + " " + AppData.symbollocale
                    }
                    fragment.tvRemainPayment.text = "-"
                    fragment.checkTabletPaymentScreenBotNoRemain()
                } else if (OnlineOrdersFragment.remainingAmoount == 0.0) {
                    fragment.tvRemainPayment.text = "-"
                    fragment.tvChangePayment.text = "-"
                    fragment.checkTabletPaymentScreenBotNoChange()
                } else {
                    if (AppData.isSymbolOnLeft) {
                        fragment.tvRemainPayment.text = "" + AppData.symbollocale + " " + Util.FormatDecimal(OnlineOrdersFragment.remainingAmoount)
                    } else {
                        fragment.tvRemainPayment.text = "" + Util.FormatDecimal(OnlineOrdersFragment.remainingAmoount) + " " + AppData.symbollocale
                    }
                    fragment.tvChangePayment.text = "-"
                    fragment.checkTabletPaymentScreenBotNoChange()
                }
                run {
                    val sb = StringBuilder()
                    if (AppData.isSymbolOnLeft) {
                        sb.append(AppData.symbollocale).append(" ")
                            .append(Util.FormatDecimal(OnlineOrdersFragment.cashPaymentAmount + OnlineOrdersFragment.creditPaymentAmount + OnlineOrdersFragment.ticketPaymentAmount))
                    } else {
                        sb.append(Util.FormatDecimal(OnlineOrdersFragment.cashPaymentAmount + OnlineOrdersFragment.creditPaymentAmount + OnlineOrdersFragment.ticketPaymentAmount)).append(" ")
                            .append(AppData.symbollocale)
                    }
                    fragment.tvTotalPayment.text = sb.toString()
                }
            }
            // Credit whole-part branch, guarded by the whole-part credit view's tag.
            4 -> {
                if (OnlineOrdersFragment.tvCreditPaymentAmount.getTag() != null) return
                if (fragment.orderSelected == null) return
                // Kind 2 with the same credit pair as the credit decimal branch.
                fragment.mergeValues(OnlineOrdersFragment.tvCreditPaymentAmount.getText()
                    .toString(), OnlineOrdersFragment.tvCreditPaymentAmountDecimal.getText()
                    .toString(), 2)
                OnlineOrdersFragment.remainingAmoount = Util.FormatDecimalDouble(fragment.orderSelected.totalAmount / 100.0 - (OnlineOrdersFragment.cashPaymentAmount + OnlineOrdersFragment.creditPaymentAmount + OnlineOrdersFragment.ticketPaymentAmount))
                if (OnlineOrdersFragment.remainingAmoount < 0) {
                    if (AppData.isSymbolOnLeft) {
                        fragment.tvChangePayment.text = "" + AppData.symbollocale + " " + Util.FormatDecimal(-OnlineOrdersFragment.remainingAmoount)
                    } else {
                        fragment.tvChangePayment.text = "" + Util.FormatDecimal(-OnlineOrdersFragment.remainingAmoount) + " " + AppData.symbollocale
                    }
                    fragment.tvRemainPayment.text = "-"
                    fragment.checkTabletPaymentScreenBotNoRemain()
                } else if (OnlineOrdersFragment.remainingAmoount == 0.0) {
                    fragment.tvRemainPayment.text = "-"
                    fragment.tvChangePayment.text = "-"
                    fragment.checkTabletPaymentScreenBotNoChange()
                } else {
                    if (AppData.isSymbolOnLeft) {
                        fragment.tvRemainPayment.text = "" + AppData.symbollocale + " " + Util.FormatDecimal(OnlineOrdersFragment.remainingAmoount)
                    } else {
                        fragment.tvRemainPayment.text = "" + Util.FormatDecimal(OnlineOrdersFragment.remainingAmoount) + " " + AppData.symbollocale
                    }
                    fragment.tvChangePayment.text = "-"
                    fragment.checkTabletPaymentScreenBotNoChange()
                }
                run {
                    val sb = StringBuilder()
                    if (AppData.isSymbolOnLeft) {
                        sb.append(AppData.symbollocale).append(" ")
                            .append(Util.FormatDecimal(OnlineOrdersFragment.cashPaymentAmount + OnlineOrdersFragment.creditPaymentAmount + OnlineOrdersFragment.ticketPaymentAmount))
                    } else {
                        sb.append(Util.FormatDecimal(OnlineOrdersFragment.cashPaymentAmount + OnlineOrdersFragment.creditPaymentAmount + OnlineOrdersFragment.ticketPaymentAmount)).append(" ")
                            .append(AppData.symbollocale)
                    }
                    fragment.tvTotalPayment.text = sb.toString()
                }
                // Logs the credit amount after the labels are updated.
                OnlineOrdersFragment.log.info("CashRegisterTableQuickOrder-> tvCreditPaymentAmount:" + OnlineOrdersFragment.creditPaymentAmount)
            }
            else -> {
                // Ticket whole-part branch, reached for id 5 and every other id not matched above;
                // guarded by the whole-part ticket view's tag.
                if (OnlineOrdersFragment.tvTicketPaymentAmount.getTag() != null) return
                if (fragment.orderSelected == null) return
                // Kind 3 with the ticket pair, as in the ticket decimal branch.
                fragment.mergeValues(OnlineOrdersFragment.tvTicketPaymentAmount.getText()
                    .toString(), OnlineOrdersFragment.tvTicketPaymentAmountDecimal.getText()
                    .toString(), 3)
                // Example: totalAmount 1000 gives 10.00; with ticket 10.00 and nothing else paid,
                // a 0.0 result from FormatDecimalDouble shows a dash in both labels and calls
                // checkTabletPaymentScreenBotNoChange.
                OnlineOrdersFragment.remainingAmoount = Util.FormatDecimalDouble(fragment.orderSelected.totalAmount / 100.0 - (OnlineOrdersFragment.cashPaymentAmount + OnlineOrdersFragment.creditPaymentAmount + OnlineOrdersFragment.ticketPaymentAmount))
                if (OnlineOrdersFragment.remainingAmoount < 0) {
                    if (AppData.isSymbolOnLeft) {
                        fragment.tvChangePayment.text = "" + AppData.symbollocale + " " + Util.FormatDecimal(-OnlineOrdersFragment.remainingAmoount)
                    } else {
                        fragment.tvChangePayment.text = "" + Util.FormatDecimal(-OnlineOrdersFragment.remainingAmoount) + " " + AppData.symbollocale
                    }
                    fragment.tvRemainPayment.text = "-"
                    fragment.checkTabletPaymentScreenBotNoRemain()
                } else if (OnlineOrdersFragment.remainingAmoount == 0.0) {
                    fragment.tvRemainPayment.text = "-"
                    fragment.tvChangePayment.text = "-"
                    fragment.checkTabletPaymentScreenBotNoChange()
                } else {
                    if (AppData.isSymbolOnLeft) {
                        fragment.tvRemainPayment.text = "" + AppData.symbollocale + " " + Util.FormatDecimal(OnlineOrdersFragment.remainingAmoount)
                    } else {
                        fragment.tvRemainPayment.text = "" + Util.FormatDecimal(OnlineOrdersFragment.remainingAmoount) + " " + AppData.symbollocale
                    }
                    fragment.tvChangePayment.text = "-"
                    fragment.checkTabletPaymentScreenBotNoChange()
                }
                // Total-paid label, built with the same symbol placement as the other manually
                // formatted branches.
                run {
                    val sb = StringBuilder()
                    if (AppData.isSymbolOnLeft) {
                        sb.append(AppData.symbollocale).append(" ")
                            .append(Util.FormatDecimal(OnlineOrdersFragment.cashPaymentAmount + OnlineOrdersFragment.creditPaymentAmount + OnlineOrdersFragment.ticketPaymentAmount))
                    } else {
                        sb.append(Util.FormatDecimal(OnlineOrdersFragment.cashPaymentAmount + OnlineOrdersFragment.creditPaymentAmount + OnlineOrdersFragment.ticketPaymentAmount)).append(" ")
                            .append(AppData.symbollocale)
                    }
                    fragment.tvTotalPayment.text = sb.toString()
                }
                // Logs the ticket amount after the recompute.
                OnlineOrdersFragment.log.info("CashRegisterTableQuickOrder-> tvTicketPaymentAmount:" + OnlineOrdersFragment.ticketPaymentAmount)
            }
        }
    }
}
