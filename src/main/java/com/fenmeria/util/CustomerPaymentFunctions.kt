package com.fenmeria.util

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.Customer
import com.fenmeria.model.Order
import com.fenmeria.model.PriceInfo

/** The sum of the payment rows shown for an order. */
@JvmName("getTotalPriceInfoAmount")
fun List<PriceInfo>.getTotalPaymentAmount(): Double = sumOf { it.paymentAmount }

/** The sum of the payments' amounts. */
@JvmName("getTotalOrderPaymentAmount")
fun List<Order.Payment>.getTotalPaymentAmount(): Double = sumOf { it.amount }

/** The note of the order that records a lending payment of this customer for the given order. */
fun Customer.getOrderNoteForMoneyInsert(orderId: Long): String =
    LoginActivity.getStringResources().getString(R.string.lendingorders) + " - " + name + " #" + orderId
