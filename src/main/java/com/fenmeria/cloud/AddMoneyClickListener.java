/*
 * Reads the amount and note typed into the cash-entry dialog and rejects amounts that are empty or
 * not positive. It then stores the amount in the local database as a completed restaurant order
 * with one cash payment and one completion history entry, and closes the dialog. The order, its
 * payment and its history share one timestamp and the signed-in user's latest user-history id. If
 * the amount is rejected, the dialog stays open behind an alert.
 */
package com.fenmeria.cloud;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.QuickOrderPresenter;
import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.quickorder.QuickOrderFragment;
import com.fenmeria.activity.quickorder.QuickOrderInteractor;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.model.OrderBuilder;
import com.fenmeria.util.GuiUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Confirm of the cash-entry dialog ("PARA GIRISI", classId 6): the amount comes into the register
 * as a completed order without items, paid in cash, with the description as its note.
 */
public final class AddMoneyClickListener implements View.OnClickListener {

    private final QuickOrderInteractor interactor;
    private final EditText txtAmount;
    private final EditText txtDesc;
    private final QuickOrderPresenter presenter;
    private final FragmentActivity activity;
    private final AlertDialog dialog;
    private final int classId;

    public AddMoneyClickListener(QuickOrderInteractor interactor, EditText txtAmount, EditText txtDesc, QuickOrderPresenter presenter,
                                 FragmentActivity activity, AlertDialog dialog, int classId) {
        this.interactor = interactor;
        this.txtAmount = txtAmount;
        this.txtDesc = txtDesc;
        this.presenter = presenter;
        this.activity = activity;
        this.dialog = dialog;
        this.classId = classId;
    }

    @Override
    public void onClick(View view) {
        // A comma is accepted as the decimal separator, so "12,5" becomes "12.5" and parses to
        // 12.5.
        String text = txtAmount.getText().toString().replace(',', '.');
        double amount = 0.0;
        // An empty field or a lone "." keeps the amount at 0.0, and the check below rejects it.
        if (!text.isEmpty() && !text.equals(".")) {
            amount = Double.parseDouble(text);
        }
        // Zero and negative amounts get an alert and an early return, so the dialog stays open for
        // the user to correct the value.
        if (amount <= 0) {
            GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.numbererror));
            return;
        }
        QuickOrderFragment.logger.userAction("PARA GIRISI onaylandi: " + amount);
        Date now = new Date();
        // This one user-history id ties both the order and its edit history to the same record of
        // the signed-in user.
        long userHistoryId = interactor.getUserService().getMaxUserHistroyId(AppData.user.getId());
        List<Order.Payment> paymentList = new ArrayList<>();
        // Ids of -1 for the payment and its order mark records that are not stored yet.
        paymentList.add(new Order.PaymentBuilder().userName(AppData.user.getUsername()).amount(amount)
                .paymentTypeCode(Constants.PaymentTypeCode.CASH.getCode()).orderId(-1).id(-1).build());
        List<Order.EditHistory> editHistoryList = new ArrayList<>();
        editHistoryList.add(new Order.EditHistoryBuilder().id(-1).orderId(-1).userHistoryId(userHistoryId)
                .detailCode(Constants.OrderDetailCode.ORDER_COMPLETED.getCode()).completed(now)
                .actionId(Constants.Action.INSERT.getCode()).build());
        // The order has no items, no table (-1), no persons and no profit, so it carries only the
        // cash amount as its total and its one payment.
        Order order = new OrderBuilder().id(-1).userHistoryId(userHistoryId).created(now).completed(now)
                .localIPAddress(AppData.localIPAddress).orderNote(txtDesc.getText().toString())
                .orderState(Constants.OrderState.ORDER_COMPLETED.getCode())
                .totalAmount(amount).orderType(Constants.OrderType.REST_ORDER.getCode()).personCount(0)
                .tableHistoryId(-1).profit(0.0).paymentList(paymentList).editHistoryList(editHistoryList)
                .orderItemList(new ArrayList<>()).action(Constants.Action.INSERT).build();
        // The dismiss comes after the insert, so if the insert throws, the dialog stays open.
        interactor.getOrderService().insert(order, Constants.DataOperationAction.LOCALDB.getAction());
        dialog.dismiss();
    }
}
