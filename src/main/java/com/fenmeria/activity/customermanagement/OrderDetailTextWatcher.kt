/*
 * Keeps a customer's payment summary in step with four payment input fields: each edit merges the
 * matching whole and decimal texts through mergeValues (1 for cash, 2 for credit), then recomputes
 * the remaining amount as debtAmount minus the cash plus credit payments. It then writes the
 * change, remaining and total labels on the activity and switches the bottom area through
 * configPaymentScreenBotNoRemain or configPaymentScreenBotNoChange. All state is held on the
 * shared CustomerDetailActivity, so the four watchers read and write the same fields. In each
 * branch mergeValues runs before the subtraction, which reads cashPaymentAmount and
 * creditPaymentAmount afterwards.
 */
package com.fenmeria.activity.customermanagement

import android.text.Editable
import android.text.TextWatcher
import com.fenmeria.model.AppData
import com.fenmeria.util.Util

/**
 * Recalculates the payment totals when a payment amount field changes.
 * classID selects the watched field: 0 cash amount, 1 cash decimals, 2 credit amount, other credit decimals.
 */
internal class OrderDetailTextWatcher(private val classID: Int, private val activity: CustomerDetailActivity) :
    TextWatcher {

    /**
     * Required by TextWatcher; nothing is done before a change.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    /**
     * Runs on every edit of the bound field, so the whole summary is rebuilt after each typed or
     * deleted character.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        when (classID) {
            0 -> {
                // In this branch the log line is written before the tag check, so it appears even
                // when the recalculation is skipped.
                activity.log.info("CashRegisterTableQuickOrder-> tvCashPaymentAmount")
                // A non-null tag on the field matching classID skips the whole recalculation,
                // leaving the labels as they were.
                if (activity.tvCashPaymentAmount.tag == null) {
                    // The whole and decimal texts of the cash pair are always passed together,
                    // whichever half changed.
                    activity.mergeValues(
                        activity.tvCashPaymentAmount.text.toString(),
                        activity.tvCashPaymentAmountDecimal.text.toString(),
                        1
                    )
                    // Example: debtAmount 50.00, cash 30.00, credit 25.00 gives 50 - 55 = -5.00,
                    // so the overpaid branch below is taken.
                    activity.remainingAmoount = Util.FormatDecimalDouble(activity.debtAmount
                            - (activity.cashPaymentAmount + activity.creditPaymentAmount)
                    )
                    // A negative remainder means the customer paid too much; the negated value
                    // (5.00 in the example) is shown as change.
                    if (activity.remainingAmoount < 0) {
                        // With isSymbolOnLeft the text is symbol, space, amount; otherwise amount,
                        // space, symbol.
                        activity.tvChangePayment.text =
                            if (AppData.isSymbolOnLeft) AppData.symbollocale + " " + Util.FormatDecimal(-activity.remainingAmoount) else Util.FormatDecimal(
                                -activity.remainingAmoount
                            ) + " " + AppData.symbollocale
                        activity.tvRemainPayment.text = "-"
                        // Overpayment hides the remaining part of the bottom area, while the two
                        // other cases hide the change part.
                        activity.configPaymentScreenBotNoRemain()
                    } else if (activity.remainingAmoount == 0.0) {
                        activity.tvRemainPayment.text = "-"
                        activity.tvChangePayment.text = "-"
                        activity.configPaymentScreenBotNoChange()
                    } else {
                        // A positive remainder is still owed, so it is shown and change is cleared
                        // to "-".
                        activity.tvRemainPayment.text =
                            if (AppData.isSymbolOnLeft) AppData.symbollocale + " " + Util.FormatDecimal(activity.remainingAmoount) else Util.FormatDecimal(
                                activity.remainingAmoount
                            ) + " " + AppData.symbollocale
                        activity.tvChangePayment.text = "-"
                        activity.configPaymentScreenBotNoChange()
                    }
                    // The total is cash plus credit in every case, e.g. 30.00 + 25.00 shows 55.00.
                    activity.tvTotalPayment.text =
                        if (AppData.isSymbolOnLeft) AppData.symbollocale + " " + Util.FormatDecimal(
                            activity.cashPaymentAmount + activity.creditPaymentAmount
                        ) else Util.FormatDecimal(activity.cashPaymentAmount + activity.creditPaymentAmount) + " " + AppData.symbollocale
                }
            }
            // Same steps as the cash whole-amount branch, triggered from the cash decimals field.
            1 -> {
                if (activity.tvCashPaymentAmountDecimal.tag == null) {
                    activity.mergeValues(
                        activity.tvCashPaymentAmount.text.toString(),
                        activity.tvCashPaymentAmountDecimal.text.toString(),
                        1
                    )
                    activity.remainingAmoount = Util.FormatDecimalDouble(activity.debtAmount
                            - (activity.cashPaymentAmount + activity.creditPaymentAmount)
                    )
                    if (activity.remainingAmoount < 0) {
                        // This branch formats through formatPriceWithCurrencySymbol instead of
                        // placing AppData.symbollocale inline.
                        activity.tvChangePayment.text =
                            "" + Util.formatPriceWithCurrencySymbol(-activity.remainingAmoount)
                        activity.tvRemainPayment.text = "-"
                        activity.configPaymentScreenBotNoRemain()
                    } else if (activity.remainingAmoount == 0.0) {
                        activity.tvRemainPayment.text = "-"
                        activity.tvChangePayment.text = "-"
                        activity.configPaymentScreenBotNoChange()
                    } else {
                        activity.tvRemainPayment.text =
                            "" + Util.formatPriceWithCurrencySymbol(activity.remainingAmoount)
                        activity.tvChangePayment.text = "-"
                        activity.configPaymentScreenBotNoChange()
                    }
                    activity.tvTotalPayment.text = "" + Util.formatPriceWithCurrencySymbol(
                        activity.cashPaymentAmount + activity.creditPaymentAmount
                    )
                    // Logged only when the tag check passed, and after the labels are updated.
                    activity.log.info("CashRegisterTableQuickOrder-> tvCashPaymentAmount: " + activity.cashPaymentAmount)
                }
            }
            // Credit whole-amount field; the credit pair is merged with code 2, then the same
            // remaining, change and total logic runs.
            2 -> {
                if (activity.tvCreditPaymentAmount.tag == null) {
                    activity.mergeValues(
                        activity.tvCreditPaymentAmount.text.toString(),
                        activity.tvCreditPaymentAmountDecimal.text.toString(),
                        2
                    )
                    // Uses the same formula as the cash branches, so a credit edit also reflects
                    // whatever cash is already entered.
                    activity.remainingAmoount = Util.FormatDecimalDouble(activity.debtAmount
                            - (activity.cashPaymentAmount + activity.creditPaymentAmount)
                    )
                    if (activity.remainingAmoount < 0) {
                        activity.tvChangePayment.text =
                            if (AppData.isSymbolOnLeft) AppData.symbollocale + " " + Util.FormatDecimal(-activity.remainingAmoount) else Util.FormatDecimal(
                                -activity.remainingAmoount
                            ) + " " + AppData.symbollocale
                        activity.tvRemainPayment.text = "-"
                        activity.configPaymentScreenBotNoRemain()
                    } else if (activity.remainingAmoount == 0.0) {
                        activity.tvRemainPayment.text = "-"
                        activity.tvChangePayment.text = "-"
                        activity.configPaymentScreenBotNoChange()
                    } else {
                        activity.tvRemainPayment.text =
                            if (AppData.isSymbolOnLeft) AppData.symbollocale + " " + Util.FormatDecimal(activity.remainingAmoount) else Util.FormatDecimal(
                                activity.remainingAmoount
                            ) + " " + AppData.symbollocale
                        activity.tvChangePayment.text = "-"
                        activity.configPaymentScreenBotNoChange()
                    }
                    activity.tvTotalPayment.text =
                        if (AppData.isSymbolOnLeft) AppData.symbollocale + " " + Util.FormatDecimal(
                            activity.cashPaymentAmount + activity.creditPaymentAmount
                        ) else Util.FormatDecimal(activity.cashPaymentAmount + activity.creditPaymentAmount) + " " + AppData.symbollocale

                    // Records the credit amount read after the recalculation.
                    activity.log.info("CashRegisterTableQuickOrder-> tvCreditPaymentAmount: " + activity.creditPaymentAmount)
                }
            }
            else -> {
                // Any classID other than 0, 1 or 2 lands here and is treated as the credit
                // decimals field.
                if (activity.tvCreditPaymentAmountDecimal.tag == null) {
                    activity.mergeValues(
                        activity.tvCreditPaymentAmount.text.toString(),
                        activity.tvCreditPaymentAmountDecimal.text.toString(),
                        2
                    )
                    // Example: debtAmount 40.00, cash 10.00, credit 30.00 gives 0.00, so both
                    // remaining and change show "-".
                    activity.remainingAmoount = Util.FormatDecimalDouble(activity.debtAmount
                            - (activity.cashPaymentAmount + activity.creditPaymentAmount)
                    )
                    if (activity.remainingAmoount < 0) {
                        activity.tvChangePayment.text =
                            if (AppData.isSymbolOnLeft) AppData.symbollocale + " " + Util.FormatDecimal(-activity.remainingAmoount) else Util.FormatDecimal(
                                -activity.remainingAmoount
                            ) + " " + AppData.symbollocale
                        activity.tvRemainPayment.text = "-"
                        activity.configPaymentScreenBotNoRemain()
                    } else if (activity.remainingAmoount == 0.0) {
                        activity.tvRemainPayment.text = "-"
                        activity.tvChangePayment.text = "-"
                        activity.configPaymentScreenBotNoChange()
                    } else {
                        activity.tvRemainPayment.text =
                            if (AppData.isSymbolOnLeft) AppData.symbollocale + " " + Util.FormatDecimal(activity.remainingAmoount) else Util.FormatDecimal(
                                activity.remainingAmoount
                            ) + " " + AppData.symbollocale
                        activity.tvChangePayment.text = "-"
                        activity.configPaymentScreenBotNoChange()
                    }
                    activity.tvTotalPayment.text =
                        if (AppData.isSymbolOnLeft) AppData.symbollocale + " " + Util.FormatDecimal(
                            activity.cashPaymentAmount + activity.creditPaymentAmount
                        ) else Util.FormatDecimal(activity.cashPaymentAmount + activity.creditPaymentAmount) + " " + AppData.symbollocale
                    // Logged only when the credit decimals field carried no tag.
                    activity.log.info("CashRegisterTableQuickOrder-> tvCreditPaymentAmount: " + activity.creditPaymentAmount)
                }
            }
        }

    }

    /**
     * Required by TextWatcher; nothing is done after the change.
     */
    override fun afterTextChanged(s: Editable) {
    }
}
