/*
 * Click listener for a confirmation dialog. It closes the dialog and then hands the order to
 * QuickOrderInteractor only when nothing is left to pay; otherwise it shows the Error9 message.
 * classId 0 tests remainingAmountPartial and calls doPartialPayment. Every other classId tests
 * remainingAmoount and calls updateOrder or insertOrder, chosen by the order's action code.
 */
package com.fenmeria.activity.quickorder

import android.app.AlertDialog
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.android.billingclient.api.QuickOrderPresenter
import com.bupos.R
import com.fenmeria.activity.LoginActivityMessages
import com.fenmeria.model.Constants

class QuickOrderInteractorOnButtonClick(private val interactor: QuickOrderInteractor, private val dialog: AlertDialog, private val orderData: OrderData, private val presenter: QuickOrderPresenter, private val activity: FragmentActivity, private val position: Int, private val classId: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Every branch dismisses the dialog first, so the error message appears with the dialog
        // already gone.
        when (classId) {
            0 -> {
                dialog.dismiss()
                // The negated test also sends NaN to the error, because NaN <= 0.0 is false. For
                // example, 0.0 or -5.0 proceeds and 0.01 fails.
                if (!(orderData.remainingAmountPartial <= 0.0)) {
                    LoginActivityMessages.showMessage(R.string.Error9, activity) //fail
                } else {
                    interactor.doPartialPayment(presenter, orderData, activity, position)
                }
            }
            1 -> {
                dialog.dismiss()
                if (!(orderData.remainingAmoount <= 0.0)) {
                    LoginActivityMessages.showMessage(R.string.Error9, activity) //fail
                } else {
                    // An action that matches neither UPDATE nor QUICK_ORDER does nothing beyond
                    // the dismissal already done.
                    if (orderData.action == Constants.OrderActionType.UPDATE.code) {
                        interactor.updateOrder(presenter, orderData, activity, position)
                    } else if (orderData.action == Constants.OrderActionType.QUICK_ORDER.code) {
                        interactor.insertOrder(presenter, orderData, activity, position)
                    }
                }
            }
            else -> {
                dialog.dismiss()
                if (!(orderData.remainingAmoount <= 0.0)) {
                    LoginActivityMessages.showMessage(R.string.Error9, activity) //fail
                } else {
                    if (orderData.action == Constants.OrderActionType.UPDATE.code) {
                        interactor.updateOrder(presenter, orderData, activity, position)
                    } else if (orderData.action == Constants.OrderActionType.QUICK_ORDER.code) {
                        interactor.insertOrder(presenter, orderData, activity, position)
                    }
                }
            }
        }
    }

}
