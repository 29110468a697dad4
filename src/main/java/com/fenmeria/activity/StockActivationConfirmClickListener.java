package com.fenmeria.activity;

import android.content.DialogInterface;

import com.fenmeria.activity.stockmanagement.StockManagementFragment;

/**
 * Positive buttons of confirmation dialogs, picked by classId. 13: the stock screen's "turn stock
 * tracking on?" question, answered yes, turns the stock-active switch back on.
 */
public final class StockActivationConfirmClickListener implements DialogInterface.OnClickListener {
    private final Object target;
    private final int classId;

    public StockActivationConfirmClickListener(Object target, int classId) {
        this.target = target;
        this.classId = classId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (classId) {
            case 13:
                ((StockManagementFragment) target).chkStockActive.setChecked(true);
                dialog.dismiss();
                return;
            default:
                dialog.dismiss();
        }
    }
}
