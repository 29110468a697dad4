package com.fenmeria.activity.tableorders;

import android.app.AlertDialog;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.quickorder.OrderData;
import com.fenmeria.util.Util;

/**
 * OK of the payment warnings of the pay button. 0: the card amount is above the amount due; the
 * payment goes on when nothing remains unpaid. 1: the change is more than the cash given; the
 * payment is taken.
 */
public final class PaymentWarningOkClickListener implements View.OnClickListener {

    private final TableOrdersInteractor interactor;
    private final AlertDialog dialog;
    private final OrderData data;
    private final TableOrdersPresenter presenter;
    private final FragmentActivity activity;
    private final int classId;

    public PaymentWarningOkClickListener(TableOrdersInteractor interactor, AlertDialog dialog, OrderData data,
                                                          TableOrdersPresenter presenter, FragmentActivity activity, int classId) {
        this.interactor = interactor;
        this.dialog = dialog;
        this.data = data;
        this.presenter = presenter;
        this.activity = activity;
        this.classId = classId;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (classId == 0 && data.getRemainingAmoount() > 0.0) {
            Util.showErrorMessage(activity, R.string.Error9);
            return;
        }
        interactor.setPayment(presenter, data);
    }
}
