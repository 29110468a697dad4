package com.fenmeria.activity.customermanagement

import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.fenmeria.cashObserver.CashActiveObserver
import com.fenmeria.cashObserver.CashCustomerAddressObserver
import com.fenmeria.cashObserver.HistoryObserver
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Customer
import com.fenmeria.model.Order
import com.fenmeria.model.OrderBuilder
import com.fenmeria.model.ShareOrderDetailForm
import com.fenmeria.services.OrderService
import com.fenmeria.services.UserService
import com.fenmeria.util.getOrderNoteForMoneyInsert
import com.fenmeria.util.getTotalPaymentAmount
import java.util.ArrayList
import java.util.Date
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Activity showing one customer; it also registers as cash, history and customer-address observer
 * so those sources can call back into it.
 */
class CustomerDetailActivity : AppCompatActivity(), CashActiveObserver, HistoryObserver,
        CashCustomerAddressObserver {

    // service over DAO access classes
    lateinit var orderService: OrderService
    lateinit var userService: UserService
    // for cash and credit payment co-existed
    var remainingAmoount = 0.0
    var debtAmount = 0.0
    var cashPaymentAmount = 0.0
    var creditPaymentAmount = 0.0
    /**
     * Running balances for the "Multi" action. They are not reset at the end of setPayments, so
     * each call spends what earlier calls left over.
     */
    var cashPaymentAmountforMulti = 0.0
    var creditPaymentAmountforMulti = 0.0

    var selectedCustomer: Customer? = null

    private var shareOrderDetailForm: ShareOrderDetailForm? = null

    private val log: Logger = LoggerFactory.getLogger(CustomerDetailActivity::class.java)

    /**
     * Settles a lending order. "Multi" spends the shared running balances one order at a time; any
     * other action pays a single order from cashPaymentAmount and creditPaymentAmount and then
     * zeroes both.
     */
    fun setPayments(orderselected: Order, action: String) {
        // Touches are ignored until the flag is cleared at the end of the method, so the payment
        // buttons can't be pressed again while payments are being written.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )

        // The LENDING_PAID history entry is written first; if it fails the error is only logged
        // and the payments still go ahead.
        try {
            orderService.setOrderEditHistoryList(orderselected, Constants.OrderDetailCode.LENDING_PAID.code)
        } catch (e: Throwable) {
            log.error("CashRegisterAdressManagementKotlin -> setPayments(orderselected: Order, action: String) -> error: ", e)
        }
        val paymentList: MutableList<Order.Payment> = ArrayList()
        when (action) {
            "Multi" -> {
                val currentOrderLending = orderService.getLendingOrderWithOrder(orderselected.id)
                try {
                    // An order counts as active only when getOrder returns it with a positive id;
                    // otherwise the lending is settled through the archive calls.
                    if (orderService.getOrder(orderselected.id) != null && orderService.getOrder(orderselected.id).id > 0) {
                        // A zero balance, whether never filled or fully spent, is refilled from
                        // cashPaymentAmount.
                        if (cashPaymentAmountforMulti == 0.0) {
                            cashPaymentAmountforMulti = cashPaymentAmount
                        }
                        // Cash is used first; credit is looked at only when cash does not cover
                        // the whole debt.
                        if (cashPaymentAmountforMulti >= currentOrderLending.debt) { //Tüm remaining için CASH ödeme ekle
                            // Example: debt 30.0 with 50.0 of cash adds a cash payment of 3000 and
                            // leaves 20.0 for the next order.
                            paymentList.add(Order.PaymentBuilder()
                                    .userName(AppData.user.username)
                                    .amount(currentOrderLending.debt * 100)
                                    .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                    .orderId(orderselected.id)
                                    .id(-1)
                                    .build()!!)
                            cashPaymentAmountforMulti -= currentOrderLending.debt
                        } else if (cashPaymentAmountforMulti < currentOrderLending.debt) { // hem credit card hem cash için remsiz ödeme
                            // A balance that is already spent adds no zero-amount cash line.
                            if (cashPaymentAmountforMulti != 0.0) {
                                paymentList.add(Order.PaymentBuilder()
                                        .userName(AppData.user.username)
                                        .amount(cashPaymentAmountforMulti * 100)
                                        .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                        .orderId(orderselected.id)
                                        .id(-1)
                                        .build()!!)
                            }
                            // Credit is refilled from creditPaymentAmount the same way cash is,
                            // and only on this path.
                            if (creditPaymentAmountforMulti == 0.0) {
                                creditPaymentAmountforMulti = creditPaymentAmount
                            }
                            if (creditPaymentAmountforMulti >= currentOrderLending.debt) { // remaining kadar credit ödeme
                                paymentList.add(Order.PaymentBuilder()
                                        .userName(AppData.user.username)
                                        .amount(currentOrderLending.debt * 100)
                                        .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                        .orderId(orderselected.id)
                                        .id(-1)
                                        .build()!!)
                                creditPaymentAmountforMulti -= currentOrderLending.debt
                            } else if (creditPaymentAmountforMulti < currentOrderLending.debt) { // hem credit card hem cash için remsiz ödeme
                                if (creditPaymentAmountforMulti != 0.0) {
                                    paymentList.add(Order.PaymentBuilder()
                                            .userName(AppData.user.username)
                                            .amount(creditPaymentAmountforMulti * 100)
                                            .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                            .orderId(orderselected.id)
                                            .id(-1)
                                            .build()!!)
                                }
                            }
                        }
                        // Read before cleanLendingOrder runs, so addOrderPayment gets the payment
                        // list as it stood before the lending payment was removed.
                        val beforeOrderPaymentList = orderService.getOrderPaymentList(orderselected.id)
                        val lendingPaymentType = settingsService.lendingPaymentType

                        // Removes the lending-type payment from the local database. The new
                        // payments are added only after this, in the next call.
                        orderService.cleanLendingOrder(Constants.DataOperationAction.LOCALDB.action, orderselected.id, lendingPaymentType.id)
                        orderService.addOrderPayment(paymentList, beforeOrderPaymentList)
                    } else { // order is not active any more: the lending is closed on the archive
                        if (cashPaymentAmountforMulti == 0.0) {
                            cashPaymentAmountforMulti = cashPaymentAmount
                        }
                        if (cashPaymentAmountforMulti >= currentOrderLending.debt) {
                            paymentList.add(Order.PaymentBuilder()
                                    .userName(AppData.user.username)
                                    .amount(currentOrderLending.debt)
                                    .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                    .orderId(orderselected.id)
                                    .id(-1)
                                    .build()!!)
                            cashPaymentAmountforMulti -= currentOrderLending.debt
                        } else if (cashPaymentAmountforMulti < currentOrderLending.debt) {
                            if (cashPaymentAmountforMulti != 0.0) {
                                paymentList.add(Order.PaymentBuilder()
                                        .userName(AppData.user.username)
                                        .amount(cashPaymentAmountforMulti)
                                        .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                        .orderId(orderselected.id)
                                        .id(-1)
                                        .build()!!)
                            }
                            if (creditPaymentAmountforMulti == 0.0) {
                                creditPaymentAmountforMulti = creditPaymentAmount
                            }
                            if (creditPaymentAmountforMulti >= currentOrderLending.debt) {
                                paymentList.add(Order.PaymentBuilder()
                                        .userName(AppData.user.username)
                                        .amount(currentOrderLending.debt)
                                        .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                        .orderId(orderselected.id)
                                        .id(-1)
                                        .build()!!)
                                creditPaymentAmountforMulti -= currentOrderLending.debt
                            } else if (creditPaymentAmountforMulti < currentOrderLending.debt) {
                                if (creditPaymentAmountforMulti != 0.0) {
                                    paymentList.add(Order.PaymentBuilder()
                                            .userName(AppData.user.username)
                                            .amount(creditPaymentAmountforMulti)
                                            .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                            .orderId(orderselected.id)
                                            .id(-1)
                                            .build()!!)
                                }
                            }
                        }
                        orderService.getArchiveOrderPaymentListByOrder(orderselected.id)
                        val lendingPaymentType = settingsService.lendingPaymentType

                        orderService.cleanLendingOrderArchive(orderselected.id, lendingPaymentType.id)
                    }
                } catch (e: Throwable) {
                    log.error("CashRegisterAdressManagementKotlin -> setPayments(orderselected: Order, action: String) -> error: ", e)
                }
            }
            else -> {
                try {
                    if (orderService.getOrder(orderselected.id) != null && orderService.getOrder(orderselected.id).id > 0) {
                        if (cashPaymentAmount + creditPaymentAmount > debtAmount) {
                            cashPaymentAmount -= (debtAmount - cashPaymentAmount - cashPaymentAmount)
                        }
                        // With no cash and no credit, no payment lines are added, but the lending
                        // payment is still cleaned below.
                        if (cashPaymentAmount == 0.0) {
                            if (creditPaymentAmount != 0.0) {
                                if (remainingAmoount != 0.0) {
                                    // Math.max keeps a negative remainingAmoount from lowering the
                                    // cash line. Example: cash 20.0 with remaining 5.0 gives 2500;
                                    // with remaining -3.0 it gives 2000.
                                    paymentList.add(Order.PaymentBuilder()
                                            .userName(AppData.user.username)
                                            .amount((cashPaymentAmount + Math.max(0.0, remainingAmoount)) * 100)
                                            .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                            .orderId(orderselected.id)
                                            .id(-1)
                                            .build()!!)
                                }
                                paymentList.add(Order.PaymentBuilder()
                                        .userName(AppData.user.username)
                                        .amount(creditPaymentAmount * 100)
                                        .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                        .orderId(orderselected.id)
                                        .id(-1)
                                        .build()!!)
                            }
                        } else {
                            // When cash is non-zero, a cash line is always added; a credit line is
                            // added only if credit is non-zero.
                            paymentList.add(Order.PaymentBuilder()
                                    .userName(AppData.user.username)
                                    .amount((cashPaymentAmount + Math.max(0.0, remainingAmoount)) * 100)
                                    .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                    .orderId(orderselected.id)
                                    .id(-1)
                                    .build()!!)
                            if (creditPaymentAmount != 0.0) {
                                paymentList.add(Order.PaymentBuilder()
                                        .userName(AppData.user.username)
                                        .amount(creditPaymentAmount * 100)
                                        .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                        .orderId(orderselected.id)
                                        .id(-1)
                                        .build()!!)
                            }
                        }
                        // Same order as the other active-order path: read the old payments, clean
                        // the lending payment, then add the new ones.
                        val beforeOrderPaymentList = orderService.getOrderPaymentList(orderselected.id)
                        val lendingPaymentType = settingsService.lendingPaymentType

                        orderService.cleanLendingOrder(Constants.DataOperationAction.LOCALDB.action, orderselected.id, lendingPaymentType.id)
                        orderService.addOrderPayment(paymentList, beforeOrderPaymentList)
                    } else { // order is not active any more: the lending is closed on the archive and a new order is inserted
                        if (cashPaymentAmount + creditPaymentAmount > debtAmount) {
                            cashPaymentAmount -= (debtAmount - cashPaymentAmount - cashPaymentAmount)
                        }
                        if (cashPaymentAmount == 0.0) {
                            if (creditPaymentAmount != 0.0) {
                                if (remainingAmoount != 0.0) {
                                    paymentList.add(Order.PaymentBuilder()
                                            .userName(AppData.user.username)
                                            .amount(cashPaymentAmount + Math.max(0.0, remainingAmoount))
                                            .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                            .orderId(orderselected.id)
                                            .id(-1)
                                            .build()!!)
                                }
                                paymentList.add(Order.PaymentBuilder()
                                        .userName(AppData.user.username)
                                        .amount(creditPaymentAmount)
                                        .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                        .orderId(orderselected.id)
                                        .id(-1)
                                        .build()!!)
                            }
                        } else {
                            paymentList.add(Order.PaymentBuilder()
                                    .userName(AppData.user.username)
                                    .amount(cashPaymentAmount + Math.max(0.0, remainingAmoount))
                                    .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                    .orderId(orderselected.id)
                                    .id(-1)
                                    .build()!!)
                            if (creditPaymentAmount != 0.0) {
                                paymentList.add(Order.PaymentBuilder()
                                        .userName(AppData.user.username)
                                        .amount(creditPaymentAmount)
                                        .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                        .orderId(orderselected.id)
                                        .id(-1)
                                        .build()!!)
                            }
                        }
                        orderService.getArchiveOrderPaymentListByOrder(orderselected.id)
                        val lendingPaymentType = settingsService.lendingPaymentType

                        orderService.cleanLendingOrderArchive(orderselected.id, lendingPaymentType.id)
                        val orderItemList: MutableList<Order.OrderItem> = ArrayList()
                        val editHistoryList: MutableList<Order.EditHistory> = ArrayList()
                        // A single LENDING_PAID insert entry stamped with the user's latest
                        // user-history id and the current time.
                        editHistoryList.add(Order.EditHistoryBuilder()
                                .id(-1)
                                .orderId(-1)
                                .userHistoryId(userService.getMaxUserHistroyId(AppData.user.id))
                                .detailCode(Constants.OrderDetailCode.LENDING_PAID.code)
                                .completed(Date(System.currentTimeMillis()))
                                .actionId(Constants.Action.INSERT.code)
                                .build()!!)
                        // The new order has no items; its payments are the lines built above, and
                        // its note comes from the selected customer. If no customer is selected,
                        // the note is null.
                        val order = OrderBuilder()
                                .id(-1)
                                .userHistoryId(userService.getMaxUserHistroyId(AppData.user.id))
                                .created(Date(System.currentTimeMillis()))
                                .completed(Date(System.currentTimeMillis()))
                                .localIPAddress(AppData.localIPAddress)
                                .orderNote(selectedCustomer?.getOrderNoteForMoneyInsert(orderselected.id))
                                .orderState(Constants.OrderState.ORDER_COMPLETED.code)
                                .totalAmount(paymentList.getTotalPaymentAmount() / 10000)
                                .orderType(5)
                                .personCount(0)
                                .tableHistoryId(-1)
                                .profit(0.0)
                                .deliveryTime(null)
                                .discount(null)
                                .paymentList(paymentList)
                                .editHistoryList(editHistoryList)
                                .orderItemList(orderItemList)
                                .action(Constants.Action.INSERT)
                                .build()

                        // Written to the local database only.
                        orderService.insert(order, Constants.DataOperationAction.LOCALDB.action)
                    }
                } catch (e: Throwable) {
                    log.error("CashRegisterAdressManagementKotlin -> setPayments(orderselected: Order, action: String) -> error: ", e)
                }
                // Runs after the try/catch, so both amounts are zeroed even when saving failed.
                cashPaymentAmount = 0.0
                creditPaymentAmount = 0.0
            }
        }
        // Lets the window take touches again.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    fun setShareOrderDetailForm(shareOrderDetailForm: ShareOrderDetailForm?) {
        this.shareOrderDetailForm = shareOrderDetailForm
    }
}
