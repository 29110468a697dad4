package com.fenmeria.activity;

import android.content.DialogInterface;

/**
 * Negative buttons of confirmation dialogs, picked by classId. 10: the stock screen's question,
 * answered no, only closes the dialog.
 */
public final class StockActivationCancelClickListener implements DialogInterface.OnClickListener {
    private final int classId;

    public StockActivationCancelClickListener(int classId) {
        this.classId = classId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (classId) {
            case 10:
            default:
                dialog.dismiss();
        }
    }
}
