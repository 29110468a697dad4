package com.fenmeria.activity.quickorder;

import android.app.AlertDialog;
import android.view.View;

import com.android.billingclient.api.QuickOrderPresenter;
import com.fenmeria.model.AppData;

/**
 * Confirm of the lending dialog (classId 1): the order is taken as a lending order and its
 * completion goes on.
 */
public final class ConfirmLendClickListener implements View.OnClickListener {

    private final AlertDialog dialog;
    private final QuickOrderPresenter presenter;
    private final int classId;

    public ConfirmLendClickListener(AlertDialog dialog, QuickOrderPresenter presenter, int classId) {
        this.dialog = dialog;
        this.presenter = presenter;
        this.classId = classId;
    }

    @Override
    public void onClick(View view) {
        QuickOrderFragment.logger.userAction("VERESIYE onaylandi");
        AppData.isLendingOrder = true;
        dialog.dismiss();
        presenter.completeOrder();
    }
}
