package com.fenmeria.cloud

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import com.fenmeria.activity.onlineorders.OnlineOrdersInteractor
import com.fenmeria.activity.quickorder.OrderData
import com.fenmeria.model.Order
import io.grpc.okhttp.OkHttpFrameLogger

/**
 * OK of a confirmation dialog. classId 4: the online order payment whose credit card amount is
 * above the order total was confirmed; the payment is taken.
 */
class AccountProfileDialogClickListener(
    private val interactor: OnlineOrdersInteractor,
    private val dialog: AlertDialog,
    private val data: OrderData,
    private val presenter: OkHttpFrameLogger,
    private val activity: Activity,
    private val order: Order,
    private val classId: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        when (classId) {
            else -> interactor.getPayment(presenter, activity, order, data)
        }
    }
}
